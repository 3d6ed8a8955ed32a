/*
 * A settings screen that inflates a view binding, fills its rows from stored app data and shared
 * preferences, and sends taps to activities, web views, a mail chooser or server calls.
 * onViewCreated calls initialize, which sets the action bar, registers a broadcast receiver for
 * four actions and binds the listeners. onResume then requests server params, rebuilds the profile
 * rows and resyncs the passcode switch each time the fragment comes back. Server calls go through
 * ServerApi, with either this fragment as the ApiCallback, whose onMessage acts only on the
 * SET_MY_TAG tag, or an anonymous callback for reward points and push subscription. The receiver
 * is unregistered in onDestroy, and the arrayLoaded flag keeps the extra menu rows from being
 * filled more than once per fragment instance.
 */
package app.settings;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import app.api.ServerApi;
import app.binding.SettingBinding;
import app.media.BitmapUtils;
import app.media.FileManager;
import app.media.NetworkUtils;
import app.media.NotificationPermissionChecker;
import app.media.PrefUtils;

import app.callback.ApiCallback;

import security.SecurityHelper;

import java.net.URL;

import org.json.JSONArray;

import quadedex.apps.movieshareplus.R;
import quadedex.apps.movieshareplus.activity.MainActivity;
import quadedex.apps.movieshareplus.activity.extra.WebViewActivity;
import quadedex.apps.movieshareplus.activity.setting.AboutActivity;
import quadedex.apps.movieshareplus.activity.setting.ColorSettingActivity;
import quadedex.apps.movieshareplus.activity.setting.HistoryRecoveryActivity;
import quadedex.apps.movieshareplus.activity.setting.NickNameEditActivity;
import quadedex.apps.movieshareplus.activity.setting.StorageLocationActivity;
import quadedex.apps.movieshareplus.customize.EditMessageDialog;
import quadedex.apps.movieshareplus.passcode.PasscodeManagePasswordActivity;
import quadedex.apps.movieshareplus.application.MovieShareApplication;

/**
 * One click listener, this fragment, serves every row, and onClick picks the action by view id. As
 * an ApiCallback the fragment receives the results of getParams and setMyTag.
 */
public class SettingFragment extends BaseFragment implements View.OnClickListener, ApiCallback {
    /**
     * Set in onCreateView. Every view access below goes through it, so these methods need the view
     * to exist first.
     */
    private SettingBinding binding;
    /**
     * Becomes true on the first updateProfile pass that finds a non-empty menu array and is never
     * reset. Later resumes therefore leave the extra rows as first filled, even if the stored
     * array changes.
     */
    private boolean arrayLoaded = false;

    /**
     * Called from initialize and again from any caller of refresh, so the settings title is
     * reapplied whenever this tab is refreshed.
     */
    @Override
    public void refresh() {
        super.refresh();
        updateActionBar();
    }


    @Override
    public void onResume() {
        super.onResume();
        updateActionBar();
        fetchStatus();
        updateProfile();
        updatePasscodeState();
    }


