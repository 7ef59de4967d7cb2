/*
 * Builds a list of labelled intents, each opening a game screen with the topic under "Topic". The
 * labels are shown in a list, and a tap starts the matching intent. addGames runs from onCreate
 * before the adapter is made; it fills games and returns the title, and subclasses override it to
 * add entries. List positions follow the order in which entries are added.
 */
package com.ixtebex.frenchforkid.funnyui

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.TextView
import app.base.BaseActivity
import app.quiz.FontProvider
import app.quiz.LocalizedTopic
import app.quiz.UserPreferences
import app.quiz.getTopicName
import com.ixtebex.frenchforkid.R

/** A topic's games: every game screen that reads "Topic", each opened on the topic FunController passes. */
open class TopicActionsForm : BaseActivity() {
    /**
     * Each label is kept with its intent so that one list position selects both. The adapter gets
     * a mapped copy of the labels when it is built, so entries added after onCreate don't show.
     */
    protected val games = ArrayList<Pair<String, Intent>>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.list_form)
        val title = findViewById<TextView>(R.id.txtTitle)
        title.typeface = FontProvider.getTypeface("fonts/Dosis-Bold.ttf", this)
        title.text = addGames(UserPreferences.getLanguage(this))
        findViewById<View>(R.id.btnBack).setOnClickListener { finish() }
        val list = findViewById<ListView>(R.id.lstItems)
        list.adapter = ArrayAdapter(this, R.layout.list_item, games.map { it.first })
        list.setOnItemClickListener { _, _, position, _ -> startActivity(games[position].second) }
    }

    /** Fills [games] and gives the screen's title. */
    protected open fun addGames(language: String): String {
        val topic = intent.getStringExtra("Topic")!!
        addTopicGames(topic)
        return getTopicName(LocalizedTopic.valueOf(topic), language)
    }

    protected fun addTopicGames(topic: String) {
        fun game(label: String, screen: Class<*>, poscount: Int = 0) {
            val intent = Intent(this, screen).putExtra("Topic", topic)
            // poscount is added only when positive; the two balloon entries open the same screen
            // and differ only by poscount 1 or 2.
            if (poscount > 0) intent.putExtra("poscount", poscount)
            games.add(label to intent)
        }
        game("Pick a picture", PicturePickForm::class.java)
        game("Easy", GameEasyForm::class.java)
        game("Medium", GameMediumForm::class.java)
        game("Hard", GameHardForm::class.java)
        game("Matching game", MatchGameForm::class.java)
        game("Match the halves", MatchTheHalvesForm::class.java)
        game("Word and picture", WordGameNewForm::class.java)
        game("Shuffled word", ShuffledWordForm::class.java)
        game("Puzzle", PuzzleGameForm::class.java)
        game("Dictation", DictationForm::class.java)
        game("Hangman", HangmanForm::class.java)
        game("Balloons: one letter", WordBalloonForm::class.java, 1)
        game("Balloons: two letters", WordBalloonForm::class.java, 2)
        game("Odd one out", OddOneOutForm::class.java)
    }
}
