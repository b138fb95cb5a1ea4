/*
 * Copies each page's processed image file into a ZIP archive on the IO dispatcher and returns the
 * archive. It is stored in a ZIPs folder under the app's external files directory, with the same
 * title sanitizing and timestamp naming as the PDF export.
 */
package com.calranor.scanner.util

import android.content.Context
import com.calranor.scanner.model.Book
import com.calranor.scanner.model.Page
import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object ZipExporter {

    suspend fun exportBookToZip(
        context: Context,
        book: Book,
        pages: List<Page>
    ): File = withContext(Dispatchers.IO) {
        val sanitizedTitle = book.title.replace("[^a-zA-Z0-9ąćęłńóśźżĄĆĘŁŃÓŚŹŻ _-]".toRegex(), "_")
        val zipDir = File(context.getExternalFilesDir(null), "ZIPs")
        if (!zipDir.exists()) zipDir.mkdirs()
        val zipFile = File(zipDir, "${sanitizedTitle}_${System.currentTimeMillis()}.zip")

        ZipOutputStream(zipFile.outputStream()).use { zipOut ->
            pages.forEachIndexed { index, page ->
                val imgFile = File(page.processedImagePath)
                // Missing files are skipped, which leaves gaps in the numbering because names come
                // from the list index.
                if (imgFile.exists()) {
                    // Zero-padded to three digits: index 4 gives page_005.jpg.
                    val entryName = "page_${String.format("%03d", index + 1)}.jpg"
                    zipOut.putNextEntry(ZipEntry(entryName))
                    imgFile.inputStream().use { it.copyTo(zipOut) }
                    zipOut.closeEntry()
                }
            }
        }

        zipFile
    }
}
