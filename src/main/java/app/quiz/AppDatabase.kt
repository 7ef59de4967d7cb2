/*
 * Keeps the learner's progress in one SQLite file through SQLiteOpenHelper. onCreate makes four
 * tables, each with a UNIQUE constraint, and every write goes through insert, which skips a row
 * that would break that constraint, so repeating a pass, an attempt or a favourite leaves a single
 * row. Reads go through strings, which returns the first column of each row as text, so counts
 * come back as a one-item list that is parsed with toInt. Topic names pass through key on both the
 * write and the read side, so callers may pass any case or outer spacing.
 */
package app.quiz

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

/**
 * The learner's progress: words passed per topic and game, attempts, sticker counts and
 * favourites. Topics are stored trimmed and lowercased; a word is stored by its English key,
 * which is what sortUnpassedWordsFirst compares with.
 */
class AppDatabase(context: Context, path: String, factory: SQLiteDatabase.CursorFactory?, version: Int) :
    SQLiteOpenHelper(context, path, factory, version) {

    /**
     * A sticker stored under kind "count", with its id parsed back from the stored name.
     */
    class CountSticker(val id: Int, val count: Int)
    class NamedSticker(val name: String?, val count: Int)

    companion object {
        fun databaseFileName(): String = "frenchforkid.db"
        fun getDatabaseName(): String = databaseFileName()
    }

    override fun onCreate(db: SQLiteDatabase) {
        // UNIQUE(topic, game, word) together with CONFLICT_IGNORE in insert keeps each word once
        // per topic and game, so a second markPassed for the same word changes nothing.
        db.execSQL("CREATE TABLE passed (topic TEXT, game TEXT, word TEXT, UNIQUE(topic, game, word))")
        db.execSQL("CREATE TABLE attempts (topic TEXT, game TEXT, word TEXT, UNIQUE(topic, game, word))")
        db.execSQL("CREATE TABLE stickers (kind TEXT, name TEXT, count INTEGER, UNIQUE(kind, name))")
        db.execSQL("CREATE TABLE favorites (kind TEXT, item TEXT, UNIQUE(kind, item))")
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}

    /**
     * Reading writableDatabase opens the file and runs onCreate on first use; refresh closes the
     * helper and reopens it the same way.
     */
    fun open() { writableDatabase }
    fun refresh() { close(); open() }

    /**
     * Example: " Animals " and "ANIMALS" both become "animals", so rows written under either
     * spelling are found together.
     */
    private fun key(topic: String) = topic.trim().lowercase()

    private fun insert(table: String, vararg pairs: Pair<String, String>) {
        val values = ContentValues()
        for ((column, value) in pairs) values.put(column, value)
        // With CONFLICT_IGNORE a duplicate row is skipped without an exception.
        writableDatabase.insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_IGNORE)
    }

    private fun strings(sql: String, vararg args: String): ArrayList<String> {
        val result = ArrayList<String>()
        // use closes the cursor even if reading throws. getString returns numeric results such as
        // COUNT(*) as text like "3", which callers then parse.
        readableDatabase.rawQuery(sql, args).use { while (it.moveToNext()) result.add(it.getString(0)) }
        return result
    }

    /** English keys of the words passed in one game of a topic. */
    fun getPassedWords(topic: String, game: String): ArrayList<String> =
        strings("SELECT word FROM passed WHERE topic = ? AND game = ?", key(topic), game)
    fun getLearnedWords(topic: String, game: String) = getPassedWords(topic, game)
    fun passedWords(topic: String, game: String) = getPassedWords(topic, game)
    fun loadWords(topic: String, game: String) = getPassedWords(topic, game)
    fun loadWordsForTopic(topic: String, game: String) = getPassedWords(topic, game)
    fun getWords(topic: String, game: String) = getPassedWords(topic, game)
    fun queryWords(topic: String, game: String) = getPassedWords(topic, game)

    fun markPassed(word: VocabEntry, topic: String, game: String) =
        insert("passed", "topic" to key(topic), "game" to game, "word" to word.getEnglishWord())
    fun saveLearnedWord(word: VocabEntry, topic: String, game: String) = markPassed(word, topic, game)
    fun saveResult(word: VocabEntry, topic: String, game: String) = markPassed(word, topic, game)
    fun recordResult(word: VocabEntry, topic: String, game: String) = markPassed(word, topic, game)
    fun saveAnsweredWord(word: VocabEntry, topic: String, game: String) = markPassed(word, topic, game)
    fun markWordPassed(word: VocabEntry, topic: String, game: String) = markPassed(word, topic, game)

    /** Words of a topic tried in a game, each counted once. */
    fun recordAttempt(word: VocabEntry, topic: String, game: String) =
        insert("attempts", "topic" to key(topic), "game" to game, "word" to word.getEnglishWord())
    /**
     * Unlike markPassed and recordAttempt, this takes the game before the topic. Because attempts
     * keeps one row per word, the count is of distinct words: trying "cat" three times and "dog"
     * once gives 2.
     */
    fun getAttemptCount(game: String, topic: String): Int =
        strings("SELECT COUNT(*) FROM attempts WHERE topic = ? AND game = ?", key(topic), game)[0].toInt()

    /** Topics the learner has started: those with a word passed in any game. */
    fun getTopics(): ArrayList<TopicSummary> {
        val started = strings("SELECT DISTINCT topic FROM passed")
        // Keeps a summary only when its topic name, keyed the same way as the stored rows, has at
        // least one passed row.
        return ArrayList(getAllTopics().filter { started.contains(key(it.getTopic().name)) })
    }

    /** Per topic key: (words in the topic, distinct words passed in any game). */
    fun getProgress(context: Context, level: Int): HashMap<String?, IntPair> {
        val progress = HashMap<String?, IntPair>()
        for (topic in LocalizedTopic.values()) {
            val name = key(topic.name)
            // DISTINCT counts a word once across games: "cat" passed in two games plus "dog" in
            // one gives 2.
            val passed = strings("SELECT COUNT(DISTINCT word) FROM passed WHERE topic = ?", name)[0].toInt()
            progress[name] = IntPair(countAssetLines(context, topicToFileName(topic.name)), passed)
        }
        return progress
    }

    private fun addSticker(kind: String, name: String) {
        // The zero row is inserted only when it is missing, so the UPDATE that follows always
        // finds exactly one row: the first call leaves count 1 and the second leaves 2.
        insert("stickers", "kind" to kind, "name" to name, "count" to "0")
        writableDatabase.execSQL("UPDATE stickers SET count = count + 1 WHERE kind = ? AND name = ?", arrayOf(kind, name))
    }

    private fun stickers(kind: String): ArrayList<Pair<String, Int>> {
        val result = ArrayList<Pair<String, Int>>()
        readableDatabase.rawQuery("SELECT name, count FROM stickers WHERE kind = ?", arrayOf(kind))
            .use { while (it.moveToNext()) result.add(it.getString(0) to it.getInt(1)) }
        return result
    }

    /**
     * The id is stored as its decimal text, which getCountStickers turns back into an Int with
     * toInt.
     */
    fun addSticker(id: Int) = addSticker("count", id.toString())
    fun getCountStickers() = stickers("count").map { CountSticker(it.first.toInt(), it.second) }
    fun getAvatarStickers() = stickers("avatar").map { NamedSticker(it.first, it.second) }
    fun getS3Stickers() = stickers("s3").map { NamedSticker(it.first, it.second) }

    /**
     * The kind is stored as the enum constant's name, for example "SPEAKING_TOPICS". Adding an
     * item that is already a favourite is ignored.
     */
    fun addFavorite(kind: ListKind, id: String) = insert("favorites", "kind" to kind.name, "item" to id)
    /**
     * Removing an item that is not a favourite deletes no rows and raises no error.
     */
    fun removeFavorite(kind: ListKind, id: String) {
        writableDatabase.delete("favorites", "kind = ? AND item = ?", arrayOf(kind.name, id))
    }
    fun getFavorites(kind: ListKind) = strings("SELECT item FROM favorites WHERE kind = ?", kind.name)
}
