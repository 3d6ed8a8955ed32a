/*
 * Scans the app's root storage folder for subfolders that have no matching database entry, and
 * rebuilds a video record plus per-file records for each one while a list shows progress. Recovery
 * starts as RecoveryTask through FileManager, either from the confirmation dialog's listener or
 * from the storage-permission-granted broadcast. The task's onPreExecute swaps the description for
 * the processing list and creates the adapter. Its doInBackground runs recoverHistory off the UI
 * thread, and onPostExecute shows the completion views and broadcasts a history refresh.
 * recoveryItems is shared by the worker and the adapter, so every change to it is posted to the UI
 * thread.
 */
package quadedex.apps.movieshareplus.activity.setting;

import app.binding.HistoryRecoveryBinding;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.database.MovieShareDb;

import app.model.Category;

import app.model.MediaFile;

import app.model.Marker;

import java.io.File;
import java.util.ArrayList;

import app.media.BitmapUtils;
import app.media.CodeUtils;
import app.media.FileManager;
import app.media.TimeFormatter;

import quadedex.apps.movieshareplus.R;
import quadedex.apps.movieshareplus.activity.BaseActivity;

public class HistoryRecoveryActivity extends BaseActivity {
    private HistoryRecoveryBinding binding;
    private HistoryAdapter adapter;
    /**
     * Rows of the processing list, one per recovered folder: the marker text is the folder name,
     * and its position is -1 while pending and 0 once the folder's records are written.
     */
    private final ArrayList<Marker> recoveryItems = new ArrayList<Marker>();

