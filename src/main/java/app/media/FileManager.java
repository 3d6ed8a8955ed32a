/*
 * Maps the app's folder tree onto storage and performs file work on it. One shared instance holds
 * the application context. Every folder getter passes through getRootDir, which rereads the
 * storage setting on each call, so changing that setting changes every later path. The
 * getOrCreateDir-based getters create missing folders as a side effect. The root pack getters only
 * build paths and create nothing. The static permission and copy helpers need no instance.
 */
package app.media;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import androidx.core.content.ContextCompat;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import quadedex.apps.movieshareplus.R;

/**
 * The app's folders and file operations. Packs live in the root folder ".movie_share" (on the
 * storage chosen in the settings), each as a folder with "po" (files) and "th" (thumbnails).
 * Work in progress lives in the root's ".work" folder: "download/<key>" for downloads,
 * "temp/<id>" and "app/<id>" for uploads, "upload" for files added to an open pack.
 */
public class FileManager {

    /**
     * Created lazily by getInstance and never cleared.
     */
    private static FileManager instance;
    private final Context context;

    protected FileManager(Context context) {
        // Keeps the application context, so the singleton never holds an Activity.
        this.context = context.getApplicationContext();
    }

    /**
     * Synchronized, so two threads racing on the first call share one instance. The context passed
     * on later calls is ignored.
     */
    public static synchronized FileManager getInstance(Context context) {
        if (instance == null) {
            instance = new FileManager(context);
        }
        return instance;
    }

    /**
     * The storage permissions not yet granted, or null when nothing is missing.
     */
    public static ArrayList<String> getMissingStoragePermissions(Context context) {
        // From API 33 the media read permissions replace the old read/write storage pair.
        String[] wanted = Build.VERSION.SDK_INT >= 33
                ? new String[]{Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO}
                : new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        return missing(context, wanted);
    }

    /**
     * The notification permission when it is needed (Android 13 on) and not granted, else null.
     */
    public static ArrayList<String> getMissingNotificationPermissions(Context context) {
        // Below API 33 posting notifications needs no runtime permission, so nothing can be
        // missing.
        if (Build.VERSION.SDK_INT < 33) {
            return null;
        }
        return missing(context, new String[]{Manifest.permission.POST_NOTIFICATIONS});
    }

