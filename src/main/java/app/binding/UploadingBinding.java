/*
 * Binds the activity_uploading layout, whose root must be a FrameLayout, to an ImageView, a
 * RelativeLayout and a RecyclerView found by id. inflate builds the tree, and bind checks the
 * three ids in order. When a view is missing, bind throws a NullPointerException with the first
 * missing id's resource name instead of returning a partial binding.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import androidx.viewbinding.ViewBindings;

import quadedex.apps.movieshareplus.R;

public final class UploadingBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView ivBackground;

  @NonNull
  public final RelativeLayout rLayoutAdContainer;

  /**
   * Same object as the private rootView, cast rather than looked up.
   */
  @NonNull
  public final FrameLayout rootCopy;

  @NonNull
  public final RecyclerView rvUploading;

  private UploadingBinding(@NonNull FrameLayout rootView, @NonNull ImageView ivBackground,
      @NonNull RelativeLayout rLayoutAdContainer, @NonNull FrameLayout rootCopy,
      @NonNull RecyclerView rvUploading) {
    this.rootView = rootView;
    this.ivBackground = ivBackground;
    this.rLayoutAdContainer = rLayoutAdContainer;
    this.rootCopy = rootCopy;
    this.rvUploading = rvUploading;
  }

  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static UploadingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static UploadingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches the tree. When attachToParent is true the root is added to
    // parent afterwards, so parent must then be non-null.
    View root = inflater.inflate(R.layout.activity_uploading, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static UploadingBinding bind(@NonNull View rootView) {
    // id is assigned before each lookup, so after a break it holds the id whose view was not
    // found.
    int id;
    missingId: {
      id = R.id.iv_background;
      ImageView ivBackground = ViewBindings.findChildViewById(rootView, id);
      if (ivBackground == null) {
        break missingId;
      }

      id = R.id.r_layout_ad_container;
      RelativeLayout rLayoutAdContainer = ViewBindings.findChildViewById(rootView, id);
      if (rLayoutAdContainer == null) {
        break missingId;
      }

      // The root is cast before rv_uploading is searched, so a root of another type fails with
      // ClassCastException even if the RecyclerView exists.
      FrameLayout rootCopy = (FrameLayout) rootView;
      id = R.id.rv_uploading;
      RecyclerView rvUploading = ViewBindings.findChildViewById(rootView, id);
      if (rvUploading == null) {
        break missingId;
      }

      return new UploadingBinding((FrameLayout) rootView, ivBackground, rLayoutAdContainer,
          rootCopy, rvUploading);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
