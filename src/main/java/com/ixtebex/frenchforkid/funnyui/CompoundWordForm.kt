/*
 * Runs a compound-word quiz: the words are loaded once and shuffled, then each question shows four
 * part pictures in shuffled order, and the learner must tap the first part, then the second. A
 * correct second tap locks the question, adds one point, plays the word's audio and reveals the
 * whole word with its picture. Next moves on until the last word, after which the same button
 * closes the screen. The handlers share state in fields: currentIndex picks the word, partIndex
 * tracks the step, locked blocks taps once a question is done, and finished changes what Next
 * does.
 */
package com.ixtebex.frenchforkid.funnyui

import android.graphics.Color
import android.media.MediaPlayer
import android.os.Bundle
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.Button
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import app.base.CompoundWordQuiz
import app.quiz.FontProvider
import app.quiz.ImageResIds
import app.quiz.LayoutResIds
import app.quiz.UserPreferences
import app.quiz.celebrateShort
import app.quiz.getAdSize
import app.quiz.loadCompoundWords
import app.quiz.loadImageButton
import app.quiz.playAudioFile
import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import java.util.Collections
import nl.dionsegijn.konfetti.KonfettiView

/**
 * Quiz screen where the two pictures forming a compound word are picked in order.
 */
class CompoundWordForm : AppCompatActivity(), View.OnClickListener {
    /**
     * Reassigned by loadShuffledWords; each question is read from this shuffled list by
     * currentIndex.
     */
    private var words: ArrayList<CompoundWordQuiz> = ArrayList<CompoundWordQuiz>()

    private lateinit var textCompound: TextView
    private lateinit var textCompoundFinal: TextView

    private lateinit var picButton1: ImageButton
    private lateinit var picButton2: ImageButton
    private lateinit var picButton3: ImageButton
    private lateinit var picButton4: ImageButton
    private lateinit var compoundButton: ImageButton

    private lateinit var nextButton: Button
    private lateinit var compoundLayout: RelativeLayout
    private var currentIndex = 0
    /**
     * True once a question's second part is answered, so checkAnswer ignores further picture taps
     * until showQuestion clears it.
     */
    private var locked = false
    /**
     * Set by showCompletion; it makes the Next button finish the activity instead of advancing.
     */
    private var finished = false
    /**
     * Step within a question: 0 waits for the first part, 1 waits for the second, and 2 shows the
     * finished compound word.
     */
    private var partIndex = 0
    private lateinit var firstPart: String
    private lateinit var secondPart: String
    /**
     * Replaced by a new instance for each playback in checkAnswer and onClick.
     */
    private lateinit var player: MediaPlayer

    /**
     * Null unless setupAd ran; the lifecycle methods forward to it only when it is present.
     */
    private var adView: AdView? = null

