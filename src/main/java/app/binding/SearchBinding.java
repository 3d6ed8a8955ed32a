/*
 * Gives typed access to the five required views of the fragment_search layout. inflate builds the
 * tree from the layout resource and passes its root to bind. bind resolves each view by id in a
 * fixed order and either returns a binding holding all of them or throws before any binding
 * exists.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import androidx.viewbinding.ViewBindings;

import quadedex.apps.movieshareplus.R;

public final class SearchBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageButton btnDownload;

  @NonNull
  public final AppCompatImageButton btnPaste;

  @NonNull
  public final TextInputEditText etSharename;

  @NonNull
  public final LinearLayout lLayoutRoot;

  @NonNull
  public final TextInputLayout tilPassword;

  private SearchBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageButton btnDownload, @NonNull AppCompatImageButton btnPaste,
      @NonNull TextInputEditText etSharename, @NonNull LinearLayout lLayoutRoot,
      @NonNull TextInputLayout tilPassword) {
    this.rootView = rootView;
    this.btnDownload = btnDownload;
    this.btnPaste = btnPaste;
    this.etSharename = etSharename;
    this.lLayoutRoot = lLayoutRoot;
    this.tilPassword = tilPassword;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SearchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches the tree itself. When attachToParent is true the root is added
    // afterwards, which needs a non-null parent or parent.addView throws NullPointerException.
    View root = inflater.inflate(R.layout.fragment_search, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SearchBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      // Each lookup stores its id before searching, so after a break id still holds the view that
      // failed. If btn_paste and til_password are both absent, only btn_paste is reported because
      // the checks stop at the first miss.
      id = R.id.btn_download;
      AppCompatImageButton btnDownload = ViewBindings.findChildViewById(rootView, id);
      if (btnDownload == null) {
        break missingId;
      }

      id = R.id.btn_paste;
      AppCompatImageButton btnPaste = ViewBindings.findChildViewById(rootView, id);
      if (btnPaste == null) {
        break missingId;
      }

      id = R.id.et_sharename;
      TextInputEditText etSharename = ViewBindings.findChildViewById(rootView, id);
      if (etSharename == null) {
        break missingId;
      }

      id = R.id.l_layout_root;
      LinearLayout lLayoutRoot = ViewBindings.findChildViewById(rootView, id);
      if (lLayoutRoot == null) {
        break missingId;
      }

      id = R.id.til_password;
      TextInputLayout tilPassword = ViewBindings.findChildViewById(rootView, id);
      if (tilPassword == null) {
        break missingId;
      }

      // rootView is cast to ConstraintLayout only after every lookup has succeeded; a root of a
      // different type throws ClassCastException here.
      return new SearchBinding((ConstraintLayout) rootView, btnDownload, btnPaste, etSharename,
          lLayoutRoot, tilPassword);
    }
    // getResourceName turns the numeric id into its full package:type/entry name, so the message
    // is readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
