/*
 * Tests the page editor, and the grid's rotate button, on one stored page whose left half is light
 * red and whose right half is dark blue, so each change can be checked by sampling pixels in the
 * saved files. Each test gets a new book and page from the field initialisers. editor opens
 * PageDetailActivity for that page and waits until the original bitmap is loaded and the progress
 * bar is gone. save clicks Save and waits for the activity to finish. Image work runs off the main
 * thread, so waitFor advances the main looper and polls, and results are read back from storage
 * through stored and ImageProcessor.loadBitmap.
 */
package com.calranor.scanner.ui

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.calranor.scanner.R
import com.calranor.scanner.model.FilterType
import com.calranor.scanner.util.DataManager
import com.calranor.scanner.util.ImageProcessor
import java.io.File
import java.time.Duration
import kotlin.math.abs
import kotlin.math.min
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Jobs 7, 13, 14 and 15 on a 200x100 page: light red left half, dark blue right half.
 */
@RunWith(RobolectricTestRunner::class)
class PageEditorTest {

    private val context = RuntimeEnvironment.getApplication()
    private val dm = DataManager(context)
    private val book = dm.createBook("Book", "")
    /**
     * 200x100 page: columns 0 to 99 are light red and columns 100 to 199 are dark blue.
     */
    private val picture = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888).apply {
        eraseColor(Color.rgb(230, 150, 150))
        Canvas(this).drawRect(100f, 0f, 200f, 100f, Paint().apply { color = Color.rgb(40, 40, 120) })
    }
    /**
     * The same bitmap is stored as both original and processed image, so both start with identical
     * pixels.
     */
    private val pageId = dm.addPage(book.id, picture, picture).id

    /**
     * Re-reads the page from storage on each call. single fails if the page is missing or
     * duplicated.
     */
    private fun stored() = dm.getPages(book.id).single { it.id == pageId }

    /**
     * Up to 500 rounds. Each advances the paused main looper clock by 20 ms, so delayed posts run,
     * and then sleeps 10 ms so background threads can progress.
     */
    private fun waitFor(condition: () -> Boolean) {
        repeat(500) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            if (condition()) return
            Thread.sleep(10)
        }
        fail("timed out")
    }

    private fun editor(): PageDetailActivity {
        val intent = Intent(context, PageDetailActivity::class.java)
            .putExtra("extra_book_id", book.id).putExtra("extra_page_id", pageId)
        val activity = Robolectric.buildActivity(PageDetailActivity::class.java, intent).setup().get()
        // A non-null originalBitmap shows that loading has finished, and a hidden progress bar
        // shows that no processing is still running.
        waitFor { activity.originalBitmap != null && activity.binding.progressBar.visibility == View.GONE }
        return activity
    }

    private fun save(activity: PageDetailActivity) {
        activity.binding.btnSave.performClick()
        // The editor is expected to finish itself once saving is done, so isFinishing marks a
        // completed save.
        waitFor { activity.isFinishing }
    }

    /**
     * `!!` fails the test if the saved file can't be decoded.
     */
    private fun saved(path: String) = ImageProcessor.loadBitmap(path)!!

    @Test
    fun rotateFromTheGridTurnsTheStoredImage() {
        // Large enough that two quick rotations overlap unless they run in turn.
        ImageProcessor.saveBitmapToFile(Bitmap.createScaledBitmap(picture, 2000, 1000, false), File(stored().processedImagePath))
        val intent = Intent(context, BookPagesActivity::class.java).putExtra("extra_book_id", book.id)
        val activity = Robolectric.buildActivity(BookPagesActivity::class.java, intent).setup().get()
        val grid = activity.requireViewById<RecyclerView>(R.id.rvPages)
        waitFor { grid.getChildAt(0) != null }
        grid.getChildAt(0).requireViewById<View>(R.id.btnPageRotate).performClick()
        // The stored rotation reaches 90 only after the grid's rotation has been saved.
        waitFor { stored().rotationDegrees == 90 }

        val image = saved(stored().processedImagePath)
        // A quarter turn swaps the sides: 2000x1000 becomes 1000x2000. The left half (x<1000)
        // lands in the top half, so (500,200) is red and (500,1800) is blue.
        assertEquals(1000 to 2000, image.width to image.height)
        // Clockwise: the red left half is now on top.
        assertTrue(Color.red(image.getPixel(500, 200)) > 200 && Color.blue(image.getPixel(500, 1800)) > 100)

        // Two quick taps lose neither turn: 270 degrees, the red half at the bottom.
        grid.getChildAt(0).requireViewById<View>(R.id.btnPageRotate).apply { performClick(); performClick() }
        // 90 + 90 + 90 = 270. Three quarter turns of the original leave the image 1000x2000 again,
        // with the old left half at the bottom.
        waitFor { stored().rotationDegrees == 270 }
        val turned = saved(stored().processedImagePath)
        assertEquals(1000 to 2000, turned.width to turned.height)
        assertTrue(Color.red(turned.getPixel(500, 1800)) > 200 && Color.blue(turned.getPixel(500, 200)) > 100)
    }

    @Test
    fun eachFilterChipThenSaveStoresItsOwnPixels() {
        // linkedMapOf keeps insertion order, so the pixels list lines up with BW, GRAYSCALE,
        // ORIGINAL and MAGIC.
        val chips = linkedMapOf(
            FilterType.BW to R.id.chipFilterBW,
            FilterType.GRAYSCALE to R.id.chipFilterGrayscale,
            FilterType.ORIGINAL to R.id.chipFilterOriginal,
            FilterType.MAGIC to R.id.chipFilterMagic
        )
        val pixels = chips.map { (filter, chipId) ->
            val activity = editor()
            activity.requireViewById<View>(chipId).performClick()
            waitFor { activity.binding.progressBar.visibility == View.GONE }
            save(activity)
            assertEquals(filter, stored().filterType)
            // (50,50) lies in the light red half.
            saved(stored().processedImagePath).getPixel(50, 50)
        }
        // Sum of the absolute channel differences, from 0 for equal colours up to 765.
        fun distance(a: Int, b: Int) =
            abs(Color.red(a) - Color.red(b)) + abs(Color.green(a) - Color.green(b)) + abs(Color.blue(a) - Color.blue(b))
        // Each pair i>j is checked once. More than 30 apart means no two filters stored the same
        // colour, and the message names the failing pair.
        for (i in pixels.indices) for (j in 0 until i) assertTrue("$i/$j", distance(pixels[i], pixels[j]) > 30)
    }

    @Test
    fun cropWithDraggedCornersThenApplyAndSaveKeepsTheLeftHalf() {
        val activity = editor()
        activity.binding.btnCropMode.performClick()
        val crop = activity.binding.cropView
        waitFor { crop.width > 0 }
        // Where the fitted, centred image shows its right-hand corners.
        val availW = crop.width - crop.paddingLeft - crop.paddingRight
        val availH = crop.height - crop.paddingTop - crop.paddingBottom
        // The image is fitted by the smaller ratio and centred. For example, with 1000x1000
        // available space the scale is min(5, 10) = 5, so the image shows as 1000x500 with 250 px
        // above and below it.
        val scale = min(availW / 200f, availH / 100f)
        val left = crop.paddingLeft + (availW - 200 * scale) / 2
        val top = crop.paddingTop + (availH - 100 * scale) / 2
        // Drags the top-right and then the bottom-right corner left to the image's middle column.
        // All three events of a drag share one timestamp.
        for (y in listOf(top, top + 100 * scale)) {
            val t = SystemClock.uptimeMillis()
            crop.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, left + 200 * scale, y, 0))
            crop.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, left + 100 * scale, y, 0))
            crop.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, left + 100 * scale, y, 0))
        }
        // Corner pairs as (x, y) fractions of the image. The right-hand ones now sit at x = 0.5,
        // within the 0.01 tolerance.
        val corners = floatArrayOf(0f, 0f, 0.5f, 0f, 0.5f, 1f, 0f, 1f)
        assertArrayEquals(corners, crop.getNormalizedPoints(), 0.01f)

        activity.binding.btnCropApply.performClick()
        // Leaving crop mode marks that the crop has been applied.
        waitFor { !activity.isCropMode }
        save(activity)
        // The cropped image is now the whole page, so its corners are the full frame.
        assertArrayEquals(floatArrayOf(0f, 0f, 1f, 0f, 1f, 1f, 0f, 1f), stored().cornerPoints, 0.01f)
        for (path in listOf(stored().originalImagePath, stored().processedImagePath)) {
            val image = saved(path)
            // Both files hold the left half of the 200x100 page, which is 100x100.
            assertEquals(100 to 100, image.width to image.height)
        }
        // Only the red half is left in the cropped original.
        val right = saved(stored().originalImagePath).getPixel(90, 50)
        assertTrue(Color.red(right) > 200 && Color.blue(right) < 180)
    }

    @Test
    fun rotateThenSaveSwapsWidthAndHeight() {
        val activity = editor()
        // One rotation in the editor turns the 200x100 page into 100x200 and stores 90 degrees.
        activity.binding.btnRotate.performClick()
        waitFor { activity.binding.progressBar.visibility == View.GONE }
        save(activity)
        val image = saved(stored().processedImagePath)
        assertEquals(100 to 200, image.width to image.height)
        assertEquals(90, stored().rotationDegrees)
    }
}
