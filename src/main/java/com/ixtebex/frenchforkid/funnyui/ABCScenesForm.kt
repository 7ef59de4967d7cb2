/*
 * Runs one letter or number lesson as a chain of mini-games inside a single activity, switching
 * ViewFlipper children instead of opening new screens. onCreate reads the character, its level and
 * the optional number mode from the intent, wires the buttons to onClick and starts the magic-box
 * intro. From there, onClick and animation-end callbacks lead the child through tapping buttons,
 * opening chests, finding the character in a grid, a frog jump game and a gift award, and then
 * open CongratCompletionForm. Several fields are shared by more than one scene, notably answered
 * and correctCount, so each scene's start method resets them first. Progress is driven by chained
 * YoYo callbacks and Handler delays, so the order in which those callbacks fire decides when
 * buttons appear and when the next step can start.
 */
package com.ixtebex.frenchforkid.funnyui

import app.quiz.DrawableRes
import app.quiz.FontProvider
import app.quiz.ImageResIds
import app.quiz.LayoutResIds
import app.quiz.StringResIds
import app.quiz.UserPreferences
import app.quiz.VocabEntry
import app.quiz.UserPreferences.addScore
import app.quiz.UserPreferences.appendNumber
import app.quiz.celebrateLong
import app.quiz.getAdSize
import app.quiz.getAppDatabase
import app.quiz.getContinueLabel
import app.quiz.getDrawableId
import app.quiz.UserPreferences.getHideAds
import app.quiz.UserPreferences.getLanguage
import app.quiz.UserPreferences.getScore
import app.quiz.initDatabase
import app.quiz.loadButtonImage
import app.quiz.loadImageView
import app.quiz.loadVocabImageSized
import app.quiz.loadQuizFile
import app.quiz.loadResizedImage
import app.quiz.normalizeText
import app.quiz.padNumber
import app.quiz.playAudioFile
import app.quiz.prepareMediaPlayer
import app.quiz.randomInRange
import app.quiz.readLocalizedValuesOrDefault
import app.quiz.showConfetti

import app.base.BaseActivity

import android.animation.Animator
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.media.MediaPlayer
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.GridView
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.ViewFlipper

import androidx.core.widget.TextViewCompat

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

class ABCScenesForm : BaseActivity(), View.OnClickListener {
    /**
     * True only when the intent carries number_learning set to true. It switches the character
     * pools from alphabet to digits, the sound source from strCharAudio to audioId, and several
     * titles and layouts.
     */
    private var numberLearning: Boolean = false
    /**
     * File name of the number's sound, read from audio_id only when number_learning is present. It
     * stays empty in letter mode, where playCharAudio does not read it.
     */
    private var audioId: String = ""
    /**
     * The character being taught, taken from the character extra. Most checks compare it with
     * equals and ignoreCase, or through normalizeText, so the case it arrives in does not decide
     * those matches.
     */
    private lateinit var strChar: String
    /**
     * Name passed to playAudioFile in letter mode. It equals strChar except for ñ, which onCreate
     * maps to nn.
     */
    private lateinit var strCharAudio: String
    /**
     * The letter's place on the course map. The award continue button compares it with the stored
     * course, so stored progress only ever moves forward.
     */
    private var level: Int = 0
    private var language: String = "en"

    /**
     * Null until loadBannerAd builds it, and it stays null when ads are hidden. For that reason
     * onPause, onResume and onDestroy check it before they touch it.
     */
    private var adView: AdView? = null
    /**
     * Replaced by a new MediaPlayer for each sound. It is lateinit, and the first assignment
     * happens in the playCharAudio call inside startMagicBoxScene, before any other sound can
     * play.
     */
    private lateinit var player: MediaPlayer

    // Custom font
    private val fontTypeface: Typeface by lazy { FontProvider.getFont("fonts/Dosis-Bold.ttf", this)!! }

    // Letter/number arrays
    private var alphabet = arrayOf("A","B","C","D","E","F","G","H","I","J","K","L","M","N","O","P","Q","R","S","T","U","V","W","X","Y","Z")
    /**
     * Pool for number mode, as alphabet is for letters. setupScene2, buildScene4Data and
     * setupFrogChoices shuffle a copied list, so both arrays keep their order.
     */
    private var digits = arrayOf("0","1","2","3","4","5","6","7","8","9")

    // Scene management
    private var currentScene: Int = 1 // scene to continue with after the interstitial ad
    /**
     * Counts taps from 0 to 5. After each tap handleScene1Click shows scene1Buttons[buttonIndex],
     * and the scene ends once the index reaches the list size.
     */
    private var buttonIndex: Int = 0 // index of the current button in scene 1
    /**
     * restartScene3 sets it to -1 so that the increment in advanceScene3 lands on question 0.
     * onClick returns early when it is at or past the list size.
     */
    private var scene3Index: Int = 0 // current question index in scene 3

    // Scene 1 views
    private lateinit var scene1Buttons: ArrayList<Button>
    /**
     * Background drawables for the scene 1 buttons. setScene1Labels pairs them with the buttons by
     * position, so the list needs at least as many entries as there are buttons; both hold five.
     */
    private lateinit var scene1Colors: ArrayList<Int>
    private lateinit var btnContinue1: Button
    private lateinit var textInfo1: TextView
    private lateinit var textExample1: TextView
    private lateinit var textExample2: TextView

    // Scene 2 views
    private lateinit var scene2Boxes: ArrayList<BoxViews>
    /**
     * Labels of the four chests in the current round: the target plus three others, all passed
     * through normalizeText.
     */
    private lateinit var scene2Chars: ArrayList<String>
    /**
     * Correct answers in the running scene. Scene 2 finishes at six and scene 4 at seven, and each
     * scene's start or restart method sets it back to 0.
     */
    private var correctCount: Int = 0

    // Scene 3 views
    private lateinit var relScene3Result: RelativeLayout
    private lateinit var textScene3Result: TextView

    // Scene 3 data
    private lateinit var scene3Pictures: ArrayList<Any>
    private lateinit var scene3VocabList: ArrayList<VocabSet>
    /**
     * Input lock shared by several scenes. In scene 2 it blocks the other chests after the right
     * one is found. In scene 4 and the award it marks the step as done. Each start or setup method
     * clears it.
     */
    private var answered: Boolean = false

    // Scene 4 views
    private lateinit var gridScene4: GridView
    private lateinit var scene4GridAdapter: CharGridAdapter
    private lateinit var txtReviewText1: TextView
    private lateinit var txtReviewText2: TextView
    private lateinit var imgMagicBox: ImageView

    // Scene 4 grid data
    private lateinit var scene4Data: ArrayList<CharItem>
    private lateinit var scene4Gems: ArrayList<View>

    // Final scene views
    private lateinit var awardGiftBoxes: ArrayList<ImageButton>
    private lateinit var awardStickers: ArrayList<ImageView>
    private lateinit var awardBonusPoints: ArrayList<TextView>
    /**
     * Number of the sticker drawn most recently by randomStickerResource. awardBonus stores it
     * right after the draw, before revealAward draws twice more and overwrites it.
     */
    private var stickerId: Int = 0

    // Frog scene views
    private lateinit var frogJumpLevel1: ArrayList<Button>
    private lateinit var frogJumpLevel2: ArrayList<Button>
    private lateinit var frogJumpLevel3: ArrayList<Button>
    private lateinit var frogJumpLevel4: ArrayList<Button>
    private lateinit var frogJump: ImageView
    private lateinit var frog1Image: ImageView
    private lateinit var frog2: ImageView
    private lateinit var correctLeaf: ImageView
    /**
     * Row of leaves the frog is choosing from: 4, counting down to 1, then -1 once it jumps to the
     * goal. waitForLayout reads it to know which row to disable.
     */
    private var frogLevel: Int = 0

    // ViewFlippers
    private lateinit var viewFlipper: ViewFlipper

    // Congratulation images
    private lateinit var imgCongrat1: ImageView
    private lateinit var imgCongrat2: ImageView
    private lateinit var imgCongrat3: ImageView

    // Monkey animation
    private lateinit var imgMonkeyRight: ImageView
    /**
     * True while the monkey transition runs. A second tap on a continue button cannot start
     * another transition, or a second scene change, until onMonkeyOut clears it.
     */
    private var monkeyAnimating: Boolean = false

    // Interstitial ad
    private var interstitialAd: InterstitialAd? = null
    /**
     * Localized label for every play-again button. loadLocalizedStrings fills it before onCreate
     * sets the button texts.
     */
    private var playAgainText: String = ""
    private var completeText: String = ""
    private var openGiftText: String = ""
    private var congratText: String = ""
    private var completeInfoText: String = ""

    private lateinit var textInfo2: TextView
    private lateinit var textInfo3: TextView
    private lateinit var textInfo4: TextView

    /**
     * Both back controls in onClick and the system back key end here. Progress is only recorded on
     * the award continue button, so leaving earlier stores none.
     */
    private fun exitActivity() {
        finish()
    }

    // --- Click listener for grid items ---
    private val clickListener: View.OnClickListener = View.OnClickListener { v ->
        onScene4CharClicked(v)
    }

    // ---------------------------------------------------------------
    // Inner classes
    // ---------------------------------------------------------------
    class ViewHolder {
        /**
         * Caches the cell's TextView so that a recycled row skips findViewById. The holder lives
         * in the row view's tag.
         */
        var textView: TextView? = null
    }

    /**
     * One cell of the scene 4 grid. Its state goes from 0 to 1 when the child taps a matching
     * cell, and getView picks the text colour from that value.
     */
    inner class CharItem(val charVal: String, var state: Int) {
        // 0 = not found yet, 1 = found
    }

