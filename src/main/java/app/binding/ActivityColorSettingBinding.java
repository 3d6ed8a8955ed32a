/*
 * Wraps activity_colorsetting, whose root LinearLayout doubles as contentLayout and holds a
 * ListView found by id. inflate builds the layout and passes its root to bind. bind returns a
 * binding only when the list is found, and otherwise throws a NullPointerException naming the id.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import androidx.viewbinding.ViewBindings;
import quadedex.apps.movieshareplus.R;

/** Binds {@code activity_colorsetting.xml} layout. */
public final class ActivityColorSettingBinding {

    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final LinearLayout contentLayout;

    @NonNull
    public final ListView colorList;

    private ActivityColorSettingBinding(
            @NonNull LinearLayout rootView,
            @NonNull LinearLayout contentLayout,
            @NonNull ListView colorList
    ) {
        this.rootView = rootView;
        this.contentLayout = contentLayout;
        this.colorList = colorList;
    }

    @NonNull
    public LinearLayout getRootView() {
        return rootView;
    }

    @NonNull
    public static ActivityColorSettingBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityColorSettingBinding inflate(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToParent
    ) {
        // Attaching is done separately, not through the inflater, so the returned view is the
        // layout root that bind expects. attachToParent true requires a non-null parent.
        View root = inflater.inflate(R.layout.activity_colorsetting, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityColorSettingBinding bind(@NonNull View rootView) {

        int id;
        missingId:
        {
            // The cast comes before any lookup, so a root of another type fails with
            // ClassCastException before lv_color is searched.
            LinearLayout _v_contentLayout = (LinearLayout) rootView;

            // id is assigned only here, and this is the only break, so the throw below can only
            // name lv_color.
            id = R.id.lv_color;
            ListView _v_colorList = ViewBindings.findChildViewById(rootView, id);
            if (_v_colorList == null) { break missingId; }

            return new ActivityColorSettingBinding(
                    (LinearLayout) rootView,
                    _v_contentLayout,
                    _v_colorList);
        }
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
