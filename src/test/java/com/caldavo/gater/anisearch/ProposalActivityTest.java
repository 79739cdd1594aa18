/*
 * Tests the suggestion form. Filled text is sent and the screen closes. Empty text is refused
 * before any request. Whitespace-only text is sent, the server refuses it, and the form stays open
 * and editable.
 */
package com.caldavo.gater.anisearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ProposalActivityTest extends AppTestSupport {

	// The text is sent and stored (the server's next suggestion is its second), the screen closes
	@Test
	public void suggestionIsSent() throws Exception {
		loggedIn(2, "Y");
		ProposalActivity a = launch(ProposalActivity.class, new Intent());
		((TextView) a.findViewById(R.id.contentsInputEdit)).setText("공룡 애니를 더 올려주세요");
		a.findViewById(R.id.actionbarRightButton).performClick();
		waitFor(a::isFinishing);
		assertEquals("등록되었습니다.", ShadowToast.getTextOfLatestToast());
		// The test posts another suggestion straight to the server. Finding suggestionCount 2 in
		// the reply proves the app's own request was stored first.
		HttpURLConnection c = (HttpURLConnection) new URL(server.getBaseUrl() + "/kidstime/regist_suggestion.php").openConnection();
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write("mbrId=3&content=check".getBytes(StandardCharsets.UTF_8));
		}
		assertTrue(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8).contains("\"suggestionCount\":2"));
	}

	// Rule: empty text is refused without a request; blank text is refused by the server and the form stays
	@Test
	public void emptySuggestionRefused() {
		loggedIn(2, "Y");
		ProposalActivity a = launch(ProposalActivity.class, new Intent());
		View send = a.findViewById(R.id.actionbarRightButton);
		send.performClick();
		assertEquals("내용을 작성해주세요.", ShadowToast.getTextOfLatestToast());
		// The loading layout staying GONE shows that no request started for the empty text.
		assertEquals(View.GONE, a.findViewById(R.id.loadingLayout).getVisibility());
		((TextView) a.findViewById(R.id.contentsInputEdit)).setText("   ");
		send.performClick();
		// Waits for the request to end before reading the failure toast.
		RecommendBoardTest.loaded(a);
		assertEquals("등록에 실패했습니다.", ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
		assertTrue(a.findViewById(R.id.contentsInputEdit).isEnabled());
	}
}
