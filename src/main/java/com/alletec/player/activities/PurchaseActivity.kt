/*
 * Shows three paid plans, lets the user buy one or restore an earlier purchase, and reports how
 * the attempt went. onCreate builds the views, creates a je0 instance with this activity as its
 * listener, and calls c0 on it. When that listener's g callback fires, three lookups fill in each
 * plan's price or hide its card. A card click starts M0 or y0 with that plan's id. The callback d
 * hands the product id to onPurchaseSuccess, which stores the purchase flag and the layout name
 * and then restarts at SplashActivity. The five analytics fields are written by these callbacks
 * and sent together from onStop.
 */
package com.alletec.player.activities

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import com.example.alletec.R
import com.dorvobex.purplesdk.sdkcore.PurpleSDK
import io.nn.neun.ABCLayoutUtils
import io.nn.neun.ActivityPurchaseBinding
import io.nn.neun.AppPreferences
import io.nn.neun.BaseActivity
import io.nn.neun.PrefKeys as PreferenceKeys
import io.nn.neun.PurchaseViewModel
import io.nn.neun.ScaleAnimator
import io.nn.neun.ViewExtensions
import io.nn.neun.alb
import io.nn.neun.dv9
import io.nn.neun.je0
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * The activity is its own click, focus and je0.p listener, so every callback arrives here and
 * works on the shared fields below.
 */
