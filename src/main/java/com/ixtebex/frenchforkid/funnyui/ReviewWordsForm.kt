/*
 * Runs a word-review screen that steps through one vocabulary topic a word at a time. For each
 * word it shows a picture, the French text, a translation in the stored language, and one row of
 * letter tiles for each space-separated part, and it plays the word's audio. The Spell button
 * plays the letters one by one through a chain of MediaPlayer completion callbacks and delayed
 * Handler posts, which share the fields currentIndex, wordPartIndex and letterIndex. A row of step
 * buttons shows progress through the course's games: eight steps for level 2 and four for level 1,
 * read from stored preferences. Start, Ready and the step buttons open a game activity and pass it
 * the course extras. onCreate must run first, because it reads the intent extras, binds the views,
 * loads the words and shows the first word.
 */
package com.ixtebex.frenchforkid.funnyui

import app.base.BaseActivity
import app.quiz.DrawableRes
import app.quiz.FontProvider
import app.quiz.HoldTouchListener
import app.quiz.ImageResIds
import app.quiz.LayoutResIds
import app.quiz.UserPreferences
import app.quiz.Word
import app.quiz.getAdSize
import app.quiz.initDatabase
import app.quiz.loadImageButton
import app.quiz.loadVocabTopic
import app.quiz.playAudioFile
import app.quiz.playQuestionAudio
import app.quiz.readLocalizedValuesOrDefault
import android.animation.Animator
import android.content.Intent
import android.graphics.Color
import android.graphics.Point
import android.media.MediaPlayer
import android.os.Bundle
import android.os.Handler
import android.os.Looper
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
import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError

/**
 * Acts as its own click listener: onClick dispatches on the view id. The word list, the spelling
 * cursor and the step buttons are fields that onCreate fills before any handler can run.
 */
class ReviewWordsForm : BaseActivity(), View.OnClickListener {
    /**
     * Holds the most recently created MediaPlayer. Word changes, letter spelling, tile taps and
     * Hear each put a new instance here, so release() only ever reaches the latest one.
     */
    private var player: MediaPlayer? = null
    /**
     * Stays null if loadVocabTopic throws, because loadWords swallows the exception; every reader
     * dereferences it with !! or inside a try.
     */
    private var data: MutableList<Word>? = null
    private var courseId = 0
    /**
     * Index into data of the word on screen. Both navigation methods wrap it around the ends.
     * onCreate sets it to -1 before the first showNextWord, so the first word shown is index 0.
     */
    private var currentIndex = 0
    private lateinit var textWord: TextView
    private lateinit var textSubWord: TextView
    private lateinit var btnImage: ImageButton
    private lateinit var btnReady: Button
    private var movingForward = false
    private var courseTitle: String? = null
    /**
     * Comes from the "level" intent extra. The value 1 selects the four-step layout and the Pre
     * preference values, and 2 selects the eight-step ones. For any other value, Start opens
     * nothing and onResume repaints no progress.
     */
    private var level = 0
    /**
     * Holds up to three letter rows, one for each space-separated part of the word. They are found
     * with safe casts, so a missing view stays null and its row is skipped.
     */
    private var rowOne: LinearLayout? = null
    private var rowTwo: LinearLayout? = null
    private var rowThree: LinearLayout? = null
    private var screenScale = 0.0
    /**
     * Spelling cursor: the letter within the current part. It is reset to 0 on a Spell click and
     * when moving to the next part.
     */
    private var letterIndex = 0
    /**
     * Spelling cursor: which space-separated part of the word is being spelled, mapped to
     * rowOne..rowThree by index.
     */
    private var wordPartIndex = 0
    /**
     * Holds the Handler that posted the latest pending spelling step, so onDestroy can drop that
     * step.
     */
    private var handler: Handler? = null
    private lateinit var btnSpell: Button
    /**
     * Holds the eight step buttons in layout order. For level 1, onCreate removes four of them,
     * after which index i is the i-th visible step, as the four-step methods expect.
     */
    private lateinit var btnSteps: MutableList<Button>
    private lateinit var imgMonkeyRight: ImageView
    /**
     * Guard that keeps repeated Start or Ready taps from running a second monkey sequence, which
     * would open a second game. It is cleared when the slide-out ends and in onResume.
     */
    private var isMonkeyAnimating = false
    /**
     * Loaded on first use and shared by the labels and buttons set up in onCreate.
     */
    private val typeface by lazy { FontProvider.load("fonts/Dosis-Bold.ttf", this) }
    private var adView: AdView? = null

    // Define step colors
    private val stepColors = arrayOf(
        Color.parseColor("#63FF7E"),
        Color.parseColor("#47EC52"),
        Color.parseColor("#3FD547"),
        Color.parseColor("#36B93E"),
        Color.parseColor("#169924"),
        Color.parseColor("#12801E"),
        Color.parseColor("#106E1A"),
        Color.parseColor("#285B20")
    )
    /**
     * Background for steps at or after the current scene while a course is in progress.
     */
    private val inactiveColor = Color.parseColor("#C0C2BE")

    /**
     * Replaced in onCreate by the stored language before loadLocalizedStrings reads it with !!.
     */
    private var language: String? = "en"
    /**
     * This field and the six labels after it are filled by loadLocalizedStrings, in the order of
     * its key list.
     */
    private var hearLabel = ""
    private var spellLabel = ""
    private var readyLabel = ""
    private var learningLabel = ""
    private var tapToSpeakLabel = ""
    private var speakLabel = ""
    private var startLabel = ""

