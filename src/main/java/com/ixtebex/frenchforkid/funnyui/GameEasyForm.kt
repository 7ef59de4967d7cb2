/*
 * Runs a listening quiz where each question plays a word's audio and the player picks the matching
 * picture out of three, against a countdown drawn on a progress bar. onCreate loads the words for
 * a topic or a course and builds one OptionBuilder per word into questions. It then calls
 * nextQuestion, which plays a rocket cat transition and hands over to advanceToNextQuestion to
 * load the pictures, restart QuestionTimer and play the audio. A correct tap in imgPic_Click
 * awards points and schedules nextQuestion after 1500 ms, while a timeout goes straight to
 * advanceToNextQuestion through advance. After the last question a topic run offers the medium
 * level, and a course run shows a pass or fail panel whose button starts a new round on failure.
 * currentQuestionIndex, isAnswerSelected and the timer are the state these paths hand to one
 * another on the main thread.
 */
package com.ixtebex.frenchforkid.funnyui

import androidx.core.widget.TextViewCompat
import app.base.BaseActivity
import app.quiz.CoinAnimator
import app.quiz.DrawableRes
import app.quiz.FontProvider
import app.quiz.ImageResIds
import app.quiz.LayoutResIds
import app.quiz.LocalizedTopic
import app.quiz.OptionBuilder
import app.quiz.StringResIds
import app.quiz.UserPreferences
import app.quiz.VocabEntry
import app.quiz.addStarsForProgress
import app.quiz.getAdSize
import app.quiz.bounceInLeft
import app.quiz.getCongratulationsLabel
import app.quiz.getInstance
import app.quiz.getGiftProgress
import app.quiz.slideOutLeft
import app.quiz.createMessageDialog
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

import android.animation.Animator
import android.content.Intent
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

import java.util.Collections
import java.util.Locale

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError

import nl.dionsegijn.konfetti.KonfettiView

/**
 * Implements View.OnClickListener only for the back controls and the course result button; the
 * picture and listen buttons get their own lambdas in onCreate.
 */
class GameEasyForm : BaseActivity(), View.OnClickListener {
    private var adView: AdView? = null
    /**
     * Pool the wrong options are drawn from; it is reshuffled before each question is built, and
     * in course mode it may be padded with repeats so it holds at least three entries.
     */
    private var allWords: ArrayList<VocabEntry> = ArrayList()
    /**
     * Words that become questions, in play order: shuffled, then for a topic run reordered by
     * sortUnpassedWordsFirst.
     */
    private var words: ArrayList<VocabEntry> = ArrayList()
    /**
     * One OptionBuilder per entry of words, in the same order; currentQuestionIndex points into
     * it.
     */
    private var questions: ArrayList<OptionBuilder> = ArrayList()
    private var btnListen: ImageButton? = null
    private var imgPic1: ImageButton? = null
    private var imgPic2: ImageButton? = null
    private var imgPic3: ImageButton? = null
    private var currentWord: VocabEntry? = null
    /**
     * Stays -1 before the first question; advanceToNextQuestion increments it before loadQuestion
     * reads it.
     */
    private var currentQuestionIndex: Int = 0
    private var correctCount: Int = 0
    /**
     * Set by a correct pick so further taps on the same question are ignored; cleared when the
     * next question starts.
     */
    private var isAnswerSelected: Boolean = false
    private lateinit var topicName: String
    private var textViewScore: TextView? = null
    private var finished: Boolean = false
    /**
     * onCreate overwrites this with 120000 before QuestionTimer is built, so the timer never gets
     * this initial value.
     */
    private var timeLimitMs: Long = 10000
    /**
     * Countdown step; with the 120000 ms limit, onTick fires about 1200 times per question and
     * lowers the bar by about 100 each time.
     */
    private val tickIntervalMs: Long = 100
    private var mCountDownTimer: QuestionTimer? = null
    private var progressBar1: ProgressBar? = null
    private var infoLayout: RelativeLayout? = null
    private var infoTextView: TextView? = null
    /**
     * True only when the intent carries called_from_course set to true. It selects course loading,
     * the course result panel and per-question correctness flags in place of database saves.
     */
    private var openFromCourse: Boolean = false;
    private var courseId: Int = 0;
    private var courseResultLayout: RelativeLayout? = null
    private var btnNextCourse: Button? = null
    /**
     * Result of the last course run, read by the course result button to choose between
     * onAllPassed and restartGame.
     */
    private var finalResult = false
    /**
     * True when the course pool had fewer than three words and was padded with repeats;
     * buildOptions is then used in place of buildDistinctOptions.
     */
    private var wordPoolPadded = false
    /**
     * Reassigned for every sound played, so it only refers to the most recently created player.
     */
    private lateinit var media: MediaPlayer
    private var lang = "en"
    private var levelGuide = ""
    private var levelCheck = ""
    private var imgRocketCat: ImageView? = null
    /**
     * On-screen score, seeded from UserPreferences.getScore and raised by one for each coin that
     * lands in animateCoinsCollect.
     */
    private var userScore: Int = 0

