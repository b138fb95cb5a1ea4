/*
 * Wraps the activity_main layout in an object whose five final fields point at the views with ids
 * btnLanguage, fabScan, layoutEmpty, rvBooks and toolbar, beside the root CoordinatorLayout. Both
 * inflate overloads funnel into bind, which can also be called on an already inflated tree. bind
 * resolves each id inside that tree and reaches the private constructor only when none is missing;
 * otherwise it throws with the missing id's resource name.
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

public final class ActivityMainBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final MaterialButton btnLanguage;

  @NonNull
  public final ExtendedFloatingActionButton fabScan;

  @NonNull
  public final LinearLayout layoutEmpty;

  @NonNull
  public final RecyclerView rvBooks;

  @NonNull
  public final MaterialToolbar toolbar;

  /**
   * Reached only from bind, after all five lookups returned non-null views.
   */
  private ActivityMainBinding(@NonNull CoordinatorLayout rootView,
      @NonNull MaterialButton btnLanguage, @NonNull ExtendedFloatingActionButton fabScan,
      @NonNull LinearLayout layoutEmpty, @NonNull RecyclerView rvBooks,
      @NonNull MaterialToolbar toolbar) {
    this.rootView = rootView;
    this.btnLanguage = btnLanguage;
    this.fabScan = fabScan;
    this.layoutEmpty = layoutEmpty;
    this.rvBooks = rvBooks;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent, so the root gets no parent-generated layout parameters and stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false makes the inflater return the layout's own root; the parent still supplies
    // layout parameters, and attaching, if asked for, happens on the next lines.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    // Any missing view breaks out with its id, which names it in the error below.
    int id;
    missingId: {
      // Lookups run in field order: if both btnLanguage and toolbar are absent, only btnLanguage
      // is reported.
      id = R.id.btnLanguage;
      MaterialButton btnLanguage = ViewBindings.findChildViewById(rootView, id);
      if (btnLanguage == null) {
        break missingId;
      }

      id = R.id.fabScan;
      ExtendedFloatingActionButton fabScan = ViewBindings.findChildViewById(rootView, id);
      if (fabScan == null) {
        break missingId;
      }

      id = R.id.layoutEmpty;
      LinearLayout layoutEmpty = ViewBindings.findChildViewById(rootView, id);
      if (layoutEmpty == null) {
        break missingId;
      }

      id = R.id.rvBooks;
      RecyclerView rvBooks = ViewBindings.findChildViewById(rootView, id);
      if (rvBooks == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // Casting a root that is not a CoordinatorLayout throws ClassCastException here, even if all
      // five children were found.
      return new ActivityMainBinding((CoordinatorLayout) rootView, btnLanguage, fabScan, layoutEmpty,
          rvBooks, toolbar);
    }
    // The resource name, in package:type/entry form, lets the message identify which view the
    // layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