    /**
     * Builds an AdView in code, adds it to the container and lets the listener show it on load or
     * hide it on failure. NoClassDefFoundError is an Error, not an Exception, so it needs its own
     * catch. Both catches hide the view only if it was already created. onCreate calls this only
     * when the hide-ads preference is 0.
     */
    private fun loadBannerAd() {
        try {
            val adContainerView = findViewById<View>(ImageResIds.adContainer) as LinearLayout

            adView = AdView(this)
            adView!!.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX")
            adView!!.setAdListener(object : AdListener() {
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    // Code to be executed when an ad request fails.
                    adView!!.visibility = View.GONE // Hide the ad view when loading fails
                }

                override fun onAdLoaded() {
                    // Code to be executed when an ad finishes loading.
                    adView!!.visibility = View.VISIBLE // Show the ad view when it successfully loads
                }
            })

            // Shown before the request is made; onAdFailedToLoad hides it again if loading fails.
            adView!!.visibility = View.VISIBLE
            adContainerView.addView(adView)

            // Build the ad request
            val adRequest = AdRequest.Builder().build()
            // The Mobile Ads SDK needs the size set before loadAd, so this line must stay ahead of
            // the request.
            adView!!.setAdSize(getAdSize(this))
            adView!!.loadAd(adRequest)
        } catch (e: NoClassDefFoundError) {
            // Handle the case where the class is not found
            if (adView != null) {
                adView!!.visibility = View.GONE // Hide the ad view when an exception occurs

            }
        } catch (e: Exception) {
            // Handle other exceptions that might occur during initialization
            if (adView != null) {
                adView!!.visibility = View.GONE // Hide the ad view when an exception occurs

            }
        }
    }

    /**
     * Any failure leaves data as it was (null on the first call), and the screen shows no word.
     */
    private fun loadWords() {
        try {
            data = loadVocabTopic(this, courseId)
        } catch (_: Exception) {
        }
    }


    /**
     * Paints the eight-step progress. If courseId is greater than the stored course, the course is
     * still in progress: steps before the stored scene get their colour, the rest stay inactive,
     * and the current step shakes. For example, scene 3 colours indices 0..2, greys 3..7 and
     * shakes index 3. Otherwise the course counts as finished and all eight steps are coloured.
     * This needs all eight buttons in btnSteps, so it suits level 2 and the onCreate call made
     * before level-1 trimming.
     */
    private fun updateEightStepProgress() {
        if (courseId > UserPreferences.getVocabCourse(this)) {
            val currentScene = UserPreferences.getVocabCourseScene(this)
            // Color completed and current steps
            for (i in 0 until currentScene) {
                btnSteps[i].setBackgroundColor(stepColors[i])
            }
            for (i in currentScene until 8) {
                btnSteps[i].setBackgroundColor(inactiveColor)
            }
            // Shake the current active step
            if (currentScene < 8) {
                // Shakes the current step for 1000 ms per cycle with 30 repeats; a scene value of
                // 8 means no step is current.
                YoYo.with(Techniques.Shake)
                    .pivot(Float.Companion.MAX_VALUE, Float.Companion.MAX_VALUE)
                    .interpolate(AccelerateDecelerateInterpolator())
                    .delay(0)
                    .duration(1000)
                    .repeat(30)
                    .playOn(btnSteps[currentScene])
            }
        } else {
            for (i in 0..7) {
                btnSteps[i].setBackgroundColor(stepColors[i])
            }
        }
    }

    /**
     * Level-1 version of the progress paint. It uses the Pre course and scene preferences and
     * indexes only 0..3, which matches btnSteps after onCreate has trimmed it to four buttons. For
     * example, Pre scene 2 colours steps 0 and 1, greys 2 and 3, and shakes step 2; a finished
     * course colours all four.
     */
    private fun updateFourStepProgress() {
        if (courseId > UserPreferences.getVocabCoursePre(this)) {
            val currentScene = UserPreferences.getVocabCourseScenePre(this)
            // Color completed and current steps
            for (i in 0 until currentScene) {
                btnSteps[i].setBackgroundColor(stepColors[i])
            }
            for (i in currentScene until 4) {
                btnSteps[i].setBackgroundColor(inactiveColor)
            }
            // Shake the current active step
            if (currentScene < 4) {
                YoYo.with(Techniques.Shake)
                    .pivot(Float.Companion.MAX_VALUE, Float.Companion.MAX_VALUE)
                    .interpolate(AccelerateDecelerateInterpolator())
                    .delay(0)
                    .duration(1000)
                    .repeat(30)
                    .playOn(btnSteps[currentScene])
            }
        } else {
            for (i in 0..3) {
                btnSteps[i].setBackgroundColor(stepColors[i])
            }
        }
    }


    /**
     * Advances to the next word and wraps past the end: with five words, index 4 goes to 0. With
     * an empty list, size - 1 is -1, so the index becomes 0 and animateWordChange draws nothing.
     */
    private fun showNextWord() {
        // movingForward only picks the animation pair in animateWordChange: Roll for forward,
        // RotateUpLeft for backward.
        movingForward = true
        if (currentIndex < data!!.size - 1) currentIndex++ else currentIndex = 0
        animateWordChange()
    }

    /**
     * Opens the level-2 game for the stored scene while the course is in progress. Scenes 0..7 map
     * in order to picture pick, medium game, word game, shuffled word, match, picture memory,
     * match-the-halves and puzzle, the same order as the eight step buttons in onClick. Any other
     * scene value returns without opening anything. A finished course starts again from the first
     * game.
     */
    private fun startLevelTwoActivity() {
        val intent = Intent()
        if (courseId > UserPreferences.getVocabCourse(this)) {
            val scene= UserPreferences.getVocabCourseScene(this)
            when (scene) {
                0->{
                    intent.setClass(this, PicturePickForm::class.java)
                    // NO_HISTORY keeps the game activity off the back stack once the user leaves
                    // it, so Back returns to this screen.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
                    intent.putExtra("level", level)
                    intent.putExtra("called_from_course", true)
                    intent.putExtra("course_id", courseId)
                }
                1 ->{
                    intent.setClass(this, GameMediumForm::class.java)
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
                    intent.putExtra("level", level)
                    intent.putExtra("called_from_course", true)
                    intent.putExtra("course_id", courseId)
                }
                2 ->{
                    intent.setClass(this, WordGameNewForm::class.java)
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
                    intent.putExtra("level", level)
                    intent.putExtra("called_from_course", true)
                    intent.putExtra("course_id", courseId)
                }
                3->{
                    intent.setClass(this, ShuffledWordForm::class.java)
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
                    intent.putExtra("level", level)
                    intent.putExtra("called_from_course", true)
                    intent.putExtra("course_id", courseId)
                }
                4 ->{
                    intent.setClass(this, MatchGameNewForm::class.java)
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
                    intent.putExtra("level", level)
                    intent.putExtra("called_from_course", true)
                    intent.putExtra("course_id", courseId)
                    // The match and memory games are the only ones that get a words_count extra.
                    intent.putExtra("words_count", 6)
                }
                5->{
                    intent.setClass(this, PictureMemoryForm::class.java)
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
                    intent.putExtra("level", level)
                    intent.putExtra("called_from_course", true)
                    intent.putExtra("course_id", courseId)
                    intent.putExtra("words_count", 6)
                }
                6->{
                    intent.setClass(this, MatchTheHalvesForm::class.java)
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
                    intent.putExtra("level", level)
                    intent.putExtra("called_from_course", true)
                    intent.putExtra("course_id", courseId)
                }
                7->{
                    intent.setClass(this, PuzzleGameForm::class.java)
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
                    intent.putExtra("level", level)
                    intent.putExtra("called_from_course", true)
                    intent.putExtra("course_id", courseId)
                }
                else -> return
            }
        }
        else{
            intent.setClass(this, PicturePickForm::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
            intent.putExtra("level", level)
            intent.putExtra("called_from_course", true)
            intent.putExtra("course_id", courseId)
        }


        // Added after the when, so every branch that did not return carries the course title.
        intent.putExtra("course_title", courseTitle)
        startActivity(intent)
    }

    /**
     * Level-1 version of the game launch. Pre scenes 0..3 map to the medium game, match, picture
     * memory and puzzle, which are the games behind the four visible steps once onCreate has
     * renumbered them. Any other scene returns, and a finished course opens the medium game.
     */
    private fun startLevelOneActivity() {
        val intent = Intent()
        if (courseId> UserPreferences.getVocabCoursePre(this)){
            val scene= UserPreferences.getVocabCourseScenePre(this)
            when (scene) {
                0->{
                    intent.setClass(this, GameMediumForm::class.java)
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
                    intent.putExtra("level", level)
                    intent.putExtra("called_from_course", true)
                    intent.putExtra("course_id", courseId)
                }
                1 ->{
                    intent.setClass(this, MatchGameNewForm::class.java)
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
                    intent.putExtra("level", level)
                    intent.putExtra("called_from_course", true)
                    intent.putExtra("course_id", courseId)
                    intent.putExtra("words_count", 6)
                }
                2 ->{
                    intent.setClass(this, PictureMemoryForm::class.java)
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
                    intent.putExtra("level", level)
                    intent.putExtra("called_from_course", true)
                    intent.putExtra("course_id", courseId)
                    intent.putExtra("words_count", 6)
                }
                3 ->{
                    intent.setClass(this, PuzzleGameForm::class.java)
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
                    intent.putExtra("level", level)
                    intent.putExtra("called_from_course", true)
                    intent.putExtra("course_id", courseId)
                }
                else -> return
            }
        }
        else{
            intent.setClass(this, GameMediumForm::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
            intent.putExtra("level", level)
            intent.putExtra("called_from_course", true)
            intent.putExtra("course_id", courseId)
        }

        intent.putExtra("course_title", courseTitle)
        startActivity(intent)
    }


    /**
     * Wraps backward: from index 0 it jumps to the last word, for example 0 becomes 4 with five
     * words.
     */
    private fun showPreviousWord() {
        movingForward = false
        if (currentIndex > 0) currentIndex-- else currentIndex = data!!.size - 1
        animateWordChange()
    }

    /**
     * Marks the tile at letterIndex in the row for wordPartIndex as active and bounces it. A part
     * index above 2 returns, because only three rows exist. Any exception is swallowed so a
     * highlight failure never stops spelling.
     */
    private fun highlightCurrentLetter() {
        try {
            val row = when (wordPartIndex) {
                0 -> rowOne
                1 -> rowTwo
                2 -> rowThree
                else -> return
            }

            // Highlight the current letter
            row?.getChildAt(letterIndex)?.setBackgroundResource(DrawableRes.letterActive)
            YoYo.with(Techniques.Bounce)
                .pivot(Float.Companion.MAX_VALUE, Float.Companion.MAX_VALUE)
                .interpolate(AccelerateDecelerateInterpolator())
                .delay(0)
                .duration(200)
                .repeat(0)
                .playOn(row?.getChildAt(letterIndex))
        } catch (ex: Exception) {
        }
    }

    /**
     * Undoes highlightCurrentLetter for the same part and letter indices. It must run before
     * playLetterSound advances the cursor, or it would reset the wrong tile.
     */
    private fun clearLetterHighlight() {
        try {
            val row = when (wordPartIndex) {
                0 -> rowOne
                1 -> rowTwo
                2 -> rowThree
                else -> null
            } ?: return

            // Reset the background of the previously highlighted letter
            val prevLetter = row.getChildAt(letterIndex) ?: return
            prevLetter.setBackgroundResource(DrawableRes.letterIdle)
        } catch (ex: Exception) {
        }
    }

    /**
     * Rebuilds the tiles for a word. It clears all three rows first, so a shorter word leaves no
     * tiles from the previous one. Parts come from splitting on single spaces, and any part after
     * the third is not drawn. For example, "pomme de terre" gives rows of 5, 2 and 5 tiles. An
     * exception from any row stops filling the rows after it.
     */
    private fun fillLetterRows(word: String) {
        try {
            rowOne?.removeAllViews()
            rowTwo?.removeAllViews()
            rowThree?.removeAllViews()

            // Split word into parts using spaces as separators
            val parts = word.split(" ")

            // Fill rows with letters from parts
            fillLetterRow(rowOne, parts[0])
            if (parts.size >= 2) fillLetterRow(rowTwo, parts[1])
            if (parts.size >= 3) fillLetterRow(rowThree, parts[2])
        } catch (e: Exception) {
        }
    }


    /**
     * Swaps the shown word in two phases. The out-animation plays on the image first, and only
     * when it ends are the picture, text, translation, tiles and audio replaced, so the old word
     * stays visible until it has animated away. Spell is re-enabled here because a word change
     * interrupts spelling.
     */
    private fun animateWordChange() {
        try {
            // Throws on the first word, when player is still null; the catch ignores that.
            player!!.release()
        } catch (_: Exception) {
        }

        btnSpell.setEnabled(true)
        btnSpell.setBackgroundResource(DrawableRes.spellButtonEnabled)

        // Forward uses RollOut/RollIn and backward uses RotateOutUpLeft/RotateInUpLeft, chosen
        // from movingForward.
        var outtype: Techniques = Techniques.RollOut
        var intype: Techniques = Techniques.RollIn
        if (!movingForward) {
            outtype = Techniques.RotateOutUpLeft
            intype = Techniques.RotateInUpLeft
        }
        YoYo.with(outtype)
            .pivot(Float.Companion.MAX_VALUE, Float.Companion.MAX_VALUE)
            .interpolate(AccelerateDecelerateInterpolator())
            .delay(0)
            .duration(200)
            .repeat(0)
            .withListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {
                }

                override fun onAnimationEnd(animation: Animator) {
                    // Guards against an empty list, where size is 0 and index 0 is out of range.
                    if (currentIndex < data!!.size) {
                        val word = data!!.get(currentIndex)
                        loadImageButton(this@ReviewWordsForm, btnImage, word.image, 200, 200)
                        textWord.setText(word.french)
                        setSubWordText(word)
                        fillLetterRows(word.french)
                        // A new player for each word; the previous one was released at the start
                        // of this method.
                        player = MediaPlayer()
                        playQuestionAudio(this@ReviewWordsForm, word, null, player!!)
                        YoYo.with(intype)
                            .pivot(Float.Companion.MAX_VALUE, Float.Companion.MAX_VALUE)
                            .interpolate(AccelerateDecelerateInterpolator())
                            .delay(0)
                            .duration(400)
                            .repeat(0)
                            .playOn(btnImage)
                        YoYo.with(Techniques.BounceInDown)
                            .pivot(Float.Companion.MAX_VALUE, Float.Companion.MAX_VALUE)
                            .interpolate(AccelerateDecelerateInterpolator())
                            .delay(0)
                            .duration(400)
                            .repeat(0)
                            .playOn(textWord)
                    }
                    // Shows Ready only on the last word, for example index 9 of 10, and hides it
                    // on every other word. A single-word topic shows Ready at once.
                    if (currentIndex == data!!.size - 1) {
                        btnReady.setVisibility(View.VISIBLE)
                        YoYo.with(Techniques.BounceIn)
                            .pivot(Float.Companion.MAX_VALUE, Float.Companion.MAX_VALUE)
                            .interpolate(AccelerateDecelerateInterpolator())
                            .delay(0)
                            .duration(400)
                            .repeat(0)
                            .playOn(btnReady)
                    } else {
                        btnReady.setVisibility(View.INVISIBLE)
                    }
                }

                override fun onAnimationCancel(animation: Animator) {
                }

                override fun onAnimationRepeat(animation: Animator) {
                }
            })
            .playOn(btnImage)
    }

    /**
     * Shows the stored score as plain text; onCreate calls it once.
     */
    private fun updateCounter() {
        val t = findViewById<TextView>(ImageResIds.textScore)
        t.setText(UserPreferences.getScore(this).toString())
    }

    /**
     * Picks the translation field that matches the stored language code. For "fr" the subtitle is
     * blank because textWord already shows the French word. An unknown code returns early and
     * leaves the subtitle from the previous word.
     */
    private fun setSubWordText(word: Word) {
        var translation: String? = null
        when (UserPreferences.getLanguage(this)) {
            "en" -> translation = word.english
            "fr" -> {
                translation = ""
            }

            "de" -> translation = word.german
            "ar" -> translation = word.arabic
            "bn" -> translation = word.bengali
            "cns" -> translation = word.chineseSimplified
            "cnt" -> translation = word.chineseTraditional
            "cs" -> translation = word.czech
            "da" -> translation = word.danish
            "nl" -> translation = word.dutch
            "fi" -> translation = word.finnish
            "es" -> translation = word.spanish
            "gr" -> translation = word.greek
            "he" -> translation = word.hebrew
            "hi" -> translation = word.hindi
            "hu" -> translation = word.hungarian
            "id" -> translation = word.indonesian
            "it" -> translation = word.italian
            "nb" -> translation = word.norwegian
            "ms" -> translation = word.malay
            "po" -> translation = word.polish
            "pt" -> translation = word.portuguese
            "ja" -> translation = word.japanese
            "ko" -> translation = word.korean
            "ro" -> translation = word.romanian
            "ru" -> translation = word.russian
            "sv" -> translation = word.swedish
            "vi" -> translation = word.vietnamese
            "tr" -> translation = word.turkish
            "uk" -> translation = word.ukrainian
            "th" -> translation = word.thai
            else -> return
        }
        textSubWord.setText(translation)
    }

    /**
     * One step of the spelling chain. It highlights the current letter, opens the asset
     * "audio/<letter lowercased>_2.mp3" and prepares it asynchronously. When that clip completes,
     * the next step is posted 200 ms later with the cursor moved forward. For example, "de la"
     * plays d, e, then moves to part 1 and plays l, a, and then re-enables Spell. Any exception,
     * such as a character with no matching asset, ends the chain and re-enables Spell.
     */
    private fun playLetterSound() {
        try {
            // Split word into parts using spaces as separators
            val word = data!![currentIndex].french
            val wordParts = word.split(" ")

            if (wordPartIndex < wordParts.size) {
                highlightCurrentLetter()
                val currentPart = wordParts[wordPartIndex]
                // Takes the letter as it is stored in the word, not the uppercased tile text, and
                // lowercases it for the file name.
                val letter = currentPart[letterIndex].toString()
                player = MediaPlayer()
                // AssetManager.openFd only works for assets stored uncompressed in the APK; a
                // compressed asset throws and ends the chain through the catch.
                val afd = assets.openFd("audio/" + letter.lowercase() + "_2.mp3")
                val startOffset = afd.startOffset
                val length = afd.length
                player!!.setDataSource(afd.fileDescriptor, startOffset, length)
                // MediaPlayer keeps its own reference to the descriptor once setDataSource
                // returns, so closing the asset descriptor here does not stop playback.
                afd.close()
                // Runs after each letter's clip. It releases that player, clears the highlight and
                // then picks one of three outcomes: the next letter in this part, the first letter
                // of the next part, or the end of the chain.
                player!!.setOnCompletionListener({ mp: MediaPlayer? ->
                    mp!!.release()
                    clearLetterHighlight()
                    val nextRunnable: Runnable?
                    if (letterIndex < currentPart.length - 1) {
                        letterIndex++
                        handler = Handler()
                        nextRunnable = Runnable { this.playNextLetter() }
                    } else {
                        // Moves to the next row only if another part exists; letterIndex restarts
                        // at 0 for it.
                        if (wordPartIndex < wordParts.size - 1) {
                            wordPartIndex++
                            letterIndex = 0
                            handler = Handler()
                            nextRunnable = Runnable { this.playNextWordPart() }
                        } else {
                            // The last letter of the last part has played, so Spell is usable
                            // again and the chain stops without posting.
                            btnSpell.setEnabled(true)
                            btnSpell.setBackgroundResource(DrawableRes.spellButtonEnabled)
                            return@setOnCompletionListener
                        }
                    }
                    // Waits 200 ms between letters so each highlight is cleared before the next
                    // one shows.
                    handler!!.postDelayed(nextRunnable, 200)
                })
                // prepareAsync returns before the media is ready, so playback starts from the
                // prepared callback.
                player!!.setOnPreparedListener { mp: MediaPlayer? -> this.startPlayback(mp!!) }
                player!!.prepareAsync()
            }
        } catch (e: Exception) {
            btnSpell.setEnabled(true)
            btnSpell.setBackgroundResource(DrawableRes.spellButtonEnabled)
        }
    }

    /**
     * Re-enters playLetterSound, which reads the cursor the completion listener has just advanced.
     */
    private fun playNextLetter() {
        playLetterSound()
    }

    /**
     * Same re-entry as playNextLetter, reached after the cursor has moved to a new part with
     * letterIndex 0.
     */
    private fun playNextWordPart() {
        playLetterSound()
    }

    private fun startPlayback(mp: MediaPlayer) {
        mp.start()
    }

    /**
     * Draws one square tile per character, sized by the smaller of two values: the even share of
     * the screen width minus 10, and a cap. For example, on a 1080-pixel screen a 5-letter word
     * gets min(206, 135) = 135 and a 9-letter word gets min(110, 98) = 98. Each tile shows the
     * uppercased letter in white, and tapping it plays that letter.
     */
    private fun fillLetterRow(row: LinearLayout?, whichWord: String) {
        // Get screen width
        val display = windowManager.defaultDisplay
        val size = Point()
        display.getSize(size)
        // Full display width in pixels; every tile size comes from it.
        val screenWidth = size.x

        val wordLength = whichWord.length
        var evenShareCellSize = (screenWidth / wordLength) - 10
        var capCellSize = screenWidth / 8

        // Smaller letter cells for long words
        if (wordLength >= 8) {
            // Words over 11 letters keep screenWidth/8, so the even share (width/length - 10) is
            // what limits their cell size.
            capCellSize = when (wordLength) {
                8 -> (screenWidth / 9) - 10
                9 -> (screenWidth / 10) - 10
                10 -> (screenWidth / 11) - 10
                11 -> (screenWidth / 12) - 10
                else -> capCellSize
            }
        }
        // Example for 14 letters on 1080 pixels: the even share 1080/14 - 10 = 67 beats the cap of
        // 135.
        val cellSize = minOf(evenShareCellSize, capCellSize)

        row?.removeAllViews()

        for (i in 0 until wordLength) {
            val letter = TextView(this)
            letter.setBackgroundResource(DrawableRes.letterIdle)
            letter.setTypeface(FontProvider.load("fonts/Dosis-Bold.ttf", this))
            letter.setIncludeFontPadding(false)
            val currentLetter = whichWord[i].toString().uppercase()
            letter.setText(currentLetter)
            letter.gravity = Gravity.CENTER
            letter.setTextColor(Color.rgb(255, 255, 255))

            val cp = LinearLayout.LayoutParams(cellSize, cellSize)
            // Auto-size scales each letter's text between 1 and 200 dp to fit its square cell.
            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
                letter,
                1,
                200,
                1,
                TypedValue.COMPLEX_UNIT_DIP
            )

            if (i > 0) {
                // Only tiles after the first get a left margin, so margins appear only between
                // tiles.
                if (screenScale > 4.7f) cp.leftMargin = 18 else cp.leftMargin = 9
            }

            cp.gravity = Gravity.CENTER
            letter.setLayoutParams(cp)
            letter.setGravity(Gravity.CENTER)
            letter.setTag(1)
            letter.setPadding(2, 2, 2, 2)

            // Plays the tapped letter only while Spell is enabled, which keeps taps quiet during
            // an automatic spelling run. It passes the uppercased tile text to playAudioFile.
            letter.setOnClickListener {
                if (btnSpell.isEnabled()) {
                    player = MediaPlayer()
                    playAudioFile(this, letter.text.toString(), player!!)
                    YoYo.with(Techniques.Bounce)
                        .pivot(Float.Companion.MAX_VALUE, Float.Companion.MAX_VALUE)
                        .interpolate(AccelerateDecelerateInterpolator())
                        .delay(0)
                        .duration(200)
                        .repeat(0)
                        .playOn(it)
                }
            }
            row?.addView(letter)
        }
    }

    /**
     * Reads the seven labels for the current language from the localization asset, falling back to
     * the English defaults. The result is read by position, so a new label needs matching entries
     * in both lists and a new index below.
     */
    private fun loadLocalizedStrings() {
        val texts = readLocalizedValuesOrDefault(this,
            "localization/review_word_form.txt",
            language!!, arrayListOf("hear", "spell", "ready", "learning", "tap_to_speak", "speak", "start"),
            arrayListOf("Hear", "Spell", "Ready", "Learning", "Tap to speak", "Speak", "Start")
        )

        hearLabel = texts[0]
        spellLabel = texts[1]
        readyLabel = texts[2]
        learningLabel = texts[3]
        tapToSpeakLabel = texts[4]
        speakLabel = texts[5]
        startLabel = texts[6]
    }

    /**
     * Shared by Back and the back button and layout; it only finishes this activity.
     */
    private fun closeScreen() {
        finish()
    }

    /**
     * Opens the game for the current scene of the level; levels other than 1 and 2 open nothing.
     */
    private fun openLevelActivity() {
        if (level == 1) {
            startLevelOneActivity()
        } else if (level == 2) {
            startLevelTwoActivity()
        }
    }

    /**
     * Plays the monkey sequence and then opens the game. At 0 ms it starts Swing, at 10 ms
     * BounceInRight (1000 ms) makes the monkey visible, and at 1500 ms SlideOutRight (300 ms)
     * starts. When that ends, about 1800 ms in, the game opens. The flag drops repeat taps until
     * onMonkeySlideOut or onResume clears it.
     */
    private fun playMonkeyAnimation() {
        if (isMonkeyAnimating) return
        isMonkeyAnimating = true

        // Make sure monkey is initially hidden
        imgMonkeyRight.setVisibility(View.INVISIBLE)

        if (imgMonkeyRight.getVisibility() == View.INVISIBLE) {
            // Monkey is not visible, start the animation sequence
            YoYo.with(Techniques.Swing)
                .pivot(Float.Companion.MAX_VALUE, Float.Companion.MAX_VALUE)
                .interpolate(AccelerateDecelerateInterpolator())
                .delay(0)
                .duration(1000)
                .repeat(15)
                .playOn(imgMonkeyRight)

            Handler(Looper.getMainLooper()).postDelayed({ this.bounceInMonkey() }, 10)

            Handler(Looper.getMainLooper()).postDelayed({ this.slideOutMonkey() }, 1500)
        }
    }

    /**
     * Slides the monkey in from the right; visibility is switched on only when this animation
     * starts.
     */
    private fun bounceInMonkey() {
        YoYo.with(Techniques.BounceInRight)
            .pivot(Float.Companion.MAX_VALUE, Float.Companion.MAX_VALUE)
            .interpolate(AccelerateDecelerateInterpolator())
            .delay(0)
            .duration(1000)
            .repeat(0)
            .onStart { animation -> showMonkey(animation) }
            .playOn(imgMonkeyRight)
    }

    /**
     * Invoked from the bounce-in onStart so the monkey never shows at its resting spot before
     * sliding in.
     */
    private fun showMonkey(animation: Animator?) {
        imgMonkeyRight.setVisibility(View.VISIBLE)
    }

    /**
     * The closing step: its onEnd both hides the monkey and launches the game.
     */
    private fun slideOutMonkey() {
        YoYo.with(Techniques.SlideOutRight)
            .pivot(Float.Companion.MAX_VALUE, Float.Companion.MAX_VALUE)
            .interpolate(AccelerateDecelerateInterpolator())
            .delay(0)
            .duration(300)
            .repeat(0)
            .onEnd { animation -> onMonkeySlideOut(animation) }
            .playOn(imgMonkeyRight)
    }

    /**
     * Clears the guard before launching, so a later Start or Ready can run the sequence again.
     */
    private fun onMonkeySlideOut(animation: Animator?) {
        imgMonkeyRight.setVisibility(View.INVISIBLE)
        isMonkeyAnimating = false
        openLevelActivity()
    }

    /**
     * Sets width 0 on the button's existing layout params without requestLayout. That is enough
     * here only because onCreate calls it before the first layout pass.
     */
    private fun hideStepButton(index: Int) {
        val params = btnSteps[index].getLayoutParams()
        params.width = 0
    }

    /**
     * Bounces the picture and replays the current word's audio. The -1 check covers the index
     * before the first word is set.
     */
    private fun speakCurrentWord() {
        try {
            YoYo.with(Techniques.Bounce)
                .pivot(Float.Companion.MAX_VALUE, Float.Companion.MAX_VALUE)
                .interpolate(AccelerateDecelerateInterpolator())
                .delay(0)
                .duration(400)
                .repeat(0)
                .playOn(btnImage)
            if (currentIndex < 0) return
            if (currentIndex < data!!.size) {
                player = MediaPlayer()
                val word = data!!.get(currentIndex)
                playQuestionAudio(this, word, null, player!!)
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Finishes directly instead of calling super; both have the same visible effect of closing the
     * screen.
     */
    override fun onBackPressed() {
        closeScreen()
    }

    /**
     * Dispatches on the clicked view id: navigation, Start/Ready, Hear and Spell are handled
     * first, and anything else is treated as a step button. While the course is in progress, each
     * step opens only when its number matches the stored scene. For example, at level-2 scene 2
     * only step 3 responds. After the course is finished, any visible step opens its game.
     */
    override fun onClick(v: View) {
        if (v.id == ImageResIds.btnBack || v.id == ImageResIds.layoutBack) {
            closeScreen()
            return
        } else if (v.id == ImageResIds.btnPrevious || v.id == ImageResIds.layoutPrevious) {
            showPreviousWord()
            return
        } else if (v.id == ImageResIds.btnNext || v.id == ImageResIds.layoutNext) {
            showNextWord()
            return
        } else if (v.id == ImageResIds.btnStart || v.id == ImageResIds.layoutStart || v.id == ImageResIds.btnReady) {
            try {
                player!!.release()
            } catch (_: Exception) {
            }

            btnSpell.setEnabled(true)
            btnSpell.setBackgroundResource(DrawableRes.spellButtonEnabled)


            playMonkeyAnimation()
        } else if (v.id == ImageResIds.btnHear) {
            speakCurrentWord()
            return
        } else if (v.id == ImageResIds.btnSpell) {
            // Restarts spelling from the first letter of the first part and disables Spell until
            // the chain ends.
            wordPartIndex = 0
            letterIndex = 0
            btnSpell.setEnabled(false)
            btnSpell.setBackgroundResource(DrawableRes.spellButtonDisabled)
            playLetterSound()
            return
        } else {
            // Handle step buttons navigation
            val intentTemp = Intent()
            // Checked against the eight-step values; for level 1 this button has width 0.
            if (v.id == ImageResIds.btnStep1) {  // First step (step 1)
                if (courseId > UserPreferences.getVocabCourse(
                        this
                    )
                ) if (UserPreferences.getVocabCourseScene(this) != 0) return

                intentTemp.setClass(this, PicturePickForm::class.java)
                intentTemp.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
                intentTemp.putExtra("level", level)
                intentTemp.putExtra("called_from_course", true)
                intentTemp.putExtra("course_id", courseId)
            } else if (v.id == ImageResIds.btnStep2) {  // Second step (step 2)
                // Level 1 gates on Pre scene 0 and level 2 on scene 1; both open the same game.
                if (level == 1) {
                    if (courseId > UserPreferences.getVocabCoursePre(
                            this
                        )
                    ) if (UserPreferences.getVocabCourseScenePre(this) != 0) return

                    intentTemp.setClass(this, GameMediumForm::class.java)
                    intentTemp.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
                    intentTemp.putExtra("level", level)
                    intentTemp.putExtra("called_from_course", true)
                    intentTemp.putExtra("course_id", courseId)
                } else if (level == 2) {
                    if (courseId > UserPreferences.getVocabCourse(
                            this
                        )
                    ) if (UserPreferences.getVocabCourseScene(this) != 1) return

                    intentTemp.setClass(this, GameMediumForm::class.java)
                    intentTemp.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
                    intentTemp.putExtra("level", level)
                    intentTemp.putExtra("called_from_course", true)
                    intentTemp.putExtra("course_id", courseId)
                } else {
                    return
                }
            } else if (v.id == ImageResIds.btnStep3) {  // Third step (step 3)
                // Uses the eight-step check whatever the level; at level 1 steps 3 and 4 have
                // width 0.
                if (courseId > UserPreferences.getVocabCourse(this)) if (UserPreferences.getVocabCourseScene(
                        this
                    ) != 2
                ) return

                intentTemp.setClass(this, WordGameNewForm::class.java)
                intentTemp.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
                intentTemp.putExtra("level", level)
                intentTemp.putExtra("called_from_course", true)
                intentTemp.putExtra("course_id", courseId)
            } else if (v.id == ImageResIds.btnStep4) {  // Fourth step (step 4)
                if (courseId > UserPreferences.getVocabCourse(this)) if (UserPreferences.getVocabCourseScene(
                        this
                    ) != 3
                ) return

                intentTemp.setClass(this, ShuffledWordForm::class.java)
                intentTemp.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
                intentTemp.putExtra("level", level)
                intentTemp.putExtra("called_from_course", true)
                intentTemp.putExtra("course_id", courseId)
            } else if (v.id == ImageResIds.btnStep5) {  // Fifth step (step 5)
                // Level 1 maps this step to Pre scene 1 and level 2 to scene 4; both open match
                // with six words.
                if (level == 1) {
                    if (courseId > UserPreferences.getVocabCoursePre(
                            this
                        )
                    ) if (UserPreferences.getVocabCourseScenePre(this) != 1) return

                    intentTemp.setClass(this, MatchGameNewForm::class.java)
                    intentTemp.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
                    intentTemp.putExtra("level", level)
                    intentTemp.putExtra("called_from_course", true)
                    intentTemp.putExtra("course_id", courseId)
                    intentTemp.putExtra("words_count", 6)
                } else if (level == 2) {
                    if (courseId > UserPreferences.getVocabCourse(
                            this
                        )
                    ) if (UserPreferences.getVocabCourseScene(this) != 4) return

                    intentTemp.setClass(this, MatchGameNewForm::class.java)
                    intentTemp.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
                    intentTemp.putExtra("level", level)
                    intentTemp.putExtra("called_from_course", true)
                    intentTemp.putExtra("course_id", courseId)
                    intentTemp.putExtra("words_count", 6)
                } else {
                    return
                }
            } else if (v.id == ImageResIds.btnStep6) {  // Sixth step (step 6)
                // Level 1 maps this step to Pre scene 2 and level 2 to scene 5; both open picture
                // memory with six words.
                if (level == 1) {
                    if (courseId > UserPreferences.getVocabCoursePre(
                            this
                        )
                    ) if (UserPreferences.getVocabCourseScenePre(this) != 2) return

                    intentTemp.setClass(this, PictureMemoryForm::class.java)
                    intentTemp.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
                    intentTemp.putExtra("level", level)
                    intentTemp.putExtra("called_from_course", true)
                    intentTemp.putExtra("course_id", courseId)
                    intentTemp.putExtra("words_count", 6)
                } else if (level == 2) {
                    if (courseId > UserPreferences.getVocabCourse(
                            this
                        )
                    ) if (UserPreferences.getVocabCourseScene(this) != 5) return

                    intentTemp.setClass(this, PictureMemoryForm::class.java)
                    intentTemp.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
                    intentTemp.putExtra("level", level)
                    intentTemp.putExtra("called_from_course", true)
                    intentTemp.putExtra("course_id", courseId)
                    intentTemp.putExtra("words_count", 6)
                } else {
                    return
                }
            } else if (v.id == ImageResIds.btnStep7) {  // Seventh step (step 7) - hidden for level 1
                if (courseId > UserPreferences.getVocabCourse(this)) if (UserPreferences.getVocabCourseScene(
                        this
                    ) != 6
                ) return

                intentTemp.setClass(this, MatchTheHalvesForm::class.java)
                intentTemp.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
                intentTemp.putExtra("level", level)
                intentTemp.putExtra("called_from_course", true)
                intentTemp.putExtra("course_id", courseId)
            } else if (v.id == ImageResIds.btnStep8) {  // Eighth step (step 8)
                // Level 1 maps this step to Pre scene 3 and level 2 to scene 7; both open the
                // puzzle.
                if (level == 1) {
                    if (courseId > UserPreferences.getVocabCoursePre(
                            this
                        )
                    ) if (UserPreferences.getVocabCourseScenePre(this) != 3) return

                    intentTemp.setClass(this, PuzzleGameForm::class.java)
                    intentTemp.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
                    intentTemp.putExtra("level", level)
                    intentTemp.putExtra("called_from_course", true)
                    intentTemp.putExtra("course_id", courseId)
                } else if (level == 2) {
                    if (courseId > UserPreferences.getVocabCourse(
                            this
                        )
                    ) if (UserPreferences.getVocabCourseScene(this) != 7) return

                    intentTemp.setClass(this, PuzzleGameForm::class.java)
                    intentTemp.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
                    intentTemp.putExtra("level", level)
                    intentTemp.putExtra("called_from_course", true)
                    intentTemp.putExtra("course_id", courseId)
                } else {
                    return
                }
            } else {
                return  // Not one of the handled buttons
            }
            // Reached only when a step branch has set up the intent; every rejected step returned
            // earlier.
            intentTemp.putExtra("course_title", courseTitle)
            startActivity(intentTemp)
            return
        }
    }

    /**
     * Needs the extras course_id, level and a non-null course_title; the !! calls throw if any is
     * missing. The order matters: the rows and btnSpell are bound before the first word draws,
     * initDatabase runs before loadWords, and the language is read before the labels load.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(LayoutResIds.reviewWordsForm)
        courseId = getIntent().getExtras()!!.getInt("course_id")
        courseTitle = getIntent().getExtras()!!.getString("course_title")!!
        level = getIntent().getExtras()!!.getInt("level")

        rowOne = findViewById<View>(ImageResIds.letterRowOne) as? LinearLayout
        rowTwo = findViewById<View>(ImageResIds.letterRowTwo) as? LinearLayout
        rowThree = findViewById<View>(ImageResIds.letterRowThree) as? LinearLayout
        btnSpell = findViewById(ImageResIds.btnSpell)

        // Runs before loadWords, whose loadVocabTopic call reads the data.
        initDatabase(this)

        language = UserPreferences.getLanguage(this)
        loadLocalizedStrings()

        (findViewById<View>(ImageResIds.textLearning) as TextView)
            .setTypeface(FontProvider.load("fonts/Dosis-Bold.ttf", this))
        (findViewById<TextView>(ImageResIds.textLearning)).setText(learningLabel)

        (findViewById<View>(ImageResIds.textScore) as? TextView)?.setTypeface(typeface)

        (findViewById<View>(ImageResIds.btnHear) as? Button)?.setTypeface(typeface)
        (findViewById<View>(ImageResIds.btnSpell) as? Button)?.setTypeface(typeface)

        (findViewById<View>(ImageResIds.btnBack) as ImageButton).setOnClickListener(this)

        (findViewById<View>(ImageResIds.layoutBack) as RelativeLayout).setOnClickListener(this)

        (findViewById<TextView>(ImageResIds.btnStart)).setTypeface(typeface)
        textWord = findViewById(ImageResIds.textWord)
        textWord.setTypeface(typeface)
        textSubWord = findViewById(ImageResIds.textSubWord)

        findViewById<ImageButton>(ImageResIds.btnPrevious).setOnClickListener(this)
        findViewById<ImageButton>(ImageResIds.btnNext).setOnClickListener(this)

        findViewById<Button>(ImageResIds.btnStart).setOnClickListener(this)

        findViewById<RelativeLayout>(ImageResIds.layoutPrevious).setOnClickListener(this)
        findViewById<RelativeLayout>(ImageResIds.layoutNext).setOnClickListener(this)

        findViewById<RelativeLayout>(ImageResIds.layoutStart).setOnClickListener(this)

        findViewById<Button>(ImageResIds.btnHear).setOnClickListener(this)
        findViewById<Button>(ImageResIds.btnSpell).setOnClickListener(this)
        imgMonkeyRight = findViewById(ImageResIds.imgMonkeyRight)
        imgMonkeyRight.setVisibility(View.INVISIBLE)

        // Initialize step buttons list and set click listeners
        btnSteps = ArrayList<Button>()
        btnSteps.add(findViewById(ImageResIds.btnStep1))
        btnSteps.add(findViewById(ImageResIds.btnStep2))
        btnSteps.add(findViewById(ImageResIds.btnStep3))
        btnSteps.add(findViewById(ImageResIds.btnStep4))
        btnSteps.add(findViewById(ImageResIds.btnStep5))
        btnSteps.add(findViewById(ImageResIds.btnStep6))
        btnSteps.add(findViewById(ImageResIds.btnStep7))
        btnSteps.add(findViewById(ImageResIds.btnStep8))
        for (button in btnSteps) {
            button.setOnClickListener(this)
        }
        // Runs with all eight buttons, before any level-1 trimming. For level 1, onResume repaints
        // them with the four-step values.
        updateEightStepProgress()

        btnImage = findViewById(ImageResIds.btnImage)

        // Routes the listener's previous/next callbacks to the same navigation as the arrow
        // buttons.
        btnImage.setOnTouchListener(object : HoldTouchListener(this) {
            override fun onPrevious() {
                showPreviousWord()
            }

            override fun onNext() {
                showNextWord()
            }
        })

        btnReady = findViewById(ImageResIds.btnReady)
        btnReady.setTypeface(typeface)
        btnReady.setOnClickListener(this)

        loadWords()
        updateCounter()
        // Set to -1 so showNextWord's increment lands on index 0 for the first word.
        currentIndex = -1
        showNextWord()

        // Hides steps 1, 3, 4 and 7 (indices 0, 2, 3, 6), then removes them from btnSteps. The
        // removal matches on button text, so it must run while the buttons still show their layout
        // numbers. The four left, originally 2, 5, 6 and 8, are then renumbered 1 to 4.
        if (level == 1) {
            // Adjust UI for level 1 - hide some buttons and modify labels
            hideStepButton(0)
            hideStepButton(2)
            hideStepButton(3)
            hideStepButton(6)

            // Drop the hidden steps from the list and renumber the remaining ones
            btnSteps.removeAll { isLevelTwoOnlyStep(it) }
            btnSteps.get(0).setText("1")
            btnSteps.get(1).setText("2")
            btnSteps.get(2).setText("3")
            btnSteps.get(3).setText("4")
        }

        (findViewById<Button>(ImageResIds.btnHear)).setText(hearLabel)
        btnSpell.setText(spellLabel)
        btnReady.setText(readyLabel)
        (findViewById<Button>(ImageResIds.btnStart)).setText(startLabel)

        // The Hear, Spell and Ready labels shrink between 12 and 22 sp to fit localized text.
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
            (findViewById<TextView>(ImageResIds.btnHear)),
            12,
            22,
            1,
            TypedValue.COMPLEX_UNIT_SP
        )
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(btnSpell, 12, 22, 1, TypedValue.COMPLEX_UNIT_SP)
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(btnReady, 12, 22, 1, TypedValue.COMPLEX_UNIT_SP)

        // The ad loads only when the hide-ads preference is 0.
        if (UserPreferences.getHideAds(this) == 0) loadBannerAd()
    }

    /**
     * Matches on displayed text, so it depends on the layout numbering step buttons 1 to 8. After
     * renumbering it would match the new labels, so it is only used before that happens.
     */
    private fun isLevelTwoOnlyStep(button: Button): Boolean {
        return button.text == "1" ||
                button.text == "3" ||
                button.text == "4" ||
                button.text == "7"
    }

    /**
     * Removes the pending spelling step so the chain cannot touch views after destroy, then
     * releases the last player; a null player is caught.
     */
    override fun onDestroy() {
        super.onDestroy()
        handler?.removeCallbacksAndMessages(null)
        try {
            player!!.release()
        } catch (_: Exception) {
        }
    }

    override fun onPause() {
        super.onPause()
    }

    /**
     * Runs again when a game returns. It repaints the progress for the level from the freshly
     * stored scene and clears the monkey guard in case the sequence was cut short. Exceptions are
     * swallowed, so a failed repaint leaves the old colours.
     */
    override fun onResume() {
        super.onResume()
        try {
            isMonkeyAnimating = false
            if (level == 1) {
                updateFourStepProgress()
            } else if (level == 2) {
                updateEightStepProgress()
            }
        } catch (_: Exception) {
        }
    }

}