    /**
     * Either loads the next question or ends the run. The next-question path resets
     * isAnswerSelected, swaps the banner for the guide text, increments the index, loads pictures
     * and tags, restarts the timer and plays the answer audio 600 ms later. The end path runs when
     * the index is already the last one, which includes a timeout on the last question. With no
     * questions at all, -1 is not below -1, so the first call already ends the run.
     */
    private fun advanceToNextQuestion() {
        // A transition still running after the screen is destroyed starts nothing.
        if (isDestroyed) return
        // Keeps the course result panel hidden while a question is on screen.
        courseResultLayout!!.visibility = View.INVISIBLE
        if (currentQuestionIndex < questions.size - 1) {
            isAnswerSelected = false
            showInfo(-1, false, "")
            // The 500 ms delay is longer than the 400 ms slide-out started just above, so the
            // slide-out's posted hide runs before the guide banner is made visible again.
            Handler().postDelayed(Runnable {
                showInfo(2, true, levelGuide)
            }, 500)
            currentQuestionIndex++
            loadQuestion()
            // Restarts the countdown from the full limit; the previous countdown was either
            // cancelled by a correct pick or has already finished.
            mCountDownTimer!!.start()
            // The audio waits 600 ms on a worker thread, then plays on the UI thread;
            // currentQuestionIndex is read when the audio plays, not when it was scheduled.
            Thread {
                try {
                    Thread.sleep(600)
                } catch (e: InterruptedException) {
                    e.printStackTrace()
                }
                runOnUiThread {
                    // Each play gets a new MediaPlayer, passed with the current answer entry to
                    // playQuestionAudio.
                    media = MediaPlayer()
                    val word: VocabEntry = questions[currentQuestionIndex].answer!!
                    playQuestionAudio(this@GameEasyForm, word, null, media)
                }
            }.start()
        } else {
            if (!openFromCourse) {
                showFinishDialog()
            } else {
                // A course counts as passed only if every question is answered correctly. That flag is set
                // only by a correct pick in course mode, so a timed-out question fails the course.
                // An empty list passes.
                var courseFinalResult = true
                for (question in questions) {
                    if (!question.isAnsweredCorrectly) {
                        courseFinalResult = false
                        break
                    }
                }
                // Stored so onClick can choose between onAllPassed and restartGame when the result
                // button is pressed.
                finalResult = courseFinalResult
                showResult(courseFinalResult)
            }
        }
    }

    private fun onAllPassed() {

    }

    /**
     * Hides the options and plays the rocket cat sequence before showing the next question.
     * Timeline: wait 500 ms, slide in for 500 ms, bounce, wait 500 ms, slide out for 500 ms. Only
     * then are the options shown again and advanceToNextQuestion called, so new pictures never flash
     * during the transition.
     */
    private fun nextQuestion() {
        imgPic1?.visibility = View.INVISIBLE
        imgPic2?.visibility = View.INVISIBLE
        imgPic3?.visibility = View.INVISIBLE
        btnListen?.visibility = View.INVISIBLE
        infoLayout!!.visibility = View.INVISIBLE
        imgRocketCat!!.visibility = View.INVISIBLE
        courseResultLayout!!.visibility = View.INVISIBLE
        Handler(Looper.getMainLooper()).postDelayed({
            // Slide the rocket cat in from the left
            YoYo.with(Techniques.SlideInLeft)
                .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                .interpolate(AccelerateDecelerateInterpolator())
                .delay(0)
                .duration(500)
                .repeat(0)
                .onStart {
                    // Made visible only when the slide starts, so the cat never shows at its
                    // resting place before the animation moves it.
                    imgRocketCat!!.visibility = View.VISIBLE
                }
                .onEnd {
                    YoYo.with(Techniques.Bounce)
                        .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                        .interpolate(AccelerateDecelerateInterpolator())
                        .delay(0)
                        .duration(200)
                        .repeat(3)
                        .playOn(imgRocketCat!!)
                    // This wait starts when the bounce starts, not when it ends, so the slide-out
                    // can begin while the bounce is still repeating.
                    Handler(Looper.getMainLooper()).postDelayed({
                        // After 0.5 seconds, slide the rocket cat out to the right and load the next question
                        YoYo.with(Techniques.SlideOutRight)
                            .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                            .interpolate(AccelerateDecelerateInterpolator())
                            .delay(0)
                            .duration(500)
                            .repeat(0)
                            .onEnd {
                                // Restores the option and listen buttons hidden at the start;
                                // infoLayout stays hidden until advanceToNextQuestion shows the
                                // guide banner.
                                imgPic1?.visibility = View.VISIBLE
                                imgPic2?.visibility = View.VISIBLE
                                imgPic3?.visibility = View.VISIBLE
                                btnListen?.visibility = View.VISIBLE
                                imgRocketCat!!.visibility = View.INVISIBLE
                                advanceToNextQuestion()
                            }
                            .playOn(imgRocketCat!!)
                    }, 500)
                }
                .playOn(imgRocketCat!!)
        }, 500)
    }

