package com.calranor.scanner.ui

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.RadioButton
import androidx.appcompat.app.AlertDialog
import androidx.core.content.FileProvider
import com.calranor.scanner.R
import com.calranor.scanner.util.DataManager
import java.io.File
import java.util.zip.ZipFile
import kotlin.math.abs
import org.apache.pdfbox.Loader
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers

/**
 * PDF and ZIP export from the book's pages screen, and the file shared through the FileProvider.
 */
@RunWith(RobolectricTestRunner::class)
class BookExportTest {
    private val context = RuntimeEnvironment.getApplication()
    private val dataManager = DataManager(context)
    private val bookId = dataManager.createBook("Atlas", "").id

    /** FileProvider caches its roots for good, but every test has new folders. */
    @Before
    fun forgetFileProviderRoots() =
        ReflectionHelpers.getStaticField<HashMap<*, *>>(FileProvider::class.java, "sCache").clear()

    /** A portrait and a landscape page, then a page whose processed image file is gone. */
    private fun addPages() = listOf(600 to 800, 800 to 600, 400 to 400).map { (w, h) ->
        val bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.BLUE) }
        dataManager.addPage(bookId, bitmap, bitmap)
    }.also { File(it[2].processedImagePath).delete() }

    private fun openBook(): Activity = Robolectric.buildActivity(
        BookPagesActivity::class.java,
        Intent(context, BookPagesActivity::class.java).putExtra("extra_book_id", bookId)
    ).setup().get()

    /** Waits for the chooser the export starts; returns the shared file after checking its URI. */
    private fun awaitSharedFile(activity: Activity, folder: String): File {
        repeat(300) {
            shadowOf(Looper.getMainLooper()).idle()
            val chooser = shadowOf(activity).nextStartedActivity
            if (chooser != null) {
                val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
                assertEquals(Intent.ACTION_SEND, send.action)
                val uri = send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
                assertEquals("content", uri.scheme)
                assertEquals("${context.packageName}.fileprovider", uri.authority)
                assertTrue(send.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
                val files = File(context.getExternalFilesDir(null), folder).listFiles()!!
                return files.single { uri.path!!.endsWith(it.name) }
            }
            Thread.sleep(50)
        }
        throw AssertionError("nothing shared")
    }

    /** Exports with the dialog's choices clicked; returns the shared PDF. */
    private fun exportPdf(vararg choices: Int): File {
        val activity = openBook()
        activity.findViewById<View>(R.id.btnExportPdf)!!.performClick()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        choices.forEach { dialog.findViewById<RadioButton>(it)!!.performClick() }
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        return awaitSharedFile(activity, "PDFs")
    }

    private fun pageImages(pdfFile: File) = Loader.loadPDF(pdfFile).use { pdf ->
        pdf.pages.map { page ->
            val xObject = page.resources.getXObject(page.resources.xObjectNames.single())
            (xObject as PDImageXObject).image to (page.mediaBox.width to page.mediaBox.height)
        }
    }

    /** The page sizes, after checking each image shows the blue picture in the middle and the white margin. */
    private fun bluePageSizes(pdfFile: File) = pageImages(pdfFile).map { (image, size) ->
        val blueness = { rgb: Int -> (rgb and 0xFF) - (rgb shr 16 and 0xFF) }
        assertTrue(blueness(image.getRGB(image.width / 2, image.height / 2)) > 200)
        assertTrue(blueness(image.getRGB(5, 5)) < 30)
        size
    }

    @Test
    fun pdfOnA4() {
        addPages()
        assertEquals(listOf(595f to 842f, 595f to 842f), bluePageSizes(exportPdf(R.id.rbA4)))
    }

    @Test
    fun pdfFittingImages() {
        addPages()
        assertEquals(listOf(595f to 793f, 842f to 631f), bluePageSizes(exportPdf(R.id.rbFitImage)))
    }

    @Test
    fun pdfQualityKeepsDetailAtHighOnly() {
        // Black and white columns one pixel wide across a 2400-px-wide page.
        val stripes = Bitmap.createBitmap(IntArray(2400 * 1200) { if (it % 2 == 0) Color.BLACK else Color.WHITE },
            2400, 1200, Bitmap.Config.ARGB_8888)
        dataManager.addPage(bookId, stripes, stripes)
        // Stripes seen across the middle of the page: sharp steps between neighbouring pixels.
        val detail = { quality: Int ->
            val image = pageImages(exportPdf(quality)).single().first
            val grey = { x: Int -> image.getRGB(x, image.height / 2) and 0xFF }
            (1 until image.width).count { abs(grey(it) - grey(it - 1)) > 64 }
        }
        // High keeps the 2400 columns, far more steps than a page of one pixel per point holds.
        assertTrue(detail(R.id.rbHighQuality) > 1000)
        // Low loads 1200 columns, which blurs them to grey.
        assertTrue(detail(R.id.rbLowQuality) < 100)
    }

    @Test
    fun zipHoldsProcessedImages() {
        val pages = addPages()
        val activity = openBook()
        activity.findViewById<View>(R.id.btnExportZip)!!.performClick()
        ZipFile(awaitSharedFile(activity, "ZIPs")).use { zip ->
            assertEquals(listOf("page_001.jpg", "page_002.jpg"), zip.entries().toList().map { it.name })
            pages.take(2).forEachIndexed { i, page ->
                val entry = zip.getEntry("page_00${i + 1}.jpg")
                assertTrue(File(page.processedImagePath).readBytes().contentEquals(zip.getInputStream(entry).readBytes()))
            }
        }
    }

    @Test
    fun bookWithoutPagesExportsNothing() {
        val activity = openBook()
        for (button in listOf(R.id.btnExportPdf, R.id.btnExportZip)) {
            activity.findViewById<View>(button)!!.performClick()
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals(context.getString(R.string.empty_pages), ShadowToast.getTextOfLatestToast())
        }
        assertEquals(null, shadowOf(activity).nextStartedActivity)
        assertTrue(File(context.getExternalFilesDir(null), "PDFs").list().isNullOrEmpty())
        assertTrue(File(context.getExternalFilesDir(null), "ZIPs").list().isNullOrEmpty())
    }
}
