/*
 * Hosts one of several pages in a WebView, chosen by the web_view_type extra, and turns special
 * links on those pages into app actions. onCreate runs setupView, which sets up the toolbar,
 * registers a broadcast receiver for the type, clears cookies, shows the loading panel, schedules
 * postRequest 100 ms later, and picks the title and URL. postRequest installs LinkWebViewClient
 * and POSTs the session ID, region and version name as a Base64 body. Broadcasts and the refresh
 * menu item repeat that request. The premium flag set for type 1 is cleared on back and on
 * destroy.
 */
package quadedex.apps.movieshareplus.activity.extra;

import app.binding.WebviewBinding;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

import app.api.ParamBuilder;

import app.media.BitmapUtils;
import app.media.FileManager;
import app.media.NetworkUtils;
import app.media.NotificationPermissionChecker;

import common.Base64Util;

import app.listener.ErrorListener;

import config.RequestCodes;

import quadedex.apps.movieshareplus.R;
import quadedex.apps.movieshareplus.activity.MainActivity;
import quadedex.apps.movieshareplus.activity.BaseActivity;

public class WebViewActivity extends BaseActivity implements ErrorListener {
    @SuppressLint("HandlerLeak")
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Runs when the delayed message from setupView arrives.
            postRequest();
        }
    };
    /**
     * Defaults to 0, the help page, when the extra is missing.
     */
    private int type = 0;
    private String url = "";
    private WebviewBinding binding;

    @SuppressLint("ClickableViewAccessibility")
    private void setupView() {
        // type has to be read before registerNotificationReceiver, because the receiver's filter
        // depends on it.
        type = getIntent().getIntExtra("web_view_type", 0);

        setupToolbar();

        registerNotificationReceiver();

        CookieManager.getInstance().removeAllCookies(null);
        CookieManager.getInstance().flush();

        binding.rLayoutLoadingPanelWaiting.setVisibility(View.VISIBLE);

        // The switch below sets url before this message runs postRequest. Both happen on the same
        // thread, and the delay is 100 ms.
        handler.sendEmptyMessageDelayed(-1, 100);

        binding.wvLoading.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                // The panel is hidden at 75 percent progress rather than when loading finishes.
                if (progress >= 75) {
                    binding.rLayoutLoadingPanelWaiting.setVisibility(View.INVISIBLE);
                }
            }
        });

        binding.wvLoading.requestFocus(View.FOCUS_DOWN);
        // onTouch returns false, so the WebView still handles every touch after focus is restored.
        binding.wvLoading.setOnTouchListener(WebViewActivity::onTouch);

        final String webViewContent = getIntent().getStringExtra("web_view_content");
        final String webViewTitle = getIntent().getStringExtra("web_view_title");

        // Type 7, and any value not listed here, leaves url empty and the title unset.
        switch (type) {
            case 0:
                toolbarTitle.setText(getString(R.string.string_help));
                url = app.getString2("para22", "");
                break;
            case 1:
                // Without a main activity, type 1 also leaves url empty and the title unset.
                if (app.getMainActivity() != null) {
                    toolbarTitle.setText(getString(R.string.string_enquiry_history));
                    url = app.getString2("para20", "");
                    app.setRewardStatus("0");
                    // Badge slot 3 gets -1 when the device is offline or notification permission
                    // is granted, and 1 only when it is online without permission.
                    if (NetworkUtils.isConnected()) {
                        if (NotificationPermissionChecker.isGranted()) {
                            app.getMainActivity().updateBadge(3, -1);
                        } else {
                            app.getMainActivity().updateBadge(3, 1);
                        }
                    } else {
                        app.getMainActivity().updateBadge(3, -1);
                    }
                    app.setPremium(true);
                }
                break;
            case 2:
                toolbarTitle.setText(getString(R.string.string_movieshare));
                url = app.getString2("para19", "");
                // Type 2 also attaches this activity to app's manager, which also handles the
                // purchase links in LinkWebViewClient.
                app.getManager().attach(this, this);
                break;
            case 3:
                toolbarTitle.setText(getString(R.string.string_user_agreement));
                // Only type 3 has a fallback URL from a resource for when para21 is missing.
                url = app.getString2("para21", getString(R.string.url_user_agreement));
                break;
            case 4:
                toolbarTitle.setText(getString(R.string.string_faq));
                url = app.getString2("para23", "");
                break;
            case 5:
                toolbarTitle.setText(getString(R.string.string_campaign));
                url = app.getString2("para42", "");
                // The stored para42 value is cleared once read, so opening the campaign page again
                // gives an empty url until it is set again.
                app.putString("para42", "");
                break;
            case 6:
                toolbarTitle.setText(webViewTitle);
                // Type 6 takes both the URL and the title straight from intent extras.
                url = webViewContent;
                break;
            case 8:
                toolbarTitle.setText(getString(R.string.string_copy_code));
                url = app.getString2("para26", "");
                break;
            case 9:
                toolbarTitle.setText(getString(R.string.string_paste_code));
                url = app.getString2("para27", "");
                break;
            case 10:
                toolbarTitle.setText(getString(R.string.string_sync_with_web));
                url = app.getString2("para36", "");
                break;
            case 11:
                toolbarTitle.setText(getString(R.string.string_exit));
                url = app.getString2("para144", "");
                break;
        }
    }

    private static boolean onTouch(View view, MotionEvent event) {
        final int action = event.getAction();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_UP:
                // Focus is requested again on press and on release, but only when it has been
                // lost.
                if (!view.hasFocus()) {
                    view.requestFocus();
                }
                break;
            default:
                break;
        }
        return false;
    }

    private void onBackClicked(View view) {
        finish();
    }

    private void returnToMain() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        // Starts MainActivity as a launcher start, then closes this page.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }

    private void registerNotificationReceiver() {
        // Both actions trigger the same new POST to the current url.
        secondaryReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent == null) {
                    return;
                }

                if (intent.getAction() == null) {
                    return;
                }

                if (intent.getAction().equals("quadedex.apps.movieshareplus.refresh.qa.view")) {
                    postRequest();
                } else if (intent.getAction().equals("quadedex.apps.movieshareplus.did.change.key.point")) {
                    postRequest();
                }
            }
        };

        final IntentFilter filter = new IntentFilter();

        // Only types 1 and 2 add an action. For every other type the filter is empty, so the
        // receiver gets nothing.
        if (type == 1) {
            filter.addAction("quadedex.apps.movieshareplus.refresh.qa.view");
        } else if (type == 2) {
            filter.addAction("quadedex.apps.movieshareplus.did.change.key.point");
        }

        // From Android 13, receivers for broadcasts that are not system broadcasts must declare
        // whether they are exported. RECEIVER_EXPORTED lets broadcasts sent by other apps reach
        // this one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(secondaryReceiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            registerReceiver(secondaryReceiver, filter);
        }
    }

    public void setupToolbar() {
        toolbar.setNavigationIcon(R.drawable.ic_toolbar_back);
        toolbar.setNavigationOnClickListener(this::onBackClicked);
    }

    /**
     * Called by the handler, the receiver and the refresh menu item. Each call resets the client
     * and sends the request again.
     */
    public void postRequest() {
        binding.wvLoading.setWebViewClient(new LinkWebViewClient());

        final WebSettings settings = binding.wvLoading.getSettings();

        if (settings != null) {
            settings.setJavaScriptEnabled(true);
        }

        binding.wvLoading.resumeTimers();

        // The shared ParamBuilder is cleared so that values from an earlier request are not sent.
        ParamBuilder.getInstance().clear();
        ParamBuilder.getInstance().add("para1", app.getSessionId());
        ParamBuilder.getInstance().add("para2", app.getRegion());
        ParamBuilder.getInstance().add("version", app.getVersionName());

        try {
            // The body is built as "param=" plus the URL-encoded parameters, then encoded with
            // Base64Util. Exceptions are swallowed, so a failure simply posts nothing.
            String param = "param=" + URLEncoder.encode(ParamBuilder.getInstance().build(), "UTF-8");
            binding.wvLoading.postUrl(url, Base64Util.encode(param, "BASE64"));
        } catch (Exception e) {
        }
    }

    @Override
    public void showError(final String message) {
        showAlertDialog(getString(R.string.string_notification), message,
                R.drawable.alert_notice);
    }

    public class LinkWebViewClient extends WebViewClient {
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Hides the spinner on a load error so it does not stay over an error page.
            binding.rLayoutLoadingPanelWaiting.setVisibility(View.INVISIBLE);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Every certificate error cancels the load, whatever kind of error it is.
            handler.cancel();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // The branches are tested in order and the first match wins, so the prefix checks come
            // before the external and purchase checks. Taking the substring from the prefix length
            // assumes the prefix starts the URL.
            if (url.contains(RequestCodes.AMAZON_PREFIX)) {
                FileManager.getInstance(appContext).copyToClipboard("Amazon Card", url.substring(RequestCodes.AMAZON_PREFIX.length()));
                BitmapUtils.showSnackbar(appContext, getString(R.string.string_message_amazon_code_copy), -1, rootView);

                return true;
            } else if (url.contains(RequestCodes.TRANSFER_PREFIX)) {
                FileManager.getInstance(appContext).copyToClipboard("Transfer ID", url.substring(RequestCodes.TRANSFER_PREFIX.length()));
                BitmapUtils.showSnackbar(appContext, getString(R.string.string_message_copy_transfer_id), -1, rootView);

                return true;
            } else if (url.contains(RequestCodes.DECODE_PREFIX)) {
                // The text after the prefix is URL-decoded. If decoding fails, the raw text is
                // kept. It is then copied, stored as the link password, and the app returns to
                // MainActivity.
                String password = url.substring(RequestCodes.DECODE_PREFIX.length());
                try {
                    password = URLDecoder.decode(password, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                copyPassword(password);
                app.setLinkPassword(password);
                returnToMain();

                return true;
            } else if (url.contains("target=_external")) {
                BitmapUtils.openExternalLink(appContext, url);

                return true;
            } else if (url.equals(RequestCodes.MENU_URL_0)) {
                app.getManager().purchaseProduct((Activity) appContext, 0, "");

                return true;
            } else if (url.equals(RequestCodes.MENU_URL_1)) {
                app.getManager().purchaseProduct((Activity) appContext, 1, "");

                return true;
            } else if (url.equals(RequestCodes.MENU_URL_2)) {
                app.getManager().purchaseProduct((Activity) appContext, 2, "");

                return true;
            } else if (url.equals(RequestCodes.MENU_URL_3)) {
                app.getManager().purchaseProduct((Activity) appContext, 3, "");

                return true;
            } else if (url.equals(RequestCodes.MENU_URL_4)) {
                app.getManager().purchaseProduct((Activity) appContext, 4, "");

                return true;
            } else if (url.equals(RequestCodes.MENU_URL_5)) {
                app.getManager().purchaseProduct((Activity) appContext, 5, "");

                return true;
            } else if (url.contains(RequestCodes.MENU_URL_0 + "/")) {
                int idx = url.indexOf(RequestCodes.MENU_URL_0 + "/");

                String filmKey = url.substring(idx + (RequestCodes.MENU_URL_0 + "/").length());

                app.getManager().purchaseProduct((Activity) appContext, 0, filmKey);

                return true;
            } else if (url.contains(RequestCodes.MENU_URL_1 + "/")) {
                int idx = url.indexOf(RequestCodes.MENU_URL_1 + "/");

                String filmKey = url.substring(idx + (RequestCodes.MENU_URL_1 + "/").length());

                app.getManager().purchaseProduct((Activity) appContext, 1, filmKey);

                return true;
            } else if (url.contains(RequestCodes.MENU_URL_2 + "/")) {
                int idx = url.indexOf(RequestCodes.MENU_URL_2 + "/");

                String filmKey = url.substring(idx + (RequestCodes.MENU_URL_2 + "/").length());

                app.getManager().purchaseProduct((Activity) appContext, 2, filmKey);

                return true;
            } else if (url.contains(RequestCodes.MENU_URL_3 + "/")) {
                int idx = url.indexOf(RequestCodes.MENU_URL_3 + "/");

                String filmKey = url.substring(idx + (RequestCodes.MENU_URL_3 + "/").length());

                app.getManager().purchaseProduct((Activity) appContext, 3, filmKey);

                return true;
            } else if (url.contains(RequestCodes.MENU_URL_4 + "/")) {
                int idx = url.indexOf(RequestCodes.MENU_URL_4 + "/");

                String filmKey = url.substring(idx + (RequestCodes.MENU_URL_4 + "/").length());

                app.getManager().purchaseProduct((Activity) appContext, 4, filmKey);

                return true;
            } else if (url.contains(RequestCodes.MENU_URL_5 + "/")) {
                int idx = url.indexOf(RequestCodes.MENU_URL_5 + "/");

                String filmKey = url.substring(idx + (RequestCodes.MENU_URL_5 + "/").length());

                app.getManager().purchaseProduct((Activity) appContext, 5, filmKey);

                return true;
            } else {
                return super.shouldOverrideUrlLoading(view, url);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = WebviewBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        setupView();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.refresh_menu, menu);

        MenuItem refreshMenuItem = menu.findItem(R.id.refresh_action);

        // Refresh is shown only for types 1 and 2, the same types whose receiver has an action.
        refreshMenuItem.setVisible(type == 1 || type == 2);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        app.setPremium(false);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            app.setPremium(false);

            // For type 2, back is passed to the default handling instead of finishing here. The
            // premium flag is cleared for every type.
            if (type != 2) {
                finish();

                return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.refresh_action) {
            // Refresh sends the same POST again. The event still goes on to the superclass.
            postRequest();
        }
        return super.onOptionsItemSelected(item);
    }
}
