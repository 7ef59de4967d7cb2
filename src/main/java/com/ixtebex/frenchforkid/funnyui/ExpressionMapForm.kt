/*
 * Lists the expression lessons, one row each, and opens the expression builder for the tapped
 * lesson with its id and title. The list adapter is rebuilt in onResume from the lesson number
 * stored as passed. Every lesson up to and including that number gets a check mark and a green
 * background. The back button is the only view wired to onClick, which closes the screen.
 */
package com.ixtebex.frenchforkid.funnyui

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageButton
import android.widget.ListView
import android.widget.TextView
import app.base.BaseActivity
import app.quiz.FontProvider
import app.quiz.ImageResIds
import app.quiz.LayoutResIds
import app.quiz.UserPreferences
import app.quiz.courseTitle
import app.quiz.lessonFileName

/**
 * The expression course: one row per lesson; a row opens ExpressionBuilderForm, and the lessons up
 * to the one stored as passed are marked.
 */
class ExpressionMapForm : BaseActivity(), View.OnClickListener {
    /**
     * Lesson numbers 1 to 19, kept only where lessonFileName gives a non-empty name, so list
     * positions map to lesson numbers through this list and not through position + 1.
     */
    private val lessons = (1..19).filter { lessonFileName(it).isNotEmpty() }
    private lateinit var lessonList: ListView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(LayoutResIds.expressionMap)
        findViewById<TextView>(ImageResIds.txtTitle).typeface = FontProvider.getTypeface("fonts/Dosis-Bold.ttf", this)
        findViewById<ImageButton>(ImageResIds.btnBack).setOnClickListener(this)
        lessonList = findViewById(ImageResIds.lstList)
        lessonList.setOnItemClickListener { _, _, position, _ ->
            val intent = Intent(this, ExpressionBuilderForm::class.java)
            intent.putExtra("course_id", lessons[position])
            intent.putExtra("course_title", courseTitle(lessons[position]))
            startActivity(intent)
        }
    }

    override fun onResume() {
        super.onResume()
        // Re-read on every return, so a lesson just finished shows as passed.
        val passed = UserPreferences.getExpressionCourse(this)
        lessonList.adapter = object : ArrayAdapter<Int>(this, LayoutResIds.rowExpressionLesson, lessons) {
            override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
                val row = (convertView ?: layoutInflater.inflate(LayoutResIds.rowExpressionLesson, parent, false)) as TextView
                val lesson = lessons[position]
                // Example: with passed = 3, lesson 3 reads "3. <title>  ✓" and lesson 4 has no
                // mark.
                row.text = "$lesson. ${courseTitle(lesson)}" + if (lesson <= passed) "  ✓" else ""
                row.setBackgroundColor(if (lesson <= passed) Color.rgb(200, 240, 200) else Color.WHITE)
                return row
            }
        }
    }

    override fun onClick(v: View) {
        finish()
    }
}
