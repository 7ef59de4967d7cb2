/*
 * Runs a child's arithmetic quiz screen: two rows of identical pictures show two counts joined by
 * a plus or minus sign, and the child taps digit buttons to build the answer. onCreate binds the
 * views, reads the level from the intent and measures the screen diagonal, then calls newQuestion.
 * newQuestion picks the operation and operands, stores the expected result and rebuilds the
 * picture rows and the digit pad. Digit taps append to the answer text, and the check button calls
 * checkAnswer, which compares that text with the stored result and hands the outcome to showResult
 * for sound, score and overlay animations. The next button slides the panels out and, once the
 * slide ends, calls newQuestion again, so the cycle repeats until the screen is closed.
 */
package com.ixtebex.frenchforkid.funnyui

import app.base.BaseActivity
import app.quiz.AnimationRes
import app.quiz.DrawableRes
import app.quiz.FontProvider
import app.quiz.LayoutResIds
import app.quiz.SoundResIds
import app.quiz.UserPreferences
import app.quiz.ViewIds
import app.quiz.Word
import app.quiz.addStarsForProgress
import app.quiz.bounceInLeft
import app.quiz.bounceInRightTechnique
import app.quiz.bounceView
import app.quiz.dipToPx
import app.quiz.getAdSize
import app.quiz.getGiftProgress
import app.quiz.initDatabase
import app.quiz.loadButtonBackground
import app.quiz.loadImageButton
import app.quiz.loadButtonImage
import app.quiz.loadResizedImage
import app.quiz.tadaView
import app.quiz.prepareMediaPlayer
import app.quiz.randomInRange
import app.quiz.setGiftProgress
import app.quiz.slideOutLeft
import app.quiz.slideOutRight
import app.quiz.spToPx
import app.quiz.wordsForTopic
import android.animation.Animator
import android.graphics.Color
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.util.DisplayMetrics
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import java.io.BufferedReader
import java.io.InputStreamReader
import kotlin.math.pow
import kotlin.math.sqrt
import org.apmem.tools.layouts.FlowLayout

/**
 * Acts as the shared click listener for the back, exit, check, next and clear buttons and the back
 * layout; the digit buttons carry their own listeners instead.
 */
class MathsCalculatingForm : BaseActivity(), View.OnClickListener {
    private lateinit var txtScore: TextView
    private lateinit var player: MediaPlayer
    /**
     * Holds the word list loaded for the current topic; pickRandomItem replaces it on every
     * question and shuffles it in place.
     */
    private var words: ArrayList<Word>? = null
    private lateinit var digitsLayout: FlowLayout
    private lateinit var firstRow: FlowLayout
    private lateinit var secondRow: FlowLayout
    private lateinit var answerText: TextView
    private lateinit var btnClearAnswer: ImageButton
    private lateinit var relOverlay: RelativeLayout
    private lateinit var correctText: TextView
    private lateinit var bonusText: TextView
    private lateinit var instructionText: TextView
    private lateinit var star1: ImageView
    private lateinit var operatorText: TextView
    /**
     * Screen diagonal in inches from getScreenDiagonal; above 4.7 the picture and digit buttons
     * are drawn larger.
     */
    private var screenInches: Double = 0.0
    /**
     * Read from the launching intent's "level" extra; only level 1 draws the picture rows.
     */
    private var level: Int = 0
    /**
     * The operands of the current question, which also set how many pictures go into each row.
     */
    private var firstCount: Int = 0
    private var secondCount: Int = 0
    private var operation: Int = 0  // 0: add; 1: subtract
    private var adView: AdView? = null
    /**
     * Expected answer of the current question; newQuestion overwrites this initial value before
     * any check can run.
     */
    private var result: Int = 20

    /**
     * One subtraction question read from the asset file, where a minus b gives the expected
     * result.
     */
    class NumberPair(val a: Int, val b: Int)

