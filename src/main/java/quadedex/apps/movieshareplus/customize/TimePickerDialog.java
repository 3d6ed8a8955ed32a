/*
 * Builds a pop-up picker for a duration in hours and minutes, and reports the chosen total in
 * seconds to an UploadListener2 together with the picker id. The constructor sets the hour limit
 * and text colour by id, inflates the layout, fills two wheels and selects the starting value
 * before handing the view to BaseWindowDialog. setInitialTime and submitTime share one rule: the
 * last hour at 59 minutes stands for exactly maxHours hours.
 */
package quadedex.apps.movieshareplus.customize;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import listener.UploadListener2;

import app.media.BitmapUtils;
import app.media.PrefUtils;

import wheel.NumericWheelAdapter;

import quadedex.apps.movieshareplus.R;
import quadedex.apps.movieshareplus.application.MovieShareApplication;
import quadedex.apps.movieshareplus.customize.wheel.WheelView;

public class TimePickerDialog extends BaseWindowDialog {
    private final WheelView hourWheel;
    private final WheelView minuteWheel;
    private final int pickerId;
	private final UploadListener2 callback;
	
	/**
	 * Number of hour slots; the hour wheel offers 0 to maxHours - 1.
	 */
	private int maxHours;
    private int textColorRes;

    public TimePickerDialog(Context context, UploadListener2 cb, int id, String title, int initSecs) {
		super(context);
        pickerId = id;
		callback = cb;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View pickerView = inflater.inflate(R.layout.layout_timepicker, null);

        switch (id) {
            case 0:
                // Limits come from application settings in seconds and are turned into whole
                // hours. The defaults give 432000 / 3600 = 120 and 1296000 / 3600 = 360.
                maxHours = MovieShareApplication.getInstance().getInt("para4", 432000) / 3600;
                textColorRes = R.color.free_time_color;
                break;
            case 1:
                maxHours = MovieShareApplication.getInstance().getInt("para5", 1296000) / 3600;
                textColorRes = R.color.validity_time_color;
                break;
            case 2:
                // Id 2 derives the limit from the starting time: 7200 s gives 3, so the wheel
                // offers 0 to 2.
                maxHours = (initSecs / 3600) + 1;
                textColorRes = R.color.free_time_color;
                break;
            default:
                break;
        }

        TextView titleView = (MsFontTextView) pickerView.findViewById(R.id.tv_title);
        titleView.setText(title);

        TextView cancelButton = (TextView) pickerView.findViewById(R.id.tv_left);
        cancelButton.setOnClickListener(c_v -> onCancelClicked(c_v));

        TextView confirmButton = (TextView) pickerView.findViewById(R.id.tv_right);
        confirmButton.setOnClickListener(c_v -> onConfirmClicked(c_v));

        RelativeLayout navBar = (RelativeLayout) pickerView.findViewById(R.id.r_layout_actionbar);
        // The navigation bar colour is a saved hex string. With none saved, the resource colour is
        // turned into hex and parsed back.
        String savedColor = PrefUtils.getString(context, "share_pref", "navigation_background_color", BitmapUtils.colorToHexArgb(ContextCompat.getColor(context, R.color.color_navigation_bar_background)));
        navBar.setBackgroundColor(BitmapUtils.parseHexColor(savedColor));

        // Any failure to read the colour state list is swallowed, and the three texts keep their
        // layout colours.
        try {
            XmlResourceParser colorStateParser = context.getResources().getXml(textColorRes);
            ColorStateList list = ColorStateList.createFromXml(context.getResources(), colorStateParser);
            titleView.setTextColor(list);
            cancelButton.setTextColor(list);
            confirmButton.setTextColor(list);
        } catch (Exception e) {
        }

        hourWheel = (WheelView) pickerView.findViewById(R.id.picker_hour);
        // Hours are shown with three digits, such as 007, and minutes with two.
        hourWheel.setAdapter(new NumericWheelAdapter(0, maxHours - 1, "%03d"));
        hourWheel.setLabel(context.getResources().getString(R.string.string_hour_suffix));

        minuteWheel = (WheelView) pickerView.findViewById(R.id.picker_min);
        minuteWheel.setAdapter(new NumericWheelAdapter(0, 59, "%02d"));
        minuteWheel.setLabel(context.getResources().getString(R.string.string_min_suffix));

        setInitialTime(initSecs);
		setWindowContent(pickerView);
		setWindowWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setWindowHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setWindowBackground( new ColorDrawable(context.getResources().getColor(R.color.dialog_bk)) );
		setWindowFocusable(true);
		setWindowOutsideTouchable(true);
	}
	
	private void onCancelClicked(View view) {
		// Cancel only notifies the callback.
		callback.onTimePickerCancel();
	}
	
	private void onConfirmClicked(View view) {
		submitTime();
	}
	
	private void setInitialTime(int options) {
        // Shows whole hours and the leftover minutes; seconds under a minute are dropped, so 3725
        // s gives 1 h 02 min.
        if (options > 0) {
            int hour = options / 3600;
            int minute = options / 60 % 60;
            // the full maximum is shown as the last selectable slot
            if (hour == maxHours) {
                // Example for id 0 with default settings: 432000 s gives hour 120, which equals
                // maxHours, so the wheels show 119 and 59.
                hour = maxHours - 1;
                minute = 59;
            }
            hourWheel.setCurrentItem(hour);
            minuteWheel.setCurrentItem(minute);
        } else {
            hourWheel.setCurrentItem(0);
            minuteWheel.setCurrentItem(0);
        }
	}
	
	private void submitTime() {
		// Nothing is reported when callback is null.
		if (callback != null) {
			int hour = hourWheel.getCurrentItem();
			int minute = minuteWheel.getCurrentItem();
			int seconds;
			// the last selectable slot stands for the full maximum
			if (hour == (maxHours - 1) && minute == 59) {
				// With maxHours 120, choosing 119:59 reports 432000 s instead of 431940 s.
				seconds = (maxHours * 3600) + (0 * 60);
			} else {
				// Otherwise the value is exact to the minute: 2:30 reports 9000 s.
				seconds = (hour * 3600) + (minute * 60);
			}
			callback.onTimeSelected(pickerId, seconds);
		}
	}
}
