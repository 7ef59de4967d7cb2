/*
 * Robolectric tests of UserNameActivity against a local AccountServer. They cover name checks and
 * account creation, avatar choice, sync by passcode, refused passcodes and a server that is down.
 * The activity reaches the server through Volley, so waitFor runs the main looper until a result
 * shows. The post helper reaches the server directly to create users or read back what it holds.
 */
package com.ixtebex.frenchforkid.funnyui

import android.content.DialogInterface.BUTTON_POSITIVE
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.GridView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.quiz.ImageResIds.*
import app.quiz.UserPreferences
import app.quiz.UserPreferences.*
import f4k.AccountServer
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment.getApplication
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.net.URL
import java.net.URLEncoder

/** The profile against the account server stand-in, started here on port 443 (README). */
@RunWith(RobolectricTestRunner::class)
class UserNameActivityTest {
    /**
     * JUnit builds a new instance per test, so each test starts a fresh server. The field is
     * nullable so a test can stop it early.
     */
    private var server: AccountServer? = AccountServer.start("1.0")
    @After fun stopServer() { server?.stop() }

    private fun open() = Robolectric.buildActivity(UserNameActivity::class.java).setup().get()
    private fun UserNameActivity.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun UserNameActivity.type(id: Int, s: String) = findViewById<EditText>(id).setText(s)
    private fun UserNameActivity.click(id: Int) = findViewById<View>(id).performClick()

    @Test
    fun shortNameIsRefusedAndAValidNameCreatesAnOnlineUser() {
        val activity = open()
        // " Al " is four characters but two once trimmed, so its refusal shows the length is
        // checked on the trimmed name; " Alice " is likewise stored as Alice below.
        for (name in listOf(" Al ", "A".repeat(21))) {
            activity.type(nameInput, name)
            activity.click(submitButton)
            assertEquals("Length between 3 and 20", activity.text(statusText))
        }
        // The score is set before submitting so the server's copy can be checked for 70.
        UserPreferences.setScore(activity, 70)
        activity.type(nameInput, " Alice ")
        activity.click(submitButton)
        waitFor { activity.text(statusText) == "Completed" }
        val id = UserPreferences.getUserId(activity)
        // The passcode field shows six digits followed by the user id.
        assertTrue(id > 0 && activity.text(passcodeText).matches(Regex("\\d{6}$id")))
        assertEquals("Alice", UserPreferences.getUserName(activity))
        // take(6) cuts the six-digit passcode off the id that follows it.
        val held = post("sync_user.php", "userid" to "$id", "passcode" to activity.text(passcodeText).take(6))
        assertEquals("Alice 70", held.getString("name") + " " + held.getInt("score"))
    }

    @Test
    fun pickingAnAvatarStoresItAndSendsItForAnOnlineUser() {
        val user = post("new_user_v4.php", "username" to "Noah", "score" to "5", "avatar" to "avatar 1")
        // Only the id is stored locally; the passcode field is then expected to fill in for that
        // user.
        UserPreferences.setUserId(getApplication(), user.getInt("userid"))
        val activity = open()
        waitFor { activity.text(passcodeText) == user.getString("passcode") + user.getInt("userid") }
        // Grid child 2 is the third avatar, stored and sent as "avatar 3".
        activity.findViewById<GridView>(avatarGrid).getChildAt(2).findViewById<View>(avatarImage).performClick()
        assertEquals("avatar 3", UserPreferences.getUserAvatar(activity))
        waitFor { activity.text(statusText) == "Completed" }
        assertEquals("avatar 3", post("sync_user.php", "userid" to user.getString("userid"), "passcode" to user.getString("passcode")).getString("avatar"))
    }

    @Test
    fun syncWithAPasscodeReplacesTheLocalUser() {
        val user = post("new_user_v4.php", "username" to "Remy", "score" to "250", "avatar" to "avatar 7",
            "abccourse" to "4", "preschool" to "2", "vcourse" to "3")
        val activity = open()
        // Sync takes passcode and user id as one string, the same form the passcode field shows.
        activity.type(passcodeText, user.getString("passcode") + user.getInt("userid"))
        activity.click(syncButton)
        waitFor { ShadowDialog.getLatestDialog() is AlertDialog }
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(BUTTON_POSITIVE).performClick()
        // Idling after the confirm runs the work it queued before the local profile is read.
        shadowOf(Looper.getMainLooper()).idle()
        val a = activity
        assertEquals(listOf(user.getInt("userid"), "Remy", 250, "avatar 7", 4, 2, 3),
            listOf(getUserId(a), getUserName(a), getScore(a), getUserAvatar(a), getAbcCourse(a), getVocabCoursePre(a), getVocabCourse(a)))
        assertEquals("Remy 250", activity.text(nameInput) + " " + activity.text(scoreText))
    }

    @Test
    fun aWrongOrShortPasscodeIsRefused() {
        val user = post("new_user_v4.php", "username" to "Remy", "score" to "1", "avatar" to "avatar 2")
        // Each digit is raised by one with 9 wrapping to 0, so every digit differs: 123459 becomes
        // 234560.
        val wrong = user.getString("passcode").map { if (it == '9') '0' else it + 1 }.joinToString("")
        val activity = open()
        // "12345" is shorter than a six-digit passcode alone.
        for (code in listOf(wrong + user.getInt("userid"), "12345")) {
            activity.type(passcodeText, code)
            activity.click(syncButton)
            waitFor { ShadowDialog.getLatestDialog()?.isShowing == true }
            assertEquals("Incorrect Passcode", ShadowDialog.getLatestDialog().findViewById<TextView>(app.R.id.message).text)
            ShadowDialog.getLatestDialog().dismiss()
        }
        assertEquals(0, UserPreferences.getUserId(activity))
    }

    @Test
    fun withTheServerDownTheProfileAsksToCheckTheConnectionAndKeepsTheName() {
        // Nulling the field keeps @After from stopping the server a second time.
        server!!.stop()
        server = null
        UserPreferences.setUserName(getApplication(), "Léa")
        val activity = open()
        activity.type(nameInput, "Bobby")
        activity.click(submitButton)
        waitFor { activity.text(statusText) == "Error. Please check your internet connection." }
        assertEquals("Léa", UserPreferences.getUserName(activity))
    }

    companion object {
        /** Runs the main looper until the Volley answer has been delivered. */
        fun waitFor(condition: () -> Boolean) {
            // A 15-second deadline; check throws IllegalStateException with this message once it
            // passes.
            val end = System.currentTimeMillis() + 15000
            while (!condition()) {
                check(System.currentTimeMillis() < end) { "no answer in time" }
                // Sleeping gives Volley's worker threads time to answer; idling then runs the
                // callbacks they posted to the main looper.
                Thread.sleep(20)
                shadowOf(Looper.getMainLooper()).idle()
            }
        }

        /** A request straight to the stand-in, as another device would send it. */
        fun post(page: String, vararg params: Pair<String, String>): JSONObject {
            val connection = URL("https://api.example/f4k/$page").openConnection().apply { doOutput = true }
            // doOutput makes this a POST with a form body; values are URL-encoded as UTF-8, keys
            // are sent as they are.
            connection.getOutputStream().use { it.write(params.joinToString("&") { (k, v) -> k + "=" + URLEncoder.encode(v, "UTF-8") }.toByteArray()) }
            // The reply is a JSON array; only its first object is returned.
            return JSONArray(connection.getInputStream().reader().readText()).getJSONObject(0)
        }
    }
}
