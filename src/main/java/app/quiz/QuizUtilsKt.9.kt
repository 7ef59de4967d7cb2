package app.quiz

import android.content.Context
import android.os.Build
import android.text.Html
import android.text.Spanned
import java.io.BufferedReader
import java.util.Locale

private var cache: LessonState? = null

// Counts the non-empty lines of an asset file that are not "//" comments.
fun countAssetLines(context: Context, fileName: String): Int {
    val path = "data/$fileName"
    // Paths are relative to the "data" folder in assets. A missing file makes open throw, and that
    // is not caught here.
    val inputStream = context.assets.open(path)
    val reader = BufferedReader(inputStream.reader())
    // use closes the reader, and with it the asset stream, even when reading throws.
    val lines = reader.use { it.readLines() }
    // A line holding only spaces counts, because isNotEmpty is tested before trimming, while a
    // comment line counts even when it is indented. An empty file gives 0.
    return lines.count { it.isNotEmpty() && !it.trim().startsWith("//") }
}

/**
 * Items of the topic's asset file, found through topicToFileName. Same as loadTopicEntriesCopy.
 */
fun loadTopicEntries3(pActivity: Context, topic: String): ArrayList<String> {
    return loadTopicItems(pActivity, topicToFileName(topic), topic)
}

/**
 * Every topic in one list, one TopicSummary per LocalizedTopic. A topic left out of this list
 * never reaches callers.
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

    // Sorts by category only, lowercased with Locale.ROOT so the order stays the same under any
    // device locale. The sort is stable, so topics that share a category keep the order they were
    // added in above.
    return ArrayList(allTopics.sortedWith(Comparator { lesson1, lesson2 ->
        val category1 = lesson1.category.lowercase(Locale.ROOT)
        val category2 = lesson2.category.lowercase(Locale.ROOT)
        compareValues(category1, category2)
    }))
}

/**
 * Spanned form of this string with its HTML markup applied. On API 24 and up it uses
 * FROM_HTML_MODE_LEGACY, which matches what the one-argument call does on older devices, so text
 * renders alike on every version.
 */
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
    // Same rules as countAssetLines: whitespace-only lines count and indented "//" lines do not.
    return lines.count { it.isNotEmpty() && !it.trim().startsWith("//") }
}

fun loadTopicEntriesCopy(pActivity: Context, topic: String): ArrayList<String> {
    return loadTopicItems(pActivity, topicToFileName(topic), topic)
}
