/*
 * Starts a local AccountServer and posts three users to it. The test stores Max's returned id as
 * the app's user and opens LeaderboardActivity. The list loads in the background, so the test
 * waits until the adapter has three rows. Rows must be ordered by score, highest first, and only
 * the user's own row may have a coloured background.
 */
package com.ixtebex.frenchforkid.funnyui

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.widget.ListView
import android.widget.TextView
import app.quiz.UserPreferences
import com.ixtebex.frenchforkid.R
import com.ixtebex.frenchforkid.funnyui.UserNameActivityTest.Companion.post
import com.ixtebex.frenchforkid.funnyui.UserNameActivityTest.Companion.waitFor
import f4k.AccountServer
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class LeaderboardActivityTest {
    @Test
    fun listsTheUsersHighestScoreFirstWithTheUsersOwnRowMarked() {
        // The server is stopped in finally, so a failed assertion does not leave it running for
        // later tests.
        val server = AccountServer.start("1.0")
        try {
            post("new_user_v4.php", "username" to "Zoe", "score" to "40", "avatar" to "avatar 2")
            // Max's response is kept for its "userid", which marks the user's own row.
            val me = post("new_user_v4.php", "username" to "Max", "score" to "90", "avatar" to "avatar 5")
            post("new_user_v4.php", "username" to "Ines", "score" to "300", "avatar" to "avatar 9")
            UserPreferences.setUserId(RuntimeEnvironment.getApplication(), me.getInt("userid"))
            val activity = Robolectric.buildActivity(LeaderboardActivity::class.java).setup().get()
            val list = activity.findViewById<ListView>(R.id.lstLeaderboard)
            // Rows arrive asynchronously, so the test waits instead of reading the adapter at
            // once.
            waitFor { list.adapter.count == 3 }
            val rows = (0 until 3).map { list.adapter.getView(it, null, list) }
            // The order is numeric: 300, 90, then 40. Sorted as text, "90" would come before "40"
            // and both before "300".
            assertEquals(listOf("Ines 300", "Max 90", "Zoe 40"), rows.map {
                it.findViewById<TextView>(R.id.txtRankName).text.toString() + " " + it.findViewById<TextView>(R.id.txtRankScore).text
            })
            // Only Max's row, in the middle, has a background other than transparent.
            assertEquals(listOf(false, true, false), rows.map { (it.background as ColorDrawable).color != Color.TRANSPARENT })
        } finally {
            server.stop()
        }
    }
}