class PurchaseActivity : BaseActivity(), View.OnClickListener, je0.p,
    View.OnFocusChangeListener {

    /**
     * Assigned first in onCreate, before the je0 instance is created, so callbacks that touch
     * binding find it set.
     */
    private lateinit var binding: ActivityPurchaseBinding
    /**
     * Resolved lazily through Koin; its first use is in observeViewModel.
     */
    private val viewModel: PurchaseViewModel by viewModel()

    /**
     * Set to null in onDestroy after B0; every use below checks for null before calling through
     * it.
     */
    private var billingProcessor: je0? = null

    // Purchase analytics state, reported to Countly in onStop
    private var purchaseVerified: Boolean = false
    /**
     * Set only in onPurchaseSuccess, while purchaseVerified is set only by a non-empty restore
     * lookup; neither is ever reset, so once true they stay true for every later onStop of this
     * instance.
     */
    private var purchaseCompleted: Boolean = false
    /**
     * Set by f and cleared at each plan click, so it reflects whether the latest attempt failed.
     */
    private var billingFailed: Boolean = false
    /**
     * Holds the id of the last plan clicked; it stays "Default" if the user leaves without
     * clicking a plan.
     */
    private var selectedPlan: String = "Default"
    /**
     * Changed only in onPurchaseSuccess; a restore leaves it at "Default".
     */
    private var purchasedProductId: String = "Default"
    /**
     * Stays null when the extra is absent, and then neither success path writes
     * KEY_USER_SELECTED_LAYOUT.
     */
    private var layoutName: String? = null

    // ---------------------------------------------------------
    // Activity Lifecycle
    // ---------------------------------------------------------
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityPurchaseBinding.inflate(layoutInflater)
        // Set the root view of the binding to the content layout
        addContentViewWithLogo(binding.root)
        // Passing this as the last argument routes the f, b, g and d callbacks below to this
        // activity; c0 is called right after construction.
        billingProcessor = je0(this, "YOUR_PLAY_BILLING_LICENSE_KEY", this)
        billingProcessor!!.c0()
        // Layout name passed by the caller, saved after a purchase
        if (intent.hasExtra(EXTRA_LAYOUT_NAME)) {
            // getStringExtra can still return null if the extra was stored with a non-string
            // value.
            layoutName = intent.getStringExtra(EXTRA_LAYOUT_NAME)
        }
        // Apply the scaled text layout only when the settings ask for it
        if (settings.isCompactLayout()) {
            applyTextStyles()
        }

        setupViews()
        var title = resources.getString(R.string.choose_your_plan)
        setTitle(title)
        // Listeners are attached after the views are set up, and observeViewModel runs last so its
        // observers can use the je0 instance created above.
        bindClickListeners()
        observeViewModel()
    }

    override fun onDestroy() {
        if (billingProcessor != null) {
            // B0 is called before the field is cleared and before super.onDestroy, while the
            // activity is still alive.
            billingProcessor!!.B0()
            billingProcessor = null
        }
        super.onDestroy()
    }

    override fun f(errorCode: Int, error: Throwable?) {
        // Marks the failure for the onStop report; the next plan click clears it again.
        billingFailed = true
        hideLoading()
    }

    override fun b() {
        hideLoading()
    }

    /**
     * Starts three independent lookups, one per plan id. Each shows its card with the first
     * result's o value as the price, or hides the card on error or on a null or empty list. The
     * six-month and yearly lookups use V, the lifetime one uses Q.
     */
    override fun g() {
        hideLoading()

        if (billingProcessor != null)
        {
            billingProcessor!!.V("sixmonth", object :
                je0.r {
                override fun a(error: String?) {
                    binding.llSixMonth.visibility = View.GONE
                    hideLoading()
                }

                override fun b(skuList: List<alb>?) {
                    val isEmpty = skuList.isNullOrEmpty()
                    if (!isEmpty)
                    {
                        binding.llSixMonth.visibility = View.VISIBLE
                        // Only the first entry is read; with two entries in the list, the second
                        // is ignored.
                        binding.txtSixMonthPrice.text = skuList!![0].o
                    }
                    else
                    {
                        binding.llSixMonth.visibility = View.GONE
                    }
                    hideLoading()
                }
            })
        }
        if (billingProcessor != null)
        {
            billingProcessor!!.V("yearly", object :
                je0.r {
                override fun a(error: String?) {
                    binding.llYearly.visibility = View.GONE
                    hideLoading()
                }

                override fun b(skuList: List<alb>?) {
                    val isEmpty = skuList.isNullOrEmpty()
                    if (!isEmpty)
                    {
                        binding.llYearly.visibility = View.VISIBLE
                        binding.txtYearlyPrice.text = skuList!![0].o
                    }
                    else
                    {
                        binding.llYearly.visibility = View.GONE
                    }
                    hideLoading()
                }
            })
        }

        if (billingProcessor != null)
        {
            billingProcessor!!.Q("lifetime", object :
                je0.r {
                override fun a(error: String?) {
                    // This pair of callbacks leaves the loading view as it is, unlike the two
                    // lookups above.
                    binding.llLifeTime.visibility = View.GONE
                }

                override fun b(skuList: List<alb>?) {
                    val isEmpty = skuList.isNullOrEmpty()
                    if (!isEmpty)
                    {
                        binding.llLifeTime.visibility = View.VISIBLE
                        binding.txtLifeTimePrice.text = skuList!![0].o
                    }
                    else
                    {
                        binding.llLifeTime.visibility = View.GONE
                    }
                }
            })
        }
    }

    override fun d(productId: String, purchaseInfo: dv9?) {
        // runOnUiThread runs the block at once when already on the main thread, and otherwise
        // queues it there, so the toast and preference writes happen on the main thread.
        runOnUiThread { onPurchaseSuccess(productId) }
    }

    private fun onPurchaseSuccess(productId: String) {
        purchaseCompleted = true
        purchasedProductId = productId
        Toast.makeText(this, "Plan Purchased Successfully", Toast.LENGTH_SHORT).show()
        // This flag is the same one a successful restore writes.
        AppPreferences.setValue(PreferenceKeys.KEY_REMOVE_ADS_PURCHASED, true)

        // Keep the selected layout for the next start
        if (ABCLayoutUtils.isEnabled()) {
            val selectedLayout = layoutName
            if (selectedLayout != null) {
                AppPreferences.setValue(PreferenceKeys.KEY_USER_SELECTED_LAYOUT, selectedLayout)
            }
        }

        // Posting lets the toast start and the current call return before navigateToSplash closes
        // this task's activities.
        Handler(Looper.getMainLooper()).post { navigateToSplash() }
    }

    override fun onFocusChange(v: View?, hasFocus: Boolean) {
        // A null view gives a null id, which is not in the list, so v is non-null inside. Only the
        // three plan cards and the restore text react: 1.05 on both axes when focused, 1.0 when
        // focus leaves. All other views are ignored.
        if (v?.id in listOf(R.id.ll_six_month, R.id.ll_yearly, R.id.ll_life_time, R.id.txt_restore_purchase)) {
            if (hasFocus) {
                ScaleAnimator.scaleX(v, 1.05f)
                ScaleAnimator.scaleY(v, 1.05f)
            } else {
                ScaleAnimator.scaleX(v, 1.0f)
                ScaleAnimator.scaleY(v, 1.0f)
            }
        }
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.ll_six_month -> {
                // Each plan click clears billingFailed and records selectedPlan before starting
                // the purchase, so a later f callback is attributed to this plan.
                billingFailed = false
                selectedPlan = "sixmonth"
                if (billingProcessor != null) {
                    billingProcessor!!.M0(this, "sixmonth")
                }
            }

            R.id.ll_yearly -> {
                billingFailed = false
                selectedPlan = "yearly"
                if (billingProcessor != null) {
                    billingProcessor!!.M0(this, "yearly")
                }
            }

            R.id.ll_life_time -> {
                billingFailed = false
                selectedPlan = "lifetime"
                if (billingProcessor != null) {
                    // The lifetime plan goes through y0, while both timed plans go through M0.
                    billingProcessor!!.y0(this, "lifetime")
                }
            }

            R.id.txt_restore_purchase -> {
                // Restore Purchase logic
                if (billingProcessor != null)
                {
                    // Work happens in the b callback of u0. If s0 and t0 both return empty lists,
                    // a toast reports no history and the callback ends. Otherwise, when t0 has
                    // entries, its first id is looked up with V. For example, if s0 returns null,
                    // the history check is skipped, and an empty t0 then ends the callback with no
                    // message.
                    billingProcessor!!.u0(object : je0.q {
                        override fun a() {
                        }

                        override fun b() {
                            if (billingProcessor != null)
                            {
                                val historyskuList = billingProcessor!!.s0()
                                if (historyskuList != null && billingProcessor != null && historyskuList.isEmpty())
                                {
                                    val subscriptionList = billingProcessor?.t0()
                                    if (subscriptionList != null && subscriptionList.isEmpty())
                                    {
                                        Toast.makeText(
                                            this@PurchaseActivity,
                                            resources.getString(R.string.no_purchase_history_found),
                                            Toast.LENGTH_SHORT
                                        ).show()
                                        // This returns only from the b callback, not from onClick.
                                        return
                                    }
                                }
                            }

                            if (billingProcessor != null && !billingProcessor!!.t0().isNullOrEmpty()) {
                                if (billingProcessor != null) {
                                    // t0 is called again here, and get(0) relies on it still
                                    // returning the non-empty list checked just above.
                                    billingProcessor!!.V(billingProcessor?.t0()?.get(0), object :
                                        je0.r {
                                        override fun a(error: String?) {
                                        }

                                        override fun b(skuList: List<alb>?) {
                                            if (!skuList.isNullOrEmpty()) {
                                                // A non-empty lookup result is the only thing that
                                                // marks the restore as verified; an error in a
                                                // leaves every field unchanged.
                                                purchaseVerified = true
                                                Toast.makeText(
                                                    this@PurchaseActivity,
                                                    resources.getString(R.string.purchase_restored_successfully),
                                                    Toast.LENGTH_SHORT
                                                ).show()
                                                AppPreferences.setValue(PreferenceKeys.KEY_REMOVE_ADS_PURCHASED, true)

                                                // Keep the selected layout for the next start
                                                if (ABCLayoutUtils.isLayoutSaveEnabled()) {
                                                    val selectedLayout = layoutName
                                                    if (selectedLayout != null) {
                                                        AppPreferences.setValue(PreferenceKeys.KEY_USER_SELECTED_LAYOUT, selectedLayout)
                                                    }
                                                }

                                                Handler(Looper.getMainLooper()).post { navigateToSplash() }
                                            }
                                        }
                                    })
                                }
                            }
                        }
                    })
                }
            }
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Key events are passed on unchanged
        return super.onKeyDown(keyCode, event)
    }

    override fun onStop() {
        super.onStop()
        // Runs on every stop, including when the user only switches away, so one instance can
        // report the same values several times.
        PurpleSDK.getCountly().recordPurchaseAttempt(
            purchaseVerified,
            purchaseCompleted,
            billingFailed,
            selectedPlan,
            purchasedProductId
        )
    }

    // ---------------------------------------------------------
    // Navigation
    // ---------------------------------------------------------
    private fun navigateToSplash() {
        // finishAffinity closes this activity and those below it in the same task, so Back cannot
        // return to the purchase screen.
        startActivity(Intent(this, SplashActivity::class.java))
        finishAffinity()
    }

    // ---------------------------------------------------------
    // UI Setup
    // ---------------------------------------------------------
    private fun bindClickListeners() = with(binding) {
        // The same four views get both listeners; any view added to these lists must also be added
        // to the when branches in onClick and the id list in onFocusChange.
        llSixMonth.setOnClickListener(this@PurchaseActivity)
        llYearly.setOnClickListener(this@PurchaseActivity)
        llLifeTime.setOnClickListener(this@PurchaseActivity)
        txtRestorePurchase.setOnClickListener(this@PurchaseActivity)
            llSixMonth.onFocusChangeListener = this@PurchaseActivity
            llYearly.onFocusChangeListener = this@PurchaseActivity
            llLifeTime.onFocusChangeListener = this@PurchaseActivity
            txtRestorePurchase.onFocusChangeListener = this@PurchaseActivity

    }

    /**
     * Resizes the plan texts, prices and buttons for the scaled layout.
     */
    private fun applyTextStyles() = with(binding) {
        // Plan names
        ViewExtensions.setScaledTextSize(txtSixMonth, 13)
        ViewExtensions.setScaledTextSize(txtYearly, 13)
        ViewExtensions.setScaledTextSize(txtLifeTime, 13)

        // Plan prices
        ViewExtensions.setScaledTextSize(txtSixMonthPrice, 25)
        ViewExtensions.setScaledTextSize(txtYearlyPrice, 25)
        ViewExtensions.setScaledTextSize(txtLifeTimePrice, 25)

        // Restore purchase button
        (txtRestorePurchase.layoutParams as ViewGroup.MarginLayoutParams).apply {
            // The cast throws ClassCastException if the parent does not supply MarginLayoutParams.
            // Fields are changed in place without reassigning layoutParams; this runs from
            // onCreate, before the first layout pass reads them.
            bottomMargin = ViewExtensions.scaledHeight(25)
            width = ViewExtensions.scaledWidth(350)
            height = ViewExtensions.scaledHeight(80)
        }
        // The plain textSize setter takes sp and is not scaled, unlike the plan texts set through
        // ViewExtensions above.
        txtRestorePurchase.textSize = 13f

        // Smaller buttons
        (txtSmallButton1.layoutParams as ViewGroup.MarginLayoutParams).apply {
            // The three small buttons share one size: scaled width 250, height 70 and a bottom
            // margin of 25.
            bottomMargin = ViewExtensions.scaledHeight(25)
            width = ViewExtensions.scaledWidth(250)
            height = ViewExtensions.scaledHeight(70)
        }
        txtSmallButton1.textSize = 12f

        (txtSmallButton2.layoutParams as ViewGroup.MarginLayoutParams).apply {
            bottomMargin = ViewExtensions.scaledHeight(25)
            width = ViewExtensions.scaledWidth(250)
            height = ViewExtensions.scaledHeight(70)
        }
        txtSmallButton2.textSize = 12f

        (txtSmallButton3.layoutParams as ViewGroup.MarginLayoutParams).apply {
            bottomMargin = ViewExtensions.scaledHeight(25)
            width = ViewExtensions.scaledWidth(250)
            height = ViewExtensions.scaledHeight(70)
        }
        txtSmallButton3.textSize = 12f

        // Plan feature lines
        ViewExtensions.scaleTextSize(txtSixMonth1)
        // The feature lines get no explicit size; each keeps its layout size and passes it through
        // scaleTextSize.
        ViewExtensions.scaleTextSize(txtSixMonth2)
        ViewExtensions.scaleTextSize(txtSixMonth3)
        ViewExtensions.scaleTextSize(txtSixMonth4)
        ViewExtensions.scaleTextSize(txtSixMonth5)
        ViewExtensions.scaleTextSize(txtYearly1)
        ViewExtensions.scaleTextSize(txtYearly2)
        ViewExtensions.scaleTextSize(txtYearly3)
        ViewExtensions.scaleTextSize(txtYearly4)
        ViewExtensions.scaleTextSize(txtYearly5)
        ViewExtensions.scaleTextSize(txtLifeTime1)
        ViewExtensions.scaleTextSize(txtLifeTime2)
        ViewExtensions.scaleTextSize(txtLifeTime3)
        ViewExtensions.scaleTextSize(txtLifeTime4)
        ViewExtensions.scaleTextSize(txtLifeTime5)
    }

    // ---------------------------------------------------------
    // Observe view model
    // ---------------------------------------------------------
    private fun observeViewModel() {
        // Observing ties the subscription to this activity's lifecycle, and values are dropped
        // unread.
        viewModel.getStatusMessage().observe(this) {
            // The value needs no handling on this screen
        }

        // Repeats the restore click's checks, but with a literal toast text. When t0 has entries,
        // the lookup callbacks do nothing with the result, so no flag is stored, purchaseVerified
        // stays as it was, and no navigation happens.
        viewModel.getRestorePurchaseEvent().observe(this) {
            // Reload owned purchases and look up the first owned subscription
            if (billingProcessor != null)
            {
                billingProcessor!!.u0(object : je0.q {
                    override fun a() {
                    }

                    override fun b() {
                        if (billingProcessor != null)
                        {
                            val historyskuList = billingProcessor!!.s0()
                            if (historyskuList != null && billingProcessor != null && historyskuList.isEmpty())
                            {
                                val subscriptionList = billingProcessor?.t0()
                                if (subscriptionList != null && subscriptionList.isEmpty())
                                {
                                    Toast.makeText(
                                        this@PurchaseActivity,
                                        "No Purchase History Found!",
                                        Toast.LENGTH_SHORT
                                    ).show()
                                    // Ends only the b callback; the observer itself has already
                                    // returned.
                                    return
                                }
                            }
                        }

                        if (billingProcessor != null && !billingProcessor!!.t0().isNullOrEmpty()) {
                            if (billingProcessor != null) {
                                billingProcessor!!.V(billingProcessor?.t0()?.get(0), object :
                                    je0.r {
                                    override fun a(error: String?) {
                                    }

                                    override fun b(skuList: List<alb>?) {
                                        if (skuList.isNullOrEmpty())
                                            return
                                    }
                                })
                            }
                        }
                    }
                })
            }
        }
    }

    companion object {
        /**
         * Intent extra key under which callers pass the layout name read in onCreate.
         */
        const val EXTRA_LAYOUT_NAME = "LAYOUT_NAME"
    }

}
