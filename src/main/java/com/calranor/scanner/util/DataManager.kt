package com.calranor.scanner.util

import android.content.Context
import android.graphics.Bitmap
import com.calranor.scanner.model.Book
import com.calranor.scanner.model.Page
import java.io.File
import java.util.UUID
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * The app's storage. Books and pages are plain JSON arrays in the app's private files dir
 * (books.json, pages.json); each book's page images live in its own folder, books/<bookId>/.
 * Every call reads the files again, so a new instance sees what an earlier one wrote.
 */
class DataManager(context: Context) {

    private val filesDir: File = context.filesDir
    private val booksFile = File(filesDir, "books.json")
    private val pagesFile = File(filesDir, "pages.json")

    companion object {
        /**
         * Shared by all instances: screens and background work each hold their own DataManager,
         * and every change is a read-modify-write of the same files.
         */
        private val lock = Any()
    }

    /**
     * Newest updatedAt first, so the book worked on last heads the library.
     */
    fun getBooks(): List<Book> = synchronized(lock) {
        readBooks().sortedByDescending { it.updatedAt }
    }

    fun getBook(id: String): Book? = getBooks().find { it.id == id }

    fun createBook(title: String, author: String): Book = synchronized(lock) {
        val book = Book(id = UUID.randomUUID().toString(), title = title, author = author)
        writeBooks(readBooks() + book)
        book
    }

    /**
     * Removes the book, its pages and the folder holding their images.
     */
    fun deleteBook(id: String) {
        synchronized(lock) {
            val pages = readPages()
            pages.filter { it.bookId == id }.forEach { deleteImages(it) }
            writePages(pages.filter { it.bookId != id })
            writeBooks(readBooks().filter { it.id != id })
            bookDir(id).deleteRecursively()
        }
    }

    /**
     * The book's pages in pageIndex order.
     */
    fun getPages(bookId: String): List<Page> = synchronized(lock) {
        readPages().filter { it.bookId == bookId }.sortedBy { it.pageIndex }
    }

    /**
     * Writes both images into the book's folder and stores a page with the next pageIndex (the
     * first page is 1) and the default filter. The book's count, cover and date follow.
     */
    fun addPage(bookId: String, original: Bitmap, processed: Bitmap): Page {
        val id = UUID.randomUUID().toString()
        val dir = bookDir(bookId).apply { mkdirs() }
        val originalFile = File(dir, "${id}_original.jpg")
        val processedFile = File(dir, "${id}_processed.jpg")
        ImageProcessor.saveBitmapToFile(original, originalFile)
        ImageProcessor.saveBitmapToFile(processed, processedFile)

        return synchronized(lock) {
            val pages = readPages()
            // The highest index plus one, so numbers stay unique after a page is deleted.
            val nextIndex = (pages.filter { it.bookId == bookId }.maxOfOrNull { it.pageIndex } ?: 0) + 1
            val page = Page(
                id = id,
                bookId = bookId,
                pageIndex = nextIndex,
                originalImagePath = originalFile.absolutePath,
                processedImagePath = processedFile.absolutePath
            )
            writePages(pages + page)
            refreshBook(bookId)
            page
        }
    }

    /**
     * Replaces the stored page with the same id; an unknown id is ignored.
     */
    fun updatePage(page: Page) {
        synchronized(lock) {
            val pages = readPages()
            if (pages.none { it.id == page.id }) return
            writePages(pages.map { if (it.id == page.id) page else it })
            refreshBook(page.bookId)
        }
    }

    /**
     * Removes the page and its two image files. Other pages keep their pageIndex.
     */
    fun deletePage(page: Page) {
        synchronized(lock) {
            writePages(readPages().filter { it.id != page.id })
            deleteImages(page)
            refreshBook(page.bookId)
        }
    }

    private fun bookDir(bookId: String) = File(File(filesDir, "books"), bookId)

    private fun deleteImages(page: Page) {
        File(page.originalImagePath).delete()
        File(page.processedImagePath).delete()
    }

    /**
     * Sets pageCount, the cover (the first page's processed image, null without pages) and
     * updatedAt from the book's stored pages.
     */
    private fun refreshBook(bookId: String) {
        val pages = readPages().filter { it.bookId == bookId }.sortedBy { it.pageIndex }
        writeBooks(readBooks().map { book ->
            if (book.id != bookId) book else book.copy(
                pageCount = pages.size,
                coverImagePath = pages.firstOrNull()?.processedImagePath,
                updatedAt = System.currentTimeMillis()
            )
        })
    }

    private fun readBooks(): List<Book> = readRecords(booksFile) { Book.fromJson(it) }

    private fun readPages(): List<Page> = readRecords(pagesFile) { Page.fromJson(it) }

    private fun writeBooks(books: List<Book>) = writeRecords(booksFile, books.map { it.toJson() })

    private fun writePages(pages: List<Page>) = writeRecords(pagesFile, pages.map { it.toJson() })

    /**
     * A missing file is an empty list. A record that parse refuses (JSONException) is skipped,
     * and dropped from the file on the next write.
     */
    private fun <T> readRecords(file: File, parse: (JSONObject) -> T): List<T> {
        if (!file.exists()) return emptyList()
        val array = JSONArray(file.readText())
        return (0 until array.length()).mapNotNull { i ->
            try {
                parse(array.getJSONObject(i))
            } catch (e: JSONException) {
                null
            }
        }
    }

    private fun writeRecords(file: File, records: List<JSONObject>) {
        file.writeText(JSONArray(records).toString())
    }
}
