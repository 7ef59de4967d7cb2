/*
 * An Android activity that shows a vocabulary course as a scrolling map of lesson pairs, two
 * lessons per row, and opens a review screen for the lesson the user picks. onCreate reads the
 * "level" extra, then loads the localized labels, the course rows, a sliding explainer card naming
 * the next lesson, the list adapter, the score and, unless ads are hidden, a banner ad. Progress
 * comes from UserPreferences: level 1 reads getVocabCoursePre and level 2 reads getVocabCourse.
 * Lessons up to the last finished lesson plus one are open; a tap on a later one only shows an
 * alert. Opening a lesson plays a staged animation in startTransition, guarded by isLaunching,
 * which onResume clears again.
 */
package com.ixtebex.frenchforkid.funnyui

import app.base.BaseActivity
import app.quiz.DrawableRes
import app.quiz.FontProvider
import app.quiz.ImageResIds
import app.quiz.LayoutResIds
import app.quiz.UserPreferences
import app.quiz.createAlertDialog
import app.quiz.getAdSize
import app.quiz.getContinueLabel
import app.quiz.initDatabase
import app.quiz.loadCourse
import app.quiz.loadImageButton
import app.quiz.loadResizedImage
import app.quiz.readLocalizedValuesOrDefault
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.widget.TextViewCompat
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError

/**
 * Header and explainer buttons come through onClick; the row buttons use the two separate
 * listeners below, which read the lesson id from the view tag.
 */
class VocabMapForm : BaseActivity(), View.OnClickListener {
    /**
     * Filled by loadData from loadCourse; each row carries two lesson ids. It must be set before
     * getLessonTitle, showExplainer or setupAdapter run.
     */
    private lateinit var items: ArrayList<VocabMapItem>
    private var language = ""
    /**
     * Taken from the intent extra; 1 and 2 choose the progress key, colours and title, and any
     * other value falls back to a last lesson of 1 in most places.
     */
    private var level = 1
    private var vocabLabel = ""
    private var easyLabel = ""
    private var hardLabel = ""
    private var preschoolLabel = ""
    private var helloLabel = ""
    private var firstLessonLabel = ""
    private var doingWellLabel = ""
    private var currentLessonLabel = ""
    private var amazingLabel = ""
    private var completedAllLabel = ""
    private lateinit var listView: ListView
    private lateinit var adapter: VocabMapAdapter
    private var adView: AdView? = null
    private lateinit var explainerLayout: RelativeLayout
    private lateinit var explainText: TextView
    private lateinit var rocketCatImage: ImageView
    private lateinit var runningBackground: RelativeLayout
    /**
     * Set by startTransition and cleared only in onResume, so further taps while the animation
     * runs, or before the user comes back from the review screen, are ignored.
     */
    private var isLaunching = false

    /**
     * Loaded once on first use and shared by the explainer text and every list row.
     */
    private val typeface by lazy { FontProvider.loadTypeface("fonts/Dosis-Bold.ttf", this) }

