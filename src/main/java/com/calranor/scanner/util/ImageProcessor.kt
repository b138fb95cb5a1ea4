package com.calranor.scanner.util

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.Matrix
import android.graphics.Paint
import com.calranor.scanner.model.FilterType
import java.io.File
import java.io.FileOutputStream
import kotlin.math.hypot
import kotlin.math.max
import kotlin.math.roundToInt

object ImageProcessor {

    private const val JPEG_QUALITY = 95

    /**
     * Luminance at or above this is white in the BW filter, below it black.
     */
    private const val BW_THRESHOLD = 128

    /**
     * Null when the file is missing or not an image.
     */
    fun loadBitmap(path: String): Bitmap? = BitmapFactory.decodeFile(path)

    /**
     * Decodes the file no wider than maxWidth, keeping the aspect ratio: a power-of-two sample size
     * first (saves memory on large photos), then an exact scale down. Null when the file can't be
     * read.
     */
    fun loadBitmap(path: String, maxWidth: Int): Bitmap? {
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(path, bounds)
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) return null

        var sampleSize = 1
        // Stops while the sampled width is still at least maxWidth, so the exact scale only shrinks.
        while (bounds.outWidth / (sampleSize * 2) >= maxWidth) sampleSize *= 2
        val options = BitmapFactory.Options().apply { inSampleSize = sampleSize }
        val bitmap = BitmapFactory.decodeFile(path, options) ?: return null
        if (bitmap.width <= maxWidth) return bitmap

        val height = (bitmap.height.toLong() * maxWidth / bitmap.width).toInt().coerceAtLeast(1)
        return Bitmap.createScaledBitmap(bitmap, maxWidth, height, true)
    }

    /**
     * A new bitmap turned clockwise by degrees; at 90 and 270 width and height swap.
     */
    fun rotateBitmap(bitmap: Bitmap, degrees: Float): Bitmap {
        val matrix = Matrix().apply { postRotate(degrees) }
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
    }

    /**
     * Writes the bitmap as JPEG, creating the parent folder. Returns false when encoding fails.
     */
    fun saveBitmapToFile(bitmap: Bitmap, file: File): Boolean {
        file.parentFile?.mkdirs()
        return FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, it) }
    }

    /**
     * ORIGINAL returns the same bitmap; every other filter returns a new one.
     */
    fun applyFilter(bitmap: Bitmap, filterType: FilterType): Bitmap = when (filterType) {
        FilterType.ORIGINAL -> bitmap
        FilterType.GRAYSCALE -> applyColorMatrix(bitmap, ColorMatrix().apply { setSaturation(0f) })
        FilterType.BW -> threshold(bitmap)
        FilterType.MAGIC -> applyColorMatrix(bitmap, magicMatrix())
    }

    /**
     * The document look: contrast x1.5 around a lowered black point, so paper (light grey, about
     * 180 and up) turns white and dark text gets darker, with a little extra saturation for colour
     * marks.
     */
    private fun magicMatrix(): ColorMatrix {
        val contrast = 1.5f
        val offset = -40f
        val matrix = ColorMatrix().apply { setSaturation(1.2f) }
        matrix.postConcat(
            ColorMatrix(
                floatArrayOf(
                    contrast, 0f, 0f, 0f, offset,
                    0f, contrast, 0f, 0f, offset,
                    0f, 0f, contrast, 0f, offset,
                    0f, 0f, 0f, 1f, 0f
                )
            )
        )
        return matrix
    }

    private fun applyColorMatrix(bitmap: Bitmap, matrix: ColorMatrix): Bitmap {
        val result = Bitmap.createBitmap(bitmap.width, bitmap.height, Bitmap.Config.ARGB_8888)
        val paint = Paint().apply { colorFilter = ColorMatrixColorFilter(matrix) }
        Canvas(result).drawBitmap(bitmap, 0f, 0f, paint)
        return result
    }

    /**
     * Each pixel becomes black or white by its luminance (Rec. 601 weights).
     */
    private fun threshold(bitmap: Bitmap): Bitmap {
        val pixels = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        for (i in pixels.indices) {
            val c = pixels[i]
            val luminance = (299 * Color.red(c) + 587 * Color.green(c) + 114 * Color.blue(c)) / 1000
            pixels[i] = if (luminance >= BW_THRESHOLD) Color.WHITE else Color.BLACK
        }
        return Bitmap.createBitmap(pixels, bitmap.width, bitmap.height, Bitmap.Config.ARGB_8888)
    }

    /**
     * Straightens the quadrilateral given by points (x,y of top-left, top-right, bottom-right,
     * bottom-left, in the bitmap's pixels) into a rectangle as wide as its longer horizontal edge
     * and as high as its longer vertical edge. Corners that give no mapping (e.g. three in a line)
     * return the bitmap unchanged.
     */
    fun warpPerspective(bitmap: Bitmap, points: FloatArray): Bitmap {
        fun edge(a: Int, b: Int) = hypot(points[2 * a] - points[2 * b], points[2 * a + 1] - points[2 * b + 1])
        val width = max(edge(0, 1), edge(3, 2)).roundToInt().coerceAtLeast(1)
        val height = max(edge(0, 3), edge(1, 2)).roundToInt().coerceAtLeast(1)
        val w = width.toFloat()
        val h = height.toFloat()
        val target = floatArrayOf(0f, 0f, w, 0f, w, h, 0f, h)

        val matrix = Matrix()
        if (!matrix.setPolyToPoly(points, 0, target, 0, 4)) return bitmap
        val result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        Canvas(result).drawBitmap(bitmap, matrix, Paint(Paint.FILTER_BITMAP_FLAG))
        return result
    }
}
