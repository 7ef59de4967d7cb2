package com.ixtebex.frenchforkid.funnyui

import android.app.Activity
import android.content.ClipData
import android.content.Intent
import android.view.DragEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import app.quiz.VocabEntry
import com.ixtebex.frenchforkid.R
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowMediaPlayer
import java.util.concurrent.TimeUnit.SECONDS

// Starts the course scenes as the app does and plays their rounds, for the scene tests.

fun idle(seconds: Long) = ShadowLooper.idleMainLooper(seconds, SECONDS)

/**
 * Int and Boolean extras keep their types. Anything else is cast to String, and any other type
 * throws ClassCastException.
 */
fun <T : Activity> launch(cls: Class<T>, vararg extras: Pair<String, Any>): T =
    launch(Intent(RuntimeEnvironment.getApplication(), cls).apply {
        extras.forEach { (k, v) -> if (v is Int) putExtra(k, v) else if (v is Boolean) putExtra(k, v) else putExtra(k, v as String) }
    })

@Suppress("UNCHECKED_CAST")
fun <T : Activity> launch(intent: Intent): T {
    ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(200, 0) }
    // The class comes from the intent's component. Three idle seconds let the opening steps run
    // before the test looks at the screen.
    return Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<T>, intent).setup().get().also { idle(3) }
}

/** The extras a scene of lesson 1 gets. */
fun lesson(level: Int = 2) = arrayOf("called_from_course" to true, "course_id" to 1, "course_title" to "Les couleurs (1)", "level" to level)

/**
 * Null when nothing was started. Each call takes the next started intent, so a second call sees
 * the one after.
 */
fun started(a: Activity): Intent? = shadowOf(a).nextStartedActivity

@Suppress("UNCHECKED_CAST")
fun <T> Any.field(name: String) = javaClass.getDeclaredField(name).apply { isAccessible = true }.get(this) as T

fun click(a: Activity, id: Int) = a.findViewById<View>(id).performClick()

fun pics(a: Activity, vararg ids: Int) = ids.map { a.findViewById<View>(it) }

/** PicturePick: taps the picture of the shown word, then Continue. */
fun pickRight(a: PicturePickForm) {
    val word = a.findViewById<TextView>(app.R.id.lblQuestion).text.toString().lowercase()
    (1..9).map { a.findViewById<View>(app.R.id::class.java.getField("btnPicture$it").getInt(null)) }.first { it.tag == word }.performClick()
    click(a, app.R.id.btnContinue)
    idle(3)
}

/** Easy and Medium: taps the picture tagged right, then waits for the next question. */
fun answerRight(a: Activity, vararg ids: Int) {
    // The right picture carries the tag "1".
    pics(a, *ids).first { it.tag == "1" }.performClick()
    // Both real time and the looper clock advance before the next question is read.
    Thread.sleep(1700)
    idle(3)
}

/** Medium in a course: three right answers, the rest timed out, then the result's button. */
fun playMedium(a: GameMediumForm, right: Int) {
    repeat(right) { answerRight(a, app.R.id.imgPic1, app.R.id.imgPic2, app.R.id.imgPic3, app.R.id.imgPic4) }
    // Idles 125 seconds at a time until the result shows. It never returns if the result never
    // appears.
    while (a.findViewById<View>(app.R.id.relCourseResult).visibility != View.VISIBLE) idle(125)
    idle(4)
    click(a, app.R.id.btnCourseNext)
}

/** WordGameNew: taps the tiles that spell the pictured word. */
fun spell(a: WordGameNewForm) {
    // Tiles show capitals, so the spelling is upper-cased to compare.
    val word = a.field<ArrayList<VocabEntry>>("wordList")[a.field("wordIndex")].spelling.uppercase()
    val tiles = a.findViewById<ViewGroup>(R.id.buttons_container)
    for (c in word) (0 until tiles.childCount).map { tiles.getChildAt(it) as Button }
        .first { it.isEnabled && it.text.toString() == c.toString() }.performClick()
}

/** ShuffledWord: swaps the shuffled letters of the first row back into the word's order. */
fun solve(a: ShuffledWordForm) {
    val word = a.field<ArrayList<VocabEntry>>("words")[a.field("wordIndex")].text.uppercase()
    val row = a.findViewById<LinearLayout>(R.id.layLetters1)
    fun tile(i: Int) = row.getChildAt(i) as TextView
    // Swaps each wrong position with a later tile that holds the needed letter and is not itself
    // in place. Example: "DER" for "RED" swaps tiles 0 and 2.
    for (i in word.indices) if (tile(i).text != word[i].toString()) {
        tile(i).performClick()
        tile(((i + 1) until word.length).first { tile(it).text == word[i].toString() && word[it] != tile(it).text[0] }).performClick()
    }
}

/** MatchGameNew and PictureMemory: turns the six cards pair by pair, pairs grouped by [key]. */
fun pairUp(a: Activity, key: (VocabEntry) -> Any) = pics(a, R.id.card1, R.id.card2, R.id.card3, R.id.card4, R.id.card5, R.id.card6)
    .groupBy { key(it.tag as VocabEntry) }.values.forEach { it[0].performClick(); it[1].performClick() }

/** MatchTheHalves: pairs every left half with its right half, dismissing each word card. */
fun matchAll(a: MatchTheHalvesForm) {
    val rightTiles = pics(a, R.id.rightTile1, R.id.rightTile2, R.id.rightTile3, R.id.rightTile4, R.id.rightTile5).map { it as Button }
    for (left in pics(a, R.id.leftTile1, R.id.leftTile2, R.id.leftTile3, R.id.leftTile4, R.id.leftTile5).map { it as Button }) {
        val word = (left.tag as VocabEntry).text
        left.performClick()
        // The visible right half whose text, appended to the left half, spells the word.
        rightTiles.first { it.visibility == View.VISIBLE && left.text.toString() + it.text == word }.performClick()
        assertEquals("CORRECT!", a.findViewById<TextView>(R.id.instructionText).text.toString())
        // Dismisses the word card, then one second passes before the next left half.
        click(a, R.id.wordCard)
        idle(1)
    }
}

/** Puzzle: drops part N-1 on slot N, as a finished drag does. */
fun solve(a: PuzzleGameForm) = pics(a, R.id.btnPic1, R.id.btnPic2, R.id.btnPic3, R.id.btnPic4).forEachIndexed { part, slot ->
    slot.dispatchDragEvent(DragEvent.obtain(DragEvent.ACTION_DROP, 0f, 0f, 0f, 0f, 0, null, null, ClipData.newPlainText("index", part.toString()), null, null, true))
}
