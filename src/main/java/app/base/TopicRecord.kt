package app.base

/** One line of speaking.txt: the English title, the topic id, its section and the titles by language. */
class TopicRecord(val englishText: String, val id: String, val sectionKey: String?, val phrase: Phrase?)
