/*
 * Checks the quiz database against the words of the Animals topic, with Robolectric supplying an
 * Android context. Before each test, setUp initialises the database, takes the shared instance and
 * loads the topic's words. The tests then write passed words, attempts, favourites and stickers
 * and read them back. Results are stored under a topic and a game id, so several assertions check
 * that a write under one pair is not seen under another.
 */
package app.quiz

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppDatabaseTest {
    private val context: Context = ApplicationProvider.getApplicationContext()
    private lateinit var db: AppDatabase
    private lateinit var animals: ArrayList<Word>

    @Before
    fun setUp() {
        // The database is initialised before getInstance is read, and the test asserts that
        // instance is non-null with !!.
        initDatabase(context)
        db = getInstance()!!
        animals = wordsForTopic(context, "Animals")!!
    }

    @Test
    fun passedWordsAreKeptPerTopicAndGame() {
        // The topic is written as "Animals" here and as "animals " with a trailing space on the
        // next line. The list read for "animals" and game "5" holds animals[0] only once, so both
        // spellings reach the same key and a repeated word is kept once.
        db.saveResult(animals[0], "Animals", "5")
        db.saveResult(animals[0], "animals ", "5")
        db.recordResult(animals[1], "animals", "6")
        assertEquals(listOf(animals[0].getEnglishWord()), db.loadWords("animals", "5"))
        assertEquals(listOf(animals[1].getEnglishWord()), db.loadWordsForTopic("animals", "6"))
        assertEquals(emptyList<String>(), db.getWords("colors", "5"))
        // With only animals[0] passed in game "5", sorting puts it after all the unpassed words,
        // so it comes last.
        val sorted = sortUnpassedWordsFirst(db.loadWords("animals", "5"), ArrayList(animals))
        assertEquals(animals[0], sorted.last())
    }

    @Test
    fun startedTopicsAndProgressComeFromPassedWords() {
        assertSame(db, getDatabase())
        assertTrue(db.getTopics().isEmpty())
        // The same word passed in games "19" and "20" still counts once for the topic's progress.
        db.markPassed(animals[0], "animals", "19")
        db.markPassed(animals[0], "animals", "20")
        db.markPassed(animals[1], "animals", "20")
        assertEquals(listOf(LocalizedTopic.Animals), db.getTopics().map { it.getTopic() })
        val progress = db.getProgress(context, 0)
        // The pair holds the topic's word count first (6) and the number of distinct passed words
        // second (2).
        assertEquals(6, progress["animals"]!!.first)
        assertEquals(2, progress["animals"]!!.second)
        // "colors" has an entry with 0 passed even though nothing was recorded for it.
        assertEquals(0, progress["colors"]!!.second)
    }

    @Test
    fun attemptsCountEachWordOnce() {
        db.recordAttempt(animals[0], "animals", "13")
        db.recordAttempt(animals[0], "animals", "13")
        db.recordAttempt(animals[2], "animals", "13")
        // The game id comes first here and the topic second, the reverse of recordAttempt. Three
        // attempts on two distinct words count as 2.
        assertEquals(2, db.getAttemptCount("13", "animals"))
        assertEquals(0, db.getAttemptCount("13", "colors"))
    }

    @Test
    fun favouritesAreAddedAndRemoved() {
        db.addFavorite(ListKind.SPEAKING_TOPICS, "3")
        db.addFavorite(ListKind.SPEAKING_TOPICS, "5")
        // Adding "3" a second time leaves a single entry, so only ["3"] remains once "5" is
        // removed.
        db.addFavorite(ListKind.SPEAKING_TOPICS, "3")
        db.removeFavorite(ListKind.SPEAKING_TOPICS, "5")
        assertEquals(listOf("3"), db.getFavorites(ListKind.SPEAKING_TOPICS))
    }

    @Test
    fun stickersAreCountedById() {
        db.addSticker(4)
        db.addSticker(4)
        db.addSticker(9)
        // Two stickers with id 4 and one with id 9 give the counts 4→2 and 9→1. Adding stickers
        // puts nothing among the avatar stickers.
        val counts = db.getCountStickers().associate { it.id to it.count }
        assertEquals(mapOf(4 to 2, 9 to 1), counts)
        assertTrue(db.getAvatarStickers().isEmpty())
    }
}
