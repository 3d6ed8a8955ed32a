/*
 * Shows the upload service's task list, which is shared through MainActivity.uploadService, and
 * lets the user remove single tasks or cancel several at once in a selection mode. The Movie2
 * favorite flag marks a row as selected, and selectionMode decides both the toolbar navigation
 * icon and what the delete menu item does. Every walk over the task list locks on the list itself.
 * Wi-Fi and wake locks are taken when the screen is built and released in onDestroy. While
 * resumed, the activity registers itself with the application object, and refreshList and
 * notifyTaskChanged route their adapter updates through runOnUiThread.
 */
package quadedex.apps.movieshareplus.activity.upload;

import app.binding.UploadingBinding;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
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

import listener.UploadListener;
import app.media.BitmapUtils;
import app.model.Movie2;

import ui.adapter.UploadingAdapter;

import quadedex.apps.movieshareplus.R;
import quadedex.apps.movieshareplus.activity.BaseActivity;
import quadedex.apps.movieshareplus.activity.MainActivity;
import quadedex.apps.movieshareplus.application.MovieShareApplication;
import quadedex.apps.movieshareplus.customize.TwoButtonMessageDialog;

public class UploadingActivity extends BaseActivity {

    private UploadingBinding binding;
    private UploadingAdapter adapter;
    private Menu optionsMenu;
    /**
     * Selection states: -1 means no selection mode, 0 means rows are checked one at a time, 1
     * means every row was checked through the navigation icon. The current value is passed to the
     * adapter by setCheckMode.
     */
    private static final int SELECT_NOT_IN_SELECT_MODE = -1;
    private static final int SELECT_NORMAL = 0;
    private static final int SELECT_ALL = 1;
    private int selectionMode = SELECT_NOT_IN_SELECT_MODE;

    /**
     * Both locks are created and acquired once in initViews, and released only in onDestroy.
     */
    private WifiManager.WifiLock wifiLock;
    private PowerManager.WakeLock wakeLock;
    /**
     * Created while the activity is constructed, so refreshState posted here runs on that thread's
     * looper.
     */
    private final Handler handler = new Handler();

    private void initViews() {
        setupToolbar();
        applyBackgroundImage();
        setupRecyclerView();
        acquireLocks();
    }

    /**
     * Walks from the end so that indices not yet visited stay valid if cancelling a task shrinks
     * the list.
     */
    private void deleteSelectedItems() {
        synchronized (MainActivity.uploadService.getUploadTasks()) {
            for (int i = MainActivity.uploadService.getUploadTasks().size() - 1; i >= 0; i--) {
                final Movie2 task = MainActivity.uploadService.getUploadTasks().get(i);
                if (task.isFavorite()) {
                    cancelUploadTask(task);
                    // Clears the mark so a task that stays in the list no longer counts as
                    // selected.
                    task.setFavorite(false);
                }
            }
        }
        // Refresh the views
        handler.post(this::refreshState);
    }

    /**
     * Does nothing before onCreateOptionsMenu has stored the menu. It re-enables delete as the
     * entry into selection mode and unmarks every task. updateMenuState may then disable delete
     * again if the list is empty.
     */
    private void exitSelectionMode() {
        if (optionsMenu == null) {
            return;
        }

        optionsMenu.findItem(R.id.cancel_action).setVisible(false);
        toolbar.setNavigationIcon(R.drawable.ic_toolbar_back);
        optionsMenu.findItem(R.id.delete_action).setEnabled(true);
        selectionMode = SELECT_NOT_IN_SELECT_MODE;
        synchronized (MainActivity.uploadService.getUploadTasks()) {
            for (Movie2 task : MainActivity.uploadService.getUploadTasks()) {
                task.setFavorite(false);
            }
        }
        updateAdapterMode();
        updateMenuState();
    }

    /**
     * Starts selection with nothing checked, so delete stays disabled until updateDeleteMenuState
     * finds a marked task.
     */
    private void enterSelectionMode() {
        if (optionsMenu == null) {
            return;
        }

        optionsMenu.findItem(R.id.cancel_action).setVisible(true);
        toolbar.setNavigationIcon(R.drawable.ic_toolbar_checkall);
        optionsMenu.findItem(R.id.delete_action).setEnabled(false);
        selectionMode = SELECT_NORMAL;
        synchronized (MainActivity.uploadService.getUploadTasks()) {
            for (Movie2 task : MainActivity.uploadService.getUploadTasks()) {
                task.setFavorite(false);
            }
        }
        updateAdapterMode();
    }

