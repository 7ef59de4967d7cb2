/*
 * Posts one request to the leaderboard endpoint through the App's shared Volley queue, and shows a
 * status text until the answer arrives. A JSON array response replaces the users list, hides the
 * status and refreshes the adapter, which reads that same list. A network error or a body that
 * doesn't parse leaves an error message in the status. Rows show their position as the rank and no
 * sorting is done here, so the order is the server's. The row whose userid equals the stored user
 * id gets a yellow background.
 */
package com.ixtebex.frenchforkid.funnyui

import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import app.base.BaseActivity
import app.quiz.DrawableRes
import app.quiz.FontProvider
import app.quiz.UserPreferences
import app.quiz.avatarNameToResource
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.ixtebex.frenchforkid.App
import com.ixtebex.frenchforkid.R
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/** The users of the account server ranked by score, highest first; the user's own row is marked. */
class LeaderboardActivity : BaseActivity() {
    private lateinit var statusView: TextView
    private lateinit var listView: ListView
    /**
     * RankAdapter was given this same list, so it must be changed in place rather than replaced
     * for notifyDataSetChanged to show the new rows.
     */
    private val users = ArrayList<JSONObject>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_leaderboard)
        statusView = findViewById(R.id.txtLeaderboardStatus)
        listView = findViewById(R.id.lstLeaderboard)
        findViewById<TextView>(R.id.txtLeaderboard).typeface = FontProvider.getTypeface("fonts/Dosis-Bold.ttf", this)
        findViewById<View>(R.id.btnBack).setOnClickListener { finish() }
        findViewById<View>(R.id.layoutBack).setOnClickListener { finish() }
        listView.adapter = RankAdapter()
        statusView.text = "Loading..."

        val request = object : StringRequest(Request.Method.POST, "https://api.example/f4k/leaderboard.php",
            Response.Listener { response -> showRanking(response) },
            Response.ErrorListener { statusView.text = "Error. Please check your internet connection." }) {
            // Replaces Volley's headers with only a browser-like User-Agent; the POST sends no
            // parameters or body.
            override fun getHeaders(): MutableMap<String, String> = hashMapOf("User-Agent" to "Mozilla/5.0")
        }
        App.getInstance()!!.addToRequestQueue(request, "leaderboard")
    }

    private fun showRanking(response: String) {
        try {
            val array = JSONArray(response)
            // Cleared only after the body has parsed as an array, so a response that isn't an
            // array keeps the rows already shown.
            users.clear()
            for (i in 0 until array.length()) users.add(array.getJSONObject(i))
            statusView.visibility = View.GONE
            (listView.adapter as RankAdapter).notifyDataSetChanged()
        } catch (e: JSONException) {
            statusView.text = "Error. Please check your internet connection."
        }
    }

    inner class RankAdapter : ArrayAdapter<JSONObject>(this, R.layout.leaderboard_item, users) {
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val row = convertView ?: layoutInflater.inflate(R.layout.leaderboard_item, parent, false)
            val user = users[position]
            row.findViewById<TextView>(R.id.txtRank).text = (position + 1).toString()
            row.findViewById<TextView>(R.id.txtRankName).text = user.optString("name")
            row.findViewById<TextView>(R.id.txtRankScore).text = user.optInt("score").toString()
            // the user's own row
            val own = user.optInt("userid") == UserPreferences.getUserId(context)
            row.setBackgroundColor(if (own) Color.rgb(255, 236, 130) else Color.TRANSPARENT)
            // The avatar name is mapped to an asset file under images/avatars; the placeholder
            // covers both the loading time and a file that fails to load.
            Glide.with(this@LeaderboardActivity)
                .load(Uri.parse("file:///android_asset/images/avatars/" + avatarNameToResource(user.optString("avatar")) + ".png"))
                .apply(RequestOptions().placeholder(DrawableRes.avatarPlaceholder).error(DrawableRes.avatarPlaceholder))
                .into(row.findViewById<ImageView>(R.id.imgRankAvatar))
            return row
        }
    }
}
