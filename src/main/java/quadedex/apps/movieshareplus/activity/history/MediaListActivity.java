/*
 * Shows one saved history's downloaded photos and videos in a four-column grid and handles
 * everything done to them: selection and deletion, copying to the gallery, subscribing, opening
 * the messenger and fetching new items. Data enters through loadDownloadFiles, which scans the po
 * and thumbnail folders into the application's pack and upload lists, and through refresh, which
 * moves those lists into the parallel sources and category lists that the adapter shows. Server
 * work goes through ServerApi with this activity as the callback, so every reply lands in
 * onMessage or onError and is routed by its status string. An incremental download walks the po
 * and thumbnail URL lists one step at a time through the DownloadApi callbacks, then
 * BuildHistoryTask files the results into the database before the grid is reloaded. The MediaFile
 * in history is shared state that many replies update in place and then store back through
 * app.getHelper().
 */
package quadedex.apps.movieshareplus.activity.history;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;

import com.loopj.android.http.AsyncHttpClient;

import app.api.DownloadApi;
import app.api.ServerApi;
import app.binding.MediaListBinding;
import app.database.MovieShareDb;
import app.callback.ApiCallback;
import app.listener.CopyProgressListener;
import listener.MediaItemClickListener;
import app.callback.ProgressListener;
import app.media.BitmapUtils;
import app.media.FileManager;
import app.media.TimeFormatter;
import app.model.Bookmark;
import app.model.Category;
import app.model.Movie;
import app.model.MediaFile;
import app.model.Source;
import app.model.TagLists;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ui.adapter.MediaPickerAdapter;

import quadedex.apps.movieshareplus.R;
import quadedex.apps.movieshareplus.activity.BaseActivity;
import quadedex.apps.movieshareplus.activity.extra.WebViewActivity;
import quadedex.apps.movieshareplus.activity.upload.AlbumListActivity;
import quadedex.apps.movieshareplus.application.MovieShareApplication;
import quadedex.apps.movieshareplus.customize.AnchorMenuDialog;
import quadedex.apps.movieshareplus.customize.ArcProgress;
import quadedex.apps.movieshareplus.customize.GridSpacingDecoration;
import quadedex.apps.movieshareplus.customize.MenuDialog;
import quadedex.apps.movieshareplus.customize.MessageDialog;
import quadedex.apps.movieshareplus.customize.MsFontTextView;
import quadedex.apps.movieshareplus.customize.SpaceItemDecoration;
import quadedex.apps.movieshareplus.customize.TwoButtonMessageDialog;

/**
 * Acts as the ProgressListener handed to DownloadApi and as the click listener handed to the grid
 * adapter, so download steps and item taps both come back into this activity's own methods.
 */
public class MediaListActivity extends BaseActivity implements ProgressListener, MediaItemClickListener {

    private MediaListBinding binding;
    /**
     * The history shown here. Many methods read and update its fields in place and then persist it
     * through app.getHelper().setFile or the database; init finishes the activity when no history
     * can be found.
     */
    private MediaFile history = null;

    /**
     * sources and category are parallel lists: index i of one belongs to index i of the other. The
     * deletion loops rely on that pairing when they rebuild both lists together.
     */
    private ArrayList<Source> sources = new ArrayList<Source>();
    private ArrayList<Category> category = new ArrayList<Category>();

    private Menu menu;

    private MediaPickerAdapter adapter = null;

    private boolean isUser = false;
    private boolean isBlocked = false;

    /**
     * Holds -1 outside selection, 0 while selecting without a bulk selection, and 1 right after
     * select all; the navigation button chooses between selectAll and deselectAll based on it.
     */
    private int selectionMode = -1;

    /**
     * dbKeys holds the history name followed by its container parts, and statusTags holds the
     * server's answer for the same keys in the same order; syncStatusTags pairs them by index.
     */
    private String[] dbKeys = new String[0];
    private String[] statusTags = new String[0];

    private AnchorMenuDialog moreDialog;
    private LinearLayout fileCopyLayout;
    private TextView fileCopyFileCount;
    private ArcProgress fileCopyProgress;
    private MsFontTextView fileCopyInfo;

    /**
     * Only one copy task is kept: copyFiles cancels the previous one before starting another, and
     * the close view on the copy panel cancels it.
     */
    private FileCopyTask fileCopyTask;

    // update download state
    private boolean cancelDownload;
    /**
     * Byte count last written to the size text; updateDownloadProgress replaces that text only
     * after another 256 KB has passed.
     */
    private long downProgress;
    /**
     * Sum of the sizes encoded in the po file names, computed in startDown and used as the total
     * in the size text.
     */
    private long maxFileSize;

    /**
     * currentDown counts download steps from 0 to 2 * maxFileDown - 1, two steps per file;
     * maxFileDown is the number of po names.
     */
    private int currentDown, maxFileDown;
    /**
     * Failed steps since the last reset; reset when a download starts, on a 403 answer and after
     * the fifth failure shows its alert.
     */
    private int downErrorCount;

    private LinearLayout l_lyt_updateDownload;
    private TextView tvUpdateDownloadPassword, tvUpdateDownloadTitle, tvUpdateDownloadFileCount;
    private MsFontTextView tvUpdateDownloadInfo;
    private ArcProgress apUpdateDownloadProgress;

    /**
     * Four parallel lists filled in startDown from the helper's TagLists: po file names, po URLs,
     * thumbnail names and thumbnail URLs; index i of each describes the same item.
     */
    private List<String> filePoNames, filePoUrls, fileThNames, fileThUrls;
    /**
     * Created fresh for each incremental download and cancelled through CancelRequestsTask when
     * the user stops it.
     */
    private AsyncHttpClient client;

    /**
     * Held while a download runs so the CPU and Wi-Fi stay awake; released on finish, stop, the
     * fifth failure and onDestroy.
     */
    private PowerManager.WakeLock wakeLock;
    private WifiManager.WifiLock wifiLock;

    /**
     * Set when the history has no accessed time; it disables the chatting action and hides the
     * info, add and share menu entries.
     */
    private boolean isSended;

    /**
     * Upper bound accepted by updateDownloadProgress; set to 100 when a download starts, so only
     * values above 100 are dropped.
     */
    private int maxDownProgress;

    private MessageDialog d;

    /**
     * Set by a 403 failure so the next startDown resumes at the current step instead of resetting
     * currentDown and wiping the upload folder.
     */
    private boolean isDelete = false;

    /**
     * Created on the main thread while the activity is built, so work posted to it, such as
     * newLoad, runs on the main thread.
     */
    private final Handler handler = new Handler();

    /**
     * Resolves the history before anything else touches it: the intent extra first, then the
     * helper's stored file, finishing otherwise. All later setup reads history, so the order
     * matters. markOpened runs here, before onResume sets the width to 1, which would otherwise
     * stop its condition from ever matching.
     */
    private void init() {

        history = getIntent().getParcelableExtra("history_info");

        if (history == null) {

            history = app.getHelper().getFile();

            if (history == null) {
                finish();
                return;
            }
        }

        setupToolbar();
        registerReceivers();
        binding();
        setupViews();

        setSubscribedOptionVisibility(history.getWatchedCount() > 0);

        markOpened();

        // The first load waits 100 ms on the handler, so it runs after onCreate has returned
        // rather than inside it.
        handler.postDelayed(this::newLoad, 100);

    }

    /**
     * Listens for three broadcasts: a device registration that refreshes the ad state, a user
     * reset that closes this screen, and a list refresh that stores the history back into the
     * helper and reloads from disk.
     */
    private void registerReceivers() {

        secondaryReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {

                if (intent == null || intent.getAction() == null) return;

                switch (intent.getAction()) {

                    case "quadedex.apps.movieshareplus.new.device.register":
                        updateAdStateFromFlags(4);
                        loadAdIfNeeded();
                        break;

                    case "quadedex.apps.movieshareplus.init.user":
                        finish();
                        break;

                    case "quadedex.apps.movieshareplus.refresh.photo.list":
                        // loadDownloadFiles reads the helper's file, not history, so history is
                        // stored there first to make the reload scan this history's folders.
                        app.getHelper().setFile(history);
                        showProgressDialog();
                        handler.postDelayed(MediaListActivity.this::newLoad, 100);
                        break;

                    default:
                        break;
                }
            }
        };

        IntentFilter filter = new IntentFilter();
        filter.addAction("quadedex.apps.movieshareplus.refresh.photo.list");
        filter.addAction("quadedex.apps.movieshareplus.init.user");

        // The registration action is added only while there is no session id. With a session, the
        // same ad update runs at once for a history with score 1 and width 0.
        if (TextUtils.isEmpty(MovieShareApplication.getInstance().getSessionId())) {
            filter.addAction("quadedex.apps.movieshareplus.new.device.register");
        } else if (history.getScore() == 1 && history.getWidth() == 0) {
            updateAdStateFromFlags(4);
            loadAdIfNeeded();
        }

