/*
 * Runs a spelling dictation round: a word's audio clip plays from assets, and the child rebuilds
 * the word by tapping shuffled letter tiles that mix the word's letters with random fillers.
 * onCreate binds views, loads the topic's word list with not-yet-passed words first, and calls
 * showNextWord, which resets per-word state, builds the tiles and plays the clip. Each tap appends
 * a letter and calls checkAnswer; a case-insensitive match awards points, plays reward animations
 * and marks the word passed in the database. The answer text and the answerButtons list grow and
 * shrink together, so deleteLastLetter can re-enable the tile that typed each letter.
 */
package com.ixtebex.frenchforkid.funnyui

import android.animation.Animator
import android.graphics.Color
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.DisplayMetrics
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.widget.TextViewCompat

import com.bumptech.glide.Glide
import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo

import app.base.BaseActivity
import app.quiz.CoinAnimator
import app.quiz.DrawableRes
import app.quiz.FontProvider
import app.quiz.LayoutResIds
import app.quiz.RawResIds
import app.quiz.Topic
import app.quiz.UserPreferences
import app.quiz.ViewIds
import app.quiz.Word
import app.quiz.addStarsForProgress
import app.quiz.getAdSize
import app.quiz.getContinueLabel
import app.quiz.getInstance
import app.quiz.getGiftProgress
import app.quiz.slideOutLeft
import app.quiz.getTopicName
import app.quiz.initDatabase
import app.quiz.tadaView
import app.quiz.prepareMediaPlayer
import app.quiz.setGiftProgress
import app.quiz.sortUnpassedWordsFirst
import app.quiz.spToPx
import app.quiz.wordsForTopic

import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView

import com.bumptech.glide.request.RequestOptions

import java.util.Random

import org.apmem.tools.layouts.FlowLayout

/**
 * Acts as the click listener for the fixed controls registered in onCreate; letter tiles use their
 * own lambdas instead.
 */
class DictationForm : BaseActivity(), View.OnClickListener {

    /**
     * Position in words of the word on screen; onClick wraps it back to 0 after the last word.
     */
    private var wordIndex: Int = 0
    /**
     * Word list for the topic, set in onCreate; most methods dereference it with !!, so nothing
     * that reads it may run before onCreate fills it.
     */
    private var words: ArrayList<Word>?=null
    /**
     * Listens left for the word, reset to 5 at the start of each round. Nothing limits replays by it.
     */
    private var remainingListens = 5
    /**
     * Score counted on this screen, seeded from the stored score in onCreate and raised by one for
     * each landed coin in animateScoreReward.
     */
    private var score = 0
    /**
     * One entry per character in textAnswer, in the same order: the tile that typed it, or null
     * for a letter added by revealAnswer.
     */
    private var answerButtons: ArrayList<Button?>? = null
    /**
     * True while a word clip is playing; replayAudio ignores taps until onAudioComplete or a
     * playback failure clears it.
     */
    private var isPlayingAudio = false
    /**
     * Set when the current word is spelled correctly and cleared again by showNextWord.
     */
    private var answered = false
    /**
     * Diagonal size from getScreenSizeInches, read by addLetterButton to pick the tile size, so it
     * must be set before the first tiles are built.
     */
    private var screenSizeInches = 0.0
    /**
     * Topic key from the launching intent; "-" stands for all topics, and any other value must
     * name a Topic constant.
     */
    private lateinit var topicStr: String
    private var language = "en"
    private var adView: AdView? = null

    // Game Settings.
    private val colorBlue = Color.rgb(24, 61, 184)
    /**
     * The answer text turns this color once the word is correct; colorBlue is restored for typing.
     */
    private val colorGreen = Color.rgb(40, 174, 51)
    /**
     * Pool for filler tiles; each pick is independent, so a filler can repeat a letter or match
     * one already in the word.
     */
    private val letters = arrayOf("A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K",
            "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y",
            "Z")

