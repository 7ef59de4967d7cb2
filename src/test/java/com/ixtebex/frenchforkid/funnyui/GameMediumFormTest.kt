/*
 * Covers GameMediumForm, the four-picture level, in both its topic mode and its course mode. In
 * topic mode a right answer adds 3, and the end dialog opens GameHardForm. In course mode, the
 * outcome of play decides whether a course scene is stored and whether MatchGameNewForm is
 * started. The lesson() and playMedium() helpers build the course extras and answer the questions.
 * The last test shows how earlier results recorded in the database change the question order.
 */
package com.ixtebex.frenchforkid.funnyui

import android.view.View
import android.widget.Button
import app.quiz.OptionBuilder
import app.quiz.UserPreferences
import app.quiz.getInstance
import app.quiz.initDatabase
import app.quiz.wordsForTopic
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class GameMediumFormTest {
    @Test
    fun fourPicturesRightOneScoresThreeAndTheEndOpensHard() {
        val a = launch(GameMediumForm::class.java, "Topic" to "Colors")
        val pics = pics(a, app.R.id.imgPic1, app.R.id.imgPic2, app.R.id.imgPic3, app.R.id.imgPic4)
        val score = UserPreferences.getScore(a)
        pics.first { it.tag == "0" }.performClick()
        assertEquals(score, UserPreferences.getScore(a))
        pics.first { it.tag == "1" }.apply { performClick(); performClick() }
        // One right answer adds 3, and the second tap on the same question adds nothing.
        assertEquals(score + 3, UserPreferences.getScore(a))
        while (ShadowDialog.getLatestDialog() == null) idle(125)
        ShadowDialog.getLatestDialog().findViewById<Button>(app.R.id.buttonOk).performClick()
        val next = started(a)!!
        // After medium, the next level opened is GameHardForm.
        assertEquals(GameHardForm::class.java.name, next.component!!.className)
        assertEquals("Colors", next.getStringExtra("Topic"))
    }

    @Test
    fun preschoolSceneZeroPassedStoresItsOwnSceneOneAndOpensTheMatchGame() {
        // The course extras are built by lesson() with level 1.
        val a = launch(GameMediumForm::class.java, *lesson(level = 1))
        playMedium(a, 3)
        // At level 1 the passed round stores scene 1 in the "Pre" counter. The main scene counter
        // stays at 0.
        assertEquals(1, UserPreferences.getVocabCourseScenePre(a))
        assertEquals(0, UserPreferences.getVocabCourseScene(a))
        val next = started(a)!!
        assertEquals(MatchGameNewForm::class.java.name, next.component!!.className)
        // The next course step receives 6 as its words_count.
        assertEquals(6, next.getIntExtra("words_count", 0))
    }

    @Test
    fun courseFailedWithTwoWordsRestartsAndStoresNothing() {
        // Here the course extras keep lesson()'s default level.
        val a = launch(GameMediumForm::class.java, *lesson())
        // Playing with 2 as playMedium's count leaves the course failed.
        playMedium(a, 2)
        assertEquals(0, UserPreferences.getVocabCourseScene(a))
        // A failed round starts no screen and stores no scene.
        assertNull(started(a))
        // The course result panel also stays hidden, so the round restarts in place.
        assertEquals(View.INVISIBLE, a.findViewById<View>(app.R.id.relCourseResult).visibility)
    }

    @Test
    fun wordsNotYetPassedAtThisLevelComeFirst() {
        val ctx = RuntimeEnvironment.getApplication()
        val words = wordsForTopic(ctx, "Colors")!!
        // The database must be set up before results can be recorded.
        initDatabase(ctx)
        // Every Colors word except the first gets a recorded result for game "6" under "colors".
        words.drop(1).forEach { getInstance()!!.recordResult(it, "colors", "6") }
        val a = launch(GameMediumForm::class.java, "Topic" to "Colors")
        // The only word without a result at this level must be the answer to the first question.
        assertEquals(words[0].word(), a.field<ArrayList<OptionBuilder>>("questions")[0].answer.word())
    }
}
