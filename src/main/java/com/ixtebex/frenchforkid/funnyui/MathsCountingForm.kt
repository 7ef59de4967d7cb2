/*
 * Runs a counting quiz screen: each round shows a random number of pictures, the child taps digit
 * buttons to build an answer, and the check button compares that text with the hidden count.
 * onCreate reads the level from the launching intent, sets the count range, finds and wires the
 * views, then starts the first round; startRound draws the count, loads and shuffles a word list
 * and fills both flow layouts. A correct answer adds 2 to the stored score and gift progress, and
 * showResult then hides the question and animates the result overlay and next panel in. The next
 * button animates them out, and the companion helpers call startRound again once the slide ends,
 * so itemCount, words and the answer text are state rewritten every round.
 */
package com.ixtebex.frenchforkid.funnyui

import app.base.BaseActivity

import app.quiz.AnimationRes
import app.quiz.DrawableRes
import app.quiz.FontProvider
import app.quiz.ImageResIds
import app.quiz.LayoutResIds
import app.quiz.StringResIds
import app.quiz.UserPreferences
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
import app.quiz.loadButtonImage
import app.quiz.loadImageButton
import app.quiz.loadResizedImage
import app.quiz.loadTopicItems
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

import java.util.Collections

import kotlin.math.pow
import kotlin.math.sqrt

import org.apmem.tools.layouts.FlowLayout

/**
 * Handles its own buttons through onClick, except the digit buttons, which get their own lambda
 * listener in addNumberButton.
 */
class MathsCountingForm : BaseActivity(), View.OnClickListener {
    /**
     * Holds one image button per displayed picture; cleared and refilled by startRound.
     */
    private var itemsLayout: FlowLayout? = null
    /**
     * Holds the ten digit buttons 0 to 9, rebuilt each round.
     */
    private var numbersLayout: FlowLayout? = null
    /**
     * Shows the digits the child has typed so far; checkAnswer reads it as the answer.
     */
    private var answerText: TextView? = null
    private lateinit var btnClearAnswer: ImageButton
    private lateinit var star1: ImageView
    private lateinit var relOverlay: RelativeLayout
    private lateinit var correctText: TextView
    private lateinit var bonusText: TextView
    private var adView: AdView? = null
    private lateinit var txtScore: TextView
    private var instructionText: TextView? = null

    /**
     * The correct answer for the current round, drawn by startRound from minCount..maxCount; it
     * also decides the picture size in addItemImage.
     */
    private var itemCount = 20
    /**
     * Comes from the "level" intent extra in onCreate; levels 1, 2 and 3 pick the count range, the
     * word source and the picture size.
     */
    private var level = 0
    /**
     * Bounds of the count range; onCreate overwrites them for levels 1 to 3, otherwise these
     * defaults stay.
     */
    private var minCount = 1
    private var maxCount = 10
    /**
     * Diagonal in inches, set once in onCreate before the first round because addItemImage and
     * addNumberButton compare it with 4.7.
     */
    private var screenDiagonal = 0.0
    private lateinit var player: MediaPlayer

    /**
     * The shuffled word list of the current round; entry 0 is the counted word and, on level 3,
     * later entries fill the grid.
     */
    private var words: ArrayList<Word>? = null


    /*
        * Calculate the size of the screen diagonal in inches
     */
    private fun calculateScreenDiagonal(): Double {
        // Converts pixel size to inches per axis with the physical dpi, then applies Pythagoras.
        // Example: 1080 x 1920 pixels at 440 dpi gives about 2.45 by 4.36 inches, so a diagonal of
        // about 5.0 inches, which counts as a large screen here.
        val dm = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(dm)
        val width = dm.widthPixels
        val height = dm.heightPixels
        val widthInches = width / dm.xdpi.toDouble()
        val heightInches = height / dm.ydpi.toDouble()
        return sqrt(widthInches.pow(2.0) + heightInches.pow(2.0))
    }

    private fun initExtras(){

    }

