/*
 * Binds one book entry layout, rooted at a MaterialCardView, to typed references: inflate builds
 * the tree from R.layout.item_book, optionally adds it to a parent, and passes the root to bind.
 * bind resolves the delete button, the cover image and the title, author, date and page-count text
 * views. The binding keeps all six references with the root, so a caller holding it can set text,
 * the cover image and a delete listener without looking views up again.
 */
package com.calranor.scanner.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calranor.scanner.R;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.imageview.ShapeableImageView;

public final class ItemBookBinding implements ViewBinding {
  /**
   * Root of the card; getRoot returns it typed as MaterialCardView.
   */
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final ImageButton btnBookDelete;

  @NonNull
  public final ShapeableImageView ivCover;

  @NonNull
  public final TextView tvBookAuthor;

  @NonNull
  public final TextView tvBookTitle;

  @NonNull
  public final TextView tvDate;

  @NonNull
  public final TextView tvPageCount;

  private ItemBookBinding(@NonNull MaterialCardView rootView, @NonNull ImageButton btnBookDelete,
      @NonNull ShapeableImageView ivCover, @NonNull TextView tvBookAuthor,
      @NonNull TextView tvBookTitle, @NonNull TextView tvDate, @NonNull TextView tvPageCount) {
    this.rootView = rootView;
    this.btnBookDelete = btnBookDelete;
    this.ivCover = ivCover;
    this.tvBookAuthor = tvBookAuthor;
    this.tvBookTitle = tvBookTitle;
    this.tvDate = tvDate;
    this.tvPageCount = tvPageCount;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemBookBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the card gets no layout parameters from a container and is not attached
    // anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemBookBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach so that it returns the card rather than parent; a
    // given parent still shapes the card's layout parameters, and a true attachToParent with a
    // null parent fails at addView.
    View root = inflater.inflate(R.layout.item_book, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemBookBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first missing one breaks out so its ID is reported.
    int id;
    missingId: {
      id = R.id.btnBookDelete;
      ImageButton btnBookDelete = ViewBindings.findChildViewById(rootView, id);
      if (btnBookDelete == null) {
        break missingId;
      }

      id = R.id.ivCover;
      ShapeableImageView ivCover = ViewBindings.findChildViewById(rootView, id);
      if (ivCover == null) {
        break missingId;
      }

      id = R.id.tvBookAuthor;
      TextView tvBookAuthor = ViewBindings.findChildViewById(rootView, id);
      if (tvBookAuthor == null) {
        break missingId;
      }

      id = R.id.tvBookTitle;
      TextView tvBookTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvBookTitle == null) {
        break missingId;
      }

      id = R.id.tvDate;
      TextView tvDate = ViewBindings.findChildViewById(rootView, id);
      if (tvDate == null) {
        break missingId;
      }

      id = R.id.tvPageCount;
      TextView tvPageCount = ViewBindings.findChildViewById(rootView, id);
      if (tvPageCount == null) {
        break missingId;
      }

      // The cast requires the bound root to be a MaterialCardView; any other view type throws
      // ClassCastException even after all six children were found.
      return new ItemBookBinding((MaterialCardView) rootView, btnBookDelete, ivCover, tvBookAuthor,
          tvBookTitle, tvDate, tvPageCount);
    }
    // For example, if ivCover and tvDate are both absent, lookup stops at ivCover, so the message
    // names that ID and says nothing about tvDate.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
