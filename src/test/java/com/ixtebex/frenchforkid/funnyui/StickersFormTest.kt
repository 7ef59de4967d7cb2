/*
 * Robolectric test of StickersForm that seeds the sticker database first. It then checks the
 * counts in each set, the picture each cell loads, switching sets through the ViewFlipper, and the
 * detail panel that opens only for an earned sticker. The database is filled before
 * controller.setup(), which creates the form that reads it.
 */
package com.ixtebex.frenchforkid.funnyui

import android.view.View
import android.widget.GridView
import android.widget.ImageView
import android.widget.TextView
import android.widget.ViewFlipper
import app.quiz.R
import app.quiz.getDrawableId
import app.quiz.getInstance
import app.quiz.initDatabase
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StickersFormTest {
    @Test
    fun eachSetShowsItsCountsAndLockedPicturesAndAnEarnedStickerOpensItsDetail() {
        val controller = Robolectric.buildActivity(StickersForm::class.java)
        initDatabase(controller.get().applicationContext)
        // Adding sticker 5 twice gives a count of 2 in set 1 at position 4, since positions start
        // at 0.
        getInstance()!!.addSticker(5)
        getInstance()!!.addSticker(5)
        // This raw row appears at position 15 of gridView3 with count 3.
        getInstance()!!.writableDatabase.execSQL("INSERT INTO stickers VALUES ('s3', 's3_kite', 3)")
        val form = controller.setup().get()
        fun cell(grid: Int, position: Int): View = form.findViewById<GridView>(grid).let { it.adapter.getView(position, null, it) }
        fun count(grid: Int, position: Int) = cell(grid, position).findViewById<TextView>(R.id.textCount).text.toString()
        // Glide keeps the request, with the picture it loads, on the image view.
        fun picture(grid: Int, position: Int) =
            cell(grid, position).findViewById<ImageView>(R.id.imgItem).getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag).toString()

        assertEquals(listOf("0", "2"), listOf(count(R.id.gridView1, 0), count(R.id.gridView1, 4)))
        assertTrue(picture(R.id.gridView1, 4).contains("model=${getDrawableId(form, "sticker_05")},"))
        // An unearned sticker loads its _w picture, an earned one its plain picture.
        assertTrue(picture(R.id.gridView1, 0).contains("model=${getDrawableId(form, "sticker_01_w")},"))
        form.findViewById<View>(R.id.btnSet3).performClick()
        // Child indexes start at 0, so set 3 is child 2.
        assertEquals(2, form.findViewById<ViewFlipper>(R.id.viewFlipper).displayedChild)
        assertEquals(listOf("0", "3"), listOf(count(R.id.gridView3, 0), count(R.id.gridView3, 15)))
        assertTrue(picture(R.id.gridView3, 0).contains("s3_bike_w.png"))
        assertTrue(picture(R.id.gridView3, 15).contains("s3_kite.png"))
        assertEquals("0", count(R.id.gridView2, 0))

        form.findViewById<View>(R.id.btnSet1).performClick()
        val grid = form.findViewById<GridView>(R.id.gridView1)
        val detail = form.findViewById<View>(R.id.relDetail)
        grid.performItemClick(null, 0, 0)
        // Position 0 has count 0, so tapping it leaves the detail hidden.
        assertEquals(View.INVISIBLE, detail.visibility)
        grid.performItemClick(null, 4, 4)
        assertEquals(View.VISIBLE, detail.visibility)
        assertEquals("Sticker 5 of 36. Its colour is orange: in French, orange.\n", form.findViewById<TextView>(R.id.textInfo).text.toString())
        form.findViewById<View>(R.id.btnClose).performClick()
        assertEquals(View.INVISIBLE, detail.visibility)
    }
}
