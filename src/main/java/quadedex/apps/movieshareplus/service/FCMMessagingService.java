/*
 * Receives Firebase Cloud Messaging pushes and token refreshes and passes them on as broadcasts
 * limited to this app's package. A message that has a data map is turned into "push_*" extras on a
 * notification-show broadcast. When the application has no main activity, the same intent is also
 * started as PushActivity. A new token that is not empty goes out on a token-changed broadcast.
 */
package quadedex.apps.movieshareplus.service;

import android.content.Intent;
import android.text.TextUtils;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import quadedex.apps.movieshareplus.activity.extra.PushActivity;
import quadedex.apps.movieshareplus.application.MovieShareApplication;

public class FCMMessagingService extends FirebaseMessagingService {

    public FCMMessagingService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();

    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        showNotification(remoteMessage);
    }

    @Override
    public void onNewToken(String s) {
        broadcastToken(s);
    }

    private void showNotification(RemoteMessage message) {
        Map<String, String> data = message.getData();
        RemoteMessage.Notification notification = message.getNotification();
        // A message with a notification block but no data map is dropped here, so its title and
        // body are never shown.
        if (data.size() <= 0) {
            return;
        }

        // The defaults of zero and the empty string mean every push extra is always put on the
        // intent, even when its key is missing.
        int point = 0;
        int key = 0;
        String url = "";
        String type = "";
        String msg = "";
        String title = "";
        String msgPass = "";
        if (notification != null) {
            title = notification.getTitle();
            msg = notification.getBody();
        }

        if (data.containsKey("type")) {
            type = data.get("type");
        }

        if (data.containsKey("url")) {
            url = data.get("url");
        }

        if (data.containsKey("key")) {
            // Integer.parseInt throws NumberFormatException on a non-numeric value, and nothing in
            // this method catches it.
            key = Integer.parseInt(data.get("key"));
        }
        if (data.containsKey("point")) {
            point = Integer.parseInt(data.get("point"));
        }

        if (data.containsKey("password")) {
            msgPass = data.get("password");
        }

        int isExternal = 0;
        if (data.containsKey("external")) {
            isExternal = Integer.parseInt(data.get("external"));
        }

        // Only the value 1 changes the url, and the suffix is appended as is. For example, "a?b=2"
        // becomes "a?b=2&target=_external", and an empty url becomes "&target=_external".
        if (isExternal == 1) {
            url += "&target=_external";
        }

        Intent intent = new Intent();
        intent.setAction("quadedex.apps.movieshareplus.fcm.notification.show");
        // Setting the package keeps the broadcast inside this app.
        intent.setPackage(getPackageName());

        intent.putExtra("push_type", type);
        intent.putExtra("push_title", title);
        intent.putExtra("push_message", msg);
        intent.putExtra("push_key", key);
        intent.putExtra("push_point", point);
        intent.putExtra("push_password", msgPass);
        intent.putExtra("push_url", url);

        sendBroadcast(intent);

        // The broadcast reaches only the app's open screens; when none has been started, the push
        // opens in its own popup.
        if (MovieShareApplication.getInstance().getMainActivity() == null) {
            // The copy keeps the action and all push extras, and setClass makes it explicit.
            // FLAG_ACTIVITY_NEW_TASK is required because a Service context starts the activity.
            startActivity(new Intent(intent).setClass(this, PushActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    private void broadcastToken(String token) {
        // A null or empty token sends no broadcast.
        if (TextUtils.isEmpty(token)) {
            return;
        }

        Intent intent = new Intent("quadedex.apps.movieshareplus.fcm.token.changed.action");
        intent.setPackage(getPackageName());
        intent.putExtra("fcm_token", token);
        sendBroadcast(intent);
    }
}
