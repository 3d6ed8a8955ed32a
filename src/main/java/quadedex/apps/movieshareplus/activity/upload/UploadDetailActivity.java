/*
 * Shows the details of a pending upload, lets the user pick one of three range options and a share
 * name, and then queues the upload. onCreate builds the views, and loadUploadInfo reads the Movie2
 * from the intent before bindData uses it. A click on the upload button stores rating and
 * needsCheck from the chosen option, checks the name locally and then with the server. A
 * CHECK_PASSWORD reply reaches onMessage, which calls submitUpload; that either runs
 * ContentCheckTask or calls broadcastUpload straight away. broadcastUpload sends the Movie2 as a
 * broadcast, resets the shared helper and opens UploadingActivity.
 */
package quadedex.apps.movieshareplus.activity.upload;

import app.binding.UploadDetailBinding;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;

import com.bumptech.glide.Glide;

import app.api.ServerApi;

import app.callback.ApiCallback;

import app.model.Source;
import app.model.Movie2;

import java.util.ArrayList;

import app.media.BitmapUtils;
import app.media.FileManager;
import app.media.TimeFormatter;

import org.json.JSONArray;

import analyzer.ImageQualityAnalyzer;
import quadedex.apps.movieshareplus.R;
import quadedex.apps.movieshareplus.activity.BaseActivity;
import quadedex.apps.movieshareplus.customize.TwoButtonMessageDialog;
import quadedex.apps.movieshareplus.customize.MessageDialog2;

public class UploadDetailActivity extends BaseActivity {
	UploadDetailBinding binding;
	
	private MessageDialog2 loadingDialog;
	
	private boolean isSubmitting = false;
	private boolean isCancelled = false;
	private int retryCount = 0;
	
	private long startTime = 0;
	private long endTime = 0;
	private long fileSize = 0;
	
	/**
	 * These fields are copied from the intent's Movie2 in loadUploadInfo and are passed to
	 * buildMediaSummary and the name field in bindData.
	 */
	private int durationSeconds = 0;
	private int frameCount = 0;
	private String shareName = "";
	private int pendingFlag = 0;
	
	Movie2 uploadInfo;
	
	/**
	 * maxNameLength keeps 32 unless the "para31" value is 1, which is also its default. In that
	 * case the "para32" value replaces it, and that value defaults to 8. validatePassword uses it
	 * as the inclusive upper bound for the name length.
	 */
	private int rangeMode = 1;
	private int maxNameLength = 32;
	/**
	 * showRecommendedRange replaces this from "para58". Entries 0 to 2 match the three option
	 * buttons. In each entry, index 0 is the limit and index 1 equal to 1 turns on the content
	 * check.
	 */
	private JSONArray thresholds = new JSONArray();
	
	/**
	 * Both are set on each upload click by applyRangeAndValidate. rating becomes the Movie2
	 * priority in broadcastUpload, and needsCheck decides whether checkContent starts
	 * ContentCheckTask.
	 */
	private int rating = 0;
	private boolean needsCheck = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		binding = UploadDetailBinding.inflate(getLayoutInflater());
		setContentView(binding.getRoot());
		
