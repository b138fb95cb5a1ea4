/*
 * Shows the pages of one book in a two-column grid, with actions to rotate, recognize text on and
 * delete single pages, and to export the whole book as PDF or ZIP or read its combined text. The
 * book id arrives in the launching intent; DataManager supplies the book and its pages, and every
 * refresh goes back to it rather than to the adapter's list. Rotation and deletion write through
 * DataManager and then call loadPages, which swaps the grid for the empty-state layout when no
 * pages remain. Slow work runs in lifecycleScope coroutines behind progress dialogs, and finished
 * export files go to shareFile.
 */
package com.calranor.scanner.ui

import android.app.ProgressDialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import com.calranor.scanner.R
import com.calranor.scanner.databinding.ActivityBookPagesBinding
import com.calranor.scanner.databinding.DialogExportPdfBinding
import com.calranor.scanner.databinding.DialogOcrResultBinding
import com.calranor.scanner.model.Book
import com.calranor.scanner.model.Page
import com.calranor.scanner.model.PdfPageSize
import com.calranor.scanner.model.PdfQuality
import com.calranor.scanner.ui.adapter.PageAdapter
import com.calranor.scanner.util.DataManager
import com.calranor.scanner.util.ImageProcessor
import com.calranor.scanner.util.LocaleHelper
import com.calranor.scanner.util.OcrHelper
import com.calranor.scanner.util.PdfExporter
import com.calranor.scanner.util.ZipExporter
import java.io.File
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class BookPagesActivity : AppCompatActivity() {

    private lateinit var binding: ActivityBookPagesBinding
    /**
     * Assigned in onCreate only after a book id is known; onResume relies on it, which holds
     * because finishing from onCreate skips onResume.
     */
    lateinit var dataManager: DataManager
    private lateinit var pageAdapter: PageAdapter

    /**
     * Empty means no book was passed, and onCreate then finishes the screen.
     */
    private var bookId: String = ""
    /**
     * Stays null when DataManager has no book for the id; the toolbar then shows the library
     * title, and PDF and ZIP export return without doing anything.
     */
    private var currentBook: Book? = null

    /**
     * Rotations run one at a time, so a quick second tap reads the file the first one wrote.
     */
    @OptIn(ExperimentalCoroutinesApi::class)
    private val rotationDispatcher = Dispatchers.IO.limitedParallelism(1)

    companion object {
        // The same key carries the book id into ScanActivity and PageDetailActivity.
        const val EXTRA_BOOK_ID = "extra_book_id"
    }

    override fun attachBaseContext(newBase: Context) {
        // The base context is wrapped before any resources load, so every getString on this screen
        // uses the language LocaleHelper applies.
        super.attachBaseContext(LocaleHelper.applyLanguage(newBase))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityBookPagesBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // A missing extra becomes the empty string so a single check covers both cases.
        bookId = intent.getStringExtra(EXTRA_BOOK_ID) ?: ""
        if (bookId.isEmpty()) {
            finish()
            return
        }

        dataManager = DataManager(this)
        currentBook = dataManager.getBook(bookId)

        setupToolbar()
        setupRecyclerView()
        setupListeners()
        loadPages()
    }

    /**
     * Reloading here picks up pages added in ScanActivity or edited in PageDetailActivity; on
     * first start it repeats the load onCreate just did.
     */
    override fun onResume() {
        super.onResume()
        // Refresh book data
        currentBook = dataManager.getBook(bookId)
        setupToolbar()
        loadPages()
    }

    private fun setupToolbar() {
        binding.toolbar.title = currentBook?.title ?: getString(R.string.title_library)
        // A null subtitle hides the line when the author is empty.
        binding.toolbar.subtitle = currentBook?.let { if (it.author.isNotEmpty()) it.author else null }
        binding.toolbar.setNavigationOnClickListener { finish() }
    }

    private fun setupRecyclerView() {
        // The adapter starts empty and gets its list from loadPages through updatePages.
        pageAdapter = PageAdapter(
            pages = emptyList(),
            onPageClick = { page ->
                val intent = Intent(this, PageDetailActivity::class.java)
                intent.putExtra(EXTRA_BOOK_ID, bookId)
                intent.putExtra(PageDetailActivity.EXTRA_PAGE_ID, page.id)
                startActivity(intent)
            },
            onPageRotate = { page ->
                rotatePage(page)
            },
            onPageOcr = { page ->
                performOcrOnPage(page)
            },
            onPageDelete = { page ->
                showDeletePageDialog(page)
            }
        )
        binding.rvPages.apply {
            layoutManager = GridLayoutManager(this@BookPagesActivity, 2)
            adapter = pageAdapter
        }
    }

    private fun setupListeners() {
        binding.fabAddPages.setOnClickListener {
            // New pages only appear here when onResume reloads after the scan screen closes.
            val intent = Intent(this, ScanActivity::class.java)
            intent.putExtra(EXTRA_BOOK_ID, bookId)
            startActivity(intent)
        }

        binding.btnExportPdf.setOnClickListener {
            showExportPdfDialog()
        }

        binding.btnExportZip.setOnClickListener {
            exportZip()
        }

        binding.btnBookOcr.setOnClickListener {
            performOcrOnAllPages()
        }
    }

    /**
     * Called after each change that alters the list, so the empty-state layout and the grid never
     * show at the same time.
     */
    private fun loadPages() {
        val pages = dataManager.getPages(bookId)
        pageAdapter.updatePages(pages)
        if (pages.isEmpty()) {
            binding.layoutEmptyPages.visibility = View.VISIBLE
            binding.rvPages.visibility = View.GONE
        } else {
            binding.layoutEmptyPages.visibility = View.GONE
            binding.rvPages.visibility = View.VISIBLE
        }
    }

    private fun rotatePage(page: Page) {
        // The single-thread dispatcher queues quick taps: the second rotation loads the file the
        // first one saved, so two taps give 180 degrees, not 90 twice from the same image.
        lifecycleScope.launch(rotationDispatcher) {
            // An unreadable image leaves the file, the stored degrees and the grid unchanged.
            val bitmap = ImageProcessor.loadBitmap(page.processedImagePath)
            if (bitmap != null) {
                val rotated = ImageProcessor.rotateBitmap(bitmap, 90f)
                // The processed image is overwritten in place, so the turn is baked into the file
                // and rotationDegrees only records the total; from 270 one more tap gives (270 +
                // 90) % 360 = 0.
                ImageProcessor.saveBitmapToFile(rotated, File(page.processedImagePath))
                
                // Update degree state
                page.rotationDegrees = (page.rotationDegrees + 90) % 360
                dataManager.updatePage(page)
                
                // loadPages touches views, so it must run on the main thread rather than the
                // rotation dispatcher.
                withContext(Dispatchers.Main) {
                    loadPages()
                }
            }
        }
    }

    private fun showDeletePageDialog(page: Page) {
        AlertDialog.Builder(this)
            .setTitle(R.string.action_delete)
            .setMessage(R.string.confirm_delete_page)
            .setPositiveButton(R.string.action_confirm) { _, _ ->
                dataManager.deletePage(page)
                loadPages()
            }
            .setNegativeButton(R.string.action_cancel, null)
            .show()
    }

    private fun showExportPdfDialog() {
        // Pages are read fresh from DataManager, not from the adapter, so the check sees the
        // stored state.
        val pages = dataManager.getPages(bookId)
        if (pages.isEmpty()) {
            Toast.makeText(this, R.string.empty_pages, Toast.LENGTH_SHORT).show()
            return
        }

        val dialogBinding = DialogExportPdfBinding.inflate(LayoutInflater.from(this))
        AlertDialog.Builder(this)
            .setView(dialogBinding.root)
            .setPositiveButton(R.string.action_export_pdf) { _, _ ->
                val pageSize = if (dialogBinding.rbA4.isChecked) PdfPageSize.A4 else PdfPageSize.FIT_IMAGE
                val quality = when {
                    dialogBinding.rbHighQuality.isChecked -> PdfQuality.HIGH
                    dialogBinding.rbLowQuality.isChecked -> PdfQuality.LOW
                    else -> PdfQuality.MEDIUM
                }
                generateAndSharePdf(pageSize, quality)
            }
            .setNegativeButton(R.string.action_cancel, null)
            .show()
    }

    private fun generateAndSharePdf(pageSize: PdfPageSize, quality: PdfQuality) {
        // With no loaded book the export ends silently, before any dialog is shown.
        val book = currentBook ?: return
        val pages = dataManager.getPages(bookId)
        
        val progressDialog = ProgressDialog(this).apply {
            setMessage(getString(R.string.pdf_generating))
            setProgressStyle(ProgressDialog.STYLE_HORIZONTAL)
            // The bar's maximum is the page count, so the current value from onProgress maps
            // straight onto it; total is not used.
            max = pages.size
            // The dialog cannot be dismissed by the user and is closed in both the success and the
            // error branch.
            setCancelable(false)
            show()
        }

        lifecycleScope.launch {
            try {
                val file = PdfExporter.exportBookToPdf(
                    context = this@BookPagesActivity,
                    book = book,
                    pages = pages,
                    pageSize = pageSize,
                    quality = quality,
                    onProgress = { current, total ->
                        progressDialog.progress = current
                    }
                )
                progressDialog.dismiss()
                shareFile(file, "application/pdf")
            } catch (e: Exception) {
                progressDialog.dismiss()
                e.printStackTrace()
                Toast.makeText(this@BookPagesActivity, "PDF error: ${e.message}", Toast.LENGTH_LONG).show()
            }
        }
    }

    private fun exportZip() {
        val book = currentBook ?: return
        val pages = dataManager.getPages(bookId)
        if (pages.isEmpty()) {
            Toast.makeText(this, R.string.empty_pages, Toast.LENGTH_SHORT).show()
            return
        }

        // An indeterminate spinner with an empty title, since the ZIP export reports no progress.
        val progress = ProgressDialog.show(this, "", getString(R.string.pdf_generating), true)
        lifecycleScope.launch {
            try {
                val file = ZipExporter.exportBookToZip(this@BookPagesActivity, book, pages)
                progress.dismiss()
                shareFile(file, "application/zip")
            } catch (e: Exception) {
                progress.dismiss()
                e.printStackTrace()
                Toast.makeText(this@BookPagesActivity, "ZIP error: ${e.message}", Toast.LENGTH_LONG).show()
            }
        }
    }

    private fun performOcrOnPage(page: Page) {
        val progress = ProgressDialog.show(this, "", getString(R.string.ocr_processing), true)
        lifecycleScope.launch {
            try {
                // The image is decoded on the IO dispatcher; recognition then continues in the
                // main-thread coroutine.
                val bmp = withContext(Dispatchers.IO) {
                    ImageProcessor.loadBitmap(page.processedImagePath)
                } ?: run {
                    progress.dismiss()
                    return@launch
                }
                
                val text = OcrHelper.recognizeText(bmp)
                // Update cache
                page.ocrText = text
                dataManager.updatePage(page)
                
                progress.dismiss()
                showOcrResultDialog(text)
            } catch (e: Exception) {
                progress.dismiss()
                e.printStackTrace()
                Toast.makeText(this@BookPagesActivity, "OCR error: ${e.message}", Toast.LENGTH_SHORT).show()
            }
        }
    }

    private fun performOcrOnAllPages() {
        val pages = dataManager.getPages(bookId)
        // An empty book does nothing, without the toast the export actions show.
        if (pages.isEmpty()) return
        
        val progressDialog = ProgressDialog(this).apply {
            setMessage(getString(R.string.ocr_processing))
            setProgressStyle(ProgressDialog.STYLE_HORIZONTAL)
            max = pages.size
            setCancelable(false)
            show()
        }

        lifecycleScope.launch {
            val combinedText = StringBuilder()
            for ((index, page) in pages.withIndex()) {
                // Progress is set before each page is processed, so with three pages the bar reads
                // 1, 2, 3 as each page starts.
                progressDialog.progress = index + 1
                try {
                    // Stored text is reused only when non-empty; a page whose earlier result was
                    // blank is recognized again.
                    val text = if (!page.ocrText.isNullOrEmpty()) {
                        page.ocrText!!
                    } else {
                        val bmp = withContext(Dispatchers.IO) {
                            ImageProcessor.loadBitmap(page.processedImagePath)
                        }
                        // An unreadable image still gets its page header, followed by empty text.
                        if (bmp != null) {
                            val recognized = OcrHelper.recognizeText(bmp)
                            page.ocrText = recognized
                            dataManager.updatePage(page)
                            recognized
                        } else {
                            ""
                        }
                    }
                    // Headers number pages by list position from 1, e.g. the second page gets "---
                    // [Page 2] ---", not by page id.
                    combinedText.append("--- [Page ${index + 1}] ---\n")
                    combinedText.append(text).append("\n\n")
                } catch (e: Exception) {
                    // Leaving the screen cancels the loop; a page that fails is reported.
                    if (e is CancellationException) throw e
                    // A page that throws gets no header or text in the combined result, and the
                    // loop moves on to the next page.
                    e.printStackTrace()
                    Toast.makeText(this@BookPagesActivity, "OCR error: ${e.message}", Toast.LENGTH_SHORT).show()
                }
            }
            // If every page failed or had no text, the result may be empty and the dialog then
            // shows the no-text string.
            progressDialog.dismiss()
            showOcrResultDialog(combinedText.toString())
        }
    }

    private fun showOcrResultDialog(text: String) {
        val dialogBinding = DialogOcrResultBinding.inflate(LayoutInflater.from(this))
        // The fallback string is only for display; copy and share still use the raw, possibly
        // empty text.
        dialogBinding.tvOcrContent.text = text.ifEmpty { getString(R.string.ocr_no_text) }
        
        // Created rather than shown directly so the button handlers can dismiss this exact dialog.
        val dialog = AlertDialog.Builder(this)
            .setView(dialogBinding.root)
            .create()

        dialogBinding.btnCopyOcr.setOnClickListener {
            val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            val clip = ClipData.newPlainText("Scanned Book Text", text)
            clipboard.setPrimaryClip(clip)
            Toast.makeText(this, R.string.copied_to_clipboard, Toast.LENGTH_SHORT).show()
            dialog.dismiss()
        }

        dialogBinding.btnShareOcr.setOnClickListener {
            val shareIntent = Intent(Intent.ACTION_SEND).apply {
                type = "text/plain"
                // The share subject falls back to a fixed title when no book is loaded.
                putExtra(Intent.EXTRA_SUBJECT, currentBook?.title ?: "Scanned Book")
                putExtra(Intent.EXTRA_TEXT, text)
            }
            startActivity(Intent.createChooser(shareIntent, getString(R.string.action_share)))
            dialog.dismiss()
        }

        dialog.show()
    }

    private fun shareFile(file: File, mimeType: String) {
        // FileProvider throws IllegalArgumentException when the file is outside the provider's
        // configured paths; both export callers then report it through their catch blocks.
        val uri = FileProvider.getUriForFile(this, "${applicationContext.packageName}.fileprovider", file)
        val intent = Intent(Intent.ACTION_SEND).apply {
            type = mimeType
            putExtra(Intent.EXTRA_STREAM, uri)
            // The grant lets the app chosen in the chooser read the content URI without storage
            // permission.
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        startActivity(Intent.createChooser(intent, getString(R.string.action_share)))
    }
}
