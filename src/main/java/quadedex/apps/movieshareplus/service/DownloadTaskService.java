/*
 * Keeps a list of download tasks loaded from the history database and starts their transfers
 * through FileDownloadIntentService, capping how many run at once. When a transfer finishes, it
 * moves the files into a new folder and records them as media. A task without a key is first
 * resolved by an image-download API call on its secret code, and a keyed task with no track lists
 * asks for a new password URL. Both replies are parsed into parallel URL and file lists that go to
 * the downloader. runningCount is shared by every path: start paths raise it, and finish, error,
 * pause and cancel paths lower it, always checked against the simultaneous-download preference.
 * initialize must run before any other call, and the downloading activity gets UI updates only
 * while it exists.
 */
package quadedex.apps.movieshareplus.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;

import app.database.MovieShareDb;

import app.api.ServerApi;

import app.callback.ApiCallback;

import app.model.Category;
import app.model.MediaFile;

import movie.DownloadCallback;
import movie.DownloadTask;
import movie.TaskPart;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import app.media.BitmapUtils;
import app.media.CodeUtils;
import app.media.FileManager;
import app.media.PrefUtils;
import app.media.TimeFormatter;

import quadedex.apps.movieshareplus.R;
import quadedex.apps.movieshareplus.application.MovieShareApplication;
import quadedex.apps.movieshareplus.updownload.FileDownloadIntentService;

/**
 * Acts as the listener both for the file downloader's progress and status callbacks and for the
 * server API's replies, so transfer events and API results all update the same task list.
 */
public class DownloadTaskService extends Service implements DownloadCallback, ApiCallback {

    /**
     * Hands back the service instance itself, so a client bound in the same process calls its
     * public methods directly.
     */
    public class ServiceBinder extends Binder {
        public DownloadTaskService getService() {
            return DownloadTaskService.this;
        }
    }

    /**
     * Created without a looper argument, so it uses the looper of the thread that builds the
     * service; all delayed API calls, completions and UI notifications are queued there.
     */
    private final Handler handler = new Handler();
    private final IBinder binder = new ServiceBinder();
    private BroadcastReceiver receiver;

    /**
     * Null until initialize runs; after that it holds the database history, and tasks are added by
     * createTask or parseImageResult and removed by removeTaskByKey.
     */
    private ArrayList<DownloadTask> taskList;
    /**
     * Count of task slots in use, compared against getMaxSimultaneous before anything starts; most
     * decrements clamp it at zero.
     */
    private int runningCount;
    /**
     * Counts started tasks whose rotation is 0, and is reset once it reaches the configured
     * threshold and an interstitial is shown.
     */
    private int imageBatchCount;

    /**
     * Toggles the task at a list position; an out-of-range position throws from ArrayList.get, and
     * the null check only covers null entries. A task not at orientation 9 is paused through
     * removeTask, unless it is keyless at orientation 3, in which case the activity is asked to
     * confirm deletion. A task already at 9 goes through the same keyless check and otherwise
     * resumes.
     */
    public void handleTaskAction(int itemPosition) {
        DownloadTask task = taskList.get(itemPosition);
        if (task == null) {
            return;
        }

        if (task.getOrientation() != 9) {
            if (TextUtils.isEmpty(task.getKey()) && task.getOrientation() == 3) {
                if (MovieShareApplication.getInstance().getDownloadingActivity() != null) {
                    MovieShareApplication.getInstance().getDownloadingActivity().confirmDeleteTask(task);
                }
                return;
            }

            removeTask(task);
            // Keeps the counter non-negative before it is compared with the limit below.
            if (runningCount < 0) runningCount = 0;

            int maxConcurrent = getMaxSimultaneous();
            // Example: limit 2 with two counted tasks; pausing one drops the count to 1, so
            // startNextTask may launch one waiting task into the freed slot.
            if (runningCount < maxConcurrent) {
                startNextTask();
            }
            return;
        }

        if (TextUtils.isEmpty(task.getKey()) && task.getOrientation() == 3) {
            if (MovieShareApplication.getInstance().getDownloadingActivity() != null) {
                MovieShareApplication.getInstance().getDownloadingActivity().confirmDeleteTask(task);
            }
        } else {
            resumeTask(task);
        }
    }

