/*
 * Runs a quiz round in which five buttons show four words from the chosen topic plus one extra
 * word from pickRandomWord, and the player must tap that extra word. onCreate binds the views,
 * loads the topic's word list, shows the saved score, builds the first round and may add a banner
 * ad. Taps go through onClick to answer_click, which checks the tapped text against oddWord. On a
 * right answer it awards points, then locks the answers and shows the next button. next_click
 * calls nextQuestion, which reshuffles topicWords, sets a new oddWord and unlocks the answers, so
 * oddWord must be set before any answer is judged.
 */
package com.ixtebex.frenchforkid.funnyui

import android.media.MediaPlayer
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import app.base.BaseActivity
import app.quiz.DrawableRes
import app.quiz.FontProvider
import app.quiz.ImageResIds
import app.quiz.LayoutResIds
import app.quiz.StringResIds
import app.quiz.Topic
import app.quiz.UserPreferences
import app.quiz.VocabEntry
import app.quiz.addStarsForProgress
import app.quiz.getAdSize
import app.quiz.getGiftProgress
import app.quiz.pickRandomWord
import app.quiz.prepareMediaPlayer
import app.quiz.setGiftProgress
import app.quiz.wordsForTopic
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import java.util.Collections

class OddOneOutForm : BaseActivity(), View.OnClickListener {

    /**
     * Stays null until onCreate loads it, and nextQuestion shuffles it in place every round, so
     * its order is not stable.
     */
    private var topicWords: ArrayList<VocabEntry>? = null
    private lateinit var titleView: TextView
    private lateinit var scoreView: TextView
    private lateinit var answerButton1: Button
    private lateinit var answerButton2: Button
    private lateinit var answerButton3: Button
    private lateinit var answerButton4: Button
    private lateinit var answerButton5: Button
    private lateinit var nextButton: Button
    /**
     * Goes up by one for each correct answer in this screen's lifetime; the shown score comes from
     * UserPreferences instead.
     */
    private var correctCount = 0
    private lateinit var topicStr: String
    /**
     * The answer for the current round, set by nextQuestion and compared in answer_click.
     */
    private var oddWord: VocabEntry? = null
    /**
     * Replaced by a newly created player on every answer.
     */
    private lateinit var player: MediaPlayer
    /**
     * Stays null when ads are hidden, which is why the lifecycle overrides use safe calls.
     */
    private var adView: AdView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(LayoutResIds.oddOneOutForm)
        // Throws if the extras or the "Topic" string are missing, so the launching code must
        // always supply it.
        topicStr = intent.extras!!.getString("Topic")!!

        scoreView = findViewById(ImageResIds.scoreText)
        scoreView.typeface = FontProvider.getTypeface("fonts/Dosis-Bold.ttf", this)

        titleView = findViewById(ImageResIds.titleText)
        titleView.typeface = FontProvider.getTypeface("fonts/Dosis-Bold.ttf",this)

        answerButton1 = findViewById(ImageResIds.answerButton1)
        answerButton1.typeface = FontProvider.getTypeface("fonts/Dosis-Bold.ttf", this)
        answerButton2 = findViewById(ImageResIds.answerButton2)
        answerButton2.typeface = FontProvider.getTypeface("fonts/Dosis-Bold.ttf", this)
        answerButton3 = findViewById(ImageResIds.answerButton3)
        answerButton3.typeface = FontProvider.getTypeface("fonts/Dosis-Bold.ttf", this)
        answerButton4 = findViewById(ImageResIds.answerButton4)
        answerButton4.typeface = FontProvider.getTypeface("fonts/Dosis-Bold.ttf", this)
        answerButton5 = findViewById(ImageResIds.answerButton5)
        answerButton5.typeface = FontProvider.getTypeface("fonts/Dosis-Bold.ttf", this)
        nextButton = findViewById(ImageResIds.nextButton)
        nextButton.typeface = FontProvider.getTypeface("fonts/Dosis-Bold.ttf", this)
        answerButton1.setOnClickListener(this)
        answerButton2.setOnClickListener(this)
        answerButton3.setOnClickListener(this)
        answerButton4.setOnClickListener(this)
        answerButton5.setOnClickListener(this)

