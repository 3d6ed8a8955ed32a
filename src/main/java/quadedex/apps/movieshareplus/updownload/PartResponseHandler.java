package quadedex.apps.movieshareplus.updownload;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.loopj.android.http.ResponseHandlerInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.HttpResponse;

/**
 * Streams one part's HTTP response into its file and reports the outcome to
 * FileDownloadIntentService. getResponseData copies the body in 4096-byte reads, either appending
 * to the bytes already on disk or overwriting them. It calls dispatchNext once, on the first
 * chunk, so another part can start while this one is still running. onSuccess and onFailure only
 * record the result; onFinish then forwards it through updateSubTask and dispatches the next part.
 * A 403 or 404 fails the whole task, and a 503 caps concurrency.
 */
public class PartResponseHandler extends FileAsyncHttpResponseHandler {

    private String url;
    private int partId;
    private String tag;
    private long startOffset;
    private long totalLength;
    /**
     * Cleared after the first chunk, so dispatchNext is called at most once per response.
     */
    private boolean firstChunk = true;
    private int pendingStatus = 1;// 2-success, 3-failure
    /**
     * Stays 0 unless onFailure runs.
     */
    private int httpStatus = 0;
    private long lastReportedBytes = 0;
    /**
     * -1 until the first attempt captures the file length.
     */
    private long baseLength = -1;

    PartResponseHandler(File file, String url, String tag, int partId, long startOffset, long totalLen,
                               boolean append) {
        super(file, append);
        this.url = url;
        this.tag = tag;
        this.partId = partId;
        this.startOffset = startOffset;
        this.totalLength = totalLen;
    }
    @Override
    public void onStart() {

    }

    @Override
    public void onProgress(long bytesWritten, long totalSize) {
        // Progress is forwarded only after more than 10000 new bytes, as code 5, which stores the
        // count as in-flight bytes and may trigger a listener report.
        long bytesDelta = bytesWritten - lastReportedBytes;
        if(bytesDelta>10 * 1000){
            FileDownloadIntentService.updateSubTask(5, bytesWritten, totalSize, tag, partId);
            lastReportedBytes = bytesWritten;
        }
    }

    @Override
    public void onRetry(int retryNo) {
        // Code 7 with zero bytes leaves the part unchanged in updateSubTask.
        FileDownloadIntentService.updateSubTask(7, 0, 0, this.tag, this.partId);
    }

    @Override
    public void onCancel() {
        // Code 4 frees the running slot and marks the part cancelled.
        if (partId > 0)
            FileDownloadIntentService.updateSubTask(4, 0, 0, tag, partId);
    }

    @Override
    protected byte[] getResponseData(HttpEntity entity) throws IOException
    {
        if (entity != null)
        {
            InputStream instream = entity.getContent();
            long contentLength = entity.getContentLength();
            // Opening without append truncates the file; with append, the existing bytes are kept.
            FileOutputStream buffer = new FileOutputStream(getTargetFile(), this.append);
            if (this.append) {
                // A retried request starts again from the length the file had before the first attempt.
                if (baseLength < 0) baseLength = buffer.getChannel().size();
                buffer.getChannel().truncate(baseLength);
            }
            if (instream != null)
            {
                try {
                    byte[] tmp = new byte[4096];
                    int l, count = 0;
                    // do not send messages if request has been cancelled
                    while ((l = instream.read(tmp)) != -1 && !Thread.currentThread().isInterrupted()) {
                        count += l;
                        buffer.write(tmp, 0, l);
                        sendProgressMessage(count, (int) contentLength);
                        // The first chunk shows that data is flowing, so another part is
                        // dispatched now instead of waiting for this one to end.
                        if (firstChunk) {
                            FileDownloadIntentService.dispatchNext(tag);
                            firstChunk = false;
                        }
                    }
                } finally {
                    // The input is closed and the output flushed and closed even when reading
                    // throws.
                    AsyncHttpClient.silentCloseInputStream(instream);
                    buffer.flush();
                    AsyncHttpClient.silentCloseOutputStream(buffer);
                }
            }
        }
        // The body has already gone to the file, so no bytes are returned.
        return null;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers,
                          File file) {
        pendingStatus = 2;
    }

    @Override
    public void onFailure(int statusCode, Header[] headers,
                          Throwable error, File file) {
        pendingStatus = 3;
        httpStatus = statusCode;
    }

    @Override
    public void onFinish() {
        // A 403 or 404 fails the whole task without updating this part or dispatching another.
        if (httpStatus == 403 || httpStatus == 404) {
            FileDownloadIntentService.setStatus(3, tag);
            return;
        }
        // pendingStatus is 2 or 3 after onSuccess or onFailure, or still 1 if neither ran, in
        // which case the part is marked running and no slot is freed.
        FileDownloadIntentService.updateSubTask(pendingStatus, 0, 0, tag, partId);
        // The cap comes after updateSubTask, so the part that just ended is no longer counted; for
        // example, 4 running drop to 3, and the limit becomes 3.
        if (httpStatus == 503) {
            FileDownloadIntentService.capConcurrency(tag);
        }
        // do the next
        FileDownloadIntentService.dispatchNext(tag);
    }

    @Override
    public void onPreProcessResponse(ResponseHandlerInterface instance,
                                     HttpResponse response) {
    }

}
