/*
 * Reports whether notifications can currently be shown. It asks NotificationManagerCompat through
 * the application instance, so the answer also reflects the user's settings.
 */
package app.media;

import androidx.core.app.NotificationManagerCompat;

import quadedex.apps.movieshareplus.application.MovieShareApplication;

/**
 * Tells whether the app may post notifications (the runtime permission from Android 13, the
 * per-app switch before).
 */
public class NotificationPermissionChecker {

    public static boolean isGranted() {
        return NotificationManagerCompat.from(MovieShareApplication.getInstance()).areNotificationsEnabled();
    }
}
