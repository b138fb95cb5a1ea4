/*
 * Checks two image rules under Robolectric. ImageProcessor.loadBitmap shrinks to a maximum width
 * while keeping the aspect ratio, and it returns null for files it cannot decode or cannot find.
 * PerspectiveCropView converts corners given as fractions of the bitmap into pixel points and
 * back, and resetToFull puts the corners on the bitmap's edges.
 */
package com.calranor.scanner.util

import android.graphics.Bitmap
import com.calranor.scanner.view.PerspectiveCropView
import java.io.File
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ImageRulesTest {

    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun loadBitmapKeepsToMaxWidthAndGivesNullForUnreadableFiles() {
        val file = File(context.filesDir, "wide.jpg")
        ImageProcessor.saveBitmapToFile(Bitmap.createBitmap(1000, 500, Bitmap.Config.ARGB_8888), file)
        // Scaling 1000x500 to width 300 keeps the 2:1 ratio, giving 300x150.
        val small = ImageProcessor.loadBitmap(file.path, 300)!!
        assertEquals(300 to 150, small.width to small.height)
        // A maximum above the real width leaves the image at 1000, so there is no upscaling.
        assertEquals(1000, ImageProcessor.loadBitmap(file.path, 2400)!!.width)

        val text = File(context.filesDir, "notes.jpg").apply { writeText("not an image") }
        assertNull(ImageProcessor.loadBitmap(text.path))
        assertNull(ImageProcessor.loadBitmap(text.path, 300))
        assertNull(ImageProcessor.loadBitmap(File(context.filesDir, "missing.jpg").path, 300))
    }

    @Test
    fun cropViewRestoresNormalizedCornersAsSourcePointsAndResets() {
        val view = PerspectiveCropView(context, null)
        val corners = floatArrayOf(0.1f, 0.2f, 0.9f, 0.1f, 0.8f, 0.9f, 0.2f, 0.8f)
        view.setBitmap(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888), corners)
        // Corners are x,y pairs in the order top-left, top-right, bottom-right, bottom-left,
        // scaled by 200x100. For example, 0.1*200=20 and 0.2*100=20; then 0.9*200=180 and
        // 0.1*100=10.
        assertArrayEquals(floatArrayOf(20f, 20f, 180f, 10f, 160f, 90f, 40f, 80f), view.getSourcePoints(), 0.01f)
        assertArrayEquals(corners, view.getNormalizedPoints(), 0.0001f)

        view.resetToFull()
        // After the reset, the corners are exactly the bitmap's corners, checked with zero
        // tolerance.
        assertArrayEquals(floatArrayOf(0f, 0f, 200f, 0f, 200f, 100f, 0f, 100f), view.getSourcePoints(), 0f)
        assertArrayEquals(floatArrayOf(0f, 0f, 1f, 0f, 1f, 1f, 0f, 1f), view.getNormalizedPoints(), 0f)
    }
}
