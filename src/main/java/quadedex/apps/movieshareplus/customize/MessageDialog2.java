/*
 * A MessageDialog with its OK view removed, so it offers no button and stays up until code
 * dismisses it, as during work in progress.
 */
package quadedex.apps.movieshareplus.customize;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import quadedex.apps.movieshareplus.R;

/**
 * Message dialog without a button, shown while work runs; the caller dismisses it.
 */
public class MessageDialog2 extends MessageDialog {

    public MessageDialog2(Context context, int theme, String title, String message, int icon) {
        super(context, theme, title, message, icon);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // GONE, unlike INVISIBLE, also frees the space the button took in the layout.
        findViewById(R.id.tv_ok).setVisibility(View.GONE);
    }
}
