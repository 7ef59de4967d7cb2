/*
 * Runs a sentence-building exercise: each expression in a course is split into words, shuffled,
 * and shown as tappable chips in a source flow layout. Tapping a source chip hides it and adds a
 * copy to the target layout, and tapping a target chip removes it and shows its source chip again.
 * Once no source chip is visible, the joined target text is compared with the joined sentence
 * words, ignoring case. A match sets solved, awards score and gift progress, and lets Next advance
 * through the shuffled entries, with a result panel after the last one. The methods share
 * entryIndex, solved, words, infoShown and mediaPlayer, and onCreate must bind every view before
 * startRound reads data.
 */
package com.ixtebex.frenchforkid.funnyui

import android.animation.Animator
import android.content.Context
import android.content.res.AssetManager
import android.graphics.Color
import android.graphics.Typeface
import android.media.MediaPlayer
import android.os.Bundle
import android.os.Handler
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.Button
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError

import org.apmem.tools.layouts.FlowLayout

import app.base.BaseActivity

import app.quiz.DrawableRes
import app.quiz.ExpressionEntry
import app.quiz.FontProvider
import app.quiz.ImageResIds
import app.quiz.LayoutResIds
import app.quiz.StringResIds
import app.quiz.UserPreferences
import app.quiz.addStarsForProgress
import app.quiz.getAdSize
import app.quiz.getGiftProgress
import app.quiz.initDatabase
import app.quiz.loadButtonImage
import app.quiz.loadCourseWords
import app.quiz.loadResizedImage
import app.quiz.prepareMediaPlayer
import app.quiz.setGiftProgress
import app.quiz.splitWords

/**
 * Buttons route through the single onClick, which dispatches by view id; word chips use their own
 * click lambdas instead.
 */
class ExpressionBuilderForm : BaseActivity(), View.OnClickListener {

    /**
     * Shuffled words of the current entry's sentence; refillSourceWords rebuilds the source chips
     * from this list, so Clear restores the same shuffled order.
     */
    private lateinit var words: ArrayList<String>
    /**
     * Expressions of the course, shuffled once in onCreate and walked in order by entryIndex.
     */
    private lateinit var data: ArrayList<ExpressionEntry>

    /**
     * Can reach data.size after the last entry, at which point the result panel is shown instead
     * of a new round.
     */
    private var entryIndex = 0
    /**
     * Becomes true only when the built sentence matches; while true, chip taps and Clear are
     * ignored and Next is allowed. startRound resets it.
     */
    private var solved = false

    private lateinit var sourceContainer: FlowLayout
    private lateinit var targetContainer: FlowLayout

    private lateinit var textEmptyTarget: TextView
    private lateinit var text_info: TextView
    private lateinit var btn_clear: Button
    /**
     * Tells the deferred clear queued by hideInfo whether a newer message has been shown since.
     */
    private var infoShown = false

    private lateinit var relCourseResult: RelativeLayout
    private lateinit var btnCourseNext: Button

    private var courseId = 0
    private lateinit var courseTitle: String

    /**
     * Holds the most recently created player; playSound, the correct-answer sound and showResult
     * each overwrite it.
     */
    private var mediaPlayer: MediaPlayer? = null
    private var adView: AdView? = null

    /**
     * Loaded on first access and may be null, in which case the chips keep the default typeface.
     */
    private val typeface: Typeface? by lazy { FontProvider.loadTypeface("fonts/Dosis-Bold.ttf",this) }

    /**
     * Pads short words so their chips are not too narrow: "a" becomes "  a  " and "le" becomes "
     * le ". Every place that reads chip text trims it, so the padding never affects matching.
     */
    private fun addSourceWord(word: String, layoutTarget: FlowLayout) {
        val textWord = TextView(this)
        var trimmedWord = word.trim()

        if (trimmedWord.length == 1) {
            trimmedWord = "  $trimmedWord  "
        } else if (trimmedWord.length == 2) {
            trimmedWord = " $trimmedWord "
        }

        textWord.text = trimmedWord
        textWord.typeface = typeface
        textWord.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22f)
        textWord.setTextColor(Color.rgb(255, 255, 255))
        textWord.includeFontPadding = false
        textWord.setPadding(20, 20, 20, 20)
        textWord.setBackgroundResource(DrawableRes.wordBackground)