    /**
     * The tag is the lesson id that getView stores. A lesson opens when its id is at most
     * lastLesson + 1; for example, with lastLesson 5, tapping 6 starts the transition, while
     * tapping 7 shows an alert naming lesson 6.
     */
    private val leftItemClickListener = View.OnClickListener{view: View ->
        val lastLesson = if(level == 1)
        {
            UserPreferences.getVocabCoursePre(this)
        }else if (level == 2) {
            UserPreferences.getVocabCourse(this)
        }else{
            1
        }
        if (view.tag.toString().toInt() > lastLesson+1) {
            createAlertDialog(this, currentLessonLabel +": '" + getLessonTitle(lastLesson + 1) + "'.", 110)
            return@OnClickListener
        }
        startTransition(level, view.tag.toString().toInt(), getLessonTitle(view.tag.toString().toInt()))
    }
    /**
     * Same unlock rule as the left listener, applied to the right column's buttons and text.
     */
    private val rightItemClickListener = View.OnClickListener { view: View ->
        val lastLesson = if(level == 1)
        {
            UserPreferences.getVocabCoursePre(this)
        }else if (level == 2) {
            UserPreferences.getVocabCourse(this)
        }else{
            1
        }
        if (view.tag.toString().toInt() > lastLesson+1) {
            createAlertDialog(this, currentLessonLabel +": '" + getLessonTitle(lastLesson + 1) + "'.", 110)
            return@OnClickListener
        }
        startTransition(level, view.tag.toString().toInt(), getLessonTitle(view.tag.toString().toInt()))
    }
    /**
     * Linear scan over the rows that returns the subtitle of whichever side matches the id, or an
     * empty string when no row has it, for example an id past the last lesson.
     */
    private fun getLessonTitle(id: Int): String{
        for (item in items) {
            if (item.leftId == id) return item.leftSubtitle
            if (item.rightId == id) return item.rightSubtitle
        }
        return ""
    }
    /**
     * Selects the first row that holds the last finished lesson. When no row has that id, for
     * example lastLesson 0 before any lesson is done, nothing is selected and the list stays at
     * the top. Any level other than 1 reads getVocabCourse here.
     */
    private fun scrollToCurrentLesson()
    {
        val lastLesson = if(level == 1)
        {
            UserPreferences.getVocabCoursePre(this)
        }else{
            UserPreferences.getVocabCourse(this)
        }
        val max = items.size
        for (i in 0 until max) {
            if (items[i].leftId == lastLesson || items[i].rightId == lastLesson) {
                listView.setSelection(i)
                break
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(LayoutResIds.vocabMapForm)
        val bundle = intent.extras
        // The bang throws when the activity starts without extras; a missing "level" key gives 0,
        // which matches neither branch below.
        level = bundle!!.getInt("level")
        initDatabase(this)
        language = UserPreferences.getLanguage(this)

        explainerLayout = findViewById(ImageResIds.relExplainer)
        explainText = findViewById(ImageResIds.txtExplain)
        explainText.typeface = typeface

        // Must come after language is read and before the labels are used in the title and the
        // explainer.
        loadLocalization()

        // Load image explainer to the screen
        Glide.with(this)
            .load(Uri.parse("file:///android_asset/images/explainer.png"))
            .apply(RequestOptions().placeholder(DrawableRes.drawableLoading).error(DrawableRes.drawableLoading).override(160, 160))
            .into(findViewById<ImageView>(ImageResIds.imgExplainer))


        rocketCatImage = findViewById(ImageResIds.imgRocketCat)
        rocketCatImage.visibility = View.INVISIBLE

        runningBackground = findViewById(ImageResIds.relRunningBgr)
        runningBackground.visibility = View.INVISIBLE
        // Only levels 1 and 2 get a colour; any other level keeps the layout's background.
        if(level == 1)
        {
            runningBackground.setBackgroundColor(Color.parseColor("#0099ff"))
        }else if(level == 2)
        {
            runningBackground.setBackgroundColor(Color.parseColor("#33cccc"))
        }

        val lblTitle = findViewById<View>(ImageResIds.lblTitle) as TextView
        lblTitle.typeface = FontProvider.loadTypeface("fonts/Dosis-Bold.ttf", this)
        if (level == 1) {
            lblTitle.text = vocabLabel +" - " +preschoolLabel
            findViewById<RelativeLayout>(ImageResIds.relHeader).setBackgroundResource(DrawableRes.drawableHeaderLevel1)
            findViewById<LinearLayout>(ImageResIds.linearBackground).setBackgroundResource(DrawableRes.drawableLinearLevel1)
        } else if (level == 2) {
            lblTitle.text =  vocabLabel +" - " +hardLabel
            findViewById<RelativeLayout>(ImageResIds.relHeader).setBackgroundResource(DrawableRes.drawableHeaderLevel2)
            findViewById<LinearLayout>(ImageResIds.linearBackground).setBackgroundResource(DrawableRes.drawableLinearLevel2)
        }
        val lblScore = findViewById<View>(ImageResIds.lblScore) as? TextView
        lblScore?.typeface = typeface

        (findViewById<View>(ImageResIds.btnBack) as ImageButton).setOnClickListener(this)
        (findViewById<View>(ImageResIds.relBack) as RelativeLayout).setOnClickListener(this)
        findViewById<Button>(ImageResIds.btnNext).setOnClickListener(this)
        findViewById<Button>(ImageResIds.btnCloseExplainer).setOnClickListener(this)

        findViewById<Button>(ImageResIds.btnNext).text = getContinueLabel(language)

        // Shrinks the explainer text from 18sp down to 10sp in 1sp steps so long localized
        // messages fit the card.
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
            findViewById<View>(ImageResIds.txtExplain) as TextView,
            10,
            18,
            1,
            TypedValue.COMPLEX_UNIT_SP
        )

        listView = findViewById(ImageResIds.lstList)
        // Order matters: showExplainer and the adapter both read items, so loadData has to run
        // first.
        loadData()
        showExplainer()
        setupAdapter()

        updateScore()
        scrollToCurrentLesson()

        // A getHideAds value of 0 means ads are shown; any other value skips the banner entirely.
        if (UserPreferences.getHideAds(this) == 0) {
            loadBannerAd()
        }
    }

    private fun loadLocalization()
    {
        // Keys and defaults are parallel lists, and the assignments below depend on the returned
        // values keeping that index order.
        val data = readLocalizedValuesOrDefault(
            this,
            "localization/vocab_map_form.txt",
            language,
            arrayListOf("vocab","easy","hard","preschool","hello","first_lesson","doing_well","current_lesson","amazing","completed_all"),
            arrayListOf("Vocab","Easy","Hard","Preschool","Hello!","Let's learn the first lesson","You're doing well","Your current lesson","Amazing","You have completed all lessons")
        )
        vocabLabel = data[0]
        easyLabel = data[1]
        hardLabel = data[2]
        preschoolLabel = data[3]
        helloLabel = data[4]
        firstLessonLabel = data[5]
        doingWellLabel = data[6]
        currentLessonLabel = data[7]
        amazingLabel = data[8]
        completedAllLabel = data[9]
    }

    private fun exitScreen() {
        finish()
    }

    /**
     * Marks the first row with state 0, which getView maps to drawableCategory0; first() throws if
     * the course is empty.
     */
    private fun loadData() {
        items = loadCourse(this)
        items.first().state = 0
    }

    private fun setupAdapter() {
        // Any exception while building the adapter is swallowed, and the list is then left without
        // rows.
        try {
            adapter = VocabMapAdapter(this, LayoutResIds.vocabMapRow, items)
            listView.adapter = adapter
        } catch (e: Exception) {
        }
    }



    /**
     * Adds an AdView to the linearAd container; its listener shows the ad once it loads and hides
     * it when loading fails. NoClassDefFoundError is an Error, not an Exception, so it needs its
     * own catch to stop a missing ads library from crashing the screen.
     */
    private fun loadBannerAd() {
        try {
            val ll = findViewById<View>(ImageResIds.linearAd) as LinearLayout
            adView = AdView(this)
            adView!!.adUnitId = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX"
            adView!!.setAdListener(object : AdListener() {
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    adView!!.visibility = View.GONE
                }

                override fun onAdLoaded() {
                    adView!!.visibility = View.VISIBLE
                }
            })
            adView!!.visibility = View.VISIBLE
            ll.addView(adView)
            val adRequest = AdRequest.Builder().build()
            // The ad size is set before loadAd, as AdView expects.
            adView!!.setAdSize(getAdSize(this))
            adView!!.loadAd(adRequest)
        } catch (e: NoClassDefFoundError) {
            if (adView != null) {
                adView!!.visibility = View.GONE
            }
        } catch (e: Exception) {
            if (adView != null) {
                adView!!.visibility = View.GONE
            }
        }
    }

