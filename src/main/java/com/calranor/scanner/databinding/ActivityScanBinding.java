/*
 * Gives typed access to the views of the activity_scan layout. Either inflate overload inflates
 * that layout and passes the result to bind, which searches under the root for each of the
 * twenty-two child views in turn. The first id that finds nothing ends the search with an
 * exception, and only a complete set reaches the private constructor. The binding keeps final
 * references to one inflated tree and has no other state, so a second inflation produces a
 * separate tree with its own binding.
 */
package com.calranor.scanner.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.camera.view.PreviewView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calranor.scanner.R;
import com.calranor.scanner.view.SpineGuideView;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.imageview.ShapeableImageView;

/**
 * bind is the only place that constructs this class and checks each view first, so none of the
 * public fields can be null on an existing instance.
 */
public final class ActivityScanBinding implements ViewBinding {
  /**
   * The root passed to bind after its cast to ConstraintLayout; reached from outside only through
   * getRoot.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout bottomBar;

  @NonNull
  public final ImageButton btnBack;

  @NonNull
  public final MaterialButton btnDone;

  @NonNull
  public final ImageButton btnFlash;

  @NonNull
  public final ImageButton btnGrid;

  @NonNull
  public final ImageButton btnLevel;

  /**
   * Typed as FrameLayout rather than a button class, so the view carrying this id must be a
   * FrameLayout or a subclass. Any other class fails the cast at the assignment in bind with
   * ClassCastException.
   */
  @NonNull
  public final FrameLayout btnShutter;

  @NonNull
  public final Chip chipAutoTimer;

  @NonNull
  public final Chip chipBurst;

  @NonNull
  public final Chip chipDualPage;

  @NonNull
  public final ChipGroup chipGroupModes;

  @NonNull
  public final Chip chipSinglePage;

  @NonNull
  public final ShapeableImageView ivLastScanned;

  @NonNull
  public final FrameLayout layoutThumbnail;

  @NonNull
  public final HorizontalScrollView modeScrollView;

  /**
   * PreviewView comes from the CameraX view library. Like every field here it is looked up with
   * the generic call, so its class is enforced by the cast at assignment, not by the lookup
   * itself.
   */
  @NonNull
  public final PreviewView previewView;

  /**
   * Declared as plain View, so its assignment in bind can never fail on type; only its absence is
   * checked.
   */
  @NonNull
  public final View shutterInner;

  @NonNull
  public final SpineGuideView spineGuideView;

  @NonNull
  public final LinearLayout topBar;

  @NonNull
  public final TextView tvScanHint;

  @NonNull
  public final TextView tvScannedBadge;

  @NonNull
  public final TextView tvTimerCountdown;

