/*
 * Shows three sticker collections as grids inside a ViewFlipper, with one tab button per grid, and
 * a detail overlay for owned numbered stickers. onCreate wires the views, loads the fonts, opens
 * the database and then calls initGrids, which builds each grid's item list from the database
 * counts and attaches an adapter. Each adapter draws a count plus a full image when the count is
 * above zero, or a smaller "_w" image when it is zero. Tapping an owned sticker in the first grid
 * fills the overlay with a larger image and an asset text file. Tapping the overlay image replays
 * a random animation, and the close button hides the overlay again.
 */
package com.ixtebex.frenchforkid.funnyui

import app.base.BaseActivity

import app.quiz.DrawableRes
import app.quiz.FontProvider
import app.quiz.ImageResIds
import app.quiz.LayoutResIds
import app.quiz.getAvatarName
import app.quiz.getDrawableId
import app.quiz.getInstance
import app.quiz.getS3ImageName
import app.quiz.initDatabase
import app.quiz.padNumber
import app.quiz.randomInRange
import app.quiz.readAssetText

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.GridView
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.ViewFlipper

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo

import java.util.ArrayList

/**
 * Activity that also serves as the click listener for the back controls, the close button, the
 * overlay image and the three tab buttons, all routed through onClick.
 */
class StickersForm : BaseActivity(), View.OnClickListener {

    /**
     * Each grid is paired with its own adapter type; all are filled once in initGrids and never
     * replaced afterwards.
     */
    private var firstGrid: GridView? = null
    private var firstAdapter: StickerCountAdapter? = null

    private var secondGrid: GridView? = null
    private var secondAdapter: StickerAssetAdapter? = null

    private var thirdGrid: GridView? = null
    private var thirdAdapter: StickerLabelAdapter? = null

    /**
     * Reassigned in loadStickerData before the adapters are built, so each adapter holds the list
     * created in that pass.
     */
    private var countItems = arrayListOf<NumberedSticker>()
    private var avatarItems = arrayListOf<NamedSticker>()
    private var labelItems = arrayListOf<NamedSticker>()

    /**
     * Read by every adapter's getView, so it must be assigned before initGrids attaches the
     * adapters; onCreate keeps that order.
     */
    private lateinit var customTypeface: Typeface

    private lateinit var detailLayout: RelativeLayout
    private lateinit var stickerImage: ImageView
    private lateinit var infoText: TextView
    private lateinit var viewFlipper: ViewFlipper
    private lateinit var setButton1: Button
    private lateinit var setButton2: Button
    private lateinit var setButton3: Button

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(LayoutResIds.activityStickers)
        // Must run before initGrids, because loadStickerData obtains the database through
        // getInstance().
        initDatabase(this)
        // The !! makes onCreate throw if the font provider returns null, before any grid is built.
        customTypeface = FontProvider.getTypeface("fonts/Dosis-Bold.ttf", this)!!
        (findViewById<View>(ImageResIds.textTitle) as? TextView)?.typeface = customTypeface
        (findViewById<View>(ImageResIds.btnClose) as? TextView)?.typeface = customTypeface

        findViewById<ImageButton>(ImageResIds.btnBack).setOnClickListener(this)
        findViewById<RelativeLayout>(ImageResIds.layoutBack).setOnClickListener(this)
        findViewById<Button>(ImageResIds.btnClose).setOnClickListener(this)
        // This is the same view that is stored in stickerImage below, so a tap on the overlay
        // image reaches onClick and plays an animation.
        findViewById<ImageView>(ImageResIds.imgImage).setOnClickListener(this)

        setButton1 = findViewById(ImageResIds.btnSet1)
        setButton2 = findViewById(ImageResIds.btnSet2)
        setButton3 = findViewById(ImageResIds.btnSet3)
        viewFlipper = findViewById(ImageResIds.viewFlipper)

        setButton1.setOnClickListener(this)
        setButton2.setOnClickListener(this)
        setButton3.setOnClickListener(this)

        detailLayout = findViewById(ImageResIds.relDetail)
        stickerImage = findViewById(ImageResIds.imgImage)
        infoText = findViewById(ImageResIds.textInfo)
        val infoTypeface = FontProvider.getTypeface("fonts/Dosis-Regular.ttf", this)!!
        infoText.typeface = infoTypeface

        // The overlay stays hidden until showSticker finds a sticker with a count above zero.
        detailLayout.visibility = View.INVISIBLE

