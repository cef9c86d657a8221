/*
 * Layout sizes are written for a 960 x 540 landscape TV grid and scaled to the real screen through
 * two ratios: the longer side over 960 and the shorter side over 540. Because the ratios are
 * getters over the system display metrics, they are recomputed on every call and never cached.
 * Most functions here are aliases over scaleWidth, scaleHeight and setTextSizeScaled. Kotlin code
 * calls them as extensions, and Java code calls the ScaleAnimator and ViewExtensions objects,
 * whose @JvmStatic members reach the same functions.
 */
package io.nn.neun

import android.content.res.Resources
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.text.method.LinkMovementMethod
import android.util.TypedValue
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.Guideline
import androidx.leanback.widget.BaseGridView
import com.alletec.player.customviews.SkyRoundCornerLayout
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

// Sizes in the code are for a 960 x 540 dp landscape TV screen; they are scaled to this screen.
private val metrics get() = Resources.getSystem().displayMetrics
/**
 * Taking max and min makes the ratios independent of orientation: both 1920 x 1080 and 1080 x 1920
 * pixels give 1920 / 960 = 2.0 here.
 */
private val widthRatio get() = max(metrics.widthPixels, metrics.heightPixels) / 960f
/**
 * On a 1280 x 720 screen this is 720 / 540 ≈ 1.333, the same as the width ratio, and the two
 * differ only when the aspect is not 16:9.
 */
private val heightRatio get() = min(metrics.widthPixels, metrics.heightPixels) / 540f

/**
 * Rounds to the nearest pixel: 15 at ratio 1.333 gives 20.
 */
fun scaleWidth(value: Int): Int = (value * widthRatio).roundToInt()
fun scaleHeight(value: Int): Int = (value * heightRatio).roundToInt()
/**
 * The size is set in raw pixels using the smaller ratio, so the user's font-scale setting has no
 * effect: 12 at ratio 2.0 becomes 24 px.
 */
fun setTextSizeScaled(view: TextView, sp: Int) = view.setTextSize(TypedValue.COMPLEX_UNIT_PX, sp * min(widthRatio, heightRatio))

val Int.scaledWidth: Int get() = scaleWidth(this)
val Int.scaledHeight: Int get() = scaleHeight(this)
fun Int.toScaledWidth(): Int = scaleWidth(this)
fun Int.toScaledHeight(): Int = scaleHeight(this)
/**
 * Uses the height ratio, the same as toScaledHeight.
 */
fun Int.toScaledPx(): Int = scaleHeight(this)
/**
 * Uses only the display density, not the screen ratios: 10 at density 2.0 gives 20 px.
 */
fun Int.dpToPx(): Int = (this * metrics.density).roundToInt()

fun TextView.setScaledTextSize(sp: Int) = setTextSizeScaled(this, sp)
fun TextView.setTextSizeSp(sp: Int) = setTextSizeScaled(this, sp)
fun TextView.applyTextSize(sp: Int) = setTextSizeScaled(this, sp)
/**
 * The max width is scaled by the width ratio, as for view widths.
 */
fun TextView.setMaxWidthDp(dp: Int) { maxWidth = dp.scaledWidth }

/**
 * The existing layout params are changed and then assigned back, and that assignment is what makes
 * the view lay out again; a view without layout params would throw here.
 */
fun View.setScaledWidth(dp: Int) { layoutParams = layoutParams.also { it.width = dp.scaledWidth } }
fun View.setScaledHeight(dp: Int) { layoutParams = layoutParams.also { it.height = dp.scaledHeight } }
/**
 * Both sides use the height ratio, so the view comes out square.
 */
fun View.setScaledSize(dp: Int) { layoutParams = layoutParams.also { it.width = dp.scaledHeight; it.height = dp.scaledHeight } }

fun View.setScaledCornerRadius(dp: Int) {
    val px = dp.scaledHeight.toFloat()
    // mutate() keeps the new radius from reaching other views that share the same drawable state.
    // A background that is not a GradientDrawable, or no background at all, is left untouched.
    if (this is SkyRoundCornerLayout) setRadius(px) else (background?.mutate() as? GradientDrawable)?.cornerRadius = px
}

/** Focus zoom: animates the view's scale to [scale]. */
fun View.applyScaleX(scale: Float) { animate().scaleX(scale).setDuration(150).start() }
/**
 * The same 150 ms animation as applyScaleX, on the Y axis; calling both gives a uniform zoom.
 */
fun View.applyScaleY(scale: Float) { animate().scaleY(scale).setDuration(150).start() }

/**
 * Java entry points that do nothing when the view is null.
 */
object ScaleAnimator {
    @JvmStatic fun scaleX(view: View?, scale: Float) { view?.applyScaleX(scale) }
    @JvmStatic fun scaleY(view: View?, scale: Float) { view?.applyScaleY(scale) }
}

/**
 * Static Java-facing versions of the scaling helpers, plus a few fixed view styles.
 */
object ViewExtensions {
    @JvmStatic fun applyTextStyle(view: TextView) { view.setTypeface(view.typeface, Typeface.BOLD) }
    @JvmStatic fun applyImageStyle(view: ImageView) { view.adjustViewBounds = true; view.scaleType = ImageView.ScaleType.FIT_CENTER }
    @JvmStatic fun applyLegalTextStyle(view: TextView) { view.movementMethod = LinkMovementMethod.getInstance() }
    @JvmStatic fun hide(view: View) { view.visibility = View.GONE }

    /** Sets the view's width to [percent] of the screen width. */
    @JvmStatic fun setSizePercent(view: View, percent: Int) {
        // The percentage is taken of the longer screen side and truncated by integer division: 25
        // percent of 1920 gives 480 px.
        view.layoutParams = view.layoutParams.also { it.width = max(metrics.widthPixels, metrics.heightPixels) * percent / 100 }
    }
    /**
     * Converts a whole percent to the 0 to 1 fraction Guideline expects, so 50 becomes 0.5.
     */
    @JvmStatic fun setGuidePercent(guide: Guideline, percent: Int) = guide.setGuidelinePercent(percent / 100f)
    @JvmStatic fun dpToPx(dp: Int): Int = dp.dpToPx()
    /**
     * Despite its name, this scales by the height ratio and does not use the density.
     */
    @JvmStatic fun dpToPxScaled(dp: Int): Int = scaleHeight(dp)
    @JvmStatic fun scaledWidth(dp: Int): Int = scaleWidth(dp)
    @JvmStatic fun scaledHeight(dp: Int): Int = scaleHeight(dp)
    @JvmStatic fun scaleWidth(dp: Int): Int = io.nn.neun.scaleWidth(dp)
    @JvmStatic fun scaleHeight(dp: Int): Int = io.nn.neun.scaleHeight(dp)
    @JvmStatic fun setScaledTextSize(view: TextView, sp: Int) = setTextSizeScaled(view, sp)
    @JvmStatic fun setScaledHeight(view: View, dp: Int) = view.setScaledHeight(dp)
    /**
     * One value, scaled by the height ratio, is applied to all four sides.
     */
    @JvmStatic fun setScaledPadding(view: View, dp: Int) { val p = scaleHeight(dp); view.setPadding(p, p, p, p) }
    /**
     * The spacing between grid items follows the width ratio.
     */
    @JvmStatic fun setItemSpacing(grid: BaseGridView, dp: Int) = grid.setItemSpacing(scaleWidth(dp))

    /** Rescales the view's current text size (as laid out for the TV screen) to this screen. */
    @JvmStatic fun scaleTextSize(view: TextView) =
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, view.textSize / metrics.density * min(widthRatio, heightRatio))
}
