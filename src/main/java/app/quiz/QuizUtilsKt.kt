package app.quiz

import app.base.CompoundWordPart
import app.base.CompoundWordQuiz
import app.base.CountryQuiz
import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.media.MediaPlayer
import android.speech.tts.TextToSpeech
import android.util.DisplayMetrics
import com.daimajia.androidanimations.library.Techniques
import java.io.File
import java.io.IOException
import java.util.Collections
import java.util.Locale
import java.util.Random
import k1.h_2
import n3.b_2
import n3.c_2
import nl.dionsegijn.konfetti.KonfettiView

private var cache: AppDatabase? = null

private var enabled = false

private var count = 0

private var total = 0

private val languageCodes = setOf(
    "vi", "es", "pt", "fr", "de", "tr", "it",
)

private val animationTechnique: Techniques = Techniques.BounceInLeft
private val bounceInRight: Techniques = Techniques.BounceInRight

private val exitAnimation: Techniques = Techniques.SlideOutLeft
private val exitRightTechnique: Techniques = Techniques.SlideOutRight

private fun startPlayer(player: MediaPlayer) {
    player.start()
}

private fun releasePlayer(player: MediaPlayer) {
    player.release()
}

private fun startPreparedPlayer(player: MediaPlayer) {
    player.start()
}

fun getAvatars(): ArrayList<NamedImage> {
    val avatars = ArrayList<NamedImage>()
    // Each display name here must have a matching case in avatarNameToResource, or its resource
    // resolves to "".
    avatars.add(NamedImage("avatar 1", "avatar_1"))
    avatars.add(NamedImage("avatar 2", "avatar_2"))
    avatars.add(NamedImage("avatar 3", "avatar_3"))
    avatars.add(NamedImage("avatar 4", "avatar_4"))
    avatars.add(NamedImage("avatar 5", "avatar_5"))
    avatars.add(NamedImage("avatar 6", "avatar_6"))
    avatars.add(NamedImage("avatar 7", "avatar_7"))
    avatars.add(NamedImage("avatar 8", "avatar_8"))
    avatars.add(NamedImage("avatar 9", "avatar_9"))
    avatars.add(NamedImage("avatar 10", "avatar_10"))
    avatars.add(NamedImage("avatar 11", "avatar_11"))
    avatars.add(NamedImage("avatar 12", "avatar_12"))
    avatars.add(NamedImage("avatar 13", "avatar_13"))
    avatars.add(NamedImage("avatar 14", "avatar_14"))
    avatars.add(NamedImage("avatar 15", "avatar_15"))
    avatars.add(NamedImage("avatar 16", "avatar_16"))
    avatars.add(NamedImage("avatar 17", "avatar_17"))
    avatars.add(NamedImage("avatar 18", "avatar_18"))
    avatars.add(NamedImage("avatar 19", "avatar_19"))
    avatars.add(NamedImage("avatar 20", "avatar_20"))
    avatars.add(NamedImage("avatar 21", "avatar_21"))
    avatars.add(NamedImage("avatar 22", "avatar_22"))
    avatars.add(NamedImage("avatar 23", "avatar_23"))
    avatars.add(NamedImage("avatar 24", "avatar_24"))
    avatars.add(NamedImage("avatar 25", "avatar_25"))
    avatars.add(NamedImage("avatar 26", "avatar_26"))
    avatars.add(NamedImage("avatar 27", "avatar_27"))
    avatars.add(NamedImage("avatar 28", "avatar_28"))
    avatars.add(NamedImage("avatar 29", "avatar_29"))
    avatars.add(NamedImage("avatar 30", "avatar_30"))
    avatars.add(NamedImage("avatar 31", "avatar_31"))
    avatars.add(NamedImage("avatar 32", "avatar_32"))
    avatars.add(NamedImage("avatar 33", "avatar_33"))
    avatars.add(NamedImage("avatar 34", "avatar_34"))
    avatars.add(NamedImage("avatar 35", "avatar_35"))
    avatars.add(NamedImage("avatar 36", "avatar_36"))
    avatars.add(NamedImage("avatar 37", "avatar_37"))
    return avatars
}

fun getAvatarResource(context: Context): String {
    val avatarName = UserPreferences.getUserAvatar(context)
    return avatarNameToResource(avatarName)
}

