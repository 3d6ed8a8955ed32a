/*
 * Copies a batch of selected media Sources into "po" and "th" directories for one hid on a
 * background thread. The upload tag uses UploadThread and the upload temp directories, and any
 * other tag uses AddThread and the app directories. startLoading clears that kind's finished flag
 * in shared preferences and sends a status-1 intent, and stopLoading sends status 4.
 * onHandleIntent, on the IntentService worker thread, either starts a thread or interrupts and
 * joins it. Each thread reports to one static TaskEventListener with kind 0 for upload or 1 for
 * add, then sets its finished flag to true.
 */
package quadedex.apps.movieshareplus.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;

import app.database.MovieShareDb;

import listener.TaskEventListener;

import app.model.Source;

import java.io.File;
import java.util.ArrayList;

import app.media.FileHelper;
import app.media.ImageHelper;
import app.media.PrefHelper;

import quadedex.apps.movieshareplus.R;
import quadedex.apps.movieshareplus.application.MovieShareApplication;

public class LoadingPhotosIntentService extends IntentService {
    /**
     * These fields are static so that a stop intent can reach a thread started by an earlier
     * intent, after the service instance that started it may be gone.
     */
    private static AddThread addThread = null;
    private static UploadThread uploadThread = null;
    private static TaskEventListener listener = null;

    public LoadingPhotosIntentService() {
        super("LoadingPhotos");
    }

    /**
     * Only one listener is kept, so a new call replaces the old one and null turns off all
     * callbacks. It has to be set before startLoading to receive onStarted.
     */
    public static void setListener(TaskEventListener taskEventListener) {
        listener = taskEventListener;
    }

    /**
     * With a null context or an empty list nothing happens and the finished flag is left alone.
     * tag must not be null. Only the exact upload tag resets the upload flag, and any other tag
     * resets the add flag.
     */
    public static void startLoading(Context context, ArrayList<Source> list, String tag, String hid) {
        if (context == null) {
            return;
        }
        if (list == null || list.size() <= 0) {
            return;
        }

        if (tag.equals("intent.value.fileloading.upload")) {
            PrefHelper.putBoolean(MovieShareApplication.getInstance(), "share_pref", "key_loading_photos_finished_on_upload", false);
        } else {
            PrefHelper.putBoolean(MovieShareApplication.getInstance(), "share_pref", "key_loading_photos_finished_on_add", false);
        }
        Intent intent = new Intent(context, LoadingPhotosIntentService.class);
        intent.putExtra("intent.param.fileloading.tag", tag);
        // onHandleIntent treats every status other than 4 as a start, so the 1 here only needs to
        // differ from 4.
        intent.putExtra("intent.param.fileloading.status", 1);
        intent.putExtra("intent.param.fileloading.hid", hid);
        intent.putParcelableArrayListExtra("intent.param.fileloading.data", list);
        context.startService(intent);
    }

