/*
 * Builds a web banner in code: a WebView as wide as its parent and a fixed height, loading the URL
 * saved in preferences.
 */
package com.caldavo.gater.anisearch.view;

import android.content.Context;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.caldavo.gater.anisearch.util.DeviceUtil;

/**
 * 자체 웹배너. 로그인 때 저장한 배너 주소(kidstime_banner_host_name)의 페이지를 보여준다.
 */
public class CompWebBannerView extends FrameLayout {

	private static final int BANNER_HEIGHT_DP = 50;

	public CompWebBannerView(Context context) {
		super(context);
		WebView bannerWebView = new WebView(context);
		// Keeps link clicks inside the banner's own WebView.
		bannerWebView.setWebViewClient(new WebViewClient());
		// The height is given in dp and converted to pixels for this screen's density.
		addView(bannerWebView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DeviceUtil.dpToPx(context, BANNER_HEIGHT_DP)));
		String bannerHostName = context.getSharedPreferences("kidstime_pref_name", Context.MODE_PRIVATE)
				.getString("kidstime_banner_host_name", "");
		bannerWebView.loadUrl(bannerHostName);
	}
}
