/*
 * Checks every topic's assets: each must have six words, each word a picture and a sound, and the
 * topic itself a picture and a sound. The mixed "-" topic must hold 330 words with their assets.
 * Opening each asset and closing it straight away is the whole check, since a missing file throws.
 */
package app.quiz

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TopicDataTest {
    private val context: Context = ApplicationProvider.getApplicationContext()

    private fun assertAssetsOpen(words: List<Word>) {
        for (word in words) {
            // Pictures are opened as streams. Sounds go through openFd, which needs the asset
            // stored uncompressed, under the word's audio name after normalizeText.
            context.assets.open("images/vocab/${word.imageName}.png").close()
            context.assets.openFd("audio/${normalizeText(word.audioFileName())}.mp3").close()
        }
    }

    @Test
    fun everyTopicHasSixWordsWithPictureAndSound() {
        for (topic in LocalizedTopic.values()) {
            val words = wordsForTopic(context, topic.name)!!
            assertEquals(topic.name, 6, words.size)
            assertAssetsOpen(words)
            // A topic's picture is named by its title and its sound by its normalised subtitle.
            context.assets.open("images/vocab/${topic.getTitle()}.png").close()
            context.assets.openFd("audio/${normalizeText(topic.getSubtitle())}.mp3").close()
        }
        // getAllTopics must return 52 topics.
        assertEquals(52, getAllTopics().size)
    }

    @Test
    fun mixedTopicJoinsMostTopics() {
        val mix = wordsForTopic(context, "-")!!
        // The "-" name yields 55 groups of six words, 330 in all.
        assertEquals(55 * 6, mix.size)
        assertAssetsOpen(mix)
    }
}
