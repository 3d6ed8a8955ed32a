/*
 * Wraps activity_followsearch, giving typed access to an image button, a TextInputEditText, a
 * TextInputLayout and an inner LinearLayout. The inflate overloads build the layout and pass the
 * root to bind. bind looks up four ids in a fixed order and takes the root itself as
 * contentLayout. It throws a NullPointerException naming the first id that is missing.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import androidx.viewbinding.ViewBindings;
import quadedex.apps.movieshareplus.R;

/** Binds {@code activity_followsearch.xml} layout. */
public final class ActivityFollowSearchBinding {

    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final AppCompatImageButton downloadButton;

    @NonNull
    public final TextInputEditText shareNameInput;

    /**
     * This view is found through l_layout_root, so it is a descendant of the root and not the root
     * itself. The root is contentLayout.
     */
    @NonNull
    public final LinearLayout innerLayout;

    @NonNull
    public final LinearLayout contentLayout;

    /**
     * The field is typed as the Material TextInputLayout. A view with id til_password of another
     * class makes bind throw ClassCastException.
     */
    @NonNull
    public final TextInputLayout passwordLayout;

    private ActivityFollowSearchBinding(
            @NonNull LinearLayout rootView,
            @NonNull AppCompatImageButton downloadButton,
            @NonNull TextInputEditText shareNameInput,
            @NonNull LinearLayout innerLayout,
            @NonNull LinearLayout contentLayout,
            @NonNull TextInputLayout passwordLayout
    ) {
        this.rootView = rootView;
        this.downloadButton = downloadButton;
        this.shareNameInput = shareNameInput;
        this.innerLayout = innerLayout;
        this.contentLayout = contentLayout;
        this.passwordLayout = passwordLayout;
    }

    @NonNull
    public LinearLayout getRootView() {
        return rootView;
    }

    @NonNull
    public static ActivityFollowSearchBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityFollowSearchBinding inflate(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToParent
    ) {
        // parent is used only for layout params here. The attach is done by addView below so that
        // bind sees the layout root, and a null parent with attachToParent true fails there.
        View root = inflater.inflate(R.layout.activity_followsearch, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityFollowSearchBinding bind(@NonNull View rootView) {

        int id;
        // A break leaves with id set to the failing lookup. For example, if btn_download and
        // et_sharename resolve but l_layout_root does not, the message names l_layout_root and
        // til_password is never searched.
        missingId:
        {
            id = R.id.btn_download;
            // The generic result is cast to AppCompatImageButton at this assignment, so the view
            // under this id must be that class or a subclass, or bind throws ClassCastException.
            AppCompatImageButton _v_downloadButton = ViewBindings.findChildViewById(rootView, id);
            if (_v_downloadButton == null) { break missingId; }

            id = R.id.et_sharename;
            TextInputEditText _v_shareNameInput = ViewBindings.findChildViewById(rootView, id);
            if (_v_shareNameInput == null) { break missingId; }

            id = R.id.l_layout_root;
            LinearLayout _v_innerLayout = ViewBindings.findChildViewById(rootView, id);
            if (_v_innerLayout == null) { break missingId; }

            // The root is cast, not looked up, so contentLayout and rootView are one object.
            LinearLayout _v_contentLayout = (LinearLayout) rootView;

            id = R.id.til_password;
            TextInputLayout _v_passwordLayout = ViewBindings.findChildViewById(rootView, id);
            if (_v_passwordLayout == null) { break missingId; }

            return new ActivityFollowSearchBinding(
                    (LinearLayout) rootView,
                    _v_downloadButton,
                    _v_shareNameInput,
                    _v_innerLayout,
                    _v_contentLayout,
                    _v_passwordLayout);
        }
        // This is reached only through a break. The message carries the resource name of the id
        // that came back null.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
