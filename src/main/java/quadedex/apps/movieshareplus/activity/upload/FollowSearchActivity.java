/*
 * Looks up a share by the password in the search field and routes the user according to the
 * server's answer. A search trims the input and calls ServerApi.getPwdKeyStatus with this activity
 * as the callback. A reply tagged GET_PWD_KEY_STATUS arrives in onMessage and goes to
 * handlePasswordInfo, while an error with that tag is parsed by handlePasswordResponse. Both
 * parsers split the payload on "\t\t\t" and may raise the guide_app_must_check preference when the
 * server's version field is newer. The options menu offers unsubscribing, which uses the hidden
 * password taken from the intent.
 */
package quadedex.apps.movieshareplus.activity.upload;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import app.api.ServerApi;
import app.binding.ActivityFollowSearchBinding;
import app.callback.ApiCallback;
import app.database.MovieShareDb;
import app.media.BitmapUtils;
import app.media.PrefUtils;
import app.model.MediaFile;

import quadedex.apps.movieshareplus.R;
import quadedex.apps.movieshareplus.activity.BaseActivity;
import quadedex.apps.movieshareplus.activity.download.DownloadingActivity;
import quadedex.apps.movieshareplus.activity.download.PreviewActivity;
import quadedex.apps.movieshareplus.activity.history.MediaListActivity;
import quadedex.apps.movieshareplus.customize.TwoButtonMessageDialog;

/**
 * Looks up a share by the password typed in the search field, which the intent prefills. It then
 * routes to existing history, the download queue, or a preview of the new share.
 */
public class FollowSearchActivity extends BaseActivity {

    private ActivityFollowSearchBinding binding;
    /**
     * Prefilled from the intent and overwritten with the trimmed field text on each search.
     */
    private String password = "";
    /**
     * Taken only from the intent and used only by confirmUnsubscribe.
     */
    private String hiddenPassword = "";

    private void initViews() {
        setupToolbar();
        binding.downloadButton.setOnClickListener(this::onSearchClicked);
        binding.shareNameInput.setOnKeyListener(this::onSearchKey);
        binding.shareNameInput.setOnEditorActionListener(this::onEditorAction);
        Intent intent = getIntent();
        if (intent != null) {
            // Either extra may be absent, in which case the field holds null.
            password = intent.getStringExtra("password");
            hiddenPassword = intent.getStringExtra("password_hid");
            binding.shareNameInput.setText(password);
            setupHideKeyboard(rootView, binding.shareNameInput);
        } else {
            finish();
        }
    }

    private void handlePasswordInfo(String info){
        dismissProgressDialog();
        // 结果字段以 "\t\t\t" 分隔
        final String[] resultList = info.split("\t\t\t", -1);
        final String pwd = resultList[2];
        final int needPwd = Integer.parseInt(resultList[3]);
        final String version = resultList[4];
        final long limitTime = Long.parseLong(resultList[8]);
        final long timeKey = Long.parseLong(resultList[9]);
        final int point = Integer.parseInt(resultList[10]);
        // The flag is raised when the stored guide_app_version is lower than the server's, e.g.
        // stored 3 and server 5. A missing preference counts as 0.
        if (PrefUtils.getInt(appContext, "share_pref", "guide_app_version", 0) < Integer.parseInt(version)) {
            PrefUtils.putBoolean(appContext, "share_pref", "guide_app_must_check", true);
        }
        // The downloaded list is checked before the download queue. The preview is opened only
        // when the password is in neither.
        if (MovieShareDb.getInstance(appContext).existsVideoName(pwd)) {
            showConfirmDialog(getString(R.string.string_warning), getString(R.string.string_message_already_exist_password),
                    getString(R.string.string_cancel), getString(R.string.string_content_show), R.drawable.alert_warning,
                    new TwoButtonMessageDialog.TwoButtonListener() {
                        @Override
                        public void onPositive(int clickTag) {
                            dismissConfirmDialog();
                        }

                        // This callback is the one that navigates, here to the stored history
                        // entry. onPositive only closes the dialog.
                        @Override
                        public void onNegative(int clickTag) {
                            finish();
                            openHistory(pwd);
                            dismissConfirmDialog();
                        }
                    }, -1);
            return;
        } else if (MovieShareDb.getInstance(appContext).existsHistory(pwd)) {
            showConfirmDialog(getString(R.string.string_warning), getString(R.string.string_message_already_exist_password_queue),
                    getString(R.string.string_cancel), getString(R.string.string_content_show), R.drawable.alert_warning,
                    new TwoButtonMessageDialog.TwoButtonListener() {
                        @Override
                        public void onPositive(int clickTag) {
                            dismissConfirmDialog();
                        }

                        @Override
                        public void onNegative(int clickTag) {
                            finish();
                            Intent intent = new Intent(appContext, DownloadingActivity.class);
                            startActivity(intent);
                            dismissConfirmDialog();
                        }
                    }, -1);
            return;
        }
        final Intent intent = new Intent(this, PreviewActivity.class);
        // The server's 1 becomes true and any other value false.
        intent.putExtra("key_need", needPwd==1);
        intent.putExtra("point_need", point);
        intent.putExtra("limit_time", limitTime);
        intent.putExtra("key_time", timeKey);
        intent.putExtra("password", pwd);
        intent.putExtra("is_follow_search", 1);
        startActivity(intent);
        finish();
    }

    private void searchPassword() {
        password = binding.shareNameInput.getText().toString().trim();
        if (TextUtils.isEmpty(password)) {
            showAlertDialog(getString(R.string.string_password_error)
                    , getString(R.string.string_no_input_password),
                    R.drawable.alert_warning);
        } else {
            showProgressDialog();
            // A null argument makes handlePasswordResponse send the request rather than parse a
            // reply.
            handlePasswordResponse(null);
        }
    }

