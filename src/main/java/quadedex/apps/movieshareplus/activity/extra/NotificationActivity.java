/*
 * Loads a page named by the intent into a WebView by POSTing session details to it. loadFromIntent
 * clears cookies, reads web_view_url, shows the loading panel, schedules postRequest 100 ms later,
 * and installs a progress listener and an interim client. postRequest swaps that client for
 * NotificationWebViewClient, enables JavaScript and posts a Base64 body built from the session ID,
 * region and version name. The loading panel is hidden once progress reaches 75, or if the interim
 * client reports an error before it is replaced.
 */
package quadedex.apps.movieshareplus.activity.extra;

import app.binding.NotificationBinding;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import common.Base64Util;
import common.StringUtil;

import app.api.ParamBuilder;

import java.net.URLEncoder;

import app.media.BitmapUtils;

import config.RequestCodes;

import quadedex.apps.movieshareplus.application.MovieShareApplication;

public class NotificationActivity extends AppCompatActivity
{
	private NotificationBinding binding;

	/**
	 * Set in onCreate before loadFromIntent and used by the client when opening external links.
	 */
	private Context		context	= null;
	/**
	 * Target of the POST. It is read from the intent and never changes afterwards.
	 */
	private String		url		= "";

	@SuppressLint("HandlerLeak")
	private final Handler	handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Runs when the delayed message sent by loadFromIntent arrives.
			postRequest();
		}
	};

	private void loadFromIntent()
	{
		CookieManager.getInstance().removeAllCookies(null);

		CookieManager.getInstance().flush();

		url = getIntent().getStringExtra("web_view_url");

		if (StringUtil.isEmpty(url))
		{
            finish();
			// finish() does not stop this method, so the return keeps an empty URL from reaching
			// the handler.
			return;
        }

        binding.rLayoutLoadingPanelWaiting.setVisibility(View.VISIBLE);

        // The message is posted before the clients below are set. Everything runs on the same
        // thread and the delay is 100 ms, so both clients are in place before postRequest runs.
        handler.sendEmptyMessageDelayed(-1, 100);

        binding.wvLoading.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int progress) {

				// The panel is hidden at 75 percent, before the page has fully loaded.
				if (progress >= 75)
                {
                    binding.rLayoutLoadingPanelWaiting.setVisibility(View.INVISIBLE);
                }
			}
		});
        binding.wvLoading.setWebViewClient(new WebViewClient() {

			// This client is only active until postRequest replaces it.
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl)
			{
                binding.rLayoutLoadingPanelWaiting.setVisibility(View.INVISIBLE);
			}
		});
	}

	public void postRequest()
	{
        // From this point load errors no longer hide the panel, because NotificationWebViewClient
        // does not override onReceivedError.
        binding.wvLoading.setWebViewClient(new NotificationWebViewClient());

        WebSettings settings = binding.wvLoading.getSettings();

		if (settings != null)
		{
			settings.setJavaScriptEnabled(true);
		}

        binding.wvLoading.resumeTimers();

		// ParamBuilder is reached through getInstance and is also used by WebViewActivity, so it
		// is cleared first to keep earlier values out of this request.
		ParamBuilder.getInstance().clear();
		ParamBuilder.getInstance().add("para1", MovieShareApplication.getInstance().getSessionId());
		ParamBuilder.getInstance().add("para2", MovieShareApplication.getInstance().getRegion());
		ParamBuilder.getInstance().add("version", MovieShareApplication.getInstance().getVersionName());

		try
		{
			// The built string is URL-encoded as UTF-8, prefixed with "param=", and passed through
			// Base64Util.encode. The result is the POST data. On any exception nothing is posted
			// and the method returns quietly.
			String param = "param=" + URLEncoder.encode(ParamBuilder.getInstance().build(), "UTF-8");
            binding.wvLoading.postUrl(url, Base64Util.encode(param, "BASE64"));
		}
		catch (Exception e)
		{
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		binding = NotificationBinding.inflate(getLayoutInflater());
		setContentView(binding.getRoot());

		context = this;

		loadFromIntent();
	}

	public class NotificationWebViewClient extends WebViewClient
	{
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			if (url.contains(RequestCodes.CLOSE_URL))
            {
				finish();

				return true;
			}

			// Only URLs that end with exactly this suffix are handed out. All other URLs load
			// inside the WebView.
			if (url.endsWith("target=_external"))
			{
				BitmapUtils.openExternalLink(context, url);

				return true;
			}

			return super.shouldOverrideUrlLoading(view, url);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
            finish();

			return false;
		}

		return super.onKeyDown(keyCode, event);
	}
}
