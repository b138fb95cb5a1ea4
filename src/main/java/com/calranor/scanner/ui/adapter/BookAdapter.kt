/*
 * Binds a list of books to rows that show the title, author, page count, last-update time and a
 * cover thumbnail. The owning activity supplies the list through updateBooks and the two callbacks
 * through the constructor. Each row passes its own Book back through those callbacks.
 */
package com.calranor.scanner.ui.adapter

import android.graphics.BitmapFactory
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.calranor.scanner.R
import com.calranor.scanner.databinding.ItemBookBinding
import com.calranor.scanner.model.Book
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class BookAdapter(
    private var books: List<Book>,
    private val onBookClick: (Book) -> Unit,
    private val onBookDelete: (Book) -> Unit
) : RecyclerView.Adapter<BookAdapter.BookViewHolder>() {

    /**
     * The pattern and locale are fixed when the adapter is built; updatedAt is read by Date as
     * epoch milliseconds.
     */
    private val dateFormat = SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.getDefault())

    /**
     * Replaces the list reference and rebinds every row, without any per-item diffing.
     */
    fun updateBooks(newBooks: List<Book>) {
        this.books = newBooks
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BookViewHolder {
        val binding = ItemBookBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return BookViewHolder(binding)
    }

    override fun onBindViewHolder(holder: BookViewHolder, position: Int) {
        holder.bind(books[position])
    }

    override fun getItemCount() = books.size

    inner class BookViewHolder(private val binding: ItemBookBinding) :
        RecyclerView.ViewHolder(binding.root) {

        fun bind(book: Book) {
            val context = binding.root.context
            
            binding.tvBookTitle.text = book.title
            // An empty author falls back to the app name string.
            binding.tvBookAuthor.text = if (book.author.isNotEmpty()) book.author else context.getString(R.string.app_name)
            binding.tvPageCount.text = context.getString(R.string.pages_count, book.pageCount)
            binding.tvDate.text = dateFormat.format(Date(book.updatedAt))

            // Load cover image
            book.coverImagePath?.let { path ->
                if (path.isNotEmpty() && File(path).exists()) {
                    try {
                        // inSampleSize 4 decodes a quarter of each dimension; for example, a
                        // 4000×3000 cover becomes 1000×750, a sixteenth of the pixels.
                        val options = BitmapFactory.Options().apply { inSampleSize = 4 }
                        val bitmap = BitmapFactory.decodeFile(book.coverImagePath, options)
                        binding.ivCover.setImageBitmap(bitmap)
                    } catch (e: Exception) {
                        binding.ivCover.setImageResource(R.drawable.ic_book)
                    }
                } else {
                    binding.ivCover.setImageResource(R.drawable.ic_book)
                }
            } ?: run {
                // Taken when the path is null; every branch sets the image, so a reused row never
                // keeps another book's cover.
                binding.ivCover.setImageResource(R.drawable.ic_book)
            }

            // Listeners are set again on every bind because holders are reused for different
            // books.
            binding.root.setOnClickListener { onBookClick(book) }
            binding.btnBookDelete.setOnClickListener { onBookDelete(book) }
        }
    }
}
