/*
 * Entry point for movieshare-scheme links. It takes an optional password from the link's query,
 * stores it on the application object, then starts MainActivity as a launcher-style start and
 * finishes. Intents that are null, have no scheme, use another scheme or carry no data are
 * ignored, and this activity stays open.
 */
package quadedex.apps.movieshareplus.activity.extra;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import quadedex.apps.movieshareplus.activity.MainActivity;
import quadedex.apps.movieshareplus.application.MovieShareApplication;

public class SchemeActivity extends AppCompatActivity
{
    private void handleIntent(Intent intent)
    {
        if (intent == null)
        {
            return;
        }

        final String scheme = intent.getScheme();
        if (TextUtils.isEmpty(scheme))
        {
            return;
        }

        if (!"movieshare".equals(scheme))
        {
            return;
        }

        Uri uri = intent.getData();
        if (uri == null)
        {
            return;
        }

        String query = uri.getQuery();
        if (query != null)
        {
            // Any query containing "pw" anywhere is handled as if it starts with it. For
            // "pw=abc123" the stored password is "abc123".
            if (query.contains("pw"))
            {
                // skips the leading "pw=" of the query
                String pw = query.substring(3);
                MovieShareApplication.getInstance().setLinkPassword(pw);
            }
        }

        // MainActivity is opened whether or not a password was found.
        openMainActivity();
    }

    private void openMainActivity()
    {
        Intent intent = new Intent(this, MainActivity.class);
        // The launcher action, category and NEW_TASK flag start MainActivity as it would start
        // from the home screen. finish() then takes this screen off the stack.
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        // The new intent is handled directly. setIntent is not called, so getIntent still returns
        // the original intent.
        handleIntent(intent);
        super.onNewIntent(intent);
    }
}
