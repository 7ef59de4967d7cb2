/*
 * Works as the first start-up screen: it requests consent status, starts the Mobile Ads SDK once
 * ads may be requested, and offers Continue or Skip. onCreate sends users who already passed the
 * intro straight to StartScreenForm. Consent is checked right after the update request and again
 * in the consent form callback. The AtomicBoolean in initializeAds keeps the SDK from being
 * initialized more than once, whichever path allows it first.
 */
package com.ixtebex.frenchforkid.funnyui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import app.base.BaseActivity
import com.google.android.gms.ads.MobileAds
import com.google.android.ump.ConsentInformation
import com.google.android.ump.ConsentRequestParameters
import com.google.android.ump.FormError
import com.google.android.ump.UserMessagingPlatform
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.quiz.FontProvider
import app.quiz.ImageResIds
import app.quiz.LayoutResIds
import java.util.concurrent.atomic.AtomicBoolean

class IntroForm : BaseActivity(), View.OnClickListener {
    private lateinit var btnContinue: Button
    private lateinit var btnSkip: Button
    private lateinit var consentInformation: ConsentInformation
    /**
     * Guards initializeAds: getAndSet returns the old value, so only the first call sees false and
     * continues.
     */
    private val adsStarted = AtomicBoolean(false)

    private fun initializeAds() {
        if (adsStarted.getAndSet(true)) {
            return
        }
        // MobileAds.initialize runs in a coroutine on the IO dispatcher rather than on the main
        // thread.
        CoroutineScope(Dispatchers.IO).launch {
            MobileAds.initialize(this@IntroForm)
        }
    }

    private fun requestConsent() {
        // Marks the consent request as coming from a user under the age of consent.
        val paramsBuilder = ConsentRequestParameters.Builder().setTagForUnderAgeOfConsent(true)
        val params = paramsBuilder.build()

        consentInformation = UserMessagingPlatform.getConsentInformation(this)

        // On a successful update, the consent form is loaded and shown if required. A failure goes
        // to an empty handler, and ads then start only if the check below passes.
        consentInformation.requestConsentInfoUpdate(this, params, {
            loadConsentForm(this)
        }, {
            onConsentInfoUpdateFailed(it)
        })

        // Also checked right away, because canRequestAds can reflect consent already stored on the
        // device, so ads need not wait for the update callback.
        if (consentInformation.canRequestAds()) {
            initializeAds()
        }
    }

    private fun loadConsentForm(activity: Activity) {
        UserMessagingPlatform.loadAndShowConsentFormIfRequired(activity) { loadAndShowError ->
            onConsentFormLoaded(activity, loadAndShowError)
        }
    }

    /**
     * The error argument is ignored; canRequestAds alone decides whether ads start.
     */
    private fun onConsentFormLoaded(activity: Activity, loadAndShowError: FormError?) {
        if (consentInformation.canRequestAds()) {
            initializeAds()
        }
    }

    private fun onConsentInfoUpdateFailed(requestConsentError: FormError) {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Once the intro has been finished or skipped, a start goes straight to the home screen.
        if (getSharedPreferences("MyApp", MODE_PRIVATE).getBoolean("show_intro", false)) {
            startActivity(Intent(this, StartScreenForm::class.java))
            finish()
            return
        }
        setContentView(LayoutResIds.formIntro)

        btnContinue = findViewById(ImageResIds.continueButton)
        btnSkip = findViewById(ImageResIds.skipButton)

        val headerTextView = findViewById<TextView>(ImageResIds.introText)
        headerTextView.typeface = FontProvider.getTypeface("fonts/Dosis-Bold.ttf", this)

        btnContinue.typeface = FontProvider.getTypeface("fonts/Dosis-Bold.ttf", this)
        btnSkip.typeface = FontProvider.getTypeface("fonts/Dosis-Bold.ttf", this)

        btnContinue.setOnClickListener(this)
        btnSkip.setOnClickListener(this)

        // Only users who have not passed the intro reach this point, because the others return
        // above before the consent request.
        requestConsent()
    }

    fun markIntroSeen() {
        val preferences = getSharedPreferences("MyApp", MODE_PRIVATE)
        preferences.edit().putBoolean("show_intro", true).apply()
    }

    override fun onClick(v: View?) {
        // Only the two buttons produce an intent; any other view leaves intent null and nothing
        // starts.
        val intent: Intent? = when (v?.id) {
            ImageResIds.continueButton -> {
                // Continue keeps this activity in the back stack and does not set show_intro. The
                // intro therefore shows again on the next start unless a later screen, such as
                // IntroAvatarForm, sets the flag.
                Intent(this, ChooseLanguageForm::class.java)
            }
            ImageResIds.skipButton -> {
                markIntroSeen()
                Intent(this, StartScreenForm::class.java).apply {
                    flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                }
            }
            else -> null
        }

        if (intent != null) {
            startActivity(intent)
        }
    }
}
