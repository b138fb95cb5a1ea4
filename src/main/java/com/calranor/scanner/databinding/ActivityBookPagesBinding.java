/*
 * Turns the activity_book_pages layout into an object holding typed references to seven of its
 * views plus the root CoordinatorLayout. Callers either inflate a fresh tree through one of the
 * two inflate methods, both of which end in bind, or call bind on a tree that already exists. bind
 * looks up every view by id and calls the private constructor only when all seven are present, so
 * each public field of a returned instance is non-null. Instances hold nothing beyond these final
 * references.
 */
package com.calranor.scanner.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calranor.scanner.R;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;

public final class ActivityBookPagesBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final MaterialButton btnBookOcr;

  @NonNull
  public final MaterialButton btnExportPdf;

  @NonNull
  public final MaterialButton btnExportZip;

  @NonNull
  public final ExtendedFloatingActionButton fabAddPages;

  @NonNull
  public final LinearLayout layoutEmptyPages;

  @NonNull
  public final RecyclerView rvPages;

  @NonNull
  public final MaterialToolbar toolbar;

  /**
   * Private, so bind is the only way to build an instance, and every argument has already been
   * checked for null by then.
   */
  private ActivityBookPagesBinding(@NonNull CoordinatorLayout rootView,
      @NonNull MaterialButton btnBookOcr, @NonNull MaterialButton btnExportPdf,
      @NonNull MaterialButton btnExportZip, @NonNull ExtendedFloatingActionButton fabAddPages,
      @NonNull LinearLayout layoutEmptyPages, @NonNull RecyclerView rvPages,
      @NonNull MaterialToolbar toolbar) {
    this.rootView = rootView;
    this.btnBookOcr = btnBookOcr;
    this.btnExportPdf = btnExportPdf;
    this.btnExportZip = btnExportZip;
    this.fabAddPages = fabAddPages;
    this.layoutEmptyPages = layoutEmptyPages;
    this.rvPages = rvPages;
    this.toolbar = toolbar;
  }

  /**
   * Returns the root view, typed as the CoordinatorLayout that bind cast it to.
   */
  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityBookPagesBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as passing no parent, so the tree gets no parent-generated layout parameters and is
    // left detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityBookPagesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is handed to the inflater only so it can supply the root's layout parameters;
    // passing false keeps the returned view the layout's own root rather than the parent, and
    // attaching is done separately below.
    View root = inflater.inflate(R.layout.activity_book_pages, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityBookPagesBinding bind(@NonNull View rootView) {
    // Any missing view breaks out with its id, which names it in the error below.
    int id;
    missingId: {
      // Views are checked in field order, so when several are missing the error names the first,
      // e.g. btnBookOcr rather than rvPages.
      id = R.id.btnBookOcr;
      MaterialButton btnBookOcr = ViewBindings.findChildViewById(rootView, id);
      if (btnBookOcr == null) {
        break missingId;
      }

      id = R.id.btnExportPdf;
      MaterialButton btnExportPdf = ViewBindings.findChildViewById(rootView, id);
      if (btnExportPdf == null) {
        break missingId;
      }

      id = R.id.btnExportZip;
      MaterialButton btnExportZip = ViewBindings.findChildViewById(rootView, id);
      if (btnExportZip == null) {
        break missingId;
      }

      id = R.id.fabAddPages;
      ExtendedFloatingActionButton fabAddPages = ViewBindings.findChildViewById(rootView, id);
      if (fabAddPages == null) {
        break missingId;
      }

      id = R.id.layoutEmptyPages;
      LinearLayout layoutEmptyPages = ViewBindings.findChildViewById(rootView, id);
      if (layoutEmptyPages == null) {
        break missingId;
      }

      id = R.id.rvPages;
      RecyclerView rvPages = ViewBindings.findChildViewById(rootView, id);
      if (rvPages == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the given tree's root is not a CoordinatorLayout,
      // even when all seven children were found.
      return new ActivityBookPagesBinding((CoordinatorLayout) rootView, btnBookOcr, btnExportPdf,
          btnExportZip, fabAddPages, layoutEmptyPages, rvPages, toolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // bind therefore either returns a complete binding or throws an unchecked exception; it never
    // returns null.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
