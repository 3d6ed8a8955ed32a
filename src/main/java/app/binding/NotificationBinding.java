/*
 * Wraps the activity_notification layout and gives typed access to its WebView, a waiting panel
 * and the LinearLayout root. Both inflate overloads end in bind, which looks up the two required
 * children by ID and throws a NullPointerException naming the first missing one.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import quadedex.apps.movieshareplus.R;

public final class NotificationBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RelativeLayout rLayoutLoadingPanelWaiting;

  /**
   * Aliases the root: bind stores the cast root view here and in rootView.
   */
  @NonNull
  public final LinearLayout loadingContainer;

  @NonNull
  public final WebView wvLoading;

  private NotificationBinding(@NonNull LinearLayout rootView,
      @NonNull RelativeLayout rLayoutLoadingPanelWaiting, @NonNull LinearLayout loadingContainer,
      @NonNull WebView wvLoading) {
    this.rootView = rootView;
    this.rLayoutLoadingPanelWaiting = rLayoutLoadingPanelWaiting;
    this.loadingContainer = loadingContainer;
    this.wvLoading = wvLoading;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NotificationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NotificationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached; an attachToParent of true with a null parent fails at addView with a
    // NullPointerException.
    View root = inflater.inflate(R.layout.activity_notification, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NotificationBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.r_layout_loading_panel_waiting;
      RelativeLayout rLayoutLoadingPanelWaiting = ViewBindings.findChildViewById(rootView, id);
      if (rLayoutLoadingPanelWaiting == null) {
        break missingId;
      }

      // A root of another type throws ClassCastException here, after the waiting panel was found
      // and before wv_loading is searched.
      LinearLayout loadingContainer = (LinearLayout) rootView;

      id = R.id.wv_loading;
      WebView wvLoading = ViewBindings.findChildViewById(rootView, id);
      if (wvLoading == null) {
        break missingId;
      }

      // Only reached when both lookups returned views.
      return new NotificationBinding((LinearLayout) rootView, rLayoutLoadingPanelWaiting,
          loadingContainer, wvLoading);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
