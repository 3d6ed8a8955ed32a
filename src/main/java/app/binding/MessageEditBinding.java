/*
 * Binds the activity_messageedit layout to typed fields for its text input layout, its edit text
 * and its root LinearLayout, either by inflating the layout or by taking an existing tree in bind,
 * which throws and names the first required ID it cannot find.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import quadedex.apps.movieshareplus.R;

public final class MessageEditBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextInputEditText etMessage;

  /**
   * Refers to the root itself, not a child; bind assigns the cast root view to both this field and
   * rootView.
   */
  @NonNull
  public final LinearLayout messageContainer;

  @NonNull
  public final TextInputLayout tilMessage;

  private MessageEditBinding(@NonNull LinearLayout rootView, @NonNull TextInputEditText etMessage,
      @NonNull LinearLayout messageContainer, @NonNull TextInputLayout tilMessage) {
    this.rootView = rootView;
    this.etMessage = etMessage;
    this.messageContainer = messageContainer;
    this.tilMessage = tilMessage;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MessageEditBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MessageEditBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching and adds the view afterwards itself; a null parent with
    // attachToParent true makes addView throw a NullPointerException.
    View root = inflater.inflate(R.layout.activity_messageedit, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MessageEditBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.et_message;
      TextInputEditText etMessage = ViewBindings.findChildViewById(rootView, id);
      if (etMessage == null) {
        break missingId;
      }

      // A root that is not a LinearLayout throws ClassCastException here, after et_message was
      // found but before til_message is checked.
      LinearLayout messageContainer = (LinearLayout) rootView;

      id = R.id.til_message;
      TextInputLayout tilMessage = ViewBindings.findChildViewById(rootView, id);
      if (tilMessage == null) {
        break missingId;
      }

      return new MessageEditBinding((LinearLayout) rootView, etMessage, messageContainer,
          tilMessage);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
