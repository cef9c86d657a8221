/*
 * Covers DashboardActivity on a TV-sized screen: the content row and its description panels, the
 * live preview player, navigation from cards and header buttons, the APK update flow, the
 * announcement badge and the base activity's fragment, loader and window helpers. Every test
 * starts from a freshly added Xtream connection with all content fetched, layout L1, the parental
 * lock on and empty version and config models. configFromServer swaps in the server's config where
 * a test needs update or announcement data. launch builds the activity through setup and drains
 * the main looper, and waitFor alternates real sleeps with 20 ms looper steps for up to ten
 * seconds.
 */
package com.alletec.player.dashboard

import android.content.Intent
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import android.widget.*
import androidx.fragment.app.Fragment
import com.alletec.player.activities.*
import com.alletec.player.models.AppVersionModel
import com.alletec.player.utils.AppData
import com.alletec.player.utils.Languages
import com.alletec.player.utils.updateClockFormat
import com.alletec.player.utils_base.BaseFragment
import com.dorvobex.purplesdk.sdkcore.PurpleSDK
import com.dorvobex.purplesdk.sdkmodels.ConfigModel
import com.dorvobex.purplesdk.sdkmodels.entity_models.ConnectionInfoModel
import com.dorvobex.purplesdk.sdknums.*
import com.example.alletec.R
import com.massive.sdk.MassiveClient
import io.nn.neun.AppPreferences
import io.nn.neun.ParentalControlDialog
import io.nn.neun.PrefKeys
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
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowViewRootImpl
import server.StandInServer
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-tvdpi")
class DashboardTest {
    @get:org.junit.Rule val settle = com.example.alletec.SettleRule()

    companion object {
        private lateinit var server: StandInServer

        @BeforeClass @JvmStatic
        fun up() { server = StandInServer.start(); System.setProperty("purplesdk.base.url", server.url()) }

        @AfterClass @JvmStatic
        fun down() = server.stop()
    }

    /**
     * Read through a getter, so each use returns the current AppData instance.
     */
    private val settings get() = AppData.getInstance()

    @Before
    fun loggedIn() {
        // The lock starts on, which the parental-lock header test depends on.
        settings.setLayout("L1"); settings.setParentalLocked(true)
        // An empty version and config replace anything an earlier test loaded, so by default no
        // update dialog appears.
        settings.appVersion = AppVersionModel(); settings.setConfig(ConfigModel())
        val c = ConnectionInfoModel().apply {
            playlistName = "Demo"; domainUrl = server.url(); username = "demo"; password = "demo123"
            loginType = PSLoginType.XSTREAM; playlistType = PSPlaylistType.XSTREAM
        }
        // fetchContent with null must report true, since the live, movie and series rows below all
        // depend on it.
        runBlocking(Dispatchers.IO) { PurpleSDK.addConnection(c); assertEquals(true, PurpleSDK.fetchContent(null)) }
    }

    /**
     * With the default of 0, this runs only the tasks already due and does not move the clock
     * forward.
     */
    private fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    private fun waitFor(cond: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        // A failed check stops the loop with "timed out" once ten seconds of real time have
        // passed.
        while (!cond()) { assertTrue("timed out", System.currentTimeMillis() < end); Thread.sleep(20); idle(20) }
    }

    private fun launch() = Robolectric.buildActivity(DashboardActivity::class.java).setup().get().also { idle() }

    /**
     * The result is cast to ConfigModel, so a different return type fails the test right here.
     */
    private fun configFromServer() = settings.setConfig(PurpleSDK.loadConfig() as ConfigModel) // as the splash screen does

    /** The row's cards once the row shows [first] first. */
    private fun DashboardActivity.cards(first: String): List<View> {
        val grid = binding.hgvRecentChannel
        // These are the views laid out in the row, not every adapter item.
        fun cards() = (0 until grid.childCount).map { grid.getChildAt(it) }
        // Live cards carry a channel name and the other types a movie name, so the label checked
        // depends on the activity's current stream type.
        waitFor { cards().firstOrNull()?.findViewById<TextView>(if (streamType == PSStreamType.LIVE) R.id.txt_channel_name else R.id.txt_movie_name)?.text == first }
        return cards()
    }

    /**
     * Removes the next started intent from Robolectric's queue, so consecutive calls see
     * consecutive starts.
     */
    private fun DashboardActivity.next(): Intent = shadowOf(this).nextStartedActivity

