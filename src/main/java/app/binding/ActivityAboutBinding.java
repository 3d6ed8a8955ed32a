/*
 * Wraps the views of the activity_about layout so callers reach each one through a typed field
 * instead of repeated lookups. Either inflate overload builds the layout and hands its root to
 * bind. bind resolves each child id in a fixed order, then calls the private constructor once with
 * all the results. The root must be a LinearLayout, and contentLayout is that same root under a
 * second name. A binding is built only when every lookup succeeds, so no field is ever null; the
 * first missing id ends binding with a NullPointerException that names the id.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import androidx.viewbinding.ViewBindings;
import quadedex.apps.movieshareplus.R;

/** Binds {@code activity_about.xml} layout. */
public final class ActivityAboutBinding {

    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final ImageView availableIcon;

    @NonNull
    public final ImageView capacityIcon;

    @NonNull
    public final ImageView cleanTempIcon;

    @NonNull
    public final ImageView usedIcon;

    @NonNull
    public final ImageView userInitIcon;

    @NonNull
    public final ImageView settingForward1;

    @NonNull
    public final ImageView settingForward2;

    @NonNull
    public final RelativeLayout adContainer;

    @NonNull
    public final RelativeLayout cleanTempLayout;

    @NonNull
    public final RelativeLayout userInitLayout;

    /**
     * bind does not look this up by id. It casts the root itself, so this field and rootView hold
     * one view.
     */
    @NonNull
    public final LinearLayout contentLayout;

    @NonNull
    public final TextView appUseCapacityText;

    @NonNull
    public final TextView capacityText;

    @NonNull
    public final TextView usableCapacityText;

    private ActivityAboutBinding(
            @NonNull LinearLayout rootView,
            @NonNull ImageView availableIcon,
            @NonNull ImageView capacityIcon,
            @NonNull ImageView cleanTempIcon,
            @NonNull ImageView usedIcon,
            @NonNull ImageView userInitIcon,
            @NonNull ImageView settingForward1,
            @NonNull ImageView settingForward2,
            @NonNull RelativeLayout adContainer,
            @NonNull RelativeLayout cleanTempLayout,
            @NonNull RelativeLayout userInitLayout,
            @NonNull LinearLayout contentLayout,
            @NonNull TextView appUseCapacityText,
            @NonNull TextView capacityText,
            @NonNull TextView usableCapacityText
    ) {
        this.rootView = rootView;
        this.availableIcon = availableIcon;
        this.capacityIcon = capacityIcon;
        this.cleanTempIcon = cleanTempIcon;
        this.usedIcon = usedIcon;
        this.userInitIcon = userInitIcon;
        this.settingForward1 = settingForward1;
        this.settingForward2 = settingForward2;
        this.adContainer = adContainer;
        this.cleanTempLayout = cleanTempLayout;
        this.userInitLayout = userInitLayout;
        this.contentLayout = contentLayout;
        this.appUseCapacityText = appUseCapacityText;
        this.capacityText = capacityText;
        this.usableCapacityText = usableCapacityText;
    }

    @NonNull
    public LinearLayout getRootView() {
        return rootView;
    }

    @NonNull
    public static ActivityAboutBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityAboutBinding inflate(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToParent
    ) {
        // parent is passed so the inflater can build layout params for the root from it. false
        // stops the inflater from attaching, which would make it return the parent instead of the
        // layout root that bind needs.
        View root = inflater.inflate(R.layout.activity_about, parent, false);
        // When attachToParent is true, parent must be non-null, because addView is called on it
        // directly.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityAboutBinding bind(@NonNull View rootView) {

        int id;
        // id always holds the last id tried, so a break out of this labelled block reaches the
        // throw below with the failing id. Example: if iv_icon_available and iv_icon_capacity
        // resolve but iv_icon_cleantemp does not, the break fires with id =
        // R.id.iv_icon_cleantemp, and no later id is searched.
        missingId:
        {
            id = R.id.iv_icon_available;
            // findChildViewById searches the views below the root, not the root itself, and
            // returns null when nothing matches. Its generic result is cast at this assignment, so
            // a view with this id but of another class raises ClassCastException instead of
            // returning null.
            ImageView _v_availableIcon = ViewBindings.findChildViewById(rootView, id);
            if (_v_availableIcon == null) { break missingId; }

            id = R.id.iv_icon_capacity;
            ImageView _v_capacityIcon = ViewBindings.findChildViewById(rootView, id);
            if (_v_capacityIcon == null) { break missingId; }

            id = R.id.iv_icon_cleantemp;
            ImageView _v_cleanTempIcon = ViewBindings.findChildViewById(rootView, id);
            if (_v_cleanTempIcon == null) { break missingId; }

            id = R.id.iv_icon_used;
            ImageView _v_usedIcon = ViewBindings.findChildViewById(rootView, id);
            if (_v_usedIcon == null) { break missingId; }

            id = R.id.iv_icon_user_init;
            ImageView _v_userInitIcon = ViewBindings.findChildViewById(rootView, id);
            if (_v_userInitIcon == null) { break missingId; }

            id = R.id.iv_setting_forward1;
            ImageView _v_settingForward1 = ViewBindings.findChildViewById(rootView, id);
            if (_v_settingForward1 == null) { break missingId; }

            id = R.id.iv_setting_forward2;
            ImageView _v_settingForward2 = ViewBindings.findChildViewById(rootView, id);
            if (_v_settingForward2 == null) { break missingId; }

            id = R.id.r_layout_ad_container;
            RelativeLayout _v_adContainer = ViewBindings.findChildViewById(rootView, id);
            if (_v_adContainer == null) { break missingId; }

            id = R.id.r_layout_clean_temp;
            RelativeLayout _v_cleanTempLayout = ViewBindings.findChildViewById(rootView, id);
            if (_v_cleanTempLayout == null) { break missingId; }

            id = R.id.r_layout_user_init;
            RelativeLayout _v_userInitLayout = ViewBindings.findChildViewById(rootView, id);
            if (_v_userInitLayout == null) { break missingId; }

            // This step has no lookup and no null check, because the root is the content layout
            // and cannot be missing.
            LinearLayout _v_contentLayout = (LinearLayout) rootView;

            id = R.id.tv_app_use_capacity;
            TextView _v_appUseCapacityText = ViewBindings.findChildViewById(rootView, id);
            if (_v_appUseCapacityText == null) { break missingId; }

            id = R.id.tv_capacity;
            TextView _v_capacityText = ViewBindings.findChildViewById(rootView, id);
            if (_v_capacityText == null) { break missingId; }

            id = R.id.tv_usable_capacity;
            TextView _v_usableCapacityText = ViewBindings.findChildViewById(rootView, id);
            if (_v_usableCapacityText == null) { break missingId; }

            // This is reached only when all thirteen lookups have succeeded. The root is cast
            // again here, and the same object also fills contentLayout.
            return new ActivityAboutBinding(
                    (LinearLayout) rootView,
                    _v_availableIcon,
                    _v_capacityIcon,
                    _v_cleanTempIcon,
                    _v_usedIcon,
                    _v_userInitIcon,
                    _v_settingForward1,
                    _v_settingForward2,
                    _v_adContainer,
                    _v_cleanTempLayout,
                    _v_userInitLayout,
                    _v_contentLayout,
                    _v_appUseCapacityText,
                    _v_capacityText,
                    _v_usableCapacityText);
        }
        // This is reached only through a break. getResourceName turns the numeric id into its
        // resource name for the message.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