    private fun setupAd()
    {
        // NoClassDefFoundError is an Error, not an Exception, so it needs its own catch. Both
        // catches hide the field, which is assigned right after creation so that a later failure
        // can still hide the view.
        try {
            val layout = findViewById<View>(ImageResIds.adContainer) as LinearLayout
            val adView = AdView(this)
            this.adView = adView
            adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX")
            // Inside this listener, adView is the local val, so the view shows when an ad loads
            // and collapses with GONE when loading fails.
            adView.setAdListener(object : AdListener() {
                override fun onAdLoaded() {
                    adView?.setVisibility(View.VISIBLE)
                }
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    adView?.setVisibility(View.GONE)
                }
            })
            adView.setVisibility(View.VISIBLE)
            layout.addView(adView)
            val adRequest = AdRequest.Builder().build()
            adView.setAdSize(getAdSize(this))
            adView.loadAd(adRequest)
        }
        catch (ex:NoClassDefFoundError) {
            adView?.setVisibility(View.GONE)
        }
        catch (ex:Exception) {
            adView?.setVisibility(View.GONE)
        }
    }

    private fun closeForm() {
        finish()
    }

    private fun loadShuffledWords() {
        // The !! throws if loading returns null. The list is shuffled in place, so each visit
        // gives a new question order.
        words = loadCompoundWords(this)!!
        Collections.shuffle(words)
        currentIndex = 0
    }

    private fun nextQuestion() {
        // Advances only while a later word exists. With five words, index 4 is the last, so the
        // next tap shows the completion screen instead.
        if (currentIndex < words.size - 1) {
            currentIndex += 1
            showQuestion()
        } else {
            showCompletion()
        }
    }

    private fun showCompletion() {
        // The completion text reuses textCompound, so the compound layout and all four pictures
        // are hidden around it.
        textCompound.setVisibility(View.VISIBLE)
        compoundLayout.setVisibility(View.INVISIBLE)
        finished = true
        textCompound.text = "GOOD JOB!\nYou've completed all quizzes."
        nextButton.text = "BACK"
        picButton1.setVisibility(View.INVISIBLE)
        picButton2.setVisibility(View.INVISIBLE)
        picButton3.setVisibility(View.INVISIBLE)
        picButton4.setVisibility(View.INVISIBLE)
    }

    private fun showQuestion() {
        // Clears the green or red marks that checkAnswer left on the previous question.
        picButton1.setBackgroundColor(0)
        picButton2.setBackgroundColor(0)
        picButton3.setBackgroundColor(0)
        picButton4.setBackgroundColor(0)

        locked = false
        nextButton.setVisibility(View.INVISIBLE)

        partIndex = 0

        val word = words[currentIndex]
        // Captured before the shuffle below, which reorders this word's parts list in place.
        // Positions 0 and 1 are taken as the correct first and second parts, and the word needs at
        // least four parts to fill the buttons.
        firstPart = word.parts().get(0).word()
        secondPart = word.parts().get(1).word()

        Collections.shuffle(words[currentIndex].parts());

        val width = 150
        val height = 150

        loadImageButton(this, picButton1, words[currentIndex].parts().get(0).imageFile(), width, height)
        loadImageButton(this, picButton2, words[currentIndex].parts().get(1).imageFile(), width, height)
        loadImageButton(this, picButton3, words[currentIndex].parts().get(2).imageFile(), width, height)
        loadImageButton(this, picButton4, words[currentIndex].parts().get(3).imageFile(), width, height)

        // Each button's tag holds its part's word, which checkAnswer compares with the expected
        // part.
        picButton1.tag = words[currentIndex].parts().get(0).word()
        picButton2.tag = words[currentIndex].parts().get(1).word()
        picButton3.tag = words[currentIndex].parts().get(2).word()
        picButton4.tag = words[currentIndex].parts().get(3).word()

        showPart()
    }

    private fun showScore(){
        val tvHead = findViewById<View>(ImageResIds.txtHeaderScore) as TextView
        tvHead.text = UserPreferences.getScore(this).toString()
    }

    /**
     * Called after each correct tap. For parts "sun" and "flower", step 0 shows "sun", step 1
     * rolls in "flower", and step 2 hides the prompt and shows "sunflower" with the compound
     * picture and confetti.
     */
    private fun showPart() {
        if (partIndex == 0) {
            textCompound.setVisibility(View.VISIBLE)
            compoundLayout.setVisibility(View.INVISIBLE)
            textCompound.text = firstPart
        } else if (partIndex == 1) {
            textCompound.setVisibility(View.VISIBLE)
            compoundLayout.setVisibility(View.INVISIBLE)
            textCompound.text = secondPart
            YoYo.with(Techniques.RollIn)
                    .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                    .interpolate(AccelerateDecelerateInterpolator())
                    .delay(0)
                    .duration(2000)
                    .repeat(0)
                    .playOn(textCompound)
        } else if (partIndex == 2) {
            textCompound.setVisibility(View.INVISIBLE)
            compoundLayout.setVisibility(View.VISIBLE)
            textCompoundFinal.text = firstPart + secondPart

            val width = 160
            val height = 160
            loadImageButton(this, compoundButton, words[currentIndex].imageFile(), width, height)

            YoYo.with(Techniques.BounceInDown)
                    .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                    .interpolate(AccelerateDecelerateInterpolator())
                    .delay(0)
                    .duration(1000)
                    .repeat(0)
                    .playOn(compoundButton)

            celebrateShort(this.findViewById<KonfettiView>(ImageResIds.konfettiView))

        }
    }

    private fun checkAnswer(button: ImageButton) {
        if (locked) return
        val selected = button.tag.toString()

        // Stays empty when partIndex is 2, but locked already returns early in that case.
        var correct = ""
        if (partIndex == 0) correct = firstPart
        else if (partIndex == 1) correct = secondPart
        // At step 1, a repeat tap on the already chosen first part is ignored rather than marked
        // wrong.
        if (partIndex == 1 && selected == firstPart) return
        // The comparison ignores case. A correct tap at step 1 completes the question: it locks
        // it, shows Next, stores one more point, refreshes the header score and plays the word's
        // audio.
        if (selected.equals(correct, ignoreCase = true)) {
            if (partIndex == 1) {
                locked = true
                nextButton.setVisibility(View.VISIBLE)
                UserPreferences.addScore(this, 1)
                showScore()
                player = MediaPlayer()
                playAudioFile(this, words[currentIndex].audioFile(), player)
            }
            button.setBackgroundColor(Color.parseColor("#99F7A9"))
            // The step must advance before showPart so the prompt moves to the next part.
            partIndex += 1
            showPart()
        } else {
            button.setBackgroundColor(Color.parseColor("#F79178"))
        }
    }

    override fun onBackPressed() {
        closeForm()
    }

    override fun onClick(v: View) {
        val id = v.id
        // Pictures check answers; Next advances or, after completion, closes; tapping the compound
        // picture replays the word's audio.
        if (id == ImageResIds.imgBack || id == ImageResIds.layoutBack) closeForm()
        else if (id == ImageResIds.imgPic1 || id == ImageResIds.imgPic2 || id == ImageResIds.imgPic3 || id == ImageResIds.imgPic4) checkAnswer(v as ImageButton)
        else if (id == ImageResIds.btnNext) {
            if (!finished) nextQuestion()
            else finish()
        } else if (id == ImageResIds.imgCompound){
            player = MediaPlayer()
            playAudioFile(this, words[currentIndex].audioFile(), player)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?){
        super.onCreate(savedInstanceState)

        // Views must be bound before showScore and showQuestion run, because those read lateinit
        // fields and would throw if they were unset.
        setContentView(LayoutResIds.compoundWordForm)

        val tvHead = findViewById<View>(ImageResIds.txtTitle) as TextView
        tvHead.typeface = FontProvider.getTypeface("fonts/Dosis-Bold.ttf", this)

        findViewById<ImageButton>(ImageResIds.imgBack).setOnClickListener(this)
        findViewById<RelativeLayout>(ImageResIds.layoutBack).setOnClickListener(this)

        textCompound = findViewById(ImageResIds.txtCompoundWord)
        textCompound.typeface = FontProvider.getTypeface("fonts/Dosis-Bold.ttf", this)

        textCompoundFinal = findViewById(ImageResIds.txtCompoundWordFinal)
        textCompoundFinal.typeface = FontProvider.getTypeface("fonts/Dosis-Bold.ttf", this)

        picButton1 = findViewById(ImageResIds.imgPic1)
        picButton2 = findViewById(ImageResIds.imgPic2)
        picButton3 = findViewById(ImageResIds.imgPic3)
        picButton4 = findViewById(ImageResIds.imgPic4)

        compoundButton = findViewById(ImageResIds.imgCompound)
        compoundButton.setOnClickListener(this)
        nextButton = findViewById(ImageResIds.btnNext)
        picButton1.setOnClickListener(this)
        picButton2.setOnClickListener(this)
        picButton3.setOnClickListener(this)
        picButton4.setOnClickListener(this)
        nextButton.setOnClickListener(this)

        compoundLayout = findViewById(ImageResIds.relCompound)

        showScore()

        loadShuffledWords()
        showQuestion()

        // Ads are set up only when the hide-ads preference is 0.
        if (UserPreferences.getHideAds(this) == 0) setupAd()
    }

    /**
     * Releases the ad view if one was created.
     */
    override fun onDestroy(){
        super.onDestroy()
        adView?.destroy()
    }

    override fun onPause(){
        super.onPause()
        adView?.pause()
    }

    override fun onResume(){
        super.onResume()

        try {
            adView?.resume()
        }
        catch (ex: Exception) {
            // Ad errors are ignored.
        }
    }
}
