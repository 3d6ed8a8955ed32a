/*
 * Finds and keeps every view of the settings layout so the settings screen can reach each one by
 * field instead of by an id lookup. inflate builds the layout and passes its root to bind, which
 * looks up each view by id, stops at the first one that is absent and throws with that id's
 * resource name, and otherwise builds one binding that holds them all. The fields are final, so a
 * binding stays tied to the one view tree it was made from, and a new tree needs a new bind.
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
import androidx.appcompat.widget.SwitchCompat;
import androidx.viewbinding.ViewBindings;

import quadedex.apps.movieshareplus.R;

/**
 * Holds the views of the fragment_setting layout (the settings tab). Construction succeeds only
 * when every listed view exists.
 */
public final class SettingBinding {
  /**
   * Kept private and handed out through getRoot; bind casts the view it is given to LinearLayout,
   * so the layout's top view must be one.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * The fields are public and final, set once by the private constructor, and are listed in name
   * order, which is also the order bind looks them up.
   */
  @NonNull
  public final RelativeLayout aboutLayout;

  /**
   * Every *Text, *Label and *Title field is a TextView; bind accepts a view of that class or any
   * subclass.
   */
  @NonNull
  public final TextView accountText;

  @NonNull
  public final RelativeLayout adStatusLayout;

  /**
   * One of the few LinearLayout fields; the others are pointSectionLayout, rewardAdContainer and
   * topKeyPointLayout.
   */
  @NonNull
  public final LinearLayout bonusLayout;

  @NonNull
  public final RelativeLayout bottomKeyLayout;

  @NonNull
  public final TextView bottomKeyText;

  @NonNull
  public final RelativeLayout cardLocationLayout;

  @NonNull
  public final RelativeLayout copyCodeLayout;

  @NonNull
  public final RelativeLayout enquiryHistoryLayout;

  @NonNull
  public final RelativeLayout exitLayout;

  /**
   * The extra rows come as ten sets of icon, container and title that share a number; in name
   * order 10 follows 1, so extraIcon10 sits between extraIcon1 and extraIcon2.
   */
  @NonNull
  public final ImageView extraIcon1;

  @NonNull
  public final ImageView extraIcon10;

  @NonNull
  public final ImageView extraIcon2;

  @NonNull
  public final ImageView extraIcon3;

  @NonNull
  public final ImageView extraIcon4;

  @NonNull
  public final ImageView extraIcon5;

  @NonNull
  public final ImageView extraIcon6;

  @NonNull
  public final ImageView extraIcon7;

  @NonNull
  public final ImageView extraIcon8;

  @NonNull
  public final ImageView extraIcon9;

  /**
   * The containers of the ten extra rows, in the same 1, 10, 2 to 9 order as the icons.
   */
  @NonNull
  public final RelativeLayout extraLayout1;

  @NonNull
  public final RelativeLayout extraLayout10;

  @NonNull
  public final RelativeLayout extraLayout2;

  @NonNull
  public final RelativeLayout extraLayout3;

  @NonNull
  public final RelativeLayout extraLayout4;

  @NonNull
  public final RelativeLayout extraLayout5;

  @NonNull
  public final RelativeLayout extraLayout6;

  @NonNull
  public final RelativeLayout extraLayout7;

  @NonNull
  public final RelativeLayout extraLayout8;

  @NonNull
  public final RelativeLayout extraLayout9;

  /**
   * The titles of the extra rows; title n goes with extraLayout n and extraIcon n by number only,
   * and nothing in this class ties them together.
   */
  @NonNull
  public final TextView extraTitle1;

  @NonNull
  public final TextView extraTitle10;

  @NonNull
  public final TextView extraTitle2;

  @NonNull
  public final TextView extraTitle3;

  @NonNull
  public final TextView extraTitle4;

  @NonNull
  public final TextView extraTitle5;

  @NonNull
  public final TextView extraTitle6;

  @NonNull
  public final TextView extraTitle7;

  @NonNull
  public final TextView extraTitle8;

  @NonNull
  public final TextView extraTitle9;

  @NonNull
  public final RelativeLayout faqLayout;

