/*
 * Lists the download service's shared task list in a RecyclerView and lets the user select tasks
 * and delete them, each with its history record and download folder. onCreate builds the views,
 * registers a receiver tied to ad loading, and acquires a Wi-Fi lock and a timed partial wake lock
 * that onDestroy releases. A task's favorite flag serves as its "selected" mark, and selectionMode
 * records whether selection is off, partial or select-all. The delete menu item first enters
 * selection mode and then deletes every flagged task. Several methods synchronize on the service's
 * task list while walking it, and the activity registers itself with the application object
 * between onResume and onPause.
 */
package quadedex.apps.movieshareplus.activity.download;

import app.binding.ActivityDownloadingBinding;
import app.database.MovieShareDb;
import app.media.BitmapUtils;
import app.media.FileManager;
import listener.UploadListener;
import movie.DownloadTask;
import adapter.DownloadingAdapter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import java.util.ArrayList;
import java.util.List;

import quadedex.apps.movieshareplus.R;
import quadedex.apps.movieshareplus.activity.BaseActivity;
import quadedex.apps.movieshareplus.activity.MainActivity;
import quadedex.apps.movieshareplus.application.MovieShareApplication;
import quadedex.apps.movieshareplus.customize.TwoButtonMessageDialog;

public class DownloadingActivity extends BaseActivity {

    /**
     * Action the receiver listens for only while the application has no session id; on receipt it
     * runs the same ad update that runs at once when a session id already exists.
     */
    private static final String NEW_DEVICE_REGISTER = "quadedex.apps.movieshareplus.new.device.register";

    private ActivityDownloadingBinding binding;

    private Menu menu;
    
    private DownloadingAdapter adapter;

    /**
     * Also handed to the adapter through setMode so rows can show check marks; the back key,
     * navigation click and delete menu item all branch on it.
     */
    private int selectionMode = -1; //0: selection, 1: select all, -1: reset

    /**
     * Built while the activity is constructed, so it posts to the main thread; deleteSelected uses
     * it to run refreshState after the current message finishes.
     */
    private final Handler handler = new Handler();

