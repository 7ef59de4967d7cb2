/*
 * Drives the app's home screen. It binds every menu view to one click handler that maps view ids
 * to the screen to open, and it fills the profile area, gift badge and language button from
 * UserPreferences. onCreate starts background setup on an IO coroutine: it connects billing,
 * copies the bundled database into internal storage, creates two external folders and opens the
 * database. It then binds views, starts a looping chain of animations, posts a version check and
 * requests ad consent, starting MobileAds once consent allows. onResume refreshes profile, gifts,
 * language and purchases, and results come back through onPurchasesResult and
 * handleVersionResponse in the companion.
 */
package com.ixtebex.frenchforkid.funnyui

import app.base.BaseActivity
import app.base.LanguageDialog
import app.quiz.AppDatabase
import app.quiz.FontProvider
import app.quiz.R
import app.quiz.UserPreferences
import app.quiz.onLaunch
import app.quiz.getAvatarResource
import app.quiz.getInstance
import app.quiz.initDatabase
import app.quiz.loadButtonImage
import app.quiz.readLocalizedValues
import app.quiz.saveVocabCourseNewSign
import app.quiz.setCount
import app.quiz.showUpdateDialog
import android.animation.Animator
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.Button
import android.widget.ImageButton
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.widget.TextViewCompat
import androidx.lifecycle.lifecycleScope
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.PendingPurchasesParams
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryPurchasesParams
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.StringRequest
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.request.RequestOptions
import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo
import com.ixtebex.frenchforkid.App
import com.ixtebex.frenchforkid.FunController
import com.google.android.gms.ads.MobileAds
import com.google.android.ump.ConsentInformation
import com.google.android.ump.ConsentRequestParameters
import com.google.android.ump.FormError
import com.google.android.ump.UserMessagingPlatform
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONException

class StartScreenForm : BaseActivity(), View.OnClickListener, PurchasesUpdatedListener {
    private lateinit var btnAvatar: ImageButton
    private lateinit var btnStart: Button
    private lateinit var btnMore: Button
    private lateinit var btnABCCourse: ImageButton
    private lateinit var btnVocabCourse: ImageButton
    private lateinit var btnPreschoolVocabCourse: ImageButton
    private lateinit var btnNumbers: ImageButton
    private lateinit var relDecoKids: RelativeLayout
    private lateinit var btnBookmarks: ImageButton
    private lateinit var textWelcome: TextView
    private lateinit var textScore: TextView
    private lateinit var btnGift: ImageButton
    private lateinit var textGifts: TextView
    private lateinit var userLanguage: String
    private lateinit var billingClient: BillingClient
    private lateinit var consentInformation: ConsentInformation
    /**
     * Set by the first call to initAds. Consent can allow ads both straight away in initConsent
     * and again after the consent form callback, so this flag keeps MobileAds.initialize to a
     * single launch per activity.
     */
    private val adsInitStarted = AtomicBoolean(false)
    /**
     * Handle on the running gift pulse. pulseView stops the old pulse through it before starting a
     * new one, and onDestroy stops the last one.
     */
    private var giftPulse: YoYo.YoYoString? = null

    // Restarts the pulse animation every time it ends, until it is cancelled
    class PulseRepeatListener : Animator.AnimatorListener {
        /**
         * Once set by a cancel it stays true, so every later end is ignored. pulseView creates a
         * new listener for each pulse, so a stopped pulse never revives.
         */
        private var cancelled = false

        override fun onAnimationCancel(animation: Animator) {
            cancelled = true
        }

        // Calling start() from inside onAnimationEnd restarts the same animator, which creates an
        // endless loop until a cancel. Any exception raised by the restart is ignored.
        override fun onAnimationEnd(animation: Animator) {
            try {
                if (!cancelled) animation.start()
            } catch (e: Exception) {
            }
        }

        override fun onAnimationRepeat(animation: Animator) {
        }

        override fun onAnimationStart(animation: Animator) {
        }
    }

    /**
     * A POST string request with no form body, because getParams returns null, and a fixed
     * User-Agent header. handleVersionResponse reads the response body as a JSON array whose first
     * object carries a "ver" field.
     */
    private class VersionCheckRequest(listener: Response.Listener<String>,
            errorListener: Response.ErrorListener)
                : StringRequest(Request.Method.POST,
                "https://updates.example/getinfo.php", listener, errorListener) {
        override fun getParams(): Map<String, String>? {
            return null
        }

        override fun getHeaders(): Map<String, String> {
            val hashMap = HashMap<String, String>()
            hashMap["User-Agent"] = "Mozilla/5.0"
            return hashMap
        }
    }

    /**
     * Drops the avatar in from above once (repeat 0) over one second, called on every resume. Its
     * own catch swallows any exception from the animation library, so onResume still goes on to
     * load the avatar and the rest.
     */
    private fun startAvatarBounce() {
        try {
            YoYo.with(Techniques.BounceInDown).pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                    .interpolate(AccelerateDecelerateInterpolator())
                    .delay(0).duration(1000).repeat(0).playOn(btnAvatar)
        } catch (e: Exception) {
        }
    }

