/*
 * Gives typed access to the views of the activity_page_detail layout. Both inflate overloads end
 * in bind, which looks up each of the twenty child views by id under the root. It throws on the
 * first one that is absent and otherwise hands all of them to the private constructor. An instance
 * holds only final references fixed at that moment, so it belongs to exactly one inflated tree.
 * Inflating again gives a new tree and a new binding, and nothing is shared between them.
 */
package com.calranor.scanner.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calranor.scanner.R;
import com.calranor.scanner.view.PerspectiveCropView;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;

/**
 * Every public field is non-null whenever an instance exists, because the only construction path,
 * bind, refuses to build one while any lookup came back null.
 */
public final class ActivityPageDetailBinding implements ViewBinding {
  /**
   * Held privately and exposed through getRoot; it is the very view given to bind, narrowed to
   * ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout bottomToolBar;

  @NonNull
  public final MaterialButton btnCropApply;

  @NonNull
  public final MaterialButton btnCropCancel;

  @NonNull
  public final MaterialButton btnCropMode;

  @NonNull
  public final MaterialButton btnCropReset;

  @NonNull
  public final MaterialButton btnOcr;

  @NonNull
  public final MaterialButton btnRotate;

  @NonNull
  public final ImageButton btnSave;

  @NonNull
  public final Chip chipFilterBW;

  @NonNull
  public final Chip chipFilterGrayscale;

  @NonNull
  public final Chip chipFilterMagic;

  @NonNull
  public final Chip chipFilterOriginal;

  @NonNull
  public final ChipGroup chipGroupFilters;

  @NonNull
  public final LinearLayout cropBottomBar;

  /**
   * This project view is looked up with the same generic call as the platform widgets, so its type
   * is checked only by the cast at the assignment in bind. A view with this id but of another
   * class raises ClassCastException there rather than giving null.
   */
  @NonNull
  public final PerspectiveCropView cropView;

  @NonNull
  public final FrameLayout editorContainer;

  @NonNull
  public final HorizontalScrollView filterScrollView;

  @NonNull
  public final ImageView ivPreview;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final MaterialToolbar toolbar;

