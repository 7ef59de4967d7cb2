package app.quiz

import android.content.Context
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
import com.daimajia.androidanimations.library.Techniques
import com.ixtebex.frenchforkid.funnyui.VocabMapForm

import java.io.BufferedReader
import java.io.InputStreamReader
import java.util.HashMap

/**
 * The drawable is scaled to widthSize by heightSize before it becomes the button background.
 */
fun loadButtonBackground(context: Context, btn: Button, drawableID: Int, widthSize: Int, heightSize: Int) {
    // Use Glide to load the drawable and apply it as the button's background
    val requestBuilder = Glide.with(context)
            .asDrawable()
            .load(drawableID)
            .override(widthSize, heightSize)
    requestBuilder.addListener(object : RequestListener<Drawable> {
        // Returning true marks the load as handled, so Glide does not deliver it to any target;
        // the background is set here by hand, which is why submit() needs no target.
        override fun onResourceReady(resource: Drawable, model: Any, target: Target<Drawable>?, dataSource: DataSource, isFirstResource: Boolean): Boolean {
            // Runs on whatever thread Glide calls the listener on; the background is only ever set
            // from this callback.
            btn.background = resource
            return true
        }

        // Returning false lets Glide run its normal failure handling; the button keeps its current
        // background.
        override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>, isFirstResource: Boolean): Boolean {
            return false
        }
    })
            .submit()
}

// Load an image into an ImageButton using Glide
fun loadImageButton(context: Context, imageButton: ImageButton?, imageName: String, _widthDP: Int, _heightDP: Int) {
    try {
        // imageName is given without extension; ".png" is added and the file is read from the app
        // assets under images/vocab.
        val fullPath = "file:///android_asset/images/vocab/$imageName.png"
        Glide.with(context)
                .load(Uri.parse(fullPath))
                .apply(RequestOptions()
                        .error(R.drawable.icon_picture_no)
                        .placeholder(R.drawable.icon_picture_no)
                        .override(_widthDP, _heightDP))
                .into(imageButton!!)
    } catch (e: Exception) {
        // Ignore
    }
}

