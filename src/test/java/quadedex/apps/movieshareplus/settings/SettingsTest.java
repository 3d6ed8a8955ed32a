/*
 * Covers the Settings rows one by one: nickname editing, the my-tag dialog and the server refusing
 * a tag, the push and notification switches, the theme colour, and history recovery from files on
 * storage. It also covers the About screen's storage figures, cache clearing and full reset while
 * a download is under way. Each test opens Settings through SettingsBase, acts by clicks and
 * dialogs, then checks share_pref, the app's stored values, the server's action log, toasts or the
 * database.
 */
package quadedex.apps.movieshareplus.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.Collections;
import java.util.Map;

import app.database.MovieShareDb;
import app.media.BitmapUtils;
import app.media.FileManager;
import app.media.PrefUtils;
import quadedex.apps.movieshareplus.R;
import quadedex.apps.movieshareplus.activity.setting.AboutActivity;
import quadedex.apps.movieshareplus.activity.setting.ColorSettingActivity;
import quadedex.apps.movieshareplus.activity.setting.HistoryRecoveryActivity;
import quadedex.apps.movieshareplus.activity.setting.NickNameEditActivity;
import quadedex.apps.movieshareplus.updownload.FileDownloadIntentService;

public class SettingsTest extends SettingsBase {

    @Test
    public void nicknameIsSavedAndAnEmptyOneRefused() {
        openSettings();
        NickNameEditActivity edit = (NickNameEditActivity) started(R.id.r_layout_nick_name, NickNameEditActivity.class);
        EditText field = edit.findViewById(R.id.et_nickname);
        field.setText("");
        shadowOf(edit).clickMenuItem(R.id.done_action);
        idle();
        // An empty nickname gets a dialog and the screen stays open.
        assertEquals(edit.getString(R.string.string_message_enter_your_nickname), dialogMessage());
        assertFalse(edit.isFinishing());
        // '#' and ',' are dropped before saving, so "Robin#," is stored as "Robin".
        field.setText("Robin#,");
        shadowOf(edit).clickMenuItem(R.id.done_action);
        // Finishing is polled rather than checked once, as it comes after the save.
        waitFor("nickname saved", edit::isFinishing);
        assertEquals("Robin", PrefUtils.getString(app, "share_pref", "key_nick_name", ""));
        backToMain();
        assertEquals("Robin", ((TextView) settings.getView().findViewById(R.id.tv_nick_name)).getText().toString());
    }

