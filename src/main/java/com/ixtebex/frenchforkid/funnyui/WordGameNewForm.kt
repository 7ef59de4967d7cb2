/*
 * A spelling game screen: for each word in a list, it plays the word's audio, shows its picture
 * and lays out 16 letter tiles, made of the word's letters plus random fillers, shuffled. In topic
 * mode the list comes from wordsForTopic, with unpassed words moved to the front. In course mode
 * it comes from loadVocabTopic. Control runs onCreate → startRound (rocket cat animation) →
 * showGameViews → revealWords, which builds the tiles; each tile tap calls checkAnswer, and a
 * match awards points and shows Next, which starts the next round. wordIndex and the
 * selectedButtons stack are shared by all of these steps. Topic mode wraps to the first word after
 * the last one, while finishing a course opens ShuffledWordForm.
 */
package com.ixtebex.frenchforkid.funnyui

import app.base.BaseActivity
import app.quiz.CoinAnimator
import app.quiz.FontProvider
import app.quiz.LocalizedTopic
import app.quiz.UserPreferences
import app.quiz.Word
import app.quiz.addStarsForProgress
import app.quiz.celebrateLong
import app.quiz.getAdSize
import app.quiz.getContinueLabel
import app.quiz.getInstance
import app.quiz.getGiftProgress
import app.quiz.slideOutLeft
import app.quiz.getTopicName
import app.quiz.initDatabase
import app.quiz.loadButtonImage
import app.quiz.loadImageButton
import app.quiz.loadVocabTopic
import app.quiz.tadaView
import app.quiz.prepareMediaPlayer
import app.quiz.setGiftProgress
import app.quiz.sortUnpassedWordsFirst
import app.quiz.spToPx
import app.quiz.wordsForTopic
import com.bumptech.glide.Glide
import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo
import com.ixtebex.frenchforkid.R
import android.animation.Animator
import android.content.Intent
import android.graphics.Color
import android.media.MediaPlayer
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
import java.util.Collections
import java.util.Locale
import java.util.Random
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import com.bumptech.glide.request.RequestOptions
import nl.dionsegijn.konfetti.KonfettiView
import org.apmem.tools.layouts.FlowLayout
import kotlin.math.sqrt

class WordGameNewForm : BaseActivity(), View.OnClickListener {
    /**
     * Created only by showBanner, which runs only when ads are not hidden.
     */
    private var adView: AdView? = null
    /**
     * Filled once in onCreate; wordIndex points into it for every round.
     */
    private var wordList: ArrayList<Word> = ArrayList()
    private lateinit var imgRocketCat: ImageView
    private lateinit var relReward: RelativeLayout
    /**
     * In course mode this can start at a saved resume position instead of 0; see onCreate.
     */
    private var wordIndex = 0
    private lateinit var textScoreReward: TextView
    private lateinit var btnNext: Button
    private lateinit var btnListen: ImageButton
    private lateinit var imgListen: ImageButton
    private lateinit var btnClearAnswer: ImageButton
    private lateinit var textAnswer: TextView
    private lateinit var buttonsContainer: FlowLayout
    private lateinit var relHelp: RelativeLayout
    /**
     * True while a clip is playing, so the listen buttons don't start a second clip. Cleared on
     * completion, on silent words, on failure and at each revealWords.
     */
    private var isPlaying = false
    private var answeredCorrect = false
    /**
     * Screen diagonal in inches; addLetterButton uses it to pick the tile size.
     */
    private var screenDiagonal = 0.0
    private lateinit var player: MediaPlayer
    /**
     * Read from the "called_from_course" extra. When false, courseTitle and loadedCourseId are
     * never set, so only course-mode paths may read courseTitle.
     */
    private var isCourse = false
    private var loadedCourseId = 0
    private lateinit var courseTitle: String
    private lateinit var relInfo: RelativeLayout
    private lateinit var btnHelp: ImageButton
    /**
     * On-screen score; each landed coin raises it by one, separately from the stored score.
     */
    private var shownScore = 0
    private var coinValue = 5

    /**
     * Extra pixels added to each tile's side. The tablet value is used when the diagonal is above
     * 4.7 inches, the phone value otherwise.
     */
    private val EXTRA_SIZE_TABLET = 50
    private val EXTRA_SIZE_PHONE = 26
    /**
     * Answer text colour while typing; colorAreaResult replaces it once the answer matches.
     */
    private val colorAreaDefault = Color.rgb(24, 61, 184)
    private val colorAreaResult = Color.rgb(40, 174, 51)
    /**
     * Random padding letters so every word gets at least 16 tiles.
     */
    private val fillerLetters = arrayOf("A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z")

