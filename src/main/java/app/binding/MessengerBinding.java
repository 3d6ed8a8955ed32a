/*
 * Gives typed access to the activity_messenger layout: a send button, a message input, a chat
 * RecyclerView and several RelativeLayout containers below a LinearLayout root. inflate builds the
 * tree and forwards it to bind, which looks each required view up by ID in declaration order and
 * constructs the holder only when every lookup succeeds; the first missing ID is named in a
 * NullPointerException.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;

import quadedex.apps.movieshareplus.R;

public final class MessengerBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton btnSend;

  @NonNull
  public final TextInputEditText etMessage;

  @NonNull
  public final RelativeLayout rLayoutAdContainer;

  @NonNull
  public final RelativeLayout rLayoutContent;

  @NonNull
  public final RelativeLayout rLayoutEdit;

  /**
   * Same object as rootView: bind fills it with the cast root instead of a looked-up child.
   */
  @NonNull
  public final LinearLayout chatContainer;

  @NonNull
  public final RecyclerView rvChatting;

  private MessengerBinding(@NonNull LinearLayout rootView, @NonNull MaterialButton btnSend,
      @NonNull TextInputEditText etMessage, @NonNull RelativeLayout rLayoutAdContainer,
      @NonNull RelativeLayout rLayoutContent, @NonNull RelativeLayout rLayoutEdit,
      @NonNull LinearLayout chatContainer, @NonNull RecyclerView rvChatting) {
    this.rootView = rootView;
    this.btnSend = btnSend;
    this.etMessage = etMessage;
    this.rLayoutAdContainer = rLayoutAdContainer;
    this.rLayoutContent = rLayoutContent;
    this.rLayoutEdit = rLayoutEdit;
    this.chatContainer = chatContainer;
    this.rvChatting = rvChatting;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MessengerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MessengerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is handled by addView below rather than by the inflater, so the returned view
    // is the layout's root; parent must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_messenger, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MessengerBinding bind(@NonNull View rootView) {
    // Tracks the ID being resolved so the error path can report which view was missing.
    int id;
    missingId: {
      id = R.id.btn_send;
      MaterialButton btnSend = ViewBindings.findChildViewById(rootView, id);
      if (btnSend == null) {
        break missingId;
      }

      id = R.id.et_message;
      TextInputEditText etMessage = ViewBindings.findChildViewById(rootView, id);
      if (etMessage == null) {
        break missingId;
      }

      id = R.id.r_layout_ad_container;
      RelativeLayout rLayoutAdContainer = ViewBindings.findChildViewById(rootView, id);
      if (rLayoutAdContainer == null) {
        break missingId;
      }

      id = R.id.r_layout_content;
      RelativeLayout rLayoutContent = ViewBindings.findChildViewById(rootView, id);
      if (rLayoutContent == null) {
        break missingId;
      }

      id = R.id.r_layout_edit;
      RelativeLayout rLayoutEdit = ViewBindings.findChildViewById(rootView, id);
      if (rLayoutEdit == null) {
        break missingId;
      }

      // The root cast sits between the edit-area and RecyclerView lookups, so a root that is not a
      // LinearLayout throws ClassCastException before rv_chatting is checked.
      LinearLayout chatContainer = (LinearLayout) rootView;

      id = R.id.rv_chatting;
      RecyclerView rvChatting = ViewBindings.findChildViewById(rootView, id);
      if (rvChatting == null) {
        break missingId;
      }

      // Construction happens only after all six child lookups returned non-null views.
      return new MessengerBinding((LinearLayout) rootView, btnSend, etMessage, rLayoutAdContainer,
          rLayoutContent, rLayoutEdit, chatContainer, rvChatting);
    }
    // Turns the numeric ID that failed into its resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
