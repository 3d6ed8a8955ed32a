/*
 * Stateless static wrappers over Math.min and Math.max for int and long, plus factories for the
 * two range types.
 */
package app.numeric;

/**
 * The static integer helpers that Numbers forwards to: minimum, maximum, clamping and ranges.
 */
public class PrefHelper {

    public static int minInt(int a, int b) {
        return Math.min(a, b);
    }

    public static long minLong(long a, long b) {
        return Math.min(a, b);
    }

    public static int maxInt(int a, int b) {
        return Math.max(a, b);
    }

    public static long maxLong(long a, long b) {
        return Math.max(a, b);
    }

    /**
     * Example: clampInt(15, 0, 10) gives 10 and clampInt(-3, 0, 10) gives 0. If min is greater
     * than max, the result is always min.
     */
    public static int clampInt(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    public static long clampLong(long value, long min, long max) {
        return Math.max(min, Math.min(max, value));
    }

    public static RangeA createRangeA(int start, int end) {
        return new RangeA(start, end);
    }

    public static RangeC createRangeC(int start, int end) {
        return new RangeC(start, end);
    }
}
