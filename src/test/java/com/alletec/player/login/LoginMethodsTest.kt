/*
 * Walks each login method through its screens against the local server that LoginTestBase
 * provides. Each test launches the chooser or LoginActivity with a login type and source extra,
 * types into fields, clicks, and checks toasts, stored preferences and the next activity started.
 * Empty input must give an immediate toast, wrong input waits for the server's error toast, and
 * right input must start FetchDataActivity. Every started activity is then launched from its
 * captured intent, so a test follows the actual chain of screens.
 */
package com.alletec.player.login

import android.os.SystemClock
import android.view.View
import com.alletec.player.activities.*
import com.alletec.player.fragments.*
import com.alletec.player.models.FetchDataModel
import com.alletec.player.utils.AppData
import com.dorvobex.purplesdk.sdkcore.PurpleSDK
import com.example.alletec.R
import io.nn.neun.AppDialog
import io.nn.neun.AppPreferences
import io.nn.neun.PrefKeys
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class LoginMethodsTest : LoginTestBase() {
    /**
     * Gives the fragment currently in the login container, which tells the tests which method
     * screen is showing.
     */
    private fun LoginActivity.shown() = supportFragmentManager.findFragmentById(R.id.layout_login_container)

    @Test
    fun chooserOpensEachMethodAndBackGoesToPlaylistsOrAsks() {
        // Both btn_api and btn_firebase are expected to open the same user ID and PIN fragment.
        val methods = mapOf(
            R.id.btn_xtream to XstreamPlaylistLoginFragment::class.java, R.id.btn_code to DnsCodeFragment::class.java,
            R.id.btn_stalker to MacKeyLoginFragment::class.java, R.id.btn_api to UserIdPinLoginFragment::class.java,
            R.id.btn_firebase to UserIdPinLoginFragment::class.java, R.id.btn_url to M3uPlaylistLoginFragment::class.java,
        )
        for ((button, fragment) in methods) {
            // A fresh chooser is launched for each button, because choosing a method finishes it.
            val options = launch(LoginOptionActivity::class.java)
            options.click(button)
            assertTrue(options.isFinishing)
            val login = launch(LoginActivity::class.java, options.waitStarted(LoginActivity::class.java))
            assertEquals(fragment, login.shown()?.javaClass)
        }
        val options = launch(LoginOptionActivity::class.java)
        options.click(R.id.btn_playlists)
        // The playlists button goes through LoginActivity, which is expected to forward straight
        // on to PlaylistActivity.
        launch(LoginActivity::class.java, options.waitStarted(LoginActivity::class.java)).waitStarted(PlaylistActivity::class.java)

        // Back from a chooser opened from the playlists screen returns there, while back from a
        // plain chooser asks first.
        launch(LoginOptionActivity::class.java) { putExtra("isFromPlaylist", true) }.apply { onBackPressed() }
            .waitStarted(PlaylistActivity::class.java)
        val plain = launch(LoginOptionActivity::class.java)
        plain.onBackPressed()
        val dialog = ShadowDialog.getLatestDialog() as AppDialog
        assertTrue(dialog.isShowing)
        // The negative button closes the dialog and keeps the chooser open.
        dialog.findViewById<View>(R.id.btn_dialog_negative).performClick()
        assertFalse(dialog.isShowing || plain.isFinishing)
    }

    @Test
    fun xtreamLoginStoresFetchesAndOpensTheLayoutChoiceFirst() {
        val login = login(0, "LoginOption")
        // With every field empty the toast appears at once, before any request is sent.
        login.click(R.id.btn_login)
        assertEquals(str(R.string.fill_all_fields), toast())
        login.type(R.id.edt_server_url, server.url()); login.type(R.id.edt_login_id, "demo"); login.type(R.id.edt_login_pwd, "wrong")
        login.click(R.id.btn_login)
        // The server refuses the wrong password, so this toast arrives only after a network round
        // trip and has to be waited for.
        waitToast(str(R.string.authentication_failed))
        login.type(R.id.edt_login_pwd, "demo123")
        login.click(R.id.btn_login)
        val fetch = login.waitStarted(FetchDataActivity::class.java)
        // The connection is stored in AppData before fetching starts.
        assertEquals("demo", AppData.getInstance().connection().username)
        // With no layout stored, fetching leads to theme selection, whereas the m3u test stores L1
        // first and goes straight to the dashboard.
        launch(FetchDataActivity::class.java, fetch).waitStarted(DashboardThemeSelectionActivity::class.java)
        // Confirms that the fetch actually asked the server for live streams.
        assertTrue(requests("action=get_live_streams") > 0)
    }

    @Test
    fun m3uLoginFetchesThePlaylist() {
        AppPreferences.put(PrefKeys.KEY_USER_SELECTED_LAYOUT, "L1")
        val login = login(6, "LoginOption")
        login.click(R.id.btn_login)
        assertEquals(str(R.string.fill_all_fields), toast())
        login.type(R.id.edt_playlist_url, server.url() + "/missing.m3u")
        login.click(R.id.btn_login)
        // A playlist URL that the server does not serve gives this error toast.
        waitToast(str(R.string.auth_error_code_4))
        login.type(R.id.edt_playlist_url, server.url() + "/playlist.m3u")
        login.click(R.id.btn_login)
        val fetch = login.waitStarted(FetchDataActivity::class.java)
        // The fetch intent carries a FetchDataModel marked as m3u together with the playlist URL.
        val model = fetch.getSerializableExtra("FETCH_DATA_MODEL") as FetchDataModel
        assertTrue(model.m3u && model.m3uUrl == server.url() + "/playlist.m3u")
        launch(FetchDataActivity::class.java, fetch).waitStarted(DashboardActivity::class.java)
    }

    @Test
    fun userIdPinLoginAndRegisterCheckTheirFields() {
        val login = login(4, "LoginOption")
        login.click(R.id.btn_login)
        assertEquals(str(R.string.enter_login_details), toast())
        // The test expects these server answers per account: 1001/9999 fails, 1002/2222 logs in
        // but has no playlist, and 1001/1111 succeeds.
        login.type(R.id.edt_login_id, "1001"); login.type(R.id.edt_login_pwd, "9999")
        login.click(R.id.btn_login)
        waitToast(str(R.string.something_went_wrong_toast))
        login.type(R.id.edt_login_id, "1002"); login.type(R.id.edt_login_pwd, "2222")
        login.click(R.id.btn_login)
        waitToast(str(R.string.no_playlist_found))

        // The toggle switches to the register fragment within the same activity.
        login.click(R.id.btn_toggle)
        assertTrue(login.shown() is UserIdPinRegisterFragment)
        login.type(R.id.edt_login_id, "1003"); login.type(R.id.edt_login_pwd, "3333")
        // Registering is refused locally when the confirmation PIN is missing, and again when it
        // does not match (3334 against 3333).
        login.click(R.id.btn_register)
        assertEquals(str(R.string.fill_all_fields), toast())
        login.type(R.id.edt_confirm_pwd, "3334")
        login.click(R.id.btn_register)
        assertEquals(str(R.string.pin_not_match), toast())
        // Registering the existing ID 1001 gets a server error, while the new ID 1003 succeeds and
        // returns to the login fragment.
        login.type(R.id.edt_login_id, "1001"); login.type(R.id.edt_confirm_pwd, "3333")
        login.click(R.id.btn_register)
        waitToast(str(R.string.internal_server_error))
        login.type(R.id.edt_login_id, "1003")
        login.click(R.id.btn_register)
        waitFor("the login step after registering") { login.shown() is UserIdPinLoginFragment }

        login.type(R.id.edt_login_id, "1001"); login.type(R.id.edt_login_pwd, "1111")
        login.click(R.id.btn_login)
        login.waitStarted(FetchDataActivity::class.java)
        // A successful login keeps the user ID in preferences.
        assertEquals("1001", AppPreferences.getString(PrefKeys.LoginUserId))
    }

    @Test
    fun activationCodeLogsInAndIsKept() {
        val login = login(8, "splash")
        assertTrue(login.shown() is ActivateDeviceLoginFragment)
        login.click(R.id.btn_login)
        assertEquals(str(R.string.enter_activation_code), toast())
        login.type(R.id.edt_active_code, "NOPE")
        login.click(R.id.btn_login)
        waitToast(str(R.string.activation_code_found))
        // The code is stored without its surrounding spaces.
        login.type(R.id.edt_active_code, " ACT789 ")
        login.click(R.id.btn_login)
        login.waitStarted(FetchDataActivity::class.java)
        assertEquals("ACT789", AppPreferences.getString(PrefKeys.KEY_ACTIVATION_CODE))
    }

    @Test
    fun macKeyPollsEveryFiveSecondsThirtyTimesAndLogsInWithAnActivatedKey() {
        // The test expects key 5555 never to be activated, so the screen keeps polling.
        AppPreferences.put(PrefKeys.KEY_LOGIN_WITH_MAC_DEVICE_KEY, "5555")
        // Counting starts from here because the server's request log covers the whole class.
        val base = requests("/portal/mac")
        fun sent() = requests("/portal/mac") - base
        val login = login(5, "splash")
        val confirm = login.findViewById<View>(R.id.btn_confirm)
        // Fake-clock time at which each request is first seen, looking every second.
        val seen = mutableListOf<Long>()
        // 200 simulated seconds cover 30 polls five seconds apart and leave room to show that no
        // 31st poll follows.
        repeat(200) {
            if (sent() > seen.size) seen += SystemClock.uptimeMillis()
            idle(1)
            Thread.sleep(20)
        }
        assertEquals(30, sent())
        assertTrue(confirm.isEnabled)
        // Gaps between first sightings get slack around 5 s, because a request is seen up to a
        // step late.
        assertTrue(seen.zipWithNext { a, b -> b - a }.all { it in 4000..7000 })
        // Confirm disables itself and starts a new round of polling.
        login.click(R.id.btn_confirm)
        assertFalse(confirm.isEnabled)
        idle(5)
        waitFor("polling again after Confirm") { sent() == 31 }

        // Key 1234 is expected to be activated, so polling logs in and starts fetching.
        AppPreferences.put(PrefKeys.KEY_LOGIN_WITH_MAC_DEVICE_KEY, "1234")
        login(5, "splash").waitStarted(FetchDataActivity::class.java)
    }

    @Test
    fun macSkipGoesOnlyWhereBackGoes() {
        val login = login(2, "LoginOption")
        // Skip starts only the chooser, the same screen that back leads to when the source is
        // LoginOption.
        login.click(R.id.btn_mac_key_skip)
        assertEquals(listOf(LoginOptionActivity::class.java.name), login.started().map { it.component!!.className })
    }

    @Test
    fun loginCodeRetriesOnceThenRefusesAndOpensContentWhenRight() {
        val login = login(9, "splash")
        login.click(R.id.btn_submit)
        assertEquals(str(R.string.enter_code_toast), toast())
        login.type(R.id.edt_login_code, "000000")
        login.click(R.id.btn_submit)
        waitToast(str(R.string.something_went_wrong_toast))
        // Two requests for one submit show that the code screen retries once before giving up.
        assertEquals(2, requests("/portal/code?code=000000"))
        login.type(R.id.edt_login_code, "123456")
        login.click(R.id.btn_submit)
        login.waitStarted(FetchDataActivity::class.java)
        // After a good code the login screen finishes itself.
        assertTrue(login.isFinishing)

        // Outside code mode the code's remaining time leads straight to the live channels.
        val options = login(1, "LoginOption")
        // Here the code is entered on the screen opened with type 1 and source LoginOption.
        options.type(R.id.edt_login_code, "123456")
        options.click(R.id.btn_submit)
        val live = launch(ShowChannelDetailActivity::class.java, options.waitStarted(ShowChannelDetailActivity::class.java))
        // The live screen must use the SDK's current connection.
        assertEquals(PurpleSDK.getConnection()!!.uid, AppData.getInstance().connection().uid)
        waitFor("the playlist's channels") { live.binding.vgvChannelList.adapter?.itemCount == 3 }
    }
}
