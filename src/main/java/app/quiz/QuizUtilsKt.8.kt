package app.quiz

import android.app.Dialog
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.speech.tts.TextToSpeech
import android.util.TypedValue
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.daimajia.androidanimations.library.Techniques
import java.util.Locale
import java.util.Random
import n3.b_2
import n3.c_2
import nl.dionsegijn.konfetti.KonfettiView

private val exitAnimation = Techniques.SlideOutLeft
private var cache: LessonState? = null
private var enabled = false
private var count2 = 0

fun loadTopicWordsOne(pActivity: Context, topic: String): ArrayList<Word> {
    return loadTopicItems(pActivity, topicToFileName(topic), topic)
}

fun loadTopicWordsTwo(pActivity: Context, topic: String): ArrayList<Word> {
    return loadTopicItems(pActivity, topicToFileName(topic), topic)
}

fun loadTopicWordsThree(pActivity: Context, topic: String): ArrayList<Word> {
    return loadTopicItems(pActivity, topicToFileName(topic), topic)
}

fun loadTopicWordsFour(pActivity: Context, topic: String): ArrayList<Word> {
    return loadTopicItems(pActivity, topicToFileName(topic), topic)
}

fun loadTopicWordsFive(pActivity: Context, topic: String): ArrayList<Word> {
    return loadTopicItems(pActivity, topicToFileName(topic), topic)
}

fun loadTopicWordsSix(pActivity: Context, topic: String): ArrayList<Word> {

    return loadTopicItems(pActivity, topicToFileName(topic), topic)
}

fun loadTopicWordsSeven(pActivity: Context, topic: String): ArrayList<Word> {

    return loadTopicItems(pActivity, topicToFileName(topic), topic)
}

fun loadNumberWords(pActivity: Context, topic: String): ArrayList<Word> {
    return loadTopicItems(pActivity, "numbers_list.txt", topic)
}

fun splitWords(str: String): Array<String> {
    // Trailing empty entries are dropped, but leading whitespace still yields an empty first
    // element.
    val splitted = str.split("\\s+".toRegex()).dropLastWhile { it.isEmpty() }
    return splitted.toTypedArray()
}

fun pickRandomWord(pContext: Context, pExceptTopic: String, pExceptWords: ArrayList<Word>): Word? {
    val topicList: ArrayList<String> = ArrayList()
    LocalizedTopic.values().forEach {
        topicList.add(it.name.lowercase().trim())
    }

    for (i in topicList.indices) {
        if (topicList[i].equals(pExceptTopic, true)) {
            topicList.removeAt(i)
            break
        }
    }
    val generator = Random()
    // At least one topic must remain after the exclusion, or nextInt throws on a bound of zero.
    // Only the first topic matching pExceptTopic, ignoring case, is removed.
    val topicStr = topicList[generator.nextInt(topicList.size)]
    val wordsArray = wordsForTopic(pContext, topicStr) ?: return null
    var count = 0
    // Retry while the picked word is excluded, giving up after 10 attempts.
    while (true) {
        count++
        val pos = generator.nextInt(wordsArray.size)
        var found = false
        // Words are compared by English text, ignoring case, not by object identity.
        fe@ for (j in pExceptWords.indices) {
            if (pExceptWords[j].getEnglishWord().equals(wordsArray[pos].getEnglishWord(), true)) {
                found = true
                break@fe
            }
        }
        if (!found || count >= 10) {
            return wordsArray[pos]
        }
    }
}

fun showWordDialog(context: Context, pObj: Word) {
    // The dialog is not themed, so it uses the default dialog style of the context.
    val dialog = Dialog(context)
    dialog.setContentView(R.layout.dialog_word)
    dialog.setTitle(pObj.getEnglishWord())
    val iv = dialog.findViewById<ImageView>(R.id.imgWord)
    loadVocabImage(context, iv, pObj.getImageName())
    val okBtn = dialog.findViewById<Button>(R.id.btnOk)
    okBtn.setOnClickListener { dismissPopupDialog(dialog, it) }
    dialog.show()
}

