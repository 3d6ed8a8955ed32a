/*
 * Gives typed access to the activity_mediapick layout, rooted in a RelativeLayout, with its
 * RecyclerView, the tvMediaCount TextView and the ad container. inflate and bind both lead to a
 * holder that is built only after all three child lookups in bind succeed. The first failed lookup
 * raises a NullPointerException naming that view's resource.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import androidx.viewbinding.ViewBindings;

import quadedex.apps.movieshareplus.R;

public final class MediaPickBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout rLayoutAdContainer;

  /**
   * Refers to the same RelativeLayout as rootView.
   */
  @NonNull
  public final RelativeLayout rootLayout;

  @NonNull
  public final RecyclerView rvMedias;

  @NonNull
  public final TextView tvMediaCount;

  private MediaPickBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout rLayoutAdContainer, @NonNull RelativeLayout rootLayout,
      @NonNull RecyclerView rvMedias, @NonNull TextView tvMediaCount) {
    this.rootView = rootView;
    this.rLayoutAdContainer = rLayoutAdContainer;
    this.rootLayout = rootLayout;
    this.rvMedias = rvMedias;
    this.tvMediaCount = tvMediaCount;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MediaPickBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MediaPickBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is told not to attach, so the returned view is the layout root. A given parent
    // still supplies layout parameters, and addView follows only when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_mediapick, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MediaPickBinding bind(@NonNull View rootView) {
    int id;
    // id is reassigned before each lookup so that a break leaves it on the failing view. For
    // example, with rv_medias absent the checks stop there and tv_media_count is never searched.
    missingId: {
      id = R.id.r_layout_ad_container;
      RelativeLayout rLayoutAdContainer = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
      if (rLayoutAdContainer == null) {
        break missingId;
      }

      RelativeLayout rootLayout = (RelativeLayout) rootView;

      id = R.id.rv_medias;
      RecyclerView rvMedias = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (rvMedias == null) {
        break missingId;
      }

      id = R.id.tv_media_count;
      TextView tvMediaCount = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvMediaCount == null) {
        break missingId;
      }

      return new MediaPickBinding((RelativeLayout) rootView, rLayoutAdContainer, rootLayout,
          rvMedias, tvMediaCount);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
