/*
 * Binds the activity_report layout and gives typed access to a reason input and its wrapper, a
 * thumbnail, several labels, an ad container and the LinearLayout root. inflate creates the view
 * tree and forwards it to bind, and bind can also be called on an existing tree. Each required ID
 * is looked up in a fixed order, and the holder is built only if all are present; otherwise a
 * NullPointerException names the first missing resource.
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

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import quadedex.apps.movieshareplus.R;

/**
 * Only bind creates instances, through the private constructor, after every required view was
 * found.
 */
public final class ReportBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView categoryRequired;

  @NonNull
  public final TextInputEditText etReportPackReason;

  @NonNull
  public final ImageView ivReportPackThumb;

  @NonNull
  public final RelativeLayout rLayoutAdContainer;

  /**
   * Same object as rootView; bind puts the cast root view here rather than a looked-up child.
   */
  @NonNull
  public final LinearLayout reportContainer;

  @NonNull
  public final TextInputLayout tilReportPackReason;

  @NonNull
  public final TextView tvReportPackName;

  @NonNull
  public final TextView tvReportReason;

  @NonNull
  public final TextView tvReportSend;

  private ReportBinding(@NonNull LinearLayout rootView, @NonNull TextView categoryRequired,
      @NonNull TextInputEditText etReportPackReason, @NonNull ImageView ivReportPackThumb,
      @NonNull RelativeLayout rLayoutAdContainer, @NonNull LinearLayout reportContainer,
      @NonNull TextInputLayout tilReportPackReason, @NonNull TextView tvReportPackName,
      @NonNull TextView tvReportReason, @NonNull TextView tvReportSend) {
    this.rootView = rootView;
    this.categoryRequired = categoryRequired;
    this.etReportPackReason = etReportPackReason;
    this.ivReportPackThumb = ivReportPackThumb;
    this.rLayoutAdContainer = rLayoutAdContainer;
    this.reportContainer = reportContainer;
    this.tilReportPackReason = tilReportPackReason;
    this.tvReportPackName = tvReportPackName;
    this.tvReportReason = tvReportReason;
    this.tvReportSend = tvReportSend;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ReportBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ReportBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Inflation never attaches; when attachToParent is true the view is added by addView next,
    // which throws a NullPointerException if parent is null.
    View root = inflater.inflate(R.layout.activity_report, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ReportBinding bind(@NonNull View rootView) {
    // Left holding the last ID tried, so the error path can name the view that was not found.
    int id;
    missingId: {
      // Lookups run in this order, so when several views are missing, only the first of them in
      // this sequence is reported.
      id = R.id.category_required;
      TextView categoryRequired = ViewBindings.findChildViewById(rootView, id);
      if (categoryRequired == null) {
        break missingId;
      }

      id = R.id.et_report_pack_reason;
      TextInputEditText etReportPackReason = ViewBindings.findChildViewById(rootView, id);
      if (etReportPackReason == null) {
        break missingId;
      }

      id = R.id.iv_report_pack_thumb;
      ImageView ivReportPackThumb = ViewBindings.findChildViewById(rootView, id);
      if (ivReportPackThumb == null) {
        break missingId;
      }

      id = R.id.r_layout_ad_container;
      RelativeLayout rLayoutAdContainer = ViewBindings.findChildViewById(rootView, id);
      if (rLayoutAdContainer == null) {
        break missingId;
      }

      // When the first four lookups succeed, a root that is not a LinearLayout throws
      // ClassCastException here, before til_report_pack_reason is checked.
      LinearLayout reportContainer = (LinearLayout) rootView;

      id = R.id.til_report_pack_reason;
      TextInputLayout tilReportPackReason = ViewBindings.findChildViewById(rootView, id);
      if (tilReportPackReason == null) {
        break missingId;
      }

      id = R.id.tv_report_pack_name;
      TextView tvReportPackName = ViewBindings.findChildViewById(rootView, id);
      if (tvReportPackName == null) {
        break missingId;
      }

      id = R.id.tv_report_reason;
      TextView tvReportReason = ViewBindings.findChildViewById(rootView, id);
      if (tvReportReason == null) {
        break missingId;
      }

      id = R.id.tv_report_send;
      TextView tvReportSend = ViewBindings.findChildViewById(rootView, id);
      if (tvReportSend == null) {
        break missingId;
      }

      // Reached only when all eight child lookups returned views.
      return new ReportBinding((LinearLayout) rootView, categoryRequired, etReportPackReason,
          ivReportPackThumb, rLayoutAdContainer, reportContainer, tilReportPackReason,
          tvReportPackName, tvReportReason, tvReportSend);
    }
    // Resolves the numeric ID into its resource name, such as the name for tv_report_send when
    // that was the first view missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
