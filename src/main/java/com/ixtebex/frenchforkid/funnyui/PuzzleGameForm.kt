/*
 * Runs a picture puzzle for vocabulary words. Each word's image is split into pieces and shuffled
 * into a flow container, and the child drags them onto four slots until the slots hold piece ids 0
 * to 3 in order. onCreate reads the intent extras and loads the word list, then advanceWord picks
 * a word and resetPuzzle and loadPuzzleParts build the pieces. Touch listeners start drags that
 * carry the piece id as text, and slot drag listeners place the piece and call checkPuzzleSolved,
 * which rewards the child and reveals the word. Slot tags hold the state: -1 means empty, and any
 * other value is the id of the piece in that slot. In course mode, tapping continue after the
 * first word shows a result panel instead of the next puzzle.
 */
package com.ixtebex.frenchforkid.funnyui

import android.animation.Animator
import android.content.ClipData
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.media.MediaPlayer
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.view.DragEvent
import android.view.MotionEvent
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import com.bumptech.glide.Glide
import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo

import java.util.Collections

import org.apmem.tools.layouts.FlowLayout

import app.base.BaseActivity

import app.quiz.CoinAnimator
import app.quiz.DrawableRes
import app.quiz.FontProvider
import app.quiz.ImageResIds
import app.quiz.LayoutResIds
import app.quiz.PuzzlePart
import app.quiz.StringResIds
import app.quiz.UserPreferences
import app.quiz.VocabEntry
import app.quiz.addStarsForProgress
import app.quiz.celebrateLong
import app.quiz.dpToPx
import app.quiz.getContinueLabel
import app.quiz.getGiftProgress
import app.quiz.launchConfettiAt
import app.quiz.loadButtonImage
import app.quiz.loadResizedImage
import app.quiz.loadVocabTopic
import app.quiz.loadVocabularyImage
import app.quiz.prepareMediaPlayer
import app.quiz.readLocalizedValuesOrDefault
import app.quiz.setGiftProgress
import app.quiz.splitBitmap
import app.quiz.translateTryAgain
import app.quiz.wordsForTopic

/**
 * The deprecation suppression covers the startDrag fallback for older platforms and the
 * no-argument Handler constructor used for posted and delayed UI work.
 */
@Suppress("DEPRECATION")
class PuzzleGameForm : BaseActivity(), View.OnClickListener {

  private lateinit var piecesLayout: RelativeLayout
  private lateinit var imagesContainer: FlowLayout
  private lateinit var pic1Button: ImageButton
  private lateinit var pic2Button: ImageButton
  private lateinit var pic3Button: ImageButton
  private lateinit var pic4Button: ImageButton

  private lateinit var scoreText: TextView
  private lateinit var infoText: TextView
  /**
   * Internal rather than private so ShowInfoRunnable can make the panel visible once the feedback
   * animation starts.
   */
  internal lateinit var infoLayout: RelativeLayout
  private lateinit var rewardText: TextView
  private lateinit var wordText: TextView

  /**
   * The piece whose drag is in progress. It is set when a drag starts and cleared when the drag
   * ends, so its visibility can follow the drop result.
   */
  private var draggedButton: ImageButton? = null

  /**
   * Null until loadWordList runs. advanceWord and loadPuzzleParts dereference it with !!, so it
   * must be loaded first.
   */
  private var words: ArrayList<VocabEntry>? = null
  /**
   * Pieces of the current word's image in shuffled order, so a piece's position in this list does
   * not match its id.
   */
  private lateinit var imageParts: ArrayList<PuzzlePart>

  /**
   * Stays false when the "called_from_course" extra is absent, which selects free play by topic.
   */
  private var fromCourse: Boolean = false
  private var courseId: Int = 0
  private lateinit var courseTitle: String
  private var level: Int = 0
  private var topic: String = ""

  private lateinit var courseResultLayout: RelativeLayout
  private lateinit var courseNextButton: Button
  private lateinit var clearButton: Button
  private lateinit var continueButton: Button
  private lateinit var mediaPlayer: MediaPlayer

  private var score: Int = 0
  /**
   * Holds -1 before the first word, and the first call to advanceWord moves it to 0.
   */
  private var wordIndex: Int = -1
  private var language: String = "en"

  private var goodJobText = ""
  private var completedAllText = ""
  private var playAgainText = ""