    /**
     * Both locks are created once in setupViews and released in onDestroy; the wake lock also
     * expires on its own after ten minutes.
     */
    private WifiManager.WifiLock wifiLock;
    private PowerManager.WakeLock wakeLock;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityDownloadingBinding.inflate(getLayoutInflater());
        setContentView(binding.getRootView());
        setupViews();
    }

    private void setupViews() {
        setupToolbar();
        registerNotificationReceiver();
        updateBackground();
        setupRecyclerView();
        acquireWakeLocks();
    }

    /**
     * Runs from refreshState after a deletion, so the screen closes once the last task is gone.
     */
    public void finishIfEmpty() {
        if (MainActivity.downloadService == null || MainActivity.downloadService.getTaskList() == null ||
                MainActivity.downloadService.getTaskList().size() <= 0) {
            finish();
        }
    }
    /**
     * Setup the toolbar to back and title
     **/
    public void setupToolbar() {
        toolbarTitle.setText(getString(R.string.string_downloading));
        toolbar.setNavigationIcon(R.drawable.ic_toolbar_back);
        // The navigation button closes the screen in normal mode; in selection mode it shows the
        // check-all icon and toggles select-all instead.
        toolbar.setNavigationOnClickListener(this::onNavigationClick);
    }

    /**
     * The adapter is notified by index, so the row is found by comparing paths. The notify call is
     * posted to the UI thread, so callers need not be on it.
     */
    public void highlightItem(DownloadTask task) {
        if (MainActivity.downloadService.getTaskList() == null) return;
        if (MainActivity.downloadService.getTaskList().size() > 0) {
            // Locks the service's task list so no other thread holding the same lock changes it
            // while it is scanned by index. Only the first task with a matching path is refreshed.
            synchronized (MainActivity.downloadService.getTaskList()) {
                for (int i = 0; i < MainActivity.downloadService.getTaskList().size(); i++) {
                    if (task.getPath().equals(MainActivity.downloadService.getTaskList().get(i).getPath())) {
                        notifyItemOnUiThread(i);
                        break;
                    }
                }
            }
        }
    }

    /**
     * The menu is updated on the calling thread, while the full adapter refresh is posted to the
     * UI thread.
     */
    public void refreshAdapterAsync() {
        updateMenuState();
        runOnUiThread(this::notifyAdapterChanged);
    }

    /**
     * The cancel label is passed before the delete label. onNegative is the branch that deletes,
     * and onPositive only closes the dialog.
     */
    public void confirmDeleteTask(DownloadTask deleteTask) {
        showConfirmDialog(getString(R.string.string_error),
                getString(R.string.string_message_downloading_fail_delete),
                getString(R.string.string_cancel),
                getString(R.string.string_delete),
                R.drawable.alert_error,
                new TwoButtonMessageDialog.TwoButtonListener() {
                    @Override
                    public void onPositive(int dialogId) {
                        dismissConfirmDialog();
                    }
                    @Override
                    public void onNegative(int dialogId) {
                        dismissConfirmDialog();
                        // The badge and list are refreshed only after the task has left the
                        // service's list, so both show the reduced count.
                        deleteDownloadTask(deleteTask);
                        updateDownloadCount();
                        refreshAdapterAsync();
                    }
                }, -1);
        
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back while selecting leaves selection instead of closing the screen; returning true
        // consumes the key.
        if (keyCode == KeyEvent.KEYCODE_BACK && selectionMode != -1) {
            cancelSelection();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.trash_menu, menu);
        // Kept so that the selection and menu-state methods can reach the items later; they return
        // early or skip while it is still null.
        this.menu = menu;

        // The cancel item stays hidden until enterSelectionMode shows it.
        this.menu.findItem(R.id.cancel_action).setVisible(false);

        updateMenuState();
        
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // The delete item has two roles. The first press enters selection mode, which disables it
        // until something is flagged. A later press deletes the flagged tasks.
        if (item.getItemId() == R.id.delete_action) {
            if (selectionMode == -1) {
                enterSelectionMode();
                
            } else {
                deleteSelected();
            }
        } else if (item.getItemId() == R.id.cancel_action) {
            cancelSelection();
        }

        return super.onOptionsItemSelected(item);
    }

    private void deleteSelected() {
        // Iterates over a copy because deleteDownloadTask removes entries from the service's list,
        // which would break an iterator over that list.
        List<DownloadTask> temps = new ArrayList<>(MainActivity.downloadService.getTaskList());
        for (DownloadTask temp : temps) {
            if (temp.isFavorite()) {
                deleteDownloadTask(temp);
            }
        }

        // refreshState runs after this click handler returns. It updates badge and menu, finishes
        // the screen if the list is now empty, and leaves selection mode.
        handler.post(this::refreshState);
    }

    /**
     * Before the menu exists this returns at once, leaving selectionMode and every task's flag
     * unchanged.
     */
    private void cancelSelection() {
        if (menu == null) return;

        menu.findItem(R.id.cancel_action).setVisible(false);
        toolbar.setNavigationIcon(R.drawable.ic_toolbar_back);
        menu.findItem(R.id.delete_action).setEnabled(true);
        selectionMode = -1;
        // Clears every flag so no task stays marked for the next selection.
        synchronized (MainActivity.downloadService.getTaskList()) {
            for (DownloadTask task : MainActivity.downloadService.getTaskList()) {
                task.setFavorite(false);
            }
        }

        updateAdapterMode();
        updateMenuState();
    }

    /**
     * finish() only requests closing, so cancelSelection still runs afterwards and resets the
     * flags and adapter mode.
     */
    private void refreshState() {
        updateMenuState();
        updateDeleteMenuItem();
        updateDownloadCount();
        finishIfEmpty();
        cancelSelection();
    }

    /**
     * Enter select mode
     */
    private void enterSelectionMode() {
        // Clears all flags first, so entering from select-all starts with nothing flagged. Delete
        // stays disabled until updateDeleteMenuItem finds a flagged task.
        if (menu == null) return;
        menu.findItem(R.id.cancel_action).setVisible(true);
        toolbar.setNavigationIcon(R.drawable.ic_toolbar_checkall);
        menu.findItem(R.id.delete_action).setEnabled(false);
        selectionMode = 0;
        synchronized (MainActivity.downloadService.getTaskList()) {
            for (DownloadTask task : MainActivity.downloadService.getTaskList()) {
                task.setFavorite(false);
            }
        }

        updateAdapterMode();
    }

    private void onNavigationClick(View view) {
        if (selectionMode == -1) {
            finish();
        } else {
            toggleSelectAll();
        }
    }

    /**
     * Alternates between all and none. For example, in mode 0 with 2 of 5 tasks flagged, a click
     * flags all 5 and sets mode 1. A second click goes through enterSelectionMode, clears all 5
     * and sets mode 0.
     */
    private void toggleSelectAll() {
        if (selectionMode == 1) {
            enterSelectionMode();
            return;
        }

        menu.findItem(R.id.delete_action).setEnabled(true);
        synchronized (MainActivity.downloadService.getTaskList()) {
            for (DownloadTask task : MainActivity.downloadService.getTaskList()) {
                task.setFavorite(true);
            }
        }
        selectionMode = 1;
        updateAdapterMode();
    }

    /**
     * A null task is ignored. Otherwise the task is cancelled in the service first, then its
     * history and download folder are deleted, and last it is removed from the shared list the
     * adapter reads.
     */
    private void deleteDownloadTask(DownloadTask task) {
        if (task == null) return;

        MainActivity.downloadService.cancelTask(task);
        
        // A task with a key has its history deleted by that key. Otherwise its history is deleted
        // by its path.
        if (!TextUtils.isEmpty(task.getKey())) {
            MovieShareDb.getInstance(appContext).deleteHistoryByUrl(task.getKey());
        } else {
            MovieShareDb.getInstance(appContext).deleteHistory(task.getPath());
        }
        
        // The folder is chosen by the task's key in both history branches above.
        FileManager.getInstance(appContext).deleteRecursively(FileManager.getInstance(appContext).getDownloadSubDir(task.getKey()));
        MainActivity.downloadService.getTaskList().remove(task);
    }

    /**
     * When a session id is already present the ad update runs at once, and the receiver is
     * registered with a filter that has no actions. Flag 64 is passed unchanged from both paths.
     */
    private void registerNotificationReceiver() {
        secondaryReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, final Intent intent) {
                if (NEW_DEVICE_REGISTER.equals(intent.getAction())) {
                    updateAdStateFromFlags(64);
                    loadAdIfNeeded();
                }
            }
        };

        IntentFilter filter = new IntentFilter();
        if (TextUtils.isEmpty(MovieShareApplication.getInstance().getSessionId())) {
            filter.addAction(NEW_DEVICE_REGISTER);
        } else {
            updateAdStateFromFlags(64);
            loadAdIfNeeded();
        }

        // From API 33 a receiver for non-system broadcasts must declare whether it is exported;
        // RECEIVER_EXPORTED lets broadcasts from other apps reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(secondaryReceiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            registerReceiver(secondaryReceiver, filter);
        }
    }

    /**
     * The root is made transparent so the background image shows through. With no main activity
     * only a fallback color is set and the image's visibility is left as it is.
     */
    private void updateBackground() {
        rootView.setBackgroundColor(ContextCompat.getColor(appContext, R.color.transparent));

        if (app.getMainActivity() == null) {
            binding.backgroundImage.setBackgroundColor(ContextCompat.getColor(appContext, R.color.color_navigation_bar_background));
            return;
        }

        Bitmap bmp = app.getMainActivity().getBitmap();
        binding.backgroundImage.setVisibility(View.VISIBLE);
        if (bmp != null) {
            binding.backgroundImage.setImageBitmap(bmp);
        } else {
            binding.backgroundImage.setBackgroundColor(ContextCompat.getColor(appContext, R.color.color_navigation_bar_background));
        }
    }

    private void setupRecyclerView() {
        // Without the service there is nothing to list, so the screen closes before the adapter is
        // built.
        if (MainActivity.downloadService == null) {
            finish();
            return;
        }

        binding.downloadingList.setLayoutManager(new WrapContentLinearLayoutManager(appContext));
        SimpleItemAnimator animator = new DefaultItemAnimator();
        // Turning off change animations makes notifyItemChanged redraw a row in place instead of
        // cross-fading it.
        animator.setSupportsChangeAnimations(false);
        binding.downloadingList.setItemAnimator(animator);
        // The adapter is given the service's own list, so changes made elsewhere appear once a
        // notify call runs.
        adapter = new DownloadingAdapter(appContext, MainActivity.downloadService.getTaskList());
        binding.downloadingList.setAdapter(adapter);
        adapter.setItemClickListener(itemClickListener);
    }

    


    /**
     * A position at or beyond the list size is ignored, since the list can shrink between binding
     * and the click.
     */
    private void onItemClick(ImageView v, int pos) {
        if (pos >= MainActivity.downloadService.getTaskList().size()) {
            return;
        }

        DownloadTask downloadTask = MainActivity.downloadService.getTaskList().get(pos);
        if (selectionMode == 0 || selectionMode == 1) {
            downloadTask.setFavorite(!downloadTask.isFavorite());
            refreshAdapterAsync();
            updateDeleteMenuItem();
            
            v.setVisibility(View.VISIBLE);
            // The clicked image is set directly to the new check state, in addition to the posted
            // full refresh.
            v.setImageBitmap(BitmapUtils.decodeResourceBitmap(appContext, downloadTask.isFavorite() ? R.drawable.check_mark_red : R.drawable.uncheck_mark));
            return;
        }

        /** Not in selection mode: pass the clicked position to the download service **/
        removeItemAt(pos);
        v.setVisibility(View.GONE);
        
    }

    private void notifyAdapterChanged() {
        // Errors during a refresh are printed rather than propagated.
        try {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void updateItemAt(int index) {
        try {
            // The adapter is rebuilt if the list has none. On an empty list a single-item notify
            // is replaced by a full refresh.
            if (binding.downloadingList.getAdapter() == null) {
                adapter = new DownloadingAdapter(appContext, MainActivity.downloadService.getTaskList());
                binding.downloadingList.setAdapter(adapter);
            } else {
                if (MainActivity.downloadService.getTaskList() != null && MainActivity.downloadService.getTaskList().size() > 0) {
                    adapter.notifyItemChanged(index);
                } else {
                    adapter.notifyDataSetChanged();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void notifyItemOnUiThread(int index) {
        runOnUiThread(() -> updateItemAt(index));
    }

    private void removeItemAt(int pos) {
        MainActivity.downloadService.handleTaskAction(pos);
    }

    private void updateAdapterMode() {
        // Every row's check mark can change with the mode, so the whole list is redrawn.
        adapter.setMode(selectionMode);
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clears the application's reference, so it points at this screen only while it is
        // resumed.
        MovieShareApplication.getInstance().setDownloadingActivity(null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MovieShareApplication.getInstance().setDownloadingActivity(this);
        // Refreshes the badge, drops any selection left from before the pause, and redraws the
        // list.
        updateDownloadCount();
        cancelSelection();
        refreshAdapterAsync();
    }

    @Override
    protected void onDestroy() {

        // Clears the reference only if one is still set; onPause normally has already done this.
        if(MovieShareApplication.getInstance().getDownloadingActivity() != null) {
            MovieShareApplication.getInstance().setDownloadingActivity(null);
        }

        // Detaching the adapter also makes a later updateItemAt build a fresh one.
        binding.downloadingList.setAdapter(null);

        releaseLocks();

        super.onDestroy();
    }

    /**
     * The null checks make each lock be acquired at most once per activity instance.
     */
    private void acquireWakeLocks() {
        if (wifiLock == null) {
            WifiManager wm = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            wifiLock = wm.createWifiLock("msp:wifilock");
            wifiLock.setReferenceCounted(true);
            wifiLock.acquire();
        }

        if (wakeLock == null) {
            PowerManager pm = (PowerManager) getApplicationContext().getSystemService(Context.POWER_SERVICE);
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "msp:wakelock");
            // 10 * 60 * 1000 = 600000 ms, after which the system releases the wake lock by itself.
            wakeLock.acquire(10 * 60 * 1000L);
        }
    }

    private void releaseLocks() {
        // isHeld is checked because the timed wake lock may already have expired, and releasing an
        // unheld lock throws.
        if (wifiLock != null && wifiLock.isHeld()) {
            wifiLock.release();
        }

        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
    }

    /**
     * Passes the task count, or 0 when the list is null or empty, with 0 as the first argument.
     */
    private void updateDownloadCount() {
        if (app.getMainActivity() == null) return;
        if (MainActivity.downloadService.getTaskList() != null && MainActivity.downloadService.getTaskList().size() > 0) {
            app.getMainActivity().updateBadge(0, MainActivity.downloadService.getTaskList().size());
        } else {
            app.getMainActivity().updateBadge(0, 0);
        }
    }

    /**
     * With tasks present in normal mode this enables delete. With no tasks it leaves selection and
     * disables delete. cancelSelection sets selectionMode to -1 before calling back here, so the
     * call chain stops after one level.
     */
    private void updateMenuState() {
        if (MainActivity.downloadService == null) return;
        if (MainActivity.downloadService.getTaskList() != null && MainActivity.downloadService.getTaskList().size() > 0) {
            if (selectionMode == -1) {
                if (menu != null && menu.findItem(R.id.delete_action) != null) {
                    menu.findItem(R.id.delete_action).setEnabled(true);
                }
                toolbar.setNavigationIcon(R.drawable.ic_toolbar_back);
            }
        } else {
            if (selectionMode != -1) {
                cancelSelection();
            }

            if (menu != null && menu.findItem(R.id.delete_action) != null) {
                menu.findItem(R.id.delete_action).setEnabled(false);
            }

            toolbar.setNavigationIcon(R.drawable.ic_toolbar_back);
        }
        
    }

    /**
     * Delete is enabled only while at least one task is flagged; the scan stops at the first
     * flagged task it finds.
     */
    private void updateDeleteMenuItem() {
        if (menu == null || menu.findItem(R.id.delete_action) == null) return;

        boolean oneTaskSelected = false;
        synchronized (MainActivity.downloadService.getTaskList()) {
            for (DownloadTask task : MainActivity.downloadService.getTaskList()) {
                if (task.isFavorite()) {
                    oneTaskSelected = true;
                    break;
                }
            }
        }

        menu.findItem(R.id.delete_action).setEnabled(oneTaskSelected);
    }

    /**
     * Set when the activity is constructed, before setupRecyclerView passes it to the adapter.
     */
    UploadListener itemClickListener = this::onItemClick;
    
    /**
     * Catches and prints IndexOutOfBoundsException thrown during layout instead of letting it
     * propagate. The adapter reads the service's shared list, whose size can differ from what the
     * adapter last reported.
     */
    public class WrapContentLinearLayoutManager extends LinearLayoutManager {
        public WrapContentLinearLayoutManager(Context context) {
            super(context);
        }

        @Override
        public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
            try {
                super.onLayoutChildren(recycler, state);
            }catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            }
        }
    }
}
