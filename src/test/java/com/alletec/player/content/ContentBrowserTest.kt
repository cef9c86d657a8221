/*
 * Drives ShowDetailActivity and SeriesDetailActivity under Robolectric as a TV user would, by
 * clicking rows, buttons and dialog entries and sending D-pad keys. Content loads off the main
 * thread, so every check goes through until, which keeps advancing the main looper until a
 * condition holds or ten seconds pass. The sdk helper turns a callback DAO call into a plain
 * return value in the same way. The server is shared by the whole class, while the Xtream
 * connection and the VOD and series catalogues are set up again before each test.
 */
package com.alletec.player.content

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageInfo
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.leanback.widget.BaseGridView
import com.alletec.player.activities.PlayerActivity
import com.alletec.player.activities.SeriesDetailActivity
import com.alletec.player.activities.ShowDetailActivity
import com.alletec.player.models.PlayerModel
import com.alletec.player.utils.AppData
import com.dorvobex.purplesdk.sdkcore.PurpleSDK
import com.dorvobex.purplesdk.sdkmodels.BaseModel
import com.dorvobex.purplesdk.sdkmodels.entity_models.ConnectionInfoModel
import com.dorvobex.purplesdk.sdkmodels.entity_models.VodModel
import com.dorvobex.purplesdk.sdknums.PSLoginType
import com.dorvobex.purplesdk.sdknums.PSPlaylistType
import com.dorvobex.purplesdk.sdknums.PSStreamType
import com.example.alletec.R
import io.nn.neun.ActivityNavigator
import io.nn.neun.AppPreferences
import io.nn.neun.PrefKeys
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import server.StandInServer
import java.time.Duration

/** The movie/series browser and series details against the stand-in's Xtream content (3 movies, 2 series). */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-tvdpi")
class ContentBrowserTest {
    /**
     * Kotlin needs the annotation on the getter for JUnit to accept the property as a public rule.
     */
    @get:org.junit.Rule val settle = com.example.alletec.SettleRule()

    companion object {
        // Shared by every test; it is assigned in the BeforeClass method before any test reads it.
        lateinit var s: StandInServer

        @BeforeClass @JvmStatic
        fun start() { s = StandInServer.start() }

        // The base-URL property is cleared after the server stops, so later code in the same JVM
        // no longer sees this server's address.
        @AfterClass @JvmStatic
        fun stop() { s.stop(); System.clearProperty("purplesdk.base.url") }
    }

    /**
     * The app-wide AppData instance; flags set on it carry over between tests unless login resets
     * them.
     */
    private val app = AppData.getInstance()

    @Before
    fun login() {
        // Set before the connection is added, so every SDK call in the test is given this server's
        // address.
        System.setProperty("purplesdk.base.url", s.url())
        // TV mode and no parental lock at the start of every test; individual tests switch either
        // flag on.
        app.setMobileDevice(false); app.setParentalLocked(false)
        // Blocking on the IO dispatcher means the connection and both catalogues exist before any
        // activity is built. Live content is never fetched here.
        runBlocking(Dispatchers.IO) {
            PurpleSDK.addConnection(ConnectionInfoModel().apply {
                domainUrl = s.url(); username = "demo"; password = "demo123"; playlistName = "Demo"
                loginType = PSLoginType.XSTREAM; playlistType = PSPlaylistType.XSTREAM
            })
            PurpleSDK.fetchContent(PSStreamType.VOD); PurpleSDK.fetchContent(PSStreamType.SERIES)
        }
    }

    private fun until(what: String, cond: () -> Boolean) {
        // The limit is wall-clock time, not looper time.
        val end = System.currentTimeMillis() + 10_000
        while (!cond()) {
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            // Each round moves the main looper's clock 100 ms ahead so posted and delayed UI work
            // runs, and sleeps briefly in real time so background threads can deliver their
            // results.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); Thread.sleep(10)
        }
    }

    /**
     * Waits for a callback-style call to answer. The private sentinel object marks that no answer
     * has arrived yet, so even a null result ends the wait. The cast trusts T to match what the
     * callback delivers.
     */
    private fun <T> sdk(call: ((T) -> Unit) -> Unit): T {
        val none = Any()
        var r: Any? = none
        call { r = it }
        until("sdk") { r !== none }
        @Suppress("UNCHECKED_CAST") return r as T
    }