  /**
   * Attached to the four slots. A slot loses this listener once it holds a piece, so it takes no
   * second piece until resetPuzzle or advanceWord attaches the listener again.
   */
  inner class PieceDragListener : View.OnDragListener {

    override fun onDrag(v: View, e: DragEvent): Boolean {
      when (e.action) {
        // Returning true for DRAG_STARTED is what keeps this view receiving the later events of
        // the drag.
        DragEvent.ACTION_DRAG_STARTED -> {}
        // Entering and leaving a slot swap its image between the highlighted slot drawable and the
        // plain one.
        DragEvent.ACTION_DRAG_ENTERED -> loadButtonImage(applicationContext, v as ImageButton, DrawableRes.puzzleSlotActive, 100, 100)
        DragEvent.ACTION_DRAG_EXITED -> loadButtonImage(applicationContext, v as ImageButton, DrawableRes.puzzleSlot, 100, 100)
        DragEvent.ACTION_DROP -> {
          // The clip text is the dragged button's tag, which addPieceView set to the piece id, so
          // it parses back to that id.
          val partId = e.clipData.getItemAt(0).text.toString().toInt()
          val part = findPieceById(partId)
          // The highlight that DRAG_ENTERED is still loading must not land over the dropped piece.
          Glide.with(applicationContext).clear(v)
          setButtonBitmap(v as ImageButton, part!!.bitmap())
          imageParts[partId].setPlaced(true)
          v.setOnDragListener(null)
          // checkPuzzleSolved compares this tag against 0 to 3, and resetPuzzle reads it later to
          // learn that this slot needs its listener back.
          v.setTag(partId)
          checkPuzzleSolved()
        }
        DragEvent.ACTION_DRAG_ENDED -> {
          // e.result is true when a drop was accepted. Every drop here returns true, so a piece
          // dropped on a slot is hidden from the tray, while a piece released elsewhere shows
          // again.
          if (e.result) {
            draggedButton?.visibility = View.INVISIBLE
          } else {
            draggedButton?.visibility = View.VISIBLE
          }
          draggedButton = null
        }
      }
      return true
    }
  }

