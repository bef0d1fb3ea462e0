/*
 * Holds typed references to the nine views of the splash layout under a ConstraintLayout root: two
 * image buttons with their text labels, two logo images and three guidelines. inflate builds
 * R.layout.fragment_splash and hands the root to bind, which is the only way to get an instance.
 * bind resolves every view by id in field order and throws on the first one that is absent, so the
 * layout and this class must keep the same ids and view types.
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

public final class FragmentSplashBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView melmezaLogo;

  @NonNull
  public final ImageButton englishButton;

  @NonNull
  public final TextView englishText;

  @NonNull
  public final Guideline guideline;

  /**
   * Guidelines are looked up like any other view, so removing one from the layout makes bind
   * throw.
   */
  @NonNull
  public final Guideline guideline2;

  @NonNull
  public final Guideline guideline3;

  @NonNull
  public final ImageView headerLogo;

  @NonNull
  public final ImageButton spanishButton;

  @NonNull
  public final TextView spanishText;

  /**
   * Stores each argument unchanged; the fields are final, so an instance keeps pointing at these
   * views for its whole lifetime, even if they are later removed from the tree.
   */
  private FragmentSplashBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView melmezaLogo,
      @NonNull ImageButton englishButton, @NonNull TextView englishText,
      @NonNull Guideline guideline, @NonNull Guideline guideline2, @NonNull Guideline guideline3,
      @NonNull ImageView headerLogo, @NonNull ImageButton spanishButton,
      @NonNull TextView spanishText) {
    this.rootView = rootView;
    this.melmezaLogo = melmezaLogo;
    this.englishButton = englishButton;
    this.englishText = englishText;
    this.guideline = guideline;
    this.guideline2 = guideline2;
    this.guideline3 = guideline3;
    this.headerLogo = headerLogo;
    this.spanishButton = spanishButton;
    this.spanishText = spanishText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSplashBinding inflate(@NonNull LayoutInflater inflater) {
    // The returned root is not attached anywhere and has no LayoutParams derived from a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSplashBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only contributes LayoutParams here; attaching is left to the next step so the value
    // handed to bind is always the inflated root.
    View root = inflater.inflate(R.layout.fragment_splash, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSplashBinding bind(@NonNull View rootView) {
    // On the first missing view, break out and report its resource name.
    int id;
    // Lookups run in field order, so when several views are missing the message names the first
    // one, for example melmeza_logo before english_button.
    missingId: {
      id = R.id.melmeza_logo;
      ImageView melmezaLogo = ViewBindings.findChildViewById(rootView, id);
      if (melmezaLogo == null) {
        break missingId;
      }

      id = R.id.english_button;
      ImageButton englishButton = ViewBindings.findChildViewById(rootView, id);
      if (englishButton == null) {
        break missingId;
      }

      id = R.id.english_text;
      TextView englishText = ViewBindings.findChildViewById(rootView, id);
      if (englishText == null) {
        break missingId;
      }

      id = R.id.guideline;
      Guideline guideline = ViewBindings.findChildViewById(rootView, id);
      if (guideline == null) {
        break missingId;
      }

      id = R.id.guideline2;
      Guideline guideline2 = ViewBindings.findChildViewById(rootView, id);
      if (guideline2 == null) {
        break missingId;
      }

      id = R.id.guideline3;
      Guideline guideline3 = ViewBindings.findChildViewById(rootView, id);
      if (guideline3 == null) {
        break missingId;
      }

      id = R.id.header_logo;
      ImageView headerLogo = ViewBindings.findChildViewById(rootView, id);
      if (headerLogo == null) {
        break missingId;
      }

      id = R.id.spanish_button;
      ImageButton spanishButton = ViewBindings.findChildViewById(rootView, id);
      if (spanishButton == null) {
        break missingId;
      }

      id = R.id.spanish_text;
      TextView spanishText = ViewBindings.findChildViewById(rootView, id);
      if (spanishText == null) {
        break missingId;
      }

      // All nine views were found; the arguments must follow constructor order because several
      // share a type, such as the three Guideline parameters, so a swapped pair would still
      // compile.
      return new FragmentSplashBinding((ConstraintLayout) rootView, melmezaLogo, englishButton,
          englishText, guideline, guideline2, guideline3, headerLogo, spanishButton, spanishText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // Signals a layout that does not match this binding; the message carries the full resource
    // name resolved just above.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
