/*
 * Checks the follow control on an inbox row from start to finish. A share from another user is
 * received, and the sync shows the row's follow button. A confirmed follow and then a confirmed
 * unfollow are each checked against the row's label and against the user's key balance on the
 * server.
 */
package quadedex.apps.movieshareplus.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import app.settings.HistoryFragment;
import quadedex.apps.movieshareplus.R;
import quadedex.apps.movieshareplus.application.MovieShareApplication;

public class FollowTest extends HistoryTestBase {
    /**
     * Finds the follow control in inbox row 0. inboxList lays the list out first, because without
     * a layout findViewHolderForAdapterPosition finds no holder.
     */
    private TextView followButton(HistoryFragment history) {
        return inboxList(history).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_follow_user);
    }

    @Test
    public void followTheUploaderForAKeyThenUnfollow() throws Exception {
        server.para("para47", "2");                     // following costs keys (para116, 1)
        server.setInitialBalance(3, 0);
        startApp();
        // The session id is the user whose balance server.keys reads.
        String me = MovieShareApplication.getInstance().getSessionId();
        receive("followpass", share("followpass", "f1"));
        HistoryFragment history = openHistory();
        // The sync tells the row its uploader is not followed yet.
        waitFor("follow offered", () -> later() && followButton(history).getVisibility() == View.VISIBLE);
        assertTrue(followButton(history).getText().toString().contains(main.getString(R.string.string_follow_user)));

        followButton(history).performClick();
        idle();
        // The click opens a confirmation dialog. tv_button2 is the button that goes ahead with the
        // follow, as the balance drop that follows shows.
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.tv_button2).performClick();
        // The balance of 3 set before launch drops by one key, to 2.
        waitFor("followed", () -> server.keys(me) == 2);
        waitFor("unfollow offered", () -> later()
                && followButton(history).getText().toString().contains(main.getString(R.string.string_follow_off)));

        // Unfollowing is confirmed through the same dialog button.
        followButton(history).performClick();
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_button2).performClick();
        waitFor("unfollowed", () -> later()
                && followButton(history).getText().toString().contains(main.getString(R.string.string_follow_user)));
        // Unfollowing gives no key back, so the balance stays at 2.
        assertEquals(2, server.keys(me));
    }
}
