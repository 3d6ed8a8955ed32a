/*
 * Saves one file by a GET through the shared HTTP client and reports progress, completion or the
 * HTTP status to a ProgressListener. One instance is kept: its context comes from the first
 * getInstance call, and each call swaps in the listener that the next download reports to.
 */
package app.api;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.FileAsyncHttpResponseHandler;

import app.callback.ProgressListener;

import cz.msebera.android.httpclient.Header;

import java.io.File;

/**
 * Downloads one file by a plain GET into a local file, reporting to the listener of the latest
 * getInstance call: progress, then onComplete, or onFailure with the HTTP status.
 */
public class DownloadApi {
    private static DownloadApi instance = null;
    /**
     * Set by the first call only; contexts passed to later getInstance calls are ignored.
     */
    private Context context;
    private ProgressListener listener;

    public static DownloadApi getInstance(Context context, ProgressListener listener) {
        if (instance == null) {
            instance = new DownloadApi();
            instance.context = context;
        }
        // Replaced on every call, even by null, which leaves the next download unreported.
        instance.listener = listener;
        return instance;
    }

    public void downloadFile(AsyncHttpClient client, String url, File file) {
        // The request reports to the listener set when it starts.
        final ProgressListener target = this.listener;
        client.get(this.context, url, new FileAsyncHttpResponseHandler(file) {
            @Override
            public void onProgress(long bytesWritten, long totalSize) {
                if (target != null) {
                    target.onProgress(bytesWritten, totalSize);
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, File response) {
                if (target != null) {
                    target.onComplete();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, File response) {
                if (target != null) {
                    target.onFailure(statusCode);
                }
            }
        });
    }
}
