package com.prilebex.skylex_app.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import com.prilebex.base.utils.dpToPx
import com.prilebex.skylex_app.R
import com.prilebex.skylex_app.base.utils.ext.color
import kotlin.math.min

/**
 * The dim overlay of the first-run tooltips, with one clear hole over the part a tooltip explains:
 * a circle of defaultRadius, or a rounded rectangle of a given size, centred on the draw point.
 * Coordinates are this view's own.
 */
class HolesView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : View(context, attrs, defStyle) {

    val defaultRadius: Float = 28.dpToPx.toFloat()

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = context.color(R.color.black_50) }
    private val path = Path().apply { fillType = Path.FillType.EVEN_ODD }
    private var hole: RectF? = null

    /** A hole of width x height (a circle of defaultRadius by default) centred on (x, y). */
    fun setDrawPoint(x: Float, y: Float, width: Float = defaultRadius * 2, height: Float = width) {
        hole = RectF(x - width / 2, y - height / 2, x + width / 2, y + height / 2)
        invalidate()
    }

    fun setDrawPoint(x: Float, y: Int) = setDrawPoint(x, y.toFloat())

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        path.reset()
        path.addRect(0f, 0f, width.toFloat(), height.toFloat(), Path.Direction.CW)
        hole?.let {
            val radius = min(it.width(), it.height()) / 2
            path.addRoundRect(it, radius, radius, Path.Direction.CW)
        }
        canvas.drawPath(path, paint)
    }
}