    /**
     * View references bound in onCreate; as lateinit fields, any access before onCreate binds them
     * throws.
     */
    private lateinit var relInfo: RelativeLayout
    private lateinit var btnNext: Button
    private lateinit var btnListen: ImageButton
    private lateinit var btnClearAnswer: ImageButton
    private lateinit var textAnswer: TextView
    private lateinit var buttonsContainer: FlowLayout
    private lateinit var btnHelp: ImageButton
    private lateinit var relHelp: RelativeLayout
    private lateinit var txtScore: TextView
    private lateinit var textScoreReward: TextView
    private lateinit var relReward: RelativeLayout
    private lateinit var imgPicture: ImageView
    /**
     * Player for the correct-answer sound created in checkAnswer; playWordAudio creates its own
     * local players for word clips.
     */
    private lateinit var player: MediaPlayer

    private fun showNextWord() {
        // Start over with a reshuffled list once all words were shown.
        if (wordIndex >= words!!.size) {
            wordIndex = 0
            words!!.shuffle()
        }

        findViewById<Button>(ViewIds.btnHint).visibility = View.VISIBLE
        buttonsContainer.visibility = View.VISIBLE

        // Holds for any non-empty list after the reset above; with an empty list the reset sets
        // the index to 0, this check fails and no round is set up.
        if (wordIndex <= words!!.size - 1) {

            // The hint button stays hidden until the help panel is tapped; scheduleHelpAnimation
            // brings that panel back after a delay.
            findViewById<Button>(ViewIds.btnHint).visibility = View.INVISIBLE
            scheduleHelpAnimation()

            // Info Hide Animation
            YoYo.with(slideOutLeft)
                    .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                    .interpolate(AccelerateDecelerateInterpolator())
                    .delay(0)
                    .duration(300)
                    .repeat(0)
                    .withListener(object : Animator.AnimatorListener{
                        override fun onAnimationRepeat(animation: Animator) {

                        }

                        override fun onAnimationEnd(animation: Animator) {
                            // The info panel is hidden only after the slide-out finishes, so the
                            // animation stays visible while it plays.
                            Handler().post(HideInfoRunnable(this@DictationForm))
                        }

                        override fun onAnimationCancel(animation: Animator) {

                        }

                        override fun onAnimationStart(animation: Animator) {

                        }
                    })
                    .playOn(relInfo)

            // Reward
            relReward.visibility = View.INVISIBLE

            textAnswer.text = ""
            remainingListens = 5

            // Listen
            loadButtonImage(btnListen, DrawableRes.listenIcon, 100, 100)

            textAnswer.setTextColor(colorBlue)
            // Both sizes 0 keep the drawable's own size; checkAnswer swaps this icon for a 60x60
            // check mark, so it has to be restored each round.
            loadButtonImage(btnClearAnswer, DrawableRes.clearIcon, 0, 0)
            // Re-enabled because checkAnswer disables it after a correct answer.
            btnClearAnswer.isEnabled = true
            btnClearAnswer.visibility = View.INVISIBLE
            // Next
            btnNext.text = getContinueLabel(language)
            btnNext.visibility = View.INVISIBLE
            // Score
            val storedScore = UserPreferences.getScore(this)
            txtScore.text = storedScore.toString()

            isPlayingAudio = false
            answered = false

            // Cleared together with textAnswer above, so both start the round empty and in step.
            if (answerButtons == null) {
                answerButtons = ArrayList()
            } else {
                answerButtons!!.clear()
            }

            // Length is counted after trimming: a 17-character word gets 34sp and an 18-character
            // one 22sp, so long words fit on the line.
            if (words!![wordIndex].word.trim().length <= 17) {
                textAnswer.setTextSize(TypedValue.COMPLEX_UNIT_SP, 34f)
            } else {
                textAnswer.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22f)
            }

            var word = words!![wordIndex]

            // Create word letters and add random letters as well.
            val wordLetters = ArrayList<String>()
            // Every character of the word becomes a tile, spaces and punctuation included, so the
            // tiles can spell it exactly.
            for (ch in word.word) {
                wordLetters.add(ch.toString())
            }
            // Pads to 16 tiles: a 4-letter word gets 12 random fillers, while words of 16 or more
            // characters get none and keep one tile per character.
            if (wordLetters.size < 16) {
                for (i in 0 until 16 - wordLetters.size) {
                    val randomLetterIndex = Random().nextInt(letters.size)
                    wordLetters.add(letters[randomLetterIndex])
                }
            }
            // Shuffle
            wordLetters.shuffle()
            // Add
            buttonsContainer.removeAllViews()
            for (wordLetter in wordLetters) {
                addLetterButton(wordLetter)
            }

            // Play audio
            playWordAudio(words!![wordIndex], false)
        }
    }

    /**
     * Replays the current word only when no clip is playing, so repeated taps do not start
     * overlapping players.
     */
    private fun replayAudio() {
        try {
            if (!isPlayingAudio) {
                val word = words!![wordIndex]

                playWordAudio(word, false)
            }
        } catch (ignored: Exception) {
        }
    }

    /**
     * Adds a tile's letter to the answer and disables that tile, so each tile is used once per
     * attempt; checkAnswer runs after every letter, so the round ends as soon as the text matches,
     * with no submit step.
     */
    private fun appendLetter(button: Button) {
        try {
            // Maximum allowed characters.
            if (textAnswer.text.toString().length >= 30) {
                return
            }
            // Text and answerButtons are updated together; deleteLastLetter relies on their
            // lengths matching.
            textAnswer.text = textAnswer.text.toString() + button.text.toString()
            answerButtons!!.add(button)
            btnClearAnswer.visibility = View.VISIBLE
            setLetterButtonEnabled(button, false)
            // Check answer.
            checkAnswer()
        } catch (ignored: Exception) {
        }
    }

    /**
     * Creates one square tile for a letter and appends it to the flow layout, which wraps tiles
     * into rows.
     */
    private fun addLetterButton(letter: String) {
        // Extra size depends on the screen size.
        val extraSize = if (screenSizeInches <= 4.7f) 26 else 50
        val button = Button(this)
        button.text = letter.uppercase()
        // Auto-sizes the letter between 1 and 200 dp in 1 dp steps so it fills the tile whichever
        // side length was chosen.
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(button, 1, 200,	1, TypedValue.COMPLEX_UNIT_DIP)
        button.setTextColor(Color.rgb(52, 53, 54))
        button.setPadding(0, 0, 0, 0)
        button.setBackgroundResource(DrawableRes.buttonEnabledBg)

        val width= extraSize + spToPx(30F, this)
        val params = FlowLayout.LayoutParams(width, width)
        // Left and top margins only, in pixels, so tiles stay apart as rows wrap.
        params.setMargins(10, 10, 0, 0)
        button.layoutParams = params

        button.gravity = Gravity.CENTER
        // Each tile handles its own clicks rather than going through onClick.
        button.setOnClickListener { view -> this@DictationForm.onLetterButtonClick(view) }
        buttonsContainer.addView(button)
    }

    /**
     * The cast holds because this handler is only attached to the Buttons built in
     * addLetterButton.
     */
    private fun onLetterButtonClick(view: View) {
        // Cast
        val button = view as Button
        // Append
        appendLetter(button)
    }

    /**
     * Flies coins from imgCoin to the score icon over 1000 ms; each landed coin adds one to score
     * and redraws txtScore, so the counter climbs step by step rather than jumping.
     */
    private fun animateScoreReward() {
        // Get the source coin view
        val sourceCoin = findViewById<ImageView>(ViewIds.imgCoin)
        // Get the destination score view
        val destinationScore = findViewById<View>(ViewIds.imgScore)
        // Animate the coin flying to the score
        CoinAnimator(sourceCoin, destinationScore, 5, 100f)
            .setDuration(1000)
            .setCallback(object : CoinAnimator.AnimationListener {
                override fun onStart() {
                }

                override fun onCoinLanded(coinIndex: Int) {
                    // Called when a coin lands
                    score++
                    txtScore.setText(score.toString())
                }

                override fun onFinished() {
                }

                override fun onCancelled() {
                }

                override fun onRepeat() {
                }
            })
            .startAnimation()
    }

    /**
     * Runs when the hint button is tapped after showLastLetterHint has labelled it; the clear
     * button is shown so the added letter can be removed again.
     */
    private fun revealAnswer() {
        try {
            btnClearAnswer.visibility = View.VISIBLE
            val currentAnswer = textAnswer.text
            // Adds the last letter of fullText, upper-cased like the tiles, and then checks
            // whether the answer is now complete. The letter comes from no tile, so it is
            // recorded without one for deleteLastLetter.
            val lastLetter = words!![wordIndex].fullText.trim().last().toString().uppercase()
            textAnswer.text = currentAnswer.toString() + lastLetter
            answerButtons!!.add(null)
            checkAnswer()
        } catch (ignored: Exception) {
        }

    }

    /**
     * Compares the trimmed text with the trimmed word ignoring case, so upper-case tiles match a
     * lower-case stored word. On a match it ends the round: it locks input, shows the info panel
     * and reward, stores points and gift progress, and records the word as passed. A mismatch
     * changes nothing, so typing simply continues.
     */
    private fun checkAnswer() {
        val userAnswer = textAnswer.text.toString().trim()
        val correctAnswer = words!![wordIndex].word.trim()
        if (userAnswer.equals(correctAnswer, true)) {
            findViewById<Button>(ViewIds.btnHint).visibility = View.INVISIBLE
            // correctBg marks the panel as a success before it bounces in.
            relInfo.setBackgroundResource(DrawableRes.correctBg)
            btnNext.visibility = View.VISIBLE
            buttonsContainer.visibility = View.INVISIBLE

            animateScoreReward()

            // Show info
            YoYo.with(Techniques.BounceInLeft)
                    .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                    .interpolate(AccelerateDecelerateInterpolator())
                    .delay(0)
                    .duration(800)
                    .repeat(0)
                    .withListener(object : Animator.AnimatorListener {
                        override fun onAnimationRepeat(animation: Animator) {

                        }

                        override fun onAnimationEnd(animation: Animator) {

                        }

                        override fun onAnimationCancel(animation: Animator) {

                        }

                        override fun onAnimationStart(animation: Animator) {
                            // The panel is made visible as the bounce starts, because
                            // showNextWord's slide-out left it invisible.
                            Handler().post(ShowInfoRunnable(this@DictationForm))
                        }
                    })
                    .playOn(relInfo)

            textAnswer.setTextColor(colorGreen)
            // The clear button becomes a disabled check mark, so letters can no longer be removed
            // from a solved answer.
            loadButtonImage(btnClearAnswer, DrawableRes.checkIcon, 60, 60)
            btnClearAnswer.isEnabled = false

            // All tiles are disabled, unused fillers included, so no further letters can be
            // appended.
            setLetterButtonsEnabled(false)

            btnNext.visibility = View.VISIBLE

            // Score
            UserPreferences.addScore(this, 5)

            // Progress and stars.
            setGiftProgress(getGiftProgress() + 5)
            addStarsForProgress(this)
            answered = true
            btnListen.isEnabled = true
            loadButtonImage(btnListen, DrawableRes.listenIcon, 100, 100)

            relReward.visibility = View.VISIBLE

            // Play sound and animate the reward.
            player = MediaPlayer.create(applicationContext, RawResIds.correctSound)
            prepareMediaPlayer(player)

            val rewardPanel = findViewById<View>(ViewIds.relReward)
            tadaView(rewardPanel)

            // Shows the solved word's picture as part of the reward.
            animatePicture()

            // Mark word as passed in db.
            val db = getInstance()
            // When getInstance returns null the word is not recorded; only this session's reward
            // applies.
            if (db != null) {
                val word = words!![wordIndex]
                val topic = topicStr.lowercase()
                // The lower-cased topic and "15" mirror the key onCreate passes to getPassedWords,
                // so this word is treated as passed when the list is ordered on a later launch.
                db.markPassed(word, topic, "15")
            }
        }
    }

    /**
     * Undoes the last letter by dropping the last character and the last answerButtons entry and
     * re-enabling that tile; a null entry from revealAnswer re-enables nothing. If anything
     * throws, every tile is re-enabled so the board stays usable.
     */
    private fun deleteLastLetter() {
        try {
            if (textAnswer.text.toString().length == 0) {
                return
            }
            // Remove letter from string.
            textAnswer.text = textAnswer.text.toString().substring(0, textAnswer.text.toString().length - 1)
            // Reset btn
            val lastButtonIndex = answerButtons!!.size - 1
            val btn = answerButtons!![lastButtonIndex]
            if (btn != null) setLetterButtonEnabled(btn, true)
            answerButtons!!.removeAt(lastButtonIndex)
            // Hide clear answer button.
            if (textAnswer.text.toString().length == 0) {
                btnClearAnswer.visibility = View.INVISIBLE
            }
        } catch (ignored: Exception) {
            setLetterButtonsEnabled(true)
        }

    }

    /**
     * Swaps the help panel for the hint button, labelled with the last letter of fullText, for
     * example 'T' is the last letter; tapping that button then runs revealAnswer, which types the
     * same letter.
     */
    private fun showLastLetterHint() {
        try {
            relHelp.visibility = View.INVISIBLE
            findViewById<Button>(ViewIds.btnHint).visibility = View.VISIBLE
            val lastLetter = words!![wordIndex].fullText.trim().last().toString().uppercase()
            val firstPart = "'"
            val lastPart = "' is the last letter"
            findViewById<Button>(ViewIds.btnHint).text = "$firstPart$lastLetter$lastPart"
        } catch (ignored: Exception) {
        }
    }

    /**
     * Only Button children are changed; the container holds just the tiles built by
     * addLetterButton.
     */
    private fun setLetterButtonsEnabled(enabled: Boolean) {
        // Enable letter buttons
        for (i in 0 until buttonsContainer.childCount) {
            if (buttonsContainer.getChildAt(i) is Button) {
                val btn = buttonsContainer.getChildAt(i) as Button
                setLetterButtonEnabled(btn, enabled)
            }
        }
    }

    /**
     * Keeps the background in step with the enabled state so used tiles look different.
     */
    private fun setLetterButtonEnabled(button: Button, enabled: Boolean) {
        button.isEnabled = enabled
        button.setBackgroundResource(if (enabled) DrawableRes.buttonEnabledBg else DrawableRes.buttonDisabledBg)
    }

    /**
     * Returns the diagonal in inches from the pixel size and the physical dpi. Example: 1080x1920
     * px at 440 dpi gives 2.45 by 4.36 inches, about 5.0 inches, so addLetterButton picks the
     * larger tile.
     */
    private fun getScreenSizeInches(): Double {
        val displayMetrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(displayMetrics)
        val widthPixels = displayMetrics.widthPixels
        val heightPixels = displayMetrics.heightPixels
        val dpiX = displayMetrics.xdpi.toDouble()
        val dpiY = displayMetrics.ydpi.toDouble()

        val widthInches = widthPixels / dpiX
        val heightInches = heightPixels / dpiY

        return Math.sqrt(Math.pow(widthInches, 2.0) + Math.pow(heightInches, 2.0))
    }

    /**
     * Builds a banner ad view, adds it to adContainer and requests an ad; the listener shows the
     * view once an ad loads and hides it on failure.
     */
    private fun loadAd() {
        try {
            val adContanier = findViewById<View>(ViewIds.adContainer) as LinearLayout
            adView = AdView(this)
            adView!!.setAdUnitId("ca-app-pub-0000000000000000/0000000000")
            adView!!.setAdListener(object : AdListener() {
                override fun onAdLoaded() {
                    adView!!.visibility = View.VISIBLE
                }

                override fun onAdFailedToLoad(adError: LoadAdError) {
                    adView!!.visibility = View.GONE
                }
            })
            adView!!.visibility = View.VISIBLE
            adContanier.addView(adView)
            val adRequest = AdRequest.Builder().build()
            // The ad size has to be set before loadAd is called.
            adView!!.setAdSize(getAdSize(this))
            adView!!.loadAd(adRequest)
        } catch (err: NoClassDefFoundError) {
            adView?.visibility = View.GONE
        } catch (ignored: Exception) {
            adView?.visibility = View.GONE
        }

    }

    /**
     * Plays audio/<audioName lower-cased>.mp3 from assets through a new player fed the asset's
     * file descriptor, offset and length. isPlayingAudio is set first so replayAudio ignores taps;
     * it is cleared on completion, when the word has no audio, or on any failure.
     */
    private fun playWordAudio(word: Word, listenedByUser: Boolean) {
        var player: MediaPlayer? = null
        try {
            isPlayingAudio = true
            if (listenedByUser) {
                // Plays the user asked for would count against remainingListens. Every caller passes
                // false, so none do.
                remainingListens--
            }
            if (!word.isAudioMissing) {
                val audioName = word.audioName
                val assetManager = assets
                // Example: an audioName of Bonjour reads audio/bonjour.mp3.
                val audioLocation = "audio/" + audioName.lowercase() + ".mp3"

                val afd = assetManager.openFd(audioLocation)

                // Get the start offset and the length of the audio file.
                val startOffset = afd.startOffset
                val length = afd.length

                // Create a media player.
                player = MediaPlayer()
                player.setDataSource(afd.fileDescriptor, startOffset, length)
                // Closing right after setDataSource is allowed, since the player keeps its own
                // handle to the data.
                afd.close()
                // prepare blocks until the player is ready, so start can follow directly.
                player.prepare()
                player.start()

                // Set listener to flag when completed.
                player.setOnCompletionListener { player -> onAudioComplete(player) }
            } else {
                isPlayingAudio = false
            }
        } catch (ignored: Exception) {
            // A clip that cannot play must not block later listen taps.
            isPlayingAudio = false
            player?.release()
        }

    }

    /**
     * Clears the playing flag and releases the finished player, so each clip's player lasts for
     * one playback only.
     */
    private fun onAudioComplete(player: MediaPlayer) {
        isPlayingAudio = false
        player.release()
    }

    /**
     * Hides the help panel now and brings it back 3000 ms later through showHelp.
     */
    private fun scheduleHelpAnimation() {
        relHelp.visibility = View.INVISIBLE
        Handler(Looper.getMainLooper()).postDelayed({ this.showHelp() }, 3000)
    }

    private fun showHelp() {
        relHelp.visibility = View.VISIBLE
        YoYo.with(Techniques.BounceInRight)
                .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                .interpolate(AccelerateDecelerateInterpolator())
                .delay(0)
                .duration(1000)
                .repeat(0)
                .playOn(relHelp)
    }

    /**
     * Loads a drawable into an image button; a width and height of 0 keep the natural size, while
     * any other pair resizes to it. Load errors are swallowed, so a missing image leaves the
     * placeholder in place.
     */
    private fun loadButtonImage(btn: ImageButton, resource: Int, width: Int, height: Int) {
        try {
            // Width and height are equal to 0 then don't override the size.
            if (width == 0 && height == 0) {
                // Create request options, define placeholder and error images.
                val options = RequestOptions()
                        .placeholder(DrawableRes.placeholder)
                        .error(DrawableRes.placeholder)

                Glide.with(this)
                        .load(resource)
                        .apply(options)
                        .into(btn)
            } else {
                // Rescale to desired size.
                val options = RequestOptions()
                        .placeholder(DrawableRes.placeholder)
                        .error(DrawableRes.placeholder)
                        .override(width, height)

                Glide.with(this)
                        .load(resource)
                        .apply(options)
                        .into(btn)
            }
        } catch (ignored: Exception) {
        }
    }

    /**
     * Works like loadButtonImage, but for a plain ImageView.
     */
    private fun loadImage(imageView: ImageView, resource: Int, width: Int, height: Int) {
        try {
            // Width and height are equal to 0 then don't override the size.
            if (width == 0 && height == 0) {
                // Create request options, define placeholder and error images.
                val options = RequestOptions()
                        .placeholder(DrawableRes.placeholder)
                        .error(DrawableRes.placeholder)

                Glide.with(this)
                        .load(resource)
                        .apply(options)
                        .into(imageView)
            } else {
                // Rescale to desired size.
                val options = RequestOptions()
                        .placeholder(DrawableRes.placeholder)
                        .error(DrawableRes.placeholder)
                        .override(width, height)

                Glide.with(this)
                        .load(resource)
                        .apply(options)
                        .into(imageView)
            }
        } catch (ignored: Exception) {
        }
    }

    /**
     * Shows the word's picture from images/vocab/<imageName>.png in assets at 170x170: it wobbles
     * without end, rolls in at 100 ms and rolls out at 2000 ms. Roll-in lasts 600 ms and roll-out
     * 400 ms, so the picture is fully shown from about 700 ms to 2000 ms and gone by about 2400
     * ms.
     */
    private fun animatePicture() {
        // Hide
        imgPicture.visibility = View.INVISIBLE

        // Image options
        val options = RequestOptions()
            .placeholder(DrawableRes.placeholder)
            .error(DrawableRes.placeholder)
            .override(170, 170)

        // Load image and hide.
        Glide.with(this)
            .load(Uri.parse("file:///android_asset/images/vocab/" + words!![wordIndex].imageName + ".png"))
            .apply(options)
            .into(imgPicture)

        // Holds here because visibility was set just above; the picture stays hidden until the
        // roll-in starts.
        if (imgPicture.visibility == View.INVISIBLE) {
            // Endless wobble animation.
            YoYo.with(Techniques.Wobble)
                    .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                    .interpolate(AccelerateDecelerateInterpolator())
                    .delay(0)
                    .duration(1000)
                    .repeat(YoYo.INFINITE)
                    .playOn(imgPicture)

            // Roll in after 100 ms.
            Handler(Looper.getMainLooper()).postDelayed({ this.startPictureRollIn() }, 100)

            // Roll out after 2 sec.
            Handler(Looper.getMainLooper()).postDelayed({ this.startPictureRollOut() }, 2000)
        }
    }

    private fun startPictureRollIn() {
        // Roll in animation that shows the picture.
        YoYo.with(Techniques.RollIn)
            .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
            .interpolate(AccelerateDecelerateInterpolator())
            .delay(0)
            .duration(600)
            .repeat(0)
            .onStart { animator -> this.showPicture(animator) }
            .playOn(imgPicture)
    }

    /**
     * Makes the picture visible as the roll-in begins, so it is never seen before rolling.
     */
    private fun showPicture(animator: Animator) {
        imgPicture.visibility = View.VISIBLE
    }

    private fun startPictureRollOut() {
        // Roll out animation that hides the picture.
        YoYo.with(Techniques.RollOut)
            .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
            .interpolate(AccelerateDecelerateInterpolator())
            .delay(0)
            .duration(400)
            .repeat(0)
            .onEnd { animator -> this.hidePicture(animator) }
            .playOn(imgPicture)
    }

    /**
     * Hides the picture once the roll-out ends, closing the reward display.
     */
    private fun hidePicture(animator: Animator) {
        imgPicture.visibility = View.INVISIBLE
    }

    /**
     * Routes taps for the controls registered in onCreate by view id; back and its surrounding
     * layout share a branch, as do listen and help with their layouts.
     */
    override fun onClick(v: View) {
        if (v.id == ViewIds.btnBack || v.id == ViewIds.relBack) {
            finish()
        } else if (v.id == ViewIds.btnNext) {
            // Wraps to 0 after the last word; with 10 words, index 9 goes to 0. The order then
            // repeats unshuffled, because showNextWord only reshuffles when the index is at or
            // past the end.
            wordIndex = if (wordIndex < words!!.size - 1) wordIndex + 1 else 0
            showNextWord()
        } else if (v.id == ViewIds.btnListen || v.id == ViewIds.relListen) {
            replayAudio()
        } else if (v.id == ViewIds.btnClearAnswer) {
            deleteLastLetter()
        } else if (v.id == ViewIds.relHelp || v.id == ViewIds.btnHelp) {
            showLastLetterHint()
        } else if (v.id == ViewIds.btnHint) {
            revealAnswer()
        }
    }

    /**
     * Posted to hide the info panel after the slide-out; holds the form so it can reach relInfo.
     */
    private class HideInfoRunnable(private val form: DictationForm) : Runnable {
        override fun run() {
            form.relInfo.visibility = View.INVISIBLE
        }
    }

    /**
     * Posted when the bounce-in starts, to make the info panel visible.
     */
    private class ShowInfoRunnable(private val form: DictationForm) : Runnable {
        override fun run() {
            try {
                form.relInfo.visibility = View.VISIBLE
            } catch (ignored: Exception) {
                // Ignore errors.
            }
        }
    }

    /**
     * Setup order matters: the views, topic and screen size must be ready before showNextWord
     * builds the first round.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(LayoutResIds.activityDictation)
        // Language
        language = UserPreferences.getLanguage(this)

        // Read topic parameter.
        val bundle = intent.extras
        // The Topic extra is required; a missing bundle or extra throws here.
        topicStr = bundle!!.getString("Topic")!!

        // Init database.
        initDatabase(this)

        // Init general components.
        screenSizeInches = getScreenSizeInches()
        // initDatabase and the screen size have already run at this point, before any database
        // lookup or tile is made.
        val title = findViewById<View>(ViewIds.txtTitle) as TextView
        title.typeface = FontProvider.loadTypeface("fonts/Dosis-Bold.ttf", this)
        // "-" in any case means all topics; any other value goes through Topic.valueOf, which
        // throws unless it exactly names a constant.
        val topicStrTitle = if (!topicStr.equals("-", true)) {
            getTopicName(Topic.valueOf(topicStr), language)
        } else {
            "Everything"
        }
        title.text = topicStrTitle
        val homeButton = findViewById<View>(ViewIds.btnBack) as ImageButton
        homeButton.setOnClickListener(this)
        val homeLayout = findViewById<View>(ViewIds.relBack) as RelativeLayout
        homeLayout.setOnClickListener(this)
        loadImage(findViewById<ImageView>(ViewIds.imgLogo), DrawableRes.logoImage, 60, 60)
        relReward = findViewById<RelativeLayout>(ViewIds.relReward)
        textScoreReward = findViewById<TextView>(ViewIds.textScoreReward)
        // Label for the reward panel, matching the 5 points checkAnswer stores.
        textScoreReward.text = "+5"
        txtScore = findViewById<TextView>(ViewIds.txtScore)
        btnNext = findViewById<Button>(ViewIds.btnNext)
        btnNext.text = getContinueLabel(language)
        btnListen = findViewById<ImageButton>(ViewIds.btnListen)
        btnClearAnswer = findViewById<ImageButton>(ViewIds.btnClearAnswer)
        textAnswer = findViewById<TextView>(ViewIds.textAnswer)
        buttonsContainer = findViewById<FlowLayout>(ViewIds.buttonsContainer)
        relInfo = findViewById<RelativeLayout>(ViewIds.relInfo)
        findViewById<TextView>(ViewIds.txtInfo).typeface = FontProvider.loadTypeface("fonts/Dosis-Bold.ttf", this)
        // Starts hidden; ShowInfoRunnable shows it when a word is solved.
        relInfo.visibility = View.INVISIBLE

        // Score
        score = UserPreferences.getScore(this)
        txtScore.text = score.toString()

        // Help
        relHelp = findViewById<RelativeLayout>(ViewIds.relHelp)
        btnHelp = findViewById<ImageButton>(ViewIds.btnHelp)
        relHelp.setOnClickListener(this)
        btnHelp.setOnClickListener(this)

        // Hints
        findViewById<Button>(ViewIds.btnHint).setOnClickListener(this)

        // Next
        btnNext.setOnClickListener(this)

        // Listen
        btnListen.setOnClickListener(this)
        findViewById<View>(ViewIds.relListen).setOnClickListener(this)
        btnClearAnswer.setOnClickListener(this)
        // Hidden until the first letter is typed.
        btnClearAnswer.visibility = View.INVISIBLE

        // Picture
        imgPicture = findViewById<ImageView>(ViewIds.imgPicture)
        imgPicture.visibility = View.INVISIBLE

        // Init active words.
        words = wordsForTopic(this, topicStr)!!
        // Shuffled so the order differs on each launch even if the reordering below fails.
        words!!.shuffle()

        // Rearrange the words to display first the ones which are not yet passed.
        try {
            val db = getInstance()
            // Uses the same lower-cased topic and "15" that checkAnswer passes to markPassed; if
            // the database is missing or throws, the shuffled order is kept.
            val passedWords = db!!.getPassedWords(topicStr.trim().lowercase(), "15")
            words = sortUnpassedWordsFirst(passedWords, words!!)
        } catch (ignored: Exception) {
        }

        // Starts at the first word of the reordered list.
        wordIndex = 0

        // Show first word.
        showNextWord()

        // Ads
        if (UserPreferences.getHideAds(this) == 0) {
            // Ads load only when the hide-ads preference is 0.
            loadAd()
        }
    }
}
