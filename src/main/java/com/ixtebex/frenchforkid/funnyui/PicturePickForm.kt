/*
 * Runs a timed picture quiz in which each round shows a word and nine image buttons, and the
 * player taps the picture whose word matches. onCreate reads a topic or a course from the intent,
 * builds one OptionBuilder round per entry of allWords, and then calls hideRoundViews.
 * hideRoundViews plays a rocket animation whose chained callbacks end in advanceRound, which loads
 * the next round and restarts the single shared RoundTimer. A correct tap or a timeout shows the
 * result header and answer panel and disables the options; Continue then slides the feedback away,
 * and the animation listeners lead back to hideRoundViews for the next round. After the last
 * round, free play offers a replay dialog, while course play counts the correct rounds and shows a
 * pass or fail panel.
 */
package com.ixtebex.frenchforkid.funnyui

import app.base.BaseActivity
import app.quiz.*
import app.quiz.FontProvider.loadTypeface
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import android.animation.Animator
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import java.util.ArrayList
import java.util.Collections
import java.util.Locale
import nl.dionsegijn.konfetti.KonfettiView

/**
 * Quiz screen activity that handles every click itself. The nested listeners, the runnables and
 * the companion functions all take the activity as a parameter, and through the companion
 * functions they read and change its private views and counters.
 */
class PicturePickForm : BaseActivity(), View.OnClickListener {
    /**
     * Replaced in onCreate by the stored language. It selects the language of the texts from
     * getContinueLabel, getWellDoneMessage, translateTryAgain and getTopicName.
     */
    private var languageCode = "en"
    /**
     * Set from the "Topic" extra in free play and left empty in course mode. The value "-" means
     * no specific topic: it skips review mode and Topic.valueOf, and the title becomes "Pick a
     * picture".
     */
    private var topic: String = ""
    /**
     * Coin count shown in coinsView. It is seeded from UserPreferences.getScore in onCreate and
     * grows by one each time a flying coin lands, independently of the stored score.
     */
    private var coins = 0

    private lateinit var courseNextButton: Button
    private lateinit var courseResultLayout: RelativeLayout
    /**
     * Source of the nine options for each round. It is shuffled before each round is built, so
     * every round draws from a fresh order, and in course mode it may hold repeated entries after
     * padding.
     */
    private lateinit var wordPool: ArrayList<VocabEntry>
    /**
     * One entry per round, in round order: round i is built with allWords[i] as its answer, which
     * is why the speaker button plays allWords[roundIndex].
     */
    private lateinit var allWords: ArrayList<VocabEntry>
    private lateinit var questionView: TextView
    private lateinit var feedbackView: TextView
    /**
     * One OptionBuilder per entry of allWords, indexed by roundIndex. In course mode each one also
     * carries the answered-correctly flag that the pass check counts.
     */
    private lateinit var rounds: ArrayList<OptionBuilder>
    /**
     * Holds the answer word only while the rounds are being built.
     */
    private lateinit var currentWord: VocabEntry
    private lateinit var courseTitle: String
    private lateinit var rocketCatView: ImageView
    private lateinit var cryingDogView: ImageView
    private lateinit var player: MediaPlayer

    /**
     * Course number from the "course_id" extra. It selects the vocabulary to load, goes to
     * GameMediumForm, and is compared with the stored course after a pass.
     */
    private var courseId = 0
    /**
     * Starts at -1 in onCreate and resetRounds, so the first advanceRound moves it to 0 before
     * loadRound reads rounds[roundIndex].
     */
    private var roundIndex = 0
    /**
     * Counts correct taps for the whole session. The course pass check uses its own local count
     * from the round flags, not this field.
     */
    private var correctCount = 0
    /**
     * Makes Continue work only once per round. onClick sets it and advanceRound clears it before
     * loading the next round.
     */
    private var answered = false
    /**
     * Outcome of the course check in advanceRound. btnCourseNext reads it to choose between the
     * next game and replaying the rounds.
     */
    private var passed = false
    /**
     * True when the course word list had fewer than 9 entries and wordPool was padded with
     * repeats. It then selects buildOptions instead of buildDistinctOptions.
     */
    private var poolPadded = false
    /**
     * Number of words in the free-play topic. Review mode ends once the database attempt count for
     * the topic equals it.
     */
    private var topicWordCount = 0
    /**
     * onCreate overwrites this default with 120000 before the timer is built, so each round lasts
     * 120000 ms and shows 1200 ticks of 100 ms.
     */
    private var timerMillis = 10000
    /**
     * True in free play on a named topic while the stored attempt count differs from
     * topicWordCount. A correct answer that brings the two level turns it off and shows the
     * marquee.
     */
    private var reviewMode = false
    private val tickIntervalMs = 100

    private var adView: AdView? = null
    private var timerBar: ProgressBar? = null
    private var answerPanel: RelativeLayout? = null
    private var starView: ImageView? = null
    private var marqueeView: TextView? = null
    private var choiceButton0: ImageButton? = null
    private var choiceButton1: ImageButton? = null
    private var choiceButton2: ImageButton? = null
    private var choiceButton3: ImageButton? = null
    private var choiceButton4: ImageButton? = null
    private var choiceButton5: ImageButton? = null
    private var choiceButton6: ImageButton? = null
    private var choiceButton7: ImageButton? = null
    private var choiceButton8: ImageButton? = null
    private var coinsView: TextView? = null
    /**
     * Built once in onCreate and reused for every round. advanceRound restarts it with start(),
     * and an answer, a timeout, resetRounds or onDestroy stop it with cancel().
     */
    private var roundTimer: RoundTimer? = null
    private var answerHandler: Handler? = null
    private var bounceHandler: Handler? = null
    private var fadeHandler: Handler? = null
    /**
     * Comes from the "called_from_course" extra and stays false when that key is absent. It
     * switches word loading, attempt recording, and what happens after the last round.
     */
    private var fromCourse = false
    /**
     * RoundTimer.onFinish skips the timeout handling while this is true.
     */
    private var answerLocked = false

    /**
     * Handles the replay dialog. YES rebuilds the rounds and closes the dialog, NO finishes the
     * activity, and any other button is ignored. The dialog is shown only in free play, where the
     * "Topic" extra was required in onCreate.
     */
    private fun onReplayDialogClick(activity: PicturePickForm, dialog: DialogInterface, choice: Int) {
        if (choice == DialogInterface.BUTTON_POSITIVE) {
            activity.resetRounds()
            dialog.dismiss()
        } else if (choice == DialogInterface.BUTTON_NEGATIVE) {
            val bundle = activity.intent.extras
            val topic = bundle!!.getString("Topic")
            activity.finishWithTopic(topic!!)
        }
    }

    /**
     * The back button, btnBack and layoutBack all end the screen here without saving progress.
     */
    private fun closeForm() {
        finish()
    }

