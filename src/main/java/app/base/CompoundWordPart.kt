package app.base

/** One part offered for a compound word: the word, its picture and sound. */
class CompoundWordPart(private val word: String, private val image: String, val audio: String) {
    /**
     * The word and picture are read through these methods; audio is a public property.
     */
    fun word() = word
    fun imageFile() = image
}
