/*
 * Shows the saved books and is where books are created, opened and deleted and where the interface
 * language is changed. onCreate inflates the layout, creates the DataManager and adapter, wires
 * the buttons and fills the list. onResume fills it again, so it matches storage whenever the
 * activity returns to the front. Tapping a row opens BookPagesActivity. Confirming the new-book
 * dialog creates the book and sends its id to ScanActivity. Picking a language stores it through
 * LocaleHelper and recreates the activity, so attachBaseContext runs again with the new setting.
 */
package com.calranor.scanner.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import com.calranor.scanner.R
import com.calranor.scanner.databinding.ActivityMainBinding
import com.calranor.scanner.databinding.DialogNewBookBinding
import com.calranor.scanner.model.Book
import com.calranor.scanner.ui.adapter.BookAdapter
import com.calranor.scanner.util.DataManager
import com.calranor.scanner.util.LocaleHelper

class MainActivity : AppCompatActivity() {

    private lateinit var binding: ActivityMainBinding
    private lateinit var dataManager: DataManager
    private lateinit var bookAdapter: BookAdapter

    /**
     * Runs before onCreate, so every resource this activity looks up comes through the context
     * that LocaleHelper returns.
     */
    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(LocaleHelper.applyLanguage(newBase))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // The DataManager must exist and the adapter must be attached before loadBooks runs,
        // because loadBooks reads from the first and pushes into the second.
        dataManager = DataManager(this)
        setupRecyclerView()
        setupListeners()
        loadBooks()
    }

    /**
     * This also runs straight after the first onCreate, so the list is read twice at launch.
     */
    override fun onResume() {
        super.onResume()
        loadBooks()
    }

    private fun setupRecyclerView() {
        // The adapter starts empty and loadBooks fills it; only the tapped book's id is passed on.
        bookAdapter = BookAdapter(
            books = emptyList(),
            onBookClick = { book ->
                val intent = Intent(this, BookPagesActivity::class.java)
                intent.putExtra(BookPagesActivity.EXTRA_BOOK_ID, book.id)
                startActivity(intent)
            },
            onBookDelete = { book ->
                showDeleteBookDialog(book)
            }
        )
        binding.rvBooks.layoutManager = LinearLayoutManager(this)
        binding.rvBooks.adapter = bookAdapter
    }

    private fun setupListeners() {
        binding.fabScan.setOnClickListener {
            showNewBookDialog()
        }

        binding.btnLanguage.setOnClickListener {
            showLanguageDialog()
        }
    }

    private fun loadBooks() {
        val books = dataManager.getBooks()
        bookAdapter.updateBooks(books)
        // Only one of the empty-state layout and the list is visible at a time.
        if (books.isEmpty()) {
            binding.layoutEmpty.visibility = View.VISIBLE
            binding.rvBooks.visibility = View.GONE
        } else {
            binding.layoutEmpty.visibility = View.GONE
            binding.rvBooks.visibility = View.VISIBLE
        }
    }

    private fun showNewBookDialog() {
        val dialogBinding = DialogNewBookBinding.inflate(LayoutInflater.from(this))
        // The suggested title numbers the book one past the current count; for example, three
        // stored books give "4".
        val defaultTitle = getString(R.string.default_book_title, (dataManager.getBooks().size + 1).toString())
        dialogBinding.etBookTitle.setText(defaultTitle)

        AlertDialog.Builder(this)
            .setView(dialogBinding.root)
            .setPositiveButton(R.string.action_confirm) { _, _ ->
                val title = dialogBinding.etBookTitle.text.toString().trim()
                val author = dialogBinding.etBookAuthor.text.toString().trim()
                // The book is stored before scanning starts, so ScanActivity receives an id that
                // already exists.
                val book = dataManager.createBook(title, author)
                
                val intent = Intent(this, ScanActivity::class.java)
                intent.putExtra(ScanActivity.EXTRA_BOOK_ID, book.id)
                startActivity(intent)
            }
            .setNegativeButton(R.string.action_cancel, null)
            .show()
    }

    private fun showDeleteBookDialog(book: Book) {
        AlertDialog.Builder(this)
            .setTitle(R.string.action_delete)
            .setMessage(R.string.confirm_delete_book)
            .setPositiveButton(R.string.action_confirm) { _, _ ->
                dataManager.deleteBook(book.id)
                // Showing a dialog does not trigger onResume, so the list is reloaded here.
                loadBooks()
            }
            .setNegativeButton(R.string.action_cancel, null)
            .show()
    }

    private fun showLanguageDialog() {
        val languages = arrayOf("Polski", "English")
        val currentLang = LocaleHelper.getLanguage(this)
        // Any stored value other than "pl" preselects English, and position 0 maps back to "pl".
        var selectedIndex = if (currentLang == "pl") 0 else 1

        AlertDialog.Builder(this)
            .setTitle(R.string.language_switch)
            .setSingleChoiceItems(languages, selectedIndex) { dialog, which ->
                val newLang = if (which == 0) "pl" else "en"
                LocaleHelper.setLanguage(this, newLang)
                dialog.dismiss()
                // Assure rebuild to apply language
                recreate()
            }
            .setNegativeButton(R.string.action_cancel, null)
            .show()
    }
}
