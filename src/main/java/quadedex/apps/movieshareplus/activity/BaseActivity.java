/*
 * Base screen that the app's activities extend: it installs the toolbar, a push-notification
 * receiver, shared dialog helpers, interstitial and banner ad handling, keyboard hiding and
 * storage-permission follow-up. onCreate must run first, because it sets appContext and app and
 * registers the receiver, and almost every other method reads app. A subclass then calls
 * setContentView, which wires the toolbar and rootView and, for the View overload, adContainer.
 * Push broadcasts flow from the receiver into handleNotificationPush, which shows a dialog or
 * starts another screen. API results arrive through the ApiCallback methods, and handleStatusCode
 * turns the server status codes into update, notice or exit dialogs.
 */
package quadedex.apps.movieshareplus.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.google.android.material.textfield.TextInputEditText;

import app.api.ServerApi;

import app.callback.ApiCallback;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import app.media.BitmapUtils;
import app.media.FileManager;
import app.media.NetworkUtils;

import constants.RequestCodes;

import quadedex.apps.movieshareplus.R;
import quadedex.apps.movieshareplus.activity.extra.NotificationActivity;
import quadedex.apps.movieshareplus.activity.extra.WebViewActivity;
import quadedex.apps.movieshareplus.activity.upload.FollowSearchActivity;
import quadedex.apps.movieshareplus.application.MovieShareApplication;
import quadedex.apps.movieshareplus.customize.EditMessageDialog;
import quadedex.apps.movieshareplus.customize.MenuDialog;
import quadedex.apps.movieshareplus.customize.MessageDialog;
import quadedex.apps.movieshareplus.customize.ProgressDialog;
import quadedex.apps.movieshareplus.customize.TwoButtonMessageDialog;

/**
 * Abstract, so only subclasses are created. Each instance is also the ApiCallback passed to
 * ServerApi by openPanel.
 */
public abstract class BaseActivity extends AppCompatActivity implements ApiCallback {
    protected MovieShareApplication app;
    /**
     * Ad mode for this screen. -1 turns interstitials off, and updateAdStateFromFlags can switch
     * it to 0. loadAdIfNeeded acts only on 0, while showInterstitialAd accepts any value other
     * than -1 and 1.
     */
    protected int adSlot = -1;
    public Context appContext;
    /**
     * Static, so one interstitial is shared by every activity. Each call to loadInterstitialAd
     * that gets past its checks replaces it.
     */
    public static MaxInterstitialAd interstitialAd;
    /**
     * One reference per dialog kind. The show methods open a new dialog only while the current one
     * is null or not showing, so a second request made during display is dropped.
     */
    private MessageDialog alertDialog;
    private TwoButtonMessageDialog confirmDialog;
    private EditMessageDialog choiceDialog;
    protected MenuDialog optionDialog;
    public ProgressDialog progressDialog;
    protected View rootView;
    public TextView toolbarTitle;
    public Toolbar toolbar;
    public RelativeLayout adContainer;
    /**
     * The subclass may set secondaryReceiver; onDestroy unregisters it together with
     * notificationReceiver.
     */
    protected BroadcastReceiver notificationReceiver;
    protected BroadcastReceiver secondaryReceiver;

