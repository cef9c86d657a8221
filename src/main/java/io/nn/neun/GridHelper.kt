/*
 * Helpers for leanback grids, ViewPager2 carousels and Glide image loads. All grid setups go
 * through setupFocusGrid, which keeps the focused item in the centre; GridHelper and UIUtils add
 * the column count and scaled spacing. ImageTransformation blurs a bitmap by shrinking and
 * enlarging it, and its equals, hashCode and cache key all depend on factor, so Glide caches each
 * factor apart.
 */
package io.nn.neun

import android.content.Context
import android.graphics.Bitmap
import android.widget.ImageView
import androidx.leanback.widget.BaseGridView
import androidx.leanback.widget.VerticalGridView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.MarginPageTransformer
import androidx.viewpager2.widget.ViewPager2
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import java.security.MessageDigest
import kotlin.math.max

/** D-pad grids: keep the focused item inside the window, away from the edges. */
private fun BaseGridView.setupFocusGrid() {
    // NO_EDGE keeps the focused item at the offset even at either end of the list, instead of
    // snapping to the edge.
    windowAlignment = BaseGridView.WINDOW_ALIGN_NO_EDGE
    // 50 percent puts the focused item in the middle of the window.
    windowAlignmentOffsetPercent = 50f
    // Tells RecyclerView that adapter changes do not change the grid's own size.
    setHasFixedSize(true)
}

fun BaseGridView.setupVerticalGrid() = setupFocusGrid()
fun BaseGridView.setupHorizontalGrid() = setupFocusGrid()
fun VerticalGridView.setGridColumns(columns: Int) = setNumColumns(columns)

object GridHelper {
    @JvmStatic fun configure(grid: VerticalGridView, columns: Int) {
        grid.setNumColumns(columns)
        grid.setupVerticalGrid()
    }
}

object GridViewExtensions {
    @JvmStatic fun setNumColumns(grid: VerticalGridView, columns: Int) = grid.setNumColumns(columns)
}

object UIUtils {
    @JvmStatic fun setGridViewStyle(grid: VerticalGridView, columns: Int) {
        GridHelper.configure(grid, columns)
        // Item spacing of 10, scaled by scaleWidth.
        grid.setItemSpacing(scaleWidth(10))
    }
}

/** Side pages peek in by [startDp]/[endDp], pages [marginDp] apart. */
fun ViewPager2.setupCarousel(startDp: Int, endDp: Int, marginDp: Int) {
    // Keeps one page on each side laid out, so the neighbours that peek in are drawn.
    offscreenPageLimit = 1
    (getChildAt(0) as? RecyclerView)?.apply {
        clipToPadding = false
        setPadding(scaleWidth(startDp), 0, scaleWidth(endDp), 0)
    }
    setPageTransformer(MarginPageTransformer(scaleWidth(marginDp)))
}

/** Glide load of a URL or resource; [placeholder] 0 means none. */
fun ImageView.loadImage(context: Context, source: Any?, placeholder: Int) {
    val request = Glide.with(context).load(source)
    (if (placeholder != 0) request.placeholder(placeholder).error(placeholder) else request).into(this)
}

object ImageLoader {
    @JvmStatic fun loadImage(view: ImageView, source: Any?, placeholder: Int) = view.loadImage(view.context, source, placeholder)
}

/** Blur by down- and up-scaling the bitmap by [factor]. */
class ImageTransformation(private val factor: Int) : BitmapTransformation() {
    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        // A factor below 1 is treated as 1, which keeps the size, so there is no blur and no
        // division by zero.
        val f = max(1, factor)
        // Example: a 400x300 bitmap with factor 4 shrinks to 100x75 and is scaled back to 400x300,
        // losing detail. Each side is kept at least 1 pixel.
        val small = Bitmap.createScaledBitmap(toTransform, max(1, toTransform.width / f), max(1, toTransform.height / f), true)
        // The result has the input's size, not outWidth and outHeight.
        return Bitmap.createScaledBitmap(small, toTransform.width, toTransform.height, true)
    }

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        // The key includes factor, so blurs with different factors never share a disk cache entry.
        messageDigest.update("io.nn.neun.ImageTransformation$factor".toByteArray())
    }

    override fun equals(other: Any?) = other is ImageTransformation && other.factor == factor
    override fun hashCode() = factor + 31
}

object ABCLayoutUtils {
    /** Whether the layout picked before buying is kept (the user chooses layouts). */
    @JvmStatic fun isEnabled(): Boolean = isUserLayoutSelection()
    /**
     * Same condition, used by the layout-save check.
     */
    @JvmStatic fun isLayoutSaveEnabled(): Boolean = isUserLayoutSelection()
}
