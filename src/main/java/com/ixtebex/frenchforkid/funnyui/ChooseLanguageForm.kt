/*
 * Screen that lists a fixed set of languages, one button per row, and keeps the current choice in
 * selectedLang. Tapping a row stores that row's code and redraws the list, so only the matching
 * row gets the selected background. Continue passes the chosen code to IntroAvatarForm as
 * "langid_intro". Skip writes the "show_intro" flag and restarts the app at StartScreenForm in a
 * fresh task. onCreate fills data before building the adapter, because the adapter wraps that same
 * list, and runs preselection last so setSelection acts on a populated list.
 */
package com.ixtebex.frenchforkid.funnyui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.ListView
import android.widget.TextView
import app.base.BaseActivity
import app.base.LanguageObj
import app.quiz.DrawableRes
import app.quiz.FontProvider
import app.quiz.ImageResIds
import app.quiz.LayoutResIds

/**
 * Language selection screen.
 */
class ChooseLanguageForm : BaseActivity(), View.OnClickListener {

    private lateinit var lstList: ListView
    private lateinit var btnContinue: Button
    private lateinit var btnSkip: Button

    private val data = ArrayList<LanguageObj>()
    private lateinit var adapter: LanguageAdapter

    /**
     * Compared with each LanguageObj.code() in getView; "en" is in the list, so English starts
     * highlighted.
     */
    private var selectedLang = "en"

    // Selects the tapped row's language and refreshes the list
    private val itemClickListener = View.OnClickListener { v ->
        val lang = v.tag as LanguageObj
        selectedLang = lang.code()
        adapter.notifyDataSetChanged()
    }

    override fun onClick(v: View?) {
        when (v?.id) {

            ImageResIds.btnContinue -> {
                // No flags are set, so this screen stays on the back stack and back returns here.
                val intent = Intent(this, IntroAvatarForm::class.java)
                intent.putExtra("langid_intro", selectedLang)
                startActivity(intent)
            }

            ImageResIds.btnSkip -> {
                markIntroShown()

                val intent = Intent(this, StartScreenForm::class.java)
                // CLEAR_TASK together with NEW_TASK removes every activity in the current task,
                // including this one, so back does not return to language selection.
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                startActivity(intent)
            }
        }
    }

    /** Records that the intro has been shown. */
    fun markIntroShown() {
        // apply() writes asynchronously; the flag is committed in the background while the next
        // screen starts.
        getSharedPreferences("MyApp", MODE_PRIVATE)
            .edit()
            .putBoolean("show_intro", true)
            .apply()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(LayoutResIds.chooseLanguageForm)

        val title = findViewById<TextView>(ImageResIds.txtChooseLanguage)
        title.typeface = FontProvider.getTypeface("fonts/Dosis-Bold.ttf", this)

        btnContinue = findViewById(ImageResIds.btnContinue)
        btnSkip = findViewById(ImageResIds.btnSkip)
        btnContinue.setOnClickListener(this)
        btnSkip.setOnClickListener(this)
        btnContinue.typeface = FontProvider.getTypeface("fonts/Dosis-Bold.ttf", this)
        btnSkip.typeface = FontProvider.getTypeface("fonts/Dosis-Bold.ttf", this)

        lstList = findViewById(ImageResIds.lstLanguages)

        // Order matters: data must be filled before the adapter wraps it, and the adapter must be
        // attached before preselectLanguage scrolls.
        populateLanguages()
        setupAdapter()
        preselectLanguage()
    }

    private fun setupAdapter() {
        try {
            adapter = LanguageAdapter(this, LayoutResIds.languageItem, data)
            lstList.adapter = adapter
        } catch (_: Exception) { }
    }

    private fun preselectLanguage() {
        try {
            // "en" needs no scrolling. Any other code scrolls to its first matching index, and an
            // unknown code leaves the list at the top.
            if (selectedLang == "en") return

            for (i in data.indices) {
                if (data[i].code() == selectedLang) {
                    lstList.setSelection(i)
                    return
                }
            }
        } catch (_: Exception) { }
    }