  @NonNull
  public final RelativeLayout helpLayout;

  @NonNull
  public final RelativeLayout historyRecoveryLayout;

  /**
   * myTagLabel, myTagLayout and myTagText are three separate views, found by three ids.
   */
  @NonNull
  public final TextView myTagLabel;

  @NonNull
  public final RelativeLayout myTagLayout;

  @NonNull
  public final TextView myTagText;

  /**
   * An ImageView like the extra icons and passcodeLockImage; nothing here sets its picture.
   */
  @NonNull
  public final ImageView newBadgeImage;

  @NonNull
  public final RelativeLayout nickNameLayout;

  @NonNull
  public final TextView nickNameText;

  @NonNull
  public final RelativeLayout notificationLayout;

  /**
   * Each SwitchCompat field holds its own checked state; this binding reads none of them.
   */
  @NonNull
  public final SwitchCompat notificationSwitch;

  @NonNull
  public final RelativeLayout passcodeChangeLayout;

  @NonNull
  public final TextView passcodeChangeText;

  @NonNull
  public final ImageView passcodeLockImage;

  @NonNull
  public final SwitchCompat passcodeSwitch;

  @NonNull
  public final RelativeLayout pastCodeLayout;

  @NonNull
  public final LinearLayout pointSectionLayout;

  /**
   * pushSwitch is a view separate from notificationSwitch, with its own id; only name order places
   * it here.
   */
  @NonNull
  public final SwitchCompat pushSwitch;

  @NonNull
  public final RelativeLayout reportViolationLayout;

  /**
   * The reward ad views are a container, an indicator image, a row and two texts, each found by
   * its own id.
   */
  @NonNull
  public final LinearLayout rewardAdContainer;

  @NonNull
  public final ImageView rewardAdIndicator;

  @NonNull
  public final RelativeLayout rewardAdLayout;

  @NonNull
  public final TextView rewardAdText;

  @NonNull
  public final TextView rewardPointText;

  @NonNull
  public final RelativeLayout shareLayout;

  @NonNull
  public final TextView storageLocationText;

  @NonNull
  public final RelativeLayout syncWebLayout;

  @NonNull
  public final RelativeLayout termOfUseLayout;

  @NonNull
  public final RelativeLayout themeLayout;

  /**
   * The top key and point views; bottomKeyLayout and bottomKeyText are separate views with their
   * own ids.
   */
  @NonNull
  public final LinearLayout topKeyPointLayout;

  @NonNull
  public final TextView topKeyText;

  @NonNull
  public final TextView topPointText;

  /**
   * Last in name order, so it is also the last view bind checks.
   */
  @NonNull
  public final RelativeLayout versionLayout;

