/*
 * Exercises DataManager under Robolectric against the real application files directory: books and
 * their pages go to books.json and pages.json, and each page's two images go to a per-book folder.
 * Every test builds a second DataManager on the same context to act as a restart and checks that
 * it reads back what the first one wrote. The tests cover page numbering, the page count, the
 * cover, updatedAt ordering, file removal, and skipping records the loader rejects.
 */
package com.calranor.scanner.util

import android.graphics.Bitmap
import android.graphics.Color
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class DataManagerTest {

    private val context = RuntimeEnvironment.getApplication()

    /**
     * A 40x30 bitmap of one colour; pixel (20, 15) is its centre, so sampling it after a JPEG
     * round trip stays clear of edge artefacts.
     */
    private fun image(color: Int) = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }

    @Test
    fun pagesNumberCountCoverAndFilesFollowAddAndDelete() {
        val dm = DataManager(context)
        val book = dm.createBook("Atlas", "Mercator")
        // The second bitmap is stored as the processed image: p1 is added as red and blue, and its
        // processed file reads back blue.
        val p1 = dm.addPage(book.id, image(Color.RED), image(Color.BLUE))
        val p2 = dm.addPage(book.id, image(Color.GREEN), image(Color.WHITE))
        assertEquals(listOf(1, 2), dm.getPages(book.id).map { it.pageIndex })
        assertEquals(2, dm.getBook(book.id)!!.pageCount)
        // The cover is the processed image of the lowest-numbered page.
        assertEquals(p1.processedImagePath, dm.getBook(book.id)!!.coverImagePath)
        // Both images sit in the book's own folder, as JPEG.
        val folder = File(p1.originalImagePath).parentFile!!
        assertTrue(folder.startsWith(context.filesDir) && File(p1.processedImagePath).parentFile == folder)
        val stored = ImageProcessor.loadBitmap(p1.processedImagePath)!!.getPixel(20, 15)
        // JPEG is lossy, so the test uses thresholds rather than exact equality: blue above 200
        // and red below 50 still means blue.
        assertTrue(Color.blue(stored) > 200 && Color.red(stored) < 50)

        dm.deletePage(p1)
        assertFalse(File(p1.originalImagePath).exists() || File(p1.processedImagePath).exists())
        val after = dm.getBook(book.id)!!
        assertEquals(1, after.pageCount)
        // With page 1 gone, the cover moves to p2's processed image.
        assertEquals(p2.processedImagePath, after.coverImagePath)
        // Deleted numbers are not reused.
        assertEquals(3, dm.addPage(book.id, image(Color.RED), image(Color.RED)).pageIndex)

        // A restart: a new DataManager reads what this one wrote.
        val again = DataManager(context)
        // Page 1 was deleted and page 3 added, so 2 and 3 remain.
        assertEquals(listOf(2, 3), again.getPages(book.id).map { it.pageIndex })
        // `after` was read while one page was left, so its count is raised to 2; the cover is
        // unchanged because page 2 is still the lowest. updatedAt is zeroed on both sides because
        // adding page 3 changed it.
        assertEquals(after.copy(pageCount = 2, updatedAt = 0), again.getBook(book.id)!!.copy(updatedAt = 0))

        again.deleteBook(book.id)
        // The deletion was made through `again` but is also seen through `dm`.
        assertNull(dm.getBook(book.id))
        assertTrue(dm.getPages(book.id).isEmpty())
        assertFalse(File(p2.processedImagePath).exists() || folder.exists())
    }

    @Test
    fun updatePageKeepsBookAndLastPageDeleteClearsCover() {
        val dm = DataManager(context)
        val older = dm.createBook("Older", "")
        val book = dm.createBook("Newer", "")
        val page = dm.addPage(book.id, image(Color.RED), image(Color.RED))
        // Lets the clock move on, so the updatedAt set by updatePage can be strictly greater than
        // `before`.
        Thread.sleep(5)
        val before = dm.getBook(book.id)!!.updatedAt
        dm.updatePage(page.copy(ocrText = "Hello", rotationDegrees = 90))
        assertEquals("Hello", DataManager(context).getPages(book.id).single().ocrText)
        assertTrue(dm.getBook(book.id)!!.updatedAt > before)
        // Newest updatedAt first.
        assertEquals(listOf(book.id, older.id), dm.getBooks().map { it.id })

        dm.deletePage(page)
        // Removing the only page leaves a count of 0 and no cover.
        assertEquals(0, dm.getBook(book.id)!!.pageCount)
        assertNull(dm.getBook(book.id)!!.coverImagePath)
    }

    @Test
    fun recordsThatFromJsonRefusesAreSkipped() {
        val dm = DataManager(context)
        val book = dm.createBook("Kept", "")
        val page = dm.addPage(book.id, image(Color.RED), image(Color.RED))
        // A book without a title and a page without its image paths, next to the good records.
        File(context.filesDir, "books.json").writeText(
            "[{\"id\":\"x\"}," + File(context.filesDir, "books.json").readText().drop(1)
        )
        // drop(1) removes the array's opening bracket, so the injected record plus the old
        // contents is still one valid JSON array.
        File(context.filesDir, "pages.json").writeText(
            "[{\"id\":\"y\",\"bookId\":\"${book.id}\",\"pageIndex\":7}," +
                File(context.filesDir, "pages.json").readText().drop(1)
        )
        val fresh = DataManager(context)
        assertEquals(listOf(book.id), fresh.getBooks().map { it.id })
        assertEquals(listOf(page.id), fresh.getPages(book.id).map { it.id })
        // The skipped page's index 7 does not take part in numbering, so the next page number
        // follows the kept page 1 and is 2.
        assertEquals(2, fresh.addPage(book.id, image(Color.RED), image(Color.RED)).pageIndex)
    }
}
