package app.quiz

import android.graphics.Bitmap

/** One piece of a split picture, and whether it is in its place. */
class PuzzlePart(private val partId: Int, private val image: Bitmap, private var placed: Boolean) {
    fun id() = partId
    fun bitmap() = image
    fun isPlaced() = placed
    /**
     * This is the only changing state; the id and bitmap are fixed at construction.
     */
    fun setPlaced(value: Boolean) { placed = value }
}
