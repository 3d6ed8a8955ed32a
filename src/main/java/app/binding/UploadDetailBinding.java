/*
 * Binds the activity_upload_detail layout to typed fields, including a nested binding for an
 * included section. inflate creates the tree and passes its root to bind, which resolves each view
 * by id in a fixed order. The included section is first found as a plain View and then handed to
 * DownloadLimitBinding.bind, so its own children are reached through downloadLimitSetting rather
 * than as fields here. The root LinearLayout is exposed both through getRoot and as rootCopy.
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

import com.google.android.material.button.MaterialButton;

import androidx.viewbinding.ViewBindings;

import quadedex.apps.movieshareplus.R;
import quadedex.apps.movieshareplus.customize.MsFontTextView;

public final class UploadDetailBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton btnUpload;

  @NonNull
  public final ImageView ivBackground;

  @NonNull
  public final ImageView ivPackThumb;

  @NonNull
  public final LinearLayout lLytBackground;

  /**
   * Holds a separate binding object, not a view; its root is the view found under
   * ly_download_limit_setting.
   */
  @NonNull
  public final DownloadLimitBinding downloadLimitSetting;

  @NonNull
  public final RelativeLayout rLayoutAdContainer;

  @NonNull
  public final LinearLayout rootCopy;

  @NonNull
  public final MsFontTextView tvCapacity;

  @NonNull
  public final MsFontTextView tvFreePeriod;

  @NonNull
  public final TextView tvPackName;

  @NonNull
  public final MsFontTextView tvValidityPeriod;

  private UploadDetailBinding(@NonNull LinearLayout rootView, @NonNull MaterialButton btnUpload,
      @NonNull ImageView ivBackground, @NonNull ImageView ivPackThumb,
      @NonNull LinearLayout lLytBackground, @NonNull DownloadLimitBinding downloadLimitSetting,
      @NonNull RelativeLayout rLayoutAdContainer, @NonNull LinearLayout rootCopy,
      @NonNull MsFontTextView tvCapacity, @NonNull MsFontTextView tvFreePeriod,
      @NonNull TextView tvPackName, @NonNull MsFontTextView tvValidityPeriod) {
    this.rootView = rootView;
    this.btnUpload = btnUpload;
    this.ivBackground = ivBackground;
    this.ivPackThumb = ivPackThumb;
    this.lLytBackground = lLytBackground;
    this.downloadLimitSetting = downloadLimitSetting;
    this.rLayoutAdContainer = rLayoutAdContainer;
    this.rootCopy = rootCopy;
    this.tvCapacity = tvCapacity;
    this.tvFreePeriod = tvFreePeriod;
    this.tvPackName = tvPackName;
    this.tvValidityPeriod = tvValidityPeriod;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static UploadDetailBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static UploadDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching, so bind sees the layout root. When attachToParent is true,
    // parent must be non-null for the manual addView.
    View root = inflater.inflate(R.layout.activity_upload_detail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static UploadDetailBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.btn_upload;
      MaterialButton btnUpload = ViewBindings.findChildViewById(rootView, id);
      if (btnUpload == null) {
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

      // Only the presence of this view is checked here. The nested binding is built from it right
      // after, so any checks on its children happen in DownloadLimitBinding.bind, once this check
      // has passed.
      id = R.id.ly_download_limit_setting;
      View lyDownloadLimitSetting = ViewBindings.findChildViewById(rootView, id);
      if (lyDownloadLimitSetting == null) {
        break missingId;
      }
      DownloadLimitBinding downloadLimitSetting = DownloadLimitBinding.bind(lyDownloadLimitSetting);

      id = R.id.r_layout_ad_container;
      RelativeLayout rLayoutAdContainer = ViewBindings.findChildViewById(rootView, id);
      if (rLayoutAdContainer == null) {
        break missingId;
      }

      // rootCopy is the root cast to LinearLayout, taken partway through the lookups; it needs no
      // null check because rootView is non-null.
      LinearLayout rootCopy = (LinearLayout) rootView;
      id = R.id.tv_capacity;
      // Three fields use the app's MsFontTextView type. The generic lookup is assigned straight to
      // that type, so a view that has the id but another class fails with ClassCastException at
      // the assignment.
      MsFontTextView tvCapacity = ViewBindings.findChildViewById(rootView, id);
      if (tvCapacity == null) {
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

      // Constructed only after all ten lookups and the nested bind succeed, so every @NonNull
      // field is set.
      return new UploadDetailBinding((LinearLayout) rootView, btnUpload, ivBackground, ivPackThumb,
          lLytBackground, downloadLimitSetting, rLayoutAdContainer, rootCopy, tvCapacity,
          tvFreePeriod, tvPackName, tvValidityPeriod);
    }
    // If, say, iv_pack_thumb is absent, the break leaves id at R.id.iv_pack_thumb, and the message
    // ends with that view's resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