    @Test
    fun tabsLoadTheirRows_focusFillsThePanelAndStoresTheCardHeight() {
        val a = launch()
        val loading = a.dashboardViewModel.isLoading()
        a.cards("News One")[1].requestFocus()
        // Checked before time moves, which shows the panel is filled while loading is still true.
        assertEquals(true, loading.value)
        assertEquals(View.VISIBLE, a.binding.progressLoading.visibility)
        assertEquals("2", a.binding.includeLiveTvDesc.channelNumber.text)
        assertEquals("News Two", a.binding.includeLiveTvDesc.channelName.text)
        idle(700)
        assertEquals(View.GONE, a.binding.progressLoading.visibility)
        val liveHeight = AppPreferences.getInt(PrefKeys.KEY_DASH_LIVE_TV_CARD_HEIGHT)
        // The stored live height must be positive and equal to the row's current height.
        assertTrue(liveHeight > 0 && liveHeight == a.binding.hgvRecentChannel.layoutParams.height)

        a.binding.txtTabMovies.performClick()
        val movie = a.cards("The Long Chase")[0]
        movie.requestFocus()
        assertEquals(View.GONE, a.binding.includeLiveTvDesc.root.visibility)
        assertEquals("The Long Chase", a.binding.includeMovieDesc.movieTitle.text)
        // The movie row takes the whole movie card's height, not the live row's.
        idle()
        assertTrue(movie.height > liveHeight)
        assertEquals(movie.height, AppPreferences.getInt(PrefKeys.KEY_DASH_MOVIE_CARD_HEIGHT))
        assertEquals(movie.height, a.binding.hgvRecentChannel.layoutParams.height)

        a.binding.txtTabSeries.performClick()
        a.cards("Northern Lights")[1].requestFocus()
        // The second series card is Deep Water, so the panel follows the focused card, not the
        // first one.
        assertEquals("Deep Water", a.binding.includeMovieDesc.movieTitle.text)
    }

    @Test
    fun focusedLiveCardPlaysInThePreviewUntilFocusOrTabChanges() {
        val a = launch()
        val cards = a.cards("News One")
        cards[1].requestFocus()
        idle(1500)
        // Gives null when there is no player or no current item.
        fun playing() = a.binding.previewPlayer.player?.currentMediaItem?.localConfiguration?.uri?.toString()
        assertEquals("${server.url()}/live/demo/demo123/102.ts", playing())
        cards[0].requestFocus()
        assertNull(playing())
        idle(1500)
        assertEquals("${server.url()}/live/demo/demo123/101.ts", playing())
        // The preview leaves the focus in the row: D-pad right moves the panel on.
        val root = a.window.decorView.viewRootImpl
        Shadow.extract<ShadowViewRootImpl>(root).callWindowFocusChanged(true)
        for (action in listOf(KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP)) root.dispatchInputEvent(KeyEvent(action, KeyEvent.KEYCODE_DPAD_RIGHT))
        idle()
        assertEquals("News Two", a.binding.includeLiveTvDesc.channelName.text)
        a.binding.txtTabMovies.performClick()
        assertNull(a.binding.previewPlayer.player)
    }

    @Test
    fun clickOpensTheScreenOfTheBrowsedType() {
        val a = launch()
        val live = a.cards("News One")[0]
        live.performClick()
        var i = a.next()
        assertEquals(ShowChannelDetailActivity::class.java.name, i.component?.className)
        assertTrue(i.getBooleanExtra("isFromDashboard", false))
        assertFalse(i.hasExtra("catchupMode"))
        // The report arrives asynchronously, so the test waits for a request with the dashboard
        // key and the LIVE segment.
        waitFor { server.requests().any { it.contains("key=DASHBOARD") && it.endsWith("segment=LIVE") } }

        Languages.setCurrentStreamType(PSStreamType.CATCHUP) // left so by the channel screen's catch-up mode
        live.performClick()
        // With the catch-up type current, the same card passes catchupMode 1.
        assertEquals(1, a.next().getIntExtra("catchupMode", 0))

        a.binding.txtTabSeries.performClick()
        a.cards("Northern Lights")[0].performClick()
        i = a.next()
        assertEquals(ShowDetailActivity::class.java.name, i.component?.className)
        assertEquals(PSStreamType.SERIES, i.getSerializableExtra("STREAM_TYPE"))
    }

    @Test
    fun updateDownloadsTheApkWithProgressAndHandsItToTheInstaller_noInstallerGivesTheToast() {
        launch()
        assertNull(ShadowDialog.getLatestDialog()) // no update without a real app version
        configFromServer()
        var a = launch()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_update).performClick()
        // Captured before the download ends, because the loading dialog goes away when it
        // finishes.
        val progress = a.progressText!!
        waitFor { a.loadingDialog == null }
        assertEquals("100 %", progress.text.toString())
        assertTrue("GET /apk/app.apk" in server.requests())
        val install = shadowOf(a).nextStartedActivityForResult
        assertEquals(Intent.ACTION_INSTALL_PACKAGE, install.intent.action)
        // The APK is handed over through a content URI from the app's own provider authority, not
        // as a file path.
        assertEquals("com.example.alletec.provider", install.intent.data?.authority)