    /**
     * Only delegates to loadHomeLabels. updateLanguageLabel calls it on every path, including an
     * unknown language code, so the button texts always follow the current userLanguage.
     */
    private fun reloadHomeLabels() {
        loadHomeLabels()
    }

    private fun checkAppVersion() {
        try {
            // Queues the request on the app-wide queue under the tag "check_app_version". Success
            // runs handleVersionResponse with this activity, and errors go to onVersionError,
            // which ignores them. If App.getInstance() is null, the !! throws and the catch drops
            // the check, so onCreate still completes.
            App.getInstance()!!.addToRequestQueue(VersionCheckRequest({ response -> handleVersionResponse(this, response) }, { volleyError -> onVersionError(volleyError) }), "check_app_version")
        } catch (e: Exception) {
        }

    }

    private fun onVersionError(error: VolleyError) {}

    /**
     * Reads the gift count off the main thread, then switches to Main to touch the views.
     * Examples: 0 gifts hides both the button and the badge; 1 shows the button without a number;
     * 3 shows the button with "3" on the badge.
     */
    private fun loadGiftCount() {
        lifecycleScope.launch(Dispatchers.IO) {
            try {
                val gifts = UserPreferences.getGifts(this@StartScreenForm)
                withContext(Dispatchers.Main) {
                    // Show the gift button only when gifts are available, then pulse it
                    if (gifts > 0) {
                        btnGift.visibility = View.VISIBLE
                        if (gifts == 1) {
                            textGifts.visibility = View.INVISIBLE
                        } else {
                            textGifts.visibility = View.VISIBLE
                        }
                        textGifts.text = gifts.toString()
                    } else {
                        btnGift.visibility = View.INVISIBLE
                        textGifts.visibility = View.INVISIBLE
                    }
                    // Runs for any count, even when the button is hidden, so each call restarts
                    // the pulse. pulseView stops the previous pulse first, so pulses never pile up
                    // across resumes.
                    pulseView(btnGift, 3000)
                }
            } catch (e:Exception){}
        }
    }

    /**
     * Asks Play Billing for owned one-time (INAPP) products and passes the result to
     * onPurchasesResult, which stores the hide-ads flag. It runs after the connection reports OK
     * and again on every resume. If billingClient has not been assigned yet by onCreate's
     * coroutine, the lateinit access throws and the catch drops that call.
     */
    private fun queryPurchases() {
        try {
            billingClient.queryPurchasesAsync(
                    QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build()
            ) { billingResult, mutableList -> onPurchasesResult(this, billingResult, mutableList) }
        } catch (e: Exception) {
        }
    }

    /**
     * Copies assets/files/<fileName> into the app's internal files directory only when no file of
     * that name is there yet, so an existing copy is never overwritten. An IOException is printed,
     * and the screen carries on without the file.
     */
    private fun copyAssetToFiles(context: Context, fileName: String) {
        val outPath = context.filesDir.path + File.separator + fileName
        if (!File(outPath).exists()) {
            try {
                copyAsset(context, "files/$fileName", outPath)
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Tries the Play Store app through the market: scheme first. If no activity handles that
     * intent, it opens the web listing instead, usually in a browser.
     */
    private fun openStoreListing() {
        val marketUri =
                Uri.parse("market://details?id=com.ixtebex.frenchforkid")
        val googlePlayUri =
                Uri.parse("https://play.google.com/store/apps/details?id=com.ixtebex.frenchforkid")
        try {
            startActivity(Intent("android.intent.action.VIEW", marketUri))
        } catch (e: ActivityNotFoundException) {
            startActivity(Intent("android.intent.action.VIEW", googlePlayUri))
        }
    }

    private fun initAds() {
        // getAndSet returns the old value, so only the first caller sees false and continues;
        // every later call returns here.
        if (adsInitStarted.getAndSet(true)) {
            return
        }
         // Initialization runs on an IO coroutine that is not tied to the activity lifecycle, so
         // it keeps running if the screen is destroyed.
         CoroutineScope(Dispatchers.IO).launch {
              MobileAds.initialize(this@StartScreenForm)
         }
    }

    /**
     * Reads the avatar, name and score and builds the Glide request on IO, then applies it and
     * sets the texts on Main. A blank avatar or "." selects the bundled default drawable at
     * 150x150. Any other value loads images/avatars/<name>.png from assets, with the name given by
     * getAvatarResource, at 180x180.
     */
    private fun loadAvatar() {
        lifecycleScope.launch(Dispatchers.IO) {
            try {
                val avatar = UserPreferences.getUserAvatar(this@StartScreenForm)
                val userName = UserPreferences.getUserName(this@StartScreenForm)
                val score = UserPreferences.getScore(this@StartScreenForm)

                // Both vars are assigned in each branch. The request is only described here; Glide
                // starts loading when into() runs, and into() has to be called on the main thread,
                // which is why it sits inside withContext(Main).
                var requestBuilder: RequestBuilder<Drawable>
                var requestOptions: RequestOptions

                if (avatar.isBlank() || (avatar == ".")) {
                    requestBuilder = Glide.with(this@StartScreenForm).load(R.drawable.avatar_default)
                    requestOptions = RequestOptions().override(150, 150)
                } else {
                    val avatarRes = getAvatarResource(this@StartScreenForm)
                    val fileLocation =
                        "file:///android_asset/images/avatars/" + avatarRes + ".png"
                    requestBuilder = Glide.with(this@StartScreenForm).load(fileLocation)
                    requestOptions = RequestOptions().override(180, 180)
                }
                val finalRequest = requestBuilder.apply(requestOptions)

                withContext(Dispatchers.Main) {
                    finalRequest.into(btnAvatar)
                    // A stored name of "." in any letter case shows the fixed greeting; any other
                    // value is shown as it is.
                    if (userName.equals(".", true)) {
                        textWelcome.text = "Bonjour!"
                    } else {
                        textWelcome.text = userName
                    }
                    textScore.text = score.toString()
                }
            } catch (e: Exception) {
            }
        }
    }

    /**
     * Builds the client with this activity as the purchase listener and with pending one-time
     * purchases enabled, then connects. Only an OK setup result triggers queryPurchases. This runs
     * inside onCreate's IO coroutine, so billingClient becomes usable some time after onCreate
     * returns.
     */
    private fun setupBilling() {
        billingClient =
                BillingClient.newBuilder(this@StartScreenForm)
                        .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
                        .setListener(this@StartScreenForm).build()

        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingServiceDisconnected() {
            }

            override fun onBillingSetupFinished(billingResult: BillingResult) {
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    queryPurchases()
                }
            }
        })
    }

