/*
 * Loads typefaces from assets and keeps each one in a map keyed by path, so later calls for the
 * same path return the same Typeface. A path that fails to load returns null and caches nothing,
 * so it is tried again on the next call. Each alias and FontCache reach the same cache.
 */
package app.quiz

import android.content.Context
import android.graphics.Typeface

/** Typefaces from assets, loaded once per path; null when the font cannot be loaded. */
object FontProvider {
    private val cache = HashMap<String, Typeface>()

    fun getTypeface(path: String, context: Context): Typeface? = cache[path] ?: try {
        Typeface.createFromAsset(context.assets, path).also { cache[path] = it }
    } catch (e: RuntimeException) {
        null
    }

    fun loadTypeface(path: String, context: Context) = getTypeface(path, context)
    fun typeface(path: String, context: Context) = getTypeface(path, context)
    fun getFont(path: String, context: Context) = getTypeface(path, context)
    fun load(path: String, context: Context) = getTypeface(path, context)
}

typealias FontCache = FontProvider
