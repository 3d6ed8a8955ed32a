/*
 * Exercises the six-digit passcode through its keypad screens: setting, changing and removing it
 * from the Settings switch, backing out of setup, the About reset asking for it first, the unlock
 * screen at launch, and the lockout after repeated wrong entries. type() clicks the digit buttons
 * looked up in DIGITS, then idles once. lock() reaches the PasscodeManager that SecurityHelper
 * holds, so tests can set a code directly and check the state without the UI.
 */
package quadedex.apps.movieshareplus.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import app.media.PrefUtils;
import quadedex.apps.movieshareplus.R;
import quadedex.apps.movieshareplus.activity.setting.AboutActivity;
import quadedex.apps.movieshareplus.passcode.PasscodeManagePasswordActivity;
import quadedex.apps.movieshareplus.passcode.PasscodeUnlockActivity;
import security.SecurityHelper;

public class PasscodeTest extends SettingsBase {
    /**
     * Indexed by digit value, so DIGITS[3] is R.id.button3.
     */
    private static final int[] DIGITS = {R.id.button0, R.id.button1, R.id.button2, R.id.button3, R.id.button4,
            R.id.button5, R.id.button6, R.id.button7, R.id.button8, R.id.button9};

    private static void type(Activity screen, String code) {
        for (char c : code.toCharArray()) {
            // c - '0' turns '7' into 7; a character outside 0–9 falls outside the array.
            screen.findViewById(DIGITS[c - '0']).performClick();
        }
        // One idle after the whole code lets the screen handle the finished entry.
        idle();
    }

    private static SecurityHelper.PasscodeManager lock() {
        return SecurityHelper.getInstance().getPasscodeManager();
    }

    @Test
    public void passcodeIsSetChangedAndRemoved() {
        openSettings();
        Activity set = started(R.id.sw_passcode, PasscodeManagePasswordActivity.class);
        // Setting takes the code twice, entry then confirmation, and finishing the screen shows it
        // was accepted.
        type(set, "123456");
        type(set, "123456");
        assertTrue(set.isFinishing());
        assertTrue(lock().isPasscodeSet());
        backToMain();
        // Once a code exists and the main screen is back, the change row is enabled.
        assertTrue(settings.getView().findViewById(R.id.r_layout_passcode_change).isEnabled());

        Activity change = started(R.id.r_layout_passcode_change, PasscodeManagePasswordActivity.class);
        // Changing asks for the old code first: a wrong one keeps the screen open, then the right
        // old code, then the new one twice.
        type(change, "111111");
        assertFalse("a wrong old passcode is refused", change.isFinishing());
        type(change, "123456");
        type(change, "654321");
        type(change, "654321");
        assertTrue(change.isFinishing());
        assertFalse(lock().checkPasscode("123456"));
        assertTrue(lock().checkPasscode("654321"));
        backToMain();

        // Turning the switch off asks for the current code once and then clears it.
        Activity remove = started(R.id.sw_passcode, PasscodeManagePasswordActivity.class);
        type(remove, "654321");
        assertTrue(remove.isFinishing());
        assertFalse(lock().isPasscodeSet());
    }

    @Test
    public void leavingThePasscodeScreenWithoutACodeOpensItNoMore() {
        openSettings();
        Activity set = started(R.id.sw_passcode, PasscodeManagePasswordActivity.class);
        set.onBackPressed();
        backToMain();
        // Nothing more is started on return, so backing out does not reopen the setup screen.
        assertNull(nextStarted());
        assertFalse(((android.widget.CompoundButton) settings.getView().findViewById(R.id.sw_passcode)).isChecked());
    }

    @Test
    public void withAPasscodeTheResetOfAllDataAsksForItFirst() {
        openSettings();
        // Set directly, skipping the keypad.
        lock().setPasscode("135790");
        Activity about = started(R.id.r_layout_about, AboutActivity.class);
        about.findViewById(R.id.r_layout_user_init).performClick();
        // The reset first starts the verify screen, and the confirmation list appears only after
        // the code is accepted.
        Activity verify = Robolectric.buildActivity(PasscodeManagePasswordActivity.class,
                started(PasscodeManagePasswordActivity.class)).setup().get();
        type(verify, "135790");
        assertTrue(verify.isFinishing());
        // Item 0 of the dialog's button list confirms the reset, which also clears the passcode.
        shadowOf((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_button)).performItemClick(0);
        idle();
        assertFalse(lock().isPasscodeSet());
    }

    @Test
    public void theAppOpensBehindTheUnlockScreen() {
        lock().setPasscode("246802");
        lock().onUnlockCancelled();      // as after a restart: the app starts locked
        startMain();
        // With the code set and locked, launching main starts the unlock screen, taken from the
        // intents it started.
        Activity unlock = Robolectric.buildActivity(PasscodeUnlockActivity.class, started(PasscodeUnlockActivity.class)).setup().get();
        type(unlock, "246802");
        assertTrue(unlock.isFinishing());
    }

    @Test
    public void fiveWrongTriesLockTheKeypadForFiveMinutes() {
        lock().setPasscode("246802");
        // Built without an intent; the lockout needs no launch data.
        Activity unlock = Robolectric.buildActivity(PasscodeUnlockActivity.class).setup().get();
        // Four wrong codes leave the keypad usable; the fifth disables it.
        for (int i = 0; i < 4; i++) {
            type(unlock, "000000");
        }
        assertTrue(unlock.findViewById(R.id.button1).isEnabled());
        type(unlock, "000000");
        assertFalse(unlock.findViewById(R.id.button1).isEnabled());
        TextView message = unlock.findViewById(R.id.bottom_message);
        // The countdown shows the five-minute wait as 5:00.
        assertTrue(message.getText().toString().contains("5:00"));
        // At 290 s the lock still holds and by 310 s it has lifted, so it ends between those
        // bounds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(290));
        assertFalse(unlock.findViewById(R.id.button1).isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        assertTrue(unlock.findViewById(R.id.button1).isEnabled());
        // The wrong count in share_pref is back at 0 once the lock ends; the default of -1 makes a
        // missing value fail.
        assertEquals(0, PrefUtils.getInt(app, "share_pref", "passcode_wrong_count", -1));
        type(unlock, "246802");
        assertTrue(unlock.isFinishing());
    }
}
