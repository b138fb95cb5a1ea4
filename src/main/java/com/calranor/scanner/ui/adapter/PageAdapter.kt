/*
 * Binds a book's pages to grid cells that show the page number, a label for the page's filter and
 * a thumbnail of the processed image. The caller supplies pages through updatePages and four
 * callbacks through the constructor. Each cell's buttons pass its Page to the matching callback,
 * and both the cell itself and its edit button go to onPageClick.
 */
package com.calranor.scanner.ui.adapter

import android.graphics.BitmapFactory
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.calranor.scanner.R
import com.calranor.scanner.databinding.ItemPageGridBinding
import com.calranor.scanner.model.FilterType
import com.calranor.scanner.model.Page
import java.io.File

class PageAdapter(
    private var pages: List<Page>,
    private val onPageClick: (Page) -> Unit,
    private val onPageRotate: (Page) -> Unit,
    private val onPageOcr: (Page) -> Unit,
    private val onPageDelete: (Page) -> Unit
) : RecyclerView.Adapter<PageAdapter.PageViewHolder>() {

    /**
     * Swaps the list and rebinds every cell.
     */
    fun updatePages(newPages: List<Page>) {
        this.pages = newPages
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PageViewHolder {
        val binding = ItemPageGridBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return PageViewHolder(binding)
    }

    override fun onBindViewHolder(holder: PageViewHolder, position: Int) {
        holder.bind(pages[position])
    }

    override fun getItemCount() = pages.size

    inner class PageViewHolder(private val binding: ItemPageGridBinding) :
        RecyclerView.ViewHolder(binding.root) {

        fun bind(page: Page) {
            val context = binding.root.context
            
            // pageIndex is shown exactly as stored, with no offset added.
            binding.tvPageNumber.text = page.pageIndex.toString()
            
            // Setup Filter badge
            val filterText = when (page.filterType) {
                // This when has no else branch, so a new FilterType value needs its own branch
                // here before the code compiles.
                FilterType.MAGIC -> context.getString(R.string.filter_magic)
                FilterType.BW -> context.getString(R.string.filter_bw)
                FilterType.GRAYSCALE -> context.getString(R.string.filter_grayscale)
                FilterType.ORIGINAL -> context.getString(R.string.filter_original)
            }
            binding.tvFilterBadge.text = filterText

            // Load thumbnail bitmap efficiently
            if (File(page.processedImagePath).exists()) {
                try {
                    // Decodes a quarter of each dimension with integer division; for example,
                    // 2480×3508 becomes 620×877.
                    val options = BitmapFactory.Options().apply { inSampleSize = 4 }
                    val bitmap = BitmapFactory.decodeFile(page.processedImagePath, options)
                    binding.ivPageThumbnail.setImageBitmap(bitmap)
                } catch (e: Exception) {
                    binding.ivPageThumbnail.setImageDrawable(null)
                }
            } else {
                // A missing file or a decode exception clears the image, so a reused cell does not
                // show another page's thumbnail.
                binding.ivPageThumbnail.setImageDrawable(null)
            }

            // Handlers are attached again on each bind so they capture this cell's current page.
            binding.root.setOnClickListener { onPageClick(page) }
            binding.btnPageEdit.setOnClickListener { onPageClick(page) }
            binding.btnPageRotate.setOnClickListener { onPageRotate(page) }
            binding.btnPageOcr.setOnClickListener { onPageOcr(page) }
            binding.btnPageDelete.setOnClickListener { onPageDelete(page) }
        }
    }
}
