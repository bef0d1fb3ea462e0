/*
 * Provides typed fields for the nine views of the voice-call layout, seven image buttons, a
 * description text and a header image, under a ConstraintLayout root. inflate builds the tree from
 * R.layout.fragment_voice_call and then calls bind, the only path to an instance. bind checks each
 * id in turn and throws on the first that is missing, so a layout edit that drops or retypes any
 * of these views fails at bind time.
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

public final class FragmentVoiceCallBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Seven of the fields are ImageButton, so each must be declared in the layout as ImageButton or
   * a subclass; a plain Button there fails when bind assigns it.
   */
  @NonNull
  public final ImageButton addCallButton;

  @NonNull
  public final TextView callDescription;

  @NonNull
  public final ImageButton endCallButton;

  /**
   * Shares the id name header with FragmentRequestCallbackBinding and MainActivityBinding, but
   * here it must be an ImageView, while MainActivityBinding wraps its header in a nested binding.
   */
  @NonNull
  public final ImageView header;

  @NonNull
  public final ImageButton keypadButton;

  @NonNull
  public final ImageButton muteButton;

  @NonNull
  public final ImageButton nectarButton;

  @NonNull
  public final ImageButton speakerButton;

  @NonNull
  public final ImageButton videoCallButton;

  /**
   * Argument order follows bind's lookup order; because many parameters share the ImageButton
   * type, a swapped pair would compile and bind the wrong buttons.
   */
  private FragmentVoiceCallBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageButton addCallButton, @NonNull TextView callDescription,
      @NonNull ImageButton endCallButton, @NonNull ImageView header,
      @NonNull ImageButton keypadButton, @NonNull ImageButton muteButton,
      @NonNull ImageButton nectarButton, @NonNull ImageButton speakerButton,
      @NonNull ImageButton videoCallButton) {
    this.rootView = rootView;
    this.addCallButton = addCallButton;
    this.callDescription = callDescription;
    this.endCallButton = endCallButton;
    this.header = header;
    this.keypadButton = keypadButton;
    this.muteButton = muteButton;
    this.nectarButton = nectarButton;
    this.speakerButton = speakerButton;
    this.videoCallButton = videoCallButton;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentVoiceCallBinding inflate(@NonNull LayoutInflater inflater) {
    // Returns a detached root; use the three-argument form to take LayoutParams from a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentVoiceCallBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent, if given, only supplies LayoutParams; bind must receive the inflated root, which the
    // inflater returns only when not attaching.
    View root = inflater.inflate(R.layout.fragment_voice_call, parent, false);
    if (attachToParent) {
      // attachToParent set to true with a null parent is not supported, since addView is called on
      // parent directly.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentVoiceCallBinding bind(@NonNull View rootView) {
    // On the first missing view, break out and report its resource name.
    int id;
    // If add_call_button and call_description are found but end_call_button is not, control leaves
    // the block with id equal to R.id.end_call_button and the later lookups are skipped.
    missingId: {
      id = R.id.add_call_button;
      ImageButton addCallButton = ViewBindings.findChildViewById(rootView, id);
      if (addCallButton == null) {
        break missingId;
      }

      id = R.id.call_description;
      TextView callDescription = ViewBindings.findChildViewById(rootView, id);
      if (callDescription == null) {
        break missingId;
      }

      id = R.id.end_call_button;
      ImageButton endCallButton = ViewBindings.findChildViewById(rootView, id);
      if (endCallButton == null) {
        break missingId;
      }

      id = R.id.header;
      ImageView header = ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }

      id = R.id.keypad_button;
      ImageButton keypadButton = ViewBindings.findChildViewById(rootView, id);
      if (keypadButton == null) {
        break missingId;
      }

      id = R.id.mute_button;
      ImageButton muteButton = ViewBindings.findChildViewById(rootView, id);
      if (muteButton == null) {
        break missingId;
      }

      id = R.id.nectar_button;
      ImageButton nectarButton = ViewBindings.findChildViewById(rootView, id);
      if (nectarButton == null) {
        break missingId;
      }

      id = R.id.speaker_button;
      ImageButton speakerButton = ViewBindings.findChildViewById(rootView, id);
      if (speakerButton == null) {
        break missingId;
      }

      id = R.id.video_call_button;
      ImageButton videoCallButton = ViewBindings.findChildViewById(rootView, id);
      if (videoCallButton == null) {
        break missingId;
      }

      return new FragmentVoiceCallBinding((ConstraintLayout) rootView, addCallButton,
          callDescription, endCallButton, header, keypadButton, muteButton, nectarButton,
          speakerButton, videoCallButton);
    }
    // Reports the failing id by resource name and throws before any instance exists.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
