package app.quiz

import android.content.Context
import com.daimajia.androidanimations.library.Techniques
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import java.util.Collections

// Top-level quiz helpers: loading word, phrase and expression lists from bundled assets,
// localized value lookup and shared animation settings.

private var lessonState: LessonState? = null
/**
 * These are shared enter and exit animations, exposed read-only through the getters below, so
 * every screen uses the same slide and bounce directions.
 */
private val animationTechnique: Techniques = Techniques.BounceInLeft
private val bounceInRight: Techniques = Techniques.BounceInRight
private val exitAnimation: Techniques = Techniques.SlideOutLeft
private val exitRightTechnique: Techniques = Techniques.SlideOutRight

fun loadVocabTopic(context: Context, number: Int): ArrayList<VocabEntry> {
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
    // An unmapped number gives an empty file name, so this opens the "vocab_course/" directory
    // path itself. Valid numbers run from 1 to 80, and 31 and 32 map to nature_3 and nature_2
    // respectively.
    return readVocabItems(context, "vocab_course/" + file, file)
}

fun loadTopicSet(pActivity: Context, topic: String): ArrayList<VocabEntry> {
    return loadTopicItems(pActivity, topicToFileName(topic), topic)
}

fun loadTopicList(pActivity: Context, topic: String): ArrayList<VocabEntry> {
    return loadTopicItems(pActivity, topicToFileName(topic), topic)
}

fun loadTopicGroup(pActivity: Context, topic: String): ArrayList<VocabEntry> {
    return loadTopicItems(pActivity, topicToFileName(topic), topic)
}

fun loadTopicRows(pActivity: Context, topic: String): ArrayList<VocabEntry> {
    return loadTopicItems(pActivity, topicToFileName(topic), topic)
}

fun loadTopicCards(pActivity: Context, topic: String): ArrayList<VocabEntry> {
    return loadTopicItems(pActivity, topicToFileName(topic), topic)
}

fun loadTopicEntries(pActivity: Context, topic: String): ArrayList<VocabEntry> {
    return loadTopicItems(pActivity, topicToFileName(topic), topic)
}

