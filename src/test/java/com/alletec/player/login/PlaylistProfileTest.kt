/*
 * Drives the playlist screen and the profile dialog under Robolectric. Playlists are stored
 * through PurpleSDK against the test server before each screen is launched. offMain runs an SDK
 * call on a worker thread and waits for it, and addXtream builds on it to store an Xtream
 * connection. rowNamed then finds those playlists in the grid by the name each row shows. The
 * first test walks one screen through auto-login, delete, the deleted list, restore, focus and
 * open in that order, so each step relies on the grid state the step before it left.
 */
package com.alletec.player.login

import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import androidx.leanback.widget.VerticalGridView
import com.alletec.player.activities.*
import com.alletec.player.dialogs.ProfileDialog
import com.alletec.player.utils.AppData
import com.dorvobex.purplesdk.sdkcore.PurpleSDK
import com.dorvobex.purplesdk.sdkmodels.entity_models.ConnectionInfoModel
import com.dorvobex.purplesdk.sdknums.PSLoginType
import com.dorvobex.purplesdk.sdknums.PSPlaylistType
import com.example.alletec.R
import io.nn.neun.AppPreferences
import io.nn.neun.PrefKeys
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import kotlin.concurrent.thread

@RunWith(RobolectricTestRunner::class)
class PlaylistProfileTest : LoginTestBase() {
    /** The SDK's login of a typed Xtream playlist, off the main thread as the app runs it. */
    private fun offMain(work: () -> Any): Any {
        var result: Any? = null
        // join() blocks until the worker ends, so result is set before it is read. If work throws,
        // result stays null and the !! below fails the test.
        thread { result = work() }.join()
        return result!!
    }

    /**
     * The result is cast to ConnectionInfoModel, so any other SDK result type fails here with a
     * ClassCastException.
     */
    private fun addXtream(name: String) = offMain {
        PurpleSDK.addConnection(ConnectionInfoModel().apply {
            playlistName = name; domainUrl = server.url(); username = "demo"; password = "demo123"
            loginType = PSLoginType.XSTREAM; playlistType = PSPlaylistType.XSTREAM
        })
    } as ConnectionInfoModel

    /**
     * This only works for rows that are already bound. findViewHolderForAdapterPosition returns
     * null for a position that is not laid out, and the !! then throws.
     */
    private fun VerticalGridView.row(position: Int) = findViewHolderForAdapterPosition(position)!!.itemView

    /**
     * Maps every adapter position to its row view and returns the first row whose
     * txt_playlist_name matches exactly. first throws NoSuchElementException when no row matches,
     * so playlist names must be unique in the grid for the right row to be chosen.
     */
    private fun VerticalGridView.rowNamed(name: String) = (0 until adapter!!.itemCount).map { row(it) }
        .first { it.findViewById<TextView>(R.id.txt_playlist_name).text == name }

    @Test
    fun playlistsAutoLoginOpenDeleteShowDeletedAndRestore() {
        addXtream("First")
        addXtream("Second")
        // A stored activation-code playlist logs in again with the kept code on opening.
        offMain { PurpleSDK.loginWithActivationCode("ACT789", str(R.string.app_name)) }
        AppPreferences.put(PrefKeys.KEY_ACTIVATION_CODE, "ACT789")
        // The activate requests are counted before launch so the assertion below can prove the
        // screen made exactly one more, e.g. 1 before and 2 after.
        val before = requests("/portal/activate?code=ACT789")
        val screen = launch(PlaylistActivity::class.java)
        val grid = screen.findViewById<VerticalGridView>(R.id.vgv_playlist)
        // Two Xtream playlists plus the activation-code one give three rows. Waiting for at least
        // three tolerates an adapter that fills in stages.
        waitFor("the playlists") { (grid.adapter?.itemCount ?: 0) >= 3 }
        assertEquals(before + 1, requests("/portal/activate?code=ACT789"))
        val count = grid.adapter!!.itemCount
        assertEquals(3, count) // the repeated activation login updates its playlist

        // Deleting must lower the count by one, e.g. from 3 to 2. The toast confirms the delete
        // before the count is checked.
        grid.rowNamed("First").findViewById<View>(R.id.btn_delete).performClick()
        waitToast(str(R.string.playlist_deleted))
        assertEquals(count - 1, grid.adapter!!.itemCount)
        val restore = screen.findViewById<View>(R.id.btn_restore)
        waitFor("Restore to show") { restore.visibility == View.VISIBLE }
        screen.click(R.id.btn_restore)
        waitFor("the deleted list") { screen.findViewById<View>(R.id.btn_back_to_playlist).visibility == View.VISIBLE }
        // In the deleted list a row click restores the playlist instead of opening it, which the
        // toast confirms.
        grid.rowNamed("First").performClick()
        assertEquals(str(R.string.playlist_restored), toast())
        screen.click(R.id.btn_back_to_playlist)
        // Back on the main list, the restored playlist brings the count back to its value before
        // the delete.
        waitFor("the restored list") { grid.adapter!!.itemCount == count }

        grid.requestFocus()
        // DPAD_UP from the grid must move focus to the add-playlist button.
        screen.onKeyDown(KeyEvent.KEYCODE_DPAD_UP, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP))
        assertTrue(screen.findViewById<View>(R.id.btn_add_playlist).isFocused)

        // Opening a row starts FetchDataActivity and makes that playlist the current connection in
        // AppData.
        grid.rowNamed("Second").performClick()
        screen.waitStarted(FetchDataActivity::class.java)
        assertEquals("Second", AppData.getInstance().connection().playlistName)
    }

    @Test
    fun addPlaylistOpensALoginThatReturnsToPlaylists() {
        val screen = launch(PlaylistActivity::class.java)
        idle(1)
        screen.click(R.id.btn_add_playlist)
        val next = screen.started().first()
        // Either login screen is accepted. The isFromPlaylist extra must be true, and the playlist
        // screen must finish itself.
        assertTrue(next.component!!.className in listOf(LoginActivity::class.java.name, LoginOptionActivity::class.java.name))
        assertTrue(next.getBooleanExtra("isFromPlaylist", false))
        assertTrue(screen.isFinishing)
    }

    @Test
    fun profileShowsCodeLoginStatusElseXtreamUserInfo() {
        val host = launch(LoginOptionActivity::class.java)
        // Each show() adds a new dialog to the host's fragment manager and idles, so its view
        // exists before any text is read.
        fun show(): ProfileDialog = ProfileDialog.newInstance().also { it.show(host.supportFragmentManager, null); idle() }
        fun ProfileDialog.text(id: Int) = requireView().findViewById<TextView>(id).text.toString()

        AppData.getInstance().setConnection(ConnectionInfoModel().apply {
            // A connection with codeLoginData takes its status and expiry from this JSON rather
            // than from the server.
            codeLoginData = """{"user_info":{"status":"Active","exp_date":"1893456000"}}"""
        })
        val code = show()
        assertEquals("Active", code.text(R.id.account_status))
        // Only checks that the expiry is not N/A, so the test does not depend on date formatting
        // or the time zone.
        assertNotEquals("N/A", code.text(R.id.expiry_date))
        code.dismiss()

        AppData.getInstance().setConnection(addXtream("Mine"))
        val xtream = show()
        // An Xtream connection loads its user info from the server asynchronously, so the test
        // waits before reading the fields.
        waitFor("the Xtream user info") { xtream.text(R.id.username) == "demo" }
        assertEquals("Mine", xtream.text(R.id.playlist_name))
        assertEquals("2", xtream.text(R.id.max_connections))
        assertNotEquals("N/A", xtream.text(R.id.created_at))
    }
}
