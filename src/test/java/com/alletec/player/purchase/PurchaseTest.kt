/*
 * Checks PurchaseActivity against billing state set through je0. Listings decide which plan cards
 * show and at what price. A reported purchase stores the ads unlock and the chosen layout, then
 * restarts at the splash screen. Each test resets je0 first, so no listing or purchase carries
 * over between tests. Analytics events are read from PurpleSDK.countly.pending after the activity
 * stops.
 */
package com.alletec.player.purchase

import android.content.Intent
import android.os.Looper
import android.view.View
import com.alletec.player.activities.*
import com.dorvobex.purplesdk.sdkcore.PurpleSDK
import com.example.alletec.R
import io.nn.neun.AppPreferences
import io.nn.neun.PrefKeys
import io.nn.neun.je0
import org.junit.Assert.*
import org.junit.*
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class PurchaseTest {
    @Before
    fun unpaid() = je0.testReset()

    private fun open(): ActivityController<PurchaseActivity> {
        // LAYOUT_NAME L2 is what gets saved as the user's layout once a purchase succeeds.
        val i = Intent(RuntimeEnvironment.getApplication(), PurchaseActivity::class.java).putExtra("LAYOUT_NAME", "L2")
        return Robolectric.buildActivity(PurchaseActivity::class.java, i).setup().also { idle() }
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * The cards are in six-month, yearly, lifetime order, which matches the order of the price ids
     * below.
     */
    private fun PurchaseActivity.cards() = listOf(R.id.ll_six_month, R.id.ll_yearly, R.id.ll_life_time).map { findViewById<View>(it) }

    @Test
    fun plansShowTheBillingPrices_hiddenWithoutListing() {
        // With no listing, all three cards are GONE.
        assertTrue(open().get().cards().all { it.visibility == View.GONE })
        je0.testListing("sixmonth", "€4.99"); je0.testListing("yearly", "€8.99"); je0.testListing("lifetime", "€19.99")
        val a = open().get()
        val prices = listOf(R.id.txt_six_month_price, R.id.txt_yearly_price, R.id.txt_life_time_price)
            .map { a.findViewById<android.widget.TextView>(it).text.toString() }
        assertEquals(listOf("€4.99", "€8.99", "€19.99"), prices)
        assertTrue(a.cards().all { it.visibility == View.VISIBLE })
        // Focusing a card scales it up to 1.05. One second of looper time lets the animation
        // finish.
        a.cards()[1].onFocusChangeListener.onFocusChange(a.cards()[1], true)
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))
        assertEquals(1.05f, a.cards()[1].scaleX, 0.001f)
    }

    @Test
    fun buyingWithoutPaymentUnlocksNothing_aReportedPurchaseStoresAndRestarts() {
        je0.testListing("yearly", "€8.99")
        val c = open()
        val a = c.get()
        // A card click by itself unlocks nothing and starts no screen until a purchase result
        // arrives.
        a.cards()[1].performClick(); idle()
        assertFalse(AppPreferences.getBoolean(PrefKeys.KEY_REMOVE_ADS_PURCHASED))
        assertNull(shadowOf(a).nextStartedActivity)

        je0.testPurchase("yearly", true); idle()
        assertTrue(AppPreferences.getBoolean(PrefKeys.KEY_REMOVE_ADS_PURCHASED))
        assertEquals("L2", AppPreferences.getString(PrefKeys.KEY_USER_SELECTED_LAYOUT))
        assertEquals("Plan Purchased Successfully", ShadowToast.getTextOfLatestToast())
        assertEquals(SplashActivity::class.java.name, shadowOf(a).nextStartedActivity.component?.className)
        assertTrue(a.isFinishing)
        // Stopping the activity puts the PURCHASE event in the pending queue, with plan and
        // product id both yearly.
        c.pause().stop()
        val event = PurpleSDK.countly.pending.last()
        assertEquals(listOf("PURCHASE", "true", "yearly", "yearly"), listOf(event["key"], event["completed"], event["plan"], event["product_id"]))
    }

    @Test
    fun restoreWithNothingOwnedSaysSo_billingErrorIsReported() {
        val c = open()
        val a = c.get()
        // With nothing owned, restore shows a toast, stores nothing and starts no screen.
        a.findViewById<View>(R.id.txt_restore_purchase).performClick(); idle()
        assertEquals(a.getString(R.string.no_purchase_history_found), ShadowToast.getTextOfLatestToast())
        assertFalse(AppPreferences.getBoolean(PrefKeys.KEY_REMOVE_ADS_PURCHASED))
        assertNull(shadowOf(a).nextStartedActivity)
        a.f(3, null)
        c.pause().stop()
        assertEquals("true", PurpleSDK.countly.pending.last()["billing_failed"])
    }
}