        nextButton.setOnClickListener(this)
        findViewById<View>(ImageResIds.backButton).setOnClickListener(this)
        findViewById<RelativeLayout>(ImageResIds.backLayout).setOnClickListener(this)
        val topicView = findViewById<TextView>(ImageResIds.topicText)
        topicView.typeface = FontProvider.getTypeface("fonts/Dosis-Bold.ttf", this)
        // "-" in any letter case gets the fixed title; any other value must exactly match a Topic
        // constant name, or valueOf throws IllegalArgumentException.
        topicView.text = if (topicStr.equals("-", ignoreCase = true)) "Odd one out" else Topic.valueOf(topicStr).getDisplayName()
        // Must come before nextQuestion, which dereferences topicWords with !!.
        topicWords = wordsForTopic(this, topicStr)
        updateScoreView()
        nextQuestion()
        // Only a stored value of 0 loads the ad; any other value leaves adView null.
        if (UserPreferences.getHideAds(this) == 0) loadAd()
    }

    private fun disableAnswers() {
        answerButton1.isEnabled = false
        answerButton2.isEnabled = false
        answerButton3.isEnabled = false
        answerButton4.isEnabled = false
        answerButton5.isEnabled = false
    }

    private fun enableAnswers() {
        answerButton1.isEnabled = true
        answerButton2.isEnabled = true
        answerButton3.isEnabled = true
        answerButton4.isEnabled = true
        answerButton5.isEnabled = true
    }

    private fun closeForm() {
        finish()
    }

    /**
     * Adds a banner to the ad container and shows or hides it depending on the load result. Any
     * failure while building it hides whatever view was created, and the quiz continues without
     * it.
     */
    private fun loadAd() {
        try {
            val mainLayout = findViewById<LinearLayout>(ImageResIds.adContainer)
            adView = AdView(this)
            adView!!.apply {
                adUnitId = "ca-app-pub-0000000000000000/0000000000"
                // Load results come back asynchronously, so visibility is switched in these
                // callbacks rather than after loadAd returns.
                adListener = object : AdListener() {
                    override fun onAdFailedToLoad(adError: LoadAdError) {
                        adView!!.visibility = View.GONE
                    }

                    override fun onAdLoaded() {
                        adView!!.visibility = View.VISIBLE
                    }
                }
                visibility = View.VISIBLE
            }
            mainLayout.addView(adView)
            val adRequest = AdRequest.Builder().build()
            // The size must be set before loadAd, which the AdView requires.
            adView!!.setAdSize(getAdSize(this))
            adView!!.loadAd(adRequest)
        } catch (_: NoClassDefFoundError) {
            adView?.visibility = View.GONE
        } catch (_: Exception) {
            adView?.visibility = View.GONE
        }
    }

    private fun nextQuestion() {
        val answerOptions = arrayListOf<VocabEntry>()
        try {
            // Shuffling first means the four topic words taken below are a fresh random pick each
            // round. The topic needs at least four entries, otherwise the indexing throws and the
            // catch below turns the answers off, so no stale question can be scored.
            Collections.shuffle(topicWords!!)
            enableAnswers()
            resetAnswerBackgrounds()
            nextButton.visibility = View.INVISIBLE
            // Four words of the topic plus the odd one, which is the correct answer
            answerOptions.add(topicWords!![0])
            answerOptions.add(topicWords!![1])
            answerOptions.add(topicWords!![2])
            answerOptions.add(topicWords!![3])
            // The odd word is fetched after the four topic words are chosen, and those words are
            // passed in with it.
            oddWord = pickRandomWord(this, topicStr, answerOptions)
            answerOptions.add(oddWord!!)
            // Shuffling the five options puts the odd word on a random button; without it, the odd
            // word would always be on button five.
            Collections.shuffle(answerOptions)
            answerButton1.text = answerOptions[0].getWord()
            answerButton2.text = answerOptions[1].getWord()
            answerButton3.text = answerOptions[2].getWord()
            answerButton4.text = answerOptions[3].getWord()
            answerButton5.text = answerOptions[4].getWord()
        } catch (_: Exception) {
            disableAnswers()
        }
    }

    private fun resetAnswerBackgrounds() {
        answerButton1.setBackgroundResource(DrawableRes.buttonDefault)
        answerButton2.setBackgroundResource(DrawableRes.buttonDefault)
        answerButton3.setBackgroundResource(DrawableRes.buttonDefault)
        answerButton4.setBackgroundResource(DrawableRes.buttonDefault)
        answerButton5.setBackgroundResource(DrawableRes.buttonDefault)
    }

    private fun updateScoreView() {
        // Shows the total stored in UserPreferences, not correctCount.
        scoreView.text = UserPreferences.getScore(this).toString()
    }

    fun answer_click(v: View) {
        // Matching is done by the button's text, so the buttons must carry exactly the getWord()
        // strings set in nextQuestion.
        val userAnswer = (v as Button).text.toString()
        var isCorrect = userAnswer.equals(oddWord!!.getWord(), ignoreCase = true)

        // A right answer adds 3 to both the score and the gift progress. For example, a score of
        // 12 becomes 15, and gift progress of 7 becomes 10 before addStarsForProgress runs.
        if (isCorrect) {
            player = MediaPlayer.create(this, StringResIds.correctSound)
            prepareMediaPlayer(player)
            v.setBackgroundResource(DrawableRes.buttonCorrect)
            correctCount++
            UserPreferences.addScore(this, 3)
            setGiftProgress(getGiftProgress() + 3)
            addStarsForProgress(this)
        } else {
            player = MediaPlayer.create(this, StringResIds.wrongSound)
            prepareMediaPlayer( player)
            v.setBackgroundResource(DrawableRes.buttonWrong)
        }

        updateScoreView()
        // Locking every answer after one tap means each round can be scored only once;
        // nextQuestion unlocks them again.
        disableAnswers()
        nextButton.visibility = View.VISIBLE
    }

    /**
     * nextQuestion clears the coloured backgrounds, hides this button and enables the answers for
     * the new round.
     */
    fun next_click(v: View) {
        nextQuestion()
    }

    /**
     * Finishes the screen directly instead of calling the default back handling.
     */
    override fun onBackPressed() {
        closeForm()
    }

    /**
     * Sends clicks to a handler by view id; the back arrow and its surrounding layout both close
     * the screen, and any other id is ignored.
     */
    override fun onClick(v: View) {
        val viewId = v.id
        when {
            viewId == ImageResIds.answerButton1 || viewId == ImageResIds.answerButton2 ||
                    viewId == ImageResIds.answerButton3 || viewId == ImageResIds.answerButton4 || viewId == ImageResIds.answerButton5 -> answer_click(v)

            viewId == ImageResIds.nextButton -> next_click(v)

            viewId == ImageResIds.backButton || viewId == ImageResIds.backLayout -> closeForm()
        }
    }

    public override fun onDestroy() {
        // Releases the banner before the activity is torn down; it does nothing when no ad was
        // loaded.
        adView?.destroy()
        super.onDestroy()
    }

    public override fun onPause() {
        // Pauses the banner before super.onPause, while onResume resumes it only after
        // super.onResume.
        adView?.pause()
        super.onPause()
    }

    public override fun onResume() {
        super.onResume()
        adView?.resume()
    }
}
