/*
 * Walks from the GrammarForm list to a GrammarDetailForm lesson, with French as the stored
 * language. A list row's click starts the detail screen with a "grammar_id" extra built from the
 * row. The detail screen is then built from that same intent. It shows the lesson's title and
 * text, and its back button finishes it.
 */
package com.ixtebex.frenchforkid.funnyui

import android.view.View
import android.widget.ListView
import android.widget.TextView
import app.quiz.ImageResIds
import app.quiz.UserPreferences
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class GrammarFormTest {
    @Test
    fun aLessonFromTheListShowsItsTitleAndText() {
        // The language is stored before the screen is built, so the title is already shown in
        // French.
        UserPreferences.setLanguage(RuntimeEnvironment.getApplication(), "fr")
        val list = Robolectric.buildActivity(GrammarForm::class.java).setup().get()
        assertEquals("Apprends la grammaire", list.findViewById<TextView>(ImageResIds.formTitle).text.toString())
        val lessons = list.findViewById<ListView>(ImageResIds.grammarList)
        // The list is expected to hold five lessons.
        assertEquals(5, lessons.adapter.count)
        val row = lessons.adapter.getView(1, null, lessons)
        // Row 1 is expected to show its subtitle.
        assertEquals(View.VISIBLE, row.findViewById<View>(ImageResIds.subtitleText).visibility)
        // Position 1 and id 1 lead to the grammar_id "1_1" checked below.
        lessons.performItemClick(row, 1, 1)

        val started = shadowOf(list).nextStartedActivity
        assertEquals("1_1", started.getStringExtra("grammar_id"))
        // The detail screen is built from the exact intent the list started, extras included.
        val detail = Robolectric.buildActivity(GrammarDetailForm::class.java, started).setup().get()
        assertEquals("Les articles définis : le, la, les", detail.findViewById<TextView>(ImageResIds.txtTitle).text.toString())
        // The lesson text must contain this example phrase.
        assertTrue(detail.findViewById<TextView>(ImageResIds.txtDescription).text.contains("le livre (the book)"))
        detail.findViewById<View>(ImageResIds.btnBack).performClick()
        // Back closes the detail screen by finishing it.
        assertTrue(detail.isFinishing)
    }
}