    private lateinit var topicStr: String
    /**
     * Tiles in the order they were tapped, so backspace can re-enable the last one. It stays null
     * until the first revealWords.
     */
    private var selectedButtons: ArrayList<Button>? = null

    private var languageCode = "en"

    /**
     * Needs intent extras: "Topic" in topic mode, or "course_id" and "course_title" in course
     * mode. A missing one throws through the !! operators.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_word_game_new)

        topicStr = ""
        if (intent.extras!!.containsKey("called_from_course")) {
            isCourse = intent.extras!!.getBoolean("called_from_course")
        }
        if (isCourse) {
            loadedCourseId = intent.extras!!.getInt("course_id")
            courseTitle = intent.extras!!.getString("course_title")!!
        } else {
            topicStr = intent.extras!!.getString("Topic")!!
        }

        // The database must be set up before getInstance is called further down.
        initDatabase(this)
        languageCode = UserPreferences.getLanguage(this)

        // Computed before any tile is built, because addLetterButton reads it.
        screenDiagonal = getScreenDiagonal()

        val headerText = findViewById<TextView>(R.id.txt_title)
        headerText.typeface = FontProvider.getTypeface("fonts/Dosis-Bold.ttf", this)

        headerText.text = if (isCourse) {
            intent.extras!!.getString("course_title")
        } else {
            // The topic "-" gets a fixed header; any other value must be a LocalizedTopic constant
            // name, or valueOf throws.
            if (topicStr.equals("-", ignoreCase = true)) "Word and picture" else getTopicName(LocalizedTopic.valueOf(topicStr), languageCode)
        }

        val imgBack = findViewById<ImageButton>(R.id.img_back)
        imgBack.setOnClickListener(this)

        val relBack = findViewById<RelativeLayout>(R.id.rel_back)
        relBack.setOnClickListener(this)

        val imageView = findViewById<ImageView>(R.id.img_header)
        loadIntoImageView(imageView, R.drawable.ic_header, 60, 60)

        relReward = findViewById(R.id.rel_reward)
        textScoreReward = findViewById(R.id.txt_score_reward)
        // Matches the fixed 5 points that checkAnswer adds.
        textScoreReward.text = "+5"

        // txtScore must be assigned before startRound, because revealWords and awardCoins write to
        // it.
        txtScore = findViewById(R.id.txt_score)

        btnNext = findViewById(R.id.btn_next)
        btnNext.text = getContinueLabel(languageCode)

        btnListen = findViewById(R.id.btn_listen)
        btnClearAnswer = findViewById(R.id.img_back_space)
        textAnswer = findViewById(R.id.txt_answer)
        buttonsContainer = findViewById(R.id.buttons_container)
        relInfo = findViewById(R.id.rel_info)

        val txtClose = findViewById<TextView>(R.id.txt_close)
        txtClose.typeface = FontProvider.getTypeface("fonts/Dosis-Bold.ttf", this)
        relInfo.visibility = View.INVISIBLE

        shownScore = UserPreferences.getScore(this)
        txtScore.text = shownScore.toString()

        imgRocketCat = findViewById(R.id.img_rocket_cat)
        relHelp = findViewById(R.id.rel_help)
        btnHelp = findViewById(R.id.img_help_letters)
        relHelp.setOnClickListener(this)
        btnHelp.setOnClickListener(this)

        val lastLetterButton = findViewById<Button>(R.id.img_last_letter)
        lastLetterButton.setOnClickListener(this)

        btnNext.setOnClickListener(this)

        btnListen.setOnClickListener(this)
        btnClearAnswer.setOnClickListener(this)
        btnClearAnswer.visibility = View.INVISIBLE

        // A course newer than the stored vocab course resumes at the saved word index. For
        // example, with stored course 2, course 3 resumes and course 2 starts at 0.
        val startIndex = if (isCourse && loadedCourseId > UserPreferences.getVocabCourse(this)) UserPreferences.getWordGame(this) else 0
        wordIndex = startIndex

        val speakerImage = findViewById<ImageButton>(R.id.img_listen)
        imgListen = speakerImage
        loadButtonImage(this, speakerImage, R.drawable.wg_speaker, 150, 150)

        imgListen.setOnClickListener(this)

        if (!isCourse) {
            // Shuffled first, then reordered so unpassed words lead. If the learned-words lookup
            // throws, the plain shuffled order is kept. The "9" argument is the same one
            // saveLearnedWord uses in checkAnswer.
            wordList = wordsForTopic(this, topicStr)!!
            wordList.shuffle()
            try {
                val learnedWords = getInstance()!!.getLearnedWords(topicStr.trim().lowercase(Locale.ROOT), "9")
                wordList = sortUnpassedWordsFirst(learnedWords, wordList)
            } catch (e: Exception) {
            }
        } else {
            wordList = loadVocabTopic(this, loadedCourseId)
        }

        // Runs only after wordList is loaded, since the round reads wordList[wordIndex].
        startRound()

        // The banner is shown only when getHideAds returns 0.
        if (UserPreferences.getHideAds(this) == 0) {
            showBanner()
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.img_back, R.id.rel_back -> {
                finish()
                return
            }

            R.id.btn_next -> {
                // Topic mode wraps around. For example, with 10 words, index 9 goes back to 0.
                if (!isCourse) {
                    if (wordIndex < wordList.size - 1) {
                        wordIndex++
                    } else {
                        wordIndex = 0
                    }
                    startRound()
                } else {
                    // Course mode stops at the last word instead of wrapping.
                    if (wordIndex < wordList.size - 1) {
                        wordIndex++
                        startRound()
                    } else {
                        // Only a course not yet passed records scene 3 before moving on to
                        // ShuffledWordForm.
                        if (loadedCourseId > UserPreferences.getVocabCourse(this)) {
                            UserPreferences.setVocabCourseScene(this, 3)
                        }
                        openShuffledWordCourse()
                        return
                    }
                }
            }

            R.id.btn_listen, R.id.img_listen -> {
                try {
                    // Taps are ignored while a clip plays. Errors such as an empty list are
                    // swallowed.
                    if (!isPlaying) {
                        val currentWord = wordList[wordIndex]
                        playAudioForWord(currentWord, false)
                    }
                } catch (e: Exception) {
                }
            }

            R.id.img_back_space -> {
                try {
                    if (textAnswer.text.toString().isNotEmpty()) {
                        // Drops the last character and re-enables the tile that supplied it, the
                        // last entry in selectedButtons.
                        val new_word = textAnswer.text.toString().substring(0, textAnswer.text.toString().length - 1)
                        textAnswer.text = new_word
                        // The hint button adds a letter without pushing a tile. If the stack is
                        // shorter than the text, this index throws and the catch re-enables every
                        // tile; the text has already lost its last character by then.
                        val prev = selectedButtons!![selectedButtons!!.size - 1]
                        setButtonEnabled(prev, true)
                        selectedButtons!!.removeAt(selectedButtons!!.size - 1)
                        if (textAnswer.text.toString().isEmpty()) {
                            btnClearAnswer.visibility = View.INVISIBLE
                        }
                    }
                } catch (e: Exception) {
                    enableOptions()
                }
            }

            R.id.rel_help, R.id.img_help_letters -> {
                try {
                    val last_Letter = findViewById<Button>(R.id.img_last_letter)
                    last_Letter.visibility = View.VISIBLE
                    // Uses the last character of wordText, not spelling. For example, "chat" gives
                    // "'T' is the last letter". An empty wordText throws, and the hint stays
                    // hidden.
                    last_Letter.text = "'" + wordList[wordIndex].wordText.trim().last().toString().uppercase(Locale.ROOT) + "' is the last letter"
                    relHelp.visibility = View.INVISIBLE
                } catch (e: Exception) {
                }
            }

            R.id.img_last_letter -> {
                try {
                    btnClearAnswer.visibility = View.VISIBLE
                    // Appends the hint letter without adding a tile to selectedButtons, then
                    // checks the answer as a tile tap would.
                    textAnswer.text = textAnswer.text.toString() + wordList[wordIndex].wordText.trim().last().toString().uppercase(Locale.ROOT)
                    checkAnswer()
                } catch (e: Exception) {
                }
            }
        }
    }

    // Hides the game, lets the rocket cat fly through and then shows the next word.
    private fun startRound() {
        relHelp.visibility = View.INVISIBLE
        imgListen.visibility = View.INVISIBLE
        imgRocketCat.visibility = View.INVISIBLE
        btnListen.visibility = View.INVISIBLE
        findViewById<Button>(R.id.img_last_letter).visibility = View.INVISIBLE
        relReward.visibility = View.INVISIBLE
        btnNext.visibility = View.INVISIBLE
        btnClearAnswer.visibility = View.INVISIBLE
        relInfo.visibility = View.INVISIBLE
        buttonsContainer.visibility = View.INVISIBLE
        // Clears the previous answer before the animation, so the old word does not show during
        // the transition.
        textAnswer.text = ""

        // Timeline: a 300 ms wait, a 500 ms slide-in, a 500 ms wait after it ends, then a 500 ms
        // slide-out. The game views reappear about 1.8 s after the call.
        Handler(Looper.getMainLooper()).postDelayed({
            YoYo.with(Techniques.SlideInLeft)
                .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                .interpolate(AccelerateDecelerateInterpolator())
                .delay(0)
                .duration(500)
                .repeat(0)
                .onStart { imgRocketCat.visibility = View.VISIBLE }
                .onEnd {
                    YoYo.with(Techniques.Bounce)
                        .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                        .interpolate(AccelerateDecelerateInterpolator())
                        .delay(0)
                        .duration(200)
                        .repeat(3)
                        .playOn(imgRocketCat)
                    Handler(Looper.getMainLooper()).postDelayed({
                        YoYo.with(Techniques.SlideOutRight)
                            .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                            .interpolate(AccelerateDecelerateInterpolator())
                            .delay(0)
                            .duration(500)
                            .repeat(0)
                            .onEnd { showGameViews() }
                            .playOn(imgRocketCat)
                    }, 500)
                }
                .playOn(imgRocketCat)
        }, 300)
    }

    private fun showGameViews() {
        // Shows everything, then revealWords hides the parts that must wait, such as the hint,
        // help, Next and reward.
        relHelp.visibility = View.VISIBLE
        imgListen.visibility = View.VISIBLE
        imgRocketCat.visibility = View.VISIBLE
        btnListen.visibility = View.VISIBLE
        imgRocketCat.visibility = View.INVISIBLE
        findViewById<Button>(R.id.img_last_letter).visibility = View.VISIBLE
        relReward.visibility = View.VISIBLE
        btnNext.visibility = View.VISIBLE
        btnClearAnswer.visibility = View.VISIBLE
        relInfo.visibility = View.VISIBLE
        buttonsContainer.visibility = View.VISIBLE
        revealWords()
    }

    private fun revealWords() {
        if (!isCourse) {
            // Topic mode wraps and reshuffles if the index has run past the end.
            if (wordIndex >= wordList.size) {
                wordIndex = 0
                Collections.shuffle(wordList)
            }
        }

        // In course mode an out-of-range index, or an empty list, leaves the round without tiles.
        if (wordIndex > wordList.size - 1) return

        val lastLetterButton = findViewById<Button>(R.id.img_last_letter)
        lastLetterButton.visibility = View.INVISIBLE
        lastLetterButton.isEnabled = true

        relHelp.visibility = View.INVISIBLE
        // The help button returns 3 s into the word, with a bounce.
        Handler(Looper.getMainLooper()).postDelayed({
            relHelp.visibility = View.VISIBLE
            YoYo.with(Techniques.BounceInRight)
                .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                .interpolate(AccelerateDecelerateInterpolator())
                .delay(0)
                .duration(1000)
                .repeat(0)
                .playOn(relHelp)
        }, 3000)

        // Slides the result panel away and then hides it, so a previous "correct" panel does not
        // stay on screen.
        YoYo.with(slideOutLeft)
            .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
            .interpolate(AccelerateDecelerateInterpolator())
            .delay(0)
            .duration(300)
            .repeat(0)
            .withListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animator: Animator) {}
                override fun onAnimationEnd(animator: Animator) {
                    Handler().post { relInfo.visibility = View.INVISIBLE }
                }

                override fun onAnimationCancel(animator: Animator) {}
                override fun onAnimationRepeat(animator: Animator) {}
            })
            .playOn(relInfo)

        relReward.visibility = View.INVISIBLE
        textAnswer.text = ""
        // coinValue is reset for each word. The award itself is a fixed 5 in checkAnswer.
        coinValue = 5

        // The word's picture is shown on the big listen button.
        loadImageButton(this, btnListen, wordList[wordIndex].image, 200, 200)

        textAnswer.setTextColor(colorAreaDefault)
        // Puts back the backspace icon, which checkAnswer replaces with ic_correct after a match.
        loadIntoButton(btnClearAnswer, R.drawable.wg_back_space, 0, 0)
        btnClearAnswer.isEnabled = true
        btnClearAnswer.visibility = View.INVISIBLE

        btnNext.text = getContinueLabel(languageCode)
        btnNext.visibility = View.INVISIBLE

        // Reloads the stored score, which addScore raised during the previous round.
        val score = UserPreferences.getScore(this)
        txtScore.text = score.toString()

        isPlaying = false
        answeredCorrect = false

        // The list is reused across rounds, so tiles from the last word are never re-enabled by
        // backspace.
        if (selectedButtons == null) {
            selectedButtons = ArrayList()
        } else {
            selectedButtons!!.clear()
        }

        // Long words get smaller answer text. For example, an 18-character spelling uses 20 sp; 17
        // or fewer uses 32 sp.
        var fontSize = 32f
        if (wordList[wordIndex].spelling.trim().length > 17) {
            fontSize = 20f
        }

        textAnswer.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize)

        val currentSet: ArrayList<String> = ArrayList()
        // One tile for each character of the untrimmed spelling, so any inner space also gets a
        // tile.
        for (i in wordList[wordIndex].spelling.indices) {
            currentSet.add(Character.toString(wordList[wordIndex].spelling[i]))
        }

        // Pads up to 16 tiles with random filler letters, which may repeat or match the word's
        // letters. For example, "CHAT" gets 12 fillers; a word of 16 or more characters gets none.
        val dimension = 16
        if (currentSet.size < dimension) {
            for (i in 0 until dimension - currentSet.size) {
                currentSet.add(fillerLetters[Random().nextInt(fillerLetters.size)])
            }
        }

        Collections.shuffle(currentSet)
        buttonsContainer.removeAllViews()
        for (i in currentSet.indices) {
            addLetterButton(currentSet[i])
        }

        // The word is spoken automatically when its tiles appear.
        playAudioForWord(wordList[wordIndex], false)
    }

    private fun awardCoins() {
        val coinImage = findViewById<ImageView>(R.id.img_coin)
        val targetView = findViewById<View>(R.id.img_score_icon)

        // Coin flight goes from img_coin to the score icon. The stored score has already been
        // raised by checkAnswer; this only animates the displayed counter.
        CoinAnimator(coinImage, targetView, 5, 100f)
            .setDuration(1000)
            .setCallback(object : CoinAnimator.AnimationListener {
                override fun onStart() = Unit

                override fun onRepeat() = Unit

                override fun onFinished() = Unit

                // Each landing raises the on-screen counter by one, so the display catches up with
                // the stored score step by step.
                override fun onCoinLanded(coinNumber: Int) {
                    shownScore++
                    txtScore.text = shownScore.toString()
                }

                override fun onCancelled() = Unit
            })
            .startAnimation()
    }

    private fun playAudioForWord(word: Word, isSlowPronunciation: Boolean) {
        var mp: MediaPlayer? = null
        try {
            isPlaying = true
            // Silent words clear the flag at once so the listen buttons stay usable.
            if (!word.isSilent) {
                val audioName = word.audioName
                // Audio is read from assets/audio/<audioName in lower case>.mp3. A missing file
                // throws and is ignored, apart from clearing isPlaying.
                val afd = assets.openFd("audio/" + audioName.lowercase(Locale.ROOT) + ".mp3")
                // Asset files sit inside the package, so only the slice given by this offset and
                // length is played.
                val startOffset = afd.startOffset
                val length = afd.length
                mp = MediaPlayer()
                mp.setDataSource(afd.fileDescriptor, startOffset, length)
                // The descriptor can be closed once setDataSource has taken it.
                afd.close()
                mp.prepare()
                mp.start()
                // The player releases itself when done. This is the only normal path that clears
                // isPlaying after a clip plays.
                mp.setOnCompletionListener { mp: MediaPlayer ->
                    isPlaying = false
                    mp.release()
                }
            } else {
                isPlaying = false
            }
        } catch (ignored: Exception) {
            // A clip that cannot play must not block the listen buttons.
            isPlaying = false
            mp?.release()
        }
    }

    private lateinit var txtScore: TextView

    private fun setButtonEnabled(button: Button, enabled: Boolean) {
        // Enabled state and background change together, so a used tile looks different from a free
        // one.
        button.isEnabled = enabled
        button.setBackgroundResource(if (enabled) R.drawable.wg_buton else R.drawable.wg_buton_disabled)
    }

    private fun addLetterButton(letter: String) {
        var extraSize: Int
        var letterSizePx: Int

        // For example, a 4.5-inch screen uses the phone extra; a 5.5-inch screen uses the tablet
        // extra.
        extraSize = if (screenDiagonal <= 4.7f.toDouble()) {
            EXTRA_SIZE_PHONE
        } else {
            EXTRA_SIZE_TABLET
        }
        val button = Button(this)
        button.text = (letter.uppercase(Locale.ROOT))

        // Text auto-sizes between 1 and 200 dp to fill the square tile.
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(button, 1, 200, 1, TypedValue.COMPLEX_UNIT_DIP)
        button.setTextColor(Color.rgb(52, 53, 54))
        button.setPadding(0, 0, 0, 0)
        button.setBackgroundResource(R.drawable.wg_buton)
        // Tile side is the extra pixels plus 30 sp in pixels, and the tile is square.
        letterSizePx = spToPx(30f, this)
        val params = FlowLayout.LayoutParams(extraSize + letterSizePx, extraSize + letterSizePx)
        // Margins of 10 px on the left and top space the tiles apart in the flow layout.
        params.setMargins(10, 10, 0, 0)
        button.layoutParams = params
        button.gravity = Gravity.CENTER
        button.setOnClickListener { onLetterButtonClick(it as Button) }
        buttonsContainer.addView(button)
    }

    private fun onLetterButtonClick(button: Button) {
        try {
            // The answer is capped at 35 characters; taps beyond that are ignored.
            if (textAnswer.text.toString().length < 35) {
                textAnswer.text = "${textAnswer.text}${button.text}"
                selectedButtons!!.add(button)

                btnClearAnswer.visibility = View.VISIBLE

                // The tile is disabled so each tile is used at most once, until backspace frees
                // it.
                setButtonEnabled(button, false)
                checkAnswer()
            }
        } catch (ignored: Exception) {
        }
    }

    private fun checkAnswer() {
        // Both sides are trimmed and compared ignoring case. For example, "CHAT" matches "chat". A
        // wrong or partial answer changes nothing.
        val answer = textAnswer.text.toString().trim()
        val expected = wordList[wordIndex].spelling.trim()

        if (answer.equals(expected, ignoreCase = true)) {
            relInfo.setBackgroundResource(R.drawable.bg_info_correct)

            YoYo.with(Techniques.BounceInLeft)
                .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                .interpolate(AccelerateDecelerateInterpolator())
                .delay(0)
                .duration(800)
                .repeat(0)
                .withListener(object : Animator.AnimatorListener {
                    override fun onAnimationStart(animator: Animator) {
                        Handler().post {
                            try {
                                relInfo.visibility = View.VISIBLE
                            } catch (ignored: Exception) {
                            }
                        }
                    }

                    override fun onAnimationEnd(animator: Animator) = Unit
                    override fun onAnimationCancel(animator: Animator) = Unit
                    override fun onAnimationRepeat(animator: Animator) = Unit
                })
                .playOn(relInfo)

            textAnswer.setTextColor(colorAreaResult)

            awardCoins()

            loadIntoButton(btnClearAnswer, R.drawable.ic_correct, 60, 60)

            // Freezes the answer by disabling backspace and every tile until Next starts a new
            // round.
            btnClearAnswer.isEnabled = false
            enableOptions(false)
            btnNext.visibility = View.VISIBLE

            // Adds 5 to the stored score. For a course not yet passed, it also saves the solved
            // word's index, which onCreate reads back as the resume point.
            UserPreferences.addScore(this, 5)
            if (isCourse && loadedCourseId > UserPreferences.getVocabCourse(this)) {
                UserPreferences.setWordGame(this, wordIndex)
            }

            // Gift progress grows by the same 5 points as the score.
            setGiftProgress(getGiftProgress() + 5)

            addStarsForProgress(this)

            answeredCorrect = true
            btnListen.isEnabled = true

            relReward.visibility = View.VISIBLE
            player = MediaPlayer.create(applicationContext, R.raw.correct_answer)
            prepareMediaPlayer(player)

            tadaView(findViewById<View>(R.id.rel_reward))

            // In topic mode, saves the word as learned. onCreate's sortUnpassedWordsFirst then
            // moves it back on later visits.
            if (!isCourse) {
                val database = getInstance()
                if (database != null) {
                    database.saveLearnedWord(wordList[wordIndex], topicStr.lowercase(Locale.ROOT), "9")
                }
            }

            // Solving the last word of a course adds confetti and a completion sound on top of the
            // normal reward.
            if (isCourse && wordIndex >= wordList.size - 1) {
                celebrateLong(findViewById<KonfettiView>(R.id.konfetti_view))
                player = MediaPlayer.create(this, R.raw.course_complete)
                prepareMediaPlayer(player)
            }
        }
    }

    /**
     * With no argument it enables tiles; only Button children of the container are touched.
     */
    private fun enableOptions(enable: Boolean = true) {
        for (i in 0 until buttonsContainer.childCount) {
            if (buttonsContainer.getChildAt(i) is Button) {
                setButtonEnabled(buttonsContainer.getChildAt(i) as Button, enable)
            }
        }
    }