    @Test
    public void myTagIsSetAndTheServersRefusalShown() throws Exception {
        // With para137 set to 1 the my-tag row becomes visible, as the wait below checks.
        server.para("para137", "1");
        openSettings();
        waitFor("my tag row", () -> settings.getView().findViewById(R.id.r_layout_my_tag).getVisibility() == View.VISIBLE);
        // Two characters are refused in the app with the overflow toast, before any tag is stored.
        enterTag("ab");
        assertEquals(main.getString(R.string.message_overflow_my_tag), ShadowToast.getTextOfLatestToast());
        enterTag("abc");
        // A tag the server accepts is stored as para136 and shown in the row.
        waitFor("tag stored", () -> "abc".equals(app.getString2("para136", "")));
        assertEquals("abc", ((TextView) settings.getView().findViewById(R.id.tv_my_tag)).getText().toString());
        // another device holds "xyz": the server answers 107
        secondDevice("SET_MY_TAG", "my_tag=xyz");
        // The server refuses the taken tag, the already-exists toast appears and para136 keeps
        // abc.
        enterTag("xyz");
        String taken = main.getString(R.string.message_my_tag_already_exist);
        waitFor("107 shown", () -> taken.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("abc", app.getString2("para136", ""));
    }

    private void enterTag(String tag) {
        // The tag dialog's input reuses the id et_nickname, and tv_button2 confirms it.
        click(R.id.r_layout_my_tag);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_nickname)).setText(tag);
        dialog.findViewById(R.id.tv_button2).performClick();
        idle();
    }

    @Test
    public void pushAndNotificationSwitches() throws Exception {
        openSettings();
        // Counts earlier actions so only the ones this toggle sends are searched.
        int before = server.actions().size();
        click(R.id.sw_push);
        // para119 becomes 1 once the server accepts the change.
        waitFor("push on", () -> app.getInt("para119", 0) == 1);
        assertTrue(server.actions().subList(before, server.actions().size()).contains("SET_SUBSCRIBE_PUSH"));
        assertEquals(main.getString(R.string.string_message_operation_success), ShadowToast.getTextOfLatestToast());
        // the notification switch sends the user to the system settings
        drainStarted();
        View sw = settings.getView().findViewById(R.id.sw_notification);
        // Brings the switch to unchecked first, so the next click starts from a known state.
        if (((android.widget.CompoundButton) sw).isChecked()) {
            click(R.id.sw_notification);
        }
        click(R.id.sw_notification);
        assertEquals(android.provider.Settings.ACTION_MANAGE_ALL_APPLICATIONS_SETTINGS, nextStarted().getAction());
        // a change the server refuses is put back, without asking the server again
        server.deny(app.getSessionId(), 0);
        int sent = Collections.frequency(server.actions(), "SET_SUBSCRIBE_PUSH");
        click(R.id.sw_push);
        waitFor("switch put back", () -> ((CompoundButton) settings.getView().findViewById(R.id.sw_push)).isChecked());
        // The pause lets a second request arrive if one were sent; the count must rise by exactly
        // one.
        Thread.sleep(500);
        idle();
        assertEquals(sent + 1, Collections.frequency(server.actions(), "SET_SUBSCRIBE_PUSH"));
        // The stored value keeps 1, matching the restored switch.
        assertEquals(1, app.getInt("para119", 0));
    }

    @Test
    public void themeColourIsChosenAndApplied() {
        // With para299 set to 1 the theme row becomes visible.
        server.para("para299", "1");
        openSettings();
        waitFor("theme row", () -> settings.getView().findViewById(R.id.r_layout_theme).getVisibility() == View.VISIBLE);
        ColorSettingActivity colors = (ColorSettingActivity) started(R.id.r_layout_theme, ColorSettingActivity.class);
        ListView list = colors.findViewById(R.id.lv_color);
        // Row 0 opens the colour picker dialog.
        list.performItemClick(null, 0, 0);
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        // The hex field is found by walking the dialog's views rather than by an id.
        EditText hex = findEditText(picker.getWindow().getDecorView());
        hex.setText("FF123456");
        // The IME done action applies the typed hex before the positive button is pressed.
        hex.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE);
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        View bar = settings.getView().findViewById(R.id.l_layout_top_keypoint);
        // FF123456 read as ARGB gives 0xFF123456 on the top bar's background.
        assertEquals(0xFF123456, ((ColorDrawable) bar.getBackground()).getColor());
        // the last row restores the default
        list.performItemClick(null, 3, 3);
        idle();
        // The default is stored as the hex ARGB of the navigation bar colour.
        assertEquals(BitmapUtils.colorToHexArgb(main.getColor(R.color.color_navigation_bar_background)),
                PrefUtils.getString(app, "share_pref", "navigation_background_color", ""));
    }

    /**
     * Depth-first: returns the first EditText found, or null when there is none.
     */
    private static EditText findEditText(View v) {
        if (v instanceof EditText) {
            return (EditText) v;
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                EditText e = findEditText(((android.view.ViewGroup) v).getChildAt(i));
                if (e != null) {
                    return e;
                }
            }
        }
        return null;
    }

    @Test
    public void aboutShowsStorageUseClearsCacheAndResetsData() throws Exception {
        openSettings();
        // The nickname must survive the reset, while storage_location must go back to 0.
        PrefUtils.putString(app, "share_pref", "key_nick_name", "Kept");
        PrefUtils.putInt(app, "share_pref", "storage_location", 1);
        File cached = new File(app.getCacheDir(), "old.tmp");
        assertTrue(cached.createNewFile());
        // A download is under way: the server has answered it and its files are to be fetched.
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_MEDIA_IMAGES, android.Manifest.permission.READ_MEDIA_VIDEO);
        server.addPack("resetpass", Map.of("r1_0_5.jpg", "photo".getBytes()), Map.of("r1_0_5.jpg", "thumb".getBytes()));
        // Starts the download by broadcast, with key_need 0.
        app.sendBroadcast(new Intent("quadedex.apps.movieshareplus.download.start").putExtra("secret_code", "resetpass").putExtra("key_need", 0));
        // Each poll advances the looper 100 ms; the download counts as answered once its task has
        // a key.
        waitFor("download answered", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return !downloadService.getTaskList().isEmpty() && !TextUtils.isEmpty(downloadService.getTaskList().get(0).getKey());
        });
        AboutActivity about = (AboutActivity) started(R.id.r_layout_about, AboutActivity.class);
        // Both capacity labels are filled in when About opens.
        assertFalse(((TextView) about.findViewById(R.id.tv_capacity)).getText().toString().isEmpty());
        assertFalse(((TextView) about.findViewById(R.id.tv_app_use_capacity)).getText().toString().isEmpty());
        about.findViewById(R.id.r_layout_clean_temp).performClick();
        assertFalse(cached.exists());
        assertEquals(about.getString(R.string.string_message_clear_cache_successful), ShadowToast.getTextOfLatestToast());
        about.findViewById(R.id.r_layout_user_init).performClick();
        idle();
        Dialog confirm = ShadowDialog.getLatestDialog();
        ListView items = confirm.findViewById(R.id.lv_button);
        // Item 0 of the confirmation list runs the reset.
        shadowOf(items).performItemClick(0);
        idle();
        assertEquals("Kept", PrefUtils.getString(app, "share_pref", "key_nick_name", ""));
        assertEquals(0, PrefUtils.getInt(app, "share_pref", "storage_location", 0));
        // The part downloads the app had started run now; nothing of the download is fetched or saved.
        for (long end = System.currentTimeMillis() + 3000; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            for (Intent start; (start = shadowOf(app).getNextStartedService()) != null; ) {
                if (FileDownloadIntentService.class.getName().equals(start.getComponent().getClassName())) {
                    // Start flags 0 and start id 1.
                    Robolectric.buildService(FileDownloadIntentService.class, start).create().startCommand(0, 1);
                }
            }
        }
        // After the reset no task remains, the pack has no history or video rows, and the download
        // folder is empty.
        assertTrue(downloadService.getTaskList().isEmpty());
        assertFalse(MovieShareDb.getInstance(app).existsHistory("resetpass"));
        assertFalse(MovieShareDb.getInstance(app).existsVideoName("resetpass"));
        assertEquals(0, FileManager.getInstance(app).getDownloadDir().list().length);
    }

    @Test
    public void historyIsRecoveredFromFilesOnStorage() throws Exception {
        // Storage and media permissions are granted before Settings opens.
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                android.Manifest.permission.READ_MEDIA_IMAGES, android.Manifest.permission.READ_MEDIA_VIDEO);
        openSettings();
        FileManager files = FileManager.getInstance(app);
        // Creates both folders under the name K7QX2.
        File po = files.getRootSubPoDir("K7QX2");
        assertTrue(po.mkdirs() && files.getRootSubThDir("K7QX2").mkdirs());
        // The two files here lead to one new video entry, as the final count shows.
        assertTrue(new File(po, "a_1_30_p.jpg").createNewFile());
        assertTrue(new File(po, "b_0_12.mp4").createNewFile());
        int before = MovieShareDb.getInstance(app).getVideoList().size();
        HistoryRecoveryActivity recovery = (HistoryRecoveryActivity) started(R.id.r_layout_history_recovery, HistoryRecoveryActivity.class);
        recovery.findViewById(R.id.btn_accept_run).performClick();
        idle();
        // tv_button2 confirms the recovery dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_button2).performClick();
        // tv_ok appears when recovery has finished.
        waitFor("recovery done", () -> recovery.findViewById(R.id.tv_ok).getVisibility() == View.VISIBLE);
        assertEquals(before + 1, MovieShareDb.getInstance(app).getVideoList().size());
    }
}
