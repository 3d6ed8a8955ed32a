/*
 * Runs in the background over the movie's file list (getTags). It converts each non-.jpg file
 * beyond the count already done into a "_conv.mp4" sibling through the mobileffmpeg classes, then
 * renames the result and its thumbnail and reports through UploadStatusListener. ffmpeg options
 * are chosen from the probed codecs and bitrates and the quality setting. A statistics callback
 * registered before the loop turns progress into percentages. The cancelled flag is polled between
 * steps and in the callback. onPostExecute reports success or failure only when the task was not
 * cancelled.
 */
package movie;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.arthenica.mobileffmpeg.Config;
import com.arthenica.mobileffmpeg.a_2;
import com.arthenica.mobileffmpeg.c_2;
import com.arthenica.mobileffmpeg.e_2;
import com.arthenica.mobileffmpeg.h_2;
import com.arthenica.mobileffmpeg.i_2;
import com.arthenica.mobileffmpeg.j_2;

import app.media.FileManager;
import app.model.Movie2;

import listener.UploadStatusListener;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;

import quadedex.apps.movieshareplus.application.MovieShareApplication;

public class ThumbnailTask extends AsyncTask<String[], Integer, Boolean> {
	private final Movie2 movie;
	private final UploadStatusListener callback;
	private h_2 session;
	/**
	 * Set by cancel() or onCancelled(). Both the file loop and the statistics callback test it.
	 */
	private boolean cancelled;
	private final ArrayList<String> filePaths;
	/**
	 * Index-aligned with filePaths. Entry i is replaced when file i gets a new thumbnail.
	 */
	private final ArrayList<String> thumbnailPathList;
	/**
	 * Duration of the file being converted, in milliseconds. While it is 0, no progress is
	 * computed.
	 */
	private long durationMs;
	/**
	 * Reset to 0 for each file. Only a rising value is passed to the listener.
	 */
	private int lastPercent;
	private final MovieShareApplication app;
	/**
	 * Taken from movie.getState(). A value of 2, 1 or 0 picks the settings key for the target
	 * video bitrate.
	 */
	private final int quality;
	/**
	 * Counts non-.jpg files, including those skipped because an earlier run already handled them.
	 */
	private int processedCount;
	private int totalCount;

	public ThumbnailTask(Movie2 movieInfo, UploadStatusListener callback) {
		durationMs = 0;
		cancelled = false;
		
		this.movie = movieInfo;
		this.filePaths = movieInfo.getTags();
		this.thumbnailPathList = movieInfo.getGenres();

		this.quality = movieInfo.getState();
		this.callback = callback;
		this.app = MovieShareApplication.getInstance();
	}

	/**
	 * For each non-.jpg path, deletes its temporary sibling; for example /d/a.mov leads to
	 * deleting /d/a_conv.mp4.
	 */
	private void cleanupTempFiles() {
		int i = 0;

		while (i < this.filePaths.size()) {
			String filePath = this.filePaths.get(i);
			int extIndex = filePath.lastIndexOf(".");

			if (!filePath.substring(extIndex).equalsIgnoreCase(".jpg")) {
				String tempPath = filePath.substring(0, extIndex) + "_conv.mp4";
				FileManager.getInstance(this.app).deleteFile(new File(tempPath));
			}

			i++;
		}

	}

	/**
	 * Only sets the flag. The statistics callback, on its next call, invokes a_2.b and
	 * cleanupTempFiles.
	 */
	public void cancel() {
		this.cancelled = true;
	}

