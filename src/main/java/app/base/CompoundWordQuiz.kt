package app.base

/** A compound word, its picture and sound, and the parts to build it from (two right, two not). */
class CompoundWordQuiz(val word: String, private val image: String, private val audio: String, private val parts: ArrayList<CompoundWordPart>) {
    /**
     * Hands out the stored list itself, so changes made by callers alter this quiz.
     */
    fun parts() = parts
    fun imageFile() = image
    fun audioFile() = audio
}
