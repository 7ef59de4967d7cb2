package app.quiz

import com.ixtebex.frenchforkid.funnyui.VocabMapForm
import android.content.Context
import java.io.BufferedReader
import java.io.InputStreamReader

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
