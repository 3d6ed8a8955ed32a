/*
 * Four callbacks keyed by taskId: progress, the new file and thumbnail path lists, and an end as
 * either completion or failure.
 */
package listener;

import java.util.ArrayList;

// Reports of ThumbnailTask (video conversion and thumbnails of one upload task).
public interface UploadStatusListener {
    // current of total files, stage is the current file's percent.
    void onProgressUpdated(String taskId, int current, int total, int stage);

    void onFilesUpdated(String taskId, ArrayList<String> paths, ArrayList<String> thumbs);

    void onTaskCompleted(String taskId);

    void onTaskFailed(String taskId);
}
