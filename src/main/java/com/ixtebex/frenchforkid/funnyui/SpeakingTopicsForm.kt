/*
 * Shows the French speaking topics two to a row, with an all-topics tab and a favorites tab held
 * in a ViewFlipper. Records come from the asset speaking.txt and are paired into rows; each star's
 * state comes from the SPEAKING_TOPICS favorites in the database. Tapping a topic plays its audio
 * and opens SpeakingPhrasesForm, sometimes after an interstitial ad. The search box rebuilds the
 * main list's adapter from rows whose titles match. The reload methods refill the same list
 * objects, so adapters built in onCreate stay valid, while selectedTopic and fromFavorites carry a
 * tap into the ad callbacks.
 */
package com.ixtebex.frenchforkid.funnyui

import app.base.BaseActivity
import app.base.Phrase
import app.base.TopicRecord
import app.quiz.DrawableResIds
import app.quiz.ImageResIds
import app.quiz.LayoutResIds
import app.quiz.ListKind
import app.quiz.UserPreferences
import app.quiz.getAdSize
import app.quiz.getCount
import app.quiz.getInstance
import app.quiz.initDatabase
import app.quiz.readLocalizedValuesOrDefault
import app.quiz.setCount
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.media.MediaPlayer
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.inputmethod.InputMethodManager
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.ViewFlipper
import androidx.core.widget.TextViewCompat
import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import java.io.BufferedReader
import java.io.InputStreamReader
import java.util.Locale

/**
 * Implements View.OnClickListener only for the back button and the two tab buttons; row taps and
 * star taps use the listener fields below.
 */
class SpeakingTopicsForm : BaseActivity(), View.OnClickListener {

    /**
     * One list row carrying two topics: the unprefixed fields describe the left half, and the
     * favorite* fields describe the right half. A right half whose favoriteId is still empty means
     * the row has only a left topic.
     */
    private class SpeakingTopic {
        var title: String = ""
        var id: String = ""
        var sectionKey: String? = null
        var favoriteTitle: String = ""
        var favoriteId: String = ""
        var favoriteSectionKey: String? = null
        /**
         * favorite drives the left star and inFavorites drives the right star; each is true when
         * that half's id is in the stored favorites.
         */
        var favorite: Boolean = false
        var inFavorites: Boolean = false
        var translations: Phrase? = null
        var favoriteTranslations: Phrase? = null
    }