    private void registerNotificationReceiver() {
        notificationReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The intent is checked against the filter's single action, and any other action
                // is ignored.
                if ("quadedex.apps.movieshareplus.fcm.notification.show".equals(intent.getAction())) {
                    String pMsg = intent.getStringExtra("push_type");
                    String msg = intent.getStringExtra("push_message");
                    String extra = intent.getStringExtra("push_url");
                    // Extras that are missing read as 0, and a 0 count or status leaves the stored
                    // value unchanged, so a push can update either one without touching the other.
                    int count = intent.getIntExtra("push_key", 0);
                    int status = intent.getIntExtra("push_point", 0);
                    String password = intent.getStringExtra("push_password");
                    if (count != 0) {
                        BaseActivity.this.app.setCount(count);
                    }
                    if (status != 0) {
                        BaseActivity.this.app.setState(status);
                    }
                    // Passes the raw type string, which can be null if the extra is absent. In
                    // that case the String switch in handleNotificationPush throws a
                    // NullPointerException, and its catch absorbs it.
                    BaseActivity.this.handleNotificationPush(pMsg, msg, extra, password);
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction("quadedex.apps.movieshareplus.fcm.notification.show");
        // Not exported, so only broadcasts sent from inside this app reach it. The filter lists the
        // same action that onReceive checks.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(this.notificationReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            // Before API 33, delivery is limited to senders that hold
            // MovieShareApplication.RECEIVER_PERMISSION. The null scheduler means onReceive runs
            // on the main thread.
            registerReceiver(this.notificationReceiver, filter, MovieShareApplication.RECEIVER_PERMISSION, null);
        }
    }

