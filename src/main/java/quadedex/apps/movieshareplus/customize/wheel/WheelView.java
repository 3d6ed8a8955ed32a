/*
 * NumberPicker whose values run from 0 to count - 1, with display strings built from the adapter's
 * items plus the label. Setting either one rebuilds the strings. The current item is simply the
 * picker's value, so index 0 is the adapter's min.
 */
package quadedex.apps.movieshareplus.customize.wheel;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

import wheel.NumericWheelAdapter;

/**
 * Scrolling wheel that shows the adapter's items, each followed by the label. Items are picked by
 * index.
 */
public class WheelView extends NumberPicker {
    private NumericWheelAdapter adapter;
    private String label = "";

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(NumericWheelAdapter adapter) {
        this.adapter = adapter;
        showItems();
    }

    public void setLabel(String label) {
        this.label = label;
        showItems();
    }

    public void setCurrentItem(int index) {
        setValue(index);
    }

    public int getCurrentItem() {
        return getValue();
    }

    private void showItems() {
        if (adapter == null) {
            return;
        }
        // At least one entry, so the max value is never below the min of 0. Example: an adapter
        // from 1 to 12 with "%02d" and the label " h" gives "01 h" to "12 h" at indexes 0 to 11.
        String[] items = new String[Math.max(1, adapter.getItemsCount())];
        for (int i = 0; i < items.length; i++) {
            items[i] = adapter.getItem(i) + label;
        }
        // The old names must go before the range changes, or a longer range would outgrow them.
        setDisplayedValues(null);
        setMinValue(0);
        setMaxValue(items.length - 1);
        setDisplayedValues(items);
    }
}