fun showCelebrationDialog(context: Context, userLanguage: String): Dialog {
    val dialog = Dialog(context, R.style.DialogTheme)
    // Any failure here is swallowed. The dialog is still returned and may be only partly set up or
    // not shown.
    try {
        dialog.setContentView(R.layout.dialog_update)
        val font01 = FontProvider.getFont("fonts/Dosis-Regular.ttf", context)
        val txtUpdateAvailable = dialog.findViewById<TextView>(R.id.txtUpdateAvailable)
        txtUpdateAvailable.typeface = font01
        txtUpdateAvailable.text = translateUpdateAvailable(userLanguage)
        val font02 = FontProvider.getFont("fonts/Dosis-Bold.ttf", context)
        val txtUpdate = dialog.findViewById<TextView>(R.id.txtUpdate)
        txtUpdate.typeface = font02
        txtUpdate.text = translateUpdate(userLanguage)

        val font03 = FontProvider.getFont("fonts/Dosis-Bold.ttf", context)
        val okBtn = dialog.findViewById<TextView>(R.id.btnClose)
        okBtn.typeface = font03

        okBtn.text = getCloseLabel(userLanguage)
        okBtn.setOnClickListener { dismissOtherDialog(dialog, it) }

        val relativeLayout = dialog.findViewById<RelativeLayout>(R.id.dialogContent)
        // The height is given in dp and converted, so the content box has the same physical size
        // on every screen density.
        val height = dpToPx(context, 130)
        relativeLayout.layoutParams.height = height

        val window = dialog.window
        // The transparent window background leaves only the layout's own shape visible. This runs
        // before show() so the first frame already uses it.
        window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.show()
    } catch (e: Exception) {
    }
    return dialog
}

private fun dismissDialog(dialog:Dialog, btn: View){
    dialog.dismiss()
}

private fun dismissOtherDialog(dialog:Dialog, btn: View){
    dialog.dismiss()

}

private fun dismissPopupDialog(dialog:Dialog, btn: View){
    dialog.dismiss()
}

@Throws(Exception::class)
fun splitBitmap(
    bitmap: Bitmap,
    pDistance: Int
): ArrayList<PuzzlePart> {
    val piecesArray = ArrayList<PuzzlePart>()
    try {
        // Only the width is read and is used for both axes, so the bitmap is expected to be square
        // and at least as tall as it is wide.
        val dimension = bitmap.width

        // Integer division drops the remainder. With a width of 1000 and pDistance 3, pieces are
        // 333 px and the last pixel column and row are never used. A pDistance of 0 fails here.
        val pieceWidth = dimension / pDistance
        val pieceHeight = dimension / pDistance

        var y = 0
        var count = 0
        for (row in 0 until pDistance) {
            var x = 0
            for (column in 0 until pDistance) {

                val _bitmap = Bitmap.createBitmap(
                    bitmap, x, y,
                    pieceWidth, pieceHeight
                )

                // Pieces are numbered from 0 in row-major order, so piece 4 in a 3×3 grid is row
                // 1, column 1.
                val piece = PuzzlePart(count++, _bitmap, false)
                piecesArray.add(piece)
                x += pieceWidth
            }
            y += pieceHeight
        }
        return piecesArray
    } catch (e: Exception) {
        // Any failure, including a bad pDistance, is reported as this one generic exception, and
        // the original cause is not attached.
        throw Exception("split error")
    }
}

fun getDrawableId(context: Context, name: String): Int {
    val id = context.resources.getIdentifier(name, "drawable", context.packageName);
    return id
}

/**
 * Indices run from 1 to 45. Any other value, including 0, gives "alien_1".
 */
