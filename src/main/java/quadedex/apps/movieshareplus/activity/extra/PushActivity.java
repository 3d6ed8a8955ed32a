/*
 * Shows a push message on a dialog-like screen and, when OK is pressed, forwards the push data to
 * MainActivity. setupViews copies the push extras into fields, fills in the title and message, and
 * wires the OK, cancel, root and content views. requestSession then registers a new user if no
 * session ID exists yet. OK finishes this screen and starts MainActivity with the action
 * NotificationToMain, carrying the stored values under the shorter keys type, message, url, key,
 * point and password.
 */
package quadedex.apps.movieshareplus.activity.extra;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import app.api.ServerApi;

import app.callback.ApiCallback;

import quadedex.apps.movieshareplus.R;
import quadedex.apps.movieshareplus.activity.MainActivity;
import quadedex.apps.movieshareplus.application.MovieShareApplication;

public class PushActivity extends Activity
{
    /**
     * Set in onCreate before setupViews, because requestSession passes it to ServerApi.
     */
    private Context context;
    private String pushType;
    private String pushMessage;
    private String pushUrl;
    /**
     * pushKey and pushPoint are 0 when their extras are missing. The string fields are then null.
     */
    private int pushKey;
    private int pushPoint;
    private String pushPassword;

    private void setupViews()
    {
        final Intent intent = getIntent();
        // When there is no intent the screen finishes, but the root and content listeners below
        // and the session request still run.
        if (intent == null)
        {
            finish();
        }
        else
        {
            final TextView title = (TextView) findViewById(R.id.tv_title);
            final TextView msg = (TextView) findViewById(R.id.tv_message);

            pushType = intent.getStringExtra("push_type");
            pushMessage = intent.getStringExtra("push_message");
            pushUrl = intent.getStringExtra("push_url");
            pushKey = intent.getIntExtra("push_key", 0);
            pushPoint = intent.getIntExtra("push_point", 0);
            pushPassword = intent.getStringExtra("push_password");

            title.setText(getString(R.string.string_movieshare));
            msg.setText(pushMessage);

            findViewById(R.id.tv_ok).setOnClickListener(this::onOkClicked);
            findViewById(R.id.tv_cancel).setOnClickListener(this::onCancelClicked);
        }

        // The empty listener on the content makes it consume taps, so only taps on the surrounding
        // root dismiss the screen.
        findViewById(R.id.r_lyt_push_root).setOnClickListener(this::onRootClicked);
        findViewById(R.id.r_lyt_pushcontent).setOnClickListener(PushActivity::onContentClicked);

        requestSession();
    }

    private void openMainActivity()
    {
        Intent intent = new Intent(this, MainActivity.class);
        // With CLEAR_TOP and SINGLE_TOP, an existing MainActivity is brought to the top and
        // receives the intent in onNewIntent instead of being created again.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setAction("NotificationToMain");
        intent.putExtra("type", pushType);
        intent.putExtra("message", pushMessage);
        intent.putExtra("url", pushUrl);
        intent.putExtra("key", pushKey);
        intent.putExtra("point", pushPoint);
        intent.putExtra("password", pushPassword);
        startActivity(intent);
    }

    private void onOkClicked(View view)
    {
        finish();

        // Click handlers run on the UI thread, so runOnUiThread runs openMainActivity immediately,
        // after finish has been requested.
        runOnUiThread(this::openMainActivity);
    }

    private void onCancelClicked(View view)
    {
        finish();
    }

    private void onRootClicked(View view)
    {
        finish();
    }

    private static void onContentClicked(View view)
    {
    }

    protected void requestSession()
    {
        // A new user is registered only when there is no session ID. The callback ignores
        // messages, status codes and errors, so this screen never reports the outcome.
        if (TextUtils.isEmpty(MovieShareApplication.getInstance().getSessionId()))
        {
            ApiCallback apiCallback = new ApiCallback()
            {
                @Override
                public void onMessage(String title, String message)
                {
                }

                @Override
                public void handleStatusCode(int statusCode)
                {
                }

                @Override
                public void onError(String action, String error)
                {
                }
            };

            ServerApi.getInstance(context, apiCallback).registerNewUser();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_push);

        context = this;

        setupViews();
    }
}
