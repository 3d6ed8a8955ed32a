/*
 * Shows a one-button notice with an icon and a message, plain or spanned, and calls
 * MessageListener.onOk after dismissing. The icon resource also chooses the OK button's
 * background. Spanned text gets start alignment and clickable links.
 */
package quadedex.apps.movieshareplus.customize;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import quadedex.apps.movieshareplus.R;

public class MessageDialog extends Dialog {

	public interface MessageListener {
		void onOk();
	}
	
    private String message;
    /**
     * Set only by the SpannableString constructor; when it is not null, initViews uses it in
     * preference to message.
     */
    private SpannableString spannedMessage = null;
    private final int iconRes;
    private final MessageListener listener;    

	public MessageDialog(Context context, int theme, String title, String message, int icon, 
			final MessageListener listener) {
		super(context, theme);

		this.message = message;
        this.listener = listener;
		this.iconRes = icon;
	}

	public MessageDialog(Context context, int theme, String title, SpannableString message, int icon, 
			final MessageListener listener) {
		super(context, theme);

		this.spannedMessage = message;
        this.listener = listener;
		this.iconRes = icon;
	}

	public MessageDialog(Context context, int theme, String title, String message, int icon) {
		super(context, theme);

		this.message = message;
		this.iconRes = icon;
		// With no listener, OK only dismisses the dialog.
		this.listener = null;
	}

	private void initViews() {
		TextView messageView = ((TextView) findViewById(R.id.tv_message));
		if (spannedMessage != null) {
			messageView.setText(spannedMessage);
			messageView.setGravity(Gravity.START);
			// Link handling is added only when the view has no LinkMovementMethod yet and its
			// links are clickable; without it, link spans would not respond to taps.
			if (! (messageView.getMovementMethod() instanceof LinkMovementMethod)) {
				if (messageView.getLinksClickable()) {
					messageView.setMovementMethod(LinkMovementMethod.getInstance());
				}
			}
		} else {
			messageView.setText(message);
		}

		TextView buttonOk = ((TextView) findViewById(R.id.tv_ok));
		buttonOk.setOnClickListener(c_v ->
				onOkClicked(c_v));

		// Each of five known alert icons gets a matching button background; any other icon keeps
		// the layout's button background.
		if (iconRes == R.drawable.alert_error) {
			buttonOk.setBackgroundResource(R.drawable.dialog_onebtn_ok_error);
		} else if (iconRes == R.drawable.alert_notice) {
			buttonOk.setBackgroundResource(R.drawable.dialog_onebtn_ok_notice);
		} else if (iconRes == R.drawable.alert_warning) {
			buttonOk.setBackgroundResource(R.drawable.dialog_onebtn_ok_warning);
		} else if (iconRes == R.drawable.alert_star) {
			buttonOk.setBackgroundResource(R.drawable.dialog_onebtn_ok_star);
		} else if (iconRes == R.drawable.alert_success) {
			buttonOk.setBackgroundResource(R.drawable.dialog_onebtn_ok_success);
		}
		((ImageView) findViewById(R.id.dialog_icon))
				.setImageResource(iconRes);
	}

	private void onOkClicked(View view) {
		// Dismiss runs first, so the listener is called with the dialog already closing.
		dismiss();
		if (listener != null) {
			listener.onOk();
		}
	}
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_messagedlg);
        initViews();
    }
}
