/*
 * Robolectric tests for the first-run screens and the boot hook. They drive OnBoardingActivity and
 * its OnboardingSupportFragment pages by key events and clicks, drive
 * DashboardThemeSelectionActivity's free and paid layouts, and send BOOT_COMPLETED to
 * BootReceiver. After each UI action the test calls settle() so that main-looper work runs before
 * the assertions, such as page moves and preference writes. Results are read back from
 * AppPreferences, the activity result and the started intents. The language step changes the
 * resource locale, and restoreLocale resets the default Locale after every test.
 */
package com.alletec.player.startup

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.alletec.player.activities.*
import com.alletec.player.fragments.onboarding.OnboardingSupportFragment
import com.alletec.player.receiver.BootReceiver
import com.example.alletec.R
import io.nn.neun.AppPreferences
import io.nn.neun.PrefKeys
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class OnboardingThemeTest {
    /**
     * A getter rather than a stored value, so every use reads the application of the test that is
     * running.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Captured when the test instance is built, before the test body runs, so restoreLocale has
     * the value from before the test.
     */
    private val locale = Locale.getDefault()

    @After
    fun restoreLocale() = Locale.setDefault(locale)

    /**
     * Runs posted main-thread tasks and moves the clock two seconds ahead, so delayed work has
     * finished before the next assertion.
     */
    private fun settle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))

    @Test
    fun onboardingStoresDeviceAndLanguage_keysPage_finishReturnsOk() {
        // The startup_device_select extra makes onboarding open on device selection, which the
        // title check below confirms.
        val a = Robolectric.buildActivity(OnBoardingActivity::class.java,
            Intent(app, OnBoardingActivity::class.java).putExtra("startup_device_select", true)).setup().get()
        settle()
        // single() fails if the activity holds no fragment or more than one.
        val f = a.supportFragmentManager.fragments.single() as OnboardingSupportFragment
        val title = a.findViewById<TextView>(R.id.title)
        assertEquals(a.getString(R.string.select_your_device), title.text)
        // Sends key-up events to the page indicator and returns whether it consumed them, then
        // settles so the page change is visible.
        fun key(code: Int) = f.pageIndicator!!.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, code)).also { settle() }
        // DPAD_RIGHT moves from page 0 to 1, and BACK moves back to 0.
        assertTrue(key(KeyEvent.KEYCODE_DPAD_RIGHT)); assertEquals(1, f.currentPage)
        assertTrue(key(KeyEvent.KEYCODE_BACK)); assertEquals(0, f.currentPage)
        // On page 0, BACK is not consumed (false), so the indicator leaves it to the activity.
        assertFalse(key(KeyEvent.KEYCODE_BACK))

        // Choosing the tv card stores "TV" as the device type and moves the title on to the
        // language step.
        a.findViewById<View>(R.id.tv).performClick(); settle()
        assertEquals("TV", AppPreferences.getString(PrefKeys.KEY_DEVICE_TYPE))
        assertEquals(a.getString(R.string.select_app_language), title.text)
        val list = a.findViewById<RecyclerView>(R.id.rv_language_list)
        // The holder at position 2 must already be laid out. Picking it stores "de", applies it to
        // the activity's resources, moves to page 2 and records that the user chose a language.
        list.findViewHolderForAdapterPosition(2)!!.itemView.performClick(); settle()
        assertEquals("de", AppPreferences.getString(PrefKeys.KEY_CURRENT_LANGUAGE_CODE))
        assertEquals("de", a.resources.configuration.locales[0].language)
        assertEquals(2, f.currentPage)
        assertTrue(AppPreferences.getBoolean(PrefKeys.KEY_USER_SELECT_DEFAULT_LANGUAGE))

        // Finish returns RESULT_OK and clears the first-time flag. Because getBoolean defaults to
        // true here, assertFalse proves that false was actually written, not just that the key is
        // missing.
        a.findViewById<View>(R.id.finish).performClick()
        assertEquals(Activity.RESULT_OK, shadowOf(a).resultCode)
        assertTrue(a.isFinishing)
        assertFalse(AppPreferences.getBoolean(PrefKeys.KEY_USER_FIRST_TIME, true))
    }

    /**
     * Builds the theme chooser through create, start and resume, then settles so the pager and its
     * pages exist.
     */
    private fun chooser(): DashboardThemeSelectionActivity =
        Robolectric.buildActivity(DashboardThemeSelectionActivity::class.java).setup().get().also { settle() }

    @Test
    fun freeThemeIsAppliedAndOpensTheDashboard() {
        val a = chooser()
        // Item 0 is the free layout "L1": it is saved at once and the dashboard is started.
        a.findViewById<View>(R.id.btn_select).performClick()
        assertEquals("L1", AppPreferences.getString(PrefKeys.KEY_USER_SELECTED_LAYOUT))
        assertEquals(DashboardActivity::class.java.name, shadowOf(a).nextStartedActivity.component?.className)
    }

    @Test
    fun paidThemeGoesToPurchaseAndStaysUnpaid() {
        val a = chooser()
        // With btn_select focused, onKeyDown consumes DPAD_RIGHT and moves the pager to item 1.
        a.findViewById<View>(R.id.btn_select).requestFocus()
        assertTrue(a.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT)))
        assertEquals(1, a.findViewById<ViewPager2>(R.id.viewpager).currentItem)
        // Item 1 is the paid layout "L2": it opens PurchaseActivity with LAYOUT_NAME, and the
        // saved layout stays "" and remove-ads stays false.
        a.findViewById<View>(R.id.btn_select).performClick()
        val next = shadowOf(a).nextStartedActivity
        assertEquals(PurchaseActivity::class.java.name, next.component?.className)
        assertEquals("L2", next.getStringExtra("LAYOUT_NAME"))
        assertEquals("", AppPreferences.getString(PrefKeys.KEY_USER_SELECTED_LAYOUT))
        assertFalse(AppPreferences.getBoolean(PrefKeys.KEY_REMOVE_ADS_PURCHASED))
    }

    @Test
    fun bootStartsTheSplashUnlessTurnedOff() {
        // With default preferences, boot starts SplashActivity with FLAG_ACTIVITY_NEW_TASK, which
        // Android requires when an activity is started from a non-activity context.
        BootReceiver().onReceive(app, Intent(Intent.ACTION_BOOT_COMPLETED))
        val started = shadowOf(app).nextStartedActivity
        assertEquals(SplashActivity::class.java.name, started.component?.className)
        assertTrue(started.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)
        // The first start was already taken off the queue above, so a null here means the second
        // boot started nothing.
        AppPreferences.put(PrefKeys.KEY_SETTINGS_CANBOOTONSTARTUP, false)
        BootReceiver().onReceive(app, Intent(Intent.ACTION_BOOT_COMPLETED))
        assertNull(shadowOf(app).nextStartedActivity)
    }
}
