/*
 * Runs a six-card memory game for one vocabulary topic: onCreate binds the views and fonts, then
 * startNewRound takes three words from loadCards, pairs each with a copy, shuffles them and stores
 * one word in each card button's tag. Taps go to imgPic_Click, which plays the word's audio and
 * tracks the face-up cards through firstCard, secondCard, firstButton and flippedCount.
 * flipCardsBack is the shared step that turns every unmatched card face down again. After the
 * third pair, showCompletion runs 3000 ms later, awarding 3 points, flying coins into the score
 * panel and revealing the win banner. The banner ad and the endless mascot animations follow the
 * activity lifecycle through onResume, onPause and onDestroy.
 */
package com.ixtebex.frenchforkid.funnyui

import android.animation.Animator
import android.annotation.SuppressLint
import android.content.Context
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.AnimationUtils
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import app.base.BaseActivity
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo
import app.quiz.CoinAnimator
import app.quiz.Word
import app.quiz.FontProvider
import app.quiz.LocalizedTopic
import com.ixtebex.frenchforkid.R
import app.quiz.UserPreferences
import app.quiz.addStarsForProgress
import app.quiz.getAdSize
import app.quiz.bounceInLeft
import app.quiz.bounceInRightTechnique
import app.quiz.getGiftProgress
import app.quiz.launchConfettiWithParams
import app.quiz.loadButtonImage
import app.quiz.loadResizedImage
import app.quiz.loadVocabImageSized
import app.quiz.playQuestionAudio
import app.quiz.prepareMediaPlayer
import app.quiz.setGiftProgress
import app.quiz.wordsForTopic
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import java.util.Collections
import java.util.Locale
import nl.dionsegijn.konfetti.KonfettiView

/**
 * Open so a subclass can override loadCards to supply its own deck and onRoundReady to react when
 * a round is set up or finished; it is also the click listener for the back views and the new-game
 * button.
 */
open class MatchGameForm : BaseActivity(), View.OnClickListener {
    private fun closeForm() {
        finish()
    }

    /**
     * Builds the banner at runtime and adds it to adContainer; onCreate calls it only when
     * UserPreferences.getHideAds returns 0. The size is set before loadAd, which the ads library
     * requires. The listener shows the view on load and removes it from layout on failure.
     * NoClassDefFoundError is an Error rather than an Exception, so it needs its own catch; either
     * failure leaves the game running without an ad.
     */
    private fun loadBannerAd() {
        try {
            val adContainer = findViewById<LinearLayout>(R.id.adContainer)
            adView = AdView(this)
            adView!!.adUnitId = "ca-app-pub-0000000000000000/0000000000"
            adView!!.setAdListener(object : AdListener() {
                override fun onAdLoaded() {
                    // Show the ad when it is loaded
                    adView!!.visibility = View.VISIBLE
                }

                override fun onAdFailedToLoad(adError: LoadAdError) {
                    // Hide the ad if there is an error
                    adView!!.visibility = View.GONE
                }
            })

            adView!!.visibility = View.VISIBLE

            adContainer.addView(adView)

            // Load the ad
            val adRequest = AdRequest.Builder().build()
            adView!!.setAdSize(getAdSize(this))
            adView!!.loadAd(adRequest)
        } catch (ignored: NoClassDefFoundError) {
            // Hide the ad if the class is not found
            adView?.visibility = View.GONE
        } catch (ignored: Exception) {
            // Hide the ad if any other exception occurs
            adView?.visibility = View.GONE
        }
    }

    /**
     * Deck for the current round: six words once startNewRound trims and duplicates it, each also
     * stored as the tag of one card button.
     */
    private var cards: ArrayList<Word>? = null
    private lateinit var topicStr: String
    /**
     * First and second face-up cards of the current attempt; both are cleared to null after every
     * second flip, whether or not the cards match.
     */
    private var firstCard: Word? = null
    private var secondCard: Word? = null
    /**
     * Face-up cards in the current attempt, from 0 to 2; imgPic_Click resets it to 0 as soon as
     * the second card has been judged.
     */
    private var flippedCount: Int = 0
    /**
     * Pairs found this round; reaching 3 blocks further flips and schedules showCompletion.
     */
    private var matchedPairs: Int = 0
    /**
     * Raised once for each second card flipped, and reset to 0 by startNewRound.
     */
    private var attemptCount: Int = 0
    /**
     * Button of the first face-up card, kept so that a match can mark its word and show its
     * picture.
     */
    private var firstButton: ImageButton? = null
    private var restartButton: ImageButton? = null
    private var scoreText: TextView? = null

