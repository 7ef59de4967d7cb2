/*
 * Shows a list of grammar lessons read from a bundled text asset and opens the chosen one in
 * GrammarDetailForm. onCreate reads the user's language first, because loadLessons uses it to pick
 * each lesson's subtitle. loadLessons then fills lessons, and setupAdapter wraps that list in
 * GrammarAdapter for the ListView. A row tap stores the lesson in selectedLesson, and
 * openLessonDetail passes its id and a title to the next screen. A banner ad is added only when
 * the hide-ads preference is 0, and it is destroyed with the activity.
 */
package com.ixtebex.frenchforkid.funnyui

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView
import app.base.BaseActivity
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import app.quiz.FontProvider
import app.quiz.ImageResIds
import app.quiz.LayoutResIds
import app.quiz.UserPreferences
import app.quiz.getAdSize
import app.quiz.getGrammarTitle
import app.quiz.getLanguageCodes
import app.quiz.initDatabase
import java.io.BufferedReader
import java.io.InputStream
import java.io.InputStreamReader

class GrammarForm : BaseActivity(), View.OnClickListener {
    private lateinit var lessonList: ListView
    private var adView: AdView? = null
    /**
     * Filled by loadLessons in file order and then handed to GrammarAdapter, so setupAdapter must
     * run after loadLessons.
     */
    private var lessons: ArrayList<GrammarLesson>? = null
    private var adapter: GrammarAdapter? = null
    /**
     * Set by the row click listener just before openLessonDetail reads it; null means no row has
     * been tapped yet.
     */
    private var selectedLesson: GrammarLesson? = null
    /**
     * Lazy, so the typeface is fetched once, when GrammarAdapter binds its first row, and every
     * row then shares it.
     */
    private val font by lazy { FontProvider.getTypeface("fonts/Dosis-Bold.ttf", this) }
    /**
     * Set in onCreate from UserPreferences; it picks subtitles in loadLessons and decides whether
     * subtitles are shown in rows and passed to the detail screen.
     */
    private var language = ""

    class GrammarLesson(val grammarID: String, val title: String, val subtitle: String)

    /**
     * Builds a banner AdView inside the ad container and requests an ad; the listener shows the
     * view when an ad loads and hides it on failure.
     */
    private fun loadBannerAd() {
        try {
            val layout = findViewById<View>(ImageResIds.adContainer) as LinearLayout
            adView = AdView(this)
            adView!!.adUnitId = "ca-app-pub-xxxxxxxxxxxxxxxx/xxxxxxxxxx"
            val adListener = object : AdListener() {
                override fun onAdLoaded() {
                    adView!!.visibility = View.VISIBLE
                }

                override fun onAdFailedToLoad(adError: LoadAdError) {
                    adView!!.visibility = View.GONE
                }
            }
            adView!!.setAdListener(adListener)
            adView!!.visibility = View.VISIBLE
            layout.addView(adView)
            val adRequest = AdRequest.Builder().build()
            // The ad size is set before loadAd is called, since the request uses the size the view
            // holds at that point.
            adView!!.adSize = getAdSize(this)
            adView!!.loadAd(adRequest)
        } catch (e: NoClassDefFoundError) {
            adView?.visibility = View.GONE
        } catch (e: Exception) {
            adView?.visibility = View.GONE
        }
    }

    private fun finishForm() {
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(LayoutResIds.formGrammar)

        initDatabase(this)

        // Read before loadLessons, which matches subtitle language codes against this value.
        language = UserPreferences.getLanguage(this)

        val titleView = findViewById<TextView>(ImageResIds.formTitle)
        titleView.typeface = FontProvider.getTypeface("fonts/Dosis-Bold.ttf", this)
        findViewById<TextView>(ImageResIds.formTitle).text = getGrammarTitle(language)

        val layoutAdMain = findViewById<LinearLayout>(ImageResIds.layoutAdMain)
        // INVISIBLE hides this layout but keeps its space in the screen layout.
        layoutAdMain.visibility = View.INVISIBLE

        val backButton = findViewById<ImageButton>(ImageResIds.backButton)
        backButton.setOnClickListener(this)

        val backLayout = findViewById<RelativeLayout>(ImageResIds.backLayout)
        backLayout.setOnClickListener(this)

        lessonList = findViewById(ImageResIds.grammarList)
        lessonList.setOnItemClickListener { parent, view, position, id ->
            selectedLesson = lessonList.getItemAtPosition(position) as GrammarLesson
            openLessonDetail()
        }

        // loadLessons must come first, because setupAdapter dereferences lessons with !!.
        loadLessons()
        setupAdapter()

        // The banner loads only when the stored hide-ads value is exactly 0.
        if (UserPreferences.getHideAds(this) == 0) {
            loadBannerAd()
        }
    }