    private void openHistory(String item) {
        final MediaFile movie = MovieShareDb.getInstance(appContext).getVideoByName(item);
        // If no stored entry matches the name, nothing is opened.
        if (movie == null) return;
        app.getHelper().setFile(movie);
        // When the stored entry has score 1 and width 0, markVideoSeen is called before the list
        // is shown.
        if (movie.getScore() == 1 && movie.getWidth() == 0) {
            MovieShareDb.getInstance(appContext).markVideoSeen(movie.getName());
        }
        Intent intent = new Intent(appContext, MediaListActivity.class);
        intent.putExtra("history_info", movie);
        // 4114 is the same mode value AlbumListActivity forwards for non-4113 callers.
        intent.putExtra("folder_list_from", 4114);
        startActivity(intent);
    }

    private void onSearchClicked(View view) {
        searchPassword();
    }

    private boolean onSearchKey(View view, int keyCode, KeyEvent event) {
        // Enter only hides the keyboard and consumes the key; searching runs from the download
        // button.
        if (keyCode == KeyEvent.KEYCODE_ENTER) {
            hideKeyboard2(binding.shareNameInput);
            return true;
        }
        return false;
    }

    private boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        // Any of these IME actions, or a hardware Enter, just dismisses the keyboard.
        if (actionId == EditorInfo.IME_ACTION_GO || actionId == EditorInfo.IME_ACTION_SEARCH ||
                actionId == EditorInfo.IME_ACTION_SEND || actionId == EditorInfo.IME_ACTION_NEXT ||
                actionId == EditorInfo.IME_ACTION_DONE || (keyEvent != null && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
            hideKeyboard2(binding.shareNameInput);
            return true;
        }
        return false;
    }

    private void onNavigateBack(View view) {
        finish();
    }

    /**
     * Serves two roles. A null info starts the request for the current password, and a non-null
     * info is parsed as an error payload.
     */
    private void handlePasswordResponse(String info) {
        if (info == null) {
            password = password.trim();
            // On a negative return the progress dialog is closed here. Otherwise it stays until
            // onMessage or onError handles the reply.
            if (ServerApi.getInstance(appContext, this).getPwdKeyStatus(password) < 0) {
                dismissProgressDialog();
            }
            return;
        }
        String[] resultList = info.split("\t\t\t", -1);
        // The version field is checked only when the error payload carries at least five fields.
        if (resultList.length >= 5) {
            final String version = resultList[4];
            if (PrefUtils.getInt(appContext, "share_pref", "guide_app_version", 0) < Integer.parseInt(version)) {
                PrefUtils.putBoolean(appContext, "share_pref", "guide_app_must_check", true);
            }
        }
        dismissProgressDialog();
        // A first field of 3 shows the no-password alert. Other codes only close the progress
        // dialog.
        if (resultList.length >= 1 && Integer.parseInt(resultList[0]) == 3) {
            showAlertDialog(getString(R.string.string_error),
                    getString(R.string.string_message_no_password),
                    R.drawable.alert_warning);
        }
    }

    private void confirmUnsubscribe() {
        showConfirmDialog(getString(R.string.string_follow_off), getString(R.string.string_follow_off_descr),
                getString(R.string.string_no), getString(R.string.string_yes), R.drawable.alert_notice,
                new TwoButtonMessageDialog.TwoButtonListener() {
                    @Override
                    public void onPositive(int clickTag) {
                        dismissConfirmDialog();
                    }

                    @Override
                    public void onNegative(int clickTag) {
                        // The confirming button lands here. The request gets its own callback, so
                        // its replies do not go through this activity's onMessage routing.
                        dismissConfirmDialog();
                        ServerApi.getInstance(appContext, new ApiCallback() {
                            @Override
                            public void onMessage(String requestTag, String info) {
                                // Success shows a toast and closes the screen. Failure shows a
                                // toast and leaves the screen open.
                                BitmapUtils.showToast(appContext,appContext.getString(R.string.string_subscription_off_success), 0);
                                finish();
                            }

                            @Override
                            public void handleStatusCode(int statusCode) {
                            }

                            @Override
                            public void onError(String errorTag, String error) {
                                BitmapUtils.showToast(appContext,
                                        appContext.getString(R.string.string_message_operation_fail), 0);
                            }
                        }).subscribeUser(hiddenPassword, 0, 0);
                    }
                }, -1);
    }

    public void setupToolbar() {
        toolbarTitle.setText(getString(R.string.string_search));
        toolbar.setNavigationIcon(R.drawable.ic_toolbar_back);
        toolbar.setNavigationOnClickListener(this::onNavigateBack);
    }

    @Override
    public void onMessage(String requestTag, String info) {
        // Replies with any other tag are ignored.
        if ("GET_PWD_KEY_STATUS".equals(requestTag)) {
            handlePasswordInfo(info);
        }
    }

    @Override
    public void handleStatusCode(int statusCode) {
        super.handleStatusCode(statusCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityFollowSearchBinding.inflate(getLayoutInflater());
        setContentView(binding.getRootView());
        initViews();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.unsubscribe_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onError(String errorTag, String error) {
        if ("GET_PWD_KEY_STATUS".equals(errorTag)) {
            handlePasswordResponse(error);
        } else {
            super.onError(errorTag, error);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the screen and consumes the key, so super never sees it.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int itemId = item.getItemId();
        // Other items, and this one too, still go on to the superclass handler.
        if (itemId == R.id.unsubscribe_action) {
            confirmUnsubscribe();
        }
        return super.onOptionsItemSelected(item);
    }

}
