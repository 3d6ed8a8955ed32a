/*
 * Drives MainActivity against the server from ServerTestBase to check the first start: the user
 * agreement, device registration and the settings fetch. It also covers the tabs, the guide
 * notice, update prompts, rewarded points, denial and the crash switch. Each test seeds the server
 * before start() builds the activity, then waits for server actions or for text in the latest
 * dialog. showing reads that dialog's TextViews through texts. controller keeps the last built
 * activity, so a test can tear it down or recreate it.
 */
package quadedex.apps.movieshareplus.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.api.ServerApi;
import app.settings.FirstPageFragment;
import app.settings.HistoryFragment;
import app.settings.SecondPageFragment;
import app.settings.SettingFragment;

import quadedex.apps.movieshareplus.R;
import quadedex.apps.movieshareplus.ServerTestBase;
import quadedex.apps.movieshareplus.activity.MainActivity;
import quadedex.apps.movieshareplus.application.MovieShareApplication;
import quadedex.apps.movieshareplus.customize.UserAgreementDialog;

public class StartTest extends ServerTestBase {
    /**
     * Replaced on every start(); the tests use it to pause, stop, destroy or recreate the current
     * activity.
     */
    private ActivityController<MainActivity> controller;

    private MainActivity start() {
        // setup() takes the activity through create, start and resume and makes it visible.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        return controller.get();
    }

    private MovieShareApplication app() {
        return MovieShareApplication.getInstance();
    }

    private void waitForRegistration() {
        waitFor("registration", () -> !app().getSessionId().isEmpty());
    }