    /**
     * Sets up the course result panel: it is hidden at start, its title, message and button get
     * the bold font, and the button is routed to onClick.
     */
    private fun bindViews() {
        courseResultLayout = findViewById(ImageResIds.COURSE_RESULT_LAYOUT)
        courseResultLayout!!.visibility = View.INVISIBLE
        (findViewById<View>(ImageResIds.COURSE_RESULT_TITLE) as TextView).typeface =
            FontProvider.loadTypeface("fonts/Dosis-Bold.ttf", this)
        (findViewById<View>(ImageResIds.COURSE_RESULT_MESSAGE) as TextView).typeface =
            FontProvider.loadTypeface("fonts/Dosis-Bold.ttf", this)
        btnNextCourse = findViewById(ImageResIds.BTN_COURSE_NEXT)
        btnNextCourse!!.typeface = FontProvider.loadTypeface("fonts/Dosis-Bold.ttf", this)
        btnNextCourse!!.setOnClickListener(this)
    }

    /**
     * Fills the course result panel for a pass or a fail. It sets the image, the button background
     * and a label localized by lang, the title text and colour and a sound, then bounces the image
     * in over 700 ms. The label is all the player sees before onClick uses finalResult to pick
     * onAllPassed or restartGame.
     */
    private fun showResult(isSuccessCourse: Boolean) {
        courseResultLayout!!.visibility = View.VISIBLE
        if (isSuccessCourse) {
            loadResizedImage(this, findViewById(ImageResIds.COURSE_RESULT_IMAGE), DrawableRes.SUCCESS_IMAGE, 200, 200)
            btnNextCourse!!.setBackgroundResource(DrawableRes.SUCCESS_BUTTON_BACKGROUND)
            btnNextCourse!!.text = getCongratulationsLabel(lang)
            (findViewById<View>(ImageResIds.COURSE_RESULT_TITLE) as TextView).text = "WELL-DONE"
            (findViewById<View>(ImageResIds.COURSE_RESULT_MESSAGE) as TextView).text = ""
            (findViewById<View>(ImageResIds.COURSE_RESULT_TITLE) as TextView).setTextColor(
                Color.rgb(
                    46,
                    198,
                    70
                )
            )
            media = MediaPlayer.create(this, StringResIds.COURSE_SUCCESS_SOUND)
            prepareMediaPlayer(media)
        } else {
            loadResizedImage(this, findViewById(ImageResIds.COURSE_RESULT_IMAGE), DrawableRes.FAIL_IMAGE, 200, 200)
            btnNextCourse!!.setBackgroundResource(DrawableRes.FAIL_BUTTON_BACKGROUND)
            btnNextCourse!!.text = translateTryAgain(lang)
            (findViewById<View>(ImageResIds.COURSE_RESULT_TITLE) as TextView).text = "FAIL"
            (findViewById<View>(ImageResIds.COURSE_RESULT_MESSAGE) as TextView).text =
                "You have to pass all words"
            (findViewById<View>(ImageResIds.COURSE_RESULT_TITLE) as TextView).setTextColor(
                Color.rgb(
                    215,
                    20,
                    27
                )
            )
            media = MediaPlayer.create(this, StringResIds.COURSE_FAIL_SOUND)
            prepareMediaPlayer(media)
        }
        YoYo.with(Techniques.BounceIn)
            .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
            .interpolate(AccelerateDecelerateInterpolator())
            .delay(0)
            .duration(700)
            .repeat(0)
            .playOn(findViewById(ImageResIds.COURSE_RESULT_IMAGE))
    }

