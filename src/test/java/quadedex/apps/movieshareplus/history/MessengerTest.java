/*
 * Runs the chat screen reached from a received pack. With no nickname saved, the screen asks for
 * one first. Then a message is sent, edited in MessageEditActivity and deleted, and each change
 * reaches the server as an ADD_MESSAGE action. A final refresh sends DOWNLOAD_MESSAGE, and the
 * deleted message must not come back.
 */
package quadedex.apps.movieshareplus.history;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;

import java.util.Collections;
import org.robolectric.shadows.ShadowDialog;

import app.database.MovieShareDb;
import app.media.PrefUtils;
import quadedex.apps.movieshareplus.R;
import quadedex.apps.movieshareplus.activity.history.MediaListActivity;
import quadedex.apps.movieshareplus.activity.history.MessageEditActivity;
import quadedex.apps.movieshareplus.activity.history.MessengerActivity;

public class MessengerTest extends HistoryTestBase {
    /**
     * Lays the list out so the holder exists, then reads the row's tv_message text.
     */
    private static String text(RecyclerView list, int position) {
        return ((TextView) laidOut(list).findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.tv_message)).getText().toString();
    }

    /**
     * Long-presses the message text of row 0, which opens the menu dialog that chooseMenu picks
     * from.
     */
    private static void longClick(RecyclerView list) {
        laidOut(list).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_message).performLongClick();
        idle();
    }

    /** True once no send is pending, after running the redraw that the answer posts 10 ms later. */
    private boolean answered(String chatKey) {
        // The && short-circuits, so the looper only moves on once the pending list is empty.
        // later() then advances 50 ms, which covers the 10 ms redraw.
        return MovieShareDb.getInstance(main).getShares(chatKey, true).isEmpty() && later();
    }

    @Test
    public void messageTheUploaderUnderANickname() throws Exception {
        server.para("para131", "9");                  // own messages: always editable, deletable
        startApp();
        String chatKey = share("chatpass", "c1");
        receive("chatpass", chatKey);
        MediaListActivity pack = openFirstPack();
        // The Settings tab saves its default nickname once shown; this user has not seen it.
        PrefUtils.putString(main, "share_pref", "key_nick_name", "");
        shadowOf(pack).clickMenuItem(R.id.chatting_action);
        MessengerActivity chat = follow(pack, MessengerActivity.class);

        // Without a nickname the screen asks for one first.
        Dialog ask = ShadowDialog.getLatestDialog();
        ((EditText) ask.findViewById(R.id.et_nickname)).setText("Tom#");
        ask.findViewById(R.id.tv_button2).performClick();
        // The wait expects the nickname entered as Tom# to be saved as Tom, without the #
        // character.
        waitFor("nickname", () -> "Tom".equals(PrefUtils.getString(main, "share_pref", "key_nick_name", "")));

        EditText input = chat.findViewById(R.id.et_message);
        input.setText("hello there");
        chat.findViewById(R.id.btn_send).performClick();
        // The server's action log shows that the send was made before the list is checked.
        waitFor("message posted", () -> server.actions().contains("ADD_MESSAGE"));
        RecyclerView list = chat.findViewById(R.id.rv_chatting);
        // The row is shown before the server answers; only the answer (no send left pending) and the
        // redraw it posts give the row the sequence that an edit or a delete must name.
        waitFor("message listed", () -> answered(chatKey) && list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        assertEquals("hello there", text(list, 0));

        // Edit it in MessageEditActivity: the new text replaces it on the server and in the list.
        longClick(list);
        chooseMenu(chat.getString(R.string.string_edit));
        MessageEditActivity edit = follow(chat, MessageEditActivity.class);
        ((EditText) edit.findViewById(R.id.et_message)).setText("hello again");
        shadowOf(edit).clickMenuItem(R.id.done_action);
        idle();
        // The edit reaches the server as a second ADD_MESSAGE, so the wait counts the actions
        // rather than checking that one is present.
        waitFor("edit posted", () -> later() && Collections.frequency(server.actions(), "ADD_MESSAGE") == 2);
        waitFor("edit shown", () -> answered(chatKey) && list.getAdapter().getItemCount() == 1 && "hello again".equals(text(list, 0)));

        // Delete it; a refresh (DOWNLOAD_MESSAGE) keeps it gone.
        longClick(list);
        chooseMenu(chat.getString(R.string.string_delete));
        // A delete is also sent as ADD_MESSAGE, so this is the third one.
        waitFor("delete posted", () -> later() && Collections.frequency(server.actions(), "ADD_MESSAGE") == 3);
        waitFor("delete shown", () -> later() && list.getAdapter().getItemCount() == 0);
        shadowOf(chat).clickMenuItem(R.id.refresh_action);
        // Waits until the newest logged action is DOWNLOAD_MESSAGE.
        waitFor("refreshed", () -> later() && server.actions().get(server.actions().size() - 1).equals("DOWNLOAD_MESSAGE"));
        // Five more 50 ms steps let the refresh's result reach the list before its count is
        // checked.
        for (int i = 0; i < 5; i++) {
            later();
        }
        assertEquals(0, list.getAdapter().getItemCount());
    }
}
