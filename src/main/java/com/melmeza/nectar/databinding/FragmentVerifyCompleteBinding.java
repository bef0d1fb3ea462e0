/*
 * Binds the twelve views of the verify-complete layout under a ConstraintLayout root: next and
 * share image buttons with their labels, faq and privacy-policy texts with two separator texts, a
 * registration description, a version text and two images. inflate turns
 * R.layout.fragment_verify_complete into a view tree and hands its root to bind. bind fetches
 * every view by id in field order and returns an instance only if all twelve are present;
 * otherwise it throws naming the first missing id, so any change to the layout's ids must be
 * matched here.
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

public final class FragmentVerifyCompleteBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView faq;

  @NonNull
  public final ImageView policeIllustrationVerifyComplete;

  @NonNull
  public final TextView privacyPolicy;

  @NonNull
  public final TextView registrationDescription;

  /**
   * The separators are typed as TextView, so the layout must declare them as a TextView or a
   * subclass for the assignment in bind to succeed.
   */
  @NonNull
  public final TextView separator1;

  @NonNull
  public final TextView separator2;

  /**
   * Paired with verifyCompleteNextText; the button and its label are distinct views with separate
   * ids.
   */
  @NonNull
  public final ImageButton verifyCompleteNextButton;

  @NonNull
  public final TextView verifyCompleteNextText;

  @NonNull
  public final ImageButton verifyCompleteShareButton;

  @NonNull
  public final TextView verifyCompleteShareText;

  /**
   * Uses the id name verify_title, as FragmentVerifyBinding does; each lookup searches only below
   * its own root, so each binding finds its own copy.
   */
  @NonNull
  public final ImageView verifyTitle;

  @NonNull
  public final TextView version;

  /**
   * Takes the root plus twelve views in the same order bind finds them; any reordering must be
   * mirrored in the call from bind.
   */
  private FragmentVerifyCompleteBinding(@NonNull ConstraintLayout rootView, @NonNull TextView faq,
      @NonNull ImageView policeIllustrationVerifyComplete, @NonNull TextView privacyPolicy,
      @NonNull TextView registrationDescription, @NonNull TextView separator1,
      @NonNull TextView separator2, @NonNull ImageButton verifyCompleteNextButton,
      @NonNull TextView verifyCompleteNextText, @NonNull ImageButton verifyCompleteShareButton,
      @NonNull TextView verifyCompleteShareText, @NonNull ImageView verifyTitle,
      @NonNull TextView version) {
    this.rootView = rootView;
    this.faq = faq;
    this.policeIllustrationVerifyComplete = policeIllustrationVerifyComplete;
    this.privacyPolicy = privacyPolicy;
    this.registrationDescription = registrationDescription;
    this.separator1 = separator1;
    this.separator2 = separator2;
    this.verifyCompleteNextButton = verifyCompleteNextButton;
    this.verifyCompleteNextText = verifyCompleteNextText;
    this.verifyCompleteShareButton = verifyCompleteShareButton;
    this.verifyCompleteShareText = verifyCompleteShareText;
    this.verifyTitle = verifyTitle;
    this.version = version;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentVerifyCompleteBinding inflate(@NonNull LayoutInflater inflater) {
    // Gives a root with no parent, so the layout attributes on the root element are not resolved
    // against any container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentVerifyCompleteBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Forcing attach to false means the inflater returns the new root rather than parent, which is
    // the view bind expects.
    View root = inflater.inflate(R.layout.fragment_verify_complete, parent, false);
    if (attachToParent) {
      // Manual attach when attachToParent is true; parent must be non-null in that case.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentVerifyCompleteBinding bind(@NonNull View rootView) {
    // On the first missing view, break out and report its resource name.
    int id;
    // With twelve checks in sequence, order decides the report: if both privacy_policy and version
    // are absent, id stops at R.id.privacy_policy, since that one is checked third.
    missingId: {
      id = R.id.faq;
      TextView faq = ViewBindings.findChildViewById(rootView, id);
      if (faq == null) {
        break missingId;
      }

      id = R.id.police_illustration_verify_complete;
      ImageView policeIllustrationVerifyComplete = ViewBindings.findChildViewById(rootView, id);
      if (policeIllustrationVerifyComplete == null) {
        break missingId;
      }

      id = R.id.privacy_policy;
      TextView privacyPolicy = ViewBindings.findChildViewById(rootView, id);
      if (privacyPolicy == null) {
        break missingId;
      }

      id = R.id.registration_description;
      TextView registrationDescription = ViewBindings.findChildViewById(rootView, id);
      if (registrationDescription == null) {
        break missingId;
      }

      id = R.id.separator_1;
      TextView separator1 = ViewBindings.findChildViewById(rootView, id);
      if (separator1 == null) {
        break missingId;
      }

      id = R.id.separator_2;
      TextView separator2 = ViewBindings.findChildViewById(rootView, id);
      if (separator2 == null) {
        break missingId;
      }

      id = R.id.verify_complete_next_button;
      ImageButton verifyCompleteNextButton = ViewBindings.findChildViewById(rootView, id);
      if (verifyCompleteNextButton == null) {
        break missingId;
      }

      id = R.id.verify_complete_next_text;
      TextView verifyCompleteNextText = ViewBindings.findChildViewById(rootView, id);
      if (verifyCompleteNextText == null) {
        break missingId;
      }

      id = R.id.verify_complete_share_button;
      ImageButton verifyCompleteShareButton = ViewBindings.findChildViewById(rootView, id);
      if (verifyCompleteShareButton == null) {
        break missingId;
      }

      id = R.id.verify_complete_share_text;
      TextView verifyCompleteShareText = ViewBindings.findChildViewById(rootView, id);
      if (verifyCompleteShareText == null) {
        break missingId;
      }

      id = R.id.verify_title;
      ImageView verifyTitle = ViewBindings.findChildViewById(rootView, id);
      if (verifyTitle == null) {
        break missingId;
      }

      id = R.id.version;
      TextView version = ViewBindings.findChildViewById(rootView, id);
      if (version == null) {
        break missingId;
      }

      // Reached only with all twelve views resolved; casting rootView fails with
      // ClassCastException unless it is a ConstraintLayout.
      return new FragmentVerifyCompleteBinding((ConstraintLayout) rootView, faq,
          policeIllustrationVerifyComplete, privacyPolicy, registrationDescription, separator1,
          separator2, verifyCompleteNextButton, verifyCompleteNextText, verifyCompleteShareButton,
          verifyCompleteShareText, verifyTitle, version);
    }
    // Converts the numeric id back to its resource name for the message; the exception type is
    // NullPointerException whichever view is missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