fun loadTopicItems(context: Context,
                   fileName: String, topic: String): ArrayList<VocabEntry> {
    val linesArray: MutableList<String> = ArrayList()
    val topicDir = "data/"
    // The path is relative to the assets root. A missing file throws IOException to the caller,
    // because only the reader is closed by use.
    val inputStream = context.assets.open(topicDir + fileName)
    val reader = BufferedReader(InputStreamReader(inputStream, Charsets.UTF_8))
    linesArray.addAll(reader.use { it.readLines() })
    val topics = ArrayList<VocabEntry>()
    val iterator = linesArray.iterator()
    while (iterator.hasNext()) {
        val line = iterator.next()
        // Blank lines and lines starting with "//" are skipped. Every other line needs at least
        // four '|'-separated fields, or parts[3] throws IndexOutOfBoundsException and the whole
        // load fails.
        if ((line.isNotEmpty() && !line.trim().startsWith("//"))) {
            val parts = line.trim().split("|")
            val vocabEntry = VocabEntry(context, parts[0].trim(),
                    parts[1].trim(),
                    parts[2].trim(), parts[3].trim())
            vocabEntry.setTopic(topic)
            if (parts.size >= 5) {
                // optional translations as lang=value pairs separated by '&'
                val readingData = parts[4].trim().split("&")
                val iiterator = readingData.iterator()
                while (iiterator.hasNext()) {
                    // Each pair must contain '=', or langData[1] throws. Codes are matched
                    // case-insensitively, values are stored untrimmed, and unknown codes are
                    // silently ignored.
                    val langData = iiterator.next().split("=")
                    val lang = langData[0].trim()
                    if (lang.equals("pl", ignoreCase = true)) vocabEntry.setPl(langData[1]) else if (lang.equals("es", true)) vocabEntry.setEs(langData[1]) else if (lang.equals("fr", true)) vocabEntry.setFr(langData[1]) else if (lang.equals("vi", true)) vocabEntry.setVi(langData[1]) else if (lang.equals("ar", true)) vocabEntry.setAr(langData[1]) else if (lang.equals("id", true)) vocabEntry.setId(langData[1]) else if (lang.equals("ru", true)) vocabEntry.setRu(langData[1]) else if (lang.equals("de", true)) vocabEntry.setDe(langData[1]) else if (lang.equals("pt", true)) vocabEntry.setPt(langData[1]) else if (lang.equals("ja", true)) vocabEntry.setJa(langData[1]) else if (lang.equals("ko", true)) vocabEntry.setKo(langData[1]) else if (lang.equals("it", true)) vocabEntry.setIt(langData[1]) else if (lang.equals("tr", true)) vocabEntry.setTr(langData[1]) else if (lang.equals("ms", true)) vocabEntry.setMs(langData[1]) else if (lang.equals("th", true)) vocabEntry.setTh(langData[1]) else if (lang.equals("po", true)) vocabEntry.setPo(langData[1]) else if (lang.equals("nl", true)) vocabEntry.setNl(langData[1]) else if (lang.equals("sv", true)) vocabEntry.setSv(langData[1]) else if (lang.equals("ro", true)) vocabEntry.setRo(langData[1]) else if (lang.equals("hi", true)) vocabEntry.setHi(langData[1]) else if (lang.equals("cs", true)) vocabEntry.setCs(langData[1]) else if (lang.equals("cns", true)) vocabEntry.setCns(langData[1]) else if (lang.equals("cnt", true)) vocabEntry.setCnt(langData[1]) else if (lang.equals("nb", true)) vocabEntry.setNb(langData[1]) else if (lang.equals("gr", true)) vocabEntry.setGr(langData[1]) else if (lang.equals("da", true)) vocabEntry.setDa(langData[1]) else if (lang.equals("fi", true)) vocabEntry.setFi(langData[1]) else if (lang.equals("he", true)) vocabEntry.setHe(langData[1]) else if (lang.equals("bn", true)) vocabEntry.setBn(langData[1]) else if (lang.equals("uk", true)) vocabEntry.setUk(langData[1]) else if (lang.equals("hu", true)) vocabEntry.setHu(langData[1])
                }
            }
            topics.add(vocabEntry)
        }
    }
    return topics
}

