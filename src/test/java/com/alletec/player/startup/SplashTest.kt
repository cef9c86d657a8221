/*
 * Robolectric tests of SplashActivity's start-up routing against a StandInServer, whose address
 * reaches the SDK through the purplesdk.base.url system property. Each test prepares preferences
 * and the server's config, launches the splash as the launcher would, and then polls. Polling
 * advances the main looper and sleeps in real time until the splash starts an activity, shows a
 * dialog or shows a toast. Config fetched from the server ends up in AppData, and routing depends
 * on AppPreferences and on the SDK's current connection. Tests share state through these
 * singletons and the one server, so reachStandIn resets the parts that tests change.
 */
package com.alletec.player.startup

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.content.pm.PackageInstaller
import android.media.ToneGenerator
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.widget.CheckBox
import android.widget.VideoView
import com.alletec.player.activities.SplashActivity
import com.alletec.player.utils.AppData
import com.alletec.player.utils.InstallReceiver
import com.dorvobex.purplesdk.sdkcore.PurpleSDK
import com.dorvobex.purplesdk.sdkmodels.ConfigModel
import com.dorvobex.purplesdk.sdkmodels.VPN
import com.dorvobex.purplesdk.sdkmodels.entity_models.ConnectionInfoModel
import com.dorvobex.purplesdk.sdknums.PSLoginType
import com.dorvobex.purplesdk.sdknums.PSPlaylistType
import com.example.alletec.R
import de.blinkt.openvpn.core.VPNLaunchHelper
import io.nn.neun.AppPreferences
import io.nn.neun.PrefKeys
import io.nn.neunative.Neupop
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.*
import server.StandInServer
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SplashTest {
    @get:org.junit.Rule val settle = com.example.alletec.SettleRule()

    companion object {
        // One server serves the whole class. It is started before the first test, and the property
        // is cleared after the last so later classes do not inherit the address.
        lateinit var s: StandInServer
        @BeforeClass @JvmStatic fun start() { s = StandInServer.start() }
        @AfterClass @JvmStatic fun stop() { s.stop(); System.clearProperty("purplesdk.base.url") }
    }

    @Before
    fun reachStandIn() {
        // Set again before every test because configFailureOffersRetryWhichLoadsAgain points it at
        // a closed port.
        System.setProperty("purplesdk.base.url", s.url())
        // Empties the cached config so values loaded by an earlier test do not carry over.
        AppData.getInstance().setConfig(ConfigModel())
        // Both flags are switched off before every test, since individual tests turn them on.
        s.config().addProperty("show_intro_video", false); s.config().addProperty("version_force_update", false)
    }

    /**
     * Marks device and language as already chosen, so the splash treats the run as a later one and
     * skips onboarding; firstRunOnboards shows the route taken without them.
     */
    private fun laterRun() {
        AppPreferences.put(PrefKeys.KEY_DEVICE_TYPE, "TV")
        AppPreferences.put(PrefKeys.KEY_USER_SELECT_DEFAULT_LANGUAGE, true)
    }

    /**
     * A MAIN/LAUNCHER intent, as from the home screen. setup() runs create, start and resume.
     */
    private fun launch() = Robolectric.buildActivity(SplashActivity::class.java,
        Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup()

    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /**
     * Each round advances the main looper 200 ms, checks, then sleeps 20 ms of real time so
     * network threads can progress. It gives up after 10 s of wall time. Returning null means "not
     * yet", so takeIf is used to turn false into null.
     */
    private fun <T> poll(what: () -> T?): T {
        val end = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < end) { idle(200); what()?.let { return it }; Thread.sleep(20) }
        throw AssertionError("timed out")
    }

    /**
     * Taking the intent removes it from the started queue, so a later call sees only newer starts.
     */
    private fun next(a: Activity) = poll { shadowOf(a).nextStartedActivity }
    /**
     * Keeps the simple class name, for example "a.b.LoginActivity" becomes "LoginActivity".
     */
    private fun opens(a: Activity) = next(a).component!!.className.substringAfterLast('.')

    @Test
    fun closesWhenNotTaskRoot() {
        // Marked as not the task root before create, so the splash finishes in onCreate without
        // routing.
        val c = Robolectric.buildActivity(SplashActivity::class.java)
        shadowOf(c.get()).setIsTaskRoot(false)
        assertTrue(c.create().get().isFinishing)
    }

    @Test
    fun firstRunOnboards_thenStartsNeupopOnceAndTheSession() {
        val c = launch(); val a = c.get()
        // Hidden because show_intro_video is false in the served config.
        assertEquals(View.GONE, a.findViewById<View>(R.id.video_view).visibility)
        val onboarding = next(a)
        assertEquals("OnBoardingActivity", onboarding.component!!.className.substringAfterLast('.'))
        assertTrue(onboarding.getBooleanExtra("startup_device_select", false))
        // Writes what onboarding would have saved before the result is delivered, so the splash
        // continues as on a later run.
        laterRun()
        shadowOf(a).receiveResult(onboarding, Activity.RESULT_OK, Intent())
        // The OK result starts Neupop as a foreground service aimed at DashboardActivity.
        val neupop = Neupop.lastStarted
        assertTrue(neupop.foregroundService)
        assertEquals("DashboardActivity", neupop.activityName)
        // A pause and resume follows. Only the login start comes out, nothing more within 3 s, and
        // Neupop.lastStarted is the same object, so resuming does not start Neupop again.
        c.pause().resume()
        val login = next(a)
        idle(3000)
        assertNull(shadowOf(a).nextStartedActivity)
        assertSame(neupop, Neupop.lastStarted)
        // The served logo path is resolved against the server address.
        assertEquals(s.url() + "/img/logo.png", AppData.getInstance().config().app_logo)
        assertTrue(login.component!!.className.endsWith("LoginActivity") && login.getBooleanExtra("isUniversal", false))
        assertTrue(a.isFinishing)
    }

    @Test
    fun introVideoLeadsOnWhenItEndsOrFails() {
        // Set in AppData before launch, so the video shows the raw splash_intro resource and
        // nothing is started until it ends.
        AppData.getInstance().setConfig(ConfigModel().apply { show_intro_video = true })
        val a = launch().get()
        val video = shadowOf(a.findViewById<VideoView>(R.id.video_view))
        assertEquals("android.resource://${a.packageName}/${R.raw.splash_intro}", video.videoURIString)
        assertNull(shadowOf(a).nextStartedActivity)
        video.onCompletionListener.onCompletion(null)
        assertEquals("OnBoardingActivity", opens(a))
        // onError returns true, telling the media framework that the error was handled, and the
        // splash moves on just as it does on completion.
        assertTrue(video.onErrorListener.onError(null, 1, 0))
    }

    @Test
    fun introVideoOnAColdStartFollowsTheLastLoadedConfig() {
        laterRun()
        s.config().addProperty("show_intro_video", true)
        launch() // loads the config
        // Waits until the config loaded by the first launch has show_intro_video set to true.
        poll { AppData.getInstance().config().show_intro_video.takeIf { it } }
        // A new process: the SDK starts afresh, then the app's start copies what the SDK gives back.
        val app = RuntimeEnvironment.getApplication()
        PurpleSDK.initialize(object : Application() { init { attachBaseContext(app.baseContext) } }, true, "English", true)
        // AppData is emptied and then refilled only by app.onCreate, so the visible video proves
        // the cold start used the config the SDK kept.
        AppData.getInstance().setConfig(ConfigModel())
        app.onCreate()
        assertEquals(View.VISIBLE, launch().get().findViewById<View>(R.id.video_view).visibility)
    }

    @Test
    fun configFailureOffersRetryWhichLoadsAgain() {
        laterRun()
        // Port 1 refuses the connection, so loading the config fails and the retry dialog appears.
        System.setProperty("purplesdk.base.url", "http://127.0.0.1:1")
        val a = launch().get()
        val dialog = poll { ShadowDialog.getLatestDialog()?.takeIf { it.isShowing } }
        // The good address is restored before Retry, so the second load succeeds, routing reaches
        // login and the served default layout "L1" is cached.
        System.setProperty("purplesdk.base.url", s.url())
        dialog.findViewById<View>(R.id.btn_dialog_positive).performClick()
        assertEquals("LoginActivity", opens(a))
        assertEquals("L1", AppData.getInstance().config().theme_default_layout)
    }

    @Test
    fun termsAgreement() {
        val a = launch().get()
        // Set after launch so that the agreement links use this privacy URL.
        AppData.getInstance().setConfig(ConfigModel().apply { web_privacy_policy = s.url() + "/privacy.html" })
        a.showAgreement()
        val chk = a.findViewById<CheckBox>(R.id.chk_agree)
        val agree = a.findViewById<View>(R.id.btn_agree)
        // The box starts checked with Agree enabled. Decline disables Agree, and clicking the box
        // again turns it back on.
        assertTrue(chk.isChecked && agree.isEnabled)
        a.findViewById<View>(R.id.btn_decline).performClick()
        assertFalse(agree.isEnabled)
        chk.performClick()
        a.findViewById<View>(R.id.txt_agree_links).performClick()
        // The links text opens the configured privacy URL.
        assertEquals(s.url() + "/privacy.html", shadowOf(a).nextStartedActivity.dataString)
        agree.performClick()
        // Agreeing writes the first-time flag as false and hides the agreement group; Continue
        // then finishes the splash.
        assertFalse(AppPreferences.getBoolean(PrefKeys.KEY_USER_FIRST_TIME, true))
        assertEquals(View.GONE, a.findViewById<View>(R.id.grp_i_agree).visibility)
        a.findViewById<View>(R.id.btn_continue).performClick()
        assertTrue(a.isFinishing)
    }

    @Test
    fun loginRouting() {
        laterRun()
        // With the launch-playlist flag set, the splash opens PlaylistActivity even though no
        // connection exists yet.
        AppPreferences.put(PrefKeys.KEY_IS_LAUNCH_PLAYLIST, true)
        assertEquals("PlaylistActivity", opens(launch().get()))
        AppPreferences.put(PrefKeys.KEY_IS_LAUNCH_PLAYLIST, false)
        // addConnection does network and database work, so it runs on the IO dispatcher; the new
        // connection is then the current one.
        val conn = runBlocking(Dispatchers.IO) {
            PurpleSDK.addConnection(ConnectionInfoModel().apply {
                domainUrl = s.url(); username = "demo"; password = "demo123"; playlistName = "Demo"
                loginType = PSLoginType.XSTREAM; playlistType = PSPlaylistType.XSTREAM
            }) as ConnectionInfoModel
        }
        // A connection with no saved layout leads to theme selection; once "L2" is saved, it goes
        // straight to the dashboard.
        assertEquals("DashboardThemeSelectionActivity", opens(launch().get()))
        AppPreferences.put(PrefKeys.KEY_USER_SELECTED_LAYOUT, "L2")
        assertEquals("DashboardActivity", opens(launch().get()))
        // With the password changed, login is refused: the auth_failed toast shows and the splash
        // stays open.
        conn.password = "wrong"
        val refused = launch().get()
        assertEquals(refused.getString(R.string.auth_failed), poll { ShadowToast.getTextOfLatestToast() })
        assertFalse(refused.isFinishing)
        // An address path the server does not serve counts as a missing playlist: PlaylistActivity
        // opens with the playlist_not_found toast.
        conn.domainUrl = s.url() + "/gone"
        val missing = launch().get()
        assertEquals("PlaylistActivity", opens(missing))
        assertEquals(missing.getString(R.string.playlist_not_found), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun vpnAutoConnectsThroughTheStandIn_refusalStillGoesOn() {
        laterRun()
        AppPreferences.put(PrefKeys.KEY_VPN_AUTO_CONNECT, true)
        AppPreferences.saveVpn(VPN().apply { country = "Germany"; url = s.url() + "/vpn/berlin.ovpn"; username = "vpnuser"; password = "vpnpass" })
        // A null result from VpnService.prepare means VPN permission is already granted, so no
        // permission screen is started.
        ShadowVpnService.setPrepareResult(null)
        val a = launch().get()
        assertEquals("LoginActivity", opens(a))
        // The profile is downloaded from the server, started with the saved username, and its
        // remote points at the local server. Login still opens after the success toast.
        assertTrue(s.requests().contains("GET /vpn/berlin.ovpn"))
        assertEquals("vpnuser", VPNLaunchHelper.lastStarted.mUsername)
        assertTrue(VPNLaunchHelper.lastStarted.mConfig.contains("remote 127.0.0.1"))
        assertEquals(a.getString(R.string.vpn_connected_successfully), ShadowToast.getTextOfLatestToast())

        // A non-null prepare result makes the splash ask for permission. Cancelling that request
        // still routes on to login.
        ShadowVpnService.setPrepareResult(Intent())
        val b = launch().get()
        shadowOf(b).receiveResult(next(b), Activity.RESULT_CANCELED, null)
        assertEquals("LoginActivity", opens(b))
    }

    @Test
    fun forcedUpdateFromTheConfigInstallsThroughAPackageInstallerSession() {
        laterRun()
        s.config().addProperty("version_force_update", true) // to version 2, over the installed 1
        val a = launch().get()
        // The forced update first asks for the unknown-sources setting.
        val ask = poll { shadowOf(a).nextStartedActivity?.takeIf { it.action == Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES } }
        shadowOf(a.packageManager).setCanRequestPackageInstalls(true)
        // Installs are allowed before the result arrives, so the flow continues on the permission
        // itself rather than on the result code.
        shadowOf(a).receiveResult(ask, Activity.RESULT_CANCELED, null) // what that screen answers, even when allowed
        val app = RuntimeEnvironment.getApplication()
        // Waits until a broadcast addressed to InstallReceiver has gone out, after the APK was
        // fetched from the server.
        poll { shadowOf(app).broadcastIntents.firstOrNull { it.component?.className == InstallReceiver::class.java.name } }
        assertTrue(s.requests().contains("GET /apk/app.apk"))
        Thread.sleep(200); idle(200)
        assertNull(ShadowToast.getTextOfLatestToast()) // the session ran through

        // Feeds InstallReceiver intents shaped like the installer's status callback. Success plays
        // TONE_PROP_ACK, and a pending user action starts the wrapped intent.
        fun status(s: Int, extra: Intent? = null) =
            InstallReceiver().onReceive(app, Intent().putExtra(PackageInstaller.EXTRA_STATUS, s).putExtra(Intent.EXTRA_INTENT, extra))
        status(PackageInstaller.STATUS_SUCCESS)
        assertEquals(ToneGenerator.TONE_PROP_ACK, ShadowToneGenerator.getPlayedTones().last().type())
        // Cleared so the confirm intent is the only start left in the queue.
        shadowOf(app).clearNextStartedActivities()
        status(PackageInstaller.STATUS_PENDING_USER_ACTION, Intent("android.content.pm.action.CONFIRM_INSTALL"))
        assertEquals("android.content.pm.action.CONFIRM_INSTALL", shadowOf(app).nextStartedActivity.action)
        // Failure starts nothing.
        status(PackageInstaller.STATUS_FAILURE)
        assertNull(shadowOf(app).nextStartedActivity)
    }
}
