/*
 * Tests of PurpleSDK's public calls against one StandInServer, whose address is set once for the
 * class. Blocking calls run on the IO dispatcher through io(), and callback calls go through
 * await, which idles the main looper until the callback lands. A call returns either a model or a
 * PSError, and tests compare that error's errorCode. counts() reads live, VOD, series and EPG
 * totals for the current connection through getStreamCount with the PSDbRequest held by Koin's
 * GlobalContext. Tests rely on the server's fixed data, such as the demo/demo123 account, the M3U
 * playlist and category ids "10" and "11".
 */
package com.dorvobex.purplesdk

import android.os.Looper
import com.dorvobex.purplesdk.sdkcore.PurpleSDK
import com.dorvobex.purplesdk.sdkmodels.BaseModel
import com.dorvobex.purplesdk.sdkmodels.CatchupShowModel
import com.dorvobex.purplesdk.sdkmodels.ConfigModel
import com.dorvobex.purplesdk.sdkmodels.MediaInfoModel
import com.dorvobex.purplesdk.sdkmodels.PSError
import com.dorvobex.purplesdk.sdkmodels.entity_models.ConnectionInfoModel
import com.dorvobex.purplesdk.sdkmodels.entity_models.HistoryModel
import com.dorvobex.purplesdk.sdkmodels.entity_models.LiveChannelModel
import com.dorvobex.purplesdk.sdkmodels.entity_models.VodModel
import com.dorvobex.purplesdk.sdknums.PSLoginType
import com.dorvobex.purplesdk.sdknums.PSPlaylistType
import com.dorvobex.purplesdk.sdknums.PSStreamType
import com.dorvobex.purplesdk.sdkrequest.PSDbRequest
import com.dorvobex.purplesdk.sdkrequest.getStreamCount
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import server.StandInServer
import java.net.HttpURLConnection
import java.net.URL

/** The SDK's jobs through its public calls, against the stand-in servers. */
@RunWith(RobolectricTestRunner::class)
class PurpleSdkTest {
    companion object {
        lateinit var server: StandInServer

        @BeforeClass @JvmStatic
        fun start() {
            server = StandInServer.start()
            // Set before any test runs, so every SDK request in this class goes to the local
            // server.
            System.setProperty("purplesdk.base.url", server.url())
        }

        @AfterClass @JvmStatic
        fun stop() = server.stop()
    }

    /**
     * Runs the block on Dispatchers.IO and blocks until it returns, so network and database work
     * leave the main thread.
     */
    private fun <T> io(block: () -> T): T = runBlocking(Dispatchers.IO) { block() }

