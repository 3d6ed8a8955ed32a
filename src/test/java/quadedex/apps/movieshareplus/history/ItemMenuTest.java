/*
 * Walks through the detail menu of an inbox row for one of two received shares. It copies the
 * share's password, shares it through a chooser, opens the details screen and deletes the share
 * locally. After the delete, only the other share is left in the list, in the database and on
 * disk.
 */
package quadedex.apps.movieshareplus.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;

import java.io.File;

import app.database.MovieShareDb;
import app.model.MediaFile;
import app.settings.HistoryFragment;
import quadedex.apps.movieshareplus.R;
import quadedex.apps.movieshareplus.activity.history.DetailActivity;

public class ItemMenuTest extends HistoryTestBase {
    /**
     * Clicks the row's tv_show_detail control, which opens the menu dialog that chooseMenu then
     * reads.
     */
    private void openMenu(HistoryFragment history, int position) {
        RecyclerView list = inboxList(history);
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.tv_show_detail).performClick();
        idle();
    }

    @Test
    public void itemMenuCopiesSharesShowsDetailsAndDeletesLocally() throws Exception {
        startApp();
        receive("keptpass", share("keptpass", "k1"));
        MediaFile gone = receive("gonepass", share("gonepass", "g1"));
        HistoryFragment history = openHistory();
        RecyclerView list = inboxList(history);
        // The test does not assume which row is which: the title of row 0 decides whether gonepass
        // is at position 0 or 1.
        int row = ((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_title))
                .getText().toString().contains("gonepass") ? 0 : 1;

        openMenu(history, row);
        chooseMenu(main.getString(R.string.string_copy_password));
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copy entry puts the password as the first item of the primary clip.
        assertEquals("gonepass", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        openMenu(history, row);
        chooseMenu(main.getString(R.string.string_share_password_with_friends));
        // The share entry starts an ACTION_CHOOSER intent whose EXTRA_INTENT carries the password
        // as EXTRA_TEXT.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("gonepass", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

        openMenu(history, row);
        chooseMenu(main.getString(R.string.string_password_information));
        // follow asserts that DetailActivity was the screen started and builds it. The history tab
        // is still there, so the menu can be opened again on the same row.
        follow(main, DetailActivity.class);

        openMenu(history, row);
        chooseMenu(main.getString(R.string.string_delete_password));
        idle();
        // A local delete drops the row from the list and the database and removes its directory,
        // with no server step awaited.
        assertEquals(1, inboxList(history).getAdapter().getItemCount());
        assertEquals(1, MovieShareDb.getInstance(main).getVideoList().size());
        assertEquals("keptpass", MovieShareDb.getInstance(main).getVideoList().get(0).getAlbum());
        assertFalse(new File(gone.getArtist()).exists());
    }
}
