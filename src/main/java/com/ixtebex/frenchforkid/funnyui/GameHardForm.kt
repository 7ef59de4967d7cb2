/*
 * Runs a timed listening quiz: the screen builds one six-image question per word of the chosen
 * topic, plays the word's audio, and waits for the player to tap the matching picture. onCreate
 * prepares all questions up front, then hideBoardAndAnimate hides the board and plays a rocket
 * slide-in, bounce and slide-out chain. The last step of that chain, revealBoard, calls
 * nextQuestion, which advances questionIndex, lays out the images and starts the 120-second
 * RoundTimer. A correct tap locks the board, rewards score and coins, records the word, cancels
 * the timer and, after 1.5 seconds, restarts the rocket chain; a timer that runs out calls
 * nextQuestion directly. Once the last question has been passed, a closing dialog is shown
 * instead.
 */
package com.ixtebex.frenchforkid.funnyui

import androidx.core.widget.TextViewCompat
import app.base.BaseActivity
import app.quiz.*
import android.animation.Animator
import android.graphics.Color
import android.media.MediaPlayer
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.util.TypedValue
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import java.util.Collections
import java.util.Locale
import nl.dionsegijn.konfetti.KonfettiView

class GameHardForm : BaseActivity(), View.OnClickListener {

    private lateinit var coinText: TextView
    private lateinit var infoText: TextView
    private lateinit var listenButton: ImageButton
    private lateinit var choiceButton1: ImageButton
    private lateinit var choiceButton2: ImageButton
    private lateinit var choiceButton3: ImageButton
    private lateinit var choiceButton4: ImageButton
    private lateinit var choiceButton5: ImageButton
    private lateinit var choiceButton6: ImageButton
    private lateinit var timerBar: ProgressBar
    private lateinit var infoLayout: RelativeLayout
    private lateinit var rocketImage: ImageView

    private lateinit var topic: String
    private var language: String = "en"

    private var checkText: String = ""
    private var guideText: String = ""

    /**
     * Displayed coin count, seeded from the stored score and raised by one in each onCoinLanded
     * callback; the stored score is raised separately by addScore.
     */
    private var coins = 0
    /**
     * One entry per word of wordList, in the same order; questionIndex selects the entry on
     * screen.
     */
    private lateinit var questions: ArrayList<OptionBuilder>
    private lateinit var wordList: ArrayList<VocabEntry>
    private lateinit var imagePool: ArrayList<VocabEntry>
    private lateinit var currentWord: VocabEntry

    /**
     * Starts at -1 and is incremented by nextQuestion before layoutChoices or audio reads it, so
     * the first question shown is index 0.
     */
    private var questionIndex = 0
    private var correctCount = 0
    /**
     * Set on a correct pick and cleared only in nextQuestion, so taps made during the reveal delay
     * and the rocket animation are ignored.
     */
    private var answerLocked = false
    /**
     * Read by RoundTimer.onFinish; while it is false, an expired timer advances the quiz.
     */
    private var roundOver = false

    /**
     * A 120000 ms round with a tick every 100 ms, so the timer bar is updated about 1200 times per
     * round.
     */
    private val timerTotalMillis = 120_000
    private val timerIntervalMillis = 100
    private lateinit var roundTimer: RoundTimer
    /**
     * Replaced by a new MediaPlayer for every sound played; only the most recent one stays
     * referenced.
     */
    private lateinit var player: MediaPlayer
    private var adView: AdView? = null

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        setContentView(LayoutResIds.gameHardForm)

        // Both the extras bundle and the "Topic" string must be present, because the !! operators
        // throw otherwise; the value "-" is treated as a label case below.
        topic = intent.extras!!.getString("Topic")!!

        initDatabase(this)
        language = UserPreferences.getLanguage(this)
        loadLocalizedStrings()

        coinText = findViewById<View>(ImageResIds.txtCoins) as TextView
        coinText.setTypeface(FontCache.getTypeface("fonts/Dosis-Bold.ttf", this))

