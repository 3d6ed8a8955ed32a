/*
 * Wraps the activity_advertising layout. Its only bound view is the LinearLayout root, exposed
 * both through getRootView and as contentLayout. The inflate overloads build the layout and pass
 * its root to bind. bind needs no id lookups, so it cannot fail on a missing child view.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import quadedex.apps.movieshareplus.R;

/** Binds {@code activity_advertising.xml} layout. */
public final class ActivityAdvertisingBinding {

    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final LinearLayout contentLayout;

    private ActivityAdvertisingBinding(
            @NonNull LinearLayout rootView,
            @NonNull LinearLayout contentLayout
    ) {
        this.rootView = rootView;
        this.contentLayout = contentLayout;
    }

    @NonNull
    public LinearLayout getRootView() {
        return rootView;
    }

    @NonNull
    public static ActivityAdvertisingBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityAdvertisingBinding inflate(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToParent
    ) {
        // The inflater does not attach, so bind receives the layout root. When attachToParent is
        // true, parent must be non-null for the addView call.
        View root = inflater.inflate(R.layout.activity_advertising, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityAdvertisingBinding bind(@NonNull View rootView) {
        // A null rootView fails here with the message "rootView". A non-null root that is not a
        // LinearLayout fails at the cast below with ClassCastException.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        // This is a cast, not a lookup, so contentLayout is the root object itself.
        LinearLayout _v_contentLayout = (LinearLayout) rootView;

        return new ActivityAdvertisingBinding(
                (LinearLayout) rootView,
                _v_contentLayout
        );
    }
}
