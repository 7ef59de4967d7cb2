/*
 * Runs a listening quiz: a word is played and the player picks its picture from four image
 * buttons, either for a topic or as one step of a numbered course. onCreate builds one
 * OptionBuilder per word into questions and starts a rocket intro. The intro ends in
 * advanceToNextWord, which binds the next question, restarts the countdown and plays the word a
 * second later. A correct pick records progress and schedules another intro, while a timeout
 * advances directly. After the last word, topic play offers a harder level, and course play scores
 * the round and shows a pass or fail panel.
 */
package com.ixtebex.frenchforkid.funnyui

import app.base.BaseActivity

import app.quiz.CoinAnimator
import app.quiz.DrawableRes
import app.quiz.FontProvider
import app.quiz.ImageResIds
import app.quiz.LayoutResIds
import app.quiz.OptionBuilder
import app.quiz.StringResIds
import app.quiz.Topic
import app.quiz.UserPreferences
import app.quiz.VocabEntry
import app.quiz.addStarsForProgress
import app.quiz.celebrateLong
import app.quiz.createMessageDialog
import app.quiz.getAdSize
import app.quiz.bounceInLeft
import app.quiz.getContinueLabel
import app.quiz.getInstance
import app.quiz.getGiftProgress
import app.quiz.slideOutLeft
import app.quiz.getWellDoneMessage
import app.quiz.initDatabase
import app.quiz.launchConfettiAt
import app.quiz.loadImageButton
import app.quiz.loadResizedImage
import app.quiz.loadVocabTopic
import app.quiz.playQuestionAudio
import app.quiz.prepareMediaPlayer
import app.quiz.readLocalizedValuesOrDefault
import app.quiz.setGiftProgress
import app.quiz.sortUnpassedWordsFirst
import app.quiz.translateTryAgain
import app.quiz.wordsForTopic

import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError

import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback

import android.animation.Animator
import android.content.Intent
import android.graphics.Color
import android.media.MediaPlayer
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.widget.TextViewCompat

import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo

import java.util.Collections

import nl.dionsegijn.konfetti.KonfettiView

class GameMediumForm : BaseActivity(), View.OnClickListener {

    /**
     * Holds each word in turn while questions is being built; after that it only keeps the last
     * word processed.
     */
    private lateinit var currentWord : VocabEntry
    /**
     * Words the options are drawn from; in course mode it may hold repeated entries to reach four,
     * as set up by the padding in onCreate.
     */
    private lateinit var wordPool : ArrayList<VocabEntry>
    /**
     * Words that each become one question, in the shuffled order the questions are asked.
     */
    private lateinit var wordList : ArrayList<VocabEntry>
    /**
     * One option set per word, indexed by currentIndex; in course mode each one is also flagged
     * when its answer is picked correctly.
     */
    private lateinit var questions : ArrayList<OptionBuilder>
    /**
     * Index of the question on screen; it is -1 before the first advanceToNextWord of a round,
     * which increments it to 0.
     */
    private var currentIndex: Int = 0
    private var correctCount: Int = 0
    private var coins : Int = 0
    /**
     * Set by a correct pick so further taps are ignored, and cleared when the next word is bound.
     */
    private var answered: Boolean = false
    private var topicStr = ""

    /**
     * Reassigned for every sound effect and every spoken word, so it refers only to the most
     * recent player.
     */
    private lateinit var player : MediaPlayer
    private lateinit var adView: AdView
    /**
     * Null until an interstitial loads, and null again once it is shown or fails; onClick uses
     * this to choose between showing it and moving on directly.
     */
    private var interstitialAd: InterstitialAd? = null

    private lateinit var listenButton:   ImageButton
    private lateinit var option1Button:  ImageButton
    private lateinit var option2Button:  ImageButton
    private lateinit var option3Button:  ImageButton
    private lateinit var option4Button:  ImageButton

    private lateinit var rightMark:ImageView
    private lateinit var wrongMark:ImageView
    private lateinit var infoText: TextView
    private lateinit var btnCourseNext : Button
    /**
     * True when a course has fewer than four words and wordPool was filled with repeats; options
     * are then built with buildOptions instead of buildDistinctOptions.
     */
    private var padded : Boolean = false
    private lateinit var imgRocketCat : ImageView


    private lateinit var scoreText: TextView
    private lateinit var relInfo :RelativeLayout

    /**
     * Checked by the countdown before it treats expiry as a timeout.
     */
    private var roundOver = false
    /**
     * Default only; onCreate replaces it before the countdown is built, and the countdown ticks
     * every tickIntervalMs.
     */
    private var timeLimitMs = 12000
    private val tickIntervalMs = 100
    /**
     * Built once in onCreate and restarted with start() for each word; it is cancelled on a
     * correct pick, on resetRound and in onDestroy.
     */
    private lateinit var timer :ProgressCountdown
    private lateinit var progressBar : ProgressBar

    /**
     * Set from the called_from_course extra; it selects course loading, scoring and the result
     * panel instead of topic words and the next-level dialog.
     */
    private var fromCourse : Boolean = false
    private var courseId: Int = 0
    private lateinit var courseTitle : String
    private lateinit var relCourseResult : RelativeLayout
    /**
     * Result of the last course round; the result button reads it to choose between moving on and
     * replaying.
     */
    private var passed : Boolean = false

