/*
 * Shows the app's vocabulary topics as a grid of tiles, each with an image, a title, an optional
 * translated name and a progress bar. onCreate reads the language and the intent's "bookmarked"
 * extra, then initViews loads the topic list and progress map and builds the first adapter. Each
 * edit in the search field builds a fresh adapter over a category-filtered list. onResume reloads
 * the score and progress and rebinds the visible rows. Tapping a tile stores it in selectedTopic,
 * plays its audio and opens TopicActionsForm, while an animated frog bounces in and slides out
 * once on creation.
 */
package com.ixtebex.frenchforkid

import app.base.BaseActivity
import app.quiz.DrawableRes
import app.quiz.FontProvider
import app.quiz.IntPair
import app.quiz.LayoutResIds
import app.quiz.TopicSummary
import app.quiz.UserPreferences
import app.quiz.ViewIds
import app.quiz.dpToPx
import app.quiz.getAllTopics
import app.quiz.getInstance
import app.quiz.initDatabase
import app.quiz.playAudioFile
import app.quiz.readLocalizedValuesOrDefault
import app.quiz.setCount
import android.animation.Animator
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.util.DisplayMetrics
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.GridView
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.widget.TextViewCompat
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo
import com.ixtebex.frenchforkid.funnyui.CuteLessonsForm
import com.ixtebex.frenchforkid.funnyui.TopicActionsForm
import kotlin.math.ceil

/**
 * The activity is its own click listener, and onClick routes the back, more and search controls by
 * view id.
 */
class FunController : BaseActivity(), View.OnClickListener {
    private lateinit var txtTopics: TextView
    private lateinit var txtMore: TextView
    private lateinit var btnSearch: ImageButton
    private lateinit var imgFrog: ImageView

    private lateinit var textSearch: EditText
    /**
     * Stays null until initViews runs, and filterTopics and updateGridAdapter dereference it with
     * !!.
     */
    private var allTopics: ArrayList<TopicSummary>? = null
    /**
     * Maps a lowercased topic name to a pair whose first value becomes the bar's maximum and whose
     * second value becomes its progress.
     */
    private var progressByTopic: HashMap<String?, IntPair>? = null
    private lateinit var customFont: Typeface
    /**
     * Replaced with a new instance on every search edit, so the click listener always reads
     * positions from the list currently shown.
     */
    private var adapter: GridAdapter? = null
    private var grid: GridView? = null
    private var thumbSize: Int = 100
    private var selectedTopic: TopicSummary? = null
    /**
     * Empty until onCreate reads it, and it picks both the translated subtitle and the row layout
     * used in getView.
     */
    private var languageCode: String = ""
    /**
     * Assigned a new MediaPlayer on every tile tap in openTopicActions.
     */
    private lateinit var player: MediaPlayer
    private var showBookmarkedOnly: Boolean = false
    private var frogSwing: YoYo.YoYoString? = null

    /**
     * The second list holds one default text per key, in the same order as the keys.
     */
    private fun applyLocalizedTexts() {
        val strings =
            readLocalizedValuesOrDefault(
                this,
                "localization/topics.txt",
                languageCode,
                arrayListOf("title", "more", "search_hint"),
                arrayListOf("Topics", "More", "Search topics")
            )
        // The indices follow the order of the keys passed above: title, more, then search_hint.
        txtTopics.text = strings[0]
        txtMore.text = strings[1]
        textSearch.hint = strings[2]
    }

    /**
     * An empty query returns the allTopics list itself. Otherwise the match is a case-insensitive
     * substring test on the category only, so "Ani" matches "animals" because both sides are
     * lowercased. The query is not trimmed, so a single space filters instead of showing
     * everything.
     */
    private fun filterTopics(query: String): ArrayList<TopicSummary>? {
        if (query.isEmpty()) return allTopics
        val filtered = java.util.ArrayList<TopicSummary>()
        // If allTopics is still null, this !! throws, and updateGridAdapter swallows the exception
        // and keeps the old adapter.
        for (ts in allTopics!!) {
            if (ts.getCategory().lowercase().contains(query.lowercase())) filtered.add(ts)
        }
        return filtered
    }