        infoText = findViewById<View>(ImageResIds.txtInfo) as TextView
        infoText.setTypeface(FontCache.getTypeface("fonts/Dosis-Bold.ttf", this))
        // Lets the info text shrink or grow between 12 and 40 sp in 1 sp steps to fit the banner.
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(infoText, 12, 40, 1, TypedValue.COMPLEX_UNIT_SP)

        coins = UserPreferences.getScore(this)
        coinText.text = coins.toString()

        listenButton = findViewById<View>(ImageResIds.btnListen) as ImageButton
        choiceButton1 = findViewById<View>(ImageResIds.btnPic1) as ImageButton
        choiceButton2 = findViewById<View>(ImageResIds.btnPic2) as ImageButton
        choiceButton3 = findViewById<View>(ImageResIds.btnPic3) as ImageButton
        choiceButton4 = findViewById<View>(ImageResIds.btnPic4) as ImageButton
        choiceButton5 = findViewById<View>(ImageResIds.btnPic5) as ImageButton
        choiceButton6 = findViewById<View>(ImageResIds.btnPic6) as ImageButton
        timerBar = findViewById<View>(ImageResIds.progressTimer) as ProgressBar
        infoLayout = findViewById<View>(ImageResIds.relInfo) as RelativeLayout
        rocketImage = findViewById<View>(ImageResIds.imgRocketCat) as ImageView

        findViewById<View>(ImageResIds.btnBack).setOnClickListener(this)
        (findViewById<View>(ImageResIds.relBack) as RelativeLayout).setOnClickListener(this)
        val topicText = findViewById<View>(ImageResIds.txtTopic) as TextView
        topicText.setTypeface(FontCache.getTypeface("fonts/Dosis-Bold.ttf", this))
        // "-" shows the fixed label "Hard"; any other value must name a Topic constant, or valueOf
        // throws.
        topicText.text = if (!topic.equals("-", ignoreCase = true)) {
            Topic.valueOf(topic).displayName()
        } else "Hard"

        listenButton.setOnClickListener { view -> imgListen_Click(view) }
        choiceButton1.setOnClickListener { view -> imgPic_Click(view) }
        choiceButton2.setOnClickListener { view -> imgPic_Click(view) }
        choiceButton3.setOnClickListener { view -> imgPic_Click(view) }
        choiceButton4.setOnClickListener { view -> imgPic_Click(view) }
        choiceButton5.setOnClickListener { view -> imgPic_Click(view) }
        choiceButton6.setOnClickListener { view -> imgPic_Click(view) }

        // Reset here so that the first nextQuestion call lands on index 0.
        questionIndex = -1
        correctCount = 0
        answerLocked = false

        // imagePool supplies the pictures for the choices, and wordList sets the question order;
        // imagePool is reshuffled before every question is built.
        imagePool = wordsForTopic(this, topic)!!

        wordList = wordsForTopic(this, topic)!!

        questions = ArrayList()
        Collections.shuffle(wordList)
        // If the database or the reordering throws, wordList keeps its plain shuffled order.
        try {
            val passedWords = getDatabase()!!.getWords(topic.trim().lowercase(), "7")
            wordList = sortUnpassedWordsFirst(passedWords, wordList)
        } catch (e: Exception) {
        }

        // Builds every question now, each with 6 options taken from imagePool around the current
        // word, so later steps only index into questions.
        for (i in wordList.indices) {
            Collections.shuffle(imagePool)
            currentWord = wordList[i]
            val question = OptionBuilder()
            question.buildDistinctOptions(6, imagePool, currentWord)
            questions.add(question)
        }

        // The timer is created but not started; nextQuestion starts it for each question.
        roundTimer = RoundTimer(timerTotalMillis.toLong(), timerIntervalMillis.toLong())
        onRoundReset()
        // Shown until nextQuestion replaces it with the localized guide text.
        infoText.text = "Listen & pick the right image"
        // Must run after questions is filled, because this animation chain ends in nextQuestion,
        // which reads questions.
        hideBoardAndAnimate()

