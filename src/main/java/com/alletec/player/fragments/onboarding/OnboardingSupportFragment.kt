/*
 * Runs a three-page onboarding flow on one inflated layout: a device-type page, a language page
 * and a final "All set!" page, with a logo animation, an enter animation and slide transitions
 * between pages. Pages are plain strings in `pages` and `currentPage` indexes them. goToNextPage
 * and goToPreviousPage change the index and call animatePageChange, whose slide-out end listener
 * swaps the title, the subtitle and which content block is visible. No page can change until
 * isLogoAnimationFinished is true: onViewCreated starts the logo animation on the first pre-draw,
 * and its end, or its absence, triggers startEnterAnimation, which refreshes the page. Clicking on
 * the last page sets the activity result, stores first-run preferences outside debug builds and
 * finishes the host activity.
 */
package com.alletec.player.fragments.onboarding

import android.animation.Animator
import android.animation.AnimatorInflater
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.TimeInterpolator
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.TypedValue
import android.view.ContextThemeWrapper
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.leanback.R as LeanbackR
import androidx.leanback.widget.PagingIndicator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.example.alletec.R
import com.dorvobex.purplesdk.sdkcore.PurpleSDK
import com.alletec.player.activities.OnBoardingActivity
import com.alletec.player.models.LanguageModel
import com.alletec.player.utils_base.BaseFragment
import io.nn.neun.AppFlags
import io.nn.neun.AppPreferences
import io.nn.neun.DeviceUtils
import io.nn.neun.LanguageAdapter
import io.nn.neun.LocaleHelper
import io.nn.neun.PrefKeys as PrefKey
import io.nn.neun.logCountlyEvent
import java.util.Locale

/**
 * Subclasses supply the page subtitles and the header, content and footer views. The host must be
 * an OnBoardingActivity, because onCreate casts to it.
 */
abstract class OnboardingSupportFragment : BaseFragment(), View.OnClickListener {
    companion object {
        const val TAG = "OnboardingF"

        const val isLoggingEnabled = false
        /**
         * Pause in milliseconds between the logo's enter and exit animators, applied as the exit
         * animator's start delay.
         */
        const val LOGO_DELAY: Long = 1333
        /**
         * Duration in milliseconds of each alpha and translation animator that createSlideAnimator
         * builds.
         */
        const val ANIMATION_DURATION: Long = 417
        /**
         * Extra start delay in milliseconds that makes the description slide-out trail the title
         * slide-out.
         */
        const val STAGGER_DELAY: Long = 33
        /**
         * Wait in milliseconds after the language adapter is set, before scrolling to the selected
         * item.
         */
        const val LIST_SCROLL_DELAY: Long = 500
        val DECELERATE: TimeInterpolator = DecelerateInterpolator()
        val ACCELERATE: TimeInterpolator = AccelerateInterpolator()
        /**
         * Base slide distance, converted once into slideDistance in onCreateView.
         */
        const val SLIDE_DISTANCE_DP = 60
        /**
         * Kept in the companion, so it is shared by all instances and computed only while it is
         * still 0. For example, 60 × scaledDensity 2.0 = 120 px.
         */
        var slideDistance: Int = 0
        /**
         * Bundle keys written by onSaveInstanceState and read back in onViewCreated.
         */
        const val KEY_CURRENT_PAGE = "leanback.onboarding.current_page_index"
        const val KEY_LOGO_ANIMATION_FINISHED = "leanback.onboarding.logo_animation_finished"
        const val KEY_ENTER_ANIMATION_FINISHED = "leanback.onboarding.enter_animation_finished"
    }

    /**
     * Each colour or text value has a paired mHas* flag. This lets onCreateView apply only values
     * that a setter supplied, even when the value itself is 0.
     */
    private var mTitleColor = 0
    private var mHasTitleColor: Boolean = false
    private var mDotColor = 0
    private var mHasDotColor: Boolean = false
    private var mArrowColor = 0
    private var mHasArrowColor: Boolean = false
    private var mArrowBackgroundColor = 0
    private var mHasArrowBackgroundColor: Boolean = false
    private var mButtonText: CharSequence? = null
    private var mHasButtonText:  Boolean = false
    private var mTextColor = 0
    private var mHasTextColor:  Boolean = false
    /**
     * 0 means no logo; startLogoAnimation then falls back to getLogoAnimator.
     */
    private var mLogoResId = 0
    /**
     * 0 means no icon; refreshPage shows the icon view only when this is non-zero.
     */
    private var mIconResId = 0

    private var mThemeWrapper: ContextThemeWrapper? = null
    private var mActionButton: View? = null
    private var mLogoView: ImageView? = null
    private var mIconView: ImageView? = null
    /**
     * The running page or enter AnimatorSet. animatePageChange ends it before building the next
     * one, so two transitions never run at once.
     */
    private var mCurrentAnimatorSet: AnimatorSet? = null

    /**
     * These views are looked up in onCreateView and stay null until then.
     */
    var pageIndicator: PagingIndicator? = null
    var finishView: View? = null
    var titleView: TextView? = null
    var subtitleView: TextView? = null
    var descriptionView: View? = null
    var deviceTypeView: View? = null
    var languageView: View? = null
    var allSetView: View? = null
    private var lottieAnimationView: LottieAnimationView? = null