  private SettingBinding(@NonNull LinearLayout rootView,
      @NonNull RelativeLayout aboutLayout,
      @NonNull TextView accountText,
      @NonNull RelativeLayout adStatusLayout,
      @NonNull LinearLayout bonusLayout,
      @NonNull RelativeLayout bottomKeyLayout,
      @NonNull TextView bottomKeyText,
      @NonNull RelativeLayout cardLocationLayout,
      @NonNull RelativeLayout copyCodeLayout,
      @NonNull RelativeLayout enquiryHistoryLayout,
      @NonNull RelativeLayout exitLayout,
      @NonNull ImageView extraIcon1,
      @NonNull ImageView extraIcon10,
      @NonNull ImageView extraIcon2,
      @NonNull ImageView extraIcon3,
      @NonNull ImageView extraIcon4,
      @NonNull ImageView extraIcon5,
      @NonNull ImageView extraIcon6,
      @NonNull ImageView extraIcon7,
      @NonNull ImageView extraIcon8,
      @NonNull ImageView extraIcon9,
      @NonNull RelativeLayout extraLayout1,
      @NonNull RelativeLayout extraLayout10,
      @NonNull RelativeLayout extraLayout2,
      @NonNull RelativeLayout extraLayout3,
      @NonNull RelativeLayout extraLayout4,
      @NonNull RelativeLayout extraLayout5,
      @NonNull RelativeLayout extraLayout6,
      @NonNull RelativeLayout extraLayout7,
      @NonNull RelativeLayout extraLayout8,
      @NonNull RelativeLayout extraLayout9,
      @NonNull TextView extraTitle1,
      @NonNull TextView extraTitle10,
      @NonNull TextView extraTitle2,
      @NonNull TextView extraTitle3,
      @NonNull TextView extraTitle4,
      @NonNull TextView extraTitle5,
      @NonNull TextView extraTitle6,
      @NonNull TextView extraTitle7,
      @NonNull TextView extraTitle8,
      @NonNull TextView extraTitle9,
      @NonNull RelativeLayout faqLayout,
      @NonNull RelativeLayout helpLayout,
      @NonNull RelativeLayout historyRecoveryLayout,
      @NonNull TextView myTagLabel,
      @NonNull RelativeLayout myTagLayout,
      @NonNull TextView myTagText,
      @NonNull ImageView newBadgeImage,
      @NonNull RelativeLayout nickNameLayout,
      @NonNull TextView nickNameText,
      @NonNull RelativeLayout notificationLayout,
      @NonNull SwitchCompat notificationSwitch,
      @NonNull RelativeLayout passcodeChangeLayout,
      @NonNull TextView passcodeChangeText,
      @NonNull ImageView passcodeLockImage,
      @NonNull SwitchCompat passcodeSwitch,
      @NonNull RelativeLayout pastCodeLayout,
      @NonNull LinearLayout pointSectionLayout,
      @NonNull SwitchCompat pushSwitch,
      @NonNull RelativeLayout reportViolationLayout,
      @NonNull LinearLayout rewardAdContainer,
      @NonNull ImageView rewardAdIndicator,
      @NonNull RelativeLayout rewardAdLayout,
      @NonNull TextView rewardAdText,
      @NonNull TextView rewardPointText,
      @NonNull RelativeLayout shareLayout,
      @NonNull TextView storageLocationText,
      @NonNull RelativeLayout syncWebLayout,
      @NonNull RelativeLayout termOfUseLayout,
      @NonNull RelativeLayout themeLayout,
      @NonNull LinearLayout topKeyPointLayout,
      @NonNull TextView topKeyText,
      @NonNull TextView topPointText,
      @NonNull RelativeLayout versionLayout) {
    // Each view is stored as passed, with no second check.
    this.rootView = rootView;
    this.aboutLayout = aboutLayout;
    this.accountText = accountText;
    this.adStatusLayout = adStatusLayout;
    this.bonusLayout = bonusLayout;
    this.bottomKeyLayout = bottomKeyLayout;
    this.bottomKeyText = bottomKeyText;
    this.cardLocationLayout = cardLocationLayout;
    this.copyCodeLayout = copyCodeLayout;
    this.enquiryHistoryLayout = enquiryHistoryLayout;
    this.exitLayout = exitLayout;
    this.extraIcon1 = extraIcon1;
    this.extraIcon10 = extraIcon10;
    this.extraIcon2 = extraIcon2;
    this.extraIcon3 = extraIcon3;
    this.extraIcon4 = extraIcon4;
    this.extraIcon5 = extraIcon5;
    this.extraIcon6 = extraIcon6;
    this.extraIcon7 = extraIcon7;
    this.extraIcon8 = extraIcon8;
    this.extraIcon9 = extraIcon9;
    this.extraLayout1 = extraLayout1;
    this.extraLayout10 = extraLayout10;
    this.extraLayout2 = extraLayout2;
    this.extraLayout3 = extraLayout3;
    this.extraLayout4 = extraLayout4;
    this.extraLayout5 = extraLayout5;
    this.extraLayout6 = extraLayout6;
    this.extraLayout7 = extraLayout7;
    this.extraLayout8 = extraLayout8;
    this.extraLayout9 = extraLayout9;
    this.extraTitle1 = extraTitle1;
    this.extraTitle10 = extraTitle10;
    this.extraTitle2 = extraTitle2;
    this.extraTitle3 = extraTitle3;
    this.extraTitle4 = extraTitle4;
    this.extraTitle5 = extraTitle5;
    this.extraTitle6 = extraTitle6;
    this.extraTitle7 = extraTitle7;
    this.extraTitle8 = extraTitle8;
    this.extraTitle9 = extraTitle9;
    this.faqLayout = faqLayout;
    this.helpLayout = helpLayout;
    this.historyRecoveryLayout = historyRecoveryLayout;
    this.myTagLabel = myTagLabel;
    this.myTagLayout = myTagLayout;
    this.myTagText = myTagText;
    this.newBadgeImage = newBadgeImage;
    this.nickNameLayout = nickNameLayout;
    this.nickNameText = nickNameText;
    this.notificationLayout = notificationLayout;
    this.notificationSwitch = notificationSwitch;
    this.passcodeChangeLayout = passcodeChangeLayout;
    this.passcodeChangeText = passcodeChangeText;
    this.passcodeLockImage = passcodeLockImage;
    this.passcodeSwitch = passcodeSwitch;
    this.pastCodeLayout = pastCodeLayout;
    this.pointSectionLayout = pointSectionLayout;
    this.pushSwitch = pushSwitch;
    this.reportViolationLayout = reportViolationLayout;
    this.rewardAdContainer = rewardAdContainer;
    this.rewardAdIndicator = rewardAdIndicator;
    this.rewardAdLayout = rewardAdLayout;
    this.rewardAdText = rewardAdText;
    this.rewardPointText = rewardPointText;
    this.shareLayout = shareLayout;
    this.storageLocationText = storageLocationText;
    this.syncWebLayout = syncWebLayout;
    this.termOfUseLayout = termOfUseLayout;
    this.themeLayout = themeLayout;
    this.topKeyPointLayout = topKeyPointLayout;
    this.topKeyText = topKeyText;
    this.topPointText = topPointText;
    this.versionLayout = versionLayout;
  }