    private fun getScreenDiagonal(): Double {
        val dm = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(dm)
        val width = dm.widthPixels
        val height = dm.heightPixels

        // Pixels divided by dots per inch on each axis give inches.
        val widthInches = width.toDouble() / dm.xdpi.toDouble()
        val heightInches = height.toDouble() / dm.ydpi.toDouble()

        // Diagonal by Pythagoras. For example, 1080×1920 at 400 dpi gives 2.7 by 4.8 inches, about
        // 5.5 inches, so tablet-sized tiles.
        return sqrt(widthInches * widthInches + heightInches * heightInches)
    }

    private fun showBanner() {
        try {
            val adContainer = findViewById<LinearLayout>(R.id.ad_container)
            adView = AdView(this)
            adView!!.adUnitId = "ca-app-pub-0000000000000000/0000000000"
            // The banner stays hidden when loading fails and shows when an ad loads.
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

            val adRequest: AdRequest = AdRequest.Builder().build()
            adView!!.setAdSize(getAdSize(this))
            adView!!.loadAd(adRequest)
        } catch (e: NoClassDefFoundError) {
            adView?.visibility = View.GONE
        } catch (e: Exception) {
            adView?.visibility = View.GONE
        }
    }

    private fun openShuffledWordCourse() {
        val menuIntent = Intent(this, ShuffledWordForm::class.java)
        // With NO_HISTORY, the next screen is not kept in the back stack once the user leaves it.
        // This activity is not finished here.
        menuIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
        // Passes the same three extras that onCreate reads in course mode.
        menuIntent.putExtra("called_from_course", true)
        menuIntent.putExtra("course_id", loadedCourseId)
        menuIntent.putExtra("course_title", courseTitle)
        startActivity(menuIntent)
    }

