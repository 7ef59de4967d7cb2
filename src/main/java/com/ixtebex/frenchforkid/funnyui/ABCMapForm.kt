package com.ixtebex.frenchforkid.funnyui

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.GridView
import android.widget.TextView
import app.base.BaseActivity
import app.quiz.FontProvider
import app.quiz.R
import app.quiz.UserPreferences

/** The alphabet course map: each letter opens its scenes, in order; the letters passed carry a mark. */
class ABCMapForm : BaseActivity() {
    /**
     * 26 letters; list position 0 is "A", so a letter's level is its position plus one.
     */
    private val letters = ('A'..'Z').map { it.toString() }
    private lateinit var adapter: LetterAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.abc_map_form)
        findViewById<TextView>(R.id.txtTitle).typeface = FontProvider.getTypeface("fonts/Dosis-Bold.ttf", this)
        findViewById<View>(R.id.btnBack).setOnClickListener { finish() }
        findViewById<View>(R.id.layoutBack).setOnClickListener { finish() }
        adapter = LetterAdapter()
        val grid = findViewById<GridView>(R.id.gridLetters)
        grid.adapter = adapter
        // The level is the letter's place in the alphabet; the scenes store it as passed. Letters
        // open in order: one after the next letter to learn opens nothing.
        grid.setOnItemClickListener { _, _, position, _ ->
            if (position > UserPreferences.getAbcCourse(this)) return@setOnItemClickListener
            // With no history the scenes screen leaves the back stack once left, so Back returns
            // here. The letter goes lowercase.
            startActivity(Intent(this, ABCScenesForm::class.java).addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
                .putExtra("character", letters[position].lowercase()).putExtra("level", position + 1))
        }
    }

    override fun onResume() {
        super.onResume()
        // Redraws on every return, so a letter passed in the scenes gets its mark.
        adapter.notifyDataSetChanged()
    }

    private inner class LetterAdapter : ArrayAdapter<String>(this, R.layout.abc_map_item, letters) {
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            // Rows are reused, so the letter and the mark are both set every time.
            val view = convertView ?: layoutInflater.inflate(R.layout.abc_map_item, parent, false)
            view.findViewById<TextView>(R.id.txtLetter).text = letters[position]
            // With a stored course of 3, A to C are marked and D, position 3, is the open one:
            // clicks allow position up to the course, marks only below it.
            view.findViewById<View>(R.id.imgPassed).visibility =
                if (position < UserPreferences.getAbcCourse(context)) View.VISIBLE else View.INVISIBLE
            return view
        }
    }
}