        initGrids()
        // Opens on the first set, which is the only grid whose items respond to taps.
        selectTab(1)
    }

    private fun playRandomAnimation() {
        // The when maps the values 0 to 4 onto five techniques, and any other value falls back to
        // Bounce.
        val techniqueIndex = randomInRange(0, 4)
        val technique = when (techniqueIndex) {
            0 -> Techniques.Shake
            1 -> Techniques.Tada
            2 -> Techniques.Pulse
            3 -> Techniques.Bounce
            4 -> Techniques.Flash
            else -> Techniques.Bounce
        }

        // Plays once (repeat 0) for 800 ms with no delay, on the same image the overlay displays.
        YoYo.with(technique)
            .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
            .interpolate(AccelerateDecelerateInterpolator())
            .delay(0)
            .duration(800)
            .repeat(0)
            .playOn(stickerImage)
    }

    private fun initGrids() {
        firstGrid = findViewById<View>(ImageResIds.gridView1) as? GridView
        secondGrid = findViewById<View>(ImageResIds.gridView2) as? GridView
        thirdGrid = findViewById<View>(ImageResIds.gridView3) as? GridView

        loadStickerData()

        // Only the first grid gets an item-click listener, so only numbered stickers can open the
        // overlay.
        firstGrid!!.setOnItemClickListener { _, _, position, _ ->
            val sticker = firstAdapter!!.getItem(position) as NumberedSticker
            showSticker(sticker)
        }
    }

    private fun loadStickerData() {
        // Any exception aborts loading at that point, and every later set is left without an
        // adapter; for example, a failure in set 2 leaves the second and third grids empty.
        try {
            val db = getInstance()!!

            // Set 1: numbered stickers
            val countData = db.getCountStickers()
            // Builds one slot for each id from 1 to 36 whether or not the database has a row for
            // it. For example, a single row (id 3, count 2) gives slot 3 a count of 2 and leaves
            // the other 35 slots at 0. Rows with ids outside 1..36 are ignored, and the break
            // means the first matching row wins when ids repeat.
            countItems = arrayListOf()
            for (i in 1..36) {
                val item = NumberedSticker(i, 0)
                for (sticker in countData) {
                    if (sticker.id == i) {
                        item.count = sticker.count
                        break
                    }
                }
                countItems.add(item)
            }
            firstAdapter = StickerCountAdapter(this, LayoutResIds.stickerItem, countItems)
            firstGrid!!.adapter = firstAdapter

            // Set 2: named stickers
            val avatarData = getInstance()!!.getAvatarStickers()
            avatarItems = arrayListOf()
            // Builds 45 slots matched by name rather than id. Every slot's name comes from
            // getAvatarName(i), so a database row whose name is not produced for some i in 1..45
            // never shows up.
            for (i in 1..45) {
                val name = getAvatarName(i)
                val item = NamedSticker(name, 0)
                for (sticker in avatarData) {
                    if (sticker.name == item.name) {
                        item.count = sticker.count
                        break
                    }
                }
                avatarItems.add(item)
            }
            secondAdapter = StickerAssetAdapter(this, LayoutResIds.stickerItem, avatarItems)
            secondGrid!!.adapter = secondAdapter

            // Set 3: named stickers
            val s3Data = getInstance()!!.getS3Stickers()
            labelItems = arrayListOf()
            // Builds 18 slots in the same way, naming them with getS3ImageName.
            for (i in 1..18) {
                val name = getS3ImageName(i)
                val item = NamedSticker(name, 0)
                for (sticker in s3Data) {
                    if (sticker.name == item.name) {
                        item.count = sticker.count
                        break
                    }
                }
                labelItems.add(item)
            }
            thirdAdapter = StickerLabelAdapter(this, LayoutResIds.stickerItem, labelItems)
            thirdGrid!!.adapter = thirdAdapter

        } catch (ex: Exception) {
        }
    }

    private fun selectTab(position: Int) {
        // position is 1-based and the flipper children are 0-based, so selectTab(3) shows child 2.
        viewFlipper.displayedChild = position - 1

        // The chosen tab's button gets one color and the other two get another. A position outside
        // 1..3 still sets displayedChild but leaves all button colors unchanged.
        when (position) {
            1 -> {
                setButton1.setTextColor(Color.parseColor("#3A78FF"))
                setButton2.setTextColor(Color.parseColor("#ADC6E3"))
                setButton3.setTextColor(Color.parseColor("#ADC6E3"))
            }
            2 -> {
                setButton2.setTextColor(Color.parseColor("#3A78FF"))
                setButton1.setTextColor(Color.parseColor("#ADC6E3"))
                setButton3.setTextColor(Color.parseColor("#ADC6E3"))
            }
            3 -> {
                setButton2.setTextColor(Color.parseColor("#ADC6E3"))
                setButton1.setTextColor(Color.parseColor("#ADC6E3"))
                setButton3.setTextColor(Color.parseColor("#3A78FF"))
            }
        }
    }

    private fun showSticker(sticker: NumberedSticker) {
        // A count of 0 means the sticker is not owned: the tap does nothing and the overlay keeps
        // its current state.
        if (sticker.count > 0) {
            detailLayout.visibility = View.VISIBLE
            // Uses the same drawable name as the grid cell's owned image, but requests it at 220
            // by 220 instead of 170.
            Glide
                .with(this)
                .load(getDrawableId(this, "sticker_" + padNumber(sticker.id)))
                .apply(RequestOptions()
                    .placeholder(DrawableRes.placeholder)
                    .error(DrawableRes.placeholder)
                    .override(220, 220))
                .into(stickerImage)
            // An entrance animation of 600 ms that plays once each time an owned sticker is
            // opened.
            YoYo.with(Techniques.BounceInDown)
                .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                .interpolate(AccelerateDecelerateInterpolator())
                .delay(0)
                .duration(600)
                .repeat(0)
                .playOn(stickerImage)
            // The text path is built from the same padded id as the drawable name, so every owned
            // numbered sticker needs both a drawable and a matching .txt asset.
            infoText.text = readAssetText(this, "data/stickers/sticker_" + padNumber(sticker.id) + ".txt")
        }
    }

    /**
     * Both back controls close the activity, while the close button only hides the overlay and
     * leaves the grids as they are.
     */
    override fun onClick(v: View) {
        when (v.id) {
            ImageResIds.btnBack -> finish()
            ImageResIds.layoutBack -> finish()
            ImageResIds.btnClose -> {
                detailLayout.visibility = View.INVISIBLE
            }
            ImageResIds.imgImage -> playRandomAnimation()
            ImageResIds.btnSet1 -> selectTab(1)
            ImageResIds.btnSet2 -> selectTab(2)
            ImageResIds.btnSet3 -> selectTab(3)
        }
    }

    /**
     * Draws the numbered set from drawable resources: "sticker_" plus the padded id when the
     * sticker is owned, otherwise the "_w" variant of that name.
     */
    private inner class StickerCountAdapter(context: Context, private val layoutResId: Int, private val data: ArrayList<NumberedSticker>) :
        ArrayAdapter<NumberedSticker>(context, layoutResId, data) {

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val holder: ViewHolder
            var rowView = convertView

            // Recycled rows arrive with their holder in the tag, so the findViewById lookups
            // happen only once per row view. Everything below the if must be rebound for every
            // row, because a recycled row still shows the previous item.
            if (rowView == null) {
                // Get a new instance of the row layout view
                val inflater = (context as Activity).layoutInflater
                rowView = inflater.inflate(layoutResId, parent, false)

                // Hold the view objects in an object, so they don't need to be re-fetched
                holder = ViewHolder()
                holder.textView = rowView.findViewById(ImageResIds.textCount)
                holder.imageView = rowView.findViewById(ImageResIds.imgItem)
                // The 120 limits are applied only when a row is first inflated; recycled rows keep
                // them from that first setup.
                holder.imageView!!.setMaxHeight(120)
                holder.imageView!!.setMaxWidth(120)

                rowView.tag = holder
            } else {
                holder = rowView.tag as ViewHolder
            }

            val item = data[position]

            // customTypeface belongs to the outer activity and is reachable here because this is
            // an inner class.
            holder.textView!!.typeface = customTypeface
            holder.textView!!.text = item.count.toString()
            val requestBuilder = if (item.count > 0) {
                Glide.with(this@StickersForm)
                    .load(getDrawableId(this@StickersForm, "sticker_" + padNumber(item.id)))
            } else  {
                Glide.with(this@StickersForm)
                    .load(getDrawableId(this@StickersForm, "sticker_" + padNumber(item.id) + "_w"))
            }
            // Owned stickers load at 170 by 170 and unowned ones at 150 by 150. For example, a
            // count of 2 gives 170, and a count of 0 gives 150 with the "_w" image.
            val size = if (item.count > 0) { 170 } else { 150 }
            requestBuilder
                .apply(RequestOptions()
                    .placeholder(DrawableRes.placeholder)
                    .error(DrawableRes.placeholder)
                    .override(size, size))
                .into(holder.imageView!!)

            return rowView
        }
    }

    /**
     * Same row logic as StickerCountAdapter, but images come from the asset folder images/stickers
     * by sticker name: "<name>.png" when owned and "<name>_w.png" otherwise.
     */
    private inner class StickerAssetAdapter(context: Context, private val layoutResId: Int, private val data: ArrayList<NamedSticker>) :
        ArrayAdapter<NamedSticker>(context, layoutResId, data) {

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val holder: ViewHolder
            var rowView = convertView

            if (rowView == null) {
                // Get a new instance of the row layout view
                val inflater = (context as Activity).layoutInflater
                rowView = inflater.inflate(layoutResId, parent, false)

                // Hold the view objects in an object, so they don't need to be re-fetched
                holder = ViewHolder()
                holder.textView = rowView.findViewById(ImageResIds.textCount)
                holder.imageView = rowView.findViewById(ImageResIds.imgItem)

                holder.imageView!!.setMaxHeight(120)
                holder.imageView!!.setMaxWidth(120)

                rowView.tag = holder
            } else {
                holder = rowView.tag as ViewHolder
            }

            val item = data[position]

            holder.textView!!.typeface = customTypeface
            holder.textView!!.text = item.count.toString()
            val requestBuilder = if (item.count > 0) {
                Glide.with(this@StickersForm)
                    .load("file:///android_asset/images/stickers/" + item.name + ".png")
            } else  {
                Glide.with(this@StickersForm)
                    .load("file:///android_asset/images/stickers/" + item.name + "_w.png")
            }
            val size = if (item.count > 0) { 170 } else { 150 }
            requestBuilder
                .apply(RequestOptions()
                    .placeholder(DrawableRes.placeholder)
                    .error(DrawableRes.placeholder)
                    .override(size, size))
                .into(holder.imageView!!)

            return rowView
        }
    }

    /**
     * Used for the third set; its body matches StickerAssetAdapter line for line, including the
     * same asset folder and the same sizes.
     */
    private inner class StickerLabelAdapter(context: Context, private val layoutResId: Int, private val data: ArrayList<NamedSticker>) :
        ArrayAdapter<NamedSticker>(context, layoutResId, data) {

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val holder: ViewHolder
            var rowView = convertView

            if (rowView == null) {
                // Get a new instance of the row layout view
                val inflater = (context as Activity).layoutInflater
                rowView = inflater.inflate(layoutResId, parent, false)

                // Hold the view objects in an object, so they don't need to be re-fetched
                holder = ViewHolder()
                holder.textView = rowView.findViewById(ImageResIds.textCount)
                holder.imageView = rowView.findViewById(ImageResIds.imgItem)

                holder.imageView!!.setMaxHeight(120)
                holder.imageView!!.setMaxWidth(120)

                rowView.tag = holder
            } else {
                holder = rowView.tag as ViewHolder
            }

            val item = data[position]

            holder.textView!!.typeface = customTypeface
            holder.textView!!.text = item.count.toString()
            val requestBuilder = if (item.count > 0) {
                Glide.with(this@StickersForm)
                    .load("file:///android_asset/images/stickers/" + item.name + ".png")
            } else  {
                Glide.with(this@StickersForm)
                    .load("file:///android_asset/images/stickers/" + item.name + "_w.png")
            }
            val size = if (item.count > 0) { 170 } else { 150 }
            requestBuilder
                .apply(RequestOptions()
                    .placeholder(DrawableRes.placeholder)
                    .error(DrawableRes.placeholder)
                    .override(size, size))
                .into(holder.imageView!!)

            return rowView
        }
    }

    /**
     * count starts at whatever the constructor receives (0 in loadStickerData) and is overwritten
     * there when a database row matches the id.
     */
    class NumberedSticker internal constructor(id: Int, count: Int) {
        var id: Int = 0
        var count: Int = 0

        init {
            this.id = id
            this.count = count
        }
    }

    /**
     * name is declared nullable but is always assigned from the non-null constructor argument. The
     * adapters and the matching loops compare and concatenate it as they find it.
     */
    class NamedSticker internal constructor(stickerName: String, count: Int) {
        var name: String? = null
        var count: Int = 0

        init {
            this.name = stickerName
            this.count = count
        }
    }

    /**
     * Both fields stay null until getView fills them for a newly inflated row, and the adapters
     * then dereference them with !!.
     */
    class ViewHolder {
        var textView: TextView? = null
        var imageView: ImageView? = null
    }

    /**
     * These lifecycle overrides only delegate to the superclass and add no behavior.
     */
    override fun onStart() {
        super.onStart()
    }

    public override fun onResume() {
        super.onResume()
    }

    override fun onStop() {
        super.onStop()
    }
}
