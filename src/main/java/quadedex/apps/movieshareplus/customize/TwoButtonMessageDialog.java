/*
 * Shows a two-button message dialog with a title, an icon and a message. It passes each button
 * press to a TwoButtonListener together with the request id given at construction. All views are
 * filled in onCreate from values fixed in the constructor.
 */
package quadedex.apps.movieshareplus.customize;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import quadedex.apps.movieshareplus.R;

public class TwoButtonMessageDialog extends Dialog {
	public interface TwoButtonListener {
		void onPositive(int requestId);
		void onNegative(int requestId);
	}
	
	private final String title;
    private final String message;
    private final String positiveText;
    private final String negativeText;
    private final TwoButtonListener listener;
    /**
     * Passed back unchanged by both buttons, so a listener can tell which dialog a press came
     * from.
     */
    private final int requestId;
    private final int iconRes;
    
	public TwoButtonMessageDialog(Context context, int theme, String title, final String message,
                                  String positive, String negative, int iconId,
                                  final TwoButtonListener listener, int requestId) {
		super(context, theme);
		
		this.title = title;
        this.message = message;
        this.positiveText = positive;
        this.negativeText = negative;
        this.listener = listener;
        this.requestId = requestId;
        this.iconRes = iconId;
	}

	private void initViews() {
		((TextView)findViewById(R.id.tv_title)).setText(title);
		((TextView)findViewById(R.id.tv_message)).setText(message);

		TextView button1 = (TextView) findViewById(R.id.tv_button1);
		button1.setText(positiveText);
		button1.setOnClickListener(c_v ->
				onPositiveClicked(c_v));

		TextView button2 = (TextView) findViewById(R.id.tv_button2);
		button2.setText(negativeText);
		button2.setOnClickListener(c_v ->
				onNegativeClicked(c_v));

		((ImageView)findViewById(R.id.dialog_icon))
				.setImageResource(iconRes);
	}
	
	/**
	 * Neither handler dismisses the dialog; the listener receives only the id.
	 */
	private void onPositiveClicked(View view) {
		listener.onPositive(requestId);
	}

	private void onNegativeClicked(View view) {
		listener.onNegative(requestId);
	}
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews looks up its views.
        setContentView(R.layout.layout_2btnmessagedlg);
        initViews();
    }
}