    /**
     * Sends the store link as plain text through the system chooser. If no activity can take it,
     * the ActivityNotFoundException is swallowed and nothing happens.
     */
    private fun shareApp() {
        val sendIntent = Intent()
        sendIntent.action = "android.intent.action.SEND"
        sendIntent.putExtra("android.intent.extra.SUBJECT", "Try this amazing app")
        sendIntent.putExtra(
                "android.intent.extra.TEXT",
                "https://play.google.com/store/apps/details?id=com.ixtebex.frenchforkid"
        )
        sendIntent.type = "text/plain"
        val share = Intent.createChooser(sendIntent, "Share this app")
        try {
            startActivity(share)
        } catch (e: ActivityNotFoundException) {
        }

    }

    /**
     * Marks the request as coming from users under the age of consent, then asks UMP for the
     * current consent status. On success, loadConsentForm shows the form only if it is required.
     * canRequestAds is also checked straight away, using consent stored from earlier sessions, so
     * ads can start before the update returns; adsInitStarted absorbs the second call.
     */
    private fun initConsent() {
        val params = ConsentRequestParameters.Builder().setTagForUnderAgeOfConsent(true)
                .build()
        consentInformation = UserMessagingPlatform.getConsentInformation(this)
        consentInformation.requestConsentInfoUpdate(
                this,
                params,
                { loadConsentForm(this) },
                { formError -> onConsentError(formError) })
        if(consentInformation.canRequestAds()) {
            initAds()
        }
    }

    /**
     * The callback runs after the form closes, or at once if no form was needed, and hands control
     * to onConsentFormLoaded.
     */
    private fun loadConsentForm(activity: StartScreenForm) {
        UserMessagingPlatform.loadAndShowConsentFormIfRequired(activity
        ) { formError -> onConsentFormLoaded(activity, formError) }
    }

    /**
     * formError is not inspected. Ads start whenever the consent status allows them, whether or
     * not the form was shown or failed to load.
     */
    private fun onConsentFormLoaded(
            activity: StartScreenForm,
            formError: FormError?
    ) {
        if (activity.consentInformation.canRequestAds()) {
            activity.initAds()
        }
    }

    private fun onConsentError(formError: FormError) {
        // Consent information update failed.
    }

