package com.alletec.player.content

import android.content.Intent
import android.content.pm.PackageInfo
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.alletec.player.activities.PlayerActivity
import com.alletec.player.activities.SeriesDetailActivity
import com.alletec.player.activities.ShowDetailActivity
import com.alletec.player.models.PlayerModel
import com.alletec.player.utils.AppData
import com.dorvobex.purplesdk.sdkcore.PurpleSDK
import com.dorvobex.purplesdk.sdkmodels.BaseModel
import com.dorvobex.purplesdk.sdkmodels.entity_models.ConnectionInfoModel
import com.dorvobex.purplesdk.sdkmodels.entity_models.SeriesModel
import com.dorvobex.purplesdk.sdkmodels.entity_models.VodModel
import com.dorvobex.purplesdk.sdknums.PSLoginType
import com.dorvobex.purplesdk.sdknums.PSPlaylistType
import com.dorvobex.purplesdk.sdknums.PSStreamType
import com.example.alletec.R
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
    companion object {
        lateinit var s: StandInServer

        @BeforeClass @JvmStatic
        fun start() { s = StandInServer.start() }

        @AfterClass @JvmStatic
        fun stop() { s.stop(); System.clearProperty("purplesdk.base.url") }
    }

    private val app = AppData.getInstance()

    @Before
    fun login() {
        val t0 = System.currentTimeMillis()
        System.setProperty("purplesdk.base.url", s.url())
        app.setMobileDevice(false); app.setParentalLocked(false)
        runBlocking(Dispatchers.IO) {
            PurpleSDK.addConnection(ConnectionInfoModel().apply {
                domainUrl = s.url(); username = "demo"; password = "demo123"; playlistName = "Demo"
                loginType = PSLoginType.XSTREAM; playlistType = PSPlaylistType.XSTREAM
            })
            PurpleSDK.fetchContent(PSStreamType.VOD); PurpleSDK.fetchContent(PSStreamType.SERIES)
        }
        println("login ms " + (System.currentTimeMillis() - t0))
    }

    private fun until(what: String, cond: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!cond()) {
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); Thread.sleep(10)
        }
    }

    private fun <T> sdk(call: ((T) -> Unit) -> Unit): T {
        var r: Any? = Unit
        call { r = it }
        until("sdk") { r != Unit }
        @Suppress("UNCHECKED_CAST") return r as T
    }

    private fun open(type: PSStreamType, rows: Int = -1, extras: Intent.() -> Unit = {}): ShowDetailActivity =
        Robolectric.buildActivity(ShowDetailActivity::class.java, Intent().putExtra("STREAM_TYPE", type).apply(extras)).setup().get()
            .also { a -> if (rows >= 0) until("$rows rows") { a.grid(R.id.vgv_channel_list).adapter?.itemCount == rows } }

    private fun View.grid(id: Int) = findViewById<RecyclerView>(id)
    private fun android.app.Activity.grid(id: Int) = window.decorView.grid(id)
    private fun android.app.Activity.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun android.app.Activity.click(id: Int) { findViewById<View>(id).performClick(); until("idle") { true } }
    private fun RecyclerView.item(i: Int): View { until("row $i") { findViewHolderForAdapterPosition(i) != null }; return findViewHolderForAdapterPosition(i)!!.itemView }
    private fun RecyclerView.texts(id: Int) = (0 until adapter!!.itemCount).map { item(it).findViewById<TextView>(id).text.toString() }
    private fun ShowDetailActivity.rows() = grid(R.id.vgv_channel_list).texts(R.id.txt_channel_name)
    private fun ShowDetailActivity.clickRow(i: Int) = grid(R.id.vgv_channel_list).item(i).findViewById<View>(R.id.layout_channel_item).performClick()
    private fun ShowDetailActivity.message() = findViewById<TextView>(R.id.txt_no_datafor_channel_vgv).let { if (it.isShown) it.text.toString() else "" }
    private fun ShowDetailActivity.search(q: String) {
        findViewById<EditText>(R.id.edt_search).apply { setText(q); onEditorAction(EditorInfo.IME_ACTION_SEARCH) }
        until("search") { true }
    }
    private fun move(a: ShowDetailActivity, id: Int, category: String, rows: List<String>) {
        a.click(id); until("$category: $rows") { a.text(R.id.txt_category_type) == category && a.rows() == rows }
    }
    private fun dialogRows(): List<String> {
        until("dialog") { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.rv_categories) != null }
        val g = ShadowDialog.getLatestDialog().window!!.decorView.grid(R.id.rv_categories)
        return g.texts(R.id.txt_category_name).zip(g.texts(R.id.txt_category_count)) { n, c -> "$n $c".trim() }
    }
    private fun startedPlayer(a: android.app.Activity): Intent =
        shadowOf(a).nextStartedActivity.also { assertEquals(PlayerActivity::class.java.name, it.component!!.className) }
    private fun Intent.player() = getParcelableExtra<PlayerModel>("PLAYER_MODEL")!!

    @Test
    fun moviesOpenOnAll_customCategoriesWithCounts_pickerLoadsTheChoice() {
        val a = open(PSStreamType.VOD, 3)
        assertEquals("All", a.text(R.id.txt_category_type))
        assertEquals(listOf("The Long Chase", "Harbour Run", "Laugh Lines"), a.rows())
        a.click(R.id.txt_category_type)
        assertEquals(listOf("All 3", "Favorites 0", "Recently Added 3", "Action", "Comedy"), dialogRows())
        ShadowDialog.getLatestDialog().window!!.decorView.grid(R.id.rv_categories).item(4).performClick()
        until("Comedy") { a.rows() == listOf("Laugh Lines") }
        assertEquals("Comedy", a.text(R.id.txt_category_type))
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
}
