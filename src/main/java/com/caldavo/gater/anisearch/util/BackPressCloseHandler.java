package com.caldavo.gater.anisearch.util;

import android.app.Activity;

/**
 * 뒤로가기를 처음 누르면 안내 토스트를 보이고, 2초 안에 한 번 더 누르면 화면을 닫는다.
 */
public class BackPressCloseHandler {

	private static final long CLOSE_INTERVAL = 2000;

	private final Activity activity;
	private long backKeyPressedTime = 0;

	public BackPressCloseHandler(Activity activity) {
		this.activity = activity;
	}

	public void onBackPressed() {
		long now = System.currentTimeMillis();
		if (now > backKeyPressedTime + CLOSE_INTERVAL) {
			backKeyPressedTime = now;
			CompUtil.showToast(activity, "'뒤로' 버튼을 한 번 더 누르면 종료됩니다.");
			return;
		}
		activity.finish();
	}
}