  /**
   * Starts the drag on the first move event rather than on touch down, and only for pieces not yet
   * placed. The piece view itself is passed as the local state.
   */
  private inner class PieceTouchListener : View.OnTouchListener {
    override fun onTouch(view: View, motion: MotionEvent): Boolean {
      if (motion.action == MotionEvent.ACTION_MOVE) {
        if (!imageParts[view.tag.toString().toInt()].isPlaced()) {
          draggedButton = if (view is ImageButton) view else null
          val data = ClipData.newPlainText("index", view.tag.toString())
          val shadow = View.DragShadowBuilder(view)
          // startDragAndDrop exists from API 24, and older platforms use startDrag with the same
          // arguments.
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            view.startDragAndDrop(data, shadow, view, 0)
          } else {
            view.startDrag(data, shadow, view, 0)
          }
          return true
        }
      }
      // Returning false for other events leaves them to the button's normal handling.
      return false
    }
  }

  /**
   * Animates coins from the source image toward the target view. The on-screen score grows by one
   * for each landed coin, separately from the stored score, which showWordFeedback raises by 3.
   */
  private fun animateScoreIncrement() {
    val coinView = findViewById<ImageView>(ImageResIds.coinSource)
    val target = findViewById<View>(ImageResIds.coinTarget)
    val coinAnimator = CoinAnimator(coinView, target, 3, 100f)

    coinAnimator.setDuration(1000)
      .setCallback(object : CoinAnimator.AnimationListener {
        override fun onRepeat() {}
        override fun onStart() {}

        override fun onCoinLanded(id: Int) {
          score++
          scoreText.text = score.toString()
        }

        override fun onFinished() {}
        override fun onCancelled() {}
      })
      .startAnimation()
  }

  /**
   * Empties the slots and rebuilds the tray for the current word. Both the clear button and
   * advanceWord use it.
   */
  private fun resetPuzzle() {
    continueButton.visibility = View.INVISIBLE
    // loadPuzzleParts reshuffles the pieces and replaces every tray button, so any partial
    // arrangement is discarded.
    loadPuzzleParts()
    loadButtonImage(applicationContext, pic1Button, DrawableRes.puzzleSlot, 100, 100)
    loadButtonImage(applicationContext, pic2Button, DrawableRes.puzzleSlot, 100, 100)
    loadButtonImage(applicationContext, pic3Button, DrawableRes.puzzleSlot, 100, 100)
    loadButtonImage(applicationContext, pic4Button, DrawableRes.puzzleSlot, 100, 100)

    // A tag of 0 or more means the slot holds a piece and lost its drag listener at the drop, so
    // only those slots need the listener attached again. Every tag must parse as an integer here,
    // which onCreate ensures by setting all four to -1.
    if (pic1Button.tag.toString().toInt() >= 0) pic1Button.setOnDragListener(PieceDragListener())
    if (pic2Button.tag.toString().toInt() >= 0) pic2Button.setOnDragListener(PieceDragListener())
    if (pic3Button.tag.toString().toInt() >= 0) pic3Button.setOnDragListener(PieceDragListener())
    if (pic4Button.tag.toString().toInt() >= 0) pic4Button.setOnDragListener(PieceDragListener())

    // The slots are marked empty only after the listener check above, because doing it first would
    // make that check skip every filled slot.
    pic1Button.tag = -1
    pic2Button.tag = -1
    pic3Button.tag = -1
    pic4Button.tag = -1

    // The word is revealed only after a solve, so it is blanked for the new attempt.
    wordText.text = ""

    // Makes every tray piece visible again and marks it unplaced, which undoes pieces hidden by
    // earlier drops.
    val childCount = imagesContainer.childCount
    for (i in 0 until childCount) {
      val child = imagesContainer.getChildAt(i)
      child.visibility = View.VISIBLE
      imageParts[child.tag.toString().toInt()].setPlaced(false)
    }
  }

  /**
   * Creates a square 80 dp tray button whose tag is the piece id. The drag code later reads that
   * tag back as the clip text.
   */
  private fun addPieceView(piece: Bitmap, part: PuzzlePart) {
    val button = ImageButton(this)
    button.tag = part.id()
    setButtonBitmap(button, piece)
    button.scaleType = ImageView.ScaleType.FIT_XY
    button.setBackgroundResource(DrawableRes.puzzlePieceBg)
    button.setPadding(0, 0, 0, 0)
    val pixelSize = dpToPx(this, 80)
    val layoutParams = FlowLayout.LayoutParams(pixelSize, pixelSize)
    // These margins are in pixels, unlike the button size, which is converted from dp.
    layoutParams.setMargins(10, 10, 0, 0)
    button.layoutParams = layoutParams
    button.setOnTouchListener(PieceTouchListener())
    imagesContainer.addView(button)
  }

  /**
   * Does nothing for a null button and ignores any exception thrown while setting the bitmap.
   */
  private fun setButtonBitmap(button: ImageButton?, bitmap: Bitmap) {
    button?.let {
      try {
        it.setImageBitmap(bitmap)
      } catch (_: Exception) {
      }
    }
  }

  /**
   * Searches by id because the list is shuffled, and returns null when no piece has that id.
   */
  private fun findPieceById(id: Int): PuzzlePart? {
    for (i in imageParts.indices) {
      if (imageParts[i].id() == id) return imageParts[i]
    }
    return null
  }

  /**
   * Takes the current word's image, splits it with splitBitmap, shuffles the pieces and fills the
   * tray with one button per piece.
   */
  private fun loadPuzzleParts() {
    try {
      val entry = words!![wordIndex]
      val bitmap = loadVocabularyImage(this, entry.imageName())
      imageParts = splitBitmap(bitmap, 2)

      Collections.shuffle(imageParts)

      imagesContainer.removeAllViews()
      for (part in imageParts) {
        addPieceView(part.bitmap(), part)
      }
    } catch (_: Exception) {
      // On any failure, such as an index outside the list or an image that cannot be loaded, a
      // toast appears and the continue button is shown so the child can move on to another word.
      Toast.makeText(this, "Error. Tap RESET to fix it.", Toast.LENGTH_LONG).show()
      continueButton.visibility = View.VISIBLE
    }
  }

  /**
   * The values come back in the same order as the keys, so indexes 0 to 2 map to the three texts.
   * The defaults are passed in the same order.
   */
  private fun loadLocalizedStrings() {
    val keys = arrayOf("goodjob", "completed_all", "play_again")
    val defaults = arrayOf("Good job", "You have completed the lessons", "Play again")

    val values = readLocalizedValuesOrDefault(
      this, "localization/puzzle_form.txt", language,
      arrayListOf(*keys),
      arrayListOf(*defaults)
    )

    goodJobText = values[0]
    completedAllText = values[1]
    playAgainText = values[2]
  }

  /**
   * Free play loads words by topic name, and course mode loads them by course id. The list is
   * shuffled so each visit shows the words in a different order.
   */
  private fun loadWordList() {
    words = if (!fromCourse) {
      wordsForTopic(this, topic)
    } else {
      loadVocabTopic(this, courseId)
    }
    words?.let { Collections.shuffle(it) }
  }

  /**
   * With 5 words, the first call moves wordIndex from -1 to 0. After that word, free play steps
   * through 1 to 4 and then wraps back to 0, while course mode reaches 1 and shows the result
   * panel instead. With an empty course list, the first call goes straight to the result.
   */
  private fun advanceWord() {
    if (wordIndex >= words!!.size - 1) {
      if (!fromCourse) {
        wordIndex = 0
      } else {
        showResult(true)
        return
      }
    } else {
      wordIndex++
      if (wordIndex >= 1) {
        if (fromCourse) {
          showResult(true)
          return
        }
      }
    }

    // Hides the previous word's feedback and continue button, and shows the clear button again
    // before the new puzzle is built.
    infoLayout.visibility = View.INVISIBLE
    continueButton.visibility = View.INVISIBLE
    clearButton.visibility = View.VISIBLE
    resetPuzzle()
    // All four slots get a fresh drag listener whatever their state, and then the pieces are
    // loaded again for the current word.
    pic1Button.setOnDragListener(PieceDragListener())
    pic2Button.setOnDragListener(PieceDragListener())
    pic3Button.setOnDragListener(PieceDragListener())
    pic4Button.setOnDragListener(PieceDragListener())
    loadPuzzleParts()
  }

  /**
   * Must run before advanceWord, because advanceWord can call showResult, which uses the layout
   * and button found here.
   */
  private fun initCourseResultViews() {
    courseResultLayout = findViewById(ImageResIds.relCourseResult)
    courseResultLayout.visibility = View.INVISIBLE

    val resultText = findViewById<TextView>(ImageResIds.txtResultTitle)
    resultText.typeface = FontProvider.getTypeface("fonts/Dosis-Bold.ttf", this)

    val resultDesc = findViewById<TextView>(ImageResIds.txtResultDesc)
    resultDesc.typeface = FontProvider.getTypeface("fonts/Dosis-Bold.ttf", this)

    val giftsText = findViewById<TextView>(ImageResIds.txtResultReward)
    giftsText.typeface = FontProvider.getTypeface("fonts/Dosis-Bold.ttf", this)

    courseNextButton = findViewById(ImageResIds.btnCourseNext)
    courseNextButton.typeface = FontProvider.getTypeface("fonts/Dosis-Bold.ttf", this)
    courseNextButton.setOnClickListener(this)

    val stickersButton = findViewById<ImageButton>(ImageResIds.btnStickers)
    loadButtonImage(this, stickersButton, DrawableRes.stickerButton, 100, 100)
    stickersButton.setOnClickListener(this)
  }

  /**
   * On success, shows the course result panel, adds one gift, records course progress, and plays
   * the success sound and confetti.
   */
  private fun showResult(success: Boolean) {
    courseResultLayout.visibility = View.VISIBLE
    val faceImage = findViewById<ImageView>(ImageResIds.imgResult)
    findViewById<View>(ImageResIds.resultBackground).visibility = View.VISIBLE

    if (success) {
      loadResizedImage(this, faceImage, DrawableRes.resultSuccess, 200, 200)

      courseNextButton.visibility = View.INVISIBLE
      courseNextButton.setBackgroundResource(DrawableRes.btnNextBg)
      courseNextButton.text = getContinueLabel(language)

      // The next button stays hidden for 3 seconds, then bounces in and becomes visible when its
      // animation starts.
      Handler().postDelayed({
        YoYo.with(Techniques.BounceInDown)
          .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
          .interpolate(AccelerateDecelerateInterpolator())
          .delay(0)
          .duration(1000).repeat(0)
          .onStart { courseNextButton.visibility = View.VISIBLE }
          .playOn(courseNextButton)
      }, 3000)

      findViewById<TextView>(ImageResIds.txtResultTitle).text = goodJobText
      findViewById<TextView>(ImageResIds.txtResultDesc).text =
        completedAllText + ": '" + intent.extras!!.getString("course_title")!! + "'"
      findViewById<TextView>(ImageResIds.txtResultTitle).setTextColor(Color.rgb(46, 198, 70))
      findViewById<TextView>(ImageResIds.txtResultReward).text = "+1"
      UserPreferences.addGifts(this, 1)

      // Progress only moves forward: the stored course for level 1 or 2 is replaced only by a
      // higher course id, and its scene is then reset to 0. Other levels store nothing.
      if (level == 1) {
        if (courseId > UserPreferences.getVocabCoursePre(this)) {
          UserPreferences.setVocabCoursePre(this, courseId)
          UserPreferences.setVocabCourseScenePre(this, 0)
        }
      } else if (level == 2) {
        if (courseId > UserPreferences.getVocabCourse(this)) {
          UserPreferences.setVocabCourse(this, courseId)
          UserPreferences.setVocabCourseScene(this, 0)
        }
      }

      mediaPlayer = MediaPlayer.create(this, StringResIds.courseSuccess)
      prepareMediaPlayer(mediaPlayer)
      continueButton.visibility = View.INVISIBLE

      celebrateLong(findViewById(ImageResIds.konfettiView))
    } else {
      loadResizedImage(this, faceImage, DrawableRes.resultFail, 200, 200)

      courseNextButton.setBackgroundResource(DrawableRes.btnRetryBg)
      courseNextButton.text = translateTryAgain(language)

      findViewById<TextView>(ImageResIds.txtResultTitle).text = "FAIL"
      findViewById<TextView>(ImageResIds.txtResultDesc).text = "You have to pass all words"
      findViewById<TextView>(ImageResIds.txtResultTitle).setTextColor(Color.rgb(215, 20, 27))

      mediaPlayer = MediaPlayer.create(this, StringResIds.courseFail)
      prepareMediaPlayer(mediaPlayer)
    }

    YoYo.with(Techniques.BounceIn)
      .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
      .interpolate(AccelerateDecelerateInterpolator())
      .delay(0)
      .duration(700).repeat(0)
      .playOn(faceImage)
  }

  /**
   * On success, reveals the word, adds 3 to both the stored score and the gift progress, adds
   * stars and plays the answer sound. Any exception is swallowed.
   */
  private fun showWordFeedback(success: Boolean) {
    try {
      clearButton.visibility = View.INVISIBLE

      if (success) {
        wordText.text = words!![wordIndex].wordText()
        infoLayout.setBackgroundResource(DrawableRes.infoCorrectBg)
        infoText.text = "CORRECT"
        rewardText.text = "+3"
        UserPreferences.addScore(this, 3)
        setGiftProgress(getGiftProgress() + 3)
        addStarsForProgress(this)
        onRoundFinished()
        mediaPlayer = MediaPlayer.create(this.applicationContext, StringResIds.answerCorrect)
      } else {
        infoLayout.setBackgroundResource(DrawableRes.infoWrongBg)
        infoText.text = "WRONG"
        rewardText.text = "+0"
        mediaPlayer = MediaPlayer.create(this.applicationContext, StringResIds.answerWrong)
      }

      prepareMediaPlayer(mediaPlayer)

      YoYo.with(Techniques.BounceInLeft)
        .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
        .interpolate(AccelerateDecelerateInterpolator())
        .delay(0)
        .duration(800).repeat(0)
        .withListener(object : Animator.AnimatorListener {
          // The panel, which advanceWord hid, is made visible through ShowInfoRunnable only once
          // the bounce animation has started.
          override fun onAnimationStart(anim: Animator) {
            Handler().post(ShowInfoRunnable(this@PuzzleGameForm))
          }

          override fun onAnimationEnd(anim: Animator) {}
          override fun onAnimationCancel(anim: Animator) {}
          override fun onAnimationRepeat(anim: Animator) {}
        })
        .playOn(infoLayout)
    } catch (_: Exception) {
    }
  }

  private fun onRoundFinished() {
  }

  /**
   * Returns early while any slot is empty. A full board in the wrong order does nothing, which
   * leaves the child to use the clear button.
   */
  private fun checkPuzzleSolved() {
    try {
      if (pic1Button.tag == -1 || pic2Button.tag == -1 || pic3Button.tag == -1 || pic4Button.tag == -1) return

      // Kotlin == calls equals on the boxed tags, so values are compared. The solution is piece
      // ids 0, 1, 2 and 3 in slots 1 to 4.
      if (pic1Button.tag == 0 && pic2Button.tag == 1 && pic3Button.tag == 2 && pic4Button.tag == 3) {
        continueButton.visibility = View.VISIBLE
        animateScoreIncrement()
        // Removing the tray pieces stops any further drags once the puzzle is solved.
        imagesContainer.removeAllViews()
        YoYo.with(Techniques.Shake)
          .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
          .interpolate(AccelerateDecelerateInterpolator())
          .delay(0)
          .duration(2000).repeat(1)
          .playOn(piecesLayout)

        launchConfettiAt(this, findViewById(ImageResIds.konfettiView), findViewById(ImageResIds.rel4Pics))
        showWordFeedback(true)
      }
    } catch (_: Exception) {
    }
  }

  /**
   * Back finishes the activity, continue moves to the next word, and clear rebuilds the current
   * puzzle.
   */
  override fun onClick(v: View) {
    when (v.id) {
      ImageResIds.btnBack, ImageResIds.relBack -> finish()
      ImageResIds.btnContinue -> advanceWord()
      ImageResIds.btnClear -> resetPuzzle()
      ImageResIds.btnCourseNext -> {
        val intent = Intent(this, CongratCompletionForm::class.java)
        // NO_HISTORY keeps the congratulation screen out of the back stack once the user leaves
        // it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
        intent.putExtra("course_type", 1)
        intent.putExtra("course_title", courseTitle)
        intent.putExtra("level", level)
        startActivity(intent)
      }
      ImageResIds.btnStickers -> {
        val intent = Intent(this, GetStickersForm::class.java)
        startActivity(intent)
      }
    }
  }

  /**
   * Order matters here. The language is read before the localized strings, which must exist before
   * the clear button's text is set. The word list and the result views must both be ready before
   * advanceWord shows the first puzzle.
   */
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(LayoutResIds.puzzleGameForm)

    language = UserPreferences.getLanguage(this)
    loadLocalizedStrings()

    // "level" is required. Course mode also needs "course_id" and "course_title", and free play
    // needs "Topic".
    level = intent.extras!!.getInt("level")
    topic = ""

    if (intent.extras!!.containsKey("called_from_course")) {
      fromCourse = intent.extras!!.getBoolean("called_from_course")
    }

    if (fromCourse) {
      courseId = intent.extras!!.getInt("course_id")
      courseTitle = intent.extras!!.getString("course_title")!!
    } else {
      topic = intent.extras!!.getString("Topic")!!
    }

    findViewById<View>(ImageResIds.btnBack).setOnClickListener(this)
    findViewById<RelativeLayout>(ImageResIds.relBack).setOnClickListener(this)

    piecesLayout = findViewById(ImageResIds.rel4Pics)
    pic1Button = findViewById(ImageResIds.btnPic1)
    pic2Button = findViewById(ImageResIds.btnPic2)
    pic3Button = findViewById(ImageResIds.btnPic3)
    pic4Button = findViewById(ImageResIds.btnPic4)

    clearButton = findViewById(ImageResIds.btnClear)
    clearButton.text = playAgainText
    clearButton.setOnClickListener(this)

    val titleText = findViewById<TextView>(ImageResIds.txtTitle)
    titleText.typeface = FontProvider.getTypeface("fonts/Dosis-Bold.ttf", this)
    val titleStr = if (!fromCourse) "Puzzle" else courseTitle
    titleText.text = titleStr

    // The slots start empty, and resetPuzzle relies on every slot tag parsing as an integer.
    pic1Button.tag = -1
    pic2Button.tag = -1
    pic3Button.tag = -1
    pic4Button.tag = -1

    imagesContainer = findViewById(ImageResIds.imagesContainer)
    findViewById<View>(ImageResIds.btnContinue).setOnClickListener(this)
    continueButton = findViewById(ImageResIds.btnContinue)
    continueButton.typeface = FontProvider.getTypeface("fonts/Dosis-Bold.ttf", this)
    continueButton.text = getContinueLabel(language)

    scoreText = findViewById(ImageResIds.txtScore)
    scoreText.typeface = FontProvider.getTypeface("fonts/Dosis-Bold.ttf", this)
    // The shown score starts from the stored score and then grows only through the coin animation.
    score = UserPreferences.getScore(this)
    scoreText.text = score.toString()

    infoLayout = findViewById(ImageResIds.relInfo)
    infoText = findViewById(ImageResIds.txtInfo)
    rewardText = findViewById(ImageResIds.txtReward)
    rewardText.typeface = FontProvider.getTypeface("fonts/Dosis-Bold.ttf", this)
    wordText = findViewById(ImageResIds.txtWord)
    wordText.typeface = FontProvider.getTypeface("fonts/Dosis-Bold.ttf", this)

    initCourseResultViews()
    onRoundFinished()
    loadWordList()
    advanceWord()
  }

  override fun onDestroy() {
    super.onDestroy()
  }

  override fun onPause() {
    super.onPause()
  }

  override fun onResume() {
    super.onResume()
  }
}
