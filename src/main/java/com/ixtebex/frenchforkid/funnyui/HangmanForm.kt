/*
 * Runs a hangman word game for one vocabulary topic: the activity loads the topic's words, shows
 * one as blanks, and builds a grid of letter buttons for the player to guess from. Each guess
 * fills matching blanks or advances the hangman drawing. A solved word earns points and marks the
 * word as passed, and ten misses end the round. The continue button moves to the next word,
 * showing a loaded interstitial ad first if one is ready. The state shared between setup, guessing
 * and advancing is the word list, the current index, the masked word and the miss count.
 */
package com.ixtebex.frenchforkid.funnyui

import com.bumptech.glide.request.RequestOptions
import android.graphics.Color
import android.media.MediaPlayer
import android.os.Bundle
import android.util.DisplayMetrics
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.base.BaseActivity
import app.quiz.ColorResIds
import app.quiz.CoinAnimator
import app.quiz.DrawableRes
import app.quiz.FontProvider
import app.quiz.ImageResIds
import app.quiz.LayoutResIds
import app.quiz.StringResIds
import app.quiz.Topic
import app.quiz.UserPreferences
import app.quiz.VocabEntry
import app.quiz.getAdSize
import app.quiz.getInstance
import app.quiz.getGiftProgress
import app.quiz.addStarsForProgress
import app.quiz.initDatabase
import app.quiz.loadVocabImageSized
import app.quiz.playAudioFile
import app.quiz.prepareMediaPlayer
import app.quiz.setGiftProgress
import app.quiz.showWordDialog
import app.quiz.sortUnpassedWordsFirst
import app.quiz.spToPx
import app.quiz.tadaView
import app.quiz.wordsForTopic
import com.bumptech.glide.Glide
import java.util.ArrayList
import java.util.Collections
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import kotlin.math.pow
import kotlin.math.sqrt
import org.apmem.tools.layouts.FlowLayout
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback

/**
 * Handles clicks itself for the continue, sound, word-info and back controls; the letter buttons
 * get their own lambda listeners in addLetterButton.
 */
class HangmanForm : BaseActivity(), View.OnClickListener {

    private lateinit var player: MediaPlayer
    private lateinit var topic: String
    /**
     * Stays null until loadQuestions runs; the later code dereferences it with !!, so onCreate
     * must load it before showQuestion.
     */
    private var words: ArrayList<VocabEntry>? = null
    /**
     * Index of the word on screen; it starts at -1 so the first increment in showQuestion selects
     * element 0.
     */
    private var questionIndex = 0
    private var screenDiagonal = 0.0
    private lateinit var letterLayout: FlowLayout
    private lateinit var scoreView: TextView
    private lateinit var hangmanImage: ImageView
    private lateinit var answerImage: ImageView
    private lateinit var soundButton: ImageButton
    private lateinit var wordView: TextView
    private lateinit var continueButton: Button
    private lateinit var resultBackground: RelativeLayout
    /**
     * Miss count for the current word; it is reset to 0 per question, and at 10 the round is lost
     * and onLetterGuessed ignores further taps.
     */
    private var wrongGuesses = 0
    /**
     * Current guess state, one underscore per character of the trimmed answer, with each correctly
     * guessed position replaced by the answer's own character.
     */
    private lateinit var maskedWord: String
    private var bannerAd: AdView? = null
    private var interstitialAd: InterstitialAd? = null

    /**
     * Displayed coin total, seeded from UserPreferences and raised one at a time by the coin
     * animation.
     */
    private var score = 0

    /**
     * Pool of filler letters drawn in showQuestion to pad the letter grid beyond the letters the
     * answer actually contains.
     */
    private val alphabet = arrayOf(
        "A", "B", "C", "D", "E", "F", "G",
        "H", "I", "J", "K", "L", "M", "N",
        "O", "P", "Q", "R", "S", "T", "U",
        "V", "W", "X", "Y", "Z"
    )