    /**
     * Only orientation 5 is counted in runningCount, so only such a task gives back a slot; the
     * task stays in taskList and in the database, and only the downloader's job for its key is
     * cancelled.
     */
    public void cancelTask(DownloadTask task) {
        if (task == null) {
            return;
        }

        int status = task.getOrientation();
        if (status == 5) {
            // The pre-decrement stores the lowered value and Math.max then clamps it, so 0 becomes
            // -1 and then 0 again.
            runningCount = Math.max(--runningCount, 0);
        }
        FileDownloadIntentService.cancelAndRemove(task.getKey());
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Progress is measured against getSize, the byte total summed from the parsed server reply.
     * Example: size 200 and bytesRead 50 give 25.0. When bytesRead is at or past the size, the
     * value stays 100, which also avoids dividing by a size of 0.
     */
    @Override
    public void onProgress(String taskKey, int partIndex, long bytesRead) {
        if (TextUtils.isEmpty(taskKey)) {
            return;
        }

        DownloadTask task = findTaskById(taskKey);
        if (task == null) {
            return;
        }

        float pct = 100.0F;
        if (bytesRead < task.getSize()) {
            pct = 100.0F * ((float) bytesRead / (float) task.getSize());
        }
        task.setRating(pct);
        // partIndex is the index of the part reporting progress, kept on the task for the activity
        // to show.
        task.setWidth(partIndex);

        int status = task.getOrientation();
        // A task the service has already paused (9) or pushed back to wait (10) may still report
        // progress; pausing again here stops that transfer.
        if (status == 9 || status == 10) {
            FileDownloadIntentService.pauseTask(taskKey);
        }

        if (MovieShareApplication.getInstance().getDownloadingActivity() != null) {
            MovieShareApplication.getInstance().getDownloadingActivity().highlightItem(task);
        }
    }

    /**
     * Each status callback ends one counted transfer, so the slot is released first. Reason 3
     * sends the task back for a fresh password URL; every other reason is treated as a finished
     * download and goes to restartTask, which finalizes it.
     */
    @Override
    public void onStatusChanged(String taskKey, int reason) {
        if (TextUtils.isEmpty(taskKey)) {
            return;
        }

        DownloadTask task = findTaskById(taskKey);
        if (task == null) {
            return;
        }

        if (--runningCount < 0) runningCount = 0;

        if (reason == 3) {
            requeueTask(task);
            return;
        }

        restartTask(task);
    }

    @Override
    public void onMessage(String tag, String payload) {
        // API replies are told apart only by their tag; any other tag is ignored.
        if ("IMAGE_DOWNLOAD".equals(tag)) {
            parseImageResult(payload);
            return;
        }

        if ("GET_NEW_PWD_URL".equals(tag)) {
            parsePasswordResult(payload);
        }
    }

    @Override
    public void onProgress(int remaining) {
        // no op
    }

    @Override
    public void onError(String tag, String message) {
        if ("IMAGE_DOWNLOAD".equals(tag)) {
            handleImageError(message);
            return;
        }

        if ("GET_NEW_PWD_URL".equals(tag)) {
            handlePasswordError(message);
            return;
        }
    }

    /**
     * saveTasks runs first so every task is written back and running transfers are paused before
     * the receiver goes away. unregisterReceiver throws IllegalArgumentException for a receiver
     * that is not registered, hence the catch.
     */
    @Override
    public void onDestroy() {
        saveTasks();
        try {
            if (receiver != null) unregisterReceiver(receiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * Order matters: the list and receiver exist before the downloader listener is set, and
     * loadTasks then replaces the empty list with the stored history.
     */
    public void initialize() {
        taskList = new ArrayList<>();
        registerActionReceiver();
        runningCount = 0;
        imageBatchCount = 0;
        FileDownloadIntentService.setListener(this);
        loadTasks();
        if (taskList != null) {
            // A task stored at orientation 5 was running when the service last stopped, but
            // runningCount is now 0 and nothing runs, so it is set to 10 to be started again like
            // any waiting task.
            for (DownloadTask task : taskList) {
                if (task.getOrientation() == 5) task.setOrientation(10);
            }
        }

        String sessionId = MovieShareApplication.getInstance().getSessionId();
        // Tasks are resumed only when a session id exists; otherwise they wait for the
        // device-register or storage-permission broadcast, which also calls resumeAllTasks.
        if (!TextUtils.isEmpty(sessionId)) {
            resumeAllTasks();
        }
    }

    public int getTaskCount() {
        if (taskList == null || taskList.size() <= 0) {
            return 0;
        }
        return taskList.size();
    }

    /**
     * Returns the live list, not a copy, so a caller that changes it changes what this service
     * schedules.
     */
    public ArrayList<DownloadTask> getTaskList() {
        return taskList;
    }

    /**
     * Read from preferences on every call, so a changed setting applies to the next check; when it
     * was never written, the limit is 2.
     */
    private int getMaxSimultaneous() {
        return PrefUtils.getInt(getApplicationContext(), "share_pref", "key_simultaneous_downloads", 2);
    }

    /**
     * Matches on getPath, which holds the secret code set by createTask and parseImageResult, and
     * returns the first match. secretCode must not be null, because equals is called on it.
     */
    private DownloadTask findTaskByCode(String secretCode) {
        if (taskList == null || taskList.size() <= 0) {
            return null;
        }

        for (DownloadTask task : taskList) {
            if (secretCode.equals(task.getPath())) {
                return task;
            }
        }
        return null;
    }

    /**
     * Matches on getKey and returns the first match; taskKey must not be null, and keyless tasks
     * never match.
     */
    private DownloadTask findTaskById(String taskKey) {
        if (taskList == null || taskList.size() <= 0) {
            return null;
        }

        for (DownloadTask task : taskList) {
            if (taskKey.equals(task.getKey())) {
                return task;
            }
        }
        return null;
    }

    private void registerActionReceiver() {
        // One receiver handles four actions: a start request queues a download from the
        // secret_code and key_need extras, which must be present; a limit change trims running
        // tasks; a device registration resumes all tasks; and a storage grant creates the folders
        // and then resumes all tasks.
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();

                if ("quadedex.apps.movieshareplus.download.start".equals(action)) {
                    queueDownload(intent.getExtras().getString("secret_code"), intent.getExtras().getInt("key_need"));
                    return;
                }

                if ("quadedex.apps.movieshareplus.simul.downloads.change".equals(action)) {
                    enforceSimultaneousLimit();
                    return;
                }

                if ("quadedex.apps.movieshareplus.new.device.register".equals(action)) {
                    resumeAllTasks();
                    return;
                }

                if ("quadedex.apps.movieshareplus.storage.permission.granted".equals(action)) {
                    FileManager.getInstance(context).createDirs();
                    resumeAllTasks();
                }
            }
        };

        IntentFilter filter = new IntentFilter();
        filter.addAction("quadedex.apps.movieshareplus.download.start");
        filter.addAction("quadedex.apps.movieshareplus.simul.downloads.change");
        filter.addAction("quadedex.apps.movieshareplus.new.device.register");
        filter.addAction("quadedex.apps.movieshareplus.storage.permission.granted");

        // From API 33 the receiver is registered as not exported, so only this app's broadcasts
        // reach it; earlier versions instead require senders to hold the app's receiver
        // permission.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter, MovieShareApplication.RECEIVER_PERMISSION, null);
        }
    }

    /**
     * Gives back a slot only if the task was at orientation 5, pauses its transfer and marks it 9.
     * It then persists the task so the paused state survives a restart.
     */
    private void removeTask(DownloadTask task) {
        if (task == null) {
            return;
        }

        if (task.getOrientation() == 5) {
            runningCount = Math.max(--runningCount, 0);
        }
        FileDownloadIntentService.pauseTask(task.getKey());
        task.setOrientation(9);
        MovieShareDb.getInstance(getApplicationContext()).updateHistory(task);

        if (MovieShareApplication.getInstance().getDownloadingActivity() != null) {
            MovieShareApplication.getInstance().getDownloadingActivity().highlightItem(task);
        }
    }

    private void resumeTask(DownloadTask task) {
        // tryStartTask sets the task's new orientation first, so the database update below stores
        // it.
        tryStartTask(task);
        MovieShareDb.getInstance(getApplicationContext()).updateHistory(task);
    }

    /**
     * Runs after an image reply has been parsed. With a missing storage permission, the activity
     * is asked to request it and nothing starts; the permission broadcast later resumes tasks.
     */
    private void startTaskDownload(DownloadTask task) {
        if (task == null) {
            return;
        }

        if (Build.VERSION.SDK_INT >= 23) {
            if (FileManager.getMissingStoragePermissions(getApplicationContext()) != null) {
                if (MovieShareApplication.getInstance().getDownloadingActivity() != null) {
                    MovieShareApplication.getInstance().getDownloadingActivity().requestStoragePermissions();
                }
                return;
            }
        }

        ArrayList<String> urls = null;
        ArrayList<String> files = null;

        if (task.getAudioTracks() == null) {
            return;
        }

        int status = task.getOrientation();
        // Builds the downloader's two parallel lists: for part i, the preview URL then the main
        // URL go into urls, and the chapters name then the thumbnails path go into files, so
        // urls.get(n) pairs with files.get(n). Example: two parts give [p0,u0,p1,u1] and
        // [n0,l0,n1,l1]. The four track lists must have the same size.
        if (status != 9) {
            task.setOrientation(5);
            files = new ArrayList<>();
            urls = new ArrayList<>();

            for (int i = 0; i < task.getAudioTracks().size(); i++) {
                String url = task.getAudioTracks().get(i);
                String localPath = task.getThumbnails().get(i);
                String previewUrl = task.getVideoTracks().get(i);
                String fileName = task.getChapters().get(i);

                urls.add(previewUrl);
                urls.add(url);
                files.add(fileName);
                files.add(localPath);
            }
            FileDownloadIntentService.startDownload(getApplicationContext(), urls, files, task.getKey());
        }

        if (MovieShareApplication.getInstance().getDownloadingActivity() != null) {
            MovieShareApplication.getInstance().getDownloadingActivity().refreshAdapterAsync();
        }

        // Rotation holds the keyNeed value given when the task was created; only tasks created
        // with 0 count toward the interstitial batch.
        if (task.getRotation() == 0) {
            imageBatchCount++;
        }

        if (MovieShareApplication.getInstance().getDownloadingActivity() != null) {
            // The threshold comes from the application's "para122" value, defaulting to 3. With
            // that default, the third counted start shows the interstitial and resets the count;
            // while no activity exists, the count keeps growing.
            int threshold = MovieShareApplication.getInstance().getInt("para122", 3);
            if (imageBatchCount >= threshold) {
                MovieShareApplication.getInstance().getDownloadingActivity().showInterstitialAd();
                imageBatchCount = 0;
            }
        }
    }

    /**
     * Starts at most one task per call, walking the list in order. Once the limit is reached,
     * every later task not at 3 or 9 is set to 10, so tasks stay in line for the next call.
     */
    private void startNextTask() {
        if (taskList == null || taskList.size() <= 0) {
            return;
        }

        int maxConcurrent = getMaxSimultaneous();

        if (Build.VERSION.SDK_INT >= 23) {
            if (FileManager.getMissingStoragePermissions(getApplicationContext()) != null) {
                if (MovieShareApplication.getInstance().getDownloadingActivity() != null) {
                    MovieShareApplication.getInstance().getDownloadingActivity().requestStoragePermissions();
                }
                return;
            }
        }

        for (DownloadTask task : taskList) {
            if (runningCount >= maxConcurrent) {
                int status = task.getOrientation();
                if (status != 3 && status != 9) {
                    task.setOrientation(10);
                }
                continue;
            }

            // A keyless task has no transfer URLs yet; it takes a slot and its secret code goes to
            // the image API, whose reply reaches parseImageResult and then startTaskDownload.
            if (TextUtils.isEmpty(task.getKey())) {
                int status = task.getOrientation();
                if (status != 3 && status != 9) {
                    runningCount++;
                    scheduleImageDownload(task.getPath(), task.getRotation());
                    return;
                }
            }

            if (!TextUtils.isEmpty(task.getKey())) {
                int status = task.getOrientation();
                // Tasks at 9 are paused and tasks at 5 already hold a slot, so both are passed
                // over.
                if (status != 9 && status != 5) {
                    task.setOrientation(5);

                    // With no track lists, the URLs come from a new-password request;
                    // parsePasswordResult later fills the lists and starts the transfer through
                    // startTask.
                    if (task.getAudioTracks() == null) {
                        scheduleNewPassword(task.getKey());
                        if (MovieShareApplication.getInstance().getDownloadingActivity() != null) {
                            MovieShareApplication.getInstance().getDownloadingActivity().highlightItem(task);
                        }
                        runningCount++;
                        return;
                    }

                    ArrayList<String> files = new ArrayList<>();
                    ArrayList<String> urls = new ArrayList<>();
                    for (int i = 0; i < task.getAudioTracks().size(); i++) {
                        String url = task.getAudioTracks().get(i);
                        String localPath = task.getThumbnails().get(i);
                        String previewUrl = task.getVideoTracks().get(i);
                        String fileName = task.getChapters().get(i);

                        urls.add(previewUrl);
                        urls.add(url);
                        files.add(fileName);
                        files.add(localPath);
                    }

                    FileDownloadIntentService.startDownload(getApplicationContext(), urls, files, task.getKey());
                    if (MovieShareApplication.getInstance().getDownloadingActivity() != null) {
                        MovieShareApplication.getInstance().getDownloadingActivity().highlightItem(task);
                    }
                    runningCount++;
                    return;
                }
            }
        }
    }

    /**
     * The history row for the key is deleted before finalizing. Posting with a 10 ms delay runs
     * onDownloadComplete in a later handler turn, after the status callback has returned.
     */
    private void restartTask(DownloadTask task) {
        MovieShareDb.getInstance(getApplicationContext()).deleteHistoryByUrl(task.getKey());
        handler.postDelayed(() -> onDownloadComplete(task), 10);
    }

    /**
     * If no slot is free, the task waits at 10. Otherwise it takes a slot, its current transfer is
     * paused, and a new password URL is requested; the reply replaces the URL lists and restarts
     * the transfer.
     */
    private void requeueTask(DownloadTask task) {
        if (task == null) {
            return;
        }

        int maxConcurrent = getMaxSimultaneous();
        if (runningCount >= maxConcurrent) {
            task.setOrientation(10);
            return;
        }

        runningCount++;
        FileDownloadIntentService.pauseTask(task.getKey());
        scheduleNewPassword(task.getKey());
    }

    /**
     * Reacts to a changed limit. With no more tasks than the limit, nothing can be over it, so it
     * returns early. Otherwise it recounts tasks at orientation 5, which also resyncs runningCount
     * with the list.
     */
    private void enforceSimultaneousLimit() {
        int maxConcurrent = getMaxSimultaneous();

        if (taskList == null || taskList.size() <= 0) {
            return;
        }

        int count = taskList.size();
        if (count <= maxConcurrent) {
            return;
        }

        int active = 0;
        for (int i = 0; i < count; i++) {
            int status = taskList.get(i).getOrientation();
            if (status == 5) {
                active++;
            }
        }

        runningCount = active;
        if (active <= maxConcurrent) {
            return;
        }

        // active now holds how many running tasks are over the limit. Example: limit lowered to 1
        // with three tasks at 5 gives 2; the loop below pauses the last two tasks at 5 and
        // runningCount falls from 3 to 1.
        active -= maxConcurrent;

        // Put the newest running tasks back into the waiting state until the limit holds
        for (int i = count - 1; i >= 0; i--) {
            DownloadTask task = taskList.get(i);
            int status = task.getOrientation();
            if (status != 5) {
                continue;
            }

            task.setOrientation(10);
            FileDownloadIntentService.pauseTask(task.getKey());

            if (MovieShareApplication.getInstance().getDownloadingActivity() != null) {
                MovieShareApplication.getInstance().getDownloadingActivity().highlightItem(task);
            }

            active--;
            runningCount = Math.max(--runningCount, 0);
            if (active <= 0) {
                return;
            }
        }
    }

    /**
     * Downloads land in a temporary folder named after the task key. Their th and po subfolders
     * are moved under a new folder with a random 16-character name, and the temporary folder is
     * then deleted.
     */
    private void onDownloadComplete(DownloadTask task) {
        String wrapperDir = TimeFormatter.randomString(16);
        String fileName = task.getKey();

        File tempDownloadDir = FileManager.getInstance(getApplicationContext()).getDownloadSubDir(fileName);
        File videoDir = FileManager.getInstance(getApplicationContext()).getRootSubDir(wrapperDir);
        if (!videoDir.exists()) videoDir.mkdir();

        File thumbnailDir = FileManager.getInstance(getApplicationContext()).getRootSubThDir(wrapperDir);
        FileManager.getInstance(getApplicationContext()).moveAllFiles(new File(tempDownloadDir, "th"), thumbnailDir);

        File photoDir = FileManager.getInstance(getApplicationContext()).getRootSubPoDir(wrapperDir);
        FileManager.getInstance(getApplicationContext()).moveAllFiles(new File(tempDownloadDir, "po"), photoDir);

        FileManager.getInstance(getApplicationContext()).deleteRecursively(tempDownloadDir);

        ArrayList<TaskPart> parts = task.getStreams();
        ArrayList<Category> categoryList = new ArrayList<>();
        int partsCount = 0;
        int partsType = 0;

        if (parts != null && parts.size() > 0) {
            partsCount = parts.size();

            // Builds one Category record per part, pointing at its file in the photo folder and at
            // a .jpg of the same base name in the thumbnail folder; parts with channels 1 are
            // counted in partsType.
            for (TaskPart part : parts) {
                Category category = new Category();
                category.setIcon(task.getKey());
                category.setColor("");
                category.setOrder(part.getChannels());
                category.setCount(1);

                String partFile = part.getFileName();
                category.setSummary(new File(photoDir, partFile).getAbsolutePath());
                // The part file name must contain a dot, or substring(0, -1) throws; for "a.mp4"
                // the thumbnail path ends in "a.jpg".
                category.setGroup(new File(thumbnailDir, partFile.substring(0, partFile.lastIndexOf(".")) + ".jpg").getAbsolutePath());
                categoryList.add(category);

                if (part.getChannels() == 1) {
                    partsType++;
                }
            }
        }

        MediaFile mediaRecord = new MediaFile();
        mediaRecord.setName(task.getKey());
        mediaRecord.setContainer("");
        mediaRecord.setArtist(videoDir.getAbsolutePath());
        mediaRecord.setGenre(TimeFormatter.getCurrentTime());
        mediaRecord.setDiscNumber(0);
        // Splits the part count by channel value. Example: three parts with one at channels 1 give
        // skip count 1 and track number 2.
        mediaRecord.setSkipCount(partsType);
        mediaRecord.setTrackNumber(partsCount - partsType);
        mediaRecord.setScore(1);
        mediaRecord.setWidth(0);
        mediaRecord.setFileSize(0);
        mediaRecord.setAccessedTime(1L);
        mediaRecord.setLengthSeconds(1);
        mediaRecord.setHeight(0);
        mediaRecord.setAlbum(task.getPath());
        mediaRecord.setFolderPath(new File(videoDir, "th").getAbsolutePath());
        mediaRecord.setFilePath(new File(FileManager.getInstance(getApplicationContext()).getRootSubThDir(wrapperDir), task.getSubtitle()).getAbsolutePath());
        // getCountText is field 9 of the image reply and must be a decimal integer, or parseInt
        // throws NumberFormatException.
        mediaRecord.setPlayCount(Integer.parseInt(task.getCountText()));
        mediaRecord.setDuration(task.getSize());

        MovieShareDb.getInstance(getApplicationContext()).insertVideo(mediaRecord);
        MovieShareDb.getInstance(getApplicationContext()).insertRecords(categoryList);

        // runningCount was already lowered in onStatusChanged, so once the finished task leaves
        // the list, startNextTask can fill the freed slot.
        removeTaskByKey(task.getKey());
        startNextTask();

        if (MovieShareApplication.getInstance().getDownloadingActivity() != null) {
            MovieShareApplication.getInstance().getDownloadingActivity().refreshAdapterAsync();
        }

        updateBadgeCount();

        // The album holds the task's path, so the toast names the task's secret code.
        String message = String.format(getString(R.string.string_download_completed), mediaRecord.getAlbum());
        BitmapUtils.showToast(getApplicationContext(), message, 0);

        // Two broadcasts go out: the badge refresh through the service context and the history
        // refresh, tagged "inbox", through the application context.
        Intent refreshIntent = new Intent();
        refreshIntent.setAction("quadedex.apps.movieshareplus.history.refresh");
        refreshIntent.putExtra("refresh_history", "inbox");

        Intent badgeIntent = new Intent();
        badgeIntent.setAction("quadedex.apps.movieshareplus.refresh.download.badge");
        sendBroadcast(badgeIntent);

        getApplicationContext().sendBroadcast(refreshIntent);
    }

    /**
     * The task is always created and stored in the database, even when no slot is free; in that
     * case it only waits at 10. Otherwise the badge is updated and the slot-taking image lookup
     * runs 2 ms later on the handler.
     */
    private void queueDownload(String secretCode, int keyNeed) {
        if (TextUtils.isEmpty(secretCode)) {
            return;
        }

        DownloadTask newTask = createTask(secretCode, keyNeed);
        int maxConcurrent = getMaxSimultaneous();

        if (runningCount >= maxConcurrent) {
            newTask.setOrientation(10);
            return;
        }

        updateBadgeCount();
        handler.postDelayed(() -> startImageTask(secretCode, keyNeed), 2);
    }

    /**
     * The track lists start empty rather than null, and no key is set, so the task counts as
     * keyless until an image reply gives it a key. totalFrames is reset to 0 because
     * handlePasswordError uses it as the retry counter.
     */
    private DownloadTask createTask(String secretCode, int keyNeed) {
        DownloadTask newTask = new DownloadTask();
        newTask.setPath(secretCode);
        newTask.setSize(0L);
        newTask.setStreams(new ArrayList<>());
        newTask.setAudioTracks(new ArrayList<>());
        newTask.setVideoTracks(new ArrayList<>());
        newTask.setChapters(new ArrayList<>());
        newTask.setThumbnails(new ArrayList<>());
        newTask.setHeight(0);
        newTask.setRotation(keyNeed);

        MovieShareDb.getInstance(getApplicationContext()).insertHistory(secretCode, keyNeed);

        newTask.setTotalFrames(0);
        taskList.add(newTask);
        return newTask;
    }

    /**
     * Starts a task the user chose to resume. If storage permission is missing, nothing changes
     * beyond asking the activity. When the limit is reached, the task is set to 10; otherwise
     * runningCount is increased once the branches below have run.
     */
    private void tryStartTask(DownloadTask task) {
        if (task == null) {
            return;
        }

        if (Build.VERSION.SDK_INT >= 23) {
            if (FileManager.getMissingStoragePermissions(getApplicationContext()) != null) {
                if (MovieShareApplication.getInstance().getDownloadingActivity() != null) {
                    MovieShareApplication.getInstance().getDownloadingActivity().requestStoragePermissions();
                }
                return;
            }
        }

        int maxConcurrent = getMaxSimultaneous();
        if (runningCount >= maxConcurrent) {
            task.setOrientation(10);
        } else {
            // Keyless tasks not at 3 go back to the image API; keyed tasks are marked 5 and either
            // request a password URL or start the transfer directly from their stored lists.
            if (TextUtils.isEmpty(task.getKey()) && task.getOrientation() != 3) {
                scheduleImageDownload(task.getPath(), task.getRotation());
            } else if (!TextUtils.isEmpty(task.getKey())) {
                task.setOrientation(5);

                if (task.getAudioTracks() == null) {
                    scheduleNewPassword(task.getKey());
                } else {
                    ArrayList<String> files = new ArrayList<>();
                    ArrayList<String> urls = new ArrayList<>();
                    for (int i = 0; i < task.getAudioTracks().size(); i++) {
                        String url = task.getAudioTracks().get(i);
                        String localPath = task.getThumbnails().get(i);
                        String previewUrl = task.getVideoTracks().get(i);
                        String fileName = task.getChapters().get(i);

                        urls.add(previewUrl);
                        urls.add(url);
                        files.add(fileName);
                        files.add(localPath);
                    }
                    FileDownloadIntentService.startDownload(getApplicationContext(), urls, files, task.getKey());
                }
            }

            runningCount++;
        }

        if (MovieShareApplication.getInstance().getDownloadingActivity() != null) {
            MovieShareApplication.getInstance().getDownloadingActivity().highlightItem(task);
        }
    }

    // Calls to the API are spaced at least four seconds apart
    private void scheduleNewPassword(String taskKey) {
        long callDelay = 0;
        long lastCallTime = PrefUtils.getLong(getApplicationContext(), "share_pref", "new_pwd_api_time", 0L);

        long currentTime = System.currentTimeMillis();
        if (currentTime - lastCallTime <= 4000L) {
            long nextAllowedAt = lastCallTime + 4000L;
            PrefUtils.putLong(getApplicationContext(), "share_pref", "new_pwd_api_time", nextAllowedAt);
            callDelay = nextAllowedAt - currentTime;
        } else {
            PrefUtils.putLong(getApplicationContext(), "share_pref", "new_pwd_api_time", currentTime);
        }

        handler.postDelayed(() -> requestNewPassword(taskKey), callDelay);
    }

    /**
     * Uses the same spacing as scheduleNewPassword but its own preference key, so image calls and
     * password calls are throttled independently.
     */
    private void scheduleImageDownload(String secretCode, int keyNeed) {
        long callDelay = 0;
        long lastCallTime = PrefUtils.getLong(getApplicationContext(), "share_pref", "image_download_api_time", 0L);

        long currentTime = System.currentTimeMillis();
        if (currentTime - lastCallTime <= 4000L) {
            long nextAllowedAt = lastCallTime + 4000L;
            PrefUtils.putLong(getApplicationContext(), "share_pref", "image_download_api_time", nextAllowedAt);
            callDelay = nextAllowedAt - currentTime;
        } else {
            PrefUtils.putLong(getApplicationContext(), "share_pref", "image_download_api_time", currentTime);
        }

        handler.postDelayed(() -> requestImageDownload(secretCode, keyNeed), callDelay);
    }

    private void startImageTask(String secretCode, int keyNeed) {
        // The slot is counted before the delayed API call, so limit checks made in the meantime
        // already see it.
        runningCount++;
        scheduleImageDownload(secretCode, keyNeed);
    }

    private void loadTasks() {
        // Replaces the whole list with the stored history; tasks already in memory are dropped.
        taskList = MovieShareDb.getInstance(getApplicationContext()).getHistory();
    }

    /**
     * Removes only the first task whose key matches; tasks without a key never match.
     */
    private void removeTaskByKey(String taskKey) {
        if (taskList == null || taskList.size() <= 0) {
            return;
        }

        for (int i = 0; i < taskList.size(); i++) {
            DownloadTask task = taskList.get(i);
            if (taskKey.equals(task.getKey())) {
                DownloadTask snapshot = new DownloadTask();
                snapshot.copyFrom(task);
                taskList.remove(i);
                return;
            }
        }
    }

    /**
     * Used after a password reply. It builds and starts the transfer like startTaskDownload, but
     * has no permission check or interstitial counting, and leaves runningCount alone because the
     * password request already took the slot.
     */
    private void startTask(DownloadTask task) {
        if (task == null || task.getAudioTracks() == null) {
            return;
        }

        if (task.getOrientation() != 9) {
            task.setOrientation(5);
            ArrayList<String> files = new ArrayList<>();
            ArrayList<String> urls = new ArrayList<>();

            for (int i = 0; i < task.getAudioTracks().size(); i++) {
                String url = task.getAudioTracks().get(i);
                String localPath = task.getThumbnails().get(i);
                String previewUrl = task.getVideoTracks().get(i);
                String fileName = task.getChapters().get(i);

                urls.add(previewUrl);
                urls.add(url);
                files.add(fileName);
                files.add(localPath);
            }
            FileDownloadIntentService.startDownload(getApplicationContext(), urls, files, task.getKey());
        }

        if (MovieShareApplication.getInstance().getDownloadingActivity() != null) {
            MovieShareApplication.getInstance().getDownloadingActivity().highlightItem(task);
        }
    }

    /**
     * Called at initialization when a session exists, on device registration and after storage
     * permission is granted. Tasks at 5 and keyless tasks at 3 are skipped. The limit is re-read
     * for each task, and tasks past it are set to 10 unless they are at 3 or 9. Tasks at 9 are
     * never resumed here.
     */
    private void resumeAllTasks() {
        for (DownloadTask task : taskList) {
            int current = task.getOrientation();
            if (current == 5 || (TextUtils.isEmpty(task.getKey()) && current == 3)) {
                continue;
            }

            int maxConcurrent = getMaxSimultaneous();
            if (runningCount >= maxConcurrent) {
                int status = task.getOrientation();
                if (status != 3 && status != 9) {
                    task.setOrientation(10);
                }
                continue;
            }

            if (task.getOrientation() == 9) {
                continue;
            }

            // Keyed tasks always request a fresh password URL here, even when their URL lists are
            // already stored; the reply starts the transfer.
            if (TextUtils.isEmpty(task.getKey()) && task.getOrientation() != 3) {
                scheduleImageDownload(task.getPath(), task.getRotation());
            } else if (!TextUtils.isEmpty(task.getKey())) {
                scheduleNewPassword(task.getKey());
            }

            task.setOrientation(5);
            runningCount++;
            if (MovieShareApplication.getInstance().getDownloadingActivity() != null) {
                MovieShareApplication.getInstance().getDownloadingActivity().highlightItem(task);
            }
        }

        // Refreshes the in-app badge directly and then broadcasts a badge refresh for other
        // listeners.
        updateBadgeCount();
        Intent intent = new Intent();
        intent.setAction("quadedex.apps.movieshareplus.refresh.download.badge");
        sendBroadcast(intent);
    }

    private void requestNewPassword(String taskKey) {
        // This service is passed as the callback, so the reply comes back through onMessage or
        // onError with the GET_NEW_PWD_URL tag.
        ServerApi.getInstance(getApplicationContext(), this).getNewPwdUrl(taskKey);
    }

    private void requestImageDownload(String secretCode, int keyNeed) {
        // The reply arrives through onMessage or onError tagged IMAGE_DOWNLOAD.
        ServerApi.getInstance(getApplicationContext(), this).downloadImage(secretCode, keyNeed);
    }

    /**
     * The payload's fields are separated by three tabs, and field 0 is the secret code; fewer than
     * two fields, or an unknown code, leave the counter untouched. Otherwise the slot is released,
     * the task is marked 3, and the UI update is posted 2 ms later.
     */
    private void handleImageError(String payload) {
        if (TextUtils.isEmpty(payload)) {
            return;
        }

        String[] parts = payload.split("\t\t\t", -1);
        if (parts.length < 2) {
            return;
        }

        String secretCode = parts[0];
        DownloadTask task = findTaskByCode(secretCode);
        if (task == null) {
            return;
        }

        runningCount--;
        task.setOrientation(3);

        handler.postDelayed(() -> notifyTaskStatusChanged(task), 2);
    }

    /**
     * Field layout used here: 0 secret code, 2 key, 3 title, 4 format, 5 to 8 single-tab lists of
     * URLs, previews, file names and paths, and 9 count text. A reply with fewer than ten fields
     * throws ArrayIndexOutOfBoundsException.
     */
    private void parseImageResult(String payload) {
        String[] parts = payload.split("\t\t\t", -1);

        String secretCode = parts[0];
        String nickname = parts[3];
        String password = parts[4];

        String[] urlList = parts[5].split("\t", -1);
        String[] previewList = parts[6].split("\t", -1);
        String[] filenameList = parts[7].split("\t", -1);
        String[] pathList = parts[8].split("\t", -1);

        // The main entry is the first file name containing "_p", or index 0 when none does.
        int mainIndex = 0;
        for (int i = 0; i < filenameList.length; i++) {
            if (filenameList[i].contains("_p")) {
                mainIndex = i;
                break;
            }
        }

        DownloadTask task = findTaskByCode(secretCode);
        boolean isNewTask = (task == null);
        // A reply for a secret code not in the list creates a new task; it is added only after
        // being saved.
        if (isNewTask) {
            task = new DownloadTask();
        }

        task.setKey(parts[2]);
        task.setCountText(parts[9]);
        task.setTitle(nickname);
        task.setFormat(password);
        task.setPath(secretCode);
        task.setSubtitle(filenameList[mainIndex]);

        ArrayList<TaskPart> partsList = new ArrayList<>();
        long totalBytes = 0L;

        // Each file name, without its extension, is split on underscores: field 2 is the byte
        // size, and field 1 equal to "1" sets channels to 1 with field 3 as the duration. Example:
        // "x_1_2048_12.5.mp4" gives size 2048, duration 12.5 and channels 1.
        for (int i = 0; i < urlList.length; i++) {
            String url = urlList[i];
            String filename = filenameList[i];
            filename = filename.substring(0, filename.lastIndexOf("."));
            String[] fileparts = filename.split("_");

            TaskPart part = new TaskPart();
            part.setType(CodeUtils.encode(TimeFormatter.randomString(17)));
            part.setIndex(i);
            part.setCodec(url);
            part.setFileName(pathList[i]);
            part.setFrameRate(0.0F);
            part.setBitRate(Long.parseLong(fileparts[2]));

            if ("1".equals(fileparts[1])) {
                part.setDuration(Float.parseFloat(fileparts[3]));
                part.setChannels(1);
            } else {
                part.setChannels(0);
            }

            partsList.add(part);
            totalBytes += Long.parseLong(fileparts[2]);
        }

        task.setSize(totalBytes);
        task.setStreams(partsList);

        // The track lists are rebuilt with the main entry first and the rest in their original
        // order. Example: main index 2 in [a,b,c,d] gives [c,a,b,d]. The parts list keeps the
        // original order and indexes.
        int partCount = urlList.length;
        String[] reorderedUrls = new String[partCount];
        String[] reorderedPreviews = new String[previewList.length];
        String[] reorderedFilenames = new String[filenameList.length];
        String[] reorderedPaths = new String[pathList.length];

        int destIndex = 0;
        reorderedUrls[destIndex] = urlList[mainIndex];
        reorderedPreviews[destIndex] = previewList[mainIndex];
        reorderedFilenames[destIndex] = filenameList[mainIndex];
        reorderedPaths[destIndex] = pathList[mainIndex];
        destIndex++;

        for (int i = 0; i < urlList.length; i++) {
            if (i == mainIndex) {
                continue;
            }
            reorderedUrls[destIndex] = urlList[i];
            reorderedPreviews[destIndex] = previewList[i];
            reorderedFilenames[destIndex] = filenameList[i];
            reorderedPaths[destIndex] = pathList[i];
            destIndex++;
        }

        task.setAudioTracks(Arrays.asList(reorderedUrls));
        task.setVideoTracks(Arrays.asList(reorderedPreviews));
        task.setChapters(Arrays.asList(reorderedFilenames));
        task.setThumbnails(Arrays.asList(reorderedPaths));
        task.setHeight(partCount);

        MovieShareDb.getInstance(getApplicationContext()).saveHistory(task);

        if (isNewTask) {
            task.setTotalFrames(0);
            if (taskList == null) taskList = new ArrayList<>();
            taskList.add(task);
        }

        // The slot for this task was already counted when the image lookup was scheduled, so
        // starting the transfer here does not count it again.
        startTaskDownload(task);
    }

    /**
     * Writes every task back and pauses transfers at 5 without changing their orientation, so the
     * stored 5 is turned into 10 by the next initialize.
     */
    private void saveTasks() {
        if (taskList == null || taskList.size() <= 0) {
            return;
        }

        for (DownloadTask task : taskList) {
            MovieShareDb.getInstance(getApplicationContext()).updateHistory(task);
            if (task.getOrientation() == 5) {
                FileDownloadIntentService.pauseTask(task.getKey());
            }
        }
    }

    /**
     * Tab 0's badge always shows the full list size, whatever state each task is in.
     */
    private void updateBadgeCount() {
        if (taskList != null && taskList.size() > 0) {
            int tab = 0;
            MovieShareApplication.getInstance().getMainActivity().updateBadge(tab, taskList.size());
        } else {
            int tab = 0;
            MovieShareApplication.getInstance().getMainActivity().updateBadge(tab, 0);
        }
    }

    /**
     * Uses the same field and file-name layout as parseImageResult, but field 3 is matched against
     * task keys and an unknown key is ignored. Only the format, subtitle, size and URL lists are
     * replaced, and totalFrames is reset so a later failure gets a full set of retries.
     */
    private void parsePasswordResult(String payload) {
        String[] parts = payload.split("\t\t\t", -1);

        String secretId = parts[3];
        String password = parts[4];

        String[] urlList = parts[5].split("\t", -1);
        String[] previewList = parts[6].split("\t", -1);
        String[] filenameList = parts[7].split("\t", -1);
        String[] pathList = parts[8].split("\t", -1);

        int mainIndex = 0;
        for (int i = 0; i < filenameList.length; i++) {
            if (filenameList[i].contains("_p")) {
                mainIndex = i;
                break;
            }
        }

        DownloadTask task = findTaskById(secretId);
        if (task == null) {
            return;
        }

        task.setFormat(password);
        task.setSubtitle(filenameList[mainIndex]);
        ArrayList<TaskPart> partsList = new ArrayList<>();
        long totalBytes = 0L;

        for (int i = 0; i < urlList.length; i++) {
            String url = urlList[i];
            String filename = filenameList[i];
            filename = filename.substring(0, filename.lastIndexOf("."));
            String[] fileparts = filename.split("_");

            TaskPart part = new TaskPart();
            part.setType(CodeUtils.encode(TimeFormatter.randomString(17)));
            part.setIndex(i);
            part.setCodec(url);
            part.setFileName(pathList[i]);
            part.setFrameRate(0.0F);
            part.setBitRate(Long.parseLong(fileparts[2]));

            if ("1".equals(fileparts[1])) {
                part.setDuration(Float.parseFloat(fileparts[3]));
                part.setChannels(1);
            } else {
                part.setChannels(0);
            }

            partsList.add(part);
            totalBytes += Long.parseLong(fileparts[2]);
        }

        task.setSize(totalBytes);
        task.setStreams(partsList);

        int partCount = urlList.length;
        String[] reorderedUrls = new String[partCount];
        String[] reorderedPreviews = new String[previewList.length];
        String[] reorderedFilenames = new String[filenameList.length];
        String[] reorderedPaths = new String[pathList.length];

        int destIndex = 0;
        reorderedUrls[destIndex] = urlList[mainIndex];
        reorderedPreviews[destIndex] = previewList[mainIndex];
        reorderedFilenames[destIndex] = filenameList[mainIndex];
        reorderedPaths[destIndex] = pathList[mainIndex];
        destIndex++;

        for (int i = 0; i < urlList.length; i++) {
            if (i == mainIndex) {
                continue;
            }
            reorderedUrls[destIndex] = urlList[i];
            reorderedPreviews[destIndex] = previewList[i];
            reorderedFilenames[destIndex] = filenameList[i];
            reorderedPaths[destIndex] = pathList[i];
            destIndex++;
        }

        task.setAudioTracks(Arrays.asList(reorderedUrls));
        task.setVideoTracks(Arrays.asList(reorderedPreviews));
        task.setChapters(Arrays.asList(reorderedFilenames));
        task.setThumbnails(Arrays.asList(reorderedPaths));
        task.setHeight(partCount);

        MovieShareDb.getInstance(getApplicationContext()).saveHistory(task);
        task.setTotalFrames(0);
        startTask(task);
    }

    /**
     * The slot is released as soon as the payload has two fields, before the task lookup, so even
     * an unknown key frees one. A task at 9 is left paused.
     */
    private void handlePasswordError(String payload) {
        if (TextUtils.isEmpty(payload)) {
            return;
        }

        String[] parts = payload.split("\t\t\t", -1);
        if (parts.length < 2) {
            return;
        }

        runningCount--;
        String taskId = parts[0];
        DownloadTask task = findTaskById(taskId);
        if (task == null || task.getOrientation() == 9) {
            return;
        }

        // totalFrames counts retries. Example: at 4, a failure raises it to 5 and retries; the
        // next failure at 5 marks the task 3. A retry needs a free slot and takes it again;
        // otherwise the counter still rises but no new request is made.
        int retries = task.getTotalFrames();
        if (retries < 5) {
            retries++;
            task.setTotalFrames(retries);

            int maxConcurrent = getMaxSimultaneous();
            if (runningCount < maxConcurrent) {
                scheduleNewPassword(taskId);
                runningCount++;
            }
        } else {
            task.setOrientation(3);
            handler.postDelayed(() -> notifyTaskChanged(task), 2);
        }
    }

    /**
     * Posted from handlePasswordError to tell the activity, if present, that a task has been
     * marked 3.
     */
    private static void notifyTaskChanged(DownloadTask task) {
        if (MovieShareApplication.getInstance().getDownloadingActivity() != null) {
            MovieShareApplication.getInstance().getDownloadingActivity().highlightItem(task);
        }
    }

    /**
     * Same UI update as notifyTaskChanged, posted from handleImageError after a failed image
     * lookup.
     */
    private static void notifyTaskStatusChanged(DownloadTask task) {
        if (MovieShareApplication.getInstance().getDownloadingActivity() != null) {
            MovieShareApplication.getInstance().getDownloadingActivity().highlightItem(task);
        }
    }
}
