/*
 * Edits one scanned page: it loads the page's stored original image, shows a filtered preview, and
 * lets the user pick a filter, rotate, crop with a perspective warp, run text recognition and
 * save. onCreate reads the book and page ids from the intent and looks up the page through
 * DataManager. loadPageImages then decodes the original off the main thread. originalBitmap is the
 * working source that rotate and crop replace and that filters read from. currentFilteredBitmap is
 * what the preview shows and what save and OCR prefer. Crop mode swaps the preview for cropView,
 * and both save paths write the image files before calling updatePage and finishing.
 */
package com.calranor.scanner.ui

import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.calranor.scanner.R
import com.calranor.scanner.databinding.ActivityPageDetailBinding
import com.calranor.scanner.databinding.DialogOcrResultBinding
import com.calranor.scanner.model.FilterType
import com.calranor.scanner.model.Page
import com.calranor.scanner.util.DataManager
import com.calranor.scanner.util.ImageProcessor
import com.calranor.scanner.util.LocaleHelper
import com.calranor.scanner.util.OcrHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File

class PageDetailActivity : AppCompatActivity() {

    lateinit var binding: ActivityPageDetailBinding
    lateinit var dataManager: DataManager

    private var bookId = ""
    private var pageId = ""
    var currentPage: Page? = null
    var originalBitmap: Bitmap? = null
    var currentFilteredBitmap: Bitmap? = null
    /**
     * Starts as MAGIC but is replaced in onCreate by the page's saved filterType; save writes
     * whatever value it holds at that moment.
     */
    var selectedFilter = FilterType.MAGIC

    /**
     * Decides what the Save button, toolbar navigation and back press do.
     */
    var isCropMode = false

    /**
     * Filter jobs run one at a time, so they finish in the order the chips were picked.
     */
    @OptIn(ExperimentalCoroutinesApi::class)
    private val filterDispatcher = Dispatchers.IO.limitedParallelism(1)

    companion object {
        const val EXTRA_BOOK_ID = "extra_book_id"
        const val EXTRA_PAGE_ID = "extra_page_id"

        /**
         * The corners of a whole image, which a warped bitmap takes in place of those it was cut by.
         */
        private val FULL_FRAME = floatArrayOf(0f, 0f, 1f, 0f, 1f, 1f, 0f, 1f)
    }

    override fun attachBaseContext(newBase: Context) {
        // The base context is passed through LocaleHelper before super, so the activity's
        // resources and getString calls below come from the context it returns.
        super.attachBaseContext(LocaleHelper.applyLanguage(newBase))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityPageDetailBinding.inflate(layoutInflater)
        setContentView(binding.root)

        bookId = intent.getStringExtra(EXTRA_BOOK_ID) ?: ""
        pageId = intent.getStringExtra(EXTRA_PAGE_ID) ?: ""
        // Missing or empty extras end the screen before dataManager is assigned, so no later
        // method runs with the lateinit unset.
        if (bookId.isEmpty() || pageId.isEmpty()) { finish(); return }

        dataManager = DataManager(this)
        // Searches the book's pages for a matching id; if none matches, the screen closes.
        currentPage = dataManager.getPages(bookId).find { it.id == pageId }
        if (currentPage == null) { finish(); return }

        // The preview and the checked chip start from the filter stored with the page.
        selectedFilter = currentPage!!.filterType

        setupToolbar()
        setupListeners()
        loadPageImages()
    }

    private fun setupToolbar() {
        // Also called by cancelCropMode to put back the page title and back arrow that crop mode
        // replaced.
        binding.toolbar.title = getString(R.string.title_page_edit) + " - " + currentPage?.pageIndex.toString()
        binding.toolbar.setNavigationIcon(R.drawable.ic_arrow_back)
        binding.toolbar.setNavigationOnClickListener {
            // In crop mode, navigation only leaves crop mode and does not close the screen.
            if (isCropMode) cancelCropMode() else finish()
        }
    }