/** Maps an avatar name to its drawable resource name, or "" when unknown. */
fun avatarNameToResource(avatarName: String): String {
    // An unknown or empty name maps to "".
    return when (avatarName) {
        "avatar 1" -> "avatar_1"
        "avatar 2" -> "avatar_2"
        "avatar 3" -> "avatar_3"
        "avatar 4" -> "avatar_4"
        "avatar 5" -> "avatar_5"
        "avatar 6" -> "avatar_6"
        "avatar 7" -> "avatar_7"
        "avatar 8" -> "avatar_8"
        "avatar 9" -> "avatar_9"
        "avatar 10" -> "avatar_10"
        "avatar 11" -> "avatar_11"
        "avatar 12" -> "avatar_12"
        "avatar 13" -> "avatar_13"
        "avatar 14" -> "avatar_14"
        "avatar 15" -> "avatar_15"
        "avatar 16" -> "avatar_16"
        "avatar 17" -> "avatar_17"
        "avatar 18" -> "avatar_18"
        "avatar 19" -> "avatar_19"
        "avatar 20" -> "avatar_20"
        "avatar 21" -> "avatar_21"
        "avatar 22" -> "avatar_22"
        "avatar 23" -> "avatar_23"
        "avatar 24" -> "avatar_24"
        "avatar 25" -> "avatar_25"
        "avatar 26" -> "avatar_26"
        "avatar 27" -> "avatar_27"
        "avatar 28" -> "avatar_28"
        "avatar 29" -> "avatar_29"
        "avatar 30" -> "avatar_30"
        "avatar 31" -> "avatar_31"
        "avatar 32" -> "avatar_32"
        "avatar 33" -> "avatar_33"
        "avatar 34" -> "avatar_34"
        "avatar 35" -> "avatar_35"
        "avatar 36" -> "avatar_36"
        "avatar 37" -> "avatar_37"
        else -> ""
    }
}

/** Shows a short confetti burst across the top of the view. */
fun celebrateShort(konfettiView: KonfettiView) {
    try {
        // Any exception while building or starting the burst is swallowed, so the only effect is
        // that no confetti appears.
        konfettiView.a()
            .a(Color.YELLOW, Color.GREEN, Color.MAGENTA, Color.BLUE, Color.CYAN)
            .h(0.0, 359.0)
            .l(6F, 8F)
            .i(true)
            .m(2000)
            .b(b_2.a_2.b, b_2.b_3.a)
            .c(c_2(12))
            .k(-50F, konfettiView.width + 50F, -50F, -50F)
            .p(100, 1200)
    } catch (ignored: Exception) {}
}

/** Shows a longer confetti burst across the top of the view. */
fun celebrateLong(konfettiView: KonfettiView) {
    try {
        // This matches celebrateShort except for the three numeric arguments, 4000, 200 and 3000,
        // which give a longer burst.
        konfettiView.a()
            .a(Color.YELLOW, Color.GREEN, Color.MAGENTA, Color.BLUE, Color.CYAN)
            .h(0.0, 359.0)
            .l(6F, 8F)
            .i(true)
            .m(4000)
            .b(b_2.a_2.b, b_2.b_3.a)
            .c(c_2(12))
            .k(-50F, konfettiView.width + 50F, -50F, -50F)
            .p(200, 3000)
    } catch (ignored: Exception) {}
}

/** Lowercases text for audio file names and turns a dotted "i" into a plain one. */
fun normalizeText(str: String): String {
    return str.lowercase(Locale.ENGLISH).replace("i\u0307", "i")
}

/** Plays the word audio for the question (audio file or TTS). */
fun playQuestionAudio(context: Context, word: Word, speech: TextToSpeech?, player: MediaPlayer) {
    // Any exception is swallowed, so a failed lookup or playback is silent.
    try {
        // Words flagged for text-to-speech skip the asset lookup entirely.
        if (!word.usesTextToSpeech()) {
            playAudioFile(context, word.audioFileName(), player)
        } else {
            // When speech is null, nothing is played and nothing is reported.
            speech?.let { speakText(word.spokenText(), it) }
        }
    } catch (ignored: Exception) {}
}

/** Plays the audio file using assets/audio dir. */
fun playAudioFile(context: Context, fileName: String, player: MediaPlayer) {
    try {
        // The name is normalized before the lookup, so "Apple" opens "audio/apple.mp3". Asset
        // files therefore need lowercase names.
        val afd = context.assets.openFd("audio/${normalizeText(fileName)}.mp3")
        player.setDataSource(afd.fileDescriptor, afd.startOffset, afd.length)
        // prepareAsync returns at once, and playback starts from the prepared listener, not here.
        player.prepareAsync()
        // The player is released when playback completes, so it cannot be reused afterwards; each
        // call needs a fresh MediaPlayer.
        player.setOnCompletionListener { p -> releasePlayer(p) }
        player.setOnPreparedListener { p -> startPreparedPlayer(p) }
    } catch (ignored: Exception) {}
}

