/*
 * Exposes PrefHelper's min, max, clamp and range builders as static calls, each passing its
 * arguments through unchanged and returning PrefHelper's result.
 */
package app.numeric;

import app.numeric.RangeA;
import app.numeric.RangeC;

/**
 * 静态工具类，委托给 PrefHelper 实现
 */
public final class Numbers extends PrefHelper {

    /**
     * 静态方法，给外部提供接口，委托给父类实现
     */
    public static int minInt(int a, int b) {
        return PrefHelper.minInt(a, b);
    }

    public static long minLong(long a, long b) {
        return PrefHelper.minLong(a, b);
    }

    public static int maxInt(int a, int b) {
        return PrefHelper.maxInt(a, b);
    }

    public static long maxLong(long a, long b) {
        return PrefHelper.maxLong(a, b);
    }

    /**
     * Arguments are value, min, max; PrefHelper decides what happens when min exceeds max.
     */
    public static int clampInt(int value, int min, int max) {
        return PrefHelper.clampInt(value, min, max);
    }

    public static long clampLong(long value, long min, long max) {
        return PrefHelper.clampLong(value, min, max);
    }

    /**
     * Start and end are passed through as given; each range builder forwards to its own PrefHelper
     * method.
     */
    public static RangeA createRangeA(int start, int end) {
        return PrefHelper.createRangeA(start, end);
    }

    public static RangeC createRangeC(int start, int end) {
        return PrefHelper.createRangeC(start, end);
    }
}