    private var resultLayout: RelativeLayout? = null

    private var starImage: ImageView? = null
    private var statusText: TextView? = null
    private lateinit var player: MediaPlayer
    /**
     * Score on screen: loaded from UserPreferences in onCreate, then raised by one for each landed
     * coin.
     */
    private var score: Int = 0

    /**
     * Flies 3 coins from imgCoin to scorePanel over 1000 ms. Each landing adds 1 to score and
     * refreshes scoreText, so the display rises by 3 in total, the same amount showCompletion
     * passes to UserPreferences.addScore.
     */
    private fun animateScoreIncrement() {
        val sourceView = findViewById<ImageView>(R.id.imgCoin)
        val targetView = findViewById<View>(R.id.scorePanel)

        // Animation for 3 coins
        val coinAnimator = CoinAnimator(
            sourceView!!,
            targetView!!,
            3, // Animate 3 coins
            100f
        )

        coinAnimator.setDuration(1000)
            .setCallback(object : CoinAnimator.AnimationListener {
                override fun onStart() {
                }

                override fun onRepeat() {
                }

                override fun onFinished() {
                }

                override fun onCoinLanded(coinIndex: Int) {
                    score += 1 // Update score by 1 for each coin landed
                    scoreText?.text = score.toString()
                }

                override fun onCancelled() {
                }
            }).startAnimation()
    }