    /**
     * Stores the next lesson id on btnNext's tag for onClick, then picks one of three messages:
     * lastLesson 0 gives a greeting with a fixed first lesson title; 1 to 79 names lesson
     * lastLesson + 1 (lastLesson 12 names lesson 13); 80 or more shows the completion text and
     * hides the button. onResume calls this again, so the card slides back in every time the
     * activity resumes.
     */
    private fun showExplainer() {
        try {
            val lastLesson = if (level == 1) {
                UserPreferences.getVocabCoursePre(this)
            } else if (level == 2) {
                UserPreferences.getVocabCourse(this)
            } else {
                1
            }
            findViewById<Button>(ImageResIds.btnNext).tag = lastLesson + 1
            if (lastLesson == 0) {
                explainText.text = helloLabel+"!\n"+firstLessonLabel+", \"Les couleurs (1)\"."
            } else if (lastLesson < 80) {
                explainText.text = doingWellLabel+".\n"+currentLessonLabel+": \"" + getLessonTitle(lastLesson + 1) + "\"."
            }else{
                explainText.text = amazingLabel+"!\n"+completedAllLabel+"."
                findViewById<Button>(ImageResIds.btnNext).visibility = View.INVISIBLE
            }
            explainerLayout.visibility = View.VISIBLE
            // Slides the card up from the bottom over one second; exceptions anywhere in this
            // method are swallowed.
            YoYo.with(Techniques.SlideInUp)
                .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                .interpolate(AccelerateDecelerateInterpolator())
                .delay(0)
                .duration(1000)
                .repeat(0)
                .onEnd { }
                .playOn(explainerLayout)
        } catch (e: Exception) {
        }
    }