fun getAvatarName(pIndex: Int): String {
    var result = "alien_1"
    when (pIndex) {
        1 -> result = "alien_1"
        2 -> result = "ball_1"
        3 -> result = "ball_2"
        4 -> result = "cake_1"
        5 -> result = "cake_2"
        6 -> result = "cap"
        7 -> result = "captain_america"
        8 -> result = "carrot"
        9 -> result = "cup_1"
        10 -> result = "cup_2"
        11 -> result = "helicopter"
        12 -> result = "hotairballoon"
        13 -> result = "house_1"
        14 -> result = "house_2"
        15 -> result = "ironman"
        16 -> result = "kid_1"
        17 -> result = "kid_2"
        18 -> result = "kid_3"
        19 -> result = "popsicle"
        20 -> result = "superboy"
        21 -> result = "supergirl_1"
        22 -> result = "supergirl_2"
        23 -> result = "supergirl"
        24 -> result = "superman"
        25 -> result = "xmas_ornament_ball_1"
        26 -> result = "xmas_santa"
        27 -> result = "xmas_tree"
        28 -> result = "castle"
        29 -> result = "clown"
        30 -> result = "dragon"
        31 -> result = "fairy"
        32 -> result = "mushroom_house"
        33 -> result = "princess"
        34 -> result = "pumpkin_house"
        35 -> result = "pumpkin"
        36 -> result = "robot_1"
        37 -> result = "robot_2"
        38 -> result = "robot_3"
        39 -> result = "spaceship_1"
        40 -> result = "spaceship_2"
        41 -> result = "witch"
        42 -> result = "balloon"
        43 -> result = "island_1"
        44 -> result = "island"
        45 -> result = "plane"
        else -> result = "alien_1"
    }
    return result
}

/**
 * An index outside 1 to 18 keeps the default and gives "s3_bike".
 */
fun getS3ImageName(pIndex: Int): String {
    var result = "bike"
    when (pIndex) {
        1 -> result = "bike"
        2 -> result = "boat"
        3 -> result = "boy_1"
        4 -> result = "car"
        5 -> result = "egypt_1"
        6 -> result = "egypt_2"
        7 -> result = "flower_1"
        8 -> result = "flower_2"
        9 -> result = "flower_3"
        10 -> result = "plant_1"
        11 -> result = "plant_2"
        12 -> result = "queen"
        13 -> result = "witch"
        14 -> result = "zeus"
        15 -> result = "bag"
        16 -> result = "kite"
        17 -> result = "truck"
        18 -> result = "vase"
    }
    result = "s3_$result"
    return result
}

/**
 * Topic names are matched ignoring case under the root locale, so the result does not change with
 * the device language.
 */
fun getTopicCode(topic:String): Int {
    val word1 = topic.lowercase(Locale.ROOT)

    val alphabet = "Alphabet".lowercase(Locale.ROOT)
    if (word1 == alphabet) {
        return 5
    }

    val daysOfWeek = "DaysOfWeek".lowercase(Locale.ROOT)
    val easter     = "Easter".lowercase(Locale.ROOT)
    val dailyRoutines     = "DailyRoutines".lowercase(Locale.ROOT)
    if ((word1 == daysOfWeek) || (word1 == easter) || (word1 == dailyRoutines)) {
        return 11
    }

    return 12

}
fun launchConfettiAt(context: Context, konfettiView: KonfettiView, posCenterOf: View) {

    try {
        // Each screen position is converted to Float before the offsets are taken.
        val x = getScreenLocation(konfettiView)[0] * 1.0f
        val y = getScreenLocation(konfettiView)[1] * 1.0f
        val x2 = getScreenLocation(posCenterOf)[0] * 1.0f
        val y2 = getScreenLocation(posCenterOf)[1] * 1.0f
        konfettiView.a()
            .a(-0x100, -0xff0100, -0xff01, -0xff0001, -0x1, -0x10000)
            .h(0.0, 359.0)
            .l(4f, 8f)
            .i(true)
            .m(2000)
            .b(b_2.b_3.a)
            .c(c_2(12), c_2(16, 6f))
            .j(x2 - x + posCenterOf.width / 2, y2 - y + posCenterOf.height / 2)
            .d(100)
    } catch (e: Exception) {
    }
}

fun launchConfettiWithParams(
    context: Context, konfettiView: KonfettiView, posCenterOf: View,
    widthFrom: Float, widthTo: Float, duration:Long, numConfetti: Int, emitQty: Int
) {

    try {
        val x = getScreenLocation(konfettiView)[0] * 1.0f
        val y = getScreenLocation(konfettiView)[1] * 1.0f
        val x2 = getScreenLocation(posCenterOf)[0] * 1.0f
        val y2 = getScreenLocation(posCenterOf)[1] * 1.0f
        konfettiView.a()
            .a(-0x100, -0xff0100, -0xff01, -0xff0001)
            .h(0.0, 359.0)
            .l(widthFrom, widthTo)
            .i(true)
            .m(duration)
            .b(b_2.b_3.a)
            .c(c_2(numConfetti))
            .j(x2 - x + posCenterOf.width / 2, y2 - y + posCenterOf.height / 2)
            .d(emitQty)
    } catch (e: Exception) {
    }
}