    /**
     * Reads the saved language code and keeps it in userLanguage, which loadHomeLabels and the
     * update dialog use. It then sets the language button's background and English name. Several
     * codes share a background; for example "da", "fi" and "uk" all use lang_bg_bengali, and "sv"
     * and "th" use the French one.
     */
    private fun updateLanguageLabel() {
        val language = UserPreferences.getLanguage(this)
        userLanguage = language
        val label: String
        var drawable: Int
        when (language) {
            "ar" -> {
                drawable = R.drawable.lang_bg_arabic
                label = "Arabic"
            }
            "bn" -> {
                drawable = R.drawable.lang_bg_bengali
                label = "Bengali"
            }
            "cs" -> {
                drawable = R.drawable.lang_bg_czech
                label = "Czech"
            }
            "da" -> {
                drawable = R.drawable.lang_bg_bengali
                label = "Danish"
            }
            "de" -> {
                drawable = R.drawable.lang_bg_german
                label = "German"
            }
            "en" -> {
                drawable = R.drawable.lang_bg_english
                label = "English"
            }
            "es" -> {
                drawable = R.drawable.lang_bg_spanish
                label = "Spanish"
            }
            "fi" -> {
                drawable = R.drawable.lang_bg_bengali
                label = "Finnish"
            }
            "fr" -> {
                drawable = R.drawable.lang_bg_french
                label = "French"
            }
            "gr" -> {
                drawable = R.drawable.lang_bg_bengali
                label = "Greek"
            }
            "he" -> {
                drawable = R.drawable.lang_bg_bengali
                label = "Hebrew"
            }
            "hi" -> {
                drawable = R.drawable.lang_bg_arabic
                label = "Hindi"
            }
            "hu" -> {
                drawable = R.drawable.lang_bg_bengali
                label = "Hungarian"
            }
            "id" -> {
                drawable = R.drawable.lang_bg_bengali
                label = "Indonesian"
            }
            "it" -> {
                drawable = R.drawable.lang_bg_arabic
                label = "Italian"
            }
            "ja" -> {
                drawable = R.drawable.lang_bg_japanese
                label = "Japanese"
            }
            "ko" -> {
                drawable = R.drawable.lang_bg_korean
                label = "Korean"
            }
            "ms" -> {
                drawable = R.drawable.lang_bg_spanish
                label = "Malay"
            }
            "nb" -> {
                drawable = R.drawable.lang_bg_bengali
                label = "Norwegian"
            }
            "nl" -> {
                drawable = R.drawable.lang_bg_korean
                label = "Dutch"
            }
            "po" -> {
                drawable = R.drawable.lang_bg_polish
                label = "Polish"
            }
            "pt" -> {
                drawable = R.drawable.lang_bg_polish
                label = "Portuguese"
            }
            "ro" -> {
                drawable = R.drawable.lang_bg_bengali
                label = "Romanian"
            }
            "ru" -> {
                drawable = R.drawable.lang_bg_russian
                label = "Russian"
            }
            "sv" -> {
                drawable = R.drawable.lang_bg_french
                label = "Swedish"
            }
            "th" -> {
                drawable = R.drawable.lang_bg_french
                label = "Thai"
            }
            "tr" -> {
                drawable = R.drawable.lang_bg_german
                label = "Turkish"
            }
            "uk" -> {
                drawable = R.drawable.lang_bg_bengali
                label = "Ukrainian"
            }
            "vi" -> {
                drawable = R.drawable.lang_bg_czech
                label = "Vietnamese"
            }
            "cns" -> {
                drawable = R.drawable.lang_bg_czech
                label = "Chinese (Si)"
            }
            "cnt" -> {
                drawable = R.drawable.lang_bg_czech
                label = "Chinese (Tr)"
            }
            else -> {
                // For a code outside the list, the button keeps its previous text and background,
                // but userLanguage is already updated, so the labels still reload in that
                // language.
                reloadHomeLabels()
                return
            }
        }
        // The button is looked up on each call instead of being cached in a field.
        val languageSelectorButton =
                findViewById<TextView>(R.id.btnLanguage)
        languageSelectorButton.setBackgroundResource(drawable)
        languageSelectorButton.text = label
        reloadHomeLabels()
    }

    /**
     * The dismiss listener fires however the dialog closes, whether a language was picked or not.
     * It goes through the companion to updateLanguageLabel, which rereads the saved language and
     * so picks up any change made while the dialog was open.
     */
    private fun showLanguagePicker() {
        val dialog = LanguageDialog(this)
        dialog.setOnDismissListener { _ -> onLanguagePickerDismissed(this) }
        dialog.show()
    }

    private fun loadHomeLabels() {
        // readLocalizedValues is asked for five keys, and the indices 0 to 4 below follow the
        // order of this key list. Adding a key means adding it at the same position here and in
        // the assignments. userLanguage must be set before this runs; updateLanguageLabel assigns
        // it.
        val values =
                readLocalizedValues(this, "localization/home.txt", userLanguage,
                        ArrayList(listOf("topics", "more", "sentences", "remove_ads", "words_sentences")))
        findViewById<Button>(R.id.btnStart).text = values[0]
        findViewById<Button>(R.id.btnMore).text = values[1]
        findViewById<Button>(R.id.btnSentences).text = values[2]
        findViewById<Button>(R.id.btnRemoveAds).text = values[3]
        findViewById<TextView>(R.id.textWordsSentences).text = values[4]
        findViewById<TextView>(R.id.textSubtitle).visibility = View.VISIBLE
        // The subtitle is hidden only when the interface language is "fr"; every other code leaves
        // it visible.
        if (userLanguage == "fr") {
            findViewById<TextView>(R.id.textSubtitle).visibility = View.INVISIBLE
        }
    }

    /**
     * Copies into a temporary file that is renamed to outPath only once complete, so a copy that
     * fails midway leaves no partial file for the exists() check in copyAssetToFiles to treat as
     * done. Both streams are closed on every path.
     */
    @Throws(IOException::class)
    private fun copyAsset(context: Context, assetPath: String, outPath: String) {
        val tmpFile = File("$outPath.tmp")
        context.assets.open(assetPath).use { inputStream ->
            FileOutputStream(tmpFile).use { outputStream ->
                copyStream(inputStream, outputStream)
                outputStream.flush()
            }
        }
        // renameTo reports failure by returning false rather than throwing, so the failure is
        // turned into an IOException here for copyAssetToFiles to catch.
        if (!tmpFile.renameTo(File(outPath))) throw IOException("Cannot rename $tmpFile")
    }

