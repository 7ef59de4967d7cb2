package app.quiz

/** The lists whose items can be favourites. */
enum class ListKind { SPEAKING_TOPICS }
