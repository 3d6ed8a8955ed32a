/*
 * Shows storage figures and offers two actions, cleaning unused files and resetting all user data.
 * A reset click opens the passcode screen when a passcode is set; otherwise it broadcasts the
 * user-init action. The receiver registered in initViews turns that action into a confirmation
 * dialog, and picking an item runs clearAllData. clearAllData empties history, downloads, upload
 * tasks, stored movies and videos with their files, the passcode and the preferences except the
 * nickname. It then broadcasts color, history and user events and recomputes the storage figures.
 */
package quadedex.apps.movieshareplus.activity.setting;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.core.content.ContextCompat;

import app.binding.ActivityAboutBinding;

import app.database.MovieShareDb;

import app.model.Movie2;
import app.model.MediaFile;

import app.media.BitmapUtils;
import app.media.FileManager;
import app.media.PrefUtils;

import security.SecurityHelper;

import movie.DownloadTask;

import java.io.File;
import java.util.ArrayList;

import quadedex.apps.movieshareplus.R;
import quadedex.apps.movieshareplus.activity.MainActivity;
import quadedex.apps.movieshareplus.activity.BaseActivity;
import quadedex.apps.movieshareplus.customize.MenuDialog;
import quadedex.apps.movieshareplus.passcode.PasscodeManagePasswordActivity;
import quadedex.apps.movieshareplus.application.MovieShareApplication;