    /**
     * Copies in 5120-byte chunks and writes only the count actually read, so the last partial
     * chunk is not padded. A read of -1 at end of stream ends the loop, and so does a read of 0.
     */
    @Throws(IOException::class)
    private fun copyStream(inputStream: InputStream, outputStream: OutputStream) {
        val buffer = ByteArray(5120)
        while (true) {
            val read = inputStream.read(buffer)
            if (read > 0) {
                outputStream.write(buffer, 0, read)
            } else {
                return
            }
        }
    }

    // Plays the home screen animations one after another and then starts over with the avatar,
    // until the screen is destroyed
    private fun animateAvatar() {
        // Each step starts the next from its onEnd callback: avatar RubberBand 500 ms after a 500
        // ms delay, ABC Tada 500, numbers Bounce 1200, preschool Bounce 700, vocab Pulse 500, then
        // the deco Swing 1200. One round therefore lasts about 500 + 500 + 500 + 1200 + 700 + 500
        // + 1200 = 5100 ms.
        YoYo.with(Techniques.RubberBand).pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                .interpolate(AccelerateDecelerateInterpolator()).onEnd(object : YoYo.AnimatorCallback {
                    override fun call(animator: Animator) {
                        animateAbcButton(this@StartScreenForm, animator)
                    }
                }).delay(500).duration(500).repeat(0).playOn(btnAvatar)
    }

    /**
     * The activity is passed along explicitly, so every callback in the chain reaches the views of
     * the screen that started it.
     */
    private fun animateAbcButton(activity: StartScreenForm, animator: Animator) {
        YoYo.with(Techniques.Tada).pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                .interpolate(AccelerateDecelerateInterpolator()).onEnd(object : YoYo.AnimatorCallback {
                    override fun call(animator: Animator) {
                        animateNumbersButton(activity, animator)
                    }
                }).delay(0).duration(500).repeat(0).playOn(activity.btnABCCourse)
    }

    private fun animateNumbersButton(activity: StartScreenForm, animator: Animator) {
        YoYo.with(Techniques.Bounce).pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                .interpolate(AccelerateDecelerateInterpolator()).onEnd(object : YoYo.AnimatorCallback {
                    override fun call(animator: Animator) {
                        animatePreschoolButton(activity, animator)
                    }
                }).delay(0).duration(1200).repeat(0).playOn(activity.btnNumbers)
    }

    private fun animatePreschoolButton(activity: StartScreenForm, animator: Animator) {
        YoYo.with(Techniques.Bounce).pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                .interpolate(AccelerateDecelerateInterpolator()).onEnd(object : YoYo.AnimatorCallback {
                    override fun call(animator: Animator) {
                        animateVocabButton(activity, animator)
                    }
                }).delay(0).duration(700).repeat(0).playOn(activity.btnPreschoolVocabCourse)
    }

    private fun animateVocabButton(activity: StartScreenForm, animator: Animator) {
        YoYo.with(Techniques.Pulse).pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                .interpolate(AccelerateDecelerateInterpolator()).onEnd(object : YoYo.AnimatorCallback {
                    override fun call(animator: Animator) {
                        animateDecoLayout(activity, animator)
                    }
                }).delay(0).duration(500).repeat(0).playOn(activity.btnVocabCourse)
    }

    private fun animateDecoLayout(activity: StartScreenForm, animator: Animator) {
        YoYo.with(Techniques.Swing).pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                .interpolate(AccelerateDecelerateInterpolator()).onEnd(object : YoYo.AnimatorCallback {
                    override fun call(animator: Animator) {
                        onDecoAnimationEnd(activity, animator)
                    }
                }).delay(0).duration(1200).repeat(0).playOn(activity.relDecoKids)
    }

    private fun onDecoAnimationEnd(activity: StartScreenForm, animator: Animator) {
        // The isDestroyed check is the only thing that ends the loop. Without it, the chain would
        // keep animating the views of a destroyed activity.
        if (!activity.isDestroyed) activity.animateAvatar()
    }

    /**
     * Starts after a delay of the given length in ms, then plays a 500 ms pulse with 4 repeats.
     * PulseRepeatListener starts it again on every end. loadGiftCount calls this on every resume,
     * so the previous pulse is stopped first; onDestroy stops the last one.
     */
    private fun pulseView(view: View?, startDelay: Long) {
        try {
            giftPulse?.stop()
            // repeat(4) gives five plays of 500 ms, about 2.5 s after the start delay. When the
            // set ends, PulseRepeatListener starts it again until stop() cancels it.
            giftPulse = YoYo.with(Techniques.Pulse).pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                    .interpolate(AccelerateDecelerateInterpolator())
                    .delay(startDelay).duration(500).repeat(4).withListener(PulseRepeatListener()).playOn(view)
        } catch (e: Exception) {
        }
    }

    override fun onPurchasesUpdated(billingResult: BillingResult, list: List<Purchase>?) {
        if (billingResult.responseCode != BillingClient.BillingResponseCode.OK || list == null) {
            billingResult.responseCode
        }
    }

