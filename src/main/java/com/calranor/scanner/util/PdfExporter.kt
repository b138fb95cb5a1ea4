/*
 * Builds a PDF from a book's page images on the IO dispatcher and returns the written file. Each
 * image is loaded at a width cap chosen by quality, and each one that loads becomes its own PDF
 * page. That page is either fixed A4 or sized from the image's aspect ratio, and the image is
 * drawn centred inside a fixed margin. Each page is finished before the next one starts. The file
 * goes into a PDFs folder under the app's external files directory, named from the sanitized title
 * plus the current time in milliseconds.
 */
package com.calranor.scanner.util

import android.content.Context
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.pdf.PdfDocument
import com.calranor.scanner.model.Book
import com.calranor.scanner.model.Page
import com.calranor.scanner.model.PdfPageSize
import com.calranor.scanner.model.PdfQuality
import java.io.File
import java.io.FileOutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object PdfExporter {

    private const val A4_WIDTH = 595
    private const val A4_HEIGHT = 842
    private const val MARGIN = 20

    suspend fun exportBookToPdf(
        context: Context,
        book: Book,
        pages: List<Page>,
        pageSize: PdfPageSize = PdfPageSize.A4,
        quality: PdfQuality = PdfQuality.MEDIUM,
        onProgress: (current: Int, total: Int) -> Unit = { _, _ -> }
    ): File = withContext(Dispatchers.IO) {
        val document = PdfDocument()
        // Every character other than ASCII letters and digits, the listed accented letters, space,
        // underscore and hyphen becomes an underscore, so the title is usable in a file name.
        val sanitizedTitle = book.title.replace("[^a-zA-Z0-9ąćęłńóśźżĄĆĘŁŃÓŚŹŻ _-]".toRegex(), "_")
        val pdfDir = File(context.getExternalFilesDir(null), "PDFs")
        if (!pdfDir.exists()) pdfDir.mkdirs()
        val pdfFile = File(pdfDir, "${sanitizedTitle}_${System.currentTimeMillis()}.pdf")

        // Maximum bitmap size used when loading pages, by quality
        val maxWidth = when (quality) {
            PdfQuality.HIGH -> 2400
            PdfQuality.MEDIUM -> 1800
            PdfQuality.LOW -> 1200
        }

        // The document is closed also when a page or the write fails.
        try {
            pages.forEachIndexed { index, page ->
                onProgress(index + 1, pages.size)

                val bitmap = ImageProcessor.loadBitmap(page.processedImagePath, maxWidth)
                // A page whose image fails to load gets no PDF page, but later pages still take
                // their list index as page number.
                if (bitmap != null) {
                    val (pageWidth, pageHeight) = when (pageSize) {
                        PdfPageSize.A4 -> A4_WIDTH to A4_HEIGHT
                        PdfPageSize.FIT_IMAGE -> {
                            val imgRatio = bitmap.width.toFloat() / bitmap.height.toFloat()
                            // For example, a 1600x1200 image (ratio 1.33) gives an 842x631 page,
                            // and a 1200x1600 image (ratio 0.75) gives 595x793.
                            if (imgRatio > 1f) {
                                // Landscape — use A4 height as width base
                                A4_HEIGHT to (A4_HEIGHT / imgRatio).toInt()
                            } else {
                                // Portrait — use A4 width as width base
                                A4_WIDTH to (A4_WIDTH / imgRatio).toInt()
                            }
                        }
                    }

                    val pdfPage = document.startPage(
                        PdfDocument.PageInfo.Builder(pageWidth, pageHeight, index + 1).create()
                    )
                    val canvas = pdfPage.canvas

                    val availW = pageWidth - 2 * MARGIN
                    val availH = pageHeight - 2 * MARGIN

                    // Scale image to fit page
                    val imgRatio = bitmap.width.toFloat() / bitmap.height.toFloat()
                    val maxRatio = availW.toFloat() / availH.toFloat()
                    // The image is fitted to whichever side limits first. On A4 the available area
                    // is 555x802 (ratio 0.69), so a 1200x1600 image (0.75) is width-bound and
                    // drawn at 555x740, centred at y = 20 + 31 = 51.
                    val (drawW, drawH) = if (imgRatio > maxRatio) {
                        availW.toFloat() to (availW / imgRatio)
                    } else {
                        (availH * imgRatio) to availH.toFloat()
                    }
                    val drawX = MARGIN + (availW - drawW) / 2f
                    val drawY = MARGIN + (availH - drawH) / 2f

                    canvas.drawBitmap(
                        bitmap,
                        null,
                        RectF(drawX, drawY, drawX + drawW, drawY + drawH),
                        Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)
                    )

                    document.finishPage(pdfPage)
                    // Recycled only after finishPage, once the canvas no longer draws from it.
                    bitmap.recycle()
                }
            }

            FileOutputStream(pdfFile).use { document.writeTo(it) }
        } finally {
            document.close()
        }
        pdfFile
    }
}
