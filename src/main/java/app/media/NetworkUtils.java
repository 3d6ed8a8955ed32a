/*
 * Answers connectivity and API-level questions through the application instance, which must
 * already exist when these are called.
 */
package app.media;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import quadedex.apps.movieshareplus.application.MovieShareApplication;

/**
 * Connectivity and platform checks that need no context from the caller.
 */
public class NetworkUtils {

    public static boolean isConnected() {
        ConnectivityManager cm = (ConnectivityManager) MovieShareApplication.getInstance()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // A missing connectivity service or no active network counts as disconnected.
        return info != null && info.isConnected();
    }

    /**
     * True where ScriptIntrinsicBlur exists (API 17), which the faster blur path needs.
     */
    public static boolean isSupported() {
        // Pure version check: API 17 and up gives true.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;
    }
}
