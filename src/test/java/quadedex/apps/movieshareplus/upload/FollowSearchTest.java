/*
 * Checks FollowSearchActivity against the server from ServerTestBase. openSharer registers the
 * app, adds a one-file share pack under a password and opens the activity with only that pack's
 * hid. One test types the password with surrounding spaces and expects PreviewActivity to start
 * with the trimmed password and the follow flag. The other unfollows through the menu and a
 * confirm dialog and expects a SUBSCRIBE_USER request, the activity finishing and a success toast.
 */
package quadedex.apps.movieshareplus.upload;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import java.util.Collections;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import quadedex.apps.movieshareplus.R;
import quadedex.apps.movieshareplus.ServerTestBase;
import quadedex.apps.movieshareplus.activity.download.PreviewActivity;
import quadedex.apps.movieshareplus.activity.upload.FollowSearchActivity;

/** The follow push (action 600) opens FollowSearchActivity with a sharer's share. */
public class FollowSearchTest extends ServerTestBase {

    /** Starts the app as a user does and opens the follow search on a sharer's share with this password. */
    private FollowSearchActivity openSharer(String password) {
        startAndRegister();
        // Both maps hold one file, a.jpg, of a single byte; addPack returns the hid the activity
        // is opened with.
        String hid = server.addPack(password, Collections.singletonMap("a.jpg", new byte[]{1}),
                Collections.singletonMap("a.jpg", new byte[]{1}));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FollowSearchActivity.class);
        // The password extra is empty, so the activity knows the pack only by its hid and the
        // password must be typed.
        intent.putExtra("password", "");
        intent.putExtra("password_hid", hid);
        return Robolectric.buildActivity(FollowSearchActivity.class, intent).setup().get();
    }

    @Test
    public void searchesWhatWasTyped() {
        FollowSearchActivity search = openSharer("sharer01");
        ((EditText) search.findViewById(R.id.et_sharename)).setText(" sharer01 ");
        search.findViewById(R.id.btn_download).performClick();
        // peekNextStartedActivity only looks at the queued intent; getNextStartedActivity below
        // takes it.
        waitFor("preview", () -> shadowOf(search).peekNextStartedActivity() != null);
        Intent preview = shadowOf(search).getNextStartedActivity();
        assertEquals(PreviewActivity.class.getName(), preview.getComponent().getClassName());
        // The typed " sharer01 " comes through as "sharer01", so the spaces are trimmed before the
        // preview is started.
        assertEquals("sharer01", preview.getStringExtra("password"));
        assertEquals(1, preview.getIntExtra("is_follow_search", 0));
    }

    @Test
    public void unfollowsTheSharer() {
        FollowSearchActivity search = openSharer("sharer02");
        shadowOf(search).clickMenuItem(R.id.unsubscribe_action);
        // tv_button2 on the latest dialog confirms the unfollow.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_button2).performClick();
        waitFor("unfollow", () -> server.actions().contains("SUBSCRIBE_USER"));
        waitFor("finish", search::isFinishing);
        // The toast must carry the unfollow success string.
        assertEquals(search.getString(R.string.string_subscription_off_success), ShadowToast.getTextOfLatestToast());
    }
}
