/*
 * Gives typed access to the seven views of the request-callback layout, rooted in a
 * ConstraintLayout. inflate builds the view tree from R.layout.fragment_request_callback and
 * passes its root to bind, and bind can also be called on a tree that already exists. bind looks
 * up each view by id in a fixed order and either returns an instance with every field set or
 * throws, so an instance never carries a null view.
 */
package com.melmeza.nectar.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.melmeza.nectar.R;

public final class FragmentRequestCallbackBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Guideline guideline;

  @NonNull
  public final ImageView header;

  @NonNull
  public final Button requestAudioCallButton;

  @NonNull
  public final TextView requestCallbackDescription;

  @NonNull
  public final ImageView requestCallbackLogo;

  @NonNull
  public final TextView requestCallbackTitle;

  @NonNull
  public final Button requestVideoCallButton;

  /**
   * Private, so every instance comes from bind, after each argument has been found and checked
   * against null.
   */
  private FragmentRequestCallbackBinding(@NonNull ConstraintLayout rootView,
      @NonNull Guideline guideline, @NonNull ImageView header,
      @NonNull Button requestAudioCallButton, @NonNull TextView requestCallbackDescription,
      @NonNull ImageView requestCallbackLogo, @NonNull TextView requestCallbackTitle,
      @NonNull Button requestVideoCallButton) {
    this.rootView = rootView;
    this.guideline = guideline;
    this.header = header;
    this.requestAudioCallButton = requestAudioCallButton;
    this.requestCallbackDescription = requestCallbackDescription;
    this.requestCallbackLogo = requestCallbackLogo;
    this.requestCallbackTitle = requestCallbackTitle;
    this.requestVideoCallButton = requestVideoCallButton;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentRequestCallbackBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attachment, so the root gets no LayoutParams from a parent
    // and the caller must add it to a hierarchy.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentRequestCallbackBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is forced to false so the inflater returns the layout root instead of parent, which
    // is the view bind needs; parent, when given, still supplies the root's LayoutParams.
    View root = inflater.inflate(R.layout.fragment_request_callback, parent, false);
    if (attachToParent) {
      // Needs a non-null parent whenever attachToParent is true, since addView is called on it
      // directly.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentRequestCallbackBinding bind(@NonNull View rootView) {
    // On the first missing view, break out and report its resource name.
    int id;
    // id is declared outside the block so that after a break it still names the lookup that
    // failed; with guideline and header present but request_audio_call_button absent, id holds
    // R.id.request_audio_call_button when control falls through to the throw.
    missingId: {
      id = R.id.guideline;
      Guideline guideline = ViewBindings.findChildViewById(rootView, id);
      if (guideline == null) {
        break missingId;
      }

      id = R.id.header;
      ImageView header = ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }

      id = R.id.request_audio_call_button;
      Button requestAudioCallButton = ViewBindings.findChildViewById(rootView, id);
      if (requestAudioCallButton == null) {
        break missingId;
      }

      id = R.id.request_callback_description;
      TextView requestCallbackDescription = ViewBindings.findChildViewById(rootView, id);
      if (requestCallbackDescription == null) {
        break missingId;
      }

      id = R.id.request_callback_logo;
      ImageView requestCallbackLogo = ViewBindings.findChildViewById(rootView, id);
      if (requestCallbackLogo == null) {
        break missingId;
      }

      id = R.id.request_callback_title;
      TextView requestCallbackTitle = ViewBindings.findChildViewById(rootView, id);
      if (requestCallbackTitle == null) {
        break missingId;
      }

      id = R.id.request_video_call_button;
      Button requestVideoCallButton = ViewBindings.findChildViewById(rootView, id);
      if (requestVideoCallButton == null) {
        break missingId;
      }

      // Reached only after all seven lookups returned views; the cast throws ClassCastException if
      // rootView is not a ConstraintLayout.
      return new FragmentRequestCallbackBinding((ConstraintLayout) rootView, guideline, header,
          requestAudioCallButton, requestCallbackDescription, requestCallbackLogo,
          requestCallbackTitle, requestVideoCallButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
