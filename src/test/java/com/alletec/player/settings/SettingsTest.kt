/*
 * Opens SettingActivity at one page at a time through the isFrom extra. Each test checks what that
 * page stores in AppPreferences, shows or starts, against a server started once for the class.
 * login() adds an Xtream or M3U connection and loads the config, then resets the session state.
 * open() binds a real OpenVPNService so the VPN page can connect. pick() reaches the private
 * popupWindow by reflection to choose from drop-downs, and tests that call login(true) midway
 * switch the connection for the rest of that test.
 */
package com.alletec.player.settings

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.PopupWindow
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.alletec.player.activities.FetchDataActivity
import com.alletec.player.activities.SettingActivity
import com.alletec.player.activities.ShowDetailActivity
import com.alletec.player.dialogs.ProfileDialog
import com.alletec.player.fragments.ThemeSelectionFragment
import com.alletec.player.models.FetchDataModel
import com.alletec.player.utils.AppConstants
import com.alletec.player.utils.AppData
import com.dorvobex.purplesdk.sdkcore.PurpleSDK
import com.dorvobex.purplesdk.sdkmodels.ConfigModel
import com.dorvobex.purplesdk.sdkmodels.VPN
import com.dorvobex.purplesdk.sdkmodels.entity_models.ConnectionInfoModel
import com.dorvobex.purplesdk.sdknums.PSLoginType
import com.dorvobex.purplesdk.sdknums.PSPlaylistType
import com.dorvobex.purplesdk.sdknums.PSStreamType
import com.example.alletec.R
import de.blinkt.openvpn.core.OpenVPNService
import de.blinkt.openvpn.core.VPNLaunchHelper
import de.blinkt.openvpn.core.VpnStatus
import de.blinkt.openvpn.core.ConnectionStatus
import io.nn.neun.AppPreferences
import io.nn.neun.DecoderType
import io.nn.neun.ParentalControlDialog
import io.nn.neun.PrefKeys as K
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.AfterClass
import org.junit.Assert.*
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import server.StandInServer
import java.io.File
import java.time.Duration
import java.util.TimeZone

