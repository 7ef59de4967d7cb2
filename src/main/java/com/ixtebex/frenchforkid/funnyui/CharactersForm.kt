/*
 * Activity that shows a grid of number words and marks the ones whose digit appears in the stored
 * learned list. onCreate sets up the database, font and learned list, then setupGrid finds the
 * GridView and calls loadNumbers, which builds the adapter. The click listener registered after
 * that reads items back from this adapter. onResume reads the learned list again and refreshes the
 * grid, so the marks update after returning from a scene. A tap converts the English word to a
 * digit with toDigit and opens ABCScenesForm with that digit and the word's audio id.
 */
package com.ixtebex.frenchforkid.funnyui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.GridView
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.widget.TextViewCompat
import app.base.BaseActivity
import app.quiz.FontProvider
import app.quiz.ImageResIds
import app.quiz.LayoutResIds
import app.quiz.UserPreferences
import app.quiz.Word
import app.quiz.initDatabase
import app.quiz.loadNumberWords

/**
 * Grid of number words; tapping one opens its learning scene.
 */
class CharactersForm : BaseActivity(), View.OnClickListener {

    /**
     * Comma-delimited list of learned digits, read by the adapter for every row; while it is empty
     * no row shows the mark.
     */
    private var learnedNumbers = ""
    private var gridView: GridView? = null
    private lateinit var numberWords: ArrayList<Word>
    private lateinit var adapter: CharactersAdapter
    private lateinit var customFont: Typeface

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(LayoutResIds.charactersForm)

        initDatabase(this)

        // The !! throws if the provider returns null for this asset path, which stops onCreate.
        customFont = FontProvider.getTypeface("fonts/Dosis-Bold.ttf", this)!!
        learnedNumbers = UserPreferences.getNumbers(this)

        (findViewById<View>(ImageResIds.txtTitle) as? TextView)?.apply {
            typeface = customFont
        }

        // Header buttons
        findViewById<ImageButton>(ImageResIds.btnBack).setOnClickListener(this)
        findViewById<RelativeLayout>(ImageResIds.layBack).setOnClickListener(this)

        setupGrid()
    }

    override fun onResume() {
        super.onResume()
        try {
            learnedNumbers = UserPreferences.getNumbers(this)
            // The adapter is left unset when loadNumbers fails, so it is only refreshed if it
            // exists; any error here is swallowed and the previous marks stay on screen.
            if (::adapter.isInitialized) adapter.notifyDataSetChanged()
        } catch (e: Exception) { /* Safe refresh */ }
    }

    private fun setupGrid() {
        // The safe cast gives null if the view is missing or is not a GridView, and the !! on the
        // next listener setup then throws outside any try.
        gridView = findViewById<View>(ImageResIds.gridNumbers) as? GridView
        loadNumbers()

        // position indexes the adapter, which wraps the same list as numberWords, so the tapped
        // Word is the one drawn in that cell.
        gridView!!.setOnItemClickListener { _, _, position, _ ->
            val clickedItem = adapter.getItem(position) as Word
            openScene(toDigit(clickedItem.englishWord()), clickedItem.audioId())
        }
    }

    /**
     * Loads the number words and binds them to the grid.
     */
    private fun loadNumbers() {
        // Any failure while loading or binding is swallowed, which leaves the grid empty and the
        // adapter unset; onResume checks for that case.
        try {
            numberWords = loadNumberWords(this, "Numbers")

            adapter = CharactersAdapter(this, LayoutResIds.characterItem, numberWords)
            gridView!!.adapter = adapter
        } catch (e: Exception) { /* Safe fail */ }
    }

    private fun openScene(character: String, audioId: String) {
        val intent = Intent(this, ABCScenesForm::class.java).apply {
            // With this flag the scene is not kept on the back stack once the user leaves it.
            addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
            putExtra("number_learning", true)
            putExtra("character", character)
            putExtra("audio_id", audioId)
        }
        startActivity(intent)
    }

    /**
     * Converts an English number word to its digit string.
     */
    private fun toDigit(s: String): String {
        // Only exact lowercase "one" to "nine" match; any other text, such as "Three" or "ten",
        // falls through to "0".
        return when (s) {
            "one" -> "1"
            "two" -> "2"
            "three" -> "3"
            "four" -> "4"
            "five" -> "5"
            "six" -> "6"
            "seven" -> "7"
            "eight" -> "8"
            "nine" -> "9"
            else -> "0"
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            ImageResIds.btnBack,
            ImageResIds.layBack -> finish()
        }
    }

    // --- Inner Adapter Class ---

    private inner class CharactersAdapter(
        context: Context,
        private val layoutRes: Int,
        private val data: ArrayList<Word>
    ) : ArrayAdapter<Word>(context, layoutRes, data) {

        /**
         * Rows are recycled: a new view is inflated only when convertView is null, and its
         * looked-up children are cached in a ViewHolder stored as the view's tag.
         */
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            var view = convertView
            val holder: ViewHolder

            if (view == null) {
                view = (context as Activity).layoutInflater.inflate(layoutRes, parent, false)
                holder = ViewHolder().apply {
                    numberView = view!!.findViewById(ImageResIds.txtNumber)
                    labelView = view.findViewById(ImageResIds.txtLabel)
                    imageView = view.findViewById(ImageResIds.imgMark)
                }
                view!!.tag = holder
            } else {
                holder = view.tag as ViewHolder
            }

            val item = data[position]
            // For example, "three" becomes "3" here, and the same digit is used below for the
            // learned check.
            holder.numberView?.text = toDigit(item.englishWord())
            holder.labelView?.text = item.displayText()

            // Show the mark only for numbers listed in learnedNumbers
            holder.imageView?.visibility = View.INVISIBLE
            val digit = toDigit(item.englishWord())
            // learnedNumbers is matched with commas on both sides, so "1" does not match inside "11";
            // this relies on the stored list having a leading and a trailing comma, otherwise its
            // first and last entries never show the mark.
            if (learnedNumbers.contains(",$digit,")) {
                holder.imageView?.visibility = View.VISIBLE
            }

            // Sizes the label uniformly from 8 to 20 in steps of 1, in unit 2 (scaled pixels); the
            // !! throws if the item layout has no txtLabel.
            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(holder.labelView!!, 8, 20, 1, 2)

            return view
        }
    }

    /**
     * Caches the three child views of one grid cell; any of them stays null if the layout lacks
     * that id.
     */
    class ViewHolder {
        var numberView: TextView? = null
        var labelView: TextView? = null
        var imageView: ImageView? = null
    }
}
