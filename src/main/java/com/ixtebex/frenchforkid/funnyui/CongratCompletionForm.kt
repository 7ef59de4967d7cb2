/*
 * Shows a congratulation screen after a course or level is finished, setting its reward and labels
 * from the launching intent and the chosen language. On the first Continue tap, the reward is
 * stored in the score and gift progress, then stars are animated flying to the score counter,
 * which ticks up and finally shows the stored total. When the animation ends, the screen closes
 * itself after a short delay.
 */
package com.ixtebex.frenchforkid.funnyui

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import app.base.BaseActivity
import app.quiz.CoinAnimator
import app.quiz.FontProvider
import app.quiz.ImageResIds
import app.quiz.LayoutResIds
import app.quiz.UserPreferences
import app.quiz.addStarsForProgress
import app.quiz.getCongratulationsLabel
import app.quiz.getContinueLabel
import app.quiz.getGiftProgress
import app.quiz.readLocalizedValues
import app.quiz.requestReview
import app.quiz.setGiftProgress

class CongratCompletionForm : BaseActivity(), View.OnClickListener {
    /**
     * Read from the intent only when course_type is not 0.
     */
    private var level: Int = 0
    private var courseTitle: String = ""
    private var courseType: Int = 0
    private var language = "en"

    private lateinit var scoreText: TextView
    /**
     * Displayed counter; it starts at the stored score and grows by one for each landed star.
     */
    private var score = 0
    /**
     * The reward is 60 when course_type is 0; otherwise it is 100 for level 1 and 180 for any
     * other level.
     */
    private var points = 0
    /**
     * Set on the first Continue tap, so the reward is granted only once per screen.
     */
    private var rewardClaimed = false

    /** Loaded on first use, once the activity has its context. */
    private val typeface by lazy { FontProvider.getTypeface("fonts/Dosis-Bold.ttf", this) }

    private fun playRewardAnimation() {
        val starImageView = findViewById<ImageView>(ImageResIds.imgStar)
        val targetView: View = findViewById(ImageResIds.scoreTarget)

        // Points are saved before the animation starts, so closing the screen mid-animation still
        // keeps the reward. finalScore is read afterwards and therefore already includes them.
        UserPreferences.addScore(this, points)
        setGiftProgress(getGiftProgress() + points)
        addStarsForProgress(this)
        var counter = 0
        val finalScore = UserPreferences.getScore(this)

        val animator = CoinAnimator(starImageView, targetView, points, 150f)
            .setDuration(1000)
            .setCallback(object : CoinAnimator.AnimationListener {
                override fun onCoinLanded(coinIndex: Int) {
                    // Smoothly update the visual counter
                    score += 1
                    counter++
                    scoreText.text = score.toString()
                    // For 60, 100 or 180 points the limit is 20, so from the twentieth landing on,
                    // each update ends on finalScore. With a score of 40 and 60 points, the text
                    // counts up to 59 and the twentieth landing shows 100.
                    if (counter >= minOf(points, 20)) {
                        scoreText.text = finalScore.toString()
                    }
                }
                override fun onStart() { }

                override fun onFinished() {
                    // Return back to the previous form
                    val handler = Handler(Looper.getMainLooper())
                    // Closing waits 200 ms after the last star, posted to the main thread; any
                    // error from finish is ignored.
                    handler.postDelayed({
                        try {
                            finish()
                        } catch (ex: Exception) {

                        }
                    }, 200)
                }
                override fun onCancelled() { }
                override fun onRepeat() { }
            })
        animator.startAnimation()
    }

    private fun showCompletionMessage()
    {
        val headerElements = arrayListOf("complete_info")
        // The result holds one value per requested header, so index 0 is the complete_info text in
        // the current language.
        val localizedItems = readLocalizedValues(this,
                "localization/abc_scenes_form.txt", language, headerElements)

        val textDescription = findViewById<View>(ImageResIds.txtDescription) as TextView
        textDescription.text = localizedItems[0]
    }

    private fun closeForm() {
        finish()
    }

    override fun onBackPressed() {
        closeForm()
    }

    override fun onClick(v: View) {
        val id = v.id
        if (id == ImageResIds.imgBack || id == ImageResIds.layoutBack) closeForm()
        else if (id == ImageResIds.btnContinue){

            if (!rewardClaimed)
            {
                rewardClaimed = true // Prevent double clicked.
                playRewardAnimation()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?){
        super.onCreate(savedInstanceState)

        setContentView(LayoutResIds.congratCompletionForm)

        language = UserPreferences.getLanguage(this)
        // Requires extras with course_type and course_title; missing extras or a missing title
        // throw during creation.
        courseType = intent.extras!!.getInt("course_type");
        if (courseType == 0) {
            points = 60
            courseTitle = intent.extras!!.getString("course_title")!!
            findViewById<TextView>(ImageResIds.txtPoints).text = "+" + points
        }
        else {
            level = intent.extras!!.getInt("level");
            points = if (level == 1) 100 else 180
            findViewById<TextView>(ImageResIds.txtPoints).text = "+" + points
            courseTitle = intent.extras!!.getString("course_title")!!
        }

        val tvHead = findViewById<View>(ImageResIds.txtTitle) as TextView
        tvHead.typeface = FontProvider.getTypeface("fonts/Dosis-Bold.ttf", this)

        findViewById<ImageButton>(ImageResIds.imgBack).setOnClickListener(this)
        findViewById<RelativeLayout>(ImageResIds.layoutBack).setOnClickListener(this)

        findViewById<TextView>(ImageResIds.txtDescription).typeface  = FontProvider.getTypeface("fonts/Dosis-Bold.ttf", this)
        findViewById<TextView>(ImageResIds.txtPoints).typeface  = FontProvider.getTypeface("fonts/Dosis-Bold.ttf", this)
        findViewById<TextView>(ImageResIds.txtCourseTitle).typeface  = FontProvider.getTypeface("fonts/Dosis-Bold.ttf", this)
        findViewById<TextView>(ImageResIds.txtCongrat).typeface  = FontProvider.getTypeface("fonts/Dosis-Bold.ttf", this)
        findViewById<TextView>(ImageResIds.btnContinue).typeface  = FontProvider.getTypeface("fonts/Dosis-Bold.ttf", this)

        findViewById<Button>(ImageResIds.btnContinue).setOnClickListener(this)
        findViewById<Button>(ImageResIds.btnContinue).text = getContinueLabel(language)
        findViewById<TextView>(ImageResIds.txtCongrat).text = getCongratulationsLabel(language);
        findViewById<TextView>(ImageResIds.txtCourseTitle).text = courseTitle

        scoreText =  findViewById<TextView>(ImageResIds.txtScore)
        // The counter starts from the stored score, before the reward is added.
        score = UserPreferences.getScore(this)
        scoreText.text = score.toString()

        showCompletionMessage()
        // A review is requested each time this screen is created.
        requestReview()
    }

    /**
     * These lifecycle overrides add nothing beyond the base class.
     */
    override fun onDestroy(){
        super.onDestroy()
    }

    override fun onPause(){
        super.onPause()
    }

    override fun onResume(){
        super.onResume()
    }
}
