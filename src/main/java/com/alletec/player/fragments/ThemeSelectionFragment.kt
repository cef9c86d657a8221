/*
 * Shows the theme previews found in the app's "themes" asset folder in a swiping ViewPager2, with
 * a row of indicator dots, and lets the user pick one. onViewCreated builds the adapter, the
 * carousel and the click listeners. It also registers a page callback that keeps the adapter's
 * selection and the dots in step with the current page. Picking the first theme, or any theme once
 * the remove-ads purchase flag is true, stores it; any other theme opens the purchase flow. The
 * public page and focus methods let the host send D-pad keys into the carousel.
 */
package com.alletec.player.fragments

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.animation.DecelerateInterpolator
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.core.os.bundleOf
import androidx.viewpager2.widget.ViewPager2
import com.example.alletec.R
import com.alletec.player.utils_base.BaseFragment
import io.nn.neun.AppPreferences
import io.nn.neun.ConfirmDialog
import io.nn.neun.FragmentThemeSelectionBinding
import io.nn.neun.OnThemeSelectedListener
import io.nn.neun.PrefKeys
import io.nn.neun.ThemeAdapter
import io.nn.neun.isUserLayoutSelection as isLayoutSelectionEnabled
import io.nn.neun.launchPurchaseActivity
import io.nn.neun.restartApplication
import io.nn.neun.setupCarousel

class ThemeSelectionFragment : BaseFragment() {

