/*
 * Loads the quiz app's word lists, courses and quizzes from pipe-separated asset text files, and
 * supplies localized labels, Glide image loading, confetti and YoYo animations, dialogs and unit
 * conversions. A topic name goes through wordsForTopic to a load<Topic>Words wrapper.
 * topicToFileName then turns it into data/<topic>.txt, and loadTopicItems parses each kept line
 * into a VocabEntry, which Word aliases. Shared file-level state includes the database helper set
 * by initDatabase, which must run before the three database getters return non-null, plus gift
 * progress, a request flag and a counter. setGiftProgress feeds addStarsForProgress, which turns
 * each 120 points into one stored gift.
 */
package app.quiz

import com.ixtebex.frenchforkid.funnyui.VocabMapForm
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
import com.google.android.gms.ads.AdSize
import nl.dionsegijn.konfetti.models.Shape
import nl.dionsegijn.konfetti.models.Size
import nl.dionsegijn.konfetti.KonfettiView
import android.animation.Animator
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import com.daimajia.androidanimations.library.YoYo
import java.util.ArrayList
import java.io.BufferedReader
import java.io.InputStreamReader
import android.content.SharedPreferences
import android.graphics.drawable.Drawable
import android.net.Uri
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import java.util.HashMap
import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.graphics.drawable.ColorDrawable
import android.widget.RelativeLayout
import android.widget.TextView
import android.graphics.Bitmap
import android.util.TypedValue
import android.os.Build
import android.text.Html
import android.text.Spanned

/**
 * Set only by initDatabase. getInstance, getDatabase and getAppDatabase all read it, so each
 * returns null until initDatabase has run, and then returns the most recently created helper.
 */
private var cache: AppDatabase? = null

/**
 * Changed only by setRequestPending and read only by isRequestPending. It starts false, and
 * nothing here resets it.
 */
private var requestPending = false


private var total = 0

/**
 * Seven two-letter codes, handed out unchanged by getLanguageCodes. Because the type is a
 * read-only Set, callers can test membership but can't add codes through it.
 */
private val languageCodes = setOf(
    "vi", "es", "pt", "fr", "de", "tr", "it",
)

/**
 * These private techniques are exposed through the read-only properties near instance(). The names
 * are crossed for the right bounce: the private value is bounceInRight and the public getter is
 * bounceInRightTechnique, the reverse of the left-hand pair.
 */
private val bounceInLeftTechnique: Techniques = Techniques.BounceInLeft
private val bounceInRight: Techniques = Techniques.BounceInRight

private val slideOutLeftTechnique: Techniques = Techniques.SlideOutLeft
private val slideOutRightTechnique: Techniques = Techniques.SlideOutRight

/**
 * Used as the prepared callback in prepareMediaPlayer, and as its fallback when prepareAsync
 * throws IllegalStateException.
 */
private fun startPlayer(player: MediaPlayer) {
    player.start()
}

/**
 * Completion callback for both playAudioFile and prepareMediaPlayer. A player passed to either is
 * released once playback ends and can't be started again.
 */
private fun releasePlayer(player: MediaPlayer) {
    player.release()
}

/**
 * Prepared callback for playAudioFile; it has the same body as startPlayer.
 */
private fun startPreparedPlayer(player: MediaPlayer) {
    player.start()
}

/**
 * Builds a fresh list on each call with 37 pairs: a display name "avatar N" and a drawable name
 * "avatar_N", for N from 1 to 37. avatarNameToResource holds the same pairs, so a new avatar has
 * to be added to both.
 */
