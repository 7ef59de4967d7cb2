package app.base

/** A language the app can be shown in: its code and its name. */
class LanguageObj(val code: String, val name: String) {
    /**
     * These return the same values as the public code and name properties.
     */
    fun code() = code
    fun displayName() = name
}
