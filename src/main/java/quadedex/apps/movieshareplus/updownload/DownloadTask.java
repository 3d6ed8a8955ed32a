/*
 * Holds per-tag download state that FileDownloadIntentService's static methods read and update:
 * the shared HTTP client, the urls and paths, the status, and the part counters.
 */
package quadedex.apps.movieshareplus.updownload;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;

import java.util.ArrayList;

class DownloadTask {
	AsyncHttpClient client;
	Context context;
	ArrayList<String> urls = null;
	ArrayList<String> paths = null;
	String tag = "";
	int status = 0;// 0-ready,2-finished,3-error,4-paused
	int totalParts = 0;
	int runningCount = 0;
	int finishedCount = 0;
	int currentPartId = 0;
	int maxConcurrent = 0;
	long lastBytes = 0;
	int successCount = 0;

	DownloadTask() {
		client = new AsyncHttpClient();

		// Redirects are followed, and URLs are sent as given without being re-encoded.
		client.setEnableRedirects(true);
		client.setURLEncodingEnabled(false);
	}

}
