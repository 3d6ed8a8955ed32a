/*
 * Base for started-only services. onStartCommand enters the foreground when asked, passes the
 * intent to the subclass's handleIntent on the calling main thread, and then asks to stop for that
 * start id.
 */
package service;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import quadedex.apps.movieshareplus.R;

/**
 * Base of the services that take one job per start intent, as IntentService does: each intent
 * given to startService is passed to handleIntent, and the service stops once no start is left.
 * handleIntent runs on the main thread, so the callbacks that the jobs post to the calling
 * thread's looper (loopj's response handlers) still arrive after the service has stopped.
 */
public abstract class BaseIntentService extends Service {

    public BaseIntentService(String name) {
        super();
    }

    public abstract void handleIntent(Intent intent);

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A start made through startForegroundService must enter the foreground at once.
        if (intent != null && intent.getBooleanExtra("foreground_service", false) && Build.VERSION.SDK_INT >= 26) {
            // startId doubles as the notification id, and the notification uses the app's default
            // channel and launcher icon.
            startForeground(startId, new Notification.Builder(this, getString(R.string.default_notification_channel_id))
                    .setSmallIcon(getApplicationInfo().icon)
                    .build());
        }
        if (intent != null) {
            handleIntent(intent);
        }
        // stopSelf with an id stops the service only if no newer start has arrived, so a start
        // already queued keeps it alive until its own call.
        stopSelf(startId);
        // The service is not restarted if the process is killed, and pending intents are not
        // redelivered.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // null refuses binding; the service is used only through startService.
        return null;
    }
}