  /**
   * Private, so that bind is the sole caller and every argument has already passed its null check.
   */
  private ActivityPageDetailBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout bottomToolBar, @NonNull MaterialButton btnCropApply,
      @NonNull MaterialButton btnCropCancel, @NonNull MaterialButton btnCropMode,
      @NonNull MaterialButton btnCropReset, @NonNull MaterialButton btnOcr,
      @NonNull MaterialButton btnRotate, @NonNull ImageButton btnSave,
      @NonNull Chip chipFilterBW, @NonNull Chip chipFilterGrayscale, @NonNull Chip chipFilterMagic,
      @NonNull Chip chipFilterOriginal, @NonNull ChipGroup chipGroupFilters,
      @NonNull LinearLayout cropBottomBar, @NonNull PerspectiveCropView cropView,
      @NonNull FrameLayout editorContainer, @NonNull HorizontalScrollView filterScrollView,
      @NonNull ImageView ivPreview, @NonNull ProgressBar progressBar,
      @NonNull MaterialToolbar toolbar) {
    this.rootView = rootView;
    this.bottomToolBar = bottomToolBar;
    this.btnCropApply = btnCropApply;
    this.btnCropCancel = btnCropCancel;
    this.btnCropMode = btnCropMode;
    this.btnCropReset = btnCropReset;
    this.btnOcr = btnOcr;
    this.btnRotate = btnRotate;
    this.btnSave = btnSave;
    this.chipFilterBW = chipFilterBW;
    this.chipFilterGrayscale = chipFilterGrayscale;
    this.chipFilterMagic = chipFilterMagic;
    this.chipFilterOriginal = chipFilterOriginal;
    this.chipGroupFilters = chipGroupFilters;
    this.cropBottomBar = cropBottomBar;
    this.cropView = cropView;
    this.editorContainer = editorContainer;
    this.filterScrollView = filterScrollView;
    this.ivPreview = ivPreview;
    this.progressBar = progressBar;
    this.toolbar = toolbar;
  }

  /**
   * Returns the stored root with the ConstraintLayout return type, so callers need no cast; each
   * call yields the same object.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Passes no parent, so the root is inflated without LayoutParams from a parent and is not
   * attached anywhere.
   */
  @NonNull
  public static ActivityPageDetailBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPageDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches here, even when attachToParent is true, so the returned view is the
    // layout's own root. A non-null parent still supplies LayoutParams for it.
    View root = inflater.inflate(R.layout.activity_page_detail, parent, false);
    // Passing true needs a non-null parent, because addView is then called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after the optional addView, so when a view is missing the exception is thrown with
    // the root already added to the parent.
    return bind(root);
  }

  /**
   * Accepts any already built tree of this layout, not only one from inflate. The root must itself
   * be a ConstraintLayout, or the cast at the end throws ClassCastException after all lookups
   * pass.
   */
  @NonNull
  public static ActivityPageDetailBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the id of the first missing view.
    int id;
    // Breaking out of the labeled block sends every failed lookup to one shared error path, and id
    // is set before each lookup so it still holds the failing id after the break. Lookups run in
    // field order, so if both cropView and toolbar were absent the message would name cropView,
    // which comes first.
    missingId: {
      id = R.id.bottomToolBar;
      LinearLayout bottomToolBar = ViewBindings.findChildViewById(rootView, id);
      if (bottomToolBar == null) {
        break missingId;
      }

      id = R.id.btnCropApply;
      MaterialButton btnCropApply = ViewBindings.findChildViewById(rootView, id);
      if (btnCropApply == null) {
        break missingId;
      }

      id = R.id.btnCropCancel;
      MaterialButton btnCropCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnCropCancel == null) {
        break missingId;
      }

      id = R.id.btnCropMode;
      MaterialButton btnCropMode = ViewBindings.findChildViewById(rootView, id);
      if (btnCropMode == null) {
        break missingId;
      }

      id = R.id.btnCropReset;
      MaterialButton btnCropReset = ViewBindings.findChildViewById(rootView, id);
      if (btnCropReset == null) {
        break missingId;
      }

      id = R.id.btnOcr;
      MaterialButton btnOcr = ViewBindings.findChildViewById(rootView, id);
      if (btnOcr == null) {
        break missingId;
      }

      id = R.id.btnRotate;
      MaterialButton btnRotate = ViewBindings.findChildViewById(rootView, id);
      if (btnRotate == null) {
        break missingId;
      }

      id = R.id.btnSave;
      ImageButton btnSave = ViewBindings.findChildViewById(rootView, id);
      if (btnSave == null) {
        break missingId;
      }

      id = R.id.chipFilterBW;
      Chip chipFilterBW = ViewBindings.findChildViewById(rootView, id);
      if (chipFilterBW == null) {
        break missingId;
      }

      id = R.id.chipFilterGrayscale;
      Chip chipFilterGrayscale = ViewBindings.findChildViewById(rootView, id);
      if (chipFilterGrayscale == null) {
        break missingId;
      }

      id = R.id.chipFilterMagic;
      Chip chipFilterMagic = ViewBindings.findChildViewById(rootView, id);
      if (chipFilterMagic == null) {
        break missingId;
      }

      id = R.id.chipFilterOriginal;
      Chip chipFilterOriginal = ViewBindings.findChildViewById(rootView, id);
      if (chipFilterOriginal == null) {
        break missingId;
      }

      id = R.id.chipGroupFilters;
      ChipGroup chipGroupFilters = ViewBindings.findChildViewById(rootView, id);
      if (chipGroupFilters == null) {
        break missingId;
      }

      id = R.id.cropBottomBar;
      LinearLayout cropBottomBar = ViewBindings.findChildViewById(rootView, id);
      if (cropBottomBar == null) {
        break missingId;
      }

      id = R.id.cropView;
      PerspectiveCropView cropView = ViewBindings.findChildViewById(rootView, id);
      if (cropView == null) {
        break missingId;
      }

      id = R.id.editorContainer;
      FrameLayout editorContainer = ViewBindings.findChildViewById(rootView, id);
      if (editorContainer == null) {
        break missingId;
      }

      id = R.id.filterScrollView;
      HorizontalScrollView filterScrollView = ViewBindings.findChildViewById(rootView, id);
      if (filterScrollView == null) {
        break missingId;
      }

      id = R.id.ivPreview;
      ImageView ivPreview = ViewBindings.findChildViewById(rootView, id);
      if (ivPreview == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // Reached only when all twenty lookups returned views.
      return new ActivityPageDetailBinding((ConstraintLayout) rootView, bottomToolBar,
          btnCropApply, btnCropCancel, btnCropMode, btnCropReset, btnOcr, btnRotate, btnSave,
          chipFilterBW, chipFilterGrayscale, chipFilterMagic, chipFilterOriginal, chipGroupFilters,
          cropBottomBar, cropView, editorContainer, filterScrollView, ivPreview, progressBar,
          toolbar);
    }
    // getResourceName maps the numeric id back to its package:type/entry name through the root's
    // Resources.
    String missingId = rootView.getResources().getResourceName(id);
    // The message carries the full resource name, for example "com.calranor.scanner:id/toolbar",
    // rather than the bare integer.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
