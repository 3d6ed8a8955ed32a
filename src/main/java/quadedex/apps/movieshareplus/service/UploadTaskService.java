/*
 * Keeps a queue of upload tasks, matched by posterUrl, and moves each through stages held in
 * attempts: 0 loads and scans files, 1 builds thumbnails, 2 starts the upload with ServerApi and
 * sends each file, and 3 runs a finish task that files results locally. refreshTaskQueue starts
 * the stage of each mode-3 task, and the flags loadingPhotos, mediaTaskRunning and httpTaskRunning
 * let one task at a time hold each of stages 0 to 2. Stage-end callbacks save the task, notify the
 * screen and rerun the scheduler. The setting para109 picks the file route: 0 through ServerApi, 1
 * through S3. initializeService must run first.
 */
package quadedex.apps.movieshareplus.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;

import app.api.ServerApi;
import app.database.MovieShareDb;
import app.media.BitmapUtils;
import app.media.FileManager;
import app.media.ThumbnailGenerator;
import app.media.TimeFormatter;
import app.model.Category;
import app.model.MediaFile;
import app.model.Movie2;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.services.s3.model.ObjectMetadata;
import com.amazonaws.services.s3.model.StorageClass;
import com.loopj.android.http.AsyncHttpClient;

import app.callback.ApiCallback;
import app.callback.ProgressListener;
import listener.TaskEventListener;
import listener.UploadStatusListener;

import movie.ThumbnailTask;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

import quadedex.apps.movieshareplus.R;
import quadedex.apps.movieshareplus.application.MovieShareApplication;

/**
 * The listener methods near the end receive callbacks from ThumbnailTask, which is constructed
 * with this service, and from LoadingPhotosIntentService, whose listener is set to this service in
 * initializeService.
 */
public class UploadTaskService extends Service implements UploadStatusListener, TaskEventListener {
    /**
     * Handler on the thread that constructs the service, which for an Android service is the main
     * thread; it is used only for the five-second retry in uploadNextFile.
     */
    private final Handler serviceHandler = new Handler();
    /**
     * Returned from onBind so that bound clients can reach this instance through LocalBinder.
     */
    private final IBinder mBinder = new LocalBinder();
    /**
     * The queue, searched by posterUrl. It is created in initializeService and may be replaced by
     * loadSavedTasks. Tasks leave it through removeTask and the two finish tasks.
     */
    private ArrayList<Movie2> uploadTasks;
    private BroadcastReceiver statusReceiver;
    /**
     * Slot for stage 0, which covers loading plus the scan. refreshTaskQueue sets it;
     * ScanTask.onPostExecute, cancelTask and CancelTask clear it.
     */
    private boolean loadingPhotos = false;
    /**
     * Slot for stage 1, the thumbnail work. refreshTaskQueue sets it; onTaskCompleted,
     * onTaskFailed and the cancel paths clear it.
     */
    private boolean mediaTaskRunning = false;
    /**
     * Slot for stage 2, the server upload. refreshTaskQueue sets it. It is cleared when the server
     * confirms the end, when a start request fails, when a file is missing, and by the cancel
     * paths.
     */
    private boolean httpTaskRunning = false;
    /**
     * Shared by the route-0 file requests, so that a single cancelAllRequests call stops them;
     * createHttpClient fills it during initializeService.
     */
    private AsyncHttpClient httpClient;
    /**
     * The latest stage-1 job, kept so that cancelTask and CancelTask can stop it.
     */
    private ThumbnailTask thumbnailTask;
    /**
     * The latest scan; startTaskScan cancels the previous one before replacing it.
     */
    private ScanTask scanTask;
    /**
     * Assigned for each file pair in uploadNextThumbnailedFile; the S3 methods and the cancel
     * paths use whichever value was assigned last.
     */
    private TransferUtility transferUtility;
    /**
     * Set by type-0 loading progress on a 4113 task and cleared when a load starts; while it is
     * set, ScanTask does not fail the task on a non-zero scan result.
     */
    private boolean videoLoaded = false;
    /**
     * Cleared when a load starts and read in ScanTask.onPostExecute, where a set value also keeps
     * the task from being marked failed.
     */
    private boolean cancelRequested = false;

