/*
 * Binds the OCR result dialog layout to typed references: the inflate overloads build the view
 * tree from R.layout.dialog_ocr_result and pass its root to bind. bind finds the copy button,
 * share button and content text view by ID and wraps them with the root, and callers then fill in
 * text and attach click handlers through the public fields.
 */
package com.calranor.scanner.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calranor.scanner.R;
import com.google.android.material.button.MaterialButton;

public final class DialogOcrResultBinding implements ViewBinding {
  /**
   * Kept private and exposed only through getRoot, whose return type is narrowed to LinearLayout
   * so callers need no cast.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton btnCopyOcr;

  @NonNull
  public final MaterialButton btnShareOcr;

  @NonNull
  public final TextView tvOcrContent;

  private DialogOcrResultBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton btnCopyOcr, @NonNull MaterialButton btnShareOcr,
      @NonNull TextView tvOcrContent) {
    this.rootView = rootView;
    this.btnCopyOcr = btnCopyOcr;
    this.btnShareOcr = btnShareOcr;
    this.tvOcrContent = tvOcrContent;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogOcrResultBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogOcrResultBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false makes the inflater return the layout root itself rather than parent, while a
    // non-null parent still supplies layout parameters; attaching is then done by hand, so parent
    // must be non-null whenever attachToParent is true.
    View root = inflater.inflate(R.layout.dialog_ocr_result, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogOcrResultBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first missing one breaks out so its ID is reported.
    int id;
    missingId: {
      id = R.id.btnCopyOcr;
      MaterialButton btnCopyOcr = ViewBindings.findChildViewById(rootView, id);
      if (btnCopyOcr == null) {
        break missingId;
      }

      id = R.id.btnShareOcr;
      MaterialButton btnShareOcr = ViewBindings.findChildViewById(rootView, id);
      if (btnShareOcr == null) {
        break missingId;
      }

      id = R.id.tvOcrContent;
      TextView tvOcrContent = ViewBindings.findChildViewById(rootView, id);
      if (tvOcrContent == null) {
        break missingId;
      }

      // The cast requires the bound root to be a LinearLayout; any other view type throws
      // ClassCastException even after all three children were found.
      return new DialogOcrResultBinding((LinearLayout) rootView, btnCopyOcr, btnShareOcr,
          tvOcrContent);
    }
    // id still holds the first absent view in lookup order, e.g. with both btnShareOcr and
    // tvOcrContent absent it names btnShareOcr; getResourceName turns it into the
    // package:type/entry form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