    /**
     * Adapter over scene4Data. The !! on context and items make a null argument fail as soon as
     * the adapter is built.
     */
    inner class CharGridAdapter(
        context: Context?,
        private val layoutResource: Int,
        private val items: ArrayList<CharItem>?
    ) : ArrayAdapter<CharItem>(context!!, layoutResource, items!!) {

        /**
         * A new view gets its holder and click listener once. The text, position tag, font and
         * colour are set on every call, because a recycled view may still show another position's
         * values.
         */
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val holder: ViewHolder
            var view = convertView
            if (view == null) {
                val inflater = (context as Activity).layoutInflater
                view = inflater.inflate(layoutResource, parent, false)
                holder = ViewHolder()
                holder.textView = view.findViewById<View>(ImageResIds.txtGridChar) as TextView
                holder.textView?.setOnClickListener(clickListener)
                view.tag = holder
            } else {
                holder = view.tag as ViewHolder
            }
            val item = items!![position]
            holder.textView?.text = item.charVal
            // The position goes on the TextView rather than on the row, because the click listener
            // receives the TextView and needs the index into scene4Data.
            holder.textView?.tag = position
            holder.textView?.typeface = this@ABCScenesForm.fontTypeface
            // Both states set a colour explicitly. A recycled cell that was yellow for a found
            // item turns white again when it shows an item that is not yet found.
            if (item.state == 0) {
                holder.textView?.setTextColor(Color.WHITE)
            } else if (item.state == 1) {
                holder.textView?.setTextColor(Color.YELLOW)
            }
            return view!!
        }
    }

    // ---------------------------------------------------------------
    // onCreate
    // ---------------------------------------------------------------
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(LayoutResIds.activityAbcScenes)
        // Runs before any scene starts. The award scene later reaches the database through
        // getAppDatabase, with a null check.
        initDatabase(this)

        // The language must be known before loadLocalizedStrings runs and before getContinueLabel
        // labels the buttons below.
        language = getLanguage(this)
        loadLocalizedStrings()

        // A missing character extra throws here. A missing level reads as 0, which never moves the
        // stored course forward.
        strChar = intent.extras!!.getString("character")!!
        level = intent.extras!!.getInt("level")
        // audio_id is read only when number_learning is present, and then it must be present too,
        // or the !! throws.
        if (intent.hasExtra("number_learning")) {
            numberLearning = intent.extras!!.getBoolean("number_learning")
            audioId = intent.extras!!.getString("audio_id")!!
        }
        strCharAudio = strChar
        // Only ñ gets another audio name; every other character is its own audio name.
        if (strChar == "ñ") {
            strCharAudio = "nn"
        }

        val titleTextView = findViewById<TextView>(ImageResIds.txtTitle)
        // Letters show lowercase in the title, while numbers show exactly as passed.
        if (!numberLearning) {
            titleTextView.text = "Letter '${strChar.lowercase()}'"
        } else {
            titleTextView.text = "Number '$strChar'"
        }
        titleTextView.typeface = FontProvider.getFont("fonts/Dosis-Bold.ttf", this)

        val scoreViewRef = findViewById<View>(ImageResIds.txtScore)
        if (scoreViewRef is TextView) {
            scoreViewRef.typeface = fontTypeface
        }

        // Initialize Scene 1 views
        btnContinue1 = findViewById(ImageResIds.btnContinue1)
        btnContinue1.typeface = fontTypeface
        btnContinue1.setOnClickListener(this)

        // All navigation buttons share the activity as their listener, and onClick tells them
        // apart by view id.
        findViewById<Button>(ImageResIds.btnContinue2).setOnClickListener(this)
        findViewById<Button>(ImageResIds.btnContinue3).setOnClickListener(this)
        findViewById<Button>(ImageResIds.btnContinue4).setOnClickListener(this)
        findViewById<Button>(ImageResIds.btnContinueAward).setOnClickListener(this)
        findViewById<Button>(ImageResIds.btnContinueFrog).setOnClickListener(this)
        findViewById<Button>(ImageResIds.btnPlayAgainFrog).setOnClickListener(this)
        findViewById<ImageButton>(ImageResIds.btnBack).setOnClickListener(this)
        findViewById<RelativeLayout>(ImageResIds.relBack).setOnClickListener(this)

        viewFlipper = findViewById(ImageResIds.viewFlipper)
        textInfo1 = findViewById(ImageResIds.textInfo1)
        textInfo1.typeface = fontTypeface
        textExample1 = findViewById(ImageResIds.textExample1)
        textExample1.typeface = fontTypeface
        textExample2 = findViewById(ImageResIds.textExample2)
        textExample2.typeface = fontTypeface

        // Info texts of the other scenes
        textInfo2 = findViewById(ImageResIds.textInfo2); textInfo2.typeface = fontTypeface
        textInfo3 = findViewById(ImageResIds.textInfo3); textInfo3.typeface = fontTypeface
        textInfo4 = findViewById(ImageResIds.textInfo4); textInfo4.typeface = fontTypeface
        findViewById<TextView>(ImageResIds.textInfo5).typeface = fontTypeface

        // Scene 1 buttons
        scene1Buttons = ArrayList<Button>()
        scene1Buttons.add(findViewById(ImageResIds.btnScene1Char1))
        scene1Buttons.add(findViewById(ImageResIds.btnScene1Char2))
        scene1Buttons.add(findViewById(ImageResIds.btnScene1Char3))
        scene1Buttons.add(findViewById(ImageResIds.btnScene1Char4))
        scene1Buttons.add(findViewById(ImageResIds.btnScene1Char5))
        // The colours are built once here; startScene1 and restartScene1 only reshuffle them.
        initScene1Colors()

        findViewById<Button>(ImageResIds.btnPlayAgain4).setOnClickListener(this) // play again scene 4
        findViewById<Button>(ImageResIds.btnPlayAgain3).setOnClickListener(this) // play again scene 3
        findViewById<Button>(ImageResIds.btnPlayAgain2).setOnClickListener(this) // play again scene 2
        findViewById<Button>(ImageResIds.btnPlayAgain1).setOnClickListener(this) // play again scene 1

        // Set button texts
        findViewById<Button>(ImageResIds.btnContinue1).text = getContinueLabel(language)
        findViewById<Button>(ImageResIds.btnContinue2).text = getContinueLabel(language)
        findViewById<Button>(ImageResIds.btnContinue3).text = getContinueLabel(language)
        findViewById<Button>(ImageResIds.btnContinue4).text = getContinueLabel(language)
        findViewById<Button>(ImageResIds.btnContinueAward).text = getContinueLabel(language)
        findViewById<Button>(ImageResIds.btnContinueReview).text = getContinueLabel(language)
        findViewById<Button>(ImageResIds.btnContinueFrog).text = getContinueLabel(language)
        findViewById<Button>(ImageResIds.btnPlayAgain1).text = playAgainText
        findViewById<Button>(ImageResIds.btnPlayAgain2).text = playAgainText
        findViewById<Button>(ImageResIds.btnPlayAgain3).text = playAgainText
        findViewById<Button>(ImageResIds.btnPlayAgain4).text = playAgainText
        findViewById<Button>(ImageResIds.btnPlayAgainFrog).text = playAgainText

        // Auto-size text for buttons (min 12sp, max 22sp)
        for (id in listOf(ImageResIds.btnContinue1, ImageResIds.btnContinue2, ImageResIds.btnContinue3, ImageResIds.btnContinue4, ImageResIds.btnContinueAward, ImageResIds.btnContinueReview, ImageResIds.btnPlayAgain1, ImageResIds.btnPlayAgain2, ImageResIds.btnPlayAgain3, ImageResIds.btnPlayAgain4, ImageResIds.btnPlayAgainFrog, ImageResIds.btnContinueFrog)) {
            // Auto-size lets a longer localized label shrink from 22 sp down to 12 sp, in 1 sp
            // steps, instead of being cut off.
            val tv = findViewById<TextView>(id)
            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(tv, 12, 22, 1, TypedValue.COMPLEX_UNIT_SP)
        }

        // Set fonts for scene 1 buttons
        for (b in scene1Buttons) {
            // The same listener serves all five buttons. onClick sends their ids to
            // handleScene1Click.
            b.setOnClickListener(this)
            b.typeface = fontTypeface
            b.setIncludeFontPadding(false)
        }

        // Congratulation images
        imgCongrat1 = findViewById(ImageResIds.imgCongrat1)
        imgCongrat2 = findViewById(ImageResIds.imgCongrat2)
        imgCongrat3 = findViewById(ImageResIds.imgCongrat3)
        // They start hidden because showCongratulation only animates an image that is INVISIBLE,
        // so each one can play the first time it is chosen.
        imgCongrat1.visibility = View.INVISIBLE
        imgCongrat2.visibility = View.INVISIBLE
        imgCongrat3.visibility = View.INVISIBLE

        imgMonkeyRight = findViewById(ImageResIds.imgMonkeyRight)
        // playMonkeyAnimation expects the monkey hidden, and makes it visible only when it slides
        // in.
        imgMonkeyRight.visibility = View.INVISIBLE

        // Start with the magic box intro
        startMagicBoxScene()

        // Shows the stored score at once. awardBonus refreshes it again after adding points.
        refreshCoins()

        // Ads load only when the hide flag is 0. Otherwise adView and interstitialAd stay null,
        // and the continue buttons start the next scene directly.
        if (getHideAds(this) == 0) {
            loadBannerAd()
            loadInterstitialAd()
        }
    }

    override fun onBackPressed() {
        // The back key leaves the lesson from any scene, without going back through the flipper
        // children.
        exitActivity()
    }

    // ---------------------------------------------------------------
    // Language strings
    // ---------------------------------------------------------------
    private fun loadLocalizedStrings() {
        // Keys and defaults match by position, and the result is read by index 0 to 4. The two
        // lists must keep the same order and length as these assignments.
        val keys = arrayListOf("play_again", "complete", "open_gift", "congrat", "complete_info")
        val defaults = arrayListOf("Play again", "Complete", "Open a gift to get a sticker", "Congratulations", "You have completed the lesson")
        val strings = readLocalizedValuesOrDefault(this, "localization/abc_scenes_form.txt", language, keys, defaults)
        playAgainText = strings[0]
        completeText = strings[1]
        openGiftText = strings[2]
        congratText = strings[3]
        completeInfoText = strings[4]
    }

    // ---------------------------------------------------------------
    // MAGIC BOX SCENE (first screen - introducing the letter)
    // ---------------------------------------------------------------
    private fun startMagicBoxScene() {
        // Child 5 of the flipper holds the magic box. In this class the games use children 0, 1,
        // 3, 4 and 6.
        viewFlipper.displayedChild = 5
        imgMagicBox = findViewById(ImageResIds.imgMagicBox)
        loadImageView(this, imgMagicBox, DrawableRes.magicBoxClosed)
        // The box, both texts and both buttons start hidden. Each one becomes visible in the
        // onStart callback of the animation that brings it in, or when the chain reaches it.
        imgMagicBox.visibility = View.INVISIBLE
        txtReviewText1 = findViewById(ImageResIds.txtReviewText1)
        txtReviewText1.typeface = fontTypeface
        txtReviewText1.text = strChar.uppercase()

        txtReviewText2 = findViewById(ImageResIds.txtReviewText2)
        // Numbers have no lowercase form, so the second text is removed from the layout. The first
        // one gets fresh params centred horizontally, which replace whatever rules the layout gave
        // it.
        if (numberLearning) {
            txtReviewText2.visibility = View.GONE
            val lp = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            lp.removeRule(RelativeLayout.LEFT_OF)
            lp.addRule(RelativeLayout.CENTER_HORIZONTAL)
            txtReviewText1.layoutParams = lp
        } else {
            txtReviewText2.visibility = View.INVISIBLE
        }
        txtReviewText2.typeface = fontTypeface
        txtReviewText2.text = strChar.lowercase()
        txtReviewText1.visibility = View.INVISIBLE
        findViewById<ImageButton>(ImageResIds.btnReviewSound).visibility = View.INVISIBLE
        findViewById<Button>(ImageResIds.btnContinueReview).visibility = View.INVISIBLE
        findViewById<Button>(ImageResIds.btnContinueReview).typeface = fontTypeface
        findViewById<ImageButton>(ImageResIds.btnReviewSound).setOnClickListener(this)
        findViewById<Button>(ImageResIds.btnContinueReview).setOnClickListener(this)

        // The character's sound plays at once, before the box appears one second later.
        playCharAudio()

        val self = this
        // The chain runs: a 1000 ms wait, the box drops in (400 ms), bounces 200 ms plus 7
        // repeats, opens, waits 300 ms, then the uppercase rises, followed by the lowercase and
        // the buttons.
        Handler(Looper.getMainLooper()).postDelayed({ self.animateMagicBoxIn(self) }, 1000)
    }

    private fun animateMagicBoxIn(self: ABCScenesForm) {
        // onStart makes the box visible just as it starts to drop. onEnd hands over to
        // bounceMagicBox, so each step starts only after the previous animation has ended.
        YoYo.with(Techniques.BounceInDown).pivot(Float.MAX_VALUE, Float.MAX_VALUE).interpolate(AccelerateDecelerateInterpolator()).delay(0).duration(400.toLong()).repeat(0).onStart(YoYo.AnimatorCallback { showMagicBoxImage(self, it) }).onEnd(YoYo.AnimatorCallback { bounceMagicBox(self, it) }).playOn(self.imgMagicBox)
    }

    private fun showMagicBoxImage(self: ABCScenesForm, animator: Animator) {
        self.imgMagicBox.visibility = View.VISIBLE
    }

    private fun bounceMagicBox(self: ABCScenesForm, animator: Animator) {
        // repeat(7) plays the 200 ms bounce eight times, about 1.6 s in all, before openMagicBox
        // swaps in the open picture.
        YoYo.with(Techniques.Bounce).pivot(Float.MAX_VALUE, Float.MAX_VALUE).interpolate(AccelerateDecelerateInterpolator()).delay(0).duration(200.toLong()).repeat(7).onEnd(YoYo.AnimatorCallback { openMagicBox(self, it) }).playOn(self.imgMagicBox)
    }

    private fun openMagicBox(self: ABCScenesForm, animator: Animator) {
        loadImageView(self, self.imgMagicBox, DrawableRes.magicBoxOpen)
        Handler(Looper.getMainLooper()).postDelayed({ self.revealUppercaseLetter(self) }, 300)
    }

    private fun revealUppercaseLetter(self: ABCScenesForm) {
        YoYo.with(Techniques.BounceInUp).pivot(Float.MAX_VALUE, Float.MAX_VALUE).interpolate(AccelerateDecelerateInterpolator()).duration(500.toLong()).repeat(0).onStart(YoYo.AnimatorCallback { showReviewText1(self, it) }).onEnd(YoYo.AnimatorCallback { showReviewButtons(self, it) }).playOn(self.txtReviewText1)
    }

    private fun showReviewText1(self: ABCScenesForm, animator: Animator) {
        self.txtReviewText1.visibility = View.VISIBLE
    }

    private fun showReviewButtons(self: ABCScenesForm, animator: Animator) {
        // Letters reveal the lowercase form before the buttons. Numbers skip that step and show
        // the sound and continue buttons straight away.
        if (!self.numberLearning) {
            YoYo.with(Techniques.BounceInUp).pivot(Float.MAX_VALUE, Float.MAX_VALUE).interpolate(AccelerateDecelerateInterpolator()).duration(500.toLong()).repeat(0).onStart(YoYo.AnimatorCallback { showReviewText2(self, it) }).onEnd(YoYo.AnimatorCallback { showContinueButtons(self, it) }).playOn(self.txtReviewText2)
        } else {
            self.findViewById<Button>(ImageResIds.btnContinueReview).visibility = View.VISIBLE
            YoYo.with(Techniques.BounceIn).pivot(Float.MAX_VALUE, Float.MAX_VALUE).interpolate(AccelerateDecelerateInterpolator()).delay(0).duration(800.toLong()).playOn(self.findViewById(ImageResIds.btnContinueReview))
            self.findViewById<ImageButton>(ImageResIds.btnReviewSound).visibility = View.VISIBLE
            YoYo.with(Techniques.BounceIn).pivot(Float.MAX_VALUE, Float.MAX_VALUE).interpolate(AccelerateDecelerateInterpolator()).delay(0).duration(800.toLong()).playOn(self.findViewById(ImageResIds.btnReviewSound))
        }
    }

    private fun showReviewText2(self: ABCScenesForm, animator: Animator) {
        self.txtReviewText2.visibility = View.VISIBLE
    }

    private fun showContinueButtons(self: ABCScenesForm, animator: Animator) {
        // The continue and sound buttons appear only at the end of the chain, so the intro cannot
        // be left before the character has been shown.
        self.findViewById<Button>(ImageResIds.btnContinueReview).visibility = View.VISIBLE
        YoYo.with(Techniques.BounceIn).pivot(Float.MAX_VALUE, Float.MAX_VALUE).interpolate(AccelerateDecelerateInterpolator()).delay(0).duration(800.toLong()).playOn(self.findViewById(ImageResIds.btnContinueReview))
        self.findViewById<ImageButton>(ImageResIds.btnReviewSound).visibility = View.VISIBLE
        YoYo.with(Techniques.BounceIn).pivot(Float.MAX_VALUE, Float.MAX_VALUE).interpolate(AccelerateDecelerateInterpolator()).delay(0).duration(800.toLong()).playOn(self.findViewById(ImageResIds.btnReviewSound))
    }

    // ---------------------------------------------------------------
    // SCENE 1 - Letter Recognition Game
    // ---------------------------------------------------------------
    private fun initScene1Colors() {
        scene1Colors = ArrayList<Int>()
        scene1Colors.add(DrawableRes.btnColor1)
        scene1Colors.add(DrawableRes.btnColor2)
        scene1Colors.add(DrawableRes.btnColor3)
        scene1Colors.add(DrawableRes.btnColor4)
        scene1Colors.add(DrawableRes.btnColor5)
    }

    private fun startScene1() {
        // Child 0 is scene 1.
        viewFlipper.displayedChild = 0
        btnContinue1.visibility = View.INVISIBLE
        textInfo1.text = "TAP ON '${strChar.uppercase()}'"
        textExample1.text = strChar.uppercase()
        if (!numberLearning) {
            // show example word
            textExample2.text = getExampleWord().substring(1)
        } else {
            textExample2.text = ""
        }
        findViewById<Button>(ImageResIds.btnPlayAgain1).visibility = View.INVISIBLE

        // The list is shuffled, given its colours, then shuffled again. The tap order, which is
        // the list order, therefore no longer follows the order in which colours were handed out.
        Collections.shuffle(scene1Buttons)
        setScene1Labels()
        Collections.shuffle(scene1Buttons)

        for (i in 0 until scene1Buttons.size) {
            // Tag 0 marks a button as not yet tapped. handleScene1Click sets it to 1 and ignores
            // buttons that already hold 1.
            scene1Buttons[i].tag = 0
            scene1Buttons[i].visibility = View.INVISIBLE
        }
        // Only the first button is shown. The others appear one at a time, in list order, as each
        // one is tapped.
        scene1Buttons[0].visibility = View.VISIBLE
        bounceView(scene1Buttons[0])
        buttonIndex = 0

        // Example picture for the letter
        if (!numberLearning && normalizeText(strChar) != "a") {
            loadVocabImageSized(this, findViewById(ImageResIds.imgExample1), normalizeText(getExampleWord()).replace(" ", ""), 200, 200)
        } else {
            loadResizedImage(this, findViewById(ImageResIds.imgExample1), DrawableRes.exampleDefault, 200, 200)
        }
    }

    /**
     * Every button shows the same uppercase character and differs only in colour. Colours come
     * from scene1Colors by position after a shuffle.
     */
    private fun setScene1Labels() {
        Collections.shuffle(scene1Colors)
        var i = 0
        for (b in scene1Buttons) {
            b.text = strChar.uppercase()
            b.setBackgroundResource(scene1Colors[i])
            i++
        }
    }

    private fun bounceView(v: View) {
        // Repeats forever on the button that is waiting to be tapped, to draw the child's eye to
        // it.
        YoYo.with(Techniques.Bounce).pivot(Float.MAX_VALUE, Float.MAX_VALUE).interpolate(AccelerateDecelerateInterpolator()).delay(0).duration(1500.toLong()).repeat(YoYo.INFINITE).playOn(v)
    }

    // ---------------------------------------------------------------
    // SCENE 2 - Find the Letter (Boxes)
    // ---------------------------------------------------------------
    private fun startScene2() {
        // Child 1 is scene 2. Each entry through here rebuilds the chest list and resets the
        // score, while play-again goes through restartScene2, which keeps the list.
        viewFlipper.displayedChild = 1
        correctCount = 0
        scene2Boxes = ArrayList<BoxViews>()
        scene2Boxes.add(BoxViews(findViewById(ImageResIds.btnChest1), findViewById(ImageResIds.txtChest1)))
        scene2Boxes.add(BoxViews(findViewById(ImageResIds.btnChest2), findViewById(ImageResIds.txtChest2)))
        scene2Boxes.add(BoxViews(findViewById(ImageResIds.btnChest3), findViewById(ImageResIds.txtChest3)))
        scene2Boxes.add(BoxViews(findViewById(ImageResIds.btnChest4), findViewById(ImageResIds.txtChest4)))
        findViewById<ImageButton>(ImageResIds.btnChest1).setOnClickListener(this)
        findViewById<ImageButton>(ImageResIds.btnChest2).setOnClickListener(this)
        findViewById<ImageButton>(ImageResIds.btnChest3).setOnClickListener(this)
        findViewById<ImageButton>(ImageResIds.btnChest4).setOnClickListener(this)
        loadResizedImage(this, findViewById(ImageResIds.imgScene2Mascot), DrawableRes.scene2Mascot, 200, 200)
        setupScene2()
    }

    private fun setupScene2() {
        scene2Chars = ArrayList<String>()
        textInfo2.text = "FIND THE CHEST '${normalizeText(strChar)}'"
        findViewById<Button>(ImageResIds.btnContinue2).visibility = View.INVISIBLE
        findViewById<Button>(ImageResIds.btnPlayAgain2).visibility = View.INVISIBLE
        // Closed pictures and tag 0 come first, so every chest of the new round can be tapped
        // once.
        setupScene2Boxes()
        answered = false
        // The target goes in first, so the loop below only has to add three others.
        scene2Chars.add(normalizeText(strChar))
        val list: ArrayList<String>
        if (!numberLearning) {
            list = ArrayList<String>(listOf(*alphabet))
        } else {
            list = ArrayList<String>(listOf(*digits))
        }
        Collections.shuffle(list)
        var added = 0
        var idx = 0
        // Walks the shuffled pool and adds each character whose normalized form is not yet in the
        // list, stopping once three have been added.
        while (idx < list.size && added < 3) {
            if (!scene2Chars.contains(normalizeText(list[idx]))) {
                scene2Chars.add(normalizeText(list[idx]))
                ++added
            }
            ++idx
        }
        // Shuffled so that the target's chest changes place from round to round.
        Collections.shuffle(scene2Chars)

        // Each of the four chests takes the label at its own index. All of them start hidden for
        // the entrance animation.
        for (s in 0 until scene2Boxes.size) {
            scene2Boxes[s].text.text = scene2Chars[s]
            scene2Boxes[s].button.visibility = View.INVISIBLE
            scene2Boxes[s].text.visibility = View.INVISIBLE
        }

        val self = this
        // Starts a chain in which each chest's onEnd shows its label and brings in the next chest.
        // They enter from the left and right in turn, 300 ms each, and the chain ends at chest 4.
        YoYo.with(Techniques.BounceInLeft).pivot(Float.MAX_VALUE, Float.MAX_VALUE).interpolate(AccelerateDecelerateInterpolator()).delay(0).duration(300.toLong()).repeat(0).onStart(YoYo.AnimatorCallback { showBox1Image(self, it) }).onEnd(YoYo.AnimatorCallback { revealBox1Text(self, it) }).playOn(scene2Boxes[0].button)
    }

    private fun showBox1Image(self: ABCScenesForm, animator: Animator) {
        self.scene2Boxes[0].button.visibility = View.VISIBLE
    }

    private fun revealBox1Text(self: ABCScenesForm, animator: Animator) {
        self.scene2Boxes[0].text.visibility = View.VISIBLE
        YoYo.with(Techniques.BounceInRight).pivot(Float.MAX_VALUE, Float.MAX_VALUE).interpolate(AccelerateDecelerateInterpolator()).delay(0).duration(300.toLong()).repeat(0).onStart(YoYo.AnimatorCallback { showBox2Image(self, it) }).onEnd(YoYo.AnimatorCallback { revealBox2Text(self, it) }).playOn(self.scene2Boxes[1].button)
    }

    private fun showBox2Image(self: ABCScenesForm, animator: Animator) {
        self.scene2Boxes[1].button.visibility = View.VISIBLE
    }

    private fun revealBox2Text(self: ABCScenesForm, animator: Animator) {
        self.scene2Boxes[1].text.visibility = View.VISIBLE
        YoYo.with(Techniques.BounceInLeft).pivot(Float.MAX_VALUE, Float.MAX_VALUE).interpolate(AccelerateDecelerateInterpolator()).delay(0).duration(300.toLong()).repeat(0).onStart(YoYo.AnimatorCallback { showBox3Image(self, it) }).onEnd(YoYo.AnimatorCallback { revealBox3Text(self, it) }).playOn(self.scene2Boxes[2].button)
    }

    private fun showBox3Image(self: ABCScenesForm, animator: Animator) {
        self.scene2Boxes[2].button.visibility = View.VISIBLE
    }

    private fun revealBox3Text(self: ABCScenesForm, animator: Animator) {
        self.scene2Boxes[2].text.visibility = View.VISIBLE
        YoYo.with(Techniques.BounceInRight).pivot(Float.MAX_VALUE, Float.MAX_VALUE).interpolate(AccelerateDecelerateInterpolator()).delay(0).duration(300.toLong()).repeat(0).onStart(YoYo.AnimatorCallback { showBox4Image(self, it) }).onEnd(YoYo.AnimatorCallback { revealBox4Text(self, it) }).playOn(self.scene2Boxes[3].button)
    }

    private fun showBox4Image(self: ABCScenesForm, animator: Animator) {
        self.scene2Boxes[3].button.visibility = View.VISIBLE
    }

    private fun revealBox4Text(self: ABCScenesForm, animator: Animator) {
        self.scene2Boxes[3].text.visibility = View.VISIBLE
    }

    // ---------------------------------------------------------------
    // SCENE 2 click handler
    // ---------------------------------------------------------------
    private fun handleScene2Box(index: Int) {
        // Tag 1 means this chest was already opened in this round, so a second tap does nothing.
        // setupScene2Boxes resets the tags for the next round.
        if (scene2Boxes[index].button.tag.toString().toInt() == 1) return
        // The tag is set before the answered check, so a tap after the round is won still marks
        // that chest but plays nothing.
        scene2Boxes[index].button.tag = 1
        if (answered) return

        // The label is read now and compared when the pulse ends, that is after 16 plays of 100 ms
        // each (15 repeats).
        val selectedChar = scene2Boxes[index].text.text.toString()
        val self = this

        YoYo.with(Techniques.Pulse).pivot(Float.MAX_VALUE, Float.MAX_VALUE).interpolate(AccelerateDecelerateInterpolator()).delay(0).duration(100.toLong()).repeat(15).withListener(object : Animator.AnimatorListener {
            override fun onAnimationCancel(p0: Animator) {}
            override fun onAnimationRepeat(p0: Animator) {}
            override fun onAnimationStart(p0: Animator) {}
            override fun onAnimationEnd(p0: Animator) {
                val expectedChar = normalizeText(self.strChar)
                val clickedChar = normalizeText(selectedChar)
                // Both sides go through normalizeText, the same way the labels were built in
                // setupScene2.
                if (expectedChar == clickedChar) {
                    ++self.correctCount
                    YoYo.with(Techniques.Wave).pivot(Float.MAX_VALUE, Float.MAX_VALUE).interpolate(AccelerateDecelerateInterpolator()).delay(0).duration(500.toLong()).repeat(0).playOn(self.findViewById(ImageResIds.imgScene2Mascot))
                    loadButtonImage(self, self.scene2Boxes[index].button, DrawableRes.chestOpenCorrect, 150, 150)
                    YoYo.with(Techniques.Wave).pivot(Float.MAX_VALUE, Float.MAX_VALUE).interpolate(AccelerateDecelerateInterpolator()).delay(0).duration(500.toLong()).repeat(0).playOn(self.scene2Boxes[index].button)
                    // This blocks the other chests until setupScene2 clears it for the next round.
                    self.answered = true
                    // false shows the praise word without its own clip, because the character's
                    // sound plays on the next line.
                    self.textInfo2.text = self.getPraiseText(false)
                    self.playCharAudio()
                    val konfetti = self.findViewById<KonfettiView>(ImageResIds.konfettiScene2)
                    val parent = self.scene2Boxes[index].button.parent as RelativeLayout
                    showConfetti(self, konfetti, parent)
                    // Six correct rounds finish the scene. Before that, a new round is set up two
                    // seconds later, with the chests reshuffled.
                    if (self.correctCount >= 6) {
                        self.textInfo2.text = "COMPLETED"
                        // Continue and play-again appear three seconds after the celebration
                        // starts.
                        Handler().postDelayed({
                            self.findViewById<Button>(ImageResIds.btnContinue2).visibility = View.VISIBLE
                            self.findViewById<Button>(ImageResIds.btnPlayAgain2).visibility = View.VISIBLE
                        }, 3000)
                        self.player = MediaPlayer.create(self, StringResIds.soundCompleted)
                        prepareMediaPlayer(self.player)
                        celebrateLong(self.findViewById<KonfettiView>(ImageResIds.konfettiScene2))
                        self.showCongratulation(2)
                    } else {
                        Handler().postDelayed({ self.setupScene2() }, 2000)
                    }
                } else {
                    // A wrong chest stays open with tag 1 and answered stays false, so the child
                    // can go on trying the other chests.
                    loadButtonImage(self, self.scene2Boxes[index].button, DrawableRes.chestOpenWrong, 150, 150)
                    self.textInfo2.text = "WRONG - TRY AGAIN"
                    self.player = MediaPlayer.create(self, StringResIds.soundWrong)
                    prepareMediaPlayer(self.player)
                }
            }
        }).playOn(scene2Boxes[index].button)
    }

    /**
     * Maps the normalized letter to the word used for the example text and picture. Number mode
     * and any letter not listed give an empty string.
     */
    private fun getExampleWord(): String {
        if (numberLearning) return ""
        val c = normalizeText(strChar)
        return if (c == "a") "ANT" else if (c == "b") "BEE" else if (c == "c") "CAT" else if (c == "d") "DOG" else if (c == "e") "ELEPHANT" else if (c == "f") "FROG" else if (c == "g") "GIRAFFE" else if (c == "h") "HIPPO" else if (c == "i") "ICE CREAM" else if (c == "j") "JELLYFISH" else if (c == "k") "KANGAROO" else if (c == "l") "LION" else if (c == "m") "MONKEY" else if (c == "n") "NURSE" else if (c == "o") "OWL" else if (c == "p") "PRINCESS" else if (c == "q") "QUEEN" else if (c == "r") "RABBIT" else if (c == "s") "STRAWBERRY" else if (c == "t") "TURTLE" else if (c == "u") "UMBRELLA" else if (c == "v") "VAMPIRE" else if (c == "w") "WOLF" else if (c == "x") "XYLOPHONE" else if (c == "y") "YOGHURT" else if (c == "z") "ZEBRA" else if (c == "ñ") "NURSE" else ""
    }

    private fun setupScene2Boxes() {
        // Every round begins with four closed chests at 150 by 150.
        loadButtonImage(this, scene2Boxes[0].button, DrawableRes.chestClosed, 150, 150)
        loadButtonImage(this, scene2Boxes[1].button, DrawableRes.chestClosed, 150, 150)
        loadButtonImage(this, scene2Boxes[2].button, DrawableRes.chestClosed, 150, 150)
        loadButtonImage(this, scene2Boxes[3].button, DrawableRes.chestClosed, 150, 150)
        for (b in scene2Boxes) {
            b.button.tag = 0
        }
    }

    /**
     * Picks one of seven words with randomInRange(0, 6). When playSound is true it also plays the
     * matching clip through player. Any value outside 0 to 6 returns AMAZING with no sound.
     */
    private fun getPraiseText(playSound: Boolean): String {
        when (randomInRange(0, 6)) {
            0 -> {
                if (playSound) {
                    player = MediaPlayer.create(this, StringResIds.soundAmazing)
                    prepareMediaPlayer(player)
                }
                return "AMAZING"
            }
            1 -> {
                if (playSound) {
                    player = MediaPlayer.create(this, StringResIds.soundWellDone)
                    prepareMediaPlayer(player)
                }
                return "WELL-DONE"
            }
            2 -> {
                if (playSound) {
                    player = MediaPlayer.create(this, StringResIds.soundCorrect)
                    prepareMediaPlayer(player)
                }
                return "CORRECT"
            }
            3 -> {
                if (playSound) {
                    player = MediaPlayer.create(this, StringResIds.soundGood)
                    prepareMediaPlayer(player)
                }
                return "GOOD"
            }
            4 -> {
                if (playSound) {
                    player = MediaPlayer.create(this, StringResIds.soundAwesome)
                    prepareMediaPlayer(player)
                }
                return "AWESOME"
            }
            5 -> {
                if (playSound) {
                    player = MediaPlayer.create(this, StringResIds.soundNice)
                    prepareMediaPlayer(player)
                }
                return "NICE"
            }
            6 -> {
                if (playSound) {
                    player = MediaPlayer.create(this, StringResIds.soundWonderful)
                    prepareMediaPlayer(player)
                }
                return "WONDERFUL"
            }
            else -> return "AMAZING"
        }
    }

    // ---------------------------------------------------------------
    // SCENE 3 - Word Matching Quiz
    // ---------------------------------------------------------------
    private fun buildScene3Vocab() {
        // Entries 0 to 5 are each paired with one of entries 6 to 11 in shuffled order, which
        // gives six questions of two words each. The quiz file must hold at least twelve entries,
        // or the index lookup throws.
        scene3VocabList = ArrayList<VocabSet>()
        val entries = loadQuizFile(this, "abc_scene3_${normalizeText(strChar)}.txt")
        val shuffled = ArrayList<VocabEntry>()
        for (i in 6 until 12) shuffled.add(entries[i])
        Collections.shuffle(shuffled)
        for (i in 0 until 6) {
            scene3VocabList.add(VocabSet(arrayListOf(entries[i], shuffled[i])))
        }
        // The questions are shuffled as well, so their order changes on each play.
        Collections.shuffle(scene3VocabList)
    }

    private fun advanceScene3() {
        ++scene3Index
        if (scene3Index < scene3VocabList.size) {
            answered = false
            findViewById<Button>(ImageResIds.btnContinue3).visibility = View.INVISIBLE
            findViewById<Button>(ImageResIds.btnPlayAgain3).visibility = View.INVISIBLE
            relScene3Result.visibility = View.INVISIBLE
            val vocabObjects = scene3VocabList[scene3Index].vocabList
            Collections.shuffle(vocabObjects)
            // scene3Pictures is never filled, so this step cannot go on
            scene3Pictures[0]
            throw NullPointerException()
        } else {
            // Past the last question the scene ends. The buttons slide in after 3 s, the completed
            // sound plays and congratulation image 1 is shown.
            textScene3Result.text = "COMPLETED"
            Handler().postDelayed(object : Runnable {
                override fun run() {
                    YoYo.with(Techniques.BounceInRight).pivot(Float.MAX_VALUE, Float.MAX_VALUE).interpolate(AccelerateDecelerateInterpolator()).delay(0).duration(1000.toLong()).repeat(0).onStart(YoYo.AnimatorCallback { showContinue3Button(this@ABCScenesForm, it) }).playOn(findViewById<Button>(ImageResIds.btnContinue3))
                    YoYo.with(Techniques.BounceInLeft).pivot(Float.MAX_VALUE, Float.MAX_VALUE).interpolate(AccelerateDecelerateInterpolator()).delay(0).duration(1000.toLong()).repeat(0).onStart(YoYo.AnimatorCallback { showPlayAgain3Button(this@ABCScenesForm, it) }).playOn(findViewById<Button>(ImageResIds.btnPlayAgain3))
                }
            }, 3000)
            player = MediaPlayer.create(this, StringResIds.soundCompleted) // completed sound
            prepareMediaPlayer(player)
            val celebrate = findViewById<KonfettiView>(ImageResIds.konfettiScene3)
            celebrateLong(celebrate)
            showCongratulation(1)
        }
    }

    private fun showContinue3Button(self: ABCScenesForm, animator: Animator) {
        self.findViewById<Button>(ImageResIds.btnContinue3).visibility = View.VISIBLE
    }

    private fun showPlayAgain3Button(self: ABCScenesForm, animator: Animator) {
        self.findViewById<Button>(ImageResIds.btnPlayAgain3).visibility = View.VISIBLE
    }

    private fun checkScene3Answer(selectedText: String) {
        if (answered) return
        // Both sides are trimmed and lowercased before the contains test, so for the target b the
        // word BEE counts as right.
        val chosenWord = selectedText.trim().lowercase()
        val target = strChar.trim().lowercase()

        if (chosenWord.contains(target)) {
            answered = true
            relScene3Result.setBackgroundResource(DrawableRes.resultCorrect)
            textScene3Result.text = selectedText
            getPraiseText(true)
        } else {
            // After a wrong answer answered stays false, so the other word can still be picked.
            answered = false
            relScene3Result.setBackgroundResource(DrawableRes.resultWrong)
            textScene3Result.text = "WRONG - TRY AGAIN"
            player = MediaPlayer.create(this, StringResIds.soundWrongScene3)
            prepareMediaPlayer(player)
        }
        YoYo.with(Techniques.BounceInLeft).pivot(Float.MAX_VALUE, Float.MAX_VALUE).interpolate(AccelerateDecelerateInterpolator()).delay(0).duration(800.toLong()).repeat(0).withListener(object : Animator.AnimatorListener {
            override fun onAnimationCancel(p0: Animator) {}
            override fun onAnimationStart(p0: Animator) { Handler().post { relScene3Result.visibility = View.VISIBLE } }
            override fun onAnimationRepeat(p0: Animator) {}
            // Only a right answer moves on, two seconds after the result box has bounced in.
            override fun onAnimationEnd(p0: Animator) { if (answered) Handler().postDelayed({ advanceScene3() }, 2000) }
        }).playOn(relScene3Result)
    }

    // ---------------------------------------------------------------
    // SCENE 4 - Find Character Among Decoys
    // ---------------------------------------------------------------
    private fun startScene4() {
        // Child 3 is scene 4. answered and correctCount are reset because other scenes use them
        // too.
        viewFlipper.displayedChild = 3
        answered = false
        correctCount = 0
        findViewById<Button>(ImageResIds.btnContinue4).visibility = View.GONE
        findViewById<Button>(ImageResIds.btnPlayAgain4).visibility = View.GONE
        gridScene4 = findViewById(ImageResIds.gridScene4)
        if (!numberLearning) {
            textInfo4.text = "Find the letter '${strChar.lowercase()}'"
        } else {
            textInfo4.text = "Find the number '$strChar'"
        }
        scene4Gems = ArrayList<View>()
        scene4Gems.add(findViewById(ImageResIds.imgGem1))
        scene4Gems.add(findViewById(ImageResIds.imgGem2))
        scene4Gems.add(findViewById(ImageResIds.imgGem3))
        scene4Gems.add(findViewById(ImageResIds.imgGem4))
        scene4Gems.add(findViewById(ImageResIds.imgGem5))
        scene4Gems.add(findViewById(ImageResIds.imgGem6))
        scene4Gems.add(findViewById(ImageResIds.imgGem7))
        // All seven gems start empty and fill one by one, in order, as correct cells are found.
        for (i in 0 until scene4Gems.size) {
            loadResizedImage(this, scene4Gems[i] as ImageView, DrawableRes.gemEmpty, 100, 100)
        }
        buildScene4Data()
        val layoutRes = LayoutResIds.itemScene4Char
        // A new adapter over the new data replaces the old one, so play-again shows a fresh,
        // reshuffled grid.
        scene4GridAdapter = CharGridAdapter(this, layoutRes, scene4Data)
        gridScene4.adapter = scene4GridAdapter
    }

    private fun buildScene4Data() {
        scene4Data = ArrayList<CharItem>()
        val chars: ArrayList<String>
        if (!numberLearning) {
            chars = ArrayList<String>(listOf(*alphabet))
        } else {
            chars = ArrayList<String>(listOf(*digits))
        }
        Collections.shuffle(chars)

        // Add correct character occurrences (7 total)
        for (i in 0 until 7) {
            // Seven copies of the target, one for each gem. Their state marks which of them have
            // been found.
            scene4Data.add(CharItem(strChar.lowercase(), 0))
        }
        // Add 28 decoys, cycling through the shuffled characters
        var i = -1
        var count = 0
        // Cycles through the shuffled pool, wrapping to 0 at the end and skipping the target,
        // until 28 decoys are in. With 25 other letters that is one full pass plus 3. With 9 other
        // digits each appears three times and one digit four times.
        while (true) {
            i++
            if (i >= chars.size) i = 0
            if (!chars[i].equals(strChar, ignoreCase = true)) {
                scene4Data.add(CharItem(chars[i].lowercase(), 0))
                ++count
                if (count >= 28) break
            }
        }
        // 35 cells in all, shuffled so the seven targets are scattered across the grid.
        Collections.shuffle(scene4Data)
    }

    private fun onScene4CharClicked(view: View) {
        val textView = view as TextView
        // The tag is the position that getView set on this TextView.
        val position = textView.tag as Int
        // The rubber band plays on every tap, even after the scene is finished.
        YoYo.with(Techniques.RubberBand).pivot(Float.MAX_VALUE, Float.MAX_VALUE).interpolate(AccelerateDecelerateInterpolator()).delay(0).duration(500.toLong()).repeat(0).playOn(textView)
        if (answered) return
        // A right cell has text equal to strChar, ignoring case, and has not been found yet. A
        // found cell tapped again falls through to the wrong sound.
        if (textView.text.toString().equals(strChar, ignoreCase = true) && scene4Data[position].state == 0) {
            correctCount++
            textView.setTextColor(Color.YELLOW)
            scene4Data[position].state = 1
            // After the increment correctCount counts from 1, so the first find fills gem 0 and
            // the seventh fills gem 6.
            loadResizedImage(this, scene4Gems[correctCount - 1] as ImageView, DrawableRes.gemFilled, 100, 100)
            YoYo.with(Techniques.BounceInDown).pivot(Float.MAX_VALUE, Float.MAX_VALUE).interpolate(AccelerateDecelerateInterpolator()).delay(0).duration(700.toLong()).repeat(0).playOn(scene4Gems[correctCount - 1])
            // Seven finds, the size of scene4Gems, finish the scene and lock the grid through
            // answered.
            if (correctCount >= scene4Gems.size) {
                answered = true
                Handler().postDelayed({
                    findViewById<Button>(ImageResIds.btnContinue4).visibility = View.VISIBLE
                    findViewById<Button>(ImageResIds.btnPlayAgain4).visibility = View.VISIBLE
                }, 3000)
                textInfo4.text = "COMPLETED"
                player = MediaPlayer.create(this, StringResIds.soundCompleted)
                prepareMediaPlayer(player)
                celebrateLong(findViewById<KonfettiView>(ImageResIds.konfettiScene4))
                YoYo.with(Techniques.Swing).pivot(Float.MAX_VALUE, Float.MAX_VALUE).interpolate(AccelerateDecelerateInterpolator()).delay(0).duration(800.toLong()).repeat(0).playOn(findViewById(ImageResIds.imgScene4Mascot))
                showCongratulation(3)
                return
            }
            // Finds before the seventh repeat the character's sound as praise.
            playCharAudio()
            return
        }
        player = MediaPlayer.create(this, StringResIds.soundWrong)
        prepareMediaPlayer(player)
    }

    // ---------------------------------------------------------------
    // Scene transitions
    // ---------------------------------------------------------------
    private fun restartScene1() {
        // Same as startScene1 except for the example texts and picture, which keep what the first
        // start set.
        viewFlipper.displayedChild = 0
        textInfo1.text = "TAP ON '${strChar.uppercase()}'"
        btnContinue1.visibility = View.INVISIBLE
        findViewById<Button>(ImageResIds.btnPlayAgain1).visibility = View.INVISIBLE

        Collections.shuffle(scene1Buttons)
        setScene1Labels()
        Collections.shuffle(scene1Buttons)
        for (i in 0 until scene1Buttons.size) {
            scene1Buttons[i].visibility = View.INVISIBLE
            scene1Buttons[i].tag = 0
        }
        scene1Buttons[0].visibility = View.VISIBLE
        bounceView(scene1Buttons[0])
        buttonIndex = 0
    }

    private fun restartScene2() {
        viewFlipper.displayedChild = 1
        correctCount = 0
        setupScene2()
    }

    /**
     * correctCount is cleared here as well, since it is shared with scenes 2 and 4.
     */
    private fun restartScene3() {
        correctCount = 0
        buildScene3Vocab()
        // -1 lets the increment in advanceScene3 land on question 0.
        scene3Index = -1
        advanceScene3()
    }

    override fun onClick(v: View) {
        val viewId = v.id
        if (viewId == ImageResIds.btnBack || viewId == ImageResIds.relBack) {
            exitActivity()
        } else if (viewId == ImageResIds.btnScene1Char1 || viewId == ImageResIds.btnScene1Char2 || viewId == ImageResIds.btnScene1Char3 || viewId == ImageResIds.btnScene1Char4 || viewId == ImageResIds.btnScene1Char5) {
            handleScene1Click(v as TextView)
        } else if (viewId == ImageResIds.btnContinue1) {
            // currentScene is set for the interstitial callback, but this path goes through the
            // monkey transition, which starts scene 2 itself.
            currentScene = 2
            playMonkeyAnimation(2)
        } else if (viewId == ImageResIds.btnChest1) {
            handleScene2Box(0)
        } else if (viewId == ImageResIds.btnChest2) {
            handleScene2Box(1)
        } else if (viewId == ImageResIds.btnChest3) {
            handleScene2Box(2)
        } else if (viewId == ImageResIds.btnChest4) {
            handleScene2Box(3)
        } else if (viewId == ImageResIds.btnContinue2) {
            if (strChar.equals("x", ignoreCase = true) || strChar.equals("y", ignoreCase = true) || strChar.equals("z", ignoreCase = true)) {
                currentScene = 4
                if (interstitialAd != null) {
                    showInterstitialAd()
                    return
                }
                startScene4()
                return
            }
            // When an interstitial is ready, scene 4 starts from the ad's dismiss callback;
            // otherwise it starts here.
            currentScene = 4
            if (interstitialAd != null) {
                showInterstitialAd()
                return
            }
            startScene4()
        } else if (viewId == ImageResIds.btnScene3Choice1) {
            // Ignores taps once every question has been answered, when scene3Index equals the list
            // size.
            if (scene3Index >= scene3VocabList.size) return
            checkScene3Answer(scene3VocabList[scene3Index].vocabList[0].word)
        } else if (viewId == ImageResIds.btnScene3Choice2) {
            if (scene3Index >= scene3VocabList.size) return
            checkScene3Answer(scene3VocabList[scene3Index].vocabList[1].word)
        } else if (viewId == ImageResIds.btnScene3Audio1) {
            // Play first question audio
            if (scene3Index >= scene3VocabList.size) return
            // A new player for each tap replaces the previous one in player.
            player = MediaPlayer()
            val audioFile = scene3VocabList[scene3Index].vocabList[0].audioFile
            playAudioFile(this, audioFile, player)
        } else if (viewId == ImageResIds.btnScene3Audio2) {
            // Play second question audio
            if (scene3Index >= scene3VocabList.size) return
            player = MediaPlayer()
            val audioFile = scene3VocabList[scene3Index].vocabList[1].audioFile
            playAudioFile(this, audioFile, player)
        } else if (viewId == ImageResIds.btnContinue3) {
            currentScene = 4
            if (interstitialAd != null) {
                showInterstitialAd()
                return
            }
            startScene4()
        } else if (viewId == ImageResIds.btnContinue4) {
            startFrogScene()
        } else if (viewId == ImageResIds.btnPlayAgain4) {
            startScene4()
        } else if (viewId == ImageResIds.btnPlayAgain3) {
            restartScene3()
        } else if (viewId == ImageResIds.btnPlayAgain2) {
            restartScene2()
        } else if (viewId == ImageResIds.btnPlayAgain1) {
            restartScene1()
        } else if (viewId == ImageResIds.btnGift1 || viewId == ImageResIds.btnGift2 || viewId == ImageResIds.btnGift3) {
            // The gift buttons carry their index 0 to 2 in the tag, set by setupAwardViews.
            val giftIndex = v.tag.toString().toInt()
            awardBonus(giftIndex)
        } else if (viewId == ImageResIds.btnReviewSound) {
            playCharAudio()
            YoYo.with(Techniques.Bounce).pivot(Float.MAX_VALUE, Float.MAX_VALUE).interpolate(AccelerateDecelerateInterpolator()).delay(0).duration(800.toLong()).playOn(txtReviewText1)
            YoYo.with(Techniques.Bounce).pivot(Float.MAX_VALUE, Float.MAX_VALUE).interpolate(AccelerateDecelerateInterpolator()).delay(0).duration(800.toLong()).playOn(txtReviewText2)
        } else if (viewId == ImageResIds.btnContinueReview) {
            // When the transition ends, onMonkeyOut starts scene 1.
            playMonkeyAnimation(1)
        } else if (viewId == ImageResIds.btnContinueAward) {
            // Go to congratulations form
            if (numberLearning) {
                // In number mode the number is recorded, once, before the completion screen opens.
                if (!UserPreferences.getNumbers(this).contains(",$strChar,")) appendNumber(this, strChar)
            } else if (level > UserPreferences.getAbcCourse(this)) {
                // The letter's place in the alphabet (the map's level) marks it passed on the map.
                UserPreferences.setAbcCourse(this, level)
            }
            // The completion screen is opened with NO_HISTORY. This activity itself is not
            // finished here.
            val intent = Intent(this, CongratCompletionForm::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
            intent.putExtra("course_type", 0)
            intent.putExtra("course_title", strChar)
            startActivity(intent)
        } else if (viewId == ImageResIds.btnLevel4Leaf1) {
            // All twelve leaf ids go to the same handler, which only reacts to the leaf tagged as
            // correct.
            onFrogLeafTapped(v)
        } else if (viewId == ImageResIds.btnLevel4Leaf2) {
            onFrogLeafTapped(v)
        } else if (viewId == ImageResIds.btnLevel4Leaf3) {
            onFrogLeafTapped(v)
        } else if (viewId == ImageResIds.btnLevel1Leaf1) {
            onFrogLeafTapped(v)
        } else if (viewId == ImageResIds.btnLevel1Leaf2) {
            onFrogLeafTapped(v)
        } else if (viewId == ImageResIds.btnLevel1Leaf3) {
            onFrogLeafTapped(v)
        } else if (viewId == ImageResIds.btnLevel2Leaf1) {
            onFrogLeafTapped(v)
        } else if (viewId == ImageResIds.btnLevel2Leaf2) {
            onFrogLeafTapped(v)
        } else if (viewId == ImageResIds.btnLevel2Leaf3) {
            onFrogLeafTapped(v)
        } else if (viewId == ImageResIds.btnLevel3Leaf1) {
            onFrogLeafTapped(v)
        } else if (viewId == ImageResIds.btnLevel3Leaf2) {
            onFrogLeafTapped(v)
        } else if (viewId == ImageResIds.btnLevel3Leaf3) {
            onFrogLeafTapped(v)
        } else if (viewId == ImageResIds.btnPlayAgainFrog) {
            restartFrogScene()
        } else if (viewId == ImageResIds.btnContinueFrog) {
            // The frog scene's continue button leads to the gift award.
            setupAwardViews()
        }
    }

    private fun handleScene1Click(view: TextView) {
        // Tag 1 means this button was already tapped, so a second tap is ignored while it zooms
        // out.
        if (view.tag.toString().toInt() == 1) return
        view.tag = 1
        playCharAudio()
        YoYo.with(Techniques.Swing).pivot(Float.MAX_VALUE, Float.MAX_VALUE).interpolate(AccelerateDecelerateInterpolator()).delay(0).duration(1200.toLong()).repeat(0).playOn(findViewById(ImageResIds.imgExample1))
        YoYo.with(Techniques.ZoomOutUp).pivot(Float.MAX_VALUE, Float.MAX_VALUE).interpolate(AccelerateDecelerateInterpolator()).delay(0).duration(1000.toLong()).repeat(0).withListener(object : Animator.AnimatorListener {
            override fun onAnimationCancel(p0: Animator) {}
            override fun onAnimationRepeat(p0: Animator) {}
            override fun onAnimationStart(p0: Animator) {}
            // Runs after the 1 s zoom, so the next button appears only once the tapped one has
            // gone.
            override fun onAnimationEnd(p0: Animator) {
                // Hide the tapped button and show the next one
                view.visibility = View.INVISIBLE
                buttonIndex++
                if (buttonIndex < scene1Buttons.size) {
                    scene1Buttons[buttonIndex].visibility = View.VISIBLE
                    bounceView(scene1Buttons[buttonIndex])
                } else {
                    // After the fifth button the scene is complete and both of its buttons appear.
                    textInfo1.text = "COMPLETED"
                    btnContinue1.visibility = View.VISIBLE
                    findViewById<Button>(ImageResIds.btnPlayAgain1).visibility = View.VISIBLE
                }
            }
        }).playOn(view)
        // One of the three congratulation images, picked at random, pops up on every tap.
        // showCongratulation ignores the call while that image is still on screen.
        showCongratulation(randomInRange(1, 3))
    }

    private fun onFrogLeafTapped(v: View) {
        // Tags come from assignButtonLabels: 1 for the leaf with the target character, 0
        // otherwise. A tap on any other leaf does nothing.
        if (v.tag == 1) {
            // correct. The leaf is disabled at once so a second quick tap cannot advance again.
            v.isEnabled = false
            correctLeaf.visibility = View.VISIBLE
            val location = IntArray(2)
            v.getLocationOnScreen(location)
            val lp = correctLeaf.layoutParams as RelativeLayout.LayoutParams
            // The highlight leaf is placed at the tapped leaf's screen position, raised by the
            // leaf's height, using margins in its parent.
            lp.leftMargin = location[0]
            lp.topMargin = location[1] - v.height
            correctLeaf.layoutParams = lp
            YoYo.with(Techniques.Bounce).pivot(Float.MAX_VALUE, Float.MAX_VALUE).interpolate(AccelerateDecelerateInterpolator()).duration(400.toLong()).playOn(correctLeaf)
            playCharAudio()
            bounceFrog(frogJump, v)
            val self = this
            // The next row is labelled 2.2 s after the tap, once the frog has moved, about 1 s in.
            Handler(Looper.getMainLooper()).postDelayed({ self.advanceFrogJump(self) }, 2200)
        }
    }

    private fun bounceFrog(frog: View, leaf: View) {
        // The frog bounces in place (200 ms, 5 repeats) while the move itself is scheduled one
        // second later.
        YoYo.with(Techniques.Bounce).pivot(Float.MAX_VALUE, Float.MAX_VALUE).interpolate(AccelerateDecelerateInterpolator()).delay(0).duration(200.toLong()).repeat(5).playOn(frog)
        val self = this
        Handler(Looper.getMainLooper()).postDelayed({ self.waitForLayout(frog, leaf, self) }, 1000)
    }

    private fun waitForLayout(frog: View, leaf: View, self: ABCScenesForm) {
        // The move waits for the next pre-draw pass, so the leaf's screen position is read from a
        // tree that has been laid out.
        val vto = frog.viewTreeObserver
        vto.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
            override fun onPreDraw(): Boolean {
                // The listener removes itself first, so the move happens once rather than on every
                // frame.
                frog.viewTreeObserver.removeOnPreDrawListener(this)
                // Move the frog onto the target leaf
                val location = IntArray(2)
                leaf.getLocationOnScreen(location)
                val params = frog.layoutParams as RelativeLayout.LayoutParams
                // The start rules are removed so the margins alone place the frog. restartFrogScene
                // adds the rules back and clears the margins.
                params.removeRule(RelativeLayout.CENTER_HORIZONTAL)
                params.removeRule(RelativeLayout.BELOW)
                params.leftMargin = location[0]
                // The top margin is the leaf's top minus its height, which puts the frog just
                // above the leaf, like the highlight in onFrogLeafTapped.
                params.topMargin = location[1] - leaf.height
                frog.layoutParams = params
                // frogLevel names the level just landed on. That row is disabled so it cannot
                // be tapped again, and -1 means the frog reached the goal.
                when (self.frogLevel) {
                    1 -> self.setLevelEnabled(self.frogJumpLevel1, false)
                    2 -> self.setLevelEnabled(self.frogJumpLevel2, false)
                    3 -> self.setLevelEnabled(self.frogJumpLevel3, false)
                    4 -> self.setLevelEnabled(self.frogJumpLevel4, false)
                }
                // At -1 the jumping frog is swapped for the second frog picture, and the result
                // panel with its buttons is shown.
                if (self.frogLevel == -1) {
                    frog.visibility = View.INVISIBLE
                    self.frog2.visibility = View.VISIBLE
                    self.findViewById<RelativeLayout>(ImageResIds.relFrogResult).visibility = View.VISIBLE
                }
                return true
            }
        })
    }

    /**
     * frogLevel goes down from 4 to 1, one row per correct leaf. After row 1, the frog jumps to
     * the goal with frogLevel set to -1.
     */
    private fun advanceFrogJump(self: ABCScenesForm) {
        // Trace: a right leaf in row 4 gives frogLevel 3 and labels row 3, and so on down to row
        // 1. A right leaf in row 1 sets -1 before the goal jump, so the pre-draw step of that jump
        // shows the result.
        val remaining = self.frogLevel
        if (remaining > 1) {
            self.frogLevel = remaining - 1
            self.setupFrogChoices(self.frogLevel)
        } else {
            self.frogLevel = -1
            val leaf = self.findViewById<View>(ImageResIds.imgFrogGoal)
            self.bounceFrog(self.frogJump, leaf)
        }
    }

    // ---------------------------------------------------------------
    // FROG SCENE
    // ---------------------------------------------------------------
    private fun startFrogScene() {
        // Child 6 is the frog scene. Its views and rows are looked up again each time it starts.
        viewFlipper.displayedChild = 6
        frogJump = findViewById(ImageResIds.imgFrogJump)
        frog1Image = findViewById(ImageResIds.imgFrog1)
        frog2 = findViewById(ImageResIds.imgFrog2)
        correctLeaf = findViewById(ImageResIds.imgCorrectLeaf)
        frog2.visibility = View.INVISIBLE
        correctLeaf.visibility = View.INVISIBLE
        findViewById<RelativeLayout>(ImageResIds.relFrogResult).visibility = View.INVISIBLE

        // Level 1 (leaf options)
        frogJumpLevel1 = ArrayList<Button>()
        frogJumpLevel1.add(findViewById(ImageResIds.btnLevel1Leaf1))
        frogJumpLevel1.add(findViewById(ImageResIds.btnLevel1Leaf2))
        frogJumpLevel1.add(findViewById(ImageResIds.btnLevel1Leaf3))
        // Level 2
        frogJumpLevel2 = ArrayList<Button>()
        frogJumpLevel2.add(findViewById(ImageResIds.btnLevel2Leaf1))
        frogJumpLevel2.add(findViewById(ImageResIds.btnLevel2Leaf2))
        frogJumpLevel2.add(findViewById(ImageResIds.btnLevel2Leaf3))
        // Level 3
        frogJumpLevel3 = ArrayList<Button>()
        frogJumpLevel3.add(findViewById(ImageResIds.btnLevel3Leaf1))
        frogJumpLevel3.add(findViewById(ImageResIds.btnLevel3Leaf2))
        frogJumpLevel3.add(findViewById(ImageResIds.btnLevel3Leaf3))
        // Level 4
        frogJumpLevel4 = ArrayList<Button>()
        frogJumpLevel4.add(findViewById(ImageResIds.btnLevel4Leaf1))
        frogJumpLevel4.add(findViewById(ImageResIds.btnLevel4Leaf2))
        frogJumpLevel4.add(findViewById(ImageResIds.btnLevel4Leaf3))

        for (b in frogJumpLevel1) b.setOnClickListener(this)
        for (b in frogJumpLevel2) b.setOnClickListener(this)
        for (b in frogJumpLevel3) b.setOnClickListener(this)
        for (b in frogJumpLevel4) b.setOnClickListener(this)

        // Every row is blanked and untagged, so only the current row carries labels and a correct
        // tag.
        clearFrogLevel1Labels()
        clearFrogLevel2Labels()
        clearFrogLevel3Labels()
        clearFrogLevel4Labels()

        // Play begins at row 4, and each row gets labels only when the frog reaches it.
        frogLevel = 4
        setupFrogChoices(4)
    }

    private fun restartFrogScene() {
        frogJump.visibility = View.VISIBLE
        frog2.visibility = View.INVISIBLE
        correctLeaf.visibility = View.INVISIBLE
        findViewById<RelativeLayout>(ImageResIds.relFrogResult).visibility = View.INVISIBLE
        // The margins are cleared and the start rules restored, so the frog returns below
        // layoutFrogStart and the moves made by waitForLayout are undone.
        val params = frogJump.layoutParams as RelativeLayout.LayoutParams
        params.topMargin = 0
        params.leftMargin = 0
        params.addRule(RelativeLayout.CENTER_HORIZONTAL)
        params.addRule(RelativeLayout.BELOW, ImageResIds.layoutFrogStart)
        frogJump.layoutParams = params
        // Rows disabled during the last run are enabled again.
        setLevelEnabled(frogJumpLevel1, true)
        setLevelEnabled(frogJumpLevel2, true)
        setLevelEnabled(frogJumpLevel3, true)
        setLevelEnabled(frogJumpLevel4, true)
        clearFrogLevel1Labels()
        clearFrogLevel2Labels()
        clearFrogLevel3Labels()
        clearFrogLevel4Labels()
        frogLevel = 4
        setupFrogChoices(4)
    }

    private fun setLevelEnabled(buttons: ArrayList<Button>, enabled: Boolean) {
        for (b in buttons) b.isEnabled = enabled
    }

    private fun setupFrogChoices(level: Int) {
        val chars: ArrayList<String>
        if (!numberLearning) {
            chars = ArrayList<String>(listOf(*alphabet))
        } else {
            chars = ArrayList<String>(listOf(*digits))
        }
        Collections.shuffle(chars)

        val choices = ArrayList<String>()
        // The target goes in as given. Two other characters from the shuffled pool follow, so each
        // row has one right leaf and two wrong ones.
        choices.add(strChar)
        var count = 1
        for (s in chars) {
            if (!s.equals(strChar, ignoreCase = true)) {
                choices.add(s)
                // count starts at 1 for the target and stops the loop at three choices, one for
                // each of the row's three buttons.
                if (++count >= 3) break
            }
        }
        Collections.shuffle(choices)
        // A level outside 1 to 4 labels nothing.
        when (level) {
            1 -> assignButtonLabels(choices, frogJumpLevel1)
            2 -> assignButtonLabels(choices, frogJumpLevel2)
            3 -> assignButtonLabels(choices, frogJumpLevel3)
            4 -> assignButtonLabels(choices, frogJumpLevel4)
        }
    }

    private fun assignButtonLabels(choices: ArrayList<String>, buttons: ArrayList<Button>) {
        var idx = 0
        for (b in buttons) {
            // Text is lowercased and then randomly uppercased, so the right leaf may show either
            // case. The tag comes from a compare that ignores case, so both forms count as right.
            b.text = maybeUpperCase(choices[idx].lowercase())
            b.tag = if (choices[idx].equals(strChar, ignoreCase = true)) 1 else 0
            ++idx
        }
    }

    private fun maybeUpperCase(text: String): String {
        // Uppercases when randomInRange(0, 1) returns anything other than 0.
        return if (randomInRange(0, 1) != 0) text.uppercase() else text
    }

    private fun clearFrogLevel1Labels() {
        for (b in frogJumpLevel1) { b.text = ""; b.tag = 0 }
    }

    private fun clearFrogLevel2Labels() {
        for (b in frogJumpLevel2) { b.text = ""; b.tag = 0 }
    }

    private fun clearFrogLevel3Labels() {
        for (b in frogJumpLevel3) { b.text = ""; b.tag = 0 }
    }

    private fun clearFrogLevel4Labels() {
        for (b in frogJumpLevel4) { b.text = ""; b.tag = 0 }
    }

    // ---------------------------------------------------------------
    // FINAL AWARD SCENE
    // ---------------------------------------------------------------
    private fun setupAwardViews() {
        // Child 4 is the award scene. answered is cleared so that exactly one gift can be opened.
        viewFlipper.displayedChild = 4
        answered = false
        awardGiftBoxes = ArrayList<ImageButton>()
        awardGiftBoxes.add(findViewById(ImageResIds.btnGift1))
        awardGiftBoxes.add(findViewById(ImageResIds.btnGift2))
        awardGiftBoxes.add(findViewById(ImageResIds.btnGift3))
        // The tags hold each gift's index, read back in onClick and passed to awardBonus.
        awardGiftBoxes[0].tag = 0
        awardGiftBoxes[1].tag = 1
        awardGiftBoxes[2].tag = 2

        awardStickers = ArrayList<ImageView>()
        awardStickers.add(findViewById(ImageResIds.imgSticker1))
        awardStickers.add(findViewById(ImageResIds.imgSticker2))
        awardStickers.add(findViewById(ImageResIds.imgSticker3))

        awardBonusPoints = ArrayList<TextView>()
        awardBonusPoints.add(findViewById(ImageResIds.txtBonusPoints1))
        awardBonusPoints.add(findViewById(ImageResIds.txtBonusPoints2))
        awardBonusPoints.add(findViewById(ImageResIds.txtBonusPoints3))

        // Continue stays hidden until a gift has been opened.
        findViewById<Button>(ImageResIds.btnContinueAward).visibility = View.INVISIBLE
        findViewById<TextView>(ImageResIds.txtAwardTitle).typeface = fontTypeface
        for (b in awardGiftBoxes) b.setOnClickListener(this)
        for (b in awardBonusPoints) {
            b.visibility = View.INVISIBLE
            b.typeface = fontTypeface
        }
        for (b in awardStickers) {
            b.visibility = View.INVISIBLE
        }
        loadButtonImage(this, awardGiftBoxes[0], DrawableRes.giftBox1, 150, 150)
        loadButtonImage(this, awardGiftBoxes[1], DrawableRes.giftBox2, 150, 150)
        loadButtonImage(this, awardGiftBoxes[2], DrawableRes.giftBox3, 150, 150)
    }

    /**
     * An unknown index gives 0, which is not a drawable. Only 0 to 2 are ever passed.
     */
    private fun giftBoxResourceFor(giftIndex: Int): Int {
        return when (giftIndex) {
            0 -> DrawableRes.giftBox1Open
            1 -> DrawableRes.giftBox2Open
            2 -> DrawableRes.giftBox3Open
            else -> 0
        }
    }

    private fun awardBonus(index: Int) {
        // Only the first gift tap counts, because answered stays true until setupAwardViews runs
        // again.
        if (answered) return
        answered = true
        val points = randomPoints()
        awardBonusPoints[index].text = "+${points} Points"
        // The points, from randomInRange(30, 60), are saved at once, but the shown score is
        // refreshed only when the sticker animation ends.
        addScore(this, points)
        // randomStickerResource must run before addSticker, because it sets stickerId, the value
        // stored on the next lines.
        loadResizedImage(this, awardStickers[index], randomStickerResource(), 170, 170)
        val db = getAppDatabase()
        db?.addSticker(stickerId)
        // The box pulses 100 ms for 13 plays, then opens and the sticker zooms in. When the zoom
        // ends, the points, the other two gifts and the continue button appear.
        YoYo.with(Techniques.Pulse).pivot(Float.MAX_VALUE, Float.MAX_VALUE).interpolate(AccelerateDecelerateInterpolator()).delay(0).duration(100.toLong()).repeat(12).withListener(object : Animator.AnimatorListener {
            override fun onAnimationCancel(p0: Animator) {}
            override fun onAnimationRepeat(p0: Animator) {}
            override fun onAnimationStart(p0: Animator) {}
            override fun onAnimationEnd(p0: Animator) {
                this@ABCScenesForm.player = MediaPlayer.create(this@ABCScenesForm, StringResIds.soundGiftOpen)
                prepareMediaPlayer(this@ABCScenesForm.player)
                loadButtonImage(this@ABCScenesForm, awardGiftBoxes[index], giftBoxResourceFor(index), 170, 170)
                YoYo.with(Techniques.ZoomInUp).pivot(Float.MAX_VALUE, Float.MAX_VALUE).interpolate(AccelerateDecelerateInterpolator()).delay(0).duration(800.toLong()).repeat(0).withListener(object : Animator.AnimatorListener {
                    override fun onAnimationCancel(p0: Animator) {}
                    override fun onAnimationRepeat(p0: Animator) {}
                    override fun onAnimationStart(p0: Animator) {}
                    override fun onAnimationEnd(p0: Animator) {
                        awardBonusPoints[index].visibility = View.VISIBLE
                        refreshCoins()
                        revealAward(index)
                        findViewById<Button>(ImageResIds.btnContinueAward).visibility = View.VISIBLE
                    }
                }).playOn(awardStickers[index])
                awardStickers[index].visibility = View.VISIBLE
            }
        }).playOn(awardGiftBoxes[index])
    }

    private fun randomPoints(): Int {
        return randomInRange(30, 60)
    }

    private fun randomStickerResource(): Int {
        // Draws a sticker number from randomInRange(1, 36), keeps it in stickerId and looks up the
        // drawable named from its padded form.
        stickerId = randomInRange(1, 36)
        return getDrawableId(this, "sticker_${padNumber(stickerId)}")
    }

    /**
     * The two gifts that were not picked open with random stickers of their own, faded to 40%
     * opacity. Their numbers are not passed to addSticker.
     */
    private fun revealAward(index: Int) {
        var firstIdx = 0
        var secondIdx = 0
        // Picks the two indices other than the chosen one; for example, index 1 gives 0 and 2.
        when (index) {
            0 -> { firstIdx = 1; secondIdx = 2 }
            1 -> { firstIdx = 0; secondIdx = 2 }
            2 -> { firstIdx = 0; secondIdx = 1 }
        }
        loadButtonImage(this, awardGiftBoxes[firstIdx], giftBoxResourceFor(firstIdx), 150, 150)
        loadButtonImage(this, awardGiftBoxes[secondIdx], giftBoxResourceFor(secondIdx), 150, 150)
        loadResizedImage(this, awardStickers[firstIdx], randomStickerResource(), 150, 150)
        loadResizedImage(this, awardStickers[secondIdx], randomStickerResource(), 150, 150)
        awardStickers[firstIdx].visibility = View.VISIBLE
        awardStickers[secondIdx].visibility = View.VISIBLE
        YoYo.with(Techniques.ZoomInUp).pivot(Float.MAX_VALUE, Float.MAX_VALUE).interpolate(AccelerateDecelerateInterpolator()).delay(0).duration(800.toLong()).repeat(0).withListener(object : Animator.AnimatorListener {
            override fun onAnimationCancel(p0: Animator) {}
            override fun onAnimationRepeat(p0: Animator) {}
            override fun onAnimationStart(p0: Animator) {}
            override fun onAnimationEnd(p0: Animator) {
                awardStickers[firstIdx].alpha = 0.4f
            }
        }).playOn(awardStickers[firstIdx])
        YoYo.with(Techniques.ZoomInUp).pivot(Float.MAX_VALUE, Float.MAX_VALUE).interpolate(AccelerateDecelerateInterpolator()).delay(0).duration(800.toLong()).repeat(0).withListener(object : Animator.AnimatorListener {
            override fun onAnimationCancel(p0: Animator) {}
            override fun onAnimationRepeat(p0: Animator) {}
            override fun onAnimationStart(p0: Animator) {}
            override fun onAnimationEnd(p0: Animator) {
                awardStickers[secondIdx].alpha = 0.4f
            }
        }).playOn(awardStickers[secondIdx])
    }

    // ---------------------------------------------------------------
    // Congratulation screen
    // ---------------------------------------------------------------
    private fun showCongratulation(index: Int) {
        val congratImage: ImageView
        // Index 1 to 3 selects the image and hides the other two. Any other index uses image 1 and
        // leaves the rest as they are.
        when (index) {
            1 -> { congratImage = imgCongrat1; imgCongrat2.visibility = View.INVISIBLE; imgCongrat3.visibility = View.INVISIBLE }
            2 -> { congratImage = imgCongrat2; imgCongrat1.visibility = View.INVISIBLE; imgCongrat3.visibility = View.INVISIBLE }
            3 -> { congratImage = imgCongrat3; imgCongrat1.visibility = View.INVISIBLE; imgCongrat2.visibility = View.INVISIBLE }
            else -> { congratImage = imgCongrat1 }
        }
        // Only an image that is INVISIBLE starts the sequence, so calls while it is on screen are
        // ignored.
        if (congratImage.visibility == View.INVISIBLE) {
            // It swings forever while it bounces in at once. After three seconds it slides out,
            // and hideCongratView hides it, so it can be shown again.
            YoYo.with(Techniques.Swing).pivot(Float.MAX_VALUE, Float.MAX_VALUE).interpolate(AccelerateDecelerateInterpolator()).delay(0).duration(1200.toLong()).repeat(YoYo.INFINITE).playOn(congratImage)
            Handler(Looper.getMainLooper()).postDelayed({ bounceInCongrat(congratImage) }, 0)
            Handler(Looper.getMainLooper()).postDelayed({ slideOutCongrat(congratImage) }, 3000)
        }
    }

    private fun bounceInCongrat(v: ImageView) {
        YoYo.with(Techniques.BounceInUp).pivot(Float.MAX_VALUE, Float.MAX_VALUE).interpolate(AccelerateDecelerateInterpolator()).delay(0).duration(500.toLong()).repeat(0).onStart(YoYo.AnimatorCallback { showCongratView(v, it) }).playOn(v)
    }

    private fun showCongratView(v: ImageView, animator: Animator) {
        v.visibility = View.VISIBLE
    }

    private fun slideOutCongrat(v: ImageView) {
        YoYo.with(Techniques.SlideOutDown).pivot(Float.MAX_VALUE, Float.MAX_VALUE).interpolate(AccelerateDecelerateInterpolator()).delay(0).duration(400.toLong()).repeat(0).onEnd(YoYo.AnimatorCallback { hideCongratView(v, it) }).playOn(v)
    }

    private fun hideCongratView(v: ImageView, animator: Animator) {
        v.visibility = View.INVISIBLE
    }

    // ---------------------------------------------------------------
    // Monkey animation
    // ---------------------------------------------------------------
    private fun playMonkeyAnimation(type: Int) {
        // Blocks a second start until onMonkeyOut clears the flag.
        if (monkeyAnimating) return
        monkeyAnimating = true
        imgMonkeyRight.visibility = View.INVISIBLE
        if (imgMonkeyRight.visibility == View.INVISIBLE) {
            YoYo.with(Techniques.Swing).pivot(Float.MAX_VALUE, Float.MAX_VALUE).interpolate(AccelerateDecelerateInterpolator()).delay(0).duration(1000.toLong()).repeat(15).playOn(imgMonkeyRight)
            val self = this
            // The monkey slides in after 10 ms and out at 1.5 s. The next scene starts only when
            // the slide-out ends.
            Handler(Looper.getMainLooper()).postDelayed({ self.slideMonkeyIn(self) }, 10)
            Handler(Looper.getMainLooper()).postDelayed({ self.slideMonkeyOut(self, type) }, 1500)
        }
    }

    private fun slideMonkeyIn(self: ABCScenesForm) {
        YoYo.with(Techniques.BounceInRight).pivot(Float.MAX_VALUE, Float.MAX_VALUE).interpolate(AccelerateDecelerateInterpolator()).delay(0).duration(1000.toLong()).repeat(0).onStart(YoYo.AnimatorCallback { showMonkeyImage(self, it) }).playOn(self.imgMonkeyRight)
    }

    private fun showMonkeyImage(self: ABCScenesForm, animator: Animator) {
        self.imgMonkeyRight.visibility = View.VISIBLE
    }

    private fun slideMonkeyOut(self: ABCScenesForm, type: Int) {
        YoYo.with(Techniques.SlideOutRight).pivot(Float.MAX_VALUE, Float.MAX_VALUE).interpolate(AccelerateDecelerateInterpolator()).delay(0).duration(300.toLong()).repeat(0).onEnd(YoYo.AnimatorCallback { onMonkeyOut(self, type, it) }).playOn(self.imgMonkeyRight)
    }

    private fun onMonkeyOut(self: ABCScenesForm, type: Int, animator: Animator) {
        self.imgMonkeyRight.visibility = View.INVISIBLE
        self.monkeyAnimating = false
        // type 1 opens scene 1 and type 2 opens scene 2. Any other value only hides the monkey.
        if (type == 1) {
            self.startScene1()
        } else if (type == 2) {
            self.startScene2()
        }
    }

    // ---------------------------------------------------------------
    // Audio helpers
    // ---------------------------------------------------------------
    private fun playCharAudio() {
        // A fresh MediaPlayer is assigned to player on each call, before playAudioFile uses it.
        player = MediaPlayer()
        if (!numberLearning) {
            playAudioFile(this, strCharAudio, player)
        } else {
            playAudioFile(this, audioId, player)
        }
    }

    // ---------------------------------------------------------------
    // Ad helpers
    // ---------------------------------------------------------------
    private fun loadInterstitialAd() {
        // Errors, including a missing ads library, are swallowed. interstitialAd then stays null,
        // and the continue buttons start their scenes directly.
        try {
            val adRequest = AdRequest.Builder().build()
            InterstitialAd.load(this, "YOUR_INTERSTITIAL_AD_UNIT_ID", adRequest, object : InterstitialAdLoadCallback() {
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    interstitialAd = null
                }

                override fun onAdLoaded(interstitialAd: InterstitialAd) {
                    // The parameter has the same name as the field, so the field is set through
                    // the qualified this.
                    this@ABCScenesForm.interstitialAd = interstitialAd
                }
            })
        } catch (e: NoClassDefFoundError) {
        } catch (e: Exception) {
        }
    }

    private fun showInterstitialAd() {
        if (interstitialAd != null) {
            interstitialAd?.fullScreenContentCallback = object : FullScreenContentCallback() {
                override fun onAdDismissedFullScreenContent() {
                    // On dismissal the next ad is requested and the pending scene starts: 2 opens
                    // scene 2, while 3 or 4 opens scene 4.
                    interstitialAd = null
                    loadInterstitialAd()
                    if (currentScene == 2) {
                        startScene2()
                    } else if (currentScene == 3 || currentScene == 4) {
                        startScene4()
                    }
                }

                override fun onAdFailedToShowFullScreenContent(p0: AdError) {
                    interstitialAd = null
                }

                override fun onAdShowedFullScreenContent() {
                    // Cleared as soon as the ad shows, so each loaded ad is shown once. A new one
                    // arrives only through the reload on dismissal.
                    interstitialAd = null
                }
            }
            interstitialAd?.show(this)
        }
    }

    private fun loadBannerAd() {
        try {
            val adContainer = findViewById<LinearLayout>(ImageResIds.adContainer)
            adView = AdView(this)
            adView!!.setAdUnitId("YOUR_BANNER_AD_UNIT_ID")
            adView!!.setAdListener(object : AdListener() {
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    // The banner is added visible and hidden again if loading fails or if building
                    // it throws.
                    adView!!.visibility = View.GONE
                }

                override fun onAdLoaded() {
                    adView!!.visibility = View.VISIBLE
                }
            })
            adView!!.setVisibility(View.VISIBLE)
            adContainer.addView(adView)
            val adRequest = AdRequest.Builder().build()
            // The size is set before loadAd, which needs it to request the banner.
            adView!!.setAdSize(getAdSize(this))
            adView!!.loadAd(adRequest)
        } catch (e: NoClassDefFoundError) {
            adView?.visibility = View.GONE
        } catch (e: Exception) {
            adView?.visibility = View.GONE
        }
    }

    private fun refreshCoins() {
        // Shows the stored score in the header. It is called at start and again after the award
        // adds points.
        val gold = getScore(this)
        findViewById<TextView>(ImageResIds.txtScore).text = gold.toString()
    }

    // ---------------------------------------------------------------
    // Lifecycle
    // ---------------------------------------------------------------
    override fun onPause() {
        super.onPause()
        // The banner, when it exists, is paused, resumed and destroyed along with the activity.
        if (adView != null) {
            adView?.pause()
        }
    }

    override fun onResume() {
        super.onResume()
        try {
            if (adView != null) {
                adView?.resume()
            }
        } catch (e: Exception) {}
    }

    override fun onDestroy() {
        super.onDestroy()
        if (adView != null) {
            adView?.destroy()
        }
    }

    // ---------------------------------------------------------------
    // Data classes
    // ---------------------------------------------------------------
    class BoxViews(btn: ImageButton, txt: TextView) {
        /**
         * Pairs a chest button with its label. The setters are private, so the pairing is fixed
         * when the object is built.
         */
        var button: ImageButton = btn
            private set
        var text: TextView = txt
            private set
    }

    class VocabSet(vocabList: ArrayList<VocabEntry>) {
        /**
         * Holds the two entries of one question. advanceScene3 shuffles this list in place, so the
         * two answer slots can swap places.
         */
        var vocabList: ArrayList<VocabEntry> = vocabList
            private set
    }
}
