/*
 * Binds the main activity layout, an included header and a FragmentContainerView, under a
 * ConstraintLayout root. bind finds the header as a plain View and wraps it in its own
 * TopLogoRegistrationBinding, so the header field is a nested binding rather than a view; it then
 * finds the container.
 */
package com.melmeza.nectar.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.melmeza.nectar.R;

public final class MainActivityBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TopLogoRegistrationBinding header;

  @NonNull
  public final FragmentContainerView navHostFragment;

  private MainActivityBinding(@NonNull ConstraintLayout rootView,
      @NonNull TopLogoRegistrationBinding header,
      @NonNull FragmentContainerView navHostFragment) {
    this.rootView = rootView;
    this.header = header;
    this.navHostFragment = navHostFragment;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MainActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MainActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.main_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MainActivityBinding bind(@NonNull View rootView) {
    // On the first missing view, break out and report its resource name.
    int id;
    missingId: {
      id = R.id.header;
      // Looked up as View, so any view type passes this check; its contents are left to
      // TopLogoRegistrationBinding.bind.
      View header = ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }
      // Any exception from this nested bind propagates directly and is not turned into this
      // method's missing-id message.
      TopLogoRegistrationBinding binding_header = TopLogoRegistrationBinding.bind(header);

      // id is reassigned only after the nested bind returns, so a break below reports
      // nav_host_fragment.
      id = R.id.nav_host_fragment;
      FragmentContainerView navHostFragment = ViewBindings.findChildViewById(rootView, id);
      if (navHostFragment == null) {
        break missingId;
      }

      // Requires rootView to be a ConstraintLayout, otherwise the cast throws ClassCastException.
      return new MainActivityBinding((ConstraintLayout) rootView, binding_header, navHostFragment);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
