/*
 * Binds a page grid cell layout, rooted at a MaterialCardView, to typed references: inflate builds
 * the tree from R.layout.item_page_grid and passes its root to bind. bind resolves four action
 * buttons (delete, edit, OCR, rotate), the page thumbnail, and the filter badge and page number
 * text views. Once built, the binding holds all seven child references plus the root, so setting
 * the thumbnail, labels and button listeners needs no further view lookups.
 */
package com.calranor.scanner.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calranor.scanner.R;
import com.google.android.material.card.MaterialCardView;

public final class ItemPageGridBinding implements ViewBinding {
  /**
   * Only reachable through getRoot, which returns the card without a cast.
   */
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final ImageButton btnPageDelete;

  @NonNull
  public final ImageButton btnPageEdit;

  @NonNull
  public final ImageButton btnPageOcr;

  @NonNull
  public final ImageButton btnPageRotate;

  @NonNull
  public final ImageView ivPageThumbnail;

  @NonNull
  public final TextView tvFilterBadge;

  @NonNull
  public final TextView tvPageNumber;

  private ItemPageGridBinding(@NonNull MaterialCardView rootView,
      @NonNull ImageButton btnPageDelete, @NonNull ImageButton btnPageEdit,
      @NonNull ImageButton btnPageOcr, @NonNull ImageButton btnPageRotate,
      @NonNull ImageView ivPageThumbnail, @NonNull TextView tvFilterBadge,
      @NonNull TextView tvPageNumber) {
    this.rootView = rootView;
    this.btnPageDelete = btnPageDelete;
    this.btnPageEdit = btnPageEdit;
    this.btnPageOcr = btnPageOcr;
    this.btnPageRotate = btnPageRotate;
    this.ivPageThumbnail = ivPageThumbnail;
    this.tvFilterBadge = tvFilterBadge;
    this.tvPageNumber = tvPageNumber;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemPageGridBinding inflate(@NonNull LayoutInflater inflater) {
    // Equivalent to inflate(inflater, null, false): the cell is neither attached nor given layout
    // parameters from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemPageGridBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the inflater from attaching and makes it return the card itself; attaching
    // happens below only on request, and then parent must not be null or addView throws.
    View root = inflater.inflate(R.layout.item_page_grid, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemPageGridBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first missing one breaks out so its ID is reported.
    int id;
    missingId: {
      id = R.id.btnPageDelete;
      ImageButton btnPageDelete = ViewBindings.findChildViewById(rootView, id);
      if (btnPageDelete == null) {
        break missingId;
      }

      id = R.id.btnPageEdit;
      ImageButton btnPageEdit = ViewBindings.findChildViewById(rootView, id);
      if (btnPageEdit == null) {
        break missingId;
      }

      id = R.id.btnPageOcr;
      ImageButton btnPageOcr = ViewBindings.findChildViewById(rootView, id);
      if (btnPageOcr == null) {
        break missingId;
      }

      id = R.id.btnPageRotate;
      ImageButton btnPageRotate = ViewBindings.findChildViewById(rootView, id);
      if (btnPageRotate == null) {
        break missingId;
      }

      id = R.id.ivPageThumbnail;
      ImageView ivPageThumbnail = ViewBindings.findChildViewById(rootView, id);
      if (ivPageThumbnail == null) {
        break missingId;
      }

      id = R.id.tvFilterBadge;
      TextView tvFilterBadge = ViewBindings.findChildViewById(rootView, id);
      if (tvFilterBadge == null) {
        break missingId;
      }

      id = R.id.tvPageNumber;
      TextView tvPageNumber = ViewBindings.findChildViewById(rootView, id);
      if (tvPageNumber == null) {
        break missingId;
      }

      // The cast requires the bound root to be a MaterialCardView; any other root type throws
      // ClassCastException even when all seven children exist.
      return new ItemPageGridBinding((MaterialCardView) rootView, btnPageDelete, btnPageEdit,
          btnPageOcr, btnPageRotate, ivPageThumbnail, tvFilterBadge, tvPageNumber);
    }
    // With only tvPageNumber absent, all six earlier lookups succeed and id still holds
    // R.id.tvPageNumber when control leaves the block, so the message names that view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
