/*
 * Lock screen that checks the entered six digits against the stored passcode. A match resets both
 * lockout counters, sets the application's initialized flag to false and finishes with RESULT_OK.
 * A miss shakes the layout, clears the fields and counts a failure toward the shared lockout. Back
 * never finishes this screen; it cancels the countdown, notifies the passcode manager and opens
 * the launcher.
 */
package quadedex.apps.movieshareplus.passcode;

import android.content.Intent;
import android.os.Bundle;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import security.SecurityHelper;

import app.media.PrefUtils;

import quadedex.apps.movieshareplus.R;
import quadedex.apps.movieshareplus.application.MovieShareApplication;

public class PasscodeUnlockActivity extends BasePasscodeActivity {

  @Override
  protected void onPasscodeComplete()
  {
    String enteredPasscode = pincode1.getText().toString()
          + pincode2.getText().toString() + pincode3.getText().toString()
          + pincode4.getText().toString() + pincode5.getText().toString()
          + pincode6.getText().toString();


    if (SecurityHelper.getInstance().getPasscodeManager().checkPasscode(enteredPasscode)) {
      this.setResult(RESULT_OK);
      PrefUtils.putInt(this, 
    		  "share_pref", "passcode_wrong_count", 0);
      PrefUtils.putInt(this, 
    		  "share_pref", "passcode_retry_time", 0);
      MovieShareApplication.getInstance().setInitialized(false);
      this.finish();
    } else {
      // onPasscodeComplete runs from a keypad click on the UI thread, so this block runs at once;
      // the Thread object is used only as a Runnable.
      runOnUiThread(new Thread() {

        @Override
        public void run() {
          final Animation shake;

          shake = AnimationUtils.loadAnimation(
              PasscodeUnlockActivity.this, R.anim.shake);
          findViewById(R.id.AppUnlockLinearLayout1).startAnimation(shake);
          showWrongPasscodeToast();
          pincode1.setText("");
          pincode2.setText("");
          pincode3.setText("");
          pincode4.setText("");
          pincode5.setText("");
          pincode6.setText("");
          pincode1.requestFocus();
        }
      });
      recordFailedAttempt(true);
    }
  }

  @Override
  public void onBackPressed() {
    cancelCountdown();

    SecurityHelper.getInstance().getPasscodeManager().onUnlockCancelled();
    // super.onBackPressed is not called, so the activity stays alive while the user is sent to the
    // home screen.
    Intent setIntent = new Intent(Intent.ACTION_MAIN);
    setIntent.addCategory(Intent.CATEGORY_HOME);
    startActivity(setIntent);
  }


  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    recordFailedAttempt(false);
  }

  @Override
  protected void onResume() {
    MovieShareApplication.getInstance().setCurrentActivity(this);
    // onCreate made the same call; startLockCountdown removes the pending tick before posting, so
    // the repeat leaves a single countdown.
    recordFailedAttempt(false);
    super.onResume();
  }
}