    /**
     * Asks the running thread of this tag to stop (status 4). The task's loaded files are then
     * removed, so that the task loads every item again when it is resumed.
     */
    public static void stopLoading(Context context, String tag, String hid) {
        // No data extra is put, so the list read in onHandleIntent is null, which only the start
        // branch would use.
        Intent intent = new Intent(context, LoadingPhotosIntentService.class);
        intent.putExtra("intent.param.fileloading.tag", tag);
        intent.putExtra("intent.param.fileloading.status", 4);
        intent.putExtra("intent.param.fileloading.hid", hid);
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String tag = intent.getStringExtra("intent.param.fileloading.tag");
        String hid = intent.getStringExtra("intent.param.fileloading.hid");
        // An intent with no tag is ignored. A missing hid passes through as null.
        if (TextUtils.isEmpty(tag)) {
            return;
        }

        ArrayList<Source> list = intent.getParcelableArrayListExtra("intent.param.fileloading.data");
        // A missing status reads as 0 and is handled as a start.
        int status = intent.getIntExtra("intent.param.fileloading.status", 0);
        switch (tag) {
            case "intent.value.fileloading.upload":
                // status 4 stops the running thread
                if (status == 4) {
                    if (uploadThread != null && uploadThread.isAlive()) {
                        try {
                            // The thread stops before its next item and reports no onFinished.
                            // Once it has ended, the files it loaded are removed, so that a
                            // resumed task loads each item once.
                            uploadThread.interrupt();
                            // join blocks the service worker thread until the current item is
                            // done, so intents queued behind this one wait for it.
                            uploadThread.join();
                            // This deletes the sub directory of the hid in the stop intent, which
                            // can differ from the hid the thread was started with.
                            FileHelper.getInstance(this).deleteRecursively(FileHelper.getInstance(this).getUploadSubDir(hid));
                        } catch (Exception exception) {
                            // An exception from join or the delete is only logged, and the finally
                            // block still clears the reference.
                            exception.printStackTrace();
                        } finally {
                            uploadThread = null;
                        }
                    }
                } else {
                    // A paused task's thread is stopped before the task can start again, so one
                    // upload thread runs at a time.
                    uploadThread = new UploadThread(list, hid);
                    // The constructor has already called onStarted on this service thread, before
                    // run begins.
                    uploadThread.start();
                }
                break;
            default:
                // A stop request works the same way as the upload branch but acts on AddThread and
                // the app sub directory. With no live thread it does nothing, and no files are
                // deleted.
                if (status == 4) {
                    if (addThread != null && addThread.isAlive()) {
                        try {
                            addThread.interrupt();
                            addThread.join();
                            FileHelper.getInstance(this).deleteRecursively(FileHelper.getInstance(this).getAppSubDir(hid));
                        } catch (Exception exception) {
                            exception.printStackTrace();
                        } finally {
                            addThread = null;
                        }
                    }
                } else {
                    addThread = new AddThread(list, hid);
                    addThread.start();
                }
                break;
        }
    }

    /**
     * The thread keeps its own copy of the list, so later changes to the caller's list don't
     * affect the loop. The Source objects themselves are shared and are changed through
     * setRemoteUrl.
     */
    private static class UploadThread extends Thread {
        private final ArrayList<Source> photos = new ArrayList<>();
        private final String hid;

        UploadThread(ArrayList<Source> arrayList, String id) {
            photos.clear();
            photos.addAll(arrayList);
            hid = id;
            if (listener != null) {
                // Kind 0 marks upload. The callback runs on the thread that builds this object,
                // not on the new thread.
                listener.onStarted(0, hid);
            }
        }