    /**
     * Releases the banner with the activity; adView stays null when ads were never loaded.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (adView != null) {
            adView!!.destroy()
        }
    }

    override fun onPause() {
        super.onPause()
        if (adView != null) {
            adView!!.pause()
        }
    }

    /**
     * Also runs right after onCreate, so the score and explainer are set twice on first start.
     * After returning from a review it refreshes the score and explainer, redraws rows so
     * highlights and the new badge match the new progress, and re-enables taps.
     */
    override fun onResume() {
        super.onResume()
        if (adView != null) {
            adView!!.resume()
        }
        try {
            updateScore()
            showExplainer()
            adapter.notifyDataSetChanged()
            isLaunching = false
            runningBackground.visibility = View.INVISIBLE
        } catch (e: Exception) {
        }
    }

    /**
     * Casts without a null check, unlike the optional cast in onCreate, so a layout without
     * lblScore would throw here.
     */
    private fun updateScore() {
        val lblScore = findViewById<View>(ImageResIds.lblScore) as TextView
        lblScore.text = UserPreferences.getScore(this).toString()
    }

    /**
     * An inner class, so it can reach the activity's listeners, typeface, language and level.
     */
    private inner class VocabMapAdapter constructor(context: Context, layoutResId: Int, val items: ArrayList<VocabMapItem>) :
        ArrayAdapter<VocabMapItem>(context, layoutResId,items) {

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val v: View
            val holder: VocabMapViewHolder
            // View holder pattern: views and listeners are bound once when a row is inflated, and
            // recycled rows only get new tags and content below.
            if (convertView == null) {
                val inflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                v = inflater.inflate(LayoutResIds.vocabMapRow, null)
                holder = VocabMapViewHolder()
                holder.leftBtn = v.findViewById(ImageResIds.leftBtn)
                holder.rightBtn = v.findViewById(ImageResIds.rightBtn)
                holder.leftBtn.setOnClickListener(leftItemClickListener)
                holder.rightBtn.setOnClickListener(rightItemClickListener)
                holder.leftText = v.findViewById(ImageResIds.leftText)
                holder.rightText = v.findViewById(ImageResIds.rightText)
                holder.leftText.setOnClickListener(leftItemClickListener)
                holder.rightText.setOnClickListener(rightItemClickListener)
                holder.leftArrow = v.findViewById(ImageResIds.leftArrow)
                holder.rightArrow = v.findViewById(ImageResIds.rightArrow)
                holder.leftSubtitle = v.findViewById(ImageResIds.leftSubtitle)
                holder.rightSubtitle = v.findViewById(ImageResIds.rightSubtitle)
                holder.relLeftText = v.findViewById(ImageResIds.relLeftText)
                holder.relRightText = v.findViewById(ImageResIds.relRightText)
                v.tag = holder
            } else {
                v = convertView
                holder = v.tag as VocabMapViewHolder
            }
            val item: VocabMapItem = items[position]

            // Looked up on every bind. States 0 to 4 each pick a drawable; any other state keeps
            // whatever background the recycled row had. Alpha 70 out of 255 makes it mostly
            // transparent.
            val rel = v.findViewById<RelativeLayout>(ImageResIds.relRowBackground)
            if(item.state == 0)
            {
                rel?.setBackgroundResource(DrawableRes.drawableCategory0)
            }else if(item.state == 1)
            {
                rel?.setBackgroundResource(DrawableRes.drawableCategory1)
            }else if(item.state == 2)
            {
                rel?.setBackgroundResource(DrawableRes.drawableCategory2)
            }else if(item.state == 3)
            {
                rel?.setBackgroundResource(DrawableRes.drawableCategory3)
            }else if(item.state == 4)
            {
                rel?.setBackgroundResource(DrawableRes.drawableCategory4)
            }
            rel?.background?.alpha = 70

            // English shows the item's own text; other languages look up "l_" or "r_" plus the
            // language code in the translation map.
            if (language == "en") {
                holder.leftSubtitle.text = item.leftText
                holder.rightSubtitle.text = item.rightText
            } else {
                holder.leftSubtitle.text = item.translation["l_$language"]
                holder.rightSubtitle.text = item.translation["r_$language"]
            }
            holder.leftText.text = item.leftSubtitle
            holder.rightText.text = item.rightSubtitle
            holder.leftBtn.tag = item.leftId
            holder.rightBtn.tag = item.rightId
            holder.leftText.tag = item.leftId
            holder.rightText.tag = item.rightId
            holder.leftText.typeface = typeface
            holder.rightText.typeface = typeface
            loadImageButton(this@VocabMapForm, holder.leftBtn, item.leftImage,120, 120)
            loadImageButton(this@VocabMapForm, holder.rightBtn, item.rightImage,120, 120)
            // Reset to the default cell first because recycled rows may still carry a highlight
            // from another position.
            holder.relLeftText.setBackgroundResource(DrawableRes.drawableCellDefault)
            holder.relRightText.setBackgroundResource(DrawableRes.drawableCellDefault)

            // Recomputed for every row bind, so each getView call reads the preference again.
            val lastLesson = if(level == 1)
            {
                UserPreferences.getVocabCoursePre(this@VocabMapForm)
            }else if (level == 2) {
                UserPreferences.getVocabCourse(this@VocabMapForm)
            }else{
                1
            }
            // Finished lessons, with an id at most lastLesson, get the highlight; for example,
            // with lastLesson 4, ids 1 to 4 are highlighted.
            if (item.leftId <= lastLesson) {
                holder.relLeftText.setBackgroundResource(DrawableRes.drawableCellHighlight)
            }
            if (item.rightId <= lastLesson) {
                holder.relRightText.setBackgroundResource(DrawableRes.drawableCellHighlight)
            }

            // Hide entries whose text contains an underscore
            holder.leftBtn.visibility = View.VISIBLE
            holder.leftText.visibility = View.VISIBLE
            // INVISIBLE keeps the cell's space, so the other column stays in place; both views are
            // made VISIBLE first because a recycled row keeps its last state.
            if(item.leftText.contains("_", true))
            {
                holder.leftBtn.visibility = View.INVISIBLE
                holder.leftText.visibility = View.INVISIBLE
            }
            holder.rightBtn.visibility = View.VISIBLE
            holder.rightText.visibility = View.VISIBLE
            if(item.rightText.contains("_", true))
            {
                holder.rightBtn.visibility = View.INVISIBLE
                holder.rightText.visibility = View.INVISIBLE
            }

            // The new badge marks only the next lesson, id lastLesson + 1, and only below 80; with
            // lastLesson 9, the cell for lesson 10 gets it.
            holder.leftArrow.visibility = View.INVISIBLE
            if (item.leftId == lastLesson + 1 && item.leftId < 80) {
                holder.leftArrow.visibility = View.VISIBLE
                loadResizedImage(this@VocabMapForm, holder.leftArrow, DrawableRes.drawableNewBadge, 100, 100)
            }
            holder.rightArrow.visibility = View.INVISIBLE
            if (item.rightId == lastLesson + 1 && item.rightId < 80) {
                holder.rightArrow.visibility = View.VISIBLE
                loadResizedImage(this@VocabMapForm, holder.rightArrow, DrawableRes.drawableNewBadge, 100, 100)
            }

            holder.leftSubtitle.visibility = View.VISIBLE
            // For French, GONE removes the subtitle and the space it takes.
            if (language == "fr") {
                holder.leftSubtitle.visibility = View.GONE
            }
            holder.rightSubtitle.visibility = View.VISIBLE
            if (language == "fr") {
                holder.rightSubtitle.visibility = View.GONE
            }
            return v
        }

    }

    /**
     * NO_HISTORY keeps the review screen out of the back stack once the user leaves it; the extra
     * keys are the ones this call sends to ReviewWordsForm.
     */
    private fun openReviewWords(level: Int, courseId: Int, courseTitle: String){
        val intent = Intent(this, ReviewWordsForm::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
        intent.putExtra("level", level)
        intent.putExtra("course_id", courseId)
        intent.putExtra("course_title", courseTitle)
        startActivity(intent)
    }

    /**
     * Timeline: after 1 ms the coloured background bounces in over 1000 ms; at 800 ms the cat
     * slides in over 600 ms, then bounces (200 ms, repeat 3). Five hundred milliseconds after the
     * slide-in ends, it slides out over 500 ms, and only when that ends does openReviewWords run,
     * about 2400 ms after the tap.
     */
    private fun startTransition(level: Int, courseId: Int, courseTitle: String){
        if (isLaunching) return
        isLaunching = true
        rocketCatImage.visibility = View.INVISIBLE
        runningBackground.visibility = View.INVISIBLE

        // Main-looper handlers are used so the animations run on the UI thread.
        var handler = Handler(Looper.getMainLooper())
        handler.postDelayed({
            YoYo.with(Techniques.BounceInRight)
                .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                .interpolate(AccelerateDecelerateInterpolator())
                .delay(0)
                .duration(1000)
                .repeat(0)
                .onStart {
                    // Shown in onStart so the background does not appear before its animation
                    // begins.
                    runningBackground.visibility = View.VISIBLE
                }
                .playOn(runningBackground)
        }, 1)

        handler = Handler(Looper.getMainLooper())
        handler.postDelayed({
            YoYo.with(Techniques.SlideInLeft)
               .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
               .interpolate(AccelerateDecelerateInterpolator())
               .delay(0)
               .duration(600)
               .repeat(0)
                .onStart {
                    rocketCatImage.visibility = View.VISIBLE
                }
               .onEnd {
                   YoYo.with(Techniques.Bounce)
                       .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                       .interpolate(AccelerateDecelerateInterpolator())
                       .delay(0)
                       .duration(200)
                       .repeat(3)
                       .playOn(rocketCatImage)
                   Handler(Looper.getMainLooper()).postDelayed({
                       YoYo.with(Techniques.SlideOutRight)
                           .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                           .interpolate(AccelerateDecelerateInterpolator())
                           .delay(0)
                           .duration(500)
                           .repeat(0)
                           .onEnd {
                               rocketCatImage.visibility = View.INVISIBLE
                               openReviewWords(level, courseId, courseTitle)
                           }
                           .playOn(rocketCatImage)
                   }, 500)
               }
               .playOn(rocketCatImage)
        }, 800)
    }

    /**
     * Row model for two lessons. The subtitle fields are what the row's main text shows and what
     * getLessonTitle returns, while leftText and rightText fill the small subtitle views and
     * decide, through an underscore, whether a cell is hidden. state selects the row background.
     */
    class VocabMapItem(
        val leftId: Int,
        val rightId: Int,
        val leftText: String,
        val rightText: String,
        val leftImage: String,
        val rightImage: String,
        var state: Int,
        var leftSubtitle: String,
        var rightSubtitle: String,
        val translation: HashMap<String, String>
    )

    /**
     * Caches each row's views; the right text container is a LinearLayout while the left one is a
     * RelativeLayout.
     */
    private class VocabMapViewHolder {
        lateinit var leftBtn: ImageButton
        lateinit var rightBtn: ImageButton
        lateinit var leftText: TextView
        lateinit var rightText: TextView
        lateinit var leftArrow: ImageView
        lateinit var rightArrow: ImageView
        lateinit var leftSubtitle: TextView
        lateinit var rightSubtitle: TextView
        lateinit var relLeftText: RelativeLayout
        lateinit var relRightText: LinearLayout
    }

    /**
     * btnNext's tag comes from showExplainer. Ids above 80 are ignored: lastLesson 80 gives tag
     * 81, so nothing starts, and the button is already hidden then.
     */
    override fun onClick(v: View) {
        when (v.id) {
            ImageResIds.btnBack -> exitScreen()
            ImageResIds.relBack -> exitScreen()
            ImageResIds.btnNext -> { // next
                if (v.tag.toString().toInt() <= 80) {
                    startTransition(level, v.tag.toString().toInt(), getLessonTitle(v.tag.toString().toInt()))
                }
            }
            // The card becomes INVISIBLE only after the 300 ms slide-out ends, so it stays on
            // screen while it animates away.
            ImageResIds.btnCloseExplainer -> { // hide explainer
                YoYo.with(Techniques.SlideOutDown)
                    .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                    .interpolate(AccelerateDecelerateInterpolator())
                    .delay(0)
                    .duration(300)
                    .repeat(0)
                    .onEnd {
                        explainerLayout.visibility = View.INVISIBLE
                    }
                    .playOn(explainerLayout)
            }
        }
    }
}