fun getScreenLocation(view: View): IntArray {
    val location = IntArray(2)
    view.getLocationOnScreen(location)
    return location
}

fun addStarsForProgress(context: Context) {
    try {
        var gifts = UserPreferences.getGifts(context)
        // Every 120 progress points turn into one gift.
        while (count2 >= 120) {
            // Whole multiples of 120 are converted and the rest is kept. A progress of 250 adds 2
            // gifts and leaves 10.
            count2 -= 120
            gifts++
        }
        // Gifts are written back even when no multiple of 120 was reached.
        UserPreferences.setGifts(context, gifts)
    } catch (e: Exception) {
    }
}

fun getProgress(): Int {
    return count2
}

fun getEnabled(): Boolean {
    return enabled
}

fun capitalizeFirst(pSentence: String): String {
    // The trimmed text must not be empty, or substring(0, 1) throws.
    val value = pSentence.trim { it <= ' ' }
    val firstLetter = value.substring(0, 1).uppercase()
    return firstLetter + value.substring(1)
}

fun sortUnpassedWordsFirst(passedWords: ArrayList<String>, data: ArrayList<Word>): ArrayList<Word> {
    // The list is reordered only when some, but not all, words are passed. Otherwise the same list
    // instance is returned unchanged.
    if (passedWords.size > 0 && passedWords.size < data.size) {
        val sorted = ArrayList<Word>()
        try {
            val unpassed = ArrayList<Word>()
            val passed = ArrayList<Word>()
            words@ for (word in data) {
                val engWord = word.getEnglishWord()
                for (passedWord in passedWords) {
                    // Matching ignores case. A word is placed in the passed group after its first
                    // match, so duplicate entries in passedWords do not add it twice.
                    if (passedWord.equals(engWord, true)) {
                        passed.add(word)
                        continue@words
                    }
                }
                unpassed.add(word)
            }
            // Within each group, the words keep their original order.
            sorted.addAll(unpassed)
            sorted.addAll(passed)
        } catch (e: Exception) {
        }
        return sorted
    }
    return data
}

fun spToPx(sp: Float, context: Context): Int {
    return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.resources.displayMetrics).toInt()
}

fun dipToPx(dp: Float, context: Context): Int {
    return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.resources.displayMetrics).toInt()
}

fun speakText(text: String, speech: TextToSpeech?) {
    if (speech == null) {
        return
    }
    try {
        // A rate below 1.0 makes the speech slower than the engine's normal pace.
        speech.setSpeechRate(0.65f)
        // QUEUE_FLUSH drops anything still waiting to be spoken, so a new call cuts off the
        // previous text.
        speech.speak(text, TextToSpeech.QUEUE_FLUSH, null, null)
    } catch (finalex: Exception) {
    }
}

fun getWellDoneMessage(userLanguage: String): String {
    // Unknown language codes fall back to English. "cnt" and "cns" share one text.
    val result = when (userLanguage) {
        "ar" -> "أحسنت"
        "en" -> "Well done"
        "bn" -> "ভালো কাজ"
        "cs" -> "Dobrá práce"
        "nl" -> "Goed gedaan"
        "fr" -> "Bien fait"
        "de" -> "Gut gemacht"
        "gr" -> "Καλά κάνεις"
        "hi" -> "शाबाश"
        "it" -> "Ben fatto"
        "ja" -> "よくやった"
        "ko" -> "잘 했어"
        "cnt", "cns" -> "做得好"
        "po" -> "Dobra robota"
        "pt" -> "Bem feito"
        "ro" -> "Foarte bine"
        "ru" -> "Молодец"
        "es" -> "Bien hecho"
        "th" -> "ทำได้ดี"
        "tr" -> "Aferin"
        "uk" -> "Молодець"
        "vi" -> "Làm tốt lắm"
        "id" -> "Bagus sekali"
        "ms" -> "Baiklah"
        "he" -> "עבודה טובה"
        "da" -> "Godt gået"
        "hu" -> "Szép munka"
        "sv" -> "Bra gjort"
        "fi" -> "Hyvin tehty"
        "nb" -> "Godt gjort"
        else -> "Well done"
    }
    return result
}