    @Override
    public void onCreate(Bundle bundle) {
        // Only delegates, and adds no state before the view is created.
        super.onCreate(bundle);
    }


    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // attachToRoot is false, so the fragment framework attaches the returned root to the
        // container.
        binding = SettingBinding.inflate(layoutInflater, viewGroup, false);
        return binding.getRoot();
    }


    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        // initialize runs here and not in onCreate, because bindListeners touches views that exist
        // only after onCreateView.
        initialize();
    }


    /**
     * refresh runs first so the action bar is set. The receiver is then registered before the
     * listeners and the initial view state are bound.
     */
    private void initialize() {
        refresh();
        registerReceiver2();
        bindListeners();
    }

    /**
     * The anonymous receiver is stored in the inherited receiver field, which onDestroy reads to
     * unregister it.
     */
    private void registerReceiver2() {
        this.receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                // Intents with a null or empty action are dropped before any comparison.
                if (TextUtils.isEmpty(action)) {
                    return;
                }
                if ("quadedex.apps.movieshareplus.new.device.register".equals(action)) {
                    // A device registration can change the nickname, account or tags, so the whole
                    // profile section is rebuilt.
                    updateProfile();
                } else if ("quadedex.apps.movieshareplus.did.change.key.point".equals(action)) {
                    updateRewardViews();
                } else if ("quadedex.apps.movieshareplus.navigationbar.background.color.changed".equals(action)) {
                    // Same lookup as in bindListeners: the stored hex color, falling back to the
                    // resource color turned into an ARGB hex string, then parsed back into a color
                    // int.
                    String hexValue = PrefUtils.getString(SettingFragment.this.context, "share_pref", "navigation_background_color", BitmapUtils.colorToHexArgb(ContextCompat.getColor(SettingFragment.this.context, R.color.color_navigation_bar_background)));
                    binding.topKeyPointLayout.setBackgroundColor(BitmapUtils.parseHexColor(hexValue));
                } else if ("quadedex.apps.movieshareplus.reward.ad.status".equals(action)) {
                    // The extra defaults to 0 when absent. The reward views are refreshed first,
                    // and a point is collected from the server only when the status is exactly 1.
                    int rewardStatus = intent.getIntExtra("reward_status", 0);
                    updateRewardViews();
                    if (rewardStatus == 1) {
                        collectPoint();
                    }
                }
            }
        };
        // The filter lists exactly the four actions handled above, so an action added to one place
        // must also be added to the other.
        IntentFilter intent_list = new IntentFilter();
        intent_list.addAction("quadedex.apps.movieshareplus.new.device.register");
        intent_list.addAction("quadedex.apps.movieshareplus.did.change.key.point");
        intent_list.addAction("quadedex.apps.movieshareplus.navigationbar.background.color.changed");
        intent_list.addAction("quadedex.apps.movieshareplus.reward.ad.status");
        // On API 33 and later the flags overload is used. On older versions only senders holding
        // MovieShareApplication.RECEIVER_PERMISSION can reach the receiver, and the null handler
        // runs onReceive on the main thread.
        if (Build.VERSION.SDK_INT >= 33) {
            // 4 = Context.RECEIVER_NOT_EXPORTED
            getHostActivity().registerReceiver(this.receiver, intent_list, 4);
        } else {
            getHostActivity().registerReceiver(this.receiver, intent_list, MovieShareApplication.RECEIVER_PERMISSION, null);
        }
    }

    /**
     * Wires all rows to onClick, then sets the first state of the color bar, the three switches
     * and the badge image.
     */
    private void bindListeners() {
        binding.topKeyPointLayout.setOnClickListener(this);
        binding.rewardAdLayout.setOnClickListener(this);
        binding.bottomKeyLayout.setOnClickListener(this);
        binding.copyCodeLayout.setOnClickListener(this);
        binding.pastCodeLayout.setOnClickListener(this);
        binding.passcodeChangeLayout.setOnClickListener(this);
        binding.themeLayout.setOnClickListener(this);
        binding.enquiryHistoryLayout.setOnClickListener(this);
        binding.cardLocationLayout.setOnClickListener(this);
        binding.aboutLayout.setOnClickListener(this);
        binding.historyRecoveryLayout.setOnClickListener(this);
        binding.shareLayout.setOnClickListener(this);
        binding.helpLayout.setOnClickListener(this);
        binding.termOfUseLayout.setOnClickListener(this);
        binding.faqLayout.setOnClickListener(this);
        binding.reportViolationLayout.setOnClickListener(this);
        binding.syncWebLayout.setOnClickListener(this);
        binding.nickNameLayout.setOnClickListener(this);
        binding.myTagLayout.setOnClickListener(this);
        binding.exitLayout.setOnClickListener(this);
        binding.versionLayout.setOnClickListener(this);
        binding.extraLayout1.setOnClickListener(this);
        binding.extraLayout2.setOnClickListener(this);
        binding.extraLayout3.setOnClickListener(this);
        binding.extraLayout4.setOnClickListener(this);
        binding.extraLayout5.setOnClickListener(this);
        binding.extraLayout6.setOnClickListener(this);
        binding.extraLayout7.setOnClickListener(this);
        binding.extraLayout8.setOnClickListener(this);
        binding.extraLayout9.setOnClickListener(this);
        binding.extraLayout10.setOnClickListener(this);

        // The default is the resource color as an ARGB hex string, so the stored-preference lookup
        // returns something parseable when nothing is saved.
        String defaultColor = BitmapUtils.colorToHexArgb(ContextCompat.getColor(context, R.color.color_navigation_bar_background));
        String colorString = PrefUtils.getString(context, "share_pref", "navigation_background_color", defaultColor);
        binding.topKeyPointLayout.setBackgroundColor(BitmapUtils.parseHexColor(colorString));
        // Hidden at first. updateRewardViews later decides whether this top row or the bottom key
        // row is shown.
        binding.topKeyPointLayout.setVisibility(View.GONE);
        // Each switch is set before its listener is attached, so this first setChecked does not
        // run a handler, open settings or send a request.
        binding.notificationSwitch.setChecked(NotificationPermissionChecker.isGranted());
        binding.notificationSwitch.setOnCheckedChangeListener((v, checked) -> onUnlockToggled(v, checked));

        // Checked only when the stored value is exactly 1. Any other value, including the default
        // 0, shows the switch off.
        binding.pushSwitch.setChecked(appData.getInt("para119", 0) == 1);
        binding.pushSwitch.setOnCheckedChangeListener((v, checked) -> onSwitchOptionToggled(v, checked));

        // The initial state comes from the passcode manager. updatePasscodeState sets it again on
        // every resume.
        binding.passcodeSwitch.setChecked(SecurityHelper.getInstance().getPasscodeManager().isPasscodeSet());
        binding.passcodeSwitch.setOnCheckedChangeListener((v, checked) -> onPasscodeToggled(v, checked));

        // The badge bitmap is decoded once here. updateBadge only toggles its visibility.
        binding.newBadgeImage.setImageBitmap(BitmapUtils.decodeResourceBitmap(this.context, R.drawable.new_badge));
    }

    /**
     * Only switching on opens the system application settings. Switching off does nothing, and
     * onResume does not re-check this switch.
     */
    private void onUnlockToggled(CompoundButton v, boolean checked) {
        if (checked)
            openAppSettings();
    }

    /**
     * Forwards the new state to the server. sendSwitchOption puts the switch back if the request
     * fails.
     */
    private void onSwitchOptionToggled(CompoundButton v, boolean checked) {
        sendSwitchOption(checked);
    }

    private void onPasscodeToggled(CompoundButton v, boolean checked) {
        boolean passcodeSet = SecurityHelper.getInstance().getPasscodeManager().isPasscodeSet();
        // A switch that already matches the stored state is the resync in updatePasscodeState,
        // not the user: it opens nothing.
        if (checked == passcodeSet)
            return;
        // Mode 1 is sent when a passcode is already enabled and mode 0 when it is not. The
        // change-passcode row sends mode 2 instead.
        int mode = passcodeSet ? 1 : 0;
        // Example: no passcode stored and the user turns the switch on, so checked is true,
        // passcodeSet is false, and the activity starts with type 0. updatePasscodeState fixes the
        // switch on return if the user backs out.
        Intent intent = new Intent(context, PasscodeManagePasswordActivity.class);
        intent.putExtra("type", mode);
        startActivity(intent);
    }

    /**
     * Parses the reward status string as an int. Example: "2" shows the badge, while "0" or a
     * negative value hides it.
     */
    private void updateBadge() {
        String unreadCount = appData.getRewardStatus();
        int count = Integer.parseInt(unreadCount);
        if (count > 0)
            binding.newBadgeImage.setVisibility(View.VISIBLE);
        else
            binding.newBadgeImage.setVisibility(View.GONE);
    }

    /**
     * Decides which point, bonus, reward-ad and key rows are visible from stored ints, and fills
     * in their counts.
     */
    private void updateRewardViews() {
        int rewardStatus = appData.getInt("para25", 0);
        int bottomStatus = appData.getInt("para38", 0);
        // Example: rewardStatus 0 and bottomStatus 1 hide the point section. Any other combination
        // shows it.
        if (rewardStatus == 1 || bottomStatus == 0)
            binding.pointSectionLayout.setVisibility(View.VISIBLE);
        else
            binding.pointSectionLayout.setVisibility(View.GONE);

        if (rewardStatus == 1)
            binding.bonusLayout.setVisibility(View.VISIBLE);
        else
            binding.bonusLayout.setVisibility(View.GONE);

        // A non-empty ad unit value shows the reward-ad row. Its points label uses the stored
        // amount, with 1 as the default.
        String adUnit = appData.getString2("para127", "");
        if (!TextUtils.isEmpty(adUnit)) {
            binding.rewardAdContainer.setVisibility(View.VISIBLE);
            binding.rewardPointText.setText(String.format(str(R.string.string_point_unit), appData.getInt("para128", 1)));

            // When no reward ad is active, the row is disabled and greyed and its indicator is
            // hidden, so a tap cannot reach showRewardAd.
            boolean adReady = appData.getMainActivity().isRewardActive();

            binding.rewardPointText.setTextColor(ContextCompat.getColor(context, adReady ? R.color.black : R.color.color_common_button_disable));
            binding.rewardAdContainer.setEnabled(adReady);

            binding.rewardAdText.setTextColor(ContextCompat.getColor(context, adReady ? R.color.black : R.color.color_common_button_disable));
            binding.rewardAdIndicator.setVisibility(adReady ? View.VISIBLE : View.GONE);
        } else
            binding.rewardAdContainer.setVisibility(View.GONE);

        // Only bottomStatus 0 picks the bottom key row. Any other value shows the top row with
        // both the key count and the point state, so exactly one of the two rows is visible
        // afterwards.
        if (bottomStatus == 0) {
            binding.bottomKeyLayout.setVisibility(View.VISIBLE);
            binding.topKeyPointLayout.setVisibility(View.GONE);
            binding.bottomKeyText.setText(String.format(str(R.string.string_key_unit), appData.getCount()));
        } else {
            binding.bottomKeyLayout.setVisibility(View.GONE);
            binding.topKeyPointLayout.setVisibility(View.VISIBLE);
            binding.topKeyText.setText(String.format(str(R.string.string_key_unit), appData.getCount()));
            binding.topPointText.setText(String.format(str(R.string.string_point_unit), appData.getState()));
        }
    }

    private void updateActionBar() {
        // The cast means the host activity must be a MainActivity. On any tab other than index 3
        // the toolbar is left unchanged.
        int tabIndex = ((MainActivity) activity).getTabIndex();
        if (tabIndex != 3)
            return;
        this.actionButton.setVisibility(View.GONE);
        this.titleView.setVisibility(View.VISIBLE);
        this.titleView.setText(str(R.string.string_setting));
        // Clears the navigation icon that another tab may have set on the shared toolbar.
        this.toolbar.setNavigationIcon(null);
    }

    /**
     * Brings the passcode rows in line with the passcode manager after returning from the passcode
     * activity or on any resume.
     */
    private void updatePasscodeState() {
        boolean passcodeSet = SecurityHelper.getInstance().getPasscodeManager().isPasscodeSet();
        binding.passcodeLockImage.setImageResource(passcodeSet ? R.drawable.setting_unlock : R.drawable.setting_lock);

        // The change-passcode row accepts taps only when a passcode exists, and its text is greyed
        // otherwise.
        binding.passcodeChangeLayout.setEnabled(passcodeSet);
        binding.passcodeChangeText.setTextColor(ContextCompat.getColor(context, passcodeSet ? R.color.black : R.color.color_common_button_disable));
        // This fires onPasscodeToggled, which returns at once because the value now matches the
        // stored state.
        binding.passcodeSwitch.setChecked(passcodeSet);
    }

    /**
     * Requests the bonus with argument 2 through a one-off callback. Progress and errors are
     * ignored, so a failure shows nothing.
     */
    private void collectPoint() {
        ServerApi.getInstance(context, new ApiCallback() {
            @Override
            public void onMessage(String tag, String result) {
                // A limit of -1 keeps trailing empty fields, so field counts stay stable. With
                // fewer than five fields no dialog is shown and nothing changes.
                String[] ret = result.split("\t\t\t", -1);
                if (ret.length < 5)
                    return;
                activity.showAlertDialog(str(R.string.label_collect_point), String.format(str(R.string.label_collect_point_success), appData.getInt("para128", 1)), R.drawable.alert_success);
                // The fifth field is parsed as an int. Example: "30" is passed to
                // setRewardRemainTime, while "0" or a negative value refreshes the reward rows
                // directly instead.
                int logId = Integer.parseInt(ret[4]);
                if (logId > 0)
                    appData.getMainActivity().setRewardRemainTime(logId);
                else
                    updateRewardViews();
            }

            @Override
            public void onProgress(int percent) {

            }

            @Override
            public void onError(String tag, String result) {

            }
        }).getAppBonus(2);
    }

    /**
     * The recipient is the stored contact address, falling back to the resource mail address. The
     * body is formatted with the session id, device description and version name.
     */
    private void sendReportMail() {
        String contact = appData.getString2("para56", context.getResources().getString(R.string.url_contact_mail));
        String[] TO = {contact};
        String body = String.format(context.getResources().getString(R.string.string_message_report_a_violation_mail), appData.getSessionId(), appData.getDeviceDescription(), appData.getVersionName());
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.setAction("android.intent.action.SEND");
        emailIntent.putExtra(Intent.EXTRA_EMAIL, TO);
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, context.getResources().getString(R.string.string_report_a_violation));
        emailIntent.putExtra(Intent.EXTRA_TEXT, body);
        emailIntent.setType("plain/html");
        emailIntent.putExtra("compose_mode", true);

        // A chooser wraps the intent. If no app can handle it, the exception is only logged and
        // the user sees nothing.
        try {
            context.startActivity(Intent.createChooser(emailIntent, " Send Mail :"));
        } catch (android.content.ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds nickname, tag, storage, account, notification, optional rows and extra menu rows,
     * then the badge and the reward views.
     */
    private void updateProfile() {
        String nickName = PrefUtils.getString(this.context, "share_pref", "key_nick_name", str(R.string.string_nickname_default));
        binding.nickNameText.setText(nickName);
        // Writing the value back stores the default nickname when none was saved, so later reads
        // find a stored value.
        PrefUtils.putString(this.context, "share_pref", "key_nick_name", nickName);

        int flagMyTag = appData.getInt("para137", 0);
        // The tag row appears only when the flag is exactly 1. The label differs between an empty
        // and a set tag, and the text shows the tag, empty or not.
        if (flagMyTag == 1) {
            binding.myTagLayout.setVisibility(View.VISIBLE);
            String myTag = appData.getString2("para136", "");
            if (TextUtils.isEmpty(myTag))
                binding.myTagLabel.setText(str(R.string.label_my_tag));
            else
                binding.myTagLabel.setText(str(R.string.label_setting_my_tag));
            binding.myTagText.setText(myTag);
        } else
            binding.myTagLayout.setVisibility(View.GONE);

        String email = appData.getSessionId();
        // The stored location is read only when secondary storage exists, otherwise 0 is used. Any
        // non-zero stored value shows external storage.
        int saveCardOption = FileManager.getInstance(this.context).hasSecondaryStorage() ?
                PrefUtils.getInt(this.context, "share_pref", "storage_location", 0)
                : 0;
        binding.storageLocationText.setText(str(saveCardOption == 0 ? R.string.string_internal_storage : R.string.string_external_storage));

        // When the flag is 1 the account text is the session id followed by the region in
        // parentheses.
        if (appData.getInt("para103", 0) == 1)
            binding.accountText.setText(email + " (" + appData.getRegion() + ")");
        else
            binding.accountText.setText(email);

        // With permission granted, the prompt row is hidden and tab 3's badge follows the reward
        // count. Without permission, the row is shown and the badge is forced on with 1.
        if (NotificationPermissionChecker.isGranted()) {
            binding.notificationLayout.setVisibility(View.GONE);
            String unreadCount = appData.getRewardStatus();
            // Same parse as updateBadge. A positive count passes 1 to updateBadge for tab 3 and
            // anything else passes -1.
            int count = Integer.parseInt(unreadCount);
            if (count > 0)
                appData.getMainActivity().updateBadge(3, 1);
            else
                appData.getMainActivity().updateBadge(3, -1);
        } else {
            binding.notificationLayout.setVisibility(View.VISIBLE);
            appData.getMainActivity().updateBadge(3, 1);
        }

        if (appData.getInt("para41", 0) == 1)
            binding.reportViolationLayout.setVisibility(View.VISIBLE);
        else
            binding.reportViolationLayout.setVisibility(View.GONE);

        if (appData.getInt("para299", 0) == 1)
            binding.themeLayout.setVisibility(View.VISIBLE);
        else
            binding.themeLayout.setVisibility(View.GONE);

        if (TextUtils.isEmpty(appData.getString2("para36", "")))
            binding.syncWebLayout.setVisibility(View.GONE);
        else
            binding.syncWebLayout.setVisibility(View.VISIBLE);

        int ad_status = appData.getInt("para47", 0);
        // Reads the notification row's visibility set just above, so this block must stay after
        // it. The ad-status row is hidden when the stored status is 0 or the permission prompt is
        // showing.
        if (ad_status == 0 || binding.notificationLayout.getVisibility() == View.VISIBLE)
            binding.adStatusLayout.setVisibility(View.GONE);
        else
            binding.adStatusLayout.setVisibility(View.VISIBLE);

        // The exit row is shown only when a URL is stored under the same key onClick later opens.
        if (TextUtils.isEmpty(appData.getString2("para144", "")))
            binding.exitLayout.setVisibility(View.GONE);
        else
            binding.exitLayout.setVisibility(View.VISIBLE);

        // The stored value is an array of arrays, each with title, URL and icon as its first three
        // strings. Position i fills extra row i+1.
        JSONArray default_menu = new JSONArray();
        JSONArray menu_arr_dump = appData.getJsonArray("para24", default_menu);
        try {
            if (!arrayLoaded && menu_arr_dump != null && menu_arr_dump.length() > 0) {
                for (int i = 0; i < menu_arr_dump.length(); i++) {
                    // Set inside the loop, so even a pass where every entry is skipped counts as
                    // loaded.
                    arrayLoaded = true;
                    JSONArray menu_arr = menu_arr_dump.getJSONArray(i);
                    // Entries with fewer than three items are skipped but still use up their
                    // position. Example: if index 1 is short, extraLayout2 keeps its layout state
                    // and index 2 still fills extraLayout3.
                    if (menu_arr == null || menu_arr.length() < 3)
                        continue;

                    String title = menu_arr.getString(0);
                    String url = menu_arr.getString(1);
                    String icon = menu_arr.getString(2);

                    // Only indexes 0 to 9 have rows. Later entries match no case and are ignored.
                    switch (i) {
                        case 0:
                            binding.extraLayout1.setVisibility(View.VISIBLE);
                            // Each icon gets its own ImageLoadTask. The URL goes into the row's
                            // tag, where onClick reads it back.
                            new ImageLoadTask(binding.extraIcon1).execute(icon);
                            binding.extraTitle1.setText(title);
                            binding.extraLayout1.setTag(url);
                            break;
                        case 1:
                            binding.extraLayout2.setVisibility(View.VISIBLE);
                            new ImageLoadTask(binding.extraIcon2).execute(icon);
                            binding.extraTitle2.setText(title);
                            binding.extraLayout2.setTag(url);
                            break;
                        case 2:
                            binding.extraLayout3.setVisibility(View.VISIBLE);
                            new ImageLoadTask(binding.extraIcon3).execute(icon);
                            binding.extraTitle3.setText(title);
                            binding.extraLayout3.setTag(url);
                            break;
                        case 3:
                            binding.extraLayout4.setVisibility(View.VISIBLE);
                            new ImageLoadTask(binding.extraIcon4).execute(icon);
                            binding.extraTitle4.setText(title);
                            binding.extraLayout4.setTag(url);
                            break;
                        case 4:
                            binding.extraLayout5.setVisibility(View.VISIBLE);
                            new ImageLoadTask(binding.extraIcon5).execute(icon);
                            binding.extraTitle5.setText(title);
                            binding.extraLayout5.setTag(url);
                            break;
                        case 5:
                            binding.extraLayout6.setVisibility(View.VISIBLE);
                            new ImageLoadTask(binding.extraIcon6).execute(icon);
                            binding.extraTitle6.setText(title);
                            binding.extraLayout6.setTag(url);
                            break;
                        case 6:
                            binding.extraLayout7.setVisibility(View.VISIBLE);
                            new ImageLoadTask(binding.extraIcon7).execute(icon);
                            binding.extraTitle7.setText(title);
                            binding.extraLayout7.setTag(url);
                            break;
                        case 7:
                            binding.extraLayout8.setVisibility(View.VISIBLE);
                            new ImageLoadTask(binding.extraIcon8).execute(icon);
                            binding.extraTitle8.setText(title);
                            binding.extraLayout8.setTag(url);
                            break;
                        case 8:
                            binding.extraLayout9.setVisibility(View.VISIBLE);
                            new ImageLoadTask(binding.extraIcon9).execute(icon);
                            binding.extraTitle9.setText(title);
                            binding.extraLayout9.setTag(url);
                            break;
                        case 9:
                            binding.extraLayout10.setVisibility(View.VISIBLE);
                            new ImageLoadTask(binding.extraIcon10).execute(icon);
                            binding.extraTitle10.setText(title);
                            binding.extraLayout10.setTag(url);
                            break;
                    }
                }
            }
        } catch (Exception e) {
        }
        // Reached even when the menu parsing threw, since the catch above swallows the exception.
        // Rows filled before the failure stay visible.
        updateBadge();
        updateRewardViews();
    }

    /**
     * Handles a SET_MY_TAG success. An empty result or one with fewer than three tab-separated
     * fields leaves the stored tag unchanged.
     */
    private void onMyTagSet(String response) {
        if (TextUtils.isEmpty(response))
            return;
        String[] ret = response.split("\t\t\t", -1);
        if (ret.length < 3)
            return;
        // The first field is stored as the tag, and updateProfile then shows it in the tag row.
        appData.putString("para136", ret[0]);
        updateProfile();
    }

    /**
     * Does nothing when no reward ad is active. The result later arrives as the reward status
     * broadcast handled in the receiver.
     */
    private void showRewardAd() {
        if (appData.getMainActivity().isRewardActive()) {
            appData.getMainActivity().showRewardedAd();
        }
    }

    /**
     * The stored push flag is written only after the server confirms. Example: turning the switch
     * on and getting a success stores 1 and shows the success toast.
     */
    private void sendSwitchOption(boolean checked) {
        ServerApi.getInstance(context, new ApiCallback() {
            @Override
            public void onMessage(String tag, String result) {
                if (context != null)
                    BitmapUtils.showToast(context, str(R.string.string_message_operation_success), Toast.LENGTH_SHORT);
                appData.putInt("para119", checked ? 1 : 0);
            }

            @Override
            public void onProgress(int percent) {

            }

            @Override
            public void onError(String tag, String result) {
                if (context != null)
                    BitmapUtils.showToast(context, str(R.string.string_message_operation_fail), Toast.LENGTH_SHORT);
                // The listener is removed while the switch is turned back, so setChecked(!checked)
                // does not send another request, and is attached again afterwards.
                binding.pushSwitch.setOnCheckedChangeListener(null);
                binding.pushSwitch.setChecked(!checked);
                binding.pushSwitch.setOnCheckedChangeListener((v, isChecked) -> onSwitchOptionToggled(v, isChecked));
            }
        }).setSubscribePush(checked ? 1 : 0);
    }

    /**
     * Opens an edit dialog through the activity. The confirm handler checks the input and sends it
     * to the server.
     */
    private void showMyTagDialog() {
        activity.showChoiceDialog(2, str(R.string.label_my_tag), str(R.string.string_my_tag_descr), str(R.string.string_cancel), str(R.string.string_ok), new EditMessageDialog.EditMessageListener() {
            @Override
            public void onCancel() {
                activity.dismissChoiceDialog();
            }

            @Override
            public void onConfirm(String newTag) {
                // An empty tag passes, while a non-empty one must be exactly three characters.
                // Example: "ab" shows the overflow toast and returns before the dialog is
                // dismissed, so it stays open.
                if (!TextUtils.isEmpty(newTag) && newTag.length() != 3) {
                    BitmapUtils.showToast(context, str(R.string.message_overflow_my_tag), Toast.LENGTH_SHORT);
                    return;
                }
                activity.dismissChoiceDialog();
                String oldTag = appData.getString2("para136", "");
                // An unchanged tag closes the dialog without a server request.
                if (newTag.equals(oldTag))
                    return;
                // The result comes back through this fragment's onMessage and onError, matched by
                // the "SET_MY_TAG" tag.
                ServerApi.getInstance(context, SettingFragment.this).setMyTag(newTag);
            }
        });
    }

    /**
     * Requests server params with this fragment as the callback. Its onMessage acts only on
     * SET_MY_TAG, so this result triggers nothing in this class.
     */
    private void fetchStatus() {
        ServerApi.getInstance(context, this).getParams();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        return super.onOptionsItemSelected(menuItem);
    }


    @Override
    public void onDestroy() {
        // unregisterReceiver throws when the receiver is not registered. The catch swallows that
        // so super.onDestroy always runs.
        try {
            if (receiver != null)
                getHostActivity().unregisterReceiver(receiver);
        } catch (Exception e) {
        }
        super.onDestroy();
    }


    /**
     * Starts the system screen that lists all installed applications, not this app's own details
     * page.
     */
    private void openAppSettings() {
        startActivity(new Intent(android.provider.Settings.ACTION_MANAGE_ALL_APPLICATIONS_SETTINGS));
    }

    /**
     * Only the type is passed, so WebViewActivity has to find its content from that value alone.
     */
    private void openWebView(int type) {
        Intent intent = new Intent(this.context, WebViewActivity.class);
        intent.putExtra("web_view_type", type);
        startActivity(intent);
    }

    /**
     * Used for the extra menu rows, which carry their own URL and title instead of a fixed page.
     */
    private void openWebViewWithTitle(int type, String url, String title) {
        Intent intent = new Intent(this.context, WebViewActivity.class);
        intent.putExtra("web_view_type", type);
        intent.putExtra("web_view_title", title);
        intent.putExtra("web_view_content", url);
        startActivity(intent);
    }

    @Override
    public void onMessage(String tag, String result) {
        if ("SET_MY_TAG".equals(tag))
            onMyTagSet(result);
    }

    @Override
    public void onProgress(int percent) {

    }

    @Override
    public void onError(String tag, String result) {
        if ("SET_MY_TAG".equals(tag)) {
            // The error result is the requested tag and the status code, so the code is its last
            // field. Only codes 107 and 108 show a toast, and other codes fail silently.
            String code = result.substring(result.lastIndexOf('\t') + 1);
            if ("107".equals(code)) {
                BitmapUtils.showToast(context, str(R.string.message_my_tag_already_exist), Toast.LENGTH_SHORT);
            } else if ("108".equals(code)) {
                BitmapUtils.showToast(context, str(R.string.message_my_tag_update_fail), Toast.LENGTH_SHORT);
            }
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.r_layout_share) {
            FileManager.getInstance(context).shareContent(this.getHostActivity(), "", "");
        } else if (id == R.id.r_layout_nick_name) {
            startActivity(new Intent(context, NickNameEditActivity.class));
        } else if (id == R.id.r_layout_about) {
            startActivity(new Intent(context, AboutActivity.class));
        } else if (id == R.id.r_layout_theme) {
            startActivity(new Intent(context, ColorSettingActivity.class));
        } else if (id == R.id.r_layout_enquiry_history) {
            String url = appData.getString2("para20", "");
            if (url.endsWith("target=_external"))
                BitmapUtils.openExternalLink(context, url);
            else
                openWebView(1);
            // Runs in both branches above, so opening this row always resets the reward count to
            // "0" before the badge is recomputed.
            appData.setRewardStatus("0");
            // Online with permission, the tab-3 badge is cleared. Online without permission, it is
            // forced on. Offline, it is cleared.
            if (NetworkUtils.isConnected()) {
                if (NotificationPermissionChecker.isGranted())
                    appData.getMainActivity().updateBadge(3, -1);
                else
                    appData.getMainActivity().updateBadge(3, 1);
            } else {
                appData.getMainActivity().updateBadge(3, -1);
            }
        } else if (id == R.id.r_layout_term_of_use) {
            // Unlike the other rows, this one falls back to a resource URL, so it can open
            // externally even with nothing stored.
            String url = appData.getString2("para21", str(R.string.url_user_agreement));
            if (url.endsWith("target=_external"))
                BitmapUtils.openExternalLink(context, url);
            else
                openWebView(3);
        } else if (id == R.id.r_layout_faq) {
            String url = appData.getString2("para23", "");
            if (url.endsWith("target=_external"))
                BitmapUtils.openExternalLink(context, url);
            else
                openWebView(4);
        } else if (id == R.id.r_layout_report_violation) {
            sendReportMail();
        } else if (id == R.id.r_layout_help) {
            String url = appData.getString2("para22", "");
            if (url.endsWith("target=_external"))
                BitmapUtils.openExternalLink(context, url);
            else
                openWebView(0);
        } else if (id == R.id.r_layout_copy_code) {
            String url = appData.getString2("para26", "");
            if (url.endsWith("target=_external"))
                BitmapUtils.openExternalLink(context, url);
            else
                openWebView(8);
        } else if (id == R.id.r_layout_past_code) {
            String url = appData.getString2("para27", "");
            if (url.endsWith("target=_external"))
                BitmapUtils.openExternalLink(context, url);
            else
                openWebView(9);
        } else if (id == R.id.r_layout_passcode_change) {
            // Type 2 is the change mode and comes with the prompt for the old passcode. The row is
            // enabled only while a passcode exists.
            Intent intent = new Intent(context, PasscodeManagePasswordActivity.class);
            intent.putExtra("type", 2);
            intent.putExtra("message", str(R.string.string_passcode_enter_old_passcode));
            startActivity(intent);
        } else if (id == R.id.r_layout_sync_web) {
            // Always opens in-app, with no external-link check.
            openWebView(10);
        } else if (id == R.id.l_layout_top_keypoint || id == R.id.r_layout_bottom_key) {
            // The top and bottom key rows lead to the same destination.
            String url = appData.getString2("para19", "");
            if (url.endsWith("target=_external"))
                BitmapUtils.openExternalLink(context, url);
            else
                openWebView(2);
        } else if (id == R.id.r_layout_reward_ad) {
            showRewardAd();
        } else if (id == R.id.r_layout_history_recovery) {
            startActivity(new Intent(context, HistoryRecoveryActivity.class));
        } else if (id == R.id.r_layout_extra1) {
            // The tag was set in updateProfile. The matching title view's text becomes the web
            // view title, and all ten rows use type 6.
            String url = (String) view.getTag();
            if (url.endsWith("target=_external"))
                BitmapUtils.openExternalLink(context, url);
            else
                openWebViewWithTitle(6, (String) view.getTag(), binding.extraTitle1.getText().toString());
        } else if (id == R.id.r_layout_extra2) {
            // Same as the first extra row, with the second row's tag and title.
            String url = (String) view.getTag();
            if (url.endsWith("target=_external"))
                BitmapUtils.openExternalLink(context, url);
            else
                openWebViewWithTitle(6, (String) view.getTag(), binding.extraTitle2.getText().toString());
        } else if (id == R.id.r_layout_extra3) {
            // Same pattern for the third extra row.
            String url = (String) view.getTag();
            if (url.endsWith("target=_external"))
                BitmapUtils.openExternalLink(context, url);
            else
                openWebViewWithTitle(6, (String) view.getTag(), binding.extraTitle3.getText().toString());
        } else if (id == R.id.r_layout_extra4) {
            // Same pattern for the fourth extra row.
            String url = (String) view.getTag();
            if (url.endsWith("target=_external"))
                BitmapUtils.openExternalLink(context, url);
            else
                openWebViewWithTitle(6, (String) view.getTag(), binding.extraTitle4.getText().toString());
        } else if (id == R.id.r_layout_extra5) {
            // Same pattern for the fifth extra row.
            String url = (String) view.getTag();
            if (url.endsWith("target=_external"))
                BitmapUtils.openExternalLink(context, url);
            else
                openWebViewWithTitle(6, (String) view.getTag(), binding.extraTitle5.getText().toString());
        } else if (id == R.id.r_layout_extra6) {
            // Same pattern for the sixth extra row.
            String url = (String) view.getTag();
            if (url.endsWith("target=_external"))
                BitmapUtils.openExternalLink(context, url);
            else
                openWebViewWithTitle(6, (String) view.getTag(), binding.extraTitle6.getText().toString());
        } else if (id == R.id.r_layout_extra7) {
            // Same pattern for the seventh extra row.
            String url = (String) view.getTag();
            if (url.endsWith("target=_external"))
                BitmapUtils.openExternalLink(context, url);
            else
                openWebViewWithTitle(6, (String) view.getTag(), binding.extraTitle7.getText().toString());
        } else if (id == R.id.r_layout_extra8) {
            // Same pattern for the eighth extra row.
            String url = (String) view.getTag();
            if (url.endsWith("target=_external"))
                BitmapUtils.openExternalLink(context, url);
            else
                openWebViewWithTitle(6, (String) view.getTag(), binding.extraTitle8.getText().toString());
        } else if (id == R.id.r_layout_extra9) {
            // Same pattern for the ninth extra row.
            String url = (String) view.getTag();
            if (url.endsWith("target=_external"))
                BitmapUtils.openExternalLink(context, url);
            else
                openWebViewWithTitle(6, (String) view.getTag(), binding.extraTitle9.getText().toString());
        } else if (id == R.id.r_layout_extra10) {
            // Same pattern for the tenth extra row.
            String url = (String) view.getTag();
            if (url.endsWith("target=_external"))
                BitmapUtils.openExternalLink(context, url);
            else
                openWebViewWithTitle(6, (String) view.getTag(), binding.extraTitle10.getText().toString());
        } else if (id == R.id.r_layout_card_location) {
            // The chosen location is shown by updateProfile when this fragment resumes.
            startActivity(new Intent(context, StorageLocationActivity.class));
        } else if (id == R.id.r_layout_exit) {
            // The same key decides in updateProfile whether this row is visible.
            String url = appData.getString2("para144", "");
            if (url.endsWith("target=_external"))
                BitmapUtils.openExternalLink(context, url);
            else
                openWebView(11);
        } else if (id == R.id.r_layout_my_tag) {
            showMyTagDialog();
        }
    }


    /**
     * Decodes an icon off the main thread and puts it into one image view. One task is created per
     * extra row in updateProfile.
     */
    private class ImageLoadTask extends AsyncTask<String, Void, Bitmap> {

        ImageView imageView;

        ImageLoadTask(ImageView imageView) {
            this.imageView = imageView;
        }

        @Override
        protected Bitmap doInBackground(String... strings) {
            String url = strings[0];
            Bitmap bitmap = null;
            // An empty URL gives the bundled default drawable instead of a network request.
            if (TextUtils.isEmpty(url)) {
                bitmap = BitmapFactory.decodeResource(resources(), R.drawable.setting_user3);
                return bitmap;
            }
            try {
                URL imageUrl = new URL(url);
                // Any failure while opening or decoding is swallowed, leaving the bitmap null.
                bitmap = BitmapFactory.decodeStream(imageUrl.openStream());
            } catch (Exception e) {
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // Runs on the main thread, so the view is updated there. A null bitmap clears the
            // image.
            imageView.setImageBitmap(bitmap);
        }
    }

}
