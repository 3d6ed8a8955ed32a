/*
 * Maps the activity_storagelocation layout onto typed fields: four ImageViews, three
 * RelativeLayouts, four TextViews and a plain View, all found by id under a LinearLayout root. A
 * caller inflates with a LayoutInflater, optionally into a parent, and bind resolves all twelve
 * looked-up views in a fixed order. It returns a binding only when every one is found and
 * otherwise throws naming the first absent id. The root is held twice: privately as rootView for
 * getRoot and publicly as rootCopy.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import androidx.viewbinding.ViewBindings;

import quadedex.apps.movieshareplus.R;

public final class StorageLocationBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivExternalCheck;

  @NonNull
  public final ImageView ivIconExternalStorage;

  @NonNull
  public final ImageView ivIconInternalStorage;

  @NonNull
  public final ImageView ivInternalCheck;

  @NonNull
  public final RelativeLayout rLayoutAdContainer;

  @NonNull
  public final RelativeLayout rlytExternalStorage;

  @NonNull
  public final RelativeLayout rlytInternalStorage;

  /**
   * Not found by id: it is the root itself, cast in bind, so it is always the same object getRoot
   * returns.
   */
  @NonNull
  public final LinearLayout rootCopy;

  @NonNull
  public final TextView tvExternalLocation;

  @NonNull
  public final TextView tvExternalPath;

  @NonNull
  public final TextView tvInternalLocation;

  @NonNull
  public final TextView tvInternalPath;

  /**
   * Typed as a plain View, so bind accepts any view class carrying the v_divider id.
   */
  @NonNull
  public final View vDivider;

  private StorageLocationBinding(@NonNull LinearLayout rootView, @NonNull ImageView ivExternalCheck,
      @NonNull ImageView ivIconExternalStorage, @NonNull ImageView ivIconInternalStorage,
      @NonNull ImageView ivInternalCheck, @NonNull RelativeLayout rLayoutAdContainer,
      @NonNull RelativeLayout rlytExternalStorage, @NonNull RelativeLayout rlytInternalStorage,
      @NonNull LinearLayout rootCopy, @NonNull TextView tvExternalLocation,
      @NonNull TextView tvExternalPath, @NonNull TextView tvInternalLocation,
      @NonNull TextView tvInternalPath, @NonNull View vDivider) {
    this.rootView = rootView;
    this.ivExternalCheck = ivExternalCheck;
    this.ivIconExternalStorage = ivIconExternalStorage;
    this.ivIconInternalStorage = ivIconInternalStorage;
    this.ivInternalCheck = ivInternalCheck;
    this.rLayoutAdContainer = rLayoutAdContainer;
    this.rlytExternalStorage = rlytExternalStorage;
    this.rlytInternalStorage = rlytInternalStorage;
    this.rootCopy = rootCopy;
    this.tvExternalLocation = tvExternalLocation;
    this.tvExternalPath = tvExternalPath;
    this.tvInternalLocation = tvInternalLocation;
    this.tvInternalPath = tvInternalPath;
    this.vDivider = vDivider;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static StorageLocationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static StorageLocationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is not forwarded, so the inflater always returns the layout's root instead of
    // the parent. The root is added to parent manually only when requested, which needs a non-null
    // parent.
    View root = inflater.inflate(R.layout.activity_storagelocation, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static StorageLocationBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      // Lookups run in field order and the first null stops the search, so the exception names
      // only the earliest missing view even when several are absent.
      id = R.id.iv_external_check;
      ImageView ivExternalCheck = ViewBindings.findChildViewById(rootView, id);
      if (ivExternalCheck == null) {
        break missingId;
      }

      id = R.id.iv_icon_external_storage;
      ImageView ivIconExternalStorage = ViewBindings.findChildViewById(rootView, id);
      if (ivIconExternalStorage == null) {
        break missingId;
      }

      id = R.id.iv_icon_internal_storage;
      ImageView ivIconInternalStorage = ViewBindings.findChildViewById(rootView, id);
      if (ivIconInternalStorage == null) {
        break missingId;
      }

      id = R.id.iv_internal_check;
      ImageView ivInternalCheck = ViewBindings.findChildViewById(rootView, id);
      if (ivInternalCheck == null) {
        break missingId;
      }

      id = R.id.r_layout_ad_container;
      RelativeLayout rLayoutAdContainer = ViewBindings.findChildViewById(rootView, id);
      if (rLayoutAdContainer == null) {
        break missingId;
      }

      id = R.id.rlyt_external_storage;
      RelativeLayout rlytExternalStorage = ViewBindings.findChildViewById(rootView, id);
      if (rlytExternalStorage == null) {
        break missingId;
      }

      id = R.id.rlyt_internal_storage;
      RelativeLayout rlytInternalStorage = ViewBindings.findChildViewById(rootView, id);
      if (rlytInternalStorage == null) {
        break missingId;
      }

      // rootCopy is the cast root, not a lookup, so it cannot fail the null check. A root that is
      // not a LinearLayout throws ClassCastException here, before the remaining text views are
      // searched.
      LinearLayout rootCopy = (LinearLayout) rootView;
      id = R.id.tv_external_location;
      TextView tvExternalLocation = ViewBindings.findChildViewById(rootView, id);
      if (tvExternalLocation == null) {
        break missingId;
      }

      id = R.id.tv_external_path;
      TextView tvExternalPath = ViewBindings.findChildViewById(rootView, id);
      if (tvExternalPath == null) {
        break missingId;
      }

      id = R.id.tv_internal_location;
      TextView tvInternalLocation = ViewBindings.findChildViewById(rootView, id);
      if (tvInternalLocation == null) {
        break missingId;
      }

      id = R.id.tv_internal_path;
      TextView tvInternalPath = ViewBindings.findChildViewById(rootView, id);
      if (tvInternalPath == null) {
        break missingId;
      }

      id = R.id.v_divider;
      View vDivider = ViewBindings.findChildViewById(rootView, id);
      if (vDivider == null) {
        break missingId;
      }

      // Reached only when all twelve lookups returned non-null, which keeps every @NonNull field
      // filled.
      return new StorageLocationBinding((LinearLayout) rootView, ivExternalCheck,
          ivIconExternalStorage, ivIconInternalStorage, ivInternalCheck, rLayoutAdContainer,
          rlytExternalStorage, rlytInternalStorage, rootCopy, tvExternalLocation, tvExternalPath,
          tvInternalLocation, tvInternalPath, vDivider);
    }
    // Resolves the id of the failed lookup to its resource name for the message; for example, a
    // missing v_divider reports a full name ending in id/v_divider.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