  /**
   * Private; bind is its one caller and has already ensured that no argument is null.
   */
  private ActivityScanBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout bottomBar, @NonNull ImageButton btnBack,
      @NonNull MaterialButton btnDone, @NonNull ImageButton btnFlash, @NonNull ImageButton btnGrid,
      @NonNull ImageButton btnLevel, @NonNull FrameLayout btnShutter,
      @NonNull Chip chipAutoTimer, @NonNull Chip chipBurst, @NonNull Chip chipDualPage,
      @NonNull ChipGroup chipGroupModes, @NonNull Chip chipSinglePage,
      @NonNull ShapeableImageView ivLastScanned, @NonNull FrameLayout layoutThumbnail,
      @NonNull HorizontalScrollView modeScrollView, @NonNull PreviewView previewView,
      @NonNull View shutterInner, @NonNull SpineGuideView spineGuideView,
      @NonNull LinearLayout topBar, @NonNull TextView tvScanHint, @NonNull TextView tvScannedBadge,
      @NonNull TextView tvTimerCountdown) {
    this.rootView = rootView;
    this.bottomBar = bottomBar;
    this.btnBack = btnBack;
    this.btnDone = btnDone;
    this.btnFlash = btnFlash;
    this.btnGrid = btnGrid;
    this.btnLevel = btnLevel;
    this.btnShutter = btnShutter;
    this.chipAutoTimer = chipAutoTimer;
    this.chipBurst = chipBurst;
    this.chipDualPage = chipDualPage;
    this.chipGroupModes = chipGroupModes;
    this.chipSinglePage = chipSinglePage;
    this.ivLastScanned = ivLastScanned;
    this.layoutThumbnail = layoutThumbnail;
    this.modeScrollView = modeScrollView;
    this.previewView = previewView;
    this.shutterInner = shutterInner;
    this.spineGuideView = spineGuideView;
    this.topBar = topBar;
    this.tvScanHint = tvScanHint;
    this.tvScannedBadge = tvScannedBadge;
    this.tvTimerCountdown = tvTimerCountdown;
  }

  /**
   * Returns the stored root as a ConstraintLayout, the same object on every call.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Uses no parent and no attaching, so the root gets no LayoutParams from a parent during
   * inflation.
   */
  @NonNull
  public static ActivityScanBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityScanBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot always false and attaches manually below, which keeps the
    // returned view the layout's own root. A supplied parent still provides LayoutParams for it.
    View root = inflater.inflate(R.layout.activity_scan, parent, false);
    // With true, parent must not be null, since addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    // The lookups happen after addView, so a missing view throws while the root stays in the
    // parent.
    return bind(root);
  }

  /**
   * Works on any tree of this layout, whether from inflate or built elsewhere. The root must
   * itself be a ConstraintLayout, otherwise the final cast throws ClassCastException once every
   * lookup has passed.
   */
  @NonNull
  public static ActivityScanBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the id of the first missing view.
    int id;
    // The labeled block routes every failed check to the shared code after it, and id is written
    // before each lookup so that after a break it still names the failed view. The checks follow
    // field order: with previewView and tvTimerCountdown both absent, the message names
    // previewView, which is checked earlier.
    missingId: {
      id = R.id.bottomBar;
      ConstraintLayout bottomBar = ViewBindings.findChildViewById(rootView, id);
      if (bottomBar == null) {
        break missingId;
      }

      id = R.id.btnBack;
      ImageButton btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btnDone;
      MaterialButton btnDone = ViewBindings.findChildViewById(rootView, id);
      if (btnDone == null) {
        break missingId;
      }

      id = R.id.btnFlash;
      ImageButton btnFlash = ViewBindings.findChildViewById(rootView, id);
      if (btnFlash == null) {
        break missingId;
      }

      id = R.id.btnGrid;
      ImageButton btnGrid = ViewBindings.findChildViewById(rootView, id);
      if (btnGrid == null) {
        break missingId;
      }

      id = R.id.btnLevel;
      ImageButton btnLevel = ViewBindings.findChildViewById(rootView, id);
      if (btnLevel == null) {
        break missingId;
      }

      id = R.id.btnShutter;
      FrameLayout btnShutter = ViewBindings.findChildViewById(rootView, id);
      if (btnShutter == null) {
        break missingId;
      }

      id = R.id.chipAutoTimer;
      Chip chipAutoTimer = ViewBindings.findChildViewById(rootView, id);
      if (chipAutoTimer == null) {
        break missingId;
      }

      id = R.id.chipBurst;
      Chip chipBurst = ViewBindings.findChildViewById(rootView, id);
      if (chipBurst == null) {
        break missingId;
      }

      id = R.id.chipDualPage;
      Chip chipDualPage = ViewBindings.findChildViewById(rootView, id);
      if (chipDualPage == null) {
        break missingId;
      }

      id = R.id.chipGroupModes;
      ChipGroup chipGroupModes = ViewBindings.findChildViewById(rootView, id);
      if (chipGroupModes == null) {
        break missingId;
      }

      id = R.id.chipSinglePage;
      Chip chipSinglePage = ViewBindings.findChildViewById(rootView, id);
      if (chipSinglePage == null) {
        break missingId;
      }

      id = R.id.ivLastScanned;
      ShapeableImageView ivLastScanned = ViewBindings.findChildViewById(rootView, id);
      if (ivLastScanned == null) {
        break missingId;
      }

      id = R.id.layoutThumbnail;
      FrameLayout layoutThumbnail = ViewBindings.findChildViewById(rootView, id);
      if (layoutThumbnail == null) {
        break missingId;
      }

      id = R.id.modeScrollView;
      HorizontalScrollView modeScrollView = ViewBindings.findChildViewById(rootView, id);
      if (modeScrollView == null) {
        break missingId;
      }

      id = R.id.previewView;
      PreviewView previewView = ViewBindings.findChildViewById(rootView, id);
      if (previewView == null) {
        break missingId;
      }

      id = R.id.shutterInner;
      View shutterInner = ViewBindings.findChildViewById(rootView, id);
      if (shutterInner == null) {
        break missingId;
      }

      id = R.id.spineGuideView;
      SpineGuideView spineGuideView = ViewBindings.findChildViewById(rootView, id);
      if (spineGuideView == null) {
        break missingId;
      }

      id = R.id.topBar;
      LinearLayout topBar = ViewBindings.findChildViewById(rootView, id);
      if (topBar == null) {
        break missingId;
      }

      id = R.id.tvScanHint;
      TextView tvScanHint = ViewBindings.findChildViewById(rootView, id);
      if (tvScanHint == null) {
        break missingId;
      }

      id = R.id.tvScannedBadge;
      TextView tvScannedBadge = ViewBindings.findChildViewById(rootView, id);
      if (tvScannedBadge == null) {
        break missingId;
      }

      id = R.id.tvTimerCountdown;
      TextView tvTimerCountdown = ViewBindings.findChildViewById(rootView, id);
      if (tvTimerCountdown == null) {
        break missingId;
      }

      // Runs only once all twenty-two lookups have returned a view.
      return new ActivityScanBinding((ConstraintLayout) rootView, bottomBar, btnBack, btnDone,
          btnFlash, btnGrid, btnLevel, btnShutter, chipAutoTimer, chipBurst, chipDualPage,
          chipGroupModes, chipSinglePage, ivLastScanned, layoutThumbnail, modeScrollView,
          previewView, shutterInner, spineGuideView, topBar, tvScanHint, tvScannedBadge,
          tvTimerCountdown);
    }
    // Converts the numeric id back to its package:type/entry name via the root's Resources, for
    // the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    // Reports the resource name, such as "com.calranor.scanner:id/previewView", instead of the raw
    // integer id.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