// Load an image into an ImageView using Glide
fun loadVocabImage(context: Context, imageView: ImageView?, imageName: String) {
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
fun loadVocabImageSized(context: Context, imageView: ImageView?, imageName: String, widthDP: Int, heightDP: Int) {
    try {
        val fullPath = "file:///android_asset/images/vocab/$imageName.png"
        Glide.with(context)
                .load(Uri.parse(fullPath))
                .apply(RequestOptions()
                        .error(R.drawable.icon_picture_no)
                        .placeholder(R.drawable.icon_picture_no)
                        .override(widthDP, heightDP))
                .into(imageView!!)
    } catch (e: Exception) {
        // Ignore
    }
}

// Map topic name → image file name
fun topicImageFileName(topic: String): String {
    // Matching ignores case, so "family" and "FAMILY" both map; any other topic gives an empty
    // string.
    return if (topic.lowercase() == "PartsOfHorse".lowercase()) "parts_of_horse.png" else if (topic.lowercase() == "Family".lowercase()) "family.png" else if (topic.lowercase() == "SolarSystem".lowercase()) "solar_system.png" else ""
}

// Map topic name → image folder name
fun topicImageFolder(topic: String): String {
    // Same topics and case rule as topicImageFileName; unknown topics give an empty string.
    return if (topic.lowercase() == "PartsOfHorse".lowercase()) "horse" else if (topic.lowercase() == "Family".lowercase()) "family" else if (topic.lowercase() == "SolarSystem".lowercase()) "solarsystem" else ""
}

private var count = 0
private var statusFlag = false
private var mLearningTechniques: LearningTechniques? = null

/**
 * Exposed read-only through getLanguageCodes().
 */
private val languageCodes = setOf("vi", "es", "pt", "fr", "de", "tr", "it")
private val animationTechnique = Techniques.BounceInLeft

fun getLanguageCodes(): Set<String> {
    return languageCodes
}

fun readVocabItems(context: Context, fileName: String, topic: String): ArrayList<VocabEntry> {
    val result = ArrayList<VocabEntry>()
    val fullFileName = "data/$fileName"
    var line: String
    // Opening a missing asset throws IOException, which is not caught here and reaches the caller.
    val inputStream = context.assets.open(fullFileName)
    val iStreamReader = InputStreamReader(inputStream, Charsets.UTF_8)
    val bReader = BufferedReader(iStreamReader, 8192)
    // Read all lines, then close the reader
    val str = bReader.use { it.readLines() }
    for (line_tmp in str) {
        line = line_tmp.trim()

        // Skip empty lines or comment lines (starting with //)
        if (line_tmp.length <= 0 || line.startsWith("//")) {
            continue
        }
        // Fields are separated by "|". The first four are required; a line with fewer throws
        // IndexOutOfBoundsException and aborts the whole read.
        val aPartItems = line.split("|")
        val newQ = VocabEntry(context,
                aPartItems[0].trim(),
                aPartItems[1].trim(),
                aPartItems[2].trim(),
                aPartItems[3].trim())
        newQ.setTopic(topic)
        // An optional fifth field holds translations as "code=text&code=text".
        if (aPartItems.size >= 5) {
            // Get the language-specific forms
            val aPartItems2 = aPartItems[4].trim().split("&")
            for (aPartItem2 in aPartItems2) {
                // Only the code is trimmed; the translated text is passed on exactly as written
                // after "=". A pair with no "=" throws IndexOutOfBoundsException.
                val aPartItems3 = aPartItem2.split("=")
                // Codes match without regard to case; a code not listed here is skipped silently.
                when {
                    aPartItems3[0].trim().equals("pl", ignoreCase = true) -> {
                        newQ.setPolish(aPartItems3[1])
                    }

                    aPartItems3[0].trim().equals("es", ignoreCase = true) -> {
                        newQ.setSpanish(aPartItems3[1])
                    }

                    aPartItems3[0].trim().equals("fr", ignoreCase = true) -> {
                        newQ.setFrench(aPartItems3[1])
                    }

                    aPartItems3[0].trim().equals("vi", ignoreCase = true) -> {
                        newQ.setVietnamese(aPartItems3[1])
                    }

                    aPartItems3[0].trim().equals("ar", ignoreCase = true) -> {
                        newQ.setArabic(aPartItems3[1])
                    }

                    aPartItems3[0].trim().equals("id", ignoreCase = true) -> {
                        newQ.setIndonesian(aPartItems3[1])
                    }

                    aPartItems3[0].trim().equals("ru", ignoreCase = true) -> {
                        newQ.setRussian(aPartItems3[1])
                    }

                    aPartItems3[0].trim().equals("de", ignoreCase = true) -> {
                        newQ.setGerman(aPartItems3[1])
                    }

                    aPartItems3[0].trim().equals("pt", ignoreCase = true) -> {
                        newQ.setPortuguese(aPartItems3[1])
                    }

                    aPartItems3[0].trim().equals("ja", ignoreCase = true) -> {
                        newQ.setJapanese(aPartItems3[1])
                    }

                    aPartItems3[0].trim().equals("ko", ignoreCase = true) -> {
                        newQ.setKorean(aPartItems3[1])
                    }

                    aPartItems3[0].trim().equals("it", ignoreCase = true) -> {
                        newQ.setItalian(aPartItems3[1])
                    }

                    aPartItems3[0].trim().equals("tr", ignoreCase = true) -> {
                        newQ.setTurkish(aPartItems3[1])
                    }

                    aPartItems3[0].trim().equals("ms", ignoreCase = true) -> {
                        newQ.setMalay(aPartItems3[1])
                    }

                    aPartItems3[0].trim().equals("th", ignoreCase = true) -> {
                        newQ.setThai(aPartItems3[1])
                    }

                    aPartItems3[0].trim().equals("po", ignoreCase = true) -> {
                        newQ.setPo(aPartItems3[1])
                    }

                    aPartItems3[0].trim().equals("nl", ignoreCase = true) -> {
                        newQ.setDutch(aPartItems3[1])
                    }

                    aPartItems3[0].trim().equals("sv", ignoreCase = true) -> {
                        newQ.setSwedish(aPartItems3[1])
                    }

                    aPartItems3[0].trim().equals("ro", ignoreCase = true) -> {
                        newQ.setRomanian(aPartItems3[1])
                    }

                    aPartItems3[0].trim().equals("hi", ignoreCase = true) -> {
                        newQ.setHindi(aPartItems3[1])
                    }

                    aPartItems3[0].trim().equals("cs", ignoreCase = true) -> {
                        newQ.setCzech(aPartItems3[1])
                    }

                    aPartItems3[0].trim().equals("cns", ignoreCase = true) -> {
                        newQ.setChineseSimplified(aPartItems3[1])
                    }

                    aPartItems3[0].trim().equals("cnt", ignoreCase = true) -> {
                        newQ.setChineseTraditional(aPartItems3[1])
                    }

                    aPartItems3[0].trim().equals("nb", ignoreCase = true) -> {
                        newQ.setNorwegian(aPartItems3[1])
                    }

                    aPartItems3[0].trim().equals("gr", ignoreCase = true) -> {
                        newQ.setGreek(aPartItems3[1])
                    }

                    aPartItems3[0].trim().equals("da", ignoreCase = true) -> {
                        newQ.setDanish(aPartItems3[1])
                    }

                    aPartItems3[0].trim().equals("fi", ignoreCase = true) -> {
                        newQ.setFinnish(aPartItems3[1])
                    }

                    aPartItems3[0].trim().equals("he", ignoreCase = true) -> {
                        newQ.setHebrew(aPartItems3[1])
                    }

                    aPartItems3[0].trim().equals("bn", ignoreCase = true) -> {
                        newQ.setBengali(aPartItems3[1])
                    }

                    aPartItems3[0].trim().equals("uk", ignoreCase = true) -> {
                        newQ.setUkrainian(aPartItems3[1])
                    }

                    aPartItems3[0].trim().equals("hu", ignoreCase = true) -> {
                        newQ.setHungarian(aPartItems3[1])
                    }
                }
            }
        }
        // Entries that report themselves empty are dropped, so the list can be shorter than the
        // count of data lines.
        if (!newQ.isEmpty()) {
            result.add(newQ)
        }
    }
    return result
}

/**
 * All the loadTopic functions read the same file for a given topic and return the same kind of
 * list.
 */
fun loadTopicWords(pActivity: Context, topic: String): ArrayList<VocabEntry> {
    val fileName = topicToFileName(topic)
    return loadTopicItems(pActivity, fileName, topic)
}

fun loadTopicSentences(pActivity: Context, topic: String): ArrayList<VocabEntry> {
    val fileName = topicToFileName(topic)
    return loadTopicItems(pActivity, fileName, topic)
}

fun loadTopicPhrases(pActivity: Context, topic: String): ArrayList<VocabEntry> {
    val fileName = topicToFileName(topic)
    return loadTopicItems(pActivity, fileName, topic)
}

fun loadTopicNouns(pActivity: Context, topic: String): ArrayList<VocabEntry> {
    val fileName = topicToFileName(topic)
    return loadTopicItems(pActivity, fileName, topic)
}

fun loadTopicVerbs(pActivity: Context, topic: String): ArrayList<VocabEntry> {
    val fileName = topicToFileName(topic)
    return loadTopicItems(pActivity, fileName, topic)
}

fun loadTopicAdjectives(pActivity: Context, topic: String): ArrayList<VocabEntry> {
    val fileName = topicToFileName(topic)
    return loadTopicItems(pActivity, fileName, topic)
}

fun loadTopicDialogs(pActivity: Context, topic: String): ArrayList<VocabEntry> {
    val fileName = topicToFileName(topic)
    return loadTopicItems(pActivity, fileName, topic)
}

// ===== Learning Course =====
fun loadCourse(context: Context): ArrayList<VocabMapForm.VocabMapItem> {
    val result = ArrayList<VocabMapForm.VocabMapItem>()
    var line: String
    // The course file path is fixed; the same missing-asset and closing rules as readVocabItems
    // apply.
    val inputStream = context.assets.open("data/vocab_course/_course.txt")
    val iStreamReader = InputStreamReader(inputStream, Charsets.UTF_8)
    val bReader = BufferedReader(iStreamReader, 8192)
    // Read all lines, then close the reader
    val str = bReader.use { it.readLines() }

    // Read every line
    var isOdd = true
    for (line_tmp in str) {
        line = line_tmp.trim()

        // Skip empty lines or comment lines (starting with //)
        if (line_tmp.length <= 0 || line.startsWith("//")) {
            continue
        }
        val aPartItems = line.split("|")
        val urlIDs = HashMap<String, String>()
        // The ninth field (index 8) is required and holds "key=value" pairs joined by "%". A
        // repeated key keeps its last value, since HashMap.put replaces.
        val urlItems = aPartItems[8].split("%")
        for (urlItem in urlItems) {
            val aTmp = urlItem.split("=")
            urlIDs.put(aTmp[0], aTmp[1])
        }
        // Lines alternate between node code 1 and node code 2, starting with 1
        var code = 2
        if (isOdd) {
            code = 1
        }
        val newQ = VocabMapForm.VocabMapItem(
                aPartItems[0].toInt(),
                aPartItems[1].toInt(),
                aPartItems[2],
                aPartItems[3],
                aPartItems[4],
                aPartItems[5],
                code,
                "",
                "",
                urlIDs)
        if (aPartItems.size >= 7) {
            newQ.setLeftSubtitle(aPartItems[6])
        }
        if (aPartItems.size >= 8) {
            newQ.setRightSubtitle(aPartItems[7])
        }
        // Flipped after each item so the next data line takes the other code.
        isOdd = !isOdd
        result.add(newQ)
    }
    return result
}

/**
 * Lessons are numbered 1 to 19 and must stay in step with courseTitle; any other number gives an
 * empty string.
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
    // Mode 0 is MODE_PRIVATE. The flag is stored under a separate key for each versionName, so
    // each version has its own value.
    val editor: SharedPreferences.Editor = context.getSharedPreferences("VocabCourseNewSign", 0).edit()
    editor.putBoolean("VocabCourseNewSign_Value_$versionName", value)
    // commit() writes synchronously and blocks the calling thread until the value is saved.
    editor.commit()
}

/**
 * Titles follow the same 1 to 19 numbering as lessonFileName; any other number gives an empty
 * string.
 */
fun courseTitle(lessonNumber: Int): String {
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

fun getCount(): Int {
    return count
}
