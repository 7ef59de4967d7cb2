/*
 * Shows and edits the player's profile: a nickname, an avatar picked from a grid, the current
 * score and a sync code for moving the profile to another device. onCreate loads localized labels,
 * fills the views, wires listeners and, for a user who already has a server id, fetches the
 * passcode. Submitting the name, changing the avatar and syncing each post a Volley request whose
 * nested request class builds its form parameters from UserPreferences and the activity's views.
 * Submit and avatar changes share one pending-request flag, so only one of them is in flight at a
 * time. Replies are parsed as a JSON array whose first object carries the fields used.
 */
package com.ixtebex.frenchforkid.funnyui

import app.base.BaseActivity
import app.quiz.DrawableRes
import app.quiz.FontProvider
import app.quiz.ImageResIds
import app.quiz.LayoutResIds
import app.quiz.NamedImage
import app.quiz.UserPreferences
import app.quiz.createAlertDialog
import app.quiz.getAdSize
import app.quiz.getAvatars
import app.quiz.isRequestPending
import app.quiz.initDatabase
import app.quiz.readLocalizedValuesOrDefault
import app.quiz.setRequestPending
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.StringRequest
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo
import com.ixtebex.frenchforkid.App
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import android.animation.Animator
import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator
import android.view.inputmethod.InputMethodManager
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.GridView
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.cardview.widget.CardView
import org.json.JSONArray
import org.json.JSONException

/**
 * Handles the back, submit and sync buttons itself through onClick. Avatar taps go through the
 * grid's item listener and avatarClickListener.
 */
class UserNameActivity : BaseActivity(), View.OnClickListener {

    private lateinit var submitButton: Button
    private lateinit var backButton: ImageButton
    private lateinit var nameInput: EditText
    private lateinit var scoreView: TextView
    private lateinit var statusView: TextView
    private lateinit var gridView: GridView
    private lateinit var avatarAdapter: AvatarGridAdapter
    /**
     * Stays null when ads are hidden or the AdView could not be built. The ad callbacks and catch
     * blocks null-check it or run only after it is set.
     */
    private var adViewInstance: AdView? = null

    /**
     * Holds the sync code: the server passcode with the user id appended. It starts empty and is
     * filled only by a server reply, and the sync flow reads it back and splits it.
     */
    private lateinit var txtPasscode: TextView

    /**
     * Replaced in onCreate by the stored language before loadLocalization runs. The default only
     * applies if that order changes.
     */
    private var language = "en"
    /**
     * These label strings stay empty until loadLocalization fills them, and onCreate copies them
     * into the views only after that call.
     */
    private var profileTitle = ""
    private var nickNameLabel = ""
    private var nameHint = ""
    private var lengthHint = ""
    private var chooseAvatarHint = ""
    private var guideText = ""
    private var completedText = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(LayoutResIds.activityUserName)
        initDatabase(this)

        // Initialize all views
        submitButton = findViewById(ImageResIds.submitButton)
        backButton = findViewById(ImageResIds.backButton)
        nameInput = findViewById(ImageResIds.nameInput)
        scoreView = findViewById(ImageResIds.scoreText)
        statusView = findViewById(ImageResIds.statusText)
        gridView = findViewById(ImageResIds.avatarGrid)
        txtPasscode = findViewById(ImageResIds.passcodeText)
        txtPasscode.text = ""

        language = UserPreferences.getLanguage(this)
        // Must run before the labels are copied into the views further down, or those views get
        // empty text.
        loadLocalization()

        val profileTitleView = findViewById<TextView>(ImageResIds.titleText)

        profileTitleView.typeface = FontProvider.getTypeface("fonts/Dosis-Bold.ttf", this)

        // Set click listeners
        submitButton.setOnClickListener(this)
        backButton.setOnClickListener(this)
        findViewById<RelativeLayout>(ImageResIds.backLayout).setOnClickListener(this)
        findViewById<Button>(ImageResIds.syncButton).setOnClickListener(this)

