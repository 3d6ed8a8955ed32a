/*
 * Checks the screens reached from outside the main flow: server pages opened from Settings rows,
 * the shop's purchase path, the advertising page, and pushes received while running, tapped in a
 * notification or arriving with the app closed, plus the movieshare link. Every WebView here is
 * backed by PostingWebView, which records the URL handed to postUrl, so tests assert which page a
 * screen asked for. Screens are found through the intents the app starts and then built with
 * Robolectric. The server fixture from SettingsBase supplies the page URLs and logs the actions
 * the app sends.
 */
package quadedex.apps.movieshareplus.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import app.media.PrefUtils;
import quadedex.apps.movieshareplus.R;
import quadedex.apps.movieshareplus.activity.MainActivity;
import quadedex.apps.movieshareplus.activity.extra.AdvertisingActivity;
import quadedex.apps.movieshareplus.activity.extra.NotificationActivity;
import quadedex.apps.movieshareplus.activity.extra.PushActivity;
import quadedex.apps.movieshareplus.activity.extra.SchemeActivity;
import quadedex.apps.movieshareplus.activity.extra.WebViewActivity;
import quadedex.apps.movieshareplus.service.FCMMessagingService;

/**
 * Applies the shadow to every test in the class, so each WebView created here is backed by
 * PostingWebView.
 */
@Config(shadows = PagesAndPushTest.PostingWebView.class)
public class PagesAndPushTest extends SettingsBase {
    /** Robolectric's web view keeps no posted page: this one records it, as a browser would load it. */
    @Implements(WebView.class)
    public static class PostingWebView extends ShadowWebView {
        /**
         * Only the last URL is kept; null means postUrl was never called.
         */
        String posted;

        @Implementation
        protected void postUrl(String url, byte[] data) {
            // The body bytes are dropped, since only the target URL is asserted.
            posted = url;
        }
    }

    private static WebView webView(Activity screen) {
        // Runs 200 ms of main-looper time first, so work the screen posts within that time has run
        // before the view is looked up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        return screen.findViewById(R.id.wv_loading);
    }

    private static String posted(WebView view) {
        // The cast holds because the class's Config makes PostingWebView the shadow of every
        // WebView.
        return ((PostingWebView) Shadow.extract(view)).posted;
    }

    @Test
    public void serverPagesOpenWithTheirUrlsFromTheSettings() {
        // Serves para24 as a one-entry list whose second field is the club page URL; the
        // r_layout_extra1 row is expected to open it.
        server.para("para24", "[[\"Club\",\"" + server.url() + "/page/club\",\"\"]]");
        openSettings();
        // Each row id maps to the page path it must post; HashMap gives no fixed order, so every
        // row is opened on its own.
        Map<Integer, String> rows = new HashMap<>();
        rows.put(R.id.r_layout_help, "help");
        rows.put(R.id.r_layout_enquiry_history, "enquiry");
        rows.put(R.id.r_layout_term_of_use, "terms");
        rows.put(R.id.r_layout_faq, "faq");
        rows.put(R.id.r_layout_copy_code, "copy-code");
        rows.put(R.id.r_layout_past_code, "paste-code");
        rows.put(R.id.r_layout_sync_web, "sync");
        rows.put(R.id.r_layout_exit, "exit");
        rows.put(R.id.r_layout_extra1, "club");
        for (Map.Entry<Integer, String> row : rows.entrySet()) {
            Activity page = started(row.getKey(), WebViewActivity.class);
            // The page name doubles as the failure message, naming the row that went wrong.
            assertEquals(row.getValue(), server.url() + "/page/" + row.getValue(), posted(webView(page)));
        }
    }

    @Test
    public void shopLinksStartAPurchaseThatGrantsNoKey() {
        openSettings();
        String hid = app.getSessionId();
        // The key count before the purchase, compared at the end to show none was granted.
        int keys = server.keys(hid);
        Activity shop = started(R.id.r_layout_bottom_key, WebViewActivity.class);
        WebView view = webView(shop);
        assertEquals(server.url() + "/page/shop", posted(view));
        // Hands the MENU_URL_0 link to the page's WebViewClient as the page would, and expects the
        // app to take over that load.
        assertTrue(((ShadowWebView) Shadow.extract(view)).getWebViewClient()
                .shouldOverrideUrlLoading(view, config.RequestCodes.MENU_URL_0));
        idle();
        // Play Billing finds no Play service here: the shop says the store is not reachable
        assertEquals(shop.getString(R.string.string_err_service_disconnected), dialogMessage());
        // Six seconds of looper time let any delayed follow-up run before the server's action log
        // is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertFalse(server.actions().contains("BUY_KEY_RESULT_V2"));
        assertEquals(keys, server.keys(hid));
    }