@Throws(IOException::class)
fun loadExpressionCourse(context: Context, lessonNumber: Int): ArrayList<ExpressionEntry> {
    val loadFileName = lessonFileName(lessonNumber)
    val linesArray = ArrayList<ExpressionEntry>()
    val topicDir = "data/expression_course/"
    // A missing asset throws IOException out of this function, as declared above. Unlike the
    // localized readers, it is not caught here.
    val inputStream = context.assets.open(topicDir + loadFileName)
    val lines = inputStream.bufferedReader().use { it.readLines() }
    for (line in lines) {
        if (line.isNotEmpty() && !line.trim().startsWith("//")) {
            val expressionLine = line.trim().split("|")
            // Lines need at least four '|' fields. The literal 0 is passed as the fourth
            // constructor argument for every entry.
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
    // field is kept. The other ExpressionEntry fields are left empty.
    val loadFileName = lessonFileName(lessonNumber) + ".q"
    val linesArray = ArrayList<ExpressionEntry>()
    val topicDir = "data/expression_course/"
    val inputStream = context.assets.open(topicDir + loadFileName)
    val lines = inputStream.bufferedReader().use { it.readLines() }
    for (line in lines) {
        if (line.isNotEmpty() && !line.trim().startsWith("//")) {
            val expressionLine = line.trim().split("|")
            linesArray.add(ExpressionEntry(expressionLine[0].trim(), "", "", 0, ""))
        }
    }
    return linesArray
}

/**
 * This returns count distinct values drawn from start..end inclusive, in random order. For
 * example, start=0, end=9, count=3 might give [7, 2, 5]. count must not exceed end - start + 1, or
 * list[index] throws.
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
 * This returns the file-level lessonState. Nothing in this file assigns it, so the result stays
 * null unless it is set elsewhere in this file.
 */
fun instance(): LessonState? {
    return lessonState
}

val bounceInLeft: Techniques
    get() = animationTechnique
val bounceInRightTechnique: Techniques
    get() = bounceInRight
val slideOutLeft: Techniques
    get() = exitAnimation
val slideOutRight: Techniques
    get() = exitRightTechnique

fun readLocalizedValuesOrDefault(ctx: Context, fileName: String, language: String, keys: ArrayList<String>,
                                 valDefault: ArrayList<String>): ArrayList<String> {
    try {
        val retrivedValues = ArrayList<String>()
        val text = readAssetText(ctx, fileName)
        // A file saved with CRLF endings leaves '\r' on each line. Keys and values are trimmed,
        // but the language field entry_name[0] is not, so a language on a line by itself would not
        // match.
        val lines = text.split("\n")
        // take lang line
        for (line in lines) {
            val entry_name = line.split("|")
            // A line with no '|' gives a one-element split, so entry_name[1] would throw. That is
            // caught below, and the whole lookup then falls back to valDefault, even if a later
            // line matches.
            if (language == entry_name[0]) {
                // if found
                val values = entry_name[1].split("^")
                // for each key, get value
                for (ix in keys.indices) {
                    val key = keys[ix]
                    // keys and valDefault must be index-aligned and at least as long as each
                    // other. A key missing from the language line keeps its default, and the first
                    // case-insensitive match wins.
                    var retrivedValue = valDefault[ix]
                    for (str in values) {
                        val key_value = str.split("=")
                        val curKey = key_value[0].trim()
                        if (key.equals(curKey, ignoreCase = true)) {
                            retrivedValue = key_value[1].trim()
                            break
                        }
                    }
                    retrivedValues.add(retrivedValue)
                }
                // This never differs in practice, since one value is added per key. It only trips
                // when keys and valDefault have different lengths.
                if (retrivedValues.size != valDefault.size) return valDefault
                return retrivedValues
            }
        }
    } catch (e: Exception) {
        // unreadable or malformed file: fall back to the defaults
    }
    return valDefault
}

fun readLocalizedValues(ctx: Context, fileName: String, language: String, keys: ArrayList<String>): ArrayList<String> {
    try {
        val retrivedValues = ArrayList<String>()
        val text = readAssetText(ctx, fileName)
        val lines = text.split("\n")
        val DEFAULT_VALUES = ArrayList<String>()
        // take lang line
        for (line in lines) {
            val entry_name = line.split("|")
            // Any language other than "en" must come after the "en" line in the file, because
            // missing keys fall back to DEFAULT_VALUES[ix], which only the "en" line fills. If the
            // "en" line is missing or comes later, the lookup throws and the catch returns an
            // empty list.
            if (language != "en" && language == entry_name[0]) { // ignore en version
                // if found
                val values = entry_name[1].split("^")
                // for each key, get value
                for (ix in keys.indices) {
                    val key = keys[ix]
                    var retrivedValue: String? = null
                    for (str in values) {
                        val key_value = str.split("=")
                        val curKey = key_value[0].trim()
                        if (key.equals(curKey, ignoreCase = true)) {
                            retrivedValue = key_value[1].trim()
                            break
                        }
                    }
                    retrivedValues.add(retrivedValue ?: DEFAULT_VALUES[ix])
                }
                // The sizes differ when the "en" line had fewer matching keys than requested. In
                // that case the partial "en" list is returned instead of a list that would
                // misalign values with keys.
                if (retrivedValues.size != DEFAULT_VALUES.size) return DEFAULT_VALUES
                return retrivedValues
            } else if ("en" == entry_name[0]) { // if en take default values
                // if found
                val values = entry_name[1].split("^")
                // for each key, get value
                for (key in keys) {
                    for (str in values) {
                        val key_value = str.split("=")
                        val curKey = key_value[0].trim()
                        if (key.equals(curKey, ignoreCase = true)) {
                            val retrivedValue = key_value[1].trim()
                            DEFAULT_VALUES.add(retrivedValue)
                            break
                        }
                    }
                }
            }
        }
        // This is reached when language is "en", or when no line matched language. It holds the
        // "en" values, one per key found, so it can be shorter than keys, or empty if there is no
        // "en" line.
        return DEFAULT_VALUES
    } catch (e: Exception) {
        // unreadable or malformed file: fall back to an empty list
    }
    return ArrayList()
}