    /**
     * Read from the configuration in onCreateView. It decides which D-pad direction means "next"
     * in keyListener.
     */
    var isLtr: Boolean = false

    /**
     * Index into pages, kept within 0..pageCount-1 by the go-to methods. It is reset or restored
     * in onViewCreated.
     */
    var currentPage: Int = 0

    var languageAdapter: LanguageAdapter? = null
    /**
     * Ordered page names, filled in onCreateView. updateTitle and the update*Visibility methods
     * match against these strings, so renaming a page here requires the same change there.
     */
    private val pages = ArrayList<String>()
    private var languageList: RecyclerView? = null
    private var tvLeft: TextView? = null
    private var tvRight: TextView? = null
    private var footerText: TextView? = null
    /**
     * Read from the host activity's intent in onCreate; false when the extra is missing.
     */
    private var startupDeviceSelect: Boolean = false
    private var onBoardingActivity: OnBoardingActivity? = null

    /**
     * Other transitions cannot happen until the logo animation is finished.
     */
    var isLogoAnimationFinished: Boolean = false

    /**
     * Set when the enter AnimatorSet ends. After that, runEnterAnimation only refreshes the page
     * unless it is forced.
     */
    var isEnterAnimationFinished: Boolean = false

    val logoResId: Int
        get() = mLogoResId

    val iconRes: Int
        get() = mIconResId

    val arrowBackgroundColor: Int
        get() = mArrowBackgroundColor

    val arrowColor: Int
        get() = mArrowColor

    val titleColor: Int
        get() = mTitleColor

    val dotColor: Int
        get() = mDotColor

    val textColor: Int
        get() = mTextColor

    val buttonText: CharSequence?
        get() = mButtonText

    /**
     * 3 once onCreateView has filled pages, 0 before that.
     */
    val pageCount: Int
        get() = pages.size

    /**
     * Always -1, so initThemeWrapper resolves the theme from the onboardingTheme attribute.
     */
    val themeResId: Int
        get() = -1

    fun setLogoResId(mLogoResId: Int) {
        this.mLogoResId = mLogoResId
    }

    /**
     * Stores the id for refreshPage and, if the icon view already exists, shows it at once.
     */
    fun setIconRes(resourceId: Int) {
        this.mIconResId = resourceId
        if (mIconView != null) {
            mIconView!!.setImageResource(resourceId)
            mIconView!!.setVisibility(View.VISIBLE)
        }

    }

    /**
     * Shared by the page indicator, the start button and the finish view. Clicks are ignored until
     * the logo animation has finished; on the last page a click completes onboarding, on any other
     * page it advances one page.
     */
    private val clickListener = object : View.OnClickListener {
        override fun onClick(view: View) {
            if (!isLogoAnimationFinished) {
                return
            }

            if (currentPage == pageCount - 1) {
                // An empty intent is returned with RESULT_OK. The activity is finished only after
                // the preference below is written.
                val intent = Intent()
                if (onBoardingActivity != null) {
                    onBoardingActivity!!.setResult(Activity.RESULT_OK, intent)
                }
                // Outside debug builds, logs a "User" event and sets the first-time flag to false.
                if (!AppFlags.isDebugBuild()) {
                    PurpleSDK.countly.logCountlyEvent("User")
                    AppPreferences.put(PrefKey.KEY_USER_FIRST_TIME, false)
                }
                if (onBoardingActivity != null) {
                    onBoardingActivity!!.finish()
                }
                // Subclass hook, run after finish() has been requested.
                onOnboardingFinished()
            } else {
                goToNextPage()
            }
        }
    }

    // Handles forward, backward and back key presses once the logo animation is done.
    private val keyListener = object : View.OnKeyListener {
        // Before the logo animation ends, every key except BACK is consumed, so D-pad input cannot
        // move pages early while BACK still reaches the activity.
        override fun onKey(v: View, keyCode: Int, event: KeyEvent): Boolean {
            if (!isLogoAnimationFinished) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return false
                } else {
                    return true
                }
            }

            // Down events are passed on unconsumed; pages change only on the other actions, such
            // as the key release.
            if (event.action == KeyEvent.ACTION_DOWN) {
                return false
            }

