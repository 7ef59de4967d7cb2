/*
 * Shows a list of phrases for one topic, read from an asset file, and lets the user hear a remote
 * sample, record their own attempt into the app's external files folder and play it back. onCreate
 * binds the views, reads the topic id from the intent and fills the list through readPhrases and
 * ContentAdapter. Tapping a data row stores it in selectedPhrase and slides in the detail panel,
 * whose buttons all act on that phrase through onClick. The flags sampleLoading, recording and
 * playingRecording, together with the nullable player and recorder fields, hold the audio state
 * shared by onClick, the media callbacks and onDestroy. A recording and its playback share one
 * path built from topicId and the phrase id, so the panel's play icon reflects whether that file
 * exists.
 */
package com.ixtebex.frenchforkid.funnyui

import app.base.BaseActivity
import app.base.Phrase
import app.quiz.DrawableRes
import app.quiz.ImageResIds
import app.quiz.LayoutResIds
import app.quiz.UserPreferences
import app.quiz.getAdSize
import app.quiz.hasPermissions
import androidx.core.app.ActivityCompat
import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import android.Manifest
import android.animation.Animator
import android.content.Context
import android.graphics.Color
import android.media.AudioAttributes
import android.media.MediaPlayer
import android.media.MediaRecorder
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.ArrayAdapter
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView
import java.io.BufferedReader
import java.io.File
import java.io.InputStreamReader

/**
 * The activity is its own click listener, so onCreate registers it on every button and on the
 * loading banner, and onClick tells them apart by view id.
 */
class SpeakingPhrasesForm : BaseActivity(), View.OnClickListener {

    private lateinit var lstList: ListView
    /**
     * Null until loadPhrases runs, and also null when readPhrases fails; entries include header
     * rows whose phraseID is empty.
     */
    private var phrases: ArrayList<SpeakingPhrase>? = null
    /**
     * Taken from the intent's "topic_id" extra; it names the asset file, the remote sample folder
     * and file, and the recording file.
     */
    private var topicId: String? = null

    private var adapter: ContentAdapter? = null
    private var adView: AdView? = null

    private lateinit var relLoading: RelativeLayout
    private lateinit var txtLoading: TextView
    private lateinit var relSpeakingDetail: RelativeLayout
    private lateinit var btnPlaySampleAudio: ImageButton
    private lateinit var btnRecord: ImageButton
    private lateinit var btnPlayRecording: ImageButton
    private lateinit var txtPhrase: TextView

    /**
     * Set only by onRowClicked; the sample, record and play-recording buttons all read it, and
     * they are reached only after a row has been tapped.
     */
    private var selectedPhrase: SpeakingPhrase? = null
    private var samplePlayer: MediaPlayer? = null
    private var recorder: MediaRecorder? = null
    private var recordingPlayer: MediaPlayer? = null

    /**
     * recording is true only between a successful startRecording and the next stop;
     * playingRecording drives the play-recording toggle; sampleLoading blocks a second sample
     * until the first finishes, fails or is cancelled.
     */
    private var recording = false
    private var playingRecording = false
    private var sampleLoading = false
    /**
     * Row index of the last sample started, used to clear that row's highlight when the loading
     * banner is tapped.
     */
    private var currentPosition = 0
    /**
     * Language code from UserPreferences, passed to getTranslation for the second line of each
     * row.
     */
    private var languageCode = ""

    /**
     * One listener shared by every inflated row; it reads the row's SpeakingPhrase from the view
     * tag set in getView.
     */
    private val rowClickListener = View.OnClickListener { v -> onRowClicked(v) }

    /**
     * Asks for microphone access only when it is not yet granted; startRecording checks again on
     * each record tap, so a later grant is picked up on the next tap.
     */
    private fun requestRecordPermission() {
        val needed = arrayOf(Manifest.permission.RECORD_AUDIO)
        if (!hasPermissions(this, *needed)) {
            ActivityCompat.requestPermissions(this, needed, 1)
        }
    }

