/*
 * Runs a match-the-halves vocabulary game. Each round puts the first halves of five words on the
 * left tiles and their second halves on the right tiles, in a separately shuffled order. Taps go
 * through onClick to answer_click, which keeps one pending tile in selectedLeftTile or
 * selectedRightTile; when a tile on the other side is tapped, the pair is accepted if the two
 * joined texts equal a word in wordList. A correct pair hides both tiles and shows a word card,
 * and busy blocks tile taps while the card is up. Dismissing the card calls
 * finishRoundIfAllMatched, which after the fifth pair lists the words, stores 3 points and reveals
 * the next button. In free play that button starts a new round; in course mode it shows a pass
 * screen whose button opens the puzzle game, and onCreate must load the extras and wordList before
 * resetRound builds the first round.
 */
package com.ixtebex.frenchforkid.funnyui

import app.base.BaseActivity
import app.quiz.CoinAnimator
import app.quiz.DrawableRes
import app.quiz.FontProvider
import app.quiz.ImageResIds
import app.quiz.LayoutResIds
import app.quiz.addStarsForProgress
import app.quiz.celebrateLong
import app.quiz.getContinueLabel
import app.quiz.getGiftProgress
import app.quiz.getTopicName
import app.quiz.getWellDoneMessage
import app.quiz.loadResizedImage
import app.quiz.loadVocabImageSized
import app.quiz.loadVocabTopic
import app.quiz.playQuestionAudio
import app.quiz.prepareMediaPlayer
import app.quiz.setGiftProgress
import app.quiz.translateTryAgain
import app.quiz.wordsForTopic
import app.quiz.StringResIds
import app.quiz.Topic
import app.quiz.UserPreferences
import app.quiz.VocabEntry
import android.content.Intent
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import android.graphics.Color
import android.media.MediaPlayer
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.ViewFlipper
import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo
import nl.dionsegijn.konfetti.KonfettiView
import java.util.ArrayList
import java.util.Collections

class MatchTheHalvesForm : BaseActivity(), View.OnClickListener {

    private val adView: AdView? = null

    // UI Components
    private lateinit var titleText: TextView
    /**
     * tile1 to tile5 are bound to the left-tile ids in onCreate and show first halves; tile6 to
     * tile10 are bound to the right-tile ids and show second halves.
     */
    private lateinit var tile1: Button
    private lateinit var tile2: Button
    private lateinit var tile3: Button
    private lateinit var tile4: Button
    private lateinit var tile5: Button
    private lateinit var tile6: Button
    private lateinit var tile7: Button
    private lateinit var tile8: Button
    private lateinit var tile9: Button
    private lateinit var tile10: Button
    private lateinit var nextButton: Button

    // Game Data
    private lateinit var topicStr: String
    /**
     * Holds the whole topic or course vocabulary. resetRound shuffles it in place, so its first
     * five entries are the current round's words, but findWordPair searches every entry, not just
     * those five.
     */
    private lateinit var wordList: ArrayList<VocabEntry>
    private var correctCount: Int = 0
    /**
     * Reassigned each time a sound plays: the wrong-match sound, the word audio, and the pass or
     * fail sound.
     */
    private lateinit var player: MediaPlayer
    /**
     * selectedLeftTile holds only a left tile and selectedRightTile only a right one, whichever
     * side was tapped first.
     */
    private var selectionState: Int = 0 // 0: neutral, 1: one half selected
    private var selectedLeftTile: Button? = null
    private var selectedRightTile: Button? = null
    private lateinit var resultText: TextView

    // UI State
    private lateinit var scoreLabel: TextView
    private lateinit var viewFlipper: ViewFlipper
    /**
     * Counts the pairs matched in the current round, from 0 to 5. resetRound sets it to zero, and
     * finishRoundIfAllMatched acts only when it reaches 5.
     */
    private var matchedCount: Int = 0

    // Course Mode
    private var calledFromCourse: Boolean = false
    private var courseId: Int = 0
    private lateinit var courseResultLayout: RelativeLayout
    private lateinit var courseNextButton: Button
    private lateinit var courseTitle: String

    /**
     * Set to false when a word card appears and to true on the first tap that dismisses it.
     */
    private var slidingOut: Boolean = false
    private var interstitialAd: InterstitialAd? = null
    /**
     * Set to true by showWordCard and back to false when the card starts to slide out. While it is
     * true, answer_click ignores every tile tap.
     */
    private var busy: Boolean = false
    private var language: String = "en"
    /**
     * Starts from the stored score in onCreate and only drives the label. The stored value is
     * raised separately by UserPreferences.addScore, and this counter catches up one point per
     * landed coin.
     */
    private var score: Int = 0
    /**
     * These handles are kept because both mascot animations repeat forever; onDestroy needs them
     * to stop the animations.
     */
    private var mascotShake: YoYo.YoYoString? = null
    private var mascotWobble: YoYo.YoYoString? = null

