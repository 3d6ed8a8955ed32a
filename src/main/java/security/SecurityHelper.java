/*
 * Process-wide passcode lock. getInstance returns one shared helper, and init must run once with
 * the Application before getPasscodeManager returns anything but null; init also registers the
 * manager for every activity's lifecycle. The manager keeps a locked flag and a count of started
 * screens. The lifecycle callbacks set the flag when the app leaves the foreground and show the
 * unlock screen on resume. The passcode screens clear the flag through checkPasscode or set it
 * again through onUnlockCancelled.
 */
package security;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import app.media.PrefUtils;

import quadedex.apps.movieshareplus.passcode.PasscodeUnlockActivity;

/**
 * Holds the app's passcode lock. The passcode screens count wrong entries and run the lockout;
 * this keeps the passcode itself and locks the app whenever it goes to the background.
 */
public class SecurityHelper {
    private static SecurityHelper instance;
    private PasscodeManager passcodeManager;

    /**
     * synchronized so two threads racing on first use still get the same helper.
     */
    public static synchronized SecurityHelper getInstance() {
        if (instance == null) {
            instance = new SecurityHelper();
        }
        return instance;
    }

    public void init(Application application) {
        // A second init would register a second manager, and both would then react to lifecycle
        // events.
        passcodeManager = new PasscodeManager(application);
        application.registerActivityLifecycleCallbacks(passcodeManager);
    }

    public PasscodeManager getPasscodeManager() {
        return passcodeManager;
    }

    /**
     * The passcode is kept in the "share_pref" preferences under "key_passcode"; an empty value
     * means no lock. The app is locked at start and each time its last screen leaves the
     * foreground, and while locked every screen that comes up is covered by the unlock screen.
     */
    public static class PasscodeManager implements Application.ActivityLifecycleCallbacks {
        private final Context context;
        /**
         * Starts true, so the first screen of a new process asks for the passcode when one is
         * stored.
         */
        private boolean locked = true;
        /**
         * Started minus stopped activities. Android starts the next screen before stopping the
         * previous one, so the count reaches 0 only when no screen of the app is visible.
         */
        private int startedCount = 0;

        PasscodeManager(Context context) {
            this.context = context;
        }

        /**
         * A null passcode removes the lock. Setting or removing it happens in the foreground, so
         * the app stays unlocked.
         */
        public void setPasscode(String passcode) {
            PrefUtils.putString(context, "share_pref", "key_passcode", passcode == null ? "" : passcode);
            locked = false;
        }

        public boolean isPasscodeSet() {
            // A stored empty value counts as no passcode.
            return !TextUtils.isEmpty(PrefUtils.getString(context, "share_pref", "key_passcode", ""));
        }

        /**
         * A match also unlocks the app.
         */
        public boolean checkPasscode(String passcode) {
            // isPasscodeSet is checked first, so with no passcode stored this always returns false
            // and leaves the flag unchanged.
            boolean match = isPasscodeSet() && PrefUtils.getString(context, "share_pref", "key_passcode", "").equals(passcode);
            if (match) {
                locked = false;
            }
            return match;
        }

        /**
         * Leaving the unlock screen without the passcode keeps the app locked.
         */
        public void onUnlockCancelled() {
            locked = true;
        }

        @Override
        public void onActivityStarted(Activity activity) {
            startedCount++;
        }

        @Override
        public void onActivityResumed(Activity activity) {
            // The unlock screen itself is excluded, or its own resume would start another copy of
            // it. Nothing opens while no passcode is stored, even though locked stays true.
            if (locked && isPasscodeSet() && !(activity instanceof PasscodeUnlockActivity)) {
                activity.startActivity(new Intent(activity, PasscodeUnlockActivity.class));
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {
            // Example: from screen A (count 1), opening B gives B started (2) and then A stopped
            // (1), so the app stays unlocked; pressing Home then stops B (0) and the app locks.
            startedCount--;
            // A screen being recreated (e.g. rotation) is not the app going to the background.
            if (startedCount == 0 && !activity.isChangingConfigurations()) {
                locked = true;
            }
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }
}
