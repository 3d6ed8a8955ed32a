/*
 * Runs a multi-part download for each tag. startDownload registers a DownloadTask and its SubTask
 * parts in two static synchronized WeakHashMaps, then dispatchNext starts one part at a time by
 * sending an intent to this service, as long as runningCount stays below maxConcurrent.
 * handleIntent looks the part up, checks any file already on disk, and issues a GET, with a Range
 * header when resuming; a PartResponseHandler receives the response. That handler reports back
 * through updateSubTask, reportProgress and setStatus, and calls dispatchNext on its first chunk
 * and again when it finishes, so parts keep chaining. When no part can start and none is running,
 * the task finishes if the finished count equals totalParts and fails otherwise; a finished task
 * is removed and a broadcast is sent.
 */
package quadedex.apps.movieshareplus.updownload;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.loopj.android.http.AsyncHttpClient;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.message.BasicHeader;

import service.BaseIntentService;
import movie.DownloadCallback;

import app.media.FileManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import quadedex.apps.movieshareplus.application.MovieShareApplication;

public class FileDownloadIntentService extends
		BaseIntentService {




	/**
	 * One callback shared by every tag and set by setListener; each caller checks it for null
	 * before using it.
	 */
	private static DownloadCallback listener;
	/**
	 * Tasks keyed by tag string; keys are held weakly.
	 */
	private static final Map<String, DownloadTask> tasks = Collections
			.synchronizedMap(new WeakHashMap<String, DownloadTask>());
	/**
	 * Part lists keyed by the DownloadTask object itself; the list order matches the urls given to
	 * startDownload.
	 */
	private static final Map<DownloadTask, List<SubTask>> subTasks = Collections
			.synchronizedMap(new WeakHashMap<DownloadTask, List<SubTask>>());

	/**
	 *
	 * @param tag
	 * 디스패치
	 */
	public static void dispatchNext(String tag) {
		// Starts at most one part per call. It returns at once if the tag is unknown or the
		// concurrency limit is already reached.
		DownloadTask task = null;
		synchronized (tasks) {
			task = tasks.get(tag);
			if (task == null)
				return;
		}
		List<SubTask> list = null;
		synchronized (subTasks) {
			list = subTasks.get(task);
		}
		if (list != null) {
			SubTask nextSub = null;// first sub-task that can be started
			int finishCount = 0;
			synchronized (tasks) {
			// A part qualifies when it is ready (0), cancelled (4) or failed (3) and still has
			// quota left; the first qualifying part in list order wins. For example, states [2, 3
			// with quota 0, 4 with quota 2] pick the third part.
			for (SubTask subTask : list) {
				int sta = subTask.state;
				if (sta == 0
						|| sta == 4
						|| (sta == 3 && subTask.quota > 0))
					if (subTask.quota > 0)
						if (nextSub == null)
							nextSub = subTask;
				if (sta == 2)
					finishCount++;
			}
			if (nextSub != null) {
				synchronized (tasks) {
					// If the limit is full, the part stays unclaimed and a later call will pick it
					// up.
					if (task.runningCount < task.maxConcurrent) {
						task.runningCount++;
						task.currentPartId = nextSub.id;
					}else{
						return;
					}

				}
				// Each start spends one unit of quota, so a part with quota 5 can be started at
				// most five times before it stops qualifying.
				synchronized (subTasks) {
					nextSub.quota--;
					nextSub.state = 1;
				}
				startDownloadService(task.context, tag, nextSub.id);

			} else {
				// Nothing can start. Once no part is running, finished == totalParts means success
				// (2) and anything else means failure (3); while parts are still running, nothing
				// changes.
				if (task.runningCount == 0
						&& task.totalParts == finishCount) {
					setStatus(2, tag);
				} else if (task.runningCount == 0) {
					setStatus(3, tag);
				}
			}
			}
		}
	}

	/**
	 * Freezes the limit at the number of parts running now, so no new part starts until one of
	 * them ends; with nothing running, the limit is left unchanged.
	 */
	public static void capConcurrency(String tag) {
		synchronized (tasks) {
			DownloadTask task = tasks.get(tag);
			if (task == null)
				return;
			if (task.runningCount > 0)
				task.maxConcurrent = task.runningCount;
		}
	}

	/**
	 * Time of the last progress callback; it is shared by all tags rather than kept per task.
	 */
	private static long lastProgressTime = 0;

	/**
	 *
	 * @param tag
	 * 진행상태 리포트 2개뽑아서 일정시간간격으로 리스너호출
	 */
	public static void reportProgress(String tag) {
		synchronized (tasks) {
			DownloadTask task = tasks.get(tag);
			if (task == null)
				return;
			long curBytes = 0;
			synchronized (subTasks) {
				List<SubTask> list = subTasks.get(task);
				if (list != null) {
					for (int i = 0; i < list.size(); i++) {
						SubTask s = list.get(i);
						// Only even-numbered parts add to the progress total.
						if(s.id%2== 0){
							curBytes += (s.doneBytes + s.inFlightBytes);
						}
					}

				}
			}


			long now = System.currentTimeMillis();
			// Reports only when the byte total has grown and either grew by more than 500000 or
			// more than 1000 ms have passed. For example, going from 100000 to 400000 within 300
			// ms is skipped, but the same change after 1.2 s is reported.
			if (curBytes > task.lastBytes
					&& (curBytes > task.lastBytes + 500000 || now
						- lastProgressTime > 1000)) {
				lastProgressTime = now;
				task.lastBytes = curBytes;
				// lastBytes still advances while the task is paused (4), but the listener is not
				// called.
				if (listener != null && task.status != 4)
					listener.onProgress(tag, task.successCount, curBytes);
			}
		}
	}

	/**
	 *
	 * @param status
	 * @param tag 
	 * task에 상태값넣기
	 */
	public static void setStatus(int status, String tag) {
		synchronized (tasks) {
			DownloadTask task = tasks.get(tag);
			if (task == null)
				return;
			// A failed (3) or paused (4) task keeps its status here; startDownload is what resets
			// it to 0.
			if (task.status == 3 || task.status == 4)
				return;
			task.status = status;
			// Finishing removes the task and its parts from both maps before notifying, so later
			// calls with this tag return early; only this status sends the broadcast.
			if (status == 2) {
				synchronized (subTasks) {
					subTasks.remove(task);
				}

				tasks.remove(tag);
				if (listener != null)
					listener.onStatusChanged(tag, status);
				sendFinishBroadcast(task.context, status, tag);
			} else {
				if (listener != null) {
					listener.onStatusChanged(tag, status);
				}

			}
		}

	}


	/**
	 *
	 * @param curBytes
	 * @param tag
	 * @param partId
	 * 서브테스크에 이미 받은 바이트 수 세팅
	 */
	public static void setSubTaskBytes(long curBytes, String tag, int partId) {
		
		DownloadTask task = tasks.get(tag);
		if (task == null)
			return;
		List<SubTask> list = subTasks.get(task);
		if (list != null) {
			for (int i = 0; i < list.size(); i++) {
				SubTask subTask = list.get(i);
				if (subTask.id == partId) {
					// Bytes already on disk become doneBytes and the in-flight count is cleared,
					// so reportProgress, which adds the two, does not count them twice.
					subTask.doneBytes = curBytes;
					subTask.inFlightBytes = 0;
					break;
				}
			}
		}
	}

	/**
	 *
	 * @param status
	 * @param curBytes
	 * @param totalBytes
	 * @param tag
	 * @param partId
	 * 서브테스크 상태값 및 진행 바이트 갱신
	 */
	public static void updateSubTask(int status, long curBytes,
			long totalBytes, String tag, int partId) {
		DownloadTask task = null;
		synchronized (tasks) {
			task = tasks.get(tag);
			if (task == null)
				return;
			 // Codes 4, 2 and 3 end a running part and free its slot. Only 2 raises finishedCount,
			 // and only for an even part does it raise successCount.
			 if (status == 4 || status == 2 || status == 3) {
				task.runningCount--;
				if (status == 2) {
					if(partId % 2 == 0)
						task.successCount++;
					task.finishedCount++;
				}
			}
		}
		List<SubTask> list = null;
		synchronized (subTasks) {
			list = subTasks.get(task);
		}
		if (list != null) {
			for (int i = 0; i < list.size(); i++) {
				SubTask subTask = list.get(i);
				if (subTask.id == partId) {
					// A positive count becomes the part's in-flight bytes, which reportProgress
					// adds to doneBytes.
					if (curBytes > 0)
						synchronized (subTasks) {
							subTask.inFlightBytes = curBytes;
						}
					// Codes 1, 2, 3, 4 and 6 are stored as the part state. Code 5 is a progress
					// tick that calls reportProgress, and 8 stores curBytes as the part length.
					// Any other code, such as the 7 sent on retry, changes only the byte count.
					if (status == 1 || status == 2 || status == 3
							|| status == 4 || status == 6) {
						subTask.state = status;
					}else if(status == 5){
						reportProgress(tag);
					}else if(status == 8){
						subTask.totalLength = curBytes;
					}

					break;
				}
			}

		}
	}

	/**
	 * Marks the task paused, cancels every request on its client, and marks each unfinished part
	 * 9; startDownload later turns 9 into 4 so that dispatchNext can pick the part up again.
	 */
	public static void pauseTask(String tag) {
		DownloadTask task = tasks.get(tag);
		if (task == null)
			return;
		task.status = 4;
		try {
			// If cancelling throws, the exception is printed and the parts below are still marked.
			task.client.cancelAllRequests(true);
		} catch (Exception e) {
			e.printStackTrace();
		}

		List<SubTask> list = subTasks.get(task);
		if (list != null) {
			for (SubTask subTask : list) {
				if (subTask.state != 2)
					subTask.state = 9;// mark paused
			}
		}
	}



	public static int getMaxThreads() {
		// Reads an integer setting with a default of 4 and doubles it, so by default eight parts
		// may run at once.
		return MovieShareApplication.getInstance().getInt("para9",4) * 2;
	}

	public static String getTargetPath(final String tag,String fileNameTemp,final int kind) {
		File dir;
		// handleIntent passes partId % 2 as kind, so odd parts go to the getDownloadThDir(tag)
		// directory and even parts to getDownloadPoDir(tag).
		if(kind==1){
			dir = FileManager.getInstance(MovieShareApplication.getInstance())
					.getDownloadThDir(tag);
		}else{
			dir = FileManager.getInstance(MovieShareApplication.getInstance())
					.getDownloadPoDir(tag);
		}

		String filename = new File(dir, fileNameTemp).getAbsolutePath();
		return filename;
	}

	/**
	 *
	 * @param tag
	 * 테스크 삭제
	 */
	public static void cancelAndRemove(String tag) {
		// The part list is dropped before the task is marked paused and its requests are
		// cancelled; the tag is removed last.
		DownloadTask task = tasks.get(tag);
		if (task != null) {
			synchronized (subTasks) {
				subTasks.remove(task);
			}
			task.status = 4;
			task.client.cancelAllRequests(true);
			tasks.remove(tag);
		}
	}
	/**
	 * Action and extras of the broadcast that setStatus sends when a task finishes with status 2.
	 */
	public static final String INTENT_ACTION_FINISH = "FileDownloadIntentService.INTENT_ACTION_FINISH";
	public static final String INTENT_PARAM_STATUS = "FileDownloadIntentService.INTENT_PARAM_STATUS";
	public static final String INTENT_PARAM_TAG = "FileDownloadIntentService.INTENT_PARAM_TAG";



	/**
	 *
	 * @param context
	 * @param status
	 * @param tag
	 * 완료시 브로드캐스트 전송
	 */
	public static void sendFinishBroadcast(Context context, int status,
			String tag) {
		Intent intent = new Intent();
		intent.setAction(INTENT_ACTION_FINISH);
		intent.putExtra(INTENT_PARAM_STATUS, status);
		intent.putExtra(INTENT_PARAM_TAG, tag);
		context.sendBroadcast(intent);
	}

	public static void setListener(DownloadCallback obj) {
		listener = obj;
	}





	/**
	 *
	 * @param context
	 * @param urls arraylist url
	 * @param mFilePaths filepathlist
	 * @param tag
	 * 테스크실행
	 */
	public static void startDownload(Context context,
			ArrayList<String> urls, ArrayList<String> mFilePaths,
			String tag) {
		// Nothing starts unless both lists are non-null, non-empty and of equal size, since part i
		// pairs urls[i] with paths[i].
		if (urls == null || mFilePaths == null)
			return;
		else if (urls.size() <= 0 || mFilePaths.size() <= 0)
			return;
		else if (urls.size() != mFilePaths.size())
			return;

		DownloadTask task = null;
		synchronized (tasks) {
			task = tasks.get(tag);
			// A task that already exists for this tag is reset and reused; its finishedCount,
			// successCount and lastBytes are kept.
			if (task != null) {

				task.totalParts = urls.size();
				task.runningCount = 0;
				task.status = 0;
				task.context = context;
				task.maxConcurrent = getMaxThreads();
				task.urls = urls;
				task.paths = mFilePaths;
			} else {
				task = new DownloadTask();

				task.totalParts = urls.size();
				task.tag = tag;
				task.runningCount = 0;
				task.status = 0;
				task.context = context;
				task.maxConcurrent = getMaxThreads();
				task.urls = urls;
				task.paths = mFilePaths;
				tasks.put(tag, task);
			}

		}
		List<SubTask> list = null;
		synchronized (subTasks) {

			list = subTasks.get(task);
			// On first start there is one part per url. Ids begin at 1 because handleIntent treats
			// part id 0 as missing.
			if (list == null) {
				list = Collections
						.synchronizedList(new LinkedList<SubTask>());
				subTasks.put(task, list);

				for (int i = 0; i < urls.size(); i++) {
					SubTask subTask = new SubTask();
					subTask.id = (i + 1);
					subTask.state = 0;
					subTask.startOffset = 0;
					subTask.totalLength = -1;
					subTask.inFlightBytes = 0;
					subTask.url = urls.get(i);
					subTask.path = mFilePaths.get(i);
					list.add(subTask);
				}
			} else {
				// On restart every part gets a fresh quota of 5 and the new url at its index, and
				// paused parts (9) become cancelled (4) so they qualify again; paths and byte
				// counts are kept.
				for (int i = 0; i < list.size(); i++) {
					SubTask subTask = list.get(i);
					subTask.quota = 5;
					subTask.url = urls.get(i);
					if (subTask.state == 9) {
						subTask.state = 4;
					}
				}
			}


		}

		// Only one part starts here; the others start as running parts receive their first chunk
		// or finish.
		dispatchNext(tag);



	}

	/**
	 *
	 * @param context
	 * @param tag
	 * @param subTaskId
	 * intent를 이용하여 service실행 이때 handleIntent호출됨
	 */
	public static void startDownloadService(Context context, String tag, int subTaskId){
		Intent intent = new Intent(context, FileDownloadIntentService.class);
		intent.putExtra(EXTRA_TAG, tag);
		intent.putExtra(EXTRA_REQ_ID, subTaskId);
		try{
			context.startService(intent);
		}catch(IllegalStateException e){
			intent.putExtra("foreground_service", true);
			if (Build.VERSION.SDK_INT >= 26) {
				try{
					context.startForegroundService(intent);
				}catch(Exception e2){
					updateSubTask(3, 0, 0, tag, subTaskId);
					dispatchNext(tag);
				}
			} else {
				updateSubTask(3, 0, 0, tag, subTaskId);
				dispatchNext(tag);
			}
		}
	}



	public FileDownloadIntentService() {
		super("FileDownloadIntentService");
	}

	public static final String EXTRA_REQ_ID = "FileDownloadIntentService.EXTRA_REQ_ID";
	public static final String EXTRA_TAG = "FileDownloadIntentService.EXTRA_TAG";

	/**
	 *
	 * @param intent
	 * AsyncHttpClient실행
	 */


	@Override
	public void handleIntent(Intent intent) {
		String tag = intent.getStringExtra(EXTRA_TAG);
		int partId = intent.getIntExtra(EXTRA_REQ_ID, 0);
		// A missing tag, or part id 0 (the default when the extra is absent), means there is
		// nothing to do.
		if (tag == null || partId == 0)
			return;
		String url = "", filenameTemp = "";
		long startOffset = 0, totalLength = -1;
		DownloadTask task = tasks.get(tag);
		if (task == null)
			return;

		List<SubTask> list = subTasks.get(task);
		if (list == null)
			return;
		// Copies the part's url, path, offset and length; an unknown id leaves url empty, and the
		// intent is then dropped below.
		for (int i = 0; i < list.size(); i++) {
			SubTask subTask = list.get(i);
			if (subTask.id == partId) {
				url = subTask.url;
				filenameTemp = subTask.path;
				startOffset = subTask.startOffset;
				totalLength = subTask.totalLength;
				break;
			}
		}
		if (url.equals("") || filenameTemp.equals(""))
			return;

		AsyncHttpClient client = task.client;
		int po = partId%2;
		String fullTargetFilePath = getTargetPath(tag, filenameTemp,po);
		File file = new File(fullTargetFilePath);
		boolean first = false;
		// The file name without its extension is split on '_', and its third field is taken as the
		// expected size in bytes; for example, a_b_2048.ts gives 2048.
		String[] b = filenameTemp.substring(0, filenameTemp.lastIndexOf(".")).split("_");
		// An existing odd part is always deleted and downloaded from scratch. An even part larger
		// than the expected size, or not writable, is deleted. One exactly at that size is
		// reported finished without a request, and a shorter one resumes by appending. With fewer
		// than three name fields, the file is kept but overwritten, because first stays false.
		if (file.isFile() && file.exists()) {
			long fileLength = file.length();
			if( po == 1){
				file.delete();
			}else if (b.length >= 3) {
				long st = Long.parseLong(b[2]);
				if (fileLength > st) {
					file.delete();
				} else {
					if (file.canWrite()) {
						first = true;
						if (fileLength == st) {
							// Status 2 also decrements runningCount, freeing the slot claimed for
							// this part.
							updateSubTask(2, fileLength, 0, tag, partId);
							dispatchNext(tag);
							return;
						}
						setSubTaskBytes(fileLength, tag, partId);
						// For example, with st 2048 and 1000 bytes on disk, the offset becomes
						// 1000 and the length 2048, so the request asks for bytes=1000-2048.
						startOffset += fileLength;
						totalLength = st;
					} else {
						file.delete();
					}

				}
			}

		}

		List<Header>  headers  = new ArrayList<Header>();
		// A Range header is added only when totalLength is known (not -1), as after the resume
		// above.
		if (startOffset >= 0 && totalLength != -1)
			headers.add(new BasicHeader("Range", "bytes="
				+ startOffset + "-" + totalLength));
		// Without headers the plain get overload is used; either way the response streams into the
		// file and is appended when first is true.
		if(headers.toArray(new Header[0]).length==0){
			client.get(this, url, new PartResponseHandler(file, url, tag, partId,startOffset,totalLength,
					first));
		}else{
			client.get(this, url,
				headers.toArray(new Header[0]), null,
				new PartResponseHandler(file, url, tag, partId,startOffset,totalLength,
					first));
		}

	}

}
