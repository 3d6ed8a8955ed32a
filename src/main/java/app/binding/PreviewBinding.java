/*
 * Holds typed references into the activity_preview layout: a download button, two image views,
 * several MsFontTextView labels, a pack-name label, an ad container and the layouts that hold
 * them. Callers get an instance from inflate, which builds the tree and passes it on, or from bind
 * with a tree they already have. bind checks each required ID in a fixed order and builds the
 * object only if all were found; the first absent one is named in a NullPointerException. The
 * fields are final, so the binding is fixed to one tree.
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

import com.google.android.material.button.MaterialButton;

import quadedex.apps.movieshareplus.R;
import quadedex.apps.movieshareplus.customize.MsFontTextView;

public final class PreviewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton btnDownload;

  @NonNull
  public final ImageView ivBackground;

  @NonNull
  public final ImageView ivPackThumb;

  @NonNull
  public final LinearLayout lLytBackground;

  @NonNull
  public final RelativeLayout rLayoutAdContainer;

  /**
   * Holds the root view, the same object as rootView, not a child found by ID.
   */
  @NonNull
  public final LinearLayout packContainer;

  @NonNull
  public final MsFontTextView tvCapacity;

  @NonNull
  public final MsFontTextView tvDownloads;

  @NonNull
  public final MsFontTextView tvFreePeriod;

  @NonNull
  public final TextView tvPackName;

  @NonNull
  public final MsFontTextView tvValidityPeriod;

  /**
   * Takes the views already resolved by bind; it is private, so no instance exists without that
   * check.
   */
  private PreviewBinding(@NonNull LinearLayout rootView, @NonNull MaterialButton btnDownload,
      @NonNull ImageView ivBackground, @NonNull ImageView ivPackThumb,
      @NonNull LinearLayout lLytBackground, @NonNull RelativeLayout rLayoutAdContainer,
      @NonNull LinearLayout packContainer, @NonNull MsFontTextView tvCapacity,
      @NonNull MsFontTextView tvDownloads, @NonNull MsFontTextView tvFreePeriod,
      @NonNull TextView tvPackName, @NonNull MsFontTextView tvValidityPeriod) {
    this.rootView = rootView;
    this.btnDownload = btnDownload;
    this.ivBackground = ivBackground;
    this.ivPackThumb = ivPackThumb;
    this.lLytBackground = lLytBackground;
    this.rLayoutAdContainer = rLayoutAdContainer;
    this.packContainer = packContainer;
    this.tvCapacity = tvCapacity;
    this.tvDownloads = tvDownloads;
    this.tvFreePeriod = tvFreePeriod;
    this.tvPackName = tvPackName;
    this.tvValidityPeriod = tvValidityPeriod;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PreviewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PreviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches the view; if attachToParent is true, addView does so below and
    // needs parent to be non-null.
    View root = inflater.inflate(R.layout.activity_preview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PreviewBinding bind(@NonNull View rootView) {
    int id;
    // A null lookup breaks out of this block and skips construction; id then still holds the ID
    // that was being searched.
    missingId: {
      id = R.id.btn_download;
      // Searches below the root only and returns null when no descendant carries btn_download.
      MaterialButton btnDownload = ViewBindings.findChildViewById(rootView, id);
      if (btnDownload == null) {
        break missingId;
      }

      id = R.id.iv_background;
      ImageView ivBackground = ViewBindings.findChildViewById(rootView, id);
      if (ivBackground == null) {
        break missingId;
      }

      id = R.id.iv_pack_thumb;
      ImageView ivPackThumb = ViewBindings.findChildViewById(rootView, id);
      if (ivPackThumb == null) {
        break missingId;
      }

      id = R.id.l_lyt_background;
      LinearLayout lLytBackground = ViewBindings.findChildViewById(rootView, id);
      if (lLytBackground == null) {
        break missingId;
      }

      id = R.id.r_layout_ad_container;
      RelativeLayout rLayoutAdContainer = ViewBindings.findChildViewById(rootView, id);
      if (rLayoutAdContainer == null) {
        break missingId;
      }

      // Casting here means a root that is not a LinearLayout fails with ClassCastException before
      // the text view lookups, even if one of those views is also missing.
      LinearLayout packContainer = (LinearLayout) rootView;

      id = R.id.tv_capacity;
      MsFontTextView tvCapacity = ViewBindings.findChildViewById(rootView, id);
      if (tvCapacity == null) {
        break missingId;
      }

      id = R.id.tv_downloads;
      MsFontTextView tvDownloads = ViewBindings.findChildViewById(rootView, id);
      if (tvDownloads == null) {
        break missingId;
      }

      id = R.id.tv_free_period;
      MsFontTextView tvFreePeriod = ViewBindings.findChildViewById(rootView, id);
      if (tvFreePeriod == null) {
        break missingId;
      }

      id = R.id.tv_pack_name;
      TextView tvPackName = ViewBindings.findChildViewById(rootView, id);
      if (tvPackName == null) {
        break missingId;
      }

      id = R.id.tv_validity_period;
      MsFontTextView tvValidityPeriod = ViewBindings.findChildViewById(rootView, id);
      if (tvValidityPeriod == null) {
        break missingId;
      }

      // All ten child lookups have succeeded at this point.
      return new PreviewBinding((LinearLayout) rootView, btnDownload, ivBackground, ivPackThumb,
          lLytBackground, rLayoutAdContainer, packContainer, tvCapacity, tvDownloads, tvFreePeriod,
          tvPackName, tvValidityPeriod);
    }
    // Converts the failing ID to its resource name for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
