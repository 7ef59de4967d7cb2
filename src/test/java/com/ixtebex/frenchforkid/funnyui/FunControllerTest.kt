/*
 * Robolectric tests for the topics screen that FunController opens. They cover the full grid and
 * its cells, the games list behind a topic, the "More" games list, the search box, and the
 * bookmarked grid. The "bookmarked" extra picks which grid is built. A word marked passed through
 * getInstance() is what makes its topic appear in the bookmarked grid. Each test reads the screen
 * a tap opens through startedBy and then builds that screen with openForm.
 */
package com.ixtebex.frenchforkid.funnyui

import android.animation.AnimationHandler
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.GridView
import android.widget.ListView
import android.widget.ProgressBar
import android.widget.TextView
import app.quiz.TopicSummary
import app.quiz.ViewIds
import app.quiz.getAllTopics
import app.quiz.getInstance
import app.quiz.wordsForTopic
import com.ixtebex.frenchforkid.FunController
import com.ixtebex.frenchforkid.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class FunControllerTest {
    /**
     * Builds a FunController screen. With true it shows only topics that have been played, and
     * with false it shows every topic.
     */
    private fun topics(bookmarked: Boolean) = openForm(FunController::class.java, Bundle().apply { putBoolean("bookmarked", bookmarked) })

    /**
     * Reads names from the adapter's TopicSummary items instead of laid-out cells, so items that
     * are never drawn on screen are still counted.
     */
    private fun GridView.names() = (0 until adapter.count).map { (adapter.getItem(it) as TopicSummary).getTopic().name }

    /** Opens every entry of a games list and gives (screen, "Topic") of each. */
    private fun gamesOf(screen: android.app.Activity): List<Pair<String, String?>> {
        // A games list is a ListView whose entries each start one game screen.
        val list = screen.findViewById<ListView>(R.id.lstItems)
        // Each click is read back at once, because nextStartedActivity removes the intent it
        // returns. Reading all intents after every click would pair them wrongly.
        return (0 until list.adapter.count).map { shadowOf(list).performItemClick(it); startedBy(screen) }
            .map { formName(it) to it.getStringExtra("Topic") }
    }

    /**
     * The 14 screen names expected, in list-entry order. WordBalloonForm is listed twice, so two
     * entries are expected to start it.
     */
    private val topicGames = listOf("PicturePickForm", "GameEasyForm", "GameMediumForm", "GameHardForm", "MatchGameForm",
        "MatchTheHalvesForm", "WordGameNewForm", "ShuffledWordForm", "PuzzleGameForm", "DictationForm", "HangmanForm",
        "WordBalloonForm", "WordBalloonForm", "OddOneOutForm")

    @Test
    fun aTappedTopicOpensItsGamesAndAPlayedTopicShowsInTheBookmarks() {
        val screen = topics(false)
        val grid = screen.findViewById<GridView>(ViewIds.gridTopics)
        // The grid holds every topic in the order getAllTopics gives them.
        assertEquals(getAllTopics().map { it.getTopic().name }, grid.names())
        val animals = grid.names().indexOf("Animals")
        val cell = grid.adapter.getView(animals, null, grid)
        assertEquals("Animaux", cell.findViewById<TextView>(ViewIds.txtTitle).text.toString())
        assertEquals("Animals", cell.findViewById<TextView>(ViewIds.txtSubtitle).text.toString())
        // The test expects a maximum of 6 on the Animals cell's progress bar.
        assertEquals(6, cell.findViewById<ProgressBar>(ViewIds.progressTopic).max)

        // Tapping the Animals cell starts the screen that holds its games list.
        shadowOf(grid).performItemClick(animals)
        val actions = openForm(startedBy(screen))
        // Every entry of this list passes "Animals" as its Topic extra.
        assertEquals(topicGames.map { it to "Animals" }, gamesOf(actions))

        // One word marked passed in game "1" is enough to move Animals into the bookmarked grid.
        // The next lines expect that cell's progress to be 1.
        getInstance()!!.markPassed(wordsForTopic(screen, "Animals")!![0], "Animals", "1")
        val bookmarks = topics(true).findViewById<GridView>(ViewIds.gridTopics)
        assertEquals(listOf("Animals"), bookmarks.names())
        assertEquals(1, bookmarks.adapter.getView(0, null, bookmarks).findViewById<ProgressBar>(ViewIds.progressTopic).progress)
    }

    @Test
    fun moreOpensEachGameOnTheMixedSetAndTheCompoundWordQuiz() {
        val screen = topics(false)
        // "More" starts a games list that is not tied to any topic.
        screen.findViewById<View>(ViewIds.btnMore).performClick()
        val more = openForm(startedBy(screen))
        // These entries pass "-" as the Topic, and a last entry starts CompoundWordForm with no
        // Topic extra at all.
        assertEquals(topicGames.map { it to "-" } + ("CompoundWordForm" to null), gamesOf(more))
    }

    @Test
    fun theFrogStopsSwingingOnceTheTopicsClose() {
        // The screen is taken through pause, stop and destroy, as when the topics screen closes.
        formController(FunController::class.java, Bundle().apply { putBoolean("bookmarked", false) }).pause().stop().destroy()
        // No animation may stay registered once the screen is destroyed.
        assertEquals(0, AnimationHandler.getAnimationCount())
    }

    @Test
    fun searchKeepsTheTopicsOfAMatchingCategory() {
        val screen = topics(false)
        val grid = screen.findViewById<GridView>(ViewIds.gridTopics)
        // The search button reveals the text field that filters the grid.
        screen.findViewById<View>(ViewIds.btnSearch).performClick()
        val search = screen.findViewById<EditText>(ViewIds.textSearch)
        assertEquals(View.VISIBLE, search.visibility)
        // "FOOD" keeps the topics whose category is "food", so the match ignores case.
        search.setText("FOOD")
        assertEquals(getAllTopics().filter { it.getCategory() == "food" }.map { it.getTopic().name }, grid.names())
        // Clearing the text brings back the full topic list.
        search.setText("")
        assertEquals(getAllTopics().size, grid.adapter.count)
    }
}
