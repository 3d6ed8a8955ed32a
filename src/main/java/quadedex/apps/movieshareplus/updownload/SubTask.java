/*
 * One part of a download, with its url, target path, byte counts, state and retry quota.
 */
package quadedex.apps.movieshareplus.updownload;

class SubTask {
	int id;
	String url = "", path = "";
	long startOffset = -1, totalLength = -1, doneBytes = -1, inFlightBytes = -1;
	int state = 0;// 0-ready,1-running,2-finished,3-failed,4-cancelled,9-paused
	int quota = 5;// used to retry
}