    /**
     * On the storage-permission-granted action this starts a recovery run and creates the app
     * directories; intents with any other action, or a null intent, are ignored.
     */
    private final BroadcastReceiver permissionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent i) {
            if (i == null)
                return;
            String action = i.getAction();
            if ("quadedex.apps.movieshareplus.storage.permission.granted".equals(action)) {
                FileManager.getInstance(appContext).executeAsync(new RecoveryTask(), new String[]{null, null});
                FileManager.getInstance(HistoryRecoveryActivity.this.appContext).createDirs();
            }
        }
    };

    /**
     * Register for Broadcast receiver for necessary local actions
     */
    private void registerNotificationReceiver() {
        // The receiver is kept in the inherited secondaryReceiver field rather than a field of
        // this class.
        secondaryReceiver = permissionReceiver;
        IntentFilter filter = new IntentFilter();
        filter.addAction("quadedex.apps.movieshareplus.storage.permission.granted");
        // Before Android 13 registration takes no flag. From Android 13 an export flag must be
        // passed, and 0x0002 is the platform value of Context.RECEIVER_EXPORTED, written as a
        // literal.
        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU)
        {
            registerReceiver(secondaryReceiver, filter);
        } else {
            int RECEIVER_EXPORTED = 0x0002;
            registerReceiver(secondaryReceiver, filter, RECEIVER_EXPORTED);
        }
    }

    /**
     * Set the toolbar title with back navigation indicator
     */
    public void setupToolbar() {
        toolbarTitle.setText(getString(R.string.label_setting_history_recovery));
        toolbar.setNavigationIcon(R.drawable.ic_toolbar_back);
        toolbar.setNavigationOnClickListener(this::onNavigationClick);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = HistoryRecoveryBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        setupViews();
    }

    /**
     * Setup event handlers for views
     */
    private void setupViews() {
        setupToolbar();
        registerNotificationReceiver();
        // Initial state: only the description is shown; the processing panel and completion title
        // stay hidden until RecoveryTask starts.
        binding.scrvDescr.setVisibility(View.VISIBLE);
        binding.llytProcessing.setVisibility(View.GONE);
        binding.tvCompleteTitle.setVisibility(View.GONE);

        // The rounded background is built after the first layout pass, when the button has been
        // measured, and the listener removes itself so this happens once.
        binding.btnAcceptRun.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                binding.btnAcceptRun.setBackground(BitmapUtils.createRoundedBackground(HistoryRecoveryActivity.this.appContext, binding.btnAcceptRun, R.color.color_common_button_background));
                binding.btnAcceptRun.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
        binding.btnCancel.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                binding.btnCancel.setBackground(BitmapUtils.createRoundedBackground(HistoryRecoveryActivity.this.appContext, binding.btnCancel, R.color.color_common_button_highlited));
                binding.btnCancel.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
        binding.btnAcceptRun.setOnClickListener(this::onRecoverClick);
        binding.btnCancel.setOnClickListener(this::onCancelClick);
        binding.tvOk.setOnClickListener(this::onCloseClick);
    }

    /**
     * Event listener when the user asks to run the recovery; shows the confirmation dialog
     */
    private void onRecoverClick(View view) {
        // RecoveryDialogListener decides from the pressed button whether the recovery task is
        // started.
        showConfirmDialog(getString(R.string.label_setting_history_recovery),
                getString(R.string.message_history_recovery_content),
                getString(R.string.string_no),
                getString(R.string.string_yes),
                R.drawable.alert_notice, new RecoveryDialogListener(this), -1);
    }

    private void onCancelClick(View view) {
        finish();
    }

    private void onCloseClick(View view) {
        finish();
    }

    /**
     * Event listener when the navigation icon on toolbar is clicked
     */
    private void onNavigationClick(View view) {
        finish();
    }

    /**
     * Running recover history logic using AsyncTask
     */
    public class RecoveryTask extends AsyncTask<String, String, String> {

        /**
         * This method is called in background thread. The recovery runs here and posts its list
         * changes to the UI thread to be able to update the UI List dynamically
         */
        @Override
        protected String doInBackground(String... strings) {
            // The scanning and database work in recoverHistory runs here; changes to recoveryItems
            // and the list are posted to the UI thread.
            recoverHistory();
            // The result is unused; onPostExecute reads recoveryItems instead.
            return null;
        }

        /**
         * This method is called on main thread once the background task is finished. It shows the completion
         * views, broadcasts a history refresh and scrolls to the last list item
         */
        @Override
        protected void onPostExecute(String aVoid) {
            super.onPostExecute(aVoid);
            binding.tvOk.setVisibility(View.VISIBLE);
            binding.tvCompleteTitle.setVisibility(View.VISIBLE);
            Intent i = new Intent();
            i.setAction("quadedex.apps.movieshareplus.history.refresh");
            i.putExtra("refresh_history", "inbox");
            appContext.sendBroadcast(i);
            // Scrolls to the last folder added; when no folder was recovered the list is empty and
            // the position passed is -1.
            binding.lvProcessing.smoothScrollToPosition(recoveryItems.size() - 1);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            binding.scrvDescr.setVisibility(View.GONE);
            binding.llytProcessing.setVisibility(View.VISIBLE);
            binding.tvOk.setVisibility(View.GONE);
            binding.tvCompleteTitle.setVisibility(View.GONE);
            toolbarTitle.setText(getString(R.string.label_history_recovery_running));
            // A new adapter is bound here, before doInBackground runs, because recoverHistory's
            // posted updates call adapter.notifyDataSetChanged.
            adapter = new HistoryAdapter();
            binding.lvProcessing.setAdapter(adapter);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }
    }

    /**
     * Restore history entries for folders on storage that are missing in the database
     */
    private void recoverHistory() {
        // Both video and movie entries count as known. A folder is treated as already recorded
        // when its absolute path equals an entry's artist field, which is where this method stores
        // the folder path.
        ArrayList<MediaFile> videoList = MovieShareDb.getInstance(appContext).getVideoList();
        videoList.addAll(MovieShareDb.getInstance(appContext).getMovieList());

        File rootDir = FileManager.getInstance(appContext).getRootDir();
        File[] preDirs = rootDir.listFiles();
        for (File preDir : preDirs) {
            if (preDir.isFile()) {
                continue;
            }
            // Only folders holding exactly two entries are considered; anything else is skipped
            // without a list row.
            if (preDir.listFiles().length != 2) {
                continue;
            }
            boolean exist = false;
            for (MediaFile video : videoList) {
                String dirPath = preDir.getAbsolutePath();
                if (dirPath.equals(video.getArtist())) {
                    exist = true;
                    break;
                }
            }
            if (!exist) {
                // The marker starts at -1 (pending) and is only shown once the folder is found to
                // contain at least one file.
                Marker marker = new Marker(preDir.getName(), -1);
                String code = preDir.getName();
                // Folders whose name contains "_u" are skipped.
                if (code.contains("_u"))
                    continue;

                File poDir = FileManager.getInstance(appContext).getRootSubPoDir(code);
                File thDir = FileManager.getInstance(appContext).getRootSubThDir(code);
                // Each recovered entry gets a random name (17 random characters encoded and
                // lower-cased), used both as the video name and as the icon of every per-file
                // record, which ties them together.
                String album = CodeUtils.encode(TimeFormatter.randomString(17)).toLowerCase();

                int viewedCount = 0;
                ArrayList<Category> categories = new ArrayList<>();
                String cover = "";
                long duration = 0;
                // A missing or zero-length folder is skipped before its files are listed.
                if (poDir == null || poDir.length() <= 0L) {
                    continue;
                }
                File[] relatives = poDir.listFiles();
                // num starts as the file count and is decremented for every file that fails to
                // parse, so it ends as the number of files turned into records.
                int num = relatives.length;
                if (num > 0) {
                    // Posted to the UI thread because this runs on the task's background thread.
                    runOnUiThread(() -> {
                        recoveryItems.add(marker);
                        adapter.notifyDataSetChanged();
                    });
                } else {
                    continue;
                }

                for (int i = 0; i < relatives.length; i++) {
                    String fullName = relatives[i].getName();
                    // File names must have the form name_viewed_seconds[_p].ext. For example
                    // "a_1_30_p.jpg" marks the file as viewed, adds 30 seconds and makes it the
                    // cover. A name without a dot, with fewer than three parts or with a
                    // non-numeric third part is skipped.
                    if (fullName.lastIndexOf(".") < 0) {
                        num--;
                        continue;
                    }
                    String fileName = fullName.substring(0, fullName.lastIndexOf("."));
                    String[] names = fileName.split("_");
                    if (names.length < 3) {
                        num--;
                        continue;
                    }
                    long seconds;
                    try {
                        seconds = Long.parseLong(names[2]);
                    } catch (NumberFormatException e) {
                        num--;
                        continue;
                    }
                    // A name whose last part is "p" becomes the cover; if several match, the last
                    // one in listing order wins.
                    if (names[names.length - 1].equals("p")) {
                        cover = fileName;
                    }
                    // If no "p" file was found by the last file, that file's name becomes the
                    // cover. If the last file is skipped before this check, cover can stay empty.
                    if (i == relatives.length - 1 && cover.equals("")) {
                        cover = fileName;
                    }
                    String viewed = names[1];

                    Category category = new Category();
                    category.setIcon(album);
                    category.setColor("");
                    // Only a viewed part of exactly "1" counts as viewed (order 1); any other
                    // value gives order 0.
                    if (viewed.equals("1")) {
                        category.setOrder(1);
                        viewedCount++;
                    } else {
                        category.setOrder(0);
                    }
                    duration += seconds;
                    category.setCount(1);
                    // The summary holds the file's full path in the poDir folder, and the group
                    // holds the matching thumbnail path in thDir with the same base name plus
                    // ".jpg".
                    category.setSummary(new File(poDir, fullName).getAbsolutePath());
                    category.setGroup(new File(thDir, fileName + ".jpg").getAbsolutePath());
                    categories.add(category);
                }

                MediaFile video = new MediaFile();
                video.setName(album);
                video.setContainer("");
                // The folder path is stored in artist, which is the field the existence check
                // above compares on later runs.
                video.setArtist(preDir.getAbsolutePath());
                video.setGenre(TimeFormatter.getCurrentTime());
                video.setDiscNumber(0);
                video.setSkipCount(viewedCount);
                // Viewed files are stored in skipCount and the rest in trackNumber. For example, 5
                // files with 2 viewed give 2 and 3.
                video.setTrackNumber(num - viewedCount);
                video.setScore(1);
                video.setWidth(0);
                video.setFileSize(0);
                video.setLengthSeconds(1);
                video.setHeight(0);
                video.setAlbum(code);
                video.setFolderPath(new File(preDir, "th").getAbsolutePath());
                // Points at the cover's thumbnail; for example, cover "a_1_30_p" gives
                // thDir/a_1_30_p.jpg.
                video.setFilePath(new File(thDir, cover + ".jpg").getAbsolutePath());
                video.setPlayCount(0);
                video.setCoverPath(app.getLinkPassword());
                // The sum of every parsed file's seconds part; for example, "a_1_30_p.jpg" and
                // "b_0_45.mp4" give 75.
                video.setDuration(duration);

                // The video row is written first, then the per-file records collected in the loop.
                MovieShareDb.getInstance(HistoryRecoveryActivity.this.appContext).insertVideo(video);
                MovieShareDb.getInstance(HistoryRecoveryActivity.this.appContext).insertRecords(categories);
                runOnUiThread(() -> {
                    marker.setPosition(0); // Completed status
                    adapter.notifyDataSetChanged();
                });
            }
        }
        // After the scan, row 0 is redrawn on the UI thread.
        runOnUiThread(() -> refreshListItem(0));
        return;
    }

    /**
     * Redraws one row in place. With no adapter bound, it binds the adapter. Otherwise it takes
     * the visible child for the index, offset by the first visible position, and has the adapter
     * rebind it through getView with that child as convertView. If the row is off screen,
     * getChildAt gives null and getView inflates a view that is not attached. Any exception is
     * printed and swallowed.
     */
    private void refreshListItem(int index) {
        try {
            // 1. Refresh list view
            if (binding.lvProcessing.getAdapter() == null) {
                binding.lvProcessing.setAdapter(adapter);
            } else {
                int firstPos = binding.lvProcessing.getFirstVisiblePosition();
                View view = binding.lvProcessing.getChildAt(index - firstPos); // Index of filling row
                binding.lvProcessing.getAdapter().getView(index, view, binding.lvProcessing);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads recoveryItems directly, so the row count always equals the list size at the time of
     * the call.
     */
    private class HistoryAdapter extends BaseAdapter {
        final private LayoutInflater inflater;

        public HistoryAdapter() {
            inflater = (LayoutInflater) appContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return recoveryItems.size();
        }

        @Override
        public Object getItem(int position) {
            return recoveryItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // An out-of-range position returns the recycled view unchanged instead of throwing.
            if (position >= recoveryItems.size()) {
                return convertView;
            }
            final Marker marker = recoveryItems.get(position);
            ViewHolder holder;
            View mainView;
            if (convertView == null) {
                // If it's not recycled, initialize some attributes
                mainView = inflater.inflate(R.layout.layout_historyrecovery_cell, parent, false);
                holder = new ViewHolder();
                holder.titleView = (TextView) mainView.findViewById(R.id.tv_title);
                holder.statusView = (TextView) mainView.findViewById(R.id.tv_status);
                mainView.setTag(holder);
            } else {
                mainView = convertView;
                holder = (ViewHolder) mainView.getTag();
            }
            // A recycled view without a ViewHolder tag is returned as is.
            if (holder == null)
                return mainView;
            if (marker == null)
                return mainView;

            holder.titleView.setText(marker.getText());

            // marker: 0 (completed), 1 (failed), -1
            if (marker.getPosition() == 0) {
                holder.statusView.setVisibility(View.VISIBLE);
                holder.statusView.setText(getText(R.string.label_recovery_finished));
            } else if (marker.getPosition() == 1) {
                holder.statusView.setVisibility(View.VISIBLE);
                holder.statusView.setText(getText(R.string.label_recovery_failed));
            } else {
                holder.statusView.setVisibility(View.GONE);
            }
            return mainView;
        }
    }

    /**
     * Holds the row's two text views on the view's tag, so recycled rows skip findViewById.
     */
    private static class ViewHolder {
        TextView titleView;
        TextView statusView;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