        val layoutParams = FlowLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        layoutParams.setMargins(10, 10, 0, 0)
        textWord.layoutParams = layoutParams
        textWord.gravity = Gravity.CENTER
        // Tapping a source chip moves its word to the target row through onSourceWordTapped.
        textWord.setOnClickListener { navigateToTarget(it) }

        layoutTarget.addView(textWord)
    }

    /**
     * Builds a target chip in the same style as a source chip but at 20sp. Only a chip that was
     * just tapped into place bounces; chips rebuilt by removeWord pass false.
     */
    private fun addTargetWord(word: String, layoutTarget: FlowLayout, animate: Boolean) {
        val textWord = TextView(this)
        var trimmedWord = word.trim()

        if (trimmedWord.length == 1) {
            trimmedWord = "  $trimmedWord  "
        } else if (trimmedWord.length == 2) {
            trimmedWord = " $trimmedWord "
        }

        textWord.text = trimmedWord
        textWord.typeface = typeface
        textWord.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f)
        textWord.setTextColor(Color.rgb(255, 255, 255))
        textWord.includeFontPadding = false
        textWord.setPadding(20, 20, 20, 20)
        textWord.setBackgroundResource(DrawableRes.wordBackground)

        val layoutParams = FlowLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        layoutParams.setMargins(10, 10, 0, 0)
        textWord.layoutParams = layoutParams
        textWord.gravity = Gravity.CENTER
        // Tapping a placed chip sends the word back to the source row.
        textWord.setOnClickListener { removeWord(it as TextView) }

        layoutTarget.addView(textWord)

        if (animate) {
            YoYo.with(Techniques.BounceIn)
                .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                .interpolate(AccelerateDecelerateInterpolator())
                .delay(0)
                .duration(500)
                .repeat(0)
                .playOn(textWord)
        }
    }

    private fun navigateToTarget(view: View) {
        onSourceWordTapped(view as TextView)
    }

    /**
     * Joins the trimmed chip texts with no separator, so chips "le" and "chat" give "lechat". The
     * target row holds only visible chips because removeWord rebuilds it, so visibility is not
     * checked here.
     */
    private fun getTargetText(): String {
        var result = ""
        val childCount = targetContainer.childCount
        for (i in 0 until childCount) {
            val child = targetContainer.getChildAt(i)
            if (child is TextView) {
                result += child.text.trim()
            }
        }
        return result
    }

    private fun closeForm() {
        finish()
    }

    /**
     * Called when playback completes. It frees the player and clears the field, and any exception
     * from release is ignored.
     */
    private fun releasePlayer(mp: MediaPlayer) {
        try {
            mp.release()
            mediaPlayer = null
        } catch (e: Exception) {
        }
    }

    /**
     * A word counts as remaining only while its chip is visible. With no children at all the
     * result is true as well.
     */
    private fun isSourceEmpty(): Boolean {
        val childCount = sourceContainer.childCount
        for (i in 0 until childCount) {
            val child = sourceContainer.getChildAt(i)
            if (child is TextView) {
                if (child.visibility == View.VISIBLE) {
                    return false
                }
            }
        }
        return true
    }

    override fun onClick(v: View) {
        val id = v.id
        when (id) {
            ImageResIds.btnBack -> closeForm()
            ImageResIds.btnNext -> onNextClicked()
            // Clear does nothing once solved. If every word had been placed, a feedback message
            // may be showing, so it slides out first. The target row is then emptied and every
            // source chip is recreated visible.
            ImageResIds.btnClear -> {
                if (solved) return
                if (isSourceEmpty()) {
                    hideInfo()
                }
                textEmptyTarget.visibility = View.VISIBLE
                targetContainer.removeAllViews()
                refillSourceWords()
            }
            // Plays the recorded audio for the current entry; its file name is looked up under the
            // expression_sounds asset folder.
            ImageResIds.btnPlaySound -> playSound(this, data[entryIndex].fileName, "expression_sounds")
            ImageResIds.btnCourseNext -> finish()
        }
    }

    /**
     * Creates the banner, adds it to its container and hides it if loading fails.
     * NoClassDefFoundError gets its own catch because it is an Error, not an Exception, and would
     * otherwise escape.
     */
    private fun loadAd() {
        try {
            val adContainer = findViewById<LinearLayout>(ImageResIds.adContainer)
            adView = AdView(this)
            val advtId = "ca-app-pub-0000000000000000/0000000000"
            adView!!.setAdUnitId(advtId)
            adView!!.setAdListener(object : AdListener() {
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    adView!!.visibility = View.GONE
                }

                override fun onAdLoaded() {
                    adView!!.visibility = View.VISIBLE
                }
            })
            adView!!.visibility = View.VISIBLE
            adContainer.addView(adView)
            val adRequestBuilder = AdRequest.Builder()
            val adRequest = adRequestBuilder.build()

            // The ad size is set before loadAd because an AdView needs a size before it can load.
            val adSize = getAdSize(this)
            adView!!.setAdSize(adSize)
            adView!!.loadAd(adRequest)
        } catch (e: NoClassDefFoundError) {
            adView?.visibility = View.GONE
        } catch (e: Exception) {
            adView?.visibility = View.GONE
        }
    }

    /**
     * adView stays null when ads are turned off, so the safe calls in the lifecycle methods skip
     * it.
     */
    override fun onPause() {
        super.onPause()
        adView?.pause()
    }

    override fun onResume() {
        super.onResume()
        try {
            adView?.resume()
        } catch (e: Exception) {
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        adView?.destroy()
    }

    /**
     * Turns every visible target chip green-backed after a correct answer; markTargetWrong below
     * does the same with the wrong background.
     */
    private fun markTargetCorrect() {
        for (i in 0 until targetContainer.childCount) {
            val child = targetContainer.getChildAt(i)
            if (child is TextView && child.visibility == View.VISIBLE) {
                child.setBackgroundResource(DrawableRes.correctBackground)
            }
        }
    }

    private fun markTargetWrong() {
        for (i in 0 until targetContainer.childCount) {
            val child = targetContainer.getChildAt(i)
            if (child is TextView && child.visibility == View.VISIBLE) {
                child.setBackgroundResource(DrawableRes.wrongBackground)
            }
        }
    }

    /**
     * infoShown is set before the animation so that a clear still pending from an earlier hideInfo
     * leaves this new text alone.
     */
    private fun showInfo() {
        text_info.visibility = View.VISIBLE
        infoShown = true
        YoYo.with(Techniques.BounceInLeft)
            .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
            .interpolate(AccelerateDecelerateInterpolator())
            .delay(0)
            .duration(700)
            .repeat(0)
            .playOn(text_info)
    }

    /**
     * Slides the message out without changing its visibility; the text is emptied only after the
     * animation ends.
     */
    private fun hideInfo() {
        infoShown = false
        YoYo.with(Techniques.SlideOutLeft)
            .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
            .interpolate(AccelerateDecelerateInterpolator())
            .delay(0)
            .duration(400)
            .repeat(0)
            .withListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {}
                // The text is cleared only after the slide-out finishes, so the message stays
                // readable while it leaves the screen. A message shown again meanwhile is kept.
                override fun onAnimationEnd(animation: Animator) {
                    // clear the message once it has slid out
                    Handler().post { if (!infoShown) text_info.text = "" }
                }

                override fun onAnimationCancel(animation: Animator) {}
                override fun onAnimationRepeat(animation: Animator) {}
            })
            .playOn(text_info)
    }

    /**
     * Next is ignored until the current entry is solved.
     */
    private fun onNextClicked() {
        if (!solved) return
        // When the last entry is done, entryIndex goes past the end of data and the result panel is
        // shown; data[entryIndex] is not read again after that.
        entryIndex++
        if (entryIndex > data.size - 1) {
            showResult(true)
        } else {
            startRound()
        }
    }

    /**
     * Recreating all chips drops the hidden state of earlier taps, so every word becomes available
     * again in the order of words.
     */
    private fun refillSourceWords() {
        sourceContainer.removeAllViews()
        for (word in words) {
            addSourceWord(word, sourceContainer)
        }
    }

    /**
     * Sets up the result panel once. It starts invisible, and its continue button and icon both
     * report to onClick.
     */
    private fun bindViews() {
        relCourseResult = findViewById(ImageResIds.relCourseResult)
        relCourseResult.visibility = View.INVISIBLE

        val txtCourseResult = findViewById<TextView>(ImageResIds.txtCourseResult)
        txtCourseResult.typeface = FontProvider.loadTypeface("fonts/Dosis-Bold.ttf",this)

        val txtCourseResultMessage = findViewById<TextView>(ImageResIds.txtCourseResultMessage)
        txtCourseResultMessage.typeface = FontProvider.loadTypeface("fonts/Dosis-Bold.ttf",this)

        val txtCourseGift = findViewById<TextView>(ImageResIds.txtCourseGift)
        txtCourseGift.typeface = FontProvider.loadTypeface("fonts/Dosis-Bold.ttf",this)

        btnCourseNext = findViewById(ImageResIds.btnCourseNext)
        btnCourseNext.typeface = FontProvider.loadTypeface("fonts/Dosis-Bold.ttf",this)
        btnCourseNext.setOnClickListener(this)

        loadButtonImage(this, findViewById(ImageResIds.btnCourseResultIcon), DrawableRes.buttonIcon, 100, 100)
        findViewById<ImageButton>(ImageResIds.btnCourseResultIcon).setOnClickListener(this)
    }

    /**
     * On success it awards one gift and raises the stored expression course only when courseId is
     * higher: a stored value of 3 with courseId 5 stores 5, while replaying course 2 leaves 5.
     */
    private fun showResult(success: Boolean) {
        relCourseResult.visibility = View.VISIBLE
        findViewById<View>(ImageResIds.viewCourseResultPanel).visibility = View.VISIBLE

        val soundResId: Int

        if (success) {
            loadResizedImage(this, findViewById(ImageResIds.imgCourseResult), DrawableRes.resultImage, 200, 200)
            btnCourseNext.setBackgroundResource(DrawableRes.continueButtonBackground)
            btnCourseNext.text = "CONTINUE"
            findViewById<TextView>(ImageResIds.txtCourseResult).text = "AWESOME"

            findViewById<TextView>(ImageResIds.txtCourseResultMessage).text = "You've completed the lesson '$courseTitle'"

            findViewById<TextView>(ImageResIds.txtCourseResult).setTextColor(Color.rgb(46, 198, 70))
            findViewById<TextView>(ImageResIds.txtCourseGift).text = "+1"

            UserPreferences.addGifts(this, 1)

            if (courseId > UserPreferences.getExpressionCourse(this)) {
                UserPreferences.setExpressionCourse(this, courseId)
            }

            soundResId = StringResIds.soundLessonCompleted
        } else {
            loadResizedImage(this, findViewById(ImageResIds.imgCourseResult), DrawableRes.failImage, 200, 200)
            btnCourseNext.setBackgroundResource(DrawableRes.failButtonBackground)
            btnCourseNext.text = "Try again"
            findViewById<TextView>(ImageResIds.txtCourseResult).text = "FAIL"
            findViewById<TextView>(ImageResIds.txtCourseResultMessage).text = "You have to pass all words"
            findViewById<TextView>(ImageResIds.txtCourseResult).setTextColor(Color.rgb(215, 20, 27))

            soundResId = StringResIds.soundLessonFailed
        }

        // The result sound is created here and handed to prepareMediaPlayer, replacing any earlier
        // player in the field.
        mediaPlayer = MediaPlayer.create(this, soundResId)
        prepareMediaPlayer(mediaPlayer!!)

        YoYo.with(Techniques.BounceIn)
            .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
            .interpolate(AccelerateDecelerateInterpolator())
            .delay(0)
            .duration(700)
            .repeat(0)
            .playOn(findViewById(ImageResIds.imgCourseResult))
    }

    /**
     * Resets the round for data[entryIndex]: it clears solved, sets the idle Next look, hides
     * feedback, shuffles fresh words and empties the target row.
     */
    private fun startRound() {
        solved = false
        findViewById<Button>(ImageResIds.btnNext).setBackgroundResource(DrawableRes.nextButtonIdle)

        hideInfo()

        // Uses the same splitWords as onSourceWordTapped, so chips placed in the right order join
        // into the expected string.
        words = splitWords(data[entryIndex].sentence).toCollection(ArrayList())
        words.shuffle()

        targetContainer.removeAllViews()
        textEmptyTarget.visibility = View.VISIBLE

        refillSourceWords()
    }

    /**
     * The colour and text are set before showInfo so the message appears already styled as it
     * bounces in.
     */
    private fun showFeedback(correct: Boolean) {
        text_info.visibility = View.VISIBLE
        val message: String
        if (correct) {
            text_info.setTextColor(Color.rgb(26, 153, 24))
            message = "CORRECT"
        } else {
            text_info.setTextColor(Color.rgb(235, 18, 24))
            message = "WRONG"
        }
        text_info.text = message
        showInfo()
    }

    private fun updateScore() {
        findViewById<TextView>(ImageResIds.txtScore).text = UserPreferences.getScore(this).toString()
    }

    /**
     * Ignored once solved. The tapped chip is hidden and the target row is then rebuilt from the
     * still-visible chips, so no invisible gaps are left behind. With target "le", "chat", "noir",
     * tapping "chat" rebuilds "le", "noir".
     */
    private fun removeWord(view: TextView) {
        if (solved) return

        if (infoShown) {
            hideInfo()
        }

        // The source chip is restored by matching text, because target chips keep no link to the
        // source chip they came from.
        restoreSourceWord(view.text.toString().trim())
        view.visibility = View.INVISIBLE

        val pieces = ArrayList<String>()
        val childCount = targetContainer.childCount

        for (i in 0 until childCount) {
            val child = targetContainer.getChildAt(i)
            if (child is TextView) {
                if (child.visibility == View.VISIBLE) {
                    pieces.add(child.text.toString().trim())
                }
            }
        }

        targetContainer.removeAllViews()

        for (piece in pieces) {
            addTargetWord(piece, targetContainer, false)
        }

        // The placeholder shows only when the target row ends up empty.
        if (targetContainer.childCount > 0) {
            textEmptyTarget.visibility = View.INVISIBLE
        } else {
            textEmptyTarget.visibility = View.VISIBLE
        }
    }

    /**
     * Restores only the first hidden chip whose trimmed text equals the word, ignoring case. If
     * "le" appears twice and both were placed, removing one target "le" reveals just one source
     * "le".
     */
    private fun restoreSourceWord(word: String) {
        val childCount = sourceContainer.childCount
        for (i in 0 until childCount) {
            val child = sourceContainer.getChildAt(i)
            if (child is TextView) {
                val text = child.text.toString().trim()
                if (text.equals(word.trim(), ignoreCase = true)) {
                    if (child.visibility == View.INVISIBLE) {
                        child.visibility = View.VISIBLE
                        break
                    }
                }
            }
        }
    }

    /**
     * Ignored once solved. The word is added to the target with a bounce, and the expected string
     * is built by joining the sentence's split words without spaces, so "Je suis" becomes
     * "Jesuis".
     */
    private fun onSourceWordTapped(view: TextView) {
        if (solved) return

        val word = view.text.toString().trim()
        addTargetWord(word, targetContainer, true)

        val targetString = getTargetText()
        val trimmedWords = splitWords(data[entryIndex].sentence.trim())
        var sentenceString = ""

        for (w in trimmedWords) {
            sentenceString += w.trim()
        }

        // The source chip is hidden before isSourceEmpty runs, so the tap that places the last
        // word is the one that triggers the check.
        view.visibility = View.INVISIBLE

        // every source word is placed: compare the built sentence with the expected one
        if (isSourceEmpty()) {
            // Nothing is compared until every word is placed. A wrong full answer is marked red
            // and stays until chips are removed or Clear is pressed.
            if (targetString.equals(sentenceString, ignoreCase = true)) {
                solved = true
                findViewById<Button>(ImageResIds.btnNext).setBackgroundResource(DrawableRes.nextButtonReady)
                markTargetCorrect()
                showFeedback(true)

                // A correct sentence adds 3 to the score and 3 to gift progress, may add stars,
                // and then refreshes the score text.
                UserPreferences.addScore(this, 3)
                setGiftProgress(getGiftProgress() + 3)
                addStarsForProgress(this)
                updateScore()

                mediaPlayer = MediaPlayer.create(getApplicationContext(), StringResIds.soundCorrect)
                prepareMediaPlayer(mediaPlayer!!)
            } else {
                solved = false
                markTargetWrong()
                showFeedback(false)
            }
        }

        // The placeholder text shows only while the target row has no chips.
        if (targetContainer.childCount > 0) {
            textEmptyTarget.visibility = View.INVISIBLE
        } else {
            textEmptyTarget.visibility = View.VISIBLE
        }
    }

    /**
     * Setup order matters: the layout comes first, then the extras, then every view that
     * startRound and the click handlers use, and finally the data.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(LayoutResIds.expressionBuilder)

        // Both extras are required; the !! operators throw if the intent does not carry them.
        courseId = intent.extras!!.getInt("course_id")
        courseTitle = intent.extras!!.getString("course_title")!!

        initDatabase(this)

        val txtCourseTitle = findViewById<TextView>(ImageResIds.txtTitle)
        txtCourseTitle.typeface = FontProvider.loadTypeface("fonts/Dosis-Bold.ttf",this)
        txtCourseTitle.text = courseTitle

        val txtScore = findViewById<View>(ImageResIds.txtScore) as? TextView
        txtScore?.typeface = typeface

        findViewById<ImageButton>(ImageResIds.btnBack).setOnClickListener(this)

        textEmptyTarget = findViewById(ImageResIds.textEmptyTarget)
        textEmptyTarget.typeface = typeface

        text_info = findViewById(ImageResIds.textInfo)
        text_info.typeface = typeface

        btn_clear = findViewById(ImageResIds.btnClear)
        btn_clear.setOnClickListener(this)

        findViewById<View>(ImageResIds.btnNext).setOnClickListener(this)

        targetContainer = findViewById(ImageResIds.targetContainer)
        sourceContainer = findViewById(ImageResIds.sourceContainer)

        findViewById<Button>(ImageResIds.btnPlaySound).typeface = typeface
        findViewById<Button>(ImageResIds.btnPlaySound).setOnClickListener(this)

        // bindViews must run before any round, because showResult relies on the result views it
        // binds.
        bindViews()
        updateScore()

        // startRound reads data[0] right away, so a course must have at least one entry.
        data = loadCourseWords(this, courseId)
        data.shuffle()
        entryIndex = 0
        startRound()

        // Ads load only while the hide-ads preference is 0.
        if (UserPreferences.getHideAds(this) == 0) {
            loadAd()
        }
    }

    /**
     * Builds the asset path as folder, "/", lowercased name and ".mp3", so "Bonjour" in
     * expression_sounds opens "expression_sounds/bonjour.mp3". The descriptor is closed once
     * setDataSource has it, and the player releases itself on completion. Any failure, such as a
     * missing file, is ignored and nothing plays.
     */
    fun playSound(context: Context, fileName: String, folder: String) {
        try {
            val assetManager: AssetManager = context.assets
            val assetFileDescriptor = assetManager.openFd(folder + "/" + fileName.lowercase() + ".mp3")
            val startOffset = assetFileDescriptor.startOffset
            val length = assetFileDescriptor.length

            mediaPlayer = MediaPlayer()
            mediaPlayer!!.setDataSource(assetFileDescriptor.fileDescriptor, startOffset, length)
            assetFileDescriptor.close()
            mediaPlayer?.prepare()
            mediaPlayer?.start()

            mediaPlayer?.setOnCompletionListener {
                releasePlayer(it)
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Back closes the screen the same way the on-screen back button does.
     */
    override fun onBackPressed() {
        closeForm()
    }
}
