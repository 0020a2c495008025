/*
 * Clips its drawing to a rounded rectangle that is rebuilt on each draw; setCornerType changes the
 * shape and asks for a redraw.
 */
package com.taptap.sdk.components.androidx.widgets

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.widget.ImageView

/**
 * An ImageView with rounded corners: corner type 0 rounds none, 1 all four, 2 the top two.
 */
class RoundedImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : ImageView(context, attrs) {

    private var cornerType = 0
    /**
     * 12 dp in pixels, e.g. 36 px at density 3.
     */
    private val radius = 12 * resources.displayMetrics.density
    private val path = Path()

    fun setCornerType(type: Int) {
        cornerType = type
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        if (cornerType != 0) {
            val top = radius
            // Radii go in x,y pairs clockwise from top-left, so a bottom of 0 squares the lower
            // corners; any type other than 0 and 1 acts like 2.
            val bottom = if (cornerType == 1) radius else 0f
            path.reset()
            path.addRoundRect(
                RectF(0f, 0f, width.toFloat(), height.toFloat()),
                floatArrayOf(top, top, top, top, bottom, bottom, bottom, bottom),
                Path.Direction.CW
            )
            // Clipping before super.onDraw keeps the image inside the path.
            canvas.clipPath(path)
        }
        super.onDraw(canvas)
    }
}