    private fun loadIntoButton(button: ImageButton, resourceId: Int, width: Int, height: Int) {
        try {
            val builder = when {
                // Width and height of 0 load at natural size; any other pair resizes to those
                // pixels. A transparent image covers loading and failure, and exceptions are
                // swallowed.
                width == 0 && height == 0 -> Glide.with(this)
                    .load(resourceId)
                    .apply(
                        RequestOptions()
                            .placeholder(R.drawable.img_trasnparent)
                            .error(R.drawable.img_trasnparent)
                    )
                else -> Glide.with(this)
                    .load(resourceId)
                    .apply(
                        RequestOptions()
                            .placeholder(R.drawable.img_trasnparent)
                            .error(R.drawable.img_trasnparent)
                            .override(width, height)
                    )
            }
            builder.into(button)
        } catch (e: Exception) {
            // Ignore errors
        }
    }

    /**
     * Same loading rules as loadIntoButton, applied to a plain ImageView.
     */
    private fun loadIntoImageView(imageView: ImageView, resourceId: Int, width: Int, height: Int) {
        try {
            val requestBuilder = when {
                width == 0 && height == 0 -> Glide.with(this)
                    .load(resourceId)
                    .apply(
                        RequestOptions()
                            .placeholder(R.drawable.img_trasnparent)
                            .error(R.drawable.img_trasnparent)
                    )
                else -> Glide.with(this)
                    .load(resourceId)
                    .apply(
                        RequestOptions()
                            .placeholder(R.drawable.img_trasnparent)
                            .error(R.drawable.img_trasnparent)
                            .override(width, height)
                    )
            }
            requestBuilder.into(imageView)
        } catch (e: Exception) {
            // Ignore errors
        }
    }
}