        /**
         * Each item whose file exists goes into the po directory and then gets a thumbnail in the
         * th directory. A step that fails skips only that item and reports no progress for it. An
         * exception ends the whole batch.
         */
        void uploadPhotos(ArrayList<Source> photos) {
            final MovieShareApplication app = MovieShareApplication.getInstance();
            final File poDir = FileHelper.getInstance(app).getUploadTempPoDir(hid);
            final File thDir = FileHelper.getInstance(app).getUploadTempThDir(hid);
            // The quality setting falls back to 1 when it has never been stored.
            final int imageQuality = PrefHelper.getInt(app, "share_pref", "key_image_quality", 1);

            for (int index = 0; index < photos.size(); index++) {
                // A stop request ends the batch before the next item.
                if (isInterrupted()) {
                    break;
                }
                try {
                    Source photo = photos.get(index);
                    String localPath = photo.getLocalPath();
                    // Any MIME type containing "video" takes the video path, and every other type
                    // is handled as an image.
                    boolean isVideo = photo.getMimeType().contains("video");
                    File localFile = new File(localPath);
                    if (!localFile.exists()) {
                        continue;
                    }

                    // The size is in bytes, and it is divided by 1024 to give kilobytes for
                    // calculateSpeedLimit.
                    long originalFileSize = localFile.length();
                    // The thumbnail path is looked up by source id. It serves only as the fallback
                    // when no video frame can be read.
                    String localThumbnail = isVideo ? MovieShareDb.getInstance(app).getVideoThumbnail(String.valueOf(photo.getSourceId())) : MovieShareDb.getInstance(app).getImageThumbnail(String.valueOf(photo.getSourceId()));
                    File localThumbFile = new File(localThumbnail);
                    boolean isNeedInitThumbFile = !localThumbFile.exists();
                    //获取时间戳
                    String timestamp = ImageHelper.getTimestampString();
                    String poFileName = "";
                    if (isVideo) {
                        long limitSpeed = FileHelper.getInstance(app).calculateSpeedLimit(photo.getQuality(), imageQuality, originalFileSize / 1024);

                        // Example: timestamp "T", limitSpeed 200 and quality 720000 give
                        // "T_1_204800_720". The 200 is multiplied by 1024, and the quality is
                        // divided by 1000 with integer division.
                        poFileName = timestamp + "_1_" + (int) (limitSpeed * 1024L) + "_" + photo.getQuality() / 1000;
                        String fileExtension = FileHelper.getInstance(app).getFileExtension(localPath);
                        // The name has already been built, but an empty timestamp or extension
                        // still skips the item before any copy is made.
                        if (TextUtils.isEmpty(timestamp) || TextUtils.isEmpty(fileExtension)) {
                            continue;
                        }
                        poFileName += "." + fileExtension;
                        File destFile = new File(poDir, poFileName);
                        if (!FileHelper.copyFile(localFile, destFile)) {
                            continue;
                        }
                    } else {
                        String destPoPath = "";
                        try {
                            //压缩到发布目录
                            destPoPath = ImageHelper.compressImageForUpload(localPath, poDir.getAbsolutePath(), imageQuality);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        } catch (OutOfMemoryError error) {
                            error.printStackTrace();
                        }

                        // The path stays empty when compression throws or runs out of memory, and
                        // then the item is skipped.
                        if (TextUtils.isEmpty(destPoPath)) {
                            continue;
                        }

                        long compressFileSize = FileHelper.getInstance(app).getFileSize(destPoPath);
                        // The name holds the size of the compressed file, not the original. For
                        // example, 53211 bytes gives "T_0_53211.jpg".
                        poFileName = timestamp + "_0_" + compressFileSize;
                        poFileName += ".jpg";

                        if (!FileHelper.getInstance(app).renameFile(new File(destPoPath), new File(poDir, poFileName))) {
                            continue;
                        }
                    }

                    //thFileName包含了原始文件的扩展名，为了图片处理能统一，thFileName以.jpg后缀名代替
                    String thFileName = poFileName.substring(0, poFileName.lastIndexOf(".")) + ".jpg";
                    // remoteUrl is set before the thumbnail is written, so the Source keeps this
                    // th path even if a later step skips the item.
                    photo.setRemoteUrl(new File(thDir, thFileName).getAbsolutePath());
                    if (isVideo) {
                        //获取video thumb
                        Bitmap tempfile = ImageHelper.getVideoThumbnail(localPath, 10 * app.getInt("para52", 50) * photo.getQuality());
                        // When no frame is read, a missing stored thumbnail leads to the bundled
                        // default image, and otherwise the stored thumbnail file is copied.
                        if (tempfile == null) {
                            if (isNeedInitThumbFile) {
                                if (ImageHelper.saveThumbnailFromResource(R.drawable.default_videoimg, new File(thDir, thFileName).getAbsolutePath(), app)) {
                                    continue;
                                }
                            } else if (!FileHelper.copyFile(localThumbFile, new File(thDir, thFileName))) {
                                continue;
                            }
                        } else if (ImageHelper.saveBitmapToFile(tempfile, new File(thDir, thFileName).getAbsolutePath(), app)) {
                            continue;
                        }
                    } else if (!FileHelper.copyFile(localFile, new File(thDir, thFileName))) {
                        continue;
                    }
                    //检查缩略图是否已存在
                    if (!isVideo) {
                        if (ImageHelper.saveThumbnailToFile(new File(thDir, thFileName).getAbsolutePath(), isVideo, localPath, app)) {
                            continue;
                        }
                    }
                    // index starts at 0, and skipped items send no progress, so the reported
                    // indexes can jump.
                    if (listener != null) {
                        listener.onProgress(0, photos.size(), index, hid);
                    }
                } catch (Exception exception) {
                    exception.printStackTrace();
                    // One exception ends the loop, so the items after it are not processed.
                    break;
                }
            }
        }

