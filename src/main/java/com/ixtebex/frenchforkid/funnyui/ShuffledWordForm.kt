/*
 * Runs a word-unscramble game: each vocabulary entry is split on spaces into up to three parts,
 * each part is shown as a row of shuffled letter tiles, and the player swaps tiles two at a time
 * until the rows spell the entry. onCreate loads, filters and orders the entries, then calls
 * nextWord to build the tiles. Each tile tap goes to answer_click, which swaps letters and calls
 * checkAnswer. On a match, checkAnswer calls finishRound to credit the score and show the round
 * panel. Outside a course, a ProgressCountdownTimer runs for each word, and onTimeUp ends the
 * round unsolved. In a course, showResult takes over after a share of the words and leads to the
 * match game. The fields wordIndex, selectedLetter and answerLocked carry the round state between
 * these callbacks.
 */
package com.ixtebex.frenchforkid.funnyui

import app.base.BaseActivity
import app.quiz.*
import com.ixtebex.frenchforkid.R
import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.Point
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.util.DisplayMetrics
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.widget.TextViewCompat
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import nl.dionsegijn.konfetti.KonfettiView
import java.util.Collections
import java.util.Locale
import kotlin.math.pow
import kotlin.math.roundToInt
import kotlin.math.sqrt

/**
 * Serves as the click listener for the back, next, sound and course-next buttons; letter tiles use
 * their own lambdas that call answer_click instead.
 */
class ShuffledWordForm : BaseActivity(), View.OnClickListener {

    /**
     * Holds the "Topic" extra, or stays empty in course mode; it picks the header name and the
     * word list, and lowercased it keys the passed-word records.
     */
    private lateinit var topicStr: String
    /**
     * Replaced in onCreate by the stored language; it selects the guide text and the continue
     * label.
     */
    private var languageCode: String = "en"
    /**
     * A new MediaPlayer is assigned for every sound, so this only points at the latest one; the
     * first assignment happens on a tile tap, at a round end or from the sound button.
     */
    private lateinit var player: MediaPlayer
    /**
     * Position of the current entry in words; onCreate sets it to -1 so the first nextWord moves
     * to 0.
     */
    private var wordIndex: Int = 0
    /**
     * Set once a word is solved or time runs out, so answer_click ignores taps until nextWord
     * clears it.
     */
    private var answerLocked: Boolean = false

    /**
     * First tile of a pending swap, or null when no tile is picked.
     */
    private var selectedLetter: TextView? = null
    /**
     * Set by computeLetterSize to a width-based value; buildLetterTiles works out tile width on
     * its own.
     */
    private var letterSize: Int = 50
    /**
     * Set to 30 on screens of 4.7 inches or less and to 40 on larger ones.
     */
    private var letterPadding: Int = 30
    /**
     * Score shown in scoreText; starts from the stored score and goes up by one per landed coin in
     * animateCoins.
     */
    private var points: Int = 0

    /**
     * The three tile rows, one per space-separated part of the word; rowText reads them back in
     * this order to rebuild the answer.
     */
    private var firstRow: LinearLayout? = null
    private var secondRow: LinearLayout? = null
    private var thirdRow: LinearLayout? = null
    private var scoreText: TextView? = null
    private var adView: AdView? = null
    /**
     * Round result panel; finishRound shows it, while nextWord and showResult hide it.
     */
    private var wordPanel: RelativeLayout? = null
    private var guideLabel: TextView? = null
    private lateinit var btnCourseNext: Button
    private var soundButton: ImageButton? = null

    /**
     * Chooses the solved or time-over branch in finishRound.
     */
    private var wordSolved: Boolean = false
    /**
     * Read from the "called_from_course" extra; it switches the word source, the timer, the header
     * and what happens after the last word.
     */
    private var fromCourse: Boolean = false
    private var courseId: Int = 0
    private lateinit var courseTitle: String
    /**
     * Set when a load succeeds and cleared when the ad is shown, dismissed or fails to show, so
     * one loaded ad is shown at most once.
     */
    private var interstitialAd: InterstitialAd? = null
    /**
     * Entries still left after the length filter in onCreate, in play order; wordIndex points into
     * it.
     */
    private var words: ArrayList<VocabEntry> = ArrayList()

    private lateinit var imgPicture: ImageView
    /**
     * Screen diagonal in inches from computeScreenInches; above 4.7, tiles get wider gaps.
     */
    private var screenInches: Double = 0.0
    private var starImage: ImageView? = null
    private var guideText: String = ""
    private lateinit var relCourseResult: RelativeLayout

    /**
     * ProgressCountdownTimer.onFinish skips onTimeUp when this is true.
     */
    private var timerFinished: Boolean = false
    /**
     * One instance is created in onCreate; nextWord starts it for each word outside a course and
     * finishRound cancels it.
     */
    private var countDownTimer: ProgressCountdownTimer? = null
    private var timerBar: ProgressBar? = null
    /**
     * 90000 ms gives 90 seconds per word; in course mode onCreate sets 1000, but nextWord never
     * starts the timer there.
     */
    private var timerDurationMs: Long = 90000
    /**
     * The bar updates every 100 ms, so a 90000 ms run gives about 900 ticks.
     */
    private val timerIntervalMs: Long = 100


