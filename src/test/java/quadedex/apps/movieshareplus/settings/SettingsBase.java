/*
 * Shared setup for the Settings tests: resets the FileManager singleton before each test, starts
 * MainActivity through the registration in ServerTestBase, and opens the Settings tab. The main
 * activity, its controller and the fragment are kept in fields for the tests. Launched screens are
 * seen through the intents Robolectric records, which nextStarted consumes one at a time.
 * started(rowId, type) drains old intents, clicks and builds the next one, while started(type)
 * scans them all for the last match. secondDevice talks to the same server over plain HTTP as
 * another registered device.
 */
package quadedex.apps.movieshareplus.settings;

import static org.robolectric.Shadows.shadowOf;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import app.media.FileManager;
import app.media.PrefUtils;
import app.settings.SettingFragment;
import quadedex.apps.movieshareplus.R;
import quadedex.apps.movieshareplus.ServerTestBase;
import quadedex.apps.movieshareplus.activity.MainActivity;
import quadedex.apps.movieshareplus.application.MovieShareApplication;

/** Starts the app (it registers with the stand-in server) and opens the Settings tab. */
abstract class SettingsBase extends ServerTestBase {
    protected ActivityController<MainActivity> mainScreen;
    protected MainActivity main;
    protected SettingFragment settings;
    protected MovieShareApplication app;

    /** Each test is a new process: the file helper must not keep an earlier test's context. */
    @Before
    public void freshProcess() throws Exception {
        // The field is reached by reflection and set to null, so the next getInstance builds a
        // helper for this test's application.
        Field files = FileManager.class.getDeclaredField("instance");
        files.setAccessible(true);
        files.set(null, null);
        app = MovieShareApplication.getInstance();
    }

    protected MainActivity startMain() {
        // Stored before the activity starts, so the agreement is already accepted when
        // MainActivity reads it.
        PrefUtils.putBoolean(app, "share_pref", "key_user_agreement", true);
        mainScreen = startAndRegister();
        main = mainScreen.get();
        return main;
    }

    protected SettingFragment openSettings() {
        // Starts the app only if no test has done so, so a test can call startMain first and reuse
        // that screen.
        if (main == null) {
            startMain();
        }
        main.findViewById(R.id.nav_menu_setting).performClick();
        // The tab switch is not immediate, so this polls until a SettingFragment has a view; the
        // lookup below takes the first such fragment.
        waitFor("settings tab", () -> main.getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof SettingFragment && f.getView() != null));
        settings = (SettingFragment) main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof SettingFragment).findFirst().get();
        idle();
        return settings;
    }

    /** The user comes back to the app from another screen. */
    protected void backToMain() {
        // Replays the lifecycle of returning from another activity, so state refreshed on restart
        // or resume shows changes made elsewhere.
        mainScreen.pause().stop().restart().start().resume();
        idle();
    }

    protected void click(int id) {
        settings.getView().findViewById(id).performClick();
        idle();
    }

    /** Clicks a Settings row and builds the screen it starts. */
    protected Activity started(int rowId, Class<? extends Activity> type) {
        // Old intents are discarded first, so the one read after the click is the one it caused; a
        // click that starts nothing leaves null and getComponent throws.
        drainStarted();
        click(rowId);
        Intent intent = nextStarted();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // setup drives the activity through create, start and resume before it is returned.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    protected void drainStarted() {
        while (nextStarted() != null) {
            // earlier screens
        }
    }

    /** Registers another device with the stand-in server and posts one action as it. */
    protected String secondDevice(String action, String fields) throws Exception {
        // The reply is split on three tabs with limit -1 so empty trailing fields are kept; the
        // fourth field is the new device's hid.
        String[] reply = post("ACT=NEW_USER&uid=other-device&ver=" + app.getVersionName()).split("\t\t\t", -1);
        return post("ACT=" + action + "&hid=" + reply[3] + "&ver=" + app.getVersionName() + "&" + fields);
    }

    private String post(String param) throws Exception {
        HttpURLConnection http = (HttpURLConnection) new URL(server.url()).openConnection();
        http.setDoOutput(true);
        // The whole parameter string is URL-encoded into a single form field named param.
        http.getOutputStream().write(("param=" + URLEncoder.encode(param, "UTF-8")).getBytes(StandardCharsets.UTF_8));
        // Reading the response sends the request, and an error status makes it throw.
        try (InputStream in = http.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** The last screen of this type started since the previous look. */
    protected Intent started(Class<?> type) {
        Intent found = null;
        // Consumes every pending intent, so a later call sees only what starts after this one;
        // intents without a component are skipped.
        for (Intent i = nextStarted(); i != null; i = nextStarted()) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(type.getName())) {
                found = i;
            }
        }
        if (found == null) {
            throw new AssertionError(type.getSimpleName() + " not started");
        }
        return found;
    }

    /** The message of the dialog shown last. */
    protected static String dialogMessage() {
        // Works only for dialogs whose layout holds tv_message.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_message)).getText().toString();
    }

    protected Intent nextStarted() {
        // Each call removes the intent it returns, giving null once none remain.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
