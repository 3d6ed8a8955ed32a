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
import quadedex.apps.movieshareplus.customize.HtmlMessageDialog;
import quadedex.apps.movieshareplus.customize.MenuDialog;
import quadedex.apps.movieshareplus.customize.MessageDialog;
import quadedex.apps.movieshareplus.customize.TimePickerDialog;
import quadedex.apps.movieshareplus.customize.TwoButtonMessageDialog;
import quadedex.apps.movieshareplus.customize.UserAgreementDialog;
import quadedex.apps.movieshareplus.customize.UserAgreementWebView;

/** Each of the app's dialogs, opened over a screen: its buttons reach the listener as meant. */
public class DialogsTest extends ServerTestBase {
    private static final int THEME = R.style.MainTheme_Dialog;
    private final List<String> calls = new ArrayList<>();
    private AppCompatActivity host;

    @Before
    public void openHost() {
        host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    private <D extends Dialog> D show(D dialog) {
        dialog.show();
        // The web dialogs load their page 50 ms after they open.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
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
        shadowOf(list).populateItems();
        list.performItemClick(list.getChildAt(position), position, position);
        idle();
    }

    @Test
    public void buttonDialogsReportTheirButtons() {
        MessageDialog message = show(new MessageDialog(host, THEME, "", "done",
                R.drawable.alert_error, () -> calls.add("ok")));
        click(message, R.id.tv_ok);
        assertFalse(message.isShowing());

        TwoButtonMessageDialog twoButtons = show(new TwoButtonMessageDialog(host, THEME, "title",
                "text", "cancel", "go", R.drawable.alert_notice,
                new TwoButtonMessageDialog.TwoButtonListener() {
                    @Override public void onPositive(int id) { calls.add("positive " + id); }
                    @Override public void onNegative(int id) { calls.add("negative " + id); }
                }, 7));
        assertEquals("cancel", ((TextView) twoButtons.findViewById(R.id.tv_button1)).getText());
        click(twoButtons, R.id.tv_button1);
        click(twoButtons, R.id.tv_button2);

        HtmlMessageDialog html = show(new HtmlMessageDialog(host, host, THEME, "title",
                "plain news", "later", "open", new HtmlMessageDialog.HtmlDialogListener() {
                    @Override public void onPositive() { calls.add("html positive"); }
                    @Override public void onNegative() { calls.add("html negative"); }
                }));
        UserAgreementWebView page = html.findViewById(R.id.wv_user_agreement);
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("<body"));
        click(html, R.id.tv_button1);
        click(html, R.id.tv_button2);

        assertEquals(Arrays.asList("ok", "positive 7", "negative 7", "html positive",
                "html negative"), calls);
    }

    @Test
    public void messengerRefusesAnEmptyNicknameFromTheEditDialog() {
        MediaFile share = new MediaFile();
        share.setName("chat");
        Robolectric.buildActivity(MessengerActivity.class, new Intent(
                RuntimeEnvironment.getApplication(), MessengerActivity.class)
                .putExtra("history_info", share)).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        // No nickname saved: the screen asks for one, prefilled with the app's name.
        EditMessageDialog edit = (EditMessageDialog) ShadowDialog.getLatestDialog();
        TextView field = edit.findViewById(R.id.et_nickname);
        assertEquals(host.getString(R.string.string_movieshare), field.getText().toString());
        field.setText("");
        click(edit, R.id.tv_button2);
        assertFalse(edit.isShowing());
        Dialog refusal = ShadowDialog.getLatestDialog();
        assertTrue(refusal instanceof MessageDialog && refusal.isShowing());
        assertEquals(host.getString(R.string.string_message_enter_your_nickname),
                ((TextView) refusal.findViewById(R.id.tv_message)).getText().toString());
    }

    @Test
    public void menusReportThePickedRow() {
        ArrayList<String> items = new ArrayList<>(Arrays.asList("stale"));
        MenuDialog menu = show(new MenuDialog(host, THEME, 7, "delete", items,
                new MenuDialog.MenuListener() {
                    @Override public void onItemSelected(int position) { calls.add("menu " + position); }
                    @Override public void onCancel() { calls.add("menu cancel"); }
                }));
        assertEquals(Arrays.asList(host.getString(R.string.string_delete_forever),
                host.getString(R.string.string_delete_from_phone)), items);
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
        click(picker.getContentView(), R.id.tv_right);
        click(picker.getContentView(), R.id.tv_left);
        // The full 120 h limit (id 0) shows as 119:59 and comes back whole.
        picker = new TimePickerDialog(host, listener, 0, "free", 432000);
        picker.showAtLocation(screen, Gravity.BOTTOM, 0, 0);
        click(picker.getContentView(), R.id.tv_right);
        assertEquals(Arrays.asList("2 5400", "cancel", "0 432000"), calls);
    }

    @Test
    public void agreementAcceptsOnlyAfterScrollingToTheBottom() {
        UserAgreementDialog agreement = show(new UserAgreementDialog(host, THEME, "",
                "file:///android_asset/agreement.html", "", "",
                new UserAgreementDialog.AgreementListener() {
                    @Override public void onAccept() { calls.add("accept"); }
                    @Override public void onDecline() { calls.add("decline"); }
                }));
        UserAgreementWebView page = agreement.findViewById(R.id.wv_user_agreement);
        assertEquals("file:///android_asset/agreement.html", shadowOf(page).getLastLoadedUrl());
        View accept = agreement.findViewById(R.id.tv_button2);
        assertFalse(accept.isEnabled());
        page.scrollTo(0, 100);
        assertTrue(accept.isEnabled());
        click(agreement, R.id.tv_button2);
        click(agreement, R.id.tv_button1);
        assertEquals(Arrays.asList("accept", "decline"), calls);
    }
}