    /**
     * Parses the lesson list asset line by line into lessons. The list is created before reading
     * starts. An exception then stops parsing but keeps the lessons added so far; for example, a
     * non-comment line without '|' makes parts[1] throw.
     */
    private fun loadLessons() {
        var stream: InputStream? = null
        try {
            lessons = ArrayList<GrammarLesson>()

            // Always read from the grammar_en folder; only the subtitle depends on the language.
            stream = this.assets.open("grammar_en/_grammar_list.txt")
            val reader = BufferedReader(InputStreamReader(stream))

            // Line format: id|title[|lang=subtitle^lang=subtitle...]; lines starting with "//" are skipped
            var line: String? = reader.readLine()
            while (line != null) {
                // Trimming first means indented comment lines and whitespace-only lines are
                // skipped too.
                val isComment = line.trim().startsWith("//")
                if (!isComment && line.trim().length > 0) {
                    val parts = line.split('|')
                    var title = parts[1]
                    var subtitle = ""
                    if (parts.size >= 3) {
                        val langParts = parts[2].split("^")
                        // Example: with language "es", the segment "fr=Les articles^es=Los
                        // articulos" gives "Los articulos". The match ignores case, the first
                        // matching code wins, and no match leaves the subtitle empty.
                        subtitle = langParts.firstNotNullOfOrNull {
                            val pair = it.split("=")
                            val code = pair[0].trim()
                            if (code.equals(language, ignoreCase = true)) pair[1].trim() else null
                        } ?: ""
                    }

                    val grammarId = parts[0]
                    // An id containing "_" gets four leading spaces on both title and subtitle, so
                    // it is drawn indented; for example, "3_1|Plurals" gives the title "
                    // Plurals".
                    val isAccordion = grammarId.contains("_")
                    if (isAccordion) {
                        title = "    " + parts[1]
                        subtitle = "    " + subtitle
                    }

                    lessons?.add(GrammarLesson(grammarId, title, subtitle))
                }

                line = reader.readLine()
            }

            reader.close()
        } catch (e: Exception) {
        } finally {
            stream?.close()
        }
    }

    private fun setupAdapter() {
        try {
            // If lessons is null, !! throws and the empty catch leaves the ListView without an
            // adapter.
            adapter = GrammarAdapter(this, LayoutResIds.rowGrammar, lessons!!)
            lessonList.adapter = adapter
        } catch (e: Exception) {
        }
    }

    /**
     * Builds the intent from selectedLesson and does nothing when no lesson is selected.
     */
    private fun openLessonDetail() {
        val lesson = selectedLesson ?: return
        val intent = Intent(this, GrammarDetailForm::class.java)
        intent.putExtra("grammar_id", lesson.grammarID)
        // Follows the same rule as the row subtitle visibility. When the language is in
        // getLanguageCodes, the subtitle is sent; otherwise the title is sent, which for an id
        // with "_" still carries its four leading spaces.
        val title = if (getLanguageCodes().contains(language)) lesson.subtitle else lesson.title
        intent.putExtra("grammar_title", title)
        startActivity(intent)
    }

    override fun onClick(v: View) {
        when (v.id) {
            ImageResIds.backButton -> finishForm()
            ImageResIds.backLayout -> finishForm()
        }
    }

    /**
     * The back press ends the activity the same way as the two back views.
     */
    override fun onBackPressed() {
        finishForm()
    }

    override fun onDestroy() {
        super.onDestroy()
        // adView is null when ads were hidden or creation failed, so only a banner that was
        // created gets destroyed.
        if (adView != null) {
            adView!!.destroy()
        }
    }

    private inner class GrammarAdapter(
        context: Context,
        layoutResId: Int,
        private val items: ArrayList<GrammarLesson>
    ) : ArrayAdapter<GrammarLesson>(context, layoutResId, items) {
        /**
         * Reuses convertView when given, so every property below is set again on each bind instead
         * of keeping values from a previous row.
         */
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            var view = convertView
            if (view == null) {
                val inflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                view = inflater.inflate(LayoutResIds.rowGrammar, null)
            }

            val lesson = items[position]

            // The row layout lookup may return null, so its background is set only when the view
            // is found.
            val rowLayout = view!!.findViewById<View>(ImageResIds.rowLayout)
            if (rowLayout != null) {
                rowLayout.setBackgroundColor(Color.WHITE)
            }

            val rowHighlight = view.findViewById<View>(ImageResIds.rowHighlight)
            rowHighlight.setBackgroundColor(Color.parseColor("#DFECEC"))

            val titleTextView = view.findViewById<TextView>(ImageResIds.titleText)
            titleTextView.text = lesson.title
            titleTextView.setTextColor(Color.rgb(80, 82, 82))
            titleTextView.typeface = font

            val subtitleTextView = view.findViewById<TextView>(ImageResIds.subtitleText)
            subtitleTextView.text = lesson.subtitle
            // Subtitles are hidden by default and shown only when the language is in
            // getLanguageCodes, matching the title choice in openLessonDetail.
            subtitleTextView.visibility = View.GONE

            if (getLanguageCodes().contains(language)) {
                subtitleTextView.visibility = View.VISIBLE
            }

            return view
        }
    }
}