    /**
     * Hides the soft keyboard using the window token of rootView, then clears focus from v. It
     * returns false, so the touch is not consumed and the touched view still handles it.
     */
    private boolean hideKeyboardOnTouch(View v, View rootView, MotionEvent event) {
        ((InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(rootView.getWindowToken(), 0);
        v.clearFocus();
        return false;
    }

    /**
     * finish() closes this screen, and System.exit(0) then ends the whole process, so nothing
     * after it runs.
     */
    private void exitAppAfterProhibition() {
        finish();
        System.exit(0);
    }

    private void exitAppAfterDenial() {
        finish();
        System.exit(0);
    }

    @Override
    public void onError(String errorCode, String errorMessage) {
    }

    private void initToolbar() {
        // The layout must contain R.id.toolbar and, inside it, R.id.toolbar_title. The title is
        // drawn by that TextView because the action bar's own title is turned off.
        this.toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(this.toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        this.toolbarTitle = (TextView) this.toolbar.findViewById(R.id.toolbar_title);
    }

    private void handleNotificationPush(String pMsg, String msg, String extra, String password) {
        try {
            int i;
            // Maps the push type string to a local case number, for example "400" gives 4 and
            // "500" gives 3. Any other string gives -1, which matches no case in the second
            // switch, so nothing happens.
            switch (pMsg) {
                case "1":
                    i = 0;
                    break;
                case "2":
                    i = 1;
                    break;
                case "100":
                    i = 2;
                    break;
                case "400":
                    i = 4;
                    break;
                case "500":
                    i = 3;
                    break;
                case "600":
                    i = 5;
                    break;
                default:
                    i = -1;
                    break;
            }
            switch (i) {
                case 0:
                    // If the QA view is active, it is told to refresh by broadcast instead of
                    // opening a dialog. The badge update further down runs in both branches.
                    if (this.app.isQaViewActive()) {
                        Intent refreshIntent = new Intent();
                        refreshIntent.setAction("quadedex.apps.movieshareplus.refresh.qa.view");
                        sendBroadcast(refreshIntent);
                    } else {
                        showConfirmDialog(getString(R.string.string_notification), msg, getString(R.string.string_cancel), getString(R.string.string_confirm_now), R.drawable.alert_notice, new TwoButtonMessageDialog.TwoButtonListener() {
                            @Override
                            public void onPositive(int id) {
                                dismissConfirmDialog();
                            }

                            @Override
                            public void onNegative(int id) {
                                dismissConfirmDialog();
                                Intent intent = new Intent(appContext, WebViewActivity.class);
                                intent.putExtra("web_view_type", 1);
                                startActivity(intent);
                            }
                        }, -1);
                    }
                    this.app.getMainActivity().updateBadge(3, 1);
                    break;
                case 1:
                case 2:
                case 3:
                    showAlertDialog(getResources().getString(R.string.string_notification), msg, R.drawable.alert_notice);
                    break;
                case 4:
                    // Case 4 needs a non-empty URL. Without a session ID the URL is only stored
                    // with setLastMessage. With one, URLs ending in target=_external go to
                    // BitmapUtils.openExternalLink, and all others open in NotificationActivity.
                    if (!TextUtils.isEmpty(extra)) {
                        if (!TextUtils.isEmpty(this.app.getSessionId())) {
                            this.app.setDebugMode(true);
                            if (extra.endsWith("target=_external")) {
                                BitmapUtils.openExternalLink(this, extra);
                                break;
                            } else {
                                Intent intent2 = new Intent(this.appContext, NotificationActivity.class);
                                intent2.putExtra("web_view_url", extra);
                                startActivity(intent2);
                                break;
                            }
                        } else {
                            this.app.setLastMessage(extra);
                            break;
                        }
                    }
                    break;
                case 5:
                    // Passes both the password extra and the push_url extra, here under the key
                    // password_hid, to FollowSearchActivity.
                    Intent intent3 = new Intent(this.appContext, FollowSearchActivity.class);
                    intent3.putExtra("password", password);
                    intent3.putExtra("password_hid", extra);
                    startActivity(intent3);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void showUpdateDialog() {
        showConfirmDialog(getString(R.string.string_update), getString(R.string.string_message_update_last_version), getString(R.string.string_cancel), getString(R.string.string_goto_appstore), R.drawable.alert_star, new TwoButtonMessageDialog.TwoButtonListener() {
            @Override
            public void onPositive(int id) {
                dismissConfirmDialog();
            }

            @Override
            public void onNegative(int id) {
                dismissConfirmDialog();
                // The store launch runs on a new thread. openAppStore does nothing if the para18
                // setting is empty.
                new Thread(() -> openAppStore()).start();
            }

            private void openAppStore() {
                String packageId = BaseActivity.this.app.getString2("para18", "");
                if (!TextUtils.isEmpty(packageId)) {
                    // The para18 string is used as the full URI of an ACTION_VIEW intent, so it
                    // has to be a complete URI, not just a package name.
                    BaseActivity.this.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(packageId)));
                }
            }
        }, -1);
    }

    @Override
    public void onMessage(String tag, String message) {
    }

    @Override
    public void handleStatusCode(int onStatus) {
        // Any open progress dialog is closed first, so a status response also ends the loading
        // state.
        dismissProgressDialog();
        switch (onStatus) {
            case 100:
                showUpdateDialog();
                return;
            case 101:
                showAlertDialog(getString(R.string.string_notification), this.app.getMyTag(), R.drawable.alert_notice);
                return;
            case 102:
                // The stored value is in seconds. Because prohibitedTime is a long, 1000 *
                // prohibitedTime is computed in long arithmetic: 3600 becomes 3600000 ms without
                // any int overflow.
                long prohibitedTime = (long) this.app.getInt("prohibited_time", 0);
                if (prohibitedTime > 0) {
                    DateFormat formatter = new SimpleDateFormat("MM/dd/yyyy, HH:mm", Locale.getDefault());
                    // The with-action alert is not cancellable, so the app closes only when the
                    // dialog calls back into exitAppAfterProhibition.
                    showAlertDialogWithAction(getString(R.string.string_warning), String.format(getString(R.string.message_prohibited_time), formatter.format(new Date(1000 * prohibitedTime))), R.drawable.alert_warning, () -> BaseActivity.this.exitAppAfterProhibition());
                    return;
                }
                // With no positive time stored, a generic denial is shown instead. Its callback
                // also ends the process.
                showAlertDialogWithAction(MovieShareApplication.getInstance().getString(R.string.string_warning), MovieShareApplication.getInstance().getString(R.string.string_message_use_deny), R.drawable.alert_warning, () -> BaseActivity.this.exitAppAfterDenial());
                return;
            default:
                return;
        }
    }

    public void copyPassword(String password) {
        FileManager.getInstance(this.appContext).copyToClipboard(getString(R.string.string_password), password);
        // The snackbar is attached to rootView, so setContentView must have run before this is
        // called.
        BitmapUtils.showSnackbar(this.appContext, String.format(getString(R.string.string_sharename_copied), password), 0, this.rootView);
    }

    protected void updateAdStateFromFlags(int n) {
        int ads = this.app.getInt("para121", 0);
        // n must be exactly one of the bits 1 to 64 and must also be set in para121. For example,
        // para121 = 5 (binary 101) enables n = 4, since 5 & 4 = 4, but not n = 2, since 5 & 2 = 0.
        // Nothing here resets adSlot back to -1.
        if ((n == 1 || n == 2 || n == 4 || n == 8 || n == 16 || n == 32 || n == 64) && (ads & n) != 0) {
            this.adSlot = 0;
        }
    }

    protected void loadAdIfNeeded() {
        // para1 defaults to 1 when absent, so ads stay enabled unless the setting says otherwise.
        if (this.app.getInt("para1", 1) == 1 && this.adSlot != -1) {
            if (this.adSlot == 0) {
                // Loading goes through the main activity, so the shared static ad and the ready
                // flag are managed in one place.
                this.app.getMainActivity().loadInterstitialAd();
            }
        }
    }

    public void showInterstitialAd() {
        if (this.app.getInt("para1", 1) == 1 && this.adSlot != -1) {
            if (this.adSlot != 1) {
                MaxInterstitialAd mMaxInterstitialAd = interstitialAd;
                // The ad is shown only once the SDK reports it ready. Otherwise the call does
                // nothing and does not queue a later show.
                if (mMaxInterstitialAd != null && mMaxInterstitialAd.isReady()) {
                    interstitialAd.showAd();
                }
            }
        }
    }

    public void blurRootView() {
        try {
            // The drawing cache provides a snapshot of the current screen. It is turned off again
            // after the blur.
            this.rootView.setDrawingCacheEnabled(true);
            Bitmap fadeBitmap = BitmapUtils.scaleDownBitmap(this.rootView.getDrawingCache(), 3);
            Bitmap bitmap = null;
            // NetworkUtils.isSupported() picks between the two blur routines. Both are called with
            // a value of 25 and work on the scaled-down copy.
            if (NetworkUtils.isSupported()) {
                bitmap = BitmapUtils.blurBitmapFast(this.appContext, fadeBitmap, 25);
            } else {
                bitmap = BitmapUtils.blurBitmap(this.appContext, fadeBitmap, 25);
            }
            this.rootView.setDrawingCacheEnabled(false);
            Canvas canvas = new Canvas(bitmap);
            Paint paint = new Paint();
            paint.setStyle(Paint.Style.FILL);
            // Paints a dark layer with alpha 200 of 255 over the blurred image, dimming it to
            // about 78 percent coverage, before handing it to the main activity.
            paint.setARGB(200, 30, 40, 50);
            canvas.drawRect(0.0f, 0.0f, (float) bitmap.getWidth(), (float) bitmap.getHeight(), paint);
            this.app.getMainActivity().setBitmap(bitmap);
        } catch (Exception e) {
        }
    }

    /**
     * Same steps as blurRootView, but it captures the view passed in rather than rootView.
     */
    public void setScreenShotBitmap(View v) {
        try {
            v.setDrawingCacheEnabled(true);
            Bitmap fadeBitmap = BitmapUtils.scaleDownBitmap(v.getDrawingCache(), 3);
            Bitmap bitmap = null;
            if (NetworkUtils.isSupported()) {
                bitmap = BitmapUtils.blurBitmapFast(this.appContext, fadeBitmap, 25);
            } else {
                bitmap = BitmapUtils.blurBitmap(this.appContext, fadeBitmap, 25);
            }
            v.setDrawingCacheEnabled(false);
            Canvas canvas = new Canvas(bitmap);
            Paint paint = new Paint();
            paint.setStyle(Paint.Style.FILL);
            paint.setARGB(200, 30, 40, 50);
            canvas.drawRect(0.0f, 0.0f, (float) bitmap.getWidth(), (float) bitmap.getHeight(), paint);
            this.app.getMainActivity().setBitmap(bitmap);
        } catch (Exception e) {
        }
    }

    protected void openPanel() {
        // Passes this activity as the ApiCallback, so the response can reach the overridden
        // methods such as handleStatusCode.
        ServerApi.getInstance(this.appContext, this).getParams();
    }

    protected void hideKeyboard2(View view) {
        ((InputMethodManager) getSystemService("input_method")).hideSoftInputFromWindow(view.getWindowToken(), 0);
        getWindow().setSoftInputMode(3);
    }

    /**
     * Walks the view tree depth first. Every view except TextInputEditText and ImageButton gets a
     * touch listener that hides the keyboard, so touching a text field does not close its own
     * keyboard.
     */
    protected void setupHideKeyboard(View view, View rootView) {
        if (!(view instanceof TextInputEditText) && !(view instanceof ImageButton)) {
            // The lambda passes rootView and the touched view in that order to
            // hideKeyboardOnTouch.
            view.setOnTouchListener((touchedView, motionEvent) -> BaseActivity.this.hideKeyboardOnTouch(rootView, touchedView, motionEvent));
        }
        if (view instanceof ViewGroup) {
            int i = 0;
            while (true) {
                ViewGroup vg = (ViewGroup) view;
                if (i < vg.getChildCount()) {
                    setupHideKeyboard(vg.getChildAt(i), rootView);
                    i++;
                } else {
                    return;
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // appContext is simply this activity. Intents, ServerApi and the ad SDK use it as their
        // context.
        this.appContext = this;
        this.app = MovieShareApplication.getInstance();
        // Registered on every create and unregistered in onDestroy, so each live activity instance
        // has its own receiver.
        registerNotificationReceiver();
    }

    public void dismissOptionDialog() {
        Dialog dialog = this.optionDialog;
        // Dismisses the dialog and drops the reference, so the next show call builds a new one.
        // Calling it with no dialog does nothing.
        if (dialog != null) {
            dialog.dismiss();
            this.optionDialog = null;
        }
    }

    public void dismissConfirmDialog() {
        Dialog dialog = this.confirmDialog;
        if (dialog != null) {
            dialog.dismiss();
            this.confirmDialog = null;
        }
    }

    public void dismissChoiceDialog() {
        Dialog dialog = this.choiceDialog;
        if (dialog != null) {
            dialog.dismiss();
            this.choiceDialog = null;
        }
    }

    public void dismissProgressDialog() {
        ProgressDialog progressDialog2 = this.progressDialog;
        if (progressDialog2 != null) {
            // The progress dialog is hidden, not dismissed, before its reference is cleared.
            progressDialog2.hide();
            this.progressDialog = null;
        }
    }

    public void showOptionDialog(int tag, String message, MenuDialog.MenuListener menuListener) {
        try {
            Dialog dialog = this.optionDialog;
            if (dialog == null || !dialog.isShowing()) {
                if (!isFinishing()) {
                    // Inside a parent activity the dialog is owned by the parent. It is never
                    // created once this activity is finishing.
                    this.optionDialog = new MenuDialog(getParent() != null ? getParent() : this, R.style.MainTheme_Dialog, tag, message, menuListener);
                    this.optionDialog.setCancelable(true);
                    this.optionDialog.setCanceledOnTouchOutside(true);
                    this.optionDialog.show();
                    int[] screenSize = BitmapUtils.getScreenSize(this);
                    Window window = this.optionDialog.getWindow();
                    WindowManager.LayoutParams windowLayoutParams = window.getAttributes();
                    // Full screen width, with the window placed by gravity value 81, which differs
                    // from the 17 used by the centred dialogs.
                    windowLayoutParams.width = screenSize[0];
                    window.setAttributes(windowLayoutParams);
                    window.setGravity(81);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showAlertDialog(String title, String message, int imgResId) {
        try {
            Dialog dialog = this.alertDialog;
            if ((dialog == null || !dialog.isShowing()) && !isFinishing()) {
                this.alertDialog = new MessageDialog(getParent() == null ? this : getParent(), R.style.MainTheme_Dialog, title, message, imgResId);
                this.alertDialog.setCancelable(true);
                this.alertDialog.show();
                int[] windowSize = BitmapUtils.getScreenSize(this);
                Window window = this.alertDialog.getWindow();
                WindowManager.LayoutParams attributes = window.getAttributes();
                // The window width is set after show(), at the screen width minus 10 pixels.
                attributes.width = windowSize[0] - 10;
                window.setAttributes(attributes);
                window.setGravity(17);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showAlertDialogWithAction(String title, String message, int imgResId, MessageDialog.MessageListener listener) {
        try {
            Dialog dialog = this.alertDialog;
            if (dialog == null || !dialog.isShowing()) {
                if (!isFinishing()) {
                    this.alertDialog = new MessageDialog(getParent() != null ? getParent() : this, R.style.MainTheme_Dialog, title, message, imgResId, listener);
                    // Back press and outside taps are both blocked, so the only way out is through
                    // the listener.
                    this.alertDialog.setCancelable(false);
                    this.alertDialog.setCanceledOnTouchOutside(false);
                    this.alertDialog.show();
                    int[] windowSize = BitmapUtils.getScreenSize(this);
                    Window window = this.alertDialog.getWindow();
                    WindowManager.LayoutParams attributes = window.getAttributes();
                    attributes.width = windowSize[0] - 10;
                    window.setAttributes(attributes);
                    window.setGravity(17);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The first string goes to the dialog constructor's first text parameter, and callers pass
     * their title there. The listener receives the tag as its id.
     */
    public void showConfirmDialog(String message, String title, String cancelTitle, String okTitle, int imgResId, TwoButtonMessageDialog.TwoButtonListener listener, int tag) {
        try {
            Dialog dialog = this.confirmDialog;
            if (dialog == null || !dialog.isShowing()) {
                if (!isFinishing()) {
                    this.confirmDialog = new TwoButtonMessageDialog(getParent() != null ? getParent() : this, R.style.MainTheme_Dialog, message, title, cancelTitle, okTitle, imgResId, listener, tag);
                    this.confirmDialog.setCanceledOnTouchOutside(true);
                    this.confirmDialog.setCancelable(true);
                    this.confirmDialog.show();
                    int[] windowSize = BitmapUtils.getScreenSize(this);
                    Window window = this.confirmDialog.getWindow();
                    WindowManager.LayoutParams attributes = window.getAttributes();
                    attributes.width = windowSize[0] - 10;
                    window.setAttributes(attributes);
                    window.setGravity(17);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showChoiceDialog(int tag, String title, String hint, String midTitle, String positiveTitle, EditMessageDialog.EditMessageListener listener) {
        try {
            Dialog dialog = this.choiceDialog;
            if (dialog == null || !dialog.isShowing()) {
                if (!isFinishing()) {
                    this.choiceDialog = new EditMessageDialog(tag, getParent() != null ? getParent() : this, R.style.MainTheme_Dialog, title, hint, midTitle, positiveTitle, listener);
                    this.choiceDialog.show();
                    int[] windowSize = BitmapUtils.getScreenSize(this);
                    Window window = this.choiceDialog.getWindow();
                    WindowManager.LayoutParams attributes = window.getAttributes();
                    attributes.width = windowSize[0] - 10;
                    window.setAttributes(attributes);
                    window.setGravity(17);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showProgressDialog() {
        // Any previous progress dialog is cleared first, so at most one is tracked at a time.
        dismissProgressDialog();
        this.progressDialog = new ProgressDialog(this);
        this.progressDialog.show();
    }

    public void loadInterstitialAd() {
        // Skips the load when the main activity already holds a loaded ad. The ready flag lives on
        // the main activity, so it is shared by every screen.
        if (this.app.getMainActivity().ready) {
            return;
        }
        String id = this.app.getString2("para125", "");
        // An empty para125 ad unit ID means no ad object is created and nothing loads.
        if (!TextUtils.isEmpty(id)) {
            interstitialAd = new MaxInterstitialAd(id, this);
            interstitialAd.setListener(new MaxAdListener() {
                @Override
                public void onAdLoaded(MaxAd maxAd) {
                    BaseActivity.this.app.getMainActivity().ready = true;
                }

                @Override
                public void onAdDisplayed(MaxAd maxAd) {
                }

                @Override
                public void onAdDisplayFailed(MaxAd fullscreenAdAd, MaxError error) {
                    // On a display failure or after the ad is closed, ready is cleared and a new
                    // load starts right away, so an ad is usually waiting.
                    BaseActivity.this.app.getMainActivity().ready = false;
                    BaseActivity.interstitialAd.loadAd();
                }

                @Override
                public void onAdClicked(MaxAd fullscreenAdAd) {
                }

                @Override
                public void onAdHidden(MaxAd fullscreenAdAd) {
                    BaseActivity.this.app.getMainActivity().ready = false;
                    BaseActivity.interstitialAd.loadAd();
                }

                @Override
                public void onAdLoadFailed(String unitId, MaxError error) {
                    BaseActivity.this.app.getMainActivity().ready = false;
                    // A failed load is retried after 3000 ms on a Handler bound to the calling
                    // thread's Looper. The retry keeps going with each failure, since every
                    // failure schedules another load.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            BaseActivity.interstitialAd.loadAd();
                        }
                    }, 3000);
                }
            });
            interstitialAd.loadAd();
        }
    }

    public void requestMediaPermissions() {
        if (Build.VERSION.SDK_INT >= 23) {
            // A null list means nothing is missing, so no request is made. Runtime permission
            // requests exist only from API 23.
            ArrayList<String> permissionsNeeded = FileManager.getMissingNotificationPermissions(this);
            if (permissionsNeeded != null) {
                try {
                    requestPermissions((String[]) permissionsNeeded.toArray(new String[0]), RequestCodes.REQUEST_PERMISSIONS);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void requestStoragePermissions() {
        // Results come back in onRequestPermissionsResult under REQUEST_STORAGE_PERMISSIONS.
        ArrayList<String> permissionsNeeded = FileManager.getMissingStoragePermissions(this);
        if (permissionsNeeded != null) {
            try {
                requestPermissions((String[]) permissionsNeeded.toArray(new String[0]), RequestCodes.REQUEST_STORAGE_PERMISSIONS);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The shared banner is detached from this screen's container on pause, so onResume in the
        // next screen can attach it.
        if (!(this.app.getMainActivity() == null || MainActivity.bannerAdView == null || this.adContainer == null)) {
            this.adContainer.removeAllViews();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only storage requests are handled, and each permission is checked on its own: -1 is the
        // platform's denied value and 0 its granted value.
        if (requestCode == RequestCodes.REQUEST_STORAGE_PERMISSIONS) {
            int length = permissions.length;
            for (int i = 0; i < length; i++) {
                String permission = permissions[i];
                int result = grantResults[i];
                if (result == -1) {
                    boolean isRationale = shouldShowRequestPermissionRationale(permission);
                    boolean isStorageRelated = false;
                    if ("android.permission.READ_EXTERNAL_STORAGE".equals(permission) || "android.permission.WRITE_EXTERNAL_STORAGE".equals(permission) || "android.permission.READ_MEDIA_VIDEO".equals(permission) || "android.permission.READ_MEDIA_AUDIO".equals(permission) || "android.permission.READ_MEDIA_IMAGES".equals(permission)) {
                        isStorageRelated = true;
                    }
                    // A denial with no rationale to show typically means the user chose not to be
                    // asked again, so the dialog offers the app settings page instead of a retry.
                    if (!isRationale) {
                        String msg = "";
                        if (isStorageRelated) {
                            msg = getString(R.string.string_permission_disabled_storage);
                        }
                        if (!TextUtils.isEmpty(msg)) {
                            // For a non-storage permission the message stays empty and no dialog
                            // is shown. Since showConfirmDialog skips while one is open, several
                            // denials produce just one dialog.
                            showConfirmDialog(getString(R.string.label_permission_denied), msg, getString(R.string.string_cancel), getString(R.string.string_ok), R.drawable.alert_warning, new TwoButtonMessageDialog.TwoButtonListener() {
                                @Override
                                public void onPositive(int id) {
                                    dismissConfirmDialog();
                                }

                                @Override
                                public void onNegative(int id) {
                                    dismissConfirmDialog();
                                    Intent appSettingIntent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                                    appSettingIntent.setData(Uri.fromParts("package", BaseActivity.this.getPackageName(), null));
                                    BaseActivity.this.startActivityForResult(appSettingIntent, 13213);
                                }
                            }, -1);
                        }
                    } else if (isStorageRelated) {
                        showConfirmDialog(getString(R.string.label_permission_denied), getString(R.string.string_permission_denied_storage), getString(R.string.label_permission_sure), getString(R.string.label_permission_retry), R.drawable.alert_warning, new TwoButtonMessageDialog.TwoButtonListener() {
                            @Override
                            public void onPositive(int id) {
                                dismissConfirmDialog();
                            }

                            @Override
                            public void onNegative(int id) {
                                // The retry asks again only if some storage permission is still
                                // missing.
                                dismissConfirmDialog();
                                if (Build.VERSION.SDK_INT >= 23) {
                                    if (FileManager.getMissingStoragePermissions(BaseActivity.this.appContext) != null) {
                                        BaseActivity.this.requestStoragePermissions();
                                    }
                                }
                            }
                        }, -1);
                    }
                } else if (result == 0) {
                    // The broadcast is sent once for each granted permission, so one request can
                    // send it more than once.
                    sendBroadcast(new Intent("quadedex.apps.movieshareplus.storage.permission.granted"));
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistering a receiver that is not registered throws, and this catch ignores that so
        // super.onDestroy always runs.
        try {
            if (this.notificationReceiver != null) {
                unregisterReceiver(this.notificationReceiver);
            }
            if (this.secondaryReceiver != null) {
                unregisterReceiver(this.secondaryReceiver);
            }
        } catch (Exception e) {
        }
        super.onDestroy();
    }

    @Override
    public void setContentView(int layoutResId) {
        super.setContentView(layoutResId);
        initToolbar();
        // This overload sets rootView from R.id.root_layout but does not look up adContainer, so
        // the banner steps in onPause and onResume skip while it is null.
        this.rootView = findViewById(R.id.root_layout);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        initToolbar();
        this.rootView = view;
        // The container comes from R.id.r_layout_ad_container inside the given view.
        this.adContainer = (RelativeLayout) findViewById(R.id.r_layout_ad_container);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Records this screen as the current one each time it comes to the front.
        this.app.setCurrentActivity(this);
        // A view can have only one parent, so the shared banner is added only while it is
        // detached. If another container still holds it, this screen shows no banner.
        if (!(this.app.getMainActivity() == null || MainActivity.bannerAdView == null || this.adContainer == null || MainActivity.bannerAdView.getParent() != null)) {
            this.adContainer.addView(MainActivity.bannerAdView);
        }
    }
}
