/*
 * Wraps the activity_medialist layout, rooted in a FrameLayout, with typed references to a
 * RecyclerView, two MsFontTextView views, an inner LinearLayout and the ad container. Callers
 * reach bind either directly with an existing tree or through inflate. bind checks the five
 * children in the order listed there and throws on the first one it cannot find. The holder is
 * built only once every view is present.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import androidx.viewbinding.ViewBindings;

import quadedex.apps.movieshareplus.R;
import quadedex.apps.movieshareplus.customize.MsFontTextView;

public final class MediaListBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final LinearLayout lLayoutRoot;

  @NonNull
  public final RelativeLayout rLayoutAdContainer;

  @NonNull
  public final FrameLayout rootLayout;

  @NonNull
  public final RecyclerView rvMedias;

  @NonNull
  public final MsFontTextView tvFollowUser;

  @NonNull
  public final MsFontTextView tvShowContent;

  private MediaListBinding(@NonNull FrameLayout rootView, @NonNull LinearLayout lLayoutRoot,
      @NonNull RelativeLayout rLayoutAdContainer, @NonNull FrameLayout rootLayout,
      @NonNull RecyclerView rvMedias, @NonNull MsFontTextView tvFollowUser,
      @NonNull MsFontTextView tvShowContent) {
    this.rootView = rootView;
    this.lLayoutRoot = lLayoutRoot;
    this.rLayoutAdContainer = rLayoutAdContainer;
    this.rootLayout = rootLayout;
    this.rvMedias = rvMedias;
    this.tvFollowUser = tvFollowUser;
    this.tvShowContent = tvShowContent;
  }

  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MediaListBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so layout parameters declared on the root are not applied and the
    // returned root is unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MediaListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attachment is done by hand after inflation so that bind always receives the layout's own
    // root rather than the parent. If attachToParent is true and parent is null, the call fails at
    // addView.
    View root = inflater.inflate(R.layout.activity_medialist, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MediaListBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.l_layout_root;
      LinearLayout lLayoutRoot = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (lLayoutRoot == null) {
        break missingId;
      }

      id = R.id.r_layout_ad_container;
      RelativeLayout rLayoutAdContainer = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
      if (rLayoutAdContainer == null) {
        break missingId;
      }

      // The root needs no ID check. A root that is not a FrameLayout throws ClassCastException
      // before the remaining lookups run.
      FrameLayout rootLayout = (FrameLayout) rootView;

      id = R.id.rv_medias;
      RecyclerView rvMedias = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (rvMedias == null) {
        break missingId;
      }

      id = R.id.tv_follow_user;
      MsFontTextView tvFollowUser = (MsFontTextView) ViewBindings.findChildViewById(rootView, id);
      if (tvFollowUser == null) {
        break missingId;
      }

      id = R.id.tv_show_content;
      MsFontTextView tvShowContent = (MsFontTextView) ViewBindings.findChildViewById(rootView, id);
      if (tvShowContent == null) {
        break missingId;
      }

      return new MediaListBinding((FrameLayout) rootView, lLayoutRoot, rLayoutAdContainer,
          rootLayout, rvMedias, tvFollowUser, tvShowContent);
    }
    // Reached only through a break, with id naming the first absent view. For example, a tree that
    // has the first three children but lacks tv_follow_user reports tv_follow_user.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
