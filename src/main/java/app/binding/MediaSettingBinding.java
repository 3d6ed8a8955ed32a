/*
 * Binds the activity_mediasetting layout, rooted in a LinearLayout, to a holder with seventeen
 * public view fields, among them a MaterialButton, a RightBtnClearEditText with a TextInputLayout,
 * two ImageViews, RelativeLayout rows and MsFontTextView labels. Either inflate overload ends in
 * bind, which resolves sixteen children by ID in a fixed order and throws on the first one
 * missing. The root is cast instead of looked up. As a result, the constructor only ever receives
 * a complete set of views.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputLayout;

import androidx.viewbinding.ViewBindings;

import quadedex.apps.movieshareplus.R;
import quadedex.apps.movieshareplus.customize.MsFontTextView;
import quadedex.apps.movieshareplus.customize.RightBtnClearEditText;

public final class MediaSettingBinding {
  /**
   * Held privately and returned by getRoot; rootLayout points at the same LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton btnUpload;

  @NonNull
  public final RightBtnClearEditText etSharename;

  @NonNull
  public final ImageView ivBackground;

  @NonNull
  public final ImageView ivPackThumb;

  @NonNull
  public final LinearLayout lLytBackground;

  @NonNull
  public final RelativeLayout rLayoutAdContainer;

  @NonNull
  public final RelativeLayout rLayoutAnyoneCanAddPhotos;

  @NonNull
  public final RelativeLayout rLayoutChatEnable;

  @NonNull
  public final RelativeLayout rLayoutMakePublicSecretCode;

  @NonNull
  public final LinearLayout rootLayout;

  @NonNull
  public final TextInputLayout tilSharename;

  @NonNull
  public final MsFontTextView tvAnyoneCanAddPhotos;

  @NonNull
  public final MsFontTextView tvCapacity;

  @NonNull
  public final MsFontTextView tvChatEnable;

  @NonNull
  public final MsFontTextView tvFreePeriod;

  @NonNull
  public final MsFontTextView tvMakePublicSecretCode;

  @NonNull
  public final MsFontTextView tvValidityPeriod;

  /**
   * Private, so instances come only from bind, which has already checked every looked-up argument
   * against null.
   */
  private MediaSettingBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton btnUpload, @NonNull RightBtnClearEditText etSharename,
      @NonNull ImageView ivBackground, @NonNull ImageView ivPackThumb,
      @NonNull LinearLayout lLytBackground, @NonNull RelativeLayout rLayoutAdContainer,
      @NonNull RelativeLayout rLayoutAnyoneCanAddPhotos,
      @NonNull RelativeLayout rLayoutChatEnable,
      @NonNull RelativeLayout rLayoutMakePublicSecretCode, @NonNull LinearLayout rootLayout,
      @NonNull TextInputLayout tilSharename, @NonNull MsFontTextView tvAnyoneCanAddPhotos,
      @NonNull MsFontTextView tvCapacity, @NonNull MsFontTextView tvChatEnable,
      @NonNull MsFontTextView tvFreePeriod, @NonNull MsFontTextView tvMakePublicSecretCode,
      @NonNull MsFontTextView tvValidityPeriod) {
    this.rootView = rootView;
    this.btnUpload = btnUpload;
    this.etSharename = etSharename;
    this.ivBackground = ivBackground;
    this.ivPackThumb = ivPackThumb;
    this.lLytBackground = lLytBackground;
    this.rLayoutAdContainer = rLayoutAdContainer;
    this.rLayoutAnyoneCanAddPhotos = rLayoutAnyoneCanAddPhotos;
    this.rLayoutChatEnable = rLayoutChatEnable;
    this.rLayoutMakePublicSecretCode = rLayoutMakePublicSecretCode;
    this.rootLayout = rootLayout;
    this.tilSharename = tilSharename;
    this.tvAnyoneCanAddPhotos = tvAnyoneCanAddPhotos;
    this.tvCapacity = tvCapacity;
    this.tvChatEnable = tvChatEnable;
    this.tvFreePeriod = tvFreePeriod;
    this.tvMakePublicSecretCode = tvMakePublicSecretCode;
    this.tvValidityPeriod = tvValidityPeriod;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MediaSettingBinding inflate(@NonNull LayoutInflater inflater) {
    // Shortcut for inflating with no parent and no attachment; the caller places getRoot into the
    // hierarchy.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MediaSettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is fixed at false so that inflate returns the layout root itself, which bind
    // needs. Real attachment is the addView below, and it requires a non-null parent.
    View root = inflater.inflate(R.layout.activity_mediasetting, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MediaSettingBinding bind(@NonNull View rootView) {
    int id;
    // The labelled block is the error exit: each null check breaks out with id set to the view
    // just searched, and only a full pass reaches the return.
    missingId: {
      id = R.id.btn_upload;
      MaterialButton btnUpload = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
      if (btnUpload == null) {
        break missingId;
      }

      id = R.id.et_sharename;
      // The found view is cast to the custom class, so a view with this ID of another type throws
      // ClassCastException, not the missing-view exception.
      RightBtnClearEditText etSharename = (RightBtnClearEditText) ViewBindings.findChildViewById(rootView, id);
      if (etSharename == null) {
        break missingId;
      }

      id = R.id.iv_background;
      ImageView ivBackground = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (ivBackground == null) {
        break missingId;
      }

      id = R.id.iv_pack_thumb;
      ImageView ivPackThumb = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (ivPackThumb == null) {
        break missingId;
      }

      id = R.id.l_lyt_background;
      LinearLayout lLytBackground = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (lLytBackground == null) {
        break missingId;
      }

      // findChildViewById searches the root's children and their descendants, so this container is
      // found at any depth below the root, not only as a direct child.
      id = R.id.r_layout_ad_container;
      RelativeLayout rLayoutAdContainer = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
      if (rLayoutAdContainer == null) {
        break missingId;
      }

      id = R.id.r_layout_anyone_can_add_photos;
      RelativeLayout rLayoutAnyoneCanAddPhotos = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
      if (rLayoutAnyoneCanAddPhotos == null) {
        break missingId;
      }

      id = R.id.r_layout_chat_enable;
      RelativeLayout rLayoutChatEnable = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
      if (rLayoutChatEnable == null) {
        break missingId;
      }

      id = R.id.r_layout_make_public_secret_code;
      RelativeLayout rLayoutMakePublicSecretCode = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
      if (rLayoutMakePublicSecretCode == null) {
        break missingId;
      }

      // The root is cast rather than looked up by ID, so it needs no ID of its own. A root of
      // another type throws ClassCastException at this point.
      LinearLayout rootLayout = (LinearLayout) rootView;

      id = R.id.til_sharename;
      TextInputLayout tilSharename = (TextInputLayout) ViewBindings.findChildViewById(rootView, id);
      if (tilSharename == null) {
        break missingId;
      }

      id = R.id.tv_anyone_can_add_photos;
      MsFontTextView tvAnyoneCanAddPhotos = (MsFontTextView) ViewBindings.findChildViewById(rootView, id);
      if (tvAnyoneCanAddPhotos == null) {
        break missingId;
      }

      id = R.id.tv_capacity;
      MsFontTextView tvCapacity = (MsFontTextView) ViewBindings.findChildViewById(rootView, id);
      if (tvCapacity == null) {
        break missingId;
      }

      id = R.id.tv_chat_enable;
      MsFontTextView tvChatEnable = (MsFontTextView) ViewBindings.findChildViewById(rootView, id);
      if (tvChatEnable == null) {
        break missingId;
      }

      id = R.id.tv_free_period;
      MsFontTextView tvFreePeriod = (MsFontTextView) ViewBindings.findChildViewById(rootView, id);
      if (tvFreePeriod == null) {
        break missingId;
      }

      id = R.id.tv_make_public_secret_code;
      MsFontTextView tvMakePublicSecretCode = (MsFontTextView) ViewBindings.findChildViewById(rootView, id);
      if (tvMakePublicSecretCode == null) {
        break missingId;
      }

      // This is the last check. For example, when only tv_validity_period is missing, the fifteen
      // earlier lookups succeed and the exception names tv_validity_period.
      id = R.id.tv_validity_period;
      MsFontTextView tvValidityPeriod = (MsFontTextView) ViewBindings.findChildViewById(rootView, id);
      if (tvValidityPeriod == null) {
        break missingId;
      }

      // rootView is cast again even though rootLayout already holds it, so the private root and
      // the public field end up as the same object.
      return new MediaSettingBinding((LinearLayout) rootView, btnUpload, etSharename,
          ivBackground, ivPackThumb, lLytBackground, rLayoutAdContainer,
          rLayoutAnyoneCanAddPhotos, rLayoutChatEnable, rLayoutMakePublicSecretCode, rootLayout,
          tilSharename, tvAnyoneCanAddPhotos, tvCapacity, tvChatEnable, tvFreePeriod,
          tvMakePublicSecretCode, tvValidityPeriod);
    }
    // getResourceName turns the int ID back into its full resource name, so the message identifies
    // the view instead of showing a raw number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