    /**
     * Opens the screen for a stream type and waits until the list holds exactly rows entries. When
     * rows is above zero, it also waits for the description panel to be filled.
     */
    private fun open(type: PSStreamType, rows: Int): ShowDetailActivity = Robolectric.buildActivity(ShowDetailActivity::class.java, Intent().putExtra("STREAM_TYPE", type))
        .setup().get().also { a ->
            until("$rows rows") { a.list().adapter?.itemCount == rows }
            if (rows > 0) until("first row's details") { a.text(R.id.txt_desc_SD).isNotEmpty() } // the screen selects row 0 itself
        }

    private fun View.grid(id: Int): BaseGridView = findViewById<BaseGridView>(id)
    private fun Activity.grid(id: Int) = window.decorView.grid(id)
    private fun Activity.list() = grid(R.id.vgv_channel_list)
    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()
    /**
     * Each click drains the main looper, so the click's immediate effects have run before the next
     * line.
     */
    private fun Activity.click(id: Int) { findViewById<View>(id).performClick(); idle() }
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    /**
     * Rows are bound lazily, so this waits for a view holder at position i; a position that is
     * never laid out ends in a timeout.
     */
    private fun BaseGridView.item(i: Int): View { until("row $i") { findViewHolderForAdapterPosition(i) != null }; return findViewHolderForAdapterPosition(i)!!.itemView }
    /**
     * Reads one text view from every adapter position in order, going through item for each one.
     */
    private fun BaseGridView.texts(id: Int) = (0 until adapter!!.itemCount).map { item(it).findViewById<TextView>(id).text.toString() }
    private fun ShowDetailActivity.rows() = list().texts(R.id.txt_channel_name)
    private fun ShowDetailActivity.clickRow(i: Int) = list().item(i).findViewById<View>(R.id.layout_channel_item).performClick()
    /**
     * Returns an empty string when the no-data message is hidden, so tests compare against "" to
     * mean no message.
     */
    private fun ShowDetailActivity.message() = findViewById<TextView>(R.id.txt_no_datafor_channel_vgv).let { if (it.isShown) it.text.toString() else "" }
    private fun ShowDetailActivity.search(q: String) {
        // The query is set first and then the IME search action is fired, as pressing search on an
        // on-screen keyboard would.
        findViewById<EditText>(R.id.edt_search).apply { setText(q); onEditorAction(EditorInfo.IME_ACTION_SEARCH) }
    }
    private fun move(a: ShowDetailActivity, id: Int, category: String, rows: List<String>) {
        // Waits for the label and the rows to match together, so the step passes only when both
        // show the new category at once.
        a.click(id); until(category) { a.text(R.id.txt_category_type) == category && a.rows() == rows }
    }
    private fun dialogRows(): List<String> {
        // The category picker is a dialog, so it is found through ShadowDialog's most recent
        // dialog.
        until("dialog") { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.rv_categories) != null }
        val g = ShadowDialog.getLatestDialog().window!!.decorView.grid(R.id.rv_categories)
        // Pairs each name with its count. trim drops the trailing space when the count is blank:
        // "Action" with no count reads "Action", and "All" with 3 reads "All 3".
        return g.texts(R.id.txt_category_name).zip(g.texts(R.id.txt_category_count)) { n, c -> "$n $c".trim() }
    }
    /**
     * Pops the next started activity from the shadow's queue and asserts that it is the player
     * before returning its intent.
     */
    private fun startedPlayer(a: Activity): Intent =
        shadowOf(a).nextStartedActivity.also { assertEquals(PlayerActivity::class.java.name, it.component!!.className) }
    private fun toast() = ShadowToast.getTextOfLatestToast()
    /**
     * Fails with a null-pointer error if the intent carries no player model.
     */
    private fun Intent.player() = getParcelableExtra<PlayerModel>("PLAYER_MODEL")!!

    /**
     * The VOD screen opens on All in server order. The picker lists All, Favorites and Recently
     * Added with counts, followed by the server's categories, and choosing index 4, Comedy,
     * reloads both the label and the list.
     */
    @Test
    fun moviesOpenOnAll_customCategoriesWithCounts_pickerLoadsTheChoice() {
        val a = open(PSStreamType.VOD, 3)
        assertEquals("All", a.text(R.id.txt_category_type))
        assertEquals(listOf("The Long Chase", "Harbour Run", "Laugh Lines"), a.rows())
        a.click(R.id.txt_category_type)
        assertEquals(listOf("All 3", "Favorites 0", "Recently Added 3", "Action", "Comedy"), dialogRows())
        ShadowDialog.getLatestDialog().window!!.decorView.grid(R.id.rv_categories).item(4).performClick()
        until("Comedy") { a.rows() == listOf("Laugh Lines") && a.text(R.id.txt_category_type) == "Comedy" }
    }

    @Test
    fun nextAndBackStepThroughCategoriesAndWrapAround() {
        val a = open(PSStreamType.VOD, 3)
        val all = a.rows()
        move(a, R.id.btn_next, "Favorites", emptyList())
        assertEquals(a.getString(R.string.no_favorite_movies), a.message())
        move(a, R.id.btn_back, "All", all)
        move(a, R.id.btn_back, "Comedy", listOf("Laugh Lines"))
        move(a, R.id.btn_next, "All", all)
    }

    @Test
    fun lockedCategoryAsksForThePin_cancelShowsTheLockedMessage_parentalChangeKeepsTheCategory() {
        AppPreferences.putString(PrefKeys.KEY_PARENTAL_CONTROL_PWD, "1234")
        // setCategoryLock answers through a callback, so sdk blocks until the lock is written
        // before the screen opens.
        sdk<Unit> { cb -> PurpleSDK.db.vod().setCategoryLock("11", true) { cb(Unit) } }
        app.setParentalLocked(true)
        val a = open(PSStreamType.VOD, 3)
        val all = a.rows()
        a.click(R.id.btn_back)
        // Cancelling the PIN dialog leaves the locked category selected but empty, with the locked
        // message.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_pin_cancel).performClick()
        until("locked") { a.message() == a.getString(R.string.parental_locked_message) }
        assertEquals(listOf<String>(), a.rows())
        move(a, R.id.btn_next, "All", all)
        // A locked movie listed under All asks too; the right PIN shows it.
        a.clickRow(2)
        ShadowDialog.getLatestDialog().apply {
            // The same PIN that was stored above is entered.
            findViewById<EditText>(R.id.edt_pin).setText("1234"); findViewById<View>(R.id.btn_pin_ok).performClick()
        }
        until("details") { a.text(R.id.txt_title_SD) == "Laugh Lines" }
        // The setting switched on elsewhere reloads the categories and stays on this one.
        val before = a.list().adapter
        app.setParentalLocked(true)
        until("reload") { a.list().adapter !== before }
        assertEquals(listOf("All", all), listOf(a.text(R.id.txt_category_type), a.rows()))
    }

    @Test
    fun searchFindsInTheCategory_noMatchSaysSo_clearReloads() {
        val a = open(PSStreamType.VOD, 3)
        a.search("Harbour")
        until("match") { a.rows() == listOf("Harbour Run") }
        a.search("zzz")
        until("none") { a.message() == a.getString(R.string.no_movies_found) && a.rows().isEmpty() }
        a.click(R.id.edt_clear)
        until("all") { a.rows().size == 3 && a.message() == "" }
    }

    @Test
    fun movieDetails_favouriteStoredAndShown_watchNowPlaysIt() {
        val a = open(PSStreamType.VOD, 3)
        a.clickRow(0)
        until("info") { a.text(R.id.txt_desc_SD) == "A courier races across the city." }
        assertEquals(listOf("The Long Chase", "2021-05-14", "Action", "01:35:00", "7.1"),
            listOf(R.id.txt_title_SD, R.id.txt_release_date, R.id.txt_genre, R.id.txt_duration, R.id.txt_rating_SD).map { a.text(it) })
        a.click(R.id.img_favorite_movie)
        assertTrue(a.findViewById<View>(R.id.img_favorite_movie).isSelected)
        until("row icon") { a.list().item(0).findViewById<View>(R.id.img_favorite_in_row).isShown }
        // Reads the count from the database, so the check covers the stored favourite and not only
        // the icon.
        assertEquals(1L, sdk<Long> { PurpleSDK.db.vod().getFavoriteCount(it) })
        a.click(R.id.btn_watch_now_SD)
        val i = startedPlayer(a)
        // The media URL is built from the server base, the login's username and password, and the
        // stream id with the file extension.
        assertEquals(listOf(PSStreamType.VOD.toString(), "201", "${s.url()}/movie/demo/demo123/201.mp4", "A courier races across the city."),
            listOf(i.getStringExtra("whatfrom"), i.getStringExtra("Stream_ids"), i.player().media_url, i.player().media_info))
    }

    @Test
    fun trailerOpensTheYouTubeApp_orSaysWhyNot() {
        val a = open(PSStreamType.VOD, 3)
        a.clickRow(1)
        until("info") { a.text(R.id.txt_desc_SD) == "Smugglers at the docks." }
        a.click(R.id.btn_watch_trailer_SD)
        assertEquals(a.getString(R.string.trailer_not_available), toast())
        a.clickRow(0)
        until("info") { a.text(R.id.txt_desc_SD) == "A courier races across the city." }
        a.click(R.id.btn_watch_trailer_SD)
        assertEquals(a.getString(R.string.youtube_app_not_found), toast())
        // Robolectric's package manager starts empty, so the app counts as missing until a package
        // with this name is registered.
        shadowOf(a.packageManager).installPackage(PackageInfo().apply { packageName = "com.google.android.youtube" })
        a.click(R.id.btn_watch_trailer_SD)
        val i = shadowOf(a).nextStartedActivity
        // The intent is sent to the app's package and carries a watch URL built from the movie's
        // trailer id.
        assertEquals(listOf("com.google.android.youtube", "https://www.youtube.com/watch?v=trailer201"), listOf(i.`package`, i.dataString))
    }

    @Test
    fun seriesOnTv_seasonShowsItsEpisodes_episodePlaysWithTheWholeList() {
        val a = open(PSStreamType.SERIES, 2)
        a.clickRow(0)
        val seasons = a.grid(R.id.hgv_seasons)
        until("seasons") { seasons.adapter?.itemCount == 3 }
        assertEquals(listOf(a.getString(R.string.watch_trailer), "Season 1", "Season 2"), seasons.texts(R.id.txt_season_name))
        assertEquals("2 Seasons", a.text(R.id.txt_duration))
        seasons.item(2).performClick()
        val episodes = a.grid(R.id.hgv_episodes)
        until("episodes") { episodes.adapter?.itemCount == 2 }
        assertEquals(listOf("Northern Lights S02 E01", "Northern Lights S02 E02"), episodes.texts(R.id.txt_episode_title))
        episodes.item(0).performClick()
        // The player receives every episode of the series, 2 per season and 4 in all, and the
        // position within that list. The first episode of Season 2 is the third overall, index 2.
        val i = startedPlayer(a)
        assertEquals(listOf("seriesseasons", "403", 2, 4, "${s.url()}/series/demo/demo123/403.mkv"),
            listOf(i.getStringExtra("whatfrom"), i.getStringExtra("Stream_ids"), i.getIntExtra("position", -1), app.episodes().size, i.player().media_url))
    }

    @Test
    fun seriesDetailsScreen_seasonGridAndEpisode_unknownSeriesCloses() {
        app.setMobileDevice(true)
        val list = open(PSStreamType.SERIES, 2)
        list.clickRow(0)
        list.click(R.id.btn_watch_now_SD)
        val open = shadowOf(list).nextStartedActivity
        assertEquals(listOf(SeriesDetailActivity::class.java.name, "301"), listOf(open.component!!.className, open.getStringExtra("SERIES_ID")))
        val a = Robolectric.buildActivity(SeriesDetailActivity::class.java, open).setup().get()
        until("info") { a.text(R.id.tv_season_count) == "2 Seasons" }
        assertEquals(listOf("Northern Lights", "Drama", "8.0"), listOf(R.id.tv_title, R.id.tv_genre, R.id.tv_rating).map { a.text(it) })
        val seasons = a.grid(R.id.vgv_seasons)
        assertEquals(listOf("Season 1", "Season 2"), seasons.texts(R.id.txt_season_name))
        seasons.item(1).performClick()
        val episodes = a.grid(R.id.vgv_episodes)
        until("episodes") { episodes.adapter?.itemCount == 2 }
        seasons.requestFocus()
        // D-pad up from the season grid is handled in the activity's onKeyDown, which moves focus
        // to the episodes.
        a.onKeyDown(KeyEvent.KEYCODE_DPAD_UP, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP))
        assertTrue(episodes.hasFocus())
        episodes.item(1).performClick()
        val i = startedPlayer(a)
        // The second episode of Season 2 is the fourth overall, so the position is 3.
        assertEquals(listOf("404", 3, "A family runs a mountain hotel."), listOf(i.getStringExtra("Stream_ids"), i.getIntExtra("position", -1), i.player().media_info))
        // An id the database does not know makes the screen finish with a no-data toast.
        val b = Robolectric.buildActivity(SeriesDetailActivity::class.java, Intent().putExtra("SERIES_ID", "999")).setup().get()
        until("closed") { b.isFinishing }
        assertEquals(b.getString(R.string.no_data_found), toast())
    }

    @Test
    fun fromTheDashboardOpensRecentlyAddedAtTheItem() {
        // Page 1 of All filtered by the query; single fails unless exactly one movie matches.
        val harbour = sdk<List<BaseModel>> { PurpleSDK.db.vod().getPage("All", "Harbour", 1, it) }.single()
        // A bare Activity is enough as the caller, since only the intent it starts is used.
        val dash = Robolectric.buildActivity(Activity::class.java).setup().get()
        ActivityNavigator.openOther(dash, PSStreamType.VOD, harbour)
        val a = Robolectric.buildActivity(ShowDetailActivity::class.java, shadowOf(dash).nextStartedActivity).setup().get()
        until("item") { a.text(R.id.txt_title_SD) == "Harbour Run" }
        assertEquals("Recently Added", a.text(R.id.txt_category_type))
        assertEquals(a.rows().indexOf("Harbour Run"), a.list().selectedPosition)
    }

    @Test
    fun dpadMovesBetweenSearchAndList() {
        val a = open(PSStreamType.VOD, 3)
        fun key(code: Int) = a.onKeyDown(code, KeyEvent(KeyEvent.ACTION_DOWN, code))
        val search = a.findViewById<View>(R.id.edt_search).apply { requestFocus() }
        key(KeyEvent.KEYCODE_DPAD_DOWN)
        assertTrue(a.list().hasFocus())
        key(KeyEvent.KEYCODE_DPAD_UP)
        assertTrue(search.hasFocus())
    }

    @Test
    fun longListsLoadInPagesOf300AsFocusNearsTheEnd_recentlyAddedCountCapped() {
        val uid = PurpleSDK.getConnection()!!.uid
        runBlocking(Dispatchers.IO) {
            val dao = PurpleSDK.requireDatabase().vodDao()
            // Numbers 4 to 353 follow the server's three movies, all in category 10, with ids such
            // as "94" or "9353".
            for (n in 4..353) dao.insert(VodModel().apply { connectionId = uid; num = n; name = "Extra $n"; stream_id = "9$n"; category_id = "10" })
        }
        val a = open(PSStreamType.VOD, 300)
        a.click(R.id.txt_category_type)
        // The Recently Added count stops at 50, while All counts all 353.
        assertEquals(listOf("All 353", "Favorites 0", "Recently Added 50"), dialogRows().take(3))
        ShadowDialog.getLatestDialog().dismiss()
        val g = a.list()
        // Selecting and focusing row 120 and then nudging the scroll puts focus deep enough in the
        // first page for the rest to load, adding the remaining 53 rows.
        g.selectedPosition = 120
        g.item(120).findViewById<View>(R.id.layout_channel_item).requestFocus()
        g.scrollBy(0, 5)
        until("page 2") { g.adapter!!.itemCount == 353 }
    }
}