    /**
     * Shows the three option images for the current question and marks the correct one through the
     * view tag, which imgPic_Click reads. It expects options to hold at least three entries and
     * answer to be set.
     */
    private fun loadQuestion() {
        val question: OptionBuilder = questions[currentQuestionIndex]
        loadImageButton(this, imgPic1, question.options?.get(0)!!.imageName, 180, 180)
        loadImageButton(this, imgPic2, question.options?.get(1)!!.imageName, 180, 180)
        loadImageButton(this, imgPic3, question.options?.get(2)!!.imageName, 180, 180)

        // Clears the green or red tint left by taps on the previous question.
        imgPic1?.setBackgroundColor(Color.TRANSPARENT)
        imgPic2?.setBackgroundColor(Color.TRANSPARENT)
        imgPic3?.setBackgroundColor(Color.TRANSPARENT)

        // Every tag is reset first so a mark cannot carry over. For options cat, Dog, bird and
        // answer dog, the second text matches, so only imgPic2 gets tag 1. If two options matched,
        // only the earlier one would be tagged, and if none matched no tap could count as correct.
        imgPic1!!.tag = "0"
        imgPic2!!.tag = "0"
        imgPic3!!.tag = "0"
        // Mark the option that matches the answer as the correct one
        if (question.options?.get(0)!!.text.lowercase(Locale.ROOT).equals(
                question.answer!!.text.lowercase(Locale.ROOT),
                ignoreCase = true
            )
        ) imgPic1!!.tag = "1" else if (question.options?.get(1)!!.text.lowercase(Locale.ROOT)
                .equals(
                    question.answer!!.text.lowercase(Locale.ROOT),
                    ignoreCase = true
                )
        ) imgPic2!!.tag =
            "1" else if (question.options?.get(2)!!.text.lowercase(Locale.ROOT).equals(
                question.answer!!.text.lowercase(Locale.ROOT), ignoreCase = true
            )
        ) imgPic3!!.tag = "1"
    }

    /**
     * type picks the banner background: 0 for a correct answer, 1 (not used in this file), 2 for
     * the guide. With show true and any other value it returns without animating. With show false
     * it slides the banner out and sets it invisible afterwards.
     */
    private fun showInfo(type: Int, show: Boolean, text: String?) {
        val infoAnimBuilder: YoYo.AnimationComposer
        if (show) {
            infoTextView!!.text = text
            infoLayout!!.visibility = View.VISIBLE
            if (type == 0) {
                infoLayout!!.setBackgroundResource(DrawableRes.INFO_BACKGROUND_FIRST)
                infoAnimBuilder = com.daimajia.androidanimations.library.YoYo.with(
                    bounceInLeft
                ).pivot(java.lang.Float.MAX_VALUE, java.lang.Float.MAX_VALUE).interpolate(
                    AccelerateDecelerateInterpolator()
                ).delay(
                    0
                ).duration(700).repeat(0)
            } else if (type == 1) {
                infoLayout!!.setBackgroundResource(DrawableRes.INFO_BACKGROUND_SECOND)
                infoAnimBuilder = com.daimajia.androidanimations.library.YoYo.with(
                    bounceInLeft
                ).pivot(java.lang.Float.MAX_VALUE, java.lang.Float.MAX_VALUE).interpolate(
                    AccelerateDecelerateInterpolator()
                ).delay(
                    0
                ).duration(700).repeat(0)
            } else if (type == 2) {
                infoLayout!!.setBackgroundResource(DrawableRes.INFO_BACKGROUND_THIRD)
                infoAnimBuilder = com.daimajia.androidanimations.library.YoYo.with(
                    bounceInLeft
                ).pivot(java.lang.Float.MAX_VALUE, java.lang.Float.MAX_VALUE).interpolate(
                    AccelerateDecelerateInterpolator()
                ).delay(
                    0
                ).duration(700).repeat(0)
            } else {
                return
            }
        } else {
            infoAnimBuilder = com.daimajia.androidanimations.library.YoYo.with(
                slideOutLeft
            ).pivot(java.lang.Float.MAX_VALUE, java.lang.Float.MAX_VALUE).interpolate(
                AccelerateDecelerateInterpolator()
            ).delay(
                0
            ).duration(400).repeat(0).withListener(
                object : Animator.AnimatorListener {
                    override fun onAnimationStart(animation: Animator) {}
                    override fun onAnimationEnd(animation: Animator) {
                        // The hide is posted rather than done inside the callback, so it runs
                        // after the animator's end callback has returned.
                        android.os.Handler().post(object : Runnable {
                            override fun run() {
                                infoLayout!!.visibility = View.INVISIBLE
                            }
                        })
                    }

                    override fun onAnimationCancel(animation: Animator) {}
                    override fun onAnimationRepeat(animation: Animator) {}
                })
        }
        // Every branch that reaches this line has built a composer, because the show branch with
        // an unknown type returned earlier.
        infoAnimBuilder.playOn(infoLayout!!)
    }