/** Random int in [min, max]. */
fun randomInRange(min: Int, max: Int): Int {
    // Both bounds are inclusive: min 2, max 5 gives nextInt(4), which is 0..3, plus 2, so 2..5.
    // Equal bounds return min, and max < min throws from nextInt.
    return Random().nextInt(max + 1 - min) + min
}

fun loadTopicAlpha(pActivity: Context, topic: String): ArrayList<Word> {
    // Every loadTopic* function is identical and loads the file that topicToFileName gives for the
    // topic.
    return loadTopicItems(pActivity, topicToFileName(topic), topic)
}

fun loadTopicBravo(pActivity: Context, topic: String): ArrayList<Word> {
    return loadTopicItems(pActivity, topicToFileName(topic), topic)
}

fun loadTopicCharlie(pActivity: Context, topic: String): ArrayList<Word> {
    return loadTopicItems(pActivity, topicToFileName(topic), topic)
}

fun loadTopicDelta(pActivity: Context, topic: String): ArrayList<Word> {
    return loadTopicItems(pActivity, topicToFileName(topic), topic)
}

fun loadTopicEcho(pActivity: Context, topic: String): ArrayList<Word> {
    return loadTopicItems(pActivity, topicToFileName(topic), topic)
}

fun loadTopicFoxtrot(pActivity: Context, topic: String): ArrayList<Word> {
    return loadTopicItems(pActivity, topicToFileName(topic), topic)
}

fun loadTopicGolf(pActivity: Context, topic: String): ArrayList<Word> {
    return loadTopicItems(pActivity, topicToFileName(topic), topic)
}

fun loadTopicHotel(pActivity: Context, topic: String): ArrayList<Word> {
    return loadTopicItems(pActivity, topicToFileName(topic), topic)
}

fun loadTopicIndia(pActivity: Context, topic: String): ArrayList<Word> {
    return loadTopicItems(pActivity, topicToFileName(topic), topic)
}

fun loadTopicJuliet(pActivity: Context, topic: String): ArrayList<Word> {
    return loadTopicItems(pActivity, topicToFileName(topic), topic)
}

fun loadTopicKilo(pActivity: Context, topic: String): ArrayList<Word> {
    return loadTopicItems(pActivity, topicToFileName(topic), topic)
}

fun loadTopicLima(pActivity: Context, topic: String): ArrayList<Word> {
    return loadTopicItems(pActivity, topicToFileName(topic), topic)
}

fun loadTopicMike(pActivity: Context, topic: String): ArrayList<Word> {
    return loadTopicItems(pActivity, topicToFileName(topic), topic)
}

fun loadTopicNovember(pActivity: Context, topic: String): ArrayList<Word> {
    return loadTopicItems(pActivity, topicToFileName(topic), topic)
}

fun loadTopicOscar(pActivity: Context, topic: String): ArrayList<Word> {
    return loadTopicItems(pActivity, topicToFileName(topic), topic)
}

fun loadTopicPapa(pActivity: Context, topic: String): ArrayList<Word> {
    return loadTopicItems(pActivity, topicToFileName(topic), topic)
}

fun loadTopicQuebec(pActivity: Context, topic: String): ArrayList<Word> {
    return loadTopicItems(pActivity, topicToFileName(topic), topic)
}

fun loadTopicRomeo(pActivity: Context, topic: String): ArrayList<Word> {
    return loadTopicItems(pActivity, topicToFileName(topic), topic)
}

fun loadTopicSierra(pActivity: Context, topic: String): ArrayList<Word> {
    return loadTopicItems(pActivity, topicToFileName(topic), topic)
}

// ---- File loading (data/*.txt) ---------------------------------------------