public class AboutActivity extends BaseActivity implements View.OnClickListener {
    private ActivityAboutBinding binding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.binding = ActivityAboutBinding.inflate(getLayoutInflater());
        setContentView(this.binding.getRootView());
        initViews();
    }

    /**
     * The receiver is registered before the click listeners, so the broadcast sent by a reset
     * click always finds it.
     */
    private void initViews() {
        setupToolbar();
        registerNotificationReceiver();
        refreshStorageInfo();
        this.binding.cleanTempLayout.setOnClickListener(this);
        this.binding.userInitLayout.setOnClickListener(this);
    }

    /**
     * The database, file and task clean-up runs before the preferences and broadcasts, so
     * receivers of the history refresh see empty data. The storage figures are recomputed last,
     * after the files are gone.
     */
    private void clearAllData() {
        MovieShareDb.getInstance(this.appContext).clearHistory();
        FileManager.getInstance(this.appContext).deleteRecursively(FileManager.getInstance(this.appContext).getDownloadDir());
        // Each download task is stopped and removed from the service, over a copy of its list, and
        // its history row deleted by its path.
        for (DownloadTask task : new ArrayList<>(MainActivity.downloadService.getTaskList())) {
            MainActivity.downloadService.cancelTask(task);
            // Iterating a copy matters here: removing from the live task list inside a loop over
            // it would throw ConcurrentModificationException.
            MainActivity.downloadService.getTaskList().remove(task);
            MovieShareDb.getInstance(this.appContext).deleteHistory(task.getPath());
        }
        // Upload tasks are removed by their poster URL, again over a copy of the service's list.
        for (Movie2 info : new ArrayList<>(MainActivity.uploadService.getUploadTasks())) {
            MainActivity.uploadService.removeTask(info.getPosterUrl());
        }
        ArrayList<MediaFile> fileList = MovieShareDb.getInstance(this.appContext).getMovieList();
        // A null or empty list skips the loop. For each entry the row is deleted first, then the
        // path from getArtist is deleted recursively. An exception for one file is printed and the
        // loop goes on to the next entry.
        if (fileList != null && fileList.size() > 0) {
            for (MediaFile mediaFile : fileList) {
                MovieShareDb.getInstance(this.appContext).deleteMovie(mediaFile);
                try {
                    FileManager.getInstance(this.appContext).deleteRecursively(new File(mediaFile.getArtist()));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
        ArrayList<MediaFile> videoList = MovieShareDb.getInstance(this.appContext).getVideoList();
        if (videoList != null && videoList.size() > 0) {
            for (MediaFile mediaFile2 : videoList) {
                MovieShareDb.getInstance(this.appContext).deleteVideo(mediaFile2);
                try {
                    FileManager.getInstance(this.appContext).deleteRecursively(new File(mediaFile2.getArtist()));
                } catch (Exception ex2) {
                    ex2.printStackTrace();
                }
            }
        }
        // Clearing the passcode means a later reset click no longer goes through the passcode
        // screen.
        SecurityHelper.getInstance().getPasscodeManager().setPasscode(null);
        // The nickname survives the preference reset
        String nickName = PrefUtils.getString(this.appContext, "share_pref", "key_nick_name", getResources().getString(R.string.string_movieshare));
        PrefUtils.clear(this.appContext, "share_pref");
        PrefUtils.putString(this.appContext, "share_pref", "key_nick_name", nickName);
        // Sent only after the preferences were cleared, so any receiver that rereads the stored
        // color keys finds them gone.
        sendColorChangedBroadcasts();
        Intent intent = new Intent();
        intent.setAction("quadedex.apps.movieshareplus.history.refresh");
        // The extra value all asks history receivers to reload every entry.
        intent.putExtra("refresh_history", "all");
        this.appContext.sendBroadcast(intent);
        Intent intent2 = new Intent();
        intent2.setAction("quadedex.apps.movieshareplus.init.user");
        this.appContext.sendBroadcast(intent2);
        refreshStorageInfo();
    }

    private void onBackClick(View v) {
        finish();
    }

    /**
     * App usage is the APK size plus the size of the app's root directory. For example, an APK of
     * 20000000 bytes and a root directory of 5000000 bytes gives 25000000, which is then formatted
     * for display.
     */
    private void refreshStorageInfo() {
        long totalStorageSize = FileManager.getInstance(this.appContext).getTotalStorageSize();
        this.binding.capacityText.setText(BitmapUtils.formatFileSizeDecimal(totalStorageSize));
        long availableStorageSize = FileManager.getInstance(this.appContext).getAvailableStorageSize();
        this.binding.usableCapacityText.setText(BitmapUtils.formatFileSizeDecimal(availableStorageSize));
        long apkSize = FileManager.getInstance(this.appContext).getApkSize();
        long appSize = apkSize + FileManager.getInstance(this.appContext).getDirectorySize(FileManager.getInstance(this.appContext).getRootDir());
        this.binding.appUseCapacityText.setText(BitmapUtils.formatFileSizeDecimal(appSize));
    }

    /**
     * One Intent is reused, with its action changed between sends, so three separate broadcasts go
     * out in order.
     */
    private void sendColorChangedBroadcasts() {
        Intent intent = new Intent();
        intent.setAction("quadedex.apps.movieshareplus.navigationbar.background.color.changed");
        sendBroadcast(intent);
        intent.setAction("quadedex.apps.movieshareplus.navigationbar.foreground.color.changed");
        sendBroadcast(intent);
        intent.setAction("quadedex.apps.movieshareplus.tabbar.btn.color.changed");
        sendBroadcast(intent);
    }

    private void registerNotificationReceiver() {
        this.secondaryReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if ("quadedex.apps.movieshareplus.setting.user.init".equals(intent.getAction())) {
                    AboutActivity aboutActivity = AboutActivity.this;
                    // Every item choice runs the reset, because the position is not checked; the
                    // dialog is dismissed before the data is cleared.
                    aboutActivity.showOptionDialog(8, aboutActivity.getString(R.string.string_init_user_title), new MenuDialog.MenuListener() {
                        @Override
                        public void onCancel() {
                            AboutActivity.this.dismissOptionDialog();
                        }

                        @Override
                        public void onItemSelected(int position) {
                            AboutActivity.this.dismissOptionDialog();
                            AboutActivity.this.clearAllData();
                        }
                    });
                }
            }
        };
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("quadedex.apps.movieshareplus.setting.user.init");
        // From API 33 the receiver is registered as not exported, so only the app's own broadcasts
        // reach it. On older versions, senders must hold RECEIVER_PERMISSION instead.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(this.secondaryReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(this.secondaryReceiver, intentFilter, MovieShareApplication.RECEIVER_PERMISSION, null);
        }
    }

    public void setupToolbar() {
        this.toolbarTitle.setText(getString(R.string.string_usage));
        this.toolbar.setNavigationIcon(R.drawable.ic_toolbar_back);
        this.toolbar.setNavigationOnClickListener(v -> onBackClick(v));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.r_layout_clean_temp) {
            FileManager.getInstance(this).cleanUnusedFiles();
            BitmapUtils.showToast(this, getString(R.string.string_message_clear_cache_successful), 0);
        } else if (v.getId() == R.id.r_layout_user_init) {
            // With a passcode set, the reset has to be confirmed through the passcode screen
            if (SecurityHelper.getInstance().getPasscodeManager().isPasscodeSet()) {
                Intent intent = new Intent(this, PasscodeManagePasswordActivity.class);
                intent.putExtra("type", 3);
                startActivity(intent);
                return;
            }
            // Without a passcode the broadcast goes straight to the receiver registered above,
            // which shows the confirmation dialog.
            Intent intent2 = new Intent();
            intent2.setAction("quadedex.apps.movieshareplus.setting.user.init");
            sendBroadcast(intent2);
        }
    }
}
