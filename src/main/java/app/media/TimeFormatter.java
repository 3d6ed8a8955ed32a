/*
 * Formats play lengths and timestamps as text, reads the clock, and builds random
 * lowercase-and-digit strings. The formatters keep no state and build a new SimpleDateFormat on
 * every call. The random strings share one SecureRandom.
 */
package app.media;

import android.content.Context;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Time texts, the current time and random strings for ids and folder names.
 */
public class TimeFormatter {

    private static final String CHARS = "abcdefghijklmnopqrstuvwxyz0123456789";
    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * A number of seconds as "m:ss", or "h:mm:ss" from one hour up.
     */
    public static String formatTime(int seconds) {
        // Negative input counts as zero, so -5 gives "0:00".
        int s = Math.max(seconds, 0);
        int hours = s / 3600;
        // Worked example: 3725 gives hours 1, minutes 62 % 60 = 2 and seconds 5, so "1:02:05". 125
        // gives hours 0, so the short form "2:05" is used.
        int minutes = s % 3600 / 60;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, s % 60);
        }
        return String.format(Locale.US, "%d:%02d", minutes, s % 60);
    }

    public static String formatTime(Context context, long seconds) {
        return formatTime((int) seconds);
    }

    /**
     * A time in milliseconds as the day, "!!!", and the hour and minute, e.g.
     * "2024/05/01!!!13:45"; the messenger shows the day as a header and the rest by the message.
     */
    public static String formatTime(long millis) {
        // A fresh formatter per call means no SimpleDateFormat instance is shared between threads.
        return new SimpleDateFormat("yyyy/MM/dd'!!!'HH:mm", Locale.US).format(new Date(millis));
    }

    public static long currentTimeMillis() {
        return System.currentTimeMillis();
    }

    /**
     * The current local time as "yyyy-MM-dd HH:mm:ss", the form the history date column holds.
     */
    public static String getCurrentTime() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    /**
     * Each character is drawn uniformly from the 36 in CHARS. A length of 0 gives "". A negative
     * length makes the StringBuilder constructor throw.
     */
    public static String randomString(int length) {
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            sb.append(CHARS.charAt(RANDOM.nextInt(CHARS.length())));
        }
        return sb.toString();
    }
}
