/*
 * An immutable pair of ints. The constructor stores both as given and does not check their order.
 */
package app.numeric;

/**
 * An integer range from start to end, as PrefHelper.createRangeC builds it.
 */
public class RangeC {
    public final int start;
    public final int end;

    public RangeC(int start, int end) {
        this.start = start;
        this.end = end;
    }
}
