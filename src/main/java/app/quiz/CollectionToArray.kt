/*
 * Copies a collection into an array by walking its iterator. It handles an iterator that yields
 * fewer or more elements than size reported by trimming or growing the result to the count
 * actually read.
 */
@file:JvmName("CollectionToArray")

package app.quiz

private val EMPTY = arrayOfNulls<Any>(0)

fun toArray(collection: Collection<*>): Array<Any?> {
    val size = collection.size
    if (size == 0) return EMPTY

    val iter = collection.iterator()
    if (!iter.hasNext()) return EMPTY

    var os = arrayOfNulls<Any>(size)

    var i = 0
    while (true) {
        os[i++] = iter.next()
        if (i >= os.size) {
            if (!iter.hasNext()) return os
            // Grows by about half: i = 10 gives 31 ushr 1 = 15. If that overflows to a value not
            // above i, the size jumps to Integer.MAX_VALUE - 2, or an error is thrown once i has
            // reached it.
            val newSize = (i * 3 + 1) ushr 1
            val j = if (newSize > i) newSize else if (i < Integer.MAX_VALUE - 2) Integer.MAX_VALUE - 2 else throw OutOfMemoryError()
            os = os.copyOf(j)
        } else if (!iter.hasNext()) {
            // The iterator ended early, for example size 5 but 3 elements read, so the copy is
            // trimmed to 3.
            return os.copyOf(i)
        }
    }
}

/**
 * Like toArray(collection), but fills the given array when it is large enough, else allocates one of the same
 * component type.
 */
fun <T> toArray(collection: Collection<T>, a: Array<T?>): Array<T?>? {
    val size = collection.size
    if (size == 0) {
        if (a.size > 0) a[0] = null
        return a
    }

    val iter = collection.iterator()
    if (!iter.hasNext()) {
        if (a.size > 0) a[0] = null
        return a
    }

    var os = if (size <= a.size) a else {
        @Suppress("UNCHECKED_CAST")
        java.lang.reflect.Array.newInstance(a.javaClass.getComponentType() as Class<T>, size) as Array<T?>
    }

    var i = 0
    while (true) {
        os[i++] = iter.next()
        if (i >= os.size) {
            if (!iter.hasNext()) return os
            // ushr binds looser than * and +, so this is (i * 3 + 1) ushr 1, as in the untyped
            // version.
            val newSize = i * 3 + 1 ushr 1
            val j = if (newSize > i) newSize else if (i < Integer.MAX_VALUE - 2) Integer.MAX_VALUE - 2 else throw OutOfMemoryError()
            os = os.copyOf(j)
        } else if (!iter.hasNext()) {
            if (os === a) {
                // The caller's longer array was filled, so the slot after the last element is
                // nulled to mark the end.
                a[i] = null
                return a
            }
            return os.copyOf(i)
        }
    }
}