    private fun advance() {
        advanceToNextQuestion()
    }

    private fun onQuestionReady() {

    }

    /**
     * Rebuilds a fresh round for the course retry path: new order, new option sets, index back to
     * -1. The timer is cancelled here because nextQuestion restarts it through advanceToNextQuestion.
     */
    private fun restartGame() {

        currentQuestionIndex = -1
        correctCount = 0
        isAnswerSelected = false
        finalResult = false
        mCountDownTimer!!.cancel();
        // Shuffle only; unlike onCreate, no sortUnpassedWordsFirst reorder is applied on a
        // restart.
        Collections.shuffle(words)
        questions.clear()
        var q: OptionBuilder
        // New OptionBuilder objects replace the old ones, so correctness flags set in the failed
        // run are dropped with them.
        for (i in words.indices) {
            Collections.shuffle(allWords)
            currentWord = words[i]
            q = OptionBuilder()
            if (openFromCourse && wordPoolPadded) {
                q.buildOptions(3, allWords, currentWord)
            } else {
                q.buildDistinctOptions(3, allWords, currentWord)
            }
            questions.add(q)
        }
        nextQuestion()
    }

    /**
     * Plays the coin animation from the coin image toward the coin target over 1000 ms. Each
     * onCoinLanded raises only the on-screen score, while the stored score is changed by
     * UserPreferences.addScore in imgPic_Click.
     */
    private fun animateCoinsCollect() {
        // Làm vàng rơi => count tăng dần
        CoinAnimator(
            findViewById<ImageView>(ImageResIds.COIN_IMAGE),
            findViewById<View>(ImageResIds.COIN_TARGET),
            2,
            100f
        ).setDuration(1000L).setCallback(object : CoinAnimator.AnimationListener {
            override fun onStart() {
            }

            override fun onCoinLanded(count: Int) {
                userScore++
                textViewScore?.text = userScore.toString()
            }

            override fun onRepeat() {
            }

            override fun onCancelled() {
            }

            override fun onFinished() {
            }
        }).startAnimation()
    }

    /**
     * Ends a topic run. The positive button opens GameMediumForm for the same Topic and closes
     * this screen, and the negative button only closes it; both dismiss the dialog before finish.
     */
    private fun showFinishDialog() {
        val dialog = createMessageDialog(
            this@GameEasyForm,
            "English 4 kids",
            "You've finished this test.\nWould you like to test the next level?",
            160
        )
        val btnNextLevel = dialog.findViewById<View>(ImageResIds.DIALOG_BTN_POSITIVE) as Button
        btnNextLevel.setOnClickListener { v: View? ->
            val i = Intent(this@GameEasyForm, GameMediumForm::class.java)
            i.putExtra("Topic", topicName)
            startActivity(i)
            dialog.dismiss()
            finish()
        }
        val btnHome = dialog.findViewById<View>(ImageResIds.DIALOG_BTN_NEGATIVE) as Button
        btnHome.setOnClickListener { v: View? ->
            dialog.dismiss()
            finish()
        }
    }

    /**
     * Reads the guide and check strings for lang from the asset file, falling back to the English
     * defaults. Values come back in key order, so index 0 is guide and index 1 is check.
     */
    private fun loadLocalization() {
        val loaded = readLocalizedValuesOrDefault(
            this,
            "localization/game_easy_form.txt",
            lang,
            arrayListOf("guide", "check"),
            arrayListOf(
                "Listen & Pick the right image",
                "Check"
            )
        )
        levelGuide = loaded[0]
        levelCheck = loaded[1]
    }

    /**
     * Replays the current answer's audio. Before the first question loads the index is -1, so the
     * lookup throws and the empty catch turns the tap into a no-op.
     */
    fun imgListen_Click(v: View) {
        try {
            media = MediaPlayer()
            val word: VocabEntry = questions[currentQuestionIndex].answer!!
            playQuestionAudio(this, word, null, media)
        } catch (ex: Exception) {
        }
    }

