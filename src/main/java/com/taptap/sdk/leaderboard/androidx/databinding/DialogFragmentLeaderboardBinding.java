/*
 * Maps the leaderboard dialog layout's root frame, close button and web view container to typed
 * fields. Callers either inflate the layout through inflate, which can also attach it to a parent,
 * or wrap an already inflated view with bind. Both routes end in bind, which looks up each
 * required child by id and throws, naming the first missing id.
 */
package com.taptap.sdk.leaderboard.androidx.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.taptap.sdk.leaderboard.androidx.R;

public final class DialogFragmentLeaderboardBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView leaderboardWebClose;

  @NonNull
  public final FrameLayout webViewContainer;

  private DialogFragmentLeaderboardBinding(@NonNull FrameLayout rootView,
      @NonNull ImageView leaderboardWebClose, @NonNull FrameLayout webViewContainer) {
    this.rootView = rootView;
    this.leaderboardWebClose = leaderboardWebClose;
    this.webViewContainer = webViewContainer;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogFragmentLeaderboardBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogFragmentLeaderboardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching and then adds the view itself, so the binding always wraps the
    // layout root. attachToParent true requires a non-null parent.
    View root = inflater.inflate(R.layout.dialog_fragment_leaderboard, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogFragmentLeaderboardBinding bind(@NonNull View rootView) {
    // On a missing child view, id holds the id that was not found.
    int id;
    // Each lookup sets id before searching, so breaking out leaves the id that failed. The close
    // button is checked before the container.
    missingId: {
      id = R.id.leaderboard_web_close;
      ImageView leaderboardWebClose = ViewBindings.findChildViewById(rootView, id);
      if (leaderboardWebClose == null) {
        break missingId;
      }

      id = R.id.webViewContainer;
      FrameLayout webViewContainer = ViewBindings.findChildViewById(rootView, id);
      if (webViewContainer == null) {
        break missingId;
      }

      // The cast requires the root view to be a FrameLayout, matching what getRoot returns.
      return new DialogFragmentLeaderboardBinding((FrameLayout) rootView, leaderboardWebClose,
          webViewContainer);
    }
    // Turns the numeric id into its resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
