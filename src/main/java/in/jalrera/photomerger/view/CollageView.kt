/*
 * Custom view that lays the chosen bitmaps out in a near-square grid. createCollageBitmaps stores
 * the list and invalidates the view, and onDraw works the grid out again from the current size on
 * every pass.
 */
package `in`.jalrera.photomerger.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import kotlin.math.ceil
import kotlin.math.sqrt

/** Draws the photos in a grid that fills the view, each scaled into its cell, in the given order. */
class CollageView(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    private var bitmaps: List<Bitmap> = emptyList()

    fun createCollageBitmaps(bitmaps: List<Bitmap>) {
        this.bitmaps = bitmaps
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (bitmaps.isEmpty()) return
        // Columns are the rounded-up square root and rows are just enough to hold the rest. For
        // example, 4 photos give 2×2, while 5 give 3 columns and (5+2)/3 = 2 rows, which leaves
        // the last cell empty.
        val columns = ceil(sqrt(bitmaps.size.toDouble())).toInt()
        val rows = (bitmaps.size + columns - 1) / columns
        val cellWidth = width.toFloat() / columns
        val cellHeight = height.toFloat() / rows
        bitmaps.forEachIndexed { index, bitmap ->
            val left = index % columns * cellWidth
            val top = index / columns * cellHeight
            // A null source rect takes the whole bitmap and stretches it to fill the cell, without
            // keeping its aspect ratio.
            canvas.drawBitmap(bitmap, null, RectF(left, top, left + cellWidth, top + cellHeight), null)
        }
    }
}