    fun imgPic1_Click(v: View) {
        imgPic_Click(v)
    }

    fun imgPic2_Click(v: View) {
        imgPic_Click(v)
    }

    fun imgPic3_Click(v: View) {
        imgPic_Click(v)
    }

    /**
     * A correct pick cancels the timer and moves on after 1500 ms; taps after it are ignored until
     * the next question. A wrong pick only tints the picture, so the player can try again while
     * the timer keeps running.
     */
    fun imgPic_Click(v: View) {
        try {
            if (isAnswerSelected) return
            // The tag set by loadQuestion decides the outcome: 1 marks the right picture and 0 the
            // others.
            val isCorrect: Boolean = v.tag.toString().equals("1", ignoreCase = true)
            if (isCorrect) {
                isAnswerSelected = true
                v.setBackgroundColor(Color.rgb(181, 255, 190))
                infoTextView!!.text = ""
                animateCoinsCollect()
                media = MediaPlayer.create(this, StringResIds.CORRECT_SOUND)
                prepareMediaPlayer(media)
                launchConfettiAt(
                    this,
                    findViewById<View>(ImageResIds.KONFETTI_VIEW) as KonfettiView,
                    v
                )
                // Each correct pick stores 2 points and adds 2 to gift progress; for example,
                // progress 6 becomes 8 before addStarsForProgress runs.
                correctCount++
                UserPreferences.addScore(this, 2)
                setGiftProgress(getGiftProgress() + 2)
                addStarsForProgress(this)
                showInfo(0, true, questions[currentQuestionIndex].answer!!.text)
                // A topic run records the word under the lowercased topic with the value 5, the
                // same value onCreate passes to loadWords when it orders unpassed words first. A
                // course run only flags the question for the pass check.
                if (!openFromCourse) {
                    val database = getInstance()
                    if (database != null) database.saveResult(
                        questions[currentQuestionIndex].answer!!,
                        topicName.lowercase(Locale.ROOT),
                        "5"
                    )
                } else {
                    questions[currentQuestionIndex].isAnsweredCorrectly = true
                }
                // Cancelled so onFinish cannot fire during the 1500 ms pause and move on a second
                // time.
                mCountDownTimer!!.cancel();
                onQuestionReady()
                // Waits 1500 ms off the UI thread so the tint, banner and confetti stay visible,
                // then runs nextQuestion on the UI thread.
                Thread {
                    try {
                        Thread.sleep(1500)
                    } catch (e: InterruptedException) {
                        e.printStackTrace()
                    }
                    runOnUiThread { nextQuestion() }
                }.start()
            } else {
                // No state changes on a wrong pick, so the question stays open; the red tint is
                // cleared only when loadQuestion runs for the next question.
                v.setBackgroundColor(Color.rgb(255, 198, 192))
                media = MediaPlayer.create(this, StringResIds.WRONG_SOUND)
                prepareMediaPlayer(media)
            }
        } catch (ex: Exception) {
        }
    }

    override fun onBackPressed() {
        exitScreen()
    }

    /**
     * The course result button acts on finalResult: a passed run goes to onAllPassed, and a failed
     * one rebuilds the round through restartGame.
     */
    override fun onClick(v: View) {
        val id = v.id
        if (id == ImageResIds.BTN_BACK || id == ImageResIds.BACK_LAYOUT) {
            exitScreen()
        } else if (id == ImageResIds.BTN_COURSE_NEXT) {
            if (finalResult) {
                onAllPassed()
            } else {
                restartGame()
            }
        }
    }

    private fun exitScreen() {
        finish()
    }

