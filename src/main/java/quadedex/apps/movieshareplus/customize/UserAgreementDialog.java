/*
 * Shows a full-screen web page of terms, loaded from a URL, with decline and accept buttons.
 * Accept starts disabled and is enabled once onScrollChanged finds the page scrolled to within 10
 * px of its end. Loading starts 50 ms after onCreate through loadHandler. A loading panel is
 * hidden at 75 percent progress or on an error, and an error switches the view to the page named
 * by a local string resource.
 */
package quadedex.apps.movieshareplus.customize;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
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

import quadedex.apps.movieshareplus.R;

public class UserAgreementDialog extends Dialog
	implements UserAgreementWebView.ScrollViewListener {
	
	public interface AgreementListener {
		void onAccept();
		void onDecline();
	}
	
	private final Context context;
	private final AgreementListener listener;
	private final String url;
	private UserAgreementWebView agreementView;
	private RelativeLayout loadingPanel;
	/**
	 * Enabled by onScrollChanged and never disabled again here, so one scroll to the end is
	 * enough.
	 */
	private TextView agreeButton;

	private final Handler loadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
			onLoadReady();
		}
	};

    public UserAgreementDialog(final Context context, int theme, String title, final String url, 
    		String positive, String negative, final AgreementListener listener) {
        super(context, theme);
		this.context = context;
		this.url = url;
        this.listener = listener;
	}

	private void initViews() {
		loadingPanel = (RelativeLayout) findViewById(R.id.r_layout_loading_panel_waiting);
		loadingPanel.setVisibility(View.VISIBLE);
		
		agreementView = ((UserAgreementWebView) findViewById(R.id.wv_user_agreement));
		agreementView.setBackgroundColor(0);
		agreementView.setLayerType(1, null);
		// Registers this dialog for the scroll callbacks that enable the accept button.
		agreementView.setScrollViewListener(this);
		
		findViewById(R.id.tv_button1).setOnClickListener(c_v ->
				onDeclineClicked(c_v));
		
		agreeButton = ((TextView) findViewById(R.id.tv_button2));
		agreeButton.setOnClickListener(c_v ->
				onAcceptClicked(c_v));
		// Stays disabled until the reader reaches the end of the page.
		agreeButton.setEnabled(false);
		
		setupWebClients();
		// The page loads on a later pass of the message loop, after the views are set up.
		loadHandler.sendEmptyMessageDelayed(1, 50);
	}
	
	private void onDeclineClicked(View view) {
		listener.onDecline();
	}

	private void onAcceptClicked(View view) {
		listener.onAccept();
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	private  void loadPage() {
		WebSettings localWebSettings = agreementView.getSettings();
		if (localWebSettings != null) {
			localWebSettings.setJavaScriptEnabled(true);
		}
		agreementView.loadUrl(url);
	}
	
	private void onLoadReady() {
		if (agreementView == null) {
			return;
		}
		loadPage();
	}
	
	private void setupWebClients() {
		agreementView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int progress) {
				// Hides the panel at 75 percent, before the page has fully loaded.
				if (progress >= 75) {
					loadingPanel.setVisibility(View.INVISIBLE);
				}
			}
		});
		
		agreementView.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				// On an error the fallback page loads in the same view, and the scroll check then
				// applies to that page.
				loadingPanel.setVisibility(View.INVISIBLE);
				agreementView.loadUrl(context.getString(R.string.url_user_agreement_local));
			}
		});
	}

	@Override
	public void onScrollChanged(UserAgreementWebView userAgreementWebView, int horizontal, int vertical, int oldScrollX, int oldScrollY) {
		// Example: a content height of 2000 at scale 1.5 is 3000 px. Scrolled to 2200, that leaves
		// 800, and 800 - 10 = 790 is within an 800 px view, so accept turns on.
		float ms = userAgreementWebView.getScale();
		int bottomHeight = 10;
		int cumulatedHeight = (int)Math.floor(userAgreementWebView.getContentHeight() * ms);
		int diff = cumulatedHeight - userAgreementWebView.getScrollY();
		// enable the accept button once scrolled to the bottom (10 px tolerance)
		if (diff - bottomHeight <= userAgreementWebView.getHeight()) {
			agreeButton.setEnabled(true);
		}
	}

	@Override
	public void onBackPressed() {
		listener.onDecline();
		super.onBackPressed();
	}
	
    @Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_agreement_fullscreen);
        initViews();
	}
}