    /**
     * Maps the clicked id to one target screen. Groups of ids, such as a container, its icon and
     * its label, open the same screen. Ids that do their own work (share, language picker) and
     * unknown or inactive ids return before startActivity.
     */
    override fun onClick(v: View) {

        val intent: Intent?
        when (v.id) {
            R.id.relUserName, R.id.btnUserName, R.id.textUserName, R.id.btnAvatar, R.id.textWelcome -> {
                intent = Intent(this, UserNameActivity::class.java)
            }
            R.id.relLeaderboard, R.id.btnLeaderboard, R.id.textLeaderboard -> {
                intent = Intent(this, LeaderboardActivity::class.java)
            }
            R.id.btnMaths, R.id.relMaths, R.id.textMaths -> {
                intent = Intent(this, MathsForm::class.java)
            }
            R.id.relWordList, R.id.btnWordList, R.id.textWordList -> {
                intent = Intent(this, WordListActivity::class.java)
            }
            R.id.btnStart -> {
                // Start and Bookmarks are disabled before launching, so a quick second tap cannot
                // open FunController twice. onResume enables both again. The two launches differ
                // only in the "bookmarked" extra.
                btnStart.isEnabled = false
                intent = Intent(this, FunController::class.java).putExtra("bookmarked", false)
            }
            R.id.btnBookmarks -> {
                btnBookmarks.isEnabled = false
                intent = Intent(this, FunController::class.java).putExtra("bookmarked", true)
            }
            R.id.btnMore -> {
                intent = Intent(this, CuteLessonsForm::class.java)
            }
            R.id.btnInactive -> {
                return
            }
            R.id.btnABCCourse -> {
                intent = Intent(this, ABCMapForm::class.java)
            }
            R.id.btnNumbers -> {
                intent =
                        Intent(this, CharactersForm::class.java).putExtra("number_learning", true)
            }
            R.id.btnStickers -> intent = Intent(this, StickersForm::class.java)
            R.id.btnGift -> {
                intent = Intent(this, GetStickersForm::class.java)
            }
            R.id.btnVocabCourse -> {
                // Both vocab buttons read the installed version name and pass it, with false, to
                // saveVocabCourseNewSign before opening VocabMapForm. They differ only in the
                // level extra, 2 here and 1 for the preschool button.
                val version = packageManager.getPackageInfo(packageName, 0).versionName
                saveVocabCourseNewSign(this, version!!, false)
                intent = Intent(this, VocabMapForm::class.java).putExtra("level", 2)
            }
            R.id.btnPreschoolVocabCourse -> {
                val version = packageManager.getPackageInfo(packageName, 0).versionName
                saveVocabCourseNewSign(this, version!!, false)
                intent = Intent(this, VocabMapForm::class.java).putExtra("level", 1)
            }
            R.id.btnExpressions -> intent = Intent(this, ExpressionMapForm::class.java)
            R.id.btnSentences, R.id.btnSpeakingTopics -> {
                setCount(3)
                intent = Intent(this, SpeakingTopicsForm::class.java)
            }
            R.id.btnPictureMemory -> {
                intent = Intent(this, PictureMemoryForm::class.java).apply {
                    putExtra("is_unlimited_match", true)
                    putExtra("words_count", 6)
                    putExtra("Topic", "-u-")
                }
            }
            R.id.btnGrammar -> {
                intent = Intent(this, GrammarForm::class.java)
            }
            R.id.btnShare -> {
                shareApp()
                return
            }
            R.id.btnRemoveAds -> {
                intent = Intent(this, RemoveAdsForm::class.java)
            }
            R.id.btnLanguage -> {
                showLanguagePicker()
                return
            }
            else -> {
                return
            }
        }
        startActivity(intent)
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        setContentView(R.layout.activity_start_screen)
        // This coroutine runs alongside the view setup below, so nothing later in onCreate can
        // count on billingClient being assigned or the database being open.
        lifecycleScope.launch(Dispatchers.IO) {
            setupBilling()
            // The database file is copied before initDatabase and open in the same coroutine, so
            // on a first run the open finds the file already in place. If getInstance() returns
            // null, open and refresh are skipped.
            copyAssetToFiles(this@StartScreenForm, AppDatabase.getDatabaseName())
            if (!File(
                            getExternalFilesDir(null),
                            "fables"
                    ).exists()) {
                File(
                        getExternalFilesDir(null),
                        "fables"
                ).mkdirs()
            }
            if (!File(
                            getExternalFilesDir(null),
                            "speaking_rec"
                    ).exists()) {
                File(
                        getExternalFilesDir(null),
                        "speaking_rec"
                ).mkdirs()
            }
            initDatabase(this@StartScreenForm)
            getInstance()?.open()
            getInstance()?.refresh()
        }
        // Extras from the intro flow overwrite the saved language and avatar before
        // updateLanguageLabel and loadAvatar read them further down.
        if (intent.hasExtra("langid_intro")) {
            UserPreferences.setLanguage(this, intent.getStringExtra("langid_intro")!!)
        }
        if (intent.hasExtra("avatar_intro")) {
            UserPreferences.setUserAvatar(this, intent.getStringExtra("avatar_intro")!!)
        }
        textWelcome = findViewById<View>(R.id.textWelcome) as TextView
        textWelcome.typeface = FontProvider.getTypeface("fonts/FredokaOne-Regular.ttf", this)
        btnAvatar = findViewById<View>(R.id.btnAvatar) as ImageButton
        btnAvatar.setOnClickListener(this)
        btnStart = findViewById<View>(R.id.btnStart) as Button
        btnStart.typeface = FontProvider.getTypeface("fonts/Dosis-Bold.ttf", this)
        btnStart.setOnClickListener(this)
        relDecoKids = findViewById(R.id.relDecoKids)
        btnMore = findViewById<View>(R.id.btnMore) as Button
        btnMore.typeface = FontProvider.getTypeface("fonts/Dosis-Bold.ttf", this)
        btnMore.setOnClickListener(this)
        btnABCCourse = findViewById<View>(R.id.btnABCCourse) as ImageButton
        btnABCCourse.setOnClickListener(this)
        btnNumbers = findViewById(R.id.btnNumbers)
        btnNumbers.setOnClickListener(this)
        btnVocabCourse = findViewById<View>(R.id.btnVocabCourse) as ImageButton
        btnVocabCourse.setOnClickListener(this)
        btnPreschoolVocabCourse = findViewById<View>(R.id.btnPreschoolVocabCourse) as ImageButton
        btnPreschoolVocabCourse.setOnClickListener(this)
        findViewById<Button>(R.id.btnSentences).typeface =
                FontProvider.getTypeface("fonts/Dosis-Bold.ttf", this)
        findViewById<Button>(R.id.btnSentences).setOnClickListener(this)
        btnBookmarks = findViewById<View>(R.id.btnBookmarks) as ImageButton
        btnBookmarks.setOnClickListener(this)
        findViewById<ImageButton>(R.id.btnSpeakingTopics).setOnClickListener(this)
        textScore = findViewById<View>(R.id.textScore) as TextView
        textScore.typeface = FontProvider.getTypeface("fonts/Dosis-Bold.ttf", this)
        textWelcome.setOnClickListener(this)
        btnGift = findViewById(R.id.btnGift)
        btnGift.setOnClickListener(this)
        loadButtonImage(this, btnGift, R.drawable.ic_gift, 100, 100)
        loadButtonImage(this, findViewById<ImageButton>(R.id.btnStickers), R.drawable.ic_stickers, 100, 100)
        textGifts = findViewById(R.id.textGifts)
        textGifts.typeface = FontProvider.getTypeface("fonts/Dosis-Bold.ttf", this)
        // Auto-size ranges: the remove-ads text goes from 8 to 15, and the other three buttons
        // from 8 to 18, in steps of 1. The !! throws if a view is missing from the layout.
        val autoFitTextView = findViewById<View>(R.id.btnRemoveAds) as Button?
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(autoFitTextView!!, 8, 15, 1, 2)
        val autoFitTextViewNew = findViewById<View>(R.id.btnMore) as Button?
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(autoFitTextViewNew!!, 8, 18, 1, 2)
        val autoFitTextViewVocabulary = findViewById<View>(R.id.btnStart) as Button?
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(autoFitTextViewVocabulary!!, 8, 18, 1, 2)
        val autoFitTextViewSpeaking = findViewById<View>(R.id.btnSentences) as Button?
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(autoFitTextViewSpeaking!!, 8, 18, 1, 2)
        (findViewById<View>(R.id.textWordsSentences) as TextView).typeface =
                FontProvider.getTypeface("fonts/Dosis-Bold.ttf", this)
        (findViewById<View>(R.id.textSubtitle) as TextView).typeface =
                FontProvider.getTypeface("fonts/Dosis-Regular.ttf", this)
        (findViewById<View>(R.id.textUserName) as TextView).typeface =
                FontProvider.getTypeface("fonts/Dosis-Regular.ttf", this)
        (findViewById<View>(R.id.textLeaderboard) as TextView).typeface =
                FontProvider.getTypeface("fonts/Dosis-Regular.ttf", this)
        (findViewById<View>(R.id.textMaths) as TextView).typeface =
                FontProvider.getTypeface("fonts/Dosis-Regular.ttf", this)
        (findViewById<View>(R.id.textWordList) as TextView).typeface =
                FontProvider.getTypeface("fonts/Dosis-Regular.ttf", this)
        findViewById<View>(R.id.relUserName).setOnClickListener(this)
        findViewById<View>(R.id.btnUserName).setOnClickListener(this)
        findViewById<View>(R.id.textUserName).setOnClickListener(this)
        findViewById<View>(R.id.relLeaderboard).setOnClickListener(this)
        findViewById<View>(R.id.textLeaderboard).setOnClickListener(this)
        findViewById<View>(R.id.btnLeaderboard).setOnClickListener(this)
        findViewById<View>(R.id.btnExpressions).setOnClickListener(this)
        findViewById<View>(R.id.relMaths).setOnClickListener(this)
        findViewById<View>(R.id.btnMaths).setOnClickListener(this)
        findViewById<View>(R.id.textMaths).setOnClickListener(this)
        findViewById<View>(R.id.relWordList).setOnClickListener(this)
        findViewById<View>(R.id.btnWordList).setOnClickListener(this)
        findViewById<View>(R.id.textWordList).setOnClickListener(this)
        findViewById<View>(R.id.btnRemoveAds).setOnClickListener(this)
        findViewById<View>(R.id.btnStickers).setOnClickListener(this)
        findViewById<ImageButton>(R.id.btnShare).setOnClickListener(this)
        findViewById<ImageButton>(R.id.btnPictureMemory).setOnClickListener(this)
        findViewById<ImageButton>(R.id.btnGrammar).setOnClickListener(this)
        loadAvatar()
        // This must run before the loadHomeLabels call below, because it assigns userLanguage; it
        // also reloads the labels itself.
        updateLanguageLabel()
        animateAvatar()
        findViewById<TextView>(R.id.btnLanguage).typeface =
                FontProvider.getTypeface("fonts/Dosis-Regular.ttf", this)
        findViewById<TextView>(R.id.btnLanguage).setOnClickListener(this)
        loadHomeLabels()
        // The version check, the launch hook and the consent request run last, after every view is
        // bound.
        checkAppVersion()
        onLaunch()
        initConsent()
    }