        @Override
        public void run() {
            // With no Runnable target, Thread.run does nothing, so the work below is the whole
            // body.
            super.run();
            if (!Thread.currentThread().isInterrupted()) {
                try {
                    // If the sleep is interrupted, uploadPhotos is skipped and the thread stays
                    // marked as stopped.
                    Thread.sleep(10);
                    uploadPhotos(photos);
                } catch (InterruptedException ex) {
                    // Catching InterruptedException clears the flag, and this call sets it again
                    // for the check below.
                    interrupt();
                }
            }

            // The finished flag is always set. onFinished, which starts the task's file scan, is
            // left out when the thread was stopped, so that a paused task stays at this stage.
            if (listener != null && !isInterrupted()) {
                listener.onFinished(0, hid);
            }
            // The flag is set even after a stop or an aborted batch.
            PrefHelper.putBoolean(MovieShareApplication.getInstance(), "share_pref", "key_loading_photos_finished_on_upload", true);
        }
    }

    /**
     * The pipeline is the same as in UploadThread, but it writes to the hid's app directories and
     * reports with kind 1.
     */
    private static class AddThread extends Thread {
        private final ArrayList<Source> photos = new ArrayList<>();
        private final String hid;

        AddThread(ArrayList<Source> list, String hid) {
            photos.clear();
            photos.addAll(list);
            this.hid = hid;
            if (listener != null) {
                // Kind 1 marks add, and the callback runs on the thread that builds this object.
                listener.onStarted(1, hid);
            }
        }

