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
import com.alletec.player.utils.AppConstants.PLAYER_EXTRA as VLC
import com.alletec.player.utils.AppConstants.PLAYER_PRIMARY as EXO
import com.alletec.player.utils.AppConstants.PLAYER_SECONDARY as NATIVE
import com.alletec.player.utils.AppData
import com.dorvobex.player.media.PurpleVideoView
import com.dorvobex.purplesdk.sdkcore.PurpleSDK
import com.dorvobex.purplesdk.sdkmodels.CatchupShowModel
import com.dorvobex.purplesdk.sdkmodels.Episodes
import com.dorvobex.purplesdk.sdkmodels.MediaInfoModel
import com.dorvobex.purplesdk.sdkmodels.entity_models.ConnectionInfoModel
import com.dorvobex.purplesdk.sdkmodels.entity_models.HistoryModel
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
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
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
    companion object {
        lateinit var s: StandInServer
        @BeforeClass @JvmStatic fun up() { s = StandInServer.start() }
        @AfterClass @JvmStatic fun down() = s.stop()
    }

    private val data get() = AppData.getInstance()
    private lateinit var host: Activity

    @Before
    fun login() {
        System.setProperty("purplesdk.base.url", s.url())
        data.resetSession()
        data.settings().onlineHeaderKey = ""
        val c = ConnectionInfoModel().apply {
            domainUrl = s.url(); username = "demo"; password = "demo123"
            playlistType = PSPlaylistType.XSTREAM; loginType = PSLoginType.XSTREAM
        }
        var r: Any? = null
        thread { r = PurpleSDK.addConnection(c) }.join()
        assertTrue("$r", r is ConnectionInfoModel)
        host = Robolectric.setupActivity(Activity::class.java)
    }

    private fun media(kind: String = "movie", id: Any = 201, ext: String = "mp4") = "${s.url()}/$kind/demo/demo123/$id.$ext"
    private fun idle(ms: Long = 100) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
    private fun until(what: String, ok: () -> Boolean) {
        println("TIMING $what ${System.currentTimeMillis()}")
        repeat(100) { if (ok()) return; idle(); Thread.sleep(50) }
        fail("timed out: $what")
    }

    private fun start(i: Intent): ActivityController<PlayerActivity> =
        Robolectric.buildActivity(PlayerActivity::class.java, i).setup().also { idle(300) }

    // Opens the player the way the movie and series screens do.
    private fun open(player: String, what: String = "VOD", url: String = media(), id: String = "201", index: Int = 0, ua: String? = null) =
        start(Intent().also {
            ActivityNavigator.openPlayer(host, what, data.selectedModel(), PlayerModel("Title", url, ua, player, "Movies", "Plot"), id, index)
            it.putExtras(shadowOf(host).nextStartedActivity)
        }).get()

    private fun episodes(): List<Episodes> {
        var info: MediaInfoModel? = null
        PurpleSDK.getSeriesInfo("301") { info = it }
        until("series info") { info != null }
        data.currentModel = SeriesModel().apply { series_id = "301" }
        data.setMediaInfo(info)
        return info!!.seriesInfoModel.episodesList.also { data.setEpisodes(ArrayList(it)) }
    }

    private fun history(id: String): HistoryModel? {
        var h: HistoryModel? = null
        var done = false
        PurpleSDK.getDb().history().getHistoryByStreamId(id) { h = it; done = true }
        until("history") { done }
        return h
    }

    private fun started(a: Activity): Intent {
        var i: Intent? = null
        until("next screen") { i = shadowOf(a).nextStartedActivity; i != null }
        return i!!
    }

    @Suppress("UNCHECKED_CAST")
    private fun <T> PlayerActivity.f(name: String) =
        PlayerActivity::class.java.getDeclaredField(name).let { it.isAccessible = true; it.get(this) as T }
    private fun Activity.click(id: Int) = findViewById<View>(id).performClick()
    private fun Activity.shows(id: Int) = findViewById<View>(id).visibility == View.VISIBLE
    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun PlayerActivity.key(code: Int) = onKeyDown(code, KeyEvent(KeyEvent.ACTION_DOWN, code))
    private fun dialog(): Dialog = ShadowDialog.getLatestDialog().also { assertTrue(it.isShowing) }
    private fun Dialog.click(id: Int) = findViewById<View>(id).performClick()
    private fun model(i: Intent) = i.getParcelableExtra<PlayerModel>("PLAYER_MODEL")!!
    private val PlayerActivity.exo get() = f<ExoPlayer>("exoPlayer")
    private val PlayerActivity.vlc get() = f<VLCPlayer>("vlcPlayer")

    @Test
    fun playsInTheChosenEngineWithHeadersAndDecoder() {
        val a = open(EXO)
        assertEquals(media(), a.exo.currentMediaItem!!.localConfiguration!!.uri.toString())
        until("media request") { "GET /movie/demo/demo123/201.mp4" in s.requests() }
        assertEquals("Player: EXO", a.text(R.id.txt_current_player))
        assertEquals("Title", a.text(R.id.txt_media_name))
        idle(2000)
        assertFalse(a.shows(R.id.txt_current_player))

        data.settings().onlineHeaderKey = "X-Token"
        data.settings().onlineHeaderValue = " t1 "
        AppPreferences.putString(PrefKeys.KEY_APP_PLAYER_DECODER, DecoderType.SOFTWARE_DECODER.nm)
        val v = open(VLC).vlc
        assertEquals(media(), v.source.toString())
        assertEquals(mapOf("X-Token" to "t1"), v.headers)
        assertEquals("software", v.decoder)

        data.settings().onlineHeaderKey = ""
        val p = open(NATIVE, ua = "UA/1").f<PurpleVideoView>("purpleVideoView")
        assertEquals(media() to "UA/1", p.path to p.userAgent)
    }

    @Test
    fun aBrokenStreamIsRetriedFiveTimesThenTheErrorShows() {
        val a = open(EXO)
        until("error text") { a.shows(R.id.text_error) }
        assertEquals(5, ShadowToast.shownToastCount())
        assertEquals("Please wait we are trying (5) to play channel", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun exitSavesThePositionAndReopeningOffersResume() {
        val a = open(VLC)
        repeat(3) { a.click(R.id.btn_forward_exo) }
        a.key(KeyEvent.KEYCODE_BACK)
        dialog().click(R.id.btn_dialog_negative)
        assertFalse(a.isFinishing)
        a.key(KeyEvent.KEYCODE_BACK)
        dialog().click(R.id.btn_dialog_positive)
        until("exit") { a.isFinishing }
        assertEquals("30000", history("201")!!.current_length)

        val b = open(VLC)
        assertEquals("Ask at video startup", dialog().findViewById<TextView>(R.id.txt_dialog_title).text)
        dialog().click(R.id.btn_dialog_positive)
        until("resumed") { b.vlc.currentProgress == 28000L }
        val x = open(VLC)
        dialog().cancel()
        idle()
        assertTrue(x.isFinishing)

        AppPreferences.putString(PrefKeys.KEY_USER_REMEMBERED_CHOICE, "resume")
        val c = open(VLC)
        until("resumed without asking") { c.vlc.currentProgress == 28000L }
        AppPreferences.putString(PrefKeys.KEY_USER_REMEMBERED_CHOICE, "start over")
        val d = open(VLC)
        until("playing from 0") { d.vlc.isPlaying }
        assertEquals(0L, d.vlc.currentProgress)
    }
}
