/*
 * Shows one grammar lesson: the trimmed title from the intent, and the lesson text read from the
 * assets and rendered as HTML. A tap on back closes it.
 */
package com.ixtebex.frenchforkid.funnyui

import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import app.base.BaseActivity
import app.quiz.FontProvider
import app.quiz.ImageResIds
import app.quiz.LayoutResIds
import app.quiz.fromHtml

/** One grammar lesson: its title and its text, read from grammar_en/<grammar_id>.txt (HTML). */
class GrammarDetailForm : BaseActivity(), View.OnClickListener {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(LayoutResIds.grammarDetail)
        val title = findViewById<TextView>(ImageResIds.txtTitle)
        title.typeface = FontProvider.getTypeface("fonts/Dosis-Bold.ttf", this)
        title.text = intent.getStringExtra("grammar_title")?.trim()
        findViewById<ImageButton>(ImageResIds.btnBack).setOnClickListener(this)
        // Any failure is swallowed and leaves the description as the layout has it. This covers a
        // missing file, or a missing grammar_id, which the string concatenation turns into the
        // path grammar_en/null.txt.
        try {
            val text = assets.open("grammar_en/" + intent.getStringExtra("grammar_id") + ".txt").bufferedReader().use { it.readText() }
            findViewById<TextView>(ImageResIds.txtDescription).text = text.fromHtml()
        } catch (e: Exception) {
        }
    }

    override fun onClick(v: View) {
        finish()
    }
}