    /**
     * Order matters here: the timer bar must be found before ProgressCountdownTimer is built,
     * because its init writes to it; starImage must be set before setupHeader loads into it;
     * initCourseResultViews must run before nextWord; and words must be filtered and ordered
     * before the first nextWord.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_shuffled_word_form)

        languageCode = UserPreferences.getLanguage(this)
        // Asks for the single key "guide" with an English default, so index 0 is that one value.
        guideText = readLocalizedValuesOrDefault(
            this,
            "localization/shuffled_word_form.txt",
            languageCode,
            arrayListOf("guide"),
            arrayListOf("Tap any 2 letters to exchange their places")
        )[0]

        timerBar = findViewById(R.id.progressTimer)
        var topicString = ""
        // Every branch below reads extras with !!, so the activity must be started with extras;
        // without them onCreate throws.
        if (intent.extras!!.containsKey("called_from_course"))
            fromCourse = intent.extras!!.getBoolean("called_from_course")

        // Course mode needs "course_id" and "course_title"; the timer bar is hidden because no
        // timer runs for course words.
        if (fromCourse) {
            courseId = intent.extras!!.getInt("course_id")
            courseTitle = intent.extras!!.getString("course_title")!!
            timerDurationMs = 1000
            timerBar!!.visibility = View.INVISIBLE
        } else {
            // Outside a course the "Topic" extra is required and the full 90-second timer is used.
            topicString = intent.extras!!.getString("Topic")!!
            timerDurationMs = 90000
        }
        topicStr = topicString

        // Must run before getDatabase is used below and in checkAnswer.
        initDatabase(this)


        // computeLetterSize reads screenInches, so this has to come first.
        screenInches = computeScreenInches()
        computeLetterSize()

        scoreText = findViewById(R.id.txtScore)
        scoreText!!.typeface = FontProvider.getTypeface("fonts/Dosis-Bold.ttf", this)
        guideLabel = findViewById(R.id.txtGuide)
        guideLabel!!.typeface = FontProvider.getTypeface("fonts/Dosis-Bold.ttf", this)
        guideLabel!!.text = guideText

        firstRow = findViewById<View>(R.id.layLetters1) as? LinearLayout
        secondRow = findViewById<View>(R.id.layLetters2) as? LinearLayout
        thirdRow = findViewById<View>(R.id.layLetters3) as? LinearLayout

        points = UserPreferences.getScore(this)
        scoreText?.text = points.toString()

        wordPanel = findViewById<View>(R.id.relRoundResult) as RelativeLayout
        // Stays hidden until finishRound reveals it at the end of a round.
        wordPanel!!.visibility = View.INVISIBLE

        findViewById<Button>(R.id.btnNext).typeface = FontProvider.getTypeface("fonts/Dosis-Bold.ttf", this)
        findViewById<Button>(R.id.btnNext).text = getContinueLabel(languageCode)
        // Must be assigned before setupHeader, which loads the star image into it with !!.
        starImage = findViewById<View>(R.id.imgStar) as ImageView
        setupHeader()
        imgPicture = findViewById(R.id.imgPicture)
        imgPicture.visibility = View.INVISIBLE

        // Built once with the duration chosen above; its init sets the bar's max and fills it.
        countDownTimer = ProgressCountdownTimer(timerDurationMs, timerIntervalMs)

        findViewById<View>(R.id.btnBack).setOnClickListener(this)
        findViewById<View>(R.id.relBack).setOnClickListener(this)
        findViewById<View>(R.id.btnNext).setOnClickListener(this)

        soundButton = findViewById<View>(R.id.btnSound) as ImageButton
        loadButtonImage(this, soundButton!!, R.drawable.ic_sound, 150, 150)
        soundButton!!.setOnClickListener(this)

        findViewById<TextView>(R.id.txtTitle).typeface = FontProvider.getTypeface("fonts/Dosis-Bold.ttf", this)
        val headerText = if (!fromCourse) {
            // A topic of "-" shows the fixed "Shuffled Word" header; any other value must name a
            // LocalizedTopic constant, or valueOf throws IllegalArgumentException.
            if (!topicStr.equals("-", ignoreCase = true)) {
                LocalizedTopic.valueOf(topicStr).localizedName()
            } else {
                "Shuffled Word"
            }
        } else {
            intent.extras!!.getString("course_title")
        }
        findViewById<TextView>(R.id.txtTitle).text = headerText

        initCourseResultViews()

        // Starting at -1 makes the first nextWord show words[0].
        wordIndex = -1
        answerLocked = false

        words = if (!fromCourse) {
            wordsForTopic(this, topicStr)!!
        } else {
            loadVocabTopic(this, courseId)
        }

        // Drops entries that cannot fit the three letter rows. That means four or more
        // space-separated parts, any part longer than 9 letters, or any hyphen. Runs of spaces
        // count as one, as in nextWord.
        val newWords = ArrayList<VocabEntry>()
        for (item in words) {
            // For example, "  le  chat noir " trims and splits into ["le", "chat", "noir"], three
            // parts of at most 9 letters, so it is kept; "un deux trois quatre" has four parts and
            // is dropped.
            val wordsOfWord = item.text.trim().split(Regex(" +"))
            if (wordsOfWord.size >= 4) continue

            var shouldSkip = false
            for (word in wordsOfWord) {
                if (word.length > 9 || word.indexOf("-") >= 0) {
                    shouldSkip = true
                    break
                }
            }
            if (!shouldSkip) {
                newWords.add(item)
            }
        }
        words = newWords

        // Shuffling first gives a random order, which the passed-word reordering below then works
        // on.
        Collections.shuffle(words)

        // If reading passed words fails, the catch keeps the shuffled list unchanged.
        try {
            val db = getDatabase()
            val retrievedTopic = topicStr.trim().lowercase(Locale.ROOT)
            // The same game key "16" is passed to saveResult in checkAnswer; the two must match
            // for solved words to be found here.
            val game = "16"
            words = sortUnpassedWordsFirst(db!!.getPassedWords(retrievedTopic, game), words)
        } catch (ex: Exception) {
        }

        // Shows the first word and, outside a course, starts its timer.
        nextWord()
        onRoundEnd()

        loadResizedImage(this, findViewById(R.id.imgDecorLeft), R.drawable.decor_left,
            200, 200)
        loadResizedImage(this, findViewById(R.id.imgDecorRight), R.drawable.decor_right,
            200, 200)

        // Ads load only while the stored hide-ads flag is 0.
        if (UserPreferences.getHideAds(this) == 0) {
            loadInterstitialAd()
            loadBannerAd()
        }
    }

    /**
     * The banner follows the activity lifecycle: destroyed here, paused in onPause and resumed in
     * onResume.
     */
    override fun onDestroy() {
        super.onDestroy()
        adView?.destroy()
    }

