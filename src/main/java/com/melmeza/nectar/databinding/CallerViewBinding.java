/*
 * Holds typed references to the views of a caller tile: a border view, a Twilio VideoView and two
 * ImageViews for the no-audio and no-video states. The inflate methods inflate the caller_view
 * layout and pass its root to bind. bind looks up each child by ID, fails with a
 * NullPointerException naming the first ID it cannot find, and otherwise builds the instance whose
 * getRoot returns that root ConstraintLayout.
 */
package com.melmeza.nectar.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.melmeza.nectar.R;
import com.twilio.video.VideoView;

public final class CallerViewBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final View border;

  @NonNull
  public final VideoView citizenVideoview;

  @NonNull
  public final ImageView citizenVideoviewNoAudio;

  @NonNull
  public final ImageView citizenVideoviewNoVideo;

  /**
   * Private, so instances come only from bind, which passes views it has already checked for null.
   */
  private CallerViewBinding(@NonNull ConstraintLayout rootView, @NonNull View border,
      @NonNull VideoView citizenVideoview, @NonNull ImageView citizenVideoviewNoAudio,
      @NonNull ImageView citizenVideoviewNoVideo) {
    this.rootView = rootView;
    this.border = border;
    this.citizenVideoview = citizenVideoview;
    this.citizenVideoviewNoAudio = citizenVideoviewNoAudio;
    this.citizenVideoviewNoVideo = citizenVideoviewNoVideo;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CallerViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CallerViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build layout params for it, and attaching
    // happens below. If attachToParent is true, parent must be non-null or addView throws.
    View root = inflater.inflate(R.layout.caller_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CallerViewBinding bind(@NonNull View rootView) {
    int id;
    // Each step stores its ID in id before searching. A break out of this labeled block therefore
    // leaves id naming the first absent view, in the order border, video view, no-audio icon,
    // no-video icon.
    missingId: {
      id = R.id.border;
      View border = ViewBindings.findChildViewById(rootView, id);
      if (border == null) {
        break missingId;
      }

      id = R.id.citizen_videoview;
      VideoView citizenVideoview = ViewBindings.findChildViewById(rootView, id);
      if (citizenVideoview == null) {
        break missingId;
      }

      id = R.id.citizen_videoview_no_audio;
      ImageView citizenVideoviewNoAudio = ViewBindings.findChildViewById(rootView, id);
      if (citizenVideoviewNoAudio == null) {
        break missingId;
      }

      id = R.id.citizen_videoview_no_video;
      ImageView citizenVideoviewNoVideo = ViewBindings.findChildViewById(rootView, id);
      if (citizenVideoviewNoVideo == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout, or this cast throws ClassCastException.
      return new CallerViewBinding((ConstraintLayout) rootView, border, citizenVideoview,
          citizenVideoviewNoAudio, citizenVideoviewNoVideo);
    }
    // Turns the numeric ID left by the failed step into its resource name for the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
