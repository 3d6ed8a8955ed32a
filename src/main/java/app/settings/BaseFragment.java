/*
 * Connects each tab to its host activity and the application object when attached. Once the view
 * exists, it picks up the host's shared toolbar views. Every resume resets that toolbar to its
 * default through refresh, and subclasses override refresh to add their own title or buttons after
 * calling super. It also offers small helpers for strings, resources, the keyboard and input type.
 */
package app.settings;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import quadedex.apps.movieshareplus.R;
import quadedex.apps.movieshareplus.activity.BaseActivity;
import quadedex.apps.movieshareplus.application.MovieShareApplication;

/**
 * Base of the four main tabs. The host's toolbar is shared: the tab on screen lays it out from
 * the default set by refresh (title shown, the action text and the history header hidden).
 */
public class BaseFragment extends Fragment {
    protected Context context;
    protected BaseActivity activity;
    protected MovieShareApplication appData;
    protected View rootView;
    protected Toolbar toolbar;
    protected TextView titleView;
    protected TextView actionButton;
    protected View navView;
    protected BroadcastReceiver receiver;
    // Share names are typed as plain text, without suggestions.
    protected int inputMode = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;

    /**
     * The host must be a BaseActivity, or the cast throws. The toolbar lookups later depend on
     * this field.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        this.activity = (BaseActivity) context;
        this.appData = MovieShareApplication.getInstance();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets the fragment add items to the host's options menu.
        setHasOptionsMenu(true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rootView = view;
        // Until this runs, toolbar, titleView, actionButton and navView are null. refresh must not
        // touch them before the view is created.
        initToolbar();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every return to the screen, so switching tabs re-applies this tab's toolbar
        // layout.
        refresh();
    }

    public void initToolbar() {
        toolbar = activity.toolbar;
        titleView = activity.toolbarTitle;
        // The action text and the nav view are looked up inside the shared toolbar, so every tab
        // gets the same two view objects.
        actionButton = toolbar.findViewById(R.id.toolbar_action);
        navView = toolbar.findViewById(R.id.toolbar_nav);
    }

    /**
     * Only the tab on screen (resumed) may reset the shared toolbar.
     */
    public void refresh() {
        if (!isResumed()) {
            return;
        }
        titleView.setVisibility(View.VISIBLE);
        actionButton.setVisibility(View.GONE);
        navView.setVisibility(View.GONE);
        // Removes any navigation icon a previous screen set, such as a back arrow.
        toolbar.setNavigationIcon(null);
    }

    protected BaseActivity getHostActivity() {
        return activity;
    }

    protected String str(int resId) {
        return context.getString(resId);
    }

    protected Resources resources() {
        return context.getResources();
    }

    protected void hideKeyboard(View view) {
        ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Usually called with inputMode, so the field gets plain text without suggestions.
     */
    protected void applyInputMode(int mode, EditText editText) {
        editText.setInputType(mode);
    }
}
