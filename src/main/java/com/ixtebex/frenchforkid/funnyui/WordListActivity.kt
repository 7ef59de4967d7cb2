package com.ixtebex.frenchforkid.funnyui

import android.media.MediaPlayer
import android.os.Bundle
import android.view.View
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.TextView
import app.base.BaseActivity
import app.quiz.FontProvider
import app.quiz.UserPreferences
import app.quiz.Word
import app.quiz.playAudioFile
import app.quiz.wordsForTopic
import com.ixtebex.frenchforkid.R

/** The words of all topics with their translation in the user's language; a tap plays the word. */
class WordListActivity : BaseActivity() {
    var player: MediaPlayer? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.list_form)
        val title = findViewById<TextView>(R.id.txtTitle)
        title.typeface = FontProvider.getTypeface("fonts/Dosis-Bold.ttf", this)
        title.text = "Word list"
        findViewById<View>(R.id.btnBack).setOnClickListener { finish() }
        val language = UserPreferences.getLanguage(this)
        // "-" gives the mixed word list; a null result leaves the screen empty instead of failing.
        val words = wordsForTopic(this, "-") ?: ArrayList()
        val list = findViewById<ListView>(R.id.lstItems)
        // Empty parts are dropped, so a French row shows the word alone with no trailing dash.
        list.adapter = ArrayAdapter(this, R.layout.list_item, words.map { listOf(it.getWord(), translation(it, language)).filter { t -> t.isNotEmpty() }.joinToString(" – ") })
        list.setOnItemClickListener { _, _, position, _ ->
            player = MediaPlayer()
            playAudioFile(this, words[position].getAudioName(), player!!)
        }
    }

    // French is the word itself; any other code falls back to English where the file gives none.
    private fun translation(w: Word, language: String): String = if (language == "fr") "" else w.get(language)
}
