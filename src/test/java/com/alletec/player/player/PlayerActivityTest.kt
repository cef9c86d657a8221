/*
 * Exercises PlayerActivity under Robolectric in a landscape TV configuration. One server, started
 * once for the class, answers the media, user info, history and analytics requests. Before each
 * test, login() adds an Xtream connection. open() builds the intent the way
 * ActivityNavigator.openPlayer does, and start() launches it and waits until the player has a
 * stream URL or shows the resume dialog. The private fields exoPlayer, vlcPlayer, purpleVideoView
 * and streamUrl are read by reflection through f, so renaming them breaks these tests.
 */
package com.alletec.player.player

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.PlayerView
import com.alletec.player.activities.PlayerActivity
import com.alletec.player.models.PlayerModel
import com.alletec.player.utils.AppConstants.PLAYER_VLC as VLC
import com.alletec.player.utils.AppConstants.PLAYER_EXO as EXO
import com.alletec.player.utils.AppConstants.PLAYER_NATIVE as NATIVE
import com.alletec.player.utils.AppData
import com.dorvobex.player.media.PurpleVideoView
import com.dorvobex.purplesdk.sdkcore.PurpleSDK
import com.dorvobex.purplesdk.sdkmodels.CatchupShowModel
import com.dorvobex.purplesdk.sdkmodels.MediaInfoModel
import com.dorvobex.purplesdk.sdkmodels.entity_models.ConnectionInfoModel
import com.dorvobex.purplesdk.sdkmodels.entity_models.SeriesModel
import com.dorvobex.purplesdk.sdknums.PSLoginType
import com.dorvobex.purplesdk.sdknums.PSPlaylistType
import com.example.alletec.R
import com.fof.android.vlcplayer.VLCPlayer
import com.gms.ads.vsdk.AdsPlayerVast
import io.nn.neun.ActivityNavigator
import io.nn.neun.AppPreferences
import io.nn.neun.DecoderType
import io.nn.neun.PrefKeys
import org.junit.AfterClass
import org.junit.Assert.*
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import server.StandInServer
import java.time.Duration
import kotlin.concurrent.thread

