/*
 * Runs a pairs game on six image buttons, where each button's tag carries the VocabEntry it shows.
 * startRound picks distinct pictures, deals two entries of each face down and resets the counters.
 * Each tap goes through turnCard, which keeps the first face-up card in firstCard and compares it
 * with the second. A mismatch blocks taps for one second while both cards turn back. A match marks
 * both entries, and the last pair calls roundPassed, which adds 3 to the score and the gift
 * progress and, in a course, stores the next scene. btnNext then either opens that scene or deals
 * a new round.
 */
package com.ixtebex.frenchforkid.funnyui

import android.content.Intent
import android.media.MediaPlayer
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.TextView
import app.base.BaseActivity
import app.quiz.FontProvider
import app.quiz.UserPreferences
import app.quiz.VocabEntry
import app.quiz.addStarsForProgress
import app.quiz.celebrateLong
import app.quiz.getContinueLabel
import app.quiz.getGiftProgress
import app.quiz.loadButtonImage
import app.quiz.loadVocabImageSized
import app.quiz.loadVocabTopic
import app.quiz.playQuestionAudio
import app.quiz.prepareMediaPlayer
import app.quiz.setGiftProgress
import app.quiz.wordsForTopic
import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo
import com.ixtebex.frenchforkid.R

/**
 * Picture memory: the cards lie face down; a tapped card shows its picture and says its word, and
 * two cards with the same picture stay up. A round is passed when every pair is found. As a course
 * scene (5, or 2 at level 1) a passed round stores the next scene while the lesson is not yet
 * passed, and Continue opens it; from the home screen (unlimited) rounds over words of all topics
 * follow each other.
 */