        // API 33 added the flag argument for receivers registered at run time; older versions use
        // the two-argument call.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(secondaryReceiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            registerReceiver(secondaryReceiver, filter);
        }
    }

    /**
     * Asks the server to show this history's contents for coins or points. When para44 and para45
     * are both positive, type 0 sends the coin price and any other type sends the point price.
     * When only one is positive, that value is sent as the coin amount whatever the type: para44 =
     * 0 and para45 = 5 gives coin 5 and point 0. With neither positive, nothing is sent.
     */
    final void sendRequestShow(final int type) {

        // The button stays disabled while the request is in flight; both callbacks enable it
        // again.
        binding.tvShowContent.setEnabled(false);

        int coin = 0, point = 0;

        if (app.getInt("para44", 0) > 0 && app.getInt("para45", 0) > 0) {
            if (type == 0) {
                coin = app.getInt("para44", 0);
            } else
                point = app.getInt("para45", 0);
        } else {
            if (app.getInt("para44", 0) > 0) {
                coin = app.getInt("para44", 0);
            } else if (app.getInt("para45", 0) > 0)
                coin = app.getInt("para45", 0);
        }

        if (coin == 0 && point == 0) return;

        ServerApi.getInstance(appContext, new ApiCallback() {

            @Override
            public void onMessage(String status, String result) {
                BitmapUtils.showToast(appContext, appContext.getString(R.string.string_show_contents_success), Toast.LENGTH_SHORT);
                binding.tvShowContent.setEnabled(true);
            }

            @Override
            public void handleStatusCode(int stCode) {

            }

            @Override
            public void onError(String status, String result) {
                binding.tvShowContent.setEnabled(true);
            }
        }).showPack(history.getName(), coin + "", point + "");

    }

    private void setSubscribedOptionVisibility(boolean hasNewMessages) {

        history.getBitDepth();
    }

    /**
     * Marks the history seen in the database only while it has score 1 and width 0, the same state
     * that onResume and FinishDownload later move to width 1.
     */
    private void markOpened() {

        if (history.getScore() == 1 && history.getWidth() == 0)
            MovieShareDb.getInstance(appContext).markVideoSeen(history.getName());
    }

    /**
     * Scans the folders on the handler's thread, then posts reloadItems2 so the adapter update
     * runs as a separate message. A failed scan is only logged, and the reload still runs with
     * whatever the application lists hold.
     */
    private void newLoad() {

        try {
            loadDownloadFiles();
        } catch (final Exception e) {
            e.printStackTrace();
        }

        handler.post(this::reloadItems2);
    }

    private void reloadItems2() {
        dismissProgressDialog();
        refresh();
    }

    /**
     * Builds the item lists from disk for the helper's file. The po folder under the artist path
     * and the folder path must both exist; otherwise the application lists are left as they were.
     */
    private void loadDownloadFiles() {

        MediaFile info = app.getHelper().getFile();

        if (info == null) return;

        File poDir = new File(new File(info.getArtist()), "po");

        if (!poDir.exists()) return;

        File thDir = new File(info.getFolderPath());

        if (!thDir.exists()) return;

        File[] poList = poDir.listFiles();

        if (poList != null && poList.length > 0) {

            // Both listings are sorted by name so that index i of the po list lines up with index
            // i of the thumbnail list.
            Arrays.sort(poList, (file1, file2) -> file1.getName().compareTo(file2.getName()));

            File[] thList = thDir.listFiles();

            File tempFile;

            if (thList != null && thList.length > 0) {

                Arrays.sort(thList, (file1, file2) -> file1.getName().compareTo(file2.getName()));

                ArrayList<Source> mediaFiles = new ArrayList<Source>();
                ArrayList<Category> records = new ArrayList<Category>();

                Category record;
                int duration;

                String fPath, tPath, mimeType;
                String fileName;

                String[] temp;

                for (int i = 0; i < poList.length; i++) {

                    tempFile = poList[i];

                    if (tempFile.isFile()) {

                        fPath = tempFile.getAbsolutePath();

                        fileName = tempFile.getName();
                        // File names carry fields separated by underscores. Once the extension is
                        // removed, field 1 equal to "1" marks a video whose field 3 is its
                        // duration. For example "a_1_2048_30.mp4" becomes "a_1_2048_30", a video
                        // with duration 30, while "a_0_512.jpg" is an image with duration 0.
                        fileName = fileName.substring(0, fileName.lastIndexOf("."));

                        // The thumbnail path is the thumbnail folder plus the po file's base name
                        // with .jpg, so each thumbnail is expected under the same base name as its
                        // po file.
                        tPath = thList[i].getParent() + "/" + fileName + ".jpg";
                        temp = fileName.split("_");

                        duration = 0;

                        if ("1".equals(temp[1])) {
                            mimeType = "video/mp4";
                            duration = Integer.parseInt(temp[3]);
                        } else
                            mimeType = "image/jpeg";

                        mediaFiles.add(new Source(i, poList[i].length(), fPath, poList[i].getName(), duration, mimeType, tPath, 0, -1));

                        // Only items with a database record get a category entry, so records can
                        // end up shorter than mediaFiles. removeAllSelected gives up when the
                        // sizes differ, and deleteSelectedItems walks only the shorter length.
                        record = MovieShareDb.getInstance(appContext).findCategory(fPath);

                        if (record != null)
                            records.add(record);

                    }
                }

                // The results are parked in the application rather than in this activity; refresh
                // moves them into sources and category and then empties them.
                app.setPackItems(mediaFiles);
                app.setUploadItems(records);

                // The status check for this history's keys starts only after a successful scan;
                // its reply arrives as IMG_CHECK_STATUS.
                setDbKeys();
            }
        }
    }

    /**
     * Joins the history name and its container parts into one string separated by two tabs, keeps
     * the split parts in dbKeys and sends the string for a status check. With name N and container
     * "A::B", the string is N, A and B joined by two tabs, and dbKeys becomes N, A, B.
     */
    private void setDbKeys() {

        if (history == null) return;

        String mark, combined;

        mark = history.getName();

        if (!history.getContainer().toString().isEmpty()) {
            combined = history.getContainer().replace("::", "\t\t");
            mark += ("\t\t" + combined);
        }

        // The limit -1 keeps trailing empty parts, so the number of keys matches the separators
        // that were sent.
        dbKeys = mark.split("\t\t", -1);

        ServerApi.getInstance(appContext, this).checkImageStatus(mark);
    }

    /**
     * Applies the status reply, a list of integers separated by two tabs in the same order as
     * dbKeys. A category's key is its color, or its icon when the color is empty, and the first
     * dbKeys entry equal to that key supplies the new rank. Changed ranks are written to the
     * database by summary, and the adapter is refreshed once at the end, only if something
     * changed.
     */
    private void syncStatusTags(final String result) {

        if (TextUtils.isEmpty(result)) return;

        statusTags = result.split("\t\t", -1);

        String dbKey;

        int downs;

        boolean refresh = false;

        Category r;

        String mapping;

        for (Category r2 : this.category) {

            r = r2;
            mapping = r2.getColor();

            if (mapping.isEmpty())
                mapping = r2.getIcon();

            for (int i = 0; i < statusTags.length; i++) {

                dbKey = dbKeys[i];
                // Every entry must parse as an integer; a non-numeric entry throws out of the
                // method.
                downs = Integer.parseInt(statusTags[i]);

                if (dbKey.equals(mapping)) {

                    if (r.getRank() != downs) {
                        r.setRank(downs);

                        MovieShareDb.getInstance(appContext).updateCategoryState(r.getSummary(), downs);

                        refresh = true;
                    }

                    break;
                }
            }
        }

        if (refresh) {
            adapter.setItems(sources);
            adapter.setStatuses(category);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Returns true and shows a warning when the selection would reach the cap of 300. A size of -1
     * means the current selected count: with 299 selected a tap still passes and makes 300, and
     * with 300 the next tap is refused. selectAll passes the whole list size, which also counts
     * entries with source id -1.
     */
    private boolean selectionLimit(final int size) {

        int select_size = size == -1 ? getSelectedCount() : size;

        if (select_size >= 300) {

            final String descr = String.format(this.getString(R.string.string_cannot_select_much_description), 300);

            showAlertDialog(this.getString(R.string.string_warning),
                    descr,
                    R.drawable.alert_warning);

            return true;
        }

        return false;
    }

    /**
     * Priority 1 marks a selected item. Entries with source id -1 are never counted, which matches
     * how the selection and delete code treat them.
     */
    private int getSelectedCount() {

        int count = 0;

        for (Source s : sources) {

            if (s.getSourceId() == -1 || s.getPriority() != 1) continue;

            count++;
        }

        return count;
    }

    /**
     * Each lock is created and acquired only when its field is still null. The wake lock is
     * partial, keeping the CPU running with the screen off, and it lets go by itself after ten
     * minutes (10 * 60 * 1000 ms) even without a release.
     */
    private void acquireWifiAndCpuLocks() {

        if (wifiLock == null) {
            WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            wifiLock = wifiManager.createWifiLock("msp:wifilock");
            // Reference counting means every acquire needs a matching release before the Wi-Fi
            // lock is let go.
            wifiLock.setReferenceCounted(true);
            wifiLock.acquire();
        }

        if (wakeLock == null) {
            PowerManager powerManager = (PowerManager) getApplicationContext().getSystemService(Context.POWER_SERVICE);
            wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "msp:wakelock");

            wakeLock.acquire(10 * 60 * 1000);
        }
    }

    /**
     * Writes the selection flag into every real item, priority 1 for selected and 0 for not;
     * entries with source id -1 keep their value.
     */
    private void setAllSelected(final boolean bln) {

        if (bln) {

            for (Source s : sources) {

                if (s.getSourceId() == -1) continue;

                s.setPriority(1);
            }

        } else {

            for (Source s : sources) {

                if (s.getSourceId() == -1) continue;

                s.setPriority(0);
            }
        }
    }

    /**
     * Starts the download for step currentDown. Step 5, for example, gives realIndex 2 and naming
     * 1, so it fetches the third thumbnail URL into the upload thumbnail folder; step 4 fetches
     * the third po file into the upload po folder. The result comes back through onProgress,
     * onComplete or onFailure, which advance or repeat the step.
     */
    private void setDownloadName() {

        try {

            // each file is downloaded twice: even steps fetch the po file, odd steps the thumbnail
            int realIndex = currentDown / 2, naming = currentDown % 2;

            // Past the last file, nothing is started.
            if (realIndex >= filePoNames.size()) return;

            String fileName, urlPath, parent;

            if (naming == 0) {
                fileName = filePoNames.get(realIndex);
                urlPath = filePoUrls.get(realIndex);
                parent = FileManager.getInstance(appContext).getUploadPoDir().getAbsolutePath();
            } else {
                fileName = fileThNames.get(realIndex);
                urlPath = fileThUrls.get(realIndex);
                parent = FileManager.getInstance(appContext).getUploadThDir().getAbsolutePath();
            }

            File downFile = new File(parent, fileName);

            // A name that resolves outside its target folder is not downloaded and no callback
            // follows, so the sequence stops at that step.
            if (!isInsideDir(new File(parent), downFile)) return;

            // A file left from an earlier attempt under the same name is removed before
            // downloading again.
            if (downFile.isFile() && downFile.exists())
                downFile.delete();

            DownloadApi.getInstance(appContext, this).downloadFile(client, urlPath, downFile);

        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Compares canonical paths, which resolve ".." parts and links, so a name such as "../x" under
     * /a/up resolves to /a/x and fails. The trailing separator is added so that a sibling such as
     * /a/upx/f does not pass as being inside /a/up.
     */
    private static boolean isInsideDir(final File dir, final File file) throws IOException {

        String dirPath = dir.getCanonicalPath();

        if (!dirPath.endsWith(File.separator))
            dirPath = dirPath + File.separator;

        return file.getCanonicalPath().startsWith(dirPath);
    }

    /**
     * Reads the four download lists from the helper's tags, totals the sizes encoded in the po
     * names and starts the first or resumed step. The size is field 2 once the extension is
     * removed, so "a_0_512.jpg" adds 512; names with fewer than three fields add nothing.
     */
    private void startDown() {

        TagLists rates = app.getHelper().getTags();

        if (rates == null) return;

        filePoNames = rates.getActors();
        filePoUrls = rates.getGenres();
        fileThNames = rates.getLanguages();
        fileThUrls = rates.getKeywords();

        maxFileSize = 0;

        String[] sizeParts;

        for (String file : filePoNames) {

            file = file.substring(0, file.lastIndexOf("."));
            sizeParts = file.split("_");

            if (sizeParts.length > 2)
                maxFileSize = maxFileSize + Integer.parseInt(sizeParts[2]);
        }

        maxFileDown = filePoNames.size();

        if (maxFileDown > 0) {

            // After a 403 the flag is used up, and the download resumes at currentDown with the
            // files already in the upload folder kept.
            if (isDelete) {
                isDelete = false;
            } else {
                currentDown = 0;

                try {

                    FileManager manager = FileManager.getInstance(appContext);

                    // A fresh download starts from step 0 in an emptied upload folder; a failure
                    // here is logged and the download still starts.
                    manager.deleteRecursively(manager.getUploadDir());

                    FileManager.getInstance(appContext).getUploadDir();

                } catch (final Exception e) {
                    e.printStackTrace();
                }
            }

            setDownloadName();
        }
    }

    /**
     * A frame rate of 1 offers to subscribe and 2 offers to unsubscribe; other values do nothing.
     * para47 chooses the texts: 2 and 3 reword the description with the para116 or para117 amount,
     * and 4 puts both amounts on the buttons.
     */
    private void setSubscription() {

        if (history.getFrameRate() == 1) { // subscribe

            String acceptText = getString(R.string.string_yes);
            String cancelText = getString(R.string.string_no);
            String descrString = getString(R.string.string_follow_user_descr);

            int task_condition = app.getInt("para47", 0);

            switch (task_condition) {

                case 2:

                    descrString = String.format(this.getString(R.string.string_follow_user_key_descr), app.getInt("para116", 1));

                    break;

                case 3:

                    descrString = String.format(this.getString(R.string.string_follow_user_point_descr), app.getInt("para117", 120));

                    break;

                case 4:

                    acceptText = String.format(this.getString(R.string.string_use_n_key), app.getInt("para116", 1));

                    cancelText = String.format(this.getString(R.string.string_use_n_point), app.getInt("para117", 120));

                    break;
            }

            showConfirmDialog(this.getString(R.string.string_follow_user),
                    descrString,
                    cancelText,
                    acceptText,
                    R.drawable.alert_notice,
                    new TwoButtonMessageDialog.TwoButtonListener() {

                        @Override
                        public void onPositive(int which) {

                            // Only condition 4 sends a request from this handler, after checking
                            // that app.getState() reaches the para117 amount (120 when unset); it
                            // passes 3 as the last argument.
                            dismissConfirmDialog();

                            binding.tvFollowUser.setEnabled(false);

                            if (task_condition == 4) {

                                if (app.getState() < app.getInt("para117", 120)) {

                                    BitmapUtils.showToast(appContext, appContext.getString(R.string.string_message_exchange_point_no_enough), Toast.LENGTH_SHORT);

                                    return;
                                }

                                ServerApi.getInstance(appContext, new ApiCallback() {

                                    @Override
                                    public void onMessage(String status, String result) {

                                        // On success the button shows the unsubscribe text, the
                                        // frame rate becomes 2 so the next tap offers
                                        // unsubscribing, and the inbox list is told to refresh.
                                        BitmapUtils.showToast(appContext, appContext.getString(R.string.string_subscription_on_success), Toast.LENGTH_SHORT);

                                        binding.tvFollowUser.setText(getString(R.string.icon_unsubscribe) + " " + getString(R.string.string_follow_off));

                                        history.setFrameRate(2);

                                        binding.tvFollowUser.setEnabled(true);

                                        Intent intent = new Intent();
                                        intent.setAction("quadedex.apps.movieshareplus.history.refresh");
                                        intent.putExtra("refresh_history", "inbox");
                                        sendBroadcast(intent);
                                    }

                                    @Override
                                    public void handleStatusCode(int stCode) {

                                    }

                                    @Override
                                    public void onError(String status, String result) {
                                        binding.tvFollowUser.setEnabled(true);
                                    }
                                }).subscribeUser(history.getName(), 1, 3);
                            }
                        }

                        /**
                         * Called when negative in confirm-dialog selected
                         *
                         * @param which the selected index
                         */
                        @Override
                        public void onNegative(int which) {

                            dismissConfirmDialog();

                            binding.tvFollowUser.setEnabled(false);

                            // Maps the condition to the task that is sent: 1, 2 and 3 stay as they
                            // are, 4 becomes 2, and anything else becomes 0. Task 2 needs
                            // app.getCount() to reach para116 (default 1), and task 3 needs
                            // app.getState() to reach para117 (default 120); a shortfall shows a
                            // toast and sends nothing.
                            int useCondition = task_condition;

                            if (useCondition == 1) {

                                useCondition = 1;

                            } else if (useCondition == 2) {

                                useCondition = 2;

                            } else if (useCondition == 3) {

                                useCondition = 3;

                            } else if (useCondition == 4) {

                                useCondition = 2;

                            } else {

                                useCondition = 0;
                            }

                            if (useCondition == 2) {

                                if (app.getCount() < app.getInt("para116", 1)) {

                                    BitmapUtils.showToast(appContext, appContext.getString(R.string.string_message_exchange_key_no_enough), Toast.LENGTH_SHORT);

                                    return;
                                }
                            } else if (useCondition == 3 && app.getState() < app.getInt("para117", 120)) {

                                BitmapUtils.showToast(appContext, appContext.getString(R.string.string_message_exchange_point_no_enough), Toast.LENGTH_SHORT);

                                return;
                            }

                            final int task = useCondition;

                            ServerApi.getInstance(appContext, new ApiCallback() {

                                @Override
                                public void onMessage(String status, String result) {

                                    BitmapUtils.showToast(appContext, appContext.getString(R.string.string_subscription_on_success), Toast.LENGTH_SHORT);

                                    binding.tvFollowUser.setText(getString(R.string.icon_unsubscribe) + " " + getString(R.string.string_follow_off));

                                    history.setFrameRate(2);

                                    binding.tvFollowUser.setEnabled(true);

                                    Intent intent = new Intent();
                                    intent.setAction("quadedex.apps.movieshareplus.history.refresh");
                                    intent.putExtra("refresh_history", "inbox");
                                    sendBroadcast(intent);
                                }

                                @Override
                                public void handleStatusCode(int stCode) {

                                }

                                @Override
                                public void onError(String status, String result) {
                                    binding.tvFollowUser.setEnabled(true);
                                }
                            }).subscribeUser(history.getName(), 1, task);
                        }

                    }, -1);
        } else if (history.getFrameRate() == 2) { // subscribed, to Unsubscribe

            showConfirmDialog(this.getString(R.string.string_follow_off),
                    getString(R.string.string_follow_off_descr),
                    getString(R.string.string_no),
                    getString(R.string.string_yes),
                    R.drawable.alert_notice,
                    new TwoButtonMessageDialog.TwoButtonListener() {

                        // In the unsubscribe dialog the positive handler only closes it; the
                        // negative handler sends the unsubscribe with 0 and 0.
                        @Override
                        public void onPositive(int which) {
                            dismissConfirmDialog();
                        }

                        /**
                         * Called when negative in confirm-dialog selected
                         *
                         * @param which the selected index
                         */
                        @Override
                        public void onNegative(int which) {

                            dismissConfirmDialog();

                            binding.tvFollowUser.setEnabled(false);

                            ServerApi.getInstance(appContext, new ApiCallback() {

                                @Override
                                public void onMessage(String status, String result) {

                                    BitmapUtils.showToast(appContext, appContext.getString(R.string.string_subscription_off_success), Toast.LENGTH_SHORT);

                                    binding.tvFollowUser.setText(getString(R.string.icon_subscribe) + " " + getString(R.string.string_follow_user));

                                    // A frame rate of 1 makes the next tap offer subscribing
                                    // again.
                                    history.setFrameRate(1);

                                    binding.tvFollowUser.setEnabled(true);

                                    Intent intent = new Intent();
                                    intent.setAction("quadedex.apps.movieshareplus.history.refresh");
                                    intent.putExtra("refresh_history", "inbox");
                                    sendBroadcast(intent);
                                }

                                @Override
                                public void handleStatusCode(int stCode) {

                                }

                                @Override
                                public void onError(String status, String result) {
                                    binding.tvFollowUser.setEnabled(true);
                                }
                            }).subscribeUser(history.getName(), 0, 0);

                        }

                    }, -1);
        }
    }

    /**
     * Reads one tab-separated status row for this history, used only when field 0 equals the
     * history name. Fields 4, 5, 6 and 9 are always read; fields 10 to 17 are read only when the
     * row has more than 10 fields, and field 10 holds two numbers joined by "-". The first field
     * that fails to parse skips the remaining setters, but the history is still stored in the
     * helper with the values set so far.
     */
    private void processStatusReply(final String result) {

        if (TextUtils.isEmpty(result)) return;

        final String[] data = result.split("\t", -1);

        if (data[0].equals(history.getName())) {

            try {
                // isUser is true only for the exact text "1". The same field is stored as the file
                // size, which checkHistoryStatus later reads back to set isUser.
                isUser = "1".equals(data[4]);

                history.setFileSize(Integer.parseInt(data[4]));
                history.setDiscNumber(Integer.parseInt(data[5]));
                history.setBitrate(Integer.parseInt(data[6]));
                history.setAudioTrack(Integer.parseInt(data[9]));

                setSubscribedOptionVisibility(Integer.parseInt(data[7]) > history.getPosition());

                if (data.length > 10) {
                    String[] temp = data[10].split("-");
                    history.setSubtitleTrack(Integer.parseInt(temp[0]));
                    history.setRotation(Integer.parseInt(temp[1]));
                    history.setAudioChannels(Integer.parseInt(data[11]));
                    history.setFrameRate(Integer.parseInt(data[12]));
                    history.setModifiedTime(Long.parseLong(data[14]));
                    history.setAccessedTime(Long.parseLong(data[13]));
                    history.setBitDepth(Integer.parseInt(data[15]));
                    history.setSampleRate(Integer.parseInt(data[16]));
                    history.setStartOffset(Integer.parseInt(data[17]));
                }
            } catch (final Exception e) {
                e.printStackTrace();
            }

            app.getHelper().setFile(history);
        }

        // Runs even when the row belongs to another history, so the chatting action always matches
        // the current history state.
        updateChattingMenu();
    }

    /**
     * Called from every onResume. isUser starts from the stored file size, and a start offset of 4
     * sets isBlocked, which nothing here clears. A history with an accessed time above zero asks
     * the server for fresh status (reply IMG_STATUS_AND_DOWNS); any other is marked sent and not a
     * user, which disables chatting and hides several menu entries.
     */
    private void checkHistoryStatus() {

        if (history == null) return;

        isUser = history.getFileSize() == 1;

        if (history.getStartOffset() == 4) {
            isBlocked = true;
        }

        if (history.getAccessedTime() > 0)
            ServerApi.getInstance(appContext, this).getImageStatusAndDowns(history.getName());
        else {
            isUser = false;
            isSended = true;
        }
    }

    /**
     * Handles the DEL_PACK_ITEM reply, split on three tabs, and needs at least six parts. Part 5
     * is an integer stored as the audio track and written to the video or the movie table
     * depending on score. Parts 2 and 3 are the two-tab lists of keys and mappings that decide
     * which selected items are removed locally.
     */
    private void processRemoveAfterReply(final String result) {

        if (TextUtils.isEmpty(result)) {
            return;
        }

        final String[] postMessage = result.split("\t\t\t", -1);

        if (postMessage.length < 6) {
            return;
        }

        final String tempKeys = postMessage[2], tempMappings = postMessage[3];

        // Parsed before anything else, so a non-numeric part 5 throws before the database or any
        // file is touched.
        final int oldColumn = Integer.parseInt(postMessage[5]);

        history.setAudioTrack(oldColumn);

        if (history.getScore() == 1)
            MovieShareDb.getInstance(appContext).updateVideoGroup(history.getName(), oldColumn);
        else
            MovieShareDb.getInstance(appContext).updateMovieGroup(history.getName(), oldColumn);

        if (!TextUtils.isEmpty(tempKeys) && !TextUtils.isEmpty(tempMappings)) {

            String[] selectedKeys = tempKeys.split("\t\t", -1);

            String[] selectedMode = tempMappings.split("\t\t", -1);

            // Keys and mappings are paired by index, so lists of different lengths are ignored.
            if (selectedKeys.length != selectedMode.length) {
                return;
            }

            removeSelectedItems(selectedKeys, selectedMode);
        }
    }

    /**
     * Applies the message list returned for ADD_MESSAGE and DOWNLOAD_MESSAGE.
     */
    private void processDelAddReply(boolean isChat, final String result) {

        // addBookmarks collects the messages whose field 4 is 0; the others go to clone2, with
        // their field 4 value placed in removeKeys2 at the same index.
        ArrayList<Bookmark> addBookmarks = new ArrayList<Bookmark>(),
                clone2 = new ArrayList<Bookmark>();

        ArrayList<String> removeKeys = new ArrayList<String>();

        ArrayList<String> removeKeys2 = new ArrayList<String>();

        if (TextUtils.isEmpty(result)) {
            return;
        }

        int maxSize = 0;
        Bookmark bookmark;

        // The reply splits on three tabs into 3, 4 or 5 parts. Part 2 always holds the parameters,
        // part 3 the messages when present, and part 4 the keys to delete when present; any other
        // count leaves all three empty.
        final String[] postMessage = result.split("\t\t\t", -1);

        maxSize = postMessage.length;

        String messages = "", tempKeys = "", parameters = "";

        if (maxSize == 3) {

            parameters = postMessage[2];

        } else if (maxSize == 4) {

            messages = postMessage[3];

            parameters = postMessage[2];

        } else if (maxSize == 5) {

            tempKeys = postMessage[4];
            messages = postMessage[3];

            parameters = postMessage[2];
        }

        final String[] params = parameters.split("\t\t", -1);

        // From the parameters separated by two tabs: 0 is the container id, 1 the new cursor, 3 a
        // delete count and 4 the expiry passed along with the chat refresh; part 2 is not read.
        final String containerId = params[0], cursor = params[1], countMessage = params[3], expiry = params[4];

        // The watched count is cleared and the cursor stored before any database step, so the
        // history keeps them even if a step below fails.
        history.setWatchedCount(0);
        history.setPosition(Integer.parseInt(cursor));

        int delItems = Integer.parseInt(countMessage);

        // With a positive delete count, the listed keys are deleted with flag 1 after the marked
        // share indexes are saved, and restoreEntries puts those indexes back afterwards. A
        // negative result from either call ends the method without the refresh broadcast.
        if (delItems > 0) {

            removeKeys = new ArrayList<String>(Arrays.asList(tempKeys.split("\t\t", -1)));

            if (removeKeys.size() > 0) {

                int[] tempCount = MovieShareDb.getInstance(appContext).getMarkedShareIndexes(containerId);

                if (MovieShareDb.getInstance(appContext).deleteShares(containerId, removeKeys, 1) < 0) {
                    return;
                }

                if (MovieShareDb.getInstance(appContext).restoreEntries(containerId, tempCount) < 0)
                    return;
            }
        }

        final String[] msgs = messages.split("\t\t", -1);

        if (msgs.length <= 0) {
            Intent intent = new Intent();
            intent.setAction("quadedex.apps.movieshareplus.chat.refresh");
            intent.putExtra("limit_time", expiry);
            sendBroadcast(intent);

            return;
        }

        for (String j : msgs) {

            // Each message is tab-separated and needs at least eight fields; shorter ones are
            // skipped.
            final String[] data = j.split("\t", -1);

            if (data.length < 8) continue;

            String tempString = data[5];

            // Field 5 is a time that may carry a fraction after a comma. The fraction is dropped
            // and the value multiplied by 1000, so "12,34" becomes "12000".
            int dotIdx = tempString.indexOf(",");

            if (dotIdx > -1)
                tempString = tempString.substring(0, dotIdx);

            tempString = String.valueOf(Long.parseLong(tempString) * 1000);

            bookmark = new Bookmark(data[1], containerId, data[0], Integer.parseInt(data[7]), Integer.parseInt(data[3]), data[6], tempString, data[2], 0);

            if (Integer.parseInt(data[4]) == 0)
                addBookmarks.add(bookmark);
            else {
                removeKeys2.add(data[4]);
                clone2.add(bookmark);
            }
        }

        // For chat replies removeKeys is reused: it now holds the notes of added bookmarks whose
        // position has the lowest bit set, and those entries are deleted with flag 0 before the
        // new ones are inserted.
        if (isChat) {

            removeKeys.clear();

            for (Bookmark record : addBookmarks) {
                if ((record.getPosition() & 1) != 0) {
                    removeKeys.add(record.getNote());
                }
            }

            if (removeKeys.size() > 0) {
                if (MovieShareDb.getInstance(appContext).deleteShares(containerId, removeKeys, 0) < 0) {
                    return;
                }
            }
        }

        // The database steps run in a fixed order: hide the added entries, hide the changed ones,
        // insert the added ones against the current entries, update the flags of the changed ones,
        // and store the new cursor. The first negative result stops the sequence, so listeners are
        // told to refresh only after all of them succeed.
        if (addBookmarks.size() > 0 && MovieShareDb.getInstance(appContext).hideEntries(addBookmarks) < 0) {
            return;
        }

        if (clone2.size() > 0) {
            if (MovieShareDb.getInstance(appContext).hideEntries(clone2) < 0) {
                return;
            }
        }

        if (addBookmarks.size() > 0 && MovieShareDb.getInstance(appContext).insertEntries(addBookmarks, MovieShareDb.getInstance(appContext).getEntries(containerId)) < 0) {
            return;
        }

        if (clone2.size() > 0 && MovieShareDb.getInstance(appContext).updateShareFlags(removeKeys2, clone2) < 0) {
            return;
        }

        if (MovieShareDb.getInstance(appContext).updateRecordEntry(containerId, Integer.parseInt(cursor), -1) < 0) {
            return;
        }

        Intent intent = new Intent();
        intent.setAction("quadedex.apps.movieshareplus.chat.refresh");
        intent.putExtra("limit_time", expiry);
        sendBroadcast(intent);
    }

    /**
     * Asks the server to delete every selected item; nothing is removed locally until the
     * DEL_PACK_ITEM reply. It needs a non-empty list, a category for every source and a session
     * id. Selected file names are grouped by key, so two items under key K named x.jpg and y.mp4
     * give id K and types x.jpg and y.mp4 joined by one tab; the groups are then joined by two
     * tabs.
     */
    private void removeAllSelected() {

        if (sources == null || sources.size() <= 0) return;

        if (category == null || category.size() <= 0 || sources.size() != category.size()) return;

        if (TextUtils.isEmpty(MovieShareApplication.getInstance().getSessionId())) return;

        ArrayList<String> ids = new ArrayList<String>();
        ArrayList<String> types = new ArrayList<String>();

        String mark, mode;

        for (int i = 0; i < sources.size(); i++) {

            Source loc = sources.get(i);

            Category details = category.get(i);

            if (loc.getSourceId() == -1 || loc.getPriority() == 0) continue;

            mark = details.getColor();

            if (TextUtils.isEmpty(mark)) {
                mark = details.getIcon();
            }

            mode = loc.getLocalPath();

            // file names of the same key are grouped with a single tab
            int idx = ids.lastIndexOf(mark);

            if (idx == -1) {
                ids.add(mark);
                types.add(mode.substring(mode.lastIndexOf("/") + 1));
            } else {
                types.set(idx, types.get(idx) + "\t" + mode.substring(mode.lastIndexOf("/") + 1));
            }
        }

        if (ids.size() > 0 && types.size() > 0 && ids.size() == types.size()) {

            StringBuilder idBuilder = new StringBuilder();
            StringBuilder typeBuilder = new StringBuilder();

            for (int i = 0; i < ids.size(); i++) {
                idBuilder.append(ids.get(i));
                idBuilder.append("\t\t");
                typeBuilder.append(types.get(i));
                typeBuilder.append("\t\t");
            }

            showProgressDialog();

            // The substring calls cut the separator after the last group; both builders hold at
            // least one group here, so length - 2 is never negative.
            ServerApi.getInstance(appContext, this).deletePackItem(idBuilder.substring(0, idBuilder.length() - 2), typeBuilder.substring(0, typeBuilder.length() - 2));
        }
    }

    /**
     * Applies the server's delete result. A selected item is removed from disk and from the
     * database only when its key (color, or icon when the color is empty) appears in the dbKeys
     * parameter, which hides the field of that name, with mapping "0" or "29"; any other selected
     * item stays in the list. The history counts and duration are then updated, the sent list
     * notified and selection mode left.
     */
    private void removeSelectedItems(final String[] dbKeys, final String[] mappings) {

        ArrayList<Category> tempRecords = new ArrayList<Category>();
        ArrayList<Source> tempMedias = new ArrayList<Source>();

        Source ms;
        Category r;

        // trackNumber counts images and skipCount the other items. Each removal lowers the
        // matching one, never below 0, and each existing file's size is subtracted from the
        // duration.
        int tracks = history.getTrackNumber(), skips = history.getSkipCount();

        String lookupKey;
        boolean delete;

        File newFile;

        String selMediaPath = history.resolveFilePath();

        long length = history.getDuration();

        for (int i = 0; i < sources.size(); i++) {

            ms = sources.get(i);
            r = category.get(i);

            if (ms.getSourceId() == -1) continue;

            if (ms.getPriority() == 0) {
                tempMedias.add(ms);
                tempRecords.add(r);

                continue;
            }

            lookupKey = r.getColor();

            if (TextUtils.isEmpty(lookupKey)) {
                lookupKey = r.getIcon();
            }

            delete = false;

            for (int j = 0; j < dbKeys.length; j++) {

                // The operators group as: skip when the key differs, or when the mapping is
                // neither "0" nor "29".
                if (!lookupKey.equals(dbKeys[j]) || !"0".equals(mappings[j]) && !"29".equals(mappings[j]))
                    continue;

                delete = true;

                newFile = new File(ms.getLocalPath());

                if (newFile.isFile() && newFile.exists()) {

                    length = length - newFile.length();

                    FileManager.getInstance(appContext).deleteFile(newFile);
                }

                // delete the thumbnail unless it is the history's own file
                if (!selMediaPath.equalsIgnoreCase(ms.getRemoteUrl())) {
                    FileManager.getInstance(appContext).deleteFile(new File(ms.getRemoteUrl()));
                }

                MovieShareDb.getInstance(appContext).deleteComment(r.getName());

                if (ms.getMimeType().contains("image")) {
                    tracks--;

                    if (tracks < 0)
                        tracks = 0;

                } else {
                    skips--;

                    if (skips < 0)
                        skips = 0;
                }

                break;
            }

            if (!delete) {
                tempMedias.add(ms);
                tempRecords.add(r);
            }
        }

        history.setTrackNumber(tracks);
        history.setSkipCount(skips);
        history.setDuration(length);

        if (skips >= 0 || tracks >= 0)
            MovieShareDb.getInstance(appContext).updateFolderInfo(history.getName(), tracks, skips, "", length);

        menu.findItem(R.id.delete_action).setEnabled(false);

        toolbarTitle.setText(getString(R.string.string_select_items));

        Intent intent = new Intent();
        intent.setAction("quadedex.apps.movieshareplus.history.refresh");
        intent.putExtra("refresh_history", "sent");
        appContext.sendBroadcast(intent);

        // Both lists are rebuilt from the kept items in the same order, so their index pairing
        // survives the removal.
        sources.clear();
        category.clear();

        sources.addAll(tempMedias);
        category.addAll(tempRecords);

        // The grid is hidden when both counters reach zero.
        if (skips == 0 && tracks == 0) binding.rvMedias.setVisibility(View.INVISIBLE);

        // exitSelection also clears every remaining item's selection flag.
        exitSelection();
    }

    /**
     * Handles the INCRE_DOWNLOAD reply, whether it came as success or error. Fewer than eight
     * parts (split on three tabs) clears the helper's file. Otherwise part 2 becomes the helper's
     * author and part 3 its year, parts 4 to 7 are tab-separated lists, and only when part 1 is
     * "0" are they stored as tags and the download panel shown and started; any other value clears
     * the tags.
     */
    private void processMultiReply(final String result) {

        String[] temp = result.split("\t\t\t", -1);

        if (temp.length < 8) {
            app.getHelper().setFile(null);
            return;
        }

        app.getHelper().setAuthor(temp[2]);
        app.getHelper().setYear(Integer.parseInt(temp[3]));

        String[] ns, ids, mapping, topicIds;

        mapping = temp[4].split("\t", -1);

        ids = temp[5].split("\t", -1);

        ns = temp[6].split("\t", -1);

        topicIds = temp[7].split("\t", -1);

        String available = temp[1];

        if (available.equals("0")) {
            app.getHelper().setTags(new TagLists(Arrays.asList(ids), Arrays.asList(mapping), Arrays.asList(topicIds), Arrays.asList(ns)));
            l_lyt_updateDownload.setVisibility(View.VISIBLE);
            startUpdateDownload();
        } else
            app.getHelper().setTags(null);
    }

    /**
     * Resets all download state before startDown, so a new download never inherits the counters,
     * error count or shown size of an earlier one.
     */
    private void startUpdateDownload() {

        tvUpdateDownloadPassword.setText(history.getAlbum());
        tvUpdateDownloadTitle.setText(getString(R.string.string_add_items_downloading));

        client = new AsyncHttpClient();
        // URL encoding is turned off so the URLs from the reply are requested exactly as given.
        client.setURLEncodingEnabled(false);

        acquireWifiAndCpuLocks();

        cancelDownload = false;
        downErrorCount = 0;
        downProgress = 0;
        maxDownProgress = 100;

        startDown();
    }

    /**
     * Returns the stored record's first two fields joined by two tabs. Without a record, one is
     * added with cursor 0 and the history name followed by 0 is returned, so the first request
     * starts from the beginning.
     */
    private String getMessageCursor() {

        String[] temp = MovieShareDb.getInstance(appContext).getRecord(history.getName());

        if (temp != null && temp.length > 0) {
            return temp[0] + "\t\t" + temp[1];
        }

        MovieShareDb.getInstance(appContext).addRecordEntry(history.getName(), 0);

        return history.getName() + "\t\t0";
    }

    /**
     * Raises the history's position to the stored cursor when the position is behind; it never
     * lowers it and does nothing for records with fewer than three fields.
     */
    private void setLocalUpdateTime() {

        String[] temp;

        temp = MovieShareDb.getInstance(appContext).getRecord(history.getName());

        if (temp == null || temp.length < 3) return;

        int cursor = Integer.parseInt(temp[1]);

        if (history.getPosition() < cursor)
            history.setPosition(cursor);

    }

    /**
     * Runs on the main thread from BuildHistoryTask once the files are filed. Clearing the tags
     * makes hasDownload false again, and the play count becomes the helper's year, which submit
     * sends as the version for the next incremental download.
     */
    private void FinishDownload() {

        Intent intent = new Intent();
        intent.setAction("quadedex.apps.movieshareplus.history.refresh");
        intent.putExtra("refresh_history", "inbox");
        intent.putExtra("update_history_version", app.getHelper().getYear());

        app.getHelper().setTags(null);

        history.setHeight(0);
        history.setPlayCount(app.getHelper().getYear());

        if (history.getScore() == 1) {

            if (history.getWidth() == 0) {
                history.setWidth(1);
            }

            MovieShareDb.getInstance(appContext).updateVideo(history);
        } else
            MovieShareDb.getInstance(appContext).updateMovie(history);


        // Read from the helper's file, which buildHistoryEntry may have replaced with a new entry;
        // that entry keeps the same name.
        intent.putExtra("update_history", app.getHelper().getFile().getName());
        sendBroadcast(intent);

        l_lyt_updateDownload.setVisibility(View.GONE);

        releaseWifiAndCpuLocks();

        showProgressDialog();

        // Reloads after 100 ms through newLoad, which scans the helper's file.
        handler.postDelayed(this::newLoad, 100);
    }

    /**
     * Asks the server for items newer than the stored play count; nothing is sent while a download
     * is pending. The helper's file is set first because the reply and BuildHistoryTask both work
     * on it.
     */
    private void submit() {

        if (history == null) return;
        if (hasDownload()) return;

        showInterstitialAd();

        app.getHelper().setFile(history);

        ServerApi.getInstance(appContext, this).incrementalDownload(history.getName(), String.valueOf(history.getPlayCount()));
    }

    /**
     * A download counts as pending while the helper holds tags with at least one genre entry;
     * processMultiReply sets them, and FinishDownload and stopDownload clear them.
     */
    private boolean hasDownload() {

        Movie helper = app.getHelper();

        if (helper == null) return false;

        TagLists tags = app.getHelper().getTags();

        return tags != null && tags.getGenres() != null && tags.getGenres().size() > 0;
    }

    /**
     * Tapping the title copies the album text only outside selection mode; enterSelection later
     * swaps the navigation button for the select-all toggle.
     */
    public void setupToolbar() {

        toolbarTitle.setText(history.getAlbum());

        toolbarTitle.setOnClickListener(view -> {

            if (selectionMode == -1) copyPassword(history.getAlbum());

        });

        toolbar.setNavigationIcon(R.drawable.ic_toolbar_back);

        toolbar.setNavigationOnClickListener(view -> {

            finish();

        });
    }

    /**
     * Moves the items parked by loadDownloadFiles into sources and category and replaces the
     * parked lists with empty ones, so a second refresh without a new scan empties the grid. The
     * same list objects go to the adapter every time, so later edits to them appear after
     * notifyDataSetChanged.
     */
    private void refresh() {

        ArrayList<Source> tempItems = app.getPackItems();

        if (tempItems != null && tempItems.size() > 0) {

            if (sources != null)
                sources.clear();
            else
                sources = new ArrayList<Source>();

            if (category != null)
                category.clear();
            else
                category = new ArrayList<Category>();

            sources.addAll(app.getPackItems());
            category.addAll(app.getUploadItems());

            app.setPackItems(new ArrayList<>());
            app.setUploadItems(new ArrayList<>());
        } else {

            if (sources != null)
                sources.clear();
            else
                sources = new ArrayList<Source>();

            if (category != null)
                category.clear();
            else
                category = new ArrayList<Category>();

        }

        if (adapter == null) {
            adapter = new MediaPickerAdapter(appContext);
            adapter.setItems(sources);
            adapter.setStatuses(category);
            binding.rvMedias.setAdapter(adapter);
        } else {
            adapter.setSelectionMode(selectionMode);
            adapter.setItems(sources);
            adapter.setStatuses(category);
            adapter.notifyDataSetChanged();
        }

        dismissProgressDialog();
    }

    /**
     * Switches the toolbar to selection mode: chatting and more are hidden, delete is shown but
     * disabled until something is selected, and the navigation button becomes a select-all toggle.
     * Selection starts empty.
     */
    private void enterSelection() {

        if (sources == null || sources.size() <= 0) return;

        toolbarTitle.setText(getString(R.string.string_select_items));
        menu.findItem(R.id.chatting_action).setVisible(false);
        menu.findItem(R.id.more_action).setVisible(false);
        menu.findItem(R.id.delete_action).setVisible(true);
        menu.findItem(R.id.delete_action).setEnabled(false);
        menu.findItem(R.id.cancel_action).setVisible(true);

        toolbar.setNavigationIcon(R.drawable.ic_toolbar_checkall);

        toolbar.setNavigationOnClickListener(view -> {

            if (selectionMode == 0)
                selectAll();
            else if (selectionMode == 1)
                deselectAll();
        });

        selectionMode = 0;

        setAllSelected(false);
    }

    /**
     * Refused outside selection mode, on empty lists, or when the whole list reaches the 300
     * limit. isMovie becomes true as soon as one real item is not an image.
     */
    private void selectAll() {

        if (selectionMode == -1) return;
        if (sources.size() <= 0 || category.size() <= 0) return;

        if (selectionLimit(sources.size())) return;

        boolean isMovie = false;

        for (Source s : sources) {
            if (s.getSourceId() != -1 && !s.getMimeType().contains("image")) {
                isMovie = true;
                break;
            }
        }

        toolbarTitle.setText(getSelectAllTitle(isMovie ? 1 : 0));

        menu.findItem(R.id.delete_action).setEnabled(true);

        setAllSelected(true); // all are selected here

        selectionMode = 1;

        notifyAdapterSelection();
    }

    /**
     * Receives 1 when any video exists and 0 otherwise, and treats that value as the video count.
     * With 5 images the photo count is 5 and the plural photo text is used; with 4 images and 1
     * video it is 4 photos and 1 video, which falls through to the item text with 5. Entries with
     * source id -1 are included in the size.
     */
    private String getSelectAllTitle(int movieCount) {

        int size = sources.size();

        int photoCount = size - movieCount;

        return photoCount == 1 && movieCount == 0
                ? String.format(getString(R.string.string_photo_selected), photoCount)
                : photoCount == 0 && movieCount == 1
                ? String.format(getString(R.string.string_movie_selected), movieCount)
                : photoCount > 1 && movieCount == 0
                ? String.format(getString(R.string.string_photos_selected), photoCount)
                : photoCount == 0 && movieCount > 1
                ? String.format(getString(R.string.string_movies_selected), movieCount)
                : String.format(getString(R.string.string_items_selected), size);
    }

    /**
     * Clears all flags and returns to mode 0, leaving delete disabled.
     */
    private void deselectAll() {

        if (selectionMode == -1) return;
        if (sources.size() <= 0 || category.size() <= 0) return;

        toolbarTitle.setText(getString(R.string.string_select_items));

        menu.findItem(R.id.delete_action).setEnabled(false);

        setAllSelected(false);

        selectionMode = 0;

        notifyAdapterSelection();
    }

    /**
     * Restores the normal toolbar. Chatting is visible only when both the history's bit depth and
     * para130 are non-zero.
     */
    private void exitSelection() {

        toolbarTitle.setText(history.getAlbum());

        boolean isMessageOn = false;

        if (history.getBitDepth() == 0 || app.getInt("para130", 0) == 0)
            isMessageOn = false;
        else
            isMessageOn = true;

        menu.findItem(R.id.chatting_action).setVisible(isMessageOn);
        menu.findItem(R.id.more_action).setVisible(true);
        menu.findItem(R.id.delete_action).setVisible(false);
        menu.findItem(R.id.delete_action).setEnabled(false);
        menu.findItem(R.id.cancel_action).setVisible(false);

        toolbar.setNavigationIcon(R.drawable.ic_toolbar_back);

        toolbar.setNavigationOnClickListener(view -> finish());

        selectionMode = -1;

        setAllSelected(false);

        notifyAdapterSelection();
    }

    /**
     * Skipped while selecting and before the menu exists, since onResume can run before
     * onCreateOptionsMenu. A non-zero bit depth shows the action, enabled only when the history is
     * not marked sent.
     */
    private void updateChattingMenu() {

        if (selectionMode != -1 || menu == null) return;

        if (history.getBitDepth() == 0)
            menu.findItem(R.id.chatting_action).setVisible(false);
        else {
            menu.findItem(R.id.chatting_action).setVisible(true);
            menu.findItem(R.id.chatting_action).setEnabled(!isSended);
        }
    }

    /**
     * Outside selection a tap opens the viewer; inside it, the tap toggles the item's flag and the
     * overlay views passed in by the adapter. Selecting checks the limit first, unselecting never
     * does.
     */
    @Override
    public void onItemClick(final View layer, ImageView imgMask, int idx) {

        if (selectionMode == -1) { // enter

            openMediaViewer(idx);

            return;
        }

        Source loc = null;

        if (idx >= 0 && idx < sources.size()) {
            loc = sources.get(idx);
        }

        if (loc == null) return;

        if (loc.getPriority() == 1) { // to un-select

            loc.setPriority(0);

            layer.setVisibility(View.GONE);
            imgMask.setVisibility(View.GONE);

        } else { // to select

            if (selectionLimit(-1)) return;

            loc.setPriority(1);

            layer.setVisibility(View.VISIBLE);
            imgMask.setVisibility(View.VISIBLE);
        }

        toolbarTitle.setText(getSelectionTitle());
    }

    /**
     * Besides building the title, it enables delete when at least one item is selected and
     * disables it otherwise. For example, 2 images and 1 video selected give photoCount 2 and
     * movieCount 1, which match none of the single-kind cases and use the item text with 3.
     */
    private String getSelectionTitle() {

        if (sources != null && sources.size() > 0 && category.size() > 0) {

            int count = 0, photoCount = 0;

            for (final Source s : sources) {

                if (s.getSourceId() == -1 || s.getPriority() != 1) continue;

                if (s.getMimeType().contains("image"))
                    photoCount++;

                count++;
            }

            if (count == 0) {
                menu.findItem(R.id.delete_action).setEnabled(false);
                return getString(R.string.string_select_items);
            }

            int movieCount = count - photoCount;

            String descr = photoCount == 1 && movieCount == 0
                    ? String.format(this.getString(R.string.string_photo_selected), photoCount)
                    : photoCount == 0 && movieCount == 1
                    ? String.format(this.getString(R.string.string_movie_selected), movieCount)
                    : photoCount > 1 && movieCount == 0
                    ? String.format(this.getString(R.string.string_photos_selected), photoCount)
                    : photoCount == 0 && movieCount > 1
                    ? String.format(this.getString(R.string.string_movies_selected), movieCount)
                    : String.format(this.getString(R.string.string_items_selected), count);

            menu.findItem(R.id.delete_action).setEnabled(true);

            return descr;
        }

        return getString(R.string.string_select_items);
    }

    /**
     * The viewer gets only real items. When any entry with source id -1 exists, the tapped index
     * is shifted down by one, which assumes that entry comes before the tapped one.
     */
    private void openMediaViewer(int idx) {

        ArrayList<Source> medias = new ArrayList<Source>();

        boolean hasHeader = false;

        for (int i = 0; i < sources.size(); i++) {

            Source s = sources.get(i);

            if (s.getSourceId() == -1)
                hasHeader = true;
            else
                medias.add(s);
        }

        Intent intent = new Intent(appContext, MediaViewerActivity.class);
        intent.putExtra("history_info", history);
        intent.putParcelableArrayListExtra("history_media_info", medias);
        intent.putExtra("selected_media_index", hasHeader ? idx - 1 : idx);
        startActivity(intent);
    }

    /**
     * Cancels the HTTP requests only once, on a background thread through CancelRequestsTask, then
     * clears the tags, hides the panel and releases the locks; calling it again only repeats the
     * clearing.
     */
    private void stopDownload() {

        if (!cancelDownload) {

            cancelDownload = true;

            FileManager.getInstance(appContext).executeAsync(new CancelRequestsTask(), new Void[]{null, null});
        }

        app.getHelper().setTags(null);

        l_lyt_updateDownload.setVisibility(View.GONE);

        releaseWifiAndCpuLocks();
    }

    /**
     * Redraws every cell, since the selection flags of many items can change at once.
     */
    private void notifyAdapterSelection() {

        adapter.setSelectionMode(selectionMode);

        adapter.notifyDataSetChanged();
    }

    /**
     * isHeld is checked first, so calling this after a timeout or a second time does nothing.
     */
    private void releaseWifiAndCpuLocks() {

        if (wifiLock != null && wifiLock.isHeld()) {
            wifiLock.release();
        }

        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
    }

    /**
     * Maps one step's byte progress onto the whole download, where each of the 2 * maxFileDown
     * steps owns an equal slice. With 4 files (8 steps), currentDown 3 and curr/max of one half,
     * the value is 37.5 + 12.5 * 0.5 = 43.75, shown as 43. Only values above the ring's current
     * value are passed on, so the ring never moves back.
     */
    @Override
    public void onProgress(long curr, long max) {
        float current = currentDown * 100.0F / (maxFileDown * 2.0F) + 100.0F / (maxFileDown * 2.0F) * curr / max;

        if (current > apUpdateDownloadProgress.getProgress())
            updateDownloadProgress((int) current);
    }

    /**
     * Moves to the next step while one remains. With 4 files the steps run from 0 to 7, so
     * completing step 3 shows (3 + 1) * 100 / 8 = 50 and starts step 4; completing step 7 shows
     * 100 and files the downloads in BuildHistoryTask.
     */
    @Override
    public void onComplete() {

        if ((maxFileDown * 2) - 1 > currentDown) {

            updateDownloadProgress((int) ((((float) (currentDown + 1) * 100) / ((float) maxFileDown * 2))));

            currentDown++;

            setDownloadName();
        } else {
            updateDownloadProgress(100);

            FileManager.getInstance(appContext).executeAsync(new BuildHistoryTask(), new String[]{null, null});
        }
    }

    /**
     * Values of 98 and above are shown as 100. The file count uses the current file number,
     * replaced by the total at 100. The size shown is the same fraction of maxFileSize: 10,485,760
     * bytes at 50 percent gives 5,242,880, but if the last shown value was 5,000,000 that is less
     * than 256 KB more, so an empty text is passed and the old size stays on screen.
     */
    private void updateDownloadProgress(int progress) {

        if (progress >= 98) progress = 100;

        if (progress > maxDownProgress) return;

        int fileIndex = currentDown / 2;

        if (progress == 100) fileIndex = maxFileDown;

        long downSize = (long) (maxFileSize * progress / 100.0F);

        String fileSize;

        if (progress >= 100) {
            fileSize = BitmapUtils.formatByteSize(maxFileSize) + " / " + BitmapUtils.formatByteSize(maxFileSize);
        } else if (downProgress + 262144L <= downSize) {
            // refresh the size text only after another 256 KB
            fileSize = BitmapUtils.formatByteSize(downSize) + " / " + BitmapUtils.formatByteSize(maxFileSize);
            downProgress = downSize;
        } else {
            fileSize = "";
        }

        String fileCount = fileIndex + "/" + maxFileDown;

        final int value = progress;
        final String sizeText = fileSize;

        // runOnUiThread runs the update at once when already on the UI thread and posts it there
        // otherwise.
        runOnUiThread(() -> showDownloadProgress(value, fileCount, sizeText));
    }

    private void showDownloadProgress(int progress, String fileCount, String fileSize) {

        apUpdateDownloadProgress.setProgress(progress);

        tvUpdateDownloadFileCount.setText(fileCount);

        if (!TextUtils.isEmpty(fileSize))
            tvUpdateDownloadInfo.setText(fileSize);

    }

    /**
     * A 403 answer sets isDelete and asks the server again after 4 seconds, so the reply restarts
     * startDown at the same step without wiping the upload folder. Any other failure retries the
     * same step, and the fifth one counted since the last reset shows an error and releases the
     * locks.
     */
    @Override
    public void onFailure(int stCode) {

        if (stCode == 403) {

            isDelete = true;
            downErrorCount = 0;

            handler.postDelayed(this::sendRequestDownload, 4000);

        } else {
            downErrorCount++;

            if (downErrorCount >= 5) {
                showAlertDialog(this.getString(R.string.string_error),
                        this.getString(R.string.string_message_failed_download_photos),
                        R.drawable.alert_error);

                releaseWifiAndCpuLocks();

                downErrorCount = 0;
            } else {

                setDownloadName();

            }
        }
    }

    /**
     * The same request as submit, without its pending check, so it can restart a download whose
     * tags are still set.
     */
    private void sendRequestDownload() {

        ServerApi.getInstance(appContext, this).incrementalDownload(history.getName(), String.valueOf(history.getPlayCount()));
    }

    /**
     * Every ServerApi reply for which this activity is the callback arrives here and is routed by
     * its status; the progress dialog is dismissed for all of them.
     */
    @Override
    public void onMessage(String status, String result) {

        dismissProgressDialog();

        if ("IMG_STATUS_AND_DOWNS".equals(status)) {

            // This reply needs at least five parts split on three tabs: part 2 is the status row
            // and, when present, part 5 holds the received histories.
            String[] data = result.split("\t\t\t", -1);

            if (data.length < 5) return;

            processStatusReply(data[2]);

            if (data.length >= 6)
                updateReceivedHistories(data[5]);

        } else if ("ADD_MESSAGE".equals(status)) {
            processDelAddReply(true, result);
        } else if ("DOWNLOAD_MESSAGE".equals(status)) {
            processDelAddReply(false, result);
        } else if ("DEL_PACK_ITEM".equals(status)) {
            processRemoveAfterReply(result);
        } else if ("INCRE_DOWNLOAD".equals(status)) {
            processMultiReply(result);
        } else if ("IMG_CHECK_STATUS".equals(status)) {

            String[] data = result.split("\t\t\t", -1);

            if (data.length < 3) return;

            syncStatusTags(data[2]);
        }
    }

    /**
     * An INCRE_DOWNLOAD error still goes through processMultiReply, where a result with fewer than
     * eight parts clears the helper's file and starts nothing.
     */
    @Override
    public void onError(String status, String result) {

        dismissProgressDialog();

        if ("INCRE_DOWNLOAD".equals(status)) {
            processMultiReply(result);
        } else {
            super.onError(status, result);
        }
    }

    @Override
    public void handleStatusCode(int stCode) {
        super.handleStatusCode(stCode);
    }

    /**
     * Only a positive stored count triggers the sent-list refresh broadcast.
     */
    private void updateReceivedHistories(final String result) {

        if (saveReceivedHistories(result) <= 0) return;

        broadCastHistory();
    }

    /**
     * Stores each row (separated by two tabs) that has at least 15 tab-separated fields. A row
     * whose field 1 matches a stored folder updates its numbers and paths; otherwise a new entry
     * of type 0 and score 0 is inserted, with field 0 as album and field 1 as name and path.
     * Returns the number of rows stored, or -1 for an empty result.
     */
    private int saveReceivedHistories(final String result) {

        if (TextUtils.isEmpty(result)) return -1;

        String[] rows = result.split("\t\t", -1);

        if (rows.length <= 0) return -1;

        int count = 0;

        for (String row : rows) {

            if (TextUtils.isEmpty(row)) continue;

            String[] data = row.split("\t", -1);

            if (data.length < 15) continue;

            MediaFile folder = MovieShareDb.getInstance(appContext).getFolderByPath(data[1]);

            if (folder != null) {
                folder.setDiscNumber(Integer.parseInt(data[6]));
                folder.setBitrate(Integer.parseInt(data[7]));
                folder.setModifiedTime(Long.parseLong(data[14]));
                folder.setAccessedTime(Long.parseLong(data[13]));
                folder.setCoverPath(data[11]);
                folder.setFilePath(data[1]);

                MovieShareDb.getInstance(appContext).updateMovie(folder);
            } else {
                MediaFile newFolder = new MediaFile();

                newFolder.setType(0);
                newFolder.setName(data[1]);
                newFolder.setContainer("");
                newFolder.setAlbum(data[0]);
                newFolder.setGenre(TimeFormatter.getCurrentTime());
                newFolder.setTrackNumber(Integer.parseInt(data[10]));
                newFolder.setSkipCount(Integer.parseInt(data[9]));
                newFolder.setDiscNumber(Integer.parseInt(data[6]));
                newFolder.setBitrate(Integer.parseInt(data[7]));
                newFolder.setModifiedTime(Long.parseLong(data[14]));
                newFolder.setAccessedTime(Long.parseLong(data[13]));
                newFolder.setFileSize(Integer.parseInt(data[5]));
                newFolder.setWidth(0);
                newFolder.setHeight(0);
                newFolder.setLengthSeconds(0);
                newFolder.setPlayCount(Integer.parseInt(data[4]));
                newFolder.setScore(0);
                newFolder.setPosition(Integer.parseInt(data[8]));
                newFolder.setFilePath(data[1]);
                newFolder.setCoverPath(data[11]);

                MovieShareDb.getInstance(appContext).insertMovie(newFolder);
            }

            count++;
        }

        return count;
    }

    /**
     * The binding is inflated and set as the content before init, since init reads views both
     * through the binding and through findViewById.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        binding = MediaListBinding.inflate(this.getLayoutInflater());

        setContentView(binding.getRoot());

        init();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Releases the locks in case the activity goes away during a download.
     */
    @Override
    protected void onDestroy() {
        releaseWifiAndCpuLocks();
        super.onDestroy();
    }

    /**
     * Refreshes the history state each time the screen returns: the width moves to 1 for an unseen
     * video history, the position catches up with the stored cursor, and the status request is
     * sent.
     */
    @Override
    protected void onResume() {

        super.onResume();

        if (history == null) {
            finish();
            return;
        }

        if (history.getScore() == 1 && history.getWidth() == 0) {
            history.setWidth(1);
        }

        setLocalUpdateTime();

        checkHistoryStatus();

        updateChattingMenu();
    }

    /**
     * Back leaves selection mode first, and is ignored while the download panel is visible, so the
     * panel's close view is the only way out of a running download.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {

            if (selectionMode != -1) {
                exitSelection();
                return true;
            }

            if (l_lyt_updateDownload.getVisibility() == View.VISIBLE) {
                return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Each toolbar action maps to one method; the base class result is still returned.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.more_action) {
            showMoreMenu();
        } else if (item.getItemId() == R.id.chatting_action) {
            openMessenger();
        } else if (item.getItemId() == R.id.delete_action) {
            showDeleteDialog();
        } else if (item.getItemId() == R.id.cancel_action) {
            exitSelection();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Sets up the grid and the rounded button backgrounds. The backgrounds are built in a global
     * layout listener because they need the measured view, and each listener removes itself after
     * its first call.
     */
    private void binding() {

        binding.tvFollowUser.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                binding.tvFollowUser.setBackground(BitmapUtils.createRoundedBackground(appContext, binding.tvFollowUser, R.color.color_common_button_background));
                binding.tvFollowUser.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });

        binding.tvShowContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                binding.tvShowContent.setBackground(BitmapUtils.createRoundedBackground(appContext, binding.tvShowContent, R.color.md_orange_A700));
                binding.tvShowContent.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });

        int maxColumn = 4;

        binding.rvMedias.setLayoutManager(new GridLayoutManager(appContext, maxColumn));
        binding.rvMedias.setItemAnimator(new DefaultItemAnimator());

        int spanCount = 4;
        int spacing = 5;
        boolean includeEdge = true;

        // The 5 dp spacing is converted to pixels for the current screen density, and the outer
        // edges get the same spacing.
        GridSpacingDecoration it = new GridSpacingDecoration(spanCount, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, spacing, appContext.getResources().getDisplayMetrics())
                , includeEdge);

        binding.rvMedias.addItemDecoration(it);

        // The adapter is created here with no items; refresh later hands it the real lists.
        adapter = new MediaPickerAdapter(appContext);
        binding.rvMedias.setAdapter(adapter);

        adapter.setClickListener(this);

    }

    /**
     * Prepares the copy and download panels, both hidden, and chooses which bottom button to show.
     * A score-0 history can show the show-contents button when para43 is 1, para44 or para45 is
     * positive, the subtitle track is 1 and the modified time is not positive. Other histories
     * show the follow button when para47 is non-zero and the frame rate is 1 or 2.
     */
    private void setupViews() {

        fileCopyLayout = (LinearLayout) findViewById(R.id.l_lyt_filecopy);
        fileCopyLayout.setVisibility(View.GONE);

        TextView tvPassword = (TextView) findViewById(R.id.tv_filecopy_password);
        tvPassword.setText(history.getAlbum());

        fileCopyFileCount = (TextView) findViewById(R.id.tv_filecopy_filecount);
        fileCopyInfo = (MsFontTextView) findViewById(R.id.tv_filecopy_info);

        View tvTitle = findViewById(R.id.tv_filecopy_close);

        tvTitle.setOnClickListener(view -> {

            if (fileCopyTask != null)
                fileCopyTask.cancel(true);

        });

        fileCopyProgress = (ArcProgress) findViewById(R.id.ap_copy_progress);
        fileCopyProgress.setSuffixText("%");
        fileCopyProgress.setBottomText("");

        // Display change status
        l_lyt_updateDownload = (LinearLayout) findViewById(R.id.l_lyt_updatedownload);
        l_lyt_updateDownload.setVisibility(View.GONE);

        tvUpdateDownloadPassword = (TextView) findViewById(R.id.tv_updatedownload_password);

        tvUpdateDownloadTitle = (TextView) findViewById(R.id.tv_updatedownload_title);

        tvUpdateDownloadFileCount = (TextView) findViewById(R.id.tv_updatedownload_filecount);
        tvUpdateDownloadInfo = (MsFontTextView) findViewById(R.id.tv_updatedownload_info);
        View t = findViewById(R.id.tv_updatedownload_close);

        t.setOnClickListener(view -> stopDownload());

        apUpdateDownloadProgress = (ArcProgress) findViewById(R.id.ap_updatedownload_progress);
        apUpdateDownloadProgress.setSuffixText("%");
        apUpdateDownloadProgress.setBottomText("");

        if (history.getScore() == 0) {

            if (app.getInt("para43", 0) == 1 &&
                    (app.getInt("para44", 0) > 0 || app.getInt("para45", 0) > 0) &&
                    history.getSubtitleTrack() == 1 && history.getModifiedTime() <= 0) {

                // The extra item decoration is added only when a bottom button is shown.
                binding.rvMedias.addItemDecoration(new SpaceItemDecoration(0, 100));

                binding.tvShowContent.setVisibility(View.VISIBLE);

                binding.tvShowContent.setText(getString(R.string.icon_like_02) + " " + getString(R.string.string_show_contents));

                binding.tvShowContent.setOnClickListener(v -> {

                    showOptionDialog(9, getString(R.string.string_show_contents_descr), new MenuDialog.MenuListener() {

                        @Override
                        public void onCancel() {
                            dismissOptionDialog();
                        }

                        @Override
                        public void onItemSelected(int which) {

                            dismissOptionDialog();

                            // The chosen option index becomes the type that decides between coin
                            // and point in sendRequestShow.
                            sendRequestShow(which);

                        }
                    });
                });
            } else
                binding.tvShowContent.setVisibility(View.GONE);
        } else {
            if (app.getInt("para47", 0) != 0 && (history.getFrameRate() == 1 || history.getFrameRate() == 2)) {

                binding.rvMedias.addItemDecoration(new SpaceItemDecoration(0, 100));

                binding.tvFollowUser.setVisibility(View.VISIBLE);

                if (history.getFrameRate() == 1)
                    binding.tvFollowUser.setText(getString(R.string.icon_subscribe) + " " + getString(R.string.string_follow_user));
                else
                    binding.tvFollowUser.setText(getString(R.string.icon_unsubscribe) + " " + getString(R.string.string_follow_off));

                binding.tvFollowUser.setOnClickListener(view -> {

                    setSubscription();

                });
            } else
                binding.tvFollowUser.setVisibility(View.GONE);
        }
    }

    /**
     * Keeps the menu for later updates. updateChattingMenu may enable the chatting action, so the
     * two checks after it can switch it off again: for a score-0 history without an accessed time,
     * or when the bit depth or para130 is zero.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.

        getMenuInflater().inflate(R.menu.medialist_toolbar, menu);

        this.menu = menu;

        if (history != null) {

            updateChattingMenu();

            // Check if option should be disabled
            if (history.getScore() == 0 && history.getAccessedTime() <= 0) {

                menu.findItem(R.id.chatting_action).setEnabled(false);
            }

            if (history.getBitDepth() == 0 || app.getInt("para130", 0) == 0)
                menu.findItem(R.id.chatting_action).setEnabled(false);
        }

        menu.findItem(R.id.delete_action).setVisible(false);

        menu.findItem(R.id.cancel_action).setVisible(false);

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * <summary>
     * Open the user agreement
     * </summary>
     */
    private void openUserAgreement() {
        // The address comes from para21, with a resource as fallback. One ending in
        // target=_external opens outside the app; any other opens the in-app web view with type 3,
        // which does not receive the address through the intent.
        String targetUrl = app.getString2("para21", getString(R.string.url_user_agreement));

        if (targetUrl.endsWith("target=_external")) {
            BitmapUtils.openExternalLink(appContext, targetUrl);
        } else {
            Intent intent = new Intent(appContext, WebViewActivity.class);
            intent.putExtra("web_view_type", 3);

            startActivity(intent);
        }
    }

    /**
     * Starts a gallery copy of the helper's file, replacing any copy in progress. Every listener
     * call switches to the UI thread because progress is reported from doInBackground.
     */
    private void copyFiles() {

        if (fileCopyTask != null) {
            fileCopyTask.cancel(true);
            fileCopyTask = null;
        }

        fileCopyTask = new FileCopyTask(new CopyProgressListener() {

            @Override
            public void onStart() {

                runOnUiThread(() -> {

                    fileCopyLayout.setVisibility(View.VISIBLE);

                    fileCopyInfo.setText(BitmapUtils.buildMediaSummary(appContext, history.getSkipCount(), history.getTrackNumber(), 0L));

                });

            }

            @Override
            public void onFailed() {

                runOnUiThread(() -> fileCopyLayout.setVisibility(View.GONE));

            }

            @Override
            public void onProgress(int current, int all, int progress) {

                runOnUiThread(() -> {

                    fileCopyFileCount.setText(current + "/" + all);

                    fileCopyProgress.setProgress(progress);

                });
            }

            @Override
            public void onComplete() {

                runOnUiThread(() -> fileCopyLayout.setVisibility(View.GONE));

            }

        });

        FileManager.getInstance(appContext).executeAsync(fileCopyTask, new String[]{null, null});
    }

    /**
     * <summary>
     * Copy the downloaded files of the po folder to the gallery
     * </summary>
     */
    private void copyDownloadedFiles(final AsyncTask task, final MediaFile info, final CopyProgressListener listener) {

        // Below API 30 the files are copied into a new unique folder named after the album, and
        // each copied file is announced to the media scanner. From API 30 each file goes to
        // FileManager.saveToGallery under the album path, with field 1 of its name choosing video
        // or image. Progress is reported per listed entry, folders included.
        String path = info.getAlbum();

        // get working directory
        File poDir = new File(info.getArtist(), "po");

        if (!poDir.exists())
            return;

        File inputDir = poDir;

        try {

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {

                String groupDir = FileManager.getInstance(appContext).createUniqueFolder(path, 0);
                File outputDir = new File(groupDir);
                if (!outputDir.exists()) {
                    outputDir.mkdir();
                }

                if (copyFolderContents(task, inputDir, outputDir, listener)) {
                    // scan gallery for new files
                    File[] mediaFiles = outputDir.listFiles();

                    // The scan broadcast runs only when the copy finished without being cancelled.
                    for (File mediaFile : mediaFiles) {
                        if (mediaFile.isFile()) {
                            Intent i = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                            i.setData(Uri.parse("file://" + mediaFile.getAbsolutePath()));

                            appContext.sendBroadcast(i);
                        }
                    }
                }

            } else {

                String extPath = File.separator + path;

                if (inputDir.isDirectory()) {
                    File[] fileList = inputDir.listFiles();

                    if (fileList == null)
                        return;

                    String filePath;
                    String fileName;

                    String[] temp;
                    String mediaType;
                    int idx = 0;

                    for (File f : fileList) {

                        if (f.isFile()) {
                            filePath = f.getAbsolutePath();
                            fileName = filePath.substring(filePath.lastIndexOf("/") + 1);

                            temp = fileName.substring(0, fileName.indexOf(".") - 1).split("_");
                            mediaType = temp[1];

                            try {
                                // A file that cannot be saved is logged and skipped, and progress
                                // still moves past it.
                                FileManager.getInstance(appContext).saveToGallery(new FileInputStream(f), fileName, extPath, "1".equals(mediaType));
                            } catch (final Exception e) {
                                e.printStackTrace();
                            }
                        }

                        idx++;
                        int progress = (int) ((float) (idx * 100) / (float) fileList.length);
                        listener.onProgress(idx, fileList.length, progress);
                    }
                }
            }

        } catch (final IOException e) {
            e.printStackTrace();
            // Only an IOException reaches onFailed; progress stays where it was.
            listener.onFailed();
        }
    }

    /**
     * <summary>
     * Copy the files directly inside srcDir to dstDir
     * </summary>
     */
    private boolean copyFolderContents(final AsyncTask task, final File srcDir, final File dstDir, final CopyProgressListener listener) throws IOException {

        // Returns false unless both folders exist as directories and the source can be listed.
        if (!srcDir.isDirectory())
            return false;
        if (!dstDir.exists() || !dstDir.isDirectory())
            return false;


        File[] filesToCopy = srcDir.listFiles();

        if (filesToCopy == null)
            return false;

        for (int i = 0; i < filesToCopy.length; i++) {
            // Cancellation is checked before each file. On cancel the partly filled target folder
            // is deleted and false is returned, so the caller skips the gallery scan.
            if (task.isCancelled()) {
                // delete the partial copy
                listener.onComplete();

                if (dstDir.exists())
                    FileManager.getInstance(appContext).deleteRecursively(dstDir);

                return false;
            }

            if (filesToCopy[i].isFile()) {
                File copyFile = new File(dstDir.getPath() + "/" + filesToCopy[i].getName());
                FileManager.copyFile(filesToCopy[i], copyFile);

                // Progress is reported only for files, as a percentage of all listed entries.
                listener.onProgress((i + 1), filesToCopy.length, (int) ((float) ((i + 1) * 100) / (float) filesToCopy.length));
            }
        }
        return true;
    }


    /**
     * <summary>
     * Async task to handle file copying
     * </summary>
     */
    private class FileCopyTask extends AsyncTask<String, String, String> {

        /**
         * The listener gets onStart before the copy and onComplete after it, whether the copy
         * finished or was cancelled; copyFolderContents can also call onComplete itself on cancel.
         */
        private final CopyProgressListener listener;

        FileCopyTask(CopyProgressListener listener) {
            this.listener = listener;
        }

        @Override
        protected String doInBackground(String... values) {
            // Reads the helper's file when the task runs, so the copy follows whatever history the
            // helper holds at that moment.
            copyDownloadedFiles(this, app.getHelper().getFile(), listener);
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            if (listener != null)
                listener.onComplete();

            super.onPostExecute(result);
        }

        @Override
        protected void onCancelled() {
            if (listener != null)
                listener.onComplete();
            super.onCancelled();
        }

        @Override
        protected void onPreExecute() {
            if (listener != null)
                listener.onStart();
        }
    }

    /**
     * Removes the selected items of a sent history from the phone and the database
     */
    private void deleteSelectedItemsLocal() {

        // Deletes every selected item without asking the server: the media file, its thumbnail
        // unless it is the history's own file, and its comment. Counts and duration drop as in
        // removeSelectedItems and are stored with updateFolderInfo before the sent list is
        // refreshed.
        showProgressDialog();

        ArrayList<Category> tempRecords = new ArrayList<Category>();
        ArrayList<Source> tempMedias = new ArrayList<Source>();

        Source ms;
        Category r;

        int tracks = history.getTrackNumber(), skips = history.getSkipCount();

        File newFile;

        String selMediaPath = history.resolveFilePath();

        long length = history.getDuration();

        // Walks sources by index and reads category at the same index, so both lists must be the
        // same length.
        for (int i = 0; i < sources.size(); i++) {

            ms = sources.get(i);
            r = category.get(i);

            if (ms.getSourceId() == -1) continue;

            if (ms.getPriority() == 0) {
                tempMedias.add(ms);
                tempRecords.add(r);
            } else {

                newFile = new File(ms.getLocalPath());

                if (newFile.isFile() && newFile.exists()) {

                    length = length - newFile.length();

                    FileManager.getInstance(appContext).deleteFile(newFile);
                }

                // delete the thumbnail unless it is the history's own file
                if (!selMediaPath.equalsIgnoreCase(ms.getRemoteUrl())) {
                    FileManager.getInstance(appContext).deleteFile(new File(ms.getRemoteUrl()));
                }

                MovieShareDb.getInstance(appContext).deleteComment(r.getName());

                if (ms.getMimeType().contains("image")) {
                    tracks--;

                    if (tracks < 0)
                        tracks = 0;

                } else {
                    skips--;

                    if (skips < 0)
                        skips = 0;
                }
            }
        }

        history.setTrackNumber(tracks);
        history.setSkipCount(skips);
        history.setDuration(length);

        if (skips >= 0 || tracks >= 0)
            MovieShareDb.getInstance(appContext).updateFolderInfo(history.getName(), tracks, skips, "", length);

        menu.findItem(R.id.delete_action).setEnabled(false);

        toolbarTitle.setText(getString(R.string.string_select_items));

        Intent intent = new Intent();
        intent.setAction("quadedex.apps.movieshareplus.history.refresh");
        intent.putExtra("refresh_history", "sent");
        appContext.sendBroadcast(intent);

        sources.clear();
        category.clear();

        sources.addAll(tempMedias);
        category.addAll(tempRecords);

        if (skips == 0 && tracks == 0) binding.rvMedias.setVisibility(View.INVISIBLE);

        exitSelection();

        dismissProgressDialog();
    }

    /**
     * Tells listeners to refresh the sent histories.
     */
    private void broadCastHistory() {

        Intent intent = new Intent();
        intent.setAction("quadedex.apps.movieshareplus.history.refresh");
        intent.putExtra("refresh_history", "sent");
        sendBroadcast(intent);
    }

    /**
     * Removes the selected items of an inbox history from the phone and the database
     */
    private void deleteSelectedItems() {

        // The same removal as deleteSelectedItemsLocal, used for score-1 histories, but it stores
        // the counts with updateVideoStatus and refreshes the inbox list instead.
        showProgressDialog();

        ArrayList<Category> tempRecords = new ArrayList<Category>();
        ArrayList<Source> tempMedias = new ArrayList<Source>();

        Source ms;
        Category r;

        int tracks = history.getTrackNumber(), skips = history.getSkipCount();

        File newFile;

        // Walks only as far as the shorter of the two lists, since loadDownloadFiles can leave
        // category shorter than sources.
        int length = sources.size() <= category.size() ? sources.size() : category.size();

        String selMediaPath = history.resolveFilePath();

        long length2 = history.getDuration();

        for (int i = 0; i < length; i++) {
            ms = sources.get(i);
            r = category.get(i);

            if (ms.getSourceId() == -1) continue;

            if (ms.getPriority() == 0) {
                tempMedias.add(ms);
                tempRecords.add(r);
            } else {

                newFile = new File(ms.getLocalPath());

                if (newFile.isFile() && newFile.exists()) {

                    length2 = length2 - newFile.length();

                    FileManager.getInstance(appContext).deleteFile(newFile);
                }

                // delete the thumbnail unless it is the history's own file
                if (!selMediaPath.equalsIgnoreCase(ms.getRemoteUrl())) {
                    FileManager.getInstance(appContext).deleteFile(new File(ms.getRemoteUrl()));
                }

                MovieShareDb.getInstance(appContext).deleteComment(r.getName());

                if (ms.getMimeType().contains("image")) {
                    tracks--;

                    if (tracks < 0)
                        tracks = 0;

                } else {
                    skips--;

                    if (skips < 0)
                        skips = 0;
                }
            }
        }

        history.setTrackNumber(tracks);
        history.setSkipCount(skips);
        history.setDuration(length2);

        if (skips >= 0 || tracks >= 0)
            MovieShareDb.getInstance(appContext).updateVideoStatus(history.getName(), tracks, skips, length2);

        menu.findItem(R.id.delete_action).setEnabled(false);

        toolbarTitle.setText(getString(R.string.string_select_items));

        Intent intent = new Intent();
        intent.setAction("quadedex.apps.movieshareplus.history.refresh");
        intent.putExtra("refresh_history", "inbox");

        appContext.sendBroadcast(intent);

        sources.clear();
        category.clear();

        sources.addAll(tempMedias);
        category.addAll(tempRecords);

        if (skips == 0 && tracks == 0) binding.rvMedias.setVisibility(View.INVISIBLE);

        exitSelection();

        dismissProgressDialog();
    }

    /**
     * Counts the selection to word the question. A score-1 history gets one delete action worded
     * for the selection. Other histories get a delete-forever action, sent to the server through
     * removeAllSelected, and a delete-from-phone action handled locally. The dialog is widened to
     * the screen and placed at the bottom.
     */
    private void showDeleteDialog() {

        try {

            if (optionDialog != null && optionDialog.isShowing()) return;

            int count = 0, photoCount = 0;

            for (Source s : sources) {

                if (s.getSourceId() == -1 || s.getPriority() != 1) continue;

                if (s.getMimeType().contains("image"))
                    photoCount++;

                count++;
            }

            String fromPhone = "";
            String action;
            String question;

            if (history.getScore() == 1) {

                if (count == 1) {
                    if (count == photoCount) {
                        question = getString(R.string.string_delete_a_photo_question);
                        action = getString(R.string.string_delete_photo);
                    } else {
                        question = getString(R.string.string_delete_a_movie_question);
                        action = getString(R.string.string_delete_movie);
                    }
                } else if (photoCount == 0) {
                    question = String.format(getString(R.string.string_delete_movies_question), count);
                    action = getString(R.string.string_delete_movies);
                } else if (count == photoCount) {
                    question = String.format(getString(R.string.string_delete_photos_question), count);
                    action = getString(R.string.string_delete_photos);
                } else {
                    question = String.format(getString(R.string.string_delete_items_question), count);
                    action = getString(R.string.string_delete_selected_items);
                }
            } else {

                if (count == 1)
                    question = count == photoCount ? getString(R.string.string_delete_a_photo_question) : getString(R.string.string_delete_a_movie_question);
                else if (photoCount == 0)
                    question = String.format(getString(R.string.string_delete_movies_question), count);
                else if (count == photoCount)
                    question = String.format(getString(R.string.string_delete_photos_question), count);
                else
                    question = String.format(getString(R.string.string_delete_items_question), count);

                action = getString(R.string.string_delete_forever);
                fromPhone = getString(R.string.string_delete_from_phone);
            }

            ArrayList<String> menuItems = new ArrayList<>();
            menuItems.add(action);

            if (!TextUtils.isEmpty(fromPhone))
                menuItems.add(fromPhone);

            optionDialog = new MenuDialog(this, R.style.MainTheme_Dialog_Bottom, 1, question, menuItems, new MenuDialog.MenuListener() {

                @Override
                public void onCancel() {
                    dismissOptionDialog();
                }

                @Override
                public void onItemSelected(int which) {

                    dismissOptionDialog();

                    // Index 0 is always the first action; index 1 exists only for histories whose
                    // score is not 1.
                    if (which == 0) {
                        if (history.getScore() == 1)
                            deleteSelectedItems();
                        else
                            removeAllSelected();
                    } else if (which == 1) {
                        deleteSelectedItemsLocal();
                    }
                }
            });

            optionDialog.show();

            int[] size = BitmapUtils.getScreenSize(this);

            Window window = optionDialog.getWindow();

            if (window == null)
                return;

            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.width = size[0];
            window.setAttributes(layoutParams);

            window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * <summary>
     * Open album list activity
     * </summary>
     */
    private void openAlbumList() {
        blurRootView();

        Intent intent = new Intent(MediaListActivity.this, AlbumListActivity.class);
        intent.putExtra("folder_list_from", 4114);
        startActivity(intent);
    }

    /**
     * Builds the menu entries from the current state each time. Info needs the artist folder to
     * exist, add needs a user history, update needs score 1 and height 1, and info, add and share
     * are hidden for sent or blocked histories. Entries are matched back by their text in the
     * callback, so two entries must never share a text.
     */
    private void showMoreMenu() {

        try {

            if (moreDialog != null && moreDialog.isShowing()) return;

            ArrayList<String> menuItems = new ArrayList<>();

            String addPhotos = this.getResources().getString(R.string.string_add_photo), updatePhotos = this.getResources().getString(R.string.string_update_photo), saveAllPhotos = this.getResources().getString(R.string.string_save_all_photos), passwordCopy = this.getResources().getString(R.string.string_copy_password), info = this.getResources().getString(R.string.string_password_information), deleteItems = this.getResources().getString(R.string.string_delete_items), shareItem = this.getResources().getString(R.string.string_share_password_with_friends);

            // most top

            if (!isSended && !isBlocked) {

                String path = history.getArtist();

                if (!TextUtils.isEmpty(path)) {
                    File dir = new File(path);

                    if (dir.exists())
                        menuItems.add(info);
                }
            }

            if (sources.size() > 0)
                menuItems.add(saveAllPhotos);

            if (!isSended && isUser && !isBlocked) {
                menuItems.add(addPhotos);
            }

            if (history.getScore() == 1 && history.getHeight() == 1) {
                menuItems.add(updatePhotos);
            }

            // copy

            menuItems.add(passwordCopy);

            if (!isSended && !isBlocked)
                menuItems.add(shareItem);

            // remove

            if (sources.size() > 0) {
                menuItems.add(deleteItems);
            }

            // The dialog is attached to the parent activity when there is one, otherwise to this
            // one.
            moreDialog = new AnchorMenuDialog(this.getParent() == null ? this : this.getParent(),
                    R.style.MainTheme_Dialog,
                    1,
                    menuItems,
                    30,
                    true, true,
                    (idx, string) -> {

                        dismissMoreMenu();

                        if (updatePhotos.equals(string)) {
                            submit();
                        }

                        if (saveAllPhotos.equals(string)) {

                            copyFiles();

                        } else if (info.equals(string)) {
                            Intent intent = new Intent(this, DetailActivity.class);

                            intent.putExtra("history_info", history);

                            startActivity(intent);
                        } else if (passwordCopy.equals(string)) {
                            copyPassword(history.getAlbum());
                        } else if (addPhotos.equals(string)) {

                            // When para101 is 1, which is also its default, the upload agreement
                            // is shown first, and confirming it opens the album list.
                            if (app.getInt("para101", 1) == 1)
                                showAgreementDialog();
                            else
                                openAlbumList();

                        } else if (deleteItems.equals(string)) {

                            enterSelection();

                        } else if (shareItem.equals(string)) {

                            copyShareContents();
                        }
                    });

            moreDialog.setCancelable(true);

            moreDialog.setCanceledOnTouchOutside(true);

            Window window = moreDialog.getWindow();

            if (window == null)
                return;

            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.windowAnimations = R.style.MainTheme_Dialog_AnchorDialog_Right;
            // Placed near the top right with offsets of 10 and 100 pixels, and without dimming
            // what is behind it.
            layoutParams.x = 10;
            layoutParams.y = 100;
            layoutParams.gravity = Gravity.TOP | Gravity.RIGHT;
            layoutParams.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            window.setAttributes(layoutParams);

            moreDialog.show();
        } catch (final Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Clears the field so the next showMoreMenu builds a fresh dialog.
     */
    private void dismissMoreMenu() {
        if (moreDialog != null) {
            moreDialog.dismiss();
            moreDialog = null;
        }
    }

    /**
     * The message request is sent before the messenger opens; its reply is handled here in
     * processDelAddReply, which ends with the chat refresh broadcast.
     */
    private void openMessenger() {

        setSubscribedOptionVisibility(false);

        requestMessages();

        Intent intent = new Intent(appContext, MessengerActivity.class);
        intent.putExtra("history_info", app.getHelper().getFile());
        startActivity(intent);
    }

    /**
     * Sends this history's stored shares as lists of types, keys, notes and values separated by
     * two tabs, with the share count appended to the cursor. When there are no keys, and the last
     * share did not have version 3, only a download request is sent.
     */
    private void requestMessages() {

        String cursor = getMessageCursor();

        ArrayList<Bookmark> bookmarks = MovieShareDb.getInstance(appContext).getShares(history.getName(), true);

        String keys = "", notes, values, types;
        int count;
        boolean lastTypeThree = false;

        if (bookmarks != null && bookmarks.size() > 0) {

            notes = "";
            values = "";
            types = "";
            count = 0;

            for (Bookmark bookmark : bookmarks) {

                // The key separator is also added after a version-3 share, so an empty tag that
                // follows it keeps its place; the other lists add a separator only once they hold
                // text.
                if (!TextUtils.isEmpty(keys) || lastTypeThree)
                    keys = keys + "\t\t";

                if (!TextUtils.isEmpty(notes))
                    notes = notes + "\t\t";

                if (!TextUtils.isEmpty(values))
                    values = values + "\t\t";

                if (!TextUtils.isEmpty(types))
                    types = types + "\t\t";

                lastTypeThree = bookmark.getVersion() == 3;

                // A version-1 share sends its length only when its thumbnail is "1", otherwise 0;
                // other versions always send the length.
                if (bookmark.getVersion() == 1) {
                    if ("1".equals(bookmark.getThumbnail()))
                        values = values + bookmark.getLength();
                    else
                        values = values + "0";
                } else
                    values = values + bookmark.getLength();

                keys = keys + bookmark.getTag();
                notes = notes + bookmark.getNote();
                types = types + bookmark.getVersion();

                count++;
            }
        } else {
            types = "";
            keys = "";
            notes = "";
            values = "";
            count = 0;
        }

        if (TextUtils.isEmpty(keys) && !lastTypeThree) {
            ServerApi.getInstance(appContext, this).downloadMessage(cursor);
        } else {
            ServerApi.getInstance(appContext, this).addMessage(cursor + "\t\t" + count, types, keys, notes, values);
        }
    }

    /**
     * Makes the link text inside the title clickable so it opens the user agreement, and opens the
     * album list when the dialog is confirmed. If the link text is not part of the title, indexOf
     * gives -1, setSpan throws, and the catch leaves no dialog shown.
     */
    private void showAgreementDialog() {

        try {

            if (d != null && d.isShowing()) return;

            String title = this.getString(R.string.string_upload_usage_agreement);

            int linkPosition = title.indexOf(this.getString(R.string.string_upload_usage_agreement_link)), linkLength = this.getString(R.string.string_upload_usage_agreement_link).length();

            SpannableString ss = new SpannableString(title);

            ss.setSpan(new ClickableLinkSpan(view -> openUserAgreement()), linkPosition, linkPosition + linkLength, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

            d = new MessageDialog(this,
                    R.style.MainTheme_Dialog,
                    this.getString(R.string.string_notification),
                    ss, R.drawable.alert_notice, () -> {

                openAlbumList();
            });

            d.setCancelable(true);

            d.setCanceledOnTouchOutside(true);

            d.show();

            // Resize
            int[] size = BitmapUtils.getScreenSize(this);

            Window window = d.getWindow();

            WindowManager.LayoutParams layoutParams = window.getAttributes();
            // The width is the screen width less 10 pixels.
            layoutParams.width = size[0] - 10;
            window.setAttributes(layoutParams);

            window.setGravity(Gravity.CENTER);
        } catch (final Exception e) {
            e.printStackTrace();
        }

    }

    private void copyShareContents() {

        FileManager.getInstance(appContext).shareContent(this, history.getAlbum(), history.resolveFilePath());
    }

    /**
     * Runs cancelAllRequests off the main thread; the true argument asks the client to interrupt
     * requests that are already running.
     */
    private class CancelRequestsTask extends AsyncTask<Void, Void, Void> {

        CancelRequestsTask() {

        }

        @Override
        protected Void doInBackground(Void... voids) {

            if (client != null && appContext != null)
                client.cancelAllRequests(true);

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

    }

    /**
     * Files the downloads in the background, then finishes in onPostExecute on the main thread,
     * where FinishDownload changes the views.
     */
    private class BuildHistoryTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... values) {

            buildHistoryEntry();

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            FinishDownload();
            super.onPostExecute(result);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

    /**
     * Turns the downloaded upload folders into database entries. Each thumbnail becomes a category
     * whose summary names the matching po file, and field 2 of each name adds to the total size. A
     * score-0 history with no stored video entry gets a new entry under a random 16-character
     * folder; otherwise the files are moved into the existing folder and the counts grow.
     */
    private void buildHistoryEntry() {

        final ArrayList<Category> tempRecords = new ArrayList<Category>();

        // The year taken from the reply becomes the new play count.
        int current = app.getHelper().getYear();

        MediaFile info = app.getHelper().getFile();

        if (info == null) {

            info = history;

            if (info == null) return;
        }

        File[] thList = FileManager.getInstance(appContext).getUploadThDir().listFiles();

        long length = 0;
        int image_count = 0, movie_count = 0;

        Category cDetail;
        String containerKey, containingAlbum;

        // For "a_1_2048_30.jpg" the base is "a_1_2048_30": a video with summary "a_1_2048_30.mp4",
        // adding 2048 to the length. An image keeps the thumbnail name as its summary.
        for (File tempFile : thList) {

            if (tempFile.isFile()) {

                containerKey = tempFile.getName();

                containingAlbum = containerKey.substring(0, containerKey.lastIndexOf("."));

                String[] temp = containingAlbum.split("_");

                cDetail = new Category();
                cDetail.setIcon(info.getName());
                cDetail.setColor("");

                if ("1".equals(temp[1])) {
                    movie_count++;
                    cDetail.setOrder(1);
                    cDetail.setSummary(containingAlbum + ".mp4");
                } else {
                    cDetail.setOrder(0);
                    cDetail.setSummary(containerKey);
                }

                length = length + Long.parseLong(temp[2]);

                cDetail.setCount(1);
                cDetail.setGroup(containerKey);

                tempRecords.add(cDetail);
            }
        }

        // Counted from the whole listing, so any entry that is not a file also counts as an image.
        image_count = thList.length - movie_count;

        MediaFile currentInfo = MovieShareDb.getInstance(appContext).getVideoByPath(info.getName());

        String album = info.getAlbum();
        String uuid = info.getName();

        if (info.getScore() == 0 && currentInfo == null) {

            String containerId = TimeFormatter.randomString(16);

            try {

                // On this path the upload folders are copied, not moved, and left in place;
                // startDown empties them before the next fresh download.
                FileManager.getInstance(appContext).copyDirectory(FileManager.getInstance(appContext).getUploadThDir(), FileManager.getInstance(appContext).getRootSubThDir(containerId));
                FileManager.getInstance(appContext).copyDirectory(FileManager.getInstance(appContext).getUploadPoDir(), FileManager.getInstance(appContext).getRootSubPoDir(containerId));

                String parent = FileManager.getInstance(appContext).getRootSubDir(containerId).getAbsolutePath(), thPath = FileManager.getInstance(appContext).getRootSubThDir(containerId).getAbsolutePath(), poPath = FileManager.getInstance(appContext).getRootSubPoDir(containerId).getAbsolutePath();

                // create new
                MediaFile lastGroup = new MediaFile();

                lastGroup.setName(uuid);
                lastGroup.setContainer("");
                lastGroup.setArtist(parent);
                lastGroup.setGenre(TimeFormatter.getCurrentTime());
                lastGroup.setDiscNumber(0);
                lastGroup.setSkipCount(movie_count);
                lastGroup.setTrackNumber(image_count);
                lastGroup.setAccessedTime(1L);
                lastGroup.setScore(1);
                lastGroup.setWidth(0);
                lastGroup.setFileSize(0);
                lastGroup.setLengthSeconds(1);
                lastGroup.setHeight(0);
                lastGroup.setAlbum(album);
                lastGroup.setFolderPath(thPath);

                lastGroup.setFilePath(info.resolveFilePath());

                lastGroup.setPlayCount(current);
                lastGroup.setCoverPath(info.getCoverPath());
                lastGroup.setDuration(length);

                MovieShareDb.getInstance(appContext).insertVideo(lastGroup);

                MovieShareDb.getInstance(appContext).updateMoviePartCount(uuid, current);

                for (Category t : tempRecords) {
                    // Summaries and groups become full paths under the new folders before the
                    // records are stored.
                    t.setSummary(poPath + "/" + t.getSummary());
                    t.setGroup(thPath + "/" + t.getGroup());
                }

                MovieShareDb.getInstance(appContext).insertRecords(tempRecords);

                // The helper now holds the new entry, which FinishDownload uses for its broadcast.
                app.getHelper().setFile(lastGroup);
            } catch (final Exception e2) {
                e2.printStackTrace();
            }

            return;
        }

        String parent;

        // A score-0 history takes its folder and counts from the stored video entry; others use
        // their own.
        if (info.getScore() == 0) {
            parent = currentInfo.getArtist();

            info.setTrackNumber(currentInfo.getTrackNumber() + image_count);
            info.setSkipCount(currentInfo.getSkipCount() + movie_count);
        } else {
            parent = info.getArtist();

            info.setTrackNumber(info.getTrackNumber() + image_count);
            info.setSkipCount(info.getSkipCount() + movie_count);
        }


        File poDir1 = new File(parent, "po");
        File thDir1 = new File(parent, "th");
        FileManager.getInstance(appContext).moveAllFiles(FileManager.getInstance(appContext).getUploadPoDir(), poDir1);
        FileManager.getInstance(appContext).moveAllFiles(FileManager.getInstance(appContext).getUploadThDir(), thDir1);

        FileManager.getInstance(appContext).deleteRecursively(FileManager.getInstance(appContext).getUploadDir());

        for (Category t : tempRecords) {
            t.setSummary(poDir1.getAbsolutePath() + "/" + t.getSummary());
            t.setGroup(thDir1.getAbsolutePath() + "/" + t.getGroup());
        }

        // The database is updated only when the reply's author equals this history's name; the
        // moved files and the in-memory counts remain either way.
        if (app.getHelper().getAuthor().equals(info.getName())) {
            MovieShareDb.getInstance(appContext).updateVideoInfo(info.getName(), current, info.getTrackNumber(), info.getSkipCount(), info.getDuration() + length);

            MovieShareDb.getInstance(appContext).updateMoviePartCount(info.getName(), current);

            MovieShareDb.getInstance(appContext).insertRecords(tempRecords);

            if (info.getScore() == 0) {
                app.getHelper().setFile(currentInfo);
            } else
                app.getHelper().setFile(info);
        }
    }

    /**
     * Forwards span clicks to a listener, so a lambda can serve as the link action.
     */
    private static class ClickableLinkSpan extends ClickableSpan {

        private final View.OnClickListener clickListener;

        ClickableLinkSpan(View.OnClickListener clickListener) {
            this.clickListener = clickListener;
        }

        @Override
        public void onClick(View view) {
            clickListener.onClick(view);
        }
    }
}
