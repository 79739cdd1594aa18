/*
 * Exercises the two builder-driven popups, PopupConfirmActivity and WebInterstitialActivity. The
 * test takes each popup's intent from the application shadow and builds the activity itself, so
 * recreate can stand in for a rotation. Listeners record their names in clicked, showing which
 * button ran and that back ran none.
 */
package com.caldavo.gater.anisearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PopupTest extends AppTestSupport {

	private final Application context = RuntimeEnvironment.getApplication();
	/**
	 * Names of the listeners that ran, in order; compared as a string such as [cancel].
	 */
	private final List<String> clicked = new ArrayList<String>();

	private View.OnClickListener record(final String name) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clicked.add(name);
			}
		};
	}

	/**
	 * Takes and removes the next queued start request, here the one a Builder's show() made.
	 */
	private Intent shown() {
		return shadowOf(context).getNextStartedActivity();
	}

	// Confirm popup shows its texts (also after a rotation), ignores back when inactive, shows one per id, runs the chosen listener and closes
	@Test
	public void confirmPopup() {
		new PopupConfirmActivity.Builder(context, 9001L).setMessage("지울까요?").setOkBtnText("예").setCancelBtnText("아니오")
				.setOkClickListener(record("ok")).setCancelClickListener(record("cancel")).setBackKeyActive(false).show();
		Intent intent = shown();
		ActivityController<PopupConfirmActivity> controller = Robolectric.buildActivity(PopupConfirmActivity.class, intent).setup();
		assertEquals("지울까요? | 아니오 | 예 | ", texts(controller.get().findViewById(R.id.layoutPopup)));
		PopupConfirmActivity popup = controller.recreate().get();
		assertFalse(popup.isFinishing());
		assertEquals("지울까요? | 아니오 | 예 | ", texts(popup.findViewById(R.id.layoutPopup)));
		popup.onBackPressed();
		idle(400);
		assertFalse(popup.isFinishing());
		// A second activity built from the same intent while the first is still open finishes
		// right in onCreate, so only one popup per id is shown.
		assertTrue(Robolectric.buildActivity(PopupConfirmActivity.class, intent).create().get().isFinishing());
		popup.findViewById(R.id.btnCancel).performClick();
		assertEquals("[cancel]", clicked.toString());
		assertFalse(popup.isFinishing());
		// Closing is delayed: right after the click the popup is still running, and only after
		// idle(400) is it finishing.
		idle(400);
		assertTrue(popup.isFinishing());

		// Without explicit texts the default button labels appear. With back left at its default,
		// a back press closes the popup and runs no listener, so clicked still holds only cancel.
		new PopupConfirmActivity.Builder(context, 9001L).setMessage("다시").show();
		popup = Robolectric.buildActivity(PopupConfirmActivity.class, shown()).setup().get();
		assertEquals("다시 | 취소 | 확인 | ", texts(popup.findViewById(R.id.layoutPopup)));
		popup.onBackPressed();
		idle(400);
		assertTrue(popup.isFinishing());
		assertEquals("[cancel]", clicked.toString());
	}

	// Web popup loads its URL (also after a rotation), a store link without a store does nothing, runs the OK listener and closes; with back active, back closes it
	@Test
	public void webPopup() {
		String url = server.getBaseUrl() + "/kidstime/kidstime_interstitial.php";
		new WebInterstitialActivity.Builder(context, 9002L).setLoadUrl(url).setOkBtnText("확인").setCancelBtnText("닫기")
				.setOkClickListener(record("ok")).setCancelClickListener(record("cancel")).setBackKeyActive(false).show();
		Intent intent = shown();
		WebInterstitialActivity popup = Robolectric.buildActivity(WebInterstitialActivity.class, intent).setup().recreate().get();
		assertFalse(popup.isFinishing());
		WebView page = popup.findViewById(R.id.postWebView);
		assertEquals(url, shadowOf(page).getLastLoadedUrl());
		// With checkActivities(true), starting an intent that no activity resolves throws. The
		// market link must still report handled (true) without throwing, and checking is then
		// turned off again.
		shadowOf(context).checkActivities(true);
		assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "market://details?id=com.example.none"));
		shadowOf(context).checkActivities(false);
		assertEquals("닫기", ((Button) popup.findViewById(R.id.btnCancel)).getText().toString());
		popup.onBackPressed();
		idle(400);
		assertFalse(popup.isFinishing());
		popup.findViewById(R.id.btnOk).performClick();
		assertEquals("[ok]", clicked.toString());
		idle(400);
		assertTrue(popup.isFinishing());

		new WebInterstitialActivity.Builder(context, 9002L).setLoadUrl(url).setBackKeyActive(true).show();
		popup = Robolectric.buildActivity(WebInterstitialActivity.class, shown()).setup().get();
		popup.onBackPressed();
		idle(400);
		assertTrue(popup.isFinishing());
	}
}
