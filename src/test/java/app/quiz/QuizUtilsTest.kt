/*
 * Checks the asset readers and the process-wide counters. The tests parse topic files from the
 * assets, read localized key lists with their English and default fallbacks, turn gift progress
 * into gifts, and add up score. They also read back a count and a pending flag. Several values
 * live in shared preferences or globals, so tests set them before asserting.
 */
package app.quiz

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.IOException

@RunWith(RobolectricTestRunner::class)
class QuizUtilsTest {
    private val context: Context = ApplicationProvider.getApplicationContext()

    @Test
    fun topicFileIsParsedIntoSortedEntriesWithTranslations() {
        val lines = readAssetText(context, "data/animals.txt").split("\n")
        // The topic file starts with a comment line followed by an empty line.
        assertTrue(lines[0].startsWith("//") && lines[1].isEmpty())
        val words = wordsForTopic(context, "animals")!!
        assertEquals(6, words.size)
        // The six entries come back sorted by name, ignoring case.
        assertEquals(words.map { it.getName().lowercase() }.sorted(), words.map { it.getName().lowercase() })
        // The first line that is neither a comment nor empty is split on "|". The fields are
        // English word, word, image name and audio name, then translations as key=value pairs
        // joined by "&".
        val first = lines.first { !it.startsWith("//") && it.isNotEmpty() }.split("|")
        val entry = words.first { it.getEnglishWord() == first[0] }
        assertEquals(first[1], entry.word)
        assertEquals(first[2], entry.imageName)
        assertEquals(first[3], entry.audioFileName())
        // substring(3) drops the "es=" prefix, leaving the Spanish text.
        assertEquals(first[4].split("&").first { it.startsWith("es=") }.substring(3), entry.spanish)
    }

    @Test
    fun unknownTopicGivesNullAndMissingFileThrows() {
        // An unknown topic name gives null, while loading a missing file throws IOException. The
        // AssertionError is not an IOException, so it escapes the catch and fails the test.
        assertNull(wordsForTopic(context, "NoSuchTopic"))
        try {
            loadTopicItems(context, "no_such_topic.txt", "NoSuchTopic")
            throw AssertionError("a missing topic file must throw")
        } catch (expected: IOException) {
        }
    }

    @Test
    fun numbersKeepTheirOrder() {
        // Numbers keep file order. Sorted by name, the first three would be one, three, two.
        assertEquals(listOf("one", "two", "three"), wordsForTopic(context, "Numbers")!!.take(3).map { it.getEnglishWord() })
    }

    @Test
    fun localizedValuesFallBackToEnglishAndDefaults() {
        val keys = arrayListOf("topics", "more")
        assertEquals(listOf("Thèmes", "Plus"), readLocalizedValues(context, "localization/home.txt", "fr", keys))
        assertEquals(listOf("Topics", "More"), readLocalizedValues(context, "localization/home.txt", "en", keys))
        // An unknown language ("xx") falls back to the English values, and a missing file gives an
        // empty list.
        assertEquals(listOf("Topics", "More"), readLocalizedValues(context, "localization/home.txt", "xx", keys))
        assertEquals(emptyList<String>(), readLocalizedValues(context, "localization/missing.txt", "fr", keys))
        val defaults = arrayListOf("T", "M")
        assertEquals(listOf("Temas", "Más"), readLocalizedValuesOrDefault(context, "localization/home.txt", "es", keys, defaults))
        // Unlike readLocalizedValues, the OrDefault variant returns the defaults for an unknown
        // language instead of English.
        assertEquals(defaults, readLocalizedValuesOrDefault(context, "localization/home.txt", "xx", keys, defaults))
        assertEquals(defaults, readLocalizedValuesOrDefault(context, "localization/missing.txt", "fr", keys, defaults))
    }

    @Test
    fun progressTurnsIntoAGiftEvery120Points() {
        UserPreferences.setGifts(context, 0)
        setGiftProgress(0)
        setGiftProgress(getGiftProgress() + 100)
        // 100 points stay below 120, so no gift is added.
        addStarsForProgress(context)
        assertEquals(0, UserPreferences.getGifts(context))
        setGiftProgress(getGiftProgress() + 150)
        addStarsForProgress(context)
        // Adding 150 brings progress to 250, which gives two gifts of 120 and leaves 10 (250 = 2 ×
        // 120 + 10).
        assertEquals(2, UserPreferences.getGifts(context))
        assertEquals(10, getGiftProgress())
    }

    @Test
    fun scoreAddsUpAndGiftsNeverGoBelowZero() {
        UserPreferences.setScore(context, 5)
        UserPreferences.addScore(context, 7)
        assertEquals(12, UserPreferences.getScore(context))
        UserPreferences.setGifts(context, 1)
        // 1 plus -3 would be -2, and the stored count stops at 0.
        UserPreferences.addGifts(context, -3)
        assertEquals(0, UserPreferences.getGifts(context))
    }

    @Test
    fun countAndRequestPendingFlagAreReadBack() {
        setCount(3)
        assertEquals(3, getCount())
        setRequestPending(true)
        assertTrue(isRequestPending())
        setRequestPending(false) // the flag is process-wide: left set, the profile screen would send nothing
    }
}