    private fun addImageToLayout(imageName: String, layout: FlowLayout) {
        /**
         * Only level 1 reaches this method from newQuestion, and there a diagonal above 4.7 inches
         * gives 56 dp pictures while smaller screens get 40 dp.
         */
        val sizeDp = if (level == 1) {
            if (screenInches > 4.7f){
                56.0F
            }
            else {
                40.0F
            }
        } else {
            0.0F
        }
        val pictureButton = ImageButton(this).apply {
            setBackgroundColor(Color.TRANSPARENT)
            setPadding(0,0,0,0)
            scaleType = ImageView.ScaleType.FIT_CENTER
            loadImageButton(this@MathsCalculatingForm, this, imageName, 90, 90)
        }
        /**
         * The same pixel value is used for width and height, so each picture sits in a square slot
         * with a 10 px gap above and to its left.
         */
        val sizeInPx = dipToPx(sizeDp, this)
        val params = FlowLayout.LayoutParams(sizeInPx, sizeInPx)

        params.setMargins(10, 10, 0, 0)
        pictureButton.layoutParams = params
        layout.addView(pictureButton)
    }

    private fun addDigitButton(digit: String) {
        // Extra pixels added to the button edge: 50 on screens above 4.7 inches, 26 otherwise.
        val sizeIncrease = if (screenInches > 4.7f){
            50
        }
        else {
            26
        }
        val numberButton = Button(this).apply {
            text = digit.uppercase()
            typeface = FontProvider.typeface("fonts/Dosis-Bold.ttf", this@MathsCalculatingForm)
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 30f)
            setTextColor(Color.rgb(52, 53, 54))
            setPadding(0, 0, 0, 0)
            setBackgroundResource(DrawableRes.digitButtonBackground)

            // The button edge is the 30 sp text size in pixels plus the extra; if 30 sp comes to
            // 90 px on a large screen, each square button is 140 px wide and high.
            val sizeInPx = spToPx(30f, this@MathsCalculatingForm) + sizeIncrease
            layoutParams = FlowLayout.LayoutParams(sizeInPx, sizeInPx).apply {
                setMargins(10, 10, 10, 10)
            }
            gravity = Gravity.CENTER

            // Digit buttons bypass onClick and go straight to appendDigit, which reads the digit
            // from the button's own text.
            setOnClickListener { appendDigit(this) }
        }