    private static ArrayList<String> missing(Context context, String[] wanted) {
        ArrayList<String> result = new ArrayList<>();
        for (String permission : wanted) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                result.add(permission);
            }
        }
        // Returns null rather than an empty list, so callers test for null. For example, both
        // permissions granted gives null, and one denied gives a list of one.
        return result.isEmpty() ? null : result;
    }

    public static boolean copyFile(File src, File dst) {
        try (InputStream in = new FileInputStream(src)) {
            // copy closes the output stream itself, which is why only the input stream is in the
            // try-with-resources.
            copy(in, new FileOutputStream(dst));
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        try {
            byte[] buffer = new byte[8192];
            int n;
            // Stops at end of stream, where read returns -1.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        } finally {
            // Closes the output even when a read or write throws, so the destination is released
            // on failure too.
            out.close();
        }
    }

    // ---- folders ----

    public File getOrCreateDir(File parent, String name) {
        File dir = new File(parent, name);
        if (!dir.exists()) {
            // mkdirs also makes missing parents, so a path such as .work/download/<key>/po appears
            // in one call.
            dir.mkdirs();
        }
        return dir;
    }

    public boolean hasSecondaryStorage() {
        File[] dirs = context.getExternalFilesDirs(null);
        // The primary volume comes first. A removable volume that is absent gives a null entry,
        // hence both checks.
        return dirs.length > 1 && dirs[1] != null;
    }

    public boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * ".movie_share" on the secondary volume when the setting asks for it and the volume is
     * there; otherwise in the app's external files folder (Android 11 on) or the storage root.
     */
    public File getRootDir() {
        File[] dirs = context.getExternalFilesDirs(null);
        // A storage_location of 1 picks the secondary volume. Any other value, or a missing
        // volume, falls through to the primary.
        if (PrefUtils.getInt(context, "share_pref", "storage_location", 0) == 1 && dirs.length > 1 && dirs[1] != null) {
            return getOrCreateDir(dirs[1], ".movie_share");
        }
        // From Android 11 the root goes in the app's own external files folder instead of the
        // storage root.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            return getOrCreateDir(context.getExternalFilesDir(null), ".movie_share");
        }
        return getOrCreateDir(Environment.getExternalStorageDirectory(), ".movie_share");
    }

    public void createDirs() {
        // Makes the four work folders up front, although each getter also creates its folder on
        // demand.
        getDownloadDir();
        getUploadDir();
        getOrCreateDir(getWorkDir(), "temp");
        getOrCreateDir(getWorkDir(), "app");
    }

    private File getWorkDir() {
        return getOrCreateDir(getRootDir(), ".work");
    }

    /**
     * This getter and the two below only build paths. A pack folder exists only once files are
     * moved into it.
     */
    public File getRootSubDir(String name) {
        return new File(getRootDir(), name);
    }

    public File getRootSubPoDir(String name) {
        return new File(getRootSubDir(name), "po");
    }

    public File getRootSubThDir(String name) {
        return new File(getRootSubDir(name), "th");
    }

    public File getDownloadDir() {
        return getOrCreateDir(getWorkDir(), "download");
    }

    public File getDownloadSubDir(String key) {
        return getOrCreateDir(getDownloadDir(), key);
    }

    public File getDownloadPoDir(String key) {
        return getOrCreateDir(getDownloadSubDir(key), "po");
    }

    public File getDownloadThDir(String key) {
        return getOrCreateDir(getDownloadSubDir(key), "th");
    }

    public File getUploadDir() {
        return getOrCreateDir(getWorkDir(), "upload");
    }

    public File getUploadPoDir() {
        return getOrCreateDir(getUploadDir(), "po");
    }

    public File getUploadThDir() {
        return getOrCreateDir(getUploadDir(), "th");
    }

    public File getUploadSubDir(String id) {
        // Upload work for an id goes under .work/temp. For example, id "42" gives .work/temp/42,
        // with po and th added by the next two getters.
        return getOrCreateDir(getOrCreateDir(getWorkDir(), "temp"), id);
    }

    public File getUploadTempPoDir(String id) {
        return getOrCreateDir(getUploadSubDir(id), "po");
    }

    public File getUploadTempThDir(String id) {
        return getOrCreateDir(getUploadSubDir(id), "th");
    }

    public File getAppSubDir(String id) {
        // Same layout as the temp folders, but under .work/app.
        return getOrCreateDir(getOrCreateDir(getWorkDir(), "app"), id);
    }

    public File getAppPoDir(String id) {
        return getOrCreateDir(getAppSubDir(id), "po");
    }

    public File getAppThDir(String id) {
        return getOrCreateDir(getAppSubDir(id), "th");
    }

    /**
     * The public Pictures folder, where saved files go before Android 11.
     */
    public String getSaveDirectory() {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    public String getSaveFileName(String path) {
        // With no "/", lastIndexOf gives -1, so the whole string is returned.
        return path.substring(path.lastIndexOf("/") + 1);
    }

    /**
     * A path in the save folder named name, or name(1), name(2)... when that is taken.
     */
    public String createUniqueFolder(String name, int index) {
        // Index 0 means the bare name. If "Pack" and "Pack(1)" exist, the recursion returns
        // ".../Pack(2)". Only a path is returned; nothing is created.
        File dir = new File(getSaveDirectory(), index == 0 ? name : name + "(" + index + ")");
        return dir.exists() ? createUniqueFolder(name, index + 1) : dir.getAbsolutePath();
    }

    // ---- files ----

    public void deleteFile(File file) {
        if (file != null && file.exists()) {
            file.delete();
        }
    }

    public void deleteRecursively(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        // Children go first because File.delete fails on a non-empty directory. For a plain file
        // listFiles is null, so it is deleted directly.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        file.delete();
    }

    public boolean renameFile(File from, File to) {
        if (from == null || !from.exists()) {
            return false;
        }
        // Any existing target is removed first, so the move replaces it.
        if (to.exists()) {
            to.delete();
        }
        // renameTo cannot cross volumes, so the fallback copies and then deletes the source. The
        // delete runs only when the copy succeeded.
        return from.renameTo(to) || (copyFile(from, to) && from.delete());
    }

    /**
     * Moves every file of src into dst (created when missing), copying where a rename is not
     * possible (another volume).
     */
    public void moveAllFiles(File src, File dst) {
        File[] files = src.listFiles();
        // When src is not a listable directory nothing moves, and dst is not created.
        if (files == null) {
            return;
        }
        if (!dst.exists()) {
            dst.mkdirs();
        }
        for (File file : files) {
            if (file.isDirectory()) {
                moveAllFiles(file, new File(dst, file.getName()));
                // The emptied source subfolder is removed after its contents have moved.
                // File.delete leaves it in place if anything remained.
                file.delete();
            } else {
                renameFile(file, new File(dst, file.getName()));
            }
        }
    }

    /**
     * Moves the contents of the folder at srcPath into the root folder named name.
     */
    public void moveFilesToDir(String name, String srcPath) {
        // The destination is <root>/name, created by moveAllFiles when missing.
        moveAllFiles(new File(srcPath), getRootSubDir(name));
    }

    public void copyDirectory(File src, File dst) {
        File[] files = src.listFiles();
        // Unlike moveAllFiles, dst is created before the listing is checked, so it exists even
        // when src cannot be listed.
        if (!dst.exists()) {
            dst.mkdirs();
        }
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                copyDirectory(file, new File(dst, file.getName()));
            } else {
                copyFile(file, new File(dst, file.getName()));
            }
        }
    }

    public int getFileSize(String path) {
        // File.length is 0 for a missing path.
        return (int) new File(path).length();
    }

    public int getFileSizeKb(String path) {
        // Integer division rounds down: 1,500 bytes gives 1, and anything under 1,024 bytes gives
        // 0.
        return (int) (new File(path).length() / 1024);
    }

    /**
     * The extension without the dot, or "" when the name has none.
     */
    public String getFileExtension(String path) {
        String name = path.substring(path.lastIndexOf("/") + 1);
        // The dot is searched only in the last segment, so "a.b/clip" gives "". Case is kept, so
        // "clip.MP4" gives "MP4".
        int dot = name.lastIndexOf(".");
        return dot < 0 ? "" : name.substring(dot + 1);
    }

    /**
     * The bytes per second (in KB) a video of durationMs and sizeKb needs, at least 1; the
     * download side throttles to it. The image quality setting does not change videos.
     */
    public long calculateSpeedLimit(int durationMs, int imageQuality, long sizeKb) {
        // For example, 90,500 ms counts as 90 s, and 45,000 KB gives 500. Under one second counts
        // as 1 s, and a result of 0 becomes 1.
        long seconds = Math.max(durationMs / 1000, 1);
        return Math.max(sizeKb / seconds, 1);
    }

    public long getDirectorySize(File dir) {
        long size = 0;
        File[] files = dir.listFiles();
        if (files == null) {
            // A plain file passed as dir returns its own length.
            return dir.length();
        }
        for (File file : files) {
            size += file.isDirectory() ? getDirectorySize(file) : file.length();
        }
        return size;
    }

    public long getApkSize() {
        return new File(context.getApplicationInfo().sourceDir).length();
    }

    public long getTotalStorageSize() {
        StatFs stat = new StatFs(getRootDir().getAbsolutePath());
        // Measures the volume that holds the root folder, so it follows the storage setting.
        return stat.getBlockCountLong() * stat.getBlockSizeLong();
    }

    public long getAvailableStorageSize() {
        StatFs stat = new StatFs(getRootDir().getAbsolutePath());
        // Counts only the blocks available to apps, not the total free space.
        return stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
    }

    /**
     * Clears the cache folders (image cache, unfinished copies).
     */
    public void cleanUnusedFiles() {
        // Only the contents are deleted; the cache folders themselves stay.
        File[] children = context.getCacheDir().listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        // getExternalCacheDir is null when shared storage is unavailable.
        File externalCache = context.getExternalCacheDir();
        if (externalCache != null) {
            File[] external = externalCache.listFiles();
            if (external != null) {
                for (File child : external) {
                    deleteRecursively(child);
                }
            }
        }
    }

    /**
     * Writes the stream into the shared Movies (video) or Pictures folder, in the sub-folder
     * relativePath, through MediaStore.
     */
    public void saveToGallery(InputStream in, String fileName, String relativePath, boolean isVideo) throws IOException {
        // Lowercased so "MP4" finds the same type as "mp4".
        String extension = getFileExtension(fileName).toLowerCase();
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
        // An unknown extension falls back to video/mp4 or image/jpeg, chosen by isVideo.
        values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType != null ? mimeType : (isVideo ? "video/mp4" : "image/jpeg"));
        // relativePath is appended as is, so "/Pack" gives "Movies/Pack". The RELATIVE_PATH column
        // exists from Android 10.
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, (isVideo ? Environment.DIRECTORY_MOVIES : Environment.DIRECTORY_PICTURES) + relativePath);
        ContentResolver resolver = context.getContentResolver();
        Uri uri = resolver.insert(isVideo ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        // The input is closed here because the finally below is never reached on this path.
        if (uri == null) {
            in.close();
            throw new IOException("MediaStore refused " + fileName);
        }
        try {
            // copy closes the MediaStore output, and the finally closes the input whether or not
            // the copy succeeds.
            copy(in, resolver.openOutputStream(uri));
        } finally {
            in.close();
        }
    }

    // ---- other ----

    public boolean isNetworkOffline() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // A missing connectivity service or no active network both count as offline.
        return info == null || !info.isConnected();
    }

    public void copyToClipboard(String label, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText(label, text));
    }

    /**
     * Opens the share sheet with the text; imagePath (the pack's cover) is not attached, since
     * a file outside the app cannot be handed over without a content provider.
     */
    public void shareContent(Activity activity, String text, String imagePath) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.string_share_password_with_friends)));
    }

    @SafeVarargs
    public final <P> void executeAsync(AsyncTask<P, ?, ?> task, P... params) {
        // Runs on the parallel pool, not the serial executor that plain execute uses.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }
}
