/*
 * Shows a report form for one piece of content and sends the typed reason to the server. initViews
 * reads the content's name, path, thumbnail path and hid from intent extras and wires the reason
 * field, the send button and the toolbar; without an intent the activity simply finishes. The send
 * button starts disabled, is enabled by a text watcher only while the reason field is non-empty,
 * is disabled again while the request runs and comes back only on error. A server message closes
 * the screen, and so do the toolbar back arrow and the back key.
 */
package quadedex.apps.movieshareplus.activity.history;

import app.binding.ReportBinding;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import app.api.ServerApi;

import app.callback.ApiCallback;

import app.media.BitmapUtils;

import quadedex.apps.movieshareplus.R;
import quadedex.apps.movieshareplus.activity.BaseActivity;

public class ReportActivity extends BaseActivity {
    private ReportBinding binding;
    /**
     * Both come from intent extras in initViews and are passed unchanged to sendNotice, along with
     * the reason text.
     */
    private String contentHid;
    private String contentPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.binding = ReportBinding.inflate(getLayoutInflater());
        setContentView(this.binding.getRoot());
        initViews();
    }

    private void initViews() {
        setupToolbar();
        ViewGroup.LayoutParams params = this.binding.ivReportPackThumb.getLayoutParams();
        // Thumbnail height is 1.2 times the value from calculateThumbnailWidth, so a value of 100
        // gives a height of 120.
        params.height = (int) (1.2f * BitmapUtils.calculateThumbnailWidth(this.appContext));
        this.binding.ivReportPackThumb.setLayoutParams(params);
        Intent intent = getIntent();
        if (intent != null) {
            String contentName = intent.getStringExtra("report_content_name");
            this.contentPath = intent.getStringExtra("report_content_path");
            String contentThumbPath = intent.getStringExtra("report_content_thumbpath");
            this.contentHid = intent.getStringExtra("report_content_hid");
            this.binding.tvReportPackName.setText(contentName);
            // A null result leaves the view's default image in place rather than clearing it.
            Bitmap thumbBitmap = BitmapUtils.loadScaledPhoto(this.appContext, contentThumbPath);
            if (thumbBitmap != null) {
                this.binding.ivReportPackThumb.setImageBitmap(thumbBitmap);
            }
            // The send button is only enabled while a reason is entered
            this.binding.etReportPackReason.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Runs on every edit, so deleting the last character disables the button
                    // again.
                    ReportActivity.this.binding.tvReportSend.setEnabled(s.length() > 0);
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
            this.binding.tvReportSend.setOnClickListener(v -> onSubmitClick(v));
            setupHideKeyboard(this.rootView, this.binding.etReportPackReason);
            // Set after the watcher is attached, so the button stays off until an edit leaves text
            // in the field.
            this.binding.tvReportSend.setEnabled(false);
            return;
        }
        finish();
    }

    private void submitReport() {
        // Checked again on submit; on an empty reason the field gets the error background, takes
        // focus and the soft keyboard is requested (flag 1 is SHOW_IMPLICIT), and no request is
        // sent.
        if (TextUtils.isEmpty(this.binding.etReportPackReason.getText().toString())) {
            BitmapUtils.showSnackbar(this.appContext, getString(R.string.string_message_report_input_reason), 0, this.rootView);
            this.binding.etReportPackReason.setBackgroundResource(R.drawable.report_edittext_error_shape);
            this.binding.etReportPackReason.requestFocus();
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(this.binding.etReportPackReason, 1);
            return;
        }
        this.binding.tvReportSend.setEnabled(false);
        ServerApi.getInstance(this.appContext, new ApiCallback() {
            @Override
            public void handleStatusCode(int status) {
            }

            // Any message from the server counts as success and closes the report screen; status
            // codes are ignored.
            @Override
            public void onMessage(String title, String message) {
                ReportActivity.this.finish();
            }

            @Override
            public void onError(String title, String message) {
                BitmapUtils.showSnackbar(ReportActivity.this.appContext, ReportActivity.this.getString(R.string.string_message_report_failed), 0, ReportActivity.this.rootView);
                // Re-enabled on error so the user can retry; the disable before the request guards
                // against double submits while it runs (an offline error arrives at once).
                ReportActivity.this.binding.tvReportSend.setEnabled(true);
            }
        }).sendNotice(this.contentHid, this.contentPath, this.binding.etReportPackReason.getText().toString());
    }

    private void onSubmitClick(View v) {
        submitReport();
    }

    private void onBackClick(View v) {
        finish();
    }

    public void setupToolbar() {
        this.toolbarTitle.setText(getString(R.string.string_report_title));
        this.toolbar.setNavigationIcon(R.drawable.ic_toolbar_back);
        this.toolbar.setNavigationOnClickListener(v -> onBackClick(v));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Key code 4 is KEYCODE_BACK, which closes the screen the same way as the toolbar arrow.
        if (keyCode == 4) {
            finish();
            return true;
        }
        return true;
    }
}
