/*
 * Drives the live-channel screen end to end against a local server started once per class, whose
 * URL the SDK reads from the purplesdk.base.url property. Before each test an Xtream connection is
 * stored and its content fetched, so screens read channels, categories and EPG from the SDK
 * database. Tests launch ShowChannelDetailActivity or the dashboard, click rows, and check grid
 * texts, the player's media URL and the requests the server logged. Waiting sleeps in real time
 * and advances the paused main looper by turns, so background work and posted UI updates both make
 * progress.
 */
package com.alletec.player.live

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.leanback.widget.BaseGridView
import com.alletec.player.activities.DashboardActivity
import com.alletec.player.activities.PlayerActivity
import com.alletec.player.activities.ShowChannelDetailActivity
import com.alletec.player.models.PlayerModel
import com.alletec.player.utils.AppConstants
import com.alletec.player.utils.AppData
import com.alletec.player.utils.Languages
import com.dorvobex.purplesdk.sdkcore.PurpleSDK
import com.dorvobex.purplesdk.sdkmodels.entity_models.ConnectionInfoModel
import com.dorvobex.purplesdk.sdknums.PSLoginType
import com.dorvobex.purplesdk.sdknums.PSPlaylistType
import com.dorvobex.purplesdk.sdknums.PSStreamType
import com.example.alletec.R
import io.nn.neun.AppPreferences
import io.nn.neun.ParentalControlDialog
import io.nn.neun.PrefKeys
import io.reactivex.rxjava3.plugins.RxJavaPlugins
import io.reactivex.rxjava3.schedulers.TestScheduler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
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
import server.StandInServer
import java.time.Duration
import java.util.concurrent.TimeUnit

