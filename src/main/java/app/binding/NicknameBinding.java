/*
 * Binds the activity_nickname layout and exposes its nickname input field, its text input wrapper,
 * an ad container and the LinearLayout root. inflate creates the tree and hands it to bind, which
 * resolves each ID in turn and throws a NullPointerException naming the first one absent instead
 * of returning a partial binding.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import quadedex.apps.movieshareplus.R;

public final class NicknameBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextInputEditText etNickname;

  @NonNull
  public final RelativeLayout rLayoutAdContainer;

  /**
   * Not a separate child: bind assigns the root view itself here as well as to rootView.
   */
  @NonNull
  public final LinearLayout nicknameContainer;

  @NonNull
  public final TextInputLayout tilNickname;

  private NicknameBinding(@NonNull LinearLayout rootView, @NonNull TextInputEditText etNickname,
      @NonNull RelativeLayout rLayoutAdContainer, @NonNull LinearLayout nicknameContainer,
      @NonNull TextInputLayout tilNickname) {
    this.rootView = rootView;
    this.etNickname = etNickname;
    this.rLayoutAdContainer = rLayoutAdContainer;
    this.nicknameContainer = nicknameContainer;
    this.tilNickname = tilNickname;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NicknameBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NicknameBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches the view; attachment, when requested, is done by addView, which
    // needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_nickname, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NicknameBinding bind(@NonNull View rootView) {
    int id;
    // Any break from this block skips the constructor call and leaves id at the value of the
    // failing lookup for the message below.
    missingId: {
      id = R.id.et_nickname;
      TextInputEditText etNickname = ViewBindings.findChildViewById(rootView, id);
      if (etNickname == null) {
        break missingId;
      }

      id = R.id.r_layout_ad_container;
      RelativeLayout rLayoutAdContainer = ViewBindings.findChildViewById(rootView, id);
      if (rLayoutAdContainer == null) {
        break missingId;
      }

      // Throws ClassCastException if the root is not a LinearLayout, before til_nickname is looked
      // up.
      LinearLayout nicknameContainer = (LinearLayout) rootView;

      id = R.id.til_nickname;
      TextInputLayout tilNickname = ViewBindings.findChildViewById(rootView, id);
      if (tilNickname == null) {
        break missingId;
      }

      return new NicknameBinding((LinearLayout) rootView, etNickname, rLayoutAdContainer,
          nicknameContainer, tilNickname);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
