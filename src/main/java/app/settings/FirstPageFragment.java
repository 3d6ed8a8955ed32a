/*
 * Lets the user type or paste a share password, checks its length locally, then starts a server
 * status request whose reply picks the next screen. onCreateView binds the views and onViewCreated
 * wires the listeners and toolbar, so every handler relies on binding already existing. ServerApi
 * gets this fragment as its callback: calls to onMessage tagged GET_PWD_KEY_STATUS go to
 * openPreview, and calls to onError with that tag go to handlePasswordStatus. openPreview checks
 * local records for the password first and routes to the stored media list, the downloads screen
 * or a new preview. The toolbar's navigation icon leads to sharing or to the browser, depending on
 * the stored secret and session.
 */
package app.settings;

import app.api.ServerApi;
import app.binding.SearchBinding;
import app.callback.ApiCallback;
import app.database.MovieShareDb;
import app.media.BitmapUtils;
import app.media.FileManager;
import app.model.MediaFile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import quadedex.apps.movieshareplus.R;
import quadedex.apps.movieshareplus.activity.MainActivity;
import quadedex.apps.movieshareplus.activity.download.DownloadingActivity;
import quadedex.apps.movieshareplus.activity.download.PreviewActivity;
import quadedex.apps.movieshareplus.activity.history.MediaListActivity;
import quadedex.apps.movieshareplus.application.MovieShareApplication;
import quadedex.apps.movieshareplus.customize.TwoButtonMessageDialog;

public class FirstPageFragment extends BaseFragment implements ApiCallback {

    // ViewBinding reference
    private SearchBinding binding;
    /**
     * Holds the most recent menu passed to onCreateOptionsMenu, where the download toolbar items
     * are inflated into it.
     */
    private Menu menu;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        this.menu = menu;
        inflater.inflate(R.menu.download_toolbar, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned root to the
        // container itself.
        binding = SearchBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setupListeners();
    }

    /**
     * Runs on each view creation: the toolbar is set through refresh(), then the password field
     * and the two buttons are wired. The download button is the only path that submits; Enter and
     * IME actions on the field only hide the keyboard.
     */
    private void setupListeners() {
        refresh();

        etShareName();

        binding.btnDownload.setOnClickListener(this::onSubmitClick);
        binding.btnPaste.setOnClickListener(this::onPasteClick);
    }