    override fun onPause() {
        super.onPause()
        adView?.pause()
    }

    override fun onResume() {
        super.onResume()
        try {
            adView?.resume()
        } catch (ignored: Exception) {
        }
    }


    /**
     * For example, a 1080 px wide screen gives 1080 / 8 - 10 = 125.
     */
    private fun computeLetterSize() {
        val display = windowManager.defaultDisplay
        val size = Point()
        display.getSize(size)
        letterSize = size.x / 8 - 10

        val base = if (screenInches <= 4.7f) 30 else 40
        letterPadding = base
    }

    /**
     * Converts pixels to inches on each axis and takes the diagonal. For example, 1080 x 1920 px
     * at 480 dpi gives 2.25 and 4.0 inches, so sqrt(5.06 + 16) ≈ 4.59, which falls in the
     * 4.7-or-less group.
     */
    private fun computeScreenInches(): Double {
        val display = windowManager.defaultDisplay
        val metrics = DisplayMetrics()
        display.getMetrics(metrics)
        val widthPx = metrics.widthPixels
        val heightPx = metrics.heightPixels
        val widthIn = widthPx / metrics.xdpi.toDouble()
        val heightIn = heightPx / metrics.ydpi.toDouble()
        return sqrt(widthIn.pow(2.0) + heightIn.pow(2.0))
    }


    /**
     * Moves to the next word, or ends the run when none is left.
     */
    private fun nextWord() {
        // relCourseResult must be assigned by initCourseResultViews before this runs, because
        // the lateinit property would throw otherwise. onCreate calls initCourseResultViews first for
        // that reason.
        relCourseResult.visibility = View.INVISIBLE
        // True only while another entry follows the current one; with an empty list, -1 < -1
        // fails, so the run ends at once.
        if (wordIndex < words.size - 1) {
            if (fromCourse) {
                // Course runs stop early. With 10 words, required is round(4.0) = 4: words at
                // indexes 0 to 4 are played, and the call made with wordIndex 4 shows the result.
                // With 3 words, required is raised to 2, yet all three are played, because the
                // outer check ends the run first.
                var required = (words.size * 0.4).roundToInt()
                if (required < 2) required = 2
                if (wordIndex >= required) {
                    showResult(true)
                    return
                }
            }

            answerLocked = false

            firstRow?.removeAllViews()
            secondRow?.removeAllViews()
            thirdRow?.removeAllViews()
            // A letter picked on the old word went with its tiles.
            selectedLetter = null

            wordPanel!!.visibility = View.INVISIBLE
            // Advanced before any use, so words[wordIndex] below is the new entry.
            wordIndex++

            resetFadeAnimation()

            setupTranslationFor(words[wordIndex])

            // The word is split on runs of spaces, so no row is empty. The filter in onCreate
            // keeps only entries with at most three parts, which is why only three rows exist.
            // Extra parts beyond the third would get no tiles and could never match.
            val tokens = words[wordIndex].text.uppercase(Locale.ROOT).trim().split(Regex(" +"))

            buildLetterTiles(firstRow, tokens[0])

            if (tokens.size >= 2) {
                buildLetterTiles(secondRow, tokens[1])
            }

            if (tokens.size >= 3) {
                buildLetterTiles(thirdRow, tokens[2])
            }

            if (!fromCourse) {
                // Restarted for each word outside a course; finishRound cancels it when the round
                // ends.
                countDownTimer!!.start()
            }
        } else if (!fromCourse) {
            // Outside a course, running out of words shows a dialog whose OK button closes the
            // activity.
            val finishDialog: Dialog = createAlertDialog(
                this,
                "AWESOME! You've finished all words.",
                140
            )
            (finishDialog.findViewById<View>(R.id.buttonOk) as TextView).setOnClickListener {
                closeForm()
                finishDialog.dismiss()
            }
        } else {
            // In course mode, finishing every word also ends in the success result.
            showResult(true)
        }
    }