    /**
     * Read from the level extra; it picks which course preference is updated on a pass and which
     * activity follows.
     */
    private var level: Int = 0
    private var languageCode = "en"
    private var guideText = ""
    private var checkText = ""

    private fun closeForm(){
        finish()
    }

    /**
     * Requests one interstitial in the background; the callback stores it on success and clears it
     * on failure, so showInterstitialAd only ever sees a loaded ad. Exceptions, including the ads
     * classes being absent at runtime, are swallowed and leave the field null.
     */
    private fun loadInterstitialAd() {
        try {
            val adRequestAdmob = AdRequest.Builder().build()
            InterstitialAd.load(this, "YOUR_ADMOB_INTERSTITIAL_UNIT_ID", adRequestAdmob, object : InterstitialAdLoadCallback() {
                override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                    this@GameMediumForm.interstitialAd = null
                }

                override fun onAdLoaded(ad: InterstitialAd) {
                    this@GameMediumForm.interstitialAd = ad
                }
            })
        } catch (ignored: NoClassDefFoundError) {
        } catch (ignored: Exception) {
        }
    }

    /**
     * Creates a banner AdView inside the adLayout container and loads it; the listener hides the
     * view when loading fails and shows it when an ad arrives. The catch blocks hide the view when
     * setup throws, checking isInitialized because the failure may happen before adView is
     * assigned.
     */
    private fun loadBannerAd() {
        @Suppress("SpellCheckingInspection")
        try {
            val adLayout = findViewById<LinearLayout>(ImageResIds.adLayout)
            adView = AdView(this).apply {
                setAdUnitId("YOUR_ADMOB_BANNER_UNIT_ID")
                setAdListener(object : AdListener() {
                    override fun onAdFailedToLoad(adError: LoadAdError) {
                        adView.visibility = View.GONE
                    }

                    override fun onAdLoaded() {
                        adView.visibility = View.VISIBLE
                    }
                })
                visibility = View.VISIBLE
            }

            adLayout.addView(adView)
            val adRequest = AdRequest.Builder().build()
            // The size from getAdSize is applied before loadAd, since a banner needs a size before
            // it can load.
            adView.setAdSize(getAdSize(this))
            adView.loadAd(adRequest)
        } catch (ignored: NoClassDefFoundError) {
            if (::adView.isInitialized) adView.visibility = View.GONE
        } catch (ignored: Exception) {
            if (::adView.isInitialized) adView.visibility = View.GONE
        }
    }

    /**
     * Countdown that drains the progress bar from millisInFuture to 0 and treats expiry as a
     * timeout. As an inner class it touches progressBar in init, so it must be constructed after
     * onCreate has found progressBar.
     */
    private inner class ProgressCountdown(millisInFuture: Long, countDownInterval: Long) : CountDownTimer(millisInFuture, countDownInterval) {

        init {
            progressBar.max      = millisInFuture.toInt()
            progressBar.progress = millisInFuture.toInt()
        }

        override fun onFinish() {
            try {
                // The isFinishing check keeps an expiry that comes while the screen is closing
                // from touching the views or advancing.
                if (!isFinishing) {
                    progressBar.progress = 0
                    if (!roundOver) {
                        onTimeUp()
                    }
                }
            } catch (ignored: Exception) {
            }
        }

        override fun onTick(millisUntilFinished: Long) {
            // Example: with 120000 ms and 100 ms ticks, the bar drops by about 100 per tick until
            // onFinish sets it to 0.
            progressBar.progress = millisUntilFinished.toInt()
        }
    }

    /**
     * Builds the intent for the next course activity from level: level 1 leads to MatchGameNewForm
     * with six words and the level, and level 2 leads to WordGameNewForm. Any other level returns
     * without starting anything. Both intents carry the course id and title and use
     * FLAG_ACTIVITY_NO_HISTORY, so the next screen is not kept in history once the user leaves it.
     */
    private fun openNextActivity() {
        val intent = when (level) {
            1 -> {
                Intent(this, MatchGameNewForm::class.java).apply {
                    addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
                    putExtra("level", level)
                    putExtra("called_from_course", true)
                    putExtra("course_id", courseId)
                    putExtra("words_count", 6)
                }
            }

            2 -> {
                Intent(this, WordGameNewForm::class.java).apply {
                    addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
                    putExtra("called_from_course", true)
                    putExtra("course_id", courseId)
                }
            }

            else -> return
        }
        intent.putExtra("course_title", courseTitle)
        startActivity(intent)
    }

    /**
     * A timeout moves to the next word without the rocket intro that follows a correct pick, and
     * it counts nothing.
     */
    private fun onTimeUp() {
        advanceToNextWord()
    }

    private fun onRoundReady() {

    }

    /**
     * Moves to the next question or ends the round. While questions remain, it resets the marks
     * and the info bubble, shows the guide text after 500 ms, increments currentIndex, restarts
     * the countdown, binds the images and plays the word on a worker thread. Once currentIndex is
     * the last index, topic play opens the finished dialog and course play computes passed and
     * shows the result panel.
     */
    private fun advanceToNextWord() {
        // An intro still running after the screen is destroyed starts nothing.
        if (isDestroyed) return

        // revealOptions has just made both marks visible, so the wrong mark is left showing in
        // place of the right mark for the new word.
        relCourseResult.visibility = View.INVISIBLE
        wrongMark.setVisibility(View.VISIBLE)
        rightMark.setVisibility(View.INVISIBLE)

        if (currentIndex < questions.size - 1) {
            answered = false
            // The type is ignored when hiding; the guide bubble slides in half a second later,
            // after the 400 ms hide animation.
            showInfoMessage(-1, false, "")
            Handler().postDelayed({ showInfoMessage(2, true, guideText) }, 500)
            // Incremented before bindOptions reads questions[currentIndex]. Example: with 5
            // questions this branch runs while currentIndex is -1 to 3, so indexes 0 to 4 are
            // shown.
            currentIndex++

            timer.start()
            bindOptions()
            Thread { delayThenPlayWord(this) }.start()
        } else {
            if (!fromCourse) {
                showCourseFinishedDialog()
            } else {
                // a course round passes with at least three correctly answered words, or all of
                // them when the course has fewer than three
                passed = true
                // Counts the questions answered correctly. In course mode a correct pick calls
                // setAnsweredCorrectly(true), so this counts correct answers. Example: 2 of 5 gives correctAnswers = 2,
                // which is below 3, so the round fails; 2 of 2 passes.
                var correctAnswers = 0
                for (op in questions){
                    if (op.isAnsweredCorrectly()){
                        correctAnswers = correctAnswers +1
                    }
                }

                if (correctAnswers < minOf(3, questions.size)) {
                    passed = false
                }
                // showResult writes the course preference on a pass and sets up the button that
                // onClick acts on.
                showResult(passed)
            }
        }
    }

    /**
     * Hides every option, both marks, the info bubble, the rocket and the result panel. After 500
     * ms on the main looper it starts the chain slideRocketIn, bounceRocket, slideRocketOut and
     * revealOptions, and revealOptions finally calls advanceToNextWord. The first question and
     * every question after a correct pick are reached through this chain.
     */
    private fun animateRoundIntro() {
        option1Button.visibility = View.INVISIBLE
        option2Button.visibility = View.INVISIBLE
        option3Button.visibility = View.INVISIBLE
        option4Button.visibility = View.INVISIBLE
        listenButton.visibility = View.INVISIBLE
        wrongMark.visibility = View.INVISIBLE
        rightMark.visibility = View.INVISIBLE
        relInfo.visibility = View.INVISIBLE
        imgRocketCat.visibility = View.INVISIBLE
        relCourseResult.visibility = View.INVISIBLE

        Handler(Looper.getMainLooper()).postDelayed(
            { slideRocketIn(this) },
            500
        )
    }

    /**
     * Starts a course round again after a failed result. currentIndex returns to -1, the counters
     * and passed are cleared, and the countdown is cancelled so an old expiry cannot advance the
     * new round. wordList is then reshuffled and fresh OptionBuilder objects replace the ones the
     * pass check counted.
     */
    private fun resetRound() {
        currentIndex = -1
        correctCount = 0
        answered = false

        passed = false
        timer.cancel()
        Collections.shuffle(wordList)
        questions.clear()
        for (i in 0..wordList.size - 1) {
            // Reshuffling before each word hands each OptionBuilder the pool in a different order.
            Collections.shuffle(wordPool)
            currentWord = wordList[i]
            val opt = OptionBuilder()
            if (fromCourse && padded){
                opt.buildOptions(4, wordPool, currentWord)
            } else {
                opt.buildDistinctOptions(4, wordPool, currentWord)
            }

            questions.add(opt)
        }
        animateRoundIntro()
    }

    /**
     * Finds the result panel, applies the Dosis font to its texts and button, hides the panel and
     * sends button clicks to onClick. It must run before the first animateRoundIntro, which
     * already touches relCourseResult.
     */
    private fun setupTypefaces() {
        relCourseResult = findViewById(ImageResIds.relCourseResult)
        relCourseResult.visibility = View.INVISIBLE

        findViewById<TextView>(ImageResIds.txtResultTitle).typeface =
            FontProvider.loadTypeface("fonts/Dosis-Bold.ttf", this)

        findViewById<TextView>(ImageResIds.txtResultMessage).typeface =
            FontProvider.loadTypeface("fonts/Dosis-Bold.ttf", this)

        btnCourseNext = findViewById(ImageResIds.btnCourseNext)
        btnCourseNext.typeface = FontProvider.loadTypeface("fonts/Dosis-Bold.ttf", this)
        btnCourseNext.setOnClickListener(this)
    }

    /**
     * Fills the course result panel for a pass or a fail, plays the matching sound and bounces the
     * result image in. On a pass, the scene preference for level 1 or 2 is written only when
     * courseId is above the stored course value for that level. On a fail, the red try-again
     * button shows at once, and onClick then calls resetRound.
     */
    private fun showResult(isPass: Boolean) {
        relCourseResult.visibility = View.VISIBLE

        if (isPass) {

            loadResizedImage(this, findViewById(ImageResIds.imgResult), DrawableRes.successIcon, 200, 200)
            // Hidden here so it appears only through the bounce 3 s later, whose onStart makes it
            // visible.
            btnCourseNext.visibility = View.INVISIBLE
            btnCourseNext.setBackgroundResource(DrawableRes.greenButton)
            btnCourseNext.text = getContinueLabel(languageCode)

            Handler().postDelayed({
                YoYo.with(Techniques.BounceInDown)
                    .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                    .interpolate(AccelerateDecelerateInterpolator())
                    .delay(0)
                    .duration(1000)
                    .repeat(0)
                    .onStart { btnCourseNext.visibility = View.VISIBLE }
                    .playOn(btnCourseNext)
            }, 3000)

            findViewById<TextView>(ImageResIds.txtResultTitle).text = getWellDoneMessage(languageCode)
            findViewById<TextView>(ImageResIds.txtResultMessage).text = ""
            findViewById<TextView>(ImageResIds.txtResultTitle).setTextColor(Color.rgb(46, 198, 70))

            player = MediaPlayer.create(this, StringResIds.successSound)
            prepareMediaPlayer(player)


            if (level == 1){
                // Example: at level 1 with courseId 4 and a stored value of 3,
                // setVocabCourseScenePre receives 1; with a stored value of 4 or more nothing is
                // written.
                val passedCourse = UserPreferences.getVocabCoursePre(this)
                if (courseId > passedCourse){
                    UserPreferences.setVocabCourseScenePre(this, 1)
                }
            } else if (level == 2){
                val passedCourse = UserPreferences.getVocabCourse(this)
                if (courseId > passedCourse){
                    UserPreferences.setVocabCourseScene(this, 2)
                }
            }

            val konfettiView = findViewById<KonfettiView>(ImageResIds.konfettiView)
            celebrateLong(konfettiView)

        } else {

            loadResizedImage(this, findViewById(ImageResIds.imgResult), DrawableRes.failIcon, 200, 200)
            btnCourseNext.setBackgroundResource(DrawableRes.redButton)
            btnCourseNext.text = translateTryAgain(languageCode)
            findViewById<TextView>(ImageResIds.txtResultTitle).text = "FAIL"
            findViewById<TextView>(ImageResIds.txtResultMessage).text = "You must complete at least 3 words. Come on!"
            findViewById<TextView>(ImageResIds.txtResultTitle).setTextColor(Color.rgb(215, 20, 27))

            player = MediaPlayer.create(this, StringResIds.failSound)
            prepareMediaPlayer(player)
        }

        // Runs for both outcomes, after the image for that outcome has been loaded.
        YoYo.with(Techniques.BounceIn)
            .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
            .interpolate(AccelerateDecelerateInterpolator())
            .delay(0)
            .duration(700)
            .repeat(0)
            .playOn(findViewById<ImageView>(ImageResIds.imgResult))
    }

    /**
     * Loads the current question's four option images at 180 by 180 and clears the tint left by
     * earlier picks. It tags the button showing the answer with "1" and the others with "0", then
     * bounces the buttons in. imgPic_Click judges a pick by this tag alone.
     */
    private fun bindOptions() {

        // getOptions is indexed 0 to 3, so each question needs four options; every OptionBuilder
        // is built with 4.
        val options = questions[currentIndex].getOptions()

        loadImageButton(
            this,
            option1Button,
            options[0].imageName(),
            180,
            180
        )

        loadImageButton(
            this,
            option2Button,
            options[1].imageName(),
            180,
            180
        )

        loadImageButton(
            this,
            option3Button,
            options[2].imageName(),
            180,
            180
        )

        loadImageButton(
            this,
            option4Button,
            options[3].imageName(),
            180,
            180
        )

        option1Button.setBackgroundColor(Color.TRANSPARENT)
        option2Button.setBackgroundColor(Color.TRANSPARENT)
        option3Button.setBackgroundColor(Color.TRANSPARENT)
        option4Button.setBackgroundColor(Color.TRANSPARENT)
        option1Button.tag = "0"
        option2Button.tag = "0"
        option3Button.tag = "0"
        option4Button.tag = "0"

        // tag "1" marks the button showing the answer word
        if (questions[currentIndex].getOptions()[0].word().lowercase().equals(questions[currentIndex].getAnswer().word().lowercase(),true)){
            // The comparison ignores case and stops at the first match, so if padded options
            // repeat the answer word, only the earliest copy gets tag "1" and a tap on a later
            // copy counts as wrong.
            option1Button.tag = "1"
        } else if (questions[currentIndex].getOptions()[1].word().lowercase().equals(questions[currentIndex].getAnswer().word().lowercase(),true)){
            option2Button.tag = "1"
        } else if (questions[currentIndex].getOptions()[2].word().lowercase().equals(questions[currentIndex].getAnswer().word().lowercase(),true)){
            option3Button.tag = "1"
        } else if (questions[currentIndex].getOptions()[3].word().lowercase().equals(questions[currentIndex].getAnswer().word().lowercase(),true)){
            option4Button.tag = "1"
        }

        // The first and third buttons enter from the right and the second and fourth from the
        // left, each over 500 ms.
        YoYo.with(Techniques.BounceInRight)
            .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
            .interpolate(AccelerateDecelerateInterpolator())
            .delay(0)
            .duration(500)
            .repeat(0)
            .playOn(option1Button)

        YoYo.with(Techniques.BounceInLeft)
            .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
            .interpolate(AccelerateDecelerateInterpolator())
            .delay(0)
            .duration(500)
            .repeat(0)
            .playOn(option2Button)

        YoYo.with(Techniques.BounceInRight)
            .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
            .interpolate(AccelerateDecelerateInterpolator())
            .delay(0)
            .duration(500)
            .repeat(0)
            .playOn(option3Button)

        YoYo.with(Techniques.BounceInLeft)
            .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
            .interpolate(AccelerateDecelerateInterpolator())
            .delay(0)
            .duration(500)
            .repeat(0)
            .playOn(option4Button)
    }

    /**
     * Shows the info bubble with text and a background chosen by type, or slides it out when
     * visible is false. Type 0 is used for the answer word after a correct pick and type 2 for the
     * guide text. With visible set and any other type, the text and visibility are applied but no
     * animation runs. When hiding, type and text are ignored.
     */
    private fun showInfoMessage(type: Int, visible: Boolean, text: String) {
        val info : YoYo.AnimationComposer

        if (visible) {
            infoText.text = text
            relInfo.visibility = View.VISIBLE

            info = when(type) {
                0 -> {
                    relInfo.setBackgroundResource(DrawableRes.infoLevel0)
                    YoYo.with(bounceInLeft)
                        .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                        .interpolate(AccelerateDecelerateInterpolator())
                        .delay(0)
                        .duration(700)
                        .repeat(0)
                }
                1 -> {
                    relInfo.setBackgroundResource(DrawableRes.infoLevel1)
                    YoYo.with(bounceInLeft)
                        .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                        .interpolate(AccelerateDecelerateInterpolator())
                        .delay(0)
                        .duration(700)
                        .repeat(0)
                }
                2 -> {
                    relInfo.setBackgroundResource(DrawableRes.infoLevel2)
                    YoYo.with(bounceInLeft)
                        .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                        .interpolate(AccelerateDecelerateInterpolator())
                        .delay(0)
                        .duration(700)
                        .repeat(0)
                }
                else -> {
                    return
                }
            }
        } else {
            info = YoYo.with(slideOutLeft)
                .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                .interpolate(AccelerateDecelerateInterpolator())
                .delay(0)
                .duration(400)
                .repeat(0)
                .withListener(object : Animator.AnimatorListener {
                    override fun onAnimationStart(animation: Animator) {}

                    override fun onAnimationEnd(animation: Animator) {
                        // Visibility is dropped only after the slide-out ends, so the bubble is
                        // seen leaving instead of vanishing at once.
                        Handler().post(HideInfoRunnable(this@GameMediumForm))
                    }

                    override fun onAnimationCancel(animation: Animator) {}
                    override fun onAnimationRepeat(animation: Animator) {}
                })
        }
        info.playOn(relInfo)
    }

    /**
     * Shows the loaded interstitial and opens the next course activity only when the ad is
     * dismissed. Each callback clears the field, because an interstitial is shown once. If showing
     * fails, nothing opens here, but the field is now null, so the next press of the result button
     * calls openNextActivity directly.
     */
    private fun showInterstitialAd() {
        interstitialAd?.let { ad ->
            ad.setFullScreenContentCallback(object : FullScreenContentCallback() {
                override fun onAdDismissedFullScreenContent() {
                    interstitialAd = null
                    openNextActivity()
                }

                override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                    interstitialAd = null
                }

                override fun onAdShowedFullScreenContent() {
                    interstitialAd = null
                }
            })
            interstitialAd?.show(this)
        }
    }

    /**
     * Shown at the end of topic play: yes closes this screen and opens GameHardForm on the same
     * topic, and no only closes it.
     */
    private fun showCourseFinishedDialog() {
        val dialog = createMessageDialog(this, "English 4 kids", "You've finished this test.\nWould you like to test the next level?", 160)
        dialog.findViewById<Button>(ImageResIds.btnDialogYes).setOnClickListener {
            finish()
            val gameHardFormIntent = Intent(this, GameHardForm::class.java)
            gameHardFormIntent.putExtra("Topic", topicStr)
            startActivity(gameHardFormIntent)
            dialog.dismiss()
        }

        dialog.findViewById<Button>(ImageResIds.btnDialogNo).setOnClickListener {
            dialog.dismiss()
            finish()
        }
    }

    /**
     * Flies three coins from the coin image to the coin target over one second, adding one to the
     * shown count as each lands. Example: a stored score of 10 shows 11, 12 and 13 as the coins
     * land, while the pick itself calls UserPreferences.addScore with 3.
     */
    private fun startScoreCounter() {
        val fromImageView = findViewById<ImageView>(ImageResIds.imgCoin)
        val targetView = findViewById<View>(ImageResIds.coinTarget)

        CoinAnimator(fromImageView, targetView, 3, 100f)
            .setDuration(1000L)
            .setCallback(object : CoinAnimator.AnimationListener {
                override fun onStart() {}

                override fun onCoinLanded(coinIndex: Int) {
                    coins++
                    scoreText.text = coins.toString()
                }

                override fun onRepeat() {}
                override fun onFinished() {}
                override fun onCancelled() {}
            })
            .startAnimation()
    }

    /**
     * Reads the guide and check texts for languageCode from the game_easy_form localization file,
     * falling back to the listed defaults. Results follow the order of the key list, so strings[0]
     * is the guide text and strings[1] is the check text.
     */
    private fun loadLocalizedStrings() {
        val strings = readLocalizedValuesOrDefault(this, "localization/game_easy_form.txt", languageCode,
            arrayListOf(
                "guide",
                "check"
            ),
            arrayListOf(
                "Listen & Pick the right image",
                "Check"
            )
        )
        guideText = strings[0]
        checkText = strings[1]
    }

    /**
     * Nested rather than inner, so it takes the activity explicitly; it hides the info bubble once
     * the slide-out has ended.
     */
    private class HideInfoRunnable(private val activity: GameMediumForm) : Runnable {
        override fun run() {
            activity.relInfo.visibility = View.INVISIBLE
        }
    }

    /**
     * Replays the current answer word with a fresh MediaPlayer. Before the first word currentIndex
     * is -1, and the resulting index error is swallowed by the catch.
     */
    fun imgListen_Click(v: View) {
        try {
            player = MediaPlayer()
            playQuestionAudio(this,questions[currentIndex].getAnswer(),null,player)
        } catch (ignored: Exception) {}
    }

    /**
     * Judges a tapped option by its tag. Tag "1" locks the question, shows the right mark,
     * animates coins and confetti, adds 3 to score and gift progress, shows the answer word,
     * records the result and cancels the countdown. After 1.5 s it replays the intro leading to
     * the next word. Any other tag tints the button and plays the wrong sound, leaving the
     * question open.
     */
    fun imgPic_Click(v: View) {

        try {
            // After a correct pick the options are locked until advanceToNextWord moves on.
            if (answered) return

            if (v.tag.toString().equals("1",true)) {
                answered = true
                wrongMark.setVisibility(View.INVISIBLE)
                rightMark.setVisibility(View.VISIBLE)

                startScoreCounter()

                YoYo.with(Techniques.Swing)
                    .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                    .interpolate(AccelerateDecelerateInterpolator())
                    .delay(0)
                    .duration(700)
                    .repeat(0)
                    .playOn(rightMark)

                v.setBackgroundColor(Color.rgb(181, 255, 190))

                val konfettiView = findViewById<KonfettiView>(ImageResIds.konfettiView)
                launchConfettiAt(this, konfettiView, v)

                player = MediaPlayer.create(this, StringResIds.correctSound)
                prepareMediaPlayer(player)

                correctCount++
                UserPreferences.addScore(this, 3)
                // Gift progress grows by the same 3 as the score on each correct pick.
                setGiftProgress(getGiftProgress() + 3)
                addStarsForProgress(this)

                showInfoMessage(0, true, questions[currentIndex].getAnswer().word())

                if (!fromCourse) {
                    // Topic play records the answer under the lowercased topic and "6", the same
                    // pair onCreate passes to loadWordsForTopic; the call is skipped if
                    // getInstance returns null. Course play only flags the question, so that
                    // advanceToNextWord can count it.
                    getInstance()?.recordResult(
                        questions[currentIndex].getAnswer(),
                        topicStr.lowercase(),
                        "6"
                    )
                } else {
                    questions[currentIndex].setAnsweredCorrectly(true)
                }
                // Cancelling keeps onFinish from also advancing while the 1.5 s pause and the
                // intro play.
                timer.cancel()
                onRoundReady()
                // The worker thread only sleeps; animateRoundIntro then runs on the UI thread
                // through runOnUiThread.
                Thread { delayThenShowRoundIntro(this) }.start()

            } else {
                // A wrong pick leaves answered false and the countdown running, so the player can
                // tap again until time runs out.
                v.setBackgroundColor(Color.rgb(255, 198, 192))
                player = MediaPlayer.create(this, StringResIds.wrongSound)
                prepareMediaPlayer(player)
            }
        } catch (ignored: Exception) {}
    }

    /**
     * Back closes the screen directly, with no result panel or dialog.
     */
    override fun onBackPressed() {
        closeForm()
    }

    /**
     * Handles the back controls and the result button. After a pass it shows a loaded
     * interstitial, whose dismissal opens the next activity, or opens that activity at once; after
     * a fail it restarts the round with resetRound.
     */
    override fun onClick(v: View) {
        when (v.id) {
            ImageResIds.btnBack, ImageResIds.relBack ->{
                closeForm()
            }
            ImageResIds.btnCourseNext ->{
                if (passed){
                    if (interstitialAd != null) {
                        showInterstitialAd()
                    } else {
                        openNextActivity()
                    }
                } else {
                    resetRound()
                }
            }
        }
    }

    /**
     * Reads the extras: level is always required, plus course_id and course_title in course mode
     * or Topic otherwise, and a missing one throws through !!. It then sets up views and texts,
     * loads the words, builds one question per word, creates the countdown and starts the first
     * intro. Ads load only when the hide-ads preference is 0.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(LayoutResIds.gameMediumForm)

        level = intent.extras!!.getInt("level")

        topicStr = ""
        if (intent.extras!!.containsKey("called_from_course")){
            fromCourse = intent.extras!!.getBoolean("called_from_course")
        }

        if (fromCourse){
            courseId = intent.extras!!.getInt("course_id")
            courseTitle = intent.extras!!.getString("course_title")!!
        } else {
            topicStr = intent.extras!!.getString("Topic")!!
        }

        // Example: 10 * 12000 = 120000 ms, so each word gets two minutes.
        timeLimitMs = 10 * 12000


        initDatabase(this)

        languageCode = UserPreferences.getLanguage(this)
        loadLocalizedStrings()

        scoreText = findViewById(ImageResIds.txtScore)
        scoreText.typeface = FontProvider.loadTypeface("fonts/Dosis-Bold.ttf", this)
        infoText  = findViewById(ImageResIds.txtInfo)
        infoText.typeface = FontProvider.loadTypeface("fonts/Dosis-Bold.ttf", this)
        // The info text is sized between 12 sp and 40 sp in 1 sp steps to fit the bubble.
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(infoText, 12, 40, 1, android.util.TypedValue.COMPLEX_UNIT_SP)
        // The shown count starts from the stored score and then grows only through landed coins in
        // startScoreCounter.
        coins = UserPreferences.getScore(this)
        scoreText.text = coins.toString()

        listenButton  = findViewById(ImageResIds.imgListen)
        option1Button = findViewById(ImageResIds.imgPic1)
        option2Button = findViewById(ImageResIds.imgPic2)
        option3Button = findViewById(ImageResIds.imgPic3)
        option4Button = findViewById(ImageResIds.imgPic4)

        progressBar = findViewById(ImageResIds.progressBar)

        relInfo = findViewById(ImageResIds.relInfo)
        wrongMark = findViewById(ImageResIds.imgWrongMark)
        loadResizedImage(this, wrongMark, DrawableRes.wrongMarkIcon, 200, 200)

        rightMark = findViewById(ImageResIds.imgRightMark)
        loadResizedImage(this, rightMark, DrawableRes.rightMarkIcon, 200, 200)

        imgRocketCat = findViewById(ImageResIds.imgRocketCat)

        findViewById<View>(ImageResIds.btnBack).setOnClickListener(this)
        findViewById<RelativeLayout>(ImageResIds.relBack).setOnClickListener(this)

        findViewById<TextView>(ImageResIds.txtTitle).typeface =
            FontProvider.loadTypeface("fonts/Dosis-Bold.ttf", this)

        var levelText = ""

        if (!fromCourse){
            if (!topicStr.equals("-",true))
                // Topic.valueOf needs topicStr to equal a Topic constant name exactly; the value
                // "-" skips it and shows Medium.
                levelText = Topic.valueOf(topicStr).displayName()
            else
                levelText = "Medium"
        } else {
            levelText = courseTitle
        }

        findViewById<TextView>(ImageResIds.txtTitle).text = levelText

        listenButton.setOnClickListener { view ->
            imgListen_Click(view)
        }

        option1Button.setOnClickListener { view ->
            imgPic_Click(view)
        }

        option2Button.setOnClickListener { view ->
            imgPic_Click(view)
        }

        option3Button.setOnClickListener { view ->
            imgPic_Click(view)
        }

        option4Button.setOnClickListener { view ->
            imgPic_Click(view)
        }

        setupTypefaces()

        // Same starting state as resetRound sets; -1 lets the first advanceToNextWord land on
        // question 0.
        currentIndex = -1
        correctCount = 0
        answered = false
        passed = false

        if (!fromCourse){
            // The pool supplies options and the list gives the order of questions; each is loaded
            // by its own call.
            wordPool = wordsForTopic(this, topicStr)!!
            wordList = wordsForTopic(this, topicStr)!!
        } else {
            wordPool = loadVocabTopic(this,  courseId)
            wordList = loadVocabTopic(this,  courseId)

            wordPool = loadVocabTopic(this,  courseId)
            wordList = loadVocabTopic(this,  courseId)
            padded = false
            // courses with fewer than four words repeat their words to fill four options
            if (wordPool.size < 4) {
                padded = true
                // Example: a course with words A and B gets pads = 2 and a pool of A, B, A, B; a
                // course with three words gets one pad, the first word of wordList.
                val pads = 4 - wordPool.size
                var padIndex = 0
                for (i in 1 .. pads){
                    val word = wordList[padIndex++]
                    wordPool.add(word)
                    // padIndex wraps to 0 so that a one-word course (3 pads) keeps reusing that word.
                    if (padIndex >= wordList.size) {
                        padIndex =0
                    }
                }
            }
        }

        questions = ArrayList<OptionBuilder>()

        // Shuffling comes after padding, so the pads were taken in loaded order.
        Collections.shuffle(wordList)
        if (!fromCourse) {
            try {
                val db = getInstance()!!
                // Topic play reorders wordList with sortUnpassedWordsFirst against the words
                // stored for this topic under "6"; if the database call throws, the shuffled order
                // stays.
                var passedWords = db.loadWordsForTopic(topicStr.trim().lowercase(), "6")
                wordList = sortUnpassedWordsFirst(passedWords, wordList)
            } catch (ignored: Exception){

            }
        }

        // One OptionBuilder per word in wordList order, with the pool reshuffled each time as in
        // resetRound.
        for (i in 0..wordList.size - 1) {
            Collections.shuffle(wordPool)
            currentWord = wordList[i]
            val opt = OptionBuilder()
            if (fromCourse && padded){
                opt.buildOptions(4, wordPool, currentWord)
            } else {
                opt.buildDistinctOptions(4, wordPool, currentWord)
            }

            questions.add(opt)
        }

        // Built after progressBar is assigned, since its init sets the bar maximum and fill from
        // timeLimitMs.
        timer = ProgressCountdown(timeLimitMs.toLong(), tickIntervalMs.toLong())

        onRoundReady()

        // The first question appears only at the end of this intro, through revealOptions.
        animateRoundIntro()

        // When ads are hidden, adView stays uninitialized, which onPause, onResume and onDestroy
        // check before using it.
        if (UserPreferences.getHideAds(this) == 0) {
            loadBannerAd()
            loadInterstitialAd()
        }
    }

    /**
     * Destroys the banner and cancels the countdown so no later expiry calls advanceToNextWord;
     * both are checked for initialization because onCreate may not have reached them.
     */
    override fun onDestroy() {
        super.onDestroy()

        try {
            if (::adView.isInitialized) {
                adView.destroy()
            }
            if (::timer.isInitialized) {
                timer.cancel()
            }
        } catch (ignored: Exception) {}
    }

    /**
     * Pauses and resumes the banner with the activity, following the AdView lifecycle calls.
     */
    override fun onPause() {
        if (::adView.isInitialized) {
            adView.pause()
        }
        super.onPause()
    }

    override fun onResume() {
        super.onResume()

        if (::adView.isInitialized) {
            adView.resume()
        }
    }

    /**
     * Runs on a worker thread: it waits one second after the options are bound, then plays the
     * word on the UI thread.
     */
    private fun delayThenPlayWord(activity: GameMediumForm) {
        try {
            Thread.sleep(1000)
        } catch (e: InterruptedException) {
            e.printStackTrace()
        }
        activity.runOnUiThread { playCurrentWord(activity) }
    }

    private fun playCurrentWord(activity: GameMediumForm) {
        // The bounds check covers currentIndex changing during that second, for example back to -1
        // through resetRound.
        if (activity.currentIndex >= 0 && activity.currentIndex < activity.questions.size) {
            activity.player = MediaPlayer()
            val answer = activity.questions[activity.currentIndex].getAnswer()
            playQuestionAudio(activity, answer,null, activity.player)
        }
    }

    /**
     * First step of the intro: slides the rocket in from the left over 500 ms, making it visible
     * as the slide starts and handing over to bounceRocket when it ends.
     */
    private fun slideRocketIn(activity: GameMediumForm) {
        YoYo.with(Techniques.SlideInLeft)
            .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
            .interpolate(AccelerateDecelerateInterpolator())
            .delay(0)
            .duration(500)
            .repeat(0)
            .onStart { showRocket(activity) }
            .onEnd { bounceRocket(activity) }
            .playOn(activity.imgRocketCat)
    }

    private fun showRocket(activity: GameMediumForm) {
        activity.imgRocketCat.visibility = View.VISIBLE
    }

    /**
     * Bounces the rocket with three repeats of 200 ms and schedules slideRocketOut 500 ms after
     * the bounce starts, without waiting for the repeats to end.
     */
    private fun bounceRocket(activity: GameMediumForm) {
        YoYo.with(Techniques.Bounce)
            .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
            .interpolate(AccelerateDecelerateInterpolator())
            .delay(0)
            .duration(200)
            .repeat(3)
            .playOn(activity.imgRocketCat)

        Handler(Looper.getMainLooper()).postDelayed(
            { slideRocketOut(activity) },
            500
        )
    }

    /**
     * Slides the rocket out to the right over 500 ms; its end triggers revealOptions.
     */
    private fun slideRocketOut(activity: GameMediumForm) {
        YoYo.with(Techniques.SlideOutRight)
            .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
            .interpolate(AccelerateDecelerateInterpolator())
            .delay(0)
            .duration(500)
            .repeat(0)
            .onEnd { revealOptions(activity) }
            .playOn(activity.imgRocketCat)
    }

    /**
     * Last step of the intro: shows the options, the listen button and both marks, hides the
     * rocket and calls advanceToNextWord. That call at once swaps the right mark for the wrong
     * mark and binds the next question, or ends the round when no question is left.
     */
    private fun revealOptions(activity: GameMediumForm) {

        activity.option1Button?.visibility = View.VISIBLE
        activity.option2Button?.visibility = View.VISIBLE
        activity.option3Button?.visibility = View.VISIBLE
        activity.option4Button?.visibility = View.VISIBLE
        activity.listenButton?.visibility = View.VISIBLE

        activity.wrongMark?.visibility = View.VISIBLE
        activity.rightMark?.visibility = View.VISIBLE

        activity.imgRocketCat?.visibility = View.INVISIBLE

        activity.advanceToNextWord()
    }

    private fun showRoundIntro(activity: GameMediumForm) {
        activity.animateRoundIntro()
    }

    /**
     * Waits 1.5 s on a worker thread so the correct-answer feedback stays on screen, then starts
     * the intro on the UI thread.
     */
    private fun delayThenShowRoundIntro(activity: GameMediumForm) {
        try {
            Thread.sleep(1500)
        } catch (e: InterruptedException) {
            e.printStackTrace()
        }
        activity.runOnUiThread { showRoundIntro(activity) }
    }
}