	@Override
	protected Boolean doInBackground(final String[]... params) {
		// A null list returns false, which leads to onTaskFailed unless the task was cancelled.
		if (this.filePaths == null) {
			return false;
		}

		int fileCount = this.filePaths.size();
		// The value is used later as the -b:v option in k units. A quality outside 0 to 2 keeps
		// this para51 value.
		int compressionTarget = this.app.getInt("para51", 1024);
		if (this.quality == 2) {
		    compressionTarget = this.app.getInt("para49", 3072);
		}else if (this.quality == 1) {
		    compressionTarget = this.app.getInt("para50", 2048);
		}else if (this.quality == 0) {
		    compressionTarget = this.app.getInt("para51", 1024);
		}

		this.session = null;
		Config.i();
		Config.b(new i_2() {
			@Override
			public void a(h_2 stats) {
				if (cancelled) {
					a_2.b();
					cleanupTempFiles();
				} else {
					session = stats;
					if (session == null) {
						return;
					}

					long bytesWritten = session.e();
					if (bytesWritten > 0 && durationMs > 0) {
						// Percent is bytesWritten*100/durationMs rounded with mode 4 (half up);
						// it is skipped while durationMs is 0.
						int percent = Integer.parseInt(new BigDecimal(bytesWritten)
								.multiply(new BigDecimal(100))
								.divide(new BigDecimal(durationMs), 0, 4).toString());
						if (percent > 100) {
							return;
						}

						// Example: with lastPercent 40, a percent of 41 is reported and a repeated
						// 41 is not.
						if ((lastPercent < percent) || ((lastPercent != percent) && (percent >= 100))) {
							lastPercent = percent;
							callback.onProgressUpdated(movie.getPosterUrl(), processedCount, totalCount, lastPercent);
						}
					}
				}

			}
		});

		// A count of 0 ends at once with true, so onTaskCompleted fires without any file being
		// touched.
		this.totalCount = this.movie.getSequence();
		if (this.totalCount == 0) {
			return true;
		}

		this.processedCount = 0;
		// Non-.jpg files up to this count are only counted. With existingCount 2, the third
		// non-.jpg file is the first one converted.
		int existingCount = this.movie.getHeight();
		String outputPath = "";

		for (int i = 0; i < fileCount && !this.cancelled; i++) {
			this.lastPercent = 0;
			outputPath = "";
			String inputPath = this.filePaths.get(i);
			int extDot = inputPath.lastIndexOf(".");

			// Short-circuit evaluation means .jpg files never increment processedCount.
			if (!inputPath.substring(extDot).equalsIgnoreCase(".jpg") && ++this.processedCount > existingCount) {
				if (!this.cancelled) {
					e_2 mediaInfo = c_2.b(inputPath);

					// Skipping here bypasses the empty-outputPath check below, so a file that
					// cannot be probed does not fail the task.
					if (mediaInfo == null) {
						continue; // skip this file
					}

					long bitrate = Long.parseLong(mediaInfo.a());
					// The duration is parsed as a float of seconds and then truncated: "12.7"
					// becomes 12, giving 12000 ms.
					long durationSec = (long) Float.parseFloat(mediaInfo.b());
					this.durationMs = (durationSec * 1000);
					boolean needTranscode = (bitrate != 0) && (this.durationMs != 0);

					int audioStreamCount = 0;
					long audioBitrate = 0;
					boolean audioNeedConvert = true;
					boolean videoNeedConvert = true;

					// Keeps the first non-empty audio bitrate. Any aac audio stream clears
					// audioNeedConvert and any h264 video stream clears videoNeedConvert. With no
					// audio streams, audioNeedConvert stays true.
					if (mediaInfo.d() != null) {
						Iterator<j_2> streamIterator = mediaInfo.d().iterator();

						while (streamIterator.hasNext()) {
							j_2 stream = streamIterator.next();
							if (stream.e().equals("audio")) {
								if (audioBitrate <= 0 && !TextUtils.isEmpty(stream.b())) {
									audioBitrate = Long.parseLong(stream.b());
								}

								if (stream.c().equals("aac")) {
									audioNeedConvert = false;
								}

								audioStreamCount++;
							}

							if (stream.e().equals("video")) {
								if (stream.c().equals("h264")) {
									videoNeedConvert = false;
								}
							}
						}
					}

					boolean lowerVideoBitrate;
					boolean lowerAudioBitrate;

					// Example: two audio streams at 128 lower the audio bitrate. One stream at 48
					// does not.
					if (needTranscode) {
						lowerAudioBitrate = (audioBitrate > 0)
								&& (((audioStreamCount >= 2) && (audioBitrate > 100))
										|| ((audioStreamCount == 1) && (audioBitrate > 50)));
						lowerVideoBitrate = compressionTarget < bitrate;

						if ((audioNeedConvert) || (lowerAudioBitrate) || (videoNeedConvert)
								|| (lowerVideoBitrate)) {
							// Estimate the output size from the bitrates that will be used
							if (lowerVideoBitrate) {
								bitrate = compressionTarget;
							}

							if (lowerAudioBitrate) {
								audioBitrate = 56;
							}

							// Example: video 1024, audio 56 and 60000 ms give 1080*60000/8 =
							// 8100000. That exceeds 85% of a 9000000-byte file (7650000), so the
							// bitrate reduction is dropped.
							if ((bitrate + audioBitrate) * this.durationMs / 8 > new File(inputPath).length() * 0.85) {
								needTranscode = false;
							}
						} else {
							// Codecs already match and no bitrate needs lowering, so the file is
							// only remuxed by the copy branch below.
							needTranscode = false;
						}
					} else {
						// Unknown bitrate or duration: use the target bitrates
						lowerAudioBitrate = true;
						lowerVideoBitrate = true;
					}

					// Any stale output from an earlier run is deleted first, so it cannot pass the
					// existence check after a failed conversion.
					String tempOutput = inputPath.substring(0, inputPath.lastIndexOf('.')) + "_conv.mp4";
					FileManager.getInstance(MovieShareApplication.getInstance()).deleteFile(new File(tempOutput));
					String ffmpegCommand = "";

					if (needTranscode || (videoNeedConvert) || (audioNeedConvert)) {
						String videoOpts = "";

						// libx264 is used when the video is not h264, and -b:v is added when
						// lowering. If neither applies, the video is copied. Audio below follows
						// the same pattern with aac and 56k.
						if (videoNeedConvert && lowerVideoBitrate) {
							videoOpts = videoOpts + " -c:v libx264 ";
							videoOpts = videoOpts + " -b:v " + compressionTarget + "k ";
						} else if (videoNeedConvert) {
							videoOpts = videoOpts + " -c:v libx264 ";
						} else{
							if (lowerVideoBitrate) {
								videoOpts = videoOpts + " -b:v " + compressionTarget + "k ";
							}
						}

						if ("".equals(videoOpts)) {
							videoOpts = videoOpts + " -c:v copy ";
						}

						videoOpts = videoOpts + "-r 21 ";
						String audioOpts = "";

						if (audioNeedConvert && lowerAudioBitrate) {
							audioOpts = audioOpts + " -c:a aac ";
							audioOpts = audioOpts + " -b:a 56k ";
						} else if (audioNeedConvert) {
							audioOpts = audioOpts + " -c:a aac ";
						} else{
							if (lowerAudioBitrate) {
								audioOpts = audioOpts + " -b:a " + 56 + "k ";
							}
						}

						if ("".equals(audioOpts)) {
							audioOpts = audioOpts + "-c:a copy ";
						}

						ffmpegCommand = videoOpts + audioOpts + "-preset faster ";
						// Example command: " -noautorotate -i /d/a.mov -c:v copy -r 21  -c:a aac
						// -preset faster /d/a_conv.mp4". A return value of 0 from a_2.c is taken
						// as success.
						if (!TextUtils.isEmpty(ffmpegCommand) && !this.cancelled
								&& a_2.c(" -noautorotate -i " + inputPath + ffmpegCommand + tempOutput) == 0) {
							outputPath = tempOutput;
						}
					} else if (!this.cancelled
							&& a_2.c(" -noautorotate -i " + inputPath + " -c:v copy -r 21 -c:a copy -preset faster "
									+ tempOutput) == 0) {
						outputPath = tempOutput;
					}
				}

				// outputPath is reset for every file, so a failed file cannot reuse an earlier
				// file's output path here.
				if ("".equals(outputPath)) {
					// Reached after a non-zero run result or a cancel. After a cancel,
					// onPostExecute stays silent.
					return false;
				}

				File convertedFile = new File(outputPath);

				if (!this.cancelled) {
					if (!convertedFile.exists() || convertedFile.length() == 0) {
						return false;
					}

					File originalFile = new File(inputPath);
					try {
						String origName = originalFile.getName();
						StringBuilder convertedName = new StringBuilder(originalFile.getName());
						String thumbName = origName.substring(0, origName.lastIndexOf(".")) + ".jpg";

						// The original file is removed before the rename. If the rename fails,
						// filePaths points at the "_conv.mp4" file.
						FileManager.getInstance(this.app).deleteFile(originalFile);
						int newFileSize = FileManager.getInstance(this.app).getFileSize(outputPath);
						// With four or more underscore parts, part 2 is replaced by the new size:
						// "a_b_500_c.mov" with size 420 becomes "a_b_420_c.mov" and then
						// "/d/a_b_420_c.mp4".
						String[] segments = convertedName.toString().split("_");
						if (segments.length >= 4) {
							StringBuilder rebuilt = new StringBuilder();

							for (int segIdx = 0; segIdx < segments.length; segIdx++) {
								if (segIdx == 2) {
									rebuilt.append(newFileSize).append("_");
								} else{
									rebuilt.append(segments[segIdx]).append("_");
								}
							}

							convertedName = new StringBuilder(rebuilt.substring(0, rebuilt.length() - 1));
						}
						String newThumbName = convertedName.substring(0, convertedName.lastIndexOf(".")) + ".jpg";
						String newPath = inputPath.substring(0, inputPath.lastIndexOf('/')) + "/"
								+ convertedName;

						newPath = newPath.substring(0, newPath.lastIndexOf('.')) + ".mp4";
						File targetFile = new File(newPath);
						FileManager fileManager = FileManager.getInstance(this.app);
						boolean renameSuccess = fileManager.renameFile(convertedFile, targetFile);
						this.filePaths.set(i, renameSuccess ? newPath : outputPath);

						if (renameSuccess) {
							String thumbDir = newPath.substring(0, newPath.lastIndexOf("/"));
							// The thumbnail folder is "th" beside the file's parent folder:
							// /root/media/x.mp4 uses /root/th.
							thumbDir = thumbDir.substring(0, thumbDir.lastIndexOf("/")) + "/th";
							File thumbDirectory = new File(thumbDir);

							if (thumbDirectory.exists()) {
								File oldThumb = new File(thumbDirectory, thumbName);
								File newThumb = new File(thumbDirectory, newThumbName);

								// When the movie's subtitle URL names the old thumbnail, it is
								// switched to the new name.
								if (this.movie.getSubtitleUrl().equals(thumbName)) {
									this.movie.setSubtitleUrl(newThumbName);
								}

								// Renames only when the names differ, and then deletes the old
								// file.
								if (!oldThumb.getName().equals(newThumb.getName())) {
									FileManager.getInstance(this.app).renameFile(oldThumb, newThumb);
									oldThumb.delete();
								}

								this.thumbnailPathList.set(i, newThumb.getAbsolutePath());
								convertedFile.delete();
							}
						}

						// The lists are written back and the listener is told after each converted
						// file, not only at the end.
						this.movie.setTags(this.filePaths);
						this.movie.setGenres(this.thumbnailPathList);
						this.callback.onFilesUpdated(this.movie.getPosterUrl(),
								this.filePaths, this.thumbnailPathList);
					} catch (Exception e) {
						e.printStackTrace();
						// Any exception during renaming stops the whole task with failure.
						return false;
					}
				} else{
					// When cancelled after the conversion, the partial output is removed.
					if (convertedFile.exists()) {
						FileManager.getInstance(this.app).deleteFile(convertedFile);
					}
				}
			}
		}

		// Also returned when the loop stopped because of a cancel. onPostExecute then reports
		// nothing.
		return true;
	}

	@Override
	protected void onPostExecute(final Boolean result) {
		super.onPostExecute(result);

		if (!this.cancelled) {
			if (result) {
				this.callback.onTaskCompleted(this.movie.getPosterUrl());
			} else{
				this.callback.onTaskFailed(this.movie.getPosterUrl());
			}

		}
	}

	@Override
	protected void onProgressUpdate(final Integer... values) {
		super.onProgressUpdate(values);
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		a_2.b();
		this.cancelled = true;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}
}
