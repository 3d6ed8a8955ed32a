package movie;

/**
 * Receives the progress and the end of each download started by FileDownloadIntentService,
 * keyed by the task's tag.
 */
public interface DownloadCallback {
    // bytesRead counts the main files only; partIndex is the number of main files finished.
    void onProgress(String tag, int partIndex, long bytesRead);

    // status 2: every part finished; 3: the task failed.
    void onStatusChanged(String tag, int status);
}
