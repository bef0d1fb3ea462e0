/*
 * Binds the call screen's views. These are a department title, camera, end-call, flip-camera and
 * mute buttons, a header image, the officer's Twilio VideoTextureView with its no-audio and status
 * icons, and a nested CallerViewBinding for the caller tile. inflate inflates fragment_call and
 * hands the root to bind. bind resolves every child by ID in a fixed order and throws a
 * NullPointerException naming the first missing one. The caller tile is bound through
 * CallerViewBinding.bind, so its four inner views are required too.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.melmeza.nectar.R;
import com.twilio.video.VideoTextureView;

public final class FragmentCallBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Holds the binding for the view with ID caller_view, not the view itself. That view's root is
   * reached through callerView.getRoot(), and its children through this binding's fields.
   */
  @NonNull
  public final CallerViewBinding callerView;

  @NonNull
  public final TextView departmentTitle;

  @NonNull
  public final ImageButton disableCamera;

  @NonNull
  public final ImageButton endCallButton;

  @NonNull
  public final ImageButton flipCameraSourceButton;

  @NonNull
  public final ImageView header;

  @NonNull
  public final ImageButton muteButton;

  @NonNull
  public final VideoTextureView officerVideoview;

  @NonNull
  public final ImageView officerVideoviewNoAudio;

  @NonNull
  public final ImageView officerVideoviewStatus;

  /**
   * Private, so bind is the one way to get an instance, and it passes only views it has found.
   */
  private FragmentCallBinding(@NonNull ConstraintLayout rootView,
      @NonNull CallerViewBinding callerView, @NonNull TextView departmentTitle,
      @NonNull ImageButton disableCamera, @NonNull ImageButton endCallButton,
      @NonNull ImageButton flipCameraSourceButton, @NonNull ImageView header,
      @NonNull ImageButton muteButton, @NonNull VideoTextureView officerVideoview,
      @NonNull ImageView officerVideoviewNoAudio, @NonNull ImageView officerVideoviewStatus) {
    this.rootView = rootView;
    this.callerView = callerView;
    this.departmentTitle = departmentTitle;
    this.disableCamera = disableCamera;
    this.endCallButton = endCallButton;
    this.flipCameraSourceButton = flipCameraSourceButton;
    this.header = header;
    this.muteButton = muteButton;
    this.officerVideoview = officerVideoview;
    this.officerVideoviewNoAudio = officerVideoviewNoAudio;
    this.officerVideoviewStatus = officerVideoviewStatus;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentCallBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no layout params from a container and stays detached until the
    // caller adds it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentCallBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only to derive layout params, and attachment is done separately. When
    // attachToParent is true, parent must be non-null or addView throws.
    View root = inflater.inflate(R.layout.fragment_call, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentCallBinding bind(@NonNull View rootView) {
    int id;
    // Every step writes its ID to id before searching. A break out of this labeled block leaves
    // the first missing ID in id for the message below.
    missingId: {
      id = R.id.caller_view;
      View callerView = ViewBindings.findChildViewById(rootView, id);
      if (callerView == null) {
        break missingId;
      }
      // The nested bind runs before the outer lookups that follow. If the caller tile lacks one of
      // its own children, or its root is not a ConstraintLayout, that call throws with the inner
      // ID, and the views after it are never checked.
      CallerViewBinding binding_callerView = CallerViewBinding.bind(callerView);

      id = R.id.department_title;
      TextView departmentTitle = ViewBindings.findChildViewById(rootView, id);
      if (departmentTitle == null) {
        break missingId;
      }

      id = R.id.disable_camera;
      ImageButton disableCamera = ViewBindings.findChildViewById(rootView, id);
      if (disableCamera == null) {
        break missingId;
      }

      id = R.id.end_call_button;
      ImageButton endCallButton = ViewBindings.findChildViewById(rootView, id);
      if (endCallButton == null) {
        break missingId;
      }

      id = R.id.flip_camera_source_button;
      ImageButton flipCameraSourceButton = ViewBindings.findChildViewById(rootView, id);
      if (flipCameraSourceButton == null) {
        break missingId;
      }

      id = R.id.header;
      ImageView header = ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }

      id = R.id.mute_button;
      ImageButton muteButton = ViewBindings.findChildViewById(rootView, id);
      if (muteButton == null) {
        break missingId;
      }

      id = R.id.officer_videoview;
      // The generic lookup result is cast on assignment, so a view with this ID but another type
      // throws ClassCastException instead of breaking out.
      VideoTextureView officerVideoview = ViewBindings.findChildViewById(rootView, id);
      if (officerVideoview == null) {
        break missingId;
      }

      id = R.id.officer_videoview_no_audio;
      ImageView officerVideoviewNoAudio = ViewBindings.findChildViewById(rootView, id);
      if (officerVideoviewNoAudio == null) {
        break missingId;
      }

      id = R.id.officer_videoview_status;
      ImageView officerVideoviewStatus = ViewBindings.findChildViewById(rootView, id);
      if (officerVideoviewStatus == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout, or this cast throws ClassCastException.
      return new FragmentCallBinding((ConstraintLayout) rootView, binding_callerView, departmentTitle,
          disableCamera, endCallButton, flipCameraSourceButton, header, muteButton,
          officerVideoview, officerVideoviewNoAudio, officerVideoviewStatus);
    }
    // Converts the ID left by the failed step into its resource name for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
