/*
 * Robolectric tests that launch WebViewActivity through AppTestSupport.launch with an Intent
 * carrying either vodLinkUrl or vodHtmlPage, plus a fixed vodTitle and vodId. They read the
 * WebView's shadow to see what it was given to show, without any network. They also check that
 * both the left action-bar view and the system back press finish the activity.
 */
package com.caldavo.gater.anisearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

	/**
	 * Each call starts a fresh activity, so the link case and the HTML case do not share a
	 * WebView.
	 */
	private static WebViewActivity open(String key, String value) {
		return AppTestSupport.launch(WebViewActivity.class, new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
				.putExtra(key, value).putExtra("vodTitle", "꼬마버스 뚜뚜 5화").putExtra("vodId", "1001005"));
	}

	/** A link episode loads its URL, an HTML episode its page; the title shows; back closes. */
	@Test
	public void showsLinkOrHtmlWithTitleAndBackCloses() {
		WebViewActivity a = open("vodLinkUrl", "https://video.example.org/kids/1001/5");
		// The shadow records the URL passed to loadUrl, so the check needs no server.
		assertEquals("https://video.example.org/kids/1001/5", shadowOf((WebView) a.findViewById(R.id.webView)).getLastLoadedUrl());
		assertEquals("꼬마버스 뚜뚜 5화", ((TextView) a.findViewById(R.id.titleTextView)).getText().toString());
		// A click on the left action-bar view should call finish(), which isFinishing() then
		// reports.
		a.findViewById(R.id.actionbarLeft).performClick();
		assertTrue(a.isFinishing());
		String html = "<html><body><h3>꼬마버스 뚜뚜 11화</h3></body></html>";
		WebViewActivity b = open("vodHtmlPage", html);
		// The HTML handed to loadDataWithBaseURL must reach the WebView unchanged, so the whole
		// string is compared.
		assertEquals(html, shadowOf((WebView) b.findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data);
		b.onBackPressed();
		assertTrue(b.isFinishing());
	}
}