    private fun setupListeners() {
        binding.btnSave.setOnClickListener {
            // In crop mode, Save uses the corners as currently drawn, without needing Apply first.
            if (isCropMode) saveChangesWithCrop() else saveChanges()
        }

        binding.btnCropMode.setOnClickListener {
            enterCropMode()
        }

        binding.btnCropApply.setOnClickListener {
            applyCropAndExit()
        }

        binding.btnCropCancel.setOnClickListener {
            cancelCropMode()
        }

        binding.btnCropReset.setOnClickListener {
            binding.cropView.resetToFull()
        }

        binding.btnRotate.setOnClickListener {
            rotateCurrent()
        }

        binding.btnOcr.setOnClickListener {
            performOcr()
        }

        // Only the first checked chip in this order is used, and an empty set changes nothing.
        // Checking a chip from code, as loadPageImages does, also reaches this listener.
        binding.chipGroupFilters.setOnCheckedStateChangeListener { _, checkedIds ->
            when {
                checkedIds.contains(R.id.chipFilterMagic) -> applySelectedFilter(FilterType.MAGIC)
                checkedIds.contains(R.id.chipFilterBW) -> applySelectedFilter(FilterType.BW)
                checkedIds.contains(R.id.chipFilterGrayscale) -> applySelectedFilter(FilterType.GRAYSCALE)
                checkedIds.contains(R.id.chipFilterOriginal) -> applySelectedFilter(FilterType.ORIGINAL)
            }
        }
    }

    private fun loadPageImages() {
        val page = currentPage ?: return
        binding.progressBar.visibility = View.VISIBLE
        // Decoding and filtering run on IO, and views are touched only inside withContext(Main).
        lifecycleScope.launch(Dispatchers.IO) {
            originalBitmap = ImageProcessor.loadBitmap(page.originalImagePath)
            // If loading gives null, nothing is shown, and crop, rotate and filter all return
            // early because they need originalBitmap.
            val initialDisplay = originalBitmap?.let { ImageProcessor.applyFilter(it, selectedFilter) }
            currentFilteredBitmap = initialDisplay
            withContext(Dispatchers.Main) {
                binding.progressBar.visibility = View.GONE
                initialDisplay?.let { binding.ivPreview.setImageBitmap(it) }
                // The `when` covers every FilterType, so the chip for the page's stored filter
                // ends up checked.
                when (selectedFilter) {
                    FilterType.MAGIC -> binding.chipFilterMagic.isChecked = true
                    FilterType.BW -> binding.chipFilterBW.isChecked = true
                    FilterType.GRAYSCALE -> binding.chipFilterGrayscale.isChecked = true
                    FilterType.ORIGINAL -> binding.chipFilterOriginal.isChecked = true
                }
            }
        }
    }

    /**
     * Does nothing until the original has loaded. It hides the preview, filter row and bottom bar,
     * and seeds cropView with the page's stored corners.
     */
    private fun enterCropMode() {
        val bmp = originalBitmap ?: return
        isCropMode = true
        binding.ivPreview.visibility = View.GONE
        binding.filterScrollView.visibility = View.GONE
        binding.bottomToolBar.visibility = View.GONE
        
        binding.cropBottomBar.visibility = View.VISIBLE
        binding.cropView.visibility = View.VISIBLE
        // After a crop, cornerPoints is FULL_FRAME, so the crop view opens on the whole image.
        binding.cropView.setBitmap(bmp, currentPage?.cornerPoints)
        
        binding.toolbar.title = getString(R.string.crop_title)
        binding.toolbar.setNavigationIcon(R.drawable.ic_close)
    }

    /**
     * Only restores the layout. It leaves the bitmaps and cornerPoints unchanged, so a crop that
     * was already applied stays.
     */
    fun cancelCropMode() {
        isCropMode = false
        binding.cropView.visibility = View.GONE
        binding.cropBottomBar.visibility = View.GONE
        binding.ivPreview.visibility = View.VISIBLE
        binding.filterScrollView.visibility = View.VISIBLE
        binding.bottomToolBar.visibility = View.VISIBLE
        setupToolbar()
    }

