/*
 * Shows an ad WebView that belongs to the main activity by moving it into this screen's layout and
 * intercepting the links it opens. onCreate calls loadAd, which clears cookies, reads the para28
 * string, keeps the text after its last '?' as query, and posts a message delayed by 100 ms. The
 * handler then adds the main activity's WebView to contentLayout, installs AdWebViewClient and
 * marks ads as ready. The client finishes the screen, flips flag and stores it in preferences
 * under query, or passes links to an external opener. onDestroy removes the view again so it is
 * not left attached here.
 */
package quadedex.apps.movieshareplus.activity.extra;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import app.binding.ActivityAdvertisingBinding;
import app.media.BitmapUtils;
import app.media.PrefUtils;

import config.RequestCodes;

import quadedex.apps.movieshareplus.application.MovieShareApplication;

public class AdvertisingActivity extends AppCompatActivity
{
	private ActivityAdvertisingBinding binding;

	private Context			context					= null;
	/**
	 * Used as the preference key for the toggle. When it is empty, toggles still flip flag but are
	 * not stored.
	 */
	private String			query					= "";
	/**
	 * Always starts false for each new activity and is never read back from preferences, so the
	 * first toggle always stores true.
	 */
	private boolean			flag					= false;

	private class AdWebViewClient extends WebViewClient
	{
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			// These are substring matches, so the marker can appear anywhere in the URL. Returning
			// true stops the WebView from loading it.
			if (url.contains(RequestCodes.CLOSE_URL))
			{
				finish();

				return true;
			}

			if(url.contains(RequestCodes.TOGGLE_URL))
			{
				flag = !flag;

				if (!TextUtils.isEmpty(query))
				{
					PrefUtils.putBoolean(context, "share_pref", query, flag);
				}
				
				return true;
			}

			// Only URLs that end with exactly this suffix go outside. Anything after it, such as a
			// fragment, makes the URL load in place.
			if (url.endsWith("target=_external"))
			{
				BitmapUtils.openExternalLink(context, url);

				return true;
			}

			return super.shouldOverrideUrlLoading(view, url);
		}
	}

	@SuppressLint("HandlerLeak")
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg)
		{
			// The view is borrowed from the main activity rather than created here. Android does
			// not allow a view with an existing parent to be added, which is why onDestroy removes
			// it again.
			WebView adsView = MovieShareApplication.getInstance().getMainActivity().getWebView();

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

			binding.contentLayout.addView(adsView, params);

			adsView.resumeTimers();
			// Replaces whatever client the main activity had set on this shared view.
			adsView.setWebViewClient(new AdWebViewClient());

			MovieShareApplication.getInstance().setAdsReady(true);
		}
	};

	private void loadAd()
	{
		CookieManager.getInstance().removeAllCookies(null);

		CookieManager.getInstance().flush();

		final String para28 = MovieShareApplication.getInstance().getString2("para28", "");

		// With no para28 value no message is posted, so the WebView is never attached and ads are
		// never marked ready.
		if (TextUtils.isEmpty(para28))
		{
			return;
		}

		// For "a/b?k=1" query becomes "k=1". A trailing '?', as in "a/b?", takes the else branch,
		// so query is empty.
		if (para28.contains("?") && (para28.lastIndexOf("?") < (para28.length() - 1)))
		{
			query = para28.substring(para28.lastIndexOf("?") + 1);
		}
		else
		{
			query = "";
		}

		// load ad after 100ms
		handler.sendEmptyMessageDelayed(-1, 100);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		binding = ActivityAdvertisingBinding.inflate(getLayoutInflater());
		setContentView(binding.getRootView());
		
		context = this;
		loadAd();
	}

	@Override
	protected void onDestroy()
	{
		binding.contentLayout.removeAllViews();

		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back closes the screen at once instead of stepping back through the WebView's history.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			finish();

			return false;
		}

		return super.onKeyDown(keyCode, event);
	}
}
