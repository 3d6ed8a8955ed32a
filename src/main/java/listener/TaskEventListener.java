/*
 * Every call carries the taskId, so reports of different tasks can be told apart. index counts up
 * toward total.
 */
package listener;

// Reports of LoadingPhotosIntentService; type is 0 for a new upload, 1 for an add.
public interface TaskEventListener {
    void onStarted(int type, String taskId);

    void onProgress(int type, int total, int index, String taskId);

    void onFinished(int type, String taskId);
}
