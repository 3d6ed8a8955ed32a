/*
 * Opens the app's menus, its time picker popup and the messenger's nickname dialog over a screen,
 * clicks their controls and checks what comes back. Listener callbacks append strings to calls, so
 * each test ends by comparing that list, in order, with the expected sequence. show, click and
 * pick each run idle afterwards, so posted work finishes before the next step. The messenger test
 * builds MessengerActivity with a MediaFile extra and inspects the dialogs it opens itself.
 */
package quadedex.apps.movieshareplus.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.model.MediaFile;
import listener.UploadListener2;
import quadedex.apps.movieshareplus.R;
import quadedex.apps.movieshareplus.ServerTestBase;
import quadedex.apps.movieshareplus.activity.history.MessengerActivity;
import quadedex.apps.movieshareplus.customize.AnchorMenuDialog;
import quadedex.apps.movieshareplus.customize.EditMessageDialog;
import quadedex.apps.movieshareplus.customize.MenuDialog;
import quadedex.apps.movieshareplus.customize.MessageDialog;
import quadedex.apps.movieshareplus.customize.TimePickerDialog;

/** The app's menus and time picker, opened over a screen, and the messenger's nickname dialog. */
public class DialogsTest extends ServerTestBase {
    private static final int THEME = R.style.MainTheme_Dialog;
    /**
     * Starts empty in every test, because JUnit creates a new instance for each test method.
     */
    private final List<String> calls = new ArrayList<>();
    private AppCompatActivity host;

    @Before
    public void openHost() {
        // A fresh bare AppCompatActivity before every test serves as the screen and context for
        // the dialogs.
        host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    private <D extends Dialog> D show(D dialog) {
        dialog.show();
        idle();
        return dialog;
    }

    private static void click(View root, int id) {
        root.findViewById(id).performClick();
        idle();
    }

    private static void click(Dialog dialog, int id) {
        click(dialog.getWindow().getDecorView(), id);
    }

    private static void pick(Dialog dialog, int position) {
        ListView list = dialog.findViewById(R.id.lv_button);
        // A ListView has no child rows until it is laid out; populateItems creates them, so
        // getChildAt(position) is not null.
        shadowOf(list).populateItems();
        // The position is passed both as position and as row id.
        list.performItemClick(list.getChildAt(position), position, position);
        idle();
    }

    @Test
    public void messengerRefusesAnEmptyNicknameFromTheEditDialog() {
        MediaFile share = new MediaFile();
        share.setName("chat");
        Robolectric.buildActivity(MessengerActivity.class, new Intent(
                RuntimeEnvironment.getApplication(), MessengerActivity.class)
                .putExtra("history_info", share)).setup();
        // 10 ms of main-looper time lets the screen's nickname dialog come up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        // No nickname saved: the screen asks for one, prefilled with the app's name.
        EditMessageDialog edit = (EditMessageDialog) ShadowDialog.getLatestDialog();
        TextView field = edit.findViewById(R.id.et_nickname);
        assertEquals(host.getString(R.string.string_movieshare), field.getText().toString());
        field.setText("");
        // Confirming with an empty field closes the edit dialog and opens a MessageDialog in its
        // place.
        click(edit, R.id.tv_button2);
        assertFalse(edit.isShowing());
        Dialog refusal = ShadowDialog.getLatestDialog();
        assertTrue(refusal instanceof MessageDialog && refusal.isShowing());
        assertEquals(host.getString(R.string.string_message_enter_your_nickname),
                ((TextView) refusal.findViewById(R.id.tv_message)).getText().toString());
    }

    @Test
    public void menusReportThePickedRow() {
        // The list is passed in with a stale entry; the assertion below shows that MenuDialog
        // cleared it and refilled it with the two delete labels.
        ArrayList<String> items = new ArrayList<>(Arrays.asList("stale"));
        MenuDialog menu = show(new MenuDialog(host, THEME, 7, "delete", items,
                new MenuDialog.MenuListener() {
                    @Override public void onItemSelected(int position) { calls.add("menu " + position); }
                    @Override public void onCancel() { calls.add("menu cancel"); }
                }));
        assertEquals(Arrays.asList(host.getString(R.string.string_delete_forever),
                host.getString(R.string.string_delete_from_phone)), items);
        // Row 1 reports "menu 1" and the cancel button reports "menu cancel", in that order.
        pick(menu, 1);
        click(menu, R.id.tv_cancel);

        AnchorMenuDialog sort = show(new AnchorMenuDialog(host, THEME, 8, 20, true, false,
                (position, item) -> calls.add(position + " " + item)));
        pick(sort, 3);

        assertEquals(Arrays.asList("menu 1", "menu cancel",
                "3 " + host.getString(R.string.label_sort_name_descending)), calls);
    }

    @Test
    public void timePickerReturnsSecondsAndTheFullMaximum() {
        UploadListener2 listener = new UploadListener2() {
            @Override public void onTimeSelected(int id, int seconds) { calls.add(id + " " + seconds); }
            @Override public void onTimePickerCancel() { calls.add("cancel"); }
        };
        View screen = host.getWindow().getDecorView();
        // 1 h 30 min on a picker limited to the given time (id 2).
        TimePickerDialog picker = new TimePickerDialog(host, listener, 2, "free", 5400);
        picker.showAtLocation(screen, Gravity.BOTTOM, 0, 0);
        // tv_right confirms with the id and the seconds, 5400 = 90 × 60; tv_left then cancels a
        // second time on the same popup.
        click(picker.getContentView(), R.id.tv_right);
        click(picker.getContentView(), R.id.tv_left);
        // The full 120 h limit (id 0) shows as 119:59 and comes back whole.
        picker = new TimePickerDialog(host, listener, 0, "free", 432000);
        picker.showAtLocation(screen, Gravity.BOTTOM, 0, 0);
        click(picker.getContentView(), R.id.tv_right);
        // The confirm, the cancel and the second confirm must arrive in this order.
        assertEquals(Arrays.asList("2 5400", "cancel", "0 432000"), calls);
    }
}