    /**
     * Adds one picture to itemsLayout, sized in dp by level, screen and count so the whole set
     * fits the layout.
     */
    private fun addItemImage(imageName: String) {
        var imgSize = 0f
        when(level){
            1,2 -> {
                // Small screens (4.7 inches or less) get 55 dp pictures when fewer than 10 are
                // shown and 40 dp otherwise; larger screens get 62 or 56 dp. Example: level 2
                // always draws 11 to 20 items, so a 5 inch screen uses 56 dp.
                if(screenDiagonal <= 4.7f){
                    imgSize =(if(itemCount < 10) 55f else 40f)
                }else{
                    imgSize = (if(itemCount < 10) 62f else 56f)
                }
            }

            // Level 3 always shows 20 pictures, so one fixed size is used.
            3 -> imgSize = 56f
        }
        val imageButton = ImageButton(this)
        imageButton.setBackgroundColor(Color.TRANSPARENT)
        imageButton.setPadding(0,0,0,0)
        imageButton.scaleType = ImageView.ScaleType.FIT_CENTER
        // The image is requested at 90 x 90 and then scaled by FIT_CENTER into the dp-sized button
        // set below.
        loadImageButton(this,imageButton,imageName,90,90)
        val sizePx = dipToPx(imgSize,this)
        val params = FlowLayout.LayoutParams(sizePx,sizePx)
        // Margins are raw pixels, not dp.
        params.setMargins(10,10,0,0)
        imageButton.layoutParams = params
        itemsLayout!!.addView(imageButton)

    }

