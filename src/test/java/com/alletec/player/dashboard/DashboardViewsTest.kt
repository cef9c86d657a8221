/*
 * Exercises two custom views under Robolectric by building each one in a bare activity and
 * observing what it does. Key events drive the looping grid's selection, and drawing into a bitmap
 * shows which corners the round layout clips. Each test builds its own views, so the tests share
 * no state.
 */
package com.alletec.player.dashboard

import android.app.Activity
import android.graphics.*
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.*
import androidx.recyclerview.widget.RecyclerView
import com.alletec.player.customviews.LiveHorizontalGridView
import com.alletec.player.customviews.SkyRoundCornerLayout
import com.example.alletec.R
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
class DashboardViewsTest {
    @Test
    fun loopingRowWrapsAtBothEnds_onlyWhenLoopIsSet() {
        val a = Robolectric.buildActivity(Activity::class.java).setup().get()
        val grid = LiveHorizontalGridView(a)
        grid.adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            // Each item is a focusable TextView, and nothing is bound because only positions
            // matter to the test.
            override fun onCreateViewHolder(p: ViewGroup, t: Int) = object : RecyclerView.ViewHolder(TextView(a).apply { isFocusable = true }) {}
            override fun onBindViewHolder(h: RecyclerView.ViewHolder, p: Int) {}
            override fun getItemCount() = 3
        }
        // Setting the grid as content attaches it to a window, so its three rows can be laid out
        // and receive keys.
        a.setContentView(grid)
        // dispatchKeyEvent returns whether the grid consumed the key, which lets the asserts tell
        // a wrap from a refused move.
        fun press(key: Int) = grid.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, key))
        // Starting on the last of three items without touching loop, RIGHT is expected to wrap to
        // 0 and LEFT from 0 back to 2.
        grid.selectedPosition = 2
        assertTrue(press(KeyEvent.KEYCODE_DPAD_RIGHT)); assertEquals(0, grid.selectedPosition)
        assertTrue(press(KeyEvent.KEYCODE_DPAD_LEFT)); assertEquals(2, grid.selectedPosition)
        // With loop off, LEFT at position 0 is not consumed and the selection stays at 0.
        grid.loop = false
        grid.selectedPosition = 0
        assertFalse(press(KeyEvent.KEYCODE_DPAD_LEFT)); assertEquals(0, grid.selectedPosition)
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun roundLayoutClipsItsChildrenAtTheChosenCorners() {
        val a = Robolectric.buildActivity(Activity::class.java).setup().get()
        val attrs = Robolectric.buildAttributeSet()
            .addAttribute(R.attr.cornerRadius, "20px").addAttribute(R.attr.topCorners, "false").build()
        val round = SkyRoundCornerLayout(a, attrs)
        round.addView(View(a).apply { setBackgroundColor(Color.RED) }, ViewGroup.LayoutParams(-1, -1))
        // Measures and lays out at 100x100 on each call so corner changes apply, then draws into a
        // fresh bitmap and samples the top-left and bottom-right pixels. A clipped corner leaves
        // its pixel transparent.
        fun corners(): List<Int> {
            round.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY))
            round.layout(0, 0, 100, 100)
            val bmp = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)
            round.draw(Canvas(bmp))
            return listOf(bmp.getPixel(0, 0), bmp.getPixel(99, 99))
        }
        assertEquals(20f, round.getRadius())
        assertEquals(listOf(Color.RED, Color.TRANSPARENT), corners()) // top corners square from XML
        // With these arguments the top-left corner becomes clipped and the bottom-right corner
        // square, as the swapped pixels show.
        round.setCorners(true, true, false, false)
        assertEquals(listOf(Color.TRANSPARENT, Color.RED), corners())
        // A zero radius clips nothing, whatever corners are set.
        round.setRadius(0f)
        assertEquals(listOf(Color.RED, Color.RED), corners())
    }
}