/** Loads words from assets/data/<fileName>: one "|"-separated entry per line, lines starting with "//" are skipped. */
fun loadQuizFile(context: Context, fileName: String): ArrayList<Word> {
    val result = ArrayList<Word>()
    context.assets.open("data/" + fileName).bufferedReader().useLines { lines ->
        for (line in lines) {
            when {
                // Only empty lines and "//" lines are skipped. Any other line, including one of
                // only spaces, must have at least four "|" fields, or parts[3] throws and the
                // whole load fails.
                line.length > 0 && !line.trim().startsWith("//") -> {
                    val parts = line.trim().split("|")
                    val word = Word(context, parts[0].trim(), parts[1].trim(), parts[2].trim(), parts[3].trim())
                    // The note is reset to empty for every word loaded here.
                    word.setNote("")
                    when {
                        // The optional fifth field marks the word only when it equals "1";
                        // anything else leaves it unmarked.
                        parts.size >= 5 -> word.setMarked(parts[4].trim().equals("1", ignoreCase = true))
                    }
                    when {
                        parts.size >= 6 -> {
                            // The optional sixth field holds "&"-separated key=value pairs, for
                            // example "pl=mice", and only the "pl" key is used.
                            for (part in parts[5].trim().split("&")) {
                                val kv = part.split("=")
                                when {
                                    // The value is passed without trimming. A "pl" entry with no
                                    // "=" throws on kv[1].
                                    kv[0].trim().equals("pl", ignoreCase = true) -> word.setPlural(kv[1])
                                }
                            }
                        }
                    }
                    result.add(word)
                }
            }
        }
    }
    return result
}

/** Loads country quiz questions from assets/data/countries/country_quizzes_shuffled.txt. */
fun loadCountryQuizzes(context: Context): ArrayList<CountryQuiz> {
    val result = ArrayList<CountryQuiz>()
    context.assets.open("data/countries/country_quizzes_shuffled.txt").bufferedReader().useLines { lines ->
        for (line in lines) {
            when {
                line.length > 0 && !line.trim().startsWith("//") -> {
                    val parts = line.trim().split("|")
                    // Field 0 is ignored; each line needs at least six fields.
                    val continent = parts[1]
                    val correct = parts[2]
                    val o1 = parts[3]
                    val o2 = parts[4]
                    val o3 = parts[5]
                    val options = ArrayList<String>()
                    options.add(o1)
                    options.add(o2)
                    options.add(o3)
                    // The correct answer is added last and then shuffled in, so its position
                    // varies from load to load.
                    options.add(correct)
                    Collections.shuffle(options)
                    result.add(CountryQuiz(continent, options, correct))
                }
            }
        }
    }
    return result
}

/** Loads compound word quizzes from assets/data/compoundwords.txt. */
fun loadCompoundWords(context: Context): ArrayList<CompoundWordQuiz> {
    val result = ArrayList<CompoundWordQuiz>()
    context.assets.open("data/compoundwords.txt").bufferedReader().useLines { lines ->
        for (line in lines) {
            when {
                line.length > 0 && !line.trim().startsWith("//") -> {
                    val parts = line.trim().split("|")
                    val answer = parts[0]
                    val hint1 = parts[1]
                    val hint2 = parts[2]
                    val parts2 = ArrayList<CompoundWordPart>()
                    // Each line needs at least thirteen fields. The first two parts take three
                    // values each, and the last two take two, with "" as their third.
                    parts2.add(CompoundWordPart(parts[3], parts[4], parts[5]))
                    parts2.add(CompoundWordPart(parts[6], parts[7], parts[8]))
                    parts2.add(CompoundWordPart(parts[9], parts[10], ""))
                    parts2.add(CompoundWordPart(parts[11], parts[12], ""))
                    result.add(CompoundWordQuiz(answer, hint1, hint2, parts2))
                }
            }
        }
    }
    return result
}

/** Creates the database helper for the database file in the app's files directory. */
fun initDatabase(pContext: Context) {
    // The file lives directly in the app's files directory, for example
    // <filesDir>/<databaseFileName>.
    val path = pContext.filesDir.path + File.separator + AppDatabase.databaseFileName()
    // Each call replaces the previously stored helper.
    cache = AppDatabase(pContext, path, null, 1)
}

/** Reads a text file from assets. */
fun readAssetText(pContext: Context, pFileName: String): String {
    try {
        val `is` = pContext.assets.open(pFileName)
        // The buffer is sized from available(), and a single read fills it.
        val size = `is`.available()
        val buffer = ByteArray(size)
        `is`.read(buffer)
        `is`.close()
        return String(buffer, Charsets.UTF_8)
    } catch (e: IOException) {
        // A file that cannot be opened or read gives "", the same as an empty file.
        return ""
    }
}

/** Gets the adaptive banner ad size for the activity's screen width. */
fun getAdSize(activity: Activity): h_2 {
    val display = activity.windowManager.defaultDisplay
    val outMetrics = DisplayMetrics()
    display.getMetrics(outMetrics)
    val density = outMetrics.density
    val adWidthPixels = outMetrics.widthPixels
    // Pixels are converted to density-independent width and truncated. For example, 1080 px at
    // density 2.75 gives 392.
    val adWidth = (adWidthPixels / density).toInt()
    return h_2.a(activity, adWidth)
}
