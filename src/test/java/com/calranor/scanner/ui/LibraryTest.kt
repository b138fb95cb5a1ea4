/*
 * Covers the library screen: the list of stored books or the empty layout, creating a book that
 * then opens the scanner, deleting a book with its pages and image files, switching the language
 * to Polish, and opening a book's page grid. Books and pages are written through DataManager
 * before launch, so the screen shows them when it first loads. Rows are read through row, which
 * forces the RecyclerView to measure and lay out at a fixed phone size so that view holders exist.
 * Dialogs are driven through the latest AlertDialog, and confirm clicks its positive button and
 * then runs the work posted to the main looper.
 */
package com.calranor.scanner.ui

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.calranor.scanner.R
import com.calranor.scanner.util.DataManager
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Jobs 1 to 4 and 6: the library screen, started as the launcher starts it. */
@RunWith(RobolectricTestRunner::class)
class LibraryTest {

    private val app = RuntimeEnvironment.getApplication()
    private val data = DataManager(app)

    private fun launch(): Activity {
        // The intent comes from the manifest's launcher entry, so the test starts the app the same
        // way the launcher does. `!!` fails the test if no launcher activity is declared.
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        return Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
    }

    /**
     * Measuring exactly 1080x1920 and then laying out makes the adapter bind rows.
     * findViewHolderForAdapterPosition returns null for a position that was not bound, and `!!`
     * would then fail.
     */
    private fun row(activity: Activity, list: Int, position: Int): View {
        val rv = activity.requireViewById<RecyclerView>(list)
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 1080, 1920)
        return rv.findViewHolderForAdapterPosition(position)!!.itemView
    }

    private fun text(view: View, id: Int) = view.requireViewById<TextView>(id).text.toString()

    /**
     * The cast to the androidx AlertDialog gives access to getButton and listView.
     */
    private fun latestDialog() = ShadowDialog.getLatestDialog() as AlertDialog

    /**
     * Idling after the click lets the dialog's action, and anything it posts, finish before the
     * assertions run.
     */
    private fun confirm() {
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * eraseColor(-1) fills every pixel with all bits set, which is opaque white.
     */
    private fun white() = Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888).apply { eraseColor(-1) }

    @Test
    fun listShowsStoredBooksAndEmptyLayout() {
        // Launched before any book exists, so only the empty layout should be visible.
        val empty = launch()
        assertEquals(View.VISIBLE, empty.requireViewById<View>(R.id.layoutEmpty).visibility)
        assertEquals(View.GONE, empty.requireViewById<View>(R.id.rvBooks).visibility)

        // The screen is launched a second time, after one book with two pages is stored, so the
        // row reads "2 pages". Because the author is empty, the row is expected to show the app
        // name in the author field.
        val book = data.createBook("Pan Tadeusz", "")
        data.addPage(book.id, white(), white())
        data.addPage(book.id, white(), white())
        val activity = launch()
        assertEquals(View.GONE, activity.requireViewById<View>(R.id.layoutEmpty).visibility)
        val row = row(activity, R.id.rvBooks, 0)
        assertEquals("Pan Tadeusz", text(row, R.id.tvBookTitle))
        assertEquals(app.getString(R.string.app_name), text(row, R.id.tvBookAuthor))
        assertEquals("2 pages", text(row, R.id.tvPageCount))
    }

    @Test
    fun newBookIsStoredAndOpensScanner() {
        // With one book already stored, the suggested title is expected to be formatted with "2".
        data.createBook("Old", "")
        val activity = launch()
        activity.requireViewById<View>(R.id.fabScan).performClick()
        // The title view is kept so its text can be read after confirm has closed the dialog.
        val title = latestDialog().findViewById<TextView>(R.id.etBookTitle)!!
        assertEquals(app.getString(R.string.default_book_title, "2"), title.text.toString())
        latestDialog().findViewById<TextView>(R.id.etBookAuthor)!!.text = "Mickiewicz"
        confirm()

        // single fails if no book, or more than one, carries the suggested title.
        val created = data.getBooks().single { it.title == title.text.toString() }
        assertEquals("Mickiewicz", created.author)
        // The scanner is started for the new book, whose id is passed under "extra_book_id".
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(ScanActivity::class.java.name, next.component!!.className)
        assertEquals(created.id, next.getStringExtra("extra_book_id"))
    }

    @Test
    fun deleteRemovesBookPagesAndFiles() {
        val book = data.createBook("Gone", "A")
        val page = data.addPage(book.id, white(), white())
        val activity = launch()
        row(activity, R.id.rvBooks, 0).requireViewById<View>(R.id.btnBookDelete).performClick()
        confirm()

        assertTrue(data.getBooks().isEmpty())
        assertTrue(data.getPages(book.id).isEmpty())
        // Both the original and the processed image files must be gone, not just the records.
        assertFalse(File(page.originalImagePath).exists() || File(page.processedImagePath).exists())
        assertEquals(View.VISIBLE, activity.requireViewById<View>(R.id.layoutEmpty).visibility)
    }

    @Test
    fun languageSwitchShowsPolish() {
        // Built without the launcher intent, because only the UI text matters here.
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        controller.get().requireViewById<View>(R.id.btnLanguage).performClick()
        // Clicking item 0 in the language list is expected to switch the app to Polish.
        latestDialog().listView.performItemClick(null, 0, 0)
        shadowOf(Looper.getMainLooper()).idle()

        val fab = controller.get().requireViewById<TextView>(R.id.fabScan)
        assertEquals("Nowa książka", fab.text.toString())

        val book = data.createBook("Lalka", "")
        val page = data.addPage(book.id, white(), white())
        // A page editor opened after the switch must show Polish too. "Edycja strony - 1" carries
        // the 1-based page number.
        val intent = Intent(app, PageDetailActivity::class.java)
            .putExtra(PageDetailActivity.EXTRA_BOOK_ID, book.id).putExtra(PageDetailActivity.EXTRA_PAGE_ID, page.id)
        val editor = Robolectric.buildActivity(PageDetailActivity::class.java, intent).setup().get()
        val toolbar = editor.requireViewById<androidx.appcompat.widget.Toolbar>(R.id.toolbar)
        assertEquals("Edycja strony - 1", toolbar.title)
    }

    @Test
    fun rowOpensBookPagesWithTitleAuthorAndGrid() {
        val book = data.createBook("Lalka", "Prus")
        data.addPage(book.id, white(), white())
        val main = launch()
        row(main, R.id.rvBooks, 0).performClick()
        // The intent that the row click starts is reused to build BookPagesActivity, so its extras
        // reach the page screen unchanged.
        val intent: Intent = shadowOf(main).nextStartedActivity
        assertEquals(BookPagesActivity::class.java.name, intent.component!!.className)

        val pages = Robolectric.buildActivity(BookPagesActivity::class.java, intent).setup().get()
        val toolbar = pages.requireViewById<androidx.appcompat.widget.Toolbar>(R.id.toolbar)
        assertEquals("Lalka", toolbar.title)
        assertEquals("Prus", toolbar.subtitle)
        // Page numbers in the grid are 1-based.
        assertEquals("1", text(row(pages, R.id.rvPages, 0), R.id.tvPageNumber))
        assertEquals(View.GONE, pages.requireViewById<View>(R.id.layoutEmptyPages).visibility)
    }
}
