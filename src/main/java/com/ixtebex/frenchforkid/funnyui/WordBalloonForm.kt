/*
 * Runs a spelling round: a word appears with some letters replaced by underscores while fifty
 * letter balloons rise through the play area, and the child taps letters to fill the gaps.
 * onCreate orders the topic's words and waits for the first layout, because startNextWord needs
 * the area's screen bounds to place and time the balloons. Each balloon carries its rising
 * animator as its tag, and its wobble is kept in wobbles, so clearButtons can stop both before
 * removing views. A round ends in guessLetter on a full word or too many misses, or when every
 * rising animator has ended; showResult then shows the overlay.
 */
package com.ixtebex.frenchforkid.funnyui

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.graphics.Color
import android.graphics.Point
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.util.TypedValue
import android.view.View
import android.view.ViewTreeObserver
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.AnimationUtils
import android.view.animation.LinearInterpolator
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.base.BaseActivity
import app.quiz.AnimationRes
import app.quiz.DrawableRes
import app.quiz.FontProvider
import app.quiz.ImageResIds
import app.quiz.LayoutResIds
import app.quiz.StringResIds
import app.quiz.Topic
import app.quiz.UserPreferences
import app.quiz.VocabEntry
import app.quiz.addStarsForProgress
import app.quiz.bounceView
import app.quiz.dpToPx
import app.quiz.fromHtml
import app.quiz.bounceInLeft
import app.quiz.bounceInRightTechnique
import app.quiz.getInstance
import app.quiz.getGiftProgress
import app.quiz.getScreenLocation
import app.quiz.initDatabase
import app.quiz.loadButtonBackground
import app.quiz.loadResizedImage
import app.quiz.tadaView
import app.quiz.prepareMediaPlayer
import app.quiz.randomInRange
import app.quiz.setGiftProgress
import app.quiz.shuffledIndices
import app.quiz.sortUnpassedWordsFirst
import app.quiz.wordsForTopic
import com.google.android.gms.ads.AdView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo
import java.util.Collections

/**
 * Static controls use this class as their click listener; balloons get their own lambda listener
 * in addLetterButton.
 */
class WordBalloonForm : BaseActivity(), View.OnClickListener {

