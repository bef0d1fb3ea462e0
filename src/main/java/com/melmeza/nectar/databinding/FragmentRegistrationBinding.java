/*
 * Binds the registration screen: a clear ImageButton, a continue Button, description and
 * number-usage TextViews, the phone-number EditText and a title ImageView. inflate inflates
 * fragment_registration and hands the root to bind. bind looks up the six children by ID, in field
 * order, and throws a NullPointerException naming the first one missing. On success it returns an
 * instance whose getRoot is the root ConstraintLayout.
 */
package com.melmeza.nectar.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.melmeza.nectar.R;

public final class FragmentRegistrationBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageButton clearButton;

  @NonNull
  public final Button registrationContinueButton;

  @NonNull
  public final TextView registrationDescription;

  @NonNull
  public final TextView registrationNumberUsageExplanation;

  @NonNull
  public final EditText registrationPhoneNumber;

  /**
   * Despite the name, this is an ImageView, so it shows an image and has no setText.
   */
  @NonNull
  public final ImageView registrationTitle;

  /**
   * Private, so bind is the only way to get an instance, and bind passes only non-null views.
   */
  private FragmentRegistrationBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageButton clearButton, @NonNull Button registrationContinueButton,
      @NonNull TextView registrationDescription,
      @NonNull TextView registrationNumberUsageExplanation,
      @NonNull EditText registrationPhoneNumber, @NonNull ImageView registrationTitle) {
    this.rootView = rootView;
    this.clearButton = clearButton;
    this.registrationContinueButton = registrationContinueButton;
    this.registrationDescription = registrationDescription;
    this.registrationNumberUsageExplanation = registrationNumberUsageExplanation;
    this.registrationPhoneNumber = registrationPhoneNumber;
    this.registrationTitle = registrationTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentRegistrationBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root gets no container layout params and is left unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentRegistrationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent serves only to build layout params, because attachment happens below. With
    // attachToParent true, a null parent makes addView throw.
    View root = inflater.inflate(R.layout.fragment_registration, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentRegistrationBinding bind(@NonNull View rootView) {
    int id;
    // Every step stores its ID before searching. A break out of this labeled block leaves id
    // naming the first absent view, from clear_button through registration_title.
    missingId: {
      id = R.id.clear_button;
      ImageButton clearButton = ViewBindings.findChildViewById(rootView, id);
      if (clearButton == null) {
        break missingId;
      }

      id = R.id.registration_continue_button;
      Button registrationContinueButton = ViewBindings.findChildViewById(rootView, id);
      if (registrationContinueButton == null) {
        break missingId;
      }

      id = R.id.registration_description;
      TextView registrationDescription = ViewBindings.findChildViewById(rootView, id);
      if (registrationDescription == null) {
        break missingId;
      }

      id = R.id.registration_number_usage_explanation;
      TextView registrationNumberUsageExplanation = ViewBindings.findChildViewById(rootView, id);
      if (registrationNumberUsageExplanation == null) {
        break missingId;
      }

      id = R.id.registration_phone_number;
      // The lookup result is cast on assignment, so a view with this ID that is not an EditText
      // throws ClassCastException rather than breaking out.
      EditText registrationPhoneNumber = ViewBindings.findChildViewById(rootView, id);
      if (registrationPhoneNumber == null) {
        break missingId;
      }

      id = R.id.registration_title;
      ImageView registrationTitle = ViewBindings.findChildViewById(rootView, id);
      if (registrationTitle == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout, or this cast throws ClassCastException.
      return new FragmentRegistrationBinding((ConstraintLayout) rootView, clearButton,
          registrationContinueButton, registrationDescription,
          registrationNumberUsageExplanation, registrationPhoneNumber, registrationTitle);
    }
    // Turns the numeric ID from the failed step into its resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