    /**
     * Listens for two broadcasts. A new task arrives as the parcelable "upload_info" extra and
     * goes to addTask; the device-register action only reruns the scheduler. From API 33 the
     * receiver is registered as not exported; on older versions senders must hold
     * MovieShareApplication.RECEIVER_PERMISSION. onDestroy unregisters it.
     */
    private void registerUploadReceiver() {
        statusReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String intentAction = intent.getAction();
                if ("quadedex.apps.movieshareplus.new.uploadtask.add".equals(intentAction)) {
                    // getParcelableExtra yields null when the extra is absent, and addTask ignores
                    // null.
                    Movie2 task2 = intent.getParcelableExtra("upload_info");
                    addTask(task2);
                } else if ("quadedex.apps.movieshareplus.new.device.register".equals(intentAction)) {
                    refreshTaskQueue();
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction("quadedex.apps.movieshareplus.new.uploadtask.add");
        filter.addAction("quadedex.apps.movieshareplus.new.device.register");
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(statusReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(statusReceiver, filter, MovieShareApplication.RECEIVER_PERMISSION, null);
        }
    }

    /**
     * Checks MovieShareDb for a row under the task id; refreshTaskQueue calls this before saving
     * the task data, so the save happens only when no row exists.
     */
    private boolean isMovieStored(Movie2 movie2) {
        return MovieShareDb.getInstance(getApplicationContext()).existsMovieDetail(movie2.getPosterUrl());
    }

    /**
     * Plain String.compareTo on the file name, so "img_10" sorts before "img_2". Main files and
     * thumbnails line up by position only when both folders use matching base names.
     */
    private static int compareMainFileNames(File file1, File file2) {
        return file1.getName().compareTo(file2.getName());
    }

    /**
     * Uses the same name order for the thumbnail folder in registerUploadedFiles.
     */
    private static int compareThumbFileNames(File file1, File file2) {
        return file1.getName().compareTo(file2.getName());
    }

    /**
     * Orders the po folder in scanPhotoFiles; scanning pairs the i-th main file with the i-th
     * thumbnail.
     */
    private static int compareMainFileNamesForScan(File file1, File file2) {
        return file1.getName().compareTo(file2.getName());
    }

    /**
     * Orders the th folder in scanPhotoFiles with the same rule as the po folder, so positions
     * match.
     */
    private static int compareThumbFileNamesForScan(File file1, File file2) {
        return file1.getName().compareTo(file2.getName());
    }

    /**
     * Orders the upload temp po folder in scanVideoFiles.
     */
    private static int compareMainFileNamesPrepared(File file1, File file2) {
        return file1.getName().compareTo(file2.getName());
    }

    /**
     * Orders the upload temp th folder in scanVideoFiles.
     */
    private static int compareThumbFileNamesPrepared(File file1, File file2) {
        return file1.getName().compareTo(file2.getName());
    }

    /**
     * Re-sorts the po folder after scanVideoFiles has added "_p" to the cover name, because the
     * renamed file can move in the order.
     */
    private static int compareMainFileNamesAfterMark(File file1, File file2) {
        return file1.getName().compareTo(file2.getName());
    }

    /**
     * Re-sorts the th folder after the cover thumbnail rename.
     */
    private static int compareThumbFileNamesAfterMark(File file1, File file2) {
        return file1.getName().compareTo(file2.getName());
    }

    /**
     * Re-enters the route-0 file loop at the task's stored index; the five-second retry uses it
     * when no transfer-capable ServerApi is available.
     */
    private void resumeUploadTask(Movie2 task2) {
        uploadNextFile(task2);
    }

    /**
     * Route-1 cancel. It stops the task's S3 transfer and then asks the server to drop the started
     * upload, keyed by originalTitle for flags 4113 and by year for other tasks. Replies and
     * errors are ignored, so a failed request is not sent again.
     */
    private void deleteRemoteUpload(final Movie2 task2) {
        if (task2.getTransfer() != null) {
            transferUtility.cancel(task2.getTransfer().getId());
        }
        if (task2.getFlags() == 4113) {
            ServerApi.getInstance(getApplicationContext(), new ApiCallback() {
                @Override
                public void onMessage(String str, String str2) {
                }

                @Override
                public void onProgress(int i) {
                }

                @Override
                public void onError(String str, String str2) {
                }
            }).requestS3UploadCancel(task2.getOriginalTitle());
        } else {
            ServerApi.getInstance(getApplicationContext(), new ApiCallback() {
                @Override
                public void onMessage(String str, String str2) {
                }

                @Override
                public void onProgress(int i) {
                }

                @Override
                public void onError(String str, String str2) {
                }
            }).cancelS3Add(task2.getYear());
        }
    }

    /**
     * Route-0 cancel, called from CancelTask. Nothing is sent when the task lacks its server
     * values: both originalTitle and title for flags 4113, or year for other tasks. Replies and
     * errors are ignored.
     */
    private void syncRemoteTask(final Movie2 task2) {
        if (task2.getFlags() == 4113) {
            if (TextUtils.isEmpty(task2.getOriginalTitle()) || TextUtils.isEmpty(task2.getTitle())) {
                return;
            }
            ServerApi.getInstance(getApplicationContext(), new ApiCallback() {
                @Override
                public void onMessage(String str, String str2) {
                }

                @Override
                public void onProgress(int i) {
                }

                @Override
                public void onError(String str, String str2) {
                }
            }).cancelUpload(task2.getOriginalTitle(), task2.getTitle());
        } else if (!TextUtils.isEmpty(task2.getYear())) {
            ServerApi.getInstance(getApplicationContext(), new ApiCallback() {
                @Override
                public void onMessage(String str, String str2) {
                }

                @Override
                public void onProgress(int i) {
                }

                @Override
                public void onError(String str, String str2) {
                }
            }).cancelAdd(task2.getYear());
        }
    }

    /**
     * Tells the server that every route-0 file has been sent. A flags-4113 reply needs 5 fields
     * and supplies title, summary and sort index. Other replies need 7 fields and supply rating, a
     * cache value and sort index. A reply moves the task to attempts 3, frees the upload slot and
     * starts the matching finish task. An error repeats the same call at once, with no delay.
     */
    private void createRemoteUpload(final Movie2 task2) {
        if (task2.getFlags() == 4113) {
            ServerApi.getInstance(getApplicationContext(), new ApiCallback() {
                @Override
                public void onMessage(String str, String str2) {
                    if (TextUtils.isEmpty(str2)) {
                        return;
                    }
                    // A split limit of -1 keeps trailing empty fields. For example,
                    // "a\t\t\tb\t\t\t" gives three fields, where the default limit would give two,
                    // so the length checks count empty trailing fields.
                    String[] split = str2.split("\t\t\t", -1);
                    if (split.length < 5) {
                        return;
                    }
                    // Cleared before the finish task is queued, so the next refreshTaskQueue pass
                    // can give the upload slot to another stage-2 task.
                    httpTaskRunning = false;
                    task2.setTitle(split[2]);
                    task2.setSummaryText(split[3]);
                    task2.setSortIndex(Integer.parseInt(split[4]));
                    task2.setAttempts(3);
                    MovieShareDb.getInstance(getApplicationContext()).updateMovieStatus(task2);
                    if (MovieShareApplication.getInstance().getUploadingActivity() != null) {
                        MovieShareApplication.getInstance().getUploadingActivity().notifyTaskChanged(task2);
                    }
                    // Runs on FileManager's executor; the two null strings are not read by
                    // doInBackground.
                    FileManager.getInstance(getApplicationContext()).executeAsync(new VideoUploadFinishTask(task2), new String[]{null, null});
                }

                @Override
                public void onProgress(int i) {
                }

                @Override
                public void onError(String str, String str2) {
                    createRemoteUpload(task2);
                }
            }).endUpload(task2.getOriginalTitle());
            return;
        }
        ServerApi.getInstance(getApplicationContext(), new ApiCallback() {
            @Override
            public void onMessage(String str, String str2) {
                String[] split = str2.split("\t\t\t", -1);
                if (split.length < 7) {
                    return;
                }
                httpTaskRunning = false;
                // Field 4 is parsed and turned back into a string, so "042" is stored as "42". A
                // non-numeric field throws NumberFormatException inside the callback.
                task2.setShortCacheTtl(String.valueOf(Integer.parseInt(split[4])));
                task2.setRating(Integer.parseInt(split[3]));
                task2.setSortIndex(Integer.parseInt(split[6]));
                task2.setAttempts(3);
                MovieShareDb.getInstance(getApplicationContext()).updateMovieStatus(task2);
                if (MovieShareApplication.getInstance().getUploadingActivity() != null) {
                    MovieShareApplication.getInstance().getUploadingActivity().notifyTaskChanged(task2);
                }
                FileManager.getInstance(getApplicationContext()).executeAsync(new PhotoUploadFinishTask(task2), new String[]{null, null});
            }

            @Override
            public void onProgress(int i) {
            }

            @Override
            public void onError(String str, String str2) {
                createRemoteUpload(task2);
            }
        }).endAdd(task2.getYear());
    }

    /**
     * Route-0 loop that sends one file per call. errorCode is the index of the next file in tags
     * and retries is the file count. Each success adds one to the index and calls this method
     * again; when the index reaches the count, createRemoteUpload runs. The task is looked up
     * again by id, so a removed task, or one whose mode is no longer 1, stops the loop at its next
     * step.
     */
    private void uploadNextFile(final Movie2 task2) {
        String str;
        final Movie2 findTaskById = findTaskById(task2.getPosterUrl());
        if (findTaskById == null) {
            return;
        }
        if (findTaskById.getMode() != 1) {
            return;
        }
        // Example: with retries 3 the loop sends indexes 0, 1 and 2, and when errorCode reaches 3
        // the end-of-upload call is made.
        if (task2.getErrorCode() >= task2.getRetries()) {
            createRemoteUpload(task2);
            return;
        }
        // A negative index ends the loop and leaves the task state unchanged.
        if (task2.getErrorCode() < 0) {
            return;
        }
        // A 4113 task without an originalTitle has not been started on the server. It goes through
        // submitUploadTask with z true, which keeps the current index.
        if (task2.getFlags() == 4113 && TextUtils.isEmpty(task2.getOriginalTitle())) {
            submitUploadTask(task2, true);
            return;
        }
        String str2 = (String) task2.getTags().get(task2.getErrorCode());
        String substring = str2.substring(str2.lastIndexOf("/") + 1);
        // The file name needs a "." for its extension, because substring(0, -1) throws when none
        // is found.
        String substring2 = substring.substring(0, substring.lastIndexOf("."));
        String str3 = (String) task2.getGenres().get(task2.getErrorCode());
        // The thumbnail path is the folder of the thumbnail at the same index, plus the main
        // file's base name and ".jpg". Example: tags[i] "/d/po/img_1.png" and genres[i]
        // "/d/th/x.jpg" give base "img_1" and str4 "/d/th/img_1.jpg".
        String str4 = str3.substring(0, str3.lastIndexOf("/")) + "/" + substring2 + ".jpg";
        // A missing main file or thumbnail marks the task failed (mode 4), frees the upload slot,
        // and leaves the index where it was.
        if (!new File(str2).exists() || !new File(str4).exists()) {
            task2.setMode(4);
            httpTaskRunning = false;
            MovieShareDb.getInstance(getApplicationContext()).updateMovieState(task2);
            return;
        }
        String[] split = substring2.split("_");
        if (split.length < 2) {
            return;
        }
        // The part after the first "_" selects the value sent with the file: "1" sends "2" and
        // anything else sends "1". Example: "img_1" sends "2", and "img_0" sends "1".
        if ("1".equals(split[1])) {
            str = "2";
        } else {
            str = "1";
        }
        // On success the loop advances to the next file. On an error the index advances only when
        // the second string equals "125"; any other error sends the same file again at once.
        ApiCallback apiCallback = new ApiCallback() {
            @Override
            public void onMessage(String str, String str2) {
                Movie2 movie2 = task2;
                movie2.setErrorCode(movie2.getErrorCode() + 1);
                MovieShareDb.getInstance(getApplicationContext()).updateMovieProgress(task2);
                uploadNextFile(task2);
            }

            @Override
            public void onProgress(int i) {
            }

            @Override
            public void onError(String str, String str2) {
                if (str2.equals("125")) {
                    Movie2 movie2 = task2;
                    movie2.setErrorCode(movie2.getErrorCode() + 1);
                    MovieShareDb.getInstance(getApplicationContext()).updateMovieProgress(task2);
                }
                uploadNextFile(task2);
            }
        };
        ProgressListener progressListener = new ProgressListener() {
            @Override
            public void onProgress(long j, long j2) {
                // qt is the ratio j / j2 as a percentage. Once it reaches 100, j is replaced by
                // the file's size on disk, or 0 if the file is gone.
                float qt = (((float) j) / ((float) j2)) * 100.0f;
                long j3 = 0;
                if (qt >= 100.0f && task2.getErrorCode() < task2.getTags().size()) {
                    String str = (String) task2.getTags().get(task2.getErrorCode());
                    File file = new File(str);
                    if (file.isFile() && file.exists()) {
                        j = file.length();
                    } else {
                        j = 0;
                    }
                    qt = 100.0f;
                }
                // The 100 points are spread evenly over the files. Example: retries 4, errorCode 1
                // and qt 50 give 25 × 1.5 = 37.5, which is stored as 37.
                float overall = 100.0f / task2.getRetries() * (task2.getErrorCode() + qt / 100.0f);
                // The sizes of files already sent are read from disk again on every callback;
                // missing files count as 0. lastModified receives this sum plus the current byte
                // count.
                for (int i = 0; i < task2.getErrorCode(); i++) {
                    String str2 = (String) task2.getTags().get(i);
                    File file2 = new File(str2);
                    if (file2.isFile() && file2.exists()) {
                        j3 += file2.length();
                    }
                }
                task2.setLastModified(j3 + j);
                task2.setProgress((int) overall);
                if (MovieShareApplication.getInstance().getUploadingActivity() != null) {
                    MovieShareApplication.getInstance().getUploadingActivity().notifyTaskChanged(task2);
                }
            }

            @Override
            public void onComplete() {
            }

            // A transfer failure resends the same file without advancing the index.
            @Override
            public void onFailure(int i) {
                uploadNextFile(task2);
            }
        };
        // When no transfer-capable ServerApi is available, the same file is retried after 5000 ms
        // on serviceHandler. Otherwise flags-4113 tasks send under originalTitle through
        // uploadItem, and other tasks send under year through addItem, each with the main path,
        // the thumbnail path, the chosen value and the shared httpClient.
        ServerApi instanceWithTransfer = ServerApi.getInstanceWithTransfer(getApplicationContext(), apiCallback, progressListener);
        if (instanceWithTransfer == null) {
            serviceHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    resumeUploadTask(task2);
                }
            }, 5000L);
        } else if (task2.getFlags() == 4113) {
            instanceWithTransfer.uploadItem(task2.getOriginalTitle(), str2, str4, str, httpClient);
        } else {
            instanceWithTransfer.addItem(task2.getYear(), str2, str4, str, httpClient);
        }
    }

    /**
     * Uploads one main file on route 1, to the bucket named by subtitleLang under key str2, with
     * reduced-redundancy storage. Completion adds one to errorCode and calls
     * uploadNextThumbnailedFile for the next pair. FAILED or onError cancels the observer and
     * uploads the same file again, with no limit. Progress is measured against startTime, the
     * total size of the main files.
     */
    private void uploadVideoToS3(final Movie2 task2, final String str, final String str2) {
        ObjectMetadata objectMetadata = new ObjectMetadata();
        objectMetadata.setStorageClass(StorageClass.ReducedRedundancy);
        TransferObserver observer = transferUtility.upload(task2.getSubtitleLang(), str2, new File(str), objectMetadata);
        observer.setTransferListener(new TransferListener() {
            @Override
            public void onStateChanged(int id, TransferState state) {
                // Callbacks from an observer that is no longer the task's current transfer are
                // ignored; setTransfer at the end of each upload call swaps in the new observer.
                if (id != task2.getTransfer().getId()) {
                    return;
                }
                if (state == TransferState.COMPLETED) {
                    task2.setErrorCode(task2.getErrorCode() + 1);
                    uploadNextThumbnailedFile(task2);
                } else if (state == TransferState.FAILED) {
                    if (task2.getTransfer() != null) {
                        transferUtility.cancel(task2.getTransfer().getId());
                    }
                    uploadVideoToS3(task2, str, str2);
                }
                // Runs for every state that passes the id check, not only COMPLETED and FAILED, so
                // the stored index is saved after each completion.
                MovieShareDb.getInstance(getApplicationContext()).updateMovieProgress(task2);
            }

            @Override
            public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
                if (id != task2.getTransfer().getId()) {
                    return;
                }
                long previousBytes = 0;
                long currentBytes;
                // As in the route-0 listener, a finished transfer counts the file's size on disk.
                if ((float) bytesCurrent / bytesTotal * 100.0f >= 100.0f && task2.getErrorCode() < task2.getTags().size()) {
                    String currentPath = (String) task2.getTags().get(task2.getErrorCode());
                    File file = new File(currentPath);
                    currentBytes = file.isFile() && file.exists() ? file.length() : 0;
                } else {
                    currentBytes = bytesCurrent;
                }
                for (int i = 0; i < task2.getErrorCode(); i++) {
                    String str3 = (String) task2.getTags().get(i);
                    File file2 = new File(str3);
                    if (file2.isFile() && file2.exists()) {
                        previousBytes += file2.length();
                    }
                }
                task2.setLastModified(previousBytes + currentBytes);
                // Example: 50 of 200 total bytes gives 50 × 100 / 200 = 25. The multiplication is
                // done in long arithmetic before the division. startTime must be above zero,
                // because a zero total throws ArithmeticException.
                task2.setProgress((int) ((task2.getLastModified() * 100) / task2.getStartTime()));
                if (MovieShareApplication.getInstance().getUploadingActivity() != null) {
                    MovieShareApplication.getInstance().getUploadingActivity().notifyTaskChanged(task2);
                }
            }

            @Override
            public void onError(int i, Exception e) {
                if (i != task2.getTransfer().getId()) {
                    return;
                }
                if (task2.getTransfer() != null) {
                    transferUtility.cancel(task2.getTransfer().getId());
                }
                uploadVideoToS3(task2, str, str2);
            }
        });
        task2.setTransfer(observer);
    }

    /**
     * Uploads the thumbnail (str to key str2) first. Only when it completes, and the task is still
     * listed and running, does the main file (str3 to key str4) start. A failed thumbnail is sent
     * again.
     */
    private void uploadThumbnailToS3(final Movie2 task2, final String str, final String str2, final String str3, final String str4) {
        ObjectMetadata objectMetadata = new ObjectMetadata();
        objectMetadata.setStorageClass(StorageClass.ReducedRedundancy);
        // Uses the same bucket and storage class as uploadVideoToS3.
        TransferObserver observer = transferUtility.upload(task2.getSubtitleLang(), str2, new File(str), objectMetadata);
        observer.setTransferListener(new TransferListener() {
            @Override
            public void onStateChanged(int id, TransferState state) {
                // Once the main file's observer replaces this one through setTransfer, late
                // thumbnail events fail this check and are dropped.
                if (id != task2.getTransfer().getId()) {
                    return;
                }
                if (state == TransferState.COMPLETED) {
                    Movie2 running = findTaskById(task2.getPosterUrl());
                    if (running != null && running.getMode() == 1) {
                        uploadVideoToS3(task2, str3, str4);
                    }
                } else if (state == TransferState.FAILED) {
                    if (task2.getTransfer() != null) {
                        transferUtility.cancel(task2.getTransfer().getId());
                    }
                    uploadThumbnailToS3(task2, str, str2, str3, str4);
                }
            }

            @Override
            public void onProgressChanged(int i, long bytesCurrent, long totalBytes) {
            }

            @Override
            public void onError(int i, Exception e) {
                if (i != task2.getTransfer().getId()) {
                    return;
                }
                if (task2.getTransfer() != null) {
                    transferUtility.cancel(task2.getTransfer().getId());
                }
                uploadThumbnailToS3(task2, str, str2, str3, str4);
            }
        });
        task2.setTransfer(observer);
    }

    /**
     * Route-1 end report, sent after every file pair is on S3. It lists the main file names and
     * the matching ".jpg" thumbnail names, tab-separated. i2 counts names whose second "_" part is
     * "1" and i3 counts the rest. Example: "/x/a_1.mp4" and "/x/b_2.mp4" give "a_1.mp4\tb_2.mp4",
     * "a_1.jpg\tb_2.jpg", i2 1 and i3 1. A reply moves the task to attempts 3 and starts the
     * finish task; an error sends the same lists again.
     */
    private void submitUploadBatch(final Movie2 task2) {
        StringBuilder sb;
        StringBuilder sb2 = new StringBuilder();
        StringBuilder sb3 = new StringBuilder();
        int i2 = 0;
        int i3 = 0;
        for (int i4 = 0; i4 < task2.getTags().size(); i4++) {
            String str2 = (String) task2.getTags().get(i4);
            String substring = str2.substring(str2.lastIndexOf("/") + 1);
            String substring2 = substring.substring(0, substring.lastIndexOf("."));
            String str3 = substring2 + ".jpg";
            // sb3 carries the thumbnail list between iterations. The first name starts a new
            // builder, later names are appended to that builder, and sb3 then points to it.
            if (i4 == 0) {
                sb2 = new StringBuilder(substring);
                sb = new StringBuilder(str3);
            } else {
                sb2.append("\t");
                sb2.append(substring);
                sb = sb3;
                sb.append("\t");
                sb.append(str3);
            }
            sb3 = sb;
            String[] split = substring2.split("_");
            // A name without "_" ends the report before anything is sent.
            if (split.length < 2) {
                return;
            }
            if ("1".equals(split[1])) {
                i2++;
            } else {
                i3++;
            }
        }
        if (task2.getFlags() == 4113) {
            ServerApi.getInstance(getApplicationContext(), new ApiCallback() {
                @Override
                public void onMessage(String str, String str2) {
                    if (TextUtils.isEmpty(str2)) {
                        return;
                    }
                    String[] split = str2.split("\t\t\t", -1);
                    // A flags-4113 reply needs 4 fields: title comes from field 2 and summary from
                    // field 3, and the sort index is left as it was.
                    if (split.length < 4) {
                        return;
                    }
                    httpTaskRunning = false;
                    task2.setTitle(split[2]);
                    task2.setSummaryText(split[3]);
                    task2.setAttempts(3);
                    MovieShareDb.getInstance(getApplicationContext()).updateMovieStatus(task2);
                    if (MovieShareApplication.getInstance().getUploadingActivity() != null) {
                        MovieShareApplication.getInstance().getUploadingActivity().notifyTaskChanged(task2);
                    }
                    FileManager.getInstance(getApplicationContext()).executeAsync(new VideoUploadFinishTask(task2), new String[]{null, null});
                }

                @Override
                public void onProgress(int i) {
                }

                @Override
                public void onError(String str, String str2) {
                    submitUploadBatch(task2);
                }
            }).requestS3UploadEnd(task2.getOriginalTitle(), sb2.toString(), sb3.toString(), i2, i3);
            return;
        }
        ServerApi.getInstance(getApplicationContext(), new ApiCallback() {
            @Override
            public void onMessage(String str, String str2) {
                String[] split = str2.split("\t\t\t", -1);
                // Other replies need 5 fields: rating comes from field 3, and the cache value from
                // field 4, parsed and stored back as a string.
                if (split.length < 5) {
                    return;
                }
                httpTaskRunning = false;
                task2.setShortCacheTtl(String.valueOf(Integer.parseInt(split[4])));
                task2.setRating(Integer.parseInt(split[3]));
                task2.setAttempts(3);
                MovieShareDb.getInstance(getApplicationContext()).updateMovieStatus(task2);
                if (MovieShareApplication.getInstance().getUploadingActivity() != null) {
                    MovieShareApplication.getInstance().getUploadingActivity().notifyTaskChanged(task2);
                }
                FileManager.getInstance(getApplicationContext()).executeAsync(new PhotoUploadFinishTask(task2), new String[]{null, null});
            }

            @Override
            public void onProgress(int i) {
            }

            @Override
            public void onError(String str, String str2) {
                submitUploadBatch(task2);
            }
        }).endS3Add(task2.getYear(), sb2.toString(), sb3.toString(), i2, i3);
    }

    /**
     * Route-1 loop over file pairs, advanced by completions in uploadVideoToS3. errorCode indexes
     * the pair to send and retries holds the count; when the index reaches the count,
     * submitUploadBatch reports the batch. Each pair sends its thumbnail before its main file.
     * Empty path lists or a missing file mark the task failed (mode 4) and free the upload slot.
     */
    private void uploadNextThumbnailedFile(Movie2 movie2) {
        final Movie2 task2 = movie2;
        final Movie2 findTaskById = findTaskById(task2.getPosterUrl());
        if (findTaskById == null) {
            return;
        }
        if (findTaskById.getMode() != 1) {
            return;
        }
        if (task2.getTags().size() == 0 || task2.getGenres().size() == 0) {
            task2.setMode(4);
            httpTaskRunning = false;
            MovieShareDb.getInstance(getApplicationContext()).updateMovieState(task2);
            return;
        }
        if (task2.getErrorCode() >= task2.getRetries()) {
            submitUploadBatch(task2);
            return;
        }
        if (task2.getErrorCode() < 0) {
            return;
        }
        String str = (String) task2.getTags().get(task2.getErrorCode());
        String substring = str.substring(str.lastIndexOf("/") + 1);
        String substring2 = substring.substring(0, substring.lastIndexOf("."));
        String str2 = (String) task2.getGenres().get(task2.getErrorCode());
        String str3 = str2.substring(0, str2.lastIndexOf("/")) + "/" + substring2 + ".jpg";
        if (new File(str).exists() && new File(str3).exists()) {
            // the S3 transfer client is created per task; without it nothing can be uploaded
            if ((transferUtility = ThumbnailGenerator.createThumbnail(this, task2)) == null) {
                return;
            }
            if (task2.getFlags() == 4113) {
                // Keys start with the server value. With originalTitle "s" and file "a_1.mp4", the
                // thumbnail key is "s_thumb_a_1.jpg" and the main key is "s_a_1.mp4"; other tasks
                // use year in place of originalTitle.
                uploadThumbnailToS3(task2, str3, task2.getOriginalTitle() + "_thumb_" + substring2 + ".jpg", str, task2.getOriginalTitle() + "_" + substring);
                return;
            }
            uploadThumbnailToS3(task2, str3, task2.getYear() + "_thumb_" + substring2 + ".jpg", str, task2.getYear() + "_" + substring);
            return;
        }
        task2.setMode(4);
        httpTaskRunning = false;
        MovieShareDb.getInstance(getApplicationContext()).updateMovieState(task2);
    }

    /**
     * Shows the queue length on badge slot 1 of the main activity, or 0 for a null or empty list.
     * There is no null check on getMainActivity, and every refreshTaskQueue pass ends here.
     */
    private void updateUploadBadgeCount() {
        ArrayList<Movie2> arrayList = this.uploadTasks;
        if (arrayList != null && arrayList.size() > 0) {
            MovieShareApplication.getInstance().getMainActivity().updateBadge(1, this.uploadTasks.size());
        } else {
            MovieShareApplication.getInstance().getMainActivity().updateBadge(1, 0);
        }
    }

    /**
     * Sets the mode on the first listed task with this id; an id that is not listed changes
     * nothing.
     */
    private void setTaskState(String str, int i) {
        for (Movie2 task2 : this.uploadTasks) {
            if (task2.getPosterUrl().equals(str)) {
                task2.setMode(i);
                return;
            }
        }
    }

    /**
     * Entry to stage 2. With z false and a non-negative index, the file loop continues at the
     * stored index. Otherwise the server is first asked to start the upload on the route given by
     * para109, the returned values are saved, and dispatchUpload runs. z is true only when
     * uploadNextFile finds a 4113 task without an originalTitle. A para109 value other than 0 or 1
     * starts nothing.
     */
    private void submitUploadTask(final Movie2 task2, final boolean z) {
        if (!z && task2.getErrorCode() >= 0) {
            dispatchUpload(task2);
        } else if (MovieShareApplication.getInstance().getInt("para109", 0) == 0) {
            // Flags stored as the strings "true" or "false" are sent as "1" or "0"; title goes
            // into the extra argument only when z is true.
            if (task2.getFlags() == 4113) {
                ServerApi.getInstance(getApplicationContext(), new ApiCallback() {
                    @Override
                    public void onMessage(String str, String str2) {
                        if (TextUtils.isEmpty(str2)) {
                            return;
                        }
                        String[] split = str2.split("\t\t\t", -1);
                        if (split.length < 4) {
                            return;
                        }
                        // Field 2 becomes originalTitle and field 3 becomes title; later 4113
                        // calls send these two values.
                        task2.setTitle(split[3]);
                        task2.setOriginalTitle(split[2]);
                        // With z true the stored index is kept, so uploadNextFile continues with
                        // the same file; with z false the loop starts again at file 0.
                        if (!z) {
                            task2.setErrorCode(0);
                        }
                        // retries becomes the file count, the limit that both upload loops check.
                        task2.setRetries(task2.getTags().size());
                        MovieShareDb.getInstance(getApplicationContext()).updateMovieSummary(task2);
                        dispatchUpload(task2);
                    }

                    @Override
                    public void onProgress(int i) {
                    }

                    @Override
                    public void onError(String str, String str2) {
                        // An error with an empty first string only shows the second string as a
                        // toast, and the task is left as it was.
                        if (TextUtils.isEmpty(str)) {
                            BitmapUtils.showToast(getApplicationContext(), str2, 0);
                            return;
                        }
                        // Any other error marks the task failed and frees the slot. The second
                        // string is parsed, so it must be numeric.
                        task2.setMode(4);
                        httpTaskRunning = false;
                        MovieShareDb.getInstance(getApplicationContext()).updateMovieState(task2);
                        int parseInt = Integer.parseInt(str2);
                        if (parseInt != 8) {
                            if (parseInt == 104) {
                                // The limit shown is para35 divided by 1024; the default of 307200
                                // gives 300.
                                BitmapUtils.showToast(getApplicationContext(), String.format(getString(R.string.string_message_overflow_image_size), Integer.valueOf(MovieShareApplication.getInstance().getInt("para35", 307200) / 1024)), 0);
                            }
                        } else {
                            BitmapUtils.showToast(getApplicationContext(), getString(R.string.string_message_sharename_already_used), 0);
                        }
                    }
                }).startUpload(task2.getLongCacheTtl(), task2.getShortCacheTtl(), task2.getTitle(), "true".equals(task2.getFilePath()) ? "1" : "0", "true".equals(task2.getStreamUrl()) ? "1" : "0", task2.getStartTime(), "true".equals(task2.getBackdropUrl()) ? "1" : "0", z ? task2.getTitle() : "", task2.getAudioChannels(), task2.getFrameRate(), task2.getSampleRate(), task2.getLanguage(), task2.getPriority(), task2.getSortIndex());
            } else {
                ServerApi.getInstance(getApplicationContext(), new ApiCallback() {
                    @Override
                    public void onMessage(String str, String str2) {
                        if (TextUtils.isEmpty(str2)) {
                            return;
                        }
                        String[] split = str2.split("\t\t\t", -1);
                        if (split.length < 3) {
                            return;
                        }
                        // On route 0 other tasks keep only field 2, as year, and always restart at
                        // file 0 whatever z is.
                        task2.setYear(split[2]);
                        task2.setErrorCode(0);
                        task2.setRetries(task2.getTags().size());
                        MovieShareDb.getInstance(getApplicationContext()).updateMovieSummary(task2);
                        dispatchUpload(task2);
                    }

                    @Override
                    public void onProgress(int i) {
                    }

                    @Override
                    public void onError(String str, String str2) {
                        if (TextUtils.isEmpty(str)) {
                            BitmapUtils.showToast(getApplicationContext(), str2, 0);
                            return;
                        }
                        task2.setMode(4);
                        httpTaskRunning = false;
                        MovieShareDb.getInstance(getApplicationContext()).updateMovieState(task2);
                        int parseInt = Integer.parseInt(str2);
                        if (parseInt != 8) {
                            if (parseInt == 104) {
                                BitmapUtils.showToast(getApplicationContext(), String.format(getString(R.string.string_message_overflow_image_size), Integer.valueOf(MovieShareApplication.getInstance().getInt("para35", 307200) / 1024)), 0);
                            }
                        } else {
                            BitmapUtils.showToast(getApplicationContext(), getString(R.string.string_message_sharename_already_used), 0);
                        }
                    }
                }).startAdd(task2.getOriginalTitle(), task2.getStartTime(), task2.getAudioChannels(), task2.getFrameRate(), task2.getSampleRate(), task2.getLanguage());
            }
        } else if (MovieShareApplication.getInstance().getInt("para109", 0) == 1) {
            if (task2.getFlags() == 4113) {
                ServerApi.getInstance(getApplicationContext(), new ApiCallback() {
                    @Override
                    public void onMessage(String str, String str2) {
                        if (TextUtils.isEmpty(str2)) {
                            return;
                        }
                        String[] split = str2.split("\t\t\t", -1);
                        // Route 1 needs 10 fields. Fields 4 to 9 are stored both in the settings
                        // para110 to para115 and on the task. Field 8 goes to subtitleLang, which
                        // names the S3 bucket for the uploads.
                        if (split.length < 10) {
                            return;
                        }
                        task2.setTitle(split[3]);
                        task2.setOriginalTitle(split[2]);
                        MovieShareApplication.getInstance().putString("para110", split[4]);
                        task2.setCodec(split[4]);
                        MovieShareApplication.getInstance().putString("para111", split[5]);
                        task2.setContainer(split[5]);
                        MovieShareApplication.getInstance().putString("para112", split[6]);
                        task2.setVideoUrl(split[6]);
                        MovieShareApplication.getInstance().putString("para113", split[7]);
                        task2.setAudioUrl(split[7]);
                        MovieShareApplication.getInstance().putString("para114", split[8]);
                        task2.setSubtitleLang(split[8]);
                        MovieShareApplication.getInstance().putString("para115", split[9]);
                        task2.setThumbnailUrl(split[9]);
                        task2.setErrorCode(0);
                        task2.setRetries(task2.getTags().size());
                        MovieShareDb.getInstance(getApplicationContext()).updateMovieInfo(task2);
                        dispatchUpload(task2);
                    }

                    @Override
                    public void onProgress(int i) {
                    }

                    @Override
                    public void onError(String str, String str2) {
                        if (TextUtils.isEmpty(str)) {
                            BitmapUtils.showToast(getApplicationContext(), str2, 0);
                            return;
                        }
                        task2.setMode(4);
                        httpTaskRunning = false;
                        MovieShareDb.getInstance(getApplicationContext()).updateMovieState(task2);
                        int parseInt = Integer.parseInt(str2);
                        if (parseInt != 8) {
                            if (parseInt == 104) {
                                BitmapUtils.showToast(getApplicationContext(), String.format(getString(R.string.string_message_overflow_image_size), Integer.valueOf(MovieShareApplication.getInstance().getInt("para35", 307200) / 1024)), 0);
                            }
                        } else {
                            BitmapUtils.showToast(getApplicationContext(), getString(R.string.string_message_sharename_already_used), 0);
                        }
                    }
                }).requestS3UploadStart(task2.getLongCacheTtl(), task2.getShortCacheTtl(), task2.getTitle(), "true".equals(task2.getFilePath()) ? "1" : "0", "true".equals(task2.getStreamUrl()) ? "1" : "0", task2.getStartTime(), "true".equals(task2.getBackdropUrl()) ? "1" : "0", task2.getAudioChannels(), task2.getFrameRate(), task2.getSampleRate(), task2.getLanguage());
            } else {
                ServerApi.getInstance(getApplicationContext(), new ApiCallback() {
                    @Override
                    public void onMessage(String str, String str2) {
                        if (TextUtils.isEmpty(str2)) {
                            return;
                        }
                        String[] split = str2.split("\t\t\t", -1);
                        // Same as the 4113 case, shifted by one field: year is field 2, fields 3
                        // to 8 fill para110 to para115, and field 7 names the bucket.
                        if (split.length < 9) {
                            return;
                        }
                        task2.setYear(split[2]);
                        MovieShareApplication.getInstance().putString("para110", split[3]);
                        task2.setCodec(split[3]);
                        MovieShareApplication.getInstance().putString("para111", split[4]);
                        task2.setContainer(split[4]);
                        MovieShareApplication.getInstance().putString("para112", split[5]);
                        task2.setVideoUrl(split[5]);
                        MovieShareApplication.getInstance().putString("para113", split[6]);
                        task2.setAudioUrl(split[6]);
                        MovieShareApplication.getInstance().putString("para114", split[7]);
                        task2.setSubtitleLang(split[7]);
                        MovieShareApplication.getInstance().putString("para115", split[8]);
                        task2.setThumbnailUrl(split[8]);
                        task2.setErrorCode(0);
                        task2.setRetries(task2.getTags().size());
                        MovieShareDb.getInstance(getApplicationContext()).updateMovieInfo(task2);
                        dispatchUpload(task2);
                    }

                    @Override
                    public void onProgress(int i) {
                    }

                    @Override
                    public void onError(String str, String str2) {
                        if (TextUtils.isEmpty(str)) {
                            BitmapUtils.showToast(getApplicationContext(), str2, 0);
                            return;
                        }
                        task2.setMode(4);
                        httpTaskRunning = false;
                        MovieShareDb.getInstance(getApplicationContext()).updateMovieState(task2);
                        int parseInt = Integer.parseInt(str2);
                        if (parseInt != 8) {
                            if (parseInt == 104) {
                                BitmapUtils.showToast(getApplicationContext(), String.format(getString(R.string.string_message_overflow_image_size), Integer.valueOf(MovieShareApplication.getInstance().getInt("para35", 307200) / 1024)), 0);
                            }
                        } else {
                            BitmapUtils.showToast(getApplicationContext(), getString(R.string.string_message_sharename_already_used), 0);
                        }
                    }
                }).requestS3AddStart(task2.getOriginalTitle(), task2.getStartTime(), task2.getAudioChannels(), task2.getFrameRate(), task2.getSampleRate(), task2.getLanguage());
            }
        }
    }

    /**
     * Starts the file loop for the route named by para109: 0 runs uploadNextFile and 1 runs
     * uploadNextThumbnailedFile. Any other value starts nothing.
     */
    private void dispatchUpload(Movie2 movie2) {
        if (MovieShareApplication.getInstance().getInt("para109", 0) == 0) {
            uploadNextFile(movie2);
        } else if (MovieShareApplication.getInstance().getInt("para109", 0) == 1) {
            uploadNextThumbnailedFile(movie2);
        }
    }

    /**
     * Inserts one Category record for each main file in a folder. When str is empty the sources
     * are the app po and th folders of task id str5; otherwise they are the root sub folders named
     * str. Records point into the root sub folders named str2, which defaults to str. Nothing is
     * written when str3 is empty or a source folder is missing or empty.
     */
    protected void registerUploadedFiles(String str, String str2, String str3, String str4, String str5, int i) {
        File file;
        File file2;
        if (TextUtils.isEmpty(str3)) {
            return;
        }
        if (TextUtils.isEmpty(str)) {
            file = FileManager.getInstance(getApplicationContext()).getAppPoDir(str5);
            if (file == null || !file.exists()) {
                return;
            }
            file2 = FileManager.getInstance(getApplicationContext()).getAppThDir(str5);
        } else {
            file = FileManager.getInstance(getApplicationContext()).getRootSubPoDir(str);
            if (file == null || !file.exists()) {
                return;
            }
            file2 = FileManager.getInstance(getApplicationContext()).getRootSubThDir(str);
        }
        if (file2 == null || !file2.exists()) {
            return;
        }
        if (TextUtils.isEmpty(str2)) {
            str2 = str;
        }
        File[] listFiles = file.listFiles();
        if (listFiles == null || listFiles.length <= 0) {
            return;
        }
        Arrays.sort(listFiles, (f1, f2) -> compareMainFileNames(f1, f2));
        File[] listFiles2 = file2.listFiles();
        if (listFiles2 == null || listFiles2.length <= 0) {
            return;
        }
        Arrays.sort(listFiles2, (f1, f2) -> compareThumbFileNames(f1, f2));
        File file3 = FileManager.getInstance(getApplicationContext()).getRootSubPoDir(str2);
        File file4 = FileManager.getInstance(getApplicationContext()).getRootSubThDir(str2);
        ArrayList<Category> arrayList = new ArrayList<>();
        for (File file5 : listFiles) {
            if (file5.isFile()) {
                String name = file5.getName();
                String substring = name.substring(0, name.lastIndexOf("."));
                // Example: "img_1.mp4" gives base "img_1", thumbnail "img_1.jpg" and order 1. The
                // summary path is in the target po folder and the group path in the target th
                // folder.
                String str6 = substring + ".jpg";
                Category category = new Category();
                category.setIcon(str3);
                category.setColor(str4);
                category.setCount(1);
                category.setSummary(new File(file3, file5.getName()).getAbsolutePath());
                category.setGroup(new File(file4, str6).getAbsolutePath());
                // A name without "_" throws ArrayIndexOutOfBoundsException here, because the split
                // gives only one part.
                if ("1".equals(substring.split("_")[1])) {
                    category.setOrder(1);
                } else {
                    category.setOrder(0);
                }
                category.setRank(i);
                arrayList.add(category);
            }
        }
        // All records are inserted in one call after the loop.
        MovieShareDb.getInstance(getApplicationContext()).insertRecords(arrayList);
    }

    /**
     * Finishes a non-4113 task in the background and returns a path that the finish task stores as
     * the task's only tag. It returns "" for a null task or a failed copy into a new folder, and
     * null when the app folders are missing, cannot be listed, or differ in file count. Files join
     * an existing folder unless chapterIndex is 1 and no folder record matches originalTitle; in
     * that case a new folder is created.
     */
    protected String prepareVideoUpload(Movie2 movie2) {
        if (movie2 == null) {
            return "";
        }
        File appPoDir = FileManager.getInstance(getApplicationContext()).getAppPoDir(movie2.getPosterUrl());
        if (appPoDir != null && appPoDir.exists()) {
            File appThDir = FileManager.getInstance(getApplicationContext()).getAppThDir(movie2.getPosterUrl());
            if (appThDir != null && appThDir.exists()) {
                File[] listFiles = appThDir.listFiles();
                File[] listFiles2 = appPoDir.listFiles();
                if (listFiles != null && listFiles2 != null) {
                    if (listFiles.length != listFiles2.length) {
                        return null;
                    }
                    MediaFile folderByPath = MovieShareDb.getInstance(getApplicationContext()).getFolderByPath(movie2.getOriginalTitle());
                    int length = listFiles.length;
                    int i = 0;
                    for (File file : listFiles) {
                        if (file.isFile()) {
                            String name = file.getName();
                            // i counts thumbnails whose part after the first "_" is "1"; length -
                            // i counts the rest.
                            if ("1".equals(name.substring(0, name.lastIndexOf(".")).split("_")[1])) {
                                i++;
                            }
                        }
                    }
                    if (movie2.getChapterIndex() != 1 || folderByPath != null) {
                        String artist;
                        String folderPath;
                        // With chapterIndex 1 both paths come from the stored folder. Any other
                        // value uses cookie as the base folder and referer as the returned path.
                        if (movie2.getChapterIndex() == 1) {
                            artist = folderByPath.getArtist();
                            folderPath = folderByPath.getFolderPath();
                        } else {
                            artist = movie2.getCookie();
                            folderPath = movie2.getReferer();
                        }
                        int otherCount = length - i;
                        // The counts are added to the folder's stored ones. Example: a folder with
                        // skip 2 and track 5 that receives 4 files, 1 of them a "1" file, is saved
                        // with skip 3 and track 8.
                        int skipCount = (folderByPath != null ? folderByPath.getSkipCount() : 0) + i;
                        int trackNumber = (folderByPath != null ? folderByPath.getTrackNumber() : 0) + otherCount;
                        String container = folderByPath != null ? folderByPath.getContainer() : null;
                        // Values are chained with "::". For example, stored container "abc" plus
                        // year "xyz" gives "abc::xyz".
                        String str = TextUtils.isEmpty(container) ? movie2.getYear() : (container + "::") + movie2.getYear();
                        try {
                            // Records are inserted before the copy and name the destination paths;
                            // the target folder name is the last segment of artist.
                            registerUploadedFiles("", artist.substring(artist.lastIndexOf("/") + 1), movie2.getOriginalTitle(), movie2.getYear(), movie2.getPosterUrl(), movie2.getSortIndex());
                            File file2 = new File(artist, "th");
                            if (!file2.exists()) {
                                file2.mkdir();
                            }
                            // The th and po subfolders under artist are created if missing and
                            // filled from the app folders. The app folder is deleted only after
                            // both copies. An exception is printed, and the folder totals below
                            // are still updated.
                            FileManager.getInstance(getApplicationContext()).copyDirectory(FileManager.getInstance(getApplicationContext()).getAppThDir(movie2.getPosterUrl()), file2);
                            File file3 = new File(artist, "po");
                            if (!file3.exists()) {
                                file3.mkdir();
                            }
                            FileManager.getInstance(getApplicationContext()).copyDirectory(FileManager.getInstance(getApplicationContext()).getAppPoDir(movie2.getPosterUrl()), file3);
                            FileManager.getInstance(getApplicationContext()).deleteRecursively(FileManager.getInstance(getApplicationContext()).getAppSubDir(movie2.getPosterUrl()));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // The duration grows by startTime, which onTaskCompleted sets to the total
                        // size of the main files.
                        MovieShareDb.getInstance(getApplicationContext()).updateFolderInfo(movie2.getOriginalTitle(), trackNumber, skipCount, str, (folderByPath != null ? folderByPath.getDuration() : 0) + movie2.getStartTime());
                        return folderPath;
                    }
                    String title = movie2.getTitle();
                    String originalTitle = movie2.getOriginalTitle();
                    // The new folder name is 16 random characters followed by "_u".
                    String str2 = TimeFormatter.randomString(16) + "_u";
                    try {
                        FileManager.getInstance(getApplicationContext()).copyDirectory(FileManager.getInstance(getApplicationContext()).getAppThDir(movie2.getPosterUrl()), FileManager.getInstance(getApplicationContext()).getRootSubThDir(str2));
                        FileManager.getInstance(getApplicationContext()).copyDirectory(FileManager.getInstance(getApplicationContext()).getAppPoDir(movie2.getPosterUrl()), FileManager.getInstance(getApplicationContext()).getRootSubPoDir(str2));
                        String absolutePath = FileManager.getInstance(getApplicationContext()).getRootSubDir(str2).getAbsolutePath();
                        String absolutePath2 = FileManager.getInstance(getApplicationContext()).getRootSubThDir(str2).getAbsolutePath();
                        // Recounts the "1" files in the same way as above: length3 - i3 becomes
                        // the track count and i3 the skip count.
                        int length3 = listFiles.length;
                        int length4 = listFiles.length;
                        int i3 = 0;
                        for (int i2 = 0; i2 < length4; i2++) {
                            File file4 = listFiles[i2];
                            if (file4.isFile()) {
                                String name2 = file4.getName();
                                if ("1".equals(name2.substring(0, name2.lastIndexOf(".")).split("_")[1])) {
                                    i3++;
                                }
                            }
                        }
                        MediaFile mediaFile = new MediaFile();
                        mediaFile.setType(0);
                        mediaFile.setName(movie2.getOriginalTitle());
                        mediaFile.setContainer(movie2.getYear());
                        mediaFile.setAlbum(title);
                        mediaFile.setGenre(TimeFormatter.getCurrentTime());
                        mediaFile.setArtist(absolutePath);
                        mediaFile.setFolderPath(absolutePath2);
                        mediaFile.setTrackNumber(length3 - i3);
                        mediaFile.setSkipCount(i3);
                        mediaFile.setDiscNumber(movie2.getSourceType());
                        mediaFile.setBitrate(movie2.getViewMode());
                        // Both cache values must be numeric strings; parseLong throws otherwise
                        // and the catch returns "". A long value of 0 or less is stored as 1.
                        mediaFile.setModifiedTime(Long.parseLong(movie2.getShortCacheTtl()));
                        if (Long.parseLong(movie2.getLongCacheTtl()) <= 0) {
                            mediaFile.setAccessedTime(1L);
                        } else {
                            mediaFile.setAccessedTime(Long.parseLong(movie2.getLongCacheTtl()));
                        }
                        mediaFile.setFileSize(0);
                        mediaFile.setWidth(0);
                        mediaFile.setHeight(0);
                        mediaFile.setLengthSeconds(0);
                        mediaFile.setPlayCount(1);
                        mediaFile.setScore(0);
                        mediaFile.setPosition(0);
                        mediaFile.setFilePath(movie2.getSubtitleUrl());
                        mediaFile.setCoverPath(movie2.getSummaryText());
                        mediaFile.setDuration(movie2.getStartTime());
                        mediaFile.setStartOffset(movie2.getSortIndex());
                        MovieShareDb.getInstance(getApplicationContext()).insertMovie(mediaFile);
                        // Registration comes after the insert and uses the new folder as its
                        // source, because str2 is not empty here.
                        registerUploadedFiles(str2, "", originalTitle, movie2.getYear(), movie2.getPosterUrl(), movie2.getSortIndex());
                        // Returns the thumbnail folder, not its parent.
                        return absolutePath2;
                    } catch (Exception e2) {
                        e2.printStackTrace();
                        return "";
                    }
                }
            }
        }
        return null;
    }

    /**
     * Finishes a 4113 task: moves its upload folder into a new root sub folder named with 16
     * random characters plus "_u", rewrites the thumbnail paths in genres, inserts a MediaFile and
     * registers the files. Returns the new thumbnail folder path, or "" when any step throws.
     */
    protected String prepareUploadSession(Movie2 movie2) {
        int i;
        String title = movie2.getTitle();
        String originalTitle = movie2.getOriginalTitle();
        String subtitleUrl = movie2.getSubtitleUrl();
        String str = TimeFormatter.randomString(16) + "_u";
        try {
            int size = movie2.getTags().size();
            Iterator it = movie2.getTags().iterator();
            int i2 = 0;
            while (true) {
                // i is set to 1 on every pass, so it equals 1 after the loop; it is reused below
                // as the backdrop flag.
                i = 1;
                if (!it.hasNext()) {
                    break;
                }
                String str2 = (String) it.next();
                // Counts tags whose part after the first "_" is "1". For example,
                // "/u/clip_1_p.mp4" splits into clip, 1 and p.mp4, so it counts.
                if ("1".equals(str2.substring(str2.lastIndexOf("/") + 1).split("_")[1])) {
                    i2++;
                }
            }
            File uploadSubDir = FileManager.getInstance(getApplicationContext()).getUploadSubDir(movie2.getPosterUrl());
            // The move comes before the delete; if the move throws, the catch skips the delete and
            // the folder stays.
            FileManager.getInstance(getApplicationContext()).moveFilesToDir(str, uploadSubDir.getAbsolutePath());
            FileManager.getInstance(getApplicationContext()).deleteRecursively(uploadSubDir);
            String absolutePath = FileManager.getInstance(getApplicationContext()).getRootSubDir(str).getAbsolutePath();
            String absolutePath2 = FileManager.getInstance(getApplicationContext()).getRootSubThDir(str).getAbsolutePath();
            for (int i3 = 0; i3 < movie2.getGenres().size(); i3++) {
                ArrayList genres = movie2.getGenres();
                String str3 = (String) movie2.getGenres().get(i3);
                // Example: with upload folder "/u/t1" and new folder "/r/n_u", the path
                // "/u/t1/th/a.jpg" becomes "/r/n_u/th/a.jpg".
                genres.set(i3, str3.replace(uploadSubDir.getAbsolutePath(), FileManager.getInstance(getApplicationContext()).getRootSubDir(str).getAbsolutePath()));
            }
            // The cover path is the new thumbnail folder plus the cover name that onTaskCompleted
            // stored in subtitleUrl.
            String str4 = absolutePath2 + "/" + subtitleUrl;
            String shortCacheTtl = movie2.getShortCacheTtl();
            String longCacheTtl = movie2.getLongCacheTtl();
            String filePath = movie2.getFilePath();
            String summaryText = movie2.getSummaryText();
            String backdropUrl = movie2.getBackdropUrl();
            String currentTime = TimeFormatter.getCurrentTime();
            int i4 = size - i2;
            // Both cache values go through Integer.parseInt, so a value outside int range throws
            // and the method returns "".
            long parseInt = (long) Integer.parseInt(shortCacheTtl);
            long parseInt2 = Integer.parseInt(longCacheTtl) <= 0 ? 1L : (long) Integer.parseInt(longCacheTtl);
            int i5 = filePath.equals("true") ? 1 : 0;
            if (!backdropUrl.equals("true")) {
                i = 0;
            }
            MediaFile mediaFile = new MediaFile(0, originalTitle, title, currentTime, absolutePath, absolutePath2, i4, 0, 0, parseInt, parseInt2, i5, 0, 0, 1, 1, 0, 0, 0, i2, str4, summaryText, 0, 0, 0, 0, 0, i, 0, "", movie2.getStartTime(), movie2.getSortIndex(), 0);
            MovieShareDb.getInstance(getApplicationContext()).insertMovie(mediaFile);
            // Registers with an empty color, using the new folder as the source.
            registerUploadedFiles(str, "", originalTitle, "", movie2.getPosterUrl(), movie2.getSortIndex());
            return absolutePath2;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Returns 0 for a null list as well as for an empty one.
     */
    public int getUploadCount() {
        ArrayList<Movie2> arrayList = this.uploadTasks;
        if (arrayList != null && arrayList.size() > 0) {
            return this.uploadTasks.size();
        }
        return 0;
    }

    /**
     * Linear search on posterUrl that returns the first match or null; uploadTasks must already
     * exist.
     */
    public Movie2 findTaskById(String str) {
        for (Movie2 task2 : this.uploadTasks) {
            if (task2.getPosterUrl().equals(str)) {
                return task2;
            }
        }
        return null;
    }

    /**
     * Returns the live list itself, so callers see later changes to the queue.
     */
    public ArrayList<Movie2> getUploadTasks() {
        return this.uploadTasks;
    }

    /**
     * Must run once before any other work. The list starts empty and is replaced by the saved
     * tasks when the database returns a list. A kept thumbnailTask that is not running, or was
     * cancelled, is dropped.
     */
    public void initializeService() {
        this.uploadTasks = new ArrayList<>();
        registerUploadReceiver();
        createHttpClient();
        if (this.thumbnailTask != null && (this.thumbnailTask.getStatus() != AsyncTask.Status.RUNNING || this.thumbnailTask.isCancelled())) {
            this.thumbnailTask = null;
        }
        // The listener is set before loadSavedTasks, so a load started from the saved queue
        // reports to this instance.
        LoadingPhotosIntentService.setListener(this);
        loadSavedTasks();
    }

    /**
     * Starts stage 1 for a task whose loading has finished. Any earlier scan is cancelled,
     * attempts becomes 1, width and height are reset, and ScanTask collects the file paths. For an
     * unknown id the new ScanTask is never executed.
     */
    protected void startTaskScan(String str) {
        AsyncTask asyncTask = this.scanTask;
        if (asyncTask != null) {
            asyncTask.cancel(true);
        }
        this.scanTask = new ScanTask(str);
        Movie2 findTaskById = findTaskById(str);
        if (findTaskById == null) {
            return;
        }
        findTaskById.setAttempts(1);
        findTaskById.setWidth(0);
        findTaskById.setHeight(0);
        if (MovieShareApplication.getInstance().getUploadingActivity() != null) {
            MovieShareApplication.getInstance().getUploadingActivity().notifyTaskChanged(findTaskById);
        }
        FileManager.getInstance(getApplicationContext()).executeAsync(this.scanTask, new String[]{null, null});
    }

    /**
     * Toggle for a list row: mode 1 or 3 is stopped, mode 2 is queued again, and any other mode
     * does nothing. index must be inside the list.
     */
    public void toggleTaskAt(int index) {
        Movie2 task2 = (Movie2) uploadTasks.get(index);
        if (task2 == null) {
            return;
        }
        if (task2.getMode() == 1) {
            cancelTask(task2);
        } else if (task2.getMode() == 3) {
            cancelTask(task2);
        } else if (task2.getMode() == 2) {
            markTaskWaiting(task2);
        }
    }

    /**
     * Stops a task and leaves it in mode 2. When the task is running (mode 1), the work of its
     * stage is stopped and that stage's slot freed: 0 stops the scan and the loading service, 1
     * the thumbnail job, and 2 the HTTP requests and the S3 transfer. Stage 3 work is not stopped.
     * refreshTaskQueue then lets a waiting task take the freed slot.
     */
    public void cancelTask(Movie2 task2) {
        if (task2 == null) {
            return;
        }
        if (task2.getMode() == 1) {
            int attempts = task2.getAttempts();
            if (attempts == 0) {
                AsyncTask asyncTask = this.scanTask;
                if (asyncTask != null) {
                    asyncTask.cancel(true);
                }
                this.loadingPhotos = false;
                // The stop request names the same loading action, chosen by flags, that
                // refreshTaskQueue used to start the load.
                LoadingPhotosIntentService.stopLoading(getApplicationContext(), task2.getFlags() == 4113 ? "intent.value.fileloading.upload" : "intent.value.fileloading.add", task2.getPosterUrl());
            } else if (attempts == 1) {
                ThumbnailTask thumbnailTask2 = this.thumbnailTask;
                if (thumbnailTask2 != null) {
                    thumbnailTask2.cancel();
                }
                this.mediaTaskRunning = false;
            } else if (attempts == 2) {
                AsyncHttpClient asyncHttpClient = this.httpClient;
                if (asyncHttpClient != null) {
                    asyncHttpClient.cancelAllRequests(true);
                }
                if (task2.getTransfer() != null) {
                    transferUtility.cancel(task2.getTransfer().getId());
                }
                this.httpTaskRunning = false;
            }
        }
        // Every path, running or not, ends with mode 2 saved.
        task2.setMode(2);
        MovieShareDb.getInstance(getApplicationContext()).updateMovieState(task2);
        refreshTaskQueue();
        if (MovieShareApplication.getInstance().getUploadingActivity() != null) {
            MovieShareApplication.getInstance().getUploadingActivity().notifyTaskChanged(task2);
        }
    }

    /**
     * Deletes a task for good. Its saved row goes first, then CancelTask stops its work, tells the
     * server and deletes its local files, while the task leaves the list at once. An empty id does
     * nothing; an id that is not listed only deletes the row.
     */
    public void removeTask(String str) {
        if (TextUtils.isEmpty(str)) {
            return;
        }
        MovieShareDb.getInstance(getApplicationContext()).deleteMovieDetails(str);
        Iterator it = uploadTasks.iterator();
        while (true) {
            if (!it.hasNext()) {
                break;
            }
            Movie2 task2 = (Movie2) it.next();
            if (task2.getPosterUrl().equals(str)) {
                // CancelTask receives the task object before it leaves the list, so the background
                // job still reads the task's stage and mode.
                FileManager.getInstance(getApplicationContext()).executeAsync(new CancelTask(task2, true), new Void[]{null, null});
                // Breaking right after the remove means the iterator is not used again on the
                // changed list.
                uploadTasks.remove(task2);
                break;
            }
        }
    }

    /**
     * Queues a stopped task again as mode 3; it resumes at the stage stored in attempts.
     */
    protected void markTaskWaiting(Movie2 task2) {
        task2.setMode(3);
        MovieShareDb.getInstance(getApplicationContext()).updateMovieState(task2);
        refreshTaskQueue();
        if (MovieShareApplication.getInstance().getUploadingActivity() != null) {
            MovieShareApplication.getInstance().getUploadingActivity().notifyTaskChanged(task2);
        }
    }

    @Override
    public void onDestroy() {
        // Any exception from unregistering is dropped, so super.onDestroy still runs.
        try {
            if (statusReceiver != null) {
                unregisterReceiver(statusReceiver);
            }
        } catch (Exception e) {
        }
        super.onDestroy();
    }

    /**
     * Binding within the process only: clients call getService to reach the instance directly.
     */
    public class LocalBinder extends Binder {
        public UploadTaskService getService() {
            return UploadTaskService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return this.mBinder;
    }

    /**
     * One client serves every route-0 file request, so cancelTask and CancelTask can cancel them
     * together.
     */
    protected void createHttpClient() {
        this.httpClient = new AsyncHttpClient();
    }

    /**
     * A null task is ignored. The task starts only if its mode is 3 when refreshTaskQueue runs;
     * the screen reloads its list in either case.
     */
    protected void addTask(Movie2 movie2) {
        if (movie2 == null) {
            return;
        }
        this.uploadTasks.add(movie2);
        refreshTaskQueue();
        if (MovieShareApplication.getInstance().getUploadingActivity() != null) {
            MovieShareApplication.getInstance().getUploadingActivity().refreshList();
        }
    }

    /**
     * Expects at least 4 single-tab fields: field 0 is the folder name and field 3 an integer
     * saved as its part count. Flags-4113 tasks send a plain "sent" refresh; other tasks name the
     * folder and pass the count as its version.
     */
    protected void broadcastHistoryRefresh(int fileType, String response) {
        String[] parts = response.split("\t", -1);
        String folderName = parts[0];
        String countString = parts[3];
        MovieShareDb.getInstance(getApplicationContext()).updateMoviePartCount(folderName, Integer.parseInt(countString));
        if (fileType == 4113) {
            Intent intent1 = new Intent();
            intent1.setAction("quadedex.apps.movieshareplus.history.refresh");
            intent1.putExtra("refresh_history", "sent");
            sendBroadcast(intent1);
            return;
        }
        Intent intent2 = new Intent();
        intent2.setAction("quadedex.apps.movieshareplus.history.refresh");
        intent2.putExtra("update_history", folderName);
        intent2.putExtra("update_history_version", countString);
        sendBroadcast(intent2);
    }

    /**
     * Replaces the task's path lists with the ones the thumbnail stage produced and saves them.
     */
    @Override
    public void onFilesUpdated(String taskId, ArrayList<String> paths, ArrayList<String> thumbs) {
        Movie2 movie2 = findTaskById(taskId);
        if (movie2 == null) {
            return;
        }
        movie2.setTags(paths);
        movie2.setGenres(thumbs);
        MovieShareDb.getInstance(getApplicationContext()).updateMovieLists(movie2);
    }

    /**
     * Marks the task failed (mode 4) and frees the thumbnail slot.
     */
    @Override
    public void onTaskFailed(String taskId) {
        Movie2 movie2 = findTaskById(taskId);
        if (movie2 == null) {
            return;
        }
        setTaskState(taskId, 4);
        mediaTaskRunning = false;
        if (MovieShareApplication.getInstance().getUploadingActivity() != null) {
            MovieShareApplication.getInstance().getUploadingActivity().notifyTaskChanged(movie2);
        }
    }

    /**
     * The thumbnail stage is done: the task moves to attempts 2 and mode 3 with progress 0, so the
     * refreshTaskQueue call at the end starts its upload once the upload slot is free.
     */
    @Override
    public void onTaskCompleted(String taskId) {
        Movie2 movie2 = findTaskById(taskId);
        if (movie2 == null) {
            return;
        }
        movie2.setHeight(movie2.getWidth());
        movie2.setProgress(0);
        movie2.setAttempts(2);
        movie2.setMode(3);
        // the thumbnail whose base name ends with "_p" marks the cover picture
        for (String path : movie2.getGenres()) {
            String fileName = path.substring(path.lastIndexOf("/") + 1);
            String[] parts = fileName.substring(0, fileName.lastIndexOf(".")).split("_");
            if (parts.length < 2 || !"p".equals(parts[parts.length - 1])) {
                continue;
            }
            // The loop does not break, so with several "_p" thumbnails the last one wins. Example:
            // "clip_3_p.jpg" splits into clip, 3 and p, and matches.
            movie2.setSubtitleUrl(fileName);
        }
        long totalSize = 0L;
        for (int i = 0; i < movie2.getTags().size(); i++) {
            String path = (String) movie2.getTags().get(i);
            File file = new File(path);
            if (file.isFile() && file.exists()) {
                totalSize += file.length();
            }
        }
        // startTime holds the total bytes of the main files; uploadVideoToS3 divides by it, and
        // the prepare methods add it to the duration.
        movie2.setStartTime(totalSize);
        if (MovieShareApplication.getInstance().getUploadingActivity() != null) {
            MovieShareApplication.getInstance().getUploadingActivity().notifyTaskChanged(movie2);
        }
        mediaTaskRunning = false;
        MovieShareDb.getInstance(getApplicationContext()).updateMovieProgress(movie2);
        refreshTaskQueue();
    }

    @Override
    public void onFinished(int status, String data) {
        // data carries the task id, and the scan starts whatever status reports.
        startTaskScan(data);
    }

    @Override
    public void onStarted(int type, String data) {
    }

    /**
     * Loading progress. Type 0 reports apply only to 4113 tasks and set videoLoaded; other types
     * apply only to other tasks. width receives current and height total + 1; for example, current
     * 3 and total 9 give 3 and 10.
     */
    @Override
    public void onProgress(int type, int current, int total, String taskId) {
        if (type == 0) {
            Movie2 movie2 = findTaskById(taskId);
            if (movie2 == null) {
                return;
            }
            if (movie2.getFlags() == 4113) {
                videoLoaded = true;
                movie2.setWidth(current);
                movie2.setHeight(total + 1);
                if (MovieShareApplication.getInstance().getUploadingActivity() != null) {
                    MovieShareApplication.getInstance().getUploadingActivity().notifyTaskChanged(movie2);
                }
            }
        } else {
            Movie2 movie2 = findTaskById(taskId);
            if (movie2 == null) {
                return;
            }
            if (movie2.getFlags() != 4113) {
                movie2.setWidth(current);
                movie2.setHeight(total + 1);
                if (MovieShareApplication.getInstance().getUploadingActivity() != null) {
                    MovieShareApplication.getInstance().getUploadingActivity().notifyTaskChanged(movie2);
                }
            }
        }
    }

    /**
     * Thumbnail progress: f = (current − 1) × 100 / total + stage / total, clamped to the range 0
     * to 100. Example: current 3, total 4 and stage 50 give 50 + 12.5 = 62.5, stored as 62. An
     * unchanged whole percent is neither saved nor sent to the screen, unless the stored value is
     * already 100.
     */
    @Override
    public void onProgressUpdated(String taskId, int current, int total, int stage) {
        int i = current - 1;
        double d = total;
        float f = (float) (i * 100.0 / d) + (float) (stage * 1.0f / d);
        if (f > 100.0f) {
            f = 100.0f;
        }
        if (f < 0.0f) {
            f = 0.0f;
        }
        Movie2 movie2 = findTaskById(taskId);
        if (movie2 == null) {
            return;
        }
        movie2.setWidth(total);
        movie2.setHeight(i);
        float min = Math.min(f, 100.0f);
        if (movie2.getProgress() != 100 && (int) min == movie2.getProgress()) {
            return;
        }
        movie2.setProgress((int) min);
        MovieShareDb.getInstance(getApplicationContext()).updateMovieProgress(movie2);
        if (MovieShareApplication.getInstance().getUploadingActivity() != null) {
            MovieShareApplication.getInstance().getUploadingActivity().notifyTaskChanged(movie2);
        }
    }

    /**
     * Restores the queue from the database. Tasks saved as running (1) or waiting (3) are set to
     * waiting; all others become 2. A null result keeps the empty list from initializeService.
     */
    protected void loadSavedTasks() {
        ArrayList<Movie2> savedTasks = MovieShareDb.getInstance(getApplicationContext()).getMovieDetails();
        if (savedTasks == null) {
            return;
        }
        this.uploadTasks = savedTasks;
        for (int i = 0; i < this.uploadTasks.size(); i++) {
            Movie2 task2 = (Movie2) this.uploadTasks.get(i);
            if (task2.getMode() != 1 && task2.getMode() != 3) {
                task2.setMode(2);
            } else {
                task2.setMode(3);
            }
        }
        // The queue is only advanced here while a link's password waits to be used. Otherwise the
        // tasks stay queued until a device-register broadcast calls refreshTaskQueue.
        if (!TextUtils.isEmpty(MovieShareApplication.getInstance().getLinkPassword())) {
            refreshTaskQueue();
        }
        // The badge refresh is broadcast even when the queue is not advanced.
        Intent intent2 = new Intent();
        intent2.setAction("quadedex.apps.movieshareplus.refresh.upload.badge");
        sendBroadcast(intent2);
    }

    /**
     * Scheduler pass over the tasks in list order, starting the stage in attempts for each mode-3
     * task. Stages 0, 1 and 2 each have one slot flag, so the first waiting task of a stage takes
     * a free slot and later ones wait for a later pass. Tasks in different stages can run at the
     * same time. Started tasks are set to mode 1, so later passes skip them.
     */
    protected void refreshTaskQueue() {
        for (int i = 0; i < this.uploadTasks.size(); i++) {
            Movie2 task2 = (Movie2) this.uploadTasks.get(i);
            if (task2.getMode() == 3) {
                int attempts = task2.getAttempts();
                if (attempts != 0) {
                    if (attempts != 1) {
                        if (attempts != 2) {
                            // The finishing stage has no running flag, so the task is marked
                            // running to start its finish task only once.
                            if (attempts == 3) {
                                setTaskState(task2.getPosterUrl(), 1);
                                if (task2.getFlags() == 4113) {
                                    FileManager.getInstance(getApplicationContext()).executeAsync(new VideoUploadFinishTask(task2), new String[]{null, null});
                                } else {
                                    FileManager.getInstance(getApplicationContext()).executeAsync(new PhotoUploadFinishTask(task2), new String[]{null, null});
                                }
                            }
                        } else if (!this.httpTaskRunning) {
                            // The slot is taken before submitUploadTask, so a second waiting
                            // stage-2 task in the same pass is skipped.
                            this.httpTaskRunning = true;
                            setTaskState(task2.getPosterUrl(), 1);
                            submitUploadTask(task2, false);
                        }
                    } else {
                        // The task row is written once, before thumbnail work starts. The route
                        // value records which upload route (para109) was active when it was
                        // queued.
                        if (!isMovieStored(task2)) {
                            task2.setRoute(MovieShareApplication.getInstance().getInt("para109", 0) == 1 ? 1 : 0);
                            MovieShareDb.getInstance(getApplicationContext()).saveMovieData(task2);
                        }
                        if (!this.mediaTaskRunning) {
                            this.mediaTaskRunning = true;
                            // The job is kept in thumbnailTask so that cancelTask and CancelTask
                            // can stop it.
                            this.thumbnailTask = new ThumbnailTask(task2, this);
                            FileManager.getInstance(getApplicationContext()).executeAsync(this.thumbnailTask, new String[][]{null, null});
                            setTaskState(task2.getPosterUrl(), 1);
                        }
                    }
                } else if (!this.loadingPhotos) {
                    // Per-load flags are reset before the load starts, so ScanTask judges only
                    // this load.
                    this.videoLoaded = false;
                    this.cancelRequested = false;
                    this.loadingPhotos = true;
                    task2.setWidth(0);
                    task2.setHeight(0);
                    // The loading service reports back through onProgress and
                    // onFinished. onFinished starts the directory scan.
                    LoadingPhotosIntentService.startLoading(getApplicationContext(), task2.getChapters(), task2.getFlags() == 4113 ? "intent.value.fileloading.upload" : "intent.value.fileloading.add", task2.getPosterUrl());
                    setTaskState(task2.getPosterUrl(), 1);
                }
            }
        }
        // The badge is updated on every pass, even when nothing started.
        updateUploadBadgeCount();
    }

    /**
     * Stage 3 for 4113 tasks. prepareUploadSession runs in the background. The main thread then
     * drops the task from the database and the list, signals history, the screen and the badge,
     * asks the server for the image status, and runs refreshTaskQueue.
     */
    public class VideoUploadFinishTask extends AsyncTask<String, String, String> {
        private final Movie2 task;

        VideoUploadFinishTask(Movie2 movie2) {
            this.task = movie2;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            return prepareUploadSession(this.task);
        }

        @Override
        protected void onPostExecute(String path) {
            // An empty result, from a failed move, leaves the old tags in place.
            if (!TextUtils.isEmpty(path)) {
                ArrayList<String> updated = new ArrayList<>();
                updated.add(path);
                this.task.setTags(updated);
            }
            MovieShareDb.getInstance(getApplicationContext()).deleteMovieDetails(this.task.getPosterUrl());
            Iterator it1 = uploadTasks.iterator();
            while (true) {
                if (!it1.hasNext()) {
                    break;
                }
                Movie2 task2 = (Movie2) it1.next();
                if (task2.getPosterUrl().equals(this.task.getPosterUrl())) {
                    uploadTasks.remove(task2);
                    break;
                }
            }
            Intent intent1 = new Intent();
            intent1.setAction("quadedex.apps.movieshareplus.history.refresh");
            intent1.putExtra("refresh_history", "sent");
            sendBroadcast(intent1);
            if (MovieShareApplication.getInstance().getUploadingActivity() != null) {
                MovieShareApplication.getInstance().getUploadingActivity().finishIfEmpty();
            }
            if (MovieShareApplication.getInstance().getUploadingActivity() != null) {
                MovieShareApplication.getInstance().getUploadingActivity().refreshList();
            }
            Intent intent2 = new Intent();
            intent2.setAction("quadedex.apps.movieshareplus.refresh.upload.badge");
            sendBroadcast(intent2);
            ServerApi.getInstance(getApplicationContext(), new ApiCallback() {
                @Override
                public void onMessage(String str, String str2) {
                    // The reply needs 5 fields separated by three tabs; field 2 is the single-tab
                    // record that broadcastHistoryRefresh parses.
                    String[] split2 = str2.split("\t\t\t", -1);
                    if (split2.length < 5) {
                        return;
                    }
                    broadcastHistoryRefresh(task.getFlags(), split2[2]);
                }

                @Override
                public void onProgress(int i) {
                }

                @Override
                public void onError(String str, String str2) {
                }
            }).getImageStatusAndDowns(this.task.getOriginalTitle());
            // Runs without waiting for the status reply, so freed slots can be used at once.
            refreshTaskQueue();
            super.onPostExecute(path);
        }
    }

    /**
     * Stage 3 for other tasks. It works like VideoUploadFinishTask but runs prepareVideoUpload and
     * also broadcasts a photo-list refresh. A null or empty result leaves the tags unchanged.
     */
    public class PhotoUploadFinishTask extends AsyncTask<String, String, String> {
        private final Movie2 task;

        PhotoUploadFinishTask(Movie2 movie2) {
            this.task = movie2;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            return prepareVideoUpload(this.task);
        }

        @Override
        protected void onPostExecute(String downloadPath) {
            if (!TextUtils.isEmpty(downloadPath)) {
                ArrayList<String> updated = new ArrayList<>();
                updated.add(downloadPath);
                this.task.setTags(updated);
            }
            Iterator it1 = uploadTasks.iterator();
            while (true) {
                if (!it1.hasNext()) {
                    break;
                }
                Movie2 task2 = (Movie2) it1.next();
                if (task2.getPosterUrl().equals(this.task.getPosterUrl())) {
                    uploadTasks.remove(task2);
                    break;
                }
            }
            MovieShareDb.getInstance(getApplicationContext()).deleteMovieDetails(this.task.getPosterUrl());
            Iterator it2 = uploadTasks.iterator();
            while (true) {
                if (!it2.hasNext()) {
                    break;
                }
                Movie2 task2 = (Movie2) it2.next();
                if (task2.getPosterUrl().equals(this.task.getPosterUrl())) {
                    uploadTasks.remove(task2);
                    break;
                }
            }
            Intent intent1 = new Intent();
            intent1.setAction("quadedex.apps.movieshareplus.history.refresh");
            intent1.putExtra("refresh_history", "sent");
            sendBroadcast(intent1);
            if (MovieShareApplication.getInstance().getUploadingActivity() != null) {
                MovieShareApplication.getInstance().getUploadingActivity().finishIfEmpty();
            }
            if (MovieShareApplication.getInstance().getUploadingActivity() != null) {
                MovieShareApplication.getInstance().getUploadingActivity().refreshList();
            }
            Intent intent2 = new Intent();
            intent2.setAction("quadedex.apps.movieshareplus.refresh.photo.list");
            sendBroadcast(intent2);
            Intent intent3 = new Intent();
            intent3.setAction("quadedex.apps.movieshareplus.refresh.upload.badge");
            sendBroadcast(intent3);
            ServerApi.getInstance(getApplicationContext(), new ApiCallback() {
                @Override
                public void onMessage(String str, String str2) {
                    String[] split2 = str2.split("\t\t\t", -1);
                    if (split2.length < 5) {
                        return;
                    }
                    broadcastHistoryRefresh(task.getFlags(), split2[2]);
                }

                @Override
                public void onProgress(int i) {
                }

                @Override
                public void onError(String str, String str2) {
                }
            }).getImageStatusAndDowns(this.task.getOriginalTitle());
            refreshTaskQueue();
            super.onPostExecute(downloadPath);
        }
    }

    /**
     * Collects a task's file paths after loading. doInBackground finds the task by id and runs
     * scanVideoFiles for flags 4113 or scanPhotoFiles otherwise. onPostExecute frees the loading
     * slot, then either queues the task for thumbnails or marks it failed.
     */
    public class ScanTask extends AsyncTask<String, String, Integer> {
        private final String taskId;
        private Movie2 task;

        ScanTask(String str) {
            this.taskId = str;
            this.task = null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Integer doInBackground(String... params) {
            int i = 0;
            while (true) {
                // Reads the service's list from the background thread; -1 means the id is no
                // longer in the queue.
                if (i >= UploadTaskService.this.uploadTasks.size()) {
                    break;
                }
                Movie2 task2 = (Movie2) UploadTaskService.this.uploadTasks.get(i);
                if (task2.getPosterUrl().equals(this.taskId)) {
                    this.task = task2;
                    break;
                }
                i++;
            }
            Movie2 task3 = this.task;
            if (task3 == null) {
                return -1;
            }
            return task3.getFlags() == 4113 ? UploadTaskService.this.scanVideoFiles(this.task) : UploadTaskService.this.scanPhotoFiles(this.task);
        }

        @Override
        protected void onPostExecute(Integer num) {
            loadingPhotos = false;
            if (num != 0) {
                // A non-zero result marks the task failed only when no type-0 progress arrived and
                // no cancel was requested; otherwise the task keeps its mode.
                if (!UploadTaskService.this.videoLoaded && !cancelRequested) {
                    this.task.setMode(4);
                    cancel(false);
                    if (MovieShareApplication.getInstance().getUploadingActivity() != null) {
                        MovieShareApplication.getInstance().getUploadingActivity().notifyTaskChanged(this.task);
                    }
                    UploadTaskService.this.refreshTaskQueue();
                }
                super.onPostExecute(num);
                return;
            }
            // Result 0 sets mode 3 while attempts is already 1 from startTaskScan, so this pass
            // starts the thumbnail stage.
            this.task.setMode(3);
            UploadTaskService.this.refreshTaskQueue();
            super.onPostExecute(num);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }
    }

    /**
     * Pairs the main files and thumbnails of the task's app po and th folders after sorting both
     * by name, keeping a pair only when both are regular files. Returns 0 on success, otherwise -1
     * for no po folder, -2 for no th folder or no po files, -4 for no th files, and -5 for
     * different counts. The lists are replaced only on success.
     */
    protected int scanPhotoFiles(Movie2 movie2) {
        ArrayList<String> tags = new ArrayList<>();
        ArrayList<String> genres = new ArrayList<>();
        File appPoDir = FileManager.getInstance(getApplicationContext()).getAppPoDir(movie2.getPosterUrl());
        if (appPoDir == null || !appPoDir.exists()) {
            return -1;
        }
        File appThDir = FileManager.getInstance(getApplicationContext()).getAppThDir(movie2.getPosterUrl());
        if (appThDir == null || !appThDir.exists()) {
            return -2;
        }
        File[] listFiles = appPoDir.listFiles();
        if (listFiles == null || listFiles.length <= 0) {
            return -2;
        }
        Arrays.sort(listFiles, (f1, f2) -> compareMainFileNamesForScan(f1, f2));
        File[] listFiles2 = appThDir.listFiles();
        if (listFiles2 == null || listFiles2.length <= 0) {
            return -4;
        }
        Arrays.sort(listFiles2, (f1, f2) -> compareThumbFileNamesForScan(f1, f2));
        if (listFiles.length != listFiles2.length) {
            return -5;
        }
        for (int i = 0; i < listFiles.length; i++) {
            File file = listFiles[i];
            File file2 = listFiles2[i];
            if (file.isFile() && file2.isFile()) {
                tags.add(file.getAbsolutePath());
                genres.add(file2.getAbsolutePath());
            }
        }
        movie2.setTags(tags);
        movie2.setGenres(genres);
        return 0;
    }

    /**
     * Pairs the upload temp folders in the same way, returning -1 to -3 or -5 when a folder or its
     * files are missing. When subtitleUrl is shorter than 10 characters it is read as the index of
     * the cover file: that file and its thumbnail get "_p" added, subtitleUrl becomes the new
     * thumbnail name, and both folders are listed again (-6 and -7 if one is now empty, -8 if the
     * counts differ).
     */
    protected int scanVideoFiles(Movie2 movie2) {
        ArrayList<String> tags = new ArrayList<>();
        ArrayList<String> genres = new ArrayList<>();
        File uploadTempPoDir = FileManager.getInstance(getApplicationContext()).getUploadTempPoDir(movie2.getPosterUrl());
        if (uploadTempPoDir == null || !uploadTempPoDir.exists()) {
            return -1;
        }
        File uploadTempThDir = FileManager.getInstance(getApplicationContext()).getUploadTempThDir(movie2.getPosterUrl());
        if (uploadTempThDir == null || !uploadTempThDir.exists()) {
            return -2;
        }
        File[] listFiles = uploadTempPoDir.listFiles();
        if (listFiles == null || listFiles.length <= 0) {
            return -3;
        }
        Arrays.sort(listFiles, (f1, f2) -> compareMainFileNamesPrepared(f1, f2));
        File[] listFiles2 = uploadTempThDir.listFiles();
        if (listFiles2 == null || listFiles2.length <= 0) {
            return -5;
        }
        Arrays.sort(listFiles2, (f1, f2) -> compareThumbFileNamesPrepared(f1, f2));
        // a short value is the index of the cover file, which gets marked with "_p"
        if (movie2.getSubtitleUrl().length() < 10) {
            int parseInt = Integer.parseInt(movie2.getSubtitleUrl());
            // An index past the end falls back to 0; for example, "5" with 3 files uses index 0.
            if (parseInt >= listFiles.length) {
                parseInt = 0;
            }
            File file = listFiles[parseInt];
            String parent = file.getParent();
            String name = file.getName();
            String substring = name.substring(name.lastIndexOf("."));
            String substring2 = name.substring(0, name.lastIndexOf("."));
            // The "_p" test looks anywhere in the main base name; a match skips both the renames
            // and the relisting.
            if (!substring2.contains("_p")) {
                String str = substring2 + "_p";
                // Example: index 1 over "a.mp4" and "b.mp4" renames "b.mp4" to "b_p.mp4" and its
                // thumbnail "b.jpg" to "b_p.jpg", and subtitleUrl becomes "b_p.jpg".
                FileManager.getInstance(getApplicationContext()).renameFile(new File(parent, name), new File(parent, str + substring));
                File file2 = listFiles2[parseInt];
                String parent2 = file2.getParent();
                String name2 = file2.getName();
                String substring3 = name2.substring(0, name2.lastIndexOf(".")) + "_p";
                movie2.setSubtitleUrl(substring3 + ".jpg");
                FileManager.getInstance(getApplicationContext()).renameFile(new File(parent2, name2), new File(parent2, substring3 + ".jpg"));
                // Renamed files can sort into a new position, so both arrays are rebuilt rather
                // than patched.
                File[] listFiles3 = uploadTempPoDir.listFiles();
                if (listFiles3 == null || listFiles3.length <= 0) {
                    return -6;
                }
                Arrays.sort(listFiles3, (f1, f2) -> compareMainFileNamesAfterMark(f1, f2));
                listFiles = listFiles3;
                File[] listFiles4 = uploadTempThDir.listFiles();
                if (listFiles4 == null || listFiles4.length <= 0) {
                    return -7;
                }
                Arrays.sort(listFiles4, (f1, f2) -> compareThumbFileNamesAfterMark(f1, f2));
                listFiles2 = listFiles4;
            }
            if (listFiles.length != listFiles2.length) {
                return -8;
            }
        }
        // Pairing stops once the thumbnails run out, because setting i to the length ends the
        // loop.
        for (int i = 0; i < listFiles.length; i++) {
            File file3 = listFiles[i];
            if (i < listFiles2.length) {
                File file4 = listFiles2[i];
                if (file3.isFile() && file4.isFile()) {
                    tags.add(file3.getAbsolutePath());
                    genres.add(file4.getAbsolutePath());
                }
            } else {
                i = listFiles.length;
            }
        }
        movie2.setTags(tags);
        movie2.setGenres(genres);
        return 0;
    }

    /**
     * Stops a removed task's work off the main thread. Then, when removeFiles is true, it cancels
     * the upload on the server for the route in para109 and deletes the task's local folder.
     */
    public class CancelTask extends AsyncTask<Void, Void, Void> {
        private final Movie2 task;
        private final boolean removeFiles;

        CancelTask(Movie2 movie2, boolean z) {
            this.task = movie2;
            this.removeFiles = z;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Stage 2 cancels all HTTP requests and the S3 transfer, frees the upload slot if the
            // task is running, and returns. Stage 0, when running, stops the scan and the loading
            // service and then falls through to the thumbnail cleanup below, which stage 1 reaches
            // directly. Other stages do nothing.
            int attempts = this.task.getAttempts();
            if (attempts != 0) {
                if (attempts != 1) {
                    if (attempts != 2) {
                        return null;
                    }
                    if (UploadTaskService.this.httpClient != null) {
                        UploadTaskService.this.httpClient.cancelAllRequests(true);
                    }
                    if (this.task.getTransfer() != null) {
                        transferUtility.cancel(this.task.getTransfer().getId());
                    }
                    if (this.task.getMode() == 1) {
                        UploadTaskService.this.httpTaskRunning = false;
                    }
                    return null;
                }
            } else {
                if (this.task.getMode() == 1) {
                    if (UploadTaskService.this.scanTask != null) {
                        UploadTaskService.this.scanTask.cancel(true);
                    }
                    UploadTaskService.this.loadingPhotos = false;
                    LoadingPhotosIntentService.stopLoading(getApplicationContext(), this.task.getFlags() == 4113 ? "intent.value.fileloading.upload" : "intent.value.fileloading.add", this.task.getPosterUrl());
                }
            }
            if (this.task.getMode() == 1) {
                if (UploadTaskService.this.thumbnailTask != null) {
                    UploadTaskService.this.thumbnailTask.cancel(true);
                }
                UploadTaskService.this.mediaTaskRunning = false;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void res) {
            super.onPostExecute(res);
            // The server is told before the local delete. 4113 tasks keep their files in the
            // upload sub folder; other tasks keep them in the app sub folder.
            if (this.removeFiles) {
                if (MovieShareApplication.getInstance().getInt("para109", 0) == 0) {
                    UploadTaskService.this.syncRemoteTask(this.task);
                } else if (MovieShareApplication.getInstance().getInt("para109", 0) == 1) {
                    UploadTaskService.this.deleteRemoteUpload(this.task);
                }
                if (this.task.getFlags() == 4113) {
                    FileManager.getInstance(getApplicationContext()).deleteRecursively(FileManager.getInstance(getApplicationContext()).getUploadSubDir(this.task.getPosterUrl()));
                } else {
                    FileManager.getInstance(getApplicationContext()).deleteRecursively(FileManager.getInstance(getApplicationContext()).getAppSubDir(this.task.getPosterUrl()));
                }
            }
            // Runs whether or not files were removed, so freed slots go to waiting tasks.
            UploadTaskService.this.refreshTaskQueue();
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }
    }
}