/** Each settings page as a user opens it from the menu, against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-tvdpi")
class SettingsTest {
    @get:org.junit.Rule val settle = com.example.alletec.SettleRule()

    companion object {
        lateinit var s: StandInServer
        @BeforeClass @JvmStatic fun start() { s = StandInServer.start() }
        @AfterClass @JvmStatic fun stop() { s.stop(); System.clearProperty("purplesdk.base.url") }
    }

    private val app get() = RuntimeEnvironment.getApplication()
    private val data get() = AppData.getInstance()

    @Before
    fun login() = login(false)

    private fun login(m3u: Boolean) {
        System.setProperty("purplesdk.base.url", s.url())
        // addConnection and loadConfig run on the IO dispatcher, and runBlocking waits for both
        // before the session is reset.
        runBlocking(Dispatchers.IO) {
            assertTrue(PurpleSDK.addConnection(ConnectionInfoModel().apply {
                // For M3U, the playlist URL is the server's /playlist.m3u, which the refresh test
                // later expects in the fetch model.
                domainUrl = if (m3u) s.url() + "/playlist.m3u" else s.url(); username = "demo"; password = "demo123"
                playlistName = "Demo"; loginType = PSLoginType.XSTREAM; playlistType = if (m3u) PSPlaylistType.M3U else PSPlaylistType.XSTREAM
            }) is ConnectionInfoModel)
            data.setConfig(PurpleSDK.loadConfig() as ConfigModel)
        }
        // Resets per-test state: TV device, parental lock on, and an empty connected VPN. The VPN
        // test later compares against that VPN's empty country.
        data.resetSession(); data.setMobileDevice(false); data.setParentalLocked(true); data.saveConnectedVpn(VPN())
    }

    /**
     * Each idle advances the looper 300 ms, so a click followed by idle also lets tasks delayed by
     * up to that long run.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))

    private fun until(what: String, cond: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        // Fails with the label after 10 s of wall time. Each round also advances looper time by
        // 300 ms.
        while (!cond()) { check(System.currentTimeMillis() < end) { "timed out waiting for $what" }; idle(); Thread.sleep(20) }
    }

    private fun open(type: Int): SettingActivity {
        // The shadow application returns this service's binder for any bind to OpenVPNService, so
        // the VPN page connects to a created service instance.
        val vpn = Robolectric.buildService(OpenVPNService::class.java).create().get()
        shadowOf(app).setComponentNameAndServiceForBindService(
            ComponentName(app, OpenVPNService::class.java), vpn.onBind(Intent(OpenVPNService.START_SERVICE)))
        // isFrom picks the page, e.g. 6 opens Time Format and 19 the VPN page. With -1 the screen
        // shows Device Type.
        return Robolectric.buildActivity(SettingActivity::class.java, Intent(app, SettingActivity::class.java).putExtra("isFrom", type))
            .setup().get().also { idle() }
    }

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun Activity.click(id: Int) { findViewById<View>(id).performClick(); idle() }
    private fun Activity.count(id: Int) = findViewById<RecyclerView>(id).adapter!!.itemCount
    private fun Activity.key(c: Int) = onKeyDown(c, KeyEvent(KeyEvent.ACTION_DOWN, c))
    private fun Activity.shown(id: Int) = findViewById<View>(id).isShown
    private fun toast() = ShadowToast.getTextOfLatestToast()
    private fun pref(key: String) = AppPreferences.getString(key)
    private fun int(key: String) = AppPreferences.getInt(key, 0)

    // Clicks row [pos] (or the first shown) of the popup [anchor] opens; returns its text.
    private fun SettingActivity.pick(anchor: Int, pos: Int = -1): String {
        click(anchor)
        // popupWindow is private, so it is read by reflection. It must be open after the anchor
        // click, or the cast fails.
        val f = SettingActivity::class.java.getDeclaredField("popupWindow").apply { isAccessible = true }
        val rv = (f.get(this) as PopupWindow).contentView.findViewById<RecyclerView>(R.id.recycler_popup)
        // A negative pos takes child 0, the first row on screen, rather than a fixed adapter
        // position.
        val row = if (pos < 0) rv.getChildAt(0) else rv.findViewHolderForAdapterPosition(pos)!!.itemView
        // The row text is read before the click, then returned after the click has been handled.
        return (row as TextView).text.toString().also { row.performClick(); idle() }
    }

    @Test
    fun menuPreselectsByIsFromAndHidesAccountForM3u() {
        val a = open(6)
        assertEquals("Time Format", a.text(R.id.txt_screen_title))
        assertTrue(a.shown(R.id.layout_time_format) && !a.shown(R.id.layout_account_info))
        // An Xtream connection gives 15 menu entries. M3U gives 14, because it hides account info.
        assertEquals(15, a.count(R.id.vgv_setting))
        // Opening a page sends a SETTING analytics event whose segment names that page.
        until("analytics") { s.requests().any { "key=SETTING" in it && "segment=Time" in it } }
        login(true)
        val m = open(-1)
        assertEquals(14, m.count(R.id.vgv_setting))
        assertEquals("Device Type", m.text(R.id.txt_screen_title))
        // DPAD_UP from the menu moves focus to the back button.
        m.findViewById<View>(R.id.vgv_setting).requestFocus(); m.key(KeyEvent.KEYCODE_DPAD_UP)
        assertTrue(m.findViewById<View>(R.id.img_setting_back).isFocused)
    }

    @Test
    fun accountInfoShowsTheServersUser() {
        val a = open(0)
        // User info arrives asynchronously from the server.
        until("user info") { a.text(R.id.txt_username) == "demo" }
        assertEquals("Active", a.text(R.id.txt_account_status))
        assertEquals("2", a.text(R.id.txt_max_connections))
        // The expected expiry comes from formatTimestamp applied to the server's seconds value
        // times 1000, so the test fixes no date string.
        val expiry = io.nn.neun.formatTimestamp(1893456000000L)
        assertEquals(expiry, a.text(R.id.txt_expiry_date))
        // The code login replaces the connection and its account comes from its own data, so the
        // created date shows N/A.
        runBlocking(Dispatchers.IO) { PurpleSDK.loginWithCode("123456", true) } // code login: account from its own data
        data.resetSession()
        val c = open(0)
        assertEquals(listOf("Active", "N/A", expiry), listOf(R.id.txt_account_status, R.id.txt_created_date, R.id.txt_expiry_date).map { c.text(it) })
        // The header switch opens a ProfileDialog, found by its log tag.
        c.click(R.id.img_header_switch_profile)
        assertTrue(c.supportFragmentManager.findFragmentByTag(ProfileDialog.getLogTag()) is ProfileDialog)
    }

    @Test
    fun playerSettingsStoreAndReset() {
        val a = open(4)
        // Row 1 of the movie player popup is the native engine, and picking it stores that engine.
        assertEquals(AppConstants.PLAYER_NATIVE, a.pick(R.id.txt_movie_player, 1))
        assertEquals(AppConstants.PLAYER_NATIVE, pref(K.KEY_SETTINGS_PLAYER_FOR_MOVIE))
        // Buffer row 2 stores 30000 ms. Reset restores 10000.
        a.pick(R.id.txt_buffer_duration, 2)
        assertEquals(30000, int(K.KEY_EXO_MAX_BUFFER_DURATION))
        a.pick(R.id.txt_decoder, 1)
        assertEquals(DecoderType.SOFTWARE_DECODER.nm, pref(K.KEY_APP_PLAYER_DECODER))
        a.pick(R.id.txt_live_player, 3) // "Close" on TV (primary, secondary, extra, close)
        // Choosing Close stores an empty string rather than an engine.
        assertEquals("", pref(K.KEY_SETTINGS_PLAYER_FOR_LIVE_TV))
        // Reset writes the default engines, the default buffer and the hardware decoder.
        a.click(R.id.btn_reset_player)
        assertEquals(AppConstants.DEFAULT_PLAYER, pref(K.KEY_SETTINGS_PLAYER_FOR_MOVIE))
        assertEquals(AppConstants.PLAYER_VLC, pref(K.KEY_SETTINGS_PLAYER_FOR_CATCHUP))
        assertEquals(10000, int(K.KEY_EXO_MAX_BUFFER_DURATION))
        assertEquals(DecoderType.HARDWARE_DECODER.nm, pref(K.KEY_APP_PLAYER_DECODER))
    }

    @Test
    fun timeFormatAndZoneSaveAndReset() {
        // Collects TIME_FORMAT_CHANGED events from the start. The format change, saves and reset
        // below must produce at least four of them.
        val events = data.getTimeUpdates().filter { it == AppData.TIME_FORMAT_CHANGED }.test()
        AppPreferences.putString(K.KEY_SETTINGS_TIME_ZONE, "Asia/Tokyo")
        val a = open(6)
        a.click(R.id.btn_save_time_zone) // save without a pick keeps the stored zone
        assertEquals("Asia/Tokyo", pref(K.KEY_SETTINGS_TIME_ZONE))
        a.click(R.id.layout_12H)
        assertEquals(AppConstants.TIME_FORMAT_12H, pref(K.KEY_SETTINGS_TIME_FORMAT))
        // The zone id is taken from the popup text before "- GMT" and must equal what saving
        // stores.
        val zone = a.pick(R.id.selected_time_zone).substringBefore("- GMT")
        a.click(R.id.btn_save_time_zone)
        assertEquals(zone, pref(K.KEY_SETTINGS_TIME_ZONE))
        a.click(R.id.btn_reset_time_zone)
        // Reset restores the device's default zone id, and saving keeps it.
        assertEquals(TimeZone.getDefault().id, pref(K.KEY_SETTINGS_TIME_ZONE))
        a.click(R.id.btn_save_time_zone)
        assertEquals(TimeZone.getDefault().id, pref(K.KEY_SETTINGS_TIME_ZONE))
        until("clock events") { events.values().size >= 4 }
    }

    @Test
    fun clearCacheEmptiesTheCacheDir() {
        val a = open(7)
        // The file sits in a nested folder, so clearing must remove the contents of subdirectories
        // too.
        val f = File(a.cacheDir, "img/x.png").apply { parentFile!!.mkdirs(); writeText("x") }
        a.click(R.id.btn_clear_cache)
        assertFalse(f.exists())
        assertEquals("Cache cleared", toast())
    }

    @Test
    fun languageAppliesOnlyAfterConfirm() {
        val a = open(8)
        val grid = a.findViewById<RecyclerView>(R.id.vgv_choose_language)
        // Position 2 stores "de", but only once the dialog is confirmed. Confirming also finishes
        // the screen with RESULT_OK.
        grid.findViewHolderForAdapterPosition(2)!!.itemView.performClick(); idle()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_dialog_negative).performClick(); idle()
        assertEquals("", pref(K.KEY_CURRENT_LANGUAGE_CODE))
        grid.findViewHolderForAdapterPosition(2)!!.itemView.performClick(); idle()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_dialog_positive).performClick(); idle()
        assertEquals("de", pref(K.KEY_CURRENT_LANGUAGE_CODE))
        assertEquals(Activity.RESULT_OK, shadowOf(a).resultCode)
        assertTrue(a.isFinishing)
    }

    @Test
    fun privacyPolicyLoadsTheConfigPage() {
        val a = open(9)
        // The WebView loads the config's privacy page. With an empty config, a toast shows
        // instead.
        assertEquals(s.url() + "/privacy.html", shadowOf(a.findViewById<WebView>(R.id.web_view_privacy_policy)).lastLoadedUrl)
        data.setConfig(ConfigModel())
        open(9)
        assertEquals("Privacy policy not found", toast())
    }

    @Test
    fun speedTestDownloadsFromThePlaylistServer() {
        val a = open(11)
        a.click(R.id.btn_start_test)
        until("speed") { a.text(R.id.txt_speed).endsWith("Mbps") }
        // The speed test calls player_api.php with the connection's username.
        assertTrue(s.requests().last { "player_api.php" in it }.contains("username=demo"))
    }

    @Test
    fun generalTabStoresAndBackPublishesTheChange() {
        val changed = data.settingsChanged().test()
        val a = open(12)
        // Tab 1 holds the catch-up switch. DPAD_RIGHT from the menu moves focus into the tab
        // layout.
        a.findViewById<com.google.android.material.tabs.TabLayout>(R.id.tab_layout_general).getTabAt(1)!!.select(); idle()
        a.findViewById<View>(R.id.vgv_setting).requestFocus()
        a.key(KeyEvent.KEYCODE_DPAD_RIGHT)
        assertTrue(a.findViewById<View>(R.id.tab_layout_general).hasFocus())
        val sw = a.supportFragmentManager.fragments.first { it is com.alletec.player.fragments.GeneralSetting_CatchUpSettingFragment }
            .requireView().findViewById<View>(R.id.switch_option)
        sw.performClick(); idle()
        assertTrue(AppPreferences.getBoolean(K.KEY_SETTINGS_IS_XSTREAM_CATCHUP_SERVER, false))
        // Back publishes a single true on settingsChanged.
        a.key(KeyEvent.KEYCODE_BACK)
        changed.assertValue(true)
    }

    @Test
    fun refreshDataOpensTheFetchScreen() {
        val a = open(13)
        a.click(R.id.layout_refresh_movie)
        var next = shadowOf(a).nextStartedActivity
        assertEquals(FetchDataActivity::class.java.name, next.component!!.className)
        var m = next.getSerializableExtra("FETCH_DATA_MODEL") as FetchDataModel
        // Movie refresh passes a FetchDataModel marked fromSetting, limited to VOD and not
        // refreshAll.
        assertTrue(m.fromSetting && !m.refreshAll && m.mediaType == "VOD")
        login(true)
        val b = open(13)
        // For M3U, the live row becomes Refresh Playlist and the movie row is hidden.
        assertEquals("Refresh Playlist", b.text(R.id.txt_refresh_live))
        assertFalse(b.shown(R.id.layout_refresh_movie))
        b.click(R.id.layout_refresh_live)
        m = shadowOf(b).nextStartedActivity.getSerializableExtra("FETCH_DATA_MODEL") as FetchDataModel
        assertTrue(m.m3u && m.m3uUrl == s.url() + "/playlist.m3u")
    }

    @Test
    fun systemSettingsThemeDeviceTypeAndConsent() {
        val a = open(14)
        // Page 14 hands straight off to the system settings screen.
        assertEquals("android.settings.SETTINGS", shadowOf(a).nextStartedActivity.action)
        val t = open(2)
        t.findViewById<RecyclerView>(R.id.vgv_setting).findViewHolderForAdapterPosition(2)!!.itemView.performClick(); idle()
        assertEquals(1, t.supportFragmentManager.fragments.count { it is ThemeSelectionFragment }) // a repeated pick replaces
        val d = open(15)
        d.click(R.id.layout_mobile)
        // The Mobile device type is stored and also updates AppData.
        assertEquals("Mobile", pref(K.KEY_DEVICE_TYPE))
        assertTrue(data.isMobileDevice())
        val c = open(17)
        c.click(R.id.switch_user_consent)
        // getBoolean defaults to true here, so an unset key would also fail this assertion.
        assertFalse(AppPreferences.getBoolean(K.KEY_USER_CONSENT, true))
    }

    @Test
    fun parentalPinLocksACategoryInTheBrowser() {
        // VOD content is fetched first so the category list has entries to lock.
        runBlocking(Dispatchers.IO) { PurpleSDK.fetchContent(PSStreamType.VOD) }
        var a = open(3)
        // Fills only the given fields, by id, then submits. This lets each call match the fields
        // the page currently shows.
        fun pin(vararg v: Pair<Int, String>) { v.forEach { (id, t) -> a.findViewById<EditText>(id).setText(t) }; a.click(R.id.btn_pin_submit) }
        pin(R.id.edt_new_pin to "1234", R.id.edt_confirm_pin to "9999")
        assertEquals("PINs do not match", toast())
        pin(R.id.edt_new_pin to "1234", R.id.edt_confirm_pin to "1234")
        assertEquals("1234", pref(K.KEY_PARENTAL_CONTROL_PWD))
        a.click(R.id.btn_lock_categories)
        // Category type 1 is chosen, then the first category is toggled. It shows as selected once
        // locked.
        a.findViewById<RecyclerView>(R.id.vgv_category_type).findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        val cats = a.findViewById<RecyclerView>(R.id.vgv_category)
        until("categories") { cats.findViewHolderForAdapterPosition(0) != null }
        val action = cats.findViewHolderForAdapterPosition(0)!!.itemView
        action.performClick()
        until("lock") { cats.findViewHolderForAdapterPosition(0)?.itemView?.isSelected == true }
        // Once a PIN is set, reopening the page asks for the old PIN first.
        a = open(3)
        pin(R.id.edt_old_pin to "0000")
        assertEquals("Wrong PIN", toast())
        pin(R.id.edt_old_pin to "1234")
        a.click(R.id.btn_change_pin)
        pin(R.id.edt_old_pin to "1234", R.id.edt_new_pin to "5678", R.id.edt_confirm_pin to "5678")
        assertEquals("5678", pref(K.KEY_PARENTAL_CONTROL_PWD))
        // Opening VOD details must prompt for the new PIN, because one VOD category is locked.
        Robolectric.buildActivity(ShowDetailActivity::class.java, Intent().putExtra("STREAM_TYPE", PSStreamType.VOD)).setup().get()
        until("PIN prompt for the locked movies") { ShadowDialog.getLatestDialog() is ParentalControlDialog }
        val d = ShadowDialog.getLatestDialog()
        d.findViewById<EditText>(R.id.edt_pin).setText("5678"); d.findViewById<View>(R.id.btn_pin_ok).performClick()
        assertFalse(d.isShowing)
    }

    @Test
    fun vpnListModeConnectAndDisconnect() {
        val a = open(19)
        until("vpn list") { a.shown(R.id.layout_vpn) }
        // The first VPN from the config is preselected. Connecting before choosing a mode only
        // shows a toast.
        assertEquals("Germany (Berlin)", a.text(R.id.selected_vpn))
        a.click(R.id.btn_vpn_connect)
        assertEquals("Please select a VPN mode", toast())
        assertEquals("Netherlands (Amsterdam)", a.pick(R.id.selected_vpn, 1))
        // Manual mode asks for credentials in a dialog and stores mode 2.
        a.click(R.id.layout_vpn_mode_manual)
        val d = ShadowDialog.getLatestDialog()
        d.findViewById<EditText>(R.id.edt_vpn_username).setText("me"); d.findViewById<EditText>(R.id.edt_vpn_password).setText("pw")
        d.findViewById<View>(R.id.btn_vpn_connect).performClick(); idle()
        assertEquals(2, int(K.KEY_VPN_MODE))
        a.click(R.id.layout_vpn_auto_connect)
        assertTrue(AppPreferences.getBoolean(K.KEY_VPN_AUTO_CONNECT, false))
        a.click(R.id.btn_vpn_connect)
        shadowOf(a).receiveResult(shadowOf(a).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent()) // the system VPN consent
        until("connected") { a.text(R.id.btn_vpn_connect) == "Disconnect" }
        // The username reaches VPNLaunchHelper, and the selected profile's .ovpn file is fetched
        // from the server.
        assertEquals("me", VPNLaunchHelper.lastStarted.mUsername)
        assertTrue(s.requests().any { it.endsWith("/vpn/amsterdam.ovpn") })
        // Both checks look again a second later, without holding the screen: a VPN that is back by
        // then stays connected; one that dropped meanwhile is cleared.
        VpnStatus.updateStateString("NOPROCESS", "", 0, ConnectionStatus.LEVEL_NOTCONNECTED); idle()
        VpnStatus.updateStateString("CONNECTED", "", 0, ConnectionStatus.LEVEL_CONNECTED); repeat(4) { idle() }
        assertEquals("Netherlands" to "Disconnect", data.connectedVpn().country to a.text(R.id.btn_vpn_connect))
        val b = open(19)
        // b is a second screen. On EXITING, the stored VPN is cleared and b's button shows
        // Connect.
        VpnStatus.updateStateString("EXITING", "", 0, ConnectionStatus.LEVEL_NOTCONNECTED); repeat(4) { idle() }
        assertEquals("" to "Connect", data.connectedVpn().country to b.text(R.id.btn_vpn_connect))
        a.click(R.id.btn_vpn_connect)
        until("disconnected") { a.text(R.id.btn_vpn_connect) == "Connect" }
        assertEquals("Not connected", a.text(R.id.txt_vpn_status))
        // Without VPN entries in the config, the page shows the not-available toast.
        data.setConfig(ConfigModel())
        open(19)
        assertEquals("VPN is not available", toast())
    }
}
