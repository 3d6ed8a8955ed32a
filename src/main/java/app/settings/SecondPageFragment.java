/*
 * Lets the user choose the upload image quality and start a share. The saved preference picks
 * which radio button is checked when the view is built. Each later change is written back at once.
 * The choose button opens the album list for a result, and refresh adds the tab title to the
 * shared toolbar.
 */
package app.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.binding.FragmentUploadBinding;
import app.media.PrefUtils;

import quadedex.apps.movieshareplus.R;
import quadedex.apps.movieshareplus.activity.upload.AlbumListActivity;

/**
 * Upload tab: sets the image quality for uploads and starts a new share from the album list.
 * The quality is the preference "key_image_quality" the upload code reads: 0 low, 1 medium
 * (default), 2 high.
 */
public class SecondPageFragment extends BaseFragment {
    private FragmentUploadBinding binding;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentUploadBinding.inflate(inflater, container, false);
        return binding.getRootView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Any stored value other than 0 or 2 shows as medium.
        int quality = PrefUtils.getInt(context, "share_pref", "key_image_quality", 1);
        binding.qualityGroup.check(quality == 0 ? R.id.btn_low_quality : quality == 2 ? R.id.btn_high_quality : R.id.btn_medium_quality);
        // Saves on every change, so no separate save step exists. Any checked id other than low or
        // high is stored as 1.
        binding.qualityGroup.setOnCheckedChangeListener((group, checkedId) -> PrefUtils.putInt(context, "share_pref", "key_image_quality",
                checkedId == R.id.btn_low_quality ? 0 : checkedId == R.id.btn_high_quality ? 2 : 1));
        binding.chooseButton.setOnClickListener(v -> openAlbumList());
    }

    @Override
    public void refresh() {
        super.refresh();
        // The base refresh returns early when the tab is not resumed. This guard keeps the title
        // unchanged in that case too.
        if (isResumed()) {
            titleView.setText(str(R.string.string_upload));
        }
    }

    private void openAlbumList() {
        Intent intent = new Intent(context, AlbumListActivity.class);
        // The same 4113 tells AlbumListActivity where it was opened from and is the request code
        // its result comes back under.
        intent.putExtra("folder_list_from", 4113);
        startActivityForResult(intent, 4113);
    }
}
