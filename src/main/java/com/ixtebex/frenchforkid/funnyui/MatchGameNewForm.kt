package com.ixtebex.frenchforkid.funnyui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import app.quiz.Word
import app.quiz.UserPreferences
import app.quiz.getContinueLabel
import app.quiz.loadVocabTopic
import com.ixtebex.frenchforkid.R

/**
 * The match game as a scene of the vocabulary course (scene 4, or 1 at level 1): the cards hold
 * the lesson's words. A passed round stores the next scene while the lesson is not yet passed, and
 * its button then opens the picture memory scene.
 */
class MatchGameNewForm : MatchGameForm() {
    private var level = 0
    private var courseId = 0
    private var courseTitle = ""
    private var passed = false

    override fun onCreate(savedInstanceState: Bundle?) {
        // Course scenes always start with extras; none would fail here.
        val extras = intent.extras!!
        level = extras.getInt("level")
        courseId = extras.getInt("course_id")
        courseTitle = extras.getString("course_title") ?: ""
        // The match game reads a topic for its title; the lesson's title replaces it.
        intent.putExtra("Topic", "-")
        super.onCreate(savedInstanceState)
        findViewById<TextView>(R.id.txtTitle).text = courseTitle
    }

    /**
     * The cards are the lesson's words, not a topic's.
     */
    override fun loadCards(context: Context): ArrayList<Word>? = loadVocabTopic(context, courseId)

    // The match game calls this after dealing, and when a round is complete, with the cards put away.
    override fun onRoundReady() {
        // While cards are still on the table the round is in play, so nothing is stored; this
        // covers the call right after dealing.
        if (findViewById<View>(R.id.cardsLayout).visibility == View.VISIBLE) return
        passed = true
        if (level == 1) {
            // Level 1 writes the pre-course progress, other levels the main course. Only a lesson
            // beyond the one stored as passed advances its scene, so replays store nothing.
            if (courseId > UserPreferences.getVocabCoursePre(this)) UserPreferences.setVocabCourseScenePre(this, 2)
        } else if (courseId > UserPreferences.getVocabCourse(this)) {
            UserPreferences.setVocabCourseScene(this, 5)
        }
        findViewById<Button>(R.id.btnNewGame).text = getContinueLabel(UserPreferences.getLanguage(this))
    }

    override fun onClick(v: View) {
        // Other buttons, and New game before a pass, keep the match game's own behaviour.
        if (v.id != R.id.btnNewGame || !passed) return super.onClick(v)
        val next = Intent(this, PictureMemoryForm::class.java)
        next.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
        next.putExtra("level", level)
        next.putExtra("called_from_course", true)
        next.putExtra("course_id", courseId)
        next.putExtra("course_title", courseTitle)
        // The picture memory scene deals six cards, three pairs.
        next.putExtra("words_count", 6)
        startActivity(next)
    }
}