    /**
     * Pressing again while everything is checked goes back to SELECT_NORMAL with all marks
     * cleared, not just to the previous partial selection.
     */
    private void toggleSelectAll() {
        if (selectionMode == SELECT_ALL) {
            enterSelectionMode();
        } else {
            // Toggle, check all
            optionsMenu.findItem(R.id.delete_action).setEnabled(true);
            synchronized (MainActivity.uploadService.getUploadTasks()) {
                for (Movie2 task : MainActivity.uploadService.getUploadTasks()) {
                    task.setFavorite(true);
                }
            }
            selectionMode = SELECT_ALL;
            updateAdapterMode();
        }
    }

    /**
     * Tasks are removed by poster URL, and a missing service or task is ignored.
     */
    private void cancelUploadTask(Movie2 task) {
        if (MainActivity.uploadService == null || task == null) {
            return;
        }

        MainActivity.uploadService.removeTask(task.getPosterUrl());
    }

    public void acquireLocks() {
        if (wifiLock == null) {
            // The application context is used for the system service lookup.
            WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            wifiLock = wifiManager.createWifiLock("msp:wifilock");
            // With reference counting on, each acquire needs a matching release. The null check
            // keeps it at one acquire per activity instance.
            wifiLock.setReferenceCounted(true);
            wifiLock.acquire();
        }
        if (wakeLock == null) {
            PowerManager powerManager = (PowerManager) appContext.getSystemService(Context.POWER_SERVICE);
            wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "msp:wakelock");
            // The timeout is 10 * 60 * 1000 = 600000 ms, so the wake lock lapses on its own after
            // ten minutes even if onDestroy never runs.
            wakeLock.acquire(10 * 60 * 1000L /*10 minutes*/);
        }
    }

    protected void releaseLocks() {
        // The isHeld checks skip a wake lock that has already timed out, so it is not released a
        // second time.
        if (wifiLock != null && wifiLock.isHeld()) {
            wifiLock.release();
        }
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
    }

    /**
     * The root is made transparent so the ivBackground view shows through. If the main activity
     * has no bitmap, or there is no main activity, the navigation-bar colour is used instead.
     */
    private void applyBackgroundImage() {
        rootView.setBackgroundColor(ContextCompat.getColor(appContext, R.color.transparent));
        if (app.getMainActivity() == null) {
            binding.ivBackground.setBackgroundColor(ContextCompat.getColor(appContext, R.color.color_navigation_bar_background));
            return;
        }

        Bitmap backgroundImage = app.getMainActivity().getBitmap();
        binding.ivBackground.setVisibility(View.VISIBLE);
        if (backgroundImage != null) {
            binding.ivBackground.setImageBitmap(backgroundImage);
        } else {
            binding.ivBackground.setBackgroundColor(ContextCompat.getColor(appContext, R.color.color_navigation_bar_background));
        }
    }

    public void setupToolbar() {
        toolbarTitle.setText(getString(R.string.string_uploading));
        toolbar.setNavigationIcon(R.drawable.ic_toolbar_back);
        toolbar.setNavigationOnClickListener(this::onNavigationClick);
    }

    /**
     * Closes the screen when the service is missing, its list is null, or the list is empty.
     */
    public void finishIfEmpty() {
        if (MainActivity.uploadService != null
                && MainActivity.uploadService.getUploadTasks() != null
                && MainActivity.uploadService.getUploadTasks().size() > 0) {

            return;
        }

        finish();
    }

    public void refreshList() {
        updateMenuState();
        // Only the adapter notification is moved to the UI thread; the menu update runs on the
        // calling thread.
        runOnUiThread(this::notifyAdapterChanged);
    }

    /**
     * With an empty list, selection mode is left and delete is disabled. With tasks present and no
     * selection, delete is enabled because it is the way into selection mode. During selection,
     * updateDeleteMenuState controls delete instead.
     */
    public void updateMenuState() {
        if (MainActivity.uploadService == null) {
            return;
        }
        if (MainActivity.uploadService.getUploadTasks() == null
                || MainActivity.uploadService.getUploadTasks().size() <= 0) {
            if (selectionMode != SELECT_NOT_IN_SELECT_MODE) {
                exitSelectionMode();
            }

            if (optionsMenu != null && optionsMenu.findItem(R.id.delete_action) != null) {
                optionsMenu.findItem(R.id.delete_action).setEnabled(false);
            }
            toolbar.setNavigationIcon(R.drawable.ic_toolbar_back);
        } else {
            if (selectionMode == SELECT_NOT_IN_SELECT_MODE) {
                if (optionsMenu != null && optionsMenu.findItem(R.id.delete_action) != null) {
                    optionsMenu.findItem(R.id.delete_action).setEnabled(true);
                }
                toolbar.setNavigationIcon(R.drawable.ic_toolbar_back);
            }
        }
    }

    private void setupRecyclerView() {
        // Without a service there is no list to show, so the screen closes before any adapter is
        // set.
        if (MainActivity.uploadService == null) {
            // Back to last activity
            finish();
            return;
        }

        WrapContentLinearLayoutManager linearLayoutManager = new WrapContentLinearLayoutManager(appContext);
        binding.rvUploading.setLayoutManager(linearLayoutManager);
        SimpleItemAnimator itemAnimator = new DefaultItemAnimator();
        // Change animations are off, so notifyItemChanged redraws a row in place instead of
        // cross-fading it.
        itemAnimator.setSupportsChangeAnimations(false);
        binding.rvUploading.setItemAnimator(itemAnimator);
        // The adapter is given the service's task list, and later changes are made visible only by
        // the notify calls below.
        adapter = new UploadingAdapter(appContext, MainActivity.uploadService.getUploadTasks());
        binding.rvUploading.setAdapter(adapter);
        adapter.setClickListener(itemClickListener);
    }


    /**
     * Order matters: menu and badge are updated first, then the screen may close if empty.
     * exitSelectionMode runs last and resets the menu and marks.
     */
    private void refreshState() {
        updateMenuState();
        updateDeleteMenuState();
        updateCountTitle();
        finishIfEmpty();
        exitSelectionMode();
    }

    private void onNavigationClick(View view) {
        // In selection mode the navigation icon shows a check-all image and toggles select-all
        // instead of going back.
        if (selectionMode == SELECT_NOT_IN_SELECT_MODE) { // Back to last activity
            finish();
        } else { // Select all/ Deselect all
            toggleSelectAll();
        }
    }

    UploadListener itemClickListener = this::onItemClick;

    /**
     * The index comes from the adapter and is read under the list lock. In selection mode a tap
     * flips the task's mark and swaps the check image. Otherwise it goes to removeItemAt and hides
     * the check view.
     */
    private void onItemClick(final ImageView cbCheck, final int index) {
        synchronized (MainActivity.uploadService.getUploadTasks()) {
            final Movie2 item = MainActivity.uploadService.getUploadTasks().get(index);

            if (selectionMode == SELECT_NORMAL || selectionMode == SELECT_ALL) {
                item.setFavorite(!item.isFavorite());
                refreshList();
                updateDeleteMenuState();

                // Set the cb_check value
                cbCheck.setVisibility(View.VISIBLE);
                cbCheck.setImageBitmap(BitmapUtils.decodeResourceBitmap(appContext, item.isFavorite() ? R.drawable.check_mark_red : R.drawable.uncheck_mark));
                return;
            }

            removeItemAt(index);
            cbCheck.setVisibility(View.GONE);
        }
    }

    private void notifyAdapterChanged() {
        // Adapter failures are logged and swallowed so a stale refresh cannot crash the screen.
        try {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks up the row by poster URL and refreshes only the first match. For example, a task found
     * at position 2 posts notifyItemChanged(2). Nothing happens if no match is found.
     */
    public void notifyTaskChanged(Movie2 task) {
        if (MainActivity.uploadService.getUploadTasks() == null) {
            return;
        }
        if (MainActivity.uploadService.getUploadTasks().size() > 0) {
            synchronized (MainActivity.uploadService.getUploadTasks()) {
                for (int i = 0; i < MainActivity.uploadService.getUploadTasks().size(); i++) {
                    if (task.getPosterUrl().equals(MainActivity.uploadService.getUploadTasks().get(i).getPosterUrl())) {
                        notifyItemChangedOnUi(i);
                        return;
                    }
                }
            }
        }
    }

    private void notifyItemChangedOnUi(int i) {
        runOnUiThread(() -> notifyItemChangedAt(i));
    }

    /**
     * If the RecyclerView has lost its adapter, a new one is attached instead of notifying. An
     * empty list gets a full refresh because the index no longer exists.
     */
    private void notifyItemChangedAt(int index) {
        try {
            if (binding.rvUploading.getAdapter() == null) {
                adapter = new UploadingAdapter(appContext, MainActivity.uploadService.getUploadTasks());
                binding.rvUploading.setAdapter(adapter);
                return;
            }
            if (MainActivity.uploadService.getUploadTasks() != null
                    && MainActivity.uploadService.getUploadTasks().size() > 0) {
                adapter.notifyItemChanged(index);
            } else {
                adapter.notifyDataSetChanged();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void removeItemAt(int index) {
        synchronized (MainActivity.uploadService.getUploadTasks()) {
            final Movie2 item = MainActivity.uploadService.getUploadTasks().get(index);
            // A task whose mode is 4 goes through the confirmation dialog; any other task is
            // passed to the service's toggleTaskAt by index.
            if (item.getMode() == 4) {
                showDeleteFailureDialog(item);
            } else {
                MainActivity.uploadService.toggleTaskAt(index);
            }
        }
    }

    /**
     * A full rebind is needed so every row redraws its check box for the new mode.
     */
    private void updateAdapterMode() {
        adapter.setCheckMode(selectionMode);
        adapter.notifyDataSetChanged();
    }

    private void updateCountTitle() {
        if (app.getMainActivity() == null) {
            return;
        }
        if (MainActivity.uploadService != null && MainActivity.uploadService.getUploadTasks() != null && MainActivity.uploadService.getUploadTasks().size() > 0) {
            // Badge slot 1 gets the current task count, or 0 when there are no tasks or no
            // service.
            app.getMainActivity().updateBadge(1, MainActivity.uploadService.getUploadTasks().size());
        } else {
            app.getMainActivity().updateBadge(1, 0);
        }
    }

    /**
     * Delete is enabled exactly when at least one task is marked; the scan stops at the first
     * marked task found.
     */
    private void updateDeleteMenuState() {
        if (optionsMenu != null && optionsMenu.findItem(R.id.delete_action) != null) {
            boolean hasItemSelected = false;
            synchronized (MainActivity.uploadService.getUploadTasks()) {
                for (Movie2 task : MainActivity.uploadService.getUploadTasks()) {
                    if (task.isFavorite()) {
                        hasItemSelected = true;
                        break;
                    }
                }
            }
            optionsMenu.findItem(R.id.delete_action).setEnabled(hasItemSelected);
        }
    }

    /**
     * onPositive only calls the service's cancelTask and closes the dialog. onNegative removes the
     * task by poster URL, then refreshes the badge and list, and closes the screen if nothing is
     * left.
     */
    public void showDeleteFailureDialog(final Movie2 item) {
        showConfirmDialog(getString(R.string.string_error),
                getString(R.string.string_message_uploading_fail_delete),
                getString(R.string.string_cancel),
                getString(R.string.string_delete),
                R.drawable.alert_error,
                new TwoButtonMessageDialog.TwoButtonListener() {
                    @Override
                    public void onPositive(int value) {
                        MainActivity.uploadService.cancelTask(item);
                        dismissConfirmDialog();
                    }

                    @Override
                    public void onNegative(int value) {
                        dismissConfirmDialog();
                        // Cancel the task, and update layout for existing task
                        cancelUploadTask(item);
                        updateCountTitle();
                        refreshList();
                        finishIfEmpty();
                    }
                }, -1);
    }


    /**
     * Catches IndexOutOfBoundsException during layout, logging it and skipping that layout pass
     * instead of crashing when the list changes between notifications.
     */
    public class WrapContentLinearLayoutManager extends LinearLayoutManager {

        public WrapContentLinearLayoutManager(Context context) {
            super(context);
        }

        @Override
        public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
            try {
                super.onLayoutChildren(recycler, state);
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            }
        }
    }

    //region Override methods

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The binding must exist before initViews, because the background and list setup read
        // views from it.
        binding = UploadingBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        initViews();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.trash_menu, menu);
        // The menu is kept for the selection methods. Cancel stays hidden until selection mode,
        // and updateMenuState sets delete from the list contents.
        optionsMenu = menu;
        menu.findItem(R.id.cancel_action).setVisible(false);
        updateMenuState();
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        // Clears the application's reference to this screen before the adapter is detached and the
        // locks are released.
        if (MovieShareApplication.getInstance().getUploadingActivity() != null) {
            MovieShareApplication.getInstance().setUploadingActivity(null);
        }
        binding.rvUploading.setAdapter(null);
        releaseLocks();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // In selection mode, back only leaves selection and keeps the screen open.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (selectionMode != SELECT_NOT_IN_SELECT_MODE) {
                exitSelectionMode();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The first press of delete enters selection mode; a later press cancels the marked tasks.
        if (item.getItemId() == R.id.delete_action) {
            if (selectionMode == SELECT_NOT_IN_SELECT_MODE) {
                enterSelectionMode();
            } else {
                deleteSelectedItems();
            }
        } else if (item.getItemId() == R.id.cancel_action) { // Cancel
            exitSelectionMode();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unregistered while paused and registered again in onResume.
        MovieShareApplication.getInstance().setUploadingActivity(null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MovieShareApplication.getInstance().setUploadingActivity(this);
        // Every resume starts outside selection mode, with all marks cleared, before the list is
        // redrawn.
        exitSelectionMode();
        refreshList();
    }

    //endregion
}
