/*
 * Shows the stored details of one history item and then asks the server for its current password
 * status. The intent's MediaFile fills the name, thumbnail, capacity and download count straight
 * away. The status request goes out at the end of onCreate. Its answer arrives in onMessage, which
 * splits the tab-separated reply and fills the periods and points. Tapping the name hands it to
 * copyPassword.
 */
package quadedex.apps.movieshareplus.activity.history;

import android.os.Bundle;
import android.text.TextUtils;

import com.bumptech.glide.Glide;

import app.api.ServerApi;
import app.binding.ActivityDetailBinding;
import app.media.BitmapUtils;
import app.media.TimeFormatter;
import app.model.MediaFile;

import quadedex.apps.movieshareplus.R;
import quadedex.apps.movieshareplus.activity.BaseActivity;

/**
 * Password information of one history item ("history_info"): name, thumbnail, capacity and
 * downloads from the stored item; free period, validity period and redeem points from the
 * server's GET_PWD_KEY_STATUS reply, read as PreviewActivity reads it.
 */
public class DetailActivity extends BaseActivity {
    private ActivityDetailBinding binding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityDetailBinding.inflate(getLayoutInflater());
        setContentView(binding.getRootView());

        MediaFile info = getIntent().getParcelableExtra("history_info");
        // Without the item nothing can be shown, so the screen closes before any view is filled.
        if (info == null) {
            finish();
            return;
        }

        toolbarTitle.setText(getString(R.string.string_password_information));
        toolbar.setNavigationIcon(R.drawable.ic_toolbar_back);
        toolbar.setNavigationOnClickListener(v -> finish());

        binding.backgroundImage.setImageBitmap(BitmapUtils.decodeResourceBitmap(appContext, R.drawable.blur_background));
        Glide.with(appContext).load(info.resolveFilePath())
                .placeholder(R.drawable.default_photoimg).error(R.drawable.default_photoimg).into(binding.packThumbImage);
        binding.packNameText.setText(info.getAlbum());
        binding.packNameText.setOnClickListener(v -> copyPassword(info.getAlbum()));
        binding.capacityText.setText(BitmapUtils.buildMediaSummary(appContext, info.getSkipCount(), info.getTrackNumber(), info.getDuration()));
        binding.downloadsText.setText(getString(R.string.icon_download_10) + " : " + info.getDiscNumber());

        // The status answer is handled in onMessage below, after the fixed fields are already on
        // screen.
        ServerApi.getInstance(appContext, this).getPwdKeyStatus(info.getAlbum());
    }

    @Override
    public void onMessage(String action, String result) {
        // Other actions and empty replies are ignored, leaving those three fields as the layout
        // set them.
        if (!"GET_PWD_KEY_STATUS".equals(action) || TextUtils.isEmpty(result)) {
            return;
        }
        // Limit -1 keeps trailing empty fields, so field positions stay fixed. For example,
        // "a\t\t\tb\t\t\t" gives three fields, not two.
        String[] results = result.split("\t\t\t", -1);
        // Fields 8 to 10 are read, so at least 11 are required. A shorter reply changes nothing.
        if (results.length < 11) {
            return;
        }
        // Fields 8 and 9 are seconds. For example, "432000" shows as "120:00:00". A non-numeric
        // field throws NumberFormatException.
        binding.validityPeriodText.setText(getString(R.string.icon_bomb2) + " " + TimeFormatter.formatTime((int) Long.parseLong(results[8])));
        binding.freePeriodText.setText(getString(R.string.icon_clock_03) + " " + TimeFormatter.formatTime((int) Long.parseLong(results[9])));
        // Field 10 fills the format string as an int.
        binding.redeemPointsText.setText(String.format(getString(R.string.string_use_n_point), Integer.parseInt(results[10])));
    }
}
