/*
 * Shows a page's fullscreen video in place of the normal content and restores the content
 * afterwards. onShowCustomView keeps the view and its callback and puts the view into videoLayout
 * while nonVideoLayout is hidden; onHideCustomView undoes each step. A non-null videoView marks
 * that a video is showing, and onBackPressed reads that mark.
 */
package com.caldavo.gater.anisearch;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;

/**
 * 페이지의 동영상이 전체화면을 요청하면 그 화면을 videoLayout 에 띄우고 nonVideoLayout 을 숨긴다.
 */
public class VideoEnabledWebChromeClient extends WebChromeClient {

	private final View nonVideoLayout;
	private final ViewGroup videoLayout;
	private View videoView;
	private CustomViewCallback videoViewCallback;

	public VideoEnabledWebChromeClient(View nonVideoLayout, ViewGroup videoLayout) {
		this.nonVideoLayout = nonVideoLayout;
		this.videoLayout = videoLayout;
	}

	@Override
	public void onShowCustomView(View view, CustomViewCallback callback) {
		videoView = view;
		videoViewCallback = callback;
		videoLayout.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		videoLayout.setVisibility(View.VISIBLE);
		nonVideoLayout.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onHideCustomView() {
		// A hide with no video held changes nothing, so removeView and the callback only run after
		// a show.
		if (videoView == null) {
			return;
		}
		videoLayout.removeView(videoView);
		videoLayout.setVisibility(View.GONE);
		nonVideoLayout.setVisibility(View.VISIBLE);
		videoViewCallback.onCustomViewHidden();
		// Once this is null, onBackPressed returns false and the back key goes back to the
		// activity.
		videoView = null;
	}

	/** 전체화면 동영상이 떠 있으면 닫고 true */
	public boolean onBackPressed() {
		if (videoView == null) {
			return false;
		}
		onHideCustomView();
		return true;
	}
}
