/*
 * Receives the progress of a single transfer, then either onComplete or onFailure.
 */
package app.callback;

/**
 * Progress of one file transfer (a multipart upload through ServerApi or a download through
 * DownloadApi).
 */
public interface ProgressListener {
    void onProgress(long current, long total);

    void onComplete();

    // statusCode is the HTTP status of the failed transfer (0 when there was no reply).
    void onFailure(int statusCode);
}
