/*
 * Lets the user edit a nickname and saves it through ServerApi, storing it locally only after the
 * server replies. The field's text watcher enables the toolbar Done item whenever the text is
 * non-empty. Tapping Done runs saveNickName, which strips commas and hash signs, trims the name to
 * the configured maximum length and sends it. The reply arrives in onMessage, where
 * handleSaveResult stores the first field in preferences and closes the screen; onError for the
 * same action closes without storing.
 */
package quadedex.apps.movieshareplus.activity.setting;

import app.binding.NicknameBinding;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import app.api.ServerApi;

import app.media.PrefUtils;
import app.media.BitmapUtils;

import quadedex.apps.movieshareplus.R;
import quadedex.apps.movieshareplus.activity.BaseActivity;

public class NickNameEditActivity extends BaseActivity {
    /**
     * Stays null until onCreateOptionsMenu runs, which is why updateDoneButton checks it.
     */
    private Menu menu;
    private NicknameBinding binding;

    /**
     * Initialize view instances
     */
    private void setupViews() {
        setupToolbar();
        binding.etNickname.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String text = s.toString();
                updateDoneButton(text.length() > 0);
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateDoneButton(s.toString().length() > 0);
            }
        });
        binding.etNickname.setOnEditorActionListener(this::onEditorAction);

        // The counter limit comes from config key "para77", default 8, the same limit saveNickName
        // trims to.
        binding.tilNickname.setCounterMaxLength(app.getInt("para77", 8)); // 8
        // Prefills the stored nickname, or the default nickname string if none is saved.
        String userName = PrefUtils.getString(appContext, "share_pref", "key_nick_name", appContext.getResources().getString(R.string.string_nickname_default));
        binding.etNickname.setText(userName);
    }

    /**
     * Save nick name change on server
     */
    private void saveNickName() {
        hideKeyboard2(binding.etNickname);
        String nickName = binding.etNickname.getText().toString();
        // Emptiness is checked before stripping, so a name made only of commas and hash signs
        // passes and is sent as an empty string.
        if (TextUtils.isEmpty(nickName)) {
            showAlertDialog(getString(R.string.string_error), getString(R.string.string_message_enter_your_nickname), R.drawable.alert_error);
            return;
        }

        nickName = nickName.replace(",", "");
        nickName = nickName.replace("#", "");
        // Example with limit 8: "movie#fan,club" becomes "moviefanclub" after stripping, then
        // "moviefan" after trimming.
        if (nickName.length() > app.getInt("para77", 8)) // 8
            nickName = nickName.substring(0, app.getInt("para77", 8)); // 8
        ServerApi.getInstance(appContext, this).setUserAnonymity(nickName);
    }

    private boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // IDs 2 to 6 are the IME actions go, search, send, next and done; these or Enter only hide
        // the keyboard and consume the event, while saving still needs the Done menu item.
        if (actionId == 2 || actionId == 6 || actionId == 5 || actionId == 4 || actionId == 3
                || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
            hideKeyboard2(v);
            return true;
        }
        return false;
    }

    private void onBackClick(View view) {
        this.finish();
    }

    /**
     * Handle save nickname response
     */
    private void handleSaveResult(String jsData) {
        if (TextUtils.isEmpty(jsData))
            return;
        // A limit of -1 keeps trailing empty fields, so "Bob\t\t\tx\t\t\t" gives ["Bob", "x", ""]
        // and passes the three-field check; only the first field is used.
        String[] results = jsData.split("\t\t\t", -1);
        if (results.length < 3)
            return;

        String nickName = results[0];
        PrefUtils.putString(appContext, "share_pref", "key_nick_name", nickName);
        BitmapUtils.showSnackbar(appContext, getString(R.string.string_message_operation_success), 0, rootView);
        this.finish();
    }

    /**
     * Enable/Disable "Done" button on toolbar menu
     */
    private void updateDoneButton(boolean enable) {
        if (menu != null) {
            MenuItem item = menu.findItem(R.id.done_action);
            // Assumes done_menu contains done_action; findItem is not null-checked.
            item.setEnabled(enable);
        }
    }

    /**
     * Set the toolbar title with back navigation indicator
     */
    public void setupToolbar() {
        toolbarTitle.setText(getString(R.string.string_nick_name));
        toolbar.setNavigationIcon(R.drawable.ic_toolbar_back);
        toolbar.setNavigationOnClickListener(this::onBackClick);
    }

    /**
     * Receive message from ServerApi callback
     */
    @Override
    public void onMessage(String action, String jsData) {
        if ("SET_USER_ANONYMITY".equals(action)) {
            handleSaveResult(jsData);
        }
    }

    /**
     * Handle status code event
     */
    @Override
    public void handleStatusCode(int statusCode) {
        super.handleStatusCode(statusCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = NicknameBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        setupViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.done_menu, menu); //inflate the menu; this adds items to the action bar if it is present.
        this.menu = menu;
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Receive error event from ServerApi class
     */
    @Override
    public void onError(String action, String error) {
        // A failed save closes the screen without changing the stored nickname.
        if ("SET_USER_ANONYMITY".equals(action)) {
            this.finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.done_action) {
            saveNickName();
        }
        // The superclass result is returned even when Done was handled here.
        return super.onOptionsItemSelected(item);
    }
}
