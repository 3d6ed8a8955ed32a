/*
 * Runs passcode management flows selected by the "type" extra: changing the passcode after
 * checking the old one, setting it with a confirm entry, removing it, or verifying it. Each
 * finished entry joins the six fields and is checked or stored through the SecurityHelper passcode
 * manager. Wrong entries in the checking modes go through recordFailedAttempt, so they share the
 * lockout counters with the unlock screen. Success paths reset both counters and finish; all other
 * outcomes clear the fields for another try.
 */
package quadedex.apps.movieshareplus.passcode;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import security.SecurityHelper;

import app.media.PrefUtils;

import quadedex.apps.movieshareplus.R;

public class PasscodeManagePasswordActivity extends
		BasePasscodeActivity {

	// Values of the "type" extra
	private static final int Edit = 0;
	private static final int Remove = 1;
	private static final int EditOrRemove = 2;
	private static final int VerifyLock = 3;

	/**
	 * Stays -1 when no extras arrive; then no case matches and a finished entry only clears the
	 * fields.
	 */
	private int mode = -1;
	private String savedPasscode = null;

	@Override
	protected void onPasscodeComplete() {
		String enteredPasscode = null;

		enteredPasscode = pincode1.getText().toString()
				+ pincode2.getText().toString() + pincode3.getText().toString()
				+ pincode4.getText().toString()
				+ pincode5.getText().toString() + pincode6.getText().toString();

		switch (mode) {
		// The current passcode must match before switching to Edit, where the new passcode is
		// entered through the same fields.
		case EditOrRemove:
			if (SecurityHelper.getInstance().getPasscodeManager().checkPasscode(enteredPasscode)) {
				topMessage.setText(R.string.string_passcode_enter_passcode);
				this.bottomMessage.setVisibility(View.INVISIBLE);
				this.bottomMessage.setText("");
				this.mode = Edit;
			} else {
				this.showWrongPasscodeToast();
		          this.recordFailedAttempt(true);
			}
			break;
		case Edit:
			// The first entry is kept and the second must equal it; a mismatch drops the first
			// entry and restarts without counting a failed attempt, e.g. 123456 then 123457
			// returns to the first prompt.
			if (savedPasscode == null) {
				TextView top = (TextView) findViewById(R.id.top_message);
				top.setText(R.string.string_passcode_re_enter_passcode);
				savedPasscode = enteredPasscode;
			} else {
				if (enteredPasscode.equals(savedPasscode)) {
					this.setResult(RESULT_OK);
					PrefUtils.putInt(this, 
	                   "share_pref", "passcode_wrong_count", 0);
	              PrefUtils.putInt(this, 
	                   "share_pref", "passcode_retry_time", 0);
	              
					SecurityHelper.getInstance().getPasscodeManager().setPasscode(enteredPasscode);
					this.finish();
					return;
				} else {
					
					savedPasscode = null;
					topMessage.setText(R.string.string_passcode_enter_passcode);
					showWrongPasscodeToast();
				}
			}
			break;
		case Remove:
			if (SecurityHelper.getInstance().getPasscodeManager().checkPasscode(enteredPasscode)) {
				this.setResult(RESULT_OK);
				SecurityHelper.getInstance().getPasscodeManager().setPasscode(null);
				PrefUtils.putInt(this, 
                  "share_pref", "passcode_wrong_count", 0);
            PrefUtils.putInt(this, 
                  "share_pref", "passcode_retry_time", 0);
            
				this.finish();
				return;
			} else {
				showWrongPasscodeToast();
		          this.recordFailedAttempt(true);
			}
			break;
		case VerifyLock:
	        if (SecurityHelper.getInstance().getPasscodeManager().checkPasscode(enteredPasscode))
	        {
	          PrefUtils.putInt(this, 
	                    "share_pref", "passcode_wrong_count", 0);
	          PrefUtils.putInt(this, 
	                    "share_pref", "passcode_retry_time", 0);
	          // On success this mode sends a broadcast instead of setting a result.
	          Intent localIntent = new Intent();
	          localIntent.setAction("quadedex.apps.movieshareplus.setting.user.init");
	          sendBroadcast(localIntent);
	          finish();
	          return;
	        }
	        else
	        {
	          showWrongPasscodeToast();
	          this.recordFailedAttempt(true);
	        }
	        break;
			
			
		}

		// Reached only when no success branch returned, readying the fields for the next attempt.
		pincode1.setText("");
		pincode2.setText("");
		pincode3.setText("");
		pincode4.setText("");
		pincode5.setText("");
		pincode6.setText("");
		pincode1.requestFocus();
	}

	@Override
	public void onBackPressed() {
		cancelCountdown();
		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		if (bundle != null) {
			mode = bundle.getInt("type", -1);
		}
		// Called after super.onCreate has bound bottomMessage; it redisplays a persisted lockout
		// without adding a failure.
		this.recordFailedAttempt(false);
	}
}
