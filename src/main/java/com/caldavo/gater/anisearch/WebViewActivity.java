/*
 * Shows one episode in a WebView under a title bar whose left button finishes the screen. When the
 * intent has vodLinkUrl, that URL is loaded; otherwise vodHtmlPage is loaded as inline HTML. The
 * back key goes to the chrome client first, so an open fullscreen video closes before the activity
 * does.
 */
package com.caldavo.gater.anisearch;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebViewClient;

import com.caldavo.gater.anisearch.view.ActionBarView;
import com.caldavo.gater.anisearch.view.ActionBarView.AB_TYPE;
import com.caldavo.gater.anisearch.view.ActionBarView.IKidsTimeActionBarListener;

/**
 * 링크(vodLinkUrl)나 HTML(vodHtmlPage)로 된 에피소드를 보여준다. 제목은 vodTitle.
 */
public class WebViewActivity extends Activity {

	private VideoEnabledWebView webView;
	private VideoEnabledWebChromeClient webChromeClient;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires the window feature to be requested before setContentView adds content.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_webview);

		ActionBarView actionbar = (ActionBarView) findViewById(R.id.actionbar);
		actionbar.setActionBar(new IKidsTimeActionBarListener() {
			@Override
			public void leftClicked() {
				finish();
			}

			@Override
			public void rightClicked() {
			}

			@Override
			public void rightAnotherClicked() {
			}

			@Override
			public void rightButtonClicked() {
			}
		}, AB_TYPE.LEFT);
		actionbar.setTitle(getIntent().getStringExtra("vodTitle"));

		webView = (VideoEnabledWebView) findViewById(R.id.webView);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);
		// Both layouts come from activity_webview; the client switches their visibility while a
		// video is fullscreen.
		webChromeClient = new VideoEnabledWebChromeClient(findViewById(R.id.nonVideoLayout), (ViewGroup) findViewById(R.id.videoLayout));
		webView.setWebChromeClient(webChromeClient);
		// A plain WebViewClient makes links open inside this WebView rather than in another app.
		webView.setWebViewClient(new WebViewClient());

		String linkUrl = getIntent().getStringExtra("vodLinkUrl");
		if (linkUrl != null) {
			webView.loadUrl(linkUrl);
		} else {
			// Used only when vodLinkUrl is null; the HTML is loaded with no base URL.
			webView.loadDataWithBaseURL(null, getIntent().getStringExtra("vodHtmlPage"), "text/html", "UTF-8", null);
		}
	}

	@Override
	public void onBackPressed() {
		// False means no video was open, so the normal back handling finishes the activity.
		if (!webChromeClient.onBackPressed()) {
			super.onBackPressed();
		}
	}
}