    override fun onDestroy() {
        super.onDestroy()
        // Stops the gift pulse, whose listener would otherwise keep restarting it on the detached
        // view.
        giftPulse?.stop()
        try {
            // If the IO coroutine never assigned billingClient, endConnection's lateinit access
            // throws; the catch keeps onDestroy from failing.
            billingClient.endConnection()
        } catch (e: Exception) {
        }
    }

    /**
     * Re-enables the launch buttons and refreshes profile, gifts, language and purchases each time
     * the screen returns to the front. Any exception skips the rest of the refresh.
     */
    override fun onResume() {
        super.onResume()
        try {
            // The first line that throws skips every refresh after it; startAvatarBounce swallows
            // its own errors, so it never causes that skip.
            btnStart.isEnabled = true
            btnBookmarks.isEnabled = true
            startAvatarBounce()
            loadAvatar()
            loadGiftCount()
            updateLanguageLabel()
            queryPurchases()
        } catch (e: Exception) {
        }
    }

    override fun onStart() {
        super.onStart()
        // onStart and onStop toggle this flag, so handleVersionResponse, whose response can arrive
        // at any time, shows the dialog only while the screen is visible.
        isForeground = true
    }

    override fun onStop() {
        super.onStop()
        isForeground = false
    }

    companion object {
        /**
         * Lives in the companion, so a single flag is shared by every instance of this screen
         * rather than held per activity.
         */
        private var isForeground = false

        private fun onPurchaseAcknowledged(billingResult: BillingResult) {}

        /**
         * Walks the list until it finds a PURCHASED item whose products include "remove_ads". It
         * then sets hide-ads to 1, acknowledges the purchase if that has not been done, and
         * returns. An empty list, or one with no match, sets the flag to 0. Example: [PENDING
         * remove_ads, PURCHASED other] gives 0.
         */
        private fun onPurchasesResult(`this`: StartScreenForm, billingResult: BillingResult, mutableList: List<Purchase>) {
            if (mutableList.size > 0) {
                var purchase: Purchase? = null
                for (value in mutableList) {
                    purchase = value
                    if (value.purchaseState == Purchase.PurchaseState.PURCHASED && value.products.contains("remove_ads")) {
                        UserPreferences.setHideAds(`this`, 1)
                        if (!purchase.isAcknowledged) {
                            // Acknowledgement is keyed by the purchase token.
                            // onPurchaseAcknowledged does nothing with the result, so the next
                            // query's isAcknowledged shows whether it took effect.
                            `this`.billingClient.acknowledgePurchase(
                                    AcknowledgePurchaseParams.newBuilder().setPurchaseToken(
                                            purchase.purchaseToken).build()
                            ) { onPurchaseAcknowledged(it) }
                            return
                        }
                        return
                    }
                }
                UserPreferences.setHideAds(`this`, 0)
                return
            }
            UserPreferences.setHideAds(`this`, 0)
        }

        /**
         * Compares the "ver" field of the first array element with the installed versionName,
         * ignoring case. Any difference, older or newer, shows the update dialog while
         * isForeground is true, and its update button opens the store listing. Example: installed
         * "2.1" and server "2.2" shows the dialog; "2.1" on both shows nothing. Malformed JSON or
         * an empty array throws JSONException, which is swallowed.
         */
        private fun handleVersionResponse(activity: StartScreenForm, response: String) {
            try {
                val jsonArray = JSONArray(response)
                val versionName: String
                try {
                    versionName = activity.packageManager.getPackageInfo(activity.packageName, 0).versionName!!
                } catch (e: PackageManager.NameNotFoundException) {
                    e.printStackTrace()
                    return
                }
                if (!versionName.equals(jsonArray.getJSONObject(0).getString("ver"), true) && isForeground) {
                    (showUpdateDialog(activity, activity.userLanguage).findViewById<View>(R.id.btnUpdate) as Button)
                            .setOnClickListener { _: View -> activity.openStoreListing() }
                }
            } catch (e2: JSONException) {
            }
        }

        /**
         * Reached from the dialog's dismiss listener, so the label is refreshed after any close of
         * the picker.
         */
        private fun onLanguagePickerDismissed(activity: StartScreenForm) {
            activity.updateLanguageLabel()
        }
    }
}
