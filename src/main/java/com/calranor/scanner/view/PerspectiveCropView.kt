package com.calranor.scanner.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.core.content.ContextCompat
import com.calranor.scanner.R
import kotlin.math.hypot
import kotlin.math.min

/**
 * Shows a bitmap fitted in the view with four draggable corner handles for a perspective crop.
 * Corners are kept in the bitmap's pixels, in the order top-left, top-right, bottom-right,
 * bottom-left, as x,y pairs.
 */
class PerspectiveCropView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private var bitmap: Bitmap? = null
    private val points = FloatArray(8)

    /**
     * Index of the corner being dragged (0..3), or -1.
     */
    private var activeCorner = -1

    private val density = resources.displayMetrics.density
    private val handleRadius = 12f * density

    /**
     * A touch this close to a handle picks it up.
     */
    private val touchRadius = 40f * density

    private val bitmapPaint = Paint(Paint.FILTER_BITMAP_FLAG)
    private val linePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = ContextCompat.getColor(context, R.color.crop_line)
        style = Paint.Style.STROKE
        strokeWidth = 2f * density
    }
    private val handlePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = ContextCompat.getColor(context, R.color.crop_handle)
        style = Paint.Style.FILL
    }

    /**
     * Restores corners given as fractions 0..1 of width and height (eight values); any other
     * corners, or none, put them at the image's corners.
     */
    fun setBitmap(bitmap: Bitmap, corners: FloatArray? = null) {
        this.bitmap = bitmap
        if (corners != null && corners.size == 8) {
            for (i in 0 until 4) {
                points[2 * i] = corners[2 * i].coerceIn(0f, 1f) * bitmap.width
                points[2 * i + 1] = corners[2 * i + 1].coerceIn(0f, 1f) * bitmap.height
            }
            invalidate()
        } else {
            resetToFull()
        }
    }

    fun resetToFull() {
        val bmp = bitmap ?: return
        val w = bmp.width.toFloat()
        val h = bmp.height.toFloat()
        floatArrayOf(0f, 0f, w, 0f, w, h, 0f, h).copyInto(points)
        invalidate()
    }

    /**
     * The corners in the bitmap's pixels; empty before a bitmap is set.
     */
    fun getSourcePoints(): FloatArray = if (bitmap == null) FloatArray(0) else points.copyOf()

    /**
     * The corners as fractions of the bitmap's width and height; empty before a bitmap is set.
     */
    fun getNormalizedPoints(): FloatArray {
        val bmp = bitmap ?: return FloatArray(0)
        return FloatArray(8) { i -> points[i] / (if (i % 2 == 0) bmp.width else bmp.height) }
    }

    /**
     * Where the bitmap is drawn: fitted inside the padding and centred, keeping its aspect ratio.
     */
    private fun imageRect(bmp: Bitmap): RectF {
        val availW = (width - paddingLeft - paddingRight).toFloat()
        val availH = (height - paddingTop - paddingBottom).toFloat()
        val scale = min(availW / bmp.width, availH / bmp.height)
        val left = paddingLeft + (availW - bmp.width * scale) / 2f
        val top = paddingTop + (availH - bmp.height * scale) / 2f
        return RectF(left, top, left + bmp.width * scale, top + bmp.height * scale)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val bmp = bitmap ?: return
        val rect = imageRect(bmp)
        canvas.drawBitmap(bmp, null, rect, bitmapPaint)

        val scale = rect.width() / bmp.width
        val path = Path()
        for (i in 0 until 4) {
            val x = rect.left + points[2 * i] * scale
            val y = rect.top + points[2 * i + 1] * scale
            if (i == 0) path.moveTo(x, y) else path.lineTo(x, y)
        }
        path.close()
        canvas.drawPath(path, linePaint)
        for (i in 0 until 4) {
            canvas.drawCircle(rect.left + points[2 * i] * scale, rect.top + points[2 * i + 1] * scale, handleRadius, handlePaint)
        }
    }

    /**
     * Down picks the nearest handle within touchRadius, move drags it (kept inside the image), up
     * or cancel lets it go.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        val bmp = bitmap ?: return false
        val rect = imageRect(bmp)
        val scale = rect.width() / bmp.width
        if (scale <= 0f) return false

        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                activeCorner = -1
                var nearest = touchRadius
                for (i in 0 until 4) {
                    val d = hypot(
                        rect.left + points[2 * i] * scale - event.x,
                        rect.top + points[2 * i + 1] * scale - event.y
                    )
                    if (d <= nearest) {
                        nearest = d
                        activeCorner = i
                    }
                }
                if (activeCorner < 0) return false
                parent?.requestDisallowInterceptTouchEvent(true)
                return true
            }
            MotionEvent.ACTION_MOVE -> {
                if (activeCorner < 0) return false
                points[2 * activeCorner] = ((event.x - rect.left) / scale).coerceIn(0f, bmp.width.toFloat())
                points[2 * activeCorner + 1] = ((event.y - rect.top) / scale).coerceIn(0f, bmp.height.toFloat())
                invalidate()
                return true
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                val wasDragging = activeCorner >= 0
                activeCorner = -1
                return wasDragging
            }
        }
        return super.onTouchEvent(event)
    }
}
