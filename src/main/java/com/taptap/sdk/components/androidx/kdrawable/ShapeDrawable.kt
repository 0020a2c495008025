package com.taptap.sdk.components.androidx.kdrawable

import android.graphics.drawable.GradientDrawable

/**
 * A rounded rectangle: fill, corner radius and an optional stroke, in pixels.
 */
data class ShapeSpec(
    val solidColor: Int,
    val cornerRadius: Float,
    val strokeColor: Int = 0,
    val strokeWidth: Int = 0,
)

fun ShapeSpec.shapeDrawable() = GradientDrawable().apply {
    shape = GradientDrawable.RECTANGLE
    setColor(solidColor)
    cornerRadius = this@shapeDrawable.cornerRadius
    /**
     * A stroke is set only when the width is above 0, so the default spec draws none.
     */
    if (strokeWidth > 0) setStroke(strokeWidth, strokeColor)
}