    /**
     * Order matters. Views are bound before QuestionTimer's init touches progressBar1, timeLimitMs
     * is set before the timer is created, and words and questions are built before nextQuestion
     * reads them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(LayoutResIds.GAME_EASY_FORM)
        topicName = ""
        // When the called_from_course key is present it is read as a boolean, so a false value
        // still means a topic run. Only course runs read course_id and only topic runs read Topic.
        openFromCourse = intent.extras!!.containsKey("called_from_course")
        if (openFromCourse) {
            openFromCourse = intent.extras!!.getBoolean("called_from_course")
        }
        if (openFromCourse) {
            courseId = intent.extras!!.getInt("course_id")
        } else {
            topicName = intent.extras!!.getString("Topic")!!
        }
        timeLimitMs = 120000
        initDatabase(this)
        lang = UserPreferences.getLanguage(this)
        loadLocalization()
        textViewScore = findViewById<View>(ImageResIds.SCORE_TEXT) as TextView
        textViewScore!!.typeface =
            FontProvider.loadTypeface("fonts/Dosis-Bold.ttf", this)
        // The displayed score starts from the stored score and is then raised only by landed
        // coins.
        userScore = UserPreferences.getScore(this)
        textViewScore?.text = userScore.toString()

        btnListen = findViewById<View>(ImageResIds.BTN_LISTEN) as ImageButton
        imgPic1 = findViewById<View>(ImageResIds.IMG_PIC1) as ImageButton
        imgPic2 = findViewById<View>(ImageResIds.IMG_PIC2) as ImageButton
        imgPic3 = findViewById<View>(ImageResIds.IMG_PIC3) as ImageButton
        progressBar1 = findViewById<View>(ImageResIds.PROGRESS_BAR) as ProgressBar
        infoLayout = findViewById(ImageResIds.INFO_LAYOUT)
        infoTextView = findViewById(ImageResIds.INFO_TEXT)
        infoTextView!!.typeface =
            FontProvider.loadTypeface("fonts/Dosis-Bold.ttf", this)
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(infoTextView!!, 12, 40, 1, TypedValue.COMPLEX_UNIT_SP
        )
        findViewById<View>(ImageResIds.BTN_BACK).setOnClickListener(this)
        (findViewById<View>(ImageResIds.BACK_LAYOUT) as RelativeLayout).setOnClickListener(this)
        imgRocketCat = findViewById(ImageResIds.ROCKET_CAT_IMAGE)
        val txtTopicName = findViewById<View>(ImageResIds.TOPIC_NAME_TEXT) as TextView
        txtTopicName.typeface =
            FontProvider.loadTypeface("fonts/Dosis-Bold.ttf", this)
        val topicLabel: String?
        if (!openFromCourse) {
            // The topic name - shows the label Easy; any other name is looked up through
            // LocalizedTopic.valueOf for its title.
            topicLabel = if (!topicName.equals("-", ignoreCase = true)) {
                LocalizedTopic.valueOf(topicName).title
            } else {
                "Easy"
            }
        } else {
            topicLabel = intent.extras!!.getString("course_title")
        }
        txtTopicName.text = topicLabel

        btnListen!!.setOnClickListener { v: View -> imgListen_Click(v) }
        imgPic1!!.setOnClickListener { v: View -> imgPic1_Click(v) }
        imgPic2!!.setOnClickListener { v: View -> imgPic2_Click(v) }
        imgPic3!!.setOnClickListener { v: View -> imgPic3_Click(v) }
        bindViews()
        // Start at -1 because the first advanceToNextQuestion increments before loading.
        currentQuestionIndex = -1
        correctCount = 0
        isAnswerSelected = false
        finalResult = false
        if (!openFromCourse) {
            // Both lists come from the same topic, so every topic word becomes a question and the
            // same words supply the wrong options.
            allWords = wordsForTopic(this@GameEasyForm, topicName)!!
            words = wordsForTopic(this@GameEasyForm, topicName)!!
        } else {
            allWords = loadVocabTopic(this@GameEasyForm, courseId)
            words = loadVocabTopic(this@GameEasyForm, courseId)
            allWords = loadVocabTopic(this@GameEasyForm, courseId)
            words = loadVocabTopic(this@GameEasyForm, courseId)
            wordPoolPadded = false
            // Pad the option pool up to three entries by repeating course words
            if (allWords.size < 3) {
                wordPoolPadded = true
                // With two course words A and B, one entry is added, giving A, B, A. With one word
                // A, two are added, giving A, A, A, because k wraps back to 0.
                var missing = 3 - allWords.size
                var k = 0
                while (missing > 0) {
                    val word = words[k]
                    allWords.add(word)
                    k++
                    if (k >= words.size) k = 0
                    missing--
                }
            }
        }
        questions = ArrayList<OptionBuilder>()
        // Shuffled before the optional reorder below; if that reorder throws, the empty catch
        // keeps the shuffled order.
        Collections.shuffle(words)
        if (!openFromCourse) {
            try {
                words = sortUnpassedWordsFirst(
                    getInstance()!!.loadWords(topicName.trim()
                        .lowercase(Locale.ROOT), "5"), words
                )
            } catch (ex: Exception) {
            }
        }
        var q: OptionBuilder
        // The pool is reshuffled before each question, so the wrong options differ between
        // questions; buildOptions is used only for a padded course pool, which holds repeats.
        for (i in words.indices) {
            Collections.shuffle(allWords)
            currentWord = words[i]
            q = OptionBuilder()
            if (openFromCourse && wordPoolPadded) {
                q.buildOptions(3, allWords, currentWord)
            } else {
                q.buildDistinctOptions(3, allWords, currentWord)
            }
            questions.add(q)
        }

        // Built after timeLimitMs is set and after progressBar1 is bound, because init sets the
        // bar's max and progress from millisInFuture.
        mCountDownTimer = QuestionTimer(timeLimitMs, tickIntervalMs)
        onQuestionReady()
        // Shows the first question through the same rocket cat transition used between questions.
        nextQuestion()
        loadResizedImage(this, findViewById(ImageResIds.DECOR_SHAKE_IMAGE), DrawableRes.SHAKE_IMAGE, 160, 160)
        loadResizedImage(this, findViewById(ImageResIds.DECOR_WOBBLE_IMAGE), DrawableRes.WOBBLE_IMAGE, 160, 160)
        YoYo.with(Techniques.Shake)
            .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
            .interpolate(AccelerateDecelerateInterpolator())
            .delay(3000)
            .duration(3000)
            .repeat(YoYo.INFINITE)
            .playOn(findViewById(ImageResIds.DECOR_SHAKE_IMAGE))
        YoYo.with(Techniques.Wobble)
            .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
            .interpolate(AccelerateDecelerateInterpolator())
            .delay(0)
            .duration(15000)
            .repeat(YoYo.INFINITE)
            .playOn(findViewById(ImageResIds.DECOR_WOBBLE_IMAGE))
        // The banner ad loads only when the hide-ads preference is 0.
        if (UserPreferences.getHideAds(this) == 0) {
            loadAd()
        }
    }

    /**
     * Adds an AdView to the container and requests a banner; the listener shows it on load and
     * removes it from the layout on failure. A NoClassDefFoundError or any other exception during
     * setup hides the view if it was already created.
     */
    private fun loadAd() {
        try {
            val adContainer = findViewById<View>(ImageResIds.AD_CONTAINER) as LinearLayout
            adView = AdView(this)
            adView!!.setAdUnitId("YOUR_AD_UNIT_ID")
            adView!!.setAdListener(object : AdListener() {
                override fun onAdLoaded() {
                    adView!!.visibility = View.VISIBLE
                }

                override fun onAdFailedToLoad(error: LoadAdError) {
                    adView!!.visibility = View.GONE
                }
            })
            adView!!.visibility = View.VISIBLE
            adContainer.addView(adView)
            val adRequest: AdRequest = AdRequest.Builder().build()
            // The size is set before loadAd is called with the request.
            adView!!.setAdSize(getAdSize(this))
            adView!!.loadAd(adRequest)
        } catch (exception: NoClassDefFoundError) {
            if (adView != null) {
                adView!!.visibility = View.GONE
            }
        } catch (exception: java.lang.Exception) {
            if (adView != null) {
                adView!!.visibility = View.GONE
            }
        }
    }