    /**
     * Maps the language code to the topic's name in that language. Any code not listed, including
     * the empty default, returns "", which leaves the subtitle blank.
     */
    private fun getLocalizedName(ts: TopicSummary): String {
        when (languageCode) {
            "ar" -> return ts.getTopic().arabic()
            "bn" -> return ts.getTopic().bengali()
            "cs" -> return ts.getTopic().czech()
            "da" -> return ts.getTopic().danish()
            "de" -> return ts.getTopic().german()
            "en" -> return ts.getTopic().english()
            "es" -> return ts.getTopic().spanish()
            "fi" -> return ts.getTopic().finnish()
            "fr" -> return ts.getTopic().french()
            "gr" -> return ts.getTopic().greek()
            "he" -> return ts.getTopic().hebrew()
            "hi" -> return ts.getTopic().hindi()
            "hu" -> return ts.getTopic().hungarian()
            "id" -> return ts.getTopic().indonesian()
            "it" -> return ts.getTopic().italian()
            "ja" -> return ts.getTopic().japanese()
            "ko" -> return ts.getTopic().korean()
            "ms" -> return ts.getTopic().malay()
            "nb" -> return ts.getTopic().norwegian()
            "nl" -> return ts.getTopic().dutch()
            "po" -> return ts.getTopic().polish()
            "pt" -> return ts.getTopic().portuguese()
            "ro" -> return ts.getTopic().romanian()
            "ru" -> return ts.getTopic().russian()
            "sv" -> return ts.getTopic().swedish()
            "th" -> return ts.getTopic().thai()
            "tr" -> return ts.getTopic().turkish()
            "uk" -> return ts.getTopic().ukrainian()
            "vi" -> return ts.getTopic().vietnamese()
            "cns" -> return ts.getTopic().simplifiedChinese()
            "cnt" -> return ts.getTopic().traditionalChinese()
        }
        return ""
    }

    /**
     * Holds the row's subviews in the row tag, so a recycled row skips the findViewById lookups.
     */
    class ViewHolder {
        var title: TextView? = null
        var subtitle: TextView? = null
        var image: ImageView? = null
        var rowSmall: RelativeLayout? = null
        var rowLarge: RelativeLayout? = null
    }

    private inner class GridAdapter(
        context: Context,
        private val layoutResId: Int,
        private val dataList: ArrayList<TopicSummary>
    ) : ArrayAdapter<TopicSummary?>(context, layoutResId, dataList) {
        /**
         * Every bound value is set again on each call because a recycled convertView still shows
         * the previous topic's title, subtitle, heights and progress.
         */
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val row: View?
            val holder: ViewHolder
            if (convertView == null) {
                val inflater = (context as Activity).layoutInflater
                row = inflater.inflate(layoutResId, parent, false)
                holder = ViewHolder()
                holder.title = row!!.findViewById<View?>(ViewIds.txtTitle) as TextView?
                holder.image = row.findViewById<View?>(ViewIds.imgTopic) as ImageView?
                holder.subtitle = row.findViewById<View?>(ViewIds.txtSubtitle) as TextView?
                holder.rowSmall = row.findViewById<View?>(ViewIds.rowSmall) as RelativeLayout
                holder.rowLarge = row.findViewById<View?>(ViewIds.rowLarge) as RelativeLayout
                // These caps are raw pixels, not dp.
                holder.image!!.maxHeight = 120
                holder.image!!.maxWidth = 120
                row.setTag(holder)
            } else {
                row = convertView
                holder = row.getTag() as ViewHolder
            }

            val ts: TopicSummary = dataList.get(position)
            holder.title!!.typeface = customFont
            holder.title!!.text = ts.getSummary()
            holder.subtitle!!.text = getLocalizedName(ts)

            val lpSmall = holder.rowSmall?.layoutParams
            // Heights are given in dp and converted on each bind. The small row is 80 dp, or 60 dp
            // when onCreate sees French.
            if (lpSmall != null) lpSmall.height = dpToPx(this@FunController, smallRowHeight)
            val lpLarge = holder.rowLarge?.layoutParams
            if (lpLarge != null) lpLarge.height = dpToPx(this@FunController, largeRowHeight)

            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
                holder.title!!, 8, 20, 1, TypedValue.COMPLEX_UNIT_SP
            )

