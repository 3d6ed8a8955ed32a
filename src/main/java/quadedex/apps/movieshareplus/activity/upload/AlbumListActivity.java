/*
 * Lists the device's image and video folders as albums and opens the chosen one in
 * MediaPickerActivity. onCreate inflates the layout and runs initData, which sets up the toolbar,
 * the permission broadcast receiver and the RecyclerView, then either asks for storage permission
 * or starts loading. AlbumLoadTask shows a progress dialog and queries MediaStore off the main
 * thread, using loadAlbumsScoped from Android Q and loadAlbumsLegacy before it. Both loaders
 * append to the shared albums list, which onPostExecute hands to the adapter unless the activity
 * was destroyed or back was pressed. A RESULT_OK from the picker is passed back to this activity's
 * caller.
 */
package quadedex.apps.movieshareplus.activity.upload;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

import app.binding.ActivityAlbumlistBinding;
import callback.AlbumClickListener;
import app.media.FileManager;
import app.model.PlaybackState;
import ui.adapter.AlbumAdapter;

import quadedex.apps.movieshareplus.R;
import quadedex.apps.movieshareplus.activity.BaseActivity;

public class AlbumListActivity extends BaseActivity implements AlbumClickListener {

    /**
     * Filled on the AsyncTask's worker thread and read on the main thread only after
     * onPostExecute. Entry 0 is the all-media head item; each later entry is one folder.
     */
    private final ArrayList<PlaybackState> albums = new ArrayList<>();
    ActivityResultLauncher<Intent> albumPickerLauncher;
    private ActivityAlbumlistBinding binding;
    private AlbumAdapter albumAdapter;
    private boolean destroyed = false;
    private boolean backPressed = false;
    /**
     * Caller-supplied mode, defaulting to 4113; openAlbum forwards 4113 unchanged and maps every
     * other value to 4114.
     */
    private int folderListFrom = 4113;
    /**
     * Passed through unchanged to MediaPickerActivity under "media_add".
     */
    private int mediaAdd = 0;

