/*
 * Walks the first-run path: the intro, the language choice, the avatar choice, and then the home
 * screen. After that walk, a new IntroForm finishes at once and starts StartScreenForm, because
 * the choices are already stored. A second test presses the skip button on each of the three intro
 * steps and expects StartScreenForm every time. Each next screen is built from the intent the
 * previous one started.
 */
package com.ixtebex.frenchforkid.funnyui

import android.view.View
import android.widget.Button
import android.widget.GridView
import android.widget.ListView
import android.widget.TextView
import app.base.LanguageObj
import app.quiz.ImageResIds
import app.quiz.getAvatarResource
import com.ixtebex.frenchforkid.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class IntroFormTest {
    @Test
    fun firstStartWalksTheIntroToTheHomeAndASecondStartGoesStraightThere() {
        val intro = openForm(IntroForm::class.java)
        intro.findViewById<View>(ImageResIds.continueButton).performClick()
        val choose = openForm(startedBy(intro))
        val list = choose.findViewById<ListView>(ImageResIds.lstLanguages)
        // Spanish is found by its language code rather than its position, so the test does not
        // depend on list order.
        val spanish = (0 until list.adapter.count).first { (list.adapter.getItem(it) as LanguageObj).code == "es" }
        list.adapter.getView(spanish, null, list).findViewById<Button>(ImageResIds.btnLanguage).performClick()
        choose.findViewById<View>(ImageResIds.btnContinue).performClick()
        val avatars = openForm(startedBy(choose))
        val grid = avatars.findViewById<GridView>(ImageResIds.avatarGrid)
        // Grid position 4 is tapped and is stored as "avatar_5" (checked below).
        grid.adapter.getView(4, null, grid).findViewById<View>(ImageResIds.avatarImage).performClick()
        avatars.findViewById<View>(ImageResIds.continueButton).performClick()
        val home = openForm(startedBy(avatars))
        // The welcome text is filled after background work, so the looper runs until it reads
        // "Bonjour!".
        loopUntil { home.findViewById<TextView>(R.id.textWelcome).text == "Bonjour!" }
        assertEquals("avatar_5", getAvatarResource(home))
        // With Spanish chosen, the start button reads "Temas".
        assertEquals("Temas", home.findViewById<Button>(R.id.btnStart).text.toString())
        assertEquals("Spanish", home.findViewById<TextView>(R.id.btnLanguage).text.toString())

        // This second start happens in the same test, after the choices from the walk above are
        // stored.
        val again = openForm(IntroForm::class.java)
        assertTrue(again.isFinishing)
        assertEquals("StartScreenForm", formName(startedBy(again)))
    }

    @Test
    fun skipAtEachIntroStepLandsOnTheHome() {
        // Each intro step paired with its own skip button id. ChooseLanguageForm's id is named
        // differently from the other two.
        for ((screen, skip) in listOf(IntroForm::class.java to ImageResIds.skipButton,
                ChooseLanguageForm::class.java to ImageResIds.btnSkip, IntroAvatarForm::class.java to ImageResIds.skipButton)) {
            val step = openForm(screen)
            step.findViewById<View>(skip).performClick()
            assertEquals("StartScreenForm", formName(startedBy(step)))
        }
    }
}
