/*
 * Wraps fragment_upload, a ConstraintLayout that holds an image button and a radio group with
 * three quality buttons. Only the three-argument inflate is offered, so callers always state a
 * parent and whether to attach; it builds the layout and passes the root to bind. bind looks up
 * five ids in order and builds the binding only when all of them are found. Unlike the other
 * bindings in this package that expose a root getter, it has no contentLayout field aliasing the
 * root.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.radiobutton.MaterialRadioButton;

import androidx.viewbinding.ViewBindings;
import quadedex.apps.movieshareplus.R;

/** Binds {@code fragment_upload.xml} layout. */
public final class FragmentUploadBinding {

    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final AppCompatImageButton chooseButton;

    @NonNull
    public final MaterialRadioButton highQualityButton;

    @NonNull
    public final MaterialRadioButton lowQualityButton;

    @NonNull
    public final MaterialRadioButton mediumQualityButton;

    /**
     * The three radio buttons are each looked up from the root by their own ids, not through this
     * group, so their fields are filled wherever they sit in the tree.
     */
    @NonNull
    public final RadioGroup qualityGroup;

    private FragmentUploadBinding(
            @NonNull ConstraintLayout rootView,
            @NonNull AppCompatImageButton chooseButton,
            @NonNull MaterialRadioButton highQualityButton,
            @NonNull MaterialRadioButton lowQualityButton,
            @NonNull MaterialRadioButton mediumQualityButton,
            @NonNull RadioGroup qualityGroup
    ) {
        this.rootView = rootView;
        this.chooseButton = chooseButton;
        this.highQualityButton = highQualityButton;
        this.lowQualityButton = lowQualityButton;
        this.mediumQualityButton = mediumQualityButton;
        this.qualityGroup = qualityGroup;
    }

    @NonNull
    public ConstraintLayout getRootView() {
        return rootView;
    }

    /**
     * parent may be null only when attachToParent is false. With a parent, the inflater can derive
     * layout params from it, while the attach is done by addView below so that bind sees the
     * layout root.
     */
    @NonNull
    public static FragmentUploadBinding inflate(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToParent
    ) {
        View root = inflater.inflate(R.layout.fragment_upload, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentUploadBinding bind(@NonNull View rootView) {

        int id;
        // Example: if btn_medium_quality is missing, the choose, high and low buttons have been
        // found, the break fires with id = R.id.btn_medium_quality, and rg_quality is never
        // searched.
        missingId:
        {
            id = R.id.btn_choose_photos;
            AppCompatImageButton _v_chooseButton = ViewBindings.findChildViewById(rootView, id);
            if (_v_chooseButton == null) { break missingId; }

            id = R.id.btn_high_quality;
            // The lookup result is cast to MaterialRadioButton at this assignment, so a view of
            // another class under this id throws ClassCastException instead of reaching the null
            // check.
            MaterialRadioButton _v_highQualityButton = ViewBindings.findChildViewById(rootView, id);
            if (_v_highQualityButton == null) { break missingId; }

            id = R.id.btn_low_quality;
            MaterialRadioButton _v_lowQualityButton = ViewBindings.findChildViewById(rootView, id);
            if (_v_lowQualityButton == null) { break missingId; }

            id = R.id.btn_medium_quality;
            MaterialRadioButton _v_mediumQualityButton = ViewBindings.findChildViewById(rootView, id);
            if (_v_mediumQualityButton == null) { break missingId; }

            id = R.id.rg_quality;
            RadioGroup _v_qualityGroup = ViewBindings.findChildViewById(rootView, id);
            if (_v_qualityGroup == null) { break missingId; }

            // The cast to ConstraintLayout happens only here, after all five lookups, so a root of
            // another type fails with ClassCastException at this point.
            return new FragmentUploadBinding(
                    (ConstraintLayout) rootView,
                    _v_chooseButton,
                    _v_highQualityButton,
                    _v_lowQualityButton,
                    _v_mediumQualityButton,
                    _v_qualityGroup);
        }
        // This is reached only through a break. getResourceName converts the stored id into its
        // resource name for the message.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