    /**
     * Set only when the hosting context implements OnThemeSelectedListener; otherwise it stays
     * null and picks made outside settings are not reported.
     */
    private var listener: OnThemeSelectedListener? = null
    private var mActivity: Activity? = null
    /**
     * dotCount and dots are filled by setupDots with one dot per theme; the page callback indexes
     * dots by page position.
     */
    private var dotCount = 0
    lateinit var dots: Array<ImageView?>
    private var adapter: ThemeAdapter? = null
    /**
     * Read on first use from the arguments that create sets; requireArguments throws if the
     * fragment has no arguments bundle.
     */
    private val fromSetting by lazy { requireArguments().getBoolean("fromSetting") }
    private lateinit var binding: FragmentThemeSelectionBinding

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is OnThemeSelectedListener) {
            listener = context
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentThemeSelectionBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mActivity = requireActivity()
        // The keep-screen-on flag is added here and is not cleared anywhere in this class.
        activity?.window?.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        if (!prefs.showNavigationArrows) {
            binding.imgNext.visibility = View.GONE
            binding.imgPrevious.visibility = View.GONE
        }

        // onSelectClick maps the current page index back to a file name through this same array.
        val listThemes = context?.assets?.list("themes")
        adapter = context?.let { ThemeAdapter(it, listThemes) }
        binding.viewpager.adapter = adapter
        if (prefs.showNavigationArrows) {
            binding.viewpager.setupCarousel(30, 30, 10)

        } else {
            binding.viewpager.setupCarousel(50, 50, 10)
        }

        // Posted to the view's message queue so that the focus request runs after the current
        // pass, once the button is attached.
        binding.btnSelect.post { requestInitialFocus() }
        binding.btnSelect.setOnClickListener { onSelectClick(listThemes, it) }
        binding.imgNext.setOnClickListener { onNextClick(it) }
        binding.imgPrevious.setOnClickListener { onPreviousClick(it) }

        binding.viewpager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                // Moves the adapter's selection to the new page and rebinds every item.
                adapter?.selectPosition(position)
                adapter?.notifyDataSetChanged()
                // Clears every dot, then highlights and scales up the dot for the new page.
                for (i in 0 until dotCount) {
                    dots[i]?.setImageResource(R.drawable.dot_unselected)
                }
                dots[position]?.setImageResource(R.drawable.dot_selected)
                val anim: Animation = AlphaAnimation(0.0f, 1.0f)
                anim.interpolator = DecelerateInterpolator()
                anim.duration = 1000
                val up = AnimationUtils.loadAnimation(context, R.anim.scale_up)
                dots[position]?.startAnimation(up)
            }
        })

        // adapter is null only when context was null in the lines above.
        setupDots(adapter!!)
    }

    private fun onSelectClick(listThemes: Array<out String>?, view: View) {
        val currentItem = binding.viewpager.currentItem
        // The file extension is dropped, so "L3.png" gives "L3". A name without a dot stays whole.
        // A null list gives null, which the branches below turn into "L1".
        val themeName = listThemes?.get(currentItem)?.substringBeforeLast('.')

        // Page 0 is always free. Comparing with true treats a null preference the same as not
        // purchased.
        if (currentItem == 0 || AppPreferences.getBoolean(PrefKeys.KEY_REMOVE_ADS_PURCHASED) == true) {
            // When opened from settings, nothing is saved until the dialog is confirmed, and then
            // the application restarts.
            if (fromSetting) {
                activity?.let { context ->
                    ConfirmDialog.Builder()
                        .setTitle(resources.getString(R.string.change_theme))
                        .setMessage(getString(R.string.change_theme_message))
                        .setPositiveButton(resources.getString(R.string.confirm)) {
                            prefs.selectedLayout = themeName ?: "L1"
                            // prefs.selectedLayout is set either way, but it is copied into
                            // AppPreferences only when isLayoutSelectionEnabled returns true.
                            if (isLayoutSelectionEnabled()) {
                                AppPreferences.put(
                                    PrefKeys.KEY_USER_SELECTED_LAYOUT,
                                    prefs.selectedLayout
                                )
                            }
                            activity?.restartApplication(true)
                        }
                        .setNegativeButton(resources.getString(R.string.cancel)) {}
                        .show(context)
                }
            } else {
                // Outside settings, nothing is saved and the listener is not called when layout
                // selection is disabled.
                if (isLayoutSelectionEnabled()) {
                    prefs.selectedLayout = themeName ?: "L1"
                    AppPreferences.put(
                        PrefKeys.KEY_USER_SELECTED_LAYOUT,
                        prefs.selectedLayout
                    )
                    listener?.onThemeSelected(prefs.selectedLayout)
                }
            }
        } else {

            // The purchase flow receives the chosen layout name in the "LAYOUT_NAME" extra.
            val layoutName = themeName ?: "L1"
            activity?.apply {
                launchPurchaseActivity {
                    putExtra("LAYOUT_NAME", layoutName)
                }
            }
        }
    }

    private fun onNextClick(view: View) {
        goToNextPage()
    }

    private fun onPreviousClick(view: View) {
        goToPreviousPage()
    }

    /**
     * Returning true consumes every touch event, so down, move and up each set the same page
     * again.
     */
    private fun onDotTouch(i: Int, view: View, event: MotionEvent): Boolean {
        binding.viewpager.setCurrentItem(i)
        return true
    }

    private fun requestInitialFocus() {

        binding.btnSelect.requestFocus()
    }

    /**
     * True while either the select button or the pager holds focus.
     */
    fun hasContentFocus() = binding.btnSelect.hasFocus() || binding.viewpager.hasFocus()

    fun goToNextPage(): Boolean {
        val currentItem = binding.viewpager.currentItem
        // With 4 themes, page 2 moves to 3 and returns true, while page 3 returns false. A null
        // theme list counts as size 0, so the pager never advances.
        val adapterSize = adapter?.themes?.size ?: 0
        return if (currentItem < adapterSize - 1) {
            binding.viewpager.currentItem = binding.viewpager.currentItem + 1
            true
        } else {
            false
        }
    }

    fun goToPreviousPage(): Boolean {
        return if (binding.viewpager.currentItem > 0) {
            binding.viewpager.currentItem = binding.viewpager.currentItem - 1
            true
        } else {
            false
        }
    }

    /**
     * Moves focus only from the select button to the pager. It returns false otherwise, so the
     * caller can handle the key itself.
     */
    fun moveFocusToPager(): Boolean {
        return if (binding.btnSelect.hasFocus()) {
            binding.viewpager.requestFocus()
            true
        } else {
            false
        }
    }

    /**
     * Aliases that map the host's focus and D-pad calls onto the methods above; each one returns
     * the same result.
     */
    fun hasListFocus() = hasContentFocus()
    fun hasFocusInside() = hasContentFocus()
    fun handleDpadUp() = moveFocusToPager()
    fun handleDpadLeft() = goToPreviousPage()
    fun moveFocusLeft() = goToPreviousPage()
    fun handleDpadRight() = goToNextPage()
    fun moveFocusRight() = goToNextPage()

    private fun setupDots(adapter: ThemeAdapter) {
        // One unselected dot for each theme, each with a 10-pixel margin on the left and right.
        dotCount = adapter.themes?.size ?: 0
        dots = arrayOfNulls(dotCount)
        for (i in 0 until dotCount) {
            dots[i] = ImageView(context)
            dots[i]?.setImageResource(R.drawable.dot_unselected)
            val params =
                LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                )
            params.setMargins(10, 0, 10, 0)
            dots[i]?.setOnTouchListener { v, event -> onDotTouch(i, v, event) }
            binding.layoutDots.addView(dots[i], params)
        }
        // Highlights the first dot to match the pager's starting page 0.
        dots[0]?.setImageResource(R.drawable.dot_selected)
    }

    companion object {

        /**
         * newInstance and create both default fromSetting to true, so callers outside settings
         * must pass false.
         */
        @JvmStatic
        fun newInstance(fromSetting: Boolean = true) = create(fromSetting)

        @JvmStatic
        fun create(fromSetting: Boolean = true): ThemeSelectionFragment {
            val fragment = ThemeSelectionFragment()
            fragment.arguments = bundleOf(
                "fromSetting" to fromSetting
            )
            return fragment
        }
    }
}
