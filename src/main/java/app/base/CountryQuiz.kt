package app.base

/** A country question: the continent asked about, the options and the right one. */
class CountryQuiz(val continent: String, val options: ArrayList<String>, val correct: String)
