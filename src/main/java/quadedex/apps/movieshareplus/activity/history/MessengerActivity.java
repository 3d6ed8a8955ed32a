/*
 * Chat screen for one conversation, passed in as the "history_info" parcelable. It shows messages
 * from MovieShareDb in a RecyclerView and lets the user post, edit, delete, copy or report them.
 * Each local change is inserted into the database as a share. The chat's shares are then read back
 * with getShares(chatKey, true), joined into tab-separated strings and sent with
 * ServerApi.addMessage. The reply comes back through onMessage, and handleIncomingMessages applies
 * it to the database before messageList is reloaded and the adapter refreshed. The send, reply and
 * refresh paths share messageList, displayList, pendingMessage, editingMessage, unsentMessages and
 * the updating flag.
 */
package quadedex.apps.movieshareplus.activity.history;

import app.binding.MessengerBinding;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;

import app.api.ServerApi;

import app.database.MovieShareDb;

import listener.MessengerListener;

import app.model.Bookmark;

import app.model.MediaFile;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import app.media.BitmapUtils;
import app.media.PrefUtils;
import app.media.TimeFormatter;

import ui.MessengerAdapter;

import quadedex.apps.movieshareplus.R;
import quadedex.apps.movieshareplus.activity.BaseActivity;
import quadedex.apps.movieshareplus.customize.AnchorMenuDialog;
import quadedex.apps.movieshareplus.customize.EditMessageDialog;
import quadedex.apps.movieshareplus.application.MovieShareApplication;

/**
 * The activity is its own MessengerListener. The adapter calls showMessageMenu on it, and
 * onMessage and onError receive the action names of the ServerApi requests made here with "this"
 * as the listener.
 */
@SuppressLint("NonConstantResourceId")
public class MessengerActivity extends BaseActivity implements MessengerListener {

    /**
     * View binding inflated in onCreate. Every UI step reads it, so none may run before onCreate
     * has set it.
     */
    private MessengerBinding binding;
    private MessengerAdapter adapter;
    private AnchorMenuDialog menuDialog;
    /**
     * Conversation record from the launching intent. Its name is the chat key, its album is the
     * toolbar title, and its sampleRate chooses the menu mode for other people's messages. Its
     * position is rewritten whenever the database record reports a new value.
     */
    private MediaFile historyInfo;
    /**
     * chatKey is set in loadMessages, and every send path uses it. nickName is read from
     * preferences or set from the server's anonymity reply, and it is passed into each new
     * Bookmark.
     */
    private String chatKey, nickName;

    /**
     * displayList is the only list the adapter ever receives. It is cleared and refilled from
     * messageList before each notify, so reassigning messageList never changes what the adapter
     * holds until the next refresh.
     */
    private ArrayList<Bookmark> displayList = new ArrayList<>();
    private ArrayList<Bookmark> messageList = new ArrayList<>();
    /**
     * Items created while updating is true. They are inserted into the database at the start of
     * the next saveMessage, sendNewMessage or resendMessages call, before that call's own item.
     */
    private final ArrayList<Bookmark> unsentMessages = new ArrayList<>();
    /**
     * pendingMessage is the item appendPendingMessage will add to or mark in messageList. If
     * editingMessage is non-null, appendPendingMessage clears it and does nothing else.
     */
    private Bookmark pendingMessage, editingMessage;
    /**
     * Largest getLength() seen among loaded messages, handed to AnchorMenuDialog. It is only ever
     * raised, so it keeps growing across reloads and never shrinks when messages disappear.
     */
    private int maxSequence = 0;
    /**
     * Maps a message url to the sender label the adapter shows: a name where the sender changes,
     * or "" where the previous message came from the same sender.
     */
    private final HashMap<String, String> senderNames = new HashMap<>();
    /**
     * Set while refreshList or refreshListSafely rebuild displayList. While it is set, the send
     * paths queue items in unsentMessages instead of writing them, and handleIncomingMessages
     * posts no refresh.
     */
    private boolean updating;

