/*
 * Binds the activity_webview layout to two RelativeLayouts and a WebView found by id under a
 * LinearLayout root. bind checks the ids in order and builds the binding only when all are
 * present; otherwise it throws a NullPointerException naming the first absent id. inflate is a
 * thin front end that inflates the layout and delegates to bind.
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

public final class WebviewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RelativeLayout rLayoutAdContainer;

  @NonNull
  public final RelativeLayout rLayoutLoadingPanelWaiting;

  /**
   * The root itself, cast in bind, so it is always the same object getRoot returns.
   */
  @NonNull
  public final LinearLayout rootCopy;

  @NonNull
  public final WebView wvLoading;

  private WebviewBinding(@NonNull LinearLayout rootView,
      @NonNull RelativeLayout rLayoutAdContainer,
      @NonNull RelativeLayout rLayoutLoadingPanelWaiting, @NonNull LinearLayout rootCopy,
      @NonNull WebView wvLoading) {
    this.rootView = rootView;
    this.rLayoutAdContainer = rLayoutAdContainer;
    this.rLayoutLoadingPanelWaiting = rLayoutLoadingPanelWaiting;
    this.rootCopy = rootCopy;
    this.wvLoading = wvLoading;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WebviewBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent and no attachment, so the returned root has no layout parameters from a parent
    // until the caller adds it somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WebviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_webview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WebviewBinding bind(@NonNull View rootView) {
    // Holds the id of the view being looked up, and a break leaves it pointing at the missing one;
    // for example, it is R.id.wv_loading if only the WebView is absent.
    int id;
    missingId: {
      id = R.id.r_layout_ad_container;
      RelativeLayout rLayoutAdContainer = ViewBindings.findChildViewById(rootView, id);
      if (rLayoutAdContainer == null) {
        break missingId;
      }

      id = R.id.r_layout_loading_panel_waiting;
      RelativeLayout rLayoutLoadingPanelWaiting = ViewBindings.findChildViewById(rootView, id);
      if (rLayoutLoadingPanelWaiting == null) {
        break missingId;
      }

      LinearLayout rootCopy = (LinearLayout) rootView;
      id = R.id.wv_loading;
      WebView wvLoading = ViewBindings.findChildViewById(rootView, id);
      if (wvLoading == null) {
        break missingId;
      }

      return new WebviewBinding((LinearLayout) rootView, rLayoutAdContainer,
          rLayoutLoadingPanelWaiting, rootCopy, wvLoading);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