    /**
     * Attached to the win banner's bounce. When that animation starts, it posts
     * RevealOverlayRunnable, which makes imgWinBanner visible again after showCompletion hid it,
     * so the banner appears only as it bounces in.
     */
    class WinAnimationListener(
        private val form: MatchGameForm
    ) : Animator.AnimatorListener {
        override fun onAnimationStart(animation: Animator) {
            // Handler() with no argument binds to the calling thread's looper, here the UI thread
            // that runs the animation, so the view change stays on that thread.
            val handler = Handler()
            handler.post(WinAnimationListener.RevealOverlayRunnable(form))
        }

        override fun onAnimationEnd(animation: Animator) {
        }

        override fun onAnimationCancel(animation: Animator) {
        }

        override fun onAnimationRepeat(animation: Animator) {
        }

        class RevealOverlayRunnable(private val form: MatchGameForm) : Runnable {
            override fun run() {
                val winBanner = form.findViewById<View>(R.id.imgWinBanner)
                winBanner.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Loads the card_back image onto every button whose word is not yet matched, so matched cards
     * keep their vocabulary picture. It then clears isFlipped on all six words. All six tags must
     * be set first, which startNewRound does before its call; a button without a tag would fail
     * the cast.
     */
    private fun flipCardsBack() {
        if (!(card1!!.tag as Word).isMatched) {
            loadButtonImage(
                this,
                card1!!,
                R.drawable.card_back,
                150,
                150
            )
        }
        if (!(card2!!.tag as Word).isMatched) {
            loadButtonImage(
                this,
                card2!!,
                R.drawable.card_back,
                150,
                150
            )
        }
        if (!(card3!!.tag as Word).isMatched) {
            loadButtonImage(
                this,
                card3!!,
                R.drawable.card_back,
                150,
                150
            )
        }
        if (!(card4!!.tag as Word).isMatched) {
            loadButtonImage(
                this,
                card4!!,
                R.drawable.card_back,
                150,
                150
            )
        }
        if (!(card5!!.tag as Word).isMatched) {
            loadButtonImage(
                this,
                card5!!,
                R.drawable.card_back,
                150,
                150
            )
        }
        if (!(card6!!.tag as Word).isMatched) {
            loadButtonImage(
                this,
                card6!!,
                R.drawable.card_back,
                150,
                150
            )
        }
        (card1!!.tag as Word).isFlipped = false
        (card2!!.tag as Word).isFlipped = false
        (card3!!.tag as Word).isFlipped = false
        (card4!!.tag as Word).isFlipped = false
        (card5!!.tag as Word).isFlipped = false
        (card6!!.tag as Word).isFlipped = false
    }

    /**
     * The six card buttons, bound in onCreate; each one carries its Word in tag.
     */
    private var card1: ImageButton? = null
    private var card2: ImageButton? = null
    private var card3: ImageButton? = null
    private var card4: ImageButton? = null
    private var card5: ImageButton? = null
    private var card6: ImageButton? = null


    /**
     * Styles the win texts, hides the big star and loads the star images. It uses starImage, so
     * onCreate must assign imgStar before calling it.
     */
    private fun setupViews() {
        val woohooText = findViewById<TextView>(R.id.txtWoohoo)
        woohooText.setTypeface(FontProvider.loadTypeface("fonts/Dosis-Bold.ttf", this))

        val textWin = findViewById<TextView>(R.id.txtWin)
        textWin.setTypeface(FontProvider.loadTypeface("fonts/Dosis-Bold.ttf", this))
        findViewById<View>(R.id.imgBigStar).visibility = View.GONE


        loadImage(findViewById(R.id.imgSmallStar), R.drawable.star_small, 80, 80)
        loadImage(findViewById(R.id.imgBigStar), R.drawable.star_big, 120, 120)


        val imageUri = Uri.parse("file:///android_asset/images/star1.png")
        val options = RequestOptions()
            .placeholder(R.drawable.placeholder)
            .error(R.drawable.placeholder)
            .override(150, 150)
        Glide.with(this)
            .load(imageUri)
            .apply(options)
            .into(starImage!!)
    }



    /**
     * Loads a drawable with a placeholder. A size of 0 by 0 keeps Glide's own sizing, while any
     * other size goes to override. Exceptions, including the one from a null view, are swallowed,
     * so a missing image never stops the screen.
     */
    @Suppress("SameParameterValue")
    private fun loadImage(view: ImageView?, resourceId: Int, width: Int, height: Int) {
        try {
            if (width == 0 && height == 0) {
                val options = RequestOptions()
                    .placeholder(R.drawable.placeholder)
                    .error(R.drawable.placeholder)
                Glide.with(this)
                    .load(resourceId)
                    .apply(options)
                    .into(view!!)
            } else {
                val options = RequestOptions()
                    .placeholder(R.drawable.placeholder)
                    .error(R.drawable.placeholder)
                    .override(width, height)
                Glide.with(this)
                    .load(resourceId)
                    .apply(options)
                    .into(view!!)
            }
        } catch (ignored: Exception) {
        }
    }

    /**
     * Result screen for a finished round. It hides the card grid, adds 3 to the stored score and
     * to gift progress, calls onRoundReady, plays the coin flight and bounces in the texts.
     * Exceptions in the banner animations are caught, so animateStar and resultLayout still run.
     */
    private fun showCompletion() {
        findViewById<View>(R.id.cardsLayout).visibility = View.INVISIBLE
        player = MediaPlayer.create(this, R.raw.win)
        prepareMediaPlayer(player)

        findViewById<TextView>(R.id.txtWin).text = "+3"

        UserPreferences.addScore(this, 3)
        setGiftProgress(getGiftProgress() + 3)
        addStarsForProgress(this)
        onRoundReady()

        statusText!!.text = "COMPLETED"

        // The buttons become visible here, but cardsLayout stays INVISIBLE until startNewRound
        // shows it again.
        card1!!.visibility = View.VISIBLE
        card2!!.visibility = View.VISIBLE
        card3!!.visibility = View.VISIBLE
        card4!!.visibility = View.VISIBLE
        card5!!.visibility = View.VISIBLE
        card6!!.visibility = View.VISIBLE

        animateScoreIncrement()

        try {
            val winBanner = findViewById<View>(R.id.imgWinBanner)
            // Hidden first; WinAnimationListener shows it once its bounce begins.
            winBanner.visibility = View.INVISIBLE

            val animation =
                YoYo.with(bounceInLeft).pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                    .interpolate(AccelerateDecelerateInterpolator()).delay(0).duration(700).repeat(0)

            animation.playOn(findViewById(R.id.txtWoohoo))

            val handler = Handler()
            // The banner bounce starts 500 ms after the 700 ms text bounce begins, so the two
            // overlap.
            handler.postDelayed({
                YoYo.with(bounceInRightTechnique).pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                    .interpolate(AccelerateDecelerateInterpolator()).delay(0).duration(500)
                    .repeat(0).withListener(WinAnimationListener(this))
                    .playOn(findViewById(R.id.imgWinBanner))
            }, 500)
        } catch (ignored: Exception) {
        }


        animateStar()
        resultLayout!!.visibility = View.VISIBLE
    }

    /**
     * Empty hook here. It is called after the first round is dealt in onCreate and again when a
     * round completes, but not when a round is restarted.
     */
    protected open fun onRoundReady() {
    }

    /**
     * Default deck is wordsForTopic for topicStr. startNewRound needs at least six entries, since
     * it writes indices 3 to 5 and keeps the first six.
     */
    protected open fun loadCards(context: Context): ArrayList<Word>? = wordsForTopic(context, topicStr)

    /**
     * Fades out starImage only while it is visible, then raises imgWinBanner above its siblings so
     * the banner draws on top.
     */
    private fun animateStar() {
        if (starImage!!.visibility == View.VISIBLE) {
            starImage!!.startAnimation(AnimationUtils.loadAnimation(this, R.anim.fadeout))
        }
        val winBanner = findViewById<View>(R.id.imgWinBanner)
        winBanner.bringToFront()
    }

    /**
     * Resets the counters and screens, then deals a new deck. flipCardsBack comes last because it
     * reads the tags set just before it.
     */
    private fun startNewRound(context: Context) {
        findViewById<View>(R.id.cardsLayout).visibility = View.VISIBLE
        resultLayout!!.visibility = View.INVISIBLE
        flippedCount = 0
        matchedPairs = 0
        attemptCount = 0
        restartButton!!.visibility = View.INVISIBLE

        cards = loadCards(context)
        Collections.shuffle(cards!!)

        // Three words and a copy of each form the six cards
        cards!![3] = cards!![0].duplicate()
        cards!![4] = cards!![1].duplicate()
        cards!![5] = cards!![2].duplicate()
        // dropLast removes size minus 6 entries, so a deck of exactly six loses nothing.
        cards = cards!!.dropLast(
            cards!!.size - 6
        ) as? ArrayList<Word>
        cards!!.shuffle()

        statusText!!.text = "Tap to hear"

        // Assign each flash card to corresponding button
        card1!!.tag = cards!![0]
        card2!!.tag = cards!![1]
        card3!!.tag = cards!![2]
        card4!!.tag = cards!![3]
        card5!!.tag = cards!![4]
        card6!!.tag = cards!![5]

        // Shows all six backs and clears isFlipped, so every round starts face down.
        flipCardsBack()
    }


    /**
     * Order matters here: topicStr is read before startNewRound uses it in loadCards, and the card
     * buttons, statusText, restartButton and resultLayout are bound before startNewRound
     * dereferences them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_match_game)

        // The Topic extra is required; a missing extras bundle or string throws here.
        topicStr = intent.extras!!.getString("Topic")!!

        scoreText = findViewById(R.id.txtScore)
        scoreText!!.typeface = FontProvider.loadTypeface("fonts/Dosis-Bold.ttf", this)
        statusText = findViewById(R.id.txtStatus)
        statusText!!.typeface = FontProvider.loadTypeface("fonts/Dosis-Bold.ttf", this)

        restartButton = findViewById(R.id.btnRestart)
        card1 = findViewById(R.id.card1)
        card2 = findViewById(R.id.card2)
        card3 = findViewById(R.id.card3)
        card4 = findViewById(R.id.card4)
        card5 = findViewById(R.id.card5)
        card6 = findViewById(R.id.card6)

        score = UserPreferences.getScore(this)
        scoreText?.text = score.toString()

        resultLayout = findViewById(R.id.resultLayout)
        resultLayout!!.visibility = View.INVISIBLE

        starImage = findViewById(R.id.imgStar)

        setupViews()

        findViewById<View>(R.id.btnBack).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.backLayout).setOnClickListener(this)
        findViewById<View>(R.id.btnNewGame).setOnClickListener(this)
        val title = findViewById<TextView>(R.id.txtTitle)

        title.typeface = FontProvider.loadTypeface("fonts/Dosis-Bold.ttf", this)
        // The value "-" selects the generic title. Any other value must name a LocalizedTopic
        // constant, or valueOf throws IllegalArgumentException.
        title.text =
            if (!topicStr.equals("-", ignoreCase = true)) LocalizedTopic.valueOf(topicStr)
                .displayName() else "Matching game"

        restartButton!!.setOnClickListener { startNewRound(this) }

        card1!!.setOnClickListener { v -> imgPic_Click(v) }
        card2!!.setOnClickListener { v -> imgPic_Click(v) }
        card3!!.setOnClickListener { v -> imgPic_Click(v) }
        card4!!.setOnClickListener { v -> imgPic_Click(v) }
        card5!!.setOnClickListener { v -> imgPic_Click(v) }
        card6!!.setOnClickListener { v -> imgPic_Click(v) }

        startNewRound(this)
        onRoundReady()

        loadResizedImage(
            this,
            findViewById(R.id.imgMascot),
            R.drawable.mascot,
            160,
            160
        )
        loadResizedImage(
            this,
            findViewById(R.id.imgWobble),
            R.drawable.wobble_image,
            160,
            160
        )


        // YoYo.INFINITE loops the mascot shake until onDestroy stops it. Each cycle waits 3000 ms
        // first.
        mascotShake = YoYo.with(Techniques.Shake).pivot(Float.MAX_VALUE, Float.MAX_VALUE)
            .interpolate(AccelerateDecelerateInterpolator()).delay(3000).duration(3000).repeat(YoYo.INFINITE)
            .playOn(findViewById(R.id.imgMascot))

        // Unlike the shake, the wobble starts with no delay and runs one 15000 ms cycle at a time.
        mascotWobble = YoYo.with(Techniques.Wobble).pivot(Float.MAX_VALUE, Float.MAX_VALUE)
            .interpolate(AccelerateDecelerateInterpolator()).delay(0).duration(15000).repeat(YoYo.INFINITE)
            .playOn(findViewById(R.id.imgWobble))

        // Ads
        if (UserPreferences.getHideAds(this) == 0) loadBannerAd()
    }

    // Declare the banner ad
    private var adView: AdView? = null
    /**
     * Handles to the two endless mascot animations, kept so that onDestroy can stop them.
     */
    private var mascotShake: YoYo.YoYoString? = null
    private var mascotWobble: YoYo.YoYoString? = null


    /**
     * Handles one card tap. The card shakes and its audio plays on every tap, even for matched or
     * face-up cards, before the early returns apply. Example: tapping card2 and then card5 with
     * the same text sets flippedCount to 1 and then 2, and raises attemptCount and matchedPairs to
     * 1. Both buttons then switch to their vocabulary pictures.
     */
    fun imgPic_Click(v: View) {
        YoYo.with(Techniques.Shake).pivot(Float.MAX_VALUE, Float.MAX_VALUE)
            .interpolate(AccelerateDecelerateInterpolator()).delay(0).duration(800).repeat(0)
            .playOn(v)

        val card = v.tag as Word

        // PlayHint
        player = MediaPlayer()
        playQuestionAudio(this, card, null, player)

        if (card.isMatched) return
        // Taps on a card already face up, or made after all 3 pairs are found, are ignored.
        if (card.isFlipped || matchedPairs >= 3) return
        statusText!!.text = ""
        if (flippedCount >= 2) {
            flippedCount = 0
            firstCard = null
            secondCard = null
            flipCardsBack()
            return
        }

        flippedCount++

        val btnFlash = v as ImageButton

        // Each accepted tap first shows card_front; a match then replaces it with the word's
        // picture.
        loadButtonImage(this, btnFlash, R.drawable.card_front, 150, 150)

        if (flippedCount == 1) {
            firstCard = card
            firstButton = btnFlash
            card.isFlipped = true
        } else {
            secondCard = card
            card.isFlipped = true
            attemptCount++
        }

        if (flippedCount == 2) {
            // Pairs are recognised by text equal without regard to case, not by object identity.
            if (firstCard!!.text.lowercase(Locale.ROOT)
                    .equals(secondCard!!.text.lowercase(Locale.ROOT), ignoreCase = true)
            ) {
                // flipCardsBack below runs before this pair is marked matched. It therefore also
                // requests card_back for these two buttons and clears their isFlipped. The
                // vocabulary images loaded afterwards are the later request for those buttons.
                matchedPairs++

                // Turn the unmatched cards face down, then mark this pair matched
                flipCardsBack()

                flippedCount = 0
                firstCard = null
                secondCard = null
                statusText!!.text = "COMPLETED"

                (v.tag as Word).isMatched = true
                (firstButton!!.tag as Word).isMatched = true
                // Update flashcard button
                loadVocabImageSized(
                    this,
                    v,
                    (v.tag as Word).imageName,
                    200,
                    200
                )

                loadVocabImageSized(
                    this,
                    firstButton!!,
                    (firstButton!!.tag as Word)
                        .imageName,
                    200,
                    200
                )

                // Confetti bursts from both matched buttons. Both calls use the same KonfettiView
                // and the same parameters, differing only in the source view.
                val konfettiView = findViewById<KonfettiView>(R.id.konfettiView)
                launchConfettiWithParams(
                    this,
                    konfettiView,
                    v,
                    3f,
                    4f,
                    500L,
                    8,
                    50
                )


                val konfettiView2 = findViewById<KonfettiView>(R.id.konfettiView)
                launchConfettiWithParams(
                    this,
                    konfettiView2,
                    firstButton!!,
                    3f,
                    4f,
                    500L,
                    8,
                    50
                )

                // The third pair schedules showCompletion 3000 ms later, leaving time for the
                // confetti; exceptions inside it are swallowed.
                if (matchedPairs >= 3) {
                    val handler = Handler()
                    handler.postDelayed(object : Runnable {
                        override fun run() {
                            try {
                                showCompletion()
                            } catch (ignored: Exception) {
                            }
                        }
                    }, 3000)
                }
            } else {
                // Not a match, flip both back down
                flipCardsBack()
                // flipCardsBack has already turned both cards down within this same tap, with no
                // delay, so a wrong pair is never left face up.
                statusText!!.text = "WRONG!"

                flippedCount = 0
                firstCard = null
                secondCard = null
            }
        }
    }

    /**
     * A back press finishes the activity directly, like btnBack and backLayout.
     */
    override fun onBackPressed() {
        closeForm()
    }

    @SuppressLint("NonConstantResourceId")
    override fun onClick(v: View) {
        when (v.id) {
            R.id.btnBack, R.id.backLayout -> closeForm()
            // Same action as restartButton: deals a fresh round without calling onRoundReady.
            R.id.btnNewGame -> startNewRound(this)
        }
    }

    /**
     * Resumes the banner; adView is null when ads are hidden, and the ?. call then skips it.
     */
    public override fun onResume() {
        super.onResume()
        adView?.resume()
    }

    /**
     * Stops both infinite mascot animations and destroys the ad before the activity is torn down.
     */
    public override fun onDestroy() {
        mascotShake?.stop()
        mascotWobble?.stop()
        adView?.destroy()
        super.onDestroy()
    }

    /**
     * Pauses the banner before the activity pauses; adView is null when ads are hidden.
     */
    public override fun onPause() {
        adView?.pause()
        super.onPause()
    }
}