/** PlayerActivity as the browser opens it, against the stand-in server's media paths. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-tvdpi")
class PlayerActivityTest {
    /**
     * Declared as a JUnit rule so it applies around every test in the class.
     */
    @get:org.junit.Rule val settle = com.example.alletec.SettleRule()

    companion object {
        lateinit var s: StandInServer
        // The server lives for the whole class, so its request log builds up across tests. Checks
        // therefore look for any matching request rather than counting them.
        @BeforeClass @JvmStatic fun up() { s = StandInServer.start() }
        @AfterClass @JvmStatic fun down() = s.stop()
    }

    private val data get() = AppData.getInstance()
    private lateinit var host: Activity

    @Before
    fun login() {
        // The property points the SDK at the local server and must be set before addConnection
        // runs.
        System.setProperty("purplesdk.base.url", s.url())
        data.resetSession()
        // An empty header key means no custom header is sent. The headers test sets a key and
        // clears it again afterwards.
        data.settings().onlineHeaderKey = ""
        val c = ConnectionInfoModel().apply {
            domainUrl = s.url(); username = "demo"; password = "demo123"
            playlistType = PSPlaylistType.XSTREAM; loginType = PSLoginType.XSTREAM
        }
        var r: Any? = null
        // addConnection runs on a joined worker thread. The assertion message prints r, so a
        // failure shows what the SDK returned instead.
        thread { r = PurpleSDK.addConnection(c) }.join()
        assertTrue("$r", r is ConnectionInfoModel)
        // A plain Activity serves as the caller whose started intent open() captures.
        host = Robolectric.setupActivity(Activity::class.java)
    }

    /**
     * For example, media() gives <url>/movie/demo/demo123/201.mp4 and media("series", 401) gives
     * <url>/series/demo/demo123/401.mp4.
     */
    private fun media(kind: String = "movie", id: Any = 201) = "${s.url()}/$kind/demo/demo123/$id.mp4"
    private fun idle(ms: Long = 100) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
    private fun until(what: String, ok: () -> Boolean) {
        // Polls up to 100 times. Each round advances the main looper clock 100 ms and sleeps 50 ms
        // of real time, so the limit is about 10 s of looper time. It returns at the first true
        // result and otherwise fails with the label.
        repeat(100) { if (ok()) return; idle(); Thread.sleep(50) }
        fail("timed out: $what")
    }

    private lateinit var last: ActivityController<PlayerActivity>

    // Waits for the history lookup: then the engine has its URL, or the resume question shows.
    private fun start(i: Intent): PlayerActivity {
        // Kept in last so a test can drive the lifecycle later, e.g. pause and stop.
        last = Robolectric.buildActivity(PlayerActivity::class.java, i).setup()
        until("set up") { last.get().f<String?>("streamUrl") != null || ShadowDialog.getLatestDialog()?.isShowing == true }
        return last.get()
    }

    // Opens the player the way the movie and series screens do.
    private fun open(player: String, what: String = "VOD", url: String = media(), id: String = "201", ua: String? = null) =
        start(Intent().also {
            // openPlayer starts an activity from host. Its extras are copied into the new intent,
            // so the player receives the same extras the app would send.
            ActivityNavigator.openPlayer(host, what, data.selectedModel(), PlayerModel("Title", url, ua, player), id, 0)
            it.putExtras(shadowOf(host).nextStartedActivity)
        })

    /**
     * Turns a callback API into a blocking call. The lambda records the value and sets done, and
     * until polls the looper until the callback has run. A callback that delivers null still
     * counts as done.
     */
    private fun <T> await(call: ((T?) -> Unit) -> Unit): T? {
        var r: T? = null
        var done = false
        call { r = it; done = true }
        until("callback") { done }
        return r
    }

    /**
     * Fetches the info for series 301 and stores it in AppData as the current series, along with
     * its episodes. It returns the episode list so tests can build the next episode's URL.
     */
    private fun episodes() = await<MediaInfoModel> { PurpleSDK.getSeriesInfo("301", it) }!!.let { info ->
        data.currentModel = SeriesModel().apply { series_id = "301" }
        data.setMediaInfo(info)
        info.seriesInfoModel.episodesList.also { data.setEpisodes(ArrayList(it)) }
    }

    /**
     * Reads the saved history row for a stream id. Tests compare its current_length, which holds
     * milliseconds as text.
     */
    private fun history(id: String) = await { PurpleSDK.getDb().history().getHistoryByStreamId(id, it) }

    private fun started(a: Activity): Intent {
        var i: Intent? = null
        // Keeps polling until a started intent appears, then returns it.
        until("next screen") { i = shadowOf(a).nextStartedActivity; i != null }
        return i!!
    }

    /**
     * Reads a private field by name through reflection with an unchecked cast. A wrong type only
     * fails where the value is used.
     */
    @Suppress("UNCHECKED_CAST")
    private fun <T> PlayerActivity.f(name: String) =
        PlayerActivity::class.java.getDeclaredField(name).let { it.isAccessible = true; it.get(this) as T }
    private fun Activity.click(id: Int) = findViewById<View>(id).performClick()
    private fun Activity.shows(id: Int) = findViewById<View>(id).visibility == View.VISIBLE
    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun PlayerActivity.key(code: Int) = onKeyDown(code, KeyEvent(KeyEvent.ACTION_DOWN, code))
    /**
     * Also asserts the dialog is showing, because getLatestDialog can return a dialog that has
     * already been dismissed.
     */
    private fun dialog(): Dialog = ShadowDialog.getLatestDialog().also { assertTrue(it.isShowing) }
    private fun Dialog.click(id: Int) = findViewById<View>(id).performClick()
    /**
     * PLAYER_MODEL is the parcelable extra that carries the next screen's URL and engine.
     */
    private fun model(i: Intent) = i.getParcelableExtra<PlayerModel>("PLAYER_MODEL")!!
    private val PlayerActivity.exo get() = f<ExoPlayer>("exoPlayer")
    private val PlayerActivity.vlc get() = f<VLCPlayer>("vlcPlayer")

    @Test
    fun playsInTheChosenEngineWithHeadersAndDecoder() {
        // EXO must receive exactly the media URL and request it from the server. The engine label
        // shows at start and is hidden after 2 s of looper time.
        val a = open(EXO)
        assertEquals(media(), a.exo.currentMediaItem!!.localConfiguration!!.uri.toString())
        until("media request") { "GET /movie/demo/demo123/201.mp4" in s.requests() }
        assertEquals("Player: EXO", a.text(R.id.txt_current_player))
        idle(2000)
        assertFalse(a.shows(R.id.txt_current_player))

        data.settings().onlineHeaderKey = "X-Token"
        // The value is stored with spaces, and VLC's header map must show it trimmed to t1.
        data.settings().onlineHeaderValue = " t1 "
        AppPreferences.putString(PrefKeys.KEY_APP_PLAYER_DECODER, DecoderType.SOFTWARE_DECODER.nm)
        val v = open(VLC).vlc
        assertEquals(media(), v.source.toString())
        assertEquals(mapOf("X-Token" to "t1"), v.headers)
        assertEquals("software", v.decoder)

        data.settings().onlineHeaderKey = ""
        // For the native engine, the user agent from the PlayerModel is passed along with the
        // path.
        val p = open(NATIVE, ua = "UA/1").f<PurpleVideoView>("purpleVideoView")
        assertEquals(media() to "UA/1", p.path to p.userAgent)
    }

    @Test
    fun aBrokenStreamIsRetriedFiveTimesThenTheErrorShows() {
        val a = open(EXO)
        // The media keeps failing. After the fifth retry toast the error text shows, and the last
        // toast carries the count 5.
        until("error text") { a.shows(R.id.text_error) }
        assertEquals(5, ShadowToast.shownToastCount())
        assertEquals("Please wait we are trying (5) to play channel", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun exitSavesThePositionAndReopeningOffersResume() {
        val a = open(VLC)
        // Each forward press seeks 10 s, so three presses reach 30000 ms, which exiting saves to
        // history.
        repeat(3) { a.click(R.id.btn_forward_exo) }
        a.key(KeyEvent.KEYCODE_BACK)
        // The negative button keeps the player open. Only the positive button finishes it.
        dialog().click(R.id.btn_dialog_negative)
        assertFalse(a.isFinishing)
        a.key(KeyEvent.KEYCODE_BACK)
        dialog().click(R.id.btn_dialog_positive)
        until("exit") { a.isFinishing }
        assertEquals("30000", history("201")!!.current_length)

        val b = open(VLC)
        dialog().click(R.id.btn_dialog_positive)
        // Resume starts 2 s before the saved point: a saved 30000 gives 28000.
        until("resumed") { b.vlc.currentProgress == 28000L }
        val x = open(VLC)
        // Cancelling the resume dialog closes the player instead of picking either option.
        dialog().cancel()
        idle()
        assertTrue(x.isFinishing)

        // A remembered choice skips the dialog. "resume" seeks to 28000, and "start over" plays
        // from 0.
        AppPreferences.putString(PrefKeys.KEY_USER_REMEMBERED_CHOICE, "resume")
        val c = open(VLC)
        until("resumed without asking") { c.vlc.currentProgress == 28000L }
        AppPreferences.putString(PrefKeys.KEY_USER_REMEMBERED_CHOICE, "start over")
        val d = open(VLC)
        until("playing from 0") { d.vlc.isPlaying }
        assertEquals(0L, d.vlc.currentProgress)
    }

    @Test
    fun nextEpisodeSavesTheProgressAndPreviousBeforeTheFirstCloses() {
        val eps = episodes()
        // The next button shows because episodes() has loaded the season's episode list into
        // AppData.
        val a = open(VLC, "seriesseasons", media("series", 401), "401")
        assertTrue(a.shows(R.id.btn_next_exo))
        repeat(2) { a.click(R.id.btn_forward_exo) }
        a.click(R.id.btn_next_exo)
        val next = started(a)
        // Two forward presses save 20000 ms before moving on.
        assertEquals("20000", history("401")!!.current_length)
        // The next intent carries the second episode's URL and position 1, with 401 at index 0.
        assertEquals(media("series", eps[1].id) to 1, model(next).media_url to next.getIntExtra("position", -1))
        assertTrue(a.isFinishing)

        val b = open(VLC, "seriesseasons", media("series", 401), "401")
        // At the first episode, previous finishes the player and starts no other screen.
        b.click(R.id.btn_previous_exo)
        assertTrue(b.isFinishing)
        assertNull(shadowOf(b).nextStartedActivity)
    }

    @Test
    fun theEndContinuesWithTheNextEpisodeOrProgrammeOrCloses() {
        val eps = episodes()
        val a = open(NATIVE, "seriesseasons", media("series", 401), "401")
        // At the end of a series episode, the player opens the next episode.
        a.f<PurpleVideoView>("purpleVideoView").completePlayback()
        assertEquals(media("series", eps[1].id), model(started(a)).media_url)

        data.resetSession()
        AppPreferences.putBoolean(PrefKeys.KEY_SETTINGS_IS_XSTREAM_CATCHUP_SERVER, true)
        // Two catch-up programmes for stream 101, each an hour long. For example, the first spans
        // 3600000 to 7200000 ms.
        val shows = (1..2).map { n -> CatchupShowModel().apply { stream_id = "101"; start = n * 3600000L; end = start + 3600000L } }
        data.setCatchupList(shows)
        val i = Intent().putExtra("PLAYER_MODEL", PlayerModel("P", PurpleSDK.getCatchupUrl(shows[0], true), null, VLC))
            .putExtra("whatfrom", "catchup").putExtra("Stream_ids", "101").putExtra("catchUpPosition", 0)
        val c = start(i)
        c.vlc.completePlayback()
        val next = started(c)
        // At the end of the first programme, the player opens the second with catchUpPosition 1.
        assertEquals(PurpleSDK.getCatchupUrl(shows[1], true) to 1, model(next).media_url to next.getIntExtra("catchUpPosition", -1))
        val d = start(next)
        d.click(R.id.btn_forward_exo)
        d.key(KeyEvent.KEYCODE_BACK)
        dialog().click(R.id.btn_dialog_positive)
        assertTrue(d.isFinishing)
        // Catch-up playback is not saved to history, even after seeking and exiting through the
        // dialog.
        assertNull(history(model(next).media_url!!))

        val m = open(VLC)
        m.vlc.completePlayback()
        // A movie has no successor, so at its end the player just finishes.
        assertTrue(m.isFinishing)
        assertNull(shadowOf(m).nextStartedActivity)
    }

    @Test
    fun switchingPlayerSavesThenResumesWithoutAsking() {
        val a = open(VLC)
        repeat(2) { a.click(R.id.btn_forward_exo) }
        // Switching from VLC starts a new player with Switched_Player EXO. That player resumes at
        // 18000 without asking, 2 s before the 20000 saved.
        a.click(R.id.btn_switch_player_exo)
        val i = started(a)
        assertEquals(EXO, i.getStringExtra("Switched_Player"))
        val b = start(i)
        until("EXO resumed") { b.exo.currentPosition == 18000L }
        assertNull(ShadowDialog.getLatestDialog())
        assertEquals("20000", history("201")!!.current_length)
    }

    @Test
    fun playPauseAndSeekByButtonsKeysAndSeekBar() {
        val a = open(EXO)
        val p = a.exo
        val icon = { shadowOf(a.findViewById<ImageView>(R.id.btn_play_pause_exo).drawable).createdFromResId }
        // The play/pause button toggles playWhenReady, and its icon follows: ic_play when paused,
        // ic_pause when playing.
        a.click(R.id.btn_play_pause_exo)
        assertFalse(p.playWhenReady)
        assertEquals(R.drawable.ic_play, icon())
        a.key(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE)
        assertTrue(p.playWhenReady)
        assertEquals(R.drawable.ic_pause, icon())

        // Positions are exact milliseconds: forward then rewind moves from 30000 back to 20000.
        a.click(R.id.btn_forward_exo)
        assertEquals(30000L, p.currentPosition)
        a.click(R.id.btn_rewind_exo)
        assertEquals(20000L, p.currentPosition)
        a.key(KeyEvent.KEYCODE_MEDIA_FAST_FORWARD)
        assertEquals(50000L, p.currentPosition)
        a.key(KeyEvent.KEYCODE_MEDIA_REWIND)
        assertEquals(40000L, p.currentPosition)
        val bar = a.findViewById<SeekBar>(R.id.seek_bar)
        // Calling the listener with fromUser true seeks to the progress value. After 300 ms, the
        // time label shows 65000 ms as 01:05.
        shadowOf(bar).onSeekBarChangeListener.onProgressChanged(bar, 65000, true)
        assertEquals(65000L, p.currentPosition)
        idle(300)
        assertEquals("01:05", a.text(R.id.txt_current_time))
    }

    @Test
    fun aspectRatioCyclesAndItsLabelFades() {
        val a = open(EXO)
        val view = a.f<PlayerView>("exoPlayerView")
        // Each press moves to the next mode, and the label and PlayerView resize mode change
        // together: Fit 0, Zoom 4, Fill 3.
        for ((label, mode) in listOf("Fit" to 0, "Zoom" to 4, "Fill" to 3)) {
            a.click(R.id.btn_aspect_ratio_exo)
            assertEquals(label to mode, a.text(R.id.txt_aspect_ratio_exo) to view.resizeMode)
        }
        // After 3 s of looper time the label has faded out.
        idle(3000)
        assertFalse(a.shows(R.id.txt_aspect_ratio_exo))
        val v = open(VLC)
        v.click(R.id.btn_aspect_ratio_exo)
        // VLC uses its own labels, starting with "Fit screen".
        assertEquals("Fit screen", v.text(R.id.txt_aspect_ratio_exo))
    }

    @Test
    fun aStreamWithoutTracksSaysSo() {
        open(VLC).click(R.id.btn_subtitle_track_exo)
        assertEquals("Subtitle tracks are not available", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun controlsOpenOnCenterAndHideTenSecondsAfterTheLastKey() {
        val a = open(EXO)
        // The hide timer restarts on every key. 9 s, a key, then 9 s more keeps the controls open.
        // Another 1.5 s passes 10 s since the last key and hides them.
        a.key(KeyEvent.KEYCODE_DPAD_CENTER)
        assertTrue(a.shows(R.id.cl_navigation_control_exo))
        idle(9000)
        a.key(KeyEvent.KEYCODE_DPAD_LEFT)
        idle(9000)
        assertTrue(a.shows(R.id.cl_navigation_control_exo))
        idle(1500)
        assertFalse(a.shows(R.id.cl_navigation_control_exo))
        a.key(KeyEvent.KEYCODE_DPAD_CENTER)
        // With the controls open, BACK only hides them, and no exit dialog appears.
        a.key(KeyEvent.KEYCODE_BACK)
        assertFalse(a.shows(R.id.cl_navigation_control_exo))
        assertNull(ShadowDialog.getLatestDialog())
    }

    @Test
    fun adsAreScheduledCountDownAndMuteTheContent() {
        val a = open(VLC)
        // After 5 s exactly one ad request has been made. onAdPreLoaded then starts a 5 s
        // countdown that ends at 0 with a message.
        idle(5000)
        assertEquals(1, a.f<AdsPlayerVast>("vastAds").adRequests)
        a.onAdPreLoaded()
        assertEquals("5", a.text(R.id.txt_ads_timer))
        assertTrue(a.shows(R.id.fl_ads_timer))
        idle(5500)
        assertEquals("0", a.text(R.id.txt_ads_timer))
        assertTrue(a.shows(R.id.txt_ads_msg))
        // pauseLivePlayer(true) mutes VLC and hides it while the ad plays. false restores the
        // sound and hides the timer.
        a.pauseLivePlayer(true)
        idle()
        assertTrue(a.vlc.isMuted)
        assertEquals(View.GONE, a.vlc.visibility)
        a.pauseLivePlayer(false)
        assertFalse(a.vlc.isMuted)
        assertFalse(a.shows(R.id.fl_ads_timer))
        // The ad also reports an ADS event to the server's analytics path.
        until("ad event") { s.requests().any { "key=ADS" in it } }
    }

    @Test
    fun playerStartAndEndReachTheAnalyticsSink() {
        open(EXO)
        // Pausing and stopping the activity ends playback, which sends a PLAYER event with the
        // engine and the stream type.
        last.pause().stop()
        until("player event") { s.requests().any { "key=PLAYER" in it && "player=EXO" in it && "stream_type=vod" in it } }
    }
}
