/*
 * Reports the steps of a pack copy, from start to completion or failure.
 */
package app.listener;

// Progress of copying a pack's files to the gallery folder.
public interface CopyProgressListener {
    void onStart();

    // n of max files copied, progress in percent.
    void onProgress(int n, int max, int progress);

    void onFailed();

    void onComplete();
}