    /**
     * Cancelling here stops onFinish from moving on after the screen is gone. Pending handler
     * posts and worker threads are not cancelled and still reach advanceToNextQuestion, which
     * returns early on a destroyed screen.
     */
    override fun onDestroy() {
        super.onDestroy()
        try {
            mCountDownTimer?.cancel()
        } catch (ex: Exception) {
        }
    }

    /**
     * Per-question countdown drawn on progressBar1. Max and progress start at the full limit, and
     * each tick sets progress to the remaining milliseconds, so with 120000 ms the bar reads 90000
     * of 120000 after 30 s. It is inner so it can reach the activity's bar, flags and advance.
     */
    private inner class QuestionTimer(millisInFuture: Long, countDownInterval: Long) :
        CountDownTimer(millisInFuture, countDownInterval) {
        override fun onTick(millisUntilFinished: Long) {
            // The conversion to Int is exact, since the 120000 ms limit fits in an Int.
            progressBar1!!.progress = millisUntilFinished.toInt()
        }

        /**
         * A timeout moves on without the rocket cat transition and without any award; nothing
         * happens once the activity is finishing.
         */
        override fun onFinish() {
            try {
                if (!isFinishing) {
                    progressBar1!!.progress = 0
                    if (!finished) {
                        advance()
                    }
                }
            } catch (e: Exception) {
            }
        }

        init {
            progressBar1!!.max = millisInFuture.toInt()
            progressBar1!!.progress = millisInFuture.toInt()
        }
    }
}