    /**
     * Picks the translation field that matches the stored language code; any code not listed shows
     * an empty translation.
     */
    private fun setupTranslationFor(entry: VocabEntry) {
        val translationView = findViewById<TextView>(R.id.txtTranslation)
        val translation = when (UserPreferences.getLanguage(this)) {
            "ar" -> entry.arabic
            "bn" -> entry.bengali
            "cs" -> entry.czech
            "da" -> entry.danish
            "nl" -> entry.dutch
            "en" -> entry.english
            "fi" -> entry.finnish
            "fr" -> entry.french
            "de" -> entry.german
            "gr" -> entry.greek
            "he" -> entry.hebrew
            "hi" -> entry.hindi
            "hu" -> entry.hungarian
            "id" -> entry.indonesian
            "it" -> entry.italian
            "ja" -> entry.japanese
            "ko" -> entry.korean
            "ms" -> entry.malay
            "nb" -> entry.norwegian
            "po" -> entry.polish
            "pt" -> entry.portuguese
            "ro" -> entry.romanian
            "ru" -> entry.russian
            "es" -> entry.spanish
            "sv" -> entry.swedish
            "th" -> entry.thai
            "tr" -> entry.turkish
            "uk" -> entry.ukrainian
            "vi" -> entry.vietnamese
            "cns" -> entry.chineseSimplified
            "cnt" -> entry.chineseTraditional
            else -> ""
        }
        translationView.text = translation
    }

    /**
     * Adds one to the on-screen points on each onCoinLanded callback; the stored score was already
     * credited in finishRound.
     */
    private fun animateCoins() {
        val imageView = findViewById<ImageView>(R.id.imgCoin)
        val targetView = findViewById<View>(R.id.coinTarget)
        CoinAnimator(imageView!!, targetView!!, 5, 100f)
            .setDuration(1000)
            .setCallback(object : CoinAnimator.AnimationListener {
                override fun onStart() {}

                override fun onRepeat() {}

                override fun onCancelled() {}

                override fun onCoinLanded(order: Int) {
                    points++
                    scoreText?.text = points.toString()
                }

                override fun onFinished() {}
            })
            .startAnimation()
    }

