/*
 * Binds a view tree rooted in a ScrollView that holds three radio buttons, a description text for
 * each, and a title and description text. Unlike the other bindings here, it has no inflate method
 * and no root getter: the caller inflates the views elsewhere and passes the root to bind. bind
 * looks up eight ids in order and returns a binding only when all of them are found. Otherwise it
 * throws a NullPointerException naming the first missing id.
 */
package app.binding;

import android.view.View;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import androidx.viewbinding.ViewBindings;
import quadedex.apps.movieshareplus.R;

/** Binds the download limit setting views. */
public final class DownloadLimitBinding {

    /**
     * This is the root, cast to ScrollView in bind. A root of any other type makes bind fail at
     * the constructor call with ClassCastException.
     */
    @NonNull
    private final ScrollView rootView;

    /**
     * option1Button is paired with option1Description only by the matching number in their ids;
     * bind finds each one independently.
     */
    @NonNull
    public final RadioButton option1Button;

    @NonNull
    public final RadioButton option2Button;

    @NonNull
    public final RadioButton option3Button;

    @NonNull
    public final TextView option1Description;

    @NonNull
    public final TextView option2Description;

    @NonNull
    public final TextView option3Description;

    @NonNull
    public final TextView limitSettingDescription;

    @NonNull
    public final TextView limitSettingTitle;

    /**
     * The constructor is private, so bind is the only route. Every argument after the root has
     * already passed a null check.
     */
    private DownloadLimitBinding(
            @NonNull ScrollView rootView,
            @NonNull RadioButton option1Button,
            @NonNull RadioButton option2Button,
            @NonNull RadioButton option3Button,
            @NonNull TextView option1Description,
            @NonNull TextView option2Description,
            @NonNull TextView option3Description,
            @NonNull TextView limitSettingDescription,
            @NonNull TextView limitSettingTitle
    ) {
        this.rootView = rootView;
        this.option1Button = option1Button;
        this.option2Button = option2Button;
        this.option3Button = option3Button;
        this.option1Description = option1Description;
        this.option2Description = option2Description;
        this.option3Description = option3Description;
        this.limitSettingDescription = limitSettingDescription;
        this.limitSettingTitle = limitSettingTitle;
    }

    /**
     * bind takes an already inflated root, so the caller owns inflation and attachment. The
     * lookups run before the ScrollView cast, so a wrong root type is reported only after all
     * eight ids are found.
     */
    @NonNull
    public static DownloadLimitBinding bind(@NonNull View rootView) {

        int id;
        // id keeps the lookup in progress. Example: if tv_download_limit_option_2_desc is missing,
        // the three radio buttons and the first description have been found, the break fires with
        // that id, and the remaining three lookups are skipped.
        missingId:
        {
            id = R.id.rd_download_limit_option_1;
            RadioButton _v_option1Button = ViewBindings.findChildViewById(rootView, id);
            if (_v_option1Button == null) { break missingId; }

            id = R.id.rd_download_limit_option_2;
            RadioButton _v_option2Button = ViewBindings.findChildViewById(rootView, id);
            if (_v_option2Button == null) { break missingId; }

            id = R.id.rd_download_limit_option_3;
            RadioButton _v_option3Button = ViewBindings.findChildViewById(rootView, id);
            if (_v_option3Button == null) { break missingId; }

            id = R.id.tv_download_limit_option_1_desc;
            TextView _v_option1Description = ViewBindings.findChildViewById(rootView, id);
            if (_v_option1Description == null) { break missingId; }

            id = R.id.tv_download_limit_option_2_desc;
            TextView _v_option2Description = ViewBindings.findChildViewById(rootView, id);
            if (_v_option2Description == null) { break missingId; }

            id = R.id.tv_download_limit_option_3_desc;
            TextView _v_option3Description = ViewBindings.findChildViewById(rootView, id);
            if (_v_option3Description == null) { break missingId; }

            id = R.id.tv_limit_setting_desc;
            TextView _v_limitSettingDescription = ViewBindings.findChildViewById(rootView, id);
            if (_v_limitSettingDescription == null) { break missingId; }

            id = R.id.tv_limit_setting_title;
            TextView _v_limitSettingTitle = ViewBindings.findChildViewById(rootView, id);
            if (_v_limitSettingTitle == null) { break missingId; }

            // This is reached only after eight successful lookups. Here the root is cast to
            // ScrollView.
            return new DownloadLimitBinding(
                    (ScrollView) rootView,
                    _v_option1Button,
                    _v_option2Button,
                    _v_option3Button,
                    _v_option1Description,
                    _v_option2Description,
                    _v_option3Description,
                    _v_limitSettingDescription,
                    _v_limitSettingTitle);
        }
        // This is reached only through a break. The message names the resource of the first id
        // whose lookup returned null.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
