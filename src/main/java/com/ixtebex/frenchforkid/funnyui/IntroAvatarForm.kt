/*
 * Lets the user pick an avatar from a grid and then moves on to StartScreenForm. AvatarAdapter
 * draws each avatar from the app assets and shows a check mark on the one whose name matches the
 * value stored under "intro_avatar" in the "MyApp" preferences. A tap on the image or on the grid
 * item saves that name and calls notifyDataSetChanged. This rebinds every cell, so the check mark
 * moves to the new choice. Continue and Skip both set the "show_intro" flag that IntroForm reads
 * at start-up, then clear the task and open StartScreenForm; only Continue forwards the language
 * and avatar.
 */
package com.ixtebex.frenchforkid.funnyui

import android.animation.Animator
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.GridView
import android.widget.ImageView
import android.widget.TextView
import app.base.BaseActivity
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo
import app.quiz.DrawableRes
import app.quiz.FontProvider
import app.quiz.ImageResIds
import app.quiz.LayoutResIds
import app.quiz.NamedImage
import app.quiz.getAvatars

class IntroAvatarForm : BaseActivity(), View.OnClickListener {
    private lateinit var btnContinue: Button
    private lateinit var btnSkip: Button
    private lateinit var gridView: GridView

    private var adapter: AvatarAdapter? = null
    /**
     * Shared by every avatar image; it is attached once per inflated cell and reads the position
     * from the image view's tag.
     */
    private val avatarClickListener = View.OnClickListener {
        this.onAvatarClicked(it)
    }

    /**
     * Caches a cell's views in the cell's tag, so recycled cells skip the findViewById lookups.
     */
    class ViewHolder {
        lateinit var avatarImage: ImageView
        /**
         * Nullable and used only through ?., so a cell without a check mark view still binds.
         */
        var checkMark: ImageView? = null
    }

    inner class AvatarAdapter(context: Context, private val layoutResId: Int, private val avatars: ArrayList<NamedImage>
    ) : ArrayAdapter<NamedImage>(context, layoutResId, avatars) {

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val viewHolder: ViewHolder
            // A new cell, its holder and its click listener are created only when no recycled view
            // is offered.
            val view = if (convertView == null) {
                val activity = context as Activity
                val newView = activity.layoutInflater.inflate(layoutResId, parent, false)
                viewHolder = ViewHolder().apply {
                    avatarImage = newView.findViewById(ImageResIds.avatarImage)
                    avatarImage.maxHeight = 100
                    avatarImage.maxWidth = 100
                    checkMark = newView.findViewById(ImageResIds.checkMark)
                    avatarImage.setOnClickListener(avatarClickListener)
                }
                newView.tag = viewHolder
                newView
            } else {
                viewHolder = convertView.tag as ViewHolder
                convertView
            }

            val item = avatars[position]
            // The tag is rewritten on every bind, so a recycled image reports the position it
            // shows now, not the one it was created for.
            viewHolder.avatarImage.tag = position

            // Loads images/avatars/<imageName>.png from assets at 180x180 and shows the
            // placeholder while loading and if loading fails.
            Glide.with(this@IntroAvatarForm)
                .load(Uri.parse("file:///android_asset/images/avatars/${item.imageName}.png"))
                .apply(RequestOptions()
                    .placeholder(DrawableRes.placeholder)
                    .error(DrawableRes.placeholder)
                    .override(180, 180))
                .into(viewHolder.avatarImage)

            // Reset first, because a recycled cell may still show the check mark from its previous
            // avatar. It is then shown only for the saved name, compared ignoring case.
            viewHolder.checkMark?.visibility = View.INVISIBLE

            if (item.name.equals(getSavedAvatar(), ignoreCase = true)) {
                viewHolder.checkMark?.visibility = View.VISIBLE
            }

            return view
        }
    }

    /**
     * Looks up the avatar at position and stores its name as the saved choice that getView
     * compares against.
     */
    private fun selectAvatar(position: Int) {
        val selectedAvatar = adapter!!.getItem(position)
        saveAvatar(selectedAvatar!!.name)
    }

    /**
     * Handles taps on the image itself, which has its own click listener. It saves the choice and
     * redraws so the check mark moves, then plays a 200 ms pulse on the tapped image, repeated 2
     * times.
     */
    private fun onAvatarClicked(view: View) {
        val position = view.tag as Int

        selectAvatar(position)
        adapter?.notifyDataSetChanged()

        YoYo.with(Techniques.Pulse)
            .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
            .interpolate(AccelerateInterpolator())
            .delay(0)
            .duration(200)
            .repeat(2)
            .onEnd { onPulseEnd(it) }
            .playOn(view)
    }

    private fun onPulseEnd(animator: Animator) {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(LayoutResIds.formIntroAvatar)

        btnContinue = findViewById(ImageResIds.continueButton)
        btnSkip = findViewById(ImageResIds.skipButton)

        val headerTextView = findViewById<TextView>(ImageResIds.titleText)
        headerTextView.typeface = FontProvider.getTypeface("fonts/Dosis-Bold.ttf", this)

        btnContinue.typeface = FontProvider.getTypeface("fonts/Dosis-Bold.ttf", this)
        btnSkip.typeface = FontProvider.getTypeface("fonts/Dosis-Bold.ttf", this)

        btnContinue.setOnClickListener(this)
        btnSkip.setOnClickListener(this)

        gridView = findViewById(ImageResIds.avatarGrid)

        // getAvatars supplies the list, and each cell is inflated from LayoutResIds.itemAvatar.
        adapter = AvatarAdapter(this, LayoutResIds.itemAvatar, getAvatars())
        gridView.adapter = adapter

        // Taps on the grid item outside the image take this path, which saves and redraws but
        // plays no animation.
        gridView.onItemClickListener = AdapterView.OnItemClickListener { parent, view, position, id ->
            onAvatarItemClicked(parent, view, position, id)
        }
    }

    private fun onAvatarItemClicked(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        selectAvatar(position)
        adapter?.notifyDataSetChanged()
    }

    private fun getSavedAvatar(): String {
        // Returns "." when nothing has been saved; the !! relies on getString returning that
        // default in this case.
        return getSharedPreferences("MyApp", MODE_PRIVATE).getString("intro_avatar", ".")!!
    }

    private fun saveAvatar(avatar: String) {
        val preferences = getSharedPreferences("MyApp", MODE_PRIVATE)
        preferences.edit().putString("intro_avatar", avatar).apply()
    }

    /**
     * Writing true here makes IntroForm.onCreate go straight to StartScreenForm on the next start.
     */
    fun markIntroSeen() {
        val preferences = getSharedPreferences("MyApp", MODE_PRIVATE)
        preferences.edit().putBoolean("show_intro", true).apply()
    }

    override fun onClick(v: View?) {
        val viewId = v?.id
        when {
            viewId == ImageResIds.continueButton -> {
                markIntroSeen()
                val intent = Intent(this, StartScreenForm::class.java)
                // Forwards the language extra this activity received, which is null if it was
                // started without one.
                intent.putExtra("langid_intro", getIntent().getStringExtra("langid_intro"))
                intent.putExtra("avatar_intro", getSavedAvatar())
                // CLEAR_TASK with NEW_TASK removes the intro screens from the back stack, so Back
                // from the start screen does not return here.
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                startActivity(intent)
            }
            viewId == ImageResIds.skipButton -> {
                markIntroSeen()
                val intent = Intent(this, StartScreenForm::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                startActivity(intent)
            }
        }
    }
}