    private fun populateLanguages() {
        // Insertion order is display order and sets the indices that preselectLanguage scrolls to;
        // each code here is the value sent onward as "langid_intro".
        data.add(LanguageObj("ar", "Arabic (العربية)"))
        data.add(LanguageObj("bn", "Bengali (বাংলা)"))
        data.add(LanguageObj("cns", "Chinese - Simplified (简体中文)"))
        data.add(LanguageObj("cnt", "Chinese - Traditional (繁体中文)"))
        data.add(LanguageObj("cs", "Czech (Čeština)"))
        data.add(LanguageObj("da", "Danish (Dansk)"))
        data.add(LanguageObj("nl", "Dutch (Nederlands)"))
        data.add(LanguageObj("en", "English"))
        data.add(LanguageObj("fi", "Finnish (Suomi)"))
        data.add(LanguageObj("fr", "French (Français)"))
        data.add(LanguageObj("de", "German (Deutsch)"))
        data.add(LanguageObj("gr", "Greek (Ελληνικά)"))
        data.add(LanguageObj("he", "Hebrew (\u05e2\u05b4\u05d1\u05e8\u05b4\u05d9\u05ea)"))
        data.add(LanguageObj("hi", "Hindi (हिन्दी)"))
        data.add(LanguageObj("hu", "Hungarian (Magyar)"))
        data.add(LanguageObj("id", "Indonesian (Bahasa Indonesia)"))
        data.add(LanguageObj("it", "Italian (Italiano)"))
        data.add(LanguageObj("ja", "Japanese (日本語)"))
        data.add(LanguageObj("ko", "Korean (한국어)"))
        data.add(LanguageObj("ms", "Malay (Bahasa Melayu)"))
        data.add(LanguageObj("nb", "Norwegian (Norsk)"))
        data.add(LanguageObj("po", "Polish (Polski)"))
        data.add(LanguageObj("pt", "Portuguese (Português)"))
        data.add(LanguageObj("ro", "Romanian (Română)"))
        data.add(LanguageObj("ru", "Russian (Русский)"))
        data.add(LanguageObj("es", "Spanish (Español)"))
        data.add(LanguageObj("sv", "Swedish (Svenska)"))
        data.add(LanguageObj("th", "Thai (ไทย)"))
        data.add(LanguageObj("tr", "Turkish (Türk)"))
        data.add(LanguageObj("uk", "Ukrainian (українська мова)"))
        data.add(LanguageObj("vi", "Vietnamese (Tiếng Việt)"))
    }

    private class ContentViewHolder {
        var button: Button? = null
    }

    private inner class LanguageAdapter(
        context: Context,
        layoutRes: Int,
        private val languages: ArrayList<LanguageObj>
    ) : ArrayAdapter<LanguageObj>(context, layoutRes, languages) {

        /**
         * Recycles rows through ContentViewHolder, as the grid adapter does, but inflates the
         * fixed languageItem layout and not the layoutRes passed to the constructor.
         */
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val holder: ContentViewHolder
            val view: View

            if (convertView == null) {
                val inflater =
                    context.getSystemService(LAYOUT_INFLATER_SERVICE) as LayoutInflater
                view = inflater.inflate(LayoutResIds.languageItem, null)

                holder = ContentViewHolder()
                holder.button = view.findViewById(ImageResIds.btnLanguage)
                // The shared listener is attached once, when the view is created; later binds only
                // change the button's tag, text and background.
                holder.button?.setOnClickListener(itemClickListener)
                view.tag = holder

            } else {
                view = convertView
                holder = view.tag as ContentViewHolder
            }

            val language = languages[position]

            holder.button?.tag = language
            holder.button?.typeface =
                FontProvider.getTypeface("fonts/Dosis-Regular.ttf", context)
            holder.button?.text = language.displayName()

            // The normal background is set first on every bind, because a recycled button may
            // still carry the selected background from its previous row.
            holder.button?.setBackgroundResource(DrawableRes.languageButton)
            if (language.code() == selectedLang) {
                holder.button?.setBackgroundResource(DrawableRes.languageButtonSelected)
            }

            return view
        }
    }
}
