/*
 * Shows a dialog listing the selectable languages, highlights and scrolls to the one stored in
 * UserPreferences, and saves a new choice when a row is tapped. onCreate reads the stored code
 * first, then builds the fixed list, attaches the adapter and scrolls to the match. That order
 * matters because getView and the scroll both compare against currentLocale and languages. Each
 * row is a button whose tag carries its LanguageObj, so one shared listener can save that entry's
 * code and dismiss; the close button dismisses without saving.
 */
package app.base

import app.quiz.DrawableRes
import app.quiz.FontProvider
import app.quiz.ImageResIds
import app.quiz.LayoutResIds
import app.quiz.UserPreferences

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.ImageButton
import android.widget.ListView

import java.util.ArrayList

class LanguageDialog(private val hostContext: Context) : Dialog(hostContext), View.OnClickListener {
    private lateinit var lstList: ListView
    private lateinit var adapter: LanguageAdapter
    private lateinit var languages: ArrayList<LanguageObj>

    /**
     * Stored code that rows and the scroll are matched against by exact string equality, so it
     * matches only when spelled exactly like a code in loadLanguages.
     */
    private var currentLocale = ""

    /**
     * Kept in each row view's tag so findViewById runs only when a row is first inflated, not on
     * every rebind.
     */
    private class ContentViewHolder {
        var button: Button? = null
    }

    /**
     * Shared by every row button; getView sets each button's tag to its LanguageObj before it is
     * shown, so the tag names the tapped row's language.
     */
    private val itemClickListener = View.OnClickListener { v ->
        val item: LanguageObj = v.tag as LanguageObj
        UserPreferences.setLanguage(hostContext, item.code)
        dismiss()
    }

    /** Select current language  */
    private fun selectCurrentLanguage() {
        try {
            // Linear search for the entry whose code equals currentLocale; with no match the list
            // keeps its default position, and any exception is ignored.
            for (i in languages.indices) {
                val lang = languages[i]
                if (lang.code == currentLocale) {
                    //select it
                    lstList.setSelection(i)
                    break
                }
            }
        } catch (ignore: Exception) { }
    }

    private inner class LanguageAdapter(context: Context, resource: Int, private val languages: ArrayList<LanguageObj>) : ArrayAdapter<LanguageObj>(context, resource, languages) {

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            var view = convertView
            val holder: ContentViewHolder

            // No recycled row: inflate one, wire its button listener once and keep the holder in
            // the view's tag for later reuse.
            if (view == null) {
                val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                view = inflater.inflate(LayoutResIds.languageItem, null)
                holder = ContentViewHolder()
                holder.button = view?.findViewById<View>(ImageResIds.btnLanguage) as Button?
                holder.button?.setOnClickListener(itemClickListener)
                view.tag = holder
            } else {
                holder = view.tag as ContentViewHolder
            }

            // Every field is rebound on each call because a recycled row still carries the
            // previous item's tag, text and background.
            val item = languages[position]
            holder.button?.tag = item
            holder.button?.typeface = FontProvider.getTypeface("fonts/Dosis-Regular.ttf", context)
            holder.button?.text = item.name
            // Reset to the normal background first: a row that showed the current language and is
            // reused for another entry would otherwise stay highlighted.
            holder.button?.setBackgroundResource(DrawableRes.itemBackground)

            if (item.code == currentLocale) {
                holder.button?.setBackgroundResource(DrawableRes.selectedItemBackground)
            }
            return view!!
        }
    }

    private fun setupAdapter() {
        try {
            adapter = LanguageAdapter(hostContext, LayoutResIds.languageItem, languages)
            lstList.adapter = adapter
        } catch (ignore: Exception) {
        }
    }

    private fun loadLanguages() {
        // Rebuilt from scratch on each call; names are in English alphabetical order, and each
        // code is the value saved on tap and matched against currentLocale.
        languages = ArrayList()

        //alphabetic order
        languages.add(LanguageObj("ar", "Arabic (العربية)"))
        languages.add(LanguageObj("bn", "Bengali (বাংলা)"))
        languages.add(LanguageObj("cns", "Chinese - Simplified (简体中文)"))
        languages.add(LanguageObj("cnt", "Chinese - Traditional (繁体中文)"))
        languages.add(LanguageObj("cs", "Czech (Čeština)"))
        languages.add(LanguageObj("da", "Danish (Dansk)"))
        languages.add(LanguageObj("nl", "Dutch (Nederlands)"))
        languages.add(LanguageObj("en", "English"))
        languages.add(LanguageObj("fi", "Finnish (Suomi)"))
        languages.add(LanguageObj("fr", "French (Français)"))
        languages.add(LanguageObj("de", "German (Deutsch)"))
        languages.add(LanguageObj("gr", "Greek (Ελληνικά)"))
        languages.add(LanguageObj("he", "Hebrew (\u05e2\u05b4\u05d1\u05e8\u05b4\u05d9\u05ea)"))
        languages.add(LanguageObj("hi", "Hindi (हिन्दी)"))
        languages.add(LanguageObj("hu", "Hungarian (Magyar)"))
        languages.add(LanguageObj("id", "Indonesian (Bahasa Indonesia)"))
        languages.add(LanguageObj("it", "Italian (Italiano)"))
        languages.add(LanguageObj("ja", "Japanese (日本語)"))
        languages.add(LanguageObj("ko", "Korean (한국어)"))
        languages.add(LanguageObj("ms", "Malay (Bahasa Melayu)"))
        languages.add(LanguageObj("nb", "Norwegian (Norsk)"))
        languages.add(LanguageObj("po", "Polish (Polski)"))
        languages.add(LanguageObj("pt", "Portuguese (Português)"))
        languages.add(LanguageObj("ro", "Romanian (Română)"))
        languages.add(LanguageObj("ru", "Russian (Русский)"))
        languages.add(LanguageObj("es", "Spanish (Español)"))
        languages.add(LanguageObj("sv", "Swedish (Svenska)"))
        languages.add(LanguageObj("th", "Thai (ไทย)"))
        languages.add(LanguageObj("tr", "Turkish (Türk)"))
        languages.add(LanguageObj("uk", "Ukrainian (українська мова)"))
        languages.add(LanguageObj("vi", "Vietnamese (Tiếng Việt)"))
    }

    /**
     * Only the close button is registered with this listener; any other id, or a null view, is
     * ignored.
     */
    override fun onClick(view: View?) {
        val id = view?.id

        if (id == ImageResIds.btnClose) {
            dismiss()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(LayoutResIds.languageDialog)
        // Clears the default dialog window background so only the content layout is visible.
        this.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        currentLocale = UserPreferences.getLanguage(hostContext)

        lstList = findViewById<View>(ImageResIds.lstLanguages) as ListView

        //close
        val btnClose = findViewById<View>(ImageResIds.btnClose) as ImageButton
        btnClose.setOnClickListener(this)

        // The adapter needs the list, and the scroll needs the adapter attached.
        loadLanguages()
        setupAdapter()
        selectCurrentLanguage()
    }
}