    /**
     * Builds a banner AdView inside the ad container; its listener shows it on load and hides it
     * on failure. NoClassDefFoundError is an Error, not an Exception, so it needs its own catch
     * for when the ads classes cannot be loaded at runtime; either catch hides the view if it was
     * already created.
     */
    private fun loadBannerAd() {
        try {
            val adContainer = findViewById<View>(ImageResIds.adContainer) as LinearLayout
            val view = AdView(this)
            adView = view
            view.adUnitId = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX"
            view.adListener = object : AdListener() {
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    adView!!.setVisibility(View.GONE)
                }

                override fun onAdLoaded() {
                    adView!!.setVisibility(View.VISIBLE)
                }
            }
            view.setVisibility(View.VISIBLE)
            adContainer.addView(view)
            val adRequest = AdRequest.Builder().build()
            view.setAdSize(getAdSize(this))
            view.loadAd(adRequest)
        } catch (e: NoClassDefFoundError) {
            adView?.setVisibility(View.GONE)
        } catch (e: Exception) {
            adView?.setVisibility(View.GONE)
        }

    }

    /**
     * Reads the topic's asset file, e.g. topicId "greet" gives "speaking/greet.txt", and binds the
     * rows to the list.
     */
    private fun loadPhrases() {
        phrases = readPhrases(this, "speaking/" + topicId + ".txt")
        adapter = ContentAdapter(this, LayoutResIds.phraseRowLayout, phrases!!)
        lstList.setAdapter(adapter)
    }

    /**
     * Callbacks for the close slide: showDetail keeps the panel visible while it slides out, and
     * hideDetail makes it INVISIBLE at the end, which is the state onRowClicked checks before
     * bouncing it back in.
     */
    private fun showDetail(animset: Animator) {
        relSpeakingDetail.setVisibility(View.VISIBLE)
    }

    private fun hideDetail(animset: Animator) {
        relSpeakingDetail.setVisibility(View.INVISIBLE)
    }

    /**
     * Completion resets the toggle to the play icon and frees the player, so the next tap builds a
     * fresh one.
     */
    private fun onRecordingPlaybackCompleted(mp: MediaPlayer) {
        playingRecording = false
        btnPlayRecording.setImageResource(DrawableRes.playIcon)
        recordingPlayer?.let { it.release(); recordingPlayer = null }
    }

    /**
     * Runs when prepareAsync finishes; only now does playback start and the button switch to the
     * pause icon.
     */
    private fun onRecordingPrepared(mp: MediaPlayer) {
        playingRecording = true
        btnPlayRecording.setImageResource(DrawableRes.pauseIcon)
        recordingPlayer?.start()
    }

    /**
     * Shows the tapped phrase's French text and picks the play-recording icon by whether a
     * recording exists, e.g. topic "greet" and phrase id "3" check .../speaking_rec/greet_3.3gp.
     * The bounce-in runs only when the panel is INVISIBLE; if it is already open, only its content
     * changes.
     */
    private fun onRowClicked(view: View) {
        // The tag is set only on visible data rows, whose detail is non-null, so the detail
        // dereference holds for any row that can be tapped.
        selectedPhrase = view.getTag() as SpeakingPhrase
        val detail = selectedPhrase!!.detail!!
        txtPhrase.setText(detail.french)
        val path = getExternalFilesDir(null)!!.absolutePath +
                "/speaking_rec/" + topicId + "_" + selectedPhrase!!.phraseID + ".3gp"
        val icon = if (File(path).exists()) DrawableRes.playIcon else DrawableRes.noRecordingIcon
        btnPlayRecording.setImageResource(icon)
        playingRecording = false
        if (relSpeakingDetail.visibility == View.INVISIBLE) {
            YoYo.with(Techniques.BounceInUp)
                .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                .interpolate(AccelerateDecelerateInterpolator())
                .delay(0)
                .duration(400)
                .repeat(0)
                .onStart { animset -> showRowDetail(animset) }
                .playOn(relSpeakingDetail)
        }
    }

    /**
     * Start callback of the bounce-in; making the panel visible at the start lets the animation be
     * seen.
     */
    private fun showRowDetail(animset: Animator) {
        relSpeakingDetail.setVisibility(View.VISIBLE)
    }

    /**
     * Streams a sample from a remote URL built from topicId and filename, e.g. "greet.3.mp3" under
     * the "greet" folder. The sampleLoading guard drops taps while a sample is loading or playing.
     * The row at position is flagged isLoading so getView highlights it, and the banner stays
     * shown until completion, an error or a tap on it. Any exception during setup undoes the flag,
     * the highlight and the banner.
     */
    private fun playSample(filename: String, position: Int) {
        try {
            if (sampleLoading) return
            sampleLoading = true
            currentPosition = position
            txtLoading.setText("Loading...")
            relLoading.setBackgroundColor(Color.parseColor("#185CE4"))
            relLoading.setVisibility(View.VISIBLE)
            phrases!![position].isLoading = true
            adapter!!.notifyDataSetChanged()
            samplePlayer = MediaPlayer()
            samplePlayer!!.setAudioAttributes(
                AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .build()
            )
            val headers = HashMap<String, String>()
            headers["User-Agent"] = "Mozilla/5.0"
            val uri = Uri.parse("https://media.example/speaking_french/" + topicId + "/" + filename)
            // setDataSource(Context, Uri, Map) is called reflectively to pass the request headers
            samplePlayer!!.javaClass.getMethod("setDataSource", Context::class.java, Uri::class.java, MutableMap::class.java)
                .invoke(samplePlayer, this, uri, headers)
            samplePlayer!!.setOnPreparedListener { mp -> onSamplePrepared(mp) }
            // Preparation is asynchronous; onSamplePrepared starts playback and switches the
            // banner from its loading text to its playing text.
            samplePlayer!!.prepareAsync()
            samplePlayer!!.setOnCompletionListener { mp -> onSampleCompleted(position, mp) }
            samplePlayer!!.setOnErrorListener { mp, what, extra -> onSampleError(position, mp, what, extra) }
        } catch (e: Exception) {
            sampleLoading = false
            phrases!![position].isLoading = false
            adapter!!.notifyDataSetChanged()
            relLoading.setVisibility(View.INVISIBLE)
        }
    }

    private fun onSamplePrepared(mp: MediaPlayer) {
        txtLoading.setText("Playing...")
        relLoading.setBackgroundColor(Color.parseColor("#0EBF29"))
        mp.start()
    }

    /**
     * Normal end of a sample: releases the player, clears sampleLoading so another sample can
     * start, and removes the row highlight and the banner.
     */
    private fun onSampleCompleted(position: Int, mediaPlayer: MediaPlayer) {
        sampleLoading = false
        mediaPlayer.release()
        samplePlayer = null
        phrases!![position].isLoading = false
        adapter!!.notifyDataSetChanged()
        relLoading.setVisibility(View.INVISIBLE)
    }

    /**
     * Same cleanup as completion, but the banner stays visible in its error color with the what
     * code until the user taps it. Returning true marks the error as handled, so MediaPlayer does
     * not go on to call the completion listener.
     */
    private fun onSampleError(position: Int, mp: MediaPlayer, what: Int, extra: Int): Boolean {
        sampleLoading = false
        mp.release()
        samplePlayer = null
        phrases!![position].isLoading = false
        adapter!!.notifyDataSetChanged()
        relLoading.setBackgroundColor(Color.parseColor("#D62E59"))
        relLoading.setVisibility(View.VISIBLE)
        txtLoading.setText("Error (Code " + what + ")")
        return true
    }

    /**
     * Without microphone permission it only asks for it and returns, leaving recording false, and
     * onClick then returns without changing the icon. Otherwise it records AAC in a 3GP container
     * to the same per-phrase path the play button reads. The speaking_rec folder is created first
     * so the output file has a directory to be written into.
     */
    private fun startRecording() {
        if (!hasPermissions(this, Manifest.permission.RECORD_AUDIO)) {
            requestRecordPermission()
            return
        }

        val newRecorder = MediaRecorder()
        newRecorder.setAudioSource(MediaRecorder.AudioSource.MIC)
        newRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP)
        newRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC)

        File(getExternalFilesDir(null), "speaking_rec").mkdirs()
        val file = getExternalFilesDir(null)!!.absolutePath + "/speaking_rec/" + topicId + "_" + selectedPhrase!!.phraseID + ".3gp"
        newRecorder.setOutputFile(file)
        // prepare and start may throw. The recorder is then released, onClick catches the
        // exception and resets the button, and the recorder field is set only after a
        // successful start.
        try {
            newRecorder.prepare()
            newRecorder.start()
        } catch (e: Exception) {
            newRecorder.release()
            throw e
        }
        recorder = newRecorder
        recording = true
        btnRecord.setImageResource(DrawableRes.stopIcon)
    }

    /**
     * With no active recorder it does nothing, so onDestroy can call it unconditionally. release
     * and clearing the field run in finally, so the recorder is freed even when stop throws, which
     * MediaRecorder does when stopped without valid audio data; the exception still reaches the
     * caller.
     */
    private fun stopRecording() {
        recorder?.let { try { it.stop() } finally { it.release(); recorder = null } }
    }

    // Line format: id | text | code=translation | ...; lines starting with "//" are skipped,
    // lines without "|" become header rows
    private fun readPhrases(activity: Context, filename: String): ArrayList<SpeakingPhrase>? {
        // Each data line needs at least 30 fields: field 0 is the id, field 1 the English text,
        // and fields 2 to 29 each hold code=translation for the language assigned to that index
        // below. For "3 | Hello | es=Hola | fr=Bonjour | ..." this gives id "3", english "Hello",
        // spanish "Hola" and french "Bonjour". Any exception, such as a missing asset or a data
        // line with too few fields, makes the whole read return null rather than a partial list.
        var reader: BufferedReader? = null
        try {
            val phrases = ArrayList<SpeakingPhrase>()
            val stream = activity.assets.open(filename)
            reader = BufferedReader(InputStreamReader(stream))

            while (true) {
                val line = reader.readLine() ?: break
                // The test uses the trimmed line, so indented "//" lines and lines of only
                // whitespace are skipped too.
                if (!line.trim().toString().startsWith("//") && line.trim().toString().length > 0) {
                    val parts = line.split("|")
                    if (parts.size > 1) {
                        val phraseId = parts[0].trim().toString()
                        val phraseText = parts[1].trim().toString()
                        val detail = Phrase()
                        detail.english = phraseText
                        // Only the text between the first and second "=" of a field is kept; the
                        // code before the "=" is not checked, so the field's position alone
                        // decides its language.
                        detail.spanish = Regex("=").split(parts[2].trim().toString(), 0)[1].trim().toString()
                        detail.french = Regex("=").split(parts[3].trim().toString(), 0)[1].trim().toString()
                        detail.portuguese = Regex("=").split(parts[4].trim().toString(), 0)[1].trim().toString()
                        detail.german = Regex("=").split(parts[5].trim().toString(), 0)[1].trim().toString()
                        detail.turkish = Regex("=").split(parts[6].trim().toString(), 0)[1].trim().toString()
                        detail.arabic = Regex("=").split(parts[7].trim().toString(), 0)[1].trim().toString()
                        detail.vietnamese = Regex("=").split(parts[8].trim().toString(), 0)[1].trim().toString()
                        detail.hindi = Regex("=").split(parts[9].trim().toString(), 0)[1].trim().toString()
                        detail.italian = Regex("=").split(parts[10].trim().toString(), 0)[1].trim().toString()
                        detail.dutch = Regex("=").split(parts[11].trim().toString(), 0)[1].trim().toString()
                        detail.indonesian = Regex("=").split(parts[12].trim().toString(), 0)[1].trim().toString()
                        detail.japanese = Regex("=").split(parts[13].trim().toString(), 0)[1].trim().toString()
                        detail.russian = Regex("=").split(parts[14].trim().toString(), 0)[1].trim().toString()
                        detail.korean = Regex("=").split(parts[15].trim().toString(), 0)[1].trim().toString()
                        detail.swedish = Regex("=").split(parts[16].trim().toString(), 0)[1].trim().toString()
                        detail.finnish = Regex("=").split(parts[17].trim().toString(), 0)[1].trim().toString()
                        detail.romanian = Regex("=").split(parts[18].trim().toString(), 0)[1].trim().toString()
                        detail.thai = Regex("=").split(parts[19].trim().toString(), 0)[1].trim().toString()
                        detail.bengali = Regex("=").split(parts[20].trim().toString(), 0)[1].trim().toString()
                        detail.malay = Regex("=").split(parts[21].trim().toString(), 0)[1].trim().toString()
                        detail.norwegian = Regex("=").split(parts[22].trim().toString(), 0)[1].trim().toString()
                        detail.czech = Regex("=").split(parts[23].trim().toString(), 0)[1].trim().toString()
                        detail.greek = Regex("=").split(parts[24].trim().toString(), 0)[1].trim().toString()
                        detail.danish = Regex("=").split(parts[25].trim().toString(), 0)[1].trim().toString()
                        detail.ukrainian = Regex("=").split(parts[26].trim().toString(), 0)[1].trim().toString()
                        detail.hungarian = Regex("=").split(parts[27].trim().toString(), 0)[1].trim().toString()
                        detail.polish = Regex("=").split(parts[28].trim().toString(), 0)[1].trim().toString()
                        detail.chinese = Regex("=").split(parts[29].trim().toString(), 0)[1].trim().toString()
                        phrases.add(SpeakingPhrase(phraseId, phraseText, detail))
                    } else {
                        // Header row: empty id, trimmed text and no detail; getView shows it as
                        // plain text.
                        phrases.add(SpeakingPhrase("", line.trim().toString(), null))
                    }
                }
            }
            reader.close()
            stream.close()
            return phrases
        } catch (e: Exception) {
            reader?.close()
            return null
        }
    }

    /**
     * Returns the field for lang, or an empty string for a null phrase, for "fr" and for any
     * unknown code; getView hides the translation line on an empty result, so with "fr" a row
     * shows only its French text. Codes such as "cns", "gr" and "po" are matched exactly as
     * written.
     */
    fun getTranslation(lang: String?, phrase: Phrase?): String? {
        if (phrase == null) return ""
        when (lang) {
            "ar" -> return phrase.arabic
            "bn" -> return phrase.bengali
            "cns" -> return phrase.chinese
            "cs" -> return phrase.czech
            "da" -> return phrase.danish
            "de" -> return phrase.german
            "en" -> return phrase.english
            "es" -> return phrase.spanish
            "fi" -> return phrase.finnish
            "gr" -> return phrase.greek
            "hi" -> return phrase.hindi
            "hu" -> return phrase.hungarian
            "id" -> return phrase.indonesian
            "it" -> return phrase.italian
            "ja" -> return phrase.japanese
            "ko" -> return phrase.korean
            "ms" -> return phrase.malay
            "nb" -> return phrase.norwegian
            "nl" -> return phrase.dutch
            "po" -> return phrase.polish
            "pt" -> return phrase.portuguese
            "ro" -> return phrase.romanian
            "ru" -> return phrase.russian
            "sv" -> return phrase.swedish
            "th" -> return phrase.thai
            "tr" -> return phrase.turkish
            "uk" -> return phrase.ukrainian
            "vi" -> return phrase.vietnamese
            "fr" -> return ""
            else -> return ""
        }
    }

    override fun onClick(view: View) {
        val id = view.id

        if (id == ImageResIds.closeButton || id == ImageResIds.backButton) {
            finish()
        } else if (id == ImageResIds.detailCloseButton) {
            YoYo.with(Techniques.SlideOutDown)
                .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                .interpolate(AccelerateDecelerateInterpolator())
                .delay(0)
                .duration(200)
                .repeat(0)
                .onStart { animset -> showDetail(animset) }
                .onEnd { animset -> hideDetail(animset) }
                .playOn(relSpeakingDetail)
        } else if (id == ImageResIds.loadingLayoutId) {
            // Because samplePlayer is already null after onSampleError, a tap here also just
            // dismisses an error banner.
            try {
                relLoading.setVisibility(View.INVISIBLE)
                samplePlayer?.let { it.release(); samplePlayer = null }
                // Tapping the banner cancels the sample and its loading indicator. currentPosition
                // starts at 0 and is set by playSample, so the row index is always one that was
                // played.
                if (currentPosition >= 0) {
                    sampleLoading = false
                    phrases!![currentPosition].isLoading = false
                    adapter!!.notifyDataSetChanged()
                }
            } catch (e: Exception) {
            }
        } else if (id == ImageResIds.playSampleButtonId) {
            // The sample name joins topicId and phrase id with dots, and the row index is the
            // position getView last stored on the phrase.
            playSample(topicId + "." + selectedPhrase!!.phraseID + ".mp3", selectedPhrase!!.position)
        } else if (id == ImageResIds.recordButtonId) {
            // Toggles recording. A successful start or stop returns early after setting its own
            // icons; a failure in either clears both flags and falls through to reset the record
            // icon.
            if (!recording) {
                try {
                    startRecording()
                    return
                } catch (e: Exception) {
                    recording = false
                    playingRecording = false
                }
            } else {
                try {
                    stopRecording()
                    recording = false
                    btnRecord.setImageResource(DrawableRes.recordIcon)
                    playingRecording = false
                    // After a stop the file exists, so the play button leaves its no-recording
                    // icon.
                    btnPlayRecording.setImageResource(DrawableRes.playIcon)
                    return
                } catch (e: Exception) {
                    recording = false
                    playingRecording = false
                }
            }

            btnRecord.setImageResource(DrawableRes.recordIcon)
        } else if (id == ImageResIds.playRecordingButtonId) {
            // Toggles playback of the phrase's recording; with no file at the path, taps do
            // nothing. While a player is still preparing, another tap reuses it and only sets its
            // listeners again.
            try {
                val path = getExternalFilesDir(null)!!.absolutePath + "/speaking_rec/" + topicId + "_" + selectedPhrase!!.phraseID + ".3gp"
                if (File(path).exists()) {
                    if (!playingRecording) {
                        if (recordingPlayer == null) {
                            val player = MediaPlayer()
                            player.setDataSource(path)
                            player.prepareAsync()
                            recordingPlayer = player
                        }
                        recordingPlayer?.setOnCompletionListener { mp -> onRecordingPlaybackCompleted(mp) }
                        recordingPlayer?.setOnPreparedListener { mp -> onRecordingPrepared(mp) }
                    } else {
                        // Stopping releases the player, so the next play tap prepares a new one
                        // from the file.
                        playingRecording = false
                        recordingPlayer?.stop()
                        recordingPlayer?.let { it.release(); recordingPlayer = null }
                        btnPlayRecording.setImageResource(DrawableRes.playIcon)
                    }
                }
            } catch (e: Exception) {
                // Any failure, such as an unreadable file, leaves the button in its idle play
                // state.
                playingRecording = false
                btnPlayRecording.setImageResource(DrawableRes.playIcon)
            }

        }
    }

    /**
     * Needs the intent extras "title" and "topic_id". The detail panel and the loading banner
     * start INVISIBLE, so the first row tap bounces the panel in and the banner shows only once a
     * sample starts.
     */
    override fun onCreate(savedInstance: Bundle?) {
        super.onCreate(savedInstance)
        setContentView(LayoutResIds.speakingPhrasesLayout)
        languageCode = UserPreferences.getLanguage(this)
        requestRecordPermission()
        val title = findViewById<View>(ImageResIds.titleTextId) as TextView
        title.setText(intent.extras!!.getString("title"))
        topicId = intent.extras!!.getString("topic_id")
        lstList = findViewById<ListView>(ImageResIds.phraseListId)
        findViewById<View>(ImageResIds.closeButton).setOnClickListener(this)
        findViewById<View>(ImageResIds.backButton).setOnClickListener(this)
        relLoading = findViewById<RelativeLayout>(ImageResIds.loadingLayoutId)
        relLoading.setVisibility(View.INVISIBLE)
        relLoading.setOnClickListener(this)
        txtLoading = findViewById<TextView>(ImageResIds.loadingTextId)
        // loadPhrases only touches lstList, which is already bound.
        loadPhrases()
        relSpeakingDetail = findViewById<View>(ImageResIds.detailLayoutId) as RelativeLayout
        findViewById<ImageButton>(ImageResIds.detailCloseButton).setOnClickListener(this)
        txtPhrase = findViewById<TextView>(ImageResIds.phraseTextId)
        btnPlaySampleAudio = findViewById<ImageButton>(ImageResIds.playSampleButtonId)
        btnRecord = findViewById<ImageButton>(ImageResIds.recordButtonId)
        btnPlayRecording = findViewById<ImageButton>(ImageResIds.playRecordingButtonId)
        btnPlaySampleAudio.setOnClickListener(this)
        btnRecord.setOnClickListener(this)
        btnPlayRecording.setOnClickListener(this)
        relSpeakingDetail.setVisibility(View.INVISIBLE)
        // Banner ads load only when the hide-ads preference is 0.
        if (UserPreferences.getHideAds(this) == 0) {
            loadBannerAd()
        }
    }

    /**
     * A sample player still loading or playing is stopped and released; a finished or failed
     * sample has already been released by its callback, which clears the field. The recorder is
     * stopped only if it is still recording, and any failure during teardown is ignored.
     */
    override fun onDestroy() {
        super.onDestroy()
        try {
            samplePlayer?.let { mp ->
                if (mp.isPlaying) mp.stop()
                mp.release()
                samplePlayer = null
            }
            recordingPlayer?.let { it.release(); recordingPlayer = null }
            // If stop throws here, the empty catch ends teardown quietly, and stopRecording's
            // finally has already released the recorder.
            stopRecording()
        } catch (e: Exception) {
        }
    }

    /**
     * Rows are inflated once and then recycled, with a ContentViewHolder kept as the root view's
     * tag so the child lookups run only at inflation; the row click listener is attached there
     * too.
     */
    private inner class ContentAdapter(
        context: Context,
        resource: Int,
        private val items: ArrayList<SpeakingPhrase>
    ) : ArrayAdapter<SpeakingPhrase>(context, resource, items) {

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val view: View
            val holder: ContentViewHolder

            if (convertView == null) {
                val inflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                view = inflater.inflate(LayoutResIds.phraseRowLayout, null)
                holder = ContentViewHolder().apply {
                    this.phraseView = view.findViewById<TextView>(ImageResIds.rowPhraseTextId)
                    this.translationView = view.findViewById<TextView>(ImageResIds.rowTranslationTextId)
                    this.plainTextView = view.findViewById<TextView>(ImageResIds.rowPlainTextId)
                    this.rowLayout = view.findViewById<RelativeLayout>(ImageResIds.rowLayoutId)
                    this.rowLayout?.setOnClickListener(rowClickListener)
                }
                view.setTag(holder)
            } else {
                view = convertView
                holder = convertView.getTag() as ContentViewHolder
            }

            val item = items[position]
            // Stores the row index on the phrase so a row tap can pass it to playSample for the
            // highlight.
            item.position = position
            // Data rows show French text and translation in rowLayout and carry the phrase as its
            // tag for onRowClicked; header rows hide rowLayout and show their text in
            // plainTextView.
            if (item.phraseID !== "") {
                holder.rowLayout!!.setVisibility(View.VISIBLE)
                holder.plainTextView!!.setVisibility(View.INVISIBLE)
                holder.rowLayout!!.setTag(item)
                holder.phraseView?.setText(item.detail?.french)
                val translation = getTranslation(languageCode, item.detail)
                holder.translationView?.setText(translation)
                holder.translationView?.setVisibility(View.VISIBLE)

                if (translation.equals("")) {
                    holder.translationView?.setVisibility(View.GONE)
                }

                // The background is reset first because a recycled view may still carry another
                // row's highlight.
                holder.rowLayout?.setBackgroundResource(DrawableRes.rowBackground)
                if (item.isLoading) {
                    holder.rowLayout?.setBackgroundResource(DrawableRes.selectedRowBackground)
                }
            } else {
                holder.rowLayout?.setVisibility(View.INVISIBLE)
                holder.plainTextView!!.setVisibility(View.VISIBLE)
                holder.plainTextView!!.setText(item.phrase)
            }
            return view
        }
    }

    /**
     * Holds a row's child views, filled once when the row is inflated.
     */
    private class ContentViewHolder {
        var phraseView: TextView? = null
        var translationView: TextView? = null
        var plainTextView: TextView? = null
        var rowLayout: RelativeLayout? = null
    }

    /**
     * An empty phraseID marks a header row, which has no detail. isLoading makes getView highlight
     * the row while its sample loads or plays; position stays -1 until the row is first rendered.
     */
    private class SpeakingPhrase(
        val phraseID: String,
        val phrase: String,
        val detail: Phrase?
    ) {
        var isLoading: Boolean = false
        var position: Int = -1
    }
}
