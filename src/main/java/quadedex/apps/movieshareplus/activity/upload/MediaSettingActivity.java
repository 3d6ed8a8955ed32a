/*
 * Collects the options of a new share and passes them on. Periods and selected sources live on the
 * shared app.getHelper() object. Missing periods are filled from the para4 and para5 values, and
 * the two period rows open a TimePickerDialog whose answer comes back through onTimeSelected. The
 * three option rows toggle their selected state. Upload copies every option into a new Movie2 and
 * opens UploadDetailActivity through detailLauncher, whose OK result closes this screen as well.
 */
package quadedex.apps.movieshareplus.activity.upload;

import app.binding.MediaSettingBinding;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.bumptech.glide.Glide;

import listener.UploadListener2;

import app.database.MovieShareDb;
import app.model.Movie;
import app.model.Movie2;

import app.media.BitmapUtils;
import app.media.PrefUtils;
import app.media.TimeFormatter;

import quadedex.apps.movieshareplus.R;
import quadedex.apps.movieshareplus.activity.BaseActivity;
import quadedex.apps.movieshareplus.customize.TimePickerDialog;

/**
 * Options of a new share, between the picker and UploadDetailActivity: the share name, who may add
 * photos, chat, the public secret code, and the free and validity periods (picked with
 * TimePickerDialog, kept on app.getHelper()). The options go on in an upload_info Movie2.
 */