    /**
     * Animate the coins and count the score up as each one lands.
     */
    private fun animateScoreUp() {
        // Sends three coins from the coin image to the coin target with a duration of 1000 ms. The
        // label update happens in onCoinLanded, not when the animation starts.
        CoinAnimator(
            findViewById<ImageView>(ImageResIds.coinImage)!!,
            findViewById<View>(ImageResIds.coinTarget)!!,
            3,
            100f
        )
            .setDuration(1000L)
            .setCallback(object : CoinAnimator.AnimationListener {
                // Called once per coin. With 3 coins the label rises by 3, matching the 3 points
                // stored in finishRoundIfAllMatched.
                override fun onCoinLanded(remainingCoins: Int) {
                    score++
                    scoreLabel.text = score.toString()
                }

                override fun onCancelled() {
                }

                override fun onStart() {
                }

                override fun onRepeat() {
                }

                override fun onFinished() {
                }
            })
            .startAnimation()
    }

    /**
     * Animate fade out a button.
     */
    private fun fadeButton(button: Button) {
        // Fades from full to zero opacity in 100 ms. With repeatCount 2 and REVERSE, the animation
        // plays three passes (out, in, out), a blink of about 300 ms. No fill-after is set, so the
        // button returns to full opacity when the blink ends.
        val fadeOut: Animation = AlphaAnimation(1.0f, 0.0f)
        fadeOut.duration = 100
        fadeOut.interpolator = LinearInterpolator()
        fadeOut.repeatCount = 2
        fadeOut.repeatMode = Animation.REVERSE
        button.startAnimation(fadeOut)
    }

    /**
     * Finish the round once all 5 pairs are matched.
     */
    private fun finishRoundIfAllMatched() {
        // Runs after every word card is dismissed, but does nothing before the fifth pair. For
        // example, after the fifth pair, a gift progress of 7 becomes 10 and the label rises by 3
        // through animateScoreUp. showCompletion must run while the left tiles still carry this
        // round's tags.
        if (matchedCount == 5) {
            showCompletion()
            UserPreferences.addScore(this, 3)
            setGiftProgress(getGiftProgress() + 3)
            addStarsForProgress(this)
            animateScoreUp()
            resetState()
            nextButton.visibility = View.VISIBLE
        }
    }

    /**
     * Copy the first [count] entries.
     */
    private fun takeHalves(words: List<VocabEntry>, count: Int): ArrayList<VocabEntry> {
        // Returns the first count entries of words, in order. If words has fewer than count
        // entries, words[i] throws and the exception ends resetRound through its catch block.
        val takeList = ArrayList<VocabEntry?>()
        for (i in 0..<count)
            takeList.add(words[i].copy())
        return takeList as ArrayList<VocabEntry>
    }

    /**
     * Show all 10 tiles.
     */
    private fun showAllTiles() {
        tile1.visibility = View.VISIBLE
        tile2.visibility = View.VISIBLE
        tile3.visibility = View.VISIBLE
        tile4.visibility = View.VISIBLE
        tile5.visibility = View.VISIBLE
        tile6.visibility = View.VISIBLE
        tile7.visibility = View.VISIBLE
        tile8.visibility = View.VISIBLE
        tile9.visibility = View.VISIBLE
        tile10.visibility = View.VISIBLE
    }

    // region Game Logic

    /**
     * Exit the screen.
     */
    private fun exitScreen() {
        // Finishes this activity without passing the back press to the superclass.
        finish()
    }

    /**
     * Load the interstitial ad.
     */
    private fun loadInterstitialAd() {
        // If the ads library is missing or the load call throws, the error is swallowed and
        // interstitialAd stays null. The course button then opens the puzzle game directly.
        try {
            val adRequest: AdRequest = AdRequest.Builder().build()
            InterstitialAd.load(
                this,
                "ca-app-pub-0000000000000000/0000000000",
                adRequest,
                object : InterstitialAdLoadCallback() {
                    override fun onAdLoaded(interstitialAd: InterstitialAd) {
                        // The qualified name is needed because the callback parameter has the same
                        // name as the field.
                        this@MatchTheHalvesForm.interstitialAd = interstitialAd
                    }

                    override fun onAdFailedToLoad(adError: LoadAdError) {
                        // Inside this callback, interstitialAd refers to the activity's field, so
                        // a failed load clears any ad stored earlier.
                        interstitialAd = null
                    }
                })
        } catch (e: NoClassDefFoundError) {
        } catch (e: Exception) {
        }
    }

