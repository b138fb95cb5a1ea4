/*
 * Gives typed access to the radio views of the dialog_export_pdf layout. Both inflate overloads
 * inflate it and call bind, which looks up all seven child views by id and throws naming the first
 * missing one. Otherwise bind builds the binding through the private constructor, and the instance
 * then holds only final references to that one tree.
 */
package com.calranor.scanner.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calranor.scanner.R;

/**
 * Any existing instance has all seven public fields non-null, since bind checks each before
 * calling the constructor.
 */
public final class DialogExportPdfBinding implements ViewBinding {
  /**
   * The root as passed to bind, cast to LinearLayout; exposed via getRoot.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RadioButton rbA4;

  @NonNull
  public final RadioButton rbFitImage;

  @NonNull
  public final RadioButton rbHighQuality;

  @NonNull
  public final RadioButton rbLowQuality;

  @NonNull
  public final RadioButton rbMediumQuality;

  @NonNull
  public final RadioGroup rgPageSize;

  @NonNull
  public final RadioGroup rgQuality;

  private DialogExportPdfBinding(@NonNull LinearLayout rootView, @NonNull RadioButton rbA4,
      @NonNull RadioButton rbFitImage, @NonNull RadioButton rbHighQuality,
      @NonNull RadioButton rbLowQuality, @NonNull RadioButton rbMediumQuality,
      @NonNull RadioGroup rgPageSize, @NonNull RadioGroup rgQuality) {
    this.rootView = rootView;
    this.rbA4 = rbA4;
    this.rbFitImage = rbFitImage;
    this.rbHighQuality = rbHighQuality;
    this.rbLowQuality = rbLowQuality;
    this.rbMediumQuality = rbMediumQuality;
    this.rgPageSize = rgPageSize;
    this.rgQuality = rgQuality;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogExportPdfBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent and no attaching, so the root gets no LayoutParams from a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogExportPdfBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, so the returned view is the layout's own root. With
    // attachToParent true the parent must be non-null, because addView is called on it.
    View root = inflater.inflate(R.layout.dialog_export_pdf, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * The root must be a LinearLayout, or the cast at the end throws ClassCastException after every
   * lookup has passed.
   */
  @NonNull
  public static DialogExportPdfBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the id of the first missing view.
    int id;
    // id is set before each lookup so it holds the failing id after a break. The checks run in
    // field order, so with rbLowQuality and rgQuality both absent the message names rbLowQuality.
    missingId: {
      id = R.id.rbA4;
      RadioButton rbA4 = ViewBindings.findChildViewById(rootView, id);
      if (rbA4 == null) {
        break missingId;
      }

      id = R.id.rbFitImage;
      RadioButton rbFitImage = ViewBindings.findChildViewById(rootView, id);
      if (rbFitImage == null) {
        break missingId;
      }

      id = R.id.rbHighQuality;
      RadioButton rbHighQuality = ViewBindings.findChildViewById(rootView, id);
      if (rbHighQuality == null) {
        break missingId;
      }

      id = R.id.rbLowQuality;
      RadioButton rbLowQuality = ViewBindings.findChildViewById(rootView, id);
      if (rbLowQuality == null) {
        break missingId;
      }

      id = R.id.rbMediumQuality;
      RadioButton rbMediumQuality = ViewBindings.findChildViewById(rootView, id);
      if (rbMediumQuality == null) {
        break missingId;
      }

      id = R.id.rgPageSize;
      RadioGroup rgPageSize = ViewBindings.findChildViewById(rootView, id);
      if (rgPageSize == null) {
        break missingId;
      }

      id = R.id.rgQuality;
      RadioGroup rgQuality = ViewBindings.findChildViewById(rootView, id);
      if (rgQuality == null) {
        break missingId;
      }

      return new DialogExportPdfBinding((LinearLayout) rootView, rbA4, rbFitImage, rbHighQuality,
          rbLowQuality, rbMediumQuality, rgPageSize, rgQuality);
    }
    // Turns the numeric id into its package:type/entry resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