        digitsLayout.addView(numberButton)
    }

    private fun pickCategory(): String {
        var category: String
        // Values 1 to 5 map to named topics; 0 and any other value fall to the else branch and
        // give Animals.
        val i = randomInRange(0, 5)
        category = when (i){
            1 -> {
                "Christmas"
            }
            2 -> {
                "Shapes"
            }
            3 -> {
                "Fruits"
            }
            4 -> {
                "Food"
            }
            5 -> {
                "Insects"
            }
            else -> {
                "Animals"
            }
        }
        return category
    }

    /**
     * Loads the word list for the topic into the words field, shuffles it and returns its first
     * entry; the topic needs at least one word because index 0 is read directly.
     */
    private fun pickRandomItem(topic: String): Word? {
        words = wordsForTopic(this, topic)
        words!!.shuffle()
        return words!![0]
    }

    private fun getScreenDiagonal(): Double {
        val displayMetrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(displayMetrics)

        // Physical size is pixels divided by dots per inch on each axis; 1080 by 1920 pixels at
        // 400 dpi gives 2.7 by 4.8 inches and a diagonal of about 5.51, which is above the 4.7
        // threshold.
        val widthInches = displayMetrics.widthPixels.toDouble() / displayMetrics.xdpi
        val heightInches = displayMetrics.heightPixels.toDouble() / displayMetrics.ydpi

        return sqrt(widthInches.pow(2.0) + heightInches.pow(2.0))
    }

    /**
     * Builds a banner ad view, adds it to the ad container and requests an ad; the listener shows
     * the banner when an ad loads and hides it when loading fails.
     */
    private fun loadAd() {
        try {
            val mainLayout = findViewById<View>(ViewIds.adContainer) as LinearLayout
            this.adView = AdView(this)
            val adView = this.adView!!
            adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000")
            adView.setAdListener(object : AdListener() {
                override fun onAdLoaded() {
                    this@MathsCalculatingForm.adView!!.visibility = View.VISIBLE
                }

                override fun onAdFailedToLoad(adError: LoadAdError) {
                    this@MathsCalculatingForm.adView!!.visibility = View.GONE
                }
            })
            adView.setVisibility(View.VISIBLE)
            mainLayout.addView(adView)
            val adRequest = AdRequest.Builder().build()
            // The ads library needs the banner size set before loadAd is called, so this order
            // must be kept.
            adView.setAdSize(getAdSize(this))
            adView.loadAd(adRequest)
        } catch (e: NoClassDefFoundError) {
            if (adView != null) {
                adView!!.setVisibility(View.GONE)
            }
        } catch (e: Exception) {
            if (adView != null) {
                adView!!.setVisibility(View.GONE)
            }
        }
    }

    override fun onClick(view: View) {
        when (view.id) {
            ViewIds.inactiveArea -> {
                // clicks on this view are ignored
            }
            ViewIds.btnCheck -> {
                checkAnswer()
            }
            ViewIds.btnClearAnswer -> {
                // Clearing empties the answer and disables the check button, so checkAnswer cannot
                // run on an empty answer until a digit is typed again.
                answerText.setText("")
                btnClearAnswer.visibility = View.INVISIBLE
                findViewById<View>(ViewIds.btnCheck).isEnabled = false
            }
            ViewIds.btnBack, ViewIds.btnExit, ViewIds.layoutBack -> {
                finish()
            }
            // Next slides the result text out over 300 ms, then after the same delay slides the
            // question panel out; newQuestion runs only when that second slide ends.
            ViewIds.btnNext -> {
                try {
                    YoYo.with(slideOutLeft)
                        .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                        .interpolate(AccelerateDecelerateInterpolator())
                        .delay(0L)
                        .duration(300L)
                        .repeat(0)
                        .playOn(correctText)
                    Handler().postDelayed({
                        slideOutQuestionPanelThenNext()
                    }, 300L)
                } catch (e: Exception) {
                }
            }
        }
    }

    private fun noOp() {}

    private fun appendDigit(button: Button) {
        // A new player for the click sound is created on every tap and kept in the player field.
        player = MediaPlayer.create(this, SoundResIds.click)
        prepareMediaPlayer(player)
        // Digits are appended as text, so tapping 1 and then 2 gives the answer 12.
        answerText.text = "${answerText.text}${button.text}"
        btnClearAnswer.visibility = View.VISIBLE
        findViewById<View>(ViewIds.btnCheck).isEnabled = true
    }

    private fun animateStar() {
        if (star1.visibility == View.VISIBLE) {
            star1.startAnimation(AnimationUtils.loadAnimation(this, AnimationRes.starAnimation))
        }
    }

    /**
     * Resets the answer area and overlay, picks the operation and operands, then rebuilds the
     * picture rows and the ten digit buttons; the check button stays disabled until a digit is
     * tapped.
     */
    private fun newQuestion() {
        updateScore()
        answerText.text = ""
        instructionText.text = "Calculate and write the number"
        btnClearAnswer.visibility = View.INVISIBLE
        relOverlay.visibility = View.INVISIBLE
        findViewById<View>(ViewIds.answerPanel).visibility = View.VISIBLE
        findViewById<View>(ViewIds.btnCheck).isEnabled = false
        operation = randomInRange(0, 1)
        when (operation) {
            0 -> {
                // Addition draws each operand from randomInRange(1, 10); for example, 3 and 8 give
                // an expected result of 11.
                firstCount = randomInRange(1, 10)
                secondCount = randomInRange(1, 10)
                result = firstCount + secondCount
            }
            1 -> {
                val subtractPairs = loadSubtractPairs()
                subtractPairs.shuffle()
                val pair = subtractPairs[0]
                firstCount = pair.a
                secondCount = pair.b
                result = firstCount - secondCount
            }
        }
        // The same picture is repeated for every unit of both operands, so the child can count the
        // two rows.
        val category = pickCategory()
        val item = pickRandomItem(category)
        operatorText.text = if (operation == 0) "+" else "-"
        // Both rows are emptied on every level, so above level 1 they stay empty.
        firstRow.removeAllViews()
        secondRow.removeAllViews()
        if (level == 1) {
            for (i in 0 until firstCount) {
                addImageToLayout(item!!.getImageName(), firstRow)
            }
            for (i in 0 until secondCount) {
                addImageToLayout(item!!.getImageName(), secondRow)
            }
        }
        // The digit pad is rebuilt with the digits 0 to 9 on each question.
        digitsLayout.removeAllViews()
        for (i in 0..9) {
            addDigitButton(i.toString())
        }
    }

    private fun updateScore() {
        // The score shown is always read back from the stored preferences, not kept in this
        // screen.
        txtScore.text = UserPreferences.getScore(this).toString()
    }

    private fun checkAnswer() {
        // The comparison is on strings, so a typed 07 does not match a result of 7.
        if (answerText.text.toString().equals(result.toString(), ignoreCase = true)) {
            showResult(true)
        } else showResult(false)
    }

    /**
     * A correct answer plays the success sound, adds 3 to the stored score and to the gift
     * progress and refreshes the score; a wrong answer plays the failure sound and shows +0. Both
     * paths then hide the answer panel, fade in the result overlay and replay the question panel's
     * entrance.
     */
    private fun showResult(isCorrect: Boolean) {
        try {
            if (isCorrect) {
                animateStar()
                val successSound = MediaPlayer.create(this, SoundResIds.correct)
                player = successSound
                prepareMediaPlayer(successSound)
                loadResizedImage(this, findViewById(ViewIds.imgResult), DrawableRes.successImage, 120, 120)
                correctText.setTextColor(Color.GREEN)
                correctText.text = "CORRECT"
                bonusText.visibility = View.INVISIBLE
                bonusText.text = "+3"
                bonusText.visibility = View.VISIBLE
                UserPreferences.addScore(this, 3)
                // Gift progress grows by the same 3 points as the score, and addStarsForProgress
                // is called right after so it sees the new value.
                setGiftProgress(getGiftProgress() + 3)
                addStarsForProgress(this)
                updateScore()
            } else {
                val failureSound = MediaPlayer.create(this, SoundResIds.wrong)
                player = failureSound
                prepareMediaPlayer(failureSound)
                loadResizedImage(this, findViewById(ViewIds.imgResult), DrawableRes.failureImage, 120, 120)
                correctText.setTextColor(Color.RED)
                correctText.text = "LOSS"
                bonusText.text = "+0"
            }
            val answerPanel = findViewById<View>(ViewIds.answerPanel)
            answerPanel.visibility = View.INVISIBLE
            YoYo.with(Techniques.FadeIn)
                .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                .interpolate(AccelerateDecelerateInterpolator())
                .delay(0L)
                .duration(500L)
                .repeat(0)
                .withListener(object : Animator.AnimatorListener {
                    override fun onAnimationEnd(animator: Animator) {}
                    override fun onAnimationRepeat(animator: Animator) {}
                    override fun onAnimationCancel(animator: Animator) {}
                    // The overlay stays invisible until the fade has started; posting to the
                    // handler sets its visibility on a later pass of the main thread.
                    override fun onAnimationStart(animator: Animator) {
                        Handler().post {
                            relOverlay.visibility = View.VISIBLE
                        }
                    }
                })
                .playOn(relOverlay)
            try {
                val targetView = findViewById<View>(ViewIds.questionPanel)
                // The question panel is hidden at once and bounced back in from the right after
                // 500 ms, while the result text bounces in from the left.
                targetView.visibility = View.INVISIBLE
                YoYo.with(bounceInLeft)
                    .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                    .interpolate(AccelerateDecelerateInterpolator())
                    .delay(0L)
                    .duration(700L)
                    .repeat(0)
                    .playOn(correctText)
                Handler().postDelayed({ bounceInQuestionPanel() }, 500L)
            } catch (e: Exception) {
            }
            val frontLayer = findViewById<View>(ViewIds.frontLayer)
            // Raising the front layer keeps it drawn above the overlay that was just shown.
            frontLayer.bringToFront()

        } catch (e: Exception) {
        }
    }

    /**
     * The question panel becomes visible only when its own animation starts, which undoes the
     * hiding done in showResult.
     */
    private fun bounceInQuestionPanel() {
        YoYo.with(bounceInRightTechnique)
            .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
            .interpolate(AccelerateDecelerateInterpolator())
            .delay(0L)
            .duration(500L)
            .repeat(0)
            .withListener(object : Animator.AnimatorListener {
                override fun onAnimationEnd(animator: Animator) {}
                override fun onAnimationRepeat(animator: Animator) {}
                override fun onAnimationCancel(animator: Animator) {}
                override fun onAnimationStart(animator: Animator) {
                    Handler().post {
                        val view = findViewById<View>(ViewIds.questionPanel)
                        view.visibility = View.VISIBLE
                    }
                }
            })
            .playOn(findViewById(ViewIds.questionPanel))
    }

    /**
     * After the question panel slides out to the right, onAnimationEnd posts newQuestion, which
     * hides the overlay and fills the panel with the next question.
     */
    private fun slideOutQuestionPanelThenNext() {
        YoYo.with(slideOutRight)
            .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
            .interpolate(AccelerateDecelerateInterpolator())
            .delay(0L)
            .duration(300L)
            .repeat(0)
            .withListener(object : Animator.AnimatorListener {
                override fun onAnimationEnd(animator: Animator) {
                    Handler().post { newQuestion() }
                }
                override fun onAnimationRepeat(animator: Animator) {}
                override fun onAnimationCancel(animator: Animator) {}
                override fun onAnimationStart(animator: Animator) {
                    Handler().post {
                        val view = findViewById<View>(ViewIds.questionPanel)
                        view.visibility = View.VISIBLE
                    }
                }
            })
            .playOn(findViewById(ViewIds.questionPanel))
    }

    /**
     * Reads every line of the asset file into a list first, and useLines closes the reader once
     * the list is built.
     */
    private fun loadSubtractPairs(): ArrayList<NumberPair> {
        val pairs = ArrayList<NumberPair>()
        var inputStream = assets.open("data/maths_subtracts.txt")
        var br = BufferedReader(InputStreamReader(inputStream, Charsets.UTF_8), 8192)
        val fileLines = br.useLines {
            it.toList()
        }
        for (aLine in fileLines) {
            // Empty lines and any line containing "//" are skipped. Every other line must have the
            // form "a-b" with integers on both sides.
            if (aLine.isNotEmpty() && !aLine.trim().contains("//")) {
                val array = aLine.trim().split("-")
                val x = array[0].trim().toInt()
                val y = array[1].trim().toInt()
                pairs.add(NumberPair(x, y))
            }
        }
        return pairs
    }

    /**
     * Applies the bold font and images to the result overlay's texts and buttons, loads the star
     * picture, and starts attention animations on the next button and the question panel; the also
     * block runs as soon as the load is queued, not when the image arrives.
     */
    private fun setupViews() {
        findViewById<TextView>(ViewIds.txtCorrect).typeface = FontProvider.typeface("fonts/Dosis-Bold.ttf", this)
        findViewById<TextView>(ViewIds.txtBonus).typeface = FontProvider.typeface("fonts/Dosis-Bold.ttf", this)
        findViewById<Button>(ViewIds.btnNext).typeface = FontProvider.typeface("fonts/Dosis-Bold.ttf", this)
        findViewById<TextView>(ViewIds.btnExit).typeface = FontProvider.typeface("fonts/Dosis-Bold.ttf", this)
        findViewById<View>(ViewIds.imgResult).visibility = View.VISIBLE
        loadResizedImage(this, findViewById(ViewIds.imgIcon), DrawableRes.mathsIcon, 70, 70)

        loadButtonBackground(this, findViewById(ViewIds.btnNext), DrawableRes.nextButtonBackground, 150, 75)
        loadButtonBackground(this, findViewById(ViewIds.btnExit), DrawableRes.exitButtonBackground, 150, 75)

        Glide.with(this)
            .load(Uri.parse("file:///android_asset/images/star1.png"))
            .apply(
                RequestOptions()
                    .placeholder(DrawableRes.imagePlaceholder)
                    .error(DrawableRes.imagePlaceholder)
                    .override(150, 150)
            )
            .into(star1)
            .also {
                bounceView(findViewById(ViewIds.btnNext))
                tadaView(findViewById(ViewIds.questionPanel))
            }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(LayoutResIds.activityMathsCalculating)
        // The intent must carry extras, and the level extra decides whether picture rows are
        // drawn.
        level = intent.extras!!.getInt("level")
        initDatabase(this)
        val headerText = findViewById<TextView>(ViewIds.txtHeader)
        instructionText = findViewById(ViewIds.txtInstruction)
        headerText.typeface = FontProvider.typeface("fonts/Dosis-Bold.ttf", this)
        headerText.setText("MATHS - CALCULATING")
        // The diagonal must be set before newQuestion, because the picture and digit button sizes
        // depend on it.
        screenInches = getScreenDiagonal()
        txtScore = findViewById(ViewIds.txtScore)
        operatorText = findViewById(ViewIds.txtOperator)
        digitsLayout = findViewById(ViewIds.flowDigits)
        firstRow = findViewById(ViewIds.flowFirst)
        secondRow = findViewById(ViewIds.flowSecond)
        answerText = findViewById(ViewIds.txtAnswer)
        btnClearAnswer = findViewById(ViewIds.btnClearAnswer)
        btnClearAnswer.setOnClickListener(this)
        btnClearAnswer.setVisibility(View.INVISIBLE)
        loadButtonImage(this, btnClearAnswer, DrawableRes.clearIcon, 0, 0)
        star1 = findViewById(ViewIds.imgStar)
        relOverlay = findViewById(ViewIds.relOverlay)
        correctText = findViewById(ViewIds.txtCorrect)
        bonusText = findViewById(ViewIds.txtBonus)
        findViewById<View>(ViewIds.btnBack).setOnClickListener(this)
        findViewById<RelativeLayout>(ViewIds.layoutBack).setOnClickListener(this)
        findViewById<View>(ViewIds.btnCheck).setOnClickListener(this)
        findViewById<Button>(ViewIds.btnNext).setOnClickListener(this)
        findViewById<TextView>(ViewIds.btnExit).setOnClickListener(this)
        answerText.typeface = FontProvider.typeface("fonts/Dosis-Bold.ttf", this)
        txtScore.typeface = FontProvider.typeface("fonts/Dosis-Bold.ttf", this)
        // setupViews needs star1 bound above, and newQuestion needs every view field, so both
        // calls must stay after the lookups.
        setupViews()
        relOverlay.visibility = View.INVISIBLE
        updateScore()
        noOp()
        newQuestion()
        // Ads load only when the stored hide-ads flag is 0.
        if (UserPreferences.getHideAds(this) == 0) {
            loadAd()
        }
    }
}
