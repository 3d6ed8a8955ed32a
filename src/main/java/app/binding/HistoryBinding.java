/*
 * Binds the view tree of the fragment_history layout to typed fields. inflate creates the tree and
 * hands it to bind, which looks up the single required ViewPager and throws with that id's
 * resource name when it is absent.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import androidx.viewbinding.ViewBindings;

import quadedex.apps.movieshareplus.R;

public final class HistoryBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ViewPager vpHistory;

  private HistoryBinding(@NonNull FrameLayout rootView, @NonNull ViewPager vpHistory) {
    this.rootView = rootView;
    this.vpHistory = vpHistory;
  }

  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HistoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToParent false even when attaching, so bind always receives the layout's
    // own root rather than the parent; the parent still supplies layout parameters.
    View root = inflater.inflate(R.layout.fragment_history, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HistoryBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.vp_history;
      ViewPager vpHistory = ViewBindings.findChildViewById(rootView, id);
      if (vpHistory == null) {
        break missingId;
      }

      return new HistoryBinding((FrameLayout) rootView, vpHistory);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
