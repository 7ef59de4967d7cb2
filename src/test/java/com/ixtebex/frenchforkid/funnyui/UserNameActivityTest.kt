package com.ixtebex.frenchforkid.funnyui

import android.app.Dialog
import android.content.DialogInterface
import android.os.Looper
import android.widget.EditText
import android.widget.GridView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.quiz.ImageResIds
import app.quiz.UserPreferences
import f4k.AccountServer
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.net.URL
import java.net.URLEncoder
import javax.net.ssl.HttpsURLConnection

/** The profile against the account server stand-in, started here on port 443 (see README). */
@RunWith(RobolectricTestRunner::class)
class UserNameActivityTest {
    private var server: AccountServer? = null

    @Before fun startServer() { server = AccountServer.start("1.0") }
    @After fun stopServer() { server?.stop() }

    private fun open() = Robolectric.buildActivity(UserNameActivity::class.java).setup().get()
    private fun UserNameActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun shortNameIsRefusedAndAValidNameCreatesAnOnlineUser() {
        val activity = open()
        for (name in listOf(" Al ", "A".repeat(21))) {
            activity.findViewById<EditText>(ImageResIds.nameInput).setText(name)
            activity.findViewById<TextView>(ImageResIds.submitButton).performClick()
            assertEquals("Length between 3 and 20", activity.text(ImageResIds.statusText))
        }
        UserPreferences.setScore(activity, 70)
        activity.findViewById<EditText>(ImageResIds.nameInput).setText(" Alice ")
        activity.findViewById<TextView>(ImageResIds.submitButton).performClick()
        waitFor { activity.text(ImageResIds.statusText) == "Completed" }
        val id = UserPreferences.getUserId(activity)
        assertTrue(id > 0)
        assertTrue(activity.text(ImageResIds.passcodeText).matches(Regex("\\d{6}$id")))
        assertEquals("Alice", UserPreferences.getUserName(activity))
        val stored = post("sync_user.php", "userid" to "$id", "passcode" to activity.text(ImageResIds.passcodeText).take(6))
        assertEquals("Alice", stored.getString("name"))
        assertEquals(70, stored.getInt("score"))
    }

    @Test
    fun pickingAnAvatarStoresItAndSendsItForAnOnlineUser() {
        val user = post("new_user_v4.php", "username" to "Noah", "score" to "5", "avatar" to "avatar 1")
        UserPreferences.setUserId(org.robolectric.RuntimeEnvironment.getApplication(), user.getInt("userid"))
        val activity = open()
        waitFor { activity.text(ImageResIds.passcodeText) == user.getString("passcode") + user.getInt("userid") }
        val grid = activity.findViewById<GridView>(ImageResIds.avatarGrid)
        grid.getChildAt(2).findViewById<android.view.View>(ImageResIds.avatarImage).performClick()
        assertEquals("avatar 3", UserPreferences.getUserAvatar(activity))
        waitFor { activity.text(ImageResIds.statusText) == "Completed" }
        val stored = post("sync_user.php", "userid" to user.getString("userid"), "passcode" to user.getString("passcode"))
        assertEquals("avatar 3", stored.getString("avatar"))
    }

    @Test
    fun syncWithAPasscodeReplacesTheLocalUser() {
        val user = post("new_user_v4.php", "username" to "Remy", "score" to "250", "avatar" to "avatar 7",
            "abccourse" to "4", "preschool" to "2", "vcourse" to "3")
        val activity = open()
        activity.findViewById<EditText>(ImageResIds.passcodeText).setText(user.getString("passcode") + user.getInt("userid"))
        activity.findViewById<TextView>(ImageResIds.syncButton).performClick()
        waitFor { ShadowDialog.getLatestDialog() is AlertDialog }
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(user.getInt("userid"), UserPreferences.getUserId(activity))
        assertEquals("Remy", UserPreferences.getUserName(activity))
        assertEquals(listOf(250, 4, 2, 3), listOf(UserPreferences.getScore(activity), UserPreferences.getAbcCourse(activity),
            UserPreferences.getVocabCoursePre(activity), UserPreferences.getVocabCourse(activity)))
        assertEquals("avatar 7", UserPreferences.getUserAvatar(activity))
        assertEquals("Remy", activity.text(ImageResIds.nameInput))
        assertEquals("250", activity.text(ImageResIds.scoreText))
    }

    @Test
    fun aWrongOrShortPasscodeIsRefused() {
        val user = post("new_user_v4.php", "username" to "Remy", "score" to "1", "avatar" to "avatar 2")
        val wrong = user.getString("passcode").map { if (it == '9') '0' else it + 1 }.joinToString("")
        val activity = open()
        for (code in listOf(wrong + user.getInt("userid"), "12345")) {
            activity.findViewById<EditText>(ImageResIds.passcodeText).setText(code)
            activity.findViewById<TextView>(ImageResIds.syncButton).performClick()
            waitFor { ShadowDialog.getLatestDialog()?.isShowing == true }
            val dialog: Dialog = ShadowDialog.getLatestDialog()
            assertEquals("Incorrect Passcode", dialog.findViewById<TextView>(app.R.id.message).text.toString())
            dialog.dismiss()
        }
        assertEquals(0, UserPreferences.getUserId(activity))
    }

    @Test
    fun withTheServerDownTheProfileAsksToCheckTheConnectionAndKeepsTheName() {
        server!!.stop()
        server = null
        UserPreferences.setUserName(org.robolectric.RuntimeEnvironment.getApplication(), "Léa")
        val activity = open()
        activity.findViewById<EditText>(ImageResIds.nameInput).setText("Bobby")
        activity.findViewById<TextView>(ImageResIds.submitButton).performClick()
        waitFor { activity.text(ImageResIds.statusText) == "Error. Please check your internet connection." }
        assertEquals("Léa", UserPreferences.getUserName(activity))
        assertEquals(0, UserPreferences.getUserId(activity))
    }

    companion object {
        /** Runs the main looper until the Volley answer has been delivered. */
        fun waitFor(condition: () -> Boolean) {
            val end = System.currentTimeMillis() + 15000
            while (!condition()) {
                check(System.currentTimeMillis() < end) { "no answer in time" }
                Thread.sleep(20)
                shadowOf(Looper.getMainLooper()).idle()
            }
        }

        /** A request straight to the stand-in, as another device would send it. */
        fun post(page: String, vararg params: Pair<String, String>): JSONObject {
            val connection = URL("https://api.example/f4k/$page").openConnection() as HttpsURLConnection
            connection.doOutput = true
            connection.outputStream.use { out ->
                out.write(params.joinToString("&") { (k, v) -> k + "=" + URLEncoder.encode(v, "UTF-8") }.toByteArray())
            }
            return JSONArray(connection.inputStream.reader().readText()).getJSONObject(0)
        }
    }
}
