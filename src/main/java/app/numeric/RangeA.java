/*
 * An immutable pair of ints. The constructor stores both as given and does not check their order.
 */
package app.numeric;

/**
 * An integer range from start to end, as PrefHelper.createRangeA builds it.
 */
public class RangeA {
    public final int start;
    public final int end;

    public RangeA(int start, int end) {
        this.start = start;
        this.end = end;
    }
}
