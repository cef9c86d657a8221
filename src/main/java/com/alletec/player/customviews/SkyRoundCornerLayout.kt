/*
 * Clips a frame layout's children to a rectangle whose corners can each be rounded or left square.
 * Attributes read once at construction set the radius and corner flags, setCorners and setRadius
 * change them later and invalidate, and dispatchDraw rebuilds the clip path from the current
 * values on every pass.
 */
package com.alletec.player.customviews

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.util.TypedValue
import android.widget.FrameLayout
import com.example.alletec.R

class SkyRoundCornerLayout @JvmOverloads constructor(
        context: Context?,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : FrameLayout(context!!, attrs, defStyleAttr) {


    /**
     * Holds pixels after setupAttributes runs, which always replaces this initial value.
     */
    private var radius = DEFAULT_RADIUS
    private var topLeft = true
    private var topRight = true
    private var bottomLeft = true
    private var bottomRight = true

    init {
        setupAttributes(attrs)
    }

    private fun setupAttributes(attrs: AttributeSet?) {

        // 10dp becomes 20px on a display with density 2.0; used only when cornerRadius is absent.
        val defaultRadius = dpToPx(DEFAULT_RADIUS)

        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.SkyRoundCornerLayout)

        radius = typedArray.getDimension(R.styleable.SkyRoundCornerLayout_cornerRadius, defaultRadius)

        // A topCorners value, when present, sets both top corners and overrides topLeftCorner and
        // topRightCorner; the bottom flags follow the same rule.
        if (typedArray.hasValue(R.styleable.SkyRoundCornerLayout_topCorners)) {
            topLeft = typedArray.getBoolean(R.styleable.SkyRoundCornerLayout_topCorners, true)
            topRight = topLeft
        } else {
            topLeft = typedArray.getBoolean(R.styleable.SkyRoundCornerLayout_topLeftCorner, true)
            topRight = typedArray.getBoolean(R.styleable.SkyRoundCornerLayout_topRightCorner, true)
        }

        if (typedArray.hasValue(R.styleable.SkyRoundCornerLayout_bottomCorners)) {
            bottomLeft = typedArray.getBoolean(R.styleable.SkyRoundCornerLayout_bottomCorners, true)
            bottomRight = bottomLeft
        } else {
            bottomLeft = typedArray.getBoolean(R.styleable.SkyRoundCornerLayout_bottomLeftCorner, true)
            bottomRight = typedArray.getBoolean(R.styleable.SkyRoundCornerLayout_bottomRightCorner, true)
        }

        typedArray.recycle()
    }

    fun dpToPx(dp: Float): Float {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.displayMetrics)
    }

    fun setCorners(topLeft: Boolean, topRight: Boolean, bottomLeft: Boolean, bottomRight: Boolean) {
        this.topLeft = topLeft
        this.topRight = topRight
        this.bottomLeft = bottomLeft
        this.bottomRight = bottomRight
        invalidate()
    }

    fun getRadius(): Float = radius

    /**
     * Takes pixels, not dp.
     */
    fun setRadius(radius: Float) {
        this.radius = radius
        invalidate()
    }

    override fun dispatchDraw(canvas: Canvas) {
        // The saved count lets restoreToCount drop the clip after the children draw, so it does
        // not affect later drawing on this canvas.
        val count = canvas.save()

        val path = Path()

        val rect = RectF(0f, 0f, canvas.width.toFloat(), canvas.height.toFloat())

        // Eight values, an x and y radius per corner, in the order addRoundRect reads them:
        // top-left, top-right, bottom-right, bottom-left, which is why bottomRight fills slots 4
        // and 5.
        val radii = FloatArray(8) { 0.0f }

        if (topLeft) {
            radii[0] = radius
            radii[1] = radius
        }
        if (topRight) {
            radii[2] = radius
            radii[3] = radius
        }
        if (bottomRight) {
            radii[4] = radius
            radii[5] = radius
        }
        if (bottomLeft) {
            radii[6] = radius
            radii[7] = radius
        }

        path.addRoundRect(rect, radii, Path.Direction.CW)

        // The clip must be set before super.dispatchDraw so children are drawn inside the rounded
        // shape.
        canvas.clipPath(path)
        super.dispatchDraw(canvas)

        canvas.restoreToCount(count)
    }

    companion object {
        const val DEFAULT_RADIUS = 10.0f
    }
}