  /**
   * The same view that bind was given, so it is what a caller places on screen or attaches.
   */
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * With no parent the root gets no layout params from a container and is not attached anywhere.
   */
  @NonNull
  public static SettingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false even when attaching, so inflate returns the layout's own top view,
    // which bind needs, rather than the parent.
    View root = inflater.inflate(R.layout.fragment_setting, parent, false);
    // A true attachToParent needs a non-null parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Takes a tree that is already inflated and returns a new binding on every call; nothing is
   * cached.
   */
  @NonNull
  public static SettingBinding bind(@NonNull View rootView) {
    // Declared outside the block so the error after it can name the view that was not found.
    int id;
    // Every failed lookup breaks out of this labelled block; only a run that finds all the views
    // reaches the return inside it.
    missingId: {
      // id is set before each lookup, so after a break it holds the id of the view that was
      // missing.
      id = R.id.r_layout_about;
      // findChildViewById searches the children of rootView, not rootView itself, and returns null
      // when no view there has the id.
      RelativeLayout aboutLayout = ViewBindings.findChildViewById(rootView, id);
      if (aboutLayout == null) {
        break missingId;
      }

      // A view of another class under this id would not give null but would throw
      // ClassCastException at this assignment, so only an absent view reaches the missing-view
      // error.
      id = R.id.tv_account;
      TextView accountText = ViewBindings.findChildViewById(rootView, id);
      if (accountText == null) {
        break missingId;
      }

      id = R.id.r_layout_ad_status;
      RelativeLayout adStatusLayout = ViewBindings.findChildViewById(rootView, id);
      if (adStatusLayout == null) {
        break missingId;
      }

      // Lookups run in field name order, not layout order, so when two views are gone the error
      // names the one that comes first by name.
      id = R.id.l_layout_bonus;
      LinearLayout bonusLayout = ViewBindings.findChildViewById(rootView, id);
      if (bonusLayout == null) {
        break missingId;
      }

      // If both r_layout_bottom_key and r_layout_exit are absent, bind stops here and the message
      // ends in id/r_layout_bottom_key.
      id = R.id.r_layout_bottom_key;
      RelativeLayout bottomKeyLayout = ViewBindings.findChildViewById(rootView, id);
      if (bottomKeyLayout == null) {
        break missingId;
      }

      id = R.id.tv_bottom_key;
      TextView bottomKeyText = ViewBindings.findChildViewById(rootView, id);
      if (bottomKeyText == null) {
        break missingId;
      }

      id = R.id.r_layout_card_location;
      RelativeLayout cardLocationLayout = ViewBindings.findChildViewById(rootView, id);
      if (cardLocationLayout == null) {
        break missingId;
      }

      // The views found so far are only locals until the return, so a break here drops them along
      // with the rest.
      id = R.id.r_layout_copy_code;
      RelativeLayout copyCodeLayout = ViewBindings.findChildViewById(rootView, id);
      if (copyCodeLayout == null) {
        break missingId;
      }

      id = R.id.r_layout_enquiry_history;
      RelativeLayout enquiryHistoryLayout = ViewBindings.findChildViewById(rootView, id);
      if (enquiryHistoryLayout == null) {
        break missingId;
      }

      id = R.id.r_layout_exit;
      RelativeLayout exitLayout = ViewBindings.findChildViewById(rootView, id);
      if (exitLayout == null) {
        break missingId;
      }

      // The icons are looked up as 1, 10, then 2 to 9, following the field order.
      id = R.id.iv_extra_icon1;
      ImageView extraIcon1 = ViewBindings.findChildViewById(rootView, id);
      if (extraIcon1 == null) {
        break missingId;
      }

      // So a layout missing both iv_extra_icon10 and iv_extra_icon2 reports iv_extra_icon10.
      id = R.id.iv_extra_icon10;
      ImageView extraIcon10 = ViewBindings.findChildViewById(rootView, id);
      if (extraIcon10 == null) {
        break missingId;
      }

      id = R.id.iv_extra_icon2;
      ImageView extraIcon2 = ViewBindings.findChildViewById(rootView, id);
      if (extraIcon2 == null) {
        break missingId;
      }

      id = R.id.iv_extra_icon3;
      ImageView extraIcon3 = ViewBindings.findChildViewById(rootView, id);
      if (extraIcon3 == null) {
        break missingId;
      }

      id = R.id.iv_extra_icon4;
      ImageView extraIcon4 = ViewBindings.findChildViewById(rootView, id);
      if (extraIcon4 == null) {
        break missingId;
      }

      id = R.id.iv_extra_icon5;
      ImageView extraIcon5 = ViewBindings.findChildViewById(rootView, id);
      if (extraIcon5 == null) {
        break missingId;
      }

      id = R.id.iv_extra_icon6;
      ImageView extraIcon6 = ViewBindings.findChildViewById(rootView, id);
      if (extraIcon6 == null) {
        break missingId;
      }

      id = R.id.iv_extra_icon7;
      ImageView extraIcon7 = ViewBindings.findChildViewById(rootView, id);
      if (extraIcon7 == null) {
        break missingId;
      }

      id = R.id.iv_extra_icon8;
      ImageView extraIcon8 = ViewBindings.findChildViewById(rootView, id);
      if (extraIcon8 == null) {
        break missingId;
      }

      // All ten icons are required, but a row set to GONE still counts as present, since
      // findViewById ignores visibility.
      id = R.id.iv_extra_icon9;
      ImageView extraIcon9 = ViewBindings.findChildViewById(rootView, id);
      if (extraIcon9 == null) {
        break missingId;
      }

      // The containers come after all the icons, so a missing iv_extra_icon9 is reported before
      // any missing r_layout_extra1.
      id = R.id.r_layout_extra1;
      RelativeLayout extraLayout1 = ViewBindings.findChildViewById(rootView, id);
      if (extraLayout1 == null) {
        break missingId;
      }

      id = R.id.r_layout_extra10;
      RelativeLayout extraLayout10 = ViewBindings.findChildViewById(rootView, id);
      if (extraLayout10 == null) {
        break missingId;
      }

      id = R.id.r_layout_extra2;
      RelativeLayout extraLayout2 = ViewBindings.findChildViewById(rootView, id);
      if (extraLayout2 == null) {
        break missingId;
      }

      id = R.id.r_layout_extra3;
      RelativeLayout extraLayout3 = ViewBindings.findChildViewById(rootView, id);
      if (extraLayout3 == null) {
        break missingId;
      }

      id = R.id.r_layout_extra4;
      RelativeLayout extraLayout4 = ViewBindings.findChildViewById(rootView, id);
      if (extraLayout4 == null) {
        break missingId;
      }

      id = R.id.r_layout_extra5;
      RelativeLayout extraLayout5 = ViewBindings.findChildViewById(rootView, id);
      if (extraLayout5 == null) {
        break missingId;
      }

      id = R.id.r_layout_extra6;
      RelativeLayout extraLayout6 = ViewBindings.findChildViewById(rootView, id);
      if (extraLayout6 == null) {
        break missingId;
      }

      id = R.id.r_layout_extra7;
      RelativeLayout extraLayout7 = ViewBindings.findChildViewById(rootView, id);
      if (extraLayout7 == null) {
        break missingId;
      }

      id = R.id.r_layout_extra8;
      RelativeLayout extraLayout8 = ViewBindings.findChildViewById(rootView, id);
      if (extraLayout8 == null) {
        break missingId;
      }

      id = R.id.r_layout_extra9;
      RelativeLayout extraLayout9 = ViewBindings.findChildViewById(rootView, id);
      if (extraLayout9 == null) {
        break missingId;
      }

      // The titles come last of the extra views, in the same 1, 10, 2 to 9 order.
      id = R.id.tv_extra_title1;
      TextView extraTitle1 = ViewBindings.findChildViewById(rootView, id);
      if (extraTitle1 == null) {
        break missingId;
      }

      id = R.id.tv_extra_title10;
      TextView extraTitle10 = ViewBindings.findChildViewById(rootView, id);
      if (extraTitle10 == null) {
        break missingId;
      }

      id = R.id.tv_extra_title2;
      TextView extraTitle2 = ViewBindings.findChildViewById(rootView, id);
      if (extraTitle2 == null) {
        break missingId;
      }

      id = R.id.tv_extra_title3;
      TextView extraTitle3 = ViewBindings.findChildViewById(rootView, id);
      if (extraTitle3 == null) {
        break missingId;
      }

      id = R.id.tv_extra_title4;
      TextView extraTitle4 = ViewBindings.findChildViewById(rootView, id);
      if (extraTitle4 == null) {
        break missingId;
      }

      id = R.id.tv_extra_title5;
      TextView extraTitle5 = ViewBindings.findChildViewById(rootView, id);
      if (extraTitle5 == null) {
        break missingId;
      }

      id = R.id.tv_extra_title6;
      TextView extraTitle6 = ViewBindings.findChildViewById(rootView, id);
      if (extraTitle6 == null) {
        break missingId;
      }

      id = R.id.tv_extra_title7;
      TextView extraTitle7 = ViewBindings.findChildViewById(rootView, id);
      if (extraTitle7 == null) {
        break missingId;
      }

      id = R.id.tv_extra_title8;
      TextView extraTitle8 = ViewBindings.findChildViewById(rootView, id);
      if (extraTitle8 == null) {
        break missingId;
      }

      // All thirty extra views must exist before the remaining rows are checked.
      id = R.id.tv_extra_title9;
      TextView extraTitle9 = ViewBindings.findChildViewById(rootView, id);
      if (extraTitle9 == null) {
        break missingId;
      }

      // From here the order returns to plain names: faq, help, history, my tag, new badge and nick
      // name.
      id = R.id.r_layout_faq;
      RelativeLayout faqLayout = ViewBindings.findChildViewById(rootView, id);
      if (faqLayout == null) {
        break missingId;
      }

      id = R.id.r_layout_help;
      RelativeLayout helpLayout = ViewBindings.findChildViewById(rootView, id);
      if (helpLayout == null) {
        break missingId;
      }

      id = R.id.r_layout_history_recovery;
      RelativeLayout historyRecoveryLayout = ViewBindings.findChildViewById(rootView, id);
      if (historyRecoveryLayout == null) {
        break missingId;
      }

      // The label is found before its row because myTagLabel sorts before myTagLayout; the ids do
      // not decide the order.
      id = R.id.tv_my_tag_label;
      TextView myTagLabel = ViewBindings.findChildViewById(rootView, id);
      if (myTagLabel == null) {
        break missingId;
      }

      id = R.id.r_layout_my_tag;
      RelativeLayout myTagLayout = ViewBindings.findChildViewById(rootView, id);
      if (myTagLayout == null) {
        break missingId;
      }

      id = R.id.tv_my_tag;
      TextView myTagText = ViewBindings.findChildViewById(rootView, id);
      if (myTagText == null) {
        break missingId;
      }

      // iv_new_badge is required like every other view; no field here is optional, even one a
      // screen may keep hidden.
      id = R.id.iv_new_badge;
      ImageView newBadgeImage = ViewBindings.findChildViewById(rootView, id);
      if (newBadgeImage == null) {
        break missingId;
      }

      id = R.id.r_layout_nick_name;
      RelativeLayout nickNameLayout = ViewBindings.findChildViewById(rootView, id);
      if (nickNameLayout == null) {
        break missingId;
      }

      id = R.id.tv_nick_name;
      TextView nickNameText = ViewBindings.findChildViewById(rootView, id);
      if (nickNameText == null) {
        break missingId;
      }

      id = R.id.r_layout_notification;
      RelativeLayout notificationLayout = ViewBindings.findChildViewById(rootView, id);
      if (notificationLayout == null) {
        break missingId;
      }

      // The view under sw_notification must be a SwitchCompat or a subclass of it.
      id = R.id.sw_notification;
      SwitchCompat notificationSwitch = ViewBindings.findChildViewById(rootView, id);
      if (notificationSwitch == null) {
        break missingId;
      }

      id = R.id.r_layout_passcode_change;
      RelativeLayout passcodeChangeLayout = ViewBindings.findChildViewById(rootView, id);
      if (passcodeChangeLayout == null) {
        break missingId;
      }

      id = R.id.tv_passcode_change;
      TextView passcodeChangeText = ViewBindings.findChildViewById(rootView, id);
      if (passcodeChangeText == null) {
        break missingId;
      }

      id = R.id.iv_passcode_lock;
      ImageView passcodeLockImage = ViewBindings.findChildViewById(rootView, id);
      if (passcodeLockImage == null) {
        break missingId;
      }

      id = R.id.sw_passcode;
      SwitchCompat passcodeSwitch = ViewBindings.findChildViewById(rootView, id);
      if (passcodeSwitch == null) {
        break missingId;
      }

      // When the same id appears in two places, the search returns the match from the first child
      // subtree that has it, in child order.
      id = R.id.r_layout_past_code;
      RelativeLayout pastCodeLayout = ViewBindings.findChildViewById(rootView, id);
      if (pastCodeLayout == null) {
        break missingId;
      }

      // LinearLayout lookups use the same generic call; the type comes from the variable the
      // result is assigned to.
      id = R.id.l_layout_point_section;
      LinearLayout pointSectionLayout = ViewBindings.findChildViewById(rootView, id);
      if (pointSectionLayout == null) {
        break missingId;
      }

      id = R.id.sw_push;
      SwitchCompat pushSwitch = ViewBindings.findChildViewById(rootView, id);
      if (pushSwitch == null) {
        break missingId;
      }

      id = R.id.r_layout_report_violation;
      RelativeLayout reportViolationLayout = ViewBindings.findChildViewById(rootView, id);
      if (reportViolationLayout == null) {
        break missingId;
      }

      id = R.id.l_layout_reward_ad_container;
      LinearLayout rewardAdContainer = ViewBindings.findChildViewById(rootView, id);
      if (rewardAdContainer == null) {
        break missingId;
      }

      id = R.id.iv_reward_ad_indicator;
      ImageView rewardAdIndicator = ViewBindings.findChildViewById(rootView, id);
      if (rewardAdIndicator == null) {
        break missingId;
      }

      id = R.id.r_layout_reward_ad;
      RelativeLayout rewardAdLayout = ViewBindings.findChildViewById(rootView, id);
      if (rewardAdLayout == null) {
        break missingId;
      }

      id = R.id.tv_reward_ad;
      TextView rewardAdText = ViewBindings.findChildViewById(rootView, id);
      if (rewardAdText == null) {
        break missingId;
      }

      id = R.id.tv_reward_point;
      TextView rewardPointText = ViewBindings.findChildViewById(rootView, id);
      if (rewardPointText == null) {
        break missingId;
      }

      id = R.id.r_layout_share;
      RelativeLayout shareLayout = ViewBindings.findChildViewById(rootView, id);
      if (shareLayout == null) {
        break missingId;
      }

      id = R.id.tv_storage_location;
      TextView storageLocationText = ViewBindings.findChildViewById(rootView, id);
      if (storageLocationText == null) {
        break missingId;
      }

      id = R.id.r_layout_sync_web;
      RelativeLayout syncWebLayout = ViewBindings.findChildViewById(rootView, id);
      if (syncWebLayout == null) {
        break missingId;
      }

      id = R.id.r_layout_term_of_use;
      RelativeLayout termOfUseLayout = ViewBindings.findChildViewById(rootView, id);
      if (termOfUseLayout == null) {
        break missingId;
      }

      id = R.id.r_layout_theme;
      RelativeLayout themeLayout = ViewBindings.findChildViewById(rootView, id);
      if (themeLayout == null) {
        break missingId;
      }

      // l_layout_top_keypoint falls under topKeyPointLayout; the field name, not the id, sets its
      // place.
      id = R.id.l_layout_top_keypoint;
      LinearLayout topKeyPointLayout = ViewBindings.findChildViewById(rootView, id);
      if (topKeyPointLayout == null) {
        break missingId;
      }

      id = R.id.tv_top_key;
      TextView topKeyText = ViewBindings.findChildViewById(rootView, id);
      if (topKeyText == null) {
        break missingId;
      }

      id = R.id.tv_top_point;
      TextView topPointText = ViewBindings.findChildViewById(rootView, id);
      if (topPointText == null) {
        break missingId;
      }

      // The last lookup; passing it means all 73 child views were found.
      id = R.id.r_layout_version;
      RelativeLayout versionLayout = ViewBindings.findChildViewById(rootView, id);
      if (versionLayout == null) {
        break missingId;
      }

      // The cast of rootView is the one step left unchecked; a root that is not a LinearLayout
      // throws ClassCastException here, after all the lookups have passed.
      return new SettingBinding((LinearLayout) rootView, aboutLayout, accountText, adStatusLayout, bonusLayout, bottomKeyLayout, bottomKeyText, cardLocationLayout, copyCodeLayout, enquiryHistoryLayout, exitLayout, extraIcon1, extraIcon10, extraIcon2, extraIcon3, extraIcon4, extraIcon5, extraIcon6, extraIcon7, extraIcon8, extraIcon9, extraLayout1, extraLayout10, extraLayout2, extraLayout3, extraLayout4, extraLayout5, extraLayout6, extraLayout7, extraLayout8, extraLayout9, extraTitle1, extraTitle10, extraTitle2, extraTitle3, extraTitle4, extraTitle5, extraTitle6, extraTitle7, extraTitle8, extraTitle9, faqLayout, helpLayout, historyRecoveryLayout, myTagLabel, myTagLayout, myTagText, newBadgeImage, nickNameLayout, nickNameText, notificationLayout, notificationSwitch, passcodeChangeLayout, passcodeChangeText, passcodeLockImage, passcodeSwitch, pastCodeLayout, pointSectionLayout, pushSwitch, reportViolationLayout, rewardAdContainer, rewardAdIndicator, rewardAdLayout, rewardAdText, rewardPointText, shareLayout, storageLocationText, syncWebLayout, termOfUseLayout, themeLayout, topKeyPointLayout, topKeyText, topPointText, versionLayout);
    }
    // Reached only through a break; getResourceName turns the numeric id into its full name, such
    // as one ending in id/r_layout_about, so the message is readable.
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown as a NullPointerException, so a missing view fails when bind runs rather than at the
    // first use of its field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
