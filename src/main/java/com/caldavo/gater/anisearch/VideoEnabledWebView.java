package com.caldavo.gater.anisearch;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * 페이지 속 동영상을 VideoEnabledWebChromeClient 로 전체화면에 띄울 수 있는 WebView.
 */
public class VideoEnabledWebView extends WebView {

	public VideoEnabledWebView(Context context) {
		super(context);
	}

	public VideoEnabledWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public VideoEnabledWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