    private void etShareName() {
        binding.etSharename.setOnKeyListener(this::onEnterKey);
        binding.etSharename.setOnEditorActionListener(this::onEditorAction);
        // Every text change, whether typed, pasted or restored, re-evaluates whether the download
        // button is enabled, so the button follows the field.
        binding.etSharename.addTextChangedListener(new android.text.TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateSubmitState();
            }

            @Override
            public void afterTextChanged(android.text.Editable s) {
            }
        });

        // Applies the fragment's inputMode to the password field once its listeners are attached.
        applyInputMode(inputMode, binding.etSharename);

    }

    // ---------------- Click handlers ----------------

    private void onSubmitClick(View v) {
        submitPassword();
    }

    private void onPasteClick(View v) {
        android.content.ClipboardManager clipboard = (android.content.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // Only plain-text or HTML clips are pasted, and only the first item's text; setText
        // replaces what was typed and, through the watcher, updates the download button.
        if (clipboard != null && clipboard.hasPrimaryClip()) {
            if (clipboard.getPrimaryClipDescription().hasMimeType(android.content.ClipDescription.MIMETYPE_TEXT_PLAIN) ||
                    clipboard.getPrimaryClipDescription().hasMimeType(android.content.ClipDescription.MIMETYPE_TEXT_HTML)) {
                android.content.ClipData.Item clipboardItem = clipboard.getPrimaryClip().getItemAt(0);
                binding.etSharename.setText(clipboardItem.getText());
            }
        }
    }

    private boolean onEnterKey(View v, int keyCode, KeyEvent event) {
        // Returning true consumes Enter so the field does not handle it further; the keyboard is
        // hidden but nothing is submitted.
        if (keyCode == KeyEvent.KEYCODE_ENTER) {
            hideKeyboard(binding.etSharename);
            return true;
        }
        return false;
    }

    private boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Each of these IME actions, or an Enter key event delivered with the action, is handled
        // the same way. The event is null-checked because it may be absent when the action comes
        // from the IME.
        if (actionId == EditorInfo.IME_ACTION_SEARCH
                || actionId == EditorInfo.IME_ACTION_DONE
                || actionId == EditorInfo.IME_ACTION_GO
                || actionId == EditorInfo.IME_ACTION_SEND
                || actionId == EditorInfo.IME_ACTION_NEXT
                || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
            hideKeyboard(binding.etSharename);
            return true;
        }
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The downloads screen opens, but the call still falls through to super, whose return
        // value decides whether the item counts as handled.
        if (item.getItemId() == R.id.downloading_action) {
            openDownloads();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The toolbar is refreshed first, then the button state, then the saved password.
        // Restoring the text after updateSubmitState still leaves the button correct, because
        // setText fires the text watcher again.
        refreshToolbar();
        updateSubmitState();
        restoreLastPassword();
    }

    @Override
    public void refresh() {
        // setupListeners also calls this, so the toolbar is set when the view is first created as
        // well as on each resume.
        super.refresh();

        refreshToolbar();
    }

    private void onShareClick(View v) {
        shareOrPrompt();

    }

    private void refreshToolbar() {
        // The title is hidden, the action button shows the download label, and
        // invalidateOptionsMenu asks the host to rebuild the options menu.
        titleView.setVisibility(View.GONE);
        actionButton.setVisibility(View.VISIBLE);
        actionButton.setText(str(R.string.string_download));
        activity.invalidateOptionsMenu();
        String secret = appData.getSecret();
        // The share icon and its click handler are set only when both the stored secret and the
        // application's session id are non-empty; otherwise the navigation icon is removed.
        if (TextUtils.isEmpty(secret) || TextUtils.isEmpty(MovieShareApplication.getInstance().getSessionId())) {
            toolbar.setNavigationIcon(null);
        } else {
            toolbar.setNavigationIcon(R.drawable.ic_toolbar_share_enable);
            toolbar.setNavigationOnClickListener(this::onShareClick);
        }
    }

    /**
     * With null, this starts the status request for the trimmed field text. With text, it is an
     * error reply whose first field is a numeric status.
     */
    private void handlePasswordStatus(String args) {
        activity.dismissProgressDialog();
        if (args == null) {
            String password = binding.etSharename.getText().toString().trim();
            int result = ServerApi.getInstance(context, this).getPwdKeyStatus(password);
            // A negative return from getPwdKeyStatus ends the attempt here with the progress
            // dialog closed; any other value leaves the outcome to the callbacks.
            if (result < 0) {
                activity.dismissProgressDialog();
                return;
            }
        } else {
            // Limit -1 keeps trailing empty fields, so "3" followed by three tabs splits into
            // ["3", ""]. Only status 3 shows the no-password alert; any other status shows
            // nothing.
            String[] results = args.split("\t\t\t", -1);
            if (results.length >= 1) {
                // parseInt throws NumberFormatException when the first field is not an integer.
                int requestStatus = Integer.parseInt(results[0]);
                if (requestStatus == 3) {
                    activity.showAlertDialog(str(R.string.string_error), str(R.string.string_message_no_password), R.drawable.alert_warning);
                }
            }
        }
    }

    private void openDownloads() {
        Intent intent = new Intent(context, DownloadingActivity.class);
        startActivity(intent);
    }

    private void shareOrPrompt() {
        String secret = appData.getSecret();
        if (TextUtils.isEmpty(appData.getSessionId()) || TextUtils.isEmpty(secret)) {
            // Without a session or secret, the share sheet opens over the host activity with empty
            // text. Otherwise the secret is opened in the browser.
            FileManager.getInstance(context).shareContent(getHostActivity(), "", "");
        } else {
            BitmapUtils.openInBrowser(context, secret);
        }
    }

    private void updateSubmitState() {
        // Enabled while the raw text is non-empty. Whitespace-only text still enables it, and
        // submitPassword's trim then reports that no password was entered.
        binding.btnDownload.setEnabled(!TextUtils.isEmpty(binding.etSharename.getText()));
    }

    /**
     * Reads fields split on three tabs at indexes 2 (password), 3 (keyNeed), 8 (timeLimit), 9
     * (keyTime) and 10 (pointNeed), so the reply needs at least eleven fields.
     */
    private void openPreview(String args) {
        activity.dismissProgressDialog();
        String[] results = args.split("\t\t\t", -1);
        final String password = results[2];
        int keyNeed = Integer.parseInt(results[3]);
        long timeLimit = Long.parseLong(results[8]);
        long keyTime = Long.parseLong(results[9]);
        int pointNeed = Integer.parseInt(results[10]);
        // A password already stored as a video takes precedence over one in the download history,
        // and a preview starts only when neither exists. In both dialogs onNegative navigates
        // before dismissing, and onPositive only dismisses.
        if (MovieShareDb.getInstance(context).existsVideoName(password)) {
            activity.showConfirmDialog(str(R.string.string_warning), str(R.string.string_message_already_exist_password),
                    str(R.string.string_cancel), str(R.string.string_content_show), R.drawable.alert_warning, new TwoButtonMessageDialog.TwoButtonListener() {
                        @Override
                        public void onPositive(int index) {
                            activity.dismissConfirmDialog();
                        }

                        @Override
                        public void onNegative(int index) {
                            openHistory(password);
                            activity.dismissConfirmDialog();
                        }
                    }, -1);
        } else if (MovieShareDb.getInstance(context).existsHistory(password)) {
            activity.showConfirmDialog(str(R.string.string_warning), str(R.string.string_message_already_exist_password_queue),
                    str(R.string.string_cancel), str(R.string.string_content_show), R.drawable.alert_warning, new TwoButtonMessageDialog.TwoButtonListener() {
                        @Override
                        public void onPositive(int index) {
                            activity.dismissConfirmDialog();
                        }

                        @Override
                        public void onNegative(int index) {
                            openDownloads();
                            activity.dismissConfirmDialog();
                        }
                    }, -1);
        } else {
            // Before the preview opens, the field is cleared and any movie detail row stored
            // under this password is deleted.
            binding.etSharename.setText("");
            MovieShareDb.getInstance(context).deleteMovieDetails(password);

            Intent intent = new Intent(context, PreviewActivity.class);
            intent.putExtra("password", password);
            // key_need is passed as a boolean that is true only when the field equals 1, so 0 or 2
            // both give false.
            intent.putExtra("key_need", keyNeed == 1);
            intent.putExtra("point_need", pointNeed);
            intent.putExtra("limit_time", timeLimit);
            intent.putExtra("key_time", keyTime);
            startActivity(intent);
        }
    }

    /**
     * The text is trimmed before checking, so padding never counts: "  abc12  " has 5 characters
     * and gets the length warning, while "abcdef" (6 characters) passes, as does anything up to
     * 32.
     */
    private void submitPassword() {
        hideKeyboard(binding.etSharename);

        String text = binding.etSharename.getText().toString().trim();
        if (TextUtils.isEmpty(text)) {
            activity.showAlertDialog(str(R.string.string_password_error), str(R.string.string_no_input_password), R.drawable.alert_warning);
        } else {
            int length = text.length();
            if (length < 6 || length > 32) {
                activity.showAlertDialog(str(R.string.string_warning), String.format(str(R.string.string_message_input_share_name_length), 6, 32), R.drawable.alert_warning);
            } else {
                // The progress dialog shown here is closed again by handlePasswordStatus, and
                // openPreview also closes it.
                activity.showProgressDialog();
                handlePasswordStatus(null);
            }
        }
    }

    /**
     * Fills the field from a stored link password once, then clears the stored value on every
     * resume, so a later resume does not refill it; a null or empty value leaves the field as it
     * is.
     */
    private void restoreLastPassword() {
        String password = appData.getLinkPassword();
        if (password != null && password.length() > 0) {
            binding.etSharename.setText(password);
        }
        appData.setLinkPassword("");
    }

    @Override
    public void onError(String args1, String args2) {
        // Only the GET_PWD_KEY_STATUS tag is handled; errors with any other tag are ignored.
        if ("GET_PWD_KEY_STATUS".equals(args1)) {
            handlePasswordStatus(args2);
        }
    }

    @Override
    public void onMessage(String args1, String args2) {
        // Only the GET_PWD_KEY_STATUS tag leads to openPreview; messages with other tags are
        // ignored.
        if ("GET_PWD_KEY_STATUS".equals(args1)) {
            openPreview(args2);
        }
    }

    @Override
    public void onProgress(int progress) {
    }

    /**
     * Loads the stored video saved under this password and does nothing if there is none.
     * Otherwise it is put into the helper before the list activity starts.
     */
    private void openHistory(String password) {
        MediaFile mediaFile = MovieShareDb.getInstance(context).getVideoByName(password);
        if (mediaFile == null) {
            return;
        }

        appData.getHelper().setFile(mediaFile);
        // A file with score 1 and width 0 is marked seen by name before the list opens; any other
        // combination is left unchanged.
        if (mediaFile.getScore() == 1 && mediaFile.getWidth() == 0) {
            MovieShareDb.getInstance(context).markVideoSeen(mediaFile.getName());
        }
        Intent intent = new Intent(context, MediaListActivity.class);
        intent.putExtra("history_info", mediaFile);
        intent.putExtra("folder_list_from", 4114);
        startActivity(intent);
    }
}