    private fun applyCropAndExit() {
        val bmp = originalBitmap ?: return
        // Eight values are four x,y corners; any other count skips the warp and just leaves crop
        // mode, keeping the normalized corners set below.
        val pts = binding.cropView.getSourcePoints()
        val norm = binding.cropView.getNormalizedPoints()
        // The normalized corners are stored before the warp; once the cropped bitmap replaces the
        // original they become its full frame, so crop mode does not cut it again.
        currentPage?.cornerPoints = norm

        if (pts.size == 8) {
            binding.progressBar.visibility = View.VISIBLE
            lifecycleScope.launch(Dispatchers.IO) {
                // The warp runs on the bitmap captured when Apply was pressed.
                val cropped = ImageProcessor.warpPerspective(bmp, pts)
                originalBitmap = cropped // The cropped image becomes the new original
                // Resets the corners once the warp has succeeded, so crop mode opens the cropped
                // image at full size.
                currentPage?.cornerPoints = FULL_FRAME
                val filtered = ImageProcessor.applyFilter(cropped, selectedFilter)
                currentFilteredBitmap = filtered
                withContext(Dispatchers.Main) {
                    binding.progressBar.visibility = View.GONE
                    binding.ivPreview.setImageBitmap(filtered)
                    // Leaves crop mode only after the new preview is set, so the image view
                    // becomes visible already showing the cropped result.
                    cancelCropMode()
                    Toast.makeText(this@PageDetailActivity, R.string.crop_applied, Toast.LENGTH_SHORT).show()
                }
            }
        } else {
            cancelCropMode()
        }
    }

    /**
     * Does the same warp as applyCropAndExit, but also writes the files and closes the screen.
     * When there are not eight points, the unwarped bitmap is saved and the drawn normalized
     * corners are kept.
     */
    private fun saveChangesWithCrop() {
        val page = currentPage ?: return
        val bmp = originalBitmap ?: return
        val pts = binding.cropView.getSourcePoints()
        val norm = binding.cropView.getNormalizedPoints()
        
        page.cornerPoints = norm
        binding.progressBar.visibility = View.VISIBLE
        lifecycleScope.launch(Dispatchers.IO) {
            val result = if (pts.size == 8) ImageProcessor.warpPerspective(bmp, pts) else bmp
            originalBitmap = result
            if (pts.size == 8) page.cornerPoints = FULL_FRAME
            val filtered = ImageProcessor.applyFilter(result, selectedFilter)
            currentFilteredBitmap = filtered

            // The processed file gets the filtered image. The original path is overwritten with
            // the cropped result, so later loads begin from the crop.
            ImageProcessor.saveBitmapToFile(filtered, File(page.processedImagePath))
            ImageProcessor.saveBitmapToFile(result, File(page.originalImagePath))
            
            page.filterType = selectedFilter
            // The page record is updated only after both files are written.
            dataManager.updatePage(page)

            withContext(Dispatchers.Main) {
                binding.progressBar.visibility = View.GONE
                Toast.makeText(this@PageDetailActivity, R.string.saved_successfully, Toast.LENGTH_SHORT).show()
                finish()
            }
        }
    }

    private fun saveChanges() {
        val page = currentPage ?: return
        // Saves the filtered preview, or the plain original if no filter result exists yet.
        val bmp = currentFilteredBitmap ?: originalBitmap ?: return

        binding.progressBar.visibility = View.VISIBLE
        lifecycleScope.launch(Dispatchers.IO) {
            ImageProcessor.saveBitmapToFile(bmp, File(page.processedImagePath))
            // Also persist the current original image
            if (originalBitmap != null) {
                // The original is written too, because rotation or crop may have replaced it in
                // memory.
                ImageProcessor.saveBitmapToFile(originalBitmap!!, File(page.originalImagePath))
            }
            page.filterType = selectedFilter
            dataManager.updatePage(page)
            withContext(Dispatchers.Main) {
                binding.progressBar.visibility = View.GONE
                Toast.makeText(this@PageDetailActivity, R.string.saved_successfully, Toast.LENGTH_SHORT).show()
                finish()
            }
        }
    }