        // From here Robolectric refuses to start intents that no activity handles, so the install
        // intent fails.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true)
        a = launch()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_update).performClick()
        waitFor { a.loadingDialog == null }
        assertEquals("Something went wrong while updating Apk.", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun massiveClientStartsOnceInitialized() {
        MassiveClient.stop()
        launch()
        assertTrue(MassiveClient.started)
    }

    @Test
    fun headerButtonsLeadWhereTheySay() {
        val a = launch()
        fun click(id: Int) { a.findViewById<View>(id).performClick(); idle() }
        fun opened() = a.next().component?.className
        click(R.id.img_home); assertEquals(DashboardActivity::class.java.name, opened())
        click(R.id.img_purchase); assertEquals(PurchaseActivity::class.java.name, opened())
        click(R.id.img_settings)
        assertTrue(a.next().getBooleanExtra("isFromDashboard", false))
        click(R.id.img_parental_lock) // no PIN stored yet: its settings page
        // isFrom 3 is the value the settings screen receives for the parental-control page.
        assertEquals(3, a.next().getIntExtra("isFrom", 0))

        AppPreferences.putString(PrefKeys.KEY_PARENTAL_CONTROL_PWD, "1234")
        click(R.id.img_parental_lock) // locked: asks the PIN
        assertTrue(ShadowDialog.getLatestDialog() is ParentalControlDialog)
        ShadowDialog.getLatestDialog().dismiss()
        settings.setParentalLocked(false)
        click(R.id.img_parental_lock) // unlocked: locks at once
        assertTrue(settings.isParentalLocked() && a.findViewById<View>(R.id.img_parental_lock).isSelected)
        assertEquals("Parental lock enabled", ShadowToast.getTextOfLatestToast())

        click(R.id.img_exit)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_dialog_negative).performClick()
        // Choosing negative on the exit dialog neither finishes the activity nor starts anything.
        assertFalse(a.isFinishing); assertNull(shadowOf(a).nextStartedActivity)
        click(R.id.img_exit)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_dialog_positive).performClick()
        assertEquals(LoginOptionActivity::class.java.name, opened())
        assertTrue(a.isFinishing)
    }

    @Test
    fun badgeCountsOnlyNewerAnnouncements_logoAndClockFollowTheConfig() {
        configFromServer()
        // Parsed in the device's default time zone into milliseconds, the point after which
        // announcements count as new.
        val seen = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse("2024-01-20 00:00:00")!!.time
        AppPreferences.putLong(PrefKeys.KEY_ANNOUNCEMENT_TIME, seen)
        var a = launch()
        val badge = a.findViewById<TextView>(R.id.txt_announcement_count)
        assertEquals("1", badge.text) // of 2024-01-15 and 2024-02-01
        badge.performClick()
        assertEquals(AnnouncementActivity::class.java.name, a.next().component?.className)
        assertEquals(View.GONE, badge.visibility)
        // The stored time moves forward when the badge is opened, which is why the next launch
        // shows no badge.
        assertTrue(AppPreferences.getLong(PrefKeys.KEY_ANNOUNCEMENT_TIME) > seen)
        a = launch()
        assertEquals(View.GONE, a.findViewById<View>(R.id.txt_announcement_count).visibility)

        waitFor { a.findViewById<ImageView>(R.id.img_app_logo).drawable != null }
        // The logo is loaded from the server's image path named in the config.
        assertTrue("GET /img/logo.png" in server.requests())

        val time = a.findViewById<TextView>(R.id.txt_time)
        // The default format shows two-digit hours and minutes with no AM or PM.
        assertTrue(time.text.matches(Regex("\\d\\d:\\d\\d")))
        AppPreferences.putString(PrefKeys.KEY_SETTINGS_TIME_FORMAT, "hh:mm a")
        // The new pattern is read from preferences, and the wait gives the clock time to redraw in
        // 12-hour form.
        updateClockFormat(settings)
        waitFor { time.text.matches(Regex("\\d\\d:\\d\\d [AP]M")) }
    }

    @Test
    fun hostsFragments_loader_screenOn_immersiveWindow_storedLanguage() {
        AppPreferences.putString(PrefKeys.KEY_CURRENT_LANGUAGE_CODE, "fr")
        val a = launch()
        assertEquals("fr", a.resources.configuration.locales[0].language)
        val fm = a.supportFragmentManager
        // addFragment adds no back-stack entry, while replaceFragment adds one and tags the
        // fragment with its class's simple name, so pressing back restores the plain Fragment.
        a.addFragment(Fragment(), android.R.id.content); idle()
        assertEquals(0, fm.backStackEntryCount)
        a.replaceFragment(BaseFragment(), android.R.id.content); idle()
        assertEquals(1, fm.backStackEntryCount)
        assertEquals(listOf("BaseFragment"), fm.fragments.map { it.tag })
        a.onBackPressedDispatcher.onBackPressed(); idle()
        assertEquals(listOf("Fragment"), fm.fragments.map { it.tag })

        a.showLoader("Loading", false)
        assertTrue(a.loader!!.isShowing)
        a.dismissLoader()
        assertFalse(a.loader!!.isShowing)
        val keepOn = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
        // The keep-screen-on flag is checked through a bit mask, so other window flags do not
        // affect the result.
        a.keepScreenOn(); assertEquals(keepOn, a.window.attributes.flags and keepOn)
        a.clearKeepScreenOn(); assertEquals(0, a.window.attributes.flags and keepOn)
        // The window is set to draw into the short-edge display cutout.
        assertEquals(WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES, a.window.attributes.layoutInDisplayCutoutMode)
    }
}
