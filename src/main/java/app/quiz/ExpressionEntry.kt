package app.quiz

/** One sentence of the expression course and the base name of its sound. */
class ExpressionEntry(val sentence: String, val translation: String, val imageName: String, val level: Int, val fileName: String)