    /**
     * Each tap turns the working original 90 degrees and filters the result again.
     */
    private fun rotateCurrent() {
        val bmp = originalBitmap ?: return
        binding.progressBar.visibility = View.VISIBLE
        lifecycleScope.launch(Dispatchers.IO) {
            val rotated = ImageProcessor.rotateBitmap(bmp, 90f)
            originalBitmap = rotated
            val filtered = ImageProcessor.applyFilter(rotated, selectedFilter)
            currentFilteredBitmap = filtered
            // The stored angle wraps: 270 becomes (270 + 90) % 360 = 0.
            currentPage?.let { it.rotationDegrees = (it.rotationDegrees + 90) % 360 }
            withContext(Dispatchers.Main) {
                binding.progressBar.visibility = View.GONE
                binding.ivPreview.setImageBitmap(filtered)
                if (isCropMode) {
                    // This setBitmap call passes no corners, unlike the one in enterCropMode.
                    binding.cropView.setBitmap(rotated)
                }
            }
        }
    }

    private fun applySelectedFilter(filter: FilterType) {
        // The choice is recorded even before the image has loaded, and the save methods read it
        // later.
        selectedFilter = filter
        val bmp = originalBitmap ?: return
        binding.progressBar.visibility = View.VISIBLE
        // The bitmap is captured when the chip is picked, and the single-thread dispatcher makes
        // the last pick the last one shown.
        lifecycleScope.launch(filterDispatcher) {
            val filtered = ImageProcessor.applyFilter(bmp, filter)
            currentFilteredBitmap = filtered
            withContext(Dispatchers.Main) {
                binding.progressBar.visibility = View.GONE
                binding.ivPreview.setImageBitmap(filtered)
            }
        }
    }

    private fun performOcr() {
        // Text is read from the filtered preview when there is one, otherwise from the original.
        val bmp = currentFilteredBitmap ?: originalBitmap ?: return
        val dialog = ProgressDialog.show(this, "", getString(R.string.ocr_processing), true)
        // lifecycleScope runs on the main thread by default, so the dialogs and Toasts here touch
        // the UI directly.
        lifecycleScope.launch {
            try {
                val text = OcrHelper.recognizeText(bmp)
                currentPage?.ocrText = text
                // The recognized text is saved to the page immediately, whether or not the user
                // later presses Save.
                currentPage?.let { dataManager.updatePage(it) }
                dialog.dismiss()
                showOcrDialog(text)
            } catch (e: Exception) {
                dialog.dismiss()
                e.printStackTrace()
                // Any exception closes the progress dialog and shows the exception message in a
                // Toast.
                Toast.makeText(this@PageDetailActivity, "OCR error: ${e.message}", Toast.LENGTH_SHORT).show()
            }
        }
    }

    fun showOcrDialog(text: String) {
        val dialogBinding = DialogOcrResultBinding.inflate(LayoutInflater.from(this))
        // An empty result shows a placeholder, but Copy and Share still use the raw text, which
        // may be empty.
        dialogBinding.tvOcrContent.text = text.ifEmpty { getString(R.string.ocr_no_text) }

        // The dialog is created before the listeners are set, so each button can dismiss it.
        val dialog = AlertDialog.Builder(this).setView(dialogBinding.root).create()

        dialogBinding.btnCopyOcr.setOnClickListener {
            val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            clipboard.setPrimaryClip(ClipData.newPlainText("Page Text", text))
            Toast.makeText(this, R.string.copied_to_clipboard, Toast.LENGTH_SHORT).show()
            dialog.dismiss()
        }
        dialogBinding.btnShareOcr.setOnClickListener {
            val shareIntent = Intent(Intent.ACTION_SEND).apply {
                type = "text/plain"
                putExtra(Intent.EXTRA_TEXT, text)
            }
            startActivity(Intent.createChooser(shareIntent, getString(R.string.action_share)))
            dialog.dismiss()
        }
        dialog.show()
    }

    override fun onBackPressed() {
        // Back in crop mode leaves crop mode instead of closing the screen, matching the toolbar
        // navigation.
        if (isCropMode) {
            cancelCropMode()
        } else {
            super.onBackPressed()
        }
    }
}
