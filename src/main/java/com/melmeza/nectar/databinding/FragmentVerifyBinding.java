/*
 * Wraps the six views of the verify layout, a code entry field, a continue button, three text
 * views and a title image, under a ConstraintLayout root. inflate creates the tree from
 * R.layout.fragment_verify and delegates to bind, which resolves every view by id and throws on
 * the first one that is absent.
 */
package com.melmeza.nectar.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.melmeza.nectar.R;

public final class FragmentVerifyBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final EditText verifyCode;

  @NonNull
  public final Button verifyContinueButton;

  @NonNull
  public final TextView verifyDescription;

  @NonNull
  public final TextView verifyEditPhoneText;

  @NonNull
  public final TextView verifyResendText;

  /**
   * An ImageView, so the title is shown as an image and not set as text.
   */
  @NonNull
  public final ImageView verifyTitle;

  private FragmentVerifyBinding(@NonNull ConstraintLayout rootView, @NonNull EditText verifyCode,
      @NonNull Button verifyContinueButton, @NonNull TextView verifyDescription,
      @NonNull TextView verifyEditPhoneText, @NonNull TextView verifyResendText,
      @NonNull ImageView verifyTitle) {
    this.rootView = rootView;
    this.verifyCode = verifyCode;
    this.verifyContinueButton = verifyContinueButton;
    this.verifyDescription = verifyDescription;
    this.verifyEditPhoneText = verifyEditPhoneText;
    this.verifyResendText = verifyResendText;
    this.verifyTitle = verifyTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // Returns the same object that was given to bind, typed as ConstraintLayout.
    return rootView;
  }

  @NonNull
  public static FragmentVerifyBinding inflate(@NonNull LayoutInflater inflater) {
    // Shortcut for a detached root; the caller adds getRoot() to a hierarchy later.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentVerifyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_verify, parent, false);
    if (attachToParent) {
      // Runs after inflation with attach set to false, so the root is added to parent exactly
      // once; parent must be non-null in this case.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentVerifyBinding bind(@NonNull View rootView) {
    // On the first missing view, break out and report its resource name.
    int id;
    // Each failed check breaks to the same place, leaving id set to that view's resource id; if
    // verify_code and verify_continue_button resolve but verify_description does not, the throw
    // reports verify_description.
    missingId: {
      id = R.id.verify_code;
      EditText verifyCode = ViewBindings.findChildViewById(rootView, id);
      if (verifyCode == null) {
        break missingId;
      }

      id = R.id.verify_continue_button;
      Button verifyContinueButton = ViewBindings.findChildViewById(rootView, id);
      if (verifyContinueButton == null) {
        break missingId;
      }

      id = R.id.verify_description;
      TextView verifyDescription = ViewBindings.findChildViewById(rootView, id);
      if (verifyDescription == null) {
        break missingId;
      }

      id = R.id.verify_edit_phone_text;
      TextView verifyEditPhoneText = ViewBindings.findChildViewById(rootView, id);
      if (verifyEditPhoneText == null) {
        break missingId;
      }

      id = R.id.verify_resend_text;
      TextView verifyResendText = ViewBindings.findChildViewById(rootView, id);
      if (verifyResendText == null) {
        break missingId;
      }

      id = R.id.verify_title;
      ImageView verifyTitle = ViewBindings.findChildViewById(rootView, id);
      if (verifyTitle == null) {
        break missingId;
      }

      // The cast is checked only at runtime: a root of another type raises ClassCastException
      // here, after all six lookups.
      return new FragmentVerifyBinding((ConstraintLayout) rootView, verifyCode,
          verifyContinueButton, verifyDescription, verifyEditPhoneText, verifyResendText,
          verifyTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
