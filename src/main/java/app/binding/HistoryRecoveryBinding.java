/*
 * Holds typed references to the views of the activity_historyrecovery layout, whose root must be a
 * LinearLayout. Callers either inflate the layout through one of the two inflate methods or pass
 * an already inflated tree to bind. Both routes end in bind, which looks up each required child by
 * its resource ID and builds the holder through the private constructor. If any required child is
 * absent, bind throws instead of returning a partial holder, so every public field of a returned
 * instance is non-null.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import androidx.viewbinding.ViewBindings;

import quadedex.apps.movieshareplus.R;

public final class HistoryRecoveryBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnAcceptRun;

  @NonNull
  public final Button btnCancel;

  @NonNull
  public final RelativeLayout llytProcessing;

  @NonNull
  public final ListView lvProcessing;

  @NonNull
  public final RelativeLayout rLayoutAdContainer;

  @NonNull
  public final LinearLayout rootLayout;

  @NonNull
  public final ScrollView scrvDescr;

  @NonNull
  public final TextView tvCompleteTitle;

  @NonNull
  public final TextView tvOk;

  private HistoryRecoveryBinding(@NonNull LinearLayout rootView, @NonNull Button btnAcceptRun,
      @NonNull Button btnCancel, @NonNull RelativeLayout llytProcessing,
      @NonNull ListView lvProcessing, @NonNull RelativeLayout rLayoutAdContainer,
      @NonNull LinearLayout rootLayout, @NonNull ScrollView scrvDescr,
      @NonNull TextView tvCompleteTitle, @NonNull TextView tvOk) {
    this.rootView = rootView;
    this.btnAcceptRun = btnAcceptRun;
    this.btnCancel = btnCancel;
    this.llytProcessing = llytProcessing;
    this.lvProcessing = lvProcessing;
    this.rLayoutAdContainer = rLayoutAdContainer;
    this.rootLayout = rootLayout;
    this.scrvDescr = scrvDescr;
    this.tvCompleteTitle = tvCompleteTitle;
    this.tvOk = tvOk;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HistoryRecoveryBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so layout parameters declared on the root are not applied and the
    // returned view is left unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HistoryRecoveryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false stops the inflater from attaching the view itself, while a non-null parent
    // still supplies layout parameters. The view is added below only when attachToParent is true,
    // which then needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_historyrecovery, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HistoryRecoveryBinding bind(@NonNull View rootView) {
    int id;
    // The labelled block lets each failed lookup jump straight to the error path, with id still
    // holding the ID of the first view not found in the checked order.
    missingId: {
      id = R.id.btn_accept_run;
      Button btnAcceptRun = (Button) ViewBindings.findChildViewById(rootView, id);
      if (btnAcceptRun == null) {
        break missingId;
      }

      id = R.id.btn_cancel;
      Button btnCancel = (Button) ViewBindings.findChildViewById(rootView, id);
      if (btnCancel == null) {
        break missingId;
      }

      id = R.id.llyt_processing;
      RelativeLayout llytProcessing = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
      if (llytProcessing == null) {
        break missingId;
      }

      id = R.id.lv_processing;
      ListView lvProcessing = (ListView) ViewBindings.findChildViewById(rootView, id);
      if (lvProcessing == null) {
        break missingId;
      }

      id = R.id.r_layout_ad_container;
      RelativeLayout rLayoutAdContainer = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
      if (rLayoutAdContainer == null) {
        break missingId;
      }

      // The root is not searched for by ID but cast directly, so a root that is not a LinearLayout
      // fails here with ClassCastException rather than the missing-view error.
      LinearLayout rootLayout = (LinearLayout) rootView;

      id = R.id.scrv_descr;
      ScrollView scrvDescr = (ScrollView) ViewBindings.findChildViewById(rootView, id);
      if (scrvDescr == null) {
        break missingId;
      }

      id = R.id.tv_complete_title;
      TextView tvCompleteTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvCompleteTitle == null) {
        break missingId;
      }

      id = R.id.tv_ok;
      TextView tvOk = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvOk == null) {
        break missingId;
      }

      return new HistoryRecoveryBinding((LinearLayout) rootView, btnAcceptRun, btnCancel,
          llytProcessing, lvProcessing, rLayoutAdContainer, rootLayout, scrvDescr,
          tvCompleteTitle, tvOk);
    }
    // Turns the failing ID into its resource name for the message. For example, a tree lacking
    // only the tv_ok child reaches here with id set to R.id.tv_ok, and the message names that
    // resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
