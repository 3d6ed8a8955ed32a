/*
 * Shows a titled two-button dialog whose body is an HTML string rendered in a web view over a
 * rounded background image. onCreate builds the views and posts a message to loadHandler, so the
 * content loads 50 ms later through onLoadReady and loadContent. Link taps are caught by
 * LinkInterceptClient and opened through the host context instead of inside the dialog. The
 * buttons and the back key report to an HtmlDialogListener.
 */
package quadedex.apps.movieshareplus.customize;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.media.BitmapUtils;

import quadedex.apps.movieshareplus.R;
import quadedex.apps.movieshareplus.activity.extra.NotificationActivity;

public class HtmlMessageDialog extends Dialog {

	public interface HtmlDialogListener {
		void onPositive();
		void onNegative();
	}

	/**
	 * context themes the dialog and supplies resources, while hostContext is the one used to open
	 * tapped links.
	 */
	private final Context context;
	private final Context hostContext;
	private final String title;
	/**
	 * Not final, because loadContent replaces it with a wrapped version when it holds none of the
	 * HTML markers.
	 */
	private String html;
	private final String positiveText;
	private final String negativeText;
	private final HtmlDialogListener listener;
	private UserAgreementWebView webView;

	public class LinkInterceptClient extends WebViewClient {

		/**
		 * Every URL the page tries to load is handled here and true is returned, so the web view
		 * itself never navigates. A URL ending in target=_external goes to
		 * BitmapUtils.openExternalLink; any other URL opens NotificationActivity with the URL in
		 * the web_view_url extra.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if (url.endsWith("target=_external")) {
				BitmapUtils.openExternalLink(hostContext, url);
			} else {
				Intent intent = new Intent(hostContext, NotificationActivity.class);
				intent.putExtra("web_view_url", url);
				hostContext.startActivity(intent);
			}
			return true;
		}
	}

	/**
	 * Runs onLoadReady on the thread that built the dialog whenever a message arrives; initViews
	 * sends one with a 50 ms delay.
	 */
	private final Handler loadHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			onLoadReady();
		}
	};

	public HtmlMessageDialog(final Context hostContext, final Context context, int theme, 
    		String title, String html, String positive, String negative, 
    		final HtmlDialogListener listener) {
        super(context, theme);
		this.context = context;
		this.hostContext = hostContext;
		this.title = title;
		this.html = html;
		this.positiveText = positive;
		this.negativeText = negative;
        this.listener = listener;
	}

	private void initViews() {
		RelativeLayout rLayout = (RelativeLayout) findViewById(R.id.r_layout_root);

		// If rounding the corners throws any exception, the background falls back to the plain
		// resource without rounding.
		Bitmap bitmap = BitmapUtils.loadScreenSizedBitmap(context, R.drawable.blur_background);
		try {
			int roundPx = context.getResources().getDimensionPixelSize(R.dimen.margin_10);
			Bitmap output = BitmapUtils.roundCorners(bitmap, roundPx);
			rLayout.setBackground(new BitmapDrawable(context.getResources(), output));
		} catch(Exception e) {
			rLayout.setBackgroundResource(R.drawable.blur_background);
		}

		((TextView) findViewById(R.id.tv_title)).setText(title);
		((TextView) findViewById(R.id.tv_button1)).setText(positiveText);
		((TextView) findViewById(R.id.tv_button2)).setText(negativeText);

		webView = ((UserAgreementWebView) findViewById(R.id.wv_user_agreement));
		webView.setBackgroundColor(0);
		webView.setLayerType(1, null);
		webView.setWebViewClient(new LinkInterceptClient());

		findViewById(R.id.tv_button1).setOnClickListener(c_v ->
				onPositiveClicked(c_v));

		findViewById(R.id.tv_button2).setOnClickListener(c_v ->
				onNegativeClicked(c_v));

		setupChromeClient();
		// The load does not run here but later, after initViews and onCreate have returned.
		loadHandler.sendEmptyMessageDelayed(1, 50);
	}

	private boolean isHtmlContent() {
		// A plain substring check: any of the three opening tags marks the text as a full
		// document, so a fragment such as <b>Hi</b> still gets wrapped.
		return html.contains("<html") || html.contains("<head>") || html.contains("<body");
	}
	
	private void onPositiveClicked(View view) {
		listener.onPositive();
	}

	private void onNegativeClicked(View view) {
		listener.onNegative();
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	private void loadContent() {
		WebSettings setting = webView.getSettings();
		if (setting != null) {
			setting.setDefaultTextEncodingName("UTF-8");
			setting.setJavaScriptEnabled(true);
		}
		webView.resumeTimers();

		if(!isHtmlContent()) {
			// Example: Hello becomes <html><body ...>Hello</body></html>. The text is passed as
			// the %s argument, so percent signs in it are not read as format codes.
			html = String.format("<html><body background-color: transparent text=\"#f0f0f0\" font-size: 12px>%s</body></html>", html);
		}
		// With a null base URL the string is loaded as data against about:blank.
		webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
	}
	
	private void onLoadReady() {
		// Skips the load if the web view has not been found yet.
		if (webView == null) {
			return;
		}
		loadContent();
	}
	
	private void setupChromeClient() {
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int progress) {
			}
		});
	}
	
	@Override
	public void onBackPressed() {
		listener.onPositive();
		super.onBackPressed();
	}
	
    @Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_guideapp_dialog);
        initViews();
	}
}
