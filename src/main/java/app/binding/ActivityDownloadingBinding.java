/*
 * Wraps activity_downloading, whose root is a FrameLayout rather than a LinearLayout. The root
 * holds a background image, an ad container and a RecyclerView. The inflate overloads build the
 * layout and pass the root to bind. bind looks up three ids in order, reuses the root as
 * contentLayout, and builds the binding only if all three are found; otherwise it throws naming
 * the first missing id.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import androidx.viewbinding.ViewBindings;
import quadedex.apps.movieshareplus.R;

/** Binds {@code activity_downloading.xml} layout. */
public final class ActivityDownloadingBinding {

    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final ImageView backgroundImage;

    @NonNull
    public final RelativeLayout adContainer;

    /**
     * This is the same object as rootView, taken by casting the root in bind, so its type must
     * match the root's FrameLayout.
     */
    @NonNull
    public final FrameLayout contentLayout;

    @NonNull
    public final RecyclerView downloadingList;

    private ActivityDownloadingBinding(
            @NonNull FrameLayout rootView,
            @NonNull ImageView backgroundImage,
            @NonNull RelativeLayout adContainer,
            @NonNull FrameLayout contentLayout,
            @NonNull RecyclerView downloadingList
    ) {
        this.rootView = rootView;
        this.backgroundImage = backgroundImage;
        this.adContainer = adContainer;
        this.contentLayout = contentLayout;
        this.downloadingList = downloadingList;
    }

    @NonNull
    public FrameLayout getRootView() {
        return rootView;
    }

    @NonNull
    public static ActivityDownloadingBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityDownloadingBinding inflate(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToParent
    ) {
        // The inflater does not attach, so bind receives the layout root rather than parent.
        // attachToParent true needs a non-null parent for addView.
        View root = inflater.inflate(R.layout.activity_downloading, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityDownloadingBinding bind(@NonNull View rootView) {

        int id;
        // On the first null lookup, the break leaves this block with id naming that view. For
        // example, a missing rv_downloading is reported only after iv_background and
        // r_layout_ad_container have been found.
        missingId:
        {
            id = R.id.iv_background;
            ImageView _v_backgroundImage = ViewBindings.findChildViewById(rootView, id);
            if (_v_backgroundImage == null) { break missingId; }

            id = R.id.r_layout_ad_container;
            RelativeLayout _v_adContainer = ViewBindings.findChildViewById(rootView, id);
            if (_v_adContainer == null) { break missingId; }

            // This cast fails with ClassCastException if the root is not a FrameLayout, for
            // example when bind is given the root of a different layout.
            FrameLayout _v_contentLayout = (FrameLayout) rootView;

            id = R.id.rv_downloading;
            RecyclerView _v_downloadingList = ViewBindings.findChildViewById(rootView, id);
            if (_v_downloadingList == null) { break missingId; }

            // This is reached only after the three lookups succeed. The root is cast again for
            // rootView.
            return new ActivityDownloadingBinding(
                    (FrameLayout) rootView,
                    _v_backgroundImage,
                    _v_adContainer,
                    _v_contentLayout,
                    _v_downloadingList);
        }
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
