/*
 * Checks AnnouncementActivity first with an empty config and then with the config PurpleSDK loads
 * from the local server. With announcements loaded, it opens one announcement's dialog, waits for
 * its image, and closes the dialog and then the screen. The server is started once for the class.
 * The SDK base URL property is cleared afterwards so other classes do not inherit it.
 */
package com.alletec.player.purchase

import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.leanback.widget.VerticalGridView
import com.alletec.player.activities.*
import com.alletec.player.utils.AppData
import com.dorvobex.purplesdk.sdkcore.PurpleSDK
import com.dorvobex.purplesdk.sdkmodels.ConfigModel
import com.example.alletec.R
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import server.StandInServer

@RunWith(RobolectricTestRunner::class)
class AnnouncementTest {
    companion object {
        lateinit var s: StandInServer

        @BeforeClass @JvmStatic
        fun start() { s = StandInServer.start() }

        @AfterClass @JvmStatic
        fun stop() { s.stop(); System.clearProperty("purplesdk.base.url") }
    }

    /**
     * Runs only the tasks already due on the main looper, without advancing its clock.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    // The config the splash loads from the stand-in.
    private fun loadConfig(): ConfigModel {
        // The property must be set before loadConfig so the SDK fetches from this server. The
        // config is stored in AppData, where the activity reads it.
        System.setProperty("purplesdk.base.url", s.url())
        return (PurpleSDK.loadConfig() as ConfigModel).also { AppData.getInstance().setConfig(it) }
    }

    @Test
    fun listOpensAnAnnouncementInItsDialog_backCloses_emptyListSaysSo() {
        // An empty ConfigModel has no announcements, so the screen shows txt_no_data.
        AppData.getInstance().setConfig(ConfigModel())
        val empty = Robolectric.buildActivity(AnnouncementActivity::class.java).setup().get(); idle()
        assertEquals(View.VISIBLE, empty.findViewById<View>(R.id.txt_no_data).visibility)
        loadConfig()
        val a = Robolectric.buildActivity(AnnouncementActivity::class.java).setup().get(); idle()
        val grid = a.findViewById<VerticalGridView>(R.id.grid_announcement)
        // The server's config has two announcements, and position 1 is the second of them.
        assertEquals(2, grid.adapter!!.itemCount)
        assertEquals(View.GONE, a.findViewById<View>(R.id.txt_no_data).visibility)
        grid.findViewHolderForAdapterPosition(1)!!.itemView.performClick(); idle()
        val d = ShadowDialog.getLatestDialog()
        fun text(id: Int) = d.findViewById<TextView>(id).text.toString()
        assertEquals(listOf("New channels", "01-02-2024", "Sports channels were added."),
            listOf(text(R.id.tv_title), text(R.id.tv_time), text(R.id.tv_description)))
        val img = d.findViewById<ImageView>(R.id.image_announcement)
        // The image loads asynchronously, so the loop polls for up to 10 s of real time and runs
        // the looper each round.
        val end = System.currentTimeMillis() + 10_000
        while (img.drawable == null && System.currentTimeMillis() < end) { idle(); Thread.sleep(50) }
        assertTrue(img.drawable != null)
        d.findViewById<View>(R.id.btn_dialog_close).performClick(); idle()
        assertFalse(d.isShowing)
        a.findViewById<View>(R.id.img_setting_back).performClick(); idle()
        assertTrue(a.isFinishing)
    }
}
