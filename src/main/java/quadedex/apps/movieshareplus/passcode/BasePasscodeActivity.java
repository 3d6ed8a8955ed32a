/*
 * Builds a six-field numeric PIN pad and enforces a persisted lockout after repeated wrong
 * entries, leaving the meaning of a finished entry to subclasses. Keypad clicks write one digit
 * into the focused field and advance focus; once all six fields hold text, onPasscodeComplete is
 * called. Subclasses report failures through recordFailedAttempt, which keeps the wrong count and
 * the remaining lock seconds in the "share_pref" store. At five or more failures it starts a
 * once-per-second countdown on uiHandler and disables the keypad until the count runs out.
 * onCreate must run before any other member, because it creates the views and the filter array
 * they rely on.
 */
package quadedex.apps.movieshareplus.passcode;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import app.media.PrefUtils;
import app.media.TimeFormatter;

import quadedex.apps.movieshareplus.R;

public abstract class BasePasscodeActivity extends
    Activity {

  /**
   * The six single-digit fields, filled left to right by the keypad; subclasses join their texts
   * in this order to form the entered passcode.
   */
  protected EditText pincode1 = null;
  protected EditText pincode2 = null;
  protected EditText pincode3 = null;
  protected EditText pincode4 = null;
  protected EditText pincode5 = null;
  protected EditText pincode6 = null;
  /**
   * Shared by all six fields and built in onCreate, so setupPinField only works after that
   * assignment.
   */
  protected InputFilter[] inputFilters = null;
  protected TextView topMessage = null;
  protected TextView bottomMessage = null;


  /**
   * Tied to the thread that creates the activity and used only to schedule countdownTask.
   */
  private final Handler uiHandler = new Handler();

  private final View.OnClickListener digitClickListener = view -> onDigitClick(view);

  private final InputFilter digitInputFilter = (source, start, end, dest, dstart,
      dend) -> filterDigitInput(source, start, end, dest, dstart, dend);

  /**
   * Returning false lets the touch continue to the field's normal handling, so it can still take
   * focus after being emptied.
   */
  private final View.OnTouchListener touchClearListener = (v, event) -> {
    // Clear field on touch
    if (v instanceof EditText) {
      ((EditText) v).setText("");
    }
    return false;
  };

  private void onDigitClick(View btn) {
    int digitRes = btn.getId();
    // An id outside the ten digit buttons gives "-1", which the single-character length filter
    // turns into an empty entry.
    String digit = String.valueOf(digitRes == R.id.button0 ? 0
        : digitRes == R.id.button1 ? 1
        : digitRes == R.id.button2 ? 2
        : digitRes == R.id.button3 ? 3
        : digitRes == R.id.button4 ? 4
        : digitRes == R.id.button5 ? 5
        : digitRes == R.id.button6 ? 6
        : digitRes == R.id.button7 ? 7
        : digitRes == R.id.button8 ? 8
        : digitRes == R.id.button9 ? 9
        : -1);
    // Writes into whichever field has focus, then focuses the next field and empties it so a
    // leftover digit is replaced; the sixth field keeps focus, so a further press overwrites it.
    if (pincode1.isFocused()) {
      pincode1.setText(digit);
      pincode2.requestFocus();
      pincode2.setText("");
    } else if (pincode2.isFocused()) {
      pincode2.setText(digit);
      pincode3.requestFocus();
      pincode3.setText("");
    } else if (pincode3.isFocused()) {
      pincode3.setText(digit);
      pincode4.requestFocus();
      pincode4.setText("");
    } else if (pincode4.isFocused()) {
      pincode4.setText(digit);
      pincode5.requestFocus();
      pincode5.setText("");
    } else if (pincode5.isFocused()) {
      pincode5.setText(digit);
      pincode6.requestFocus();
      pincode6.setText("");
    } else if (pincode6.isFocused()) {
      pincode6.setText(digit);
    }
    // Checked after every press rather than only on the sixth field, so completion also fires
    // after earlier fields were erased and re-entered.
    if (pincode6.getText().toString().length() > 0
        && pincode5.getText().toString().length() > 0
        && pincode4.getText().toString().length() > 0
        && pincode3.getText().toString().length() > 0
        && pincode2.getText().toString().length() > 0
        && pincode1.getText().toString().length() > 0) {
      onPasscodeComplete();
    }

  }

  /**
   * A multi-character insert such as a pasted "12" is dropped whole, an empty source returns null
   * so deletions pass unchanged, and one character survives only if it parses to 0–9, e.g. "7"
   * stays "7" while "a" becomes "".
   */
  private static CharSequence filterDigitInput(CharSequence source, int start, int end,
      Spanned dest, int dstart, int dend) {
    if (source.length() > 1) {
      return "";
    }
    if (source.length() == 0) {
      return null;
    }
    try {
      int inputInt = Integer.parseInt(source.toString());
      if (inputInt >= 0 && inputInt <= 9) {
        return String.valueOf(inputInt);
      }
    } catch (NumberFormatException ignored) {
    }
    return "";
  }


  /**
   * Moves focus back one field and empties that earlier field, while the previously focused field
   * keeps its text; with focus on the first field nothing happens. E.g. after 1 and 2 with focus
   * on the third field, erase clears the second and focuses it.
   */
  private void onEraseClick(View btn) {
    if (!pincode1.isFocused()) {
      if (pincode2.isFocused()) {
        pincode1.requestFocus();
        pincode1.setText("");
      } else if (pincode3.isFocused()) {
        pincode2.requestFocus();
        pincode2.setText("");
      } else if (pincode4.isFocused()) {
        pincode3.requestFocus();
        pincode3.setText("");
      } else if (pincode5.isFocused()) {
        pincode4.requestFocus();
        pincode4.setText("");
      } else if (pincode6.isFocused()) {
        pincode5.requestFocus();
        pincode5.setText("");
      }
    }
  }


  /**
   * Also hides and empties bottomMessage, so any message meant to stay visible must be set after
   * this call.
   */
  private void setKeypadEnabled(boolean enabled) {
    findViewById(R.id.button0).setEnabled(enabled);
    findViewById(R.id.button1).setEnabled(enabled);
    findViewById(R.id.button2).setEnabled(enabled);
    findViewById(R.id.button3).setEnabled(enabled);
    findViewById(R.id.button4).setEnabled(enabled);
    findViewById(R.id.button5).setEnabled(enabled);
    findViewById(R.id.button6).setEnabled(enabled);
    findViewById(R.id.button7).setEnabled(enabled);
    findViewById(R.id.button8).setEnabled(enabled);
    findViewById(R.id.button9).setEnabled(enabled);
    findViewById(R.id.button_erase).setEnabled(enabled);
    if (enabled) {
      pincode1.requestFocus();
    } else {
      pincode1.clearFocus();
    }
    bottomMessage.setVisibility(View.INVISIBLE);
    bottomMessage.setText("");
  }

  /**
   * Stops further ticks but leaves the stored retry time, so a later startLockCountdown resumes
   * from the stored value.
   */
  public void cancelCountdown() {
    uiHandler.removeCallbacks(countdownTask);
  }

  protected abstract void onPasscodeComplete();

  protected void setupPinField(EditText field)
  {
    // With no input type the soft keyboard stays away, so digits arrive only through the keypad
    // buttons.
    field.setInputType(InputType.TYPE_NULL);
    field.setFilters(inputFilters);
    field.setOnTouchListener(touchClearListener);
    field.setTransformationMethod(PasswordTransformationMethod.getInstance());
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.layout_passcode);
    topMessage = (TextView) findViewById(R.id.top_message);
    bottomMessage = (TextView) findViewById(R.id.bottom_message);
    final Intent intent = getIntent();
    final Bundle bundle = intent.getExtras();
    if (bundle != null) {
      String topMessageText = bundle.getString("message");
      if (topMessageText != null) {
        topMessage.setText(topMessageText);
      }
    }

    bottomMessage.setVisibility(View.INVISIBLE);

    // The length filter runs first and caps each field at one character before the digit filter
    // checks it.
    inputFilters = new InputFilter[] {new InputFilter.LengthFilter(1),
        digitInputFilter};

    pincode1 = findViewById(R.id.pincode_1);
    setupPinField(pincode1);

    pincode2 = findViewById(R.id.pincode_2);
    setupPinField(pincode2);

    pincode3 = findViewById(R.id.pincode_3);
    setupPinField(pincode3);

    pincode4 = findViewById(R.id.pincode_4);
    setupPinField(pincode4);

    pincode5 = findViewById(R.id.pincode_5);
    setupPinField(pincode5);

    pincode6 = findViewById(R.id.pincode_6);
    setupPinField(pincode6);

    findViewById(R.id.button0).setOnClickListener(digitClickListener);
    findViewById(R.id.button1).setOnClickListener(digitClickListener);
    findViewById(R.id.button2).setOnClickListener(digitClickListener);
    findViewById(R.id.button3).setOnClickListener(digitClickListener);
    findViewById(R.id.button4).setOnClickListener(digitClickListener);
    findViewById(R.id.button5).setOnClickListener(digitClickListener);
    findViewById(R.id.button6).setOnClickListener(digitClickListener);
    findViewById(R.id.button7).setOnClickListener(digitClickListener);
    findViewById(R.id.button8).setOnClickListener(digitClickListener);
    findViewById(R.id.button9).setOnClickListener(digitClickListener);
    findViewById(R.id.button_erase).setOnClickListener(btn -> onEraseClick(btn));

    
  }

  /**
   * cumulative true adds one to the stored wrong count and saves it; false only redisplays the
   * current state, as done on create and resume. At five or more, a cumulative call stores 300
   * seconds while a non-cumulative one keeps what remains; either way the countdown starts and the
   * keypad is disabled. Between one and four the count is shown; at zero the message is hidden.
   */
  protected void recordFailedAttempt(boolean cumulative)
  {
    int wrong_count = PrefUtils.getInt(
        this, "share_pref", "passcode_wrong_count", 
        0);
    if (cumulative)
    {
      wrong_count++;
      PrefUtils.putInt(this, "share_pref", 
          "passcode_wrong_count", wrong_count);
    }
    
    if (wrong_count > 0)
    {
      if (wrong_count >= 5)
      {
        if (cumulative)
          PrefUtils.putInt(this, 
              "share_pref", "passcode_retry_time", 
              300);
        // The countdown is posted, not run here, so setKeypadEnabled below clears the message
        // first and the first tick then shows the remaining time.
        startLockCountdown();
        setKeypadEnabled(false);
      }
      else
      {
        bottomMessage.setVisibility(View.VISIBLE);
        bottomMessage.setText(
            String.format(getString(R.string.string_passcode_wrong_count), 
            new Object[] { Integer.valueOf(wrong_count) }));
      }
    }
    else
    {
      bottomMessage.setVisibility(View.INVISIBLE);
      bottomMessage.setText("");
    }
  }

  protected void showWrongPasscodeToast() {
    Toast toast = Toast.makeText(this, 
        getString(R.string.string_passcode_wrong_passcode), 
        Toast.LENGTH_SHORT);
    toast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 30);
    toast.show();
  }

  protected void startLockCountdown() {
    // Dropping any pending tick first keeps a single countdown chain even when this is called
    // twice, e.g. from onCreate and onResume.
    uiHandler.removeCallbacks(countdownTask);
    uiHandler.post(countdownTask);
  }

  /**
   * Each tick shows the stored seconds, saves one less and reschedules itself a second later;
   * saving every tick lets the lock survive activity recreation. Trace from 300: shows 300, saves
   * 299, … shows 0, saves -1, then resets both counters and re-enables the keypad, so the lock
   * lasts 301 ticks.
   */
  private final Runnable countdownTask = new Runnable() {

    @Override
    public void run() {
      int time_left = PrefUtils.getInt(
          BasePasscodeActivity.this.getApplicationContext(), 
          "share_pref", "passcode_retry_time", 0);
      String time_left_str = TimeFormatter.formatTime(time_left);
      String msg = String.format(getString(R.string.string_message_unlock_remain_time), 
          new Object[] { time_left_str });
      bottomMessage.setVisibility(View.VISIBLE);
      bottomMessage.setText(msg);
      time_left--;
      PrefUtils.putInt(
          BasePasscodeActivity.this.getApplicationContext(), "share_pref", "passcode_retry_time", 
          time_left);
      if (time_left < 0)
      {
        uiHandler.removeCallbacks(countdownTask);
        PrefUtils.putInt(
            BasePasscodeActivity.this.getApplicationContext(), "share_pref", "passcode_wrong_count", 0);
        PrefUtils.putInt(
            BasePasscodeActivity.this.getApplicationContext(), "share_pref", "passcode_retry_time", 0);
        setKeypadEnabled(true);
      }
      else
      {
        uiHandler.postDelayed(this, 1000L);
      }
    }
  };
}
