/*
 * RecyclerView adapter for a chat screen, built over Bookmark records. The low bit of getPosition
 * picks each row's layout, and the day header comes from senderNames keyed by the item's url. The
 * text comes from getTag and the time from getThumbnail. Both collections are held by reference:
 * setItems and setSenderNames only swap them, and nothing here refreshes the view.
 */
package ui;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;

import app.model.Bookmark;

import listener.MessengerListener;

import quadedex.apps.movieshareplus.R;

/**
 * Chat rows of MessengerActivity. A message whose position has bit 1 set is the user's own (sent
 * on the right); the others are received. senderNames maps a message's url to the day header
 * shown above it ("" for no header); the time is the part of the thumbnail after "!!!". A long
 * press asks the listener for the message menu.
 */
public class MessengerAdapter extends RecyclerView.Adapter<MessengerAdapter.MessageHolder> {

    static class MessageHolder extends RecyclerView.ViewHolder {
        TextView dateText, nameText, messageText, timeText;

        MessageHolder(View view) {
            super(view);
            dateText = view.findViewById(R.id.tv_date);
            nameText = view.findViewById(R.id.tv_name);
            messageText = view.findViewById(R.id.tv_message);
            timeText = view.findViewById(R.id.tv_time);
        }
    }

    private final Context context;
    private ArrayList<Bookmark> items;
    private HashMap<String, String> senderNames;
    private MessengerListener listener;

    public MessengerAdapter(Context context, ArrayList<Bookmark> items, HashMap<String, String> senderNames) {
        this.context = context;
        this.items = items;
        this.senderNames = senderNames;
    }

    public void setListener(MessengerListener listener) {
        this.listener = listener;
    }

    public void setItems(ArrayList<Bookmark> items) {
        this.items = items;
    }

    public void setSenderNames(HashMap<String, String> senderNames) {
        this.senderNames = senderNames;
    }

    private static boolean isSender(Bookmark item) {
        // Tests the lowest bit: position 5 gives a sent row, position 4 a received row.
        return (item.getPosition() & 1) != 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 1 picks the sent layout and 0 the received one in onCreateViewHolder, so the two
        // row kinds are recycled separately.
        return isSender(items.get(position)) ? 1 : 0;
    }

    @Override
    public MessageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout = viewType == 1 ? R.layout.layout_message_send : R.layout.layout_message_receive;
        return new MessageHolder(LayoutInflater.from(context).inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(MessageHolder holder, int position) {
        Bookmark item = items.get(position);
        // A null map or a missing url leaves header null, which hides the date view.
        String header = senderNames == null ? null : senderNames.get(item.getUrl());
        holder.dateText.setVisibility(TextUtils.isEmpty(header) ? View.GONE : View.VISIBLE);
        holder.dateText.setText(header);
        // The check lets a row layout without a tv_name view bind without error.
        if (holder.nameText != null) {
            holder.nameText.setText(item.getPath());
        }
        holder.messageText.setText(item.getTag());
        String time = item.getThumbnail();
        // Example: "abc!!!14:05" puts "14:05" in the time view; a null thumbnail or one without
        // "!!!" leaves the view empty.
        int mark = time == null ? -1 : time.indexOf("!!!");
        holder.timeText.setText(mark < 0 ? "" : time.substring(mark + 3));
        // The listener is set again on every bind, so a recycled row reports its current item and
        // not the one it showed before.
        holder.messageText.setOnLongClickListener(view -> {
            if (listener != null) {
                Rect rect = new Rect();
                // Fills rect with the bubble's visible area in the root view's coordinates, which
                // the listener receives.
                view.getGlobalVisibleRect(rect);
                listener.showMessageMenu(item, isSender(item), rect);
            }
            // The long press is consumed even with no listener, so no click follows it.
            return true;
        });
    }

    @Override
    public int getItemCount() {
        // A null list shows as empty.
        return items == null ? 0 : items.size();
    }
}