    /**
     * A no-argument Handler binds to the looper of the thread building the activity. Its only
     * case, what 0, opens the nickname dialog that loadNickname schedules.
     */
    @SuppressLint("HandlerLeak")
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case 0 -> showChoiceDialog(1,
                        MessengerActivity.this.getString(R.string.string_nick_name),
                        MessengerActivity.this.getString(R.string.string_message_enter_your_nickname),
                        MessengerActivity.this.getString(R.string.string_cancel),
                        MessengerActivity.this.getString(R.string.string_ok),
                        new EditMessageDialog.EditMessageListener() {
                            @Override
                            public void onCancel() {
                                dismissChoiceDialog();
                            }

                            @Override
                            public void onConfirm(String nickName) {
                                dismissChoiceDialog();
                                if (TextUtils.isEmpty(nickName)) {
                                    showAlertDialog(getString(R.string.string_error), getString(R.string.string_message_enter_your_nickname), R.drawable.alert_error);
                                    return;
                                }
                                // Commas and hashes are stripped before the length check, so
                                // "a,b#c" is sent as "abc" and counts as 3 characters.
                                nickName = nickName.replace(",", "");
                                nickName = nickName.replace("#", "");
                                // The maximum length comes from the "para77" setting and falls
                                // back to 8 when it is absent.
                                if (nickName.length() > app.getInt("para77", 8)) {
                                    showAlertDialog(getString(R.string.string_warning), getString(R.string.string_message_overflow_nick_name_length), R.drawable.alert_warning);
                                    return;
                                }
                                // Nothing is stored locally here. The SET_USER_ANONYMITY reply
                                // (handleNickname) or error (onError) closes the flow.
                                ServerApi.getInstance(appContext, MessengerActivity.this)
                                        .setUserAnonymity(nickName);
                            }
                        });
            }
        }
    };

    private void setupViews() {
        setupToolbar();
        registerNotificationReceiver();

        binding.etMessage.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The send button follows the field's contents, so it is enabled only while the
                // text is non-empty.
                binding.btnSend.setEnabled(binding.etMessage.getText().toString().length() > 0);
            }
        });

        // The button starts disabled because the watcher only fires after the first edit.
        binding.btnSend.setEnabled(false);
        binding.btnSend.setOnClickListener(this::onSendClick);

        binding.rvChatting.setLayoutManager(new LinearLayoutManager(appContext));
        binding.rvChatting.setItemAnimator(new DefaultItemAnimator());
    }

    /**
     * Deletion is an edit: the item is marked version 3, given empty text and pushed through
     * saveMessage. The serializers then treat version 3 as a field that still needs its delimiter
     * even though its text is empty.
     */
    private void deleteMessage(@NonNull Bookmark item) {
        item.setVersion(3);
        saveMessage(item, "");
    }

    private void openEditActivity(Bookmark item) {
        Intent intent = new Intent(appContext, MessageEditActivity.class);
        // Type 2 marks an edit. When the edit broadcast comes back, any type other than 4 is
        // routed to saveMessage.
        intent.putExtra("message_edit_type", 2);
        intent.putExtra("message_info", item);
        startActivity(intent);
    }

    /**
     * Walks messageList in order and keeps the sender name of the last message that started a new
     * run. The name is the part of getThumbnail() before "!!!". Each message's url maps to that
     * name when the sender changes, or to "" otherwise. The walk stops at the first empty
     * thumbnail, so later messages get no label and do not raise maxSequence. An empty list leaves
     * the old map untouched.
     */
    private void updateSenderNames() {
        if (messageList != null && messageList.size() > 0) {
            senderNames.clear();
            String nm = "";
            String seq, msg;
            for (int i = 0; i < messageList.size(); i++) {
                if (i == 0) {
                    if (maxSequence < messageList.get(i).getLength()) {
                        maxSequence = messageList.get(i).getLength();
                    }
                    seq = messageList.get(i).getThumbnail();
                    if (TextUtils.isEmpty(seq)) {
                        break;
                    }
                    msg = messageList.get(i).getUrl();
                    String[] arr = seq.split("!!!");
                    nm = arr[0];
                    senderNames.put(msg, arr[0]);
                } else {
                    if (maxSequence < messageList.get(i).getLength()) {
                        maxSequence = messageList.get(i).getLength();
                    }
                    seq = messageList.get(i).getThumbnail();
                    if (TextUtils.isEmpty(seq)) {
                        break;
                    }
                    msg = messageList.get(i).getUrl();
                    String[] arr = seq.split("!!!");
                    // The test is a substring match against the whole thumbnail, not name
                    // equality. After "al!!!x", the thumbnail "alice!!!y" contains "al", so its
                    // label is "" rather than "alice".
                    if (seq.contains(nm)) {
                        senderNames.put(msg, "");
                    } else {
                        nm = arr[0];
                        senderNames.put(msg, arr[0]);
                    }
                }
            }
        }
    }

    @NonNull
    private String buildLastMessageKey() {
        String[] arr = MovieShareDb.getInstance(appContext).getRecord(chatKey);
        String s = "";
        if (arr != null && arr.length > 0) {
            s = arr[0] + "\t\t" + arr[1];
        } else {
            MovieShareDb.getInstance(appContext).addRecordEntry(chatKey, 0);
            s = chatKey + "\t\t" + "0";
        }
        return s;
    }

    /**
     * If position is below the largest value in sizes, it is replaced by the last element of
     * sizes. For example, with sizes {4, 9, 7}, position 5 becomes 7 while position 10 stays 10. A
     * null or empty array returns position unchanged.
     */
    private int adjustPosition(int position, @Nullable int[] sizes) {
        if (sizes != null && sizes.length > 0) {
            int max = 0;
            for (int size : sizes) {
                if (max < size) {
                    max = size;
                }
            }
            if (position < max) {
                position = sizes[sizes.length - 1];
            }
        }
        return position;
    }

    private void dismissMenu() {
        if (menuDialog != null) {
            menuDialog.dismiss();
            menuDialog = null;
        }
    }

    private void onSendClick(View view) {
        // Clearing editingMessage first makes sendNewMessage build a fresh Bookmark and lets
        // appendPendingMessage add it.
        editingMessage = null;
        sendMessage();
    }

    private void onBackClick(View view) {
        finish();
    }

    /**
     * Rebuilds displayList from messageList. With more than one item and an existing message, only
     * that row is redrawn and scrolled to. Otherwise the adapter is reset, scrolling to the end
     * only when there are at least two items. It clears pendingMessage when done, so each queued
     * append is applied once.
     */
    private void refreshList(boolean isExists, int position) {
        updating = true;
        displayList.clear();
        displayList.addAll(messageList);
        if (displayList.size() > 1) {
            if (isExists) {
                notifyItemChangedSafely(position);
                binding.rvChatting.scrollToPosition(position);
            } else {
                adapter.setItems(displayList);
                adapter.setSenderNames(senderNames);
                adapter.notifyDataSetChanged();
                binding.rvChatting.scrollToPosition(adapter.getItemCount() - 1);
            }
        } else {
            adapter.setItems(displayList);
            adapter.setSenderNames(senderNames);
            adapter.notifyDataSetChanged();
        }
        updating = false;
        pendingMessage = null;
    }

    /**
     * Modes come from showMessageMenu: 5 for own messages (copy, edit, delete), 6 (copy, report,
     * delete) and 7 (copy, report) for others. Actions are matched against localized resource
     * strings, so the dialog must pass back exactly those labels. Copy hands the message tag to
     * copyPassword.
     */
    private void onMenuAction(int type, Bookmark item, int position, String action) {
        dismissMenu();
        if (type == 5) {
            if (action.equals(appContext.getResources().getString(R.string.string_copy))) {
                copyPassword(item.getTag());
            } else if (action.equals(appContext.getResources().getString(R.string.string_edit))) {
                openEditActivity(item);
            } else if (action.equals(appContext.getResources().getString(R.string.string_delete))) {
                deleteMessage(item);
            }
        } else if (type == 6) {
            if (action.equals(appContext.getResources().getString(R.string.string_copy))) {
                copyPassword(item.getTag());
            } else if (action.equals(appContext.getResources().getString(R.string.string_message_report_violation))) {
                openReportActivity(item);
            } else if (action.equals(appContext.getResources().getString(R.string.string_delete))) {
                deleteMessage(item);
            }
        } else if (type == 7) {
            if (action.equals(appContext.getResources().getString(R.string.string_copy))) {
                copyPassword(item.getTag());
            } else if (action.equals(appContext.getResources().getString(R.string.string_message_report_violation))) {
                openReportActivity(item);
            }
        }
    }

    /**
     * Variant used after server replies. It redraws a single row only when the message existed and
     * the item count is unchanged; any count change forces a full reset. It always scrolls to the
     * last item. Exceptions are swallowed, and the finally block guarantees updating is cleared
     * even if the adapter throws.
     */
    private void refreshListSafely(boolean isExists, int position) {
        updating = true;
        try {
            int oldCount = displayList.size();
            displayList.clear();
            displayList.addAll(messageList);
            if (isExists && displayList.size() == oldCount) {
                notifyItemChangedSafely(position);
                binding.rvChatting.scrollToPosition(adapter.getItemCount() - 1);
            } else {
                adapter.setItems(displayList);
                adapter.setSenderNames(senderNames);
                adapter.notifyDataSetChanged();
                binding.rvChatting.scrollToPosition(adapter.getItemCount() - 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            updating = false;
        }
    }

    /**
     * Reloads the chat: first the stored entries, then the chat's shares except versions 2, 3 and
     * 4, appended after them. Version 3 is what deleteMessage sets, so deleted items stay hidden
     * until the server confirms them. maxSequence is raised along the way, then sender labels and
     * the adapter are rebuilt.
     */
    private void loadMessages() {
        chatKey = historyInfo.getName();
        if (messageList == null) {
            messageList = new ArrayList<>();
        } else {
            messageList.clear();
        }
        messageList = MovieShareDb.getInstance(appContext).getEntries(chatKey);
        ArrayList<Bookmark> items = MovieShareDb
                .getInstance(appContext).getShares(chatKey, false);
        Bookmark bookmark;
        int seq;
        for (int i = 0; i < items.size(); i++) {
            bookmark = items.get(i);
            if (bookmark.getVersion() != 3 &&
                    bookmark.getVersion() != 2 &&
                    bookmark.getVersion() != 4) {
                seq = bookmark.getLength();
                if (maxSequence < seq) {
                    maxSequence = seq;
                }
                messageList.add(bookmark);
            }
        }

        // Each message whose length equals one of the marked share indexes gets 32 added to its
        // position. appendPendingMessage applies the same +32 to a message that already exists.
        int[] sizes = MovieShareDb.getInstance(appContext).getMarkedShareIndexes(chatKey);
        if (sizes != null && sizes.length > 0) {
            for (Bookmark item : messageList) {
                seq = item.getLength();
                if (maxSequence < seq) {
                    maxSequence = seq;
                }
                for (int size : sizes) {
                    if (seq == size) {
                        item.setPosition(item.getPosition() + 32);
                        break;
                    }
                }
            }
        }
        updateSenderNames();
        refreshAdapter();
    }

    /**
     * Runs from the chat.refresh broadcast. A record with at least three fields supplies its
     * second field as the new position for both historyInfo and the database. A non-numeric value
     * throws NumberFormatException, which the receiver catches and prints, and the reload is then
     * skipped.
     */
    private void onChatRefresh() {
        // update last message status
        String[] arr = MovieShareDb.getInstance(appContext).getRecord(historyInfo.getName());
        if (arr != null && arr.length >= 3) {
            int position = Integer.parseInt(arr[1]);
            historyInfo.setPosition(position);
            MovieShareDb.getInstance(appContext).updateRecordValue(historyInfo.getName(), position);
        }
        // call to update list messages
        loadMessages();
    }

    /**
     * Runs from the refresh menu item. Any queued items are inserted first. If the chat then has
     * shares, they are serialized and sent with addMessage. Otherwise the client only asks for new
     * messages with downloadMessage. Every path clears the input field and both message
     * references.
     */
    private void resendMessages() {
        int count;
        // transmit old messages;
        if (unsentMessages != null && unsentMessages.size() > 0) {
            for (int i = 0; i < unsentMessages.size(); i++) {
                MovieShareDb.getInstance(appContext).insertShare(unsentMessages.get(i));
            }
            unsentMessages.clear(); // clear list cache
        }
        // get new messages
        String last = buildLastMessageKey();
        String type = "";
        String thumbs = "";
        String data = "";
        String seqs = "";
        boolean separator = false;
        count = 0;
        ArrayList<Bookmark> arr = MovieShareDb.getInstance(appContext).getShares(chatKey, true);
        if (arr != null && arr.size() > 0) {
            for (Bookmark item : arr) {
                // After a version-3 item with empty text, data would otherwise get no delimiter.
                // For example, first item (version 3, tag "") then second (tag "hi") gives
                // "\t\thi" rather than "hi", which keeps data aligned with type, thumbs and seqs.
                if (!TextUtils.isEmpty(data) || separator) {
                    data += "\t\t";
                }
                if (!TextUtils.isEmpty(thumbs)) {
                    thumbs += "\t\t";
                }
                if (!TextUtils.isEmpty(seqs)) {
                    seqs += "\t\t";
                }
                if (!TextUtils.isEmpty(type)) {
                    type += "\t\t";
                }
                separator = item.getVersion() == 3;
                // A version-1 share reports its length only when its thumbnail is "1". Any other
                // version-1 share sends 0 in its seqs slot.
                if (item.getVersion() == 1) {
                    if ("1".equals(item.getThumbnail())) {
                        seqs += item.getLength();
                    } else {
                        seqs += 0;
                    }
                } else {
                    seqs += item.getLength();
                }
                data += item.getTag();
                thumbs += item.getNote();
                type += item.getVersion();
                count++;
            }
        } else {
            ServerApi.getInstance(appContext, this).downloadMessage(last);
            binding.etMessage.setText("");
            editingMessage = null;
            pendingMessage = null;
            return;
        }
        // Example: two shares with tags "hi" and "" (version 3), notes "n1" and "n2", versions 1
        // and 3, lengths 12 and 5, and thumbnail "1" on the first. The result is data "hi\t\t",
        // thumbs "n1\t\tn2", type "1\t\t3", seqs "12\t\t5" and header "key\t\tpos\t\t2".
        last += "\t\t";
        last += String.valueOf(count);
        if (ServerApi.getInstance(appContext, this)
                .addMessage(last, type, data, thumbs, seqs) == 0) {
            binding.etMessage.setText("");
            editingMessage = null;
            pendingMessage = null;
            // pendingMessage was set to null just above, so this call reaches
            // appendPendingMessage's null check and adds nothing.
            appendPendingMessage();
            return;
        }
        binding.etMessage.setText("");
        editingMessage = null;
        pendingMessage = null;
    }

    private void scheduleListRefresh(boolean isExists, int position) {
        // The 1 ms post defers the rebuild until the current callback returns, and runs it on the
        // handler's looper.
        handler.postDelayed(() -> MessengerActivity.this.refreshList(isExists, position), 1);
    }

    private void openReportActivity(Bookmark item) {
        Intent intent = new Intent(appContext, MessageEditActivity.class);
        // Type 4 marks a report. The edit broadcast routes type 4 to updateEditedMessage.
        intent.putExtra("message_edit_type", 4);
        intent.putExtra("message_info", item);
        startActivity(intent);
    }

    /**
     * Sends only this one item, with count 1. The delimiter checks are no-ops because every string
     * is still empty, and seqs uses the raw length without the version-1 thumbnail rule. Nothing
     * is written to the database. The item becomes pendingMessage, so it is appended locally only
     * if the reply is empty or malformed; a parsed reply clears it.
     */
    private void updateEditedMessage(@NonNull Bookmark item, String msg) {
        item.setTag(msg);
        int count = 0;
        String last = "";
        String type = "";
        String thumbs = "";
        String data = "";
        String seqs = "";

        last = buildLastMessageKey();
        if (!TextUtils.isEmpty(data)) {
            data += "\t\t";
        }
        if (!TextUtils.isEmpty(thumbs)) {
            thumbs += "\t\t";
        }
        if (!TextUtils.isEmpty(seqs)) {
            seqs += "\t\t";
        }
        if (!TextUtils.isEmpty(type)) {
            type += "\t\t";
        }
        count++;
        seqs += item.getLength();
        data += item.getTag();
        thumbs += item.getNote();
        type += item.getVersion();

        last += "\t\t";
        last += String.valueOf(count);
        editingMessage = null;
        pendingMessage = item;
        ServerApi.getInstance(appContext, this)
                .addMessage(last, type, data, thumbs, seqs);
    }

    /**
     * Ignores an empty field, so a tap that slips past the disabled button sends nothing.
     */
    private void sendMessage() {
        String msg = binding.etMessage.getText().toString();
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        sendNewMessage(msg);
    }

    /**
     * The SET_USER_ANONYMITY reply must split into at least three triple-tab fields, with the
     * nickname first. It is saved under "key_nick_name", the key loadNickname reads, so the dialog
     * is not offered again.
     */
    private void handleNickname(String data) {
        if (TextUtils.isEmpty(data)) {
            return;
        }
        String[] arr = data.split("\t\t\t", -1);
        if (arr.length < 3) {
            return;
        }
        // update nick name
        nickName = arr[0];
        PrefUtils.putString(appContext, "share_pref",
                "key_nick_name", nickName);
        dismissChoiceDialog();
    }

    /**
     * Writes an edited or deleted message with its new text. If a refresh is running, the item is
     * queued and shown at once. Otherwise queued items are inserted first, then this one. On
     * success the chat's shares are serialized as in resendMessages and sent. If insertShare
     * returns a negative value, nothing is sent or shown and pendingMessage keeps its old value.
     */
    private void saveMessage(@NonNull Bookmark item, String msg) {
        item.setTag(msg);
        if (updating) {
            binding.etMessage.setText("");
            editingMessage = null;
            pendingMessage = item;
            unsentMessages.add(item);
            appendPendingMessage();
            return;
        }
        // update old message
        if (unsentMessages != null && unsentMessages.size() > 0) {
            for (int i = 0; i < unsentMessages.size(); i++) {
                MovieShareDb.getInstance(appContext)
                        .insertShare(unsentMessages.get(i));
            }
            unsentMessages.clear();
        }
        long insert = MovieShareDb.getInstance(appContext).insertShare(item);
        if (insert > -1) {
            // update new updated message
            int count = 0;
            String last = "";
            String type = "";
            String thumbs = "";
            String data = "";
            String seqs = "";

            last = buildLastMessageKey();
            ArrayList<Bookmark> arr = MovieShareDb.getInstance(appContext)
                    .getShares(chatKey, true);
            if (arr != null && arr.size() > 0) {
                boolean separator = false;
                for (Bookmark info : arr) {
                    if (!TextUtils.isEmpty(data) || separator) {
                        data += "\t\t";
                    }
                    if (!TextUtils.isEmpty(thumbs)) {
                        thumbs += "\t\t";
                    }
                    if (!TextUtils.isEmpty(seqs)) {
                        seqs += "\t\t";
                    }
                    if (!TextUtils.isEmpty(type)) {
                        type += "\t\t";
                    }
                    separator = info.getVersion() == 3;
                    if (info.getVersion() == 1) {
                        if ("1".equals(info.getThumbnail())) {
                            seqs += info.getLength();
                        } else {
                            seqs += 0;
                        }
                    } else {
                        seqs += info.getLength();
                    }
                    data += info.getTag();
                    thumbs += info.getNote();
                    type += info.getVersion();
                    count++;
                }
                last += "\t\t";
                last += String.valueOf(count);
                // add message to list view
                editingMessage = null;
                pendingMessage = item;
                // The list is updated before addMessage is called, so the change appears even
                // while the request is outstanding.
                appendPendingMessage();
                // send new messages to the server
                ServerApi.getInstance(appContext, this)
                        .addMessage(last, type, data, thumbs, seqs);
            }
            editingMessage = null;
            pendingMessage = item;
        }
    }

    /**
     * Builds a Bookmark for typed text and then follows the same queue, insert, serialize and send
     * steps as saveMessage. In addition, it clears the input field once the database insert
     * succeeds.
     */
    private void sendNewMessage(String msg) {
        int count = 0;
        String last = "";
        String type = "";
        String thumbs = "";
        String data = "";
        String seqs = "";
        Bookmark item;
        if (editingMessage != null) {
            item = new Bookmark(editingMessage.getUrl(), editingMessage.getLabel(),
                    editingMessage.getPath(), editingMessage.getPosition() +
                    32, editingMessage.getLength(),
                    String.valueOf(TimeFormatter.currentTimeMillis()),
                    "1", msg, 1);
        } else {
            // A new message carries an empty url, the chat key, the current nickname and the
            // current time in milliseconds.
            item = new Bookmark("", chatKey, nickName,
                    1, -1, String.valueOf(TimeFormatter.currentTimeMillis()),
                    "", msg, 1);
        }
        // While a refresh is running, the new item is shown locally but reaches the database only
        // when a later send flushes unsentMessages.
        if (updating) {
            binding.etMessage.setText("");
            editingMessage = null;
            pendingMessage = item;
            unsentMessages.add(item);
            appendPendingMessage();
            return;
        }
        if (unsentMessages != null && unsentMessages.size() > 0) {
            // update old message
            for (int i = 0; i < unsentMessages.size(); i++) {
                MovieShareDb.getInstance(appContext)
                        .insertShare(unsentMessages.get(i));
            }
            unsentMessages.clear();
        }
        long insert = MovieShareDb.getInstance(appContext).insertShare(item);
        if (insert > -1) {
            // update new message
            last = buildLastMessageKey();
            ArrayList<Bookmark> arr = MovieShareDb.getInstance(appContext)
                    .getShares(chatKey, true);
            if (arr != null && arr.size() > 0) {
                boolean separator = false;
                for (Bookmark info : arr) {
                    if (!TextUtils.isEmpty(data) || separator) {
                        data += "\t\t";
                    }
                    if (!TextUtils.isEmpty(thumbs)) {
                        thumbs += "\t\t";
                    }
                    if (!TextUtils.isEmpty(seqs)) {
                        seqs += "\t\t";
                    }
                    if (!TextUtils.isEmpty(type)) {
                        type += "\t\t";
                    }
                    separator = info.getVersion() == 3;
                    if (info.getVersion() == 1) {
                        if ("1".equals(info.getThumbnail())) {
                            seqs += info.getLength();
                        } else {
                            seqs += 0;
                        }
                    } else {
                        seqs += info.getLength();
                    }
                    data += info.getTag();
                    thumbs += info.getNote();
                    type += info.getVersion();
                    count++;
                }
                last += "\t\t";
                last += String.valueOf(count);
                // add message to list view
                binding.etMessage.setText("");
                editingMessage = null;
                pendingMessage = item;
                appendPendingMessage();
                // send new messages to the server
                ServerApi.getInstance(appContext, this)
                        .addMessage(last, type, data, thumbs, seqs);
            }
            binding.etMessage.setText("");
            editingMessage = null;
            pendingMessage = item;
        }
    }

    /**
     * Lazily creates the adapter with this activity as its listener, and on later calls replaces
     * its data. Either way it scrolls to the last row. Missing lists are recreated first, so the
     * adapter is never given null.
     */
    private void refreshAdapter() {
        if (displayList == null) {
            displayList = new ArrayList<>();
        } else {
            displayList.clear();
        }
        if (messageList == null) {
            messageList = new ArrayList<>();
        }
        displayList.addAll(messageList);
        if (adapter == null) {
            adapter = new MessengerAdapter(appContext, displayList, senderNames);
            adapter.setListener(this);
            binding.rvChatting.setAdapter(adapter);
        } else {
            adapter.setItems(displayList);
            adapter.setSenderNames(senderNames);
            adapter.notifyDataSetChanged();
        }
        binding.rvChatting.scrollToPosition(adapter.getItemCount() - 1);
    }

    /**
     * If no nickname is saved, message 0 is posted with a 1 ms delay. The dialog therefore opens
     * after onCreate finishes and the message list is loaded.
     */
    private void loadNickname() {
        nickName = PrefUtils.getString(appContext, "share_pref",
                "key_nick_name", "");
        if (TextUtils.isEmpty(nickName)) {
            handler.sendEmptyMessageDelayed(0, 1);
        }
    }

    private void registerNotificationReceiver() {
        // secondaryReceiver is a field of the base activity. Both actions are handled inside one
        // try block, so a bad extra or a parse failure is printed and ignored instead of crashing
        // the receiver.
        secondaryReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent == null) {
                    return;
                }
                try {
                    String action = intent.getAction();
                    if ("quadedex.apps.movieshareplus.chat.refresh".equals(action)) {
                        // update chat status
                        onChatRefresh();
                    } else if ("quadedex.apps.movieshareplus.edit.message".equals(action)) {
                        // A missing type defaults to 2, so it is treated as an edit and goes to
                        // saveMessage.
                        int lt = intent.getIntExtra("message_edit_type", 2);
                        Bookmark bookmark = intent.getParcelableExtra("message_info");
                        if (bookmark == null) {
                            return;
                        }
                        String msg = intent.getStringExtra("message_str");
                        if (lt == 4) {
                            updateEditedMessage(bookmark, msg);
                        } else {
                            saveMessage(bookmark, msg);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction("quadedex.apps.movieshareplus.chat.refresh");
        filter.addAction("quadedex.apps.movieshareplus.edit.message");
        // From Android 13 the receiver is registered as not exported. On older versions senders
        // must hold the application's receiver permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(secondaryReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(secondaryReceiver, filter, MovieShareApplication.RECEIVER_PERMISSION, null);
        }
    }

    /**
     * Applies pendingMessage to messageList, then schedules a refresh. A valid item is matched by
     * url, gets 32 added to its position, and that row is redrawn. For example, a match at index 2
     * redraws row 2; with no match, position ends at messageList.size(). An invalid item is
     * appended, and the list is reset and scrolled to the end.
     */
    private void appendPendingMessage() {
        if (editingMessage != null) {
            editingMessage = null;
            return;
        }
        if (pendingMessage == null) {
            return;
        }
        boolean isExists = pendingMessage.isValid();
        int position = 0;
        if (isExists) {
            for (Bookmark item : messageList) {
                if (item.isSameUrl(pendingMessage)) {
                    item.setPosition(item.getPosition() + 32);
                    break;
                }
                position += 1;
            }
        } else {
            messageList.add(pendingMessage);
        }
        scheduleListRefresh(isExists, position);
    }

    /**
     * Shows the context menu near the touched message. It returns early for a null entry, a menu
     * already showing, or a finishing activity. When the activity is hosted inside a parent
     * activity, the parent is used as the dialog's context.
     */
    private void showMenuDialog(int mode, @Nullable Bookmark entry, int px, int py, boolean isSender) {
        if (entry == null) {
            return;
        }
        try {
            if (menuDialog != null && menuDialog.isShowing()) {
                return;
            }
            if (isFinishing()) {
                return;
            }
            int[] screenSize = BitmapUtils.getScreenSize(this);
            // For the user's own messages the anchor is measured from the right edge. On a 1080 px
            // wide screen, px 1000 gives an anchor of 80.
            int anchorX = isSender ? screenSize[0] - px : px;
            menuDialog = new AnchorMenuDialog(
                    getParent() != null ?
                            getParent() : this, R.style.MainTheme_Dialog, mode, entry,
                    maxSequence, anchorX, py < screenSize[1] / 2,
                    isSender, (position, action) ->
                    MessengerActivity.this.onMenuAction(mode, entry, position, action));
            menuDialog.setCancelable(true);
            menuDialog.setCanceledOnTouchOutside(true);
            menuDialog.show();
            Window window = menuDialog.getWindow();
            if (window == null) {
                return;
            }
            WindowManager.LayoutParams params = window.getAttributes();
            params.x = 10;
            // A touch in the top half hangs the dialog below the touch point. One in the bottom
            // half anchors it from the bottom. For example, on a 2000 px screen, py 1500 gives y =
            // 500 plus margin_20, measured from the bottom edge.
            if (py < screenSize[1] / 2) {
                params.y = py -
                        getResources().getDimensionPixelSize(R.dimen.margin_20);
                params.gravity = Gravity.TOP | (isSender ? Gravity.END : Gravity.START);
            } else {
                params.y = (screenSize[1] - py) +
                        getResources().getDimensionPixelSize(R.dimen.margin_20);
                params.gravity = Gravity.BOTTOM | (isSender ? Gravity.END : Gravity.START);
            }
            // Removing FLAG_DIM_BEHIND keeps the chat visible behind the menu.
            params.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            window.setAttributes(params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses ADD_MESSAGE and DOWNLOAD_MESSAGE replies. An empty reply, or one missing the expected
     * fields, falls back to appendPendingMessage, so the local item still shows. A parsed reply
     * clears pendingMessage. It then deletes confirmed shares, applies the new records, updates
     * the chat record, reloads the entries and posts a refresh. Non-numeric count, position or
     * record fields throw from Integer.parseInt.
     */
    private void handleIncomingMessages(String msg) {
        String last = "";
        int count = 0;
        String thumbs = "";
        String seqs = "";
        int seq_number = 0;
        ArrayList<Bookmark> mutes = new ArrayList<>();
        ArrayList<Bookmark> localMutes = new ArrayList<>();
        ArrayList<String> names = new ArrayList<>();
        ArrayList<String> ids = new ArrayList<>();
        ArrayList<String> srvIds = new ArrayList<>();
        Bookmark bookmark;
        String[] subArr;

        if (TextUtils.isEmpty(msg)) {
            appendPendingMessage();
            return;
        } else {
            pendingMessage = null;
        }
        // The -1 limit keeps trailing empty fields, so a reply ending in separators still has 3 to
        // 5 parts. Parts 3, 4 and 5 are the header, the records and the server ids.
        String[] arr = msg.split("\t\t\t", -1);
        switch (arr.length) {
            case 3 -> last = arr[2];
            case 4 -> {
                last = arr[2];
                thumbs = arr[3];
            }
            case 5 -> {
                last = arr[2];
                thumbs = arr[3];
                seqs = arr[4];
            }
            default -> {
                appendPendingMessage();
                return;
            }
        }
        if (TextUtils.isEmpty(last)) {
            appendPendingMessage();
            return;
        }
        // The header must have at least five double-tab fields: chat key, position, new message
        // count, and a flag that enables the server-id list.
        arr = last.split("\t\t", -1);
        if (arr.length < 5) {
            appendPendingMessage();
            return;
        }
        String historyKey = arr[0];
        count = Integer.parseInt(arr[2]); // new messages number
        // update last sent message
        if (Integer.parseInt(arr[3]) > 0) {
            if (!TextUtils.isEmpty(seqs)) {
                subArr = seqs.split("\t\t", -1);
                if (subArr.length > 0) {
                    srvIds.addAll(Arrays.asList(subArr));
                }
            }
        }

        // 1. sent message
        int[] sizes = null;
        // The sizes are read before deleteShares runs, so restoreEntries and the later position
        // lookup see the values stored before deletion. Any negative database result ends the
        // whole update with no UI refresh.
        if (srvIds.size() > 0) {
            sizes = MovieShareDb.getInstance(appContext).getMarkedShareIndexes(historyKey);
            long ret = MovieShareDb.getInstance(appContext)
                    .deleteShares(historyKey, srvIds, 1);
            if (ret < 0) {
                return;
            }
            ret = MovieShareDb.getInstance(appContext).restoreEntries(historyKey, sizes);
            if (ret < 0) {
                return;
            }
        }

        // 2.1 updated history
        String tmp;
        // Step 2 runs only when the server reports new messages and sends their records. Each
        // record is a single-tab list that is read up to index 7, so a shorter record is skipped.
        if (count > 0 && !TextUtils.isEmpty(thumbs)) {
            subArr = thumbs.split("\t\t", -1);
            if (subArr.length <= 0) {
                return;
            }
            srvIds.clear();
            for (String value : subArr) {
                String[] tmpArr = value.split("\t", -1);
                if (tmpArr.length > 7) {
                    // Flag bit 1 marks an older share to delete by the id in field 6. Otherwise
                    // bit 0x10 marks a removal by field 4. Either way the record is still
                    // collected below.
                    if ((Integer.parseInt(tmpArr[7]) & 1) != 0) { // mark removed old messages
                        srvIds.add(tmpArr[6]);
                    } else if ((Integer.parseInt(tmpArr[7]) & 0x10) != 0) { // mark removed history
                        names.add(tmpArr[4]);
                    }

                    // The timestamp is truncated at the decimal point and multiplied by 1000, so
                    // "12.5" becomes "12000".
                    tmp = tmpArr[5];
                    int pos = tmp.indexOf(".");
                    if (pos > -1) {
                        tmp = tmp.substring(0, pos);
                    }
                    tmp = String.valueOf(Long.parseLong(tmp) * 1000);
                    bookmark = new Bookmark(tmpArr[1], historyKey,
                            tmpArr[0], Integer.parseInt(tmpArr[7]),
                            Integer.parseInt(tmpArr[3]),
                            tmpArr[6], tmp, tmpArr[2], 0);
                    // Field 4 equal to 0 makes this a new entry to insert. Any other value names
                    // an existing share, which is updated through ids and localMutes.
                    if (Integer.parseInt(tmpArr[4]) == 0) {
                        mutes.add(bookmark);
                    } else {
                        ids.add(tmpArr[4]);
                        localMutes.add(bookmark);
                    }
                }
            }

            // delete sent messages
            if (srvIds.size() > 0) {
                long ret = MovieShareDb.getInstance(appContext)
                        .deleteShares(historyKey, srvIds, 0);
                if (ret < 0) {
                    return;
                }
            }
            // delete removed messages
            if (names.size() > 0) {
                long ret = MovieShareDb.getInstance(appContext).deleteShareItems(historyKey, names);
                if (ret < 0) {
                    return;
                }
            }

            // 2.2 update exists new messages
            long ret;
            // Both groups are hidden before they are inserted or updated.
            if (mutes.size() > 0) {
                ret = MovieShareDb.getInstance(appContext).hideEntries(mutes);
                if (ret < 0) {
                    return;
                }
            }
            if (localMutes.size() > 0) {
                ret = MovieShareDb.getInstance(appContext).hideEntries(localMutes);
                if (ret < 0) {
                    return;
                }
            }

            // 3.1 update new messages
            if (mutes.size() > 0) {
                ret = MovieShareDb.getInstance(appContext)
                        .insertEntries(mutes, MovieShareDb.getInstance(appContext)
                                .getEntries(historyKey));
                if (ret < 0) {
                    return;
                }
            }
            // 3.1 update old messages
            if (localMutes.size() > 0) {
                ret = MovieShareDb.getInstance(appContext)
                        .updateShareFlags(ids, localMutes);
                if (ret < 0) {
                    return;
                }
            }
            // update last message
            tmp = arr[1];
            int ps = Integer.parseInt(tmp);
            ret = MovieShareDb.getInstance(appContext)
                    .updateRecordEntry(historyKey, ps, -1);
            if (ret < 0) {
                return;
            }
            // update history status
            historyInfo.setPosition(ps);
            MovieShareDb.getInstance(appContext)
                    .updateRecordValue(historyKey, ps);
            // The refresh target is the larger of the last lengths in the two groups. It stays 0
            // when there are no new records.
            if (mutes.size() > 0) {
                seq_number = mutes.get(mutes.size() - 1).getLength();
            }
            if (localMutes.size() > 0) {
                seq_number = Math.max(localMutes.get(localMutes.size() - 1)
                        .getLength(), seq_number);
            }
        }
        // isExists is true only when step 1 ran and found marked indexes. adjustPosition then
        // snaps seq_number onto the last marked index whenever seq_number is below the largest
        // one.
        boolean isExists = sizes != null && sizes.length > 0;
        int position = adjustPosition(seq_number, sizes);
        // Only stored entries are reloaded here. Shares are not appended as they are in
        // loadMessages.
        messageList = MovieShareDb.getInstance(appContext).getEntries(historyKey);
        updateSenderNames();
        int pos = 0;
        // find the index of the message with the selected sequence
        for (int i = 0; i < messageList.size(); i++) {
            bookmark = messageList.get(i);
            if (maxSequence < bookmark.getLength()) {
                maxSequence = bookmark.getLength();
            }
            if (bookmark.getLength() == position) {
                pos = i;
                break;
            }
        }
        // If a rebuild is already in progress, no further refresh is posted. messageList has still
        // been replaced, so the next rebuild shows the new data.
        if (updating) {
            return;
        }
        int target = pos;
        // update UI using handler
        handler.postDelayed(() ->
                MessengerActivity.this.refreshListSafely(isExists, target), 10);
    }

    /**
     * A notifyItemChanged call for an index outside the adapter's range is caught and printed
     * instead of propagating.
     */
    private void notifyItemChangedSafely(int position) {
        try {
            adapter.notifyItemChanged(position);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads historyInfo, so it must run after onCreate has confirmed the extra is present.
     */
    public void setupToolbar() {
        toolbarTitle.setText(historyInfo.getAlbum());
        toolbar.setNavigationIcon(R.drawable.ic_toolbar_back);
        toolbar.setNavigationOnClickListener(this::onBackClick);
    }

    /**
     * Both the reply to a sent batch and the reply to a download request go through the same
     * parser.
     */
    @Override
    public void onMessage(String action, String msg) {
        if ("SET_USER_ANONYMITY".equals(action)) {
            handleNickname(msg);
        } else if ("ADD_MESSAGE".equals(action)) {
            handleIncomingMessages(msg);
        } else if ("DOWNLOAD_MESSAGE".equals(action)) {
            handleIncomingMessages(msg);
        }
    }

    @Override
    public void handleStatusCode(int errorCode) {
        super.handleStatusCode(errorCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = MessengerBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        // Without an intent or a "history_info" extra, onCreate stops after inflating. No
        // listeners, receiver or adapter are set up.
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }
        historyInfo = intent.getParcelableExtra("history_info");
        if (historyInfo == null) {
            return;
        }
        // The order matters: setupViews needs historyInfo for the toolbar, and loadMessages sets
        // chatKey, which every send path uses.
        setupViews();
        loadNickname();
        loadMessages();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.refresh_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Failed sends and downloads call the parser with an empty string. That path only runs
     * appendPendingMessage, so the user's item still appears locally.
     */
    @Override
    public void onError(String action, String error) {
        if ("SET_USER_ANONYMITY".equals(action)) {
            dismissChoiceDialog();
        } else if ("ADD_MESSAGE".equals(action)) {
            handleIncomingMessages("");
        } else if ("DOWNLOAD_MESSAGE".equals(action)) {
            handleIncomingMessages("");
        } else {
            super.onError(action, error);
        }
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // The refresh action first flushes queued items, then sends the chat's shares or, with
        // none, downloads new messages.
        if (item.getItemId() == R.id.refresh_action) {
            resendMessages();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Mode 5 is for the user's own messages. For others, mode 6 applies when the chat's sampleRate
     * is 1 and mode 7 otherwise. The x coordinate is the bubble's right edge for own messages and
     * its left edge for others, to match the anchor side used in showMenuDialog.
     */
    @Override
    public void showMessageMenu(Bookmark bookmark, boolean isSender, Rect rect) {
        int mode;
        if (isSender) {
            mode = 5;
        } else {
            if (historyInfo.getSampleRate() == 1) {
                mode = 6;
            } else {
                mode = 7;
            }
        }
        showMenuDialog(mode, bookmark, isSender ? rect.right : rect.left, rect.top, isSender);
    }
}
