/*
 * Shows a two-button dialog with a title, a message and one text field, and reports either the
 * typed text or a cancel to an EditMessageListener. The field is prefilled in onCreate according
 * to the mode passed as type. The text is sent through onConfirm from the Enter key, from an
 * editor action or from the second button, and the first button calls onCancel. Each path hides
 * the soft keyboard before calling the listener, and none of them dismisses the dialog here.
 */
package quadedex.apps.movieshareplus.customize;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import app.media.PrefUtils;

import quadedex.apps.movieshareplus.R;
import quadedex.apps.movieshareplus.application.MovieShareApplication;

public class EditMessageDialog extends Dialog {

	public interface EditMessageListener {
		void onConfirm(String text);
		void onCancel();
	}
	
    private final Context context;
    private final String title;
	private final String message;
    private final String positiveText;
    private final String negativeText;
    private final EditMessageListener listener;
	/**
	 * Chooses the prefill in initViews: modes 2 and 1 each have their own source, and any other
	 * value leaves the field empty.
	 */
	private final int inputMode;
	private EditText inputField;
    
    public EditMessageDialog(int type, Context context, int theme, String title,
                             String message, String positive, String negative, 
                    final EditMessageListener listener) {
		super(context, theme);
		
		this.inputMode = type;
		this.context = context;
		this.title = title;
        this.message = message;
        this.positiveText = positive;
        this.negativeText = negative;
        this.listener = listener;
	}

	/**
	 * Hides the keyboard through the input method service when that service is available. It then
	 * also sets the window's soft input mode to always hidden, so the keyboard stays hidden when
	 * the window gets focus again.
	 */
	private void hideKeyboard(View view) {
		InputMethodManager m = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (m != null) {
			m.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);  
	}
	
	private void initViews() {
		TextView titleView = (TextView)findViewById(R.id.tv_title);
		// An empty or null title removes the title row with GONE instead of leaving a blank line.
		if (TextUtils.isEmpty(title)) {
			titleView.setVisibility(View.GONE);
		} else {
			titleView.setText(title);
		}
		((TextView)findViewById(R.id.tv_message)).setText(message);
		
		inputField = (EditText) findViewById(R.id.et_nickname);
		
		switch(inputMode) {
		// Mode 2 caps input at three characters. The filter is set before setText, and setText
		// passes through the filters, so a longer stored value is shown cut to three.
		case 2:
			String referror = MovieShareApplication.getInstance().getString2("para136", "");
			InputFilter[] FilterArray = new InputFilter[1];
			FilterArray[0] = new InputFilter.LengthFilter(3);
			inputField.setFilters(FilterArray);
			inputField.setText(referror);
			break;
		case 1:
			// Mode 1 prefills the nickname saved in share_pref, and falls back to the
			// string_movieshare resource when none is stored.
			String name = PrefUtils.getString(context, "share_pref", "key_nick_name", context.getResources().getString(R.string.string_movieshare));	
			inputField.setText(name);
			break;
		default:
			inputField.setText("");
			break;		
		}
		
		
		inputField.setOnKeyListener((view, keyCode, event) -> onEnterKey(view, keyCode, event));
		inputField.setOnEditorActionListener((view, actionId, event) -> onEditorAction(view, actionId, event));
		TextView button1 = (TextView) findViewById(R.id.tv_button1);
		button1.setText(positiveText);
		button1.setOnClickListener(c_v ->
				onCancelClicked(c_v));

		TextView button2 = (TextView) findViewById(R.id.tv_button2);
		button2.setText(negativeText);
		button2.setOnClickListener(c_v ->
				onConfirmClicked(c_v));
	}
	
	/**
	 * Treats KEYCODE_ENTER as confirm and consumes the event. Other keys return false, so the
	 * field handles them normally.
	 */
	private boolean onEnterKey(View view, int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_ENTER) {
			hideKeyboard(inputField);
			listener.onConfirm(inputField.getText().toString());
			return true;
		}
		return false;
	}

	private boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
		// Five IME actions count as confirm, and so does an Enter key event. Returning false for
		// anything else lets the framework apply its default action.
		if (actionId == EditorInfo.IME_ACTION_SEND
				|| actionId == EditorInfo.IME_ACTION_DONE
                || actionId == EditorInfo.IME_ACTION_NEXT
                || actionId == EditorInfo.IME_ACTION_GO
                || actionId == EditorInfo.IME_ACTION_SEARCH
				|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
		) {
			hideKeyboard(inputField);
			listener.onConfirm(inputField.getText().toString());
		} else {
			return false;
		}
		return true;
	}

    /**
     * Both cancel and confirm hide the keyboard first, using the field's window token, before the
     * listener runs.
     */
    private void onCancelClicked(View view) {
        hideKeyboard(inputField); 
        listener.onCancel();
    }

    private void onConfirmClicked(View view) {
        hideKeyboard(inputField); 
        listener.onConfirm(inputField.getText().toString());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view must be set first, because every findViewById in initViews reads this
        // layout.
        setContentView(R.layout.layout_2btneditmessagedlg);
        initViews();
    }
}