fun getAvatars(): ArrayList<NamedImage> {
    val avatars = ArrayList<NamedImage>()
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

/**
 * The stored avatar name comes from UserPreferences and is mapped by avatarNameToResource. A name
 * outside "avatar 1" to "avatar 37" yields the empty resource name.
 */
fun getAvatarResource(context: Context): String {
    val avatarName = UserPreferences.getUserAvatar(context)
    return avatarNameToResource(avatarName)
}

/** Maps an avatar name to its drawable resource name, or "" when unknown. */
fun avatarNameToResource(avatarName: String): String {
    // Matching is exact and case-sensitive. "avatar 12" gives "avatar_12", while "Avatar 12" or
    // "avatar 38" falls to the empty result.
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
    // Particles start on a line at y = -50 that runs from 50 px left of the view to 50 px past its
    // right edge, so they enter from just above the top across the full width. streamFor(100,
    // 1200) emits 100 particles per second for 1.2 s, and each fades out within its 2 s life. Any
    // exception from the builder is swallowed.
    try {
        konfettiView.build()
            .addColors(Color.YELLOW, Color.GREEN, Color.MAGENTA, Color.BLUE, Color.CYAN)
            .setDirection(0.0, 359.0)
            .setSpeed(6F, 8F)
            .setFadeOutEnabled(true)
            .setTimeToLive(2000)
            .addShapes(Shape.Square, Shape.Circle)
            .addSizes(Size(12))
            .setPosition(-50F, konfettiView.width + 50F, -50F, -50F)
            .streamFor(100, 1200)
    } catch (ignored: Exception) {}
}

/** Shows a longer confetti burst across the top of the view. */
fun celebrateLong(konfettiView: KonfettiView) {
    // Same emitter as celebrateShort, but heavier: 200 particles per second for 3 s, each living 4
    // s, so the effect stays on screen roughly twice as long.
    try {
        konfettiView.build()
            .addColors(Color.YELLOW, Color.GREEN, Color.MAGENTA, Color.BLUE, Color.CYAN)
            .setDirection(0.0, 359.0)
            .setSpeed(6F, 8F)
            .setFadeOutEnabled(true)
            .setTimeToLive(4000)
            .addShapes(Shape.Square, Shape.Circle)
            .addSizes(Size(12))
            .setPosition(-50F, konfettiView.width + 50F, -50F, -50F)
            .streamFor(200, 3000)
    } catch (ignored: Exception) {}
}

/** Lowercases text for audio file names and turns a dotted "i" into a plain one. */
fun normalizeText(str: String): String {
    return str.lowercase(Locale.ENGLISH).replace("i\u0307", "i")
}

/** Plays the word audio for the question (audio file or TTS). */
fun playQuestionAudio(context: Context, word: Word, speech: TextToSpeech?, player: MediaPlayer) {
    // Chooses the sound source from the word. A bundled audio file is used when usesTextToSpeech()
    // is false; otherwise spokenText() goes to text-to-speech. With a null engine in the speech
    // branch nothing plays, and any exception from either branch is dropped.
    try {
        if (!word.usesTextToSpeech()) {
            playAudioFile(context, word.audioFileName(), player)
        } else {
            speech?.let { speakText(word.spokenText(), it) }
        }
    } catch (ignored: Exception) {}
}

/** Plays the audio file using assets/audio dir. */
fun playAudioFile(context: Context, fileName: String, player: MediaPlayer) {
    try {
        // Opens assets/audio/<normalized name>.mp3, so "Apple" opens audio/apple.mp3. openFd only
        // works for assets stored uncompressed. A missing file throws inside the try, so playback
        // is silently skipped and the player stays unprepared.
        val afd = context.assets.openFd("audio/${normalizeText(fileName)}.mp3")
        // The descriptor is closed once the player has taken its data source.
        afd.use { player.setDataSource(it.fileDescriptor, it.startOffset, it.length) }
        // Preparation is asynchronous. The prepared listener starts playback and the completion
        // listener releases the player, so the caller must pass a fresh, idle MediaPlayer for each
        // sound.
        player.prepareAsync()
        player.setOnCompletionListener { p -> releasePlayer(p) }
        player.setOnPreparedListener { p -> startPreparedPlayer(p) }
    } catch (ignored: Exception) {}
}

/** Random int in [min, max]. */
fun randomInRange(min: Int, max: Int): Int {
    // The bound max + 1 - min makes both ends inclusive. With min 3 and max 5, nextInt(3) gives
    // 0..2, and adding 3 gives 3..5. If max < min, the bound is zero or negative and nextInt
    // throws IllegalArgumentException. A new Random is created on every call.
    return Random().nextInt(max + 1 - min) + min
}

/**
 * Word is a typealias of VocabEntry, so the Word-typed and VocabEntry-typed loaders here return
 * the same type and can be mixed freely. The topic string is both the file key and the topic
 * stored on each entry: "Appliances" reads data/appliances.txt and tags every entry "Appliances".
 */
fun loadAppliancesWords(context: Context, topic: String): ArrayList<Word> {
    // Every load<Topic>Words function is identical and loads the file that topicToFileName gives for the
    // topic.
    return loadTopicItems(context, topicToFileName(topic), topic)
}

fun loadToolsWords(context: Context, topic: String): ArrayList<Word> {
    return loadTopicItems(context, topicToFileName(topic), topic)
}

fun loadToysWords(context: Context, topic: String): ArrayList<Word> {
    return loadTopicItems(context, topicToFileName(topic), topic)
}

fun loadBathroomWords(context: Context, topic: String): ArrayList<Word> {
    return loadTopicItems(context, topicToFileName(topic), topic)
}

fun loadTransportWords(context: Context, topic: String): ArrayList<Word> {
    return loadTopicItems(context, topicToFileName(topic), topic)
}

fun loadBodyPartsWords(context: Context, topic: String): ArrayList<Word> {
    return loadTopicItems(context, topicToFileName(topic), topic)
}

fun loadVegetablesWords(context: Context, topic: String): ArrayList<Word> {
    return loadTopicItems(context, topicToFileName(topic), topic)
}

fun loadCampingWords(context: Context, topic: String): ArrayList<Word> {
    return loadTopicItems(context, topicToFileName(topic), topic)
}

fun loadVerbsWords(context: Context, topic: String): ArrayList<Word> {
    return loadTopicItems(context, topicToFileName(topic), topic)
}

fun loadChildrenBedroomWords(context: Context, topic: String): ArrayList<Word> {
    return loadTopicItems(context, topicToFileName(topic), topic)
}

fun loadWeatherWords(context: Context, topic: String): ArrayList<Word> {
    return loadTopicItems(context, topicToFileName(topic), topic)
}

fun loadCleaningSuppliesWords(context: Context, topic: String): ArrayList<Word> {
    return loadTopicItems(context, topicToFileName(topic), topic)
}

fun loadWinterWords(context: Context, topic: String): ArrayList<Word> {
    return loadTopicItems(context, topicToFileName(topic), topic)
}

fun loadClothesAndAccessoriesWords(context: Context, topic: String): ArrayList<Word> {
    return loadTopicItems(context, topicToFileName(topic), topic)
}

fun loadChristmasWords(context: Context, topic: String): ArrayList<Word> {
    return loadTopicItems(context, topicToFileName(topic), topic)
}

fun loadColorsWords(context: Context, topic: String): ArrayList<Word> {
    return loadTopicItems(context, topicToFileName(topic), topic)
}

fun loadContainersWords(context: Context, topic: String): ArrayList<Word> {
    return loadTopicItems(context, topicToFileName(topic), topic)
}

fun loadFlagsWords(context: Context, topic: String): ArrayList<Word> {
    return loadTopicItems(context, topicToFileName(topic), topic)
}

fun loadDailyRoutinesWords(context: Context, topic: String): ArrayList<Word> {
    return loadTopicItems(context, topicToFileName(topic), topic)
}

// ---- File loading (data/*.txt) ---------------------------------------------

/** Loads words from assets/data/<fileName>: one "|"-separated entry per line, lines starting with "//" are skipped. */
fun loadQuizFile(context: Context, fileName: String): ArrayList<Word> {
    // A line is kept when it has nonzero length and its trimmed text doesn't start with "//". Kept
    // lines need at least four "|" fields, else parts[3] throws, and nothing here catches it.
    // useLines closes the stream when reading ends.
    val result = ArrayList<Word>()
    context.assets.open("data/" + fileName).bufferedReader().useLines { lines ->
        for (line in lines) {
            when {
                line.length > 0 && !line.trim().startsWith("//") -> {
                    // Each field is trimmed after splitting. For example, "a | b|c|d|1|pl=x" gives
                    // a word built from a, b, c and d, marked true, with plural "x".
                    val parts = line.trim().split("|")
                    val word = Word(context, parts[0].trim(), parts[1].trim(), parts[2].trim(), parts[3].trim())
                    // Every word loaded here starts with an empty note, whatever the Word
                    // constructor set before.
                    word.setNote("")
                    when {
                        // Field 4 marks the word only when it is exactly "1" after trimming; "0"
                        // or any other text leaves it unmarked. A line with only four fields skips
                        // the call entirely.
                        parts.size >= 5 -> word.setMarked(parts[4].trim().equals("1", ignoreCase = true))
                    }
                    when {
                        parts.size >= 6 -> {
                            // Field 5 holds "&"-separated key=value pairs, but only the "pl" key
                            // is acted on; other keys are read and ignored.
                            for (part in parts[5].trim().split("&")) {
                                val kv = part.split("=")
                                when {
                                    // The value is not trimmed, so "pl= x" stores " x". A pair
                                    // with no "=" makes kv[1] throw, and an extra "=" cuts the
                                    // value short: "pl=a=b" stores "a".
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
    // Each kept line needs at least six "|" fields. Field 0 is skipped, field 1 is the continent,
    // field 2 is the correct answer and fields 3 to 5 are the wrong options. Fields are not
    // trimmed, so spaces around "|" stay in the strings that are shown and compared.
    val result = ArrayList<CountryQuiz>()
    context.assets.open("data/countries/country_quizzes_shuffled.txt").bufferedReader().useLines { lines ->
        for (line in lines) {
            when {
                line.length > 0 && !line.trim().startsWith("//") -> {
                    val parts = line.trim().split("|")
                    val continent = parts[1]
                    val correct = parts[2]
                    val option1 = parts[3]
                    val option2 = parts[4]
                    val option3 = parts[5]
                    val options = ArrayList<String>()
                    options.add(option1)
                    options.add(option2)
                    options.add(option3)
                    options.add(correct)
                    // Shuffling the four options puts the correct answer at a random position in
                    // every question. CountryQuiz receives the correct string separately, so
                    // checking an answer doesn't depend on its index.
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
    // Each kept line needs at least 13 "|" fields: answer, image and audio, then four parts. The
    // first two parts take three fields each and the last two take two, with "" as their third
    // value. Fields are used untrimmed.
    val result = ArrayList<CompoundWordQuiz>()
    context.assets.open("data/compoundwords.txt").bufferedReader().useLines { lines ->
        for (line in lines) {
            when {
                line.length > 0 && !line.trim().startsWith("//") -> {
                    val parts = line.trim().split("|")
                    val answer = parts[0]
                    val image = parts[1]
                    val audio = parts[2]
                    val wordParts = ArrayList<CompoundWordPart>()
                    wordParts.add(CompoundWordPart(parts[3], parts[4], parts[5]))
                    wordParts.add(CompoundWordPart(parts[6], parts[7], parts[8]))
                    wordParts.add(CompoundWordPart(parts[9], parts[10], ""))
                    wordParts.add(CompoundWordPart(parts[11], parts[12], ""))
                    result.add(CompoundWordQuiz(answer, image, audio, wordParts))
                }
            }
        }
    }
    return result
}

/** Creates the database helper for the database file in the app's files directory. */
fun initDatabase(pContext: Context) {
    // For example, a files directory of /x/files and a database file name "db" give /x/files/db.
    // Each call creates a new helper and overwrites cache, so the getters then return the newest
    // one.
    val path = pContext.filesDir.path + File.separator + AppDatabase.databaseFileName()
    cache = AppDatabase(pContext, path, null, 1)
}

/** The helper made by the last initDatabase call. */
fun getInstance(): AppDatabase? = cache
/**
 * Reads the same field as getInstance, so all three getters are interchangeable.
 */
fun getDatabase(): AppDatabase? = cache
fun getAppDatabase(): AppDatabase? = cache

/** Reads a text file from assets. */
fun readAssetText(pContext: Context, pFileName: String): String {
    // Reads as many bytes as available() reports into one buffer and decodes them as UTF-8. An
    // IOException, such as a missing asset, gives "". The readLocalized functions then treat that
    // as a file with no matching lines.
    try {
        val input = pContext.assets.open(pFileName)
        val size = input.available()
        val buffer = ByteArray(size)
        input.read(buffer)
        input.close()
        return String(buffer, Charsets.UTF_8)
    } catch (e: IOException) {
        return ""
    }
}

/** Gets the adaptive banner ad size for the activity's screen width. */
fun getAdSize(activity: Activity): AdSize {
    // Converts the screen width from pixels to dp, because the adaptive banner call takes dp. For
    // example, 1080 px at density 2.75 is 392.7, truncated to 392 dp, and the ads SDK sizes the
    // anchored banner for that width in the current orientation.
    val display = activity.windowManager.defaultDisplay
    val outMetrics = DisplayMetrics()
    display.getMetrics(outMetrics)
    val density = outMetrics.density
    val adWidthPixels = outMetrics.widthPixels
    val adWidth = (adWidthPixels / density).toInt()
    return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, adWidth)
}

fun bounceView(view: View) {
    try {
        // Plays one 400 ms bounce after a 2 s delay, and the listener below restarts it at every
        // end, which makes a loop. Android's Animator.cancel() also delivers onAnimationEnd, so a
        // cancel restarts the loop as well. Exceptions from setup or restart are swallowed.
        var mAnimationTop = YoYo.with(Techniques.Bounce).pivot(Float.MAX_VALUE, Float.MAX_VALUE).interpolate(AccelerateDecelerateInterpolator()).delay(2000L).duration(400L).repeat(0)
        mAnimationTop.withListener(object : Animator.AnimatorListener {



            override fun onAnimationStart(animation: Animator) {}
            override fun onAnimationCancel(animation: Animator) {}

            override fun onAnimationRepeat(animation: Animator) {}
            override fun onAnimationEnd(animation: Animator) {
                // Restart once finished so the bounce keeps repeating
                try {
                    animation.start()
                } catch (pE: Exception) {
                }
            }
        }).playOn(view)
    } catch (pE: Exception) {
    }
}

/**
 * readTopicItems, loadTopicRows and the load<Topic>Words wrappers share one body, so the name
 * chosen makes no difference to the result.
 */
fun readTopicItems(context: Context, topic: String): ArrayList<VocabEntry> {
    return loadTopicItems(context, topicToFileName(topic), topic)
}

fun loadStationeryWords(context: Context, topic: String): ArrayList<VocabEntry> {
    return loadTopicItems(context, topicToFileName(topic), topic)
}

fun tadaView(view: View) {
    try {
        // Starts a 1 s tada that repeats without end. The handle that playOn returns is discarded,
        // so this function gives callers no way to stop the loop.
        YoYo.with(Techniques.Tada).pivot(Float.MAX_VALUE, Float.MAX_VALUE).interpolate(AccelerateDecelerateInterpolator()).delay(0L).duration(1000L).repeat(YoYo.INFINITE).playOn(view)
    } catch (pE: Exception) {
    }
}

fun loadAncientGreeceWords(context: Context, topic: String): ArrayList<VocabEntry> {
    return loadTopicItems(context, topicToFileName(topic), topic)
}

fun loadSummerTimeWords(context: Context, topic: String): ArrayList<VocabEntry> {
    return loadTopicItems(context, topicToFileName(topic), topic)
}

/**
 * Wires the same callbacks as playAudioFile: start once prepared, release once complete. The
 * player must already hold a data source, because prepareAsync needs one.
 */
fun prepareMediaPlayer(player: MediaPlayer) {
    try {
        player.setOnCompletionListener(fun(mediaPlayer: MediaPlayer) {
            releasePlayer(mediaPlayer)
            return
        })
        player.setOnPreparedListener(fun(mediaPlayer: MediaPlayer) {
            startPlayer(mediaPlayer)
            return
        })
        // A player from MediaPlayer.create is already prepared, so prepareAsync throws
        // IllegalStateException: that player is started at once. Other exceptions are swallowed.
        player.prepareAsync()
    } catch (pE: IllegalStateException) {
        startPlayer(player)
    } catch (pE: Exception) {
    }
}

fun loadAnimalsWords(context: Context, topic: String): ArrayList<VocabEntry> {
    return loadTopicItems(context, topicToFileName(topic), topic)
}

fun loadTechnologyWords(context: Context, topic: String): ArrayList<VocabEntry> {
    return loadTopicItems(context, topicToFileName(topic), topic)
}

// Maps a topic name to its word list; "-" joins the lists of most topics.
// Every list except numbers and the alphabet is sorted by name, ignoring case.
fun wordsForTopic(context: Context, topicStr: String): ArrayList<Word>? {
		// The result stays null only when the name matches no branch; every matching branch
		// assigns a new list.
		var list: ArrayList<Word>?
		when {
			// Every branch compares with ignoreCase, so "Colors", "colors" and "COLORS" all match,
			// and lowercasing the literal doesn't change the outcome. The same topicStr is passed
			// on as the entry topic, in the caller's casing.
			topicStr.equals("Colors".lowercase(Locale.ROOT), ignoreCase = true) -> {
				list = loadColorsWords(context, topicStr)
			}
			topicStr.equals("Numbers".lowercase(Locale.ROOT), ignoreCase = true) -> {
				list = loadNumbersWords(context, topicStr)
			}
			topicStr.equals("Alphabet".lowercase(Locale.ROOT), ignoreCase = true) -> {
				list = loadAlphabetWords(context, topicStr)
			}
			topicStr.equals("Animals".lowercase(Locale.ROOT), ignoreCase = true) -> {
				list = loadAnimalsWords(context, topicStr)
			}
			topicStr.equals("Fruits".lowercase(Locale.ROOT), ignoreCase = true) -> {
				list = loadFruitsWords(context, topicStr)
			}
			topicStr.equals("Shapes".lowercase(Locale.ROOT), ignoreCase = true) -> {
				list = loadShapesWords(context, topicStr)
			}
			topicStr.equals("Food".lowercase(Locale.ROOT), ignoreCase = true) -> {
				list = loadFoodWords(context, topicStr)
			}
			topicStr.equals("Drinks".lowercase(Locale.ROOT), ignoreCase = true) -> {
				list = loadDrinksWords(context, topicStr)
			}
			topicStr.equals("BodyParts".lowercase(Locale.ROOT), ignoreCase = true) -> {
				list = loadBodyPartsWords(context, topicStr)
			}
			topicStr.equals("Transport".lowercase(Locale.ROOT), ignoreCase = true) -> {
				list = loadTransportWords(context, topicStr)
			}
			topicStr.equals("ClothesAndAccessories".lowercase(Locale.ROOT), ignoreCase = true) -> {
				list = loadClothesAndAccessoriesWords(context, topicStr)
			}
			topicStr.equals("Sport".lowercase(Locale.ROOT), ignoreCase = true) -> {
				list = loadSportWords(context, topicStr)
			}
			topicStr.equals("Appliances".lowercase(Locale.ROOT), ignoreCase = true) -> {
				list = loadAppliancesWords(context, topicStr)
			}
			topicStr.equals("Vegetables".lowercase(Locale.ROOT), ignoreCase = true) -> {
				list = loadVegetablesWords(context, topicStr)
			}
			topicStr.equals("Nature".lowercase(Locale.ROOT), ignoreCase = true) -> {
				list = loadNatureWords(context, topicStr)
			}
			topicStr.equals("Verbs".lowercase(Locale.ROOT), ignoreCase = true) -> {
				list = loadVerbsWords(context, topicStr)
			}
			topicStr.equals("Flowers".lowercase(Locale.ROOT), ignoreCase = true) -> {
				list = loadFlowersWords(context, topicStr)
			}
			topicStr.equals("Occupations".lowercase(Locale.ROOT), ignoreCase = true) -> {
				list = loadOccupationsWords(context, topicStr)
			}
			topicStr.equals("Emotions".lowercase(Locale.ROOT), ignoreCase = true) -> {
				list = loadEmotionsWords(context, topicStr)
			}
			topicStr.equals("School".lowercase(Locale.ROOT), ignoreCase = true) -> {
				list = loadSchoolWords(context, topicStr)
			}
			topicStr.equals("Places".lowercase(Locale.ROOT), ignoreCase = true) -> {
				list = loadPlacesWords(context, topicStr)
			}
			topicStr.equals("Kitchen".lowercase(Locale.ROOT), ignoreCase = true) -> {
				list = loadKitchenWords(context, topicStr)
			}
			topicStr.equals("Insects".lowercase(Locale.ROOT), ignoreCase = true) -> {
				list = loadInsectsWords(context, topicStr)
			}
			topicStr.equals("Weather".lowercase(Locale.ROOT), ignoreCase = true) -> {
				list = loadWeatherWords(context, topicStr)
			}
			topicStr.equals("Flags".lowercase(Locale.ROOT), ignoreCase = true) -> {
				list = loadFlagsWords(context, topicStr)
			}
			topicStr.equals("Bathroom".lowercase(Locale.ROOT), ignoreCase = true) -> {
				list = loadBathroomWords(context, topicStr)
			}
			topicStr.equals("LivingRoom".lowercase(Locale.ROOT), ignoreCase = true) -> {
				list = loadLivingRoomWords(context, topicStr)
			}
			topicStr.equals("Technology".lowercase(Locale.ROOT), ignoreCase = true) -> {
				list = loadTechnologyWords(context, topicStr)
			}
			topicStr.equals("Health".lowercase(Locale.ROOT), ignoreCase = true) -> {
				list = loadHealthWords(context, topicStr)
			}
			topicStr.equals("Medicine".lowercase(Locale.ROOT), ignoreCase = true) -> {
				list = loadMedicineWords(context, topicStr)
			}
			topicStr.equals("Christmas".lowercase(Locale.ROOT), ignoreCase = true) -> {
				list = loadChristmasWords(context, topicStr)
			}
			topicStr.equals("DaysOfWeek".lowercase(Locale.ROOT), ignoreCase = true) -> {
				list = loadDaysOfWeekWords(context, topicStr)
			}
			topicStr.equals("Months".lowercase(Locale.ROOT), ignoreCase = true) -> {
				list = loadMonthsWords(context, topicStr)
			}
			topicStr.equals("Easter".lowercase(Locale.ROOT), ignoreCase = true) -> {
				list = loadEasterWords(context, topicStr)
			}
			topicStr.equals("Halloween".lowercase(Locale.ROOT), ignoreCase = true) -> {
				list = loadHalloweenWords(context, topicStr)
			}
			topicStr.equals("Graduation".lowercase(Locale.ROOT), ignoreCase = true) -> {
				list = loadGraduationWords(context, topicStr)
			}
			topicStr.equals("Family".lowercase(Locale.ROOT), ignoreCase = true) -> {
				list = loadFamilyWords(context, topicStr)
			}
			topicStr.equals("MusicalInstruments".lowercase(Locale.ROOT), ignoreCase = true) -> {
				list = loadMusicalInstrumentsWords(context, topicStr)
			}
			topicStr.equals("HealthyBreakfast".lowercase(Locale.ROOT), ignoreCase = true) -> {
				list = loadHealthyBreakfastWords(context, topicStr)
			}
			topicStr.equals("SummerTime".lowercase(Locale.ROOT), ignoreCase = true) -> {
				list = loadSummerTimeWords(context, topicStr)
			}
			topicStr.equals("PartsOfHorse".lowercase(Locale.ROOT), ignoreCase = true) -> {
				list = loadPartsOfHorseWords(context, topicStr)
			}
			topicStr.equals("Landmarks".lowercase(Locale.ROOT), ignoreCase = true) -> {
				list = loadLandmarksWords(context, topicStr)
			}
			topicStr.equals("DailyRoutines".lowercase(Locale.ROOT), ignoreCase = true) -> {
				list = loadDailyRoutinesWords(context, topicStr)
			}
			// AncientEgypt has no wrapper of its own and calls loadTopicItems directly. That is
			// what every wrapper does, so the result is the same.
			topicStr.equals("AncientEgypt".lowercase(Locale.ROOT), ignoreCase = true) -> {
				list = loadTopicItems(context, topicToFileName(topicStr), topicStr)
			}
			topicStr.equals("AncientGreece".lowercase(Locale.ROOT), ignoreCase = true) -> {
				list = loadAncientGreeceWords(context, topicStr)
			}
			topicStr.equals("SolarSystem".lowercase(Locale.ROOT), ignoreCase = true) -> {
				list = loadSolarSystemWords(context, topicStr)
			}
			topicStr.equals("FairyTales".lowercase(Locale.ROOT), ignoreCase = true) -> {
				list = loadTopicFairyTales(context, topicStr)
			}
			topicStr.equals("PrepositionsOfPlace".lowercase(Locale.ROOT), ignoreCase = true) -> {
				list = loadPrepositionsOfPlaceWords(context, topicStr)
			}
			topicStr.equals("ChildrenBedroom".lowercase(Locale.ROOT), ignoreCase = true) -> {
				list = loadChildrenBedroomWords(context, topicStr)
			}
			topicStr.equals("CleaningSupplies".lowercase(Locale.ROOT), ignoreCase = true) -> {
				list = loadCleaningSuppliesWords(context, topicStr)
			}
			topicStr.equals("Containers".lowercase(Locale.ROOT), ignoreCase = true) -> {
				list = loadContainersWords(context, topicStr)
			}
			topicStr.equals("SpecialEvents".lowercase(Locale.ROOT), ignoreCase = true) -> {
				list = loadSpecialEventsWords(context, topicStr)
			}
			topicStr.equals("Stationery".lowercase(Locale.ROOT), ignoreCase = true) -> {
				list = loadStationeryWords(context, topicStr)
			}
			topicStr.equals("Tools".lowercase(Locale.ROOT), ignoreCase = true) -> {
				list = loadToolsWords(context, topicStr)
			}
			topicStr.equals("Landform".lowercase(Locale.ROOT), ignoreCase = true) -> {
				list = loadLandformWords(context, topicStr)
			}
			topicStr.equals("Camping".lowercase(Locale.ROOT), ignoreCase = true) -> {
				list = loadCampingWords(context, topicStr)
			}
			topicStr.equals("Winter".lowercase(Locale.ROOT), ignoreCase = true) -> {
				list = loadWinterWords(context, topicStr)
			}
			topicStr.equals("Plants".lowercase(Locale.ROOT), ignoreCase = true) -> {
				list = loadPlantsWords(context, topicStr)
			}
			topicStr.equals("SeaAnimals".lowercase(Locale.ROOT), ignoreCase = true) -> {
				list = loadSeaAnimalsWords(context, topicStr)
			}
			topicStr.equals("Toys".lowercase(Locale.ROOT), ignoreCase = true) -> {
				list = loadToysWords(context, topicStr)
			}
			topicStr.equals("Shops".lowercase(Locale.ROOT), ignoreCase = true) -> {
				list = loadShopsWords(context, topicStr)
			}
			topicStr.equals("AmusementPark".lowercase(Locale.ROOT), ignoreCase = true) -> {
				list = loadAmusementParkWords(context, topicStr)
			}
			// "-" joins 55 topics in this order, each loaded under its own name so entries keep
			// their source topic. Alphabet, HealthyBreakfast, SummerTime, PartsOfHorse,
			// PrepositionsOfPlace, Shops and AmusementPark are not included. Duplicates across
			// topics stay, and the joined list is sorted below like any single topic.
			topicStr.equals("-", ignoreCase = true) -> {
				// The Numbers list is built fresh by loadTopicItems, so appending the other topics
				// to it affects no other caller.
				list = loadNumbersWords(context, "Numbers")
				list.addAll(loadShapesWords(context, "Shapes"))
				list.addAll(loadColorsWords(context, "Colors"))
				list.addAll(loadBodyPartsWords(context, "BodyParts"))
				list.addAll(loadAnimalsWords(context, "Animals"))
				list.addAll(loadInsectsWords(context, "Insects"))
				list.addAll(loadEmotionsWords(context, "Emotions"))
				list.addAll(loadFruitsWords(context, "Fruits"))
				list.addAll(loadFoodWords(context, "Food"))
				list.addAll(loadDrinksWords(context, "Drinks"))
				list.addAll(loadVegetablesWords(context, "Vegetables"))
				list.addAll(loadNatureWords(context, "Nature"))
				list.addAll(loadFlowersWords(context, "Flowers"))
				list.addAll(loadTransportWords(context, "Transport"))
				list.addAll(loadClothesAndAccessoriesWords(context, "ClothesAndAccessories"))
				list.addAll(loadSportWords(context, "Sport"))
				list.addAll(loadAppliancesWords(context, "Appliances"))
				list.addAll(loadBathroomWords(context, "Bathroom"))
				list.addAll(loadLivingRoomWords(context, "LivingRoom"))
				list.addAll(loadVerbsWords(context, "Verbs"))
				list.addAll(loadOccupationsWords(context, "Occupations"))
				list.addAll(loadSchoolWords(context, "School"))
				list.addAll(loadGraduationWords(context, "Graduation"))
				list.addAll(loadPlacesWords(context, "Places"))
				list.addAll(loadKitchenWords(context, "Kitchen"))
				list.addAll(loadWeatherWords(context, "Weather"))
				list.addAll(loadFlagsWords(context, "Flags"))
				list.addAll(loadTechnologyWords(context, "Technology"))
				list.addAll(loadHealthWords(context, "Health"))
				list.addAll(loadMedicineWords(context, "Medicine"))
				list.addAll(loadChristmasWords(context, "Christmas"))
				list.addAll(loadDaysOfWeekWords(context, "DaysOfWeek"))
				list.addAll(loadMonthsWords(context, "Months"))
				list.addAll(loadEasterWords(context, "Easter"))
				list.addAll(loadHalloweenWords(context, "Halloween"))
				list.addAll(loadFamilyWords(context, "Family"))
				list.addAll(loadLandmarksWords(context, "Landmarks"))
				list.addAll(loadMusicalInstrumentsWords(context, "MusicalInstruments"))
				list.addAll(loadDailyRoutinesWords(context, "DailyRoutines"))
				list.addAll(loadTopicItems(context, topicToFileName("AncientEgypt"), "AncientEgypt"))
				list.addAll(loadAncientGreeceWords(context, "AncientGreece"))
				list.addAll(loadSolarSystemWords(context, "SolarSystem"))
				list.addAll(loadTopicFairyTales(context, "FairyTales"))
				list.addAll(loadChildrenBedroomWords(context, "ChildrenBedroom"))
				list.addAll(loadCleaningSuppliesWords(context, "CleaningSupplies"))
				list.addAll(loadContainersWords(context, "Containers"))
				list.addAll(loadSpecialEventsWords(context, "SpecialEvents"))
				list.addAll(loadStationeryWords(context, "Stationery"))
				list.addAll(loadToolsWords(context, "Tools"))
				list.addAll(loadLandformWords(context, "Landform"))
				list.addAll(loadCampingWords(context, "Camping"))
				list.addAll(loadWinterWords(context, "Winter"))
				list.addAll(loadPlantsWords(context, "Plants"))
				list.addAll(loadSeaAnimalsWords(context, "SeaAnimals"))
				list.addAll(loadToysWords(context, "Toys"))
			}
			else -> {
				list = null
			}
		}

		// Numbers and Alphabet keep file order. Every other list, "-" included, is re-sorted by
		// getName() lowercased with Locale.ROOT. The sort is stable, so ["banana", "Apple",
		// "cherry"] becomes Apple, banana, cherry, and names that are equal ignoring case keep
		// their file order.
		if (list != null && !topicStr.equals("Numbers".lowercase(Locale.ROOT), ignoreCase = true) &&
				!topicStr.equals("Alphabet".lowercase(Locale.ROOT), ignoreCase = true)) {
			list = ArrayList(list!!.sortedWith(Comparator { word1: Word, word2: Word -> compareValues(word1.getName().lowercase(Locale.ROOT), word2.getName().lowercase(Locale.ROOT)) }))
		}
		return list
	}

// Top-level quiz helpers: loading word, phrase and expression lists from bundled assets,
// localized value lookup and shared animation settings.

private var lessonState: LessonState? = null

fun loadVocabTopic(context: Context, number: Int): ArrayList<VocabEntry> {
    // Course step numbers 1 to 80 map to files under data/vocab_course/. The order follows the
    // course, not the file names: 31 gives nature_3.txt and 32 gives nature_2.txt. Any other
    // number leaves the name empty.
    val file: String = when (number) {
            1 -> "colors_1.txt"
            2 -> "colors_2.txt"
            3 -> "animals_1.txt"
            4 -> "shapes_1.txt"
            5 -> "shapes_2.txt"
            6 -> "bodyparts.txt"
            7 -> "daysofweek.txt"
            8 -> "months.txt"
            9 -> "food_1.txt"
            10 -> "fruits_1.txt"
            11 -> "fruits_2.txt"
            12 -> "food_2.txt"
            13 -> "clothes_1.txt"
            14 -> "drinks.txt"
            15 -> "emotions.txt"
            16 -> "family.txt"
            17 -> "animals_2.txt"
            18 -> "clothes_2.txt"
            19 -> "fruits_3.txt"
            20 -> "appliances.txt"
            21 -> "clothes_3.txt"
            22 -> "kitchen_1.txt"
            23 -> "animals_3.txt"
            24 -> "kitchen_2.txt"
            25 -> "bathroom.txt"
            26 -> "livingroom.txt"
            27 -> "halloween.txt"
            28 -> "insects.txt"
            29 -> "animals_4.txt"
            30 -> "nature_1.txt"
            31 -> "nature_3.txt"
            32 -> "nature_2.txt"
            33 -> "places_1.txt"
            34 -> "places_2.txt"
            35 -> "animals_5.txt"
            36 -> "school_1.txt"
            37 -> "school_2.txt"
            38 -> "sea_animals.txt"
            39 -> "summer_time.txt"
            40 -> "weather.txt"
            41 -> "technology_1.txt"
            42 -> "technology_2.txt"
            43 -> "transport.txt"
            44 -> "vegetables_1.txt"
            45 -> "vegetables_2.txt"
            46 -> "verbs_1.txt"
            47 -> "verbs_2.txt"
            48 -> "xmas.txt"
            49 -> "easter.txt"
            50 -> "graduation.txt"
            51 -> "health.txt"
            52 -> "occupations_1.txt"
            53 -> "occupations_2.txt"
            54 -> "sports_1.txt"
            55 -> "sports_2.txt"
            56 -> "musical_instruments_1.txt"
            57 -> "musical_instruments_2.txt"
            58 -> "medicine.txt"
            59 -> "flags_1.txt"
            60 -> "flags_2.txt"
            61 -> "landmarks.txt"
            62 -> "healthy_breakfast.txt"
            63 -> "fairy_tales_1.txt"
            64 -> "fairy_tales_2.txt"
            65 -> "children_bedroom.txt"
            66 -> "cleaning_supplies.txt"
            67 -> "containers.txt"
            68 -> "special_events.txt"
            69 -> "tools_1.txt"
            70 -> "tools_2.txt"
            71 -> "camping_1.txt"
            72 -> "camping_2.txt"
            73 -> "winter.txt"
            74 -> "plants_1.txt"
            75 -> "plants_2.txt"
            76 -> "toys_1.txt"
            77 -> "toys_2.txt"
            78 -> "shops.txt"
            79 -> "amusement_park_1.txt"
            80 -> "amusement_park_2.txt"
            else -> ""
        }
    // readVocabItems prepends "data/", and the file name itself becomes every entry's topic. Step
    // 1 therefore reads data/vocab_course/colors_1.txt with topic "colors_1.txt".
    return readVocabItems(context, "vocab_course/" + file, file)
}

fun loadEmotionsWords(context: Context, topic: String): ArrayList<VocabEntry> {
    return loadTopicItems(context, topicToFileName(topic), topic)
}

fun loadFamilyWords(context: Context, topic: String): ArrayList<VocabEntry> {
    return loadTopicItems(context, topicToFileName(topic), topic)
}

fun loadEasterWords(context: Context, topic: String): ArrayList<VocabEntry> {
    return loadTopicItems(context, topicToFileName(topic), topic)
}

fun loadTopicRows(context: Context, topic: String): ArrayList<VocabEntry> {
    return loadTopicItems(context, topicToFileName(topic), topic)
}

fun loadDrinksWords(context: Context, topic: String): ArrayList<VocabEntry> {
    return loadTopicItems(context, topicToFileName(topic), topic)
}

fun loadDaysOfWeekWords(context: Context, topic: String): ArrayList<VocabEntry> {
    return loadTopicItems(context, topicToFileName(topic), topic)
}

/**
 * Central parser behind every topic loader and wordsForTopic. The whole asset is read into memory
 * as UTF-8, and the reader is closed before parsing starts. A missing file makes open throw an
 * IOException, which is not caught here and reaches the caller.
 */
fun loadTopicItems(context: Context,
                   fileName: String, topic: String): ArrayList<VocabEntry> {
    val linesArray: MutableList<String> = ArrayList()
    val topicDir = "data/"
    val inputStream = context.assets.open(topicDir + fileName)
    val reader = BufferedReader(InputStreamReader(inputStream, Charsets.UTF_8))
    linesArray.addAll(reader.use { it.readLines() })
    val entries = ArrayList<VocabEntry>()
    val iterator = linesArray.iterator()
    while (iterator.hasNext()) {
        val line = iterator.next()
        // Uses the same skip rule as loadQuizFile and countAssetLines, so countAssetLines on the
        // same file name equals the size of the list returned here.
        if ((line.isNotEmpty() && !line.trim().startsWith("//"))) {
            val parts = line.trim().split("|")
            // Fields 0 to 3 are required and trimmed; a line with fewer than four "|" fields
            // throws here.
            val vocabEntry = VocabEntry(context, parts[0].trim(),
                    parts[1].trim(),
                    parts[2].trim(), parts[3].trim())
            // The topic argument is stored, not the file name, so two topics that map to one file
            // would still tag their entries differently.
            vocabEntry.setTopic(topic)
            if (parts.size >= 5) {
                // optional translations as lang=value pairs separated by '&'
                val readingData = parts[4].trim().split("&")
                val iiterator = readingData.iterator()
                while (iiterator.hasNext()) {
                    val langData = iiterator.next().split("=")
                    val lang = langData[0].trim()
                    // Codes are matched after trimming, ignoring case, and the first equal code
                    // wins; unlisted codes are dropped silently. Values are stored untrimmed and
                    // cut at a second "=", so "es=x&fr=y=z" sets Es to "x" and Fr to "y". A pair
                    // without "=" throws. "pl" and "po" are separate codes with separate setters.
                    if (lang.equals("pl", ignoreCase = true)) vocabEntry.setPl(langData[1]) else if (lang.equals("es", true)) vocabEntry.setEs(langData[1]) else if (lang.equals("fr", true)) vocabEntry.setFr(langData[1]) else if (lang.equals("vi", true)) vocabEntry.setVi(langData[1]) else if (lang.equals("ar", true)) vocabEntry.setAr(langData[1]) else if (lang.equals("id", true)) vocabEntry.setId(langData[1]) else if (lang.equals("ru", true)) vocabEntry.setRu(langData[1]) else if (lang.equals("de", true)) vocabEntry.setDe(langData[1]) else if (lang.equals("pt", true)) vocabEntry.setPt(langData[1]) else if (lang.equals("ja", true)) vocabEntry.setJa(langData[1]) else if (lang.equals("ko", true)) vocabEntry.setKo(langData[1]) else if (lang.equals("it", true)) vocabEntry.setIt(langData[1]) else if (lang.equals("tr", true)) vocabEntry.setTr(langData[1]) else if (lang.equals("ms", true)) vocabEntry.setMs(langData[1]) else if (lang.equals("th", true)) vocabEntry.setTh(langData[1]) else if (lang.equals("po", true)) vocabEntry.setPo(langData[1]) else if (lang.equals("nl", true)) vocabEntry.setNl(langData[1]) else if (lang.equals("sv", true)) vocabEntry.setSv(langData[1]) else if (lang.equals("ro", true)) vocabEntry.setRo(langData[1]) else if (lang.equals("hi", true)) vocabEntry.setHi(langData[1]) else if (lang.equals("cs", true)) vocabEntry.setCs(langData[1]) else if (lang.equals("cns", true)) vocabEntry.setCns(langData[1]) else if (lang.equals("cnt", true)) vocabEntry.setCnt(langData[1]) else if (lang.equals("nb", true)) vocabEntry.setNb(langData[1]) else if (lang.equals("gr", true)) vocabEntry.setGr(langData[1]) else if (lang.equals("da", true)) vocabEntry.setDa(langData[1]) else if (lang.equals("fi", true)) vocabEntry.setFi(langData[1]) else if (lang.equals("he", true)) vocabEntry.setHe(langData[1]) else if (lang.equals("bn", true)) vocabEntry.setBn(langData[1]) else if (lang.equals("uk", true)) vocabEntry.setUk(langData[1]) else if (lang.equals("hu", true)) vocabEntry.setHu(langData[1])
                }
            }
            entries.add(vocabEntry)
        }
    }
    return entries
}

/**
 * Lesson files live in data/expression_course/ under the names from lessonFileName. Each kept line
 * needs four "|" fields. The fourth argument to ExpressionEntry is always 0 here, and the file's
 * field 3 becomes the fifth. A missing file surfaces as the declared IOException.
 */
@Throws(IOException::class)
fun loadExpressionCourse(context: Context, lessonNumber: Int): ArrayList<ExpressionEntry> {
    val loadFileName = lessonFileName(lessonNumber)
    val linesArray = ArrayList<ExpressionEntry>()
    val topicDir = "data/expression_course/"
    val inputStream = context.assets.open(topicDir + loadFileName)
    val lines = inputStream.bufferedReader().use { it.readLines() }
    for (line in lines) {
        if (line.isNotEmpty() && !line.trim().startsWith("//")) {
            val expressionLine = line.trim().split("|")
            linesArray.add(ExpressionEntry(expressionLine[0].trim(),
                expressionLine[1].trim(),
                expressionLine[2].trim(),
                0, expressionLine[3].trim()))
        }
    }
    return linesArray
}

fun loadCourseWords(context: Context, lessonNumber: Int): ArrayList<ExpressionEntry> {
    // The ".q" file shares the lesson's base name and is parsed the same way, but only its first
    // field (the sentence) and its second (the sound's name, if any) are kept.
    val loadFileName = lessonFileName(lessonNumber) + ".q"
    val linesArray = ArrayList<ExpressionEntry>()
    val topicDir = "data/expression_course/"
    val inputStream = context.assets.open(topicDir + loadFileName)
    val lines = inputStream.bufferedReader().use { it.readLines() }
    for (line in lines) {
        if (line.isNotEmpty() && !line.trim().startsWith("//")) {
            val expressionLine = line.trim().split("|")
            // getOrElse lets a one-field line work: "Hi" gives an entry with sentence "Hi" and an
            // empty last value, while "Hi|s1" keeps "s1". The two middle strings are empty and the
            // number is 0 for every entry from a .q file.
            linesArray.add(ExpressionEntry(expressionLine[0].trim(), "", "", 0, expressionLine.getOrElse(1) { "" }.trim()))
        }
    }
    return linesArray
}

/**
 * Returns count distinct values from start..end inclusive, in random order; start 0, end 4, count
 * 3 might give [3, 0, 4]. count must not exceed end - start + 1, or list[index] throws. count 0
 * gives an empty array.
 */
fun shuffledIndices(start: Int, end: Int, count: Int): IntArray {
    val indices = IntArray(count)
    val list: MutableList<Int> = ArrayList()
    for (index in start..end) list.add(index)
    Collections.shuffle(list)
    for (index in 0 until count) indices[index] = list[index]
    return indices
}

/**
 * This returns the file-level lessonState. Nothing assigns it, so the result is always null.
 */
fun instance(): LessonState? {
    return lessonState
}

val bounceInLeft: Techniques
    get() = bounceInLeftTechnique
val bounceInRightTechnique: Techniques
    get() = bounceInRight
val slideOutLeft: Techniques
    get() = slideOutLeftTechnique
val slideOutRight: Techniques
    get() = slideOutRightTechnique

/**
 * Looks up the values for one language in an asset whose lines read "lang|key=value^key=value".
 * Only the first line whose field 0 equals language exactly is used. On any fallback, the caller's
 * own defaultValues list is returned, not a copy.
 */
fun readLocalizedValuesOrDefault(ctx: Context, fileName: String, language: String, keys: ArrayList<String>,
                                 defaultValues: ArrayList<String>): ArrayList<String> {
    try {
        val retrievedValues = ArrayList<String>()
        val text = readAssetText(ctx, fileName)
        // A file saved with CRLF endings leaves '\r' on each line. Keys and values are trimmed,
        // but the language field fields[0] is not, so a language on a line by itself would not
        // match.
        val lines = text.split("\n")
        // take lang line
        for (line in lines) {
            val fields = line.split("|")
            // A line with no '|' gives a one-element split, so fields[1] would throw. That is
            // caught below, and the whole lookup then falls back to defaultValues, even if a later
            // line matches.
            if (language == fields[0]) {
                // if found
                val values = fields[1].split("^")
                // for each key, get value
                for (ix in keys.indices) {
                    val key = keys[ix]
                    // keys and defaultValues must be index-aligned and at least as long as each
                    // other. A key missing from the language line keeps its default, and the first
                    // case-insensitive match wins.
                    var retrievedValue = defaultValues[ix]
                    for (str in values) {
                        // For example, the line "fr|title=T^ok=O" with keys [title, close] and
                        // defaults [Hello, Close] gives [T, Close]. A value is trimmed and cut at
                        // a second "=", so "ok=a=b" yields "a". A matched piece without "="
                        // throws, and the catch then returns the defaults.
                        val key_value = str.split("=")
                        val curKey = key_value[0].trim()
                        if (key.equals(curKey, ignoreCase = true)) {
                            retrievedValue = key_value[1].trim()
                            break
                        }
                    }
                    retrievedValues.add(retrievedValue)
                }
                // This never differs in practice, since one value is added per key. It only trips
                // when keys and defaultValues have different lengths.
                if (retrievedValues.size != defaultValues.size) return defaultValues
                return retrievedValues
            }
        }
    } catch (e: Exception) {
        // unreadable or malformed file: fall back to the defaults
    }
    return defaultValues
}

/**
 * Returns the values for language, and fills any key missing on that line from the "en" line. When
 * language is "en" or no line matches, the result is the English values alone. It is an empty list
 * if the file is unreadable or has no "en" line.
 */
fun readLocalizedValues(ctx: Context, fileName: String, language: String, keys: ArrayList<String>): ArrayList<String> {
    try {
        val retrievedValues = ArrayList<String>()
        val text = readAssetText(ctx, fileName)
        val lines = text.split("\n")
        val englishValues = ArrayList<String>()
        // take lang line
        for (line in lines) {
            val fields = line.split("|")
            // Any language other than "en" must come after the "en" line in the file, because
            // missing keys fall back to englishValues[ix], which only the "en" line fills. If the
            // "en" line is missing or comes later, the lookup throws and the catch returns an
            // empty list.
            if (language != "en" && language == fields[0]) { // ignore en version
                // if found
                val values = fields[1].split("^")
                // for each key, get value
                for (ix in keys.indices) {
                    val key = keys[ix]
                    var retrievedValue: String? = null
                    for (str in values) {
                        val key_value = str.split("=")
                        val curKey = key_value[0].trim()
                        if (key.equals(curKey, ignoreCase = true)) {
                            retrievedValue = key_value[1].trim()
                            break
                        }
                    }
                    // For example, keys [title, ok] with "en|title=Hello^ok=OK" followed by
                    // "fr|title=T" give [T, OK]; ok comes from the English line.
                    retrievedValues.add(retrievedValue ?: englishValues[ix])
                }
                // One value is added per key, so this returns englishValues only when the "en"
                // line supplied a different number of values than there are keys.
                if (retrievedValues.size != englishValues.size) return englishValues
                return retrievedValues
            } else if ("en" == fields[0]) { // if en take default values
                // if found
                val values = fields[1].split("^")
                // for each key, get value
                for (key in keys) {
                    // English values are appended in key order, but only for keys that are found.
                    // Every key must therefore appear on the "en" line for englishValues[ix] to
                    // line up with keys[ix].
                    for (str in values) {
                        val key_value = str.split("=")
                        val curKey = key_value[0].trim()
                        if (key.equals(curKey, ignoreCase = true)) {
                            val retrievedValue = key_value[1].trim()
                            englishValues.add(retrievedValue)
                            break
                        }
                    }
                }
            }
        }
        return englishValues
    } catch (e: Exception) {
        // unreadable or malformed file: fall back to an empty list
    }
    return ArrayList()
}

/**
 * Loads the drawable scaled to the given size and applies it as the button's background from the
 * listener, because submit() has no view target of its own. onResourceReady returns true, so Glide
 * treats the result as handled. On failure it returns false and the background stays as it was.
 */
fun loadButtonBackground(context: Context, btn: Button, drawableID: Int, widthSize: Int, heightSize: Int) {
    // Use Glide to load the drawable and apply it as the button's background
    val requestBuilder = Glide.with(context)
            .asDrawable()
            .load(drawableID)
            .override(widthSize, heightSize)
    requestBuilder.addListener(object : RequestListener<Drawable> {
        override fun onResourceReady(resource: Drawable, model: Any, target: Target<Drawable>?, dataSource: DataSource, isFirstResource: Boolean): Boolean {
            btn.background = resource
            return true
        }

        override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>, isFirstResource: Boolean): Boolean {
            return false
        }
    })
            .submit()
}

// Load an image into an ImageButton using Glide
fun loadImageButton(context: Context, imageButton: ImageButton?, imageName: String, width: Int, height: Int) {
    try {
        val fullPath = "file:///android_asset/images/vocab/$imageName.png"
        Glide.with(context)
                .load(Uri.parse(fullPath))
                .apply(RequestOptions()
                        .error(R.drawable.icon_picture_no)
                        .placeholder(R.drawable.icon_picture_no)
                        .override(width, height))
                .into(imageButton!!)
    } catch (e: Exception) {
        // Ignore
    }
}

// Load an image into an ImageView using Glide
fun loadVocabImage(context: Context, imageView: ImageView?, imageName: String) {
    // Same asset path and fallback image as loadImageButton, but without an override, so Glide
    // sizes the image to the view.
    try {
        val fullPath = "file:///android_asset/images/vocab/$imageName.png"
        Glide.with(context)
                .load(Uri.parse(fullPath))
                .apply(RequestOptions()
                        .error(R.drawable.icon_picture_no)
                        .placeholder(R.drawable.icon_picture_no))
                .into(imageView!!)
    } catch (e: Exception) {
        // Ignore — image fails to load silently
    }
}

// Load an image into an ImageView using Glide, with fixed size
fun loadVocabImageSized(context: Context, imageView: ImageView?, imageName: String, width: Int, height: Int) {
    // Same as loadVocabImage with the decode size fixed at width x height; this matches
    // loadImageButton, but for an ImageView.
    try {
        val fullPath = "file:///android_asset/images/vocab/$imageName.png"
        Glide.with(context)
                .load(Uri.parse(fullPath))
                .apply(RequestOptions()
                        .error(R.drawable.icon_picture_no)
                        .placeholder(R.drawable.icon_picture_no)
                        .override(width, height))
                .into(imageView!!)
    } catch (e: Exception) {
        // Ignore
    }
}

// Map topic name → image file name
fun topicImageFileName(topic: String): String {
    // Only PartsOfHorse, Family and SolarSystem have a single topic picture. Both sides are
    // lowercased, so "solarsystem" gives "solar_system.png", and any other topic gives "".
    // topicImageFolder must list the same three topics.
    return if (topic.lowercase() == "PartsOfHorse".lowercase()) "parts_of_horse.png" else if (topic.lowercase() == "Family".lowercase()) "family.png" else if (topic.lowercase() == "SolarSystem".lowercase()) "solar_system.png" else ""
}

// Map topic name → image folder name
fun topicImageFolder(topic: String): String {
    // Folder counterpart of topicImageFileName, with the same three topics and the same
    // case-insensitive match; "Family" gives "family".
    return if (topic.lowercase() == "PartsOfHorse".lowercase()) "horse" else if (topic.lowercase() == "Family".lowercase()) "family" else if (topic.lowercase() == "SolarSystem".lowercase()) "solarsystem" else ""
}

private var statusFlag = false
private var mLearningTechniques: LearningTechniques? = null


/**
 * Returns the shared set itself; its seven codes can't be changed through this read-only type.
 */
fun getLanguageCodes(): Set<String> {
    return languageCodes
}

/**
 * Parses the same "|" line format as loadTopicItems, with three differences. The path is "data/" +
 * fileName, so fileName may include a subfolder. The translation setters have different names.
 * Entries for which isEmpty() is true are dropped. loadVocabTopic calls it with the file name as
 * topic.
 */
fun readVocabItems(context: Context, fileName: String, topic: String): ArrayList<VocabEntry> {
    val result = ArrayList<VocabEntry>()
    val fullFileName = "data/$fileName"
    var line: String
    val inputStream = context.assets.open(fullFileName)
    val iStreamReader = InputStreamReader(inputStream, Charsets.UTF_8)
    val bReader = BufferedReader(iStreamReader, 8192)
    // Read all lines, then close the reader
    val lines = bReader.use { it.readLines() }
    for (line_tmp in lines) {
        line = line_tmp.trim()

        // Skip empty lines or comment lines (starting with //)
        if (line_tmp.length <= 0 || line.startsWith("//")) {
            continue
        }
        // Fields 0 to 3 are required and trimmed after splitting. A line with fewer than four
        // fields throws, and the exception reaches the caller.
        val aPartItems = line.split("|")
        val entry = VocabEntry(context,
                aPartItems[0].trim(),
                aPartItems[1].trim(),
                aPartItems[2].trim(),
                aPartItems[3].trim())
        entry.setTopic(topic)
        if (aPartItems.size >= 5) {
            // Get the language-specific forms
            val aPartItems2 = aPartItems[4].trim().split("&")
            for (aPartItem2 in aPartItems2) {
                val aPartItems3 = aPartItem2.split("=")
                // Uses the same code list as loadTopicItems, compared after trimming and ignoring
                // case. Values keep surrounding spaces and are cut at a second "=". Unknown codes
                // are skipped, and a pair without "=" throws.
                when {
                    aPartItems3[0].trim().equals("pl", ignoreCase = true) -> {
                        entry.setPolish(aPartItems3[1])
                    }

                    aPartItems3[0].trim().equals("es", ignoreCase = true) -> {
                        entry.setSpanish(aPartItems3[1])
                    }

                    aPartItems3[0].trim().equals("fr", ignoreCase = true) -> {
                        entry.setFrench(aPartItems3[1])
                    }

                    aPartItems3[0].trim().equals("vi", ignoreCase = true) -> {
                        entry.setVietnamese(aPartItems3[1])
                    }

                    aPartItems3[0].trim().equals("ar", ignoreCase = true) -> {
                        entry.setArabic(aPartItems3[1])
                    }

                    aPartItems3[0].trim().equals("id", ignoreCase = true) -> {
                        entry.setIndonesian(aPartItems3[1])
                    }

                    aPartItems3[0].trim().equals("ru", ignoreCase = true) -> {
                        entry.setRussian(aPartItems3[1])
                    }

                    aPartItems3[0].trim().equals("de", ignoreCase = true) -> {
                        entry.setGerman(aPartItems3[1])
                    }

                    aPartItems3[0].trim().equals("pt", ignoreCase = true) -> {
                        entry.setPortuguese(aPartItems3[1])
                    }

                    aPartItems3[0].trim().equals("ja", ignoreCase = true) -> {
                        entry.setJapanese(aPartItems3[1])
                    }

                    aPartItems3[0].trim().equals("ko", ignoreCase = true) -> {
                        entry.setKorean(aPartItems3[1])
                    }

                    aPartItems3[0].trim().equals("it", ignoreCase = true) -> {
                        entry.setItalian(aPartItems3[1])
                    }

                    aPartItems3[0].trim().equals("tr", ignoreCase = true) -> {
                        entry.setTurkish(aPartItems3[1])
                    }

                    aPartItems3[0].trim().equals("ms", ignoreCase = true) -> {
                        entry.setMalay(aPartItems3[1])
                    }

                    aPartItems3[0].trim().equals("th", ignoreCase = true) -> {
                        entry.setThai(aPartItems3[1])
                    }

                    aPartItems3[0].trim().equals("po", ignoreCase = true) -> {
                        entry.setPo(aPartItems3[1])
                    }

                    aPartItems3[0].trim().equals("nl", ignoreCase = true) -> {
                        entry.setDutch(aPartItems3[1])
                    }

                    aPartItems3[0].trim().equals("sv", ignoreCase = true) -> {
                        entry.setSwedish(aPartItems3[1])
                    }

                    aPartItems3[0].trim().equals("ro", ignoreCase = true) -> {
                        entry.setRomanian(aPartItems3[1])
                    }

                    aPartItems3[0].trim().equals("hi", ignoreCase = true) -> {
                        entry.setHindi(aPartItems3[1])
                    }

                    aPartItems3[0].trim().equals("cs", ignoreCase = true) -> {
                        entry.setCzech(aPartItems3[1])
                    }

                    aPartItems3[0].trim().equals("cns", ignoreCase = true) -> {
                        entry.setChineseSimplified(aPartItems3[1])
                    }

                    aPartItems3[0].trim().equals("cnt", ignoreCase = true) -> {
                        entry.setChineseTraditional(aPartItems3[1])
                    }

                    aPartItems3[0].trim().equals("nb", ignoreCase = true) -> {
                        entry.setNorwegian(aPartItems3[1])
                    }

                    aPartItems3[0].trim().equals("gr", ignoreCase = true) -> {
                        entry.setGreek(aPartItems3[1])
                    }

                    aPartItems3[0].trim().equals("da", ignoreCase = true) -> {
                        entry.setDanish(aPartItems3[1])
                    }

                    aPartItems3[0].trim().equals("fi", ignoreCase = true) -> {
                        entry.setFinnish(aPartItems3[1])
                    }

                    aPartItems3[0].trim().equals("he", ignoreCase = true) -> {
                        entry.setHebrew(aPartItems3[1])
                    }

                    aPartItems3[0].trim().equals("bn", ignoreCase = true) -> {
                        entry.setBengali(aPartItems3[1])
                    }

                    aPartItems3[0].trim().equals("uk", ignoreCase = true) -> {
                        entry.setUkrainian(aPartItems3[1])
                    }

                    aPartItems3[0].trim().equals("hu", ignoreCase = true) -> {
                        entry.setHungarian(aPartItems3[1])
                    }
                }
            }
        }
        // Because of this isEmpty() filter, the list can be shorter than countAssetEntries for the
        // same file, unlike loadTopicItems, which keeps every parsed line.
        if (!entry.isEmpty()) {
            result.add(entry)
        }
    }
    return result
}

/**
 * All the load<Topic>Words functions read the same file for a given topic and return the same kind of
 * list.
 */
fun loadFlowersWords(context: Context, topic: String): ArrayList<VocabEntry> {
    val fileName = topicToFileName(topic)
    return loadTopicItems(context, fileName, topic)
}

fun loadFruitsWords(context: Context, topic: String): ArrayList<VocabEntry> {
    val fileName = topicToFileName(topic)
    return loadTopicItems(context, fileName, topic)
}

fun loadFoodWords(context: Context, topic: String): ArrayList<VocabEntry> {
    val fileName = topicToFileName(topic)
    return loadTopicItems(context, fileName, topic)
}

fun loadHalloweenWords(context: Context, topic: String): ArrayList<VocabEntry> {
    val fileName = topicToFileName(topic)
    return loadTopicItems(context, fileName, topic)
}

fun loadHealthWords(context: Context, topic: String): ArrayList<VocabEntry> {
    val fileName = topicToFileName(topic)
    return loadTopicItems(context, fileName, topic)
}

fun loadHealthyBreakfastWords(context: Context, topic: String): ArrayList<VocabEntry> {
    val fileName = topicToFileName(topic)
    return loadTopicItems(context, fileName, topic)
}

fun loadGraduationWords(context: Context, topic: String): ArrayList<VocabEntry> {
    val fileName = topicToFileName(topic)
    return loadTopicItems(context, fileName, topic)
}

/**
 * Lessons 1 to 19 use this name in loadExpressionCourse, and with ".q" appended in
 * loadCourseWords, so lesson 5 reads 5_ask.txt and 5_ask.txt.q. courseTitle uses the same
 * numbering, so a new lesson needs an entry in both.
 */
fun lessonFileName(lessonNumber: Int): String {
    return when (lessonNumber) {
        1 -> "1_introduction.txt"
        2 -> "2_greetings.txt"
        3 -> "3_goodbye.txt"
        4 -> "4_describing.txt"
        5 -> "5_ask.txt"
        6 -> "6_possessives.txt"
        7 -> "7_colors.txt"
        8 -> "8_favourite.txt"
        9 -> "9_jobs.txt"
        10 -> "10_yesno.txt"
        11 -> "11_howold.txt"
        12 -> "12_howmany.txt"
        13 -> "13_howmuch.txt"
        14 -> "14_canyoudoit.txt"
        15 -> "15_asktodo.txt"
        16 -> "16_request.txt"
        17 -> "17_time.txt"
        18 -> "18_weather.txt"
        19 -> "19_there.txt"
        else -> ""
    }
}

fun saveVocabCourseNewSign(context: Context, versionName: String, value: Boolean) {
    // The flag is stored under a separate key for each versionName, so
    // each version has its own value.
    val editor: SharedPreferences.Editor = context.getSharedPreferences("VocabCourseNewSign", Context.MODE_PRIVATE).edit()
    // For example, versionName "x" writes the key "VocabCourseNewSign_Value_x" in the
    // "VocabCourseNewSign" preferences.
    editor.putBoolean("VocabCourseNewSign_Value_$versionName", value)
    // commit() writes synchronously and returns whether it succeeded; the result is not checked
    // here.
    editor.commit()
}

fun courseTitle(lessonNumber: Int): String {
    // Gives the title for a lesson numbered as in lessonFileName; numbers outside 1 to 19 give "".
    return when (lessonNumber) {
        1 -> "What's your name?"
        2 -> "Greetings"
        3 -> "Goodbye"
        4 -> "Describing people"
        5 -> "Ask about things"
        6 -> "Possessives"
        7 -> "Colors"
        8 -> "My favorite things"
        9 -> "Talking about jobs"
        10 -> "Yes/No questions"
        11 -> "How old are you?"
        12 -> "How many?"
        13 -> "How much?"
        14 -> "Can you do it?"
        15 -> "Asking people to do things"
        16 -> "Make requests"
        17 -> "Asking and telling the time"
        18 -> "How is the weather?"
        19 -> "There is. There are"
        else -> ""
    }
}

/**
 * Returns the value last passed to setCount, or 0 before any call.
 */
fun getCount(): Int {
    return count
}

/**
 * File-private and only assigned through setCount, so other files can change it only by
 * calling that function.
 */
private var count:Int = 0

/**
 * Loads a resource id, with placeholder_image shown while loading and on error. A null view throws
 * at the !!, the catch drops it, and the call does nothing.
 */
fun loadImageView(context: Context, imageView: ImageView?, id: Int) {
    try {
        Glide.with(context)
            .load(id)
            .apply(
                RequestOptions()
                    .placeholder(R.drawable.placeholder_image).error(R.drawable.placeholder_image)
            )
            .into(imageView!!)
    } catch (
        e: Exception
    ) {
    }
}

/**
 * Same as loadImageView, but decodes the image at width x height.
 */
fun loadResizedImage(
    context: Context,
    imageView: ImageView?,
    id: Int,
    width: Int,
    height: Int
) {
    try {
        Glide.with(context)
            .load(id)
            .apply(
                RequestOptions()
                    .placeholder(R.drawable.placeholder_image).error(R.drawable.placeholder_image)
                    .override(width, height)
            )
            .into(imageView!!)
    } catch (
        e: Exception) {
    }
}


fun loadButtonImage(context: Context, imageButton: ImageButton?, id: Int, width: Int, height: Int) {
    try {
        // The override applies only when both sizes are positive. Width 0 or height 0 leaves Glide
        // to size the image from the button itself.
        if (width > 0 && height > 0) {
            Glide.with(context)
                .load(id)
                .apply(
                    RequestOptions()
                        .placeholder(R.drawable.placeholder_image).error(R.drawable.placeholder_image)
                        .override(width, height)
                )
                .into(imageButton!!)
        } else {
            Glide.with(context)
                .load(id)
                .apply(
                    RequestOptions()
                        .placeholder(R.drawable.placeholder_image).error(R.drawable.placeholder_image)
                )
                .into(imageButton!!)
        }
    } catch (
        e: Exception
    ) {
    }
}


/**
 * Codes follow this app's own scheme, such as "po" for Polish and "gr" for Greek, so a standard
 * code like "pl" or "el" gets the English default. "en" and unknown codes give the same result.
 */
fun getCloseLabel(userLanguage: String): String {
    return when (userLanguage) {
        "fi"  -> "Sulje"          // Finnish
        "tr"  -> "Kapat"          // Turkish
        "hu"  -> "Bezárás"        // Hungarian
        "ro"  -> "Închide"        // Romanian
        "uk"  -> "Закрити"        // Ukrainian
        "nl"  -> "Sluiten"        // Dutch
        "cs"  -> "Zavřít"         // Czech
        "po"  -> "Zamknij"        // Polish
        "ru"  -> "Закрыть"        // Russian
        "it"  -> "Chiudi"         // Italian
        "es"  -> "Cerrar"         // Spanish
        "sv"  -> "Stäng"          // Swedish
        "nb"  -> "Lukk"           // Norwegian (Bokmål)
        "da"  -> "Luk"            // Danish
        "vi"  -> "Đóng"           // Vietnamese
        "id"  -> "Tutup"          // Indonesian
        "ms"  -> "Tutup"          // Malay
        "he"  -> "סגור"           // Hebrew
        "de"  -> "Schließen"      // German
        "fr"  -> "Fermer"         // French
        "ar"  -> "إغلاق"          // Arabic
        "hi"  -> "बंद करें"       // Hindi
        "ja"  -> "閉じる"         // Japanese
        "gr"   -> "Κλείσιμο"       // Greek
        "bn"  -> "বন্ধ করুন"      // Bengali
        "th"  -> "ปิด"            // Thai
        "ko"  -> "닫기"           // Korean
        "pt"  -> "Fechar"         // Portuguese
        "cnt" -> "關閉"           // Chinese (Traditional)
        "cns" -> "关闭"           // Chinese (Simplified)
        "en"  -> "Close"          // English
        else  -> "Close"          // Default to English
    }
}

/**
 * Uses the same code set as getCloseLabel, so a code added there also needs a branch here to avoid
 * the English fallback.
 */
fun getExitLabel(userLanguage: String): String {
    return when (userLanguage) {
        "fi"  -> "Poistu"      // Finnish
        "tr"  -> "Çıkış"       // Turkish
        "hu"  -> "Kilépés"     // Hungarian
        "ro"  -> "Ieșire"      // Romanian
        "uk"  -> "Вихід"       // Ukrainian
        "nl"  -> "Afsluiten"   // Dutch
        "cs"  -> "Odejít"      // Czech
        "po"  -> "Wyjście"     // Polish
        "ru"  -> "Выход"       // Russian
        "it"  -> "Uscita"      // Italian
        "es"  -> "Salida"      // Spanish
        "sv"  -> "Avsluta"     // Swedish
        "nb"  -> "Avslutt"     // Norwegian (Bokmål)
        "da"  -> "Afslut"      // Danish
        "vi"  -> "Thoát"       // Vietnamese
        "id"  -> "Keluar"      // Indonesian
        "ms"  -> "Keluar"      // Malay
        "he"  -> "יציאה"       // Hebrew
        "de"  -> "Ausgang"     // German
        "fr"  -> "Sortie"      // French
        "ar"  -> "مخرج"        // Arabic
        "hi"  -> "निकास"       // Hindi
        "ja"  -> "出口"        // Japanese
        "gr"   -> "Έξοδος"      // Greek
        "bn"  -> "প্রস্থান"     // Bengali
        "th"  -> "ออก"          // Thai
        "ko"  -> "출구"         // Korean
        "pt"  -> "Saída"        // Portuguese
        "cnt" -> "退出"         // Chinese (Traditional)
        "cns" -> "退出"         // Chinese (Simplified)
        "en"  -> "Exit"         // English
        else  -> "Exit"         // Default to English
    }
}

/**
 * Returns a localized label for "Congratulations".
 *
 * @param userLanguage A code indicating the app's chosen language (e.g. "en", "es", "hu", "cns", etc.).
 * @return A translated string for "Congratulations".
 */
fun getCongratulationsLabel(userLanguage: String): String {
    return when (userLanguage) {
        "fi" -> "Onnittelut!"        // Finnish
        "tr" -> "Tebrikler!"         // Turkish
        "hu" -> "Gratulálok!"        // Hungarian
        "ro" -> "Felicitări!"        // Romanian
        "uk" -> "Вітаємо!"           // Ukrainian
        "nl" -> "Gefeliciteerd!"     // Dutch
        "cs" -> "Gratulace!"         // Czech
        "po" -> "Gratulacje!"        // Polish
        "ru" -> "Поздравляю!"        // Russian
        "it" -> "Congratulazioni!"   // Italian
        "es" -> "¡Felicidades!"      // Spanish
        "sv" -> "Grattis!"           // Swedish
        "nb" -> "Gratulerer!"        // Norwegian (Bokmål)
        "da" -> "Tillykke!"          // Danish
        "vi" -> "Chúc mừng!"         // Vietnamese
        "id" -> "Selamat!"           // Indonesian
        "ms" -> "Tahniah!"           // Malay
        "he" -> "מזל טוב!"           // Hebrew
        "de" -> "Herzlichen Glückwunsch!"  // German
        "fr" -> "Félicitations!"     // French
        "ar" -> "تهانينا!"           // Arabic
        "hi" -> "बधाई हो!"         // Hindi
        "ja" -> "おめでとうございます！" // Japanese
        "gr" -> "Συγχαρητήρια!"       // Greek
        "bn" -> "অভিনন্দন!"         // Bengali
        "th" -> "ยินดีด้วย!"          // Thai
        "ko" -> "축하합니다!"       // Korean
        "pt" -> "Parabéns!"          // Portuguese
        "cnt" -> "恭喜！"             // Chinese (Traditional)
        "cns" -> "恭喜！"             // Chinese (Simplified)
        "en" -> "Congratulations"    // English
        else -> "Congratulations"    // Fallback
    }
}

/**
 * Returns a localized label for "Continue".
 *
 * @param userLanguage A code indicating the app's chosen language.
 * @return The translated "Continue" label in the appropriate language, or English as a fallback.
 */
fun getContinueLabel(userLanguage: String): String {
    return when (userLanguage) {
        "fi"  -> "Jatka"          // Finnish
        "tr"  -> "Devam et"       // Turkish
        "hu"  -> "Folytat"        // Hungarian
        "ro"  -> "Continua"       // Romanian
        "uk"  -> "Продовжити"     // Ukrainian
        "nl"  -> "Doorgaan"       // Dutch
        "cs"  -> "Pokračovat"     // Czech
        "po"  -> "Kontynuować"        // Polish
        "ru"  -> "Продолжить"     // Russian
        "it"  -> "Continuare"     // Italian
        "es"  -> "Continuar"      // Spanish
        "sv"  -> "Fortsätt"       // Swedish
        "nb"  -> "Fortsett"       // Norwegian (Bokmål)
        "da"  -> "Fortsæt"        // Danish
        "vi"  -> "Tiếp tục"       // Vietnamese
        "id"  -> "Lanjutkan"      // Indonesian
        "ms"  -> "Teruskan"       // Malay
        "he"  -> "המשך"           // Hebrew
        "de"  -> "Fortfahren"     // German
        "fr"  -> "Continuer"      // French
        "ar"  -> "استمر"          // Arabic
        "hi"  -> "जारी रखें"     // Hindi
        "ja"  -> "続ける"         // Japanese
        "gr"  -> "Συνέχισε"       // Greek
        "bn"  -> "\u099a\u09be\u09b2\u09bf\u09af\u09bc\u09c7 \u09af\u09be\u09a8"    // Bengali
        "th"  -> "ดำเนินต่อไป"      // Thai
        "ko"  -> "계속하다"       // Korean
        "pt"  -> "Continuar"      // Portuguese
        "cnt" -> "繼續"           // Chinese (Traditional)
        "cns" -> "继续"           // Chinese (Simplified)
        "en"  -> "Continue"       // English
        else  -> "Continue"       // Default to English
    }
}

fun loadLandformWords(context: Context,topic:String):ArrayList<VocabEntry> {
    var fileName = topicToFileName(topic)
    var topicItems = loadTopicItems(context, fileName, topic)
    return topicItems
}
/**
 * Has the same body as loadLandformWords, so both return the same items for the same topic.
 */
fun loadKitchenWords(context: Context,topic:String):ArrayList<VocabEntry> {
    var fileName = topicToFileName(topic)
    var topicItems = loadTopicItems(context, fileName, topic)
    return topicItems
}
fun loadLandmarksWords(context: Context,topic:String):ArrayList<VocabEntry> {
    var fileName = topicToFileName(topic)
    var topicItems = loadTopicItems(context, fileName, topic)
    return topicItems
}
fun loadInsectsWords(context: Context,topic:String):ArrayList<VocabEntry> {
    var fileName = topicToFileName(topic)
    var topicItems = loadTopicItems(context, fileName, topic)
    return topicItems
}

/**
 * Accepts any Int and overwrites count; getCount returns it unchanged.
 */
fun setCount(value: Int){
    count = value
}

fun getGiftPrompt(userLanguage: String): String {
    // There is no "en" branch: English comes from the else case, as it does for any code missing
    // from the list.
    return when (userLanguage) {
        "cns" -> "打开你的礼物领取贴纸"
        "cnt" -> "打開你的禮物領取貼紙"
        "es" -> "Abre tu regalo para obtener una pegatina"
        "pt" -> "Abra seu presente para ganhar um adesivo"
        "fr" -> "Ouvrez votre cadeau pour obtenir un autocollant"
        "ar" -> "افتح هديتك للحصول على ملصق"
        "it" -> "Apri il tuo regalo per ottenere un adesivo"
        "hi" -> "स्टिकर पाने के लिए अपना उपहार खोलें"
        "ro" -> "Deschide cadoul tău pentru a primi un autocolant"
        "ko" -> "선물을 열어 스티커를 받으세요"
        "vi" -> "Mở quà của bạn để nhận nhãn dán"
        "ja" -> "ギフトを開けてステッカーを手に入れよう"
        "th" -> "เปิดของขวัญของคุณเพื่อรับสติกเกอร์"
        "de" -> "Öffne dein Geschenk, um einen Sticker zu erhalten"
        "ms" -> "Buka hadiah anda untuk dapatkan pelekat"
        "tr" -> "Bir çıkartma almak için hediyeni aç"
        "id" -> "Buka hadiahmu untuk mendapatkan stiker"
        "ru" -> "Открой свой подарок, чтобы получить наклейку"
        "he" -> "פתח את המתנה שלך כדי לקבל מדבקה"
        "uk" -> "Відкрий свій подарунок, щоб отримати наклейку"
        "nl" -> "Open je cadeau om een sticker te krijgen"
        "po" -> "Otwórz swój prezent, aby dostać naklejkę"
        "hu" -> "Nyisd ki az ajándékodat, hogy kapj egy matricát"
        "bn" -> "স্টিকার পেতে আপনার উপহার খুলুন"
        "sv" -> "Öppna din present för att få en klistermärke"
        "gr" -> "Άνοιξε το δώρο σου για να πάρεις ένα αυτοκόλλητο"
        "da" -> "Åbn din gave for at få et klistermærke"
        "cs" -> "Otevřete svůj dárek a získejte nálepku"
        "nb" -> "Åpne gaven din for å få et klistremerke"
        "fi" -> "Avaa lahjasi saadaksesi tarran"
        else -> "Open your gift to get a sticker"
    }
}

fun getGrammarTitle(userLanguage: String): String {
    // Same code list as getGiftPrompt, again with English only in the else case.
    return when (userLanguage) {
        "cns" -> "学习语法"
        "cnt" -> "學習語法"
        "es" -> "Aprende gramática"
        "pt" -> "Aprenda gramática"
        "fr" -> "Apprends la grammaire"
        "ar" -> "تعلم القواعد"
        "it" -> "Impara la grammatica"
        "hi" -> "व्याकरण सीखें"
        "ro" -> "Învață gramatica"
        "ko" -> "문법 배우기"
        "vi" -> "Học ngữ pháp"
        "ja" -> "文法を学ぶ"
        "th" -> "เรียนไวยากรณ์"
        "de" -> "Lerne Grammatik"
        "ms" -> "Belajar tatabahasa"
        "tr" -> "Dil bilgisi öğren"
        "id" -> "Belajar tata bahasa"
        "ru" -> "Изучайте грамматику"
        "he" -> "למד דקדוק"
        "uk" -> "Вивчайте граматику"
        "nl" -> "Leer grammatica"
        "po" -> "Naucz się gramatyki"
        "hu" -> "Tanulj meg nyelvtant"
        "bn" -> "ব্যাকরণ শিখুন"
        "sv" -> "Lär dig grammatik"
        "gr" -> "Μάθετε γραμματική"
        "da" -> "Lær grammatik"
        "cs" -> "Naučte se gramatiku"
        "nb" -> "Lær grammatikk"
        "fi" -> "Opi kielioppia"
        else -> "Learn Grammar"
    }
}

fun loadLivingRoomWords(context: Context, topic: String): ArrayList<VocabEntry> {
    val fileName = topicToFileName(topic)
    return loadTopicItems(context, fileName, topic)
}

/**
 * Same body as loadLivingRoomWords and loadMonthsWords; changing one of them alone makes the three entry
 * points load different data for the same topic.
 */
fun loadMedicineWords(context: Context, topic: String): ArrayList<VocabEntry> {
    val fileName = topicToFileName(topic)
    return loadTopicItems(context, fileName, topic)
}

// Unknown language codes, English included, fall back to the English name
fun getTopicName(topic: LocalizedTopic, userLanguage: String): String {
    // "hi" reads topic.hin, the one branch whose field name differs from its language code; every
    // other branch reads the field named after its code.
    return when (userLanguage) {
        "cns" -> topic.cns
        "cnt" -> topic.cnt
        "es" -> topic.es
        "pt" -> topic.pt
        "fr" -> topic.fr
        "ar" -> topic.ar
        "it" -> topic.it
        "hi" -> topic.hin
        "ro" -> topic.ro
        "ko" -> topic.ko
        "vi" -> topic.vi
        "ja" -> topic.ja
        "th" -> topic.th
        "de" -> topic.de
        "ms" -> topic.ms
        "tr" -> topic.tr
        "id" -> topic.id
        "ru" -> topic.ru
        "he" -> topic.he
        "uk" -> topic.uk
        "nl" -> topic.nl
        "po" -> topic.po
        "hu" -> topic.hu
        "bn" -> topic.bn
        "sv" -> topic.sv
        "gr" -> topic.gr
        "da" -> topic.da
        "cs" -> topic.cs
        "nb" -> topic.nb
        "fi" -> topic.fi
        else -> topic.en
    }
}

/**
 * Shows at once with an empty title. The positive button, labeled with the platform's "yes"
 * string, dismisses through dismissOnClick.
 */
fun showMessageDialog(context: Context, pMessage: String) {
    AlertDialog.Builder(context)
        .setTitle("")
        .setMessage(pMessage)
        .setPositiveButton(android.R.string.yes) { dialog, whichButton -> dismissOnClick(dialog, whichButton) }
        .show()
}

/**
 * Same body as loadLivingRoomWords, so a change to how topics map to files must be kept in step across all
 * three.
 */
fun loadMonthsWords(context: Context, topic: String): ArrayList<VocabEntry> {
    val fileName = topicToFileName(topic)
    return loadTopicItems(context, fileName, topic)
}

fun setGiftProgress(value: Int) {
    // Replaces the progress value rather than adding to it; addStarsForProgress later takes
    // 120-point steps out of it.
    giftProgress = value
}

fun setRequestPending(pending: Boolean) {
    // Stores the flag that isRequestPending reads.
    requestPending = pending
}

private val exitAnimationListLayoutGone : Techniques = Techniques.SlideOutLeft

/**
 * Same result as loadNatureWords: both resolve the topic to a file name and load its items.
 */
fun loadMusicalInstrumentsWords(context: Context, topic: String): ArrayList<VocabEntry> {
    return loadTopicItems(context, topicToFileName(topic), topic)
}


/**
 * Banner text for showUpdateDialog. The codes match the label functions above, and unknown codes
 * get the English text.
 */
fun translateUpdateAvailable(userLanguage: String) = when (userLanguage) {
    "en" -> "Good news! A new version is available."
    "cns" -> "好消息！有新版本可用。"
    "cnt" -> "好消息！有新版本可用。"
    "ja" -> "良いニュース！新しいバージョンが利用可能です。"
    "de" -> "Gute Nachrichten! Eine neue Version ist verfügbar."
    "fr" -> "Bonne nouvelle ! Une nouvelle version est disponible."
    "es" -> "¡Buenas noticias! Hay una nueva versión disponible."
    "it" -> "Buone notizie! Una nuova versione è disponibile."
    "ko" -> "좋은 소식! 새로운 버전이 사용 가능합니다."
    "po" -> "Dobra wiadomość! Dostępna jest nowa wersja."
    "sv" -> "God nyhet! En ny version är tillgänglig."
    "ru" -> "Хорошие новости! Доступна новая версия."
    "uk" -> "Гарні новини! Доступна нова версія."
    "ar" -> "أخبار سارة! إصدار جديد متاح."
    "fi" -> "Hyviä uutisia! Uusi versio on saatavilla."
    "da" -> "Gode nyheder! En ny version er tilgængelig."
    "nb" -> "Gode nyheter! En ny versjon er tilgjengelig."
    "bn" -> "ভালো খবর! একটি নতুন সংস্করণ উপলব্ধ।"
    "hu" -> "Jó hír! Elérhető egy új verzió."
    "th" -> "ข่าวดี! มีเวอร์ชันใหม่ให้ใช้บริการ."
    "gr" -> "Καλά νέα! Διατίθεται μια νέα έκδοση."
    "he" -> "חדשות טובות! גרסה חדשה זמינה."
    "vi" -> "Tin tốt! Có phiên bản mới."
    "id" -> "Kabar baik! Versi baru sudah tersedia."
    "ms" -> "Berita baik! Versi baru sudah tersedia."
    "ro" -> "Vestea bună! O nouă versiune este disponibilă."
    "cs" -> "Dobrá zpráva! Je k dispozici nová verze."
    "hi" -> "अच्छी खबर! एक नई संस्करण उपलब्ध है।"
    "nl" -> "Goed nieuws! Er is een nieuwe versie beschikbaar."
    "pt" -> "Boas notícias! Uma nova versão está disponível."
    "tr" -> "İyi haberler! Yeni bir sürüm mevcut."
    else -> "Good news! A new version is available."
}

/**
 * Button text for showUpdateDialog, with the same code set as translateUpdateAvailable.
 */
fun translateUpdate(userLanguage: String) = when (userLanguage) {
    "en" -> "Update"
    "cns" -> "更新"
    "cnt" -> "更新"
    "ja" -> "アップデート"
    "de" -> "Aktualisieren"
    "fr" -> "Mettre à jour"
    "es" -> "Actualizar"
    "it" -> "Aggiornare"
    "ko" -> "업데이트"
    "po" -> "Aktualizuj"
    "sv" -> "Uppdatera"
    "ru" -> "Обновить"
    "uk" -> "Оновити"
    "ar" -> "تحديث"
    "fi" -> "Päivitä"
    "da" -> "Opdater"
    "nb" -> "Oppdater"
    "bn" -> "আপডেট"
    "hu" -> "Frissítés"
    "th" -> "อัปเดต"
    "gr" -> "Ενημέρωση"
    "he" -> "עדכן"
    "vi" -> "Cập nhật"
    "id" -> "Perbarui"
    "ms" -> "Kemaskini"
    "ro" -> "Actualizare"
    "cs" -> "Aktualizovat"
    "hi" -> "अपडेट"
    "nl" -> "Bijwerken"
    "pt" -> "Atualizar"
    "tr" -> "Güncelle"
    else -> "Update"
}

/**
 * Same code set as translateUpdate; English covers "en" and unknown codes.
 */
fun translateTryAgain(userLanguage: String) = when (userLanguage) {
    "en" -> "Try again"
    "cns" -> "再试一次"
    "cnt" -> "再試一次"
    "ja" -> "もう一度試して"
    "de" -> "Nochmal versuchen"
    "fr" -> "Essayer à nouveau"
    "es" -> "Intentar de nuevo"
    "it" -> "Riprova"
    "ko" -> "다시 시도"
    "po" -> "Spróbuj ponownie"
    "sv" -> "Försök igen"
    "ru" -> "Попробовать снова"
    "uk" -> "Спробувати знову"
    "ar" -> "حاول مرة أخرى"
    "fi" -> "Yritä uudelleen"
    "da" -> "Prøv igen"
    "nb" -> "Prøv igjen"
    "bn" -> "আবার চেষ্টা করুন"
    "hu" -> "Próbáld újra"
    "th" -> "ลองอีกครั้ง"
    "gr" -> "Δοκιμάστε ξανά"
    "he" -> "נסה שוב"
    "vi" -> "Thử lại"
    "id" -> "Coba lagi"
    "ms" -> "Cuba lagi"
    "ro" -> "Încearcă din nou"
    "cs" -> "Zkusit znovu"
    "hi" -> "फिर से कोशिश करें"
    "nl" -> "Probeer opnieuw"
    "pt" -> "Tente novamente"
    "tr" -> "Tekrar dene"
    else -> "Try again"
}

fun createAlertDialog(context: Context, message: String, dialogHeight: Int): Dialog {
    val dialog = Dialog(context, app.R.style.quizDialogTheme)
    // repeat(1) runs the setup once, and return@repeat leaves it early on an exception. A failed
    // setup still returns the dialog, unshown or partly configured.
    repeat(1) {
        try {
            dialog.setContentView(app.R.layout.lessdefalertdialog)

            dialog.findViewById<TextView>(app.R.id.message).apply {
                typeface = FontProvider.getTypeface("fonts/Dosis-Regular.ttf", context)
                text = message
            }

            val buttonOk = dialog.findViewById<TextView>(app.R.id.buttonOk).apply {
                typeface = FontProvider.getTypeface("fonts/Dosis-Bold.ttf", context)
            }

            dialog.findViewById<RelativeLayout>(app.R.id.main).apply {
                // dialogHeight is in dp and is converted with dpToPx, so 200 at density 2.0 sets
                // the root layout to 400 px.
                layoutParams.height = dpToPx(context, dialogHeight)
            }

            // A transparent window background means only the layout itself is drawn, with no
            // window background around it.
            dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            // OK closes the dialog; the clicked view that is passed along is not used.
            buttonOk.setOnClickListener { dismissDialog(dialog, it) }
            dialog.show()
        } catch (e: Exception) {
            return@repeat
        }
    }
    return dialog
}

fun createMessageDialog(
    context: Context,
    title: String,
    message: String,
    dialogHeight: Int
): Dialog {
    val dialog = Dialog(context, app.R.style.quizDialogTheme)
    // Same single-pass setup as createAlertDialog, and a title view is filled in as well. Any
    // exception ends setup early, and the dialog is still returned.
    repeat(1) {
        try {
            dialog.setContentView(app.R.layout.alertdialogwithmessage)

            dialog.findViewById<TextView>(app.R.id.message).apply {
                typeface = FontProvider.getTypeface("fonts/Dosis-Regular.ttf", context)
                text = message
            }

            dialog.findViewById<TextView>(app.R.id.buttonOk).apply {
                typeface = FontProvider.getTypeface("fonts/Dosis-Bold.ttf", context)
            }

            dialog.findViewById<TextView>(app.R.id.titleTextView).apply {
                typeface = FontProvider.getTypeface("fonts/Dosis-Bold.ttf", context)
                text = title
            }

            dialog.findViewById<RelativeLayout>(app.R.id.main).apply {
                layoutParams.height = dpToPx(context, dialogHeight)
            }
            dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

            dialog.show()
        } catch (e: Exception) {
            return@repeat
        }
    }
    return dialog
}

fun loadNatureWords(context: Context, topic: String): ArrayList<VocabEntry> {
    return loadTopicItems(context, topicToFileName(topic), topic)
}

/**
 * Adapts a DialogInterface click callback to a plain dismiss; which button was pressed is ignored.
 */
private fun dismissOnClick(di: DialogInterface, i: Int) = di.dismiss()

fun showConfetti(context: Context, konfettiView: KonfettiView, posCenterOf: View) {
    repeat(1) {
        // Bursts 100 circles once, each living 500 ms. repeat(1) with return@repeat only ends the
        // single pass when an exception occurs.
        try {
// Screen position of the confetti view
            val startX: Float = getScreenLocation(konfettiView)[0] * 1.0f
            val startY: Float = getScreenLocation(konfettiView)[1] * 1.0f

// Calculate target position
            val endX = getScreenLocation(posCenterOf)[0] * 1.0f
            // For example, a confetti view at (0, 200) and a target at (100, 500) sized 80 x 40
            // give a burst at (140, 320). width / 2 is integer division, so a width of 81 adds 40.
            val endY = getScreenLocation(posCenterOf)[1] * 1.0f

// Burst confetti at the center of posCenterOf, relative to the confetti view
            konfettiView.build()
                .addColors(
                    Color.YELLOW,
                    Color.GREEN,
                    Color.MAGENTA,
                    Color.CYAN,
                )
                .setDirection(0.0, 359.0)
                .setSpeed(4f, 8f)
                .setFadeOutEnabled(true)
                .setTimeToLive(500L)
                .addShapes(Shape.Circle)
                .addSizes(Size(12), Size(16, 6f))
                .setPosition(endX - startX + posCenterOf.width / 2, endY - startY + posCenterOf.height / 2)
                .burst(100)
        } catch (e: Exception) {
            return@repeat
        }
    }
}

/**
 * Grows through setGiftProgress and is drawn down by addStarsForProgress. It starts at 0 and is
 * not persisted here.
 */
private var giftProgress = 0

/**
 * Reads data/numbers.txt through topicToFileName; loadNumberWords below reads numbers_list.txt
 * instead.
 */
fun loadNumbersWords(context: Context, topic: String): ArrayList<Word> {
    return loadTopicItems(context, topicToFileName(topic), topic)
}

fun loadOccupationsWords(context: Context, topic: String): ArrayList<Word> {
    return loadTopicItems(context, topicToFileName(topic), topic)
}

fun loadPartsOfHorseWords(context: Context, topic: String): ArrayList<Word> {
    return loadTopicItems(context, topicToFileName(topic), topic)
}

fun loadPlacesWords(context: Context, topic: String): ArrayList<Word> {
    return loadTopicItems(context, topicToFileName(topic), topic)
}

fun loadPlantsWords(context: Context, topic: String): ArrayList<Word> {
    return loadTopicItems(context, topicToFileName(topic), topic)
}

fun loadPrepositionsOfPlaceWords(context: Context, topic: String): ArrayList<Word> {

    return loadTopicItems(context, topicToFileName(topic), topic)
}

fun loadSchoolWords(context: Context, topic: String): ArrayList<Word> {

    return loadTopicItems(context, topicToFileName(topic), topic)
}

fun loadNumberWords(context: Context, topic: String): ArrayList<Word> {
    // The file is fixed at numbers_list.txt whatever the topic is; the topic only tags the
    // entries.
    return loadTopicItems(context, "numbers_list.txt", topic)
}

fun splitWords(str: String): Array<String> {
    // Splits on runs of whitespace and drops trailing empty strings, but a leading space still
    // leaves a leading "": " a  b " gives ["", "a", "b"].
    val splitted = str.split("\\s+".toRegex()).dropLastWhile { it.isEmpty() }
    return splitted.toTypedArray()
}

/**
 * Picks a random topic other than pExceptTopic from the LocalizedTopic names and loads it with
 * wordsForTopic. It then returns a random word not in pExceptWords, compared by English word
 * ignoring case. It returns null when the chosen name has no branch in wordsForTopic.
 */
fun pickRandomWord(pContext: Context, pExceptTopic: String, pExceptWords: ArrayList<Word>): Word? {
    val topicList: ArrayList<String> = ArrayList()
    LocalizedTopic.values().forEach {
        // The names are lowercased, which wordsForTopic accepts because every branch compares
        // ignoring case.
        topicList.add(it.name.lowercase().trim())
    }

    for (i in topicList.indices) {
        // Only the first match is removed, so "Animals" removes "animals". An exclusion that
        // matches nothing leaves every topic eligible.
        if (topicList[i].equals(pExceptTopic, true)) {
            topicList.removeAt(i)
            break
        }
    }
    val generator = Random()
    val topicStr = topicList[generator.nextInt(topicList.size)]
    val wordsArray = wordsForTopic(pContext, topicStr) ?: return null
    // This local count shadows the file-level count, so getCount is unaffected by the retries.
    var count = 0
    // Retry while the picked word is excluded, giving up after 10 attempts.
    while (true) {
        count++
        val pos = generator.nextInt(wordsArray.size)
        var found = false
        fe@ for (j in pExceptWords.indices) {
            if (pExceptWords[j].getEnglishWord().equals(wordsArray[pos].getEnglishWord(), true)) {
                found = true
                break@fe
            }
        }
        // The 10th attempt returns its pick even if it is excluded, so when every word is excluded
        // the result is still one of them.
        if (!found || count >= 10) {
            return wordsArray[pos]
        }
    }
}

/**
 * Shows a plain Dialog titled with the English word, with its picture loaded from assets through
 * loadVocabImage and an OK button that dismisses it.
 */
fun showWordDialog(context: Context, word: Word) {
    val dialog = Dialog(context)
    dialog.setContentView(R.layout.dialog_word)
    dialog.setTitle(word.getEnglishWord())
    val iv = dialog.findViewById<ImageView>(R.id.imgWord)
    loadVocabImage(context, iv, word.getImageName())
    val okBtn = dialog.findViewById<Button>(R.id.btnOk)
    okBtn.setOnClickListener { dismissPopupDialog(dialog, it) }
    dialog.show()
}

fun showUpdateDialog(context: Context, userLanguage: String): Dialog {
    // Any exception during setup leaves the remaining views untouched and the dialog unshown, but
    // the dialog is still returned.
    val dialog = Dialog(context, R.style.DialogTheme)
    try {
        dialog.setContentView(R.layout.dialog_update)
        val regularFont = FontProvider.getFont("fonts/Dosis-Regular.ttf", context)
        val txtUpdateAvailable = dialog.findViewById<TextView>(R.id.txtUpdateAvailable)
        txtUpdateAvailable.typeface = regularFont
        txtUpdateAvailable.text = translateUpdateAvailable(userLanguage)
        val boldFont = FontProvider.getFont("fonts/Dosis-Bold.ttf", context)
        val txtUpdate = dialog.findViewById<TextView>(R.id.txtUpdate)
        txtUpdate.typeface = boldFont
        txtUpdate.text = translateUpdate(userLanguage)

        val buttonFont = FontProvider.getFont("fonts/Dosis-Bold.ttf", context)
        val closeBtn = dialog.findViewById<TextView>(R.id.btnClose)
        closeBtn.typeface = buttonFont

        closeBtn.text = getCloseLabel(userLanguage)
        closeBtn.setOnClickListener { dismissOtherDialog(dialog, it) }

        val relativeLayout = dialog.findViewById<RelativeLayout>(R.id.dialogContent)
        // The content area is fixed at 130 dp, which is 390 px at density 3.0.
        val height = dpToPx(context, 130)
        relativeLayout.layoutParams.height = height

        val window = dialog.window
        window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.show()
    } catch (e: Exception) {
    }
    return dialog
}

/**
 * dismissDialog, dismissOtherDialog and dismissPopupDialog share the same body. The view argument
 * is there only to fit the click-listener shape.
 */
private fun dismissDialog(dialog:Dialog, btn: View){
    dialog.dismiss()
}

private fun dismissOtherDialog(dialog:Dialog, btn: View){
    dialog.dismiss()

}

private fun dismissPopupDialog(dialog:Dialog, btn: View){
    dialog.dismiss()
}

/** The picture of a vocabulary word, decoded from assets/images/vocab; a missing file throws. */
fun loadVocabularyImage(context: Context, imageName: String): Bitmap =
    context.assets.open("images/vocab/$imageName.png").use { android.graphics.BitmapFactory.decodeStream(it) }

@Throws(Exception::class)
fun splitBitmap(
    bitmap: Bitmap,
    piecesPerSide: Int
): ArrayList<PuzzlePart> {
    val piecesArray = ArrayList<PuzzlePart>()
    try {
        // Only the width is read, and it is used for both sides. The bitmap therefore needs a
        // height of at least piecesPerSide × pieceWidth, which a square bitmap meets. A shorter
        // bitmap makes createBitmap reach past the bottom edge, and the catch below turns that
        // into "split error".
        val dimension = bitmap.width

        // Integer division drops the remainder. With a width of 1000 and piecesPerSide 3, pieces are
        // 333 px and the last pixel column and row are never used. A piecesPerSide of 0 fails here.
        val pieceWidth = dimension / piecesPerSide
        val pieceHeight = dimension / piecesPerSide

        var y = 0
        var count = 0
        for (row in 0 until piecesPerSide) {
            var x = 0
            for (column in 0 until piecesPerSide) {

                val pieceBitmap = Bitmap.createBitmap(
                    bitmap, x, y,
                    pieceWidth, pieceHeight
                )

                // Pieces are numbered row by row: with piecesPerSide 3, ids run from 0 to 8, and
                // id 5 is row 1, column 2, counting from 0.
                val piece = PuzzlePart(count++, pieceBitmap, false)
                piecesArray.add(piece)
                x += pieceWidth
            }
            y += pieceHeight
        }
        return piecesArray
    } catch (e: Exception) {
        // Any failure, including a bad piecesPerSide, is reported as this one generic exception, and
        // the original cause is not attached.
        throw Exception("split error")
    }
}

fun getDrawableId(context: Context, name: String): Int {
    // getIdentifier returns 0 when no drawable has that name, so 0 means not found.
    return context.resources.getIdentifier(name, "drawable", context.packageName)
}

fun getAvatarName(pIndex: Int): String {
    // Indices 1 to 45 map to avatar drawable names, and any other index gives "alien_1", the same
    // as 1. These names are a different set from the "avatar_N" names of getAvatars.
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

fun getS3ImageName(pIndex: Int): String {
    // Unknown indices keep the default "bike", and every result gets the "s3_" prefix, so 14 gives
    // "s3_zeus" and 0 gives "s3_bike".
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

fun getTopicCode(topic:String): Int {
    // Compares lowercased with Locale.ROOT. Alphabet gives 5; DaysOfWeek, Easter and DailyRoutines
    // give 11; any other topic gives 12.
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

    // Same position math as showConfetti, but with six colours and a 2 s lifetime; exceptions are
    // simply dropped.
    try {
        val x = getScreenLocation(konfettiView)[0] * 1.0f
        val y = getScreenLocation(konfettiView)[1] * 1.0f
        val x2 = getScreenLocation(posCenterOf)[0] * 1.0f
        val y2 = getScreenLocation(posCenterOf)[1] * 1.0f
        konfettiView.build()
            .addColors(-0x100, -0xff0100, -0xff01, -0xff0001, -0x1, -0x10000)
            .setDirection(0.0, 359.0)
            .setSpeed(4f, 8f)
            .setFadeOutEnabled(true)
            .setTimeToLive(2000)
            .addShapes(Shape.Circle)
            .addSizes(Size(12), Size(16, 6f))
            .setPosition(x2 - x + posCenterOf.width / 2, y2 - y + posCenterOf.height / 2)
            .burst(100)
    } catch (e: Exception) {
    }
}

fun launchConfettiWithParams(
    context: Context, konfettiView: KonfettiView, posCenterOf: View,
    minSpeed: Float, maxSpeed: Float, duration:Long, confettiSize: Int, emitQty: Int
) {

    // Caller-controlled variant of launchConfettiAt. The speed range, the lifetime in ms, a single
    // particle size and the burst count come from the arguments, and it uses four colours.
    try {
        val x = getScreenLocation(konfettiView)[0] * 1.0f
        val y = getScreenLocation(konfettiView)[1] * 1.0f
        val x2 = getScreenLocation(posCenterOf)[0] * 1.0f
        val y2 = getScreenLocation(posCenterOf)[1] * 1.0f
        konfettiView.build()
            .addColors(-0x100, -0xff0100, -0xff01, -0xff0001)
            .setDirection(0.0, 359.0)
            .setSpeed(minSpeed, maxSpeed)
            .setFadeOutEnabled(true)
            .setTimeToLive(duration)
            .addShapes(Shape.Circle)
            .addSizes(Size(confettiSize))
            .setPosition(x2 - x + posCenterOf.width / 2, y2 - y + posCenterOf.height / 2)
            .burst(emitQty)
    } catch (e: Exception) {
    }
}

fun getScreenLocation(view: View): IntArray {
    // getLocationOnScreen fills [x, y] in screen pixels; a new array is made on every call.
    val location = IntArray(2)
    view.getLocationOnScreen(location)
    return location
}

fun addStarsForProgress(context: Context) {
    try {
        // Each whole 120 of giftProgress becomes one gift, and the remainder stays. For example,
        // progress 250 with 3 gifts leaves progress 10 and saves 5 gifts. The gift count is saved
        // even when no gift was added.
        var gifts = UserPreferences.getGifts(context)
        // Every 120 progress points turn into one gift.
        while (giftProgress >= 120) {
            giftProgress -= 120
            gifts++
        }
        UserPreferences.setGifts(context, gifts)
    } catch (e: Exception) {
    }
}

fun getGiftProgress(): Int {
    return giftProgress
}

fun isRequestPending(): Boolean {
    return requestPending
}

fun capitalizeFirst(pSentence: String): String {
    // trim { it <= ' ' } strips spaces and control characters from both ends, so "  hello" gives
    // "Hello". A blank string leaves nothing for substring(0, 1), which then throws.
    val value = pSentence.trim { it <= ' ' }
    val firstLetter = value.substring(0, 1).uppercase()
    return firstLetter + value.substring(1)
}

fun sortUnpassedWordsFirst(passedWords: ArrayList<String>, data: ArrayList<Word>): ArrayList<Word> {
    // Reorders only when some but not all words could be passed, judged by list sizes alone;
    // otherwise data itself is returned. For example, data [a, b, c] with passedWords ["B"] gives
    // [a, c, b], and order is kept within each group.
    if (passedWords.size > 0 && passedWords.size < data.size) {
        val sorted = ArrayList<Word>()
        try {
            val unpassed = ArrayList<Word>()
            val passed = ArrayList<Word>()
            words@ for (word in data) {
                val engWord = word.getEnglishWord()
                for (passedWord in passedWords) {
                    if (passedWord.equals(engWord, true)) {
                        passed.add(word)
                        continue@words
                    }
                }
                unpassed.add(word)
            }
            sorted.addAll(unpassed)
            sorted.addAll(passed)
        } catch (e: Exception) {
        }
        return sorted
    }
    return data
}

fun spToPx(sp: Float, context: Context): Int {
    // The float result is truncated: 10 sp at a scaled density of 2.5 gives 25 px, and a result of
    // 10.9 px becomes 10.
    return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.resources.displayMetrics).toInt()
}

fun dipToPx(dp: Float, context: Context): Int {
    // Float-dp counterpart of dpToPx, with its arguments in the opposite order.
    return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.resources.displayMetrics).toInt()
}

fun speakText(text: String, speech: TextToSpeech?) {
    if (speech == null) {
        return
    }
    try {
        // The slower rate is set on the shared engine on every call, so it also applies to
        // anything this engine speaks later.
        speech.setSpeechRate(0.65f)
        // QUEUE_FLUSH drops whatever is speaking or queued and starts this text at once.
        speech.speak(text, TextToSpeech.QUEUE_FLUSH, null, null)
    } catch (finalex: Exception) {
    }
}

fun getWellDoneMessage(userLanguage: String): String {
    // "cnt" and "cns" share one string; "en" and unknown codes give "Well done".
    return when (userLanguage) {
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
}

// Counts the non-empty lines of an asset file that are not "//" comments.
fun countAssetLines(context: Context, fileName: String): Int {
    val path = "data/$fileName"
    val inputStream = context.assets.open(path)
    val reader = BufferedReader(inputStream.reader())
    val lines = reader.use { it.readLines() }
    // Uses the same skip rule as loadTopicItems, so for a topic file the count equals the size of
    // that loader's list. countAssetEntries below has the same body.
    return lines.count { it.isNotEmpty() && !it.trim().startsWith("//") }
}

/**
 * Items of the topic's asset file, found through topicToFileName. Same as loadShapesWords.
 */
fun loadSeaAnimalsWords(context: Context, topic: String): ArrayList<VocabEntry> {
    return loadTopicItems(context, topicToFileName(topic), topic)
}

/**
 * Lists 52 topics and sorts them by category, ignoring case. sortedWith is stable, so topics
 * within one category keep the order in which they are added here.
 */
fun getAllTopics(): ArrayList<TopicSummary> {
    val allTopics = ArrayList<TopicSummary>()

    allTopics.add(TopicSummary(LocalizedTopic.Alphabet))
    allTopics.add(TopicSummary(LocalizedTopic.Numbers))
    allTopics.add(TopicSummary(LocalizedTopic.Shapes))
    allTopics.add(TopicSummary(LocalizedTopic.Colors))
    allTopics.add(TopicSummary(LocalizedTopic.DaysOfWeek))
    allTopics.add(TopicSummary(LocalizedTopic.Months))
    allTopics.add(TopicSummary(LocalizedTopic.BodyParts))
    allTopics.add(TopicSummary(LocalizedTopic.Family))
    allTopics.add(TopicSummary(LocalizedTopic.Animals))
    allTopics.add(TopicSummary(LocalizedTopic.Insects))
    allTopics.add(TopicSummary(LocalizedTopic.Emotions))
    allTopics.add(TopicSummary(LocalizedTopic.Fruits))
    allTopics.add(TopicSummary(LocalizedTopic.Food))
    allTopics.add(TopicSummary(LocalizedTopic.Drinks))
    allTopics.add(TopicSummary(LocalizedTopic.Vegetables))
    allTopics.add(TopicSummary(LocalizedTopic.Nature))
    allTopics.add(TopicSummary(LocalizedTopic.Flowers))
    allTopics.add(TopicSummary(LocalizedTopic.Transport))
    allTopics.add(TopicSummary(LocalizedTopic.Technology))
    allTopics.add(TopicSummary(LocalizedTopic.ClothesAndAccessories))
    allTopics.add(TopicSummary(LocalizedTopic.Sport))
    allTopics.add(TopicSummary(LocalizedTopic.Appliances))
    allTopics.add(TopicSummary(LocalizedTopic.Bathroom))
    allTopics.add(TopicSummary(LocalizedTopic.LivingRoom))
    allTopics.add(TopicSummary(LocalizedTopic.Verbs))
    allTopics.add(TopicSummary(LocalizedTopic.Occupations))
    allTopics.add(TopicSummary(LocalizedTopic.School))
    allTopics.add(TopicSummary(LocalizedTopic.Graduation))
    allTopics.add(TopicSummary(LocalizedTopic.Places))
    allTopics.add(TopicSummary(LocalizedTopic.Kitchen))
    allTopics.add(TopicSummary(LocalizedTopic.Weather))
    allTopics.add(TopicSummary(LocalizedTopic.Flags))
    allTopics.add(TopicSummary(LocalizedTopic.Health))
    allTopics.add(TopicSummary(LocalizedTopic.Medicine))
    allTopics.add(TopicSummary(LocalizedTopic.Christmas))
    allTopics.add(TopicSummary(LocalizedTopic.Easter))
    allTopics.add(TopicSummary(LocalizedTopic.Halloween))
    allTopics.add(TopicSummary(LocalizedTopic.MusicalInstruments))
    allTopics.add(TopicSummary(LocalizedTopic.ChildrenBedroom))
    allTopics.add(TopicSummary(LocalizedTopic.CleaningSupplies))
    allTopics.add(TopicSummary(LocalizedTopic.Containers))
    allTopics.add(TopicSummary(LocalizedTopic.SpecialEvents))
    allTopics.add(TopicSummary(LocalizedTopic.Stationery))
    allTopics.add(TopicSummary(LocalizedTopic.Tools))
    allTopics.add(TopicSummary(LocalizedTopic.Landform))
    allTopics.add(TopicSummary(LocalizedTopic.Camping))
    allTopics.add(TopicSummary(LocalizedTopic.Winter))
    allTopics.add(TopicSummary(LocalizedTopic.Plants))
    allTopics.add(TopicSummary(LocalizedTopic.SeaAnimals))
    allTopics.add(TopicSummary(LocalizedTopic.Toys))
    allTopics.add(TopicSummary(LocalizedTopic.Shops))
    allTopics.add(TopicSummary(LocalizedTopic.AmusementPark))

    return ArrayList(allTopics.sortedWith(Comparator { lesson1, lesson2 ->
        val category1 = lesson1.category.lowercase(Locale.ROOT)
        val category2 = lesson2.category.lowercase(Locale.ROOT)
        compareValues(category1, category2)
    }))
}

fun String.fromHtml(): Spanned =
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        Html.fromHtml(this, Html.FROM_HTML_MODE_LEGACY)
    } else {
        @Suppress("DEPRECATION")
        Html.fromHtml(this)
    }

// Counts the non-empty lines of an asset file that are not "//" comments.
fun countAssetEntries(context: Context, fileName: String): Int {
    val path = "data/$fileName"
    val inputStream = context.assets.open(path)
    val reader = BufferedReader(inputStream.reader())
    val lines = reader.use { it.readLines() }
    return lines.count { it.isNotEmpty() && !it.trim().startsWith("//") }
}

fun loadShapesWords(context: Context, topic: String): ArrayList<VocabEntry> {
    return loadTopicItems(context, topicToFileName(topic), topic)
}

/**
 * Word and VocabEntry name the same type, as do Topic and LocalizedTopic, so lists declared with
 * either element name are interchangeable.
 */
typealias Word = VocabEntry
typealias Topic = LocalizedTopic

/** The word list file of a topic under data/, e.g. "DaysOfWeek" -> "daysofweek.txt". */
fun topicToFileName(topic: String): String = topic.trim().lowercase(Locale.ROOT) + ".txt"

/**
 * One-line wrappers that behave exactly like the block-bodied loaders above.
 */
fun loadAlphabetWords(context: Context, topic: String): ArrayList<VocabEntry> = loadTopicItems(context, topicToFileName(topic), topic)
fun loadSportWords(context: Context, topic: String): ArrayList<VocabEntry> = loadTopicItems(context, topicToFileName(topic), topic)
fun loadSolarSystemWords(context: Context, topic: String): ArrayList<VocabEntry> = loadTopicItems(context, topicToFileName(topic), topic)
fun loadTopicFairyTales(context: Context, topic: String): ArrayList<VocabEntry> = loadTopicItems(context, topicToFileName(topic), topic)
fun loadSpecialEventsWords(context: Context, topic: String): ArrayList<VocabEntry> = loadTopicItems(context, topicToFileName(topic), topic)
fun loadShopsWords(context: Context, topic: String): ArrayList<VocabEntry> = loadTopicItems(context, topicToFileName(topic), topic)
fun loadAmusementParkWords(context: Context, topic: String): ArrayList<VocabEntry> = loadTopicItems(context, topicToFileName(topic), topic)

/**
 * The result is truncated: 130 dp at density 2.75 gives 357.5, returned as 357.
 */
fun dpToPx(context: Context, dp: Int): Int =
    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp.toFloat(), context.resources.displayMetrics).toInt()

/** Two digits at least, as sticker names use them: 7 gives "07". */
fun padNumber(n: Int): String = String.format("%02d", n)

/** True when every given runtime permission is granted. */
fun hasPermissions(context: Context, vararg permissions: String): Boolean =
    permissions.all { androidx.core.content.ContextCompat.checkSelfPermission(context, it) == android.content.pm.PackageManager.PERMISSION_GRANTED }

// ===== Learning Course =====
fun loadCourse(context: Context): ArrayList<VocabMapForm.VocabMapItem> {
    // Reads data/vocab_course/_course.txt into map items. Each kept line needs at least nine "|"
    // fields. Fields 0 and 1 are parsed as Int, and a non-number throws NumberFormatException.
    // Fields 2 to 5 are strings, 6 and 7 become the left and right subtitles, and 8 holds the
    // translations.
    val result = ArrayList<VocabMapForm.VocabMapItem>()
    var line: String
    val inputStream = context.assets.open("data/vocab_course/_course.txt")
    val iStreamReader = InputStreamReader(inputStream, Charsets.UTF_8)
    val bReader = BufferedReader(iStreamReader, 8192)
    // Read all lines, then close the reader
    val lines = bReader.use { it.readLines() }

    // Read every line
    var isOdd = true
    for (line_tmp in lines) {
        line = line_tmp.trim()

        // Skip empty lines or comment lines (starting with //)
        if (line_tmp.length <= 0 || line.startsWith("//")) {
            continue
        }
        val aPartItems = line.split("|")
        val translations = HashMap<String, String>()
        // Translations are "%"-separated key=text pairs stored untrimmed, so "fr=A%de=B" maps fr
        // to "A" and de to "B". A repeated key keeps its last text, and a pair without "=" throws.
        val translationPairs = aPartItems[8].split("%")
        for (translationPair in translationPairs) {
            val keyAndText = translationPair.split("=")
            translations.put(keyAndText[0], keyAndText[1])
        }
        // Lines alternate between node code 1 and node code 2, starting with 1
        var code = 2
        if (isOdd) {
            code = 1
        }
        val entry = VocabMapForm.VocabMapItem(
                aPartItems[0].toInt(),
                aPartItems[1].toInt(),
                aPartItems[2],
                aPartItems[3],
                aPartItems[4],
                aPartItems[5],
                code,
                "",
                "",
                translations)
        if (aPartItems.size >= 7) {
            entry.leftSubtitle = aPartItems[6]
        }
        if (aPartItems.size >= 8) {
            entry.rightSubtitle = aPartItems[7]
        }
        // isOdd flips only for kept lines, so comment and empty lines don't change which code the
        // next item gets.
        isOdd = !isOdd
        result.add(entry)
    }
    return result
}
