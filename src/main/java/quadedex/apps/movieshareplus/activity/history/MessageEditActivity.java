/*
 * Takes a message and an edit type from the intent and lets the user type text. On the done
 * action, the text is sent back in a broadcast. Edit mode pre-fills the current text, while report
 * mode starts empty. An empty text is refused without closing the screen. After a successful send
 * the screen closes.
 */
package quadedex.apps.movieshareplus.activity.history;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;

import app.binding.MessageEditBinding;
import app.model.Bookmark;

import quadedex.apps.movieshareplus.R;
import quadedex.apps.movieshareplus.activity.BaseActivity;

/**
 * Edits a chat message ("message_edit_type" 2) or writes a report on it (4). The message
 * ("message_info") goes back to MessengerActivity by the "edit.message" broadcast with the new
 * text ("message_str"), marked with the edit type as its version.
 */
public class MessageEditActivity extends BaseActivity {
    private MessageEditBinding binding;
    private Bookmark message;
    private int editType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = MessageEditBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        // Without an extra the screen acts as an editor, type 2.
        editType = getIntent().getIntExtra("message_edit_type", 2);
        message = getIntent().getParcelableExtra("message_info");
        if (message == null) {
            finish();
            return;
        }

        toolbarTitle.setText(getString(editType == 4 ? R.string.string_message_report_violation : R.string.string_edit));
        toolbar.setNavigationIcon(R.drawable.ic_toolbar_back);
        toolbar.setNavigationOnClickListener(v -> finish());
        // Edit mode starts from the message's current text; a report starts blank.
        if (editType != 4) {
            binding.etMessage.setText(message.getTag());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.done_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.done_action) {
            // Guards against a null Editable so the empty check below always gets a string.
            String text = binding.etMessage.getText() == null ? "" : binding.etMessage.getText().toString();
            if (TextUtils.isEmpty(text)) {
                // Consumes the tap but keeps the screen open, so nothing is sent for an empty
                // text.
                return true;
            }
            // The message object itself carries the edit type as well as the extra, so the
            // receiver can tell an edit from a report from the object alone.
            message.setVersion(editType);
            Intent intent = new Intent("quadedex.apps.movieshareplus.edit.message");
            intent.putExtra("message_edit_type", editType);
            intent.putExtra("message_info", message);
            intent.putExtra("message_str", text);
            sendBroadcast(intent);
            // Closes right after sending; no answer from the receiver is awaited.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