    /**
     * Adds one square digit button; tapping it appends its text to the answer through appendDigit.
     */
    private fun addNumberButton(number: String) {
        // Extra raw pixels added to the button side: 26 on screens of 4.7 inches or less, 50 on
        // larger ones.
        val size = if(screenDiagonal <= 4.7f) 26 else 50
        val button = Button(this)
        button.text = number.uppercase()
        button.typeface = FontProvider.getTypeface("fonts/Dosis-Bold.ttf",this)
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30f)
        button.setTextColor(Color.rgb(52, 53, 54))
        button.setPadding(0,0,0,0)
        button.setBackgroundResource(DrawableRes.buttonBackground)
        // Side length is the 30 sp text size converted to pixels plus that extra, so the square
        // always has room around the digit.
        val btnSize = spToPx(30f,this) + size
        val params = FlowLayout.LayoutParams(btnSize,btnSize)
        params.setMargins(10,10,10,10)
        button.layoutParams = params
        button.gravity = Gravity.CENTER
        button.setOnClickListener { appendDigit(it as Button) }
        numbersLayout!!.addView(button)

    }

    /**
     * Returns a random topic name for levels 1 and 2; each index from 0 to 5 maps to a topic, and
     * any other value keeps the Animals default.
     */
    private fun pickCategory():String{
        var category = "Animals"
        val index = randomInRange(0,5)
        when(index){
            0 -> category = "Animals"
            1 -> category = "Christmas"
            2 -> category = "Shapes"
            3 -> category = "Fruits"
            4 -> category = "Food"
            5 -> category = "Insects"
        }
        return category
    }
    /**
     * Loads the word list for the level into the words field, shuffles it, and returns the first
     * entry as the item to count.
     */
    private fun loadWordList(category:String):Word {
        when(level){
            1 , 2 -> {
                words = wordsForTopic(this,category)
            }

            3 -> {
                // Level 3 ignores the category argument and always reads the animals counting
                // list, because the grid mixes several animals.
                words = loadTopicItems(this,"animals_for_counting.txt","Animals")
            }
        }
        // Shuffling before taking index 0 makes the counted word random; level 3 then takes its
        // fillers from index 1 onward, so fillers differ from the counted entry.
        Collections.shuffle(words!!)
        return words!![0]
    }



    /**
     * Builds a banner AdView, adds it to the ad container and requests an ad; any failure,
     * including a missing ads class, just hides the banner.
     */
    private fun loadAd() {
        try {
            val adContainer =
                findViewById<LinearLayout>(ImageResIds.adContainer)

                // Adding AdView to the container
                adView = AdView(this)
                adView!!.setAdUnitId("ca-app-pub-0000000000000000/0000000000")
                // Visibility follows the load outcome: the banner is hidden when loading fails and
                // shown when an ad arrives.
                adView!!.setAdListener(object : AdListener() {
                    // An ad failed to load, hide the banner
                    override fun onAdFailedToLoad(adError: LoadAdError) {
                        adView!!.setVisibility(View.GONE)
                    }

                    override fun onAdLoaded() {
                        // An ad was loaded successfully
                        adView!!.setVisibility(View.VISIBLE)
                    }
                })
                adView!!.setVisibility(View.VISIBLE)
            adContainer.addView(adView)
            // Creating request
            val adRequest = AdRequest.Builder().build()

            // Loading the ad
            adView!!.setAdSize(getAdSize(this))
            // The ad size must be set before loadAd, which is why it is assigned right before this
            // call.
            adView!!.loadAd(adRequest)
        } catch (ex: NoClassDefFoundError) {
            if (adView != null) {
                adView?.setVisibility(View.GONE)
            }
        } catch (ex: Exception) {
            if (adView != null) {
                adView?.setVisibility(View.GONE)
            }
        }
    }

    /**
     * Called by every digit button: plays the click sound, appends the tapped digit to the answer,
     * and makes clearing and checking possible.
     */
    private fun appendDigit(button: Button) {
        // A new player is created on each tap and stored in the shared player field, replacing the
        // previous one.
        player = MediaPlayer.create(this, StringResIds.clickSound)
        prepareMediaPlayer(player)

        // append the number/zero to the existing answer
        val existingText = answerText!!.text
        val number = button.text
        // Digits are joined as text, so tapping 1 then 2 gives "12" rather than 3.
        answerText!!.text = existingText.toString() + number.toString()

        // display the clear button
        btnClearAnswer.visibility = View.VISIBLE

        // enable the check button
        val checkButton = findViewById<View>(ImageResIds.btnCheck)
        // The check button stays disabled until at least one digit exists; startRound and the
        // clear button disable it again.
        checkButton.isEnabled = true
    }




    /**
     * Sets fonts, images and button backgrounds for the result panel once, in onCreate; it loads
     * into star1, so that field must be assigned first.
     */
    private fun setupViews(){
        // setting the views
        val correct = findViewById<TextView>(ImageResIds.txtCorrect)
        correct.typeface = FontProvider.getTypeface("fonts/Dosis-Bold.ttf",this)
        val bonus = findViewById<TextView>(ImageResIds.txtBonus)
        bonus.typeface = FontProvider.getTypeface("fonts/Dosis-Bold.ttf",this)
        val btnNext = findViewById<Button>(ImageResIds.btnNext)
        btnNext.typeface = FontProvider.getTypeface("fonts/Dosis-Bold.ttf",this)
        val btnQuit = findViewById<TextView>(ImageResIds.btnQuit)
        btnQuit.typeface = FontProvider.getTypeface("fonts/Dosis-Bold.ttf",this)

        findViewById<View>(ImageResIds.imgResult).setVisibility(View.VISIBLE)
        val imgView = findViewById<ImageView>(ImageResIds.imgQuiz)
        loadResizedImage(this, imgView,DrawableRes.quizImage,70,70)

        var btn = findViewById<Button>(ImageResIds.btnNext)
        loadButtonBackground(this,btn, DrawableRes.answerButtonBackground,150,75)

        btn = findViewById(ImageResIds.btnQuit)
        loadButtonBackground(this,btn, DrawableRes.secondButtonBackground,150,75)

        // Loads the star from the app's assets, falling back to the placeholder on both load and
        // error.
        Glide.with(this).load(Uri.parse("file:///android_asset/images/star1.png"))
            .apply(RequestOptions().placeholder(DrawableRes.starPlaceholder).error(DrawableRes.starPlaceholder).override(150, 150))
            .into(star1)

        val nextView = findViewById<View>(ImageResIds.btnNext)
        bounceView(nextView)

        val panel = findViewById<View>(ImageResIds.nextPanel)
        tadaView(panel)
    }

    /**
     * Runs the star animation only when the star is visible, so a hidden star never animates.
     */
    private fun playStarAnimation() {
        // Only animate if visible
        if (star1.getVisibility() == View.VISIBLE) {
            val myAnim = AnimationUtils.loadAnimation(this, AnimationRes.starAnimation)
            star1.startAnimation(myAnim)
        }
    }

    /**
     * Resets the screen for a new question and builds the pictures and digit buttons; called from
     * onCreate and after each next-button slide.
     */
    private fun startRound(){
        // Refreshes the displayed score from preferences before the new question.
        updateScoreText()

        // Reset the answer text
        answerText!!.text = ""
        instructionText!!.text = "Count and write the number"

        // hide the clear button
        btnClearAnswer.visibility = View.INVISIBLE
        // Hides the result overlay and shows the question again, undoing what showResult changed.
        relOverlay.visibility = View.INVISIBLE
        findViewById<View>(ImageResIds.layoutQuestion).visibility = View.VISIBLE

        // disable the check button
        val checkButton = findViewById<View>(ImageResIds.btnCheck)
        checkButton.isEnabled = false

        // Populate the items FlowLayout
        itemCount = randomInRange(minCount,maxCount)
        // Only levels 1 and 2 use a random topic; level 3 reads its own list, so the value passed
        // here is unused there.
        val category = if (level == 1 || level == 2) pickCategory() else "Animals"
        val word = loadWordList(category)
        // Old pictures are removed first so the count shown always equals itemCount.
        itemsLayout!!.removeAllViews()
        when(level){
            1,2->{
                for (i in 0 until itemCount) {
                    // Levels 1 and 2 show the same picture itemCount times.
                    addItemImage(word.getImageName())
                }
            }
            3->{
                // The instruction names the animal, because on level 3 the child must count only
                // that animal among others.
                instructionText!!.text = "Count the ${word.getName()} and write the number"
                val gridWords = ArrayList<Word>()
                for (i in 0..itemCount-1){
                    // Adds itemCount copies of the counted word.
                    gridWords.add(word.copy())
                }
                // fill up to 20 items with other animals
                var pos = 1
                // Fills the rest of the 20 slots with words[1], words[2] and so on. Example:
                // itemCount 7 gives 7 copies plus 13 fillers from words[1] to words[13]; with
                // itemCount 19 only words[1] is added.
                for (i in 0..(20-itemCount)-1){
                    gridWords.add(words!![pos])
                    pos+=1
                }
                 // Mixes targets and fillers so the counted animals are scattered across the grid.
                 Collections.shuffle(gridWords)
                for (animal in gridWords) {
                    addItemImage(animal.getImageName())
                }

            }
        }

        // Populate the numbers FlowLayout
        numbersLayout!!.removeAllViews()
        // Rebuilds digits 0 to 9 in order.
        for (i in 0..9) {
            addNumberButton(i.toString())
        }
    }

    /**
     * Shows the result overlay for a checked answer; a correct answer also updates the stored
     * score and gift progress.
     */
    private fun showResult(isCorrect: Boolean) {
        try {
            if (isCorrect) {
                // Play the star animation
                playStarAnimation()
                player = MediaPlayer.create(this, StringResIds.correctSound)
                prepareMediaPlayer(player)
                // Update the image view and text

                loadResizedImage(this,findViewById(ImageResIds.imgResult),DrawableRes.correctImage,120,120)

                // Correct answers play the star animation and correct sound, show a green label
                // and +2, and add 2 to both the score and the gift progress.
                correctText.setTextColor(Color.GREEN)
                correctText.text = "CORRECT"
                bonusText.visibility = View.INVISIBLE
                bonusText.text = "+2"
                bonusText.visibility = View.VISIBLE
                // The score is stored first, so the call to updateScoreText that follows shows the
                // new total.
                UserPreferences.addScore(this, 2)
                // Gift progress is increased by the same 2 points; addStarsForProgress is called
                // after it so it sees the new progress.
                setGiftProgress(getGiftProgress() + 2)
                addStarsForProgress(this)
                updateScoreText()
            } else {
                // Wrong answers play the wrong sound, show a red label and +0, and leave the score
                // and gift progress unchanged.
                player = MediaPlayer.create(this, StringResIds.wrongSound)
                prepareMediaPlayer(player)
                // Update the image view and text

                loadResizedImage(this,findViewById(ImageResIds.imgResult),DrawableRes.wrongImage,120,120)

                correctText.setTextColor(Color.RED)
                correctText.text = "LOSS"
                bonusText.text = "+0"
            }

            // Display the results to the user
            // hide the question
            findViewById<View>(ImageResIds.layoutQuestion).visibility = View.INVISIBLE
            // fade in the overlay
            YoYo.with(Techniques.FadeIn)
                .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                .interpolate(AccelerateDecelerateInterpolator())
                .delay(0)
                .duration(500)
                .repeat(0)
                .withListener(object : Animator.AnimatorListener {
                    // The overlay is made visible once the fade starts, so it fades in from
                    // transparent instead of appearing at once before the fade.
                    override fun onAnimationStart(animation: Animator) {
                        Handler().post { relOverlay.setVisibility(View.VISIBLE) }
                    }

                    override fun onAnimationEnd(animation: Animator) {}
                    override fun onAnimationCancel(animation: Animator) {}
                    override fun onAnimationRepeat(animation: Animator) {}
                })
                .playOn(relOverlay)
            // Sequence: the next panel is hidden, the result text bounces in over 700 ms, and 500
            // ms later bounceInNextPanel slides the panel back in while the text is still moving.
            try {
                // Hide the next panel and animate the result text
                val nextPanel = findViewById<View>(ImageResIds.nextPanel)
                nextPanel.visibility = View.INVISIBLE
                YoYo.with(bounceInLeft)
                    .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                    .interpolate(AccelerateDecelerateInterpolator())
                    .delay(0)
                    .duration(700)
                    .repeat(0)
                    .playOn(correctText)
                Handler().postDelayed({ bounceInNextPanel(this) }, 500)
            } catch (ignored: Exception) {
            }
            // Brings the result layout above the question views so its buttons can receive taps.
            findViewById<View>(ImageResIds.layoutResult).bringToFront()
        } catch (ex: Exception) {
        }

    }

    private fun updateScoreText() {
        txtScore.text = UserPreferences.getScore(this).toString()
    }

    /**
     * Compares the typed text with itemCount as strings, so "07" does not match a count of 7;
     * either outcome goes through showResult.
     */
    private fun checkAnswer() {
        // compare the answer with the number of displayed items
        val userAnswer = answerText!!.text.toString()
        if (userAnswer.equals(itemCount.toString(),true)) {
            // Correct
            showResult(true)
        } else {
            // Incorrect
            showResult(false)
        }
    }



    /**
     * Routes clicks from the buttons wired in onCreate; the digit buttons bypass this method.
     */
    override fun onClick(view: View) {
        when (view.id) {
            ImageResIds.btnHeader -> {}
            ImageResIds.btnCheck -> checkAnswer()
            // Clearing returns to the same state as a new round: empty answer, hidden clear
            // button, disabled check button.
            ImageResIds.btnClearAnswer -> {
                // clear the user answer
                answerText!!.text = ""

                // Hide the clear button
                btnClearAnswer.visibility = View.INVISIBLE

                // disable the check button
                val checkButton = findViewById<View>(ImageResIds.btnCheck)
                checkButton.isEnabled = false
            }
            ImageResIds.btnBack, ImageResIds.btnQuit, ImageResIds.layoutBack -> finish()
            // Slides the result text out left over 300 ms, then, after the same 300 ms, starts the
            // panel slide that ends in a new round.
            ImageResIds.btnNext ->                // Slide out the message
                try {
                    YoYo.with(slideOutLeft)
                        .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                        .interpolate(AccelerateDecelerateInterpolator())
                        .delay(0)
                        .duration(300)
                        .repeat(0)
                        .playOn(correctText)
                    Handler().postDelayed({ slideOutNextPanelThenRestart(this) }, 300)
                } catch (ignored: Exception) {
                }
        }
    }


    /**
     * Setup order matters: level and count range first, then screenDiagonal and all view fields,
     * since startRound and setupViews read them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(LayoutResIds.mathsCountingForm)
        // The launching intent must carry extras; without them this line throws.
        level = this.intent.extras!!.getInt("level")
        when(level){
            // Level 1 counts 1 to 10, level 2 counts 11 to 20, and level 3 counts 1 to 19, so at
            // least one of the 20 grid slots is always a filler.
            1 -> {
                minCount = 1
                maxCount = 10
            }
            2 -> {
                minCount = 11
                maxCount = 20
            }
            3 -> {
                minCount = 1
                maxCount = 19
            }
        }
        // The database is initialised before startRound, which loads the round's word list.
        initDatabase(this)

        findViewById<TextView>(ImageResIds.txtTitle).apply {
            typeface = FontProvider.getTypeface("fonts/Dosis-Bold.ttf", this@MathsCountingForm)
            text = "MATHS - COUNTING"
        }


        instructionText = findViewById<TextView>(ImageResIds.txtInstruction)
        screenDiagonal = calculateScreenDiagonal()

        // Locate the controls
        txtScore = findViewById<TextView>(ImageResIds.txtScore)
        itemsLayout = findViewById<FlowLayout>(ImageResIds.layoutItems)
        numbersLayout = findViewById<FlowLayout>(ImageResIds.layoutNumbers)
        answerText = findViewById<TextView>(ImageResIds.txtAnswer)
        btnClearAnswer = findViewById<ImageButton>(ImageResIds.btnClearAnswer)
        btnClearAnswer.setOnClickListener(this)
        btnClearAnswer.visibility = View.INVISIBLE

        loadButtonImage(this, btnClearAnswer, DrawableRes.clearButtonImage,0,0)

        star1 = findViewById<ImageView>(ImageResIds.imgStar)
        relOverlay = findViewById<RelativeLayout>(ImageResIds.layoutOverlay)
        correctText = findViewById<TextView>(ImageResIds.txtCorrect)
        bonusText = findViewById<TextView>(ImageResIds.txtBonus)

        // Hook up the click listeners
        findViewById<View>(ImageResIds.btnBack).setOnClickListener(this)
        (findViewById<View>(ImageResIds.layoutBack) as RelativeLayout).setOnClickListener(this)
        findViewById<View>(ImageResIds.btnCheck).setOnClickListener(this)
        findViewById<View>(ImageResIds.btnNext).setOnClickListener(this)
        findViewById<View>(ImageResIds.btnQuit).setOnClickListener(this)

        // Set the fonts
        answerText!!.typeface = FontProvider.getTypeface("fonts/Dosis-Bold.ttf", this)
        txtScore.setTypeface(FontProvider.getTypeface("fonts/Dosis-Bold.ttf", this))

        setupViews()
        relOverlay.visibility = View.INVISIBLE
        updateScoreText()
        initExtras()
        // The first round starts here; later rounds start from slideOutNextPanelThenRestart.
        startRound()


        // Ads load only when the stored hide-ads flag is 0.
        if(UserPreferences.getHideAds(this) == 0){
            loadAd()
        }
    }
    /**
     * Helpers called through posted delays; they take the form as a parameter and can still reach
     * its private startRound because they are in the same class.
     */
    companion object{
        /**
         * Slides the next panel out to the right over 300 ms and starts the next round once the
         * slide ends.
         */
        private fun slideOutNextPanelThenRestart(form: MathsCountingForm) {
            // Slide out the next panel, then start a new round
            YoYo.with(slideOutRight)
                .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                .interpolate(AccelerateDecelerateInterpolator())
                .delay(0)
                .duration(300)
                .repeat(0)
                .withListener(object : Animator.AnimatorListener {
                    override fun onAnimationStart(animation: Animator) {
                        // Ensures the panel is visible while it slides out.
                        Handler().post { form.findViewById<View>(ImageResIds.nextPanel).visibility = View.VISIBLE }
                    }

                    override fun onAnimationEnd(animation: Animator) {
                        // Posting startRound after the animation ends makes the new question
                        // appear only after the panel has left the screen.
                        Handler().post { form.startRound() }
                    }

                    override fun onAnimationCancel(animation: Animator) {}
                    override fun onAnimationRepeat(animation: Animator) {}
                })
                .playOn(form.findViewById<View>(ImageResIds.nextPanel))
        }

        /**
         * Slides the next panel in from the right over 500 ms after showResult hid it, making it
         * visible as the animation starts.
         */
        private fun bounceInNextPanel(form: MathsCountingForm) {
            YoYo.with(bounceInRightTechnique)
                .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                .interpolate(AccelerateDecelerateInterpolator())
                .delay(0)
                .duration(500)
                .repeat(0)
                .withListener(object : Animator.AnimatorListener {
                    override fun onAnimationStart(animation: Animator) {
                        Handler().post { form.findViewById<View>(ImageResIds.nextPanel).visibility = View.VISIBLE }
                    }

                    override fun onAnimationEnd(animation: Animator) {}
                    override fun onAnimationCancel(animation: Animator) {}
                    override fun onAnimationRepeat(animation: Animator) {}
                })
                .playOn(form.findViewById<View>(ImageResIds.nextPanel))
        }
    }
}