        // Touching outside the name field hides the keyboard
        findViewById<CardView>(ImageResIds.profileCard).setOnTouchListener { view, _ ->
            try {
                val inputMethodManager = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
                inputMethodManager.hideSoftInputFromWindow(view.windowToken, 0)
            } catch (ignored: Exception) {
            }
            false
        }
        // Same keyboard hiding as the card. Returning false keeps grid item clicks and scrolling
        // working.
        gridView.setOnTouchListener { view, _ ->
            try {
                val inputMethodManager = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
                inputMethodManager.hideSoftInputFromWindow(view.windowToken, 0)
            } catch (ignored: Exception) {
            }
            false
        }

        // Listen for input changes
        nameInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            // Any edit puts the red length hint back in the status line. This also removes a green
            // "completed" message as soon as the user types again.
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                statusView.setTextColor(Color.rgb(195, 21, 28))
                statusView.text = lengthHint
            }

            override fun afterTextChanged(s: Editable) {}
        })

        scoreView.typeface = FontProvider.getTypeface("fonts/Dosis-Bold.ttf", this)

        // Set user name if available
        if (UserPreferences.getUserName(this).length >= 3) {
            nameInput.setText(UserPreferences.getUserName(this))
        }

        updateScoreView()

        // Initialize avatar grid
        avatarAdapter = AvatarGridAdapter(this, LayoutResIds.avatarGridItem, getAvatars())
        gridView.adapter = avatarAdapter
        // Handles taps on the cell outside the image. Taps on the image itself reach
        // avatarClickListener, which the adapter attaches to each image.
        gridView.setOnItemClickListener { adapterView: AdapterView<*>, view: View, position: Int, id: Long ->
            selectAvatar(position)
            avatarAdapter.notifyDataSetChanged()
        }

        // A positive id means the user already exists on the server, so the passcode can be
        // fetched to build the sync code. New users get one after their first submit.
        if (UserPreferences.getUserId(this) > 0) {
            requestPasscode()
        }

        findViewById<TextView>(ImageResIds.titleText).text = profileTitle
        findViewById<TextView>(ImageResIds.nickNameLabel).text = nickNameLabel
        findViewById<EditText>(ImageResIds.nameInput)?.hint = nameHint
        findViewById<TextView>(ImageResIds.statusText)?.text = lengthHint
        findViewById<TextView>(ImageResIds.guideText).text = guideText
        findViewById<TextView>(ImageResIds.chooseAvatarLabel).text = chooseAvatarHint



        // Ads load only when the stored hide-ads value is exactly 0.
        if (UserPreferences.getHideAds(this) == 0) {
            loadBannerAd()
        }
    }

    /**
     * Saves the choice locally first, so the grid highlight changes at once even if the network
     * call is skipped or fails. The server is updated only for users with an id. changeAvatar can
     * return early if another request is pending, and then the server keeps the old avatar.
     */
    private fun selectAvatar(position: Int) {
        val avatar = avatarAdapter!!.getItem(position)
        UserPreferences.setUserAvatar(this, avatar!!.getName())
        if (UserPreferences.getUserId(this) > 0) {
            changeAvatar(avatar.getName())
        }
    }

    /**
     * Binds each NamedImage to a grid cell. Because rows are recycled, every per-position value
     * (image tag, picture, selection mark) is set again on each bind rather than only when the row
     * is created.
     */
    inner class AvatarGridAdapter(
        context: Context?,
        private val layoutId: Int,
        private val avatars: ArrayList<NamedImage>?
    ) : ArrayAdapter<NamedImage?>(
        context!!, layoutId, avatars!!
    ) {
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            var viewHolder: ViewHolder
            var row = convertView
            // A fresh row gets its views found once and stored in a ViewHolder in the row's tag.
            // Recycled rows reuse that holder, which avoids repeated lookups.
            if (row == null) {
                val inflater = (context as Activity).layoutInflater
                row = inflater.inflate(layoutId, parent, false)
                viewHolder = ViewHolder()
                viewHolder.avatarImage = row!!.findViewById(ImageResIds.avatarImage) as ImageView
                viewHolder.avatarImage!!.setMaxHeight(100)
                viewHolder.avatarImage!!.setMaxWidth(100)
                viewHolder.selectedMark = row.findViewById(ImageResIds.selectedMark) as ImageView
                viewHolder.avatarImage!!.setOnClickListener(avatarClickListener)
                row.tag = viewHolder
            } else {
                viewHolder = row.tag as ViewHolder
            }

            val avatar = avatars!![position]
            // The position is stored on the image so avatarClickListener can find which avatar was
            // tapped. It must be reset here because a recycled image may have held another
            // position.
            viewHolder.avatarImage!!.setTag(position)
            // Avatars are PNGs in the app's assets, named by getImageName(). For example, an image
            // name "cat" loads images/avatars/cat.png. A missing file shows the placeholder
            // through the error option.
            val imagePath = "file:///android_asset/images/avatars/" + avatar.getImageName() + ".png"
            Glide.with(this@UserNameActivity)
                .load(Uri.parse(imagePath))
                .apply(
                    RequestOptions().placeholder(DrawableRes.avatarPlaceholder)
                        .error(DrawableRes.avatarPlaceholder).override(
                            180,
                            180
                        )
                )
                .into(viewHolder.avatarImage!!)
            // Hidden first so a recycled row that was selected before does not keep its mark. It
            // is shown again only when the name matches the stored avatar, ignoring case.
            viewHolder.selectedMark?.visibility = View.INVISIBLE
            // Highlight the selected avatar
            if (avatar.getName().equals(UserPreferences.getUserAvatar(
                    this@UserNameActivity
                ), true)
            ) {
                viewHolder.selectedMark?.visibility = View.VISIBLE
            }
            return row
        }
    }

    /**
     * Built when the activity is constructed, so it exists before any getView call attaches it. It
     * saves the avatar from the tapped image's position tag and refreshes the grid to move the
     * mark. It then plays a short pulse on the image, 200 ms and repeated twice.
     */
    private val avatarClickListener = View.OnClickListener { view ->
        selectAvatar(view.tag as Int)
        avatarAdapter!!.notifyDataSetChanged()
        YoYo.with(Techniques.Pulse)
            .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
            .interpolate(AccelerateInterpolator())
            .delay(0)
            .duration(200)
            .repeat(2)
            .onEnd { animation: Animator? -> }
            .playOn(view)
    }

    /**
     * Looks up each key in the language's section of the localization asset and falls back to the
     * matching default. The result is read by index in key order, so the two lists must stay
     * parallel: adding or reordering a key means changing both lists and the index reads below.
     */
    private fun loadLocalization() {
        val filePath = "localization/user_profile.txt"
        val defaultKeys = arrayListOf(
            "profile", "your_nick_name", "name_hint", "length_between", "choose_avatar", "guide",
            "completed"
        )
        val defaultValues = arrayListOf(
            "Profile", "Your Nickname", "Enter your nickname",
            "Length between 3 and 20",
            "Choose your avatar", "Note this 'syncode' to sync your scores and rankings when you switch to another device (stickers will not be transferred)",
            "Completed"
        )
        val result = readLocalizedValuesOrDefault(
            this, filePath, language,
            defaultKeys, defaultValues
        )
        profileTitle = result[0]
        nickNameLabel = result[1]
        nameHint = result[2]
        lengthHint = result[3]
        chooseAvatarHint = result[4]

        guideText = result[5]
        completedText = result[6]
    }

    /**
     * Shows the locally stored score. It is called again after a sync overwrites that score.
     */
    private fun updateScoreView() {
        scoreView.text = UserPreferences.getScore(this).toString()
    }

    /**
     * Builds the banner in code and adds it to the container before loading. The listener then
     * shows it on success or removes it from layout on failure. NoClassDefFoundError is an Error,
     * not an Exception, so it needs its own catch to keep a missing ads library from crashing the
     * screen.
     */
    private fun loadBannerAd() {
        try {
            val adContainer = findViewById<LinearLayout>(ImageResIds.adContainer)
            adViewInstance = AdView(this)
            adViewInstance!!.apply {
                adUnitId = "YOUR_BANNER_AD_UNIT_ID"
                adListener = object : AdListener() {
                    override fun onAdLoaded() {
                        adViewInstance!!.visibility = View.VISIBLE
                    }

                    override fun onAdFailedToLoad(adError: LoadAdError) {
                        adViewInstance!!.visibility = View.GONE
                    }
                }
                visibility = View.VISIBLE
                adContainer.addView(this)
                val adRequest = AdRequest.Builder().build()
                adSize = getAdSize(this@UserNameActivity)
                loadAd(adRequest)
            }
        } catch (e: NoClassDefFoundError) {
            adViewInstance?.visibility = View.GONE
        } catch (e: Exception) {
            adViewInstance?.visibility = View.GONE
        }
    }

    /**
     * Creates the user on the server when there is no stored id, otherwise edits the existing one.
     * The local name is saved only after the server answers with valid JSON, so a failed submit
     * keeps the previous name. The button looks disabled while the request runs. The shared
     * pending flag makes a second tap, or an avatar change, return without sending.
     */
    private fun submitUser() {
        try {
            if (isRequestPending()) {
                return
            }
            setRequestPending(true)
            submitButton.setBackgroundResource(DrawableRes.buttonDisabled)
            // Known users are edited, new ones are created
            var url = "https://api.example/f4k/new_user_v4.php"
            if (UserPreferences.getUserId(this) > 0) {
                url = "https://api.example/f4k/edituser.php"
            }

            val successHandler = Response.Listener<String> { response: String ->
                try {
                    val jsonArray = JSONArray(response)
                    val jsonObject = jsonArray.getJSONObject(0)
                    // Only a first-time submit gets an id back. The sync code is then shown as the
                    // six-character passcode followed by the new id, for example "ab12cd" and 57
                    // give "ab12cd57".
                    if (UserPreferences.getUserId(this) == 0) {
                        UserPreferences.setUserId(this, jsonObject.getInt("userid"))
                        txtPasscode.text = jsonObject.getString("passcode") + UserPreferences.getUserId(this)
                    }
                    val name = nameInput.text.toString()
                    // Trimming drops leading and trailing spaces and control characters, the same
                    // trim used for validation and for the request's username parameter.
                    UserPreferences.setUserName(this, name.trim { it <= ' ' })
                    statusView.text = completedText
                    statusView.setTextColor(Color.rgb(65, 174, 101))
                    setRequestPending(false)
                } catch (e: JSONException) {
                    statusView.setTextColor(Color.rgb(195, 21, 28))
                    statusView.text = "Error. Please check your internet connection."
                    setRequestPending(false)
                }finally {
                    submitButton.setBackgroundResource(DrawableRes.buttonEnabled)
                    setRequestPending(false)
                }
            }
            val errorHandler = Response.ErrorListener { error: VolleyError? ->
                statusView.setTextColor(
                    Color.rgb(195, 21, 28)
                )
                statusView.text = "Error. Please check your internet connection."
                setRequestPending(false)
                submitButton.setBackgroundResource(DrawableRes.buttonEnabled)
            }

            // Parameters are read by SubmitUserRequest.getParams when Volley builds the body, so
            // the name sent is the field's text at send time, not at this call.
            val stringRequest = SubmitUserRequest(url, this, successHandler, errorHandler)
            App.getInstance()!!.addToRequestQueue(stringRequest, "new_user")
        } catch (ignored: Exception) {
            setRequestPending(false)
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            ImageResIds.backButton, ImageResIds.backLayout -> {
                finish()
            }

            // Names must be 3 to 20 characters after trimming, inclusive. For example "  ab  "
            // trims to "ab", length 2, and is rejected with the red length hint without any
            // request.
            ImageResIds.submitButton -> {
                val username = nameInput.text.toString()
                if (username.trim { it <= ' ' }.length < 3 || username.trim { it <= ' ' }.length > 20) {
                    statusView.setTextColor(
                        Color.rgb(195, 21, 28)
                    )
                    statusView.text = lengthHint
                    return
                }
                submitUser()
            }

            ImageResIds.syncButton -> {
                // More than six characters means the sync code holds the six-character passcode
                // plus at least one digit of user id, which SyncUserRequest needs to split it. An
                // empty or short code shows the incorrect-passcode dialog instead.
                if (txtPasscode.text.length > 6) {
                    syncUser()
                } else if (!this@UserNameActivity.isFinishing) {
                    createAlertDialog(
                        this@UserNameActivity,
                        "Incorrect Passcode", 120
                    )
                }
            }
        }
    }

    override fun onBackPressed() {
        finish()
    }

    public override fun onDestroy() {
        super.onDestroy()
    }

    public override fun onPause() {
        super.onPause()
    }

    public override fun onResume() {
        super.onResume()
    }

    /**
     * Fetches the passcode for the stored user id and shows it with the id appended. Network and
     * parse failures are ignored silently, leaving the code empty, so a later sync tap shows the
     * incorrect-passcode dialog.
     */
    private fun requestPasscode() {
        try {
            val successHandler = Response.Listener<String> { response: String? ->
                try {
                    val jsonArray = JSONArray(response)
                    val jsonObject = jsonArray.getJSONObject(0)
                    txtPasscode.text = jsonObject.getString("passcode") + UserPreferences.getUserId(this)
                } catch (ignored: JSONException) {
                }
            }
            val errorHandler = Response.ErrorListener { error: VolleyError? -> }
            val postRequest = PasscodeRequest("https://api.example/f4k/get_passcode.php", this, successHandler, errorHandler)
            App.getInstance()!!.addToRequestQueue(postRequest, "get_passcode")
        } catch (ignored: Exception) {
        }
    }

    /**
     * Sends the new avatar name for an existing user. It uses the same pending flag and disabled
     * look as submitUser, and returns at once if a request is already running. On success it also
     * saves the trimmed text of the name field as the user name, and stores an id if none was
     * stored yet.
     */
    private fun changeAvatar(avatarName: String) {
        try {
            if (isRequestPending()) {
                return
            }
            setRequestPending(true)
            submitButton.setBackgroundResource(DrawableRes.buttonDisabled)

            val successHandler =
                Response.Listener<String> { response: String? ->
                    try {
                        val jsonArray = JSONArray(response)
                        val jsonObject = jsonArray.getJSONObject(0)
                        if (UserPreferences.getUserId(this) == 0) {
                            UserPreferences.setUserId(this, jsonObject.getInt("userid"))
                        }
                        val name = nameInput.text.toString()
                        UserPreferences.setUserName(this, name.trim { it <= ' ' })
                        statusView.text = completedText
                        statusView.setTextColor(
                            Color.rgb(
                                65,
                                174,
                                101
                            )
                        )
                        setRequestPending(false)
                    } catch (e: JSONException) {
                        statusView.setTextColor(
                            Color.rgb(
                                195,
                                21,
                                28
                            )
                        )
                        statusView.text = "Error. Please check your internet connection."
                        setRequestPending(false)
                    } finally {
                        submitButton.setBackgroundResource(DrawableRes.buttonEnabled)
                        setRequestPending(false)
                    }
                }
            val errorHandler = Response.ErrorListener { error: VolleyError? ->
                statusView.setTextColor(
                    Color.rgb(
                        195,
                        21,
                        28
                    )
                )
                statusView.text = "Error. Please check your internet connection."
                setRequestPending(false)
                submitButton.setBackgroundResource(DrawableRes.buttonEnabled)
            }

            val postRequest =
                AvatarChangeRequest("https://api.example/f4k/editavatar.php", this, avatarName, successHandler, errorHandler)

            App.getInstance()!!.addToRequestQueue(postRequest, "change_avatar")
        } catch (ignored: Exception) {
            setRequestPending(false)
        }
    }

    /**
     * Looks up a profile by the displayed sync code and, after the user confirms, replaces the
     * local profile with the server's copy. The sync button is disabled while the request runs and
     * re-enabled on every outcome. It is enabled again when the dialog appears, not when the user
     * answers it.
     */
    private fun syncUser() {
        try {
            findViewById<Button>(ImageResIds.syncButton).isEnabled = false

            findViewById<Button>(ImageResIds.syncButton).setBackgroundResource(DrawableRes.buttonDisabled)

            val successHandler =
                Response.Listener<String> { response: String? ->
                    try {
                        val jsonArray = JSONArray(response)
                        // An empty array or a user id of 0 or less both mean the code matched no
                        // user. Both show the same incorrect-passcode dialog.
                        if (jsonArray.length() > 0) {
                            val jsonObject = jsonArray.getJSONObject(0)
                            if (jsonObject.getInt("userid") > 0) {
                                val alertDialogBuilder = AlertDialog.Builder(this)
                                alertDialogBuilder.setMessage("Do you want to sync this user?")
                                    .setCancelable(true)
                                    .setPositiveButton("Yes") { dialog: DialogInterface?, which: Int ->
                                        UserPreferences.setUserId(this, jsonObject.getInt("userid"))
                                        UserPreferences.setUserName(this, jsonObject.getString("name"))
                                        UserPreferences.setScore(
                                            this,
                                            jsonObject.getInt("score")
                                        )
                                        UserPreferences.setUserAvatar(
                                            this,
                                            jsonObject.getString("avatar")
                                        )
                                        UserPreferences.setAbcCourse(this, jsonObject.getInt("abccourse"))
                                        UserPreferences.setVocabCoursePre(
                                            this,
                                            jsonObject.getInt("preschool")
                                        )
                                        UserPreferences.setVocabCourse(this, jsonObject.getInt("vcourse"))
                                        nameInput.setText(jsonObject.getString("name"))
                                        updateScoreView()
                                    }
                                    .setNegativeButton("No") { dialog: DialogInterface, which: Int -> dialog.dismiss() }
                                val alertDialog = alertDialogBuilder.create()
                                try {
                                    if (!this@UserNameActivity.isFinishing) {
                                        alertDialog.show()
                                    }
                                } catch (ignore: Exception) {
                                }

                                findViewById<Button>(ImageResIds.syncButton).isEnabled = true
                            } else {
                                if (!this@UserNameActivity.isFinishing) {
                                    createAlertDialog(this@UserNameActivity, "Incorrect Passcode", 120)
                                }
                                findViewById<Button>(ImageResIds.syncButton).isEnabled = true
                            }
                        } else {
                            if (!this@UserNameActivity.isFinishing) {
                                createAlertDialog(
                                    this@UserNameActivity,
                                    "Incorrect Passcode", 120
                                )
                            }

                            findViewById<Button>(ImageResIds.syncButton).isEnabled = true
                        }
                    } catch (e: JSONException) {
                        findViewById<Button>(ImageResIds.syncButton).isEnabled = true
                    } finally {
                        findViewById<Button>(ImageResIds.syncButton).setBackgroundResource(
                            DrawableRes.buttonEnabled
                        )
                    }
                }
            val errorHandler = Response.ErrorListener { error: VolleyError? ->
                statusView.setTextColor(Color.rgb(195, 21, 28))
                statusView.text = "Error. Please check your internet connection."
                findViewById<Button>(ImageResIds.syncButton).isEnabled = true
                findViewById<Button>(ImageResIds.syncButton).setBackgroundResource(DrawableRes.buttonEnabled)
            }

            val postRequest = SyncUserRequest("https://api.example/f4k/sync_user.php", this, successHandler, errorHandler)
            App.getInstance()!!.addToRequestQueue(postRequest, "sync_user")
        } catch (ignored: Exception) {
            findViewById<Button>(ImageResIds.syncButton).isEnabled = true
            findViewById<Button>(ImageResIds.syncButton).setBackgroundResource(DrawableRes.buttonEnabled)
        }
    }

    // Holds the views of one avatar grid cell
    class ViewHolder {
        var avatarImage: ImageView? = null
        var selectedMark: ImageView? = null
    }

    /**
     * Splits the displayed sync code at a fixed offset: the first six characters are the passcode
     * and the rest is the user id. For example "ab12cd57" sends passcode "ab12cd" and userid "57".
     * Reads happen when Volley builds the body, so a code shorter than six characters would throw
     * here. onClick only starts a sync for longer codes.
     */
    class SyncUserRequest(
        url: String,
        private val activity: UserNameActivity,
        successHandler: Response.Listener<String>,
        errorHandler: Response.ErrorListener
    ) : StringRequest(Request.Method.POST, url, successHandler, errorHandler) {
        override fun getParams(): MutableMap<String, String> {
            // The sync code is the six-character passcode followed by the user id
            val syncCode = activity.txtPasscode.text
            val userId = syncCode.subSequence(6, syncCode.length).toString()
            val passcode = activity.txtPasscode.text.subSequence(0, 6).toString()

            return HashMap<String, String>().apply {
                put("userid", userId)
                put("passcode", passcode)
            }
        }

        override fun getHeaders(): MutableMap<String, String> {
            return HashMap<String, String>().apply {
                put("User-Agent", "Mozilla/5.0")
            }
        }
    }

    /**
     * Sends the avatar name, and adds the user id only when one is stored. Without an id the
     * request carries just the avatar.
     */
    class AvatarChangeRequest(
        url: String,
        private val activity: UserNameActivity,
        private val avatar: String,
        successHandler: Response.Listener<String>,
        errorHandler: Response.ErrorListener
    ) : StringRequest(Request.Method.POST, url, successHandler, errorHandler) {
        override fun getParams(): MutableMap<String, String> {
            return HashMap<String, String>().apply {
                if (UserPreferences.getUserId(activity) > 0) {
                    put("userid", UserPreferences.getUserId(activity).toString())
                }
                put("useravatar", avatar)
            }
        }

        override fun getHeaders(): MutableMap<String, String> {
            return HashMap<String, String>().apply {
                put("User-Agent", "Mozilla/5.0")
            }
        }
    }

    /**
     * Always sends the stored user id, even when it is 0. The activity only queues this request
     * for ids above 0.
     */
    class PasscodeRequest(
        url: String,
        private val activity: UserNameActivity,
        successHandler: Response.Listener<String>,
        errorHandler: Response.ErrorListener
    ) : StringRequest(Request.Method.POST, url, successHandler, errorHandler) {
        override fun getParams(): MutableMap<String, String> {
            return HashMap<String, String>().apply {
                put("userid", UserPreferences.getUserId(activity).toString())
            }
        }

        override fun getHeaders(): MutableMap<String, String> {
            return HashMap<String, String>().apply {
                put("User-Agent", "Mozilla/5.0")
            }
        }
    }

    /**
     * Sends the trimmed name from the activity's field together with the locally stored score and
     * avatar. The id is included only for an existing user, which matches the create-or-edit URL
     * chosen in submitUser.
     */
    class SubmitUserRequest(
        url: String,
        private val activity: UserNameActivity,
        successHandler: Response.Listener<String>,
        errorHandler: Response.ErrorListener
    ) : StringRequest(Request.Method.POST, url, successHandler, errorHandler) {
        override fun getParams(): MutableMap<String, String> {
            return HashMap<String, String>().apply {
                if (UserPreferences.getUserId(activity) > 0) {
                    put("userid", UserPreferences.getUserId(activity).toString())
                }
                val name = activity.nameInput.text.toString()
                put("username", name.trim { it <= ' ' })
                put("score", UserPreferences.getScore(activity).toString())
                put("avatar", UserPreferences.getUserAvatar(activity))
            }
        }

        override fun getHeaders(): MutableMap<String, String> {
            return HashMap<String, String>().apply {
                put("User-Agent", "Mozilla/5.0")
            }
        }
    }
}