    /**
     * Adds a banner AdView to the ad container and requests an ad. If anything in the setup
     * throws, the catch blocks hide whatever ad view exists and the quiz carries on without a
     * banner.
     */
    private fun loadBannerAd() {
        try {
            val adContainer = findViewById<LinearLayout>(ImageResIds.adContainer)

            adView = AdView(this)
            adView!!.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX")

            // The listener hides the banner when loading fails and shows it when an ad arrives, so
            // a failed request leaves no empty space.
            adView!!.setAdListener(object : AdListener() {
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    PicturePickForm.getAdView(this@PicturePickForm)!!.visibility = View.GONE
                }

                override fun onAdLoaded() {
                    PicturePickForm.getAdView(this@PicturePickForm)!!.visibility = View.VISIBLE
                }
            })

            adView!!.visibility = View.VISIBLE

            adContainer.addView(adView)

            val adRequest = AdRequest.Builder().build()

            // The size is taken from getAdSize for this activity before loadAd is called with the
            // request.
            adView!!.setAdSize(getAdSize(this))

            adView!!.loadAd(adRequest)
        } catch (e: NoClassDefFoundError) {
            adView?.visibility = View.GONE
        } catch (e: Exception) {
            adView?.visibility = View.GONE
        }
    }

    /**
     * Opens GameMediumForm at level 2 with the course id and title after a passed course. With
     * FLAG_ACTIVITY_NO_HISTORY set, that screen is not kept in the back stack once the user leaves
     * it.
     */
    private fun startCourseGame() {
        val intent = Intent(this, GameMediumForm::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
        intent.putExtra("level", 2)
        intent.putExtra("called_from_course", true)
        intent.putExtra("course_id", courseId)
        intent.putExtra("course_title", courseTitle)
        startActivity(intent)
    }

    /**
     * Resets the shared views for a new round: the timer is shown, the options are enabled at full
     * alpha, and the answer and course panels are hidden. It then moves to the next round or,
     * after the last one, ends the session.
     */
    private fun advanceRound() {
        findViewById<View>(ImageResIds.timerLayout).visibility = View.VISIBLE
        enableOptions()
        answerPanel!!.visibility = View.INVISIBLE
        courseResultLayout.visibility = View.INVISIBLE

        // With 5 rounds, index 3 moves to 4 and loads it; at index 4 the test 4 < 4 fails, so the
        // session ends.
        if (roundIndex < rounds.size - 1) {
            answered = false
            roundIndex++
            loadRound()
            roundTimer!!.start()
        } else {
            // Free play ends with the replay dialog; course play goes on to the pass check and the
            // result panel.
            if (!fromCourse) {
                cancelHandlers()
                showPlayAgainDialog()
            } else {
                passed = true
                // Counts rounds flagged answered correctly. Only course mode sets that flag, and it does so
                // on a correct answer, so this is the number of words answered correctly.
                var correctCount = 0

                for (round in rounds) {
                    if (round.isAnsweredCorrectly()) correctCount++
                }
                // A course counts as passed with at least 3 correctly answered words, or all of
                // them when the course has fewer than 3
                if (correctCount < minOf(3, rounds.size)) passed = false
                // For example, 2 rounds with both correct give 2 ≥ min(3, 2) and pass, while 5
                // rounds with 2 correct give 2 < 3 and fail.
                showRoundResult(passed)
            }
        }
    }

    /**
     * Hides the question, the speaker and all nine pictures, and resets the timer, options and
     * panels the same way advanceRound does. The rocket intro then runs and, when it ends,
     * restoreRoundViews shows the views again and calls advanceRound.
     */
    private fun hideRoundViews() {
        choiceButton0?.visibility = View.INVISIBLE
        choiceButton1?.visibility = View.INVISIBLE
        choiceButton2?.visibility = View.INVISIBLE
        choiceButton3?.visibility = View.INVISIBLE
        choiceButton4?.visibility = View.INVISIBLE
        choiceButton5?.visibility = View.INVISIBLE
        choiceButton6?.visibility = View.INVISIBLE
        choiceButton7?.visibility = View.INVISIBLE
        choiceButton8?.visibility = View.INVISIBLE
        findViewById<ImageButton>(ImageResIds.btnSpeaker).visibility = View.INVISIBLE
        questionView.visibility = View.INVISIBLE
        rocketCatView.visibility = View.INVISIBLE

        findViewById<View>(ImageResIds.timerLayout).visibility = View.VISIBLE
        enableOptions()
        answerPanel!!.visibility = View.INVISIBLE
        courseResultLayout.visibility = View.INVISIBLE

        // The intro begins 500 ms later, on the main looper.
        Handler(Looper.getMainLooper()).postDelayed(object : java.lang.Runnable {
            override fun run() {
                PicturePickForm.slideInRocket(this@PicturePickForm)
            }
        }, 500L)
    }

    /**
     * First half of the Continue sequence: the feedback text slides out over 300 ms, then the
     * result header slides out, and that header's listener returns to hideRoundViews. Any
     * exception stops the sequence silently.
     */
    private fun dismissFeedback() {
        try {
            YoYo.with(slideOutLeft)
                .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                .interpolate(AccelerateDecelerateInterpolator())
                .delay(0L).duration(300L).repeat(0)
                .playOn(feedbackView)
            // The 300 ms delay matches the slide-out duration, so the header leaves only after the
            // feedback text is gone.
            Handler().postDelayed(object : java.lang.Runnable {
                override fun run() {
                    PicturePickForm.hideFeedbackHeader(this@PicturePickForm)
                }
            }, 300L)
        } catch (e: Exception) {
        }
    }

    /**
     * Fills in and shows the course result panel. A pass shows a trophy, a win sound, confetti and
     * a delayed Continue button; a fail shows a sad image, a fail sound and a Try Again label.
     * btnCourseNext acts on the passed field.
     */
    private fun showRoundResult(passed: Boolean) {
        courseResultLayout.visibility = View.VISIBLE
        findViewById<ImageButton>(ImageResIds.btnSpeaker).visibility = View.INVISIBLE

        if (passed) {
            loadResizedImage(this, findViewById<ImageView>(ImageResIds.imgCourseResult),
                DrawableRes.drawTrophy, 200, 200)

            // The button stays hidden for 3000 ms and becomes visible only when its BounceInDown
            // animation starts, so it cannot be tapped before that.
            courseNextButton.visibility = View.INVISIBLE
            courseNextButton.setBackgroundResource(DrawableRes.drawNextOk)
            courseNextButton.text = getContinueLabel(languageCode)

            Handler().postDelayed(object : java.lang.Runnable {
                override fun run() {
                    YoYo.with(Techniques.BounceInDown)
                        .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                        .interpolate(AccelerateDecelerateInterpolator())
                        .delay(0L).duration(1000L).repeat(0)
                        .onStart { animator ->
                            PicturePickForm.getNextButton(this@PicturePickForm).visibility = View.VISIBLE
                        }
                        .playOn(courseNextButton)
                }
            }, 3000L)
            findViewById<TextView>(ImageResIds.lblCourseResultTitle).text = getWellDoneMessage(languageCode)
            findViewById<TextView>(ImageResIds.lblCourseResultMessage).text = ""

            findViewById<TextView>(ImageResIds.lblCourseResultTitle).setTextColor(Color.rgb(46, 198, 70))
            player = MediaPlayer.create(this, SoundRes.soundWin)
            prepareMediaPlayer(player)

            // The scene is set to 1 only when this courseId is greater than the stored course
            // value.
            if (courseId > UserPreferences.getVocabCourse(this)) {
                UserPreferences.setVocabCourseScene(this, 1)
            }
            val konfettiLayout = findViewById<KonfettiView>(ImageResIds.konfettiView)
            celebrateLong(konfettiLayout)
        } else {
            loadResizedImage(this, findViewById<ImageView>(ImageResIds.imgCourseResult),
                DrawableRes.drawSad, 200, 200)

            courseNextButton.setBackgroundResource(DrawableRes.drawNextFail)
            courseNextButton.text = translateTryAgain(languageCode)

            // The fail texts are fixed English strings, while the button label follows
            // languageCode.
            findViewById<TextView>(ImageResIds.lblCourseResultTitle).text = "FAIL"
            findViewById<TextView>(ImageResIds.lblCourseResultMessage).text = "You must complete at least 3 words. Come on!"

            findViewById<TextView>(ImageResIds.lblCourseResultTitle).setTextColor(Color.rgb(215, 20, 27))
            player = MediaPlayer.create(this, SoundRes.soundFail)
            prepareMediaPlayer(player)
        }

        // Both outcomes bounce the result image in over 700 ms.
        YoYo.with(Techniques.BounceIn)
            .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
            .interpolate(AccelerateDecelerateInterpolator())
            .delay(0L).duration(700L).repeat(0)
            .playOn(findViewById<ImageView>(ImageResIds.imgCourseResult))
    }

    /**
     * Shows rounds[roundIndex]: the answer's word becomes the question text, and each of the nine
     * buttons gets one option's image at 180×180.
     */
    private fun loadRound() {
        cancelHandlers()
        questionView.text = rounds[roundIndex].answer!!.word()

        // Assumes every round has at least 9 options. buildOptions and buildDistinctOptions are
        // both asked for 9 in onCreate and resetRounds.
        loadImageButton(this, choiceButton0, rounds[roundIndex].options!![0].imageName(), 180, 180)
        loadImageButton(this, choiceButton1, rounds[roundIndex].options!![1].imageName(), 180, 180)
        loadImageButton(this, choiceButton2, rounds[roundIndex].options!![2].imageName(), 180, 180)
        loadImageButton(this, choiceButton3, rounds[roundIndex].options!![3].imageName(), 180, 180)
        loadImageButton(this, choiceButton4, rounds[roundIndex].options!![4].imageName(), 180, 180)
        loadImageButton(this, choiceButton5, rounds[roundIndex].options!![5].imageName(), 180, 180)
        loadImageButton(this, choiceButton6, rounds[roundIndex].options!![6].imageName(), 180, 180)
        loadImageButton(this, choiceButton7, rounds[roundIndex].options!![7].imageName(), 180, 180)
        loadImageButton(this, choiceButton8, rounds[roundIndex].options!![8].imageName(), 180, 180)

        // Each button's tag holds its word, compared against the question on click
        choiceButton0!!.tag = rounds[roundIndex].options!![0].word().lowercase(Locale.ROOT)
        choiceButton1!!.tag = rounds[roundIndex].options!![1].word().lowercase(Locale.ROOT)
        choiceButton2!!.tag = rounds[roundIndex].options!![2].word().lowercase(Locale.ROOT)
        choiceButton3!!.tag = rounds[roundIndex].options!![3].word().lowercase(Locale.ROOT)
        choiceButton4!!.tag = rounds[roundIndex].options!![4].word().lowercase(Locale.ROOT)
        choiceButton5!!.tag = rounds[roundIndex].options!![5].word().lowercase(Locale.ROOT)
        choiceButton6!!.tag = rounds[roundIndex].options!![6].word().lowercase(Locale.ROOT)
        choiceButton7!!.tag = rounds[roundIndex].options!![7].word().lowercase(Locale.ROOT)
        choiceButton8!!.tag = rounds[roundIndex].options!![8].word().lowercase(Locale.ROOT)

        // Durations grow from 500 ms to 1500 ms across the buttons, so the pictures settle one
        // after another even though every animation starts at once.
        YoYo.with(Techniques.BounceInLeft)
            .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
            .interpolate(AccelerateDecelerateInterpolator())
            .delay(0L).duration(500L).repeat(0)
            .playOn(choiceButton0)

        YoYo.with(Techniques.BounceInDown)
            .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
            .interpolate(AccelerateDecelerateInterpolator())
            .delay(0L).duration(600L).repeat(0)
            .playOn(choiceButton1)

        YoYo.with(Techniques.BounceInRight)
            .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
            .interpolate(AccelerateDecelerateInterpolator())
            .delay(0L).duration(700L).repeat(0)
            .playOn(choiceButton2)

        YoYo.with(Techniques.BounceInLeft)
            .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
            .interpolate(AccelerateDecelerateInterpolator())
            .delay(0L).duration(800L).repeat(0)
            .playOn(choiceButton3)

        YoYo.with(Techniques.BounceIn)
            .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
            .interpolate(AccelerateDecelerateInterpolator())
            .delay(0L).duration(1000L).repeat(0)
            .playOn(choiceButton4)

        YoYo.with(Techniques.BounceInRight)
            .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
            .interpolate(AccelerateDecelerateInterpolator())
            .delay(0L).duration(1200L).repeat(0)
            .playOn(choiceButton5)

        YoYo.with(Techniques.BounceInLeft)
            .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
            .interpolate(AccelerateDecelerateInterpolator())
            .delay(0L).duration(1300L).repeat(0)
            .playOn(choiceButton6)

        YoYo.with(Techniques.BounceInUp)
            .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
            .interpolate(AccelerateDecelerateInterpolator())
            .delay(0L).duration(1400L).repeat(0)
            .playOn(choiceButton7)

        YoYo.with(Techniques.BounceInRight)
            .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
            .interpolate(AccelerateDecelerateInterpolator())
            .delay(0L).duration(1500L).repeat(0)
            .playOn(choiceButton8)
    }

    /**
     * Loads a drawable into an ImageView with Glide, with a placeholder shown while loading and on
     * error. A width and height of 0 loads the image at its natural size; any other pair resizes
     * it through override.
     */
    private fun loadImage(imageView: ImageView?, resId: Int, width: Int, height: Int) {
        try {
            val glide = if (width == 0 && height == 0) {
                Glide.with(this)
                    .load(resId)
                    .apply(RequestOptions()
                        .placeholder(DrawableRes.drawPlaceholder)
                        .error(DrawableRes.drawPlaceholder))
            } else {
                Glide.with(this)
                    .load(resId)
                    .apply(RequestOptions()
                        .placeholder(DrawableRes.drawPlaceholder)
                        .error(DrawableRes.drawPlaceholder)
                        .override(width, height))
            }
            // A null imageView fails the !! inside the try, so the image is skipped without an
            // error.
            glide.into(imageView!!)
        } catch (e: Exception) {
        }
    }

    /**
     * Flies coins from imgCoinFly toward coinTarget over 1000 ms. Only the landing callback does
     * anything: it raises the on-screen coin count.
     */
    private fun animateCoinGain() {
        val coinView = findViewById<ImageView>(ImageResIds.imgCoinFly)
        val coinTarget = findViewById<View>(ImageResIds.coinTarget)
        CoinAnimator(coinView!!, coinTarget!!, 2, 100.0f).setDuration(1000L).setCallback(object : CoinAnimator.AnimationListener {
            override fun onStart() {}

            override fun onFinished() {}

            override fun onCancelled() {}

            // Each landing adds one to coins and redraws coinsView. The stored score is raised
            // separately in answer_click.
            override fun onCoinLanded(index: Int) {
                val current = PicturePickForm.getCoins(this@PicturePickForm)
                PicturePickForm.setCoins(this@PicturePickForm, current + 1)
                PicturePickForm.getCoinsView(this@PicturePickForm)?.text =
                    PicturePickForm.getCoins(this@PicturePickForm).toString()
            }

            override fun onRepeat() {}
        }).startAnimation()
    }

    /**
     * Handles a tap on a picture. A wrong pick plays a sound, pulses the button and shows the
     * crying dog, and the round goes on with the timer still running. A right pick awards the
     * score, shows the feedback and answer panel, stops the timer and locks the options.
     */
    fun answer_click(v: View) {
        val answer = v.tag.toString()
        // The tag and the question text are compared ignoring case.
        if (!answer.equals(questionView.text.toString(), true)) {
            marqueeView?.visibility = View.INVISIBLE
            player = MediaPlayer.create(this, SoundRes.soundWrong)
            prepareMediaPlayer(player)

            YoYo.with(Techniques.Pulse)
                .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                .interpolate(AccelerateDecelerateInterpolator())
                .delay(0L).duration(200L).repeat(3)
                .playOn(v)

            // The dog is animated only when it is hidden. It becomes visible at the start of
            // BounceInUp and hidden again at the end of SlideOutDown, about 2400 ms later, so taps
            // in between do not restart it.
            if (cryingDogView.visibility == View.INVISIBLE) {
                Handler(Looper.getMainLooper()).postDelayed(object : java.lang.Runnable {
                    override fun run() {
                        PicturePickForm.bounceInCryingDog(this@PicturePickForm)
                    }
                }, 0L)
                Handler(Looper.getMainLooper()).postDelayed(object : java.lang.Runnable {
                    override fun run() {
                        PicturePickForm.slideOutCryingDog(this@PicturePickForm)
                    }
                }, 2000L)
            }
        } else {
            // Correct answer: the timer bar is hidden before the feedback animates.
            findViewById<View>(ImageResIds.timerLayout).visibility = View.INVISIBLE
            marqueeView?.visibility = View.INVISIBLE
            animateCoinGain()

            player = MediaPlayer.create(this, SoundRes.soundCorrect)
            prepareMediaPlayer(player)

            feedbackView.setTextColor(Color.rgb(38, 243, 23))
            feedbackView.text = "CORRECT"
            (findViewById<View>(ImageResIds.lblScoreGain) as TextView).text = "+2"

            // The stored score and the gift progress both rise by 2 here, matching the "+2" label.
            UserPreferences.addScore(this, 2)
            setGiftProgress(getGiftProgress() + 2)
            addStarsForProgress(this)

            findViewById<View>(ImageResIds.lblScoreGain).visibility = View.VISIBLE
            findViewById<View>(ImageResIds.imgCoin).visibility = View.VISIBLE
            findViewById<View>(ImageResIds.imgTimeOver).visibility = View.GONE

            starView!!.visibility = View.VISIBLE
            // All options are dimmed to 0.4 alpha, then the tapped one is set back to 1.0 so it
            // stands out.
            dimOptions()
            v.alpha = 1.0f
            correctCount++

            if (!fromCourse) {
                val databaseHandler = getInstance()
                if (databaseHandler != null) {
                    databaseHandler.recordAttempt(rounds[roundIndex].answer!!, topic.lowercase(Locale.ROOT), "13")
                }
                // In review mode on a named topic, the attempt count is read again after
                // recording. Once it equals topicWordCount, review mode ends and the marquee is
                // shown.
                if (!topic.equals("-", true) && reviewMode) {
                    if (databaseHandler != null && topicWordCount == databaseHandler.getAttemptCount("13", topic.lowercase(Locale.ROOT))) {
                        reviewMode = false
                        resetHint()
                        marqueeView?.visibility = View.VISIBLE
                    }
                }
            } else {
                rounds[roundIndex].setAnsweredCorrectly(true)
            }

            // The header is hidden first, the feedback text bounces in, and 500 ms later
            // animateFeedbackIn brings the header in; its listener makes the header visible when
            // that animation starts.
            try {
                findViewById<View>(ImageResIds.resultHeader).visibility = View.INVISIBLE
                YoYo.with(bounceInLeft)
                    .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                    .interpolate(AccelerateDecelerateInterpolator())
                    .delay(0L).duration(700L).repeat(0)
                    .playOn(feedbackView)
                Handler().postDelayed(object : java.lang.Runnable {
                    override fun run() {
                        PicturePickForm.animateFeedbackIn(this@PicturePickForm)
                    }
                }, 500L)
            } catch (e: Exception) {
            }

            // Runs after the star was set visible above, so the star rotates on a correct answer.
            highlightStar()

            // The answer panel is still invisible at this point, so the listener makes it visible
            // as soon as the fade-in starts.
            YoYo.with(Techniques.FadeIn)
                .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                .interpolate(AccelerateDecelerateInterpolator())
                .delay(0L).duration(500L).repeat(0)
                .withListener(object : Animator.AnimatorListener {
                    override fun onAnimationCancel(animator: Animator) {}
                    override fun onAnimationEnd(animator: Animator) {}
                    override fun onAnimationRepeat(animator: Animator) {}
                    override fun onAnimationStart(animator: Animator) {
                        Handler().post(ShowAnswerPanelRunnable(this@PicturePickForm))
                    }
                })
                .playOn(answerPanel!!)

            // The timer is cancelled so it cannot fire handleTimeout for a round that is already
            // answered, and the options are disabled so no second answer is taken.
            roundTimer!!.cancel()
            clearPending()
            disableOptions()
        }
    }

    override fun onBackPressed() {
        closeForm()
    }

    /**
     * Sends each click by view id: the nine pictures go to answer_click, Continue starts the exit
     * animation, the back views close the screen, the course button moves on, and the speaker
     * plays the current word.
     */
    override fun onClick(view: View) {
        when (view.getId()) {
            ImageResIds.btnPicture1,
            ImageResIds.btnPicture2,
            ImageResIds.btnPicture3,
            ImageResIds.btnPicture4,
            ImageResIds.btnPicture5,
            ImageResIds.btnPicture6,
            ImageResIds.btnPicture7,
            ImageResIds.btnPicture8,
            ImageResIds.btnPicture9 -> answer_click(view)

            // One Continue per round: advanceRound clears the flag when the next round loads.
            ImageResIds.btnContinue -> if (!answered) {
                answered = true
                dismissFeedback()
            }

            ImageResIds.btnBack,
            ImageResIds.layoutBack -> closeForm()

            // After a pass this opens the next game; after a fail it rebuilds and replays the same
            // course words.
            ImageResIds.btnCourseNext -> {
                if (passed) {
                    startCourseGame()
                } else {
                    resetRounds()
                }
            }

            // A new MediaPlayer is created for each tap and handed to playQuestionAudio along with
            // the current round's word.
            ImageResIds.btnSpeaker -> {
                player = MediaPlayer()
                playQuestionAudio(this, allWords[roundIndex], null, player)
            }
        }
    }

    /**
     * Reads the intent, decides the mode, binds and styles the views, loads the words, builds
     * every round up front, and starts the rocket intro. The intent must carry extras, because the
     * bundle is dereferenced with !!.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(LayoutResIds.layPicturePick)
        topic = ""
        val bundle = intent.extras

        // Free play needs a "Topic" extra; course play needs "course_id" and "course_title". A
        // missing string fails the !!.
        if (bundle!!.containsKey("called_from_course")) {
            fromCourse = intent.extras!!.getBoolean("called_from_course")
        }

        if (fromCourse) {
            courseId = intent.extras!!.getInt("course_id")
            courseTitle = intent.extras!!.getString("course_title")!!
        } else {
            topic = intent.extras!!.getString("Topic")!!
        }

        timerMillis = 120000
        initDatabase(this)

        languageCode = UserPreferences.getLanguage(this)
        // roundIndex -1 means no round is loaded yet; the first advanceRound after the intro moves
        // it to 0.
        roundIndex = -1
        correctCount = 0
        answered = false
        reviewMode = false

        // Review mode starts on for a named free-play topic and is switched off right away if the
        // attempt count already equals the topic's word count.
        if (!fromCourse && !topic.equals("-", true)) {
            topicWordCount = wordsForTopic(this, topic)!!.size
            reviewMode = true

            val databaseHandler = getInstance()
            if (databaseHandler != null && topicWordCount == databaseHandler.getAttemptCount("13", topic.lowercase(Locale.ROOT))) {
                reviewMode = false
            }
        }

        questionView = findViewById<View>(ImageResIds.lblQuestion) as TextView
        coinsView = findViewById<View>(ImageResIds.lblCoins) as TextView
        timerBar = findViewById<View>(ImageResIds.progressTimer) as ProgressBar
        feedbackView = findViewById<View>(ImageResIds.lblResult) as TextView

        val titleView = findViewById<View>(ImageResIds.lblTitle) as TextView
        titleView.setTypeface(loadTypeface("fonts/Dosis-Bold.ttf", this))

        var title: String? = null
        if (!fromCourse) {
            if (!topic.equals("-", true)) {
                // Topic.valueOf needs the extra to match an enum constant name exactly, or it
                // throws.
                title = getTopicName(Topic.valueOf(topic), languageCode)
            } else {
                title = "Pick a picture"
            }
        } else {
            title = intent.extras!!.getString("course_title")
        }
        titleView.text = title

        // The on-screen coins begin at the stored score.
        coins = UserPreferences.getScore(this)
        coinsView?.text = coins.toString()

        findViewById<ImageButton>(ImageResIds.btnSpeaker).setOnClickListener(this)
        answerPanel = findViewById<View>(ImageResIds.answerPanel) as RelativeLayout
        answerPanel!!.visibility = View.INVISIBLE
        starView = findViewById<View>(ImageResIds.imgStar) as ImageView
        marqueeView = findViewById<View>(ImageResIds.lblMarquee) as TextView
        marqueeView?.setTypeface(loadTypeface("fonts/Dosis-Bold.ttf", this))
        // The marquee text scrolls only while its TextView is selected.
        marqueeView?.setSelected(true)
        questionView.setTypeface(loadTypeface("fonts/Dosis-Bold.ttf", this))
        coinsView!!.setTypeface(loadTypeface("fonts/Dosis-Bold.ttf", this))

        choiceButton0 = findViewById<View>(ImageResIds.btnPicture1) as ImageButton
        choiceButton1 = findViewById<View>(ImageResIds.btnPicture2) as ImageButton
        choiceButton2 = findViewById<View>(ImageResIds.btnPicture3) as ImageButton
        choiceButton3 = findViewById<View>(ImageResIds.btnPicture4) as ImageButton
        choiceButton4 = findViewById<View>(ImageResIds.btnPicture5) as ImageButton
        choiceButton5 = findViewById<View>(ImageResIds.btnPicture6) as ImageButton
        choiceButton6 = findViewById<View>(ImageResIds.btnPicture7) as ImageButton
        choiceButton7 = findViewById<View>(ImageResIds.btnPicture8) as ImageButton
        choiceButton8 = findViewById<View>(ImageResIds.btnPicture9) as ImageButton

        choiceButton0!!.setOnClickListener(this)
        choiceButton1!!.setOnClickListener(this)
        choiceButton2!!.setOnClickListener(this)
        choiceButton3!!.setOnClickListener(this)
        choiceButton4!!.setOnClickListener(this)
        choiceButton5!!.setOnClickListener(this)
        choiceButton6!!.setOnClickListener(this)
        choiceButton7!!.setOnClickListener(this)
        choiceButton8!!.setOnClickListener(this)

        (findViewById<View>(ImageResIds.btnBack) as ImageButton).setOnClickListener(this)
        (findViewById<View>(ImageResIds.layoutBack) as RelativeLayout).setOnClickListener(this)
        (findViewById<View>(ImageResIds.btnContinue) as Button).setOnClickListener(this)
        (findViewById<View>(ImageResIds.btnContinue) as Button).setTypeface(loadTypeface("fonts/Dosis-Bold.ttf", this))
        findViewById<Button>(ImageResIds.btnContinue).text = getContinueLabel(languageCode)

        cryingDogView = findViewById<ImageView>(ImageResIds.imgCryingDog)
        cryingDogView.visibility = View.INVISIBLE

        rocketCatView = findViewById<ImageView>(ImageResIds.imgRocketCat)

        setupViews()
        setupCourseButton()

        // Free play takes both lists from the topic. Course play takes them from the course, and
        // each list comes from its own call.
        if (!fromCourse) {
            wordPool = wordsForTopic(this, topic)!!
            allWords = wordsForTopic(this, topic)!!
        } else {
            wordPool = loadVocabTopic(this, courseId)
            allWords = loadVocabTopic(this, courseId)
            poolPadded = false

            // Pad the option pool to 9 entries by repeating course words
            if (wordPool.size < 9) {
                poolPadded = true
                var remaining = 9 - wordPool.size
                var fillIndex = 0

                while (remaining > 0) {
                    val entry = allWords[fillIndex]
                    wordPool.add(entry)
                    fillIndex++

                    if (fillIndex >= allWords.size) fillIndex = 0
                    remaining--
                }
            }
        }

        // This shuffle sets the round order. The padding above ran before it, so padding follows
        // the load order.
        Collections.shuffle(allWords)

        // In free play, allWords is replaced by what sortUnpassedWordsFirst returns for the passed
        // words of this topic. Any exception, including a null database instance hitting the !!,
        // leaves the shuffled order in place.
        if (!fromCourse) {
            try {
                allWords = sortUnpassedWordsFirst(
                    getInstance()!!.getPassedWords(
                        topic.trim().lowercase(Locale.ROOT),
                        "13"
                    ),
                    allWords
                )
            } catch (e: Exception) {
            }
        }

        // The timer's constructor sets the progress bar's max and starting value to the full round
        // time.
        roundTimer = RoundTimer(timerMillis.toLong(), tickIntervalMs.toLong())
        rounds = arrayListOf()

        // Each round takes allWords[i] as its answer and draws its 9 options from a freshly
        // shuffled wordPool.
        for (i in 0 until allWords.size) {
            Collections.shuffle(wordPool)
            currentWord = allWords[i]

            val optionBuilder = OptionBuilder()
            // A padded pool contains repeated entries, so that case uses buildOptions; every other
            // case uses buildDistinctOptions.
            if (fromCourse && poolPadded) {
                optionBuilder.buildOptions(9, wordPool, currentWord)
            } else {
                optionBuilder.buildDistinctOptions(9, wordPool, currentWord)
            }
            rounds.add(optionBuilder)
        }

        // hideRoundViews starts the rocket intro, and its end calls advanceRound, which loads
        // round 0 and starts the timer.
        clearPending()
        hideRoundViews()

        // The banner is requested only when the stored hide-ads value is 0.
        if (UserPreferences.getHideAds(this) == 0) {
            loadBannerAd()
        }
    }

    /**
     * The timer is cancelled so its onFinish does not run against a destroyed screen.
     */
    override fun onDestroy() {
        super.onDestroy()
        try {
            roundTimer?.cancel()
        } catch (e: Exception) {
        }
    }

    /**
     * Starts the session over with a new word order and new options: counters and passed are
     * cleared, the timer is stopped, and every round is rebuilt from the already padded wordPool.
     * It is used by the replay dialog and by the course Try Again button.
     */
    private fun resetRounds() {
        correctCount = 0
        roundIndex = -1
        passed = false
        roundTimer!!.cancel()
        clearPending()

        Collections.shuffle(allWords)
        rounds.clear()

        for (i in 0 until allWords.size) {
            Collections.shuffle(wordPool)
            currentWord = allWords[i]

            val optionBuilder = OptionBuilder()
            if (fromCourse && poolPadded) {
                optionBuilder.buildOptions(9, wordPool, currentWord)
            } else {
                optionBuilder.buildDistinctOptions(9, wordPool, currentWord)
            }
            rounds.add(optionBuilder)
        }

        // Unlike onCreate, this goes straight to advanceRound without the rocket intro, so round 0
        // loads and the timer starts at once.
        advanceRound()
    }

    /**
     * Binds courseResultLayout, which advanceRound and showRoundResult need. It also sets fonts,
     * preloads the coin and time-over images, loads the star from the app's assets at 180×180, and
     * keeps the time-over image GONE until a timeout.
     */
    private fun setupViews() {
        courseResultLayout = findViewById<RelativeLayout>(ImageResIds.relCourseResult)

        val resultView = findViewById<View>(ImageResIds.lblResult) as TextView
        resultView.setTypeface(loadTypeface("fonts/Dosis-Bold.ttf", this))
        (findViewById<View>(ImageResIds.lblScoreGain) as TextView).setTypeface(loadTypeface("fonts/Dosis-Bold.ttf", this))

        findViewById<View>(ImageResIds.imgTimeOver).visibility = View.GONE
        loadImage(findViewById<ImageView>(ImageResIds.imgCoin), DrawableRes.drawCoin, 80, 80)
        loadImage(findViewById<ImageView>(ImageResIds.imgTimeOver), DrawableRes.drawSad, 200, 200)

        Glide.with(this)
            .load(Uri.parse("file:///android_asset/images/star1_1.png"))
            .apply(RequestOptions()
                .placeholder(DrawableRes.drawPlaceholder)
                .error(DrawableRes.drawPlaceholder)
                .override(180, 180))
            .into(starView!!)

        applyHeaderStyle(findViewById<View>(ImageResIds.resultHeader))
        applyButtonStyle(findViewById<View>(ImageResIds.btnContinue))
    }

    // The result header's texts and the continue button take the screen's bold font.
    private fun applyHeaderStyle(header: View) {
        val group = header as ViewGroup
        for (i in 0 until group.childCount) (group.getChildAt(i) as? TextView)?.typeface = loadTypeface("fonts/Dosis-Bold.ttf", this)
    }

    private fun applyButtonStyle(button: View) {
        (button as TextView).typeface = loadTypeface("fonts/Dosis-Bold.ttf", this)
    }

    /**
     * Binds courseNextButton, sets the fonts of the course result texts, and routes the button's
     * clicks through onClick. It must run before any course result is shown.
     */
    private fun setupCourseButton() {
        findViewById<TextView>(ImageResIds.lblCourseResultTitle).setTypeface(loadTypeface("fonts/Dosis-Bold.ttf", this))
        findViewById<TextView>(ImageResIds.lblCourseResultMessage).setTypeface(loadTypeface("fonts/Dosis-Bold.ttf", this))

        courseNextButton = findViewById<Button>(ImageResIds.btnCourseNext)
        courseNextButton.setTypeface(loadTypeface("fonts/Dosis-Bold.ttf", this))
        courseNextButton.text = getContinueLabel(languageCode)
        courseNextButton.setOnClickListener(this)
    }

    /**
     * The star rotates only when it is visible. On a timeout, showTimeOver has already set it
     * GONE, so no rotation runs; either way the result header is brought above the other views.
     */
    private fun highlightStar() {
        if (starView!!.visibility == View.VISIBLE) {
            starView!!.startAnimation(AnimationUtils.loadAnimation(this, AnimationRes.starRotate))
        }
        findViewById<View>(ImageResIds.resultHeader).bringToFront()
    }

    /**
     * Clears any queued callbacks on the three handler fields that exist, ignoring errors.
     * loadRound calls it before drawing a round.
     */
    private fun cancelHandlers() {
        try {
            answerHandler?.removeCallbacksAndMessages(null)
            bounceHandler?.removeCallbacksAndMessages(null)
            fadeHandler?.removeCallbacksAndMessages(null)
        } catch (e: Exception) {
        }
    }

    private fun clearPending() {}

    /**
     * Asks in a dialog whether to play again; both buttons share one listener that passes to
     * onReplayDialogClick. Nothing is shown once the activity is finishing, and any exception is
     * ignored.
     */
    private fun showPlayAgainDialog() {
        try {
            val listener = DialogInterface.OnClickListener { dialog, choice ->
                onReplayDialogClick(this@PicturePickForm, dialog, choice)
            }

            val builder = AlertDialog.Builder(this)
            if (!isFinishing) {
                builder.setMessage("Do you want to play again?")
                    .setPositiveButton("YES", listener)
                    .setNegativeButton("NO", listener)
                    .show()
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Finishes the activity; the topic parameter is not used.
     */
    private fun finishWithTopic(topic: String) {
        finish()
    }

    /**
     * Called after an answer or a timeout so no picture accepts another tap until advanceRound
     * turns them back on.
     */
    private fun disableOptions() {
        choiceButton0!!.isEnabled = false
        choiceButton1!!.isEnabled = false
        choiceButton2!!.isEnabled = false
        choiceButton3!!.isEnabled = false
        choiceButton4!!.isEnabled = false
        choiceButton5!!.isEnabled = false
        choiceButton6!!.isEnabled = false
        choiceButton7!!.isEnabled = false
        choiceButton8!!.isEnabled = false
    }

    /**
     * Turns all nine pictures back on and undoes the 0.4 dimming before a new round is shown.
     */
    private fun enableOptions() {
        choiceButton0!!.isEnabled = true
        choiceButton1!!.isEnabled = true
        choiceButton2!!.isEnabled = true
        choiceButton3!!.isEnabled = true
        choiceButton4!!.isEnabled = true
        choiceButton5!!.isEnabled = true
        choiceButton6!!.isEnabled = true
        choiceButton7!!.isEnabled = true
        choiceButton8!!.isEnabled = true

        choiceButton0!!.alpha = 1.0f
        choiceButton1!!.alpha = 1.0f
        choiceButton2!!.alpha = 1.0f
        choiceButton3!!.alpha = 1.0f
        choiceButton4!!.alpha = 1.0f
        choiceButton5!!.alpha = 1.0f
        choiceButton6!!.alpha = 1.0f
        choiceButton7!!.alpha = 1.0f
        choiceButton8!!.alpha = 1.0f
    }

    /**
     * Fades every picture to 0.4 alpha after a round ends; answer_click then sets the tapped
     * picture back to 1.0.
     */
    private fun dimOptions() {
        choiceButton0!!.alpha = 0.4f
        choiceButton1!!.alpha = 0.4f
        choiceButton2!!.alpha = 0.4f
        choiceButton3!!.alpha = 0.4f
        choiceButton4!!.alpha = 0.4f
        choiceButton5!!.alpha = 0.4f
        choiceButton6!!.alpha = 0.4f
        choiceButton7!!.alpha = 0.4f
        choiceButton8!!.alpha = 0.4f
    }

    /**
     * Runs when a round's time is up. It shows the Time Over header and the answer panel, plays
     * the fail sound, stops the timer and locks the options. The round stays unmarked, so in
     * course mode it does not count toward the pass.
     */
    private fun handleTimeout() {
        showTimeOver()

        try {
            findViewById<View>(ImageResIds.resultHeader).visibility = View.INVISIBLE
            YoYo.with(bounceInLeft)
                .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                .interpolate(AccelerateDecelerateInterpolator())
                .delay(0L).duration(700L).repeat(0)
                .playOn(feedbackView)

            Handler().postDelayed(object : java.lang.Runnable {
                override fun run() {
                    PicturePickForm.animateTimeOverIn(this@PicturePickForm)
                }
            }, 500L)
        } catch (e: Exception) {
        }

        // The star was hidden in showTimeOver, so this call only brings the header to the front.
        highlightStar()
        findViewById<View>(ImageResIds.timerLayout).visibility = View.INVISIBLE
        // The answer panel appears without a fade, so Continue is reachable at once.
        answerPanel!!.visibility = View.VISIBLE
        marqueeView?.visibility = View.INVISIBLE

        player = MediaPlayer.create(this, SoundRes.soundFail)
        prepareMediaPlayer(player)

        roundTimer!!.cancel()
        clearPending()
        disableOptions()
    }

    /**
     * Turns the feedback into the orange "Time Over" state: the score gain and coin are hidden,
     * the sad time-over image is shown, and the star's animation is stopped and the star hidden.
     */
    private fun showTimeOver() {
        feedbackView.setTextColor(Color.rgb(255, 99, 2))
        feedbackView.text = "Time Over"
        findViewById<View>(ImageResIds.lblScoreGain).visibility = View.GONE
        findViewById<View>(ImageResIds.imgCoin).visibility = View.GONE
        findViewById<View>(ImageResIds.imgTimeOver).visibility = View.VISIBLE
        starView!!.clearAnimation()
        starView!!.visibility = View.GONE
        dimOptions()
    }

    private fun resetHint() {}

    /**
     * Round countdown that drives timerBar. Its progress counts down from totalMs to 0 and, at the
     * end, hands over to handleTimeout.
     */
    private inner class RoundTimer(totalMs: Long, tickMs: Long) :
        CountDownTimer(totalMs, tickMs) {
        /**
         * The bar is filled only once, when the timer is built; after a restart, the next onTick
         * moves the progress back near the top.
         */
        init {
            timerBar!!.max = totalMs.toInt()
            timerBar!!.progress = totalMs.toInt()
        }

        /**
         * Does nothing once the activity is finishing. Otherwise the bar is emptied and the
         * timeout is handled unless answerLocked is set; exceptions are ignored.
         */
        override fun onFinish() {
            try {
                if (!this@PicturePickForm.isFinishing) {
                    timerBar!!.progress = 0
                    if (!PicturePickForm.isAnswerLocked(this@PicturePickForm)) {
                        PicturePickForm.onRoundTimeout(this@PicturePickForm)
                    }
                }
            } catch (e: Exception) {
            }
        }

        /**
         * With 100 ms ticks, the bar's progress falls roughly 100 units per tick, from 120000
         * toward 0.
         */
        override fun onTick(millisUntilFinished: Long) {
            timerBar!!.progress = millisUntilFinished.toInt()
        }
    }

    /**
     * Helpers that take the activity and read or change its private state for the animation
     * callbacks, listeners and runnables. Several of them form the chain from the rocket intro to
     * advanceRound.
     */
    companion object {
        private fun getAdView(activity: PicturePickForm): AdView? = activity.adView

        private fun getNextButton(activity: PicturePickForm): Button = activity.courseNextButton

        private fun isAnswerLocked(activity: PicturePickForm): Boolean = activity.answerLocked

        private fun getAnswerPanel(activity: PicturePickForm): RelativeLayout? = activity.answerPanel

        private fun getCoins(activity: PicturePickForm): Int = activity.coins

        private fun getCoinsView(activity: PicturePickForm): TextView? = activity.coinsView

        /**
         * Called when the result header has slid out after Continue, which restarts the rocket
         * intro for the next round.
         */
        private fun hideAndRestart(activity: PicturePickForm) {
            activity.hideRoundViews()
        }

        private fun setCoins(activity: PicturePickForm, value: Int) {
            activity.coins = value
        }

        private fun onRoundTimeout(activity: PicturePickForm) {
            activity.handleTimeout()
        }

        /**
         * Step one of the intro chain: the rocket slides in over 500 ms, becomes visible when the
         * slide starts, and starts bounceRocket when the slide ends.
         */
        private fun slideInRocket(activity: PicturePickForm) {
            YoYo.with(Techniques.SlideInLeft)
                .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                .interpolate(AccelerateDecelerateInterpolator())
                .delay(0L).duration(500L).repeat(0)
                .onStart { animator ->
                    PicturePickForm.showRocket(activity, animator)
                }
                .onEnd { animator ->
                    PicturePickForm.bounceRocket(activity, animator)
                }
                .playOn(activity.rocketCatView)
        }

        private fun showRocket(activity: PicturePickForm, animator: Animator) {
            activity.rocketCatView.visibility = View.VISIBLE
        }

        /**
         * The bounce runs 200 ms with 3 repeats. The slide-out is posted 500 ms after the bounce
         * starts, so it begins before the repeats would finish.
         */
        private fun bounceRocket(activity: PicturePickForm, animator: Animator) {
            YoYo.with(Techniques.Bounce)
                .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                .interpolate(AccelerateDecelerateInterpolator())
                .delay(0L).duration(200L).repeat(3)
                .playOn(activity.rocketCatView)

            Handler(Looper.getMainLooper()).postDelayed(object : java.lang.Runnable {
                override fun run() {
                    PicturePickForm.slideOutRocket(activity)
                }
            }, 500L)
        }

        /**
         * Last step of the intro: the rocket slides out over 500 ms, and when that ends the round
         * views come back and the next round loads.
         */
        private fun slideOutRocket(activity: PicturePickForm) {
            YoYo.with(Techniques.SlideOutRight)
                .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                .interpolate(AccelerateDecelerateInterpolator())
                .delay(0L).duration(500L).repeat(0)
                .onEnd { animator ->
                    PicturePickForm.restoreRoundViews(activity, animator)
                }
                .playOn(activity.rocketCatView)
        }

        /**
         * Shows the pictures, the speaker and the question that hideRoundViews had hidden, hides
         * the rocket, and then moves to the next round.
         */
        private fun restoreRoundViews(activity: PicturePickForm, animator: Animator) {
            activity.choiceButton0?.visibility = View.VISIBLE
            activity.choiceButton1?.visibility = View.VISIBLE
            activity.choiceButton2?.visibility = View.VISIBLE
            activity.choiceButton3?.visibility = View.VISIBLE
            activity.choiceButton4?.visibility = View.VISIBLE
            activity.choiceButton5?.visibility = View.VISIBLE
            activity.choiceButton6?.visibility = View.VISIBLE
            activity.choiceButton7?.visibility = View.VISIBLE
            activity.choiceButton8?.visibility = View.VISIBLE
            activity.findViewById<ImageButton>(ImageResIds.btnSpeaker).visibility = View.VISIBLE
            activity.questionView.visibility = View.VISIBLE
            activity.rocketCatView.visibility = View.INVISIBLE

            activity.advanceRound()
        }

        /**
         * Slides the result header out over 300 ms. Its RocketAnimListener shows the header when
         * the slide starts and calls hideAndRestart when it ends.
         */
        private fun hideFeedbackHeader(activity: PicturePickForm) {
            YoYo.with(slideOutRight)
                .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                .interpolate(AccelerateDecelerateInterpolator())
                .delay(0L).duration(300L).repeat(0)
                .withListener(RocketAnimListener(activity))
                .playOn(activity.findViewById<View>(ImageResIds.resultHeader))
        }

        /**
         * Slides the dog out over 400 ms and hides it at the end, so answer_click's visibility
         * check allows the next appearance.
         */
        private fun slideOutCryingDog(activity: PicturePickForm) {
            YoYo.with(Techniques.SlideOutDown)
                .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                .interpolate(AccelerateDecelerateInterpolator())
                .delay(0L).duration(400L).repeat(0)
                .onEnd { animator ->
                    PicturePickForm.hideCryingDog(activity, animator)
                }
                .playOn(activity.cryingDogView)
        }

        /**
         * Makes the dog invisible, the state answer_click checks before showing it again.
         */
        private fun hideCryingDog(activity: PicturePickForm, animator: Animator) {
            activity.cryingDogView.visibility = View.INVISIBLE
        }

        /**
         * Used after a correct answer: the header bounces in over 500 ms, and the listener makes
         * it visible as the animation starts.
         */
        private fun animateFeedbackIn(activity: PicturePickForm) {
            YoYo.with(bounceInRightTechnique)
                .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                .interpolate(AccelerateDecelerateInterpolator())
                .delay(0L).duration(500L).repeat(0)
                .withListener(FeedbackAnimListener(activity))
                .playOn(activity.findViewById<View>(ImageResIds.resultHeader))
        }

        /**
         * Same entrance as animateFeedbackIn, used after a timeout; TimeOverAnimListener makes the
         * header visible as the animation starts.
         */
        private fun animateTimeOverIn(activity: PicturePickForm) {
            YoYo.with(bounceInRightTechnique)
                .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                .interpolate(AccelerateDecelerateInterpolator())
                .delay(0L).duration(500L).repeat(0)
                .withListener(TimeOverAnimListener(activity))
                .playOn(activity.findViewById<View>(ImageResIds.resultHeader))
        }

        /**
         * The dog becomes visible when its BounceInUp starts rather than before, so it is not seen
         * in place before it moves in.
         */
        private fun bounceInCryingDog(activity: PicturePickForm) {
            YoYo.with(Techniques.BounceInUp)
                .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                .interpolate(AccelerateDecelerateInterpolator())
                .delay(0L).duration(500L).repeat(0)
                .onStart { animator ->
                    PicturePickForm.showCryingDog(activity, animator)
                }
                .playOn(activity.cryingDogView)
        }

        /**
         * Makes the dog visible at the start of BounceInUp.
         */
        private fun showCryingDog(activity: PicturePickForm, animator: Animator) {
            activity.cryingDogView.visibility = View.VISIBLE
        }
    }

    /**
     * Makes the result header visible as its entrance animation starts after a correct answer, by
     * posting ShowResultViewRunnable.
     */
    class FeedbackAnimListener(private val activity: PicturePickForm) : Animator.AnimatorListener {
        override fun onAnimationCancel(animator: Animator) {}
        override fun onAnimationEnd(animator: Animator) {}
        override fun onAnimationRepeat(animator: Animator) {}
        override fun onAnimationStart(animator: Animator) {
            Handler().post(ShowResultViewRunnable(activity))
        }

        /**
         * Makes the result header visible again after answer_click hid it before the entrance
         * animation.
         */
        class ShowResultViewRunnable(private val activity: PicturePickForm) : java.lang.Runnable {
            override fun run() {
                activity.findViewById<View>(ImageResIds.resultHeader).visibility = View.VISIBLE
            }
        }
    }

    /**
     * Listener on the header's slide-out after Continue. Its start keeps the header visible during
     * the slide, and its end posts hideAndRestart, which runs the rocket intro and then
     * advanceRound.
     */
    class RocketAnimListener(private val activity: PicturePickForm) : Animator.AnimatorListener {
        override fun onAnimationCancel(animator: Animator) {}
        override fun onAnimationEnd(animator: Animator) {
            Handler().post(HideAndRestartRunnable(activity))
        }
        override fun onAnimationRepeat(animator: Animator) {}
        override fun onAnimationStart(animator: Animator) {
            Handler().post(ShowResultViewOnStartRunnable(activity))
        }

        /**
         * Runs hideAndRestart, so the next round begins only after the header has slid out.
         */
        class HideAndRestartRunnable(private val activity: PicturePickForm) : java.lang.Runnable {
            override fun run() {
                PicturePickForm.hideAndRestart(activity)
            }
        }

        /**
         * Makes the result header visible when its slide-out starts.
         */
        class ShowResultViewOnStartRunnable(private val activity: PicturePickForm) : java.lang.Runnable {
            override fun run() {
                activity.findViewById<View>(ImageResIds.resultHeader).visibility = View.VISIBLE
            }
        }
    }

    /**
     * Makes the result header visible as its entrance starts after a timeout; handleTimeout had
     * set it invisible first.
     */
    class TimeOverAnimListener(private val activity: PicturePickForm) : Animator.AnimatorListener {
        override fun onAnimationCancel(animator: Animator) {}
        override fun onAnimationEnd(animator: Animator) {}
        override fun onAnimationRepeat(animator: Animator) {}
        override fun onAnimationStart(animation: Animator) {
            Handler().post(ShowResultViewLateRunnable(activity))
        }

        /**
         * Makes the result header visible, undoing the INVISIBLE set in handleTimeout.
         */
        class ShowResultViewLateRunnable(private val activity: PicturePickForm) : java.lang.Runnable {
            override fun run() {
                activity.findViewById<View>(ImageResIds.resultHeader).visibility = View.VISIBLE
            }
        }
    }

    /**
     * Posted at the start of the answer panel's fade-in, since the panel is still invisible at
     * that point.
     */
    class ShowAnswerPanelRunnable(private val activity: PicturePickForm) : java.lang.Runnable {
        override fun run() {
            PicturePickForm.getAnswerPanel(activity)!!.visibility = View.VISIBLE
        }
    }
}