public class MediaSettingActivity extends BaseActivity implements UploadListener2 {
    private MediaSettingBinding binding;
    /**
     * The open picker is kept so onTimeSelected and onTimePickerCancel can dismiss it. Each
     * showTimePicker call replaces it.
     */
    private TimePickerDialog timePicker;
    // UploadDetailActivity answers OK once the upload is queued; this screen then closes too.
    private final ActivityResultLauncher<Intent> detailLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), result -> {
                if (result.getResultCode() == Activity.RESULT_OK) {
                    finish();
                }
            });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = MediaSettingBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        setupViews();
    }

    private void setupViews() {
        toolbarTitle.setText(getString(R.string.string_setting));
        toolbar.setNavigationIcon(R.drawable.ic_toolbar_back);
        toolbar.setNavigationOnClickListener(view -> finish());

        Movie helper = app.getHelper();
        // A helper reset after an earlier upload has empty periods; they start from para4 and para5.
        if (TextUtils.isEmpty(helper.getUpdateInterval())) {
            // Periods are stored as decimal strings of seconds. The fallback is 5 days, 432000
            // seconds.
            helper.setUpdateInterval("" + app.getInt("para4", 5 * 24 * 60 * 60));
        }
        if (TextUtils.isEmpty(helper.getExpiryInterval())) {
            // The fallback here is 15 days, 1296000 seconds.
            helper.setExpiryInterval("" + app.getInt("para5", 15 * 24 * 60 * 60));
        }
        Glide.with(appContext)
            .load(helper.getSources().get(0).getLocalPath())
            .placeholder(R.drawable.default_photoimg)
            .error(R.drawable.default_photoimg)
            .into(binding.ivPackThumb);
        binding.tvCapacity.setText(BitmapUtils.buildMediaSummary(appContext, helper.getRating(), helper.getQuality(), BitmapUtils.totalFileSize(helper.getSources())));
        // Runs after the defaults above, so both periods parse as numbers.
        showPeriods();

        // Picker id 0 means the free period (updateInterval) and 1 means the validity period
        // (expiryInterval). onTimeSelected maps the ids back the same way.
        binding.tvFreePeriod.setOnClickListener(view -> showTimePicker(0, getString(R.string.string_free_period), helper.getUpdateInterval()));
        binding.tvValidityPeriod.setOnClickListener(view -> showTimePicker(1, getString(R.string.string_validity_period), helper.getExpiryInterval()));
        // Each option row toggles the selected state of its text; the states are read on upload.
        binding.rLayoutAnyoneCanAddPhotos.setOnClickListener(view -> toggle(binding.tvAnyoneCanAddPhotos));
        binding.rLayoutChatEnable.setOnClickListener(view -> toggle(binding.tvChatEnable));
        binding.rLayoutMakePublicSecretCode.setOnClickListener(view -> toggle(binding.tvMakePublicSecretCode));
        binding.btnUpload.setOnClickListener(view -> onUploadClick(view));
    }

    private void toggle(View option) {
        option.setSelected(!option.isSelected());
    }

    private void showPeriods() {
        // Both values are parsed from the helper's strings, so a non-numeric value throws.
        binding.tvFreePeriod.setText(getString(R.string.icon_clock_03) + " " + TimeFormatter.formatTime(Integer.parseInt(app.getHelper().getUpdateInterval())));
        binding.tvValidityPeriod.setText(getString(R.string.icon_bomb2) + " " + TimeFormatter.formatTime(Integer.parseInt(app.getHelper().getExpiryInterval())));
    }

    private void showTimePicker(int pickerId, String title, String seconds) {
        // The picker starts from the period's current value in seconds.
        timePicker = new TimePickerDialog(this, this, pickerId, title, Integer.parseInt(seconds));
        timePicker.showAtLocation(binding.getRoot(), Gravity.BOTTOM, 0, 0);
    }

    @Override
    public void onTimeSelected(int pickerId, int seconds) {
        // Any id other than 0 writes the validity period.
        if (pickerId == 0) {
            app.getHelper().setUpdateInterval("" + seconds);
        } else {
            app.getHelper().setExpiryInterval("" + seconds);
        }
        timePicker.dismiss();
        // The texts are redrawn from the helper so they show the newly stored value.
        showPeriods();
    }

    @Override
    public void onTimePickerCancel() {
        timePicker.dismiss();
    }

    /**
     * The name is checked by UploadDetailActivity. The task fields follow the service's
     * UPLOAD_START: filePath add_flag, streamUrl pub_flag, backdropUrl msg_flag, subtitleUrl the
     * cover's index in the sources.
     */
    private void onUploadClick(View view) {
        Movie helper = app.getHelper();
        Movie2 uploadInfo = new Movie2();
        // The name is trimmed here. An empty name is still passed on for UploadDetailActivity to
        // check.
        uploadInfo.setTitle(binding.etSharename.getText().toString().trim());
        // Every upload gets a new id from the database helper.
        uploadInfo.setPosterUrl(MovieShareDb.getInstance(appContext).generateId());
        // The three option flags travel as the strings "true" or "false".
        uploadInfo.setFilePath("" + binding.tvAnyoneCanAddPhotos.isSelected());
        uploadInfo.setStreamUrl("" + binding.tvMakePublicSecretCode.isSelected());
        uploadInfo.setBackdropUrl("" + binding.tvChatEnable.isSelected());
        uploadInfo.setShortCacheTtl(helper.getUpdateInterval());
        uploadInfo.setLongCacheTtl(helper.getExpiryInterval());
        uploadInfo.setSequence(helper.getRating());
        uploadInfo.setViewCount(helper.getQuality());
        // Index 0 makes the first source the cover, the same one shown as the thumbnail above.
        uploadInfo.setSubtitleUrl("0");
        // The quality chosen on the upload tab, with medium (1) when none is stored.
        uploadInfo.setState(PrefUtils.getInt(appContext, "share_pref", "key_image_quality", 1));
        // Twice the number of sources; for example, 3 sources give 6.
        uploadInfo.setDownloadedBytes(helper.getSources().size() * 2);
        uploadInfo.setChapters(helper.getSources());
        uploadInfo.setStartTime(BitmapUtils.totalFileSize(helper.getSources()));

        Intent intent = new Intent(appContext, UploadDetailActivity.class);
        intent.putExtra("upload_info", uploadInfo);
        // Launched for a result so an OK answer can close this screen too.
        detailLauncher.launch(intent);
    }
}
