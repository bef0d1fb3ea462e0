/*
 * Binds the incoming-call screen: accept and decline buttons, a Guideline, a header logo and title
 * and description text. inflate inflates fragment_incoming_call and passes the root to bind. bind
 * resolves the six children by ID, in the order the fields are declared, and stops at the first
 * missing one with a NullPointerException naming it. Otherwise it builds the instance, and getRoot
 * returns the root ConstraintLayout.
 */
package com.melmeza.nectar.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.melmeza.nectar.R;

public final class FragmentIncomingCallBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageButton acceptCall;

  @NonNull
  public final ImageButton declineCall;

  /**
   * The Guideline is a ConstraintLayout positioning anchor, not a visible control. It is still
   * required, so removing it from the layout makes bind throw.
   */
  @NonNull
  public final Guideline guideline4;

  @NonNull
  public final ImageView headerLogo;

  @NonNull
  public final TextView incomingDescription;

  @NonNull
  public final TextView incomingTitle;

  /**
   * Private, so instances come from bind alone, after every lookup has succeeded.
   */
  private FragmentIncomingCallBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageButton acceptCall, @NonNull ImageButton declineCall,
      @NonNull Guideline guideline4, @NonNull ImageView headerLogo,
      @NonNull TextView incomingDescription, @NonNull TextView incomingTitle) {
    this.rootView = rootView;
    this.acceptCall = acceptCall;
    this.declineCall = declineCall;
    this.guideline4 = guideline4;
    this.headerLogo = headerLogo;
    this.incomingDescription = incomingDescription;
    this.incomingTitle = incomingTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentIncomingCallBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent, the root gets no container layout params and stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentIncomingCallBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only for layout params here. Attaching is a separate step below, and it
    // needs a non-null parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_incoming_call, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentIncomingCallBinding bind(@NonNull View rootView) {
    int id;
    // Each step assigns id before its lookup, so on a break id holds the first missing view's ID,
    // checked from accept_call through incoming_title.
    missingId: {
      id = R.id.accept_call;
      ImageButton acceptCall = ViewBindings.findChildViewById(rootView, id);
      if (acceptCall == null) {
        break missingId;
      }

      id = R.id.decline_call;
      ImageButton declineCall = ViewBindings.findChildViewById(rootView, id);
      if (declineCall == null) {
        break missingId;
      }

      id = R.id.guideline4;
      Guideline guideline4 = ViewBindings.findChildViewById(rootView, id);
      if (guideline4 == null) {
        break missingId;
      }

      id = R.id.header_logo;
      ImageView headerLogo = ViewBindings.findChildViewById(rootView, id);
      if (headerLogo == null) {
        break missingId;
      }

      id = R.id.incoming_description;
      TextView incomingDescription = ViewBindings.findChildViewById(rootView, id);
      if (incomingDescription == null) {
        break missingId;
      }

      id = R.id.incoming_title;
      TextView incomingTitle = ViewBindings.findChildViewById(rootView, id);
      if (incomingTitle == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout, or this cast throws ClassCastException.
      return new FragmentIncomingCallBinding((ConstraintLayout) rootView, acceptCall, declineCall,
          guideline4, headerLogo, incomingDescription, incomingTitle);
    }
    // getResourceName gives the readable resource name for the numeric ID left by the failed step.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
