/*
 * Runs OCR from three places (the grid's button for one page, the book-wide button and the page
 * editor) on pages that hold only black words drawn on white. It checks the text shown in the
 * dialog and the text stored on the page, and for one page it also checks copy and share. Each
 * test stores its pages through DataManager and then starts an activity with Robolectric.
 * Recognition finishes off the main thread, so every check goes through await, which idles the
 * main looper and polls until the dialog's text view exists.
 */
package com.calranor.scanner.ui

import android.app.Activity
import android.content.ClipboardManager
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.calranor.scanner.R
import com.calranor.scanner.model.Page
import com.calranor.scanner.util.DataManager
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * OCR of one page, of the whole book and in the page editor, read by tesseract from drawn words.
 */
@RunWith(RobolectricTestRunner::class)
class BookOcrTest {
    /**
     * JUnit builds a new instance for each test, so every test starts from a fresh book named
     * Atlas with an empty second field.
     */
    private val context = RuntimeEnvironment.getApplication()
    private val dataManager = DataManager(context)
    private val bookId = dataManager.createBook("Atlas", "").id

    /**
     * The words are drawn 90 px tall at baseline 150 on a 900x240 white canvas, so they fit inside
     * the image. The same bitmap is passed as both the original and the processed image, so
     * whichever one OCR reads holds the words.
     */
    private fun addPage(words: String): Page {
        val bitmap = Bitmap.createBitmap(900, 240, Bitmap.Config.ARGB_8888)
        Canvas(bitmap).apply {
            drawColor(Color.WHITE)
            drawText(words, 40f, 150f, Paint().apply { textSize = 90f; color = Color.BLACK })
        }
        return dataManager.addPage(bookId, bitmap, bitmap)
    }

    /** Idles the main looper until [get] gives a value, for at most 15 seconds. */
    private fun <T> await(get: () -> T?): T {
        // 300 rounds with 50 ms sleeps give the 15-second limit. Idling before each check runs the
        // callbacks that background work has posted to the main thread, and `return it` inside the
        // inline repeat leaves await itself.
        repeat(300) {
            shadowOf(Looper.getMainLooper()).idle()
            get()?.let { return it }
            Thread.sleep(50)
        }
        throw AssertionError("timed out")
    }

    /**
     * This returns null until the latest dialog holds tvOcrContent, which keeps await polling.
     */
    private fun awaitOcrText(): TextView =
        await { ShadowDialog.getLatestDialog()?.findViewById<TextView>(R.id.tvOcrContent) }

    /**
     * setup() runs the activity through create, start and resume, so the page grid is built before
     * the test clicks in it.
     */
    private fun openBook(): Activity = Robolectric.buildActivity(
        BookPagesActivity::class.java,
        Intent(context, BookPagesActivity::class.java).putExtra("extra_book_id", bookId)
    ).setup().get()

    @Test
    fun pageOcrFromGridShowsStoresCopiesAndShares() {
        addPage("Hello World")
        val activity = openBook()
        val grid = activity.findViewById<RecyclerView>(R.id.rvPages)!!
        // Position 0 is the only page. Its holder exists because setup laid out the grid.
        grid.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.btnPageOcr)!!.performClick()
        val dialogText = awaitOcrText()

        assertEquals("Hello World", dialogText.text.toString())
        // A new DataManager reads storage again, so this checks what was persisted, not state held
        // in the test's own instance.
        assertEquals("Hello World", DataManager(context).getPages(bookId)[0].ocrText)
        // The dialog's root view is searched for the copy and share buttons that sit beside the
        // text.
        val content = dialogText.rootView
        content.findViewById<View>(R.id.btnCopyOcr)!!.performClick()
        val clip = context.getSystemService(ClipboardManager::class.java)!!.primaryClip!!
        assertEquals("Hello World", clip.getItemAt(0).text.toString())
        content.findViewById<View>(R.id.btnShareOcr)!!.performClick()
        // Sharing starts a chooser that wraps an ACTION_SEND intent carrying the recognised text
        // as EXTRA_TEXT.
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals("Hello World", send.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun bookOcrJoinsPagesInOrderAndReusesStoredText() {
        addPage("Hello World")
        val second = addPage("Zebra Crossing")
        // The second image says "Zebra Crossing". Expecting "kept text" in its place shows that a
        // page's stored text is used instead of a new reading.
        dataManager.updatePage(second.apply { ocrText = "kept text" })
        openBook().findViewById<View>(R.id.btnBookOcr)!!.performClick()

        // Each page gives a header with its 1-based number, then its text, then a blank line,
        // including after the last page.
        assertEquals(
            "--- [Page 1] ---\nHello World\n\n--- [Page 2] ---\nkept text\n\n",
            awaitOcrText().text.toString()
        )
    }

    @Test
    fun pageEditorOcrShowsAndStoresText() {
        val page = addPage("Hello World")
        val activity = Robolectric.buildActivity(
            PageDetailActivity::class.java,
            Intent(context, PageDetailActivity::class.java)
                .putExtra("extra_book_id", bookId).putExtra("extra_page_id", page.id)
        ).setup().get()
        // OCR is clicked only once the editor has produced its filtered bitmap, so the editor has
        // finished loading the page.
        await { activity.currentFilteredBitmap }
        activity.findViewById<View>(R.id.btnOcr)!!.performClick()

        assertEquals("Hello World", awaitOcrText().text.toString())
        assertEquals("Hello World", DataManager(context).getPages(bookId)[0].ocrText)
    }
}
