/*
 * Checks that the inbox tab lists every received share. It also checks that the list reloads when
 * a later download's refresh broadcast arrives while the tab is shown. Last, it checks that the
 * periodic sync removes a share that the server now reports as expired, together with its database
 * row and its directory on disk.
 */
package quadedex.apps.movieshareplus.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;

import java.io.File;
import java.time.Duration;

import app.database.MovieShareDb;
import app.model.MediaFile;
import app.settings.HistoryFragment;
import quadedex.apps.movieshareplus.R;

public class HistoryListTest extends HistoryTestBase {
    @Test
    public void inboxListsReceivedSharesAndSyncDropsOnesGoneOnTheServer() throws Exception {
        startApp();
        MediaFile first = receive("firstpass", share("firstpass", "a1", "a2"));
        HistoryFragment history = openHistory();
        RecyclerView inbox = inboxList(history);
        // The first share is listed as soon as the tab opens.
        assertEquals(1, inbox.getAdapter().getItemCount());

        // Another download finishes while the tab is shown; the list reloads and syncs.
        receive("secondpass", share("secondpass", "b1"));
        // The list is fetched and laid out again so that the new row has a holder.
        inbox = inboxList(history);
        assertEquals(2, inbox.getAdapter().getItemCount());
        TextView title = inbox.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_title);
        assertTrue(title.getText().toString().endsWith("pass"));

        // The share expires on the server: the next periodic sync removes its row and files.
        server.setPackTimes("firstpass", 0, 0);
        // Moving the main looper's clock two minutes ahead lets the periodic sync run. The
        // database wait below then covers the sync's reply.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        waitFor("expired share removed", () -> MovieShareDb.getInstance(main).getVideoList().size() == 1);
        idle();
        assertEquals(1, inboxList(history).getAdapter().getItemCount());
        // The share that remains is the second one, found by the password stored as its album.
        assertEquals("secondpass", MovieShareDb.getInstance(main).getVideoList().get(0).getAlbum());
        // getArtist holds the share's root directory, as receive set it, so if that directory is
        // gone the share's files were deleted.
        assertFalse(new File(first.getArtist()).exists());
    }
}