class PictureMemoryForm : BaseActivity(), View.OnClickListener {
    private var calledFromCourse = false
    private var courseId = 0
    private var courseTitle = ""
    private var level = 0
    /**
     * Read from words_count, default 6. A round deals at most half of min(wordsCount, 6) pictures,
     * so values above 6 change nothing.
     */
    private var wordsCount = 6
    private lateinit var words: ArrayList<VocabEntry>
    private lateinit var cards: List<ImageButton>
    /**
     * The face-up card waiting for its partner, or null when no card is waiting.
     */
    private var firstCard: ImageButton? = null
    /**
     * True during the one-second delay after a mismatch; turnCard ignores every tap while it is
     * set.
     */
    private var busy = false
    private var pairs = 0
    private var matchedPairs = 0
    private var score = 0
    private lateinit var statusText: TextView
    private lateinit var scoreText: TextView
    private lateinit var nextButton: Button
    private var player = MediaPlayer()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_picture_memory)
        val extras = intent.extras!!
        calledFromCourse = extras.getBoolean("called_from_course")
        courseId = extras.getInt("course_id")
        courseTitle = extras.getString("course_title") ?: ""
        level = extras.getInt("level")
        wordsCount = extras.getInt("words_count", 6)
        // Course scenes use the lesson's words; otherwise the list covers all topics ("-") and
        // must not be null.
        words = if (calledFromCourse) loadVocabTopic(this, courseId) else wordsForTopic(this, "-")!!

        val font = FontProvider.getTypeface("fonts/Dosis-Bold.ttf", this)
        val title = findViewById<TextView>(R.id.txtTitle)
        title.typeface = font
        title.text = if (calledFromCourse) courseTitle else "Picture memory"
        statusText = findViewById(R.id.txtStatus)
        statusText.typeface = font
        scoreText = findViewById(R.id.txtScore)
        scoreText.typeface = font
        score = UserPreferences.getScore(this)
        scoreText.text = score.toString()
        nextButton = findViewById(R.id.btnNext)
        nextButton.typeface = font
        nextButton.setOnClickListener(this)
        findViewById<View>(R.id.btnBack).setOnClickListener(this)
        cards = listOf(R.id.card1, R.id.card2, R.id.card3, R.id.card4, R.id.card5, R.id.card6)
            .map { findViewById<ImageButton>(it) }
        cards.forEach { it.setOnClickListener(this) }
        startRound()
    }

    /** Deals half as many words as cards, each as two fresh cards, from the list shuffled anew. */
    private fun startRound() {
        val picked = ArrayList<VocabEntry>()
        for (w in words.shuffled()) {
            // A word is taken only while fewer than min(wordsCount, 6) / 2 are picked and its
            // picture is not among them yet. Example: wordsCount 6 gives 3 pictures and 6 cards.
            // wordsCount 5 gives 2 pictures and 4 cards, so cards 5 and 6 are hidden. With fewer
            // distinct pictures than that, fewer pairs are dealt.
            if (picked.size < minOf(wordsCount, cards.size) / 2 && picked.none { it.imageName == w.imageName }) picked.add(w)
        }
        // Two entries per picture, made by copy() and shuffled, so each pair lands at random
        // positions and each card carries its own entry.
        val deck = picked.flatMap { listOf(it.copy(), it.copy()) }.shuffled()
        cards.forEachIndexed { i, card ->
            card.visibility = if (i < deck.size) View.VISIBLE else View.GONE
            if (i < deck.size) {
                card.tag = deck[i]
                loadButtonImage(this, card, R.drawable.memory_card_back, 100, 100)
            }
        }
        pairs = picked.size
        matchedPairs = 0
        firstCard = null
        busy = false
        statusText.text = "Find the pairs"
        nextButton.visibility = View.INVISIBLE
    }

    private fun turnCard(card: ImageButton) {
        val entry = card.tag as VocabEntry
        // Taps are dropped during the mismatch delay, on a card already matched, and on the card
        // already waiting face up.
        if (busy || entry.isMatched || card == firstCard) return
        loadVocabImageSized(this, card, entry.imageName, 100, 100)
        player = MediaPlayer()
        playQuestionAudio(this, entry, null, player)
        val first = firstCard
        if (first == null) {
            firstCard = card
            return
        }
        // Cleared before the comparison, so the next tap after either outcome starts a new pair.
        firstCard = null
        val firstEntry = first.tag as VocabEntry
        if (firstEntry.imageName != entry.imageName) {
            // Both pictures stay up for a second, then turn face down again.
            statusText.text = "WRONG!"
            busy = true
            // The delayed turn-back restores both card backs and clears busy. Neither entry was
            // marked as matched, so both cards can be tapped again.
            Handler(Looper.getMainLooper()).postDelayed({
                loadButtonImage(this, first, R.drawable.memory_card_back, 100, 100)
                loadButtonImage(this, card, R.drawable.memory_card_back, 100, 100)
                busy = false
            }, 1000)
            return
        }
        firstEntry.isMatched = true
        entry.isMatched = true
        statusText.text = "CORRECT!"
        YoYo.with(Techniques.Tada).duration(700).playOn(card)
        // Example: with 3 pairs, the third match makes matchedPairs 3 and passes the round.
        if (++matchedPairs == pairs) roundPassed()
    }

    private fun roundPassed() {
        statusText.text = "COMPLETED"
        UserPreferences.addScore(this, 3)
        setGiftProgress(getGiftProgress() + 3)
        addStarsForProgress(this)
        score += 3
        scoreText.text = score.toString()
        MediaPlayer.create(this, R.raw.sound_pass)?.let { prepareMediaPlayer(it) }
        celebrateLong(findViewById(R.id.konfettiView))
        if (calledFromCourse) {
            // Level 1 lessons keep their progress in the Pre values and move to scene 3, while
            // later levels move to scene 6. The scene is written only while courseId is above the
            // stored passed lesson.
            if (level == 1) {
                if (courseId > UserPreferences.getVocabCoursePre(this)) UserPreferences.setVocabCourseScenePre(this, 3)
            } else if (courseId > UserPreferences.getVocabCourse(this)) {
                UserPreferences.setVocabCourseScene(this, 6)
            }
            nextButton.text = getContinueLabel(UserPreferences.getLanguage(this))
        } else {
            nextButton.text = "Next round"
        }
        nextButton.visibility = View.VISIBLE
    }

    /** The next scene of the lesson: match the halves, or the puzzle at level 1. */
    private fun openNextScene() {
        val next = Intent(this, if (level == 1) PuzzleGameForm::class.java else MatchTheHalvesForm::class.java)
        next.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
        next.putExtra("level", level)
        next.putExtra("called_from_course", true)
        next.putExtra("course_id", courseId)
        next.putExtra("course_title", courseTitle)
        startActivity(next)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.btnBack -> finish()
            R.id.btnNext -> if (calledFromCourse) openNextScene() else startRound()
            else -> turnCard(v as ImageButton)
        }
    }
}