            // The French layout is applied first and then overridden for other languages. In
            // French the subtitle is gone and the title is 60 dp tall. In any other language the
            // subtitle shows with text auto-sized from 8 to 17 sp, and the title shrinks to 40 dp.
            holder.subtitle!!.visibility = View.GONE
            val lpTitle = holder.title!!.layoutParams
            if (lpTitle != null) lpTitle.height = dpToPx(this@FunController, smallRowHeight)

            if (languageCode != "fr") {
                holder.subtitle!!.visibility = View.VISIBLE
                TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
                    holder.subtitle!!, 8, 17, 1, TypedValue.COMPLEX_UNIT_SP
                )
                val lp2 = holder.title!!.layoutParams
                if (lp2 != null) lp2.height = dpToPx(this@FunController, 40)
            }

            try {
                val progressBar = row.findViewById<View?>(ViewIds.progressTopic) as ProgressBar
                // Progress is keyed by the lowercased topic name. A topic with no entry makes the
                // !! throw, and the empty catch then leaves this recycled bar empty.
                progressBar.setProgress(0)
                progressBar.setMax(progressByTopic!!.get(ts.getTopic().name.lowercase())!!.first)
                progressBar.setProgress(progressByTopic!!.get(ts.getTopic().name.lowercase())!!.second)
            } catch (_: Exception) {
            }

            // The image is read from the app assets by topic title, so a title "animals" loads
            // images/vocab/animals.png. The placeholder shows while loading and when the file is
            // missing, and the decode is limited to 220×220 pixels.
            Glide.with(this@FunController)
                .load(Uri.parse("file:///android_asset/images/vocab/" + ts.getTitle() + ".png"))
                .apply(
                    RequestOptions()
                        .placeholder(DrawableRes.imagePlaceholder)
                        .error(DrawableRes.imagePlaceholder)
                        .override(220, 220)
                )
                .into(holder.image!!)
            return row
        }
    }

    /**
     * Multiplies dp by the display density and rounds up, so 120 dp at density 1.33 gives 159.6,
     * which becomes 160 pixels.
     */
    fun convertDpToPixel(dp: Double): Int {
        val metrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(metrics)
        return ceil(dp * metrics.density).toInt()
    }

    /**
     * getView reads these when it binds rows. onCreate lowers smallRowHeight before initViews
     * builds the first adapter, so the first rows already use the French height.
     */
    private var smallRowHeight: Int = 80
    private var largeRowHeight: Int = 220

    /**
     * The back controls finish the activity, and the more controls open CuteLessonsForm. The
     * search button reveals the field in place of the title, and the title is not restored
     * afterwards.
     */
    override fun onClick(v: View) {
        val id = v.getId()
        if (id == ViewIds.btnBack || id == ViewIds.layoutBack) {
            finish()
        } else if (id == ViewIds.btnMore || id == ViewIds.txtMore) {
            startActivity(Intent(this, CuteLessonsForm::class.java))
        } else if (id == ViewIds.btnSearch) {
            textSearch.visibility = View.VISIBLE
            this.findViewById<View>(ViewIds.txtTopics).visibility = View.INVISIBLE
            // Tag 0: search not opened yet, tag 1: search open (a further click clears the query)
            if (btnSearch.getTag() == 0) {
                btnSearch.setTag(1)
                btnSearch.setBackgroundResource(DrawableRes.searchActive)
                textSearch.requestFocus()
            } else if (btnSearch.getTag() == 1) {
                // Clearing the text fires afterTextChanged with an empty query, and filterTopics
                // then returns the full list to the grid.
                if (!textSearch.getText().toString().trim().equals("", ignoreCase = true)) {
                    textSearch.setText("")
                }
            }
        }
    }

    /**
     * The steps must run in this order. The language and row height must be set before initViews
     * binds rows. The search field and its listener are set up after initViews, so the first grid
     * is built unfiltered. applyLocalizedTexts needs txtTopics, txtMore and textSearch assigned
     * first.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(LayoutResIds.activityTopics)

        initDatabase(this)
        languageCode = UserPreferences.getLanguage(this)
        if (languageCode == "fr") smallRowHeight = 60
        thumbSize = convertDpToPixel(120.0)
        // The activity must be started with extras. Without them the !! throws, although a missing
        // "bookmarked" key just reads as false.
        showBookmarkedOnly = getIntent().getExtras()!!.getBoolean("bookmarked")
        initViews()
        txtTopics = this.findViewById(ViewIds.txtTopics)
        txtMore = this.findViewById(ViewIds.txtMore)
        val scoreText = this.findViewById<View?>(ViewIds.txtScore) as? TextView
        scoreText?.typeface = FontProvider.getTypeface("fonts/Dosis-Bold.ttf",this)
        (this.findViewById<View?>(ViewIds.txtMore) as TextView).typeface =FontProvider.getTypeface("fonts/Dosis-Bold.ttf",this)
        (this.findViewById<View?>(ViewIds.txtTopics) as TextView).typeface =FontProvider.getTypeface("fonts/Dosis-Bold.ttf",this)
        this.findViewById<View>(ViewIds.btnMore).setOnClickListener(this)
        this.findViewById<View>(ViewIds.txtMore).setOnClickListener(this)
        this.findViewById<View>(ViewIds.btnBack).setOnClickListener(this)
        (this.findViewById<View?>(ViewIds.layoutBack) as RelativeLayout).setOnClickListener(this)
        imgFrog = this.findViewById(ViewIds.imgFrog)
        btnSearch = this.findViewById<View?>(ViewIds.btnSearch) as ImageButton
        btnSearch.setOnClickListener(this)
        // Starts the two-state search toggle that onClick checks.
        btnSearch.setTag(0)
        textSearch = this.findViewById<View?>(ViewIds.textSearch) as EditText
        textSearch.setOnClickListener(this)
        textSearch.visibility = View.INVISIBLE
        textSearch.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable) {
                // Runs on every keystroke and rebuilds the adapter from scratch.
                updateGridAdapter(true, s.toString())
            }
        })
        applyLocalizedTexts()
        startFrogAnimation()
    }

    /**
     * customFont must be set before any row binds, because getView reads this lateinit font.
     */
    private fun initViews() {
        // When the bookmarked flag is set, the list comes from getInstance()?.getTopics() and not
        // from getAllTopics(). A null result leaves allTopics null.
        allTopics = (if (!showBookmarkedOnly) getAllTopics()
        else getInstance()?.getTopics())
        customFont = FontProvider.getTypeface("fonts/Dosis-Bold.ttf",this)!!
        progressByTopic = getInstance()?.getProgress(this, 0)
        grid = this.findViewById<View?>(ViewIds.gridTopics) as? GridView
        updateGridAdapter(false, "")
        // Throws if the layout has no GridView with this id.
        grid!!.setOnItemClickListener(
            AdapterView.OnItemClickListener { parent, view, position, id ->
                selectedTopic = adapter!!.getItem(position)
                openTopicActions()
            })
    }

    /**
     * If building the adapter fails, the exception is swallowed and the grid keeps whatever
     * adapter it already had.
     */
    private fun updateGridAdapter(applyFilter: Boolean, query: String) {
        try {
            if (applyFilter) adapter = GridAdapter(this, LayoutResIds.topicGridItem, filterTopics(query)!!)
            else adapter = GridAdapter(this, LayoutResIds.topicGridItem, allTopics!!)
            grid!!.adapter = adapter
        } catch (_: Exception) {
        }
    }

    /**
     * Runs on every return to the screen, for example after TopicActionsForm closes, so the score
     * and progress bars show fresh values. A missing score view skips reloadProgress as well.
     */
    override fun onResume() {
        super.onResume()
        try {
            (this.findViewById<View?>(ViewIds.txtScore) as TextView).text =
                UserPreferences.getScore(this).toString()
            reloadProgress()
        } catch (_: Exception) {
        }
    }

    /**
     * notifyDataSetChanged makes the visible rows call getView again, which reads the replaced map
     * and redraws each bar.
     */
    private fun reloadProgress() {
        try {
            progressByTopic = getInstance()?.getProgress(this, 0)
            if (adapter != null) adapter!!.notifyDataSetChanged()
        } catch (_: Exception) {
        }
    }

    /**
     * The frog starts invisible, so only the bounce-in's onStart callback reveals it.
     */
    private fun startFrogAnimation() {
        imgFrog.visibility = View.INVISIBLE
        if (imgFrog.visibility == View.INVISIBLE) {
            frogSwing = YoYo.with(Techniques.Swing).pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                .interpolate(AccelerateDecelerateInterpolator())
                .delay(0).duration(1000).repeat(YoYo.INFINITE).playOn(imgFrog)
            // The swing repeats from the start until onDestroy stops it. At 1s the frog bounces in
            // over 1s, and at 3s it slides out over 0.4s. It ends invisible at about 3.4s.
            Handler(Looper.getMainLooper()).postDelayed({ showFrogBounceIn() }, 1000)
            Handler(Looper.getMainLooper()).postDelayed({ hideFrogSlideOut() }, 3000)
        }
    }

    /**
     * Showing the frog in onStart, not before playing, keeps it from appearing in place before the
     * drop begins.
     */
    private fun showFrogBounceIn() {
        YoYo.with(Techniques.BounceInDown).pivot(Float.MAX_VALUE, Float.MAX_VALUE)
            .interpolate(AccelerateDecelerateInterpolator()).delay(0)
            .duration(1000).repeat(0).onStart(object : YoYo.AnimatorCallback {
                override fun call(animator: Animator?) {
                    showFrog(animator)
                }
            }).playOn(imgFrog)
    }

    private fun showFrog(animator: Animator?) {
        imgFrog.visibility = View.VISIBLE
    }

    /**
     * The onEnd callback hides the frog once the slide finishes, so it stays invisible afterwards.
     */
    private fun hideFrogSlideOut() {
        YoYo.with(Techniques.SlideOutDown).pivot(Float.MAX_VALUE, Float.MAX_VALUE)
            .interpolate(AccelerateDecelerateInterpolator()).delay(0)
            .duration(400).repeat(0).onEnd(object : YoYo.AnimatorCallback {
                override fun call(animator: Animator?) {
                    hideFrog(animator)
                }
            }).playOn(imgFrog)
    }

    private fun hideFrog(animator: Animator?) {
        imgFrog.visibility = View.INVISIBLE
    }

    /**
     * The audio file is looked up by the topic's subtitle. It starts playing while
     * TopicActionsForm opens, and the topic's name is passed as the "Topic" extra.
     */
    private fun openTopicActions() {
        setCount(3)
        player = MediaPlayer()
        // selectedTopic is set just before this call by the grid click listener, so the !! holds
        // on this path.
        playAudioFile(this, selectedTopic!!.getSubtitle(), player)
        val intent = Intent(this, TopicActionsForm::class.java)
        intent.putExtra("Topic", selectedTopic!!.getTopic().name)
        startActivity(intent)
    }

    /**
     * isForeground is true only between onStart and onStop.
     */
    override fun onStart() {
        super.onStart()
        isForeground = true
    }

    override fun onStop() {
        super.onStop()
        isForeground = false
    }

    /**
     * The swing repeats without end, so it has to be stopped here.
     */
    override fun onDestroy() {
        super.onDestroy()
        frogSwing?.stop()
    }

    /**
     * Because this field lives in the companion object, isForeground is shared by every instance
     * of this activity rather than held per screen.
     */
    companion object {
        private var isForeground: Boolean = false
    }
}