    /**
     * Tile side is the smaller of width / length - 10 and a cap that shrinks for longer words. On
     * a 1080 px screen, 6 letters give min(170, 135) = 135, and 8 letters give min(125, 110) =
     * 110.
     */
    private fun buildLetterTiles(row: LinearLayout?, word: String) {
        val shuffledWord = shuffleLetters(word)
        val display = windowManager.defaultDisplay
        val size = Point()
        display.getSize(size)
        val width = size.x
        val length = shuffledWord.length
        val rawCalc = width / length - 10
        var limit = width / 8

        when (length) {
            8 -> limit = width / 9 - 10
            9 -> limit = width / 10 - 10
            10 -> limit = width / 11 - 10
            11 -> limit = width / 12 - 10
        }

        val letterWidth = if (rawCalc < limit) rawCalc else limit

        // Clears the row first, so calling this again for a row replaces its tiles instead of
        // adding to them.
        row?.removeAllViews()

        for (j in 0 until length) {
            val tile = TextView(this)
            tile.setBackgroundResource(R.drawable.letter_tile)
            tile.typeface = FontProvider.getTypeface("fonts/Dosis-Bold.ttf", this)
            tile.setIncludeFontPadding(false)
            tile.text = shuffledWord[j].toString()
            tile.gravity = Gravity.CENTER
            tile.setTextColor(Color.rgb(255, 255, 255))

            val params = LinearLayout.LayoutParams(letterWidth, letterWidth)
            // Autosizes the letter from 1 to 200 dip, in steps of 1, so it fills the square tile.
            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
                tile,
                1,
                200,
                1,
                TypedValue.COMPLEX_UNIT_DIP
            )

            // Only tiles after the first get a left margin, which keeps gaps between tiles and
            // none at the row's start.
            if (j > 0) {
                if (screenInches > 4.7f) {
                    params.leftMargin = 18
                } else {
                    params.leftMargin = 9
                }
            }

            params.gravity = Gravity.CENTER
            tile.layoutParams = params
            tile.gravity = Gravity.CENTER
            // rowText reads only children with a non-null tag, so this tag marks the view as a
            // letter tile.
            tile.tag = 1
            tile.setPadding(2, 2, 2, 2)

            // Each tap plays the tap sound through a fresh MediaPlayer and then goes to
            // answer_click.
            tile.setOnClickListener { letterView ->
                player = MediaPlayer.create(this, R.raw.tap)
                prepareMediaPlayer(player)
                answer_click(letterView!!)
            }

            row?.addView(tile)
        }
    }


    /**
     * Works in two taps: the first picks and highlights a tile, the second swaps the two letters.
     * Tapping the same tile twice swaps it with itself, which leaves the text unchanged and only
     * clears the pick.
     */
    fun answer_click(v: View) {
        if (answerLocked) return

        if (selectedLetter == null) {
            selectedLetter = v as? TextView
            selectedLetter?.setBackgroundResource(R.drawable.letter_tile_selected)
            return
        }

        // Only the texts are swapped; the tile views stay where they are, so rowText reads the new
        // order.
        val clickedLetter = v as TextView
        val temp = clickedLetter.text.toString()
        clickedLetter.text = selectedLetter?.text.toString()
        selectedLetter?.text = temp
        selectedLetter?.setBackgroundResource(R.drawable.letter_tile)

        YoYo.with(Techniques.StandUp)
            .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
            .interpolate(AccelerateDecelerateInterpolator())
            .delay(0.toLong())
            .duration(700.toLong())
            .repeat(0)
            .playOn(selectedLetter)

        YoYo.with(Techniques.StandUp)
            .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
            .interpolate(AccelerateDecelerateInterpolator())
            .delay(0.toLong())
            .duration(700.toLong())
            .repeat(0)
            .playOn(v)

        // Cleared before checkAnswer, so the next tap starts a new pick.
        selectedLetter = null
        checkAnswer()
    }

    /**
     * Rebuilds the answer from the rows, one space between parts. For example, rows "LE", "CHAT",
     * "NOIR" give "LE CHAT NOIR", which equals "le chat noir" when case is ignored. Rows with no
     * tiles give empty text and are left out.
     */
    private fun checkAnswer() {
        var arrangedText = getFirstRowText()
        val secondRowText = getSecondRowText()
        val thirdRowText = getThirdRowText()

        if (secondRowText.isNotEmpty()) {
            arrangedText = "$arrangedText $secondRowText"
        }

        if (thirdRowText.isNotEmpty()) {
            arrangedText = "$arrangedText $thirdRowText"
        }

        // An empty arrangement means no tiles exist yet, so there is nothing to compare.
        if (arrangedText.equals("", ignoreCase = true)) return

        // Matching ignores case, and the rows are joined with single spaces to mirror the split in
        // nextWord, runs of spaces in the word reading as one. Calling lowercase here is redundant
        // with ignoreCase, but harmless.
        if (arrangedText.equals(words[wordIndex].text.trim().replace(Regex(" +"), " ").lowercase(Locale.ROOT), ignoreCase = true)) {
            // Locking first means taps made while the round panel shows do nothing.
            answerLocked = true
            wordSolved = true
            finishRound()
            // The coin animation adds one point to the
            // on-screen score per landed coin, separately from the +5 credited in finishRound.
            animateCoins()
            showWordPicture()

            // Only words solved outside a course are saved, under the lowercased topic and the
            // game key used in onCreate.
            if (!fromCourse) {
                getDatabase()?.saveResult(
                    words[wordIndex],
                    topicStr.lowercase(Locale.ROOT),
                    "16"
                )
            }
        }
    }

    private fun getFirstRowText(): String = rowText(firstRow)

    private fun getSecondRowText(): String = rowText(secondRow)

    private fun getThirdRowText(): String = rowText(thirdRow)

    /**
     * Joins the texts of the tagged tiles in child order; the row must exist, or the !! throws.
     */
    private fun rowText(row: ViewGroup?): String {
        var result = ""
        for (j in 0 until row!!.childCount) {
            val tile = row.getChildAt(j) as TextView
            if (tile.tag != null) {
                result += (row.getChildAt(j) as TextView).text
            }
        }
        return result
    }

    /**
     * Ends the round. The timer is cancelled first, so onFinish cannot call onTimeUp after a
     * solve.
     */
    private fun finishRound() {
        countDownTimer!!.cancel()
        // A solve plays the correct sound, adds 5 to the stored score and to gift progress,
        // updates stars, and marks every tile as solved. Time over shows "+0" and hides the star.
        if (wordSolved) {
            findViewById<TextView>(R.id.txtRoundStatus).text = "COMPLETED"
            findViewById<TextView>(R.id.txtRoundStatus).setTextColor(Color.rgb(58, 173, 73))
            starImage?.visibility = View.VISIBLE
            player = MediaPlayer.create(this, R.raw.correct)
            prepareMediaPlayer(player)
            val credit = 5
            UserPreferences.addScore(this, credit)
            setGiftProgress(getGiftProgress() + credit)
            addStarsForProgress(this)
            findViewById<TextView>(R.id.txtRoundPoints).text = "+5"
            onRoundEnd()
            wordPanel!!.alpha = 1.0f
            // Drawn above the now-visible result panel, so the solved tiles stay in view.
            firstRow?.bringToFront()
            secondRow?.bringToFront()
            thirdRow?.bringToFront()
            animateStar()
            resetRowBackground(firstRow)
            resetRowBackground(secondRow)
            resetRowBackground(thirdRow)
            setDimmedAlpha()
        } else {
            findViewById<TextView>(R.id.txtRoundStatus).text = "TIME OVER"
            findViewById<TextView>(R.id.txtRoundStatus).setTextColor(Color.rgb(221, 61, 55))
            starImage?.visibility = View.INVISIBLE
            findViewById<TextView>(R.id.txtRoundPoints).text = "+0"
        }
        animateStar()
        // Both branches end with the round panel shown; the player moves on through the next
        // button.
        wordPanel!!.visibility = View.VISIBLE
    }

    /**
     * Spins the star only when it is visible, which happens after a solve; the round header is
     * always brought to the front.
     */
    private fun animateStar() {
        if (starImage!!.visibility == View.VISIBLE) {
            val animation =
                AnimationUtils.loadAnimation(this, R.anim.star_spin)
            starImage!!.startAnimation(animation)
        }
        findViewById<View>(R.id.roundHeader).bringToFront()
    }

    private fun loadInterstitialAd() {
        try {
            val adRequest = AdRequest.Builder().build()
            val adUnitId = "YOUR_INTERSTITIAL_AD_UNIT_ID"
            // The callback stores the ad on success and clears it on failure; onClick reads this
            // field to decide between the ad and the match game.
            InterstitialAd.load(this, adUnitId, adRequest, object : InterstitialAdLoadCallback() {
                override fun onAdLoaded(ad: InterstitialAd) {
                    interstitialAd = ad
                }

                override fun onAdFailedToLoad(adError: LoadAdError) {
                    interstitialAd = null
                }
            })
        } catch (ex0: NoClassDefFoundError) {
        } catch (ex: Exception) {
        }
    }

    private fun loadBannerAd() {
        try {
            val adContainer = findViewById<View>(R.id.adContainer) as LinearLayout

            // The banner shows when an ad loads and is set to GONE when loading fails.
            adView = AdView(this)
            adView!!.adUnitId = "YOUR_BANNER_AD_UNIT_ID"
            adView!!.adListener = object : AdListener() {
                override fun onAdLoaded() {
                    adView!!.visibility = View.VISIBLE
                }

                override fun onAdFailedToLoad(adError: LoadAdError) {
                    adView!!.visibility = View.GONE
                }
            }

            adView!!.visibility = View.VISIBLE
            adContainer.addView(adView)

            val request = AdRequest.Builder().build()
            // The ad size is set before loadAd, as the ads library requires.
            adView!!.adSize = getAdSize(this)
            adView!!.loadAd(request)
        } catch (ignored0: NoClassDefFoundError) {
            adView?.visibility = View.GONE
        } catch (ignored: Exception) {
            adView?.visibility = View.GONE
        }
    }

    /**
     * Opens the match game for the same course. The extras are the course keys this activity also
     * reads, plus level 2 and a word count of 6. NO_HISTORY keeps the match game out of the back
     * stack.
     */
    private fun startMatchGame() {
        val intent = Intent(
            this,
            MatchGameNewForm::class.java
        )
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
        intent.putExtra("level", 2)
        intent.putExtra("called_from_course", true)
        intent.putExtra("course_id", courseId)
        intent.putExtra("words_count", 6)
        intent.putExtra("course_title", courseTitle)
        startActivity(intent)
    }

    fun next_click(v: View) {
        nextWord()
    }

    /**
     * Sets fonts on the round header, loads the star from app assets, and starts the header and
     * next-button animations; starImage must already be set.
     */
    private fun setupHeader() {
        val typeface = FontProvider.getTypeface("fonts/Dosis-Bold.ttf", this)
        (findViewById<View>(R.id.txtRoundStatus) as TextView).typeface = typeface
        (findViewById<View>(R.id.txtRoundPoints) as TextView).typeface = typeface
        Glide
            .with(this)
            .load(Uri.parse("file:///android_asset/images/star1_1.png"))
            .into(starImage!!)

        val roundHeader = findViewById<View>(R.id.roundHeader)
        tadaView(roundHeader)

        val nextButton = findViewById<View>(R.id.btnNext)
        playPulseAnimation(nextButton)
    }

    private fun playPulseAnimation(view: View) {
        YoYo.with(Techniques.Pulse).duration(1000L).repeat(YoYo.INFINITE).playOn(view)
    }

    /**
     * Loads the entry's picture from the vocab assets, with a placeholder on error, at 170 x 170.
     * Visibility is set to INVISIBLE just before the check below, so the animation branch always
     * runs.
     */
    private fun showWordPicture() {
        imgPicture.visibility = View.INVISIBLE
        val options = RequestOptions()
        options.placeholder(R.drawable.picture_placeholder).error(R.drawable.picture_placeholder).override(170, 170)
        Glide
            .with(this)
            .load(Uri.parse("file:///android_asset/images/vocab/" + words[wordIndex].imageName + ".png"))
            .apply(options)
            .into(imgPicture)

        if (imgPicture.visibility == View.INVISIBLE) {
            // Timeline: the wobble starts at once and repeats; at 100 ms RollIn makes the picture
            // visible; at 3000 ms RollOut hides it again.
            YoYo.with(Techniques.Wobble)
                .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                .interpolate(AccelerateDecelerateInterpolator())
                .delay(0.toLong())
                .duration(1000.toLong())
                .repeat(YoYo.INFINITE)
                .playOn(imgPicture)

            Handler(Looper.getMainLooper()).postDelayed({
                YoYo.with(Techniques.RollIn)
                    .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                    .interpolate(AccelerateDecelerateInterpolator())
                    .delay(0.toLong())
                    .duration(600.toLong())
                    .repeat(0)
                    .onStart {
                        imgPicture.visibility = View.VISIBLE
                    }
                    .playOn(imgPicture)
            }, 100)

            Handler(Looper.getMainLooper()).postDelayed({
                YoYo.with(Techniques.RollOut)
                    .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                    .interpolate(AccelerateDecelerateInterpolator())
                    .delay(0.toLong())
                    .duration(400.toLong())
                    .repeat(0)
                    .onEnd {
                        imgPicture.visibility = View.INVISIBLE
                    }
                    .playOn(imgPicture)
            }, 3000)
        }
    }

    /**
     * Must run before nextWord, because it assigns the lateinit relCourseResult and btnCourseNext.
     */
    private fun initCourseResultViews() {
        relCourseResult = findViewById(R.id.relCourseResult)
        relCourseResult.visibility = View.INVISIBLE
        findViewById<TextView>(R.id.txtCourseResultTitle).typeface =
            FontProvider.getTypeface("fonts/Dosis-Bold.ttf", this)
        findViewById<TextView>(R.id.txtCourseResultMessage).typeface =
            FontProvider.getTypeface("fonts/Dosis-Bold.ttf", this)
        btnCourseNext = findViewById(R.id.btnCourseNext)
        btnCourseNext.typeface = FontProvider.getTypeface("fonts/Dosis-Bold.ttf", this)
        btnCourseNext.setOnClickListener(this)
    }

    /**
     * Back simply finishes the activity; nothing more is saved.
     */
    override fun onBackPressed() {
        closeForm()
    }

    private fun closeForm() {
        finish()
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.btnBack, R.id.relBack -> closeForm()
            R.id.btnNext -> next_click(v)
            // Shows the interstitial when one is loaded; its dismiss callback then starts the
            // match game. With no ad loaded, the match game starts at once.
            R.id.btnCourseNext -> if (interstitialAd != null) showInterstitialAd() else startMatchGame()
            R.id.btnSound -> {
                // Plays the current entry's audio through a fresh MediaPlayer; wordIndex must
                // point at a valid entry.
                player = MediaPlayer()
                playAudioFile(this, words[wordIndex].audioFile, player)
            }
        }
    }

    /**
     * Every callback clears the stored ad. If showing fails, no match game starts, but the next
     * tap finds no ad and goes straight to startMatchGame.
     */
    private fun showInterstitialAd() {
        if (interstitialAd != null) {
            interstitialAd?.fullScreenContentCallback = object : FullScreenContentCallback() {
                override fun onAdDismissedFullScreenContent() {
                    interstitialAd = null
                    startMatchGame()
                }

                override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                    interstitialAd = null
                }

                override fun onAdShowedFullScreenContent() {
                    interstitialAd = null
                }
            }
            interstitialAd?.show(this)
        }
    }

    /**
     * Replaces the game view with the course result by hiding the round panel and all three rows.
     */
    private fun showResult(success: Boolean) {
        relCourseResult.visibility = View.VISIBLE
        wordPanel!!.visibility = View.INVISIBLE
        firstRow!!.visibility = View.INVISIBLE
        secondRow!!.visibility = View.INVISIBLE
        thirdRow!!.visibility = View.INVISIBLE

        if (success) {
            loadResizedImage(this, findViewById(R.id.imgCourseResult), R.drawable.course_passed,
                200, 200)
            btnCourseNext.visibility = View.INVISIBLE
            btnCourseNext.setBackgroundResource(R.drawable.btn_continue)
            btnCourseNext.text = getContinueLabel(languageCode)

            // The continue button stays hidden for 3 s, then bounces in and becomes visible.
            Handler().postDelayed({
                YoYo.with(Techniques.BounceInDown)
                    .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                    .interpolate(AccelerateDecelerateInterpolator())
                    .delay(0.toLong())
                    .duration(1000.toLong())
                    .repeat(0)
                    .onStart {
                        btnCourseNext.visibility = View.VISIBLE
                    }
                    .playOn(btnCourseNext)
            }, 3000)

            findViewById<TextView>(R.id.txtCourseResultTitle).text = "WELL-DONE"
            findViewById<TextView>(R.id.txtCourseResultMessage).text = ""
            findViewById<TextView>(R.id.txtCourseResultTitle).setTextColor(Color.rgb(46, 198, 70))

            player = MediaPlayer.create(this, R.raw.well_done)
            prepareMediaPlayer(player)

            // Stores the next scene (4, the match game) while this course is not yet passed.
            if (courseId > UserPreferences.getVocabCourse(this)) {
                UserPreferences.setVocabCourseScene(this, 4)
            }

            celebrateLong(findViewById<KonfettiView>(R.id.konfettiView))
        } else {
            loadResizedImage(this, findViewById(R.id.imgCourseResult), R.drawable.course_failed,
                200, 200)
            btnCourseNext.setBackgroundResource(R.drawable.btn_try_again)
            btnCourseNext.text = "Try again"
            findViewById<TextView>(R.id.txtCourseResultTitle).text = "FAIL"
            findViewById<TextView>(R.id.txtCourseResultMessage).text = "You have to pass all words"
            findViewById<TextView>(R.id.txtCourseResultTitle).setTextColor(Color.rgb(215, 20, 27))

            player = MediaPlayer.create(this, R.raw.lost)
            prepareMediaPlayer(player)
        }

        YoYo.with(Techniques.BounceIn)
            .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
            .interpolate(AccelerateDecelerateInterpolator())
            .delay(0.toLong())
            .duration(700.toLong())
            .repeat(0)
            .playOn(findViewById<View>(R.id.imgCourseResult))
    }

    private fun onRoundEnd() {
        // Empty in this activity
    }

    /**
     * Runs when the timer ends unsolved: taps are locked, the lost sound plays, and finishRound
     * takes the time-over branch.
     */
    private fun onTimeUp() {
        wordSolved = false
        answerLocked = true
        player = MediaPlayer.create(this, R.raw.lost)
        prepareMediaPlayer(player)
        finishRound()
    }

    /**
     * Shuffles the letters and retries while the result still reads as the word, ignoring case,
     * for up to 10 tries. A word like "AA", or any single letter, always matches itself, so it
     * stops after 10 tries and returns the word unchanged.
     */
    private fun shuffleLetters(input: String): String {
        val letters = input.toCharArray()
        val letterList = ArrayList<String>()

        for (ch in letters) {
            letterList.add(ch.toString())
        }

        // Reshuffle while the result still spells the word, at most 10 times
        var safeCounter = 0
        while (true) {
            safeCounter++
            Collections.shuffle(letterList)
            if (!joinRow(letterList).equals(input, ignoreCase = true) || safeCounter >= 10) {
                break
            }
        }

        return joinRow(letterList)
    }

    /**
     * Joins the letters in list order with no separator.
     */
    private fun joinRow(letters: ArrayList<String>): String {
        var result = ""
        for (letter in letters) {
            result += letter
        }
        return result
    }

    private fun resetFadeAnimation() {
        val animation: Animation = AlphaAnimation(1f, 1f)
        animation.duration = 0
        animation.fillAfter = true
    }

    private fun setDimmedAlpha() {
        val animation: Animation = AlphaAnimation(0.5f, 0.5f)
        animation.duration = 0
        animation.fillAfter = true
    }

    /**
     * Gives every child of the row the solved background; the row must exist, or the !! throws.
     */
    private fun resetRowBackground(row: LinearLayout?) {
        for (j in 0 until row!!.childCount) {
            ((row.getChildAt(j)) as TextView).setBackgroundResource(R.drawable.letter_tile_solved)
        }
    }

    /**
     * Inner class, so it can reach timerBar and onTimeUp. The bar counts down from a max equal to
     * the duration in ms, so the full time is a full bar.
     */
    private inner class ProgressCountdownTimer(millisInFuture: Long, countDownInterval: Long) :
        CountDownTimer(millisInFuture, countDownInterval) {

        init {
            timerBar!!.max = millisInFuture.toInt()
            timerBar!!.setProgress(millisInFuture.toInt())
        }

        /**
         * Shows the remaining milliseconds, so the bar shrinks at each 100 ms tick.
         */
        override fun onTick(millisUntilFinished: Long) {
            timerBar!!.setProgress(millisUntilFinished.toInt())
        }

        /**
         * Skipped while the activity is finishing; otherwise the bar is emptied and the round ends
         * through onTimeUp. Any exception is swallowed.
         */
        override fun onFinish() {
            try {
                if (!isFinishing) {
                    timerBar!!.progress = 0
                    if (!timerFinished) {
                        onTimeUp()
                    }
                }
            } catch (ignored: Exception) {
            }
        }
    }
}