    @Test
    public void theAdvertisingPageShowsTheServersAd() {
        startMain();
        // The main screen holds the ad WebView itself; the test waits until it exists.
        waitFor("ad page posted", () -> main.getWebView() != null);
        // Eleven seconds of looper time pass before an AdvertisingActivity intent is looked for.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        Activity ad = Robolectric.buildActivity(AdvertisingActivity.class, started(AdvertisingActivity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(server.url() + "/page/ad?standin_ad", posted(main.getWebView()));
        // The ad screen adopts the main screen's WebView: its parent is the first child of the
        // content view.
        assertEquals(((ViewGroup) ad.findViewById(android.R.id.content)).getChildAt(0), main.getWebView().getParent());
    }

    private static RemoteMessage push(String type, String url, String password) {
        Map<String, String> data = new HashMap<>();
        data.put("type", type);
        data.put("url", url);
        data.put("password", password);
        // Title and body are fixed; the data map carries the type, url and password the service
        // reads.
        return new RemoteMessage(data, new RemoteMessage.Notification("MovieShare", "Hello"));
    }

    @Test
    public void aPushOpensTheScreenItsTypeNames() {
        startMain();
        // Clears intents from launch so the NotificationActivity found below comes from the push.
        drainStarted();
        String page = server.url() + "/page/notice";
        FCMMessagingService fcm = Robolectric.buildService(FCMMessagingService.class).create().get();
        // Type 400 with an empty password; the service is expected to start NotificationActivity
        // with this URL.
        fcm.onMessageReceived(push("400", page, ""));
        idle();
        Intent notice = started(NotificationActivity.class);
        assertEquals(page, posted(webView(Robolectric.buildActivity(NotificationActivity.class, notice).setup().get())));
    }

    @Test
    public void tappingAPushNotificationOpensItsPageOnceRegistered() {
        String page = server.url() + "/page/notice";
        // the notification Firebase posts for a push carries its data and this click action
        Intent tap = new Intent("MSP_OPEN_NOTIFICATION_INTENT").setPackage(app.getPackageName())
                .putExtra("type", "400").putExtra("url", page).putExtra("key", "0").putExtra("external", "0");
        // Resolving the click action through the package manager shows that MainActivity declares
        // a filter for it.
        android.content.pm.ResolveInfo target = app.getPackageManager().resolveActivity(tap, 0);
        assertEquals(MainActivity.class.getName(), target.activityInfo.name);
        PrefUtils.putBoolean(app, "share_pref", "key_user_agreement", true);
        main = Robolectric.buildActivity(MainActivity.class, tap.setClassName(app, target.activityInfo.name)).setup().get();
        // The notice opens only once the session id is set, so the test waits for registration
        // before looking.
        waitFor("registration", () -> !app.getSessionId().isEmpty());
        assertEquals(page, started(NotificationActivity.class).getStringExtra("web_view_url"));
    }

    @Test
    public void withTheAppClosedAPushShowsItsPopupWhichLeadsToTheScreen() {
        FCMMessagingService fcm = Robolectric.buildService(FCMMessagingService.class).create().get();
        // Type 600 with the url field holding a pack hid and a password; no MainActivity is
        // running yet.
        fcm.onMessageReceived(push("600", "PACKHID", "K7QX2"));
        Activity popup = Robolectric.buildActivity(PushActivity.class, started(PushActivity.class)).setup().get();
        assertEquals("Hello", ((android.widget.TextView) popup.findViewById(R.id.tv_message)).getText().toString());
        popup.findViewById(R.id.tv_ok).performClick();
        idle();
        // The popup's OK starts MainActivity, and building that screen is what passes the push on
        // to FollowSearchActivity.
        Intent toMain = started(MainActivity.class);
        Robolectric.buildActivity(MainActivity.class, toMain).setup();
        Intent follow = started(quadedex.apps.movieshareplus.activity.upload.FollowSearchActivity.class);
        // The password extra comes from the push's password field, and password_hid from its url
        // field.
        assertEquals("K7QX2", follow.getStringExtra("password"));
        assertEquals("PACKHID", follow.getStringExtra("password_hid"));
    }

    @Test
    public void aMovieshareLinkOpensTheAppWithThePasswordFilledIn() {
        // The pw query parameter carries the password.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("movieshare://share?pw=K7QX2"));
        Activity scheme = Robolectric.buildActivity(SchemeActivity.class, link).setup().get();
        // SchemeActivity finishes at once and starts MainActivity, which the next line builds.
        assertTrue(scheme.isFinishing());
        main = Robolectric.buildActivity(MainActivity.class, started(MainActivity.class)).setup().get();
        idle();
        // et_sharename exists only once the first page is shown.
        waitFor("first page", () -> main.findViewById(R.id.et_sharename) != null);
        assertEquals("K7QX2", ((EditText) main.findViewById(R.id.et_sharename)).getText().toString());
    }
}