    /**
     * Find the entry whose text is the two halves joined.
     */
    private fun findWordPair(w1: String, w2: String): VocabEntry? {
        // Compares the joined halves with each entry's text, ignoring case, and returns the first
        // hit. For example, "bonjour" (7 letters) is split by resetRound into "bon" and "jour",
        // and "bon" + "jour" finds it again. The check works on the tiles' displayed text, not
        // their tags, so halves from two different entries also count as a match if their joined
        // text equals any word in the list.
        val n: Int = wordList.size
        for (i in 0..<n) {
            if ((w1 + w2).equals(wordList[i].text, true)) {
                return wordList[i]
            }
        }

        return null
    }

    /**
     * Check if this button is a left tile.
     */
    private fun isLeftTile(button: Button): Boolean {
        // Decides the side by view id alone, so any button not among the five left ids, including
        // each right tile, is treated as right. The result chooses the background drawables and
        // the branch taken in answer_click.
        val id = button.id
        return id == ImageResIds.leftTile1 || id == ImageResIds.leftTile2 || id == ImageResIds.leftTile3 ||
            id == ImageResIds.leftTile4 || id == ImageResIds.leftTile5
    }

    /**
     * Open the puzzle game form.
     */
    private fun openPuzzleGame() {
        // Passes level 2, the course flag, the course id and the course title to the puzzle
        // screen. FLAG_ACTIVITY_NO_HISTORY keeps the puzzle screen out of the back stack once the
        // user leaves it; this activity itself is not finished here.
        val intent = Intent(this@MatchTheHalvesForm, PuzzleGameForm::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
        intent.putExtra("level", 2)
        intent.putExtra("called_from_course", true)
        intent.putExtra("course_id", courseId)
        intent.putExtra("course_title", courseTitle)
        startActivity(intent)
    }

    /**
     * Reset the game for a new round.
     */
    private fun resetRound() {
        // The selected flags are cleared before the tile references are dropped because the flag
        // lives on the VocabEntry, and entries stay in wordList across rounds. Shuffling wordList
        // before takeHalves makes both sides use the same five words, and shuffling halfList
        // separately makes the right order differ from the left. Any exception, such as a list
        // shorter than five, stops the remaining steps without a message.
        try {
            titleText.text = "Match the halves."
            if (selectedLeftTile != null)
                (selectedLeftTile!!.tag as VocabEntry).selected = false
            if (selectedRightTile != null)
                (selectedRightTile!!.tag as VocabEntry).selected = false
            selectedRightTile = null
            selectedLeftTile = null
            matchedCount = 0
            selectionState = 0

            resetState()

            // Shuffle the word list.
            Collections.shuffle(wordList)

            // Take the first 5 words for the right tiles.
            val halfList = takeHalves(wordList, 5)
            // Shuffle them.
            Collections.shuffle(halfList)

            // Show all 10 tiles.
            showAllTiles()
            // A correct match hides its tiles but leaves their selected background. Without this
            // reset, those tiles would reappear highlighted once showAllTiles makes them visible.
            resetTileBackgrounds()

            // Hide the next button.
            nextButton.visibility = View.INVISIBLE

            // Set first halves for left tiles; the tags hold the entries.
            tile1.text = wordList[0].text.substring(0, wordList[0].text.length / 2)
            // Each left tile shows text.substring(0, length / 2), which rounds down, so an
            // odd-length word has the shorter half on the left: "bonjour" gives "bon".
            tile2.text = wordList[1].text.substring(0, wordList[1].text.length / 2)
            tile3.text = wordList[2].text.substring(0, wordList[2].text.length / 2)
            tile4.text = wordList[3].text.substring(0, wordList[3].text.length / 2)
            tile5.text = wordList[4].text.substring(0, wordList[4].text.length / 2)
            // The tags carry the entries. answer_click reads and sets their selected flags, and
            // showCompletion lists the left tiles' tags as the round's words.
            tile1.tag = wordList[0]
            tile2.tag = wordList[1]
            tile3.tag = wordList[2]
            tile4.tag = wordList[3]
            tile5.tag = wordList[4]

            // Set second halves for right tiles (shuffled).
            tile6.text = halfList[0].text.substring(halfList[0].text.length / 2)
            // substring(length / 2) is the exact complement of the left split, so a left half and
            // its own right half rebuild the full text that findWordPair looks for.
            tile7.text = halfList[1].text.substring(halfList[1].text.length / 2)
            tile8.text = halfList[2].text.substring(halfList[2].text.length / 2)
            tile9.text = halfList[3].text.substring(halfList[3].text.length / 2)
            tile10.text = halfList[4].text.substring(halfList[4].text.length / 2)
            tile6.tag = halfList[0]
            tile7.tag = halfList[1]
            tile8.tag = halfList[2]
            tile9.tag = halfList[3]
            tile10.tag = halfList[4]
        } catch (e: Exception) {
        } finally {
        }
    }

    /**
     * Reset all tile backgrounds.
     */
    private fun resetTileBackgrounds() {
        tile1.setBackgroundResource(DrawableRes.leftTileNormal)
        tile2.setBackgroundResource(DrawableRes.leftTileNormal)
        tile3.setBackgroundResource(DrawableRes.leftTileNormal)
        tile4.setBackgroundResource(DrawableRes.leftTileNormal)
        tile5.setBackgroundResource(DrawableRes.leftTileNormal)
        tile6.setBackgroundResource(DrawableRes.rightTileNormal)
        tile7.setBackgroundResource(DrawableRes.rightTileNormal)
        tile8.setBackgroundResource(DrawableRes.rightTileNormal)
        tile9.setBackgroundResource(DrawableRes.rightTileNormal)
        tile10.setBackgroundResource(DrawableRes.rightTileNormal)
    }

    /**
     * Reset tile background to default.
     */
    private fun resetTileBackground(b: Button) {
        val bgRes = if (isLeftTile(b)) DrawableRes.leftTileNormal else DrawableRes.rightTileNormal
        b.setBackgroundResource(bgRes)
    }

    /**
     * Set tile background to selected.
     */
    private fun setSelectedBackground(b: Button) {
        val bgRes = if (isLeftTile(b)) DrawableRes.leftTileSelected else DrawableRes.rightTileSelected
        b.setBackgroundResource(bgRes)
    }
    // endregion

    // region Course Result

    /**
     * Initialize course result views.
     */
    private fun initCourseResultViews() {
        // Must run after setContentView. It hides the result panel until showResult and routes the
        // course next button to onClick.
        courseResultLayout = findViewById(ImageResIds.courseResult)
        courseResultLayout.visibility = View.INVISIBLE
        findViewById<TextView>(ImageResIds.resultTitle).typeface =
            FontProvider.getTypeface("fonts/Dosis-Bold.ttf", this)
        findViewById<TextView>(ImageResIds.resultMessage).typeface =
            FontProvider.getTypeface("fonts/Dosis-Bold.ttf", this)
        courseNextButton = findViewById(ImageResIds.courseNextButton)
        courseNextButton.typeface = FontProvider.getTypeface("fonts/Dosis-Bold.ttf", this)
        courseNextButton.setOnClickListener(this)
    }

    /**
     * Show the course result.
     */
    private fun showResult(allCorrect: Boolean) {
        // In the pass branch, the course next button stays hidden for 3000 ms. It then bounces in
        // and becomes visible as that animation starts, so it cannot be tapped during the
        // celebration.
        courseResultLayout.visibility = View.VISIBLE
        findViewById<View>(ImageResIds.resultOverlay).visibility = View.VISIBLE
        nextButton.visibility = View.INVISIBLE
        if (allCorrect) {
            loadResizedImage(this, findViewById(ImageResIds.resultImage), DrawableRes.passImage, 200, 200)
            courseNextButton.visibility = View.INVISIBLE
            courseNextButton.setBackgroundResource(DrawableRes.nextButtonPass)
            courseNextButton.text = getContinueLabel(language)
            // A Handler built with no arguments posts to the current thread's looper, which here
            // is the main thread running showResult.
            Handler().postDelayed(
                object : Runnable {
                    override fun run() {
                        YoYo.with(Techniques.BounceInDown)
                            .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                            .interpolate(AccelerateDecelerateInterpolator())
                            .delay(0L)
                            .duration(1000L)
                            .repeat(0)
                            .onStart { animator ->
                                this@MatchTheHalvesForm
                                    .courseNextButton
                                    .visibility = View.VISIBLE
                            }
                            .playOn(courseNextButton)
                    }
                },
                3000L
            )
            (findViewById<View>(ImageResIds.resultTitle) as TextView).text = getWellDoneMessage(language)
            (findViewById<View>(ImageResIds.resultMessage) as TextView).text = ""
            (findViewById<View>(ImageResIds.resultTitle) as TextView).setTextColor(Color.rgb(46, 198, 70))
            player = MediaPlayer.create(this, StringResIds.soundPass)
            prepareMediaPlayer(player)
            // Writes scene 7 only when this course id is greater than the vocab course stored in
            // UserPreferences; replaying an earlier course leaves the stored progress alone.
            if (courseId > UserPreferences.getVocabCourse(this))
                UserPreferences.setVocabCourseScene(this, 7)
            findViewById<Button>(ImageResIds.nextButton).visibility = View.INVISIBLE
            celebrateLong(findViewById<KonfettiView>(ImageResIds.konfetti))
        } else {
            loadResizedImage(this, findViewById(ImageResIds.resultImage), DrawableRes.failImage, 200, 200)
            courseNextButton.setBackgroundResource(DrawableRes.nextButtonFail)
            courseNextButton.text = translateTryAgain(language)
            (findViewById<View>(ImageResIds.resultTitle) as TextView).text = "FAIL"
            (findViewById<View>(ImageResIds.resultMessage) as TextView).text = "You have to pass all words"
            (findViewById<View>(ImageResIds.resultTitle) as TextView).setTextColor(Color.rgb(215, 20, 27))
            player = MediaPlayer.create(this, StringResIds.soundFail)
            prepareMediaPlayer(player)
        }

        // Runs for both outcomes and bounces the pass or fail image in over 700 ms.
        YoYo.with(Techniques.BounceIn)
            .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
            .interpolate(AccelerateDecelerateInterpolator())
            .delay(0L)
            .duration(700L)
            .repeat(0)
            .playOn(findViewById<View>(ImageResIds.resultImage))
    }

    /**
     * Show the interstitial ad.
     */
    private fun showInterstitialAd() {
        // The callback is set before show so that dismissal can lead to the puzzle game. All three
        // callbacks drop the reference so the same ad is never shown again. Navigation happens
        // only in onAdDismissedFullScreenContent.
        if (interstitialAd != null) {
            interstitialAd?.fullScreenContentCallback = (object : FullScreenContentCallback() {
                override fun onAdDismissedFullScreenContent() {
                    interstitialAd = null
                    openPuzzleGame()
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
     * Show the completed words.
     */
    private fun showCompletion() {
        // Lists the left tiles' entries, which are this round's five words in shuffled wordList
        // order, one per line. showNext moves the flipper to the result page, and next_click's
        // showPrevious brings the tiles back.
        var str: String = (tile1.tag as VocabEntry).text + "\n" + (tile2.tag as VocabEntry).text
        str += "\n" + (tile3.tag as VocabEntry).text + "\n"
        str += (tile4.tag as VocabEntry).text + "\n"
        str += (tile5.tag as VocabEntry).text
        resultText.text = str
        titleText.text = "COMPLETE"
        viewFlipper.showNext()
    }

    /**
     * Show the card of a matched word.
     */
    private fun showWordCard(entry: VocabEntry?) {
        // Setting busy blocks tile taps until the card is dismissed, and clearing slidingOut lets
        // the next dismiss tap start the slide-out animation. The next button is hidden so it
        // cannot be tapped while a card is up.
        busy = true
        slidingOut = false
        findViewById<Button>(ImageResIds.nextButton).visibility = View.INVISIBLE
        if (entry != null) {
            findViewById<RelativeLayout>(ImageResIds.wordCard).visibility = View.VISIBLE
            loadVocabImageSized(this, findViewById(ImageResIds.wordImage), entry.image, 200, 200)
            YoYo.with(Techniques.BounceInLeft)
                .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                .interpolate(AccelerateDecelerateInterpolator())
                .delay(0L)
                .duration(500L)
                .playOn(findViewById<View>(ImageResIds.wordCard))
        }
    }
    // endregion

    // region Button Handlers

    private fun resetState() {
    }

    /**
     * Handle a tap on a tile.
     */
    fun answer_click(v: View) {
        // The tag cast needs the tags that resetRound sets. In state 0 any tile becomes the
        // pending one. In state 1, a tap on the pending tile's own side either moves the selection
        // to the new tile or clears it, and the selected flag on the tapped entry tells which. A
        // tap on the other side completes a pair. For example, with "bon" pending on the left,
        // tapping "jour" on the right finds "bonjour" and raises matchedCount by 1.
        if (busy) return

        this.titleText.text = "Tap to match the halves."
        val selected = v.tag as VocabEntry
        when (selectionState) {
            0 -> {
                val button: Button = v as Button
                // No half selected yet
                if (isLeftTile(button)) {
                    selectionState++

                    selected.selected = true
                    // Set selected background
                    setSelectedBackground(button)

                    selectedLeftTile = button

                    this.titleText.text = "-->"
                } else // Selected right tile first
                {
                    selectionState++

                    selected.selected = true
                    // Set selected background
                    setSelectedBackground(button)

                    selectedRightTile = button

                    this.titleText.text = "<--"
                }
            }

            1 -> {
                val button: Button = v as Button
                val entry: VocabEntry?
                if (isLeftTile(button)) {
                    if (selectedLeftTile != null && selectedRightTile == null) {
                        // Another left tile moves the selection, the same one clears it
                        if (!selected.selected) {
                            resetTileBackground(selectedLeftTile!!)
                            (selectedLeftTile!!.tag as VocabEntry).selected = false

                            setSelectedBackground(button)

                            selected.selected = true
                            selectedLeftTile = button
                            return
                        }
                        selectionState--

                        selected.selected = false
                        selectedLeftTile = null
                        resetTileBackground(button)
                        return
                    }
                    // Going on past this line needs a pending right tile and no left tile; any
                    // other mix returns with nothing changed.
                    if (selectedLeftTile != null || selectedRightTile == null) return

                    // Right half selected, now the left half
                    selectedLeftTile = button
                    val firstHalf: String = button.text.toString()
                    val secondHalf: String = selectedRightTile!!.text.toString()
                    entry = findWordPair(firstHalf, secondHalf)
                    if (entry == null) {
                        // Wrong match
                        player = MediaPlayer.create(this, StringResIds.soundWrong)
                        prepareMediaPlayer(player)
                        this.titleText.text = "WRONG!"
                        // Reset backgrounds
                        resetTileBackground(selectedRightTile!!)
                        // Only the pending right tile had the selected background, so it alone is
                        // reset. The tapped left tile never got the selected look, and both tiles
                        // blink to show the miss.
                        fadeButton(selectedLeftTile!!)
                        fadeButton(selectedRightTile!!)
                        (selectedRightTile!!.tag as VocabEntry).selected = false
                        selectedLeftTile = null
                        selectedRightTile = null
                        selectionState = 0
                        return
                    }
                    // Correct match
                    correctCount++
                    matchedCount++
                } else {
                    if (selectedRightTile != null && selectedLeftTile == null) {
                        // Another right tile moves the selection, the same one clears it
                        if (!selected.selected) {
                            resetTileBackground(selectedRightTile!!)
                            (selectedRightTile!!.tag as VocabEntry).selected = false

                            setSelectedBackground(button)

                            selected.selected = true
                            selectedRightTile = button
                            return
                        }
                        selectionState--

                        selected.selected = false
                        selectedRightTile = null
                        resetTileBackground(button)
                        return
                    }
                    // Mirrors the left branch: going on needs a pending left tile and no right
                    // tile.
                    if (selectedRightTile != null || selectedLeftTile == null) return

                    // Left half selected, now the right half
                    selectedRightTile = button
                    val firstHalf: String = selectedLeftTile!!.text.toString()
                    val secondHalf: String = selectedRightTile!!.text.toString()
                    entry = findWordPair(firstHalf, secondHalf)
                    if (entry == null) {
                        // Wrong match
                        player = MediaPlayer.create(this, StringResIds.soundWrong)
                        prepareMediaPlayer(player)
                        this.titleText.text = "WRONG!"
                        // Reset backgrounds
                        resetTileBackground(selectedLeftTile!!)
                        fadeButton(selectedLeftTile!!)
                        fadeButton(selectedRightTile!!)
                        (selectedLeftTile!!.tag as VocabEntry).selected = false
                        selectedLeftTile = null
                        selectedRightTile = null
                        selectionState = 0
                        return
                    }
                    // Correct match
                    matchedCount++
                    correctCount++
                }

                resetState()
                this.titleText.text = "CORRECT!"
                // Play audio
                player = MediaPlayer()
                // Plays the matched word's audio through a fresh MediaPlayer; this is the
                // correct-pair path, reached only when entry is non-null.
                playQuestionAudio(this, entry, null, player)
                // Show the card.
                showWordCard(entry)

                // INVISIBLE keeps the layout space, so the remaining tiles do not shift after a
                // match.
                selectedLeftTile!!.visibility = View.INVISIBLE
                selectedRightTile!!.visibility = View.INVISIBLE
                // The matched entries leave their selected flags, or a later round would take them
                // for the pending tile.
                (selectedLeftTile!!.tag as VocabEntry).selected = false
                (selectedRightTile!!.tag as VocabEntry).selected = false
                selectedRightTile = null
                selectedLeftTile = null
                selectionState = 0
            }
        }
    }

    /**
     * Handle next button click.
     */
    fun next_click(v: View) {
        // The next button is revealed only by finishRoundIfAllMatched and is hidden again by
        // resetRound, showWordCard and showResult. In free play, it flips back to the tile page
        // and deals a new round from a fresh shuffle.
        if (!calledFromCourse) {
            viewFlipper.showPrevious()
            resetRound()
        } else {
            showResult(true)
        }
    }
    // endregion

    // Overrides
    override fun onBackPressed() {
        exitScreen()
    }

    /**
     * Handle click events.
     */
    override fun onClick(v: View) {
        // Each tile, the next button, both back views, the word card and its button are wired to
        // this listener in onCreate. The course next button is wired in initCourseResultViews.
        when (v.id) {
            ImageResIds.leftTile1, ImageResIds.leftTile2, ImageResIds.leftTile3, ImageResIds.leftTile4,
            ImageResIds.leftTile5, ImageResIds.rightTile1, ImageResIds.rightTile2, ImageResIds.rightTile3,
            ImageResIds.rightTile4, ImageResIds.rightTile5 -> {
                answer_click(v)
            }

            ImageResIds.nextButton -> {
                next_click(v)
            }

            ImageResIds.backButton, ImageResIds.backLayout -> {
                exitScreen()
            }

            ImageResIds.courseNextButton -> {
                // With a loaded ad, the puzzle game opens only after the ad is dismissed; without
                // one, it opens at once.
                if (interstitialAd != null)
                    showInterstitialAd()
                else
                    openPuzzleGame()
            }

            ImageResIds.wordCardButton, ImageResIds.wordCard -> {
                // Guards against repeat taps while the card is already sliding out, so
                // finishRoundIfAllMatched runs once per card.
                if (!slidingOut) {
                    slidingOut = true
                    // busy is cleared when the slide starts, so tiles accept taps during the 500
                    // ms slide-out. The round check waits for onEnd, after the card is hidden.
                    busy = false
                    YoYo.with(Techniques.SlideOutLeft)
                        .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                        .interpolate(AccelerateDecelerateInterpolator())
                        .duration(500L)
                        .onEnd { animation ->
                            findViewById<RelativeLayout>(ImageResIds.wordCard).visibility = View.INVISIBLE
                            finishRoundIfAllMatched()
                        }
                        .playOn(findViewById<View>(ImageResIds.wordCard))
                }
            }
        }
    }

    /**
     * Handle activity creation.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        // intent.extras is required, so starting without extras throws. Free play also needs a
        // "Topic" extra: "-" gives a generic title, and any other value must name a Topic constant
        // for valueOf. Course mode needs "course_id" and "course_title".
        super.onCreate(savedInstanceState)
        setContentView(LayoutResIds.matchTheHalves)

        language = UserPreferences.getLanguage(this)
        topicStr = ""
        // calledFromCourse stays false unless the extra is present, which means free play.
        if (intent.extras!!.containsKey("called_from_course")) {
            calledFromCourse = intent.extras!!.getBoolean("called_from_course")
        }

        if (calledFromCourse) {
            courseId = intent.extras!!.getInt("course_id")
            courseTitle = intent.extras!!.getString("course_title")!!
        } else {
            topicStr = intent.extras!!.getString("Topic")!!
        }

        viewFlipper = findViewById(ImageResIds.viewFlipper)

        scoreLabel = findViewById(ImageResIds.scoreLabel)
        scoreLabel.typeface = FontProvider.getTypeface("fonts/Dosis-Bold.ttf", this)

        resultText = findViewById(ImageResIds.completedWords)
        resultText.typeface = FontProvider.getTypeface("fonts/Dosis-Bold.ttf", this)

        titleText = findViewById(ImageResIds.instructionText)
        titleText.typeface = FontProvider.getTypeface("fonts/Dosis-Bold.ttf", this)

        score = UserPreferences.getScore(this)
        scoreLabel.text = score.toString()

        tile1 = findViewById(ImageResIds.leftTile1)
        tile1.typeface = FontProvider.getTypeface("fonts/Dosis-Bold.ttf", this)

        tile2 = findViewById(ImageResIds.leftTile2)
        tile2.typeface = FontProvider.getTypeface("fonts/Dosis-Bold.ttf", this)

        tile3 = findViewById(ImageResIds.leftTile3)
        tile3.typeface = FontProvider.getTypeface("fonts/Dosis-Bold.ttf", this)

        tile4 = findViewById(ImageResIds.leftTile4)
        tile4.typeface = FontProvider.getTypeface("fonts/Dosis-Bold.ttf", this)

        tile5 = findViewById(ImageResIds.leftTile5)
        tile5.typeface = FontProvider.getTypeface("fonts/Dosis-Bold.ttf", this)

        tile6 = findViewById(ImageResIds.rightTile1)
        tile6.typeface = FontProvider.getTypeface("fonts/Dosis-Bold.ttf", this)

        tile7 = findViewById(ImageResIds.rightTile2)
        tile7.typeface = FontProvider.getTypeface("fonts/Dosis-Bold.ttf", this)

        tile8 = findViewById(ImageResIds.rightTile3)
        tile8.typeface = FontProvider.getTypeface("fonts/Dosis-Bold.ttf", this)

        tile9 = findViewById(ImageResIds.rightTile4)
        tile9.typeface = FontProvider.getTypeface("fonts/Dosis-Bold.ttf", this)

        tile10 = findViewById(ImageResIds.rightTile5)
        tile10.typeface = FontProvider.getTypeface("fonts/Dosis-Bold.ttf", this)

        nextButton = findViewById(ImageResIds.nextButton)
        nextButton.typeface = FontProvider.getTypeface("fonts/Dosis-Bold.ttf", this)
        nextButton.text = getContinueLabel(language)

        tile1.setOnClickListener(this)
        tile2.setOnClickListener(this)
        tile3.setOnClickListener(this)
        tile4.setOnClickListener(this)
        tile5.setOnClickListener(this)
        tile6.setOnClickListener(this)
        tile7.setOnClickListener(this)
        tile8.setOnClickListener(this)
        tile9.setOnClickListener(this)
        tile10.setOnClickListener(this)
        nextButton.setOnClickListener(this)

        findViewById<View>(ImageResIds.wordCardButton).setOnClickListener(this)
        (findViewById<View>(ImageResIds.wordCardButton) as Button).text = getContinueLabel(language)
        findViewById<View>(ImageResIds.wordCard).setOnClickListener(this)

        findViewById<View>(ImageResIds.backButton).setOnClickListener(this)
        findViewById<View>(ImageResIds.backLayout).setOnClickListener(this)

        val headerTitle: TextView  // element za prikazivanje naslova
        headerTitle = findViewById(ImageResIds.headerTitle)
        headerTitle.typeface = FontProvider.getTypeface("fonts/Dosis-Bold.ttf", this)
        // In course mode the header shows the course title extra; in free play it shows the topic
        // name in the user's language.
        headerTitle.text = if (!calledFromCourse) {
            if (topicStr.equals("-", true))
                "Match the halves"
            else
                getTopicName(Topic.valueOf(topicStr), language)
        } else {
            intent.extras!!.getString("course_title")
        }

        // Inicijalizuj course result views.
        initCourseResultViews()

        // Ucitaj termine.
        wordList = if (!calledFromCourse) {
            // The lookup happens after calledFromCourse is known and before resetRound, which
            // reads wordList.
            wordsForTopic(this, topicStr)!!
        } else {
            loadVocabTopic(this, courseId)
        }

        // Reset the state.
        resetState()

        // Reset the round.
        resetRound()

        // Show the first mascot image.
        loadResizedImage(this, findViewById(ImageResIds.mascotImage1), DrawableRes.mascot1, 160, 160)

        // Show the second mascot image.
        loadResizedImage(this, findViewById(ImageResIds.mascotImage2), DrawableRes.mascot2, 160, 160)

        // Shake the first image, until onDestroy stops it.
        mascotShake = YoYo.with(Techniques.Shake)
            .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
            .interpolate(AccelerateDecelerateInterpolator())
            .delay(3000L)
            .duration(3000L)
            .repeat(YoYo.INFINITE)
            .playOn(findViewById<View>(ImageResIds.mascotImage1))

        // Wobble the second image, until onDestroy stops it.
        mascotWobble = YoYo.with(Techniques.Wobble)
            .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
            .interpolate(AccelerateDecelerateInterpolator())
            .delay(0L)
            .duration(15000L)
            .repeat(YoYo.INFINITE)
            .playOn(findViewById<View>(ImageResIds.mascotImage2))

        // Hide the word card.
        findViewById<View>(ImageResIds.wordCard).visibility = View.INVISIBLE

        // The interstitial ad is loaded only when the hide-ads preference is 0. Otherwise
        // interstitialAd stays null and the course button goes straight to the puzzle game.
        if (UserPreferences.getHideAds(this) == 0)
            loadInterstitialAd()
    }

    /**
     * Each lifecycle hook acts on adView only when it is non-null. onDestroy also stops the
     * mascot animations.
     */
    public override fun onDestroy() {
        super.onDestroy()
        mascotShake?.stop()
        mascotWobble?.stop()

        try {
            val adViewLocal: AdView? = adView
            if (adViewLocal != null)
                adViewLocal.destroy()
        } catch (e: Exception) {
        }
    }

    public override fun onResume() {
        super.onResume()

        val adViewLocal: AdView? = adView
        if (adViewLocal != null)
            adViewLocal.resume()
    }

    public override fun onPause() {
        super.onPause()

        // Pause
        val adViewLocal = adView
        if (adViewLocal != null)
            adViewLocal.pause()
    }
}