/**
 * Fixes the device to a 960x540 dp landscape screen at tvdpi, so every run lays out the same
 * screen.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-tvdpi")
class LiveChannelsTest {
    @get:org.junit.Rule val settle = com.example.alletec.SettleRule()

    companion object {
        // Shared by every test in the class: it starts before the first test and stops after the
        // last.
        private lateinit var server: StandInServer

        @BeforeClass @JvmStatic
        fun up() {
            server = StandInServer.start()
            // Set before any test runs, so every SDK call in the class goes to the local server.
            System.setProperty("purplesdk.base.url", server.url())
        }

        @AfterClass @JvmStatic
        fun down() = server.stop()
    }

    @Before
    fun loggedIn() {
        // The stream type is set to live before the connection is added and its content fetched.
        Languages.setCurrentStreamType(PSStreamType.LIVE)
        val c = ConnectionInfoModel().apply {
            // These credentials reappear in the URLs the tests expect, for example
            // /live/demo/demo123/103.ts.
            playlistName = "Demo"; domainUrl = server.url(); username = "demo"; password = "demo123"
            loginType = PSLoginType.XSTREAM; playlistType = PSPlaylistType.XSTREAM
        }
        runBlocking(Dispatchers.IO) { // the database refuses the main thread
            // Both calls must succeed, or every test would start with an empty database.
            assertTrue(PurpleSDK.addConnection(c) is ConnectionInfoModel)
            assertEquals(true, PurpleSDK.fetchContent(null))
        }
    }

    /**
     * Runs the tasks on Robolectric's main looper that fall due within ms of simulated time. With
     * 0 it runs only the tasks already due.
     */
    private fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /**
     * Checks cond for up to 10 s of wall time. Between checks it sleeps 20 ms so background
     * threads can run and advances the looper 20 ms so posted UI work runs. The assertion fails
     * the test once the deadline has passed.
     */
    private fun waitFor(cond: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!cond()) {
            assertTrue("timed out", System.currentTimeMillis() < end)
            Thread.sleep(20); idle(20)
        }
    }

    /**
     * By default this opens the live-channel screen. The catch-up test instead passes the intent
     * that the dashboard started.
     */
    private fun launch(i: Intent = Intent(RuntimeEnvironment.getApplication(), ShowChannelDetailActivity::class.java)
        .putExtra("STREAM_TYPE", PSStreamType.LIVE)) = Robolectric.buildActivity(ShowChannelDetailActivity::class.java, i).setup().get()

    /**
     * Collects non-blank texts depth-first in child order, so a channel row reads as its TextViews
     * appear, for example "1 News One".
     */
    private fun View.texts(): List<String> = when (this) {
        is TextView -> listOf(text.toString()).filter { it.isNotBlank() }
        is ViewGroup -> (0 until childCount).flatMap { getChildAt(it).texts() }
        else -> emptyList()
    }

    /**
     * Gives one string per attached child with its texts joined by single spaces, so only laid-out
     * rows count, not every adapter item.
     */
    private fun BaseGridView.rows() = (0 until childCount).map { getChildAt(it).texts().joinToString(" ") }

    /**
     * Finds the clickable item view inside the i-th attached channel row.
     */
    private fun ShowChannelDetailActivity.channelRow(i: Int) = binding.vgvChannelList.getChildAt(i).findViewById<View>(R.id.layout_channel_item)

    /**
     * Gives the string "null" when there is no player or media item, so endsWith checks keep
     * polling instead of throwing.
     */
    private fun ShowChannelDetailActivity.playingUrl() = exoPlayer?.currentMediaItem?.localConfiguration?.uri.toString()

    /**
     * Waits until the three channels fetched from the server are listed in this order.
     */
    private fun ShowChannelDetailActivity.allChannels() =
        waitFor { binding.vgvChannelList.rows() == listOf("1 News One", "2 News Two", "3 Sport One") }

    @Test
    fun categoriesWithCounts_channelPlaysInTheScreensPlayer_headerThenGoesToThePlayer() {
        // Marking channel 102 as a favourite before launch gives the Favorites category a count of
        // 1.
        PurpleSDK.db.liveTv().updateFavourite("102", true) {}
        val a = launch()
        // All, Favorites and Recently Added carry counts (3, 1, 3), while the server's News and
        // Sports categories do not.
        waitFor { a.binding.vgvCategoryList.rows() == listOf("All 3", "Favorites 1", "Recently Added 3", "News", "Sports") }
        a.allChannels()
        // Child 4 is Sports, which leaves only Sport One in the list.
        a.binding.vgvCategoryList.getChildAt(4).performClick()
        waitFor { a.binding.vgvChannelList.rows() == listOf("3 Sport One") }
        a.channelRow(0).performClick()
        waitFor { a.isPlayerActive() }
        assertEquals("${server.url()}/live/demo/demo123/103.ts", a.playingUrl())
        // The title joins the number and name with two spaces, unlike rows(), which uses one.
        assertEquals("3  Sport One", a.binding.txtChannelTitle.text.toString())
        // The server must actually receive the stream request, not merely the player hold the URL.
        waitFor { "GET /live/demo/demo123/103.ts" in server.requests() }

        // While a channel plays in the screen's own player, the first home press only shows the
        // controller and starts nothing.
        a.findViewById<View>(R.id.img_home).performClick(); idle()
        assertNull(shadowOf(a).nextStartedActivity)
        assertTrue(a.playerView!!.isControllerFullyVisible)
        // Back then leaves the player without finishing the activity, so a second home press opens
        // the dashboard.
        a.onBackPressedDispatcher.onBackPressed(); idle()
        assertFalse(a.isPlayerActive() || a.isFinishing)
        a.findViewById<View>(R.id.img_home).performClick()
        assertEquals(DashboardActivity::class.java.name, shadowOf(a).nextStartedActivity.component?.className)
    }

    @Test
    fun epgByStartTime_currentProgrammeWithTimeLeftAndProgress_movesOnWhenItEnds() {
        // Rx's computation scheduler is replaced by a TestScheduler, so timers that use it fire
        // only when the test advances it.
        val clock = TestScheduler()
        RxJavaPlugins.setComputationSchedulerHandler { clock }
        try {
            val a = launch()
            a.allChannels()
            a.channelRow(0).performClick()
            waitFor { a.binding.vgvEpg.rows().size == 3 }
            // The last space-separated piece of each row is dropped to keep only the titles, which
            // come in start-time order.
            assertEquals(listOf("Morning Report", "Live Desk", "Evening Round-up"), a.binding.vgvEpg.rows().map { it.substringBeforeLast(' ') })
            assertEquals("Live Desk", a.binding.txtProgrammeTitle.text.toString())
            val now = ShowChannelDetailActivity.currentProgramme.getCurrent()!!
            // Whole minutes left, rounded down. The label may round up, so 29.5 minutes left is
            // accepted as either "~ 29m" or "~ 30m".
            val left = (now.end_time - System.currentTimeMillis()) / 60000
            assertTrue(a.binding.txtRemainingTime.text.toString() in setOf("~ ${left}m", "~ ${left + 1}m"))
            // The progress max is the programme's length in ms, here one hour. The progress is the
            // time elapsed since the programme started, allowed 10 s of slack.
            assertEquals(3_600_000, a.binding.progressProgramme.max)
            assertTrue(System.currentTimeMillis() - now.start_time - a.binding.progressProgramme.progress in 0..10_000)
            assertEquals(View.VISIBLE, a.binding.groupRemainingProgramme.visibility)

            // Advancing the Rx clock by 61 minutes makes the screen move on to the next programme,
            // and idle() applies the posted UI update.
            clock.advanceTimeBy(61, TimeUnit.MINUTES); idle()
            assertEquals("Evening Round-up", a.binding.txtProgrammeTitle.text.toString())
            assertTrue(a.binding.txtRemainingTime.text.startsWith("~ "))
            clock.advanceTimeBy(121, TimeUnit.MINUTES); idle() // the last one ends: nothing on
            assertEquals(a.getString(R.string.no_programme_info), a.binding.txtProgrammeTitle.text.toString())
            assertEquals(View.GONE, a.binding.groupRemainingProgramme.visibility)
        } finally {
            // Restores the default schedulers even after a failed assertion, so later tests get
            // real timers.
            RxJavaPlugins.reset()
        }
    }

    @Test
    fun openingAnotherChannelResetsTheSelectionAndOpensIt() {
        val a = launch()
        a.allChannels()
        // Invalidates every row, so the next click lands on a row that is waiting to be rebound.
        a.binding.vgvChannelList.adapter!!.notifyDataSetChanged()
        a.channelRow(0).performClick(); idle() // a row awaiting its rebind has no position: nothing opens
        assertNull(a.exoPlayer)
        // After idle() the rows are bound again, so this click opens News One.
        a.channelRow(0).performClick()
        waitFor { a.channelRow(0).isSelected && a.playingUrl().endsWith("/101.ts") }
        a.channelRow(1).performClick()
        waitFor { a.playingUrl().endsWith("/102.ts") }
        // Opening another channel moves the selection highlight to it rather than adding a second
        // one.
        assertTrue(a.channelRow(1).isSelected && !a.channelRow(0).isSelected)
    }

    @Test
    fun storedStreamFormatIsTheLiveUrlsExtension() {
        // The stored format replaces .ts as the extension of the live URL.
        AppPreferences.putString(PrefKeys.KEY_SETTINGS_STREAM_FORMAT_FOR_LIVE_TV, "m3u8")
        val a = launch()
        a.allChannels()
        a.channelRow(0).performClick()
        waitFor { a.playingUrl().endsWith("/101.m3u8") }
    }

    @Test
    fun lockedChannelPlaysOnlyAfterThePin() {
        AppPreferences.putString(PrefKeys.KEY_PARENTAL_CONTROL_PWD, "1234")
        AppData.getInstance().setParentalLocked(true)
        // A PIN, the parental lock and a lock on category 2 together make the test expect Sport
        // One, in row 2, to ask for the PIN.
        PurpleSDK.db.liveTv().setCategoryLock("2", true) {}
        val a = launch()
        a.allChannels()
        a.channelRow(2).performClick(); idle()
        val pin = ShadowDialog.getLatestDialog() as ParentalControlDialog
        // Showing the PIN dialog alone must not start playback.
        assertFalse(a.isPlayerActive())
        pin.findViewById<EditText>(R.id.edt_pin).setText("1234")
        pin.findViewById<View>(R.id.btn_pin_ok).performClick()
        waitFor { a.playingUrl().endsWith("/103.ts") }
    }

    @Test
    fun catchupFromTheDashboardListsPastProgrammesAndPlaysOne() {
        val d = Robolectric.buildActivity(DashboardActivity::class.java).setup().get()
        // On the dashboard's catch-up tab, the row that hgvRecentChannel names is expected to list
        // channels, News One first.
        val row = d.binding.hgvRecentChannel
        d.binding.txtTabCatchup.performClick()
        waitFor { row.childCount > 0 && row.getChildAt(0).texts().contains("News One") }
        row.getChildAt(0).performClick()
        // The catch-up screen is launched with the exact intent that the dashboard started.
        val a = launch(shadowOf(d).nextStartedActivity)
        val shows = a.findViewById<BaseGridView>(R.id.vgv_catchup)
        // Only one past programme is expected for News One.
        waitFor { shows.childCount == 1 }
        assertTrue(shows.rows()[0].startsWith("Morning Report"))
        assertEquals("1  News One", a.findViewById<TextView>(R.id.txt_channel_title).text.toString())
        shows.getChildAt(0).performClick()
        val p = shadowOf(a).nextStartedActivity
        assertEquals(PlayerActivity::class.java.name, p.component?.className)
        // A catch-up programme opens in PlayerActivity rather than the screen's own player, tagged
        // with whatfrom set to catchup.
        assertEquals("catchup", p.getStringExtra("whatfrom"))
        val model = p.getParcelableExtra<PlayerModel>("PLAYER_MODEL")!!
        assertEquals(AppConstants.PLAYER_VLC, model.player_name) // the catch-up default the TV settings show
        val url = model.media_url!!
        // Only the prefix is fixed: the server's timeshift endpoint with the demo credentials and
        // stream 101.
        assertTrue(url, url.startsWith("${server.url()}/streaming/timeshift.php?username=demo&password=demo123&stream=101"))
        // Playing the programme records exactly one entry in AppData's catch-up list.
        assertEquals(1, AppData.getInstance().catchupList().size)

        val noArchive = a.findViewById<BaseGridView>(R.id.vgv_channel_list).getChildAt(1) // News Two: no archive
        noArchive.findViewById<View>(R.id.layout_channel_item).performClick()
        // Choosing a channel with no archive empties the list and shows the no-catch-up message.
        waitFor { a.findViewById<View>(R.id.txt_no_catchup).visibility == View.VISIBLE && shows.childCount == 0 }
    }
}
