/*
 * Robolectric tests for the program search results screen. They check the matching titles, a new
 * search from the screen's own bar, and the refusal of one-character keywords. They also cover the
 * empty view and a retry after a failed page load. Every test opens the screen through one helper
 * that logs in as member 2 and passes the keyword as an Intent extra.
 */
package com.caldavo.gater.anisearch;

import static com.caldavo.gater.anisearch.MainTabsTest.await;
import static com.caldavo.gater.anisearch.MainTabsTest.pull;
import static com.caldavo.gater.anisearch.MainTabsTest.row;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SearchResultActivityTest extends AppTestSupport {

	/**
	 * Logs in before launching, so every test here runs as member 2 with mode Y.
	 */
	private static SearchResultActivity open(String keyword) {
		loggedIn(2, "Y");
		return launch(SearchResultActivity.class, new Intent(RuntimeEnvironment.getApplication(), SearchResultActivity.class).putExtra("pgm_search_keyword_value", keyword));
	}

	/**
	 * The result view is a pull-to-refresh wrapper, so its inner ListView is unwrapped for reading
	 * rows and clicking them.
	 */
	private static ListView list(SearchResultActivity a) {
		return (ListView) ((PullToRefreshBase<?>) a.findViewById(R.id.searchResultListView)).getRefreshableView();
	}

	private static void search(SearchResultActivity a, String keyword) {
		((EditText) a.findViewById(R.id.pgmSearchEditText)).setText(keyword);
		a.findViewById(R.id.searchButton).performClick();
	}

	/** Results match the keyword, a new search from the bar replaces them, a tap opens the timeline. */
	@Test
	public void resultsMatchKeywordSearchAgainAndOpenTimeline() {
		SearchResultActivity a = open("친구");
		// The screen's title shows the keyword it was opened with.
		assertEquals("친구", ((TextView) a.findViewById(R.id.titleTextView)).getText().toString());
		assertEquals(asList("로봇 친구 삐삐", "숲속 친구 도토리"), await(list(a), R.id.pgmTitleText, 2));
		// A search from the bar replaces the two earlier rows instead of appending to them.
		search(a, "뚜뚜");
		assertEquals(asList("꼬마버스 뚜뚜"), await(list(a), R.id.pgmTitleText, 1));
		// A tap on the row's cell starts the timeline with the program's menu id and name as
		// extras.
		row(list(a), 0).findViewById(R.id.favoritePgmCellLayout).performClick();
		Intent i = nextStarted(a);
		assertEquals(TimelineActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("1001", i.getStringExtra("pgmMenuId"));
		assertEquals("꼬마버스 뚜뚜", i.getStringExtra("PGM_NAME"));
	}

	/** No match shows the empty view; a one-character search is refused with a toast and sends nothing. */
	@Test
	public void noMatchShowsEmptyViewAndShortKeywordIsRefused() {
		SearchResultActivity a = open("없는만화");
		waitFor(() -> a.findViewById(R.id.emptyLayout).getVisibility() == View.VISIBLE);
		// The one-character search is refused before any request; the 300 ms idle shows that
		// neither the empty view nor the loading view changes.
		search(a, "뚜");
		assertEquals("두 글자 이상 입력하세요.", ShadowToast.getTextOfLatestToast());
		idle(300);
		assertEquals(View.VISIBLE, a.findViewById(R.id.emptyLayout).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.loadingLayout).getVisibility());
	}

	/** With the network down: a failed pull-up ends its indicator and the next one asks for that page again. */
	@Test
	public void failedPageIsAskedForAgain() throws Exception {
		// A keyword of two spaces lists programs, with 6 rows on the first page.
		SearchResultActivity a = open("  ");
		View pull = a.findViewById(R.id.searchResultListView);
		await(list(a), R.id.pgmTitleText, 6);
		failedPullUp(pull);
		pull(a, pull, true);
		// After the failed pull-up, the retry returns 12 rows. Index 6, the first row of page two,
		// shows that the failed page was fetched again.
		assertEquals("숲속 친구 도토리", await(list(a), R.id.pgmTitleText, 12).get(6));
	}
}
