/*
 * Wraps activity_detail, giving typed access to its images, a background layout, an ad container
 * and several text views, most of them MsFontTextView. Either inflate overload builds the layout
 * and passes the root to bind. bind resolves ten child ids in a fixed order and stops at the first
 * one that is missing, throwing with that id's name. Otherwise it builds the binding in one
 * constructor call. The root LinearLayout serves as both rootView and contentLayout.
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
import quadedex.apps.movieshareplus.customize.MsFontTextView;

/** Binds {@code activity_detail.xml} layout. */
public final class ActivityDetailBinding {

    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final ImageView backgroundImage;

    @NonNull
    public final ImageView packThumbImage;

    /**
     * This view is found by id, so it is a descendant of the root and a separate view from it,
     * unlike contentLayout.
     */
    @NonNull
    public final LinearLayout backgroundLayout;

    @NonNull
    public final RelativeLayout adContainer;

    /**
     * This is the root itself, cast in bind, not a view found by id.
     */
    @NonNull
    public final LinearLayout contentLayout;

    @NonNull
    public final MsFontTextView capacityText;

    @NonNull
    public final MsFontTextView downloadsText;

    @NonNull
    public final MsFontTextView freePeriodText;

    /**
     * The field is typed as a plain TextView, so only TextView members are reachable through it
     * without a cast.
     */
    @NonNull
    public final TextView packNameText;

    @NonNull
    public final MsFontTextView redeemPointsText;

    @NonNull
    public final MsFontTextView validityPeriodText;

    /**
     * The constructor is private, and bind calls it only after every lookup returned non-null,
     * which keeps each final field non-null.
     */
    private ActivityDetailBinding(
            @NonNull LinearLayout rootView,
            @NonNull ImageView backgroundImage,
            @NonNull ImageView packThumbImage,
            @NonNull LinearLayout backgroundLayout,
            @NonNull RelativeLayout adContainer,
            @NonNull LinearLayout contentLayout,
            @NonNull MsFontTextView capacityText,
            @NonNull MsFontTextView downloadsText,
            @NonNull MsFontTextView freePeriodText,
            @NonNull TextView packNameText,
            @NonNull MsFontTextView redeemPointsText,
            @NonNull MsFontTextView validityPeriodText
    ) {
        this.rootView = rootView;
        this.backgroundImage = backgroundImage;
        this.packThumbImage = packThumbImage;
        this.backgroundLayout = backgroundLayout;
        this.adContainer = adContainer;
        this.contentLayout = contentLayout;
        this.capacityText = capacityText;
        this.downloadsText = downloadsText;
        this.freePeriodText = freePeriodText;
        this.packNameText = packNameText;
        this.redeemPointsText = redeemPointsText;
        this.validityPeriodText = validityPeriodText;
    }

    @NonNull
    public LinearLayout getRootView() {
        return rootView;
    }

    @NonNull
    public static ActivityDetailBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityDetailBinding inflate(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToParent
    ) {
        // The inflater builds layout params from parent but does not attach, so bind gets the
        // layout root. Passing attachToParent true with a null parent fails at addView.
        View root = inflater.inflate(R.layout.activity_detail, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityDetailBinding bind(@NonNull View rootView) {

        int id;
        // id tracks the lookup in progress, and a break leaves the block with that id, so only the
        // first missing view is reported. Example: if tv_capacity is absent, the four lookups
        // before it have succeeded, the break fires with id = R.id.tv_capacity, and tv_downloads
        // and the ids after it are never searched.
        missingId:
        {
            id = R.id.iv_background;
            ImageView _v_backgroundImage = ViewBindings.findChildViewById(rootView, id);
            if (_v_backgroundImage == null) { break missingId; }

            id = R.id.iv_pack_thumb;
            ImageView _v_packThumbImage = ViewBindings.findChildViewById(rootView, id);
            if (_v_packThumbImage == null) { break missingId; }

            id = R.id.l_lyt_background;
            LinearLayout _v_backgroundLayout = ViewBindings.findChildViewById(rootView, id);
            if (_v_backgroundLayout == null) { break missingId; }

            id = R.id.r_layout_ad_container;
            RelativeLayout _v_adContainer = ViewBindings.findChildViewById(rootView, id);
            if (_v_adContainer == null) { break missingId; }

            // This is a cast between the ad container and tv_capacity lookups. A root that is not
            // a LinearLayout fails here with ClassCastException after the first four lookups have
            // already run.
            LinearLayout _v_contentLayout = (LinearLayout) rootView;

            id = R.id.tv_capacity;
            // The generic lookup result is cast to MsFontTextView at this assignment. A view with
            // this id but of another class raises ClassCastException instead of reaching the null
            // check.
            MsFontTextView _v_capacityText = ViewBindings.findChildViewById(rootView, id);
            if (_v_capacityText == null) { break missingId; }

            id = R.id.tv_downloads;
            MsFontTextView _v_downloadsText = ViewBindings.findChildViewById(rootView, id);
            if (_v_downloadsText == null) { break missingId; }

            id = R.id.tv_free_period;
            MsFontTextView _v_freePeriodText = ViewBindings.findChildViewById(rootView, id);
            if (_v_freePeriodText == null) { break missingId; }

            id = R.id.tv_pack_name;
            TextView _v_packNameText = ViewBindings.findChildViewById(rootView, id);
            if (_v_packNameText == null) { break missingId; }

            id = R.id.tv_redeem_points;
            MsFontTextView _v_redeemPointsText = ViewBindings.findChildViewById(rootView, id);
            if (_v_redeemPointsText == null) { break missingId; }

            id = R.id.tv_validity_period;
            MsFontTextView _v_validityPeriodText = ViewBindings.findChildViewById(rootView, id);
            if (_v_validityPeriodText == null) { break missingId; }

            // This is reached only when all ten lookups returned views. The root is passed twice,
            // once as rootView and once as contentLayout.
            return new ActivityDetailBinding(
                    (LinearLayout) rootView,
                    _v_backgroundImage,
                    _v_packThumbImage,
                    _v_backgroundLayout,
                    _v_adContainer,
                    _v_contentLayout,
                    _v_capacityText,
                    _v_downloadsText,
                    _v_freePeriodText,
                    _v_packNameText,
                    _v_redeemPointsText,
                    _v_validityPeriodText);
        }
        // This is reached only through a break. getResourceName turns the stored id into its
        // resource name for the message.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