    // Waits (≤ 10 s) for an SDK callback, which arrives on the main looper.
    private fun <T> await(call: ((T) -> Unit) -> Unit): T {
        // The Result wrapper separates "not arrived" (null) from a callback that delivers null or
        // Unit.
        var result: Result<T>? = null
        call { result = Result.success(it) }
        // 200 rounds with 50 ms sleeps give about 10 s. Only success is ever stored, so getOrThrow
        // just unwraps the value.
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idle()
            result?.let { return it.getOrThrow() }
            Thread.sleep(50)
        }
        throw AssertionError("no callback")
    }

    /**
     * The defaults give an Xtream login that the server accepts. m3u switches both the login type
     * and the playlist type.
     */
    private fun connection(user: String = "demo", pass: String = "demo123", url: String = server.url(), m3u: Boolean = false) =
        ConnectionInfoModel().apply {
            domainUrl = url; username = user; password = pass; playlistName = "Test"
            loginType = if (m3u) PSLoginType.M3U else PSLoginType.XSTREAM
            playlistType = if (m3u) PSPlaylistType.M3U else PSPlaylistType.XSTREAM
        }

    /**
     * The cast throws if addConnection returns a PSError, so a failed login stops the test right
     * here.
     */
    private fun xtream() = io { PurpleSDK.addConnection(connection()) } as ConnectionInfoModel

    /**
     * The order is LIVE, VOD, SERIES, EPG. For example, after only live content is fetched for
     * Xtream, the result is [3, 0, 0, 0]. getStreamCount returns a function that takes the
     * coroutine scope it is invoked with.
     */
    private fun counts() = listOf(PSStreamType.LIVE, PSStreamType.VOD, PSStreamType.SERIES, PSStreamType.EPG).map { t ->
        await<Long> { cb -> io { runBlocking { getStreamCount(t, GlobalContext.get().get<PSDbRequest>(), cb).invoke(this) } } }
    }

    /**
     * Throws ClassCastException when the result is not a PSError.
     */
    private fun errorCode(result: Any) = (result as PSError).errorCode

    @Test
    fun xtreamLoginAcceptedOrRefused() {
        // Logging in before any connection exists gives code 4.
        assertEquals(4, errorCode(io { PurpleSDK.login() }))
        val c = xtream()
        assertEquals(c.uid, PurpleSDK.getConnection()!!.uid)
        val info = await { PurpleSDK.getDb().xstreamUserInfo().getXstreamUserInfo(it) }!!
        assertEquals("Active" to "1893456000", info.account_status to info.expiry_date)
        assertTrue(io { PurpleSDK.login() } is ConnectionInfoModel)

        // A wrong password gives 1, the expired account gives 2 and a closed port gives 14. None
        // of these replaces the current connection or adds a stored one, as the last two lines
        // check.
        assertEquals(1, errorCode(io { PurpleSDK.addConnection(connection(pass = "wrong")) }))
        assertEquals(2, errorCode(io { PurpleSDK.addConnection(connection("expired", "old123")) }))
        assertEquals(14, errorCode(io { PurpleSDK.addConnection(connection(url = "http://127.0.0.1:1")) }))
        // An unknown uid gives code 4 as well.
        assertEquals(4, errorCode(io { PurpleSDK.authenticate(c.uid + 100) }))
        assertEquals(c.uid, PurpleSDK.getConnection()!!.uid)
        assertEquals(1, await { PurpleSDK.getDb().connection().getConnections(it) }!!.size)
    }

    @Test
    fun m3uPlaylistParsedIntoCategoriesAndChannels() {
        // The server refuses this get.php URL with code 1; the playlist.m3u file is then accepted.
        assertEquals(1, errorCode(io { PurpleSDK.addConnection(connection(url = server.url() + "/get.php?username=demo&password=x", m3u = true)) }))
        io { PurpleSDK.addConnection(connection(url = server.url() + "/playlist.m3u", m3u = true)) } as ConnectionInfoModel
        val live = PurpleSDK.getDb().liveTv()
        assertEquals(listOf("News", "Sports"), await<List<BaseModel>> { live.getCategories(it) }.map { (it as LiveChannelModel).category_name })
        val news = await<List<BaseModel>> { live.getPage("News", "", 1, it) }.map { it as LiveChannelModel }
        assertEquals(listOf("News One", "News Two"), news.map { it.name })
        assertEquals(server.url() + "/live/demo/demo123/101.ts", PurpleSDK.getLiveUrl(news[0].stream_id))
        // For the M3U playlist there are 3 live, 3 VOD, 1 series and 0 EPG entries.
        assertEquals(listOf(3L, 3L, 1L, 0L), counts())
        // Series "1" is built from the playlist into two seasons with four episodes in total.
        val series = await<MediaInfoModel?> { PurpleSDK.getSeriesInfo("1", it) }!!.seriesInfoModel
        assertEquals(listOf("1", "2"), series.seasonList.map { it.season_number })
        assertEquals(4, series.episodesList.size)
    }

    @Test
    fun countsAndSearchCoverTheCurrentConnectionOnly() {
        val x = xtream()
        // Counts follow the current connection: Xtream with only live fetched, then the M3U after
        // it is added, then Xtream again after authenticate.
        assertEquals(true, io { PurpleSDK.fetchContent(PSStreamType.LIVE) })
        assertEquals(listOf(3L, 0L, 0L, 0L), counts())
        io { PurpleSDK.addConnection(connection(url = server.url() + "/playlist.m3u", m3u = true)) }
        assertEquals(listOf(3L, 3L, 1L, 0L), counts())
        io { PurpleSDK.authenticate(x.uid) }
        assertEquals(listOf(3L, 0L, 0L, 0L), counts())

        // null fetches every content type.
        io { PurpleSDK.fetchContent(null) }
        val vod = PurpleSDK.getDb().vod()
        // getCount takes a category and a search text. "All" with "run" matches one title, and
        // category "10" holds two, which all fit on page 1, so page 2 is empty.
        assertEquals(1L, await<Long> { vod.getCount("All", "run", it) })
        assertEquals(2L, await<Long> { vod.getCount("10", "", it) })
        assertEquals(listOf("The Long Chase", "Harbour Run"), await<List<BaseModel>> { vod.getPage("10", "", 1, it) }.map { (it as VodModel).name })
        assertTrue(await<List<BaseModel>> { vod.getPage("10", "", 2, it) }.isEmpty())
        assertEquals(3, await<List<*>> { PurpleSDK.getDb().liveTv().getEpg("101", it) }.size)
        assertEquals("Action", await<MediaInfoModel?> { PurpleSDK.getVodInfo("201", it) }!!.genre)
    }

    @Test
    fun favouritesLocksAndHistoryRoundTrip() {
        val c = xtream()
        io { PurpleSDK.fetchContent(PSStreamType.VOD) }
        val vod = PurpleSDK.getDb().vod()
        // The favourite and the lock are set, then VOD is fetched again, so the checks show that
        // both survive a refresh.
        await<Unit> { cb -> vod.updateFavourite("202", true) { cb(Unit) } }
        await<Unit> { cb -> vod.setCategoryLock("11", true) { cb(Unit) } }
        io { PurpleSDK.fetchContent(PSStreamType.VOD) }
        // The callback gives the total and the favourites: 3 titles, 1 favourite.
        assertEquals(3L to 1L, await<Pair<Long, Long>> { cb -> vod.searchAndSortCount { t, f -> cb(t to f) } })
        val fav = await<List<BaseModel>> { vod.getPage("Favorites", "", 1, it) }.single() as VodModel
        assertEquals("202" to true, fav.stream_id to fav.favourite)
        // Category "10" is unlocked and "11" is locked, and the title inside "11" carries
        // parental_control too.
        assertEquals(listOf(false, true), await<List<BaseModel>> { vod.getCategories(it) }.map { (it as VodModel).parental_control })
        assertTrue((await<List<BaseModel>> { vod.getPage("11", "", 1, it) }.single() as VodModel).parental_control)

        val history = PurpleSDK.getDb().history()
        // History rows are tied to the connection id. The update through the row's uid changes
        // current_length from "1000" to "5000".
        await<Unit> { cb ->
            history.insert(HistoryModel().apply { setConnectionId(c.uid); stream_id = "201"; current_length = "1000" }) { cb(Unit) }
        }
        val item = await { history.getHistoryByStreamId("201", it) }!!
        await<Unit> { cb -> history.updateMovieSeriesHistory(item.uid, "5000", "now", "201") { cb(Unit) } }
        assertEquals("5000", await { history.getHistoryByStreamId("201", it) }!!.current_length)
    }

    @Test
    fun storedConnectionDeletedAndRestored() {
        val c = xtream()
        val db = PurpleSDK.getDb().connection()
        // Deleting locally moves the connection into the deleted list and out of getConnections;
        // restoring empties the deleted list again.
        db.deleteConnectionLocal(c.uid)
        assertEquals(listOf(c.uid), await { db.getDeletedConnections(it) }!!.map { it.uid })
        assertTrue(await { db.getConnections(it) }!!.isEmpty())
        db.restoreConnection(c.uid)
        assertTrue(await { db.getDeletedConnections(it) }!!.isEmpty())
        assertEquals(listOf(PSLoginType.XSTREAM), await { db.getLoginTypes(it) })
    }

    @Test
    fun urlBuildersAnswerOnTheServer() {
        xtream()
        val base = server.url()
        // The show runs for one hour: 3,600,000 ms gives the 60 in the path-style catchup URL
        // (true). false gives the timeshift.php query form.
        val show = CatchupShowModel().apply { stream_id = "101"; start = 1_700_000_000_000; end = start + 3_600_000 }
        val urls = listOf(
            PurpleSDK.getLiveUrl("101"), PurpleSDK.getMovieUrl("201", "mp4"), PurpleSDK.getSeriesEpisodeUrl("401", "mkv"),
            PurpleSDK.getCatchupUrl(show, true), PurpleSDK.getCatchupUrl(show, false)
        )
        assertEquals("$base/live/demo/demo123/101.ts", urls[0])
        assertEquals("$base/movie/demo/demo123/201.mp4", urls[1])
        assertEquals("$base/series/demo/demo123/401.mkv", urls[2])
        assertTrue(urls[3], urls[3].matches(Regex("$base/timeshift/demo/demo123/60/\\d{4}-\\d\\d-\\d\\d:\\d\\d-\\d\\d/101.ts")))
        assertTrue(urls[4], urls[4].startsWith("$base/streaming/timeshift.php?username=demo&password=demo123&stream=101&start="))
        // Every built URL must answer 200 on the server. The URL is the assertion message, so a
        // failure names it.
        for (u in urls) assertEquals(u, 200, io { (URL(u).openConnection() as HttpURLConnection).responseCode })
    }

    @Test
    fun makerConfigPortalAndAnalytics() {
        // The served config reports version_code 2 and turns on MAC-key code mode.
        val config = io { PurpleSDK.loadConfig() } as ConfigModel
        assertEquals(2, config.app_version.version_code)
        assertTrue(PurpleSDK.getCodeModeConfigurations().macKey)

        // A good code returns 86400 and leaves a CODELOGIN connection as the current one; "000"
        // gives 3.
        assertEquals(86400L, io { PurpleSDK.loginWithCode("123456", true) })
        assertEquals(PSLoginType.CODELOGIN, PurpleSDK.getConnection()!!.loginType)
        assertEquals(3, errorCode(io { PurpleSDK.loginWithCode("000", true) }))
        // A good MAC key returns an Int; "9999" gives 3. A good activation code yields an M3U
        // connection; "nope" gives 10.
        assertTrue(io { PurpleSDK.loginWithMacKey("1234", "app") } is Int)
        assertEquals(3, errorCode(io { PurpleSDK.loginWithMacKey("9999", "app") }))
        assertEquals(PSPlaylistType.M3U, (io { PurpleSDK.loginWithActivationCode("ACT789", "app") } as ConnectionInfoModel).playlistType)
        assertEquals(10, errorCode(io { PurpleSDK.loginWithActivationCode("nope", "app") }))
        // PIN logins: "1001" with "1111" succeeds, "1002" gives 8 and a wrong PIN gives 1.
        // Registering a new id returns true, and an existing one gives 2.
        assertTrue(io { PurpleSDK.loginWithUserIdPin("1001", "1111") } is ConnectionInfoModel)
        assertEquals(8, errorCode(io { PurpleSDK.loginWithUserIdPin("1002", "2222") }))
        assertEquals(1, errorCode(io { PurpleSDK.loginWithUserIdPin("1001", "0000") }))
        assertEquals(true, io { PurpleSDK.registerUser("2001", "1234") })
        assertEquals(2, errorCode(io { PurpleSDK.registerUser("1001", "1234") }))

        // Events are sent in the background, so the test checks the server's request log for up to
        // 100 rounds of 50 ms. return leaves the test from inside repeat's inline lambda;
        // otherwise the test fails and lists the requests.
        PurpleSDK.getCountly().recordEvent("SETTING", "Live TV")
        repeat(100) { if (server.requests().any { it.startsWith("GET /analytics/event?key=SETTING") }) return; Thread.sleep(50) }
        throw AssertionError("analytics not sent: ${server.requests()}")
    }
}
