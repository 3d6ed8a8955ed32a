/*
 * A single callback. The rect lets the receiver place the menu next to the message.
 */
package listener;

import android.graphics.Rect;

import app.model.Bookmark;

// Asks for the menu of a chat message: the message, whether the user sent it, its screen bounds.
public interface MessengerListener {
    void showMessageMenu(Bookmark bookmark, boolean isSender, Rect rect);
}