    /** Waits while moving the clock on, for what the app posts with a delay. */
    private static void waitAdvancing(String what, long stepMs, java.util.function.BooleanSupplier condition) {
        // Each poll first moves the main-looper clock by stepMs, so delayed posts become due, and
        // only then tests the condition. With stepMs 10, ten polls advance 100 ms.
        waitFor(what, () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(stepMs));
            return condition.getAsBoolean();
        });
    }

    static List<String> texts(View view) {
        return texts(view, false);
    }

    /** The texts (or else hints) of the visible TextViews under a view (onScreen: only those in the window). */
    static List<String> texts(View view, boolean onScreen) {
        List<String> out = new ArrayList<>();
        // A view that is not VISIBLE is skipped together with its whole subtree. With onScreen, a
        // view whose global visible rect is empty is skipped as well.
        if (view.getVisibility() != View.VISIBLE || (onScreen && !view.getGlobalVisibleRect(new Rect()))) {
            return out;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // Empty text falls back to the hint, so empty input fields still report their prompt;
            // if both are empty, nothing is added.
            CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
            if (shown != null && shown.length() > 0) {
                out.add(shown.toString());
            }
        }
        // The walk is depth-first with parents before children, so the list follows the order of
        // the view tree.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i), onScreen));
            }
        }
        return out;
    }

    private static boolean showing(String text) {
        // Only the most recently created dialog is checked; an older dialog still showing under it
        // is not seen.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() && texts(dialog.getWindow().getDecorView()).contains(text);
    }

    private static boolean agreed(Context context) {
        // Reads the file and key the agreement writes; a missing key reads as not agreed.
        return context.getSharedPreferences("share_pref", Context.MODE_PRIVATE).getBoolean("key_user_agreement", false);
    }

    @Test
    public void agreementAcceptedOnlyAfterScrolling() {
        MainActivity activity = start();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof UserAgreementDialog);
        View accept = dialog.findViewById(R.id.tv_button2);
        assertFalse("accept waits for the page to be read", accept.isEnabled());
        // Scrolling the agreement view down to y 4000 is what enables the accept button.
        dialog.findViewById(R.id.wv_user_agreement).scrollTo(0, 4000);
        assertTrue(accept.isEnabled());
        accept.performClick();
        // idle runs the pending main-looper work, so the click's effects land before the checks.
        idle();
        assertFalse(dialog.isShowing());
        assertTrue(agreed(activity));
        assertFalse(activity.isFinishing());
        // once agreed, the next start shows no agreement
        controller.pause().stop().destroy();
        MainActivity again = start();
        // Passes when the latest dialog is of another kind or when the agreement dialog is no
        // longer showing.
        assertFalse(ShadowDialog.getLatestDialog() instanceof UserAgreementDialog
                && ShadowDialog.getLatestDialog().isShowing());
        assertFalse(again.isFinishing());
    }

    @Test
    public void agreementDeclinedClosesTheApp() {
        MainActivity activity = start();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.tv_button1).performClick();
        assertTrue(activity.isFinishing());
        assertFalse(agreed(activity));
    }

    @Test
    public void registersTheDeviceAndKeepsTheServerSettings() {
        // The values are seeded before start, so the first settings fetch returns them.
        server.para("para50", "42").para("para51", "from the server");
        MainActivity activity = start();
        waitForRegistration();
        waitFor("settings", () -> server.actions().contains("GET_PARA"));
        // The first request on record must be NEW_USER, so registration comes before every other
        // call.
        assertEquals("NEW_USER", server.actions().get(0));
        assertEquals(42, app().getInt("para50", 0));
        assertEquals("from the server", app().getString2("para51", ""));
        // a second registration is refused while the session is held
        assertEquals(-2, ServerApi.getInstance(app(), activity).registerNewUser());
        // the Settings tab fetches them again when it comes up
        server.para("para50", "43");
        activity.binding.bottomNavigation.setSelectedItemId(R.id.nav_menu_setting);
        // The stored value moves from 42 to 43 only after the settings are fetched and kept again.
        waitFor("new settings", () -> app().getInt("para50", 0) == 43);
    }

    @Test
    public void registersThePushToken() {
        start();
        waitForRegistration();
        // The token request is posted with a delay, so the clock moves in 10 ms steps while
        // polling.
        waitAdvancing("push token", 10, () -> server.actions().contains("REGIST_PUSH_TOKEN"));
    }

    @Test
    public void showsFourTabs() {
        MainActivity activity = start();
        idle();
        assertEquals(4, activity.binding.bottomNavigation.getMenu().size());
        assertEquals(4, activity.binding.viewPager.getAdapter().getItemCount());
        List<Class<?>> pages = new ArrayList<>();
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            pages.add(fragment.getClass());
        }
        // pages.toString() is the failure message, so a failing run lists the fragments that do
        // exist.
        assertTrue(pages.toString(), pages.containsAll(List.of(FirstPageFragment.class,
                SecondPageFragment.class, HistoryFragment.class, SettingFragment.class)));
        activity.binding.bottomNavigation.setSelectedItemId(R.id.nav_menu_setting);
        // The Settings item maps to page index 3, the last of four.
        assertEquals(3, activity.binding.viewPager.getCurrentItem());
    }

    @Test
    public void showsTheGuideNoticeWhenTheServerAsks() {
        server.para("para102", "1");
        server.setGuide(3, "Our other app", "Try it");
        start();
        waitForRegistration();
        // The guide is posted with a delay, so the clock moves in 100 ms steps until the latest
        // dialog shows the guide's title.
        waitAdvancing("guide", 100, () -> showing("Our other app"));
        assertTrue(server.actions().contains("GET_GUIDE_APP_INFO"));
    }

    @Test
    public void promptsAnUpdateWhenTheSettingsAsk() {
        server.para("para17", "1");
        MainActivity activity = start();
        waitForRegistration();
        waitFor("update prompt", () -> showing(activity.getString(R.string.string_message_update_last_version)));
    }

    @Test
    public void promptsAnUpdateWhenTheServerRequiresANewerVersion() {
        server.setRequiredVersion("999");
        MainActivity activity = start();
        waitFor("update prompt", () -> showing(activity.getString(R.string.string_message_update_last_version)));
        // With required version 999 the start stops at the update prompt and no session id is ever
        // stored.
        assertTrue(app().getSessionId().isEmpty());
    }

    @Test
    public void rewardedAdEarnsPoints() {
        // The three parameters are set before start; the bonus here is 5 points.
        server.para("para127", "standin-reward-unit").para("para38", "1").para("para128", "5");
        server.setInitialBalance(0, 10);
        MainActivity activity = start();
        waitForRegistration();
        activity.binding.bottomNavigation.setSelectedItemId(R.id.nav_menu_setting);
        View settings = activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof SettingFragment).findFirst().get().getView();
        View rewardRow = settings.findViewById(R.id.l_layout_reward_ad_container);
        // The reward row is polled with 100 ms clock steps until it becomes enabled.
        waitAdvancing("rewarded ad", 100, rewardRow::isEnabled);
        settings.findViewById(R.id.r_layout_reward_ad).performClick();
        // The success text is formatted with the same 5, so it matches the dialog only if that
        // bonus was granted.
        String collected = activity.getString(R.string.label_collect_point_success, 5);
        waitFor("bonus", () -> showing(collected));
        // Worked number: the starting balance of 10 plus the bonus of 5 gives 15 on the server.
        assertEquals(15, server.points(app().getSessionId()));
        // the viewer closes the ad; the next one loads and the row shows the new balance
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(activity.getString(R.string.string_point_unit, 15),
                ((TextView) settings.findViewById(R.id.tv_top_point)).getText().toString());
    }

    @Test
    public void deniedUserIsStopped() {
        start();
        waitForRegistration();
        idle();
        // The server marks this session as denied; recreating the activity makes the app ask the
        // server again.
        server.deny(app().getSessionId(), 0);
        // The request count before recreate lets the assertion below show that the recreate sent
        // new requests.
        int before = server.actions().size();
        controller.recreate();
        waitFor("denial", () -> showing(app().getString(R.string.string_message_use_deny)));
        assertTrue(server.actions().size() > before);
        assertFalse("the denial can't be dismissed", shadowOf(ShadowDialog.getLatestDialog()).isCancelable());
    }

    @Test
    public void killSwitchStopsTheStart() {
        server.para("para132", "1");
        // The app's exception arrives wrapped in a RuntimeException, so the message is read from
        // getCause().
        RuntimeException crash = assertThrows(RuntimeException.class, () -> {
            start();
            waitForRegistration();
        });
        assertEquals("App crashes by server parameter!!!", crash.getCause().getMessage());
        // The switch stops the start before the settings fetch and the push-token request are ever
        // sent.
        assertFalse(server.actions().contains("GET_PARA"));
        assertFalse(server.actions().contains("REGIST_PUSH_TOKEN"));
    }
}