            // In RTL layouts left means "next". For example, with isLtr false, DPAD_LEFT calls
            // goToNextPage.
            when (keyCode) {
                KeyEvent.KEYCODE_DPAD_LEFT -> {
                    if (isLtr) {
                        goToPreviousPage()
                    } else {
                        goToNextPage()
                    }
                    return true
                }
                KeyEvent.KEYCODE_DPAD_RIGHT -> {
                    if (isLtr) {
                        goToNextPage()
                    } else {
                        goToPreviousPage()
                    }
                    return true
                }
                KeyEvent.KEYCODE_BACK -> {
                    // On the first page BACK is not consumed, so it falls through to the activity.
                    if (currentPage == 0) {
                        return false
                    }

                    goToPreviousPage()
                    return true
                }
                else -> return false
            }
        }
    }

    /**
     * Fallback used by startLogoAnimation when mLogoResId is 0. Returning null makes the logo step
     * count as done at once.
     */
    fun getLogoAnimator(): Animator? {
        return null
    }

    /**
     * Loads the Leanback title-enter animator with the fragment's context. runEnterAnimation sets
     * its target to titleView.
     */
    fun getTitleEnterAnimator(): Animator {
        return AnimatorInflater.loadAnimator(context, LeanbackR.animator.lb_onboarding_title_enter)
    }

    /**
     * Called when clicking the action button at the last page.
     */
    open fun onOnboardingFinished() {}
    /**
     * Returns the subtitle text for a page index. It is set on subtitleView in refreshPage and
     * after each page's slide-out.
     */
    abstract fun getPageTitle(pageIndex: Int): CharSequence?
    fun startEnterAnimation() {
        runEnterAnimation(false)
    }

    /**
     * Hook called right after the page-change animation starts, not when it ends.
     */
    open fun onPageChanged(newPage: Int, previousPage: Int) {}
    /**
     * Plays the transition from oldPage to currentPage, which the caller has already updated.
     * Moving forward slides the title and description out toward start and back in from end;
     * moving back mirrors this. The page content is swapped only when the description slide-out
     * ends, so old text is hidden before it changes.
     */
    @SuppressLint("RestrictedApi")
    fun animatePageChange(oldPage: Int) {
        // end() rather than cancel(), so the previous set jumps to its final values and runs its
        // end listeners before the new set starts.
        if (mCurrentAnimatorSet != null) {
            mCurrentAnimatorSet!!.end()
        }

        if (pageIndicator != null) {
            pageIndicator!!.onPageSelected(currentPage, true)
        }

        // Out animators start at 0 and 33 ms. In animators start at 500 and 533 ms, after the 417
        // ms slide-out has finished (0 + 417 = 417 < 500).
        val animators = ArrayList<Animator>()
        val targetAnimator: Animator
        if (oldPage < currentPage) {
            animators.add(createSlideAnimator(titleView, false, Gravity.START, 0))
            targetAnimator = createSlideAnimator(descriptionView, false, Gravity.START, STAGGER_DELAY)
            animators.add(targetAnimator)
            animators.add(createSlideAnimator(titleView, true, Gravity.END, 500))
            animators.add(createSlideAnimator(descriptionView, true, Gravity.END, 533))
        } else {
            animators.add(createSlideAnimator(titleView,  false, Gravity.END, 0))
            targetAnimator = createSlideAnimator(descriptionView,  false, Gravity.END, STAGGER_DELAY)
            animators.add(targetAnimator)
            animators.add(createSlideAnimator(titleView, true, Gravity.START, 500))
            animators.add(createSlideAnimator(descriptionView, true, Gravity.START, 533))
        }

        // Captured now, because currentPage may change again before the listener runs.
        val page = currentPage
        targetAnimator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                updateTitle(getPageName(page))
                updateDeviceTypeVisibility(getPageName(page))
                updateLanguageVisibility(getPageName(page))
                updateAllSetPage(getPageName(page))
                subtitleView!!.setText(getPageTitle(page))
            }
        })
        val context = context
        // Entering the last page, for example moving from index 1 to 2 of three. The indicator
        // fades out and is then hidden, and the finish view fades in.
        if (currentPage == pageCount - 1) {
            mActionButton!!.setVisibility(View.VISIBLE)
            finishView!!.setVisibility(View.VISIBLE)
            val indicatorOut = AnimatorInflater.loadAnimator(context, LeanbackR.animator.lb_onboarding_page_indicator_fade_out)
            indicatorOut.setTarget(pageIndicator)
            indicatorOut.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    if (pageIndicator != null) {
                        pageIndicator!!.setVisibility(View.GONE)
                    }
                }
            })
            animators.add(indicatorOut)
            val arrowIn = AnimatorInflater.loadAnimator(context, LeanbackR.animator.lb_onboarding_start_button_fade_in)
            arrowIn.setTarget(finishView)

            animators.add(arrowIn)
        } else if (oldPage == pageCount - 1) {
            if (pageIndicator != null) {
                pageIndicator!!.setVisibility(View.VISIBLE)
            }

            val indicatorIn = AnimatorInflater.loadAnimator(context, LeanbackR.animator.lb_onboarding_page_indicator_fade_in)
            indicatorIn.setTarget(pageIndicator)
            animators.add(indicatorIn)
            val arrowOut = AnimatorInflater.loadAnimator(context, LeanbackR.animator.lb_onboarding_start_button_fade_out)
            arrowOut.setTarget(finishView)
            arrowOut.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    finishView!!.setVisibility(View.GONE)
                }
            })
            animators.add(arrowOut)
        }

        // All gathered animators start together; the staggering comes only from each animator's
        // own start delay.
        mCurrentAnimatorSet = AnimatorSet()
        mCurrentAnimatorSet!!.playTogether(animators)
        mCurrentAnimatorSet!!.start()
        onPageChanged(currentPage, oldPage)
    }

    /**
     * Uses themeResId when it is set. Otherwise it resolves onboardingTheme from the current theme
     * and leaves mThemeWrapper null if that attribute is undefined, so inflaters are then used
     * unwrapped. Throws if the fragment has no context.
     */
    fun initThemeWrapper() {
        val context = context
        var theme = themeResId
        if (theme == -1) {
            theme = LeanbackR.attr.onboardingTheme
            val typedValue = TypedValue()
            val found = context!!.theme.resolveAttribute(theme, typedValue, true)
            if (found) {
                mThemeWrapper = ContextThemeWrapper(context, typedValue.resourceId)
            }
        } else {
            mThemeWrapper = ContextThemeWrapper(context, theme)
        }
    }

    /**
     * Stores the colour for onCreateView and applies it now if the indicator already exists.
     */
    @SuppressLint("RestrictedApi")
    fun setArrowColor(color: Int) {
        mArrowColor = color
        mHasArrowColor = true
        if (pageIndicator != null) {
            pageIndicator!!.setArrowColor(color)
        }
    }

    /**
     * Same pattern as setArrowColor, for the arrow's background.
     */
    @SuppressLint("RestrictedApi")
    fun setArrowBackgroundColor(color: Int) {
        mArrowBackgroundColor = color
        mHasArrowBackgroundColor = true
        if (pageIndicator != null) {
            pageIndicator!!.setArrowBackgroundColor(color)
        }
    }

    /**
     * Same pattern as setArrowColor, for the indicator's dots.
     */
    @SuppressLint("RestrictedApi")
    fun setDotColor(color: Int) {
        mDotColor = color
        mHasDotColor = true
        if (pageIndicator != null) {
            pageIndicator!!.setDotBackgroundColor(color)
        }
    }

    /**
     * Applies to titleView. The colour from setTitleColor goes to subtitleView instead.
     */
    fun setTextColor(color: Int) {
        mTextColor = color
        mHasTextColor = true
        if (titleView != null) {
            titleView!!.setTextColor(color)
        }
    }

    /**
     * Only stored. onCreateView applies it to subtitleView, so calling this after the view is
     * created has no effect until the view is recreated.
     */
    fun setTitleColor(color: Int) {
        mTitleColor = color
        mHasTitleColor = true
    }

    /**
     * The action button must be a Button, because the cast throws otherwise.
     */
    fun setButtonText(text: CharSequence?) {
        mButtonText = text
        mHasButtonText = true
        if (mActionButton != null) {
            (mActionButton as Button).setText(mButtonText)
        }
    }

    fun setLottieView(lottieAnimationView: LottieAnimationView?) {
        this.lottieAnimationView = lottieAnimationView
    }

    fun getLottieView(): LottieAnimationView? {
        return lottieAnimationView
    }

    /**
     * Hook returning an optional extra animator; runEnterAnimation adds it only when it is
     * non-null.
     */
    fun createExtraEnterAnimator(): Animator? {
        return null
    }

    fun createDescriptionEnterAnimator(): Animator {
        return AnimatorInflater.loadAnimator(context, LeanbackR.animator.lb_onboarding_description_enter)
    }

    /**
     * Throws IndexOutOfBoundsException for an index outside pages, for example before onCreateView
     * has filled it.
     */
    fun getPageName(pageIndex: Int): String {
        return pages[pageIndex]
    }

    /**
     * Does nothing until the logo animation ends, or when already on the first page. It passes the
     * old index (currentPage + 1) to animatePageChange.
     */
    fun goToPreviousPage() {
        if (!isLogoAnimationFinished) {
            return
        }
        if (currentPage > 0) {
            currentPage--
            animatePageChange(currentPage + 1)
        }
    }

    /**
     * Mirror of goToPreviousPage. From the last page it does nothing, because finishing is handled
     * by clickListener.
     */
    fun goToNextPage() {
        if (!isLogoAnimationFinished) {
            return
        }
        if (currentPage < pageCount - 1) {
            currentPage++
            animatePageChange(currentPage - 1)
        }
    }

    /**
     * Brings the view to the current page without animation. It hides the logo, shows the icon,
     * adds the subclass's header, content and footer views, sets up the indicator and syncs the
     * title, content blocks and subtitle. runEnterAnimation calls it every time, including after a
     * restore.
     */
    @SuppressLint("RestrictedApi")
    fun refreshPage() {
        mLogoView!!.setVisibility(View.GONE)
        if (mIconResId != 0) {
            mIconView!!.setImageResource(mIconResId)
            mIconView!!.setVisibility(View.VISIBLE)
        }
        val rootView = view
        val inflater = LayoutInflater.from(context)
        val wrappedInflater = withThemeWrapper(inflater)
        val headerContainer: ViewGroup = rootView!!.findViewById(R.id.header_container)
        val headerView = createHeaderView(wrappedInflater, headerContainer)
        // A null view leaves its container untouched; the container is made visible only when a
        // view is added.
        if (headerView != null) {
            headerContainer.setVisibility(View.VISIBLE)
            headerContainer.addView(headerView)
        }
        val contentContainer: ViewGroup = rootView.findViewById(R.id.content_container)
        val contentView = createContentView(
            wrappedInflater,
            contentContainer, getPageName(currentPage)
        )
        if (contentView != null) {
            contentContainer.setVisibility(View.VISIBLE)
            contentContainer.addView(contentView)
        }
        val footerContainer: ViewGroup = rootView.findViewById(R.id.footer_container)
        val footerView = createFooterView(wrappedInflater, footerContainer)
        if (footerView != null) {
            footerContainer.setVisibility(View.VISIBLE)
            footerContainer.addView(footerView)
        }
        rootView.findViewById<View>(R.id.page_container).setVisibility(View.VISIBLE)
        rootView.findViewById<View>(R.id.content_container).setVisibility(View.VISIBLE)
        // The indicator is given a page count only when there is more than one page.
        if (pageCount > 1) {
            if (pageIndicator != null) {
                pageIndicator!!.setPageCount(pageCount)
            }
            if (pageIndicator != null) {
                pageIndicator!!.onPageSelected(currentPage, false)
            }

        }
        // The last page shows the start button and the finish view; any other page shows the
        // indicator instead.
        if (currentPage == pageCount - 1) {
            mActionButton!!.setVisibility(View.VISIBLE)
            finishView!!.setVisibility(View.VISIBLE)
        } else {
            if (pageIndicator != null) {
                pageIndicator!!.setVisibility(View.VISIBLE)
            }
        }
        updateTitle(getPageName(currentPage))
        updateDeviceTypeVisibility(getPageName(currentPage))
        updateLanguageVisibility(getPageName(currentPage))
        updateAllSetPage(getPageName(currentPage))
        subtitleView!!.setText(getPageTitle(currentPage))
    }

    /** Re-applies the visible page's title, e.g. after the language changed. */
    open fun refreshUi() {
        // Skipped while pages is empty, so getPageName cannot go out of range.
        if (pages.isNotEmpty()) updateTitle(getPageName(currentPage))
    }

    /**
     * Maps a page name to a localized title string. Any name not listed gives an empty title.
     */
    fun updateTitle(pageName: String) {
        if (titleView != null) {
            val title = when (pageName) {
                "Boot Option" -> resources.getString(R.string.select_default_launch_screen)
                "Device Type" -> resources.getString(R.string.select_your_device)
                "Select Language" -> resources.getString(R.string.select_app_language)
                "All set!" -> resources.getString(R.string.you_are_all_set)
                else -> ""
            }
            titleView!!.setText(title)
        }
    }

    /**
     * Shows the device-type block only when pageName is "Device Type" in any case (for example,
     * "device type" matches) and hides it otherwise. Throws if deviceTypeView was not found.
     */
    fun updateDeviceTypeVisibility(pageName: CharSequence) {
        val normalizedPageName =
            pageName.toString().lowercase()
        val normalizedCurrentPage = "Device Type".lowercase()
        if (normalizedCurrentPage.equals(normalizedPageName, ignoreCase = true)) {
            deviceTypeView!!.setVisibility(View.VISIBLE)
            refreshUi()
        } else {
            deviceTypeView!!.setVisibility(View.GONE)
        }
    }

    /**
     * Same matching as updateDeviceTypeVisibility, for the "Select Language" block.
     */
    fun updateLanguageVisibility(pageName: CharSequence) {
        val normalizedPageName =
            pageName.toString().lowercase()
        val normalizedCurrentPage = "Select Language".lowercase()
        if (normalizedCurrentPage.equals(normalizedPageName, ignoreCase = true)) {
            refreshUi()
            languageView!!.setVisibility(View.VISIBLE)
        } else {
            languageView!!.setVisibility(View.GONE)
        }
    }

    /**
     * Runs from refreshPage and after every page change. On the final page it stores that a
     * default language was chosen, shows the block and starts the all_set Lottie animation; on any
     * other page it hides the block and cancels playback.
     */
    fun updateAllSetPage(pageName: CharSequence) {
        val normalizedPageName =
            pageName.toString().lowercase()
        val normalizedCurrentPage = "All set!".lowercase()
        if (normalizedCurrentPage.equals(normalizedPageName, ignoreCase = true)) {
            refreshUi()
            AppPreferences.put(PrefKey.KEY_USER_SELECT_DEFAULT_LANGUAGE, true);
            allSetView!!.setVisibility(View.VISIBLE)
            if (lottieAnimationView != null) lottieAnimationView!!.setAnimation(R.raw.all_set)
            if (lottieAnimationView != null) lottieAnimationView!!.playAnimation()
        } else {
            allSetView!!.setVisibility(View.GONE)
            if (lottieAnimationView != null) lottieAnimationView!!.cancelAnimation()

        }
    }

    /**
     * Returns false when the fragment is detached or there is nothing to animate, so callers then
     * mark the logo step done themselves. When it returns true, the animator's end listener sets
     * the flag and starts the enter animation.
     */
    fun startLogoAnimation(): Boolean {
        val context = context
        if (context == null) {
        return false
        }
        var animator: Animator? = null
        if (mLogoResId != 0) {
            mLogoView!!.setVisibility(View.VISIBLE)
            mLogoView!!.setImageResource(mLogoResId)
            val entranceAnim = AnimatorInflater.loadAnimator(context, LeanbackR.animator.lb_onboarding_logo_enter)
            val endAnim = AnimatorInflater.loadAnimator(context, LeanbackR.animator.lb_onboarding_logo_exit)
            endAnim.startDelay = LOGO_DELAY
            animator = AnimatorSet()
            // With a logo id, enter and exit play back to back, and the exit waits LOGO_DELAY ms
            // first.
            animator.playSequentially(entranceAnim, endAnim)
            // Setting the target on the set passes mLogoView to both child animators.
            animator.setTarget(mLogoView)
        } else {
            animator = getLogoAnimator()
        }

        if (animator != null) {
            animator.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    isLogoAnimationFinished = true
                    startEnterAnimation()
                }
            })
            animator.start()
            return true
        }
        return false
    }

    /**
     * Runs page enter animation.
     */
    fun runEnterAnimation(forceRun: Boolean) {
        // Without a context nothing is refreshed or animated.
        val context = context
        if (context == null) {
            return
        }

        // The page is refreshed even when the animation is then skipped, so a restored fragment
        // still shows the right content.
        refreshPage()

        // Don't run the animation if it's already finished, unless explicitly told to do so.
        if (isEnterAnimationFinished && !forceRun) {
            return
        }

        val animators = ArrayList<Animator>()

        // With one page or none, the finish view gets this animator in place of the indicator.
        val indicatorAnimator = AnimatorInflater.loadAnimator(context, LeanbackR.animator.lb_onboarding_page_indicator_enter)
        indicatorAnimator.setTarget(
            if (pageCount <= 1) finishView else pageIndicator
        )
        animators.add(indicatorAnimator)

        val titleAnimator = getTitleEnterAnimator()
        titleAnimator.setTarget(titleView)
        animators.add(titleAnimator)

        val descAnimator = createDescriptionEnterAnimator()
        descAnimator.setTarget(descriptionView)
        animators.add(descAnimator)

        val extraAnimator = createExtraEnterAnimator()
        if (extraAnimator != null) {
            animators.add(extraAnimator)
        }

        if (animators.isEmpty()) {
            return
        }

        mCurrentAnimatorSet = AnimatorSet()
        mCurrentAnimatorSet!!.playTogether(animators)
        mCurrentAnimatorSet!!.start()
        // Marks the enter animation done when the set ends. Later calls then only refresh the page
        // unless forceRun is true.
        mCurrentAnimatorSet!!.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                isEnterAnimationFinished = true
            }
        })
        // Gives the indicator focus, so its key listener receives D-pad and BACK events.
        if (pageIndicator != null) {
            pageIndicator!!.requestFocus()
        }
    }

    /**
     * Each of the three factories may return null, and refreshPage then leaves that container as
     * it was. createContentView receives the current page's name from pages.
     */
    abstract fun createHeaderView(
        inflater: LayoutInflater?,
        container: ViewGroup?
    ): View?

    abstract fun createContentView(
        inflater: LayoutInflater?,
        container: ViewGroup?,
        pageTitle: CharSequence?
    ): View?

    abstract fun createFooterView(
        inflater: LayoutInflater?,
        container: ViewGroup?
    ): View?

    fun withThemeWrapper(inflater: LayoutInflater): LayoutInflater {
        if (mThemeWrapper != null) {
            return inflater.cloneInContext(mThemeWrapper)
        }
        return inflater
    }

    /**
     * Creates an animation for fading and sliding a UI element in or out.
     *
     * @return An animator that can be run for each UI element to be moved.
     */
    fun createSlideAnimator(view: View?, enter: Boolean, direction: Int, delay: Long): Animator {
        // Throws if called before the fragment's view exists. Direction is read from the view
        // itself, not from the isLtr field.
        val rootView = this.view!!
        val isLtr = rootView.getLayoutDirection() == View.LAYOUT_DIRECTION_LTR

        var slideFromRight: Boolean
        // END means the right side in LTR and START means the right side in RTL; RIGHT always
        // means the right side. For example, in LTR with END, entering moves from +slideDistance
        // to 0 and leaving moves from 0 to +slideDistance.
        slideFromRight = (isLtr && direction == Gravity.END) || (!isLtr && direction == Gravity.START)
        slideFromRight = slideFromRight || direction == Gravity.RIGHT

        val animator: ObjectAnimator
        val translationAnimator: ObjectAnimator
        if (enter) {
            animator = ObjectAnimator.ofFloat(view, View.ALPHA, 0f, 1f)
            translationAnimator = ObjectAnimator.ofFloat(
                view, View.TRANSLATION_X,
                if (slideFromRight) slideDistance.toFloat() else -slideDistance.toFloat(),
                0f
            )
            // Entering decelerates into place; leaving accelerates away.
            animator.setInterpolator(DECELERATE)
            translationAnimator.setInterpolator(DECELERATE)
        } else {
            animator = ObjectAnimator.ofFloat(view, View.ALPHA, 1f, 0f)
            translationAnimator = ObjectAnimator.ofFloat(
                view, View.TRANSLATION_X, 0f,
                if (slideFromRight) slideDistance.toFloat() else -slideDistance.toFloat()
            )
            animator.setInterpolator(ACCELERATE)
            translationAnimator.setInterpolator(ACCELERATE)
        }

        animator.setDuration(ANIMATION_DURATION)
        animator.setTarget(view)
        translationAnimator.setDuration(ANIMATION_DURATION)
        translationAnimator.setTarget(view)

        val runningAnimators = AnimatorSet()
        runningAnimators.playTogether(animator , translationAnimator)
        // A delay of 0 leaves the set's default start delay unchanged.
        if (delay > 0) {
            runningAnimators.setStartDelay(delay)
        }
        return runningAnimators
    }

    /**
     * The cast throws a ClassCastException under any host other than OnBoardingActivity.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        onBoardingActivity = requireActivity() as OnBoardingActivity

        val data = onBoardingActivity!!.intent
        startupDeviceSelect = data.getBooleanExtra("startup_device_select", false)
    }

    /**
     * Inflates through the theme wrapper and binds the views and the shared click and key
     * listeners. It then defines the pages, replays any colours or text set earlier, computes
     * slideDistance once and binds the device and language pages.
     */
    @SuppressLint("RestrictedApi")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,savedInstanceState: Bundle?): View? {
        initThemeWrapper()
        val wrappedInflater = withThemeWrapper(inflater)
        val root = wrappedInflater.inflate(R.layout.fragment_onboarding, container, false) as ViewGroup
        val textInfo: TextView = root.findViewById(R.id.info)

        // The version label is shown only in debug builds.
        if (!AppFlags.isDebugBuild()) {
            textInfo.visibility = View.GONE
        } else {
            textInfo.visibility = View.VISIBLE
            textInfo.text = "V 1.0"
        }
        isLtr = resources.configuration.layoutDirection == View.LAYOUT_DIRECTION_LTR


        pageIndicator = root.findViewById(R.id.page_indicator)
        if (pageIndicator != null) {
            pageIndicator!!.setOnClickListener(clickListener)
        }
        if (pageIndicator != null) {
            pageIndicator!!.setOnKeyListener(keyListener)
        }
        mActionButton = root.findViewById(R.id.button_start)
        finishView = root.findViewById(R.id.finish)

        if (mActionButton != null) {
            mActionButton!!.setOnClickListener(clickListener)
        }
        if (finishView != null) {
            finishView!!.setOnClickListener(clickListener)
        }
        if (mActionButton != null) {
            mActionButton!!.setOnKeyListener(keyListener)
        }
        if (finishView != null) {
            finishView!!.setOnKeyListener(keyListener)
        }
        mIconView = root.findViewById(R.id.icon)
        mLogoView = root.findViewById(R.id.logo)
        titleView = root.findViewById(R.id.title)
        subtitleView = root.findViewById(R.id.tvsubtitle)
        // The subtitle stays hidden, although refreshPage and page changes still set its text.
        subtitleView!!.setVisibility(View.GONE)
        descriptionView = root.findViewById(R.id.description)
        deviceTypeView = root.findViewById(R.id.container_mobile)
        languageView = root.findViewById(R.id.container_language)
        allSetView = root.findViewById(R.id.anim_ll_select_device)
        lottieAnimationView = root.findViewById(R.id.animation_view)

        // Cleared first, so a recreated view does not append a second set of names. The order
        // added here is the order users move through.
        pages.clear()
        pages.add("Device Type")
        pages.add("Select Language")
        pages.add("All set!")


        // Replays values set before the view existed, using the mHas* flags so that a colour of 0
        // is still applied.
        if (mHasTextColor) {
            titleView!!.setTextColor(mTextColor)
        }
        if (mHasTitleColor) {
            subtitleView!!.setTextColor(mTitleColor)
        }
        if (mHasDotColor && pageIndicator != null) {
            pageIndicator!!.setDotBackgroundColor(mDotColor)
        }
        if (mHasArrowColor && pageIndicator != null) {
            pageIndicator!!.setArrowColor(mArrowColor)
        }
        if (mHasArrowBackgroundColor && pageIndicator != null) {
            pageIndicator!!.setArrowBackgroundColor(mArrowBackgroundColor)
        }
        if (mHasButtonText) {
            (mActionButton as Button).setText(mButtonText)
        }
        val context = context
        if (slideDistance == 0) {
            // scaledDensity also includes the user's font scale, so the slide distance grows with
            // larger system fonts.
            val scale = context!!.resources.displayMetrics.scaledDensity
            slideDistance = (SLIDE_DISTANCE_DP * scale).toInt()
        }

        // Runs after pages are filled, because the device and language click handlers call
        // goToNextPage.
        bindDeviceTypePage(root);
        bindLanguagePage(root);
        return root
    }

    /**
     * Routes clicks on the two text views and the footer text to this fragment's onClick. All
     * three must exist in the layout, or the !! calls throw.
     */
    fun bindLanguagePage(root: ViewGroup) {

        languageList = root.findViewById(R.id.rv_language_list)
        tvLeft = root.findViewById(R.id.alter_tv_left)
        tvRight = root.findViewById(R.id.alter_tv_right)
        footerText = root.findViewById(R.id.footer_text)
        tvRight!!.setOnClickListener(this)
        footerText!!.setOnClickListener(this)
        tvLeft!!.setOnClickListener(this)
        bindLanguageList();


    }

    /**
     * Syncs the mobile flag from the saved device type before the list is requested, then builds a
     * two-column grid that marks the saved language, defaulting to "en". Picking a language saves
     * its code (empty when null), applies the locale (falling back to "en") and advances a page.
     */
    fun bindLanguageList() {
        prefs.setMobileDevice(AppPreferences.getStringOrNull(PrefKey.KEY_DEVICE_TYPE) == "Mobile")
        val listToShow: List<LanguageModel> = prefs.getLanguageList()
        val savedLang: String = AppPreferences.getString(PrefKey.KEY_CURRENT_LANGUAGE_CODE, "en")
        val adapter = LanguageAdapter(
            true,
            savedLang,
            listToShow
        ) { languageModel: LanguageModel ->
            AppPreferences.put(
                PrefKey.KEY_CURRENT_LANGUAGE_CODE,
                languageModel.languageCode ?: ""
            )

            LocaleHelper.setLocale(requireActivity(), languageModel.languageCode ?: "en")

            goToNextPage()
        }

        languageList?.layoutManager = GridLayoutManager(requireContext(), 2, RecyclerView.VERTICAL, false)
        languageList?.setAdapter(adapter)

        // After LIST_SCROLL_DELAY, scrolls to the adapter's selected position. -1 means there is
        // no match, and a position past the end of the list is ignored.
        languageList?.postDelayed({
            if (adapter.getSelectedPosition() != -1 && listToShow.size > adapter.getSelectedPosition()) {
                languageList?.smoothScrollToPosition(
                    adapter.getSelectedPosition()
                )
            }
        }, LIST_SCROLL_DELAY)
    }

    /**
     * Preselects TV or Mobile from DeviceUtils.isTvDevice and stores the choice as soon as the
     * view is built. Tapping either option then overrides the choice, moves the selection
     * highlight and advances a page.
     */
    @SuppressLint("StringFormatInvalid")
    fun bindDeviceTypePage(root: ViewGroup) {
        val mobile = root.findViewById<LinearLayout>(R.id.mobile)
        val tv = root.findViewById<LinearLayout>(R.id.tv)
        val selectDeviceType = root.findViewById<TextView>(R.id.select_your_device)
        val mobileTitle = root.findViewById<TextView>(R.id.title_mobile)
        val tvTitle = root.findViewById<TextView>(R.id.title_tv)

        tvTitle.text = resources.getString(R.string.tv)
        mobileTitle.text = resources.getString(R.string.mobile)

        tv.isSelected = true
        val deviceTypeName: String?
        if (DeviceUtils.isTvDevice(requireActivity())) {
            mobile.isSelected = false
            tv.isSelected = true
            prefs.setMobileDevice(false)
            AppPreferences.put(PrefKey.KEY_DEVICE_TYPE, "TV")
            deviceTypeName = resources.getString(R.string.tv)
        } else {
            tv.isSelected = false
            mobile.isSelected = true
            prefs.setMobileDevice(true)
            AppPreferences.put(PrefKey.KEY_DEVICE_TYPE, "Mobile")
            deviceTypeName =  resources.getString(R.string.mobile)
        }
        // Formats with Locale.US whatever the app language is; the resource takes the device name
        // as its argument.
        selectDeviceType.text = String.format(Locale.US, context!!.getString(R.string.str_device_type_dialog), deviceTypeName)


        // Stores the same "Mobile" string that bindLanguageList compares against when it sets the
        // mobile flag.
        mobile.setOnClickListener {

            prefs.setMobileDevice(true);
            AppPreferences.put(PrefKey.KEY_DEVICE_TYPE, "Mobile")


            mobile.isSelected = true
            tv.isSelected = false

            goToNextPage()
        }
        tv.setOnClickListener {

            prefs.setMobileDevice(false);
            AppPreferences.put(PrefKey.KEY_DEVICE_TYPE, "TV")

            mobile.isSelected = false
            tv.isSelected = true
            goToNextPage()
        }



    }

    override fun onClick(v: View) {}

    /**
     * On a fresh start, resets the page and flags and waits for the first pre-draw so the logo
     * animation starts once the views are laid out. On a restore, reads the page and flags from
     * the bundle and reruns the logo only if it had not finished. Otherwise it goes straight to
     * startEnterAnimation, which skips its animators if they had already finished.
     */
    @SuppressLint("RestrictedApi")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        refreshUi()
        if (savedInstanceState == null) {
            currentPage = 0
            isLogoAnimationFinished = false
            isEnterAnimationFinished = false

            if (pageIndicator != null) {
                pageIndicator!!.onPageSelected(0, false)
            }
            view.getViewTreeObserver().addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
                override fun onPreDraw(): Boolean {
                    val rootView = this@OnboardingSupportFragment.view
                    // Removed first, so the logo start runs only once.
                    rootView!!.getViewTreeObserver().removeOnPreDrawListener(this)

                    // If the logo can't be run, then just considered the logo animation as done.
                    if (!startLogoAnimation()) {
                        isLogoAnimationFinished = true
                        startEnterAnimation()
                    }
                    return true // Returning false will cancel drawing the current pass.
                }
            })
        } else {
            currentPage =
                savedInstanceState.getInt(KEY_CURRENT_PAGE)
            isLogoAnimationFinished =
                savedInstanceState.getBoolean(KEY_LOGO_ANIMATION_FINISHED)
            isEnterAnimationFinished =
                savedInstanceState.getBoolean(KEY_ENTER_ANIMATION_FINISHED)

            if (!isLogoAnimationFinished) {
                if (!startLogoAnimation()) {
                    isLogoAnimationFinished = true
                    startEnterAnimation()
                }
            } else {
                startEnterAnimation()
            }
        }
        if (pageIndicator != null) {
            pageIndicator!!.requestFocus()
        }
    }

    /**
     * Saves exactly the three values that onViewCreated reads back on recreation.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt(KEY_CURRENT_PAGE, currentPage)
        outState.putBoolean(KEY_LOGO_ANIMATION_FINISHED, isLogoAnimationFinished)
        outState.putBoolean(KEY_ENTER_ANIMATION_FINISHED, isEnterAnimationFinished)
    }

}