    /**
     * Binds SpeakingTopic rows for both the all-topics list and the favorites list, because both
     * use the same row layout and the same click listeners.
     */
    private inner class TopicAdapter(
        context: Context,
        resource: Int,
        private val topics: ArrayList<SpeakingTopic>
    ) : ArrayAdapter<SpeakingTopic>(context, resource, topics) {

        /**
         * Uses the view-holder pattern. Listeners are attached only when a row is inflated, and
         * each bind stores the current SpeakingTopic in the tags so the shared listeners can tell
         * which topic was tapped.
         */
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val holder: ContentViewHolder
            val view: View

            if (convertView == null) {
                val inflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                view = inflater.inflate(LayoutResIds.rowSpeakingTopic, null)
                holder = ContentViewHolder()

                holder.titleAllView = view.findViewById(ImageResIds.txtTitleLeft)
                holder.rowAllLayout = view.findViewById(ImageResIds.relTopicLeft)
                // Left-half taps go to topicClickListener and right-half taps go to
                // favoriteClickListener; the two star buttons get their own toggles.
                holder.rowAllLayout?.setOnClickListener(topicClickListener)
                holder.titleFavView = view.findViewById(ImageResIds.txtTitleRight)
                holder.translationAllView = view.findViewById(ImageResIds.txtTranslationLeft)
                holder.translationFavView = view.findViewById(ImageResIds.txtTranslationRight)
                holder.rowFavLayout = view.findViewById(ImageResIds.relTopicRight)
                holder.rowFavLayout?.setOnClickListener(favoriteClickListener)
                holder.favoriteAllButton = view.findViewById(ImageResIds.btnFavoriteLeft)
                holder.favoriteAllButton?.setOnClickListener(toggleAllFavoriteListener)
                holder.favoriteFavButton = view.findViewById(ImageResIds.btnFavoriteRight)
                holder.favoriteFavButton?.setOnClickListener(toggleFavoriteListListener)

                view.tag = holder
            } else {
                view = convertView
                holder = view.tag as ContentViewHolder
            }

            // The tags must be reset on every bind, because a recycled row view would otherwise
            // still point at the topic it showed before.
            val data = topics.get(position)
            if (data != null) {
                holder.rowAllLayout!!.tag = data
                holder.rowFavLayout!!.tag = data
                holder.favoriteAllButton!!.tag = data
                holder.favoriteFavButton!!.tag = data

                holder.titleAllView!!.setText(data.title)
                holder.titleFavView!!.setText(data.favoriteTitle)
                // Auto-sizing shrinks titles from 22sp down to 1sp in 1sp steps and translations
                // from 16sp down, so long text fits the fixed cells.
                TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(holder.titleAllView!!, 1, 22, 1, TypedValue.COMPLEX_UNIT_SP)
                TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(holder.titleFavView!!, 1, 22, 1, TypedValue.COMPLEX_UNIT_SP)

                // Titles hold the French text, and this line shows it in the user's language; when
                // currentLang is "fr", getTranslation returns an empty string.
                holder.translationAllView!!.setText(getTranslation(currentLang, data.translations))
                holder.translationFavView!!.setText(getTranslation(currentLang, data.favoriteTranslations))
                TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(holder.translationAllView!!, 1, 16, 1, TypedValue.COMPLEX_UNIT_SP)
                TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(holder.translationFavView!!, 1, 16, 1, TypedValue.COMPLEX_UNIT_SP)

                // INVISIBLE rather than GONE keeps the left half at its usual width when a row has
                // no right-hand topic, as with the last row of an odd-sized list.
                holder.rowFavLayout!!.visibility = View.VISIBLE
                if (data.favoriteId == "") holder.rowFavLayout!!.visibility = View.INVISIBLE

                // Each star is set to off first and then turned on only if its flag is set, so a
                // recycled view never keeps the previous row's star.
                holder.favoriteAllButton!!.setImageResource(DrawableResIds.icFavoriteOff)
                if (data.favorite) holder.favoriteAllButton!!.setImageResource(DrawableResIds.icFavoriteOn)

                holder.favoriteFavButton!!.setImageResource(DrawableResIds.icFavoriteOff)
                if (data.inFavorites) holder.favoriteFavButton!!.setImageResource(DrawableResIds.icFavoriteOn)
            }

            return view
        }
    }

    private lateinit var lstList: ListView
    private lateinit var lstFavorites: ListView
    /**
     * These two lists are created once with isNew=true and afterwards cleared and refilled in
     * place, which lets the existing adapters just call notifyDataSetChanged.
     */
    private var allTopics: ArrayList<SpeakingTopic>? = null
    private var favoriteTopics: ArrayList<SpeakingTopic>? = null
    private var topicAdapter: TopicAdapter? = null
    private var favoriteAdapter: TopicAdapter? = null
    /**
     * True when the left half of a row was tapped and false for the right half; the interstitial
     * callbacks read it to choose between launchPhrases and launchFavoritePhrases.
     */
    private var fromFavorites: Boolean = false
    /**
     * Holds the tapped row until the interstitial closes or fails, since the phrases screen opens
     * only from those callbacks.
     */
    private var selectedTopic: SpeakingTopic? = null
    private var interstitialAd: InterstitialAd? = null
    private var adView: AdView? = null
    private var mediaPlayer: MediaPlayer? = null
    private lateinit var txtSearch: EditText
    private lateinit var viewFlipper: ViewFlipper
    private lateinit var btnAllTopics: Button
    private lateinit var btnFavoriteTopics: Button
    private lateinit var relEmptyFav: LinearLayout
    /**
     * Defaults to English until onCreate reads the stored language; it selects the translation
     * line shown in each row.
     */
    private var currentLang: String = "en"

    /**
     * Left-half tap: plays the topic's audio, then either opens its phrases directly or shows an
     * interstitial first. Navigation then waits for the ad callbacks.
     */
    private val topicClickListener = View.OnClickListener { view ->
        fromFavorites = true
        val clicked = view.tag as SpeakingTopic
        selectedTopic = clicked
        playTopicAudio(clicked.id)
        // With no loaded ad the counter is left alone and the topic opens straight away.
        if (interstitialAd != null) {
            // Ad pacing: a counter of 0 becomes 1 and shows an ad. Otherwise the counter goes up
            // by one and an ad shows when it reaches 5, after which it is reset to 1. Traced from
            // 0, taps 1, 5, 9 and so on show an ad, which is every fourth tap after the first.
            if (getCount() == 0) {
                setCount(getCount() + 1)
                showInterstitialThenOpen()
            } else {
                setCount(getCount() + 1)
                if (getCount() >= 5) {
                    setCount(1)
                    showInterstitialThenOpen()
                } else {
                    launchPhrases(clicked)
                }
            }
        } else {
            launchPhrases(clicked)
        }
    }

    /**
     * Same audio and ad pacing as topicClickListener, but for the right half of the row, so it
     * plays and opens favoriteId and favoriteTitle.
     */
    private val favoriteClickListener = View.OnClickListener { view ->
        fromFavorites = false
        val clicked = view.tag as SpeakingTopic
        selectedTopic = clicked
        playTopicAudio(clicked.favoriteId)
        if (interstitialAd != null) {
            if (getCount() == 0) {
                setCount(getCount() + 1)
                showInterstitialThenOpen()
            } else {
                setCount(getCount() + 1)
                if (getCount() >= 5) {
                    setCount(1)
                    showInterstitialThenOpen()
                } else {
                    launchFavoritePhrases(clicked)
                }
            }
        } else {
            launchFavoritePhrases(clicked)
        }
    }

    /**
     * Toggles the left topic's favorite state. The flag and icon change at once, and the database
     * write is skipped if getInstance() returns null. The favorites tab shows the change only
     * after it is reloaded.
     */
    private val toggleAllFavoriteListener = View.OnClickListener { view ->
        val clicked = view.tag as SpeakingTopic
        YoYo.with(Techniques.RubberBand)
            .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
            .interpolate(AccelerateDecelerateInterpolator())
            .delay(0L)
            .duration(700L)
            .repeat(0)
            .playOn(view)

        if (clicked.favorite) {
            clicked.favorite = false
            (view as ImageButton).setImageResource(DrawableResIds.icFavoriteOff)
            val db = getInstance()
            db?.removeFavorite(ListKind.SPEAKING_TOPICS, clicked.id)
        } else {
            clicked.favorite = true
            (view as ImageButton).setImageResource(DrawableResIds.icFavoriteOn)
            val db = getInstance()
            db?.addFavorite(ListKind.SPEAKING_TOPICS, clicked.id)
        }
    }

    /**
     * Right-half counterpart of toggleAllFavoriteListener, keyed on favoriteId and the inFavorites
     * flag.
     */
    private val toggleFavoriteListListener = View.OnClickListener { view ->
        val clicked = view.tag as SpeakingTopic
        YoYo.with(Techniques.RubberBand)
            .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
            .interpolate(AccelerateDecelerateInterpolator())
            .delay(0L)
            .duration(700L)
            .repeat(0)
            .playOn(view)

        if (clicked.inFavorites) {
            clicked.inFavorites = false
            (view as ImageButton).setImageResource(DrawableResIds.icFavoriteOff)
            val db = getInstance()
            db?.removeFavorite(ListKind.SPEAKING_TOPICS, clicked.favoriteId)
        } else {
            clicked.inFavorites = true
            (view as ImageButton).setImageResource(DrawableResIds.icFavoriteOn)
            val db = getInstance()
            db?.addFavorite(ListKind.SPEAKING_TOPICS, clicked.favoriteId)
        }
    }

    /**
     * Child 0 of the ViewFlipper is the all-topics list and child 1 is the favorites list; the
     * active tab's label is white and the other is light blue.
     */
    private fun showAllTab() {
        btnAllTopics.setTextColor(Color.parseColor("#FFFFFF"))
        btnFavoriteTopics.setTextColor(Color.parseColor("#A6E1F6"))
        viewFlipper.setDisplayedChild(0)
    }

    private fun showFavoritesTab() {
        btnAllTopics.setTextColor(Color.parseColor("#A6E1F6"))
        btnFavoriteTopics.setTextColor(Color.parseColor("#FFFFFF"))
        viewFlipper.setDisplayedChild(1)
    }

    /**
     * The phrases screen opens only from the dismiss or failed-to-show callbacks, so the user
     * reaches it after the ad. Both paths drop the used ad and start loading the next one.
     */
    private fun showInterstitialThenOpen() {
        interstitialAd?.setFullScreenContentCallback(object : FullScreenContentCallback() {
            override fun onAdDismissedFullScreenContent() {
                interstitialAd = null
                loadInterstitialAd()
                // selectedTopic was set by the click listener before this method ran, so the !!
                // holds on this path.
                if (fromFavorites) launchPhrases(selectedTopic!!) else launchFavoritePhrases(selectedTopic!!)
            }

            override fun onAdFailedToShowFullScreenContent(p0: AdError) {
                interstitialAd = null
                loadInterstitialAd()
                if (fromFavorites) launchPhrases(selectedTopic!!) else launchFavoritePhrases(selectedTopic!!)
            }

            // The shown ad can't be reused; nulling it here also makes further taps skip the
            // counter until loadInterstitialAd delivers a new one.
            override fun onAdShowedFullScreenContent() {
                interstitialAd = null
            }
        })
        interstitialAd?.show(this)
    }

    /**
     * SpeakingPhrasesForm receives the left topic's id under "topic_id" and its French title under
     * "title".
     */
    private fun launchPhrases(selected: SpeakingTopic) {
        val intent = Intent(this, SpeakingPhrasesForm::class.java)
        intent.putExtra("topic_id", selected.id)
        intent.putExtra("title", selected.title)
        startActivity(intent)
    }

    private fun launchFavoritePhrases(selected: SpeakingTopic) {
        val intent = Intent(this, SpeakingPhrasesForm::class.java)
        intent.putExtra("topic_id", selected.favoriteId)
        intent.putExtra("title", selected.favoriteTitle)
        startActivity(intent)
    }

    /**
     * Reads the whole asset into TopicRecords in file order. Lines that are blank or start with
     * "//" after trimming are skipped.
     */
    private fun parseTopics(context: Context, fileName: String): ArrayList<TopicRecord> {
        val items = ArrayList<TopicRecord>()

        var reader: BufferedReader? = null
        try {
            val input = context.assets.open(fileName)
            reader = BufferedReader(InputStreamReader(input))
            var lineData = reader.readLine()
            while (lineData != null) {
                if (!lineData.trim().startsWith("//") && lineData.trim().length > 0) {
                    // Expected layout: english|id|section followed by 28 fields of the form
                    // code=text, at indices 3 to 30 and in the fixed order below.
                    val parts = lineData.split("|")
                    val topicId = parts[1].trim()
                    val englishText = parts[0].trim()
                    val sectionKey = parts[2].trim()

                    val phrase = Phrase()
                    phrase.en = englishText
                    // Takes only the piece after the first "=", so "es=hola" gives "hola" and
                    // "es=a=b" gives "a". Split with limit 0 drops trailing empty pieces, so "es="
                    // leaves no piece at index 1 and throws.
                    phrase.es = Regex("=").split(parts[3].trim(), 0)[1].trim()
                    phrase.fr = Regex("=").split(parts[4].trim(), 0)[1].trim()
                    phrase.pt = Regex("=").split(parts[5].trim(), 0)[1].trim()
                    phrase.de = Regex("=").split(parts[6].trim(), 0)[1].trim()
                    phrase.ar = Regex("=").split(parts[7].trim(), 0)[1].trim()
                    phrase.tr = Regex("=").split(parts[8].trim(), 0)[1].trim()
                    phrase.vi = Regex("=").split(parts[9].trim(), 0)[1].trim()
                    phrase.hi = Regex("=").split(parts[10].trim(), 0)[1].trim()
                    phrase.it = Regex("=").split(parts[11].trim(), 0)[1].trim()
                    phrase.nl = Regex("=").split(parts[12].trim(), 0)[1].trim()
                    phrase.id = Regex("=").split(parts[13].trim(), 0)[1].trim()
                    phrase.ja = Regex("=").split(parts[14].trim(), 0)[1].trim()
                    phrase.ru = Regex("=").split(parts[15].trim(), 0)[1].trim()
                    phrase.ko = Regex("=").split(parts[16].trim(), 0)[1].trim()
                    phrase.sv = Regex("=").split(parts[17].trim(), 0)[1].trim()
                    phrase.fi = Regex("=").split(parts[18].trim(), 0)[1].trim()
                    phrase.ro = Regex("=").split(parts[19].trim(), 0)[1].trim()
                    phrase.th = Regex("=").split(parts[20].trim(), 0)[1].trim()
                    phrase.bn = Regex("=").split(parts[21].trim(), 0)[1].trim()
                    phrase.ms = Regex("=").split(parts[22].trim(), 0)[1].trim()
                    phrase.nb = Regex("=").split(parts[23].trim(), 0)[1].trim()
                    phrase.cs = Regex("=").split(parts[24].trim(), 0)[1].trim()
                    phrase.gr = Regex("=").split(parts[25].trim(), 0)[1].trim()
                    phrase.da = Regex("=").split(parts[26].trim(), 0)[1].trim()
                    phrase.uk = Regex("=").split(parts[27].trim(), 0)[1].trim()
                    phrase.hu = Regex("=").split(parts[28].trim(), 0)[1].trim()
                    phrase.po = Regex("=").split(parts[29].trim(), 0)[1].trim()
                    phrase.cns = Regex("=").split(parts[30].trim(), 0)[1].trim()

                    // TopicRecord gets the English text as its first value and the full Phrase;
                    // callers take the French title from phrase.fr.
                    items.add(TopicRecord(englishText, topicId, sectionKey, phrase))
                }
                lineData = reader.readLine()
            }
            reader.close()
            input.close()
        } catch (_: Exception) {
            // Any malformed line, or a missing asset, lands here. Parsing stops, and the records
            // read so far are returned.
            reader?.close()
        }

        return items
    }

    /**
     * Same parsing rules as parseTopics, but keeps only records whose id is in favoriteIds. A
     * malformed line still ends the whole read, even if it comes before a favorite.
     */
    private fun parseFavoriteTopics(
        context: Context,
        fileName: String,
        favoriteIds: ArrayList<String>
    ): ArrayList<TopicRecord> {
        val items = ArrayList<TopicRecord>()

        var reader: BufferedReader? = null
        try {
            val input = context.assets.open(fileName)
            reader = BufferedReader(InputStreamReader(input))
            var lineData = reader.readLine()
            while (lineData != null) {
                if (!lineData.trim().startsWith("//") && lineData.trim().length > 0) {
                    val parts = lineData.split("|")
                    val topicId = parts[1].trim()
                    val englishText = parts[0].trim()
                    val sectionKey = parts[2].trim()

                    val phrase = Phrase()
                    phrase.en = englishText
                    phrase.es = Regex("=").split(parts[3].trim(), 0)[1].trim()
                    phrase.fr = Regex("=").split(parts[4].trim(), 0)[1].trim()
                    phrase.pt = Regex("=").split(parts[5].trim(), 0)[1].trim()
                    phrase.de = Regex("=").split(parts[6].trim(), 0)[1].trim()
                    phrase.ar = Regex("=").split(parts[7].trim(), 0)[1].trim()
                    phrase.tr = Regex("=").split(parts[8].trim(), 0)[1].trim()
                    phrase.vi = Regex("=").split(parts[9].trim(), 0)[1].trim()
                    phrase.hi = Regex("=").split(parts[10].trim(), 0)[1].trim()
                    phrase.it = Regex("=").split(parts[11].trim(), 0)[1].trim()
                    phrase.nl = Regex("=").split(parts[12].trim(), 0)[1].trim()
                    phrase.id = Regex("=").split(parts[13].trim(), 0)[1].trim()
                    phrase.ja = Regex("=").split(parts[14].trim(), 0)[1].trim()
                    phrase.ru = Regex("=").split(parts[15].trim(), 0)[1].trim()
                    phrase.ko = Regex("=").split(parts[16].trim(), 0)[1].trim()
                    phrase.sv = Regex("=").split(parts[17].trim(), 0)[1].trim()
                    phrase.fi = Regex("=").split(parts[18].trim(), 0)[1].trim()
                    phrase.ro = Regex("=").split(parts[19].trim(), 0)[1].trim()
                    phrase.th = Regex("=").split(parts[20].trim(), 0)[1].trim()
                    phrase.bn = Regex("=").split(parts[21].trim(), 0)[1].trim()
                    phrase.ms = Regex("=").split(parts[22].trim(), 0)[1].trim()
                    phrase.nb = Regex("=").split(parts[23].trim(), 0)[1].trim()
                    phrase.cs = Regex("=").split(parts[24].trim(), 0)[1].trim()
                    phrase.gr = Regex("=").split(parts[25].trim(), 0)[1].trim()
                    phrase.da = Regex("=").split(parts[26].trim(), 0)[1].trim()
                    phrase.uk = Regex("=").split(parts[27].trim(), 0)[1].trim()
                    phrase.hu = Regex("=").split(parts[28].trim(), 0)[1].trim()
                    phrase.po = Regex("=").split(parts[29].trim(), 0)[1].trim()
                    phrase.cns = Regex("=").split(parts[30].trim(), 0)[1].trim()

                    // Filtering happens after the full line is parsed, so a non-favorite line must
                    // still be well formed for later favorites to be read.
                    if (favoriteIds.contains(topicId)) {
                        items.add(TopicRecord(englishText, topicId, sectionKey, phrase))
                    }
                }
                lineData = reader.readLine()
            }
            reader.close()
            input.close()
        } catch (_: Exception) {
            reader?.close()
        }

        return items
    }

    /**
     * Loads one interstitial asynchronously. Until onAdLoaded fires, interstitialAd stays null and
     * topic taps open directly.
     */
    private fun loadInterstitialAd() {
        try {
            val adRequest = AdRequest.Builder().build()
            InterstitialAd.load(
                this,
                "YOUR_INTERSTITIAL_AD_UNIT_ID",
                adRequest,
                object : InterstitialAdLoadCallback() {
                    override fun onAdLoaded(ad: InterstitialAd) {
                        interstitialAd = ad
                    }

                    override fun onAdFailedToLoad(adError: LoadAdError) {
                        interstitialAd = null
                    }
                })
        } catch (_: NoClassDefFoundError) {
        } catch (_: Exception) {
        }
    }

    /**
     * Builds the banner in code and adds it to adContainer. The banner is shown on a successful
     * load and removed from layout on failure or when the ads classes are missing.
     */
    private fun setupBannerAd() {
        try {
            val adContainer = findViewById<View>(ImageResIds.adContainer) as LinearLayout
            adView = AdView(this)
            adView?.setAdUnitId("YOUR_BANNER_AD_UNIT_ID")
            adView?.setAdListener(object : AdListener() {
                override fun onAdLoaded() {
                    adView!!.setVisibility(View.VISIBLE)
                }

                override fun onAdFailedToLoad(adError: LoadAdError) {
                    adView!!.setVisibility(View.GONE)
                }
            })
            adView?.setVisibility(View.VISIBLE)
            adContainer.addView(adView)
            val adRequest = AdRequest.Builder().build()
            // The ad size and unit ID have to be set on an AdView before loadAd is called.
            adView?.setAdSize(getAdSize(this))
            adView?.loadAd(adRequest)
        } catch (_: NoClassDefFoundError) {
            adView?.setVisibility(View.GONE)
        } catch (_: Exception) {
            adView?.setVisibility(View.GONE)
        }
    }

    /**
     * Rebuilds allTopics from speaking.txt. With isNew=false the existing list object is reused,
     * so an adapter already holding it sees the new rows after notifyDataSetChanged.
     */
    private fun reloadAllTopics(isNew: Boolean) {
        try {
            val topicRecords = parseTopics(this, "speaking.txt")
            val db = getInstance()!!
            val favoriteIds = db.getFavorites(ListKind.SPEAKING_TOPICS)

            // getInstance() is dereferenced before this line, so if it yields null the list is
            // never assigned; onCreate's allTopics!! then throws.
            if (isNew || allTopics == null) allTopics = ArrayList()
            allTopics!!.clear()

            // Each row holds two topics: one record fills the left side, the next one the right side
            var current = SpeakingTopic()
            var i = 0
            while (i < topicRecords.size) {
                val record = topicRecords[i]
                // A record goes to the left half while the current row has no id. This relies on
                // non-empty ids: a record with an empty id would be overwritten by the next
                // record.
                if (current.id == "") {
                    current.id = record.id
                    // With a null phrase the safe call yields the string "null" as the title.
                    current.title = record.phrase?.fr.toString()
                    current.sectionKey = record.sectionKey
                    current.translations = record.phrase
                    current.favorite = favoriteIds.contains(record.id)
                    // A leftover single record is added only when it is the last one. For example,
                    // 5 records give rows (r0,r1), (r2,r3) and (r4 alone), and the lone row's
                    // right half is hidden by the adapter.
                    if (i == topicRecords.size - 1) allTopics!!.add(current)
                } else {
                    current.favoriteId = record.id
                    current.favoriteTitle = record.phrase?.fr.toString()
                    current.favoriteSectionKey = record.sectionKey
                    current.favoriteTranslations = record.phrase
                    current.inFavorites = favoriteIds.contains(record.id)
                    allTopics!!.add(current)
                    current = SpeakingTopic()
                }
                i++
            }
        } catch (_: Exception) {
        }
    }

    /**
     * Builds the favorites rows with the same pairing as reloadAllTopics, but only from favorite
     * records. Both stars in every row start on, because each record passed the favoriteIds
     * filter.
     */
    private fun reloadFavoriteTopics(isNew: Boolean) {
        try {
            val db = getInstance()!!
            val favoriteIds = db.getFavorites(ListKind.SPEAKING_TOPICS)
            val topicRecords = parseFavoriteTopics(this, "speaking.txt", favoriteIds)

            // Shows the empty-favorites message only when no favorite records were parsed.
            relEmptyFav.visibility = View.INVISIBLE
            if (topicRecords.size == 0) relEmptyFav.visibility = View.VISIBLE

            if (isNew || favoriteTopics == null) favoriteTopics = ArrayList()
            favoriteTopics!!.clear()

            // Each row holds two topics: one record fills the left side, the next one the right side
            var current = SpeakingTopic()
            var i = 0
            while (i < topicRecords.size) {
                val record = topicRecords[i]
                if (current.id == "") {
                    current.id = record.id
                    // Unlike reloadAllTopics, a null phrase here throws, and the catch then leaves
                    // the rest of the list unfilled.
                    current.title = record.phrase!!.fr
                    current.sectionKey = record.sectionKey
                    current.translations = record.phrase
                    current.favorite = favoriteIds.contains(record.id)
                    if (i == topicRecords.size - 1) favoriteTopics!!.add(current)
                } else {
                    current.favoriteId = record.id
                    current.favoriteTitle = record.phrase!!.fr
                    current.favoriteSectionKey = record.sectionKey
                    current.favoriteTranslations = record.phrase
                    current.inFavorites = favoriteIds.contains(record.id)
                    favoriteTopics!!.add(current)
                    current = SpeakingTopic()
                }
                i++
            }
        } catch (_: Exception) {
        }
    }

    /**
     * Plays database/speaking_audios/<id>.mp3 from assets. A missing file or a player error is
     * swallowed, so the tap still navigates without sound.
     */
    private fun playTopicAudio(topicId: String) {
        try {
            // Releasing the previous player first means a fast second tap stops the earlier clip
            // instead of overlapping it.
            mediaPlayer?.release()
            mediaPlayer = MediaPlayer()
            // prepareAsync returns at once, and playback starts only in the prepared callback; the
            // player is released when the clip ends.
            mediaPlayer?.setOnCompletionListener { it.release() }
            mediaPlayer?.setOnPreparedListener { it.start() }
            val afd = assets.openFd("database/speaking_audios/$topicId.mp3")
            mediaPlayer?.setDataSource(afd.fileDescriptor, afd.startOffset, afd.length)
            afd.close()
            mediaPlayer?.prepareAsync()
        } catch (_: Exception) {
        }
    }

    /**
     * Filters allTopics by the trimmed keyword, matched case-insensitively in the default locale
     * against either title of a row. Whole rows are returned, so a row stays complete when only
     * one of its two topics matches.
     */
    private fun searchTopics(keyword: String): ArrayList<SpeakingTopic> {
        var start = 0
        var end = keyword.length - 1
        var started = false
        var ended = false

        // Trims characters with codes up to 32 from both ends. The front is scanned first, then
        // the back. For example, "  ab " ends with start=2 and end=3.
        while (start <= end) {
            val isBlankChar = keyword[if (!started) start else end].code <= 32
            if (!started) {
                if (!isBlankChar) started = true else start++
            } else {
                if (!isBlankChar) ended = true else end--
            }
            if (started && ended) break
        }

        // An all-blank keyword leaves start at the length and end one less, so this gives an empty
        // string, just as an empty keyword does.
        val trimmed = keyword.subSequence(start, end + 1).toString()
        // Returns the allTopics list itself rather than a copy when there is nothing to match.
        if (trimmed == "") return allTopics!!

        val topics = ArrayList<SpeakingTopic>()
        for (topic in allTopics!!) {
            if (topic.title.lowercase(Locale.getDefault()).contains(trimmed.lowercase(Locale.getDefault())) ||
                topic.favoriteTitle.lowercase(Locale.getDefault()).contains(trimmed.lowercase(Locale.getDefault()))
            ) {
                topics.add(topic)
            }
        }
        return topics
    }

    /**
     * Swaps in a new adapter instead of updating the old one, so topicAdapter afterwards refers to
     * whichever list was last shown.
     */
    private fun refreshList(filterBySearch: Boolean, keyword: String) {
        topicAdapter = if (filterBySearch) {
            TopicAdapter(this, LayoutResIds.rowSpeakingTopic, searchTopics(keyword))
        } else {
            TopicAdapter(this, LayoutResIds.rowSpeakingTopic, allTopics!!)
        }
        lstList.adapter = topicAdapter
    }

    /**
     * Labels are read in the order of the keys given, so index 0 is the search hint, 1 and 2 are
     * the tab labels and 3 is the empty-favorites message.
     */
    private fun applyLocalizedStrings() {
        val labels = readLocalizedValuesOrDefault(
            this,
            "localization/speakingtopics.txt",
            currentLang,
            arrayListOf("search_hint", "all_topics", "favorites", "empty_message"),
            arrayListOf(
                "Search topics",
                "All Topics",
                "Favorites",
                "Your favorite topics will be displayed here."
            )
        )
        txtSearch.hint = labels[0]
        btnAllTopics.text = labels[1]
        btnFavoriteTopics.text = labels[2]
        (findViewById<android.view.View>(ImageResIds.txtEmptyMessage) as TextView).text = labels[3]
    }

    /**
     * Returns the text for the given language code. A null phrase or an unlisted code gives an
     * empty string, so a row just shows a blank translation line.
     */
    fun getTranslation(userLangID: String, phrase: Phrase?): String {
        var value = ""
        if (phrase == null) return value

        when (userLangID) {
            "ar" -> value = phrase.ar
            "bn" -> value = phrase.bn
            "cns" -> value = phrase.cns
            "cs" -> value = phrase.cs
            "da" -> value = phrase.da
            "nl" -> value = phrase.nl
            "en" -> value = phrase.en
            "fi" -> value = phrase.fi
            // French gets no translation line
            "fr" -> {}
            "de" -> value = phrase.de
            "gr" -> value = phrase.gr
            "hi" -> value = phrase.hi
            "hu" -> value = phrase.hu
            "id" -> value = phrase.id
            "it" -> value = phrase.it
            "ja" -> value = phrase.ja
            "ko" -> value = phrase.ko
            "ms" -> value = phrase.ms
            "nb" -> value = phrase.nb
            "po" -> value = phrase.po
            "pt" -> value = phrase.pt
            "ro" -> value = phrase.ro
            "ru" -> value = phrase.ru
            "es" -> value = phrase.es
            "sv" -> value = phrase.sv
            "th" -> value = phrase.th
            "tr" -> value = phrase.tr
            "uk" -> value = phrase.uk
            "vi" -> value = phrase.vi
        }
        return value
    }

    /**
     * Each tab reloads its list in place (isNew=false) and notifies its adapter. The search box is
     * visible only on the all-topics tab, since search filters only that list.
     */
    override fun onClick(view: View) {
        val id = view.id
        if (id == ImageResIds.btnBack) {
            finish()
        } else if (id == ImageResIds.btnAllTopics) {
            showAllTab()
            reloadAllTopics(false)
            topicAdapter!!.notifyDataSetChanged()
            txtSearch.visibility = View.VISIBLE
        } else if (id == ImageResIds.btnFavoriteTopics) {
            showFavoritesTab()
            reloadFavoriteTopics(false)
            favoriteAdapter!!.notifyDataSetChanged()
            txtSearch.visibility = View.INVISIBLE
        }
    }

    /**
     * Order matters: the database is set up and the views are looked up before the reloads, since
     * the reloads use getInstance() and relEmptyFav. The lists must exist before the adapters wrap
     * them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(LayoutResIds.activitySpeakingTopics)
        initDatabase(this)
        currentLang = UserPreferences.getLanguage(this)

        lstList = findViewById(ImageResIds.lstList)
        lstFavorites = findViewById(ImageResIds.lstFavorites)
        txtSearch = findViewById(ImageResIds.txtSearch)
        viewFlipper = findViewById(ImageResIds.viewFlipper)
        btnAllTopics = findViewById(ImageResIds.btnAllTopics)
        btnFavoriteTopics = findViewById(ImageResIds.btnFavoriteTopics)
        relEmptyFav = findViewById(ImageResIds.relEmptyFav)

        relEmptyFav.visibility = View.INVISIBLE
        findViewById<View>(ImageResIds.btnBack).setOnClickListener(this)
        findViewById<View>(ImageResIds.btnAllTopics).setOnClickListener(this)
        findViewById<View>(ImageResIds.btnFavoriteTopics).setOnClickListener(this)

        txtSearch.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {}

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // Each change rebuilds the main list: non-empty text filters it, and clearing the
                // box restores the full list.
                if (s.length != 0) refreshList(true, s.toString()) else refreshList(false, "")
            }
        })

        // Hides the soft keyboard as soon as the list is touched.
        lstList.setOnTouchListener { v, _ ->
            try {
                val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(v.windowToken, 0)
            } catch (_: Exception) {
            }
            // Returning false leaves the touch unconsumed, so the list still scrolls and rows
            // still receive clicks.
            false
        }

        // Both lists are filled at start-up, so switching tabs later only has to refresh them.
        showAllTab()
        reloadAllTopics(true)
        reloadFavoriteTopics(true)

        // Both adapters hold the lists created above, which the tab reloads refill in place.
        topicAdapter = TopicAdapter(this, LayoutResIds.rowSpeakingTopic, allTopics!!)
        lstList.adapter = topicAdapter

        favoriteAdapter = TopicAdapter(this, LayoutResIds.rowSpeakingTopic, favoriteTopics!!)
        lstFavorites.adapter = favoriteAdapter

        applyLocalizedStrings()

        YoYo.with(Techniques.Wobble)
            .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
            .interpolate(AccelerateDecelerateInterpolator())
            .delay(0L)
            .duration(700L)
            .repeat(YoYo.INFINITE)
            .playOn(findViewById<View>(ImageResIds.imgAnimated))

        // A stored value of 0 means ads are shown; otherwise no banner is built and interstitialAd
        // stays null, so taps always open directly.
        if (UserPreferences.getHideAds(this) == 0) {
            setupBannerAd()
            loadInterstitialAd()
        }
    }

    /**
     * Caches the row's views: the *All fields are the left-side views and the *Fav fields are the
     * right-side views, found by the Left and Right ids in getView.
     */
    private class ContentViewHolder {
        var titleAllView: TextView? = null
        var rowAllLayout: RelativeLayout? = null
        var titleFavView: TextView? = null
        var translationAllView: TextView? = null
        var translationFavView: TextView? = null
        var rowFavLayout: RelativeLayout? = null
        var favoriteAllButton: ImageButton? = null
        var favoriteFavButton: ImageButton? = null
    }
}