        void addPhotos(ArrayList<Source> photos) {
            final MovieShareApplication app = MovieShareApplication.getInstance();
            // These are the app po and th directories, not the upload temp directories used by
            // UploadThread.
            final File poDir = FileHelper.getInstance(app).getAppPoDir(hid);
            final File thDir = FileHelper.getInstance(app).getAppThDir(hid);
            final int imageQuality = PrefHelper.getInt(app, "share_pref", "key_image_quality", 1);

            for (int i = 0; i < photos.size(); ++i) {
                if (isInterrupted()) {
                    break;
                }
                try {
                    Source photo = photos.get(i);
                    String localPath = photo.getLocalPath();
                    boolean isVideo = photo.getMimeType().contains("video");
                    File localFile = new File(localPath);
                    if (!localFile.exists()) {
                        continue;
                    }

                    long originalFileSize = localFile.length();
                    String localThumbnail = isVideo ? MovieShareDb.getInstance(app).getVideoThumbnail(String.valueOf(photo.getSourceId())) : MovieShareDb.getInstance(app).getImageThumbnail(String.valueOf(photo.getSourceId()));
                    File localThumbFile = new File(localThumbnail);
                    boolean isNeedInitThumbFile = !localThumbFile.exists();
                    //获取时间戳
                    String timestamp = ImageHelper.getTimestampString();
                    String poFileName = "";
                    if (isVideo) {
                        // The size in kilobytes goes into the speed limit. The result is then
                        // multiplied by 1024 and written into the po file name.
                        long limitSpeed = FileHelper.getInstance(app).calculateSpeedLimit(photo.getQuality(), imageQuality, originalFileSize / 1024);

                        // podata文件将视频限速都存入文件名
                        poFileName = timestamp + "_1_" + (int) (limitSpeed * 1024L) + "_" + photo.getQuality() / 1000;
                        String fileExtension = FileHelper.getInstance(app).getFileExtension(localPath);
                        if (TextUtils.isEmpty(timestamp) || TextUtils.isEmpty(fileExtension)) {
                            continue;
                        }
                        poFileName += "." + fileExtension;
                        File destFile = new File(poDir, poFileName);
                        if (!FileHelper.copyFile(localFile, destFile)) {
                            continue;
                        }
                    } else {
                        String destPoPath = "";
                        try {
                            //压缩到发布目录
                            destPoPath = ImageHelper.compressImageForUpload(localPath, poDir.getAbsolutePath(), imageQuality);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        } catch (OutOfMemoryError error) {
                            error.printStackTrace();
                        }

                        if (TextUtils.isEmpty(destPoPath)) {
                            continue;
                        }

                        long compressFileSize = FileHelper.getInstance(app).getFileSize(destPoPath);
                        poFileName = timestamp + "_0_" + compressFileSize;
                        poFileName += ".jpg";

                        if (!FileHelper.getInstance(app).renameFile(new File(destPoPath), new File(poDir, poFileName))) {
                            continue;
                        }
                    }

                    //thFileName包含了原始文件的扩展名，为了图片处理能统一，thFileName以.jpg后缀名代替
                    String thFileName = poFileName.substring(0, poFileName.lastIndexOf(".")) + ".jpg";
                    photo.setRemoteUrl(new File(thDir, thFileName).getAbsolutePath());
                    if (isVideo) {
                        //获取video thumb
                        int videoSize = 10 * app.getInt("para52", 50) * photo.getQuality();
                        Bitmap tempfile = ImageHelper.getVideoThumbnail(localPath, videoSize);
                        if (tempfile == null) {
                            if (isNeedInitThumbFile) {
                                if (ImageHelper.saveThumbnailFromResource(R.drawable.default_videoimg, new File(thDir, thFileName).getAbsolutePath(), app)) {
                                    continue;
                                }
                            } else if (!FileHelper.copyFile(localThumbFile, new File(thDir, thFileName))) {
                                continue;
                            }
                        } else if (ImageHelper.saveBitmapToFile(tempfile, new File(thDir, thFileName).getAbsolutePath(), app)) {
                            continue;
                        }
                    } else if (!FileHelper.copyFile(localFile, new File(thDir, thFileName))) {
                        continue;
                    }

                    //检查缩略图是否已存在
                    if (!isVideo) {
                        if (ImageHelper.saveThumbnailToFile(new File(thDir, thFileName).getAbsolutePath(), isVideo, localPath, app)) {
                            continue;
                        }
                    }
                    if (listener != null) {
                        // Skipped items send no progress, so the value of i can jump between
                        // calls.
                        listener.onProgress(1, photos.size(), i, hid);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    // An exception ends the rest of the batch, and run then still calls
                    // onFinished.
                    break;
                }
            }
        }

        @Override
        public void run() {
            super.run();
            if (!Thread.currentThread().isInterrupted()) {
                try {
                    Thread.sleep(10);
                    addPhotos(photos);
                } catch (InterruptedException ex) {
                    // Setting the interrupt flag again keeps onFinished from being called below.
                    interrupt();
                }
            }

            // This runs even after an aborted batch, so listeners get onFinished unless the thread
            // was stopped, and the add flag is always set to true.
            if (listener != null && !isInterrupted()) {
                listener.onFinished(1, hid);
            }
            // The add flag is set to true even when the thread was stopped.
            PrefHelper.putBoolean(MovieShareApplication.getInstance(), "share_pref", "key_loading_photos_finished_on_add", true);
        }
    }

}