    /**
     * Creates one square letter button and appends it to the flow layout; its side is the pixel
     * size of 30sp plus a fixed extra, so buttons are larger on screens with a diagonal over 4.7
     * inches.
     */
    private fun addLetterButton(letter: String) {
        val pxSize = spToPx(30f, this)
        // For example, a screen measuring about 5.0 inches from getScreenDiagonal takes the
        // 50-pixel branch, so each button side is spToPx(30) plus 50.
        val extraSize = if (screenDiagonal <= 4.7f) 26 else 50

        val btn = Button(this)
        btn.text = letter.uppercase()
        btn.typeface = FontProvider.getTypeface("fonts/Dosis-Bold.ttf", this)
        btn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30f)
        btn.setTextColor(Color.rgb(52, 53, 54))
        btn.setPadding(0, 0, 0, 0)
        btn.setBackgroundResource(DrawableRes.selectedButton)

        val totalSize = pxSize + extraSize
        val params = FlowLayout.LayoutParams(totalSize, totalSize)
        params.setMargins(10, 10, 0, 0)
        btn.layoutParams = params
        btn.gravity = Gravity.CENTER

        // The tapped view is passed back so onLetterGuessed can read its letter and disable it.
        btn.setOnClickListener { view -> onLetterGuessed(view as Button) }
        letterLayout.addView(btn)
    }

    /**
     * Flies coins from the coin icon to its target view; each landing the animator reports adds
     * one to the on-screen score, while the saved score is updated separately in onLetterGuessed.
     */
    private fun animateScoreGain() {
        val source = findViewById<ImageView>(ImageResIds.coinIcon)
        val target = findViewById<View>(ImageResIds.coinTarget)
        CoinAnimator(source!!, target!!, 5, 100f).setDuration(1000L)
            .setCallback(object : CoinAnimator.AnimationListener {
                override fun onStart() {}
                override fun onCancelled() {}
                override fun onFinished() {}
                override fun onRepeat() {}
                override fun onCoinLanded(landingCount: Int) {
                    score += 1
                    scoreView.text = Integer.toString(score)
                }
            }).startAnimation()
    }

    /**
     * Picks the drawing for the current miss count; counts 0 and 1 share the first image, and
     * counts outside 0 to 10 return early and leave the image as it is.
     */
    private fun updateHangmanImage() {
        val res = when (wrongGuesses) {
            0, 1 -> DrawableRes.hangman0
            2 -> DrawableRes.hangman2
            3 -> DrawableRes.hangman3
            4 -> DrawableRes.hangman4
            5 -> DrawableRes.hangman5
            6 -> DrawableRes.hangman6
            7 -> DrawableRes.hangman7
            8 -> DrawableRes.hangman8
            9 -> DrawableRes.hangman9
            10 -> DrawableRes.hangman10
            else -> return
        }
        loadImage(hangmanImage, res, 170, 170)
    }

    /**
     * Keeps the enabled state and the background drawable in step, so a used letter looks
     * different from an available one.
     */
    private fun setLetterEnabled(btn: Button, enabled: Boolean) {
        btn.setEnabled(enabled)
        btn.setBackgroundResource(if (enabled) DrawableRes.selectedButton else DrawableRes.disabledButton)
    }

    /**
     * Builds a string with one underscore per character of word, so "CHAT" gives "____".
     */
    private fun createBlanks(word: String, revealIndices: IntArray?): String {
        var result = ""
        for (i in word.indices) {
            result = "${result}_"
        }
        return result
    }

    /**
     * Computes the physical screen diagonal in inches from pixel counts and dots per inch on each
     * axis. For example, 1080 by 1920 pixels at 440 dpi gives about 2.45 by 4.36 inches and a
     * diagonal of about 5.0.
     */
    private fun getScreenDiagonal(): Double {
        val dm = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(dm)
        val w = dm.widthPixels
        val h = dm.heightPixels
        val widthInches = w.toDouble() / dm.xdpi
        val heightInches = h.toDouble() / dm.ydpi
        return sqrt(widthInches.pow(2) + heightInches.pow(2))
    }

    /**
     * Puts a space after every character for display and then uppercases the result; for example,
     * "__a_" becomes "_ _ a _ " and finally "_ _ A _".
     */
    private fun formatDisplay(masked: String): String {
        var spaced = ""
        for (i in masked.indices) {
            spaced += "${masked[i]} "
        }
        // Trim leading and trailing whitespace and control characters
        var start = 0
        var end = spaced.length - 1
        var foundStart = false
        // Scans forward from the start while characters are at or below the space character, then
        // backward from the end, leaving start and end on the first and last visible characters.
        while (start <= end) {
            val ch = spaced[if (!foundStart) start else end]
            if (!foundStart) {
                if (ch > ' ') {
                    foundStart = true
                } else {
                    start++
                }
            } else if (ch > ' ') {
                break
            } else {
                end--
            }
        }
        return spaced.subSequence(start, end + 1).toString().uppercase()
    }

    /**
     * Loads an interstitial ad in the background and stores it for showInterstitialAd; a failed
     * load clears the stored ad, so the continue button then advances without an ad.
     */
    private fun requestInterstitialAd() {
        try {
            val adRequest = AdRequest.Builder().build()
            InterstitialAd.load(
                this, "YOUR_INTERSTITIAL_AD_UNIT_ID", adRequest,
                object : InterstitialAdLoadCallback() {
                    override fun onAdLoaded(ad: InterstitialAd) {
                        interstitialAd = ad
                    }

                    override fun onAdFailedToLoad(adError: LoadAdError) {
                        interstitialAd = null
                    }
                }
            )
        } catch (_: NoClassDefFoundError) {
        } catch (_: Exception) {
        }
    }

    /**
     * Adds a banner ad to the ad container and shows or hides it according to the load outcome
     * reported to its listener.
     */
    private fun loadBannerAd() {
        try {
            val layout = findViewById<View>(ImageResIds.adContainer) as LinearLayout
            val adView = AdView(this)
            bannerAd = adView
            adView.adUnitId = "YOUR_BANNER_AD_UNIT_ID"
            adView.adListener = object : AdListener() {
                override fun onAdLoaded() {
                    bannerAd!!.visibility = View.VISIBLE
                }

                override fun onAdFailedToLoad(adError: LoadAdError) {
                    bannerAd!!.visibility = View.GONE
                }
            }
            adView.visibility = View.VISIBLE
            layout.addView(adView)
            val adRequest = AdRequest.Builder().build()
            adView.setAdSize(getAdSize(this))
            adView.loadAd(adRequest)
            // Returns on success so the trailing hide step runs only when setup threw.
            return
        } catch (_: NoClassDefFoundError) {
        } catch (_: Exception) {
        }
        bannerAd?.visibility = View.GONE
    }

    /**
     * Fetches the topic's words, shuffles them, then reorders them with the database's records for
     * this topic so unpassed words come first.
     */
    private fun loadQuestions() {
        val list = wordsForTopic(this, topic)
        words = list
        if (list != null) {
            Collections.shuffle(list)
        }
        try {
            val db = getInstance()
            // Any failure here, including a missing database instance, is swallowed, and the plain
            // shuffled list from wordsForTopic is kept.
            words = sortUnpassedWordsFirst(db!!.queryWords(topic.trim().lowercase(), "17"), words!!)
        } catch (_: Exception) {
        }
    }

    /**
     * Single entry point for moving to the next word, used by the continue button and by the
     * ad-dismissal callback.
     */
    private fun advanceQuestion() {
        showQuestion()
    }

    /**
     * Loads a drawable into the button with Glide, using the placeholder both while loading and on
     * error; a width and height of 0 skip the size override.
     */
    private fun loadButtonImage(btn: ImageButton?, res: Int, w: Int, h: Int) {
        try {
            val req = if (w == 0 && h == 0)
                Glide.with(this).load(res).apply(RequestOptions().placeholder(DrawableRes.placeholder).error(DrawableRes.placeholder))
            else
                Glide.with(this).load(res).apply(RequestOptions().placeholder(DrawableRes.placeholder).error(DrawableRes.placeholder).override(w, h))
            req.into(btn!!)
        } catch (_: Exception) {
        }
    }

    /**
     * Same loading rule as loadButtonImage, applied to an ImageView; errors are swallowed and
     * leave the view unchanged.
     */
    private fun loadImage(image: ImageView?, res: Int, w: Int, h: Int) {
        try {
            val req = if (w == 0 && h == 0)
                Glide.with(this).load(res).apply(RequestOptions().placeholder(DrawableRes.placeholder).error(DrawableRes.placeholder))
            else
                Glide.with(this).load(res).apply(RequestOptions().placeholder(DrawableRes.placeholder).error(DrawableRes.placeholder).override(w, h))
            req.into(image!!)
        } catch (_: Exception) {
        }
    }

    /**
     * Shows the stored interstitial once; the stored reference is cleared on show, dismissal or
     * failure so the same ad is never reused, and dismissal fetches a new ad and then moves to the
     * next word.
     */
    private fun showInterstitialAd() {
        if (interstitialAd != null) {
            interstitialAd?.fullScreenContentCallback = object : FullScreenContentCallback() {
                override fun onAdDismissedFullScreenContent() {
                    interstitialAd = null
                    requestInterstitialAd()
                    advanceQuestion()
                }

                override fun onAdShowedFullScreenContent() {
                    interstitialAd = null
                }

                override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                    interstitialAd = null
                }
            }
            interstitialAd?.show(this)
        }
    }

    private fun clearState() {
    }

    /**
     * Resets the board for a new word: hides the result views, clears the miss count, sets the
     * background back to its default and rebuilds the letter buttons from the next word in the
     * list.
     */
    private fun showQuestion() {
        // When the index has reached the last slot, it is reset and the list reshuffled, so the
        // increment below starts again at 0. For example, with 5 words and index 4, the index
        // becomes -1 and the next word shown is words[0] of the new order.
        if (questionIndex >= words!!.size - 1) {
            questionIndex = -1
            Collections.shuffle(words!!)
        }

        // After the reset above this holds unless the list is empty, so a question is shown.
        if (questionIndex < words!!.size - 1) {
            continueButton.visibility = View.INVISIBLE
            clearState()
            resultBackground.setBackgroundColor(ContextCompat.getColor(this, ColorResIds.defaultBackground))
            wrongGuesses = 0
            updateHangmanImage()
            hangmanImage.visibility = View.VISIBLE
            answerImage.visibility = View.INVISIBLE
            soundButton.visibility = View.INVISIBLE
            questionIndex++

            val raw = words!![questionIndex].word()
            // Trims characters at or below the space character from both ends of the stored word,
            // as in formatDisplay, so the blanks match only the visible answer.
            var start = 0
            var end = raw.length - 1
            var foundStart = false
            while (start <= end) {
                val ch = raw[if (foundStart) end else start]
                if (!foundStart) {
                    if (ch > ' ') foundStart = true else start++
                } else if (ch > ' ') {
                    break
                } else {
                    end--
                }
            }
            val word = raw.subSequence(start, end + 1).toString().uppercase()

            maskedWord = createBlanks(word, null)
            wordView.text = formatDisplay(maskedWord)

            // Build letter buttons from the actual letters in the word, padded to 20.
            val letters = ArrayList<String>()
            for (ch in word) {
                val letter = ch.toString()
                if (!letters.contains(letter)) letters.add(letter)
            }
            // Pads the set to 20 with unused letters taken in shuffled alphabet order; "CHAT" has
            // 4 distinct letters, so 16 others are added. Words with 20 or more distinct letters
            // get no padding.
            if (letters.size < 20) {
                var needed = 20 - letters.size
                val extra = ArrayList(listOf(*alphabet))
                Collections.shuffle(extra)
                var i = 0
                while (needed > 0 && i < extra.size) {
                    if (!letters.contains(extra[i])) {
                        letters.add(extra[i])
                        needed--
                    }
                    i++
                }
            }
            // Shuffles so the answer's letters are not grouped at the front of the grid.
            Collections.shuffle(letters)

            // Old buttons are removed first; otherwise each question would append another 20
            // buttons.
            letterLayout.removeAllViews()
            for (letter in letters) {
                addLetterButton(letter)
            }
        }
    }

    /**
     * Applies one guessed letter: it reveals matching positions or counts a miss, then checks for
     * a loss at ten misses or a win once the masked word equals the answer.
     */
    private fun onLetterGuessed(btn: Button) {
        if (wrongGuesses == 10) return
        // Once no blanks remain the word is already solved, so further taps do nothing.
        if (maskedWord.contains("_")) {
            // Disabling first stops the same letter from counting twice.
            setLetterEnabled(btn, false)

            val raw = words!![questionIndex].word()
            var start = 0
            var end = raw.length - 1
            var foundStart = false
            while (start <= end) {
                val ch = raw[if (foundStart) end else start]
                if (!foundStart) {
                    if (ch > ' ') foundStart = true else start++
                } else if (ch > ' ') {
                    break
                } else {
                    end--
                }
            }
            // This copy is not uppercased, so revealed characters keep the answer's own case; for
            // "Chat", a guess of "A" turns "____" into "__a_", and formatDisplay uppercases it for
            // display.
            val word = raw.subSequence(start, end + 1).toString()
            val guessed = btn.text.toString()
            val updated = StringBuilder(maskedWord)
            var hit = false
            for (i in word.indices) {
                // The match ignores case because the button shows uppercase letters while the
                // stored word may not.
                if (word[i].toString().equals(guessed, ignoreCase = true)) {
                    updated.setCharAt(i, word[i])
                    hit = true
                }
            }

            if (hit) {
                maskedWord = updated.toString()
            } else {
                wrongGuesses++
                updateHangmanImage()
            }

            wordView.text = formatDisplay(maskedWord)

            // On the tenth miss the background turns to the wrong colour, the continue button
            // appears and the failure sound is prepared; the early return at the top then blocks
            // more guesses.
            if (wrongGuesses == 10) {
                resultBackground.setBackgroundColor(ContextCompat.getColor(this, ColorResIds.wrongBackground))
                continueButton.visibility = View.VISIBLE
                player = MediaPlayer.create(this@HangmanForm, StringResIds.soundWrong)
                prepareMediaPlayer(player)
                continueButton.text = "CONTINUE"
            }

            var trimStart = 0
            var trimEnd = maskedWord.length - 1
            var trimFoundStart = false
            while (trimStart <= trimEnd) {
                val ch = maskedWord[if (trimFoundStart) trimEnd else trimStart]
                if (!trimFoundStart) {
                    if (ch > ' ') trimFoundStart = true else trimStart++
                } else if (ch > ' ') {
                    break
                } else {
                    trimEnd--
                }
            }

            // The masked word and the answer are both trimmed and compared ignoring case, so they
            // are equal only once every blank has been replaced by a guessed character.
            val maskedLetters = maskedWord.subSequence(trimStart, trimEnd + 1).toString()
            val rawAnswer = words!![questionIndex].word()
            trimStart = 0
            trimEnd = rawAnswer.length - 1
            trimFoundStart = false
            while (trimStart <= trimEnd) {
                val ch = rawAnswer[if (trimFoundStart) trimEnd else trimStart]
                if (!trimFoundStart) {
                    if (ch > ' ') trimFoundStart = true else trimStart++
                } else if (ch > ' ') {
                    break
                } else {
                    trimEnd--
                }
            }
            if (maskedLetters.equals(rawAnswer.subSequence(trimStart, trimEnd + 1).toString(), ignoreCase = true)) {
                resultBackground.setBackgroundColor(ContextCompat.getColor(this, ColorResIds.correctBackground))
                // On a win, 5 points go to the saved score and 5 to the gift progress, and stars
                // are recomputed from that progress.
                UserPreferences.addScore(this, 5)
                setGiftProgress(getGiftProgress() + 5)
                addStarsForProgress(this)
                clearState()
                // Only the on-screen counter is animated here; the saved score was already raised
                // above.
                animateScoreGain()
                continueButton.visibility = View.VISIBLE
                continueButton.text = "CONTINUE"
                hangmanImage.visibility = View.INVISIBLE
                answerImage.visibility = View.VISIBLE
                loadVocabImageSized(applicationContext, answerImage, words!![questionIndex].imageName(), 200, 200)
                soundButton.visibility = View.VISIBLE
                tadaView(answerImage)
                player = MediaPlayer.create(this@HangmanForm, StringResIds.soundCorrect)
                prepareMediaPlayer(player)
                val db = getInstance()
                // Records the word as passed so that loadQuestions places it after unpassed words
                // next time.
                db?.markWordPassed(words!![questionIndex], topic.lowercase(), "17")
            }
        }
    }

    /**
     * Sends clicks to the right action by view id; continue either shows the ready interstitial,
     * whose dismissal then advances, or advances at once.
     */
    override fun onClick(view: View) {
        val id = view.id
        if (id == ImageResIds.btnContinue) {
            if (interstitialAd != null) {
                showInterstitialAd()
            } else {
                advanceQuestion()
            }
        } else if (id == ImageResIds.btnSound) {
            val file = words!![questionIndex].audioFile()
            // A new player is created for each tap and handed to playAudioFile with the current
            // word's audio file.
            player = MediaPlayer()
            playAudioFile(this, file, player)
        } else if (id == ImageResIds.btnWordInfo) {
            showWordDialog(this, words!![questionIndex])
        } else if (id == ImageResIds.btnBack || id == ImageResIds.backLayout) {
            finish()
        }
    }

    /**
     * Binds views and listeners before the first question, because showQuestion writes to the word
     * view, the images, the letter layout and the continue button.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(LayoutResIds.activityHangman)
        // The launching intent must carry a "Topic" extra; without it the !! calls throw during
        // creation.
        topic = intent.extras!!.getString("Topic")!!

        initDatabase(this)

        val titleText = findViewById<View>(ImageResIds.txtTitle) as TextView
        titleText.typeface = FontProvider.getTypeface("fonts/Dosis-Bold.ttf", this)
        // A topic of "-" is shown as "Everything"; any other value must be a Topic enum name, or
        // valueOf throws.
        titleText.text = if (!topic.equals("-", ignoreCase = true)) Topic.valueOf(topic).displayName() else "Everything"

        screenDiagonal = getScreenDiagonal()
        scoreView = findViewById<View>(ImageResIds.txtScore) as TextView
        letterLayout = findViewById<View>(ImageResIds.letterLayout) as FlowLayout
        wordView = findViewById<View>(ImageResIds.txtWord) as TextView
        continueButton = findViewById<View>(ImageResIds.btnContinue) as Button
        resultBackground = findViewById<View>(ImageResIds.resultLayout) as RelativeLayout
        hangmanImage = findViewById<View>(ImageResIds.imgHangman) as ImageView
        answerImage = findViewById<View>(ImageResIds.imgAnswer) as ImageView
        answerImage.visibility = View.INVISIBLE
        soundButton = findViewById<View>(ImageResIds.btnSound) as ImageButton
        loadButtonImage(soundButton, DrawableRes.soundIcon, 80, 80)

        score = UserPreferences.getScore(this)

        scoreView.text = Integer.toString(score)
        findViewById<View>(ImageResIds.btnBack).setOnClickListener(this)
        (findViewById<View>(ImageResIds.backLayout) as RelativeLayout).setOnClickListener(this)
        wordView.typeface = FontProvider.getTypeface("fonts/Dosis-Bold.ttf", this)
        continueButton.typeface = FontProvider.getTypeface("fonts/Dosis-Regular.ttf", this)
        scoreView.typeface = FontProvider.getTypeface("fonts/Dosis-Bold.ttf", this)
        continueButton.setOnClickListener(this)
        soundButton.setOnClickListener(this)
        findViewById<View>(ImageResIds.btnWordInfo).setOnClickListener(this)
        clearState()
        // Set to -1 so the increment in showQuestion lands on the first word after loadQuestions
        // orders the list.
        questionIndex = -1
        loadQuestions()
        showQuestion()
        // Ads are loaded only when the hide-ads preference is 0.
        if (UserPreferences.getHideAds(this) == 0) {
            requestInterstitialAd()
            loadBannerAd()
        }
    }
}