		setupViews();
	}
	
	private void setupViews() {
		setupToolbar();
		
		// This has to run before bindData, because bindData and loadThumbnail read shareName, the
		// counters and uploadInfo.
		loadUploadInfo();
		
		ViewGroup.LayoutParams params = binding.ivPackThumb.getLayoutParams();
		// The thumbnail is made 1.2 times as tall as the computed thumbnail width; for example, a
		// width of 300 gives a height of 360.
		params.height = (int) (BitmapUtils.calculateThumbnailWidth(appContext) * 1.2f);
		binding.ivPackThumb.setLayoutParams(params);
		
		binding.ivBackground.setImageBitmap(BitmapUtils.decodeResourceBitmap(appContext, R.drawable.blur_background));
		
		// The container's height is only known after layout, so the background is sized on the
		// first global layout, and the listener then removes itself so this happens only once.
		binding.lLytBackground.getViewTreeObserver().addOnGlobalLayoutListener(
			new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					ViewGroup.LayoutParams backgroundParams = binding.ivBackground.getLayoutParams();
					backgroundParams.height = binding.lLytBackground.getHeight();
					binding.ivBackground.setLayoutParams(backgroundParams);
					
					binding.lLytBackground.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				}
			});
		
		binding.btnUpload.setOnClickListener(view -> {
			onSaveClick(view);
		});
		
		// The rounded background is built from the button's laid-out size, so it waits for the
		// first layout and then removes its listener.
		binding.btnUpload.getViewTreeObserver().addOnGlobalLayoutListener(
			new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					binding.btnUpload.setBackground(BitmapUtils.createRoundedBackground(appContext, binding.btnUpload, R.color.color_common_button_background));
					binding.btnUpload.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				}
			});
		
		rangeMode = app.getInt("para31", 1);
		
		if (rangeMode == 1) {
			maxNameLength = app.getInt("para32", 8);
		}
		bindData();
	}
	private void bindData() {
		loadThumbnail();
		
		binding.tvPackName.setOnClickListener(view -> {
			onNameInputClick(view);
		});
		binding.tvPackName.setText(shareName);
		
		String capacityInfo = BitmapUtils.buildMediaSummary(appContext, frameCount, durationSeconds, fileSize);
		binding.tvCapacity.setText(capacityInfo);
		
		// Both intervals come from the helper as strings and go through Integer.parseInt, so they
		// must be numeric text.
		binding.tvFreePeriod.setText(getString(R.string.icon_clock_03) + " " + TimeFormatter.formatTime(Integer.parseInt(app.getHelper().getUpdateInterval())));
		binding.tvValidityPeriod.setText(getString(R.string.icon_bomb2) + " " + TimeFormatter.formatTime(Integer.parseInt(app.getHelper().getExpiryInterval())));
		
		showRecommendedRange();
	}
	private void loadThumbnail() {
		// The Movie2's subtitle URL holds the index of the source in the helper's list as decimal
		// text; the image of that source is shown, with the default photo while it loads or if it
		// fails.
		Source source = app.getHelper().getSources().get(Integer.parseInt(uploadInfo.getSubtitleUrl()));
		Glide.with(appContext)
			.load(source.getLocalPath())
			.placeholder(R.drawable.default_photoimg)
			.error(R.drawable.default_photoimg)
			.into(binding.ivPackThumb);
	}
	private void loadUploadInfo() {
		// Movie2 fields are reused here: the title is the share name, sequence is the frame count,
		// view count is the duration and start time is the file size.
		uploadInfo = getIntent().getParcelableExtra("upload_info");
		shareName = uploadInfo.getTitle();
		frameCount = uploadInfo.getSequence();
		durationSeconds = uploadInfo.getViewCount();
		fileSize = uploadInfo.getStartTime();
	}
	public void setupToolbar() {
		toolbarTitle.setText(getString(R.string.string_detail_setting));
		
		toolbar.setNavigationIcon(R.drawable.ic_toolbar_back);
		
		toolbar.setNavigationOnClickListener(view -> onBackClick(view));
	}
	
	@Override
	public void onMessage(String tag, String message) {
		// CHECK_PASSWORD means the server accepted the name, so the upload goes on; other tags are
		// ignored.
		if ("CHECK_PASSWORD".equals(tag)) {
			dismissProgressDialog();
			submitUpload();
		}
	}
	
	@Override
	public void onError(String tag, String error) {
		dismissProgressDialog();
		// A failed name check delivers a numeric error code, which showErrorForCode turns into a
		// message; errors with other tags go to the base class.
		if ("CHECK_PASSWORD".equals(tag)) {
			showErrorForCode(error);
		} else {
			super.onError(tag, error);
		}
	}
	@Override
	public void handleStatusCode(int code) {
		super.handleStatusCode(code);
	}
	
	private void finishWithResult() {
		blurRootView();
		setResult(RESULT_OK);
		finish();
		startActivity(new Intent(appContext, UploadingActivity.class));
	}
	/**
	 * The priority is taken from the option chosen at click time. The helper is reset only after
	 * the broadcast has been sent with the info.
	 */
	private void broadcastUpload(Movie2 uploadInfo) {
		uploadInfo.setPriority(rating);
		
		Intent uploadIntent = new Intent();
		uploadIntent.setAction("quadedex.apps.movieshareplus.new.uploadtask.add");
		uploadIntent.putExtra("upload_info", uploadInfo);
		sendBroadcast(uploadIntent);
		
		app.getHelper().reset();
		finishWithResult();
	}
	private void showWarningDialog(String title, String message, int iconResId) {
		try {
			// If a dialog is already showing, it is kept and no second one is created.
			if (loadingDialog != null && loadingDialog.isShowing()) {
				return;
			}
			if (!isFinishing()) {
				loadingDialog = new MessageDialog2(getParent() == null ? this : getParent(), R.style.MainTheme_Dialog,
					title, message, iconResId);
				loadingDialog.setCancelable(false);
				loadingDialog.setCanceledOnTouchOutside(false);
				loadingDialog.show();
				int[] screenSize = BitmapUtils.getScreenSize(this);
				Window window = loadingDialog.getWindow();
				WindowManager.LayoutParams lp = window.getAttributes();
				// The dialog is made 10 pixels narrower than the screen and centred, since 17 is
				// Gravity.CENTER; it cannot be cancelled, so it stays until the task dismisses it.
				lp.width = screenSize[0] - 10;
				window.setAttributes(lp);
				window.setGravity(17);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	private void dismissLoading() {
		if (loadingDialog != null) {
			// Setting the field to null lets the next showWarningDialog create a new dialog.
			loadingDialog.dismiss();
			loadingDialog = null;
		}
	}
	// Starts the background content check when the selected range requires it; returns true if it was started.
	private boolean checkContent(Movie2 uploadInfo) {
		// When no check is needed, the method returns false, so submitUpload broadcasts at once.
		if(!needsCheck) {
			return false;
		}
		JSONArray nullArray = new JSONArray();
		JSONArray para143 = app.getJsonArray("para143", nullArray);
		try {
			if(para143.length() > 0) {
				// Index 1 is the detection mode, and 0 turns the check off. An empty array, a zero
				// mode or any exception gives false, and the upload is then broadcast without a
				// check.
				if(para143.getInt(1) != 0) {
					FileManager.getInstance(appContext).executeAsync(new ContentCheckTask(uploadInfo), new String[]{null,null});
					return true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	private void submitUpload() {
		// The current name text is stored in the helper before the check or broadcast, which reads
		// the same helper state.
		String password = binding.tvPackName.getText().toString();
		app.getHelper().setName(password);
		
		if (!checkContent(uploadInfo)) {
			broadcastUpload(uploadInfo);
		}
	}
	/**
	 * Runs in three steps: onPreExecute shows the blocking warning dialog, doInBackground scores
	 * the sources off the main thread, and onPostExecute either broadcasts the upload or warns the
	 * user.
	 */
	private class ContentCheckTask extends AsyncTask<String, String, Boolean> {
		private final Movie2 info;
		
		ContentCheckTask(Movie2 uploadInfo) {
			this.info = uploadInfo;
		}
		
		@Override
		protected void onPreExecute() {
			showWarningDialog(getString(R.string.string_warning), getString(R.string.string_message_check_files),
				R.drawable.alert_warning);
		}
		
		// Scores every source (videos by sampled frames) and decides by the configured mode whether the content is flagged.
		@Override
		protected Boolean doInBackground(String... params) {
			boolean flag = false;
			JSONArray nullJSONArray = new JSONArray();
			JSONArray para143 = app.getJsonArray("para143", nullJSONArray);
			
			int value;
			try {
				if(para143.length() > 0) {
					// In "para143", index 0 is the score threshold, index 1 the mode, index 2 the
					// number of video samples, and index 3 is read in onPostExecute as the action.
					int maxQuality = para143.getInt(0);
					int detectionMode = para143.getInt(1);
					int samplePoints= para143.getInt(2);
					
					ArrayList<Source> sourceList = app.getHelper().getSources();
					ArrayList<Integer> versionList = new ArrayList();
					
					int totalQuality = 0;
					int processedCount = 0;
					int maxProcessedQuality = 0;
					
					for(int i = 0; i < sourceList.size(); i++) {
						Source source = sourceList.get(i);
						int quality = 0;
						
						if(source.getMimeType().contains("video")) {
							if(samplePoints <= 0) {
								// With no samples set, a video is skipped, but it still counts in
								// sourceList.size() for the average and for the mode checks.
								continue;
							}
							
							int duration = source.getQuality();
							// Samples are spaced evenly by integer percent. For example, 3 samples
							// give an interval of 25 and seek to 25%, 50% and 75% of getQuality()
							// times 1000. 2 samples give 33% and 66%.
							int interval = (int) (100 / (samplePoints + 1));
							
							for(int j = 0; j < samplePoints; j++) {
								// A video's score is the highest of its sampled frames; each
								// frame's score is multiplied by 100 and truncated.
								int currentQuality = (int)(ImageQualityAnalyzer.INSTANCE.analyzeBitmap(
									BitmapUtils.getVideoThumbnail(source.getLocalPath(), (long) interval * (j + 1) * duration * 10L)).getScore() * 100);
								if(currentQuality > quality) {
									quality = currentQuality;
								}
							}
						} else {
							quality = (int)(ImageQualityAnalyzer.INSTANCE.analyzeFile(source.getLocalPath()).getScore() * 100);
						}
						
						totalQuality += quality;
						versionList.add(quality);
						if(quality >= maxQuality) {
							processedCount++;
						}
						
						if(maxProcessedQuality < quality) {
							maxProcessedQuality = quality;
						}
					}
					
					// This is integer division by the number of sources; an empty list throws
					// here, and the catch returns false.
					value = totalQuality / sourceList.size();
					
					// The results are stored in reused Movie2 fields: the number of sources at or
					// above the threshold, the average and the maximum.
					info.setAudioChannels(processedCount);
					info.setFrameRate(value);
					info.setSampleRate(maxProcessedQuality);
					
					String series = versionList.toString();
					// The list's brackets are removed, so "[40, 85]" becomes "40, 85".
					String substring = series.substring(1, series.length() - 1);
					info.setLanguage(substring);
					
					// Mode 2 needs every source at or above the threshold. Mode 3 needs at least
					// half; with 3 sources, 2 are needed because 2 >= 1.5. Mode 4 needs any one
					// source, and mode 5 compares the average. Any other mode leaves flag false.
					if (detectionMode == 2) {
						flag = processedCount == sourceList.size();
					} else if (detectionMode == 3) {
						flag = processedCount >= ((float)sourceList.size()/2);
					} else if (detectionMode == 4) {
						flag = processedCount >= 1;
					} else if (detectionMode == 5) {
						flag = value >= maxQuality;
					}
				}
			} catch (Exception e) {
				// Any failure in the analysis lets the upload go ahead, because false leads to
				// broadcastUpload.
				return false;
			}
			
			return flag;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			dismissLoading();
			if (result) {
				JSONArray nullJSONArray = new JSONArray();
				JSONArray para143 = app.getJsonArray("para143", nullJSONArray);
				try {
					if(para143.length() > 0) {
						int action = para143.getInt(3);
						// Action 0 only shows an alert and the upload stops. Action 1 asks the
						// user, and only onNegative broadcasts. Other values show nothing.
						if (action == 0) {
							showAlertDialog(getString(R.string.string_warning), getString(R.string.string_message_objectionable_content_error),
								R.drawable.alert_warning);
						} else if (action == 1) {
							showConfirmDialog(getString(R.string.string_warning),
								getString(R.string.string_message_objectionable_content_warning),
								getString(R.string.string_no), getString(R.string.string_yes), R.drawable.alert_warning,
								new TwoButtonMessageDialog.TwoButtonListener() {
									@Override
									public void onPositive(int requestCode) {
										dismissConfirmDialog();
									}
									@Override
									public void onNegative(int requestCode) {
										dismissConfirmDialog();
										ContentCheckTask.this.outerActivity().broadcastUpload(info);
									}
								}, -1);
						}
						// The counts are logged to the server whenever content is flagged,
						// whatever the action; for example "Count:[2]-Max:[90]-Average[70]". The
						// callback ignores every reply.
						ServerApi.getInstance(appContext, new ApiCallback() {
							@Override
							public void onMessage(String tag, String message) {}
							@Override
							public void handleStatusCode(int statusCode) {}
							@Override
							public void onError(String tag, String error) {}
						}).setUserLog(1, String.format("Count:[%d]-Max:[%d]-Average[%d]", info.getAudioChannels(), info.getSampleRate(), info.getFrameRate()));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				broadcastUpload(info);
			}
			super.onPostExecute(result);
		}
		@Override
		protected void onCancelled() {
			// A cancelled check only closes the dialog and does not broadcast.
			dismissLoading();
			super.onCancelled();
		}
		
		final UploadDetailActivity outerActivity() {
			return UploadDetailActivity.this;
		}
	}
	// --------------------------------------------------------------------------
	// Event Handlers
	// --------------------------------------------------------------------------
	private void onSaveClick(View view) {
		applyRangeAndValidate();
	}
	private void onBackClick(View view) {
		// Leaving here queues nothing and reports RESULT_CANCELED.
		setResult(RESULT_CANCELED);
		finish();
	}
	
	private void onNameInputClick(View view) {
		copyPassword(binding.tvPackName.getText().toString());
	}
	private void applyRangeAndValidate() {
		// The position is 0 by default, 1 if the second option is checked and 2 if the third is;
		// the third option wins over the second.
		int position = binding.downloadLimitSetting.option2Button.isChecked() ? 1 : 0;
		if(binding.downloadLimitSetting.option3Button.isChecked()) {
			position = 2;
		}
		
		try {
			// If thresholds lacks this entry, the exception is ignored and rating and needsCheck
			// keep their earlier values, which start as 0 and false.
			rating = thresholds.getJSONArray(position).getInt(0);
			needsCheck = thresholds.getJSONArray(position).getInt(1) == 1 ? true : false;
		} catch (Exception e) {}
		
		validatePassword();
	}
	private void validatePassword() {
		String password = binding.tvPackName.getText().toString();
		if (TextUtils.isEmpty(password)) {
			showAlertDialog(getString(R.string.string_warning), getString(R.string.string_no_input_password),
				R.drawable.alert_warning);
			return;
		}
		
		int length = password.length();
		// The name must be between 6 and maxNameLength characters, inclusive; for example, with a
		// maximum of 8, both "abc12" and "abcdefghi" are rejected.
		if (length < 6 || length > maxNameLength) {
			showAlertDialog(getString(R.string.string_warning),
				String.format(getString(R.string.string_message_input_correct_share_name), maxNameLength),
				R.drawable.alert_warning);
			return;
		}
		
		showProgressDialog();
		// A negative result is shown as a network error here. Otherwise the server's answer comes
		// later through onMessage or onError, which dismiss the progress dialog.
		int result = ServerApi.getInstance(appContext, this).checkPassword(password);
		if (result < 0) {
			showAlertDialog(getString(R.string.string_error), getString(R.string.string_message_network_error),
				R.drawable.alert_error);
			dismissProgressDialog();
		}
	}
	private void showRecommendedRange() {
		thresholds = app.getJsonArray("para58", thresholds);
		if (thresholds != null && thresholds.length() > 0) {
			try {
				// The first three entries must exist; if one is missing, the catch leaves the
				// buttons' text unchanged and option 1 is not checked here. With limits 10 and 50,
				// the labels get 10, then 11 and 50, then 50.
				int firstLimit = thresholds.getJSONArray(0).getInt(0);
				int secondLimit = thresholds.getJSONArray(1).getInt(0);
				int thirdLimit = thresholds.getJSONArray(2).getInt(0);
				binding.downloadLimitSetting.option1Button.setChecked(true);
				binding.downloadLimitSetting.option1Button.setText(
					String.format(getString(R.string.string_less_than),
						new Object[]{Integer.valueOf(firstLimit)}));
				binding.downloadLimitSetting.option2Button.setText(
					String.format(getString(R.string.string_great_and_less),
						new Object[]{Integer.valueOf(firstLimit + 1), Integer.valueOf(secondLimit)}));
				binding.downloadLimitSetting.option3Button.setText(
					String.format(getString(R.string.string_great_than),
						new Object[]{Integer.valueOf(secondLimit)}));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	protected void showErrorForCode(String errorCode) {
		if (TextUtils.isEmpty(errorCode)) {
			return;
		}
		
		// The code must be numeric text. Codes not listed here show nothing, and the user stays on
		// this screen.
		switch (Integer.parseInt(errorCode)) {
			case 8:
				showAlertDialog(
									getString(R.string.string_error),
									getString(R.string.string_message_sharename_already_used),
									R.drawable.alert_warning
										   );
				break;
			case 59:
				showAlertDialog(
									getString(R.string.string_error),
									getString(R.string.string_share_name_very_simple),
									R.drawable.alert_warning
										   );
				break;
			case 60:
				showAlertDialog(
									getString(R.string.string_error),
									getString(R.string.string_share_name_prohibit),
									R.drawable.alert_warning
										   );
				break;
			case 81:
				showAlertDialog(
									getString(R.string.string_error),
									getString(R.string.label_upload_limit_exceeded_descr),
									R.drawable.alert_warning
										   );
				break;
			case 109:
				showAlertDialog(
									getString(R.string.label_pack_my_tag_conflict),
									getString(R.string.string_pack_my_tag_conflict),
									R.drawable.alert_warning
										   );
				break;
		}
	}
}