    public AlbumListActivity() {
        super();
        // Registering in the constructor puts the launcher in place before the activity is
        // started, which the Activity Result API requires.
        albumPickerLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), (result) -> {
            onPickerResult(result);
        });
    }

    private void initData() {
        Intent intent = getIntent();
        folderListFrom = intent.getIntExtra("folder_list_from", 4113);
        mediaAdd = intent.getIntExtra("media_add", 0);
        // Order matters: the adapter must exist before loadMedia, because onPostExecute writes
        // into it.
        setupToolbar();
        registerNotificationReceiver();
        setupRecyclerView();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ArrayList<String> missingPermission = FileManager.getMissingStoragePermissions(getApplicationContext());
            // A non-null list means some storage permission is missing. Loading is then deferred
            // until the "permission.granted" broadcast arrives.
            if (missingPermission != null) {
                requestStoragePermissions();
                return;
            }
        }
        loadMedia();
    }

    /**
     * The clause is grouped as (jpg or jpeg or png or bmp) and size > 0, so zero-byte files are
     * excluded. LIKE without wildcards matches the exact MIME type, case-insensitively for ASCII
     * in SQLite.
     */
    private String buildImageSelection() {
        String selection = "";
        selection += "(";
        selection += "(mime_type like 'image/jpg') or ";
        selection += "(mime_type like 'image/jpeg') or ";
        selection += "(mime_type like 'image/png') or ";
        selection += "(mime_type like 'image/bmp')";
        selection += ")";
        selection += " and ";
        selection += "(_size > 0)";
        return selection;
    }

    private String buildVideoSelection() {
        String selection = "";
        // Only mp4 and 3gpp videos are accepted. As with images, empty files are dropped by the
        // size test.
        selection += "((mime_type like 'video/mp4') OR (mime_type like 'video/3gpp'))";
        selection += " and ";
        selection += "(_size > 0)";
        return selection;
    }

    private void setupRecyclerView() {
        binding.albumList.setLayoutManager(new LinearLayoutManager(appContext));
        binding.albumList.setItemAnimator(new DefaultItemAnimator());
        albumAdapter = new AlbumAdapter(appContext);
        binding.albumList.setAdapter(albumAdapter);
        albumAdapter.setAlbumClickListener(this);
    }

    private void onBackClicked(View view) {
        finish();
    }

    private void onPickerResult(ActivityResult result) {
        // Any other result, such as the user backing out of the picker, leaves this list open for
        // another choice.
        if (result.getResultCode() == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK);
            finish();
        }
    }

    private void loadMedia() {
        // Without mounted external storage, an alert is shown and no load task is started.
        if (!FileManager.getInstance(appContext).isExternalStorageMounted()) {
            showAlertDialog(getString(R.string.string_error), getString(R.string.string_message_no_photos_or_videos), R.drawable.alert_warning);
            return;
        }
        // AlbumLoadTask ignores its parameters, so the two nulls only satisfy the varargs
        // signature.
        FileManager.getInstance(appContext).executeAsync(new AlbumLoadTask(), new String[]{null, null});
    }

    private void refreshAlbums() {
        // Set by onKeyDown and onDestroy respectively, so a load that finishes while the activity
        // is closing does not touch the adapter.
        if (backPressed) return;
        if (albums != null && !destroyed) {
            updateAdapter();
        }
    }

    private void updateAdapter() {
        // With an empty list, setAlbums is skipped but the adapter is still notified, so it keeps
        // whatever list it already had.
        if (albums != null && albums.size() > 0) {
            albumAdapter.setAlbums(albums);
        }
        albumAdapter.notifyDataSetChanged();
    }

    private void openAlbum(int position) {
        if (albums != null && position <= albums.size()) {
            PlaybackState album = albums.get(position);
            if (album == null) return;
            Intent folderIntent = new Intent(this, MediaPickerActivity.class);
            folderIntent.putExtra("album_info", album);
            folderIntent.putExtra("media_add", mediaAdd);
            // Any mode other than 4113, including an unexpected value, is sent on as 4114.
            if (folderListFrom == 4113) {
                folderIntent.putExtra("folder_list_from", 4113);
            } else {
                folderIntent.putExtra("folder_list_from", 4114);
            }
            albumPickerLauncher.launch(folderIntent);
        }
    }

    private void registerNotificationReceiver() {
        secondaryReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent != null) {
                    final String action = intent.getAction();
                    // The granted broadcast reloads the albums, then has FileManager create its
                    // directories.
                    if ("quadedex.apps.movieshareplus.storage.permission.granted".equals(action)) {
                        loadMedia();
                        FileManager.getInstance(appContext).createDirs();
                    }
                }
            }
        };
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("quadedex.apps.movieshareplus.storage.permission.granted");
        // From Android 13, a runtime-registered receiver must declare whether it is exported, so
        // the flag form is used there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(secondaryReceiver, intentFilter, Context.RECEIVER_EXPORTED);
        } else {
            registerReceiver(secondaryReceiver, intentFilter);
        }
    }

    public void setupToolbar() {
        toolbarTitle.setText(getString(R.string.string_albums));
        toolbar.setNavigationIcon(R.drawable.ic_toolbar_back);
        toolbar.setNavigationOnClickListener((view) -> {
            onBackClicked(view);
        });
    }

    /**
     * Runs on the worker thread. It makes a single MediaStore pass, newest first, and builds
     * per-folder totals in memory keyed by folder path. The first row also produces the head item,
     * with the total match count and the newest file as cover. The first row of each new folder
     * creates that folder's entry, so its cover, id, type and duration come from its newest file.
     * Folders appear in the order of their newest file. Example: newest-first rows /a/x.jpg,
     * /b/y.mp4, /a/z.png give head(3), then a {all 2, image 2, video 0} and b {all 1, image 0,
     * video 1}.
     */
    public void loadAlbumsScoped() {
        final String[] projection = new String[]{"_id", "_data", "parent", "media_type", "duration"};
        // MediaStore media_type 1 is image and 3 is video. Each type is paired with its own MIME
        // and size filter.
        String selection = "(((media_type=" + "1" + ") AND " + buildImageSelection() + ") OR " +
                "((media_type=" + "3" + ") AND " + buildVideoSelection() + "))";
        Cursor cursorMedia = null;
        final Uri filesUri = MediaStore.Files.getContentUri("external");
        HashMap<String, JSONObject> parentNum = new HashMap<>();
        try {
            cursorMedia = appContext.getContentResolver().query(filesUri, projection, selection, null, "date_added DESC ");
            if (cursorMedia != null && !cursorMedia.isClosed() && cursorMedia.moveToFirst()) {
                final int countAll = cursorMedia.getCount();
                final int columnPath = cursorMedia.getColumnIndex("_data");
                final int columnId = cursorMedia.getColumnIndex("_id");
                final int columnParentId = cursorMedia.getColumnIndex("parent");
                final int columnFileType = cursorMedia.getColumnIndex("media_type");
                final int columnDuration = cursorMedia.getColumnIndex("duration");
                // moveToPosition also guards the loop in case the cursor holds fewer rows than
                // countAll.
                for (int i = 0; i < countAll && cursorMedia.moveToPosition(i); ++i) {
                    final String string = cursorMedia.getString(columnPath);
                    // The folder is the path up to its last slash, e.g.
                    // /storage/emulated/0/DCIM/Camera/a.jpg gives .../DCIM/Camera. A path with no
                    // slash throws, and the catch below ends the whole load with albums only
                    // partly filled.
                    final String parent = string.substring(0, string.lastIndexOf("/"));
                    if (parentNum.containsKey(parent)) {
                        JSONObject jsonObject = (JSONObject) parentNum.get(parent);
                        if (jsonObject != null) {
                            jsonObject.put("all", (jsonObject.getInt("all") + 1));
                        } else {
                            jsonObject = new JSONObject();
                            jsonObject.put("all", 1);
                            jsonObject.put("video", 0);
                            jsonObject.put("image", 0);
                        }
                        // Any media_type other than 1 is counted as video. The query only returns
                        // types 1 and 3.
                        int m = Integer.parseInt(cursorMedia.getString(columnFileType));
                        if (m == 1) {
                            jsonObject.put("image", (jsonObject.getInt("image") + 1));
                        } else {
                            jsonObject.put("video", (jsonObject.getInt("video") + 1));
                        }
                        parentNum.put(parent, jsonObject);
                    } else {
                        // The display name is the last path segment of the folder, e.g. "Camera".
                        final String sParent = parent.substring(parent.lastIndexOf("/") + 1);
                        final String parentId = cursorMedia.getString(columnParentId);
                        final String id = cursorMedia.getString(columnId);
                        // Type is stored as 0 for image and 1 for video, the reverse of
                        // MediaStore's 1 and 3.
                        final int type = Integer.parseInt(cursorMedia.getString(columnFileType)) == 1 ? 0 : 1;
                        final int duration = cursorMedia.getInt(columnDuration);
                        // Only row 0 adds the head item. Because row 0 always starts a new folder,
                        // the head is added just before that folder's entry, keeping it at index
                        // 0.
                        if (i == 0) {
                            final PlaybackState headAlbum = new PlaybackState(-1L, null, countAll,
                                    string, Long.parseLong(id), type, 0,
                                    0, duration, "");
                            albums.add(headAlbum);
                        }
                        JSONObject jsonObject2 = new JSONObject();
                        jsonObject2.put("all", 1);
                        jsonObject2.put("video", (type == 1) ? 1 : 0);
                        jsonObject2.put("image", (type == 0) ? 1 : 0);
                        parentNum.put(parent, jsonObject2);
                        final PlaybackState itemFolder = new PlaybackState(Long.parseLong(parentId), sParent, 1,
                                string, Long.parseLong(id), type, 0,
                                0, duration, parent);
                        albums.add(itemFolder);
                    }
                }
                // Entry 0 is the head item and is skipped. Each folder entry gets all in progress,
                // images in width and videos in volume.
                if (albums.size() > 1) {
                    // Counts are applied only after every row has been read. If an exception stops
                    // the loop early, the entries already added keep their placeholder counts.
                    for (int j = 1; j < albums.size(); j++) {
                        String codec = albums.get(j).getCodec();
                        if (parentNum.containsKey(codec)) {
                            final JSONObject jsonObject2 = (JSONObject) parentNum.get(codec);
                            if (jsonObject2 != null) {
                                albums.get(j).setProgress(jsonObject2.getInt("all"));
                                albums.get(j).setWidth(jsonObject2.getInt("image"));
                                albums.get(j).setVolume(jsonObject2.getInt("video"));
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The cursor is closed on every path, including after an exception.
            if (cursorMedia != null && !cursorMedia.isClosed()) {
                cursorMedia.close();
            }
        }
    }

    /**
     * Runs on the worker thread, before Android Q. It issues one query for the head item, one
     * grouped query with a row per parent folder, and one extra count query per folder to split
     * images from videos. A failure in the first step still lets the folder step run, but an
     * exception inside the folder loop ends it and keeps only the folders added so far.
     */
    public void loadAlbumsLegacy() {
        /**
         * 第一项：全部媒体，以最新的文件作为封面
         */
        final String[] projection = new String[]{"_id", "_data", "media_type", "duration"};
        String selection = "(((media_type=" + "1" + ") AND " + buildImageSelection() + ") OR " +
                "((media_type=" + "3" + ") AND " + buildVideoSelection() + "))";
        Cursor cursorMedia = null;
        final Uri filesUri = MediaStore.Files.getContentUri("external");
        try {
            cursorMedia = appContext.getContentResolver().query(filesUri, projection, selection, null, "date_added DESC ");
            if (cursorMedia != null && !cursorMedia.isClosed() && cursorMedia.moveToFirst()) {
                final int columnPath = cursorMedia.getColumnIndex("_data");
                final int columnId = cursorMedia.getColumnIndex("_id");
                final int columnFileType = cursorMedia.getColumnIndex("media_type");
                final int columnDuration = cursorMedia.getColumnIndex("duration");
                // countAll is the number of matching files across all folders, and it becomes the
                // head item's total.
                final int countAll = cursorMedia.getCount();
                final String string = cursorMedia.getString(columnPath);
                final String id = cursorMedia.getString(columnId);
                final String media_type = cursorMedia.getString(columnFileType);
                final int duration = cursorMedia.getInt(columnDuration);
                final int type = Integer.parseInt(media_type) == 1 ? 0 : 1;
                final PlaybackState headAlbum = new PlaybackState(-1L, null, countAll,
                        string, Long.parseLong(id), type, 0,
                        0, duration, "");
                albums.add(headAlbum);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursorMedia != null && !cursorMedia.isClosed()) {
                cursorMedia.close();
            }
        }
        /**
         * 按目录分组，每个目录一项，并统计其中图片和视频的数量
         */
        String[] columns = {"_id", "_data", "parent", "media_type", "duration", "count(parent) as FileCount"};
        String[] columnsDistinct = {"_id"};
        // This closes the selection's parenthesis and appends GROUP BY parent, so each returned
        // row stands for one parent folder and FileCount is that folder's number of matching
        // files.
        String selection2 = selection + " )  GROUP BY ( " + "parent";
        Cursor cursor = null;
        try {
            cursor = appContext.getContentResolver().query(filesUri, columns, selection2, null, "date_added DESC ");
            if (cursor != null && !cursor.isClosed()) {
                final int countAll = cursor.getCount();
                final int columnPath = cursor.getColumnIndex("_data");
                final int columnId = cursor.getColumnIndex("_id");
                final int columnParentId = cursor.getColumnIndex("parent");
                final int columnFileType = cursor.getColumnIndex("media_type");
                final int columnDuration = cursor.getColumnIndex("duration");
                final int columnCount = cursor.getColumnIndex("FileCount");
                for (int i = 0; i < countAll && cursor.moveToPosition(i); ++i) {
                    final String string = cursor.getString(columnPath);
                    final String parent = string.substring(0, string.lastIndexOf("/"));
                    final String sParent = parent.substring(parent.lastIndexOf("/") + 1);
                    final String id = cursor.getString(columnId);
                    final String parentId = cursor.getString(columnParentId);
                    final String media_type = cursor.getString(columnFileType);
                    final int duration = cursor.getInt(columnDuration);
                    final int type = Integer.parseInt(media_type) == 1 ? 0 : 1;
                    final int fileCount = cursor.getInt(columnCount);
                    final String selectionImg = "(" + "media_type" + "=" + "1" + ")" + " AND " + buildImageSelection()
                            + " AND (" + "parent" + "=" + parentId + ")";
                    final ContentResolver contentResolver = appContext.getContentResolver();
                    final Cursor cursor2 = contentResolver.query(filesUri, columnsDistinct, selectionImg, null, null);
                    int countImg = 0;
                    if (cursor2 != null && !cursor2.isClosed()) {
                        countImg = cursor2.getCount();
                    }
                    if (cursor2 != null) {
                        cursor2.close();
                    }
                    // Videos are whatever is not an image, e.g. FileCount 5 with 3 images gives 2
                    // videos. If the image query returns no cursor, countImg stays 0 and every
                    // file counts as video.
                    final int countVideo = fileCount - countImg;
                    // Unlike the scoped path, the counts go straight into the constructor, and the
                    // last argument is empty, so no setter pass follows.
                    final PlaybackState itemFolder = new PlaybackState(Long.parseLong(parentId), sParent, fileCount,
                            string, Long.parseLong(id), type, countImg,
                            countVideo, duration, "");
                    albums.add(itemFolder);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityAlbumlistBinding.inflate(getLayoutInflater());
        setContentView(binding.getRootView());
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops a load that finishes after destruction from refreshing the adapter. Detaching the
        // adapter releases its link to the RecyclerView.
        destroyed = true;
        binding.albumList.setAdapter(null);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The flag is set before super handles the key, so a load completing during the back
            // transition skips refreshAlbums.
            backPressed = true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onAlbumClick(int position) {
        openAlbum(position);
    }

    /**
     * Inner class, so it holds a reference to the activity and writes into its albums list.
     * onPreExecute and onPostExecute run on the main thread, and doInBackground runs on a worker
     * thread.
     */
    public class AlbumLoadTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... strings) {
            // MediaStore dropped the grouped-query approach used by the legacy loader from Q on,
            // so those versions aggregate in memory instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                loadAlbumsScoped();
            } else {
                loadAlbumsLegacy();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            // The dialog is dismissed before the refresh check, so it closes even when
            // refreshAlbums does nothing.
            dismissProgressDialog();
            refreshAlbums();
            super.onPostExecute(s);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPreExecute() {
            showProgressDialog();
        }
    }
}