        loadResizedImage(this, findViewById<View>(ImageResIds.imgShake) as ImageView, DrawableRes.drawableShake, 160, 160)
        loadResizedImage(this, findViewById<View>(ImageResIds.imgWobble) as ImageView, DrawableRes.drawableWobble, 160, 160)

        // The shake waits 3 s and then loops in 3 s cycles forever; the wobble below loops in 15 s
        // cycles with no delay.
        val shakeComposer = YoYo.with(Techniques.Shake).pivot(Float.MAX_VALUE, Float.MAX_VALUE).interpolate(AccelerateDecelerateInterpolator()).delay(3000).duration(3000).repeat(YoYo.INFINITE)
        shakeComposer.playOn(findViewById<View>(ImageResIds.imgShake))

        val wobbleComposer = YoYo.with(Techniques.Wobble).pivot(Float.MAX_VALUE, Float.MAX_VALUE).interpolate(AccelerateDecelerateInterpolator()).delay(0).duration(15000).repeat(YoYo.INFINITE)
        wobbleComposer.playOn(findViewById<View>(ImageResIds.imgWobble))

        // The banner loads only when the stored hide-ads value is 0.
        if (UserPreferences.getHideAds(this) == 0) {
            loadBannerAd()
        }
    }

    private fun loadLocalizedStrings() {
        // Looks up the "guide" and "check" keys for the current language, falling back to the
        // listed English defaults; results are read by position, in the same order as the keys.
        val texts = readLocalizedValuesOrDefault(this, "localization/game_easy_form.txt", language,
            arrayListOf("guide", "check"),
            arrayListOf("Listen & Pick the right image", "Check"))
        guideText = texts[0]
        checkText = texts[1]
    }

    /**
     * The listener shows the banner when an ad loads and hides it on failure. NoClassDefFoundError
     * is an Error rather than an Exception, so it needs its own catch to keep missing ad classes
     * from crashing the screen.
     */
    private fun loadBannerAd() {
        try {
            val adContainer = findViewById<View>(ImageResIds.bannerLayout) as LinearLayout
            adView = AdView(this)
            adView!!.setAdUnitId("ca-app-pub-0000000000000000/0000000000")
            adView!!.setAdListener(object : AdListener() {
                override fun onAdFailedToLoad(error: LoadAdError) {
                    adView!!.setVisibility(View.GONE)
                }

                override fun onAdLoaded() {
                    adView!!.setVisibility(View.VISIBLE)
                }
            })

            adView!!.setVisibility(View.VISIBLE)
            adContainer.addView(adView)

            val adRequest = AdRequest.Builder().build()
            // The size is set before loadAd so the request uses the adaptive size returned by
            // getAdSize.
            adView!!.setAdSize(getAdSize(this))
            adView!!.loadAd(adRequest)
        } catch (e: NoClassDefFoundError) {
            adView?.setVisibility(View.GONE)
        } catch (e: Exception) {
            adView?.setVisibility(View.GONE)
        }
    }

    /**
     * Replays the current word's audio through a fresh MediaPlayer; any exception is swallowed, so
     * a failed playback leaves the screen unchanged.
     */
    fun imgListen_Click(v: View) {
        try {
            player = MediaPlayer()
            val word = questions[questionIndex].answer
            playQuestionAudio(this, word, null, player)
        } catch (e: Exception) {
        }
    }

    /**
     * Only the button that layoutChoices tagged "1" counts as correct.
     */
    fun imgPic_Click(v: View) {
        try {
            // After a correct pick the board is locked until nextQuestion() lays out the next one.
            if (answerLocked) return
            if (v.tag.toString().equals("1", ignoreCase = true)) {
                // Locked first, so a second tap that arrives while the rewards below run is
                // rejected by the check above.
                answerLocked = true
                v.setBackgroundColor(Color.rgb(181, 255, 190))
                val konfettiView = findViewById<View>(ImageResIds.konfettiView) as KonfettiView
                launchConfettiAt(this, konfettiView, v)
                startScoreCounter()
                player = MediaPlayer.create(this, StringResIds.soundCorrect)
                prepareMediaPlayer(player)
                // Each correct pick adds 4 to the stored score and 4 to the gift progress, and
                // addStarsForProgress then evaluates the new progress.
                correctCount++
                UserPreferences.addScore(this, 4)
                setGiftProgress(getGiftProgress() + 4)
                addStarsForProgress(this)
                val correctWord = questions[questionIndex].answer
                // Type 0 shows the correct word on the first banner background.
                showInfo(0, true, correctWord.word())
                val database = getDatabase()
                if (database != null) {
                    // Saved under the same "7" key that onCreate passes to getWords.
                    database.saveAnsweredWord(questions[questionIndex].answer, topic.lowercase(Locale.ROOT), "7")
                }
                // Cancelled so that its onFinish cannot call nextQuestion while the reveal delay
                // and rocket chain are pending.
                roundTimer.cancel()
                onRoundReset()
                // A worker thread waits 1.5 s so the confetti and banner stay visible, then hides
                // the board on the UI thread; the rocket chain then calls nextQuestion.
                Thread({ run { revealAfterDelay(this) } }).start()
            } else {
                // A wrong pick does not lock the board or stop the timer, so the player can keep
                // trying until time runs out.
                v.setBackgroundColor(Color.rgb(255, 198, 192))
                player = MediaPlayer.create(this, StringResIds.soundWrong)
                prepareMediaPlayer(player)
            }
        } catch (e: Exception) {
        }
    }

    private fun nextQuestion() {
        // A reveal chain still running after the screen is destroyed starts nothing.
        if (isDestroyed) return
        // With 5 questions, indices 0 to 4 are played; when questionIndex is already 4, the dialog
        // is shown instead.
        if (questionIndex < questions.size - 1) {
            answerLocked = false
            // Hides the previous banner, then shows the guide text as type 2 after 500 ms.
            showInfo(-1, false, "")
            Handler().postDelayed({
                showInfo(2, true, getGuideText(this))
            }, 500)
            // Incremented before layoutChoices and the delayed audio, so both read the new
            // question.
            questionIndex++
            layoutChoices()
            // Restarts the countdown from 120000 ms for each question.
            roundTimer.start()
            Thread({ run { playAfterDelay() } }).start()
        } else {
            showMaxLevelDialog()
        }
    }

    /**
     * Runs on a worker thread, so the 1 s sleep does not block the screen; playback is handed back
     * to the UI thread.
     */
    private fun playAfterDelay() {
        try {
            Thread.sleep(1000)
        } catch (e: InterruptedException) {
            e.printStackTrace()
        }

        runOnUiThread({ run { playWordSound() } })
    }

    private fun playWordSound() {
        player = MediaPlayer()
        val word = questions[questionIndex].answer
        playQuestionAudio(this, word, null, player)
    }

    /**
     * Hides all six choices, the listen button, the banner and the rocket, then starts the rocket
     * chain 500 ms later.
     */
    private fun hideBoardAndAnimate() {
        choiceButton1.visibility = View.INVISIBLE
        choiceButton2.visibility = View.INVISIBLE
        choiceButton3.visibility = View.INVISIBLE
        choiceButton4.visibility = View.INVISIBLE
        choiceButton5.visibility = View.INVISIBLE
        choiceButton6.visibility = View.INVISIBLE
        listenButton.visibility = View.INVISIBLE
        infoLayout.visibility = View.INVISIBLE
        rocketImage.visibility = View.INVISIBLE
        Handler(Looper.getMainLooper()).postDelayed({
            slideInRocket(this)
        }, 500)
    }

    /**
     * Slides the rocket in over 500 ms; it becomes visible as the slide starts, and when the slide
     * ends bounceRocket takes over.
     */
    private fun slideInRocket(form: GameHardForm) {
        YoYo.with(Techniques.SlideInLeft)
            .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
            .interpolate(AccelerateDecelerateInterpolator())
            .delay(0)
            .duration(500)
            .repeat(0)
            .onStart { animator -> showRocket(form, animator) }
            .onEnd { animator -> bounceRocket(form, animator) }
            .playOn(rocketImage)
    }

    private fun showRocket(form: GameHardForm, animator: Animator) {
        rocketImage.visibility = View.VISIBLE
    }

    /**
     * The slide-out is scheduled 500 ms after the bounce starts, not after it ends.
     */
    private fun bounceRocket(form: GameHardForm, animator: Animator) {
        YoYo.with(Techniques.Bounce)
            .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
            .interpolate(AccelerateDecelerateInterpolator())
            .delay(0)
            .duration(200)
            .repeat(3)
            .playOn(rocketImage)
        Handler(Looper.getMainLooper()).postDelayed({
            slideOutRocket(form)
        }, 500)
    }

    /**
     * When the 500 ms slide-out ends, revealBoard shows the board and moves to the next question.
     */
    private fun slideOutRocket(form: GameHardForm) {
        YoYo.with(Techniques.SlideOutRight)
            .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
            .interpolate(AccelerateDecelerateInterpolator())
            .delay(0)
            .duration(500)
            .repeat(0)
            .onEnd { animator -> revealBoard(form, animator) }
            .playOn(rocketImage)
    }

    /**
     * Final link of the rocket chain: shows the controls, hides the rocket again and advances
     * through nextQuestion.
     */
    private fun revealBoard(form: GameHardForm, animator: Animator) {
        choiceButton1.visibility = View.VISIBLE
        choiceButton2.visibility = View.VISIBLE
        choiceButton3.visibility = View.VISIBLE
        choiceButton4.visibility = View.VISIBLE
        choiceButton5.visibility = View.VISIBLE
        choiceButton6.visibility = View.VISIBLE
        listenButton.visibility = View.VISIBLE
        rocketImage.visibility = View.INVISIBLE
        nextQuestion()
    }

    override fun onBackPressed() {
        closeForm()
    }

    private fun closeForm() {
        finish()
    }

    /**
     * Needs at least 6 options in the current question, one image per button, each loaded at 180
     * by 180.
     */
    private fun layoutChoices() {
        loadImageButton(this, choiceButton1, questions[questionIndex].options[0].imagePath(), 180, 180)
        loadImageButton(this, choiceButton2, questions[questionIndex].options[1].imagePath(), 180, 180)
        loadImageButton(this, choiceButton3, questions[questionIndex].options[2].imagePath(), 180, 180)
        loadImageButton(this, choiceButton4, questions[questionIndex].options[3].imagePath(), 180, 180)
        loadImageButton(this, choiceButton5, questions[questionIndex].options[4].imagePath(), 180, 180)
        loadImageButton(this, choiceButton6, questions[questionIndex].options[5].imagePath(), 180, 180)
        choiceButton1.setBackgroundColor(Color.TRANSPARENT)
        choiceButton2.setBackgroundColor(Color.TRANSPARENT)
        choiceButton3.setBackgroundColor(Color.TRANSPARENT)
        choiceButton4.setBackgroundColor(Color.TRANSPARENT)
        choiceButton5.setBackgroundColor(Color.TRANSPARENT)
        choiceButton6.setBackgroundColor(Color.TRANSPARENT)
        // Every button is first reset to "0" so no tag carries over from the previous question.
        // For example, if options[3].word() is "Chat" and answer.word() is "chat", button 4 gets
        // "1". Only the first match is tagged, and if nothing matches, every button stays "0" and
        // no pick counts as correct.
        choiceButton1.tag = "0"
        choiceButton2.tag = "0"
        choiceButton3.tag = "0"
        choiceButton4.tag = "0"
        choiceButton5.tag = "0"
        choiceButton6.tag = "0"
        // The button showing the answer is tagged "1"
        if (questions[questionIndex].options[0].word().lowercase(Locale.ROOT).equals(questions[questionIndex].answer.word().lowercase(Locale.ROOT), ignoreCase = true)) {
            choiceButton1.tag = "1"
        } else if (questions[questionIndex].options[1].word().lowercase(Locale.ROOT).equals(questions[questionIndex].answer.word().lowercase(Locale.ROOT), ignoreCase = true)) {
            choiceButton2.tag = "1"
        } else if (questions[questionIndex].options[2].word().lowercase(Locale.ROOT).equals(questions[questionIndex].answer.word().lowercase(Locale.ROOT), ignoreCase = true)) {
            choiceButton3.tag = "1"
        } else if (questions[questionIndex].options[3].word().lowercase(Locale.ROOT).equals(questions[questionIndex].answer.word().lowercase(Locale.ROOT), ignoreCase = true)) {
            choiceButton4.tag = "1"
        } else if (questions[questionIndex].options[4].word().lowercase(Locale.ROOT).equals(questions[questionIndex].answer.word().lowercase(Locale.ROOT), ignoreCase = true)) {
            choiceButton5.tag = "1"
        } else if (questions[questionIndex].options[5].word().lowercase(Locale.ROOT).equals(questions[questionIndex].answer.word().lowercase(Locale.ROOT), ignoreCase = true)) {
            choiceButton6.tag = "1"
        }
    }

    /**
     * type picks the banner background (0, 1 or 2) when show is true. Any other type returns after the
     * text and visibility are already set, so the banner shows without animating. When show is
     * false, type and text are ignored and the banner is hidden.
     */
    private fun showInfo(type: Int, show: Boolean, text: String) {
        val yoYo: YoYo.AnimationComposer
        if (show) {
            infoText.text = text
            infoLayout.visibility = View.VISIBLE
            when (type) {
                0 -> {
                    infoLayout.setBackgroundResource(DrawableRes.drawableInfoA)
                    yoYo = YoYo.with(bounceInLeft)
                            .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                            .interpolate(AccelerateDecelerateInterpolator())
                            .delay(0)
                            .duration(700)
                            .repeat(0)

                }
                1 -> {
                    infoLayout.setBackgroundResource(DrawableRes.drawableInfoB)
                    yoYo = YoYo.with(bounceInLeft)
                            .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                            .interpolate(AccelerateDecelerateInterpolator())
                            .delay(0)
                            .duration(700)
                            .repeat(0)

                }
                2 -> {
                    infoLayout.setBackgroundResource(DrawableRes.drawableInfoC)
                    yoYo = YoYo.with(bounceInLeft)
                            .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                            .interpolate(AccelerateDecelerateInterpolator())
                            .delay(0)
                            .duration(700)
                            .repeat(0)

                }
                else -> return
            }
            // Types 0 to 2 differ only in background; all three play the same 700 ms bounceInLeft
            // animation.
            yoYo.playOn(infoLayout)
        } else {
            // The hide path slides the banner out over 400 ms and sets it invisible only after the
            // animation ends, so it does not vanish mid-slide.
            YoYo.with(slideOutLeft)
                    .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                    .interpolate(AccelerateDecelerateInterpolator())
                    .delay(0)
                    .duration(400)
                    .repeat(0)
                    .withListener(object : Animator.AnimatorListener {
                        override fun onAnimationCancel(animation: Animator) {}

                        override fun onAnimationEnd(animation: Animator) {
                            Handler().post(HideInfoRunnable(this@GameHardForm))
                        }

                        override fun onAnimationRepeat(animation: Animator) {}

                        override fun onAnimationStart(animation: Animator) {}
                    })
                    .playOn(infoLayout)
        }
    }

    /**
     * Animates coins from imgCoin toward coinTarget over 1 s; each landing adds one to coins and
     * refreshes coinText.
     */
    private fun startScoreCounter() {
        val coinAnimator = CoinAnimator(findViewById<View>(ImageResIds.imgCoin) as ImageView, findViewById(ImageResIds.coinTarget), 4, 100.0f)
        coinAnimator.setDuration(1000L).setCallback(object : CoinAnimator.AnimationListener {
            override fun onStart() {}

            override fun onRepeat() {}

            override fun onCancelled() {}

            override fun onFinished() {}

            override fun onCoinLanded(score: Int) {
                setCoins(this@GameHardForm, getCoins(this@GameHardForm) + 1)
                getCoinText(this@GameHardForm).text = getCoins(this@GameHardForm).toString()
            }
        }).startAnimation()
    }

    /**
     * Timer path into nextQuestion; unlike a correct pick, it skips the rocket chain.
     */
    private fun goToNext() {
        nextQuestion()
    }

    /**
     * Posted when the banner's slide-out ends, so the banner is set invisible after the animation
     * finishes.
     */
    private class HideInfoRunnable(private val form: GameHardForm) : Runnable {
        override fun run() {
            getInfoLayout(form).visibility = View.INVISIBLE
        }
    }

    private fun onRoundReset() {}

    /**
     * The OK button closes the screen and then dismisses the dialog.
     */
    private fun showMaxLevelDialog() {
        val dialog = createAlertDialog(this, "You've finished the max level.", 150)
        val okButton = dialog.findViewById<View>(ImageResIds.btnOk) as Button
        okButton.setOnClickListener(View.OnClickListener { v: View ->
            closeForm()
            dialog.dismiss()
        })
    }

    /**
     * Cancelling stops onFinish from firing after the screen is gone. The catch also covers
     * roundTimer never having been assigned, when onCreate failed before creating it.
     */
    public override fun onDestroy() {
        super.onDestroy()
        try {
            if (roundTimer != null) {
                roundTimer.cancel()
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Handles only the two back controls; any other id is ignored.
     */
    override fun onClick(v: View) {
        when (v.id) {
            ImageResIds.relBack,
            ImageResIds.btnBack -> closeForm()
            else -> {
            }
        }
    }

    /**
     * The constructor fills the timer bar, setting both its max and its progress to the full round
     * length.
     */
    private inner class RoundTimer(millisInFuture: Long, countDownInterval: Long)
        : CountDownTimer(millisInFuture, countDownInterval) {
        init {
            getTimerBar(this@GameHardForm).max = millisInFuture.toInt()
            getTimerBar(this@GameHardForm).progress = millisInFuture.toInt()
        }

        /**
         * Skipped while the activity is finishing; otherwise it empties the bar and moves on
         * unless roundOver is set.
         */
        override fun onFinish() {
            try {
                if (!isFinishing) {
                    getTimerBar(this@GameHardForm).progress = 0
                    if (!getRoundOver(this@GameHardForm)) {
                        advanceFromTimer(this@GameHardForm)
                    }
                }
            } catch (e: Exception) {
            }

        }

        override fun onTick(millisUntilFinished: Long) {
            // millisUntilFinished is the number of milliseconds left. For example, 60000 fills the bar halfway
            // against its max of 120000.
            getTimerBar(this@GameHardForm).progress = millisUntilFinished.toInt()
        }
    }

    /**
     * Static helpers that read or write the given form's private members for the timer, the
     * listeners and the worker threads.
     */
    companion object {
        private fun getInfoLayout(form: GameHardForm): RelativeLayout {
            return form.infoLayout
        }

        private fun advanceFromTimer(form: GameHardForm) {
            form.goToNext()
        }

        private fun getRoundOver(form: GameHardForm): Boolean {
            return form.roundOver
        }

        private fun getCoins(form: GameHardForm): Int {
            return form.coins
        }

        private fun setCoins(form: GameHardForm, i: Int) {
            form.coins = i
        }

        private fun getCoinText(form: GameHardForm): TextView {
            return form.coinText
        }

        private fun getGuideText(form: GameHardForm): String {
            return form.guideText
        }

        private fun getTimerBar(form: GameHardForm): ProgressBar {
            return form.timerBar
        }

        /**
         * Called on a worker thread, so the sleep holds only that thread; the hide animation is
         * posted to the UI thread.
         */
        private fun revealAfterDelay(form: GameHardForm) {
            try {
                Thread.sleep(1500)
            } catch (e: InterruptedException) {
                e.printStackTrace()
            }

            form.runOnUiThread({ run { runHideAnimation(form) } })
        }

        private fun runHideAnimation(form: GameHardForm) {
            form.hideBoardAndAnimate()
        }
    }
}
