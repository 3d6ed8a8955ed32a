/*
 * Wraps activity_albumlist, which has a LinearLayout root, an ad container and a RecyclerView. The
 * inflate overloads build the layout and pass its root to bind. bind looks up the two child ids in
 * order and reuses the root as contentLayout. It builds the binding only if both lookups succeed,
 * and otherwise throws a NullPointerException that names the missing id.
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
import quadedex.apps.movieshareplus.R;

/** Binds {@code activity_albumlist.xml} layout. */
public final class ActivityAlbumlistBinding {

    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final RelativeLayout adContainer;

    /**
     * This is the same object as rootView: bind fills it by casting the root, not by an id lookup.
     */
    @NonNull
    public final LinearLayout contentLayout;

    @NonNull
    public final RecyclerView albumList;

    private ActivityAlbumlistBinding(
            @NonNull LinearLayout rootView,
            @NonNull RelativeLayout adContainer,
            @NonNull LinearLayout contentLayout,
            @NonNull RecyclerView albumList
    ) {
        this.rootView = rootView;
        this.adContainer = adContainer;
        this.contentLayout = contentLayout;
        this.albumList = albumList;
    }

    @NonNull
    public LinearLayout getRootView() {
        return rootView;
    }

    @NonNull
    public static ActivityAlbumlistBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityAlbumlistBinding inflate(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToParent
    ) {
        // parent is given only so layout params can be derived from it. Attaching happens
        // afterwards so that bind sees the layout root, and attachToParent true needs a non-null
        // parent.
        View root = inflater.inflate(R.layout.activity_albumlist, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityAlbumlistBinding bind(@NonNull View rootView) {

        int id;
        // Each failed lookup breaks straight to the throw with id still set. For example, if
        // r_layout_ad_container is missing, rv_albumlist is never searched and the message names
        // r_layout_ad_container.
        missingId:
        {
            id = R.id.r_layout_ad_container;
            RelativeLayout _v_adContainer = ViewBindings.findChildViewById(rootView, id);
            if (_v_adContainer == null) { break missingId; }

            LinearLayout _v_contentLayout = (LinearLayout) rootView;

            id = R.id.rv_albumlist;
            // A view with this id that is not a RecyclerView fails at this assignment with
            // ClassCastException instead of reaching the null check.
            RecyclerView _v_albumList = ViewBindings.findChildViewById(rootView, id);
            if (_v_albumList == null) { break missingId; }

            return new ActivityAlbumlistBinding(
                    (LinearLayout) rootView,
                    _v_adContainer,
                    _v_contentLayout,
                    _v_albumList);
        }
        // This is reached only through a break. The message gives the resource name of the id
        // whose lookup returned null.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
