/*
 * Gives typed access to the two text fields of the dialog_new_book layout. Both inflate overloads
 * lead to bind, which looks up etBookAuthor then etBookTitle, throws naming the first one missing,
 * and only creates the binding when both are present.
 */
package com.calranor.scanner.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calranor.scanner.R;
import com.google.android.material.textfield.TextInputEditText;

/**
 * Both public fields are non-null on any instance, as bind is the only caller of the private
 * constructor.
 */
public final class DialogNewBookBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextInputEditText etBookAuthor;

  @NonNull
  public final TextInputEditText etBookTitle;

  private DialogNewBookBinding(@NonNull LinearLayout rootView,
      @NonNull TextInputEditText etBookAuthor, @NonNull TextInputEditText etBookTitle) {
    this.rootView = rootView;
    this.etBookAuthor = etBookAuthor;
    this.etBookTitle = etBookTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogNewBookBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogNewBookBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Never attaches during inflation; with attachToParent true the parent must be non-null, since
    // addView is then called on it.
    View root = inflater.inflate(R.layout.dialog_new_book, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogNewBookBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the id of the first missing view.
    int id;
    // The author field is checked first, so when both fields are absent the message names
    // etBookAuthor.
    missingId: {
      id = R.id.etBookAuthor;
      TextInputEditText etBookAuthor = ViewBindings.findChildViewById(rootView, id);
      if (etBookAuthor == null) {
        break missingId;
      }

      id = R.id.etBookTitle;
      TextInputEditText etBookTitle = ViewBindings.findChildViewById(rootView, id);
      if (etBookTitle == null) {
        break missingId;
      }

      // The root must be a LinearLayout or this cast throws ClassCastException.
      return new DialogNewBookBinding((LinearLayout) rootView, etBookAuthor, etBookTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
