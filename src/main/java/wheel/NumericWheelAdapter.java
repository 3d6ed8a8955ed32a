/*
 * Maps an index to a formatted number, with index 0 giving min and the last index giving max.
 */
package wheel;

/**
 * The numbers from min to max for a wheel, each written with the given format, e.g. "%02d".
 */
public class NumericWheelAdapter {
    private final int min;
    private final int max;
    private final String format;

    public NumericWheelAdapter(int min, int max, String format) {
        this.min = min;
        this.max = max;
        this.format = format;
    }

    public int getItemsCount() {
        // Example: 1 to 12 gives 12 items, and getItem(0) with "%02d" returns "01".
        return max - min + 1;
    }

    public String getItem(int index) {
        return String.format(format, min + index);
    }
}