    /**
     * Topic key from the launching intent; "-" selects all words and is shown as "Everything".
     */
    private var topic: String = ""
    /**
     * Words for the round sequence; startNextWord reshuffles it after its last entry is used.
     */
    private var wordList = ArrayList<VocabEntry>()
    /**
     * Index of the word in play; it sits at -1 before a round so the next increment lands on 0.
     */
    private var currentIndex = 0
    private lateinit var txtScore: TextView
    private lateinit var relContent: RelativeLayout
    private lateinit var relOverlay: RelativeLayout
    private lateinit var correctText: TextView
    private lateinit var txtWord: TextView
    private lateinit var bonusText: TextView
    private lateinit var buttonBackgrounds: IntArray
    private var score = 0
    /**
     * With 5, the badge counts down from 5 to 0 over five misses, and the sixth miss ends the
     * round.
     */
    private val maxTries = 5
    private var remainingTries = 0
    /**
     * Screen Y of the play area's bottom edge, set after the first layout; with contentTop it
     * gives the area's height, which balloons must cross.
     */
    private var contentBottom = 0
    private var screenWidth = 0
    private val buttonsPerRow = 5
    private val rowCount = 10
    /**
     * The base travel distance divided by this gives the pace in pixels per millisecond, so a
     * front-row balloon always takes 10000 ms.
     */
    private val speedDivisor = 10000
    private val buttonWidth = 60
    private val buttonHeight = 70
    /**
     * Vertical gap in dp between successive balloon rows waiting below the play area.
     */
    private val buttonSpacing = 120
    /**
     * Step in dp of the random vertical offset each balloon gets, so rows don't move as flat
     * lines.
     */
    private val buttonMargin = 20
    private var contentTop = 0
    /**
     * Filler labels for balloons that are not part of the answer; a filler may repeat an answer
     * letter.
     */
    private val alphabet = arrayOf(
        "A", "B", "C", "D", "E", "F", "G", "H", "I", "J",
        "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T",
        "U", "V", "W", "X", "Y", "Z"
    )
    /**
     * Number of letters hidden per word, read from the "poscount" extra; it also chooses the
     * points (3 or 5) and the key passed to the passed-words store.
     */
    private var positionCount = 1
    /**
     * Number of rising animators that ran to their end this round; cancelled ones are not counted
     * because their listeners are stripped first.
     */
    private var completedCount = 0
    /**
     * True once the current word is solved; the Next button continues when true and resets the
     * score when false.
     */
    private var answered = false
    /**
     * Indices in the uppercased word that are hidden; positions[i] pairs with correctChars[i].
     */
    private lateinit var positions: IntArray
    private lateinit var star1: ImageView
    private var adView: AdView? = null
    private lateinit var sfxPlayer: MediaPlayer
    /**
     * Letter expected at each hidden index, in the same order as positions; it may hold the same
     * letter twice.
     */
    private lateinit var correctChars: ArrayList<String>
    /**
     * Running wobble animators, kept so clearButtons can cancel them, because each view's tag
     * holds only its rising animator.
     */
    private val wobbles = ArrayList<Animator>()

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        setContentView(LayoutResIds.wordBalloon)
        // The extras bundle and the "Topic" string must both be present; the !! throws otherwise.
        val extras = intent.extras!!
        topic = extras.getString("Topic")!!
        // getInt returns 0 when "poscount" is absent, and that replaces the field's default of 1.
        positionCount = extras.getInt("poscount")
        measureScreen()
        initDatabase(this)
        findViewById<View>(ImageResIds.btnBack).setOnClickListener(this)
        findViewById<RelativeLayout>(ImageResIds.layBack).setOnClickListener(this)
        txtScore = findViewById(ImageResIds.txtScore)
        relContent = findViewById(ImageResIds.relContent)
        relOverlay = findViewById(ImageResIds.relOverlay)
        correctText = findViewById(ImageResIds.correctText)
        txtWord = findViewById(ImageResIds.txtWord)
        bonusText = findViewById(ImageResIds.bonusText)
        star1 = findViewById(ImageResIds.star1)
        findViewById<View>(ImageResIds.btnNext).setOnClickListener(this)
        findViewById<View>(ImageResIds.btnExit).setOnClickListener(this)
        loadButtonBackground(this, findViewById(ImageResIds.btnTries), DrawableRes.buttonBgC, 80, 104)
        initButtonBackgrounds()
        // A hardware layer keeps the many translated and rotating balloons
        // cheap to redraw.
        relContent.setLayerType(View.LAYER_TYPE_HARDWARE, null)
        val topicTextView = findViewById<TextView>(ImageResIds.txtTopic)
        topicTextView.setTypeface(FontProvider.loadTypeface("fonts/Dosis-Bold.ttf", this))
        val displayName =
            if (!topic.equals("-", ignoreCase = true)) Topic.valueOf(topic)
                .title() else "Everything"
        topicTextView.setText(displayName)
        // The list is shuffled first so that words of equal status come in random order;
        // sortUnpassedWordsFirst then moves words not yet passed to the front.
        wordList = wordsForTopic(this, topic)!!
        wordList.shuffle()
        // If the passed-words lookup throws, the shuffled list is kept as it is.
        try {
            val passedWords =
                getInstance()!!.passedWords(topic.trim().lowercase(), if (positionCount == 1) "19" else "20")
            wordList = sortUnpassedWordsFirst(passedWords, wordList)
        } catch (e: Exception) {
        }
        // -1 makes the first startNextWord increment select index 0.
        currentIndex = -1
        relContent.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // The listener removes itself before doing any work, because startNextWord adds
                // fifty views, and the layout that follows would otherwise fire this again and
                // start a new round each time.
                relContent.viewTreeObserver.removeOnGlobalLayoutListener(this)
                // The bottom edge in screen coordinates is the view's screen Y plus its height;
                // before layout both values would be zero.
                contentBottom = (getScreenLocation(relContent)[1] + relContent.height)
                measureContentTop()
                computeBoardBounds()
            }
        })
        // setupViews runs before any round exists; the first round starts only from the layout
        // callback above.
        setupViews()
        relOverlay.setVisibility(View.INVISIBLE)
        updateScoreText()
    }

    private fun initButtonBackgrounds() {
        buttonBackgrounds = intArrayOf(
            DrawableRes.buttonBgA,
            DrawableRes.buttonBgB,
            DrawableRes.buttonBgC,
            DrawableRes.buttonBgD,
            DrawableRes.buttonBgE
        )
    }

    /**
     * Reads the play area's screen top and bottom again and then starts a round; both values feed
     * the start offset and end offset computed in addLetterButton.
     */
    private fun computeBoardBounds() {
        measureContentTop()
        contentBottom = (getScreenLocation(relContent)[1] + relContent.height)
        startNextWord()
    }

    private fun measureContentTop() {
        val location = IntArray(2)
        relContent.getLocationOnScreen(location)
        contentTop = location[1]
    }

    /**
     * Stores the display width in pixels; startNextWord derives its column gaps from it.
     */
    private fun measureScreen() {
        val display = windowManager.defaultDisplay
        val point = Point()
        display.getSize(point)
        screenWidth = point.x
    }

    private fun startNextWord() {
        try {
            findViewById<View>(ImageResIds.layGame).setVisibility(View.VISIBLE)
            // After the last word, the list is reshuffled and the index reset, so words cycle
            // without end. With an empty list, size - 1 is -1, the index stays at -1, the next
            // check fails and no balloons are made.
            if (currentIndex >= wordList.size - 1) {
                wordList.shuffle()
                currentIndex = -1
            }
            if (currentIndex < wordList.size - 1) {
                currentIndex++
                answered = false
                // Each round starts with the full try count shown on the tries badge.
                remainingTries = maxTries
                findViewById<TextView>(ImageResIds.btnTries).setText(
                    remainingTries.toString()
                )
                val upperWord =
                    wordList[currentIndex].word().uppercase()
                // Picks positionCount indices from 0 to the last character; for "CHAT" with one
                // position this might give 2, making correctChars ["A"].
                positions = shuffledIndices(0, upperWord.length - 1, positionCount)
                correctChars = ArrayList()
                for (i in 0 until positionCount) {
                    correctChars.add(upperWord[positions[i]].toString())
                }
                // maskLetters keeps the length, so every index still lines up;
                // highlightCorrectLetters then marks those spots green, for example "CH_T" with a
                // green underscore.
                txtWord.setText(highlightCorrectLetters(maskLetters(upperWord, positions)).fromHtml())
                // Fifty labels: the answer letters plus random fillers, shuffled together so the
                // answers land in random rows and columns.
                val balloonLetters = padLetters(correctChars)
                // Spreads the five buttons with equal gaps, outer edges included: at 1080 px wide
                // and 180 px per button (60 dp at 3x), the 180 px left over split into 6 gaps
                // gives 30 px each.
                val spaceBetween =
                    (screenWidth - (buttonsPerRow * dpToPx(
                        this,
                        buttonWidth
                    ))) / (buttonsPerRow + 1)
                // The old balloons and their animators are removed and completedCount is zeroed
                // first, so the last round's animators cannot count toward this one.
                clearButtons()
                completedCount = 0
                var i = 0
                while (i < rowCount) {
                    // Row i starts i row gaps lower, so it reaches the play area that much later.
                    val rowInset = dpToPx(this, buttonSpacing) * i
                    var column = 0
                    // The left edge of column c is 30 * (c + 1) + c * 180 in the example above:
                    // column 0 at 30, column 4 at 870, ending at 1050 with 30 px to spare.
                    while (column < buttonsPerRow) {
                        // padLetters returns exactly rowCount * buttonsPerRow entries, so row i and
                        // column map to index i * 5 + column.
                        addLetterButton(
                            balloonLetters[(i * buttonsPerRow) + column],
                            (spaceBetween * (column + 1)) + (column * dpToPx(
                                this,
                                buttonWidth
                            )),
                            rowInset
                        )
                        column++
                    }
                    i += 1
                }
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Swaps each listed index for an underscore. Because one character replaces one character,
     * later indices stay valid; an index at or past the length throws.
     */
    private fun maskLetters(word: String, indices: IntArray): String {
        var word = word
        for (index in indices) {
            word = (word.substring(0, index) + "_" + word.substring(index + 1))
        }
        return word
    }

    private fun addLetterButton(text: String, leftMargin: Int, bottomInset: Int) {
        val button = Button(this)
        // Each balloon gets one of the five backgrounds in buttonBackgrounds, chosen at random.
        loadButtonBackground(
            this,
            button,
            buttonBackgrounds[randomInRange(0, buttonBackgrounds.size - 1)],
            60,
            78
        )
        button.setTextColor(Color.WHITE)
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 32f)
        button.setTypeface(
            FontProvider.loadTypeface(
                "fonts/Dosis-Bold.ttf",
                this
            )
        )
        button.setText(text)
        val layoutParams = RelativeLayout.LayoutParams(
            dpToPx(this, buttonWidth),
            dpToPx(this, buttonHeight)
        )
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
        // The rule aligns the button to the parent's bottom, and this negative margin parks it just
        // below that edge, out of view. Each row sits a further buttonSpacing lower, so rows enter
        // one after another.
        val bottomOffset = -10 - dpToPx(this, buttonHeight) - bottomInset
        // The random offset is applied in buttonMargin steps to the margin and also to startY and
        // targetY, so the start point and the end point shift together.
        val jitter = randomInRange(-1, 1)
        layoutParams.setMargins(
            leftMargin,
            0,
            0,
            bottomOffset - (dpToPx(this, buttonMargin) * jitter)
        )
        button.setLayoutParams(layoutParams)
        button.setOnClickListener { view -> guessLetter((view as TextView).text.toString(), view) }
        button.setLayerType(View.LAYER_TYPE_HARDWARE, null)
        relContent.addView(button)
        // This is the translation that carries a front-row balloon from its resting spot to just
        // above the area: the area height (contentBottom - contentTop) plus the button height, the
        // 10 px gap and the offset, negated.
        val startY =
            contentTop - contentBottom - dpToPx(this, buttonHeight) - 10 - (dpToPx(
                this,
                buttonMargin
            ) * jitter)
        // Adding the row's bottomInset means every balloon, whatever its row, ends with its bottom
        // edge at the play area's top edge.
        val targetY = contentTop - (contentBottom + bottomInset) - dpToPx(
            this,
            buttonHeight
        ) - 10 - (dpToPx(this, buttonMargin) * jitter)
        // Both values are negative, so distance / speed is positive and equals 10000 * targetY /
        // startY. With startY -1000 and a row inset of 360 px, targetY is -1360 and the duration
        // is 13600 ms, at the same pace as row 0.
        val speed = startY.toFloat() / speedDivisor.toFloat()
        val distance = targetY.toFloat()
        val animatorBottom =
            ObjectAnimator.ofFloat(button, "translationY", *floatArrayOf(distance))
        animatorBottom.setDuration(Math.round(distance / speed).toLong())
        // Linear interpolation keeps every row at that same constant pace, so the gaps between
        // rows stay even while they rise.
        animatorBottom.setInterpolator(LinearInterpolator())
        animatorBottom.setRepeatCount(0)
        animatorBottom.addListener(object : Animator.AnimatorListener {
            override fun onAnimationCancel(animator: Animator) {
                try {
                    animator.removeAllListeners()
                } catch (ignored: Exception) {
                }
            }

            override fun onAnimationEnd(animator: Animator) {
                Handler().post {
                    try {
                        // Balloons hidden by a correct guess keep rising and still count here, so
                        // the failure comes only once all fifty have ended, which means after the
                        // lowest row has left the top.
                        completedCount++
                        if (completedCount >= (rowCount * buttonsPerRow)) {
                            showFailure()
                        }
                    } catch (ignored: Exception) {
                    }
                }
            }

            override fun onAnimationRepeat(animator: Animator) {
            }

            override fun onAnimationStart(animator: Animator) {
            }
        })
        // The tag marks the view as a balloon for hideMatchingButtons and clearButtons, which find
        // balloons by an ObjectAnimator tag and cancel it.
        button.setTag(animatorBottom)
        animatorBottom.start()
        startWobble(button)
    }

    /**
     * Builds HTML for fromHtml: each character at a hidden index is wrapped in a green font tag,
     * whether it is still an underscore or already filled, and other characters are appended
     * unchanged. It reads the positions field, so that must be set first.
     */
    private fun highlightCorrectLetters(word: String): String {
        var highlighted = ""
        val length: Int = word.length
        var j = 0
        while (j < length) {
            if (positions.contains(j)) {
                highlighted = (highlighted + "<font color='Green'>" + word[j] + "</font>")
            } else {
                highlighted += word[j].toString()
            }
            j++
        }
        return highlighted
    }

    private fun guessLetter(guess: String, buttonView: View) {
        // This is the plain text shown; fromHtml has already dropped the tags, so positions index
        // it directly.
        var updatedWord = txtWord.text.toString()
        var matched = false
        // Every hidden spot whose expected letter equals the guess is filled, so a letter needed
        // twice is placed in both spots by one tap.
        for (i in correctChars.indices) {
            if (guess.equals(correctChars[i], ignoreCase = true)) {
                val left = updatedWord.substring(0, positions[i])
                val right = updatedWord.substring(positions[i] + 1)
                updatedWord = "$left$guess$right"
                matched = true
            }
        }
        if (!matched) {
            playWrongAnimation(buttonView)
            // Misses lower the badge from 5 to 0; once it shows 0, the next miss clears the
            // balloons and fails the round.
            if (remainingTries > 0) {
                tickCountdown()
            } else {
                clearButtons()
                showFailure()
            }
        } else {
            // Every balloon with this letter disappears, filler copies included, so the same
            // letter cannot be tapped again; their animators keep running.
            hideMatchingButtons(guess)
            txtWord.setText(highlightCorrectLetters(updatedWord).fromHtml())
            // A word with no underscore left is solved.
            if (!txtWord.text.toString().contains("_")) {
                answered = true
                // The local count is shown first; showResult then replaces txtScore with the
                // stored total through updateScoreText.
                score++
                txtScore.setText(score.toString())
                clearButtons()
                showResult(true)
            } else {
                sfxPlayer = MediaPlayer.create(this, app.quiz.StringResIds.letterSound)
                prepareMediaPlayer(sfxPlayer)
            }
        }
    }

    /**
     * Plays the miss sound and grows the tapped balloon to 1.3 times its size over 300 ms on both
     * axes at once, then back to 1.0; only the growing steps get an explicit duration.
     */
    private fun playWrongAnimation(view: View) {
        sfxPlayer = MediaPlayer.create(this, app.quiz.StringResIds.wrongSound)
        prepareMediaPlayer(sfxPlayer)
        val scaleXUp: Animator =
            ObjectAnimator.ofFloat(view, "scaleX", *floatArrayOf(1.3f))
        val scaleXDown: Animator =
            ObjectAnimator.ofFloat(view, "scaleX", *floatArrayOf(1.0f))
        val scaleYUp: Animator =
            ObjectAnimator.ofFloat(view, "scaleY", *floatArrayOf(1.3f))
        val scaleYDown: Animator =
            ObjectAnimator.ofFloat(view, "scaleY", *floatArrayOf(1.0f))
        scaleXUp.setDuration(300)
        scaleYUp.setDuration(300)
        val scaleX = AnimatorSet()
        scaleX.playSequentially(*arrayOf<Animator>(scaleXUp, scaleXDown))
        scaleX.addListener(object : Animator.AnimatorListener {
            override fun onAnimationCancel(animator: Animator) {
            }

            override fun onAnimationEnd(animator: Animator) {
            }

            override fun onAnimationRepeat(animator: Animator) {
            }

            override fun onAnimationStart(animator: Animator) {
            }
        })
        val scaleY = AnimatorSet()
        scaleY.playSequentially(*arrayOf<Animator>(scaleYUp, scaleYDown))
        scaleY.addListener(object : Animator.AnimatorListener {
            override fun onAnimationCancel(animator: Animator) {
            }

            override fun onAnimationEnd(animator: Animator) {
            }

            override fun onAnimationRepeat(animator: Animator) {
            }

            override fun onAnimationStart(animator: Animator) {
            }
        })
        val shakeAnimator = AnimatorSet()
        shakeAnimator.playTogether(*arrayOf<Animator>(scaleX, scaleY))
        shakeAnimator.start()
        checkButtonBackground(findViewById(ImageResIds.btnTries))
    }

    /**
     * The wobble swings between -10 and 10 degrees and repeats forever in reverse. The random
     * start direction keeps balloons out of sync; clearButtons cancels the wobble when it removes
     * the view.
     */
    private fun startWobble(view: View) {
        val direction = if (randomInRange(0, 1) == 0) intArrayOf(-10, 10) else intArrayOf(
            10,
            -10
        )
        val wobble =
            ObjectAnimator.ofFloat(view, "rotation", direction[0].toFloat(), direction[1].toFloat())
        wobble.setDuration(2000)
        wobble.setInterpolator(AccelerateDecelerateInterpolator())
        wobble.setRepeatCount(ValueAnimator.INFINITE)
        wobble.setRepeatMode(ValueAnimator.REVERSE)
        wobble.start()
        wobbles.add(wobble)
    }

    /**
     * Matches letters case-insensitively, and only among children tagged with an ObjectAnimator.
     * INVISIBLE keeps each matched button in the layout, so the child count and indices stay
     * stable during the loop.
     */
    private fun hideMatchingButtons(letter: String) {
        try {
            val childCount = relContent.getChildCount()
            var i = 0
            while (i < childCount) {
                val childAt = relContent.getChildAt(i)
                val tag = childAt.getTag()
                if (tag is ObjectAnimator) {
                    val button = childAt as Button
                    if (button.text.toString().equals(letter, ignoreCase = true)) {
                        button.setVisibility(View.INVISIBLE)
                        checkButtonBackground(button)
                    }
                }
                i++
            }
        } catch (ignored: Exception) {
        }
    }

    private fun showFailure() {
        showResult(false)
    }

    override fun onClick(v: View) {
        val id = v.id
        when (id) {
            ImageResIds.btnBack -> finish()
            // After a failure, answered is false, so Next restarts with a score of 0 and a
            // reshuffled list; after a success it hides the overlay and moves on to the next word.
            ImageResIds.btnNext -> if (!answered) resetGame() else {
                relOverlay.setVisibility(View.INVISIBLE)
                startNextWord()
            }

            ImageResIds.layBack, ImageResIds.btnExit -> finish()
        }
    }

    /**
     * Restarts from index 0 of a new shuffle; only the local score and its label are zeroed here,
     * and UserPreferences is not touched.
     */
    private fun resetGame() {
        score = 0
        txtScore.setText("0")
        wordList.shuffle()
        currentIndex = -1
        relOverlay.setVisibility(View.INVISIBLE)
        startNextWord()
    }

    /**
     * Each animator is cancelled before its view is removed, and so is each wobble. Cancelling
     * strips the animator's listeners, so removed balloons cannot trigger a failure later.
     */
    private fun clearButtons() {
        try {
            var i = 0
            val childCount = relContent.getChildCount()
            while (i < childCount) {
                val tag = relContent.getChildAt(i).getTag()
                if (tag is ObjectAnimator) {
                    tag.cancel()
                }
                i++
            }
            wobbles.forEach { it.cancel() }
            wobbles.clear()
            // removeAllViews drops every child of relContent, not only the balloons.
            relContent.removeAllViews()
        } catch (ignored: Exception) {
        }
    }

    private fun showResult(correct: Boolean) {
        try {
            if (correct) {
                animateStar()
                sfxPlayer = MediaPlayer.create(this, app.quiz.StringResIds.correctSound)
                prepareMediaPlayer(sfxPlayer)
                loadResizedImage(
                    this,
                    findViewById(ImageResIds.imgResult),
                    DrawableRes.correctIcon,
                    120,
                    120
                )
                correctText.setTextColor(Color.GREEN)
                correctText.setText("CORRECT")
                bonusText.setVisibility(View.INVISIBLE)
                // The passed mark for the word at currentIndex is written only when a database
                // instance is returned.
                val db = getInstance()
                if (db != null) {
                    val word = wordList[currentIndex]
                    db.markPassed(word, topic.lowercase(), if (positionCount == 1) "19" else "20")
                }
                // One hidden letter is worth 3 points and more are worth 5; the same amount is
                // added to the stored score and to the gift progress.
                bonusText.setText("+" + (if (positionCount == 1) 3 else 5))
                bonusText.setVisibility(View.VISIBLE)
                UserPreferences.addScore(this, if (positionCount == 1) 3 else 5)
                setGiftProgress(getGiftProgress() + (if (positionCount == 1) 3 else 5))
                addStarsForProgress(this)
                // Shows the stored total, which now includes this bonus.
                updateScoreText()
            } else {
                sfxPlayer = MediaPlayer.create(this, app.quiz.StringResIds.failSound)
                prepareMediaPlayer(sfxPlayer)
                loadResizedImage(
                    this,
                    findViewById(ImageResIds.imgResult),
                    DrawableRes.wrongIcon,
                    120,
                    120
                )
                correctText.setTextColor(Color.RED)
                correctText.setText("TRY AGAIN")
                bonusText.setText("+0")
            }
            try {
                // The result panel is hidden first so it does not sit in place during the 500 ms
                // before its bounce; it becomes visible when that animation starts.
                findViewById<View>(ImageResIds.layResult).setVisibility(View.INVISIBLE)
                YoYo.with(bounceInLeft)
                    .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                    .interpolate(AccelerateDecelerateInterpolator())
                    .delay(0)
                    .duration(700)
                    .repeat(0)
                    .playOn(correctText)
                val handler: Handler = Handler()
                handler.postDelayed(object : Runnable {
                    override fun run() {
                        YoYo.with(bounceInRightTechnique)
                            .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                            .interpolate(AccelerateDecelerateInterpolator())
                            .delay(0)
                            .duration(500)
                            .repeat(0)
                            .withListener(object : Animator.AnimatorListener {
                                override fun onAnimationCancel(animator: Animator) {
                                }

                                override fun onAnimationEnd(animator: Animator) {
                                }

                                override fun onAnimationRepeat(animator: Animator) {
                                }

                                override fun onAnimationStart(animator: Animator) {
                                    Handler().post {
                                        findViewById<View>(ImageResIds.layResult).setVisibility(
                                            View.VISIBLE
                                        )
                                    }
                                }
                            })
                            .playOn(findViewById(ImageResIds.layResult))
                    }
                }, 500)
            } catch (ignored: Exception) {
            }
            // The overlay was set INVISIBLE, and a fade alone would not show it, so it is made
            // visible in onAnimationStart as the fade begins.
            findViewById<View>(ImageResIds.layGame).setVisibility(View.INVISIBLE)
            YoYo.with(Techniques.FadeIn)
                .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                .interpolate(AccelerateDecelerateInterpolator())
                .delay(0)
                .duration(500)
                .repeat(0)
                .withListener(object : Animator.AnimatorListener {
                    override fun onAnimationCancel(animator: Animator) {
                    }

                    override fun onAnimationEnd(animator: Animator) {
                    }

                    override fun onAnimationRepeat(animator: Animator) {
                    }

                    override fun onAnimationStart(animator: Animator) {
                        Handler().post {
                            relOverlay.setVisibility(View.VISIBLE)
                        }
                    }
                })
                .playOn(relOverlay)
            // bringToFront puts the word and the header last in their parents' drawing order, so
            // they stay on top of their siblings.
            txtWord.bringToFront()
            findViewById<View>(ImageResIds.layHeader).bringToFront()
        } catch (ignored: Exception) {
        }
    }

    /**
     * Runs the star animation only while star1 is showing; a hidden star is left alone.
     */
    private fun animateStar() {
        if (star1.visibility == View.VISIBLE) {
            star1.startAnimation(android.view.animation.AnimationUtils.loadAnimation(
                this,
                app.quiz.AnimationRes.starAnimation
            ))
        }
    }

    /**
     * Shows the stored total from UserPreferences, not the local score field.
     */
    private fun updateScoreText() {
        txtScore.setText(UserPreferences.getScore(this).toString())
    }

    /**
     * Lowers the try count by one and shows it on the badge; guessLetter calls this only while the
     * count is above zero.
     */
    private fun tickCountdown() {
        remainingTries--
        findViewById<TextView>(ImageResIds.btnTries).setText(
            remainingTries.toString()
        )
    }

    /**
     * Returns the given letters plus random alphabet picks, shuffled, up to rowCount *
     * buttonsPerRow. With two answer letters that means 48 fillers; with more than fifty letters
     * the fill count is negative and no filler is added.
     */
    private fun padLetters(list: ArrayList<String>): ArrayList<String> {
        val desiredCount = rowCount * buttonsPerRow
        val padded = ArrayList<String>()
        var i = 0
        val size = list.size
        while (i < size) {
            padded.add(list[i])
            i++
        }
        var fillIndex = 0
        val fillCount = desiredCount - list.size
        while (fillIndex < fillCount) {
            padded.add(alphabet[randomInRange(0, alphabet.size - 1)])
            fillIndex++
        }
        Collections.shuffle(padded)
        return padded
    }

    /**
     * Applies the bold font to the result texts and buttons and loads the static images. The star
     * comes from the app's assets through Glide, with a placeholder both while loading and on
     * error; then Next and the result panel are passed to bounceView and tadaView.
     */
    private fun setupViews() {
        findViewById<TextView>(ImageResIds.correctText).setTypeface(
            FontProvider.loadTypeface(
            "fonts/Dosis-Bold.ttf",
            this
        ))
        findViewById<TextView>(ImageResIds.bonusText).setTypeface(
            FontProvider.loadTypeface(
            "fonts/Dosis-Bold.ttf",
            this
        ))
        findViewById<Button>(ImageResIds.btnNext).setTypeface(
            FontProvider.loadTypeface(
            "fonts/Dosis-Bold.ttf",
            this
        ))
        findViewById<TextView>(ImageResIds.btnExit).setTypeface(
            FontProvider.loadTypeface(
            "fonts/Dosis-Bold.ttf",
            this
        ))
        findViewById<View>(ImageResIds.imgResult).setVisibility(View.VISIBLE)
        loadResizedImage(this, findViewById(ImageResIds.imgMascot), DrawableRes.mascotIcon, 70, 70)
        loadButtonBackground(this, findViewById(ImageResIds.btnNext), DrawableRes.buttonNext, 150, 75)
        loadButtonBackground(this, findViewById(ImageResIds.btnExit), DrawableRes.buttonExit, 150, 75)
        Glide.with(this)
            .load(android.net.Uri.parse("file:///android_asset/images/star1_1.png"))
            .apply(
                RequestOptions()
                    .placeholder(DrawableRes.placeholder)
                    .error(DrawableRes.placeholder)
                    .override(150, 150)
            )
            .into(star1)
        bounceView(findViewById(ImageResIds.btnNext))
        tadaView(findViewById(ImageResIds.layResult))
    }

    // Compares the background with each balloon drawable; the result is not used.
    private fun checkButtonBackground(view: View) {
        if (view.background.constantState != ContextCompat.getDrawable(
                this,
                DrawableRes.buttonBgC
            )!!.constantState &&
            view.background.constantState != ContextCompat.getDrawable(
                this,
                DrawableRes.buttonBgD
            )!!.constantState &&
            view.background.constantState != ContextCompat.getDrawable(
                this,
                DrawableRes.buttonBgE
            )!!.constantState &&
            view.background.constantState != ContextCompat.getDrawable(
                this,
                DrawableRes.buttonBgA
            )!!.constantState
        ) {
            view.background.constantState != ContextCompat.getDrawable(
                this,
                DrawableRes.buttonBgB
            )!!.constantState
        }
    }

    /**
     * Cancels the rising animators and the endlessly repeating wobbles and removes the balloons
     * before the activity goes away.
     */
    override fun onDestroy() {
        clearButtons()
        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()
        adView?.pause()
    }

    override fun onResume() {
        super.onResume()
        adView?.resume()
    }
}
