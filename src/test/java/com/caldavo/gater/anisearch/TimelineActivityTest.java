/*
 * Robolectric tests for a program's episode timeline. They cover sort order, paging, playback from
 * a saved time, moving to the next episode, links to a web page, and favourites. They also check
 * the prefs that remember the selected row and page, plus the error and offline paths. Rows are
 * read and clicked through the list adapter with an offset of 2. Player state is read from the
 * activity's private fields through MainTabsTest.get. The program is chosen by the pgmMenuId
 * extra.
 */
package com.caldavo.gater.anisearch;

import static com.caldavo.gater.anisearch.MainTabsTest.await;
import static com.caldavo.gater.anisearch.MainTabsTest.get;
import static com.caldavo.gater.anisearch.MainTabsTest.pull;
import static com.caldavo.gater.anisearch.MainTabsTest.shown;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.caldavo.gater.anisearch.view.CompTLVodView;
import com.google.android.youtube.player.YouTubePlayer;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TimelineActivityTest extends AppTestSupport {

	static Intent intent(String pgmMenuId) {
		return new Intent(RuntimeEnvironment.getApplication(), TimelineActivity.class).putExtra("pgmMenuId", pgmMenuId).putExtra("PGM_NAME", "꼬마버스 뚜뚜");
	}

	private static ListView list(TimelineActivity a) {
		return (ListView) ((PullToRefreshBase<?>) a.findViewById(R.id.timelineList)).getRefreshableView();
	}

	/**
	 * Adapter positions run 2 ahead of the episode index, so row 0 is the adapter's position 2.
	 * The same value is passed as both position and id.
	 */
	private static void tap(ListView list, int row) {
		list.performItemClick(list.getAdapter().getView(row + 2, null, list), row + 2, row + 2);
	}

	/**
	 * Idles 50 ms so the player receives the tap, then reads the player field's videoId.
	 */
	private static String videoId(TimelineActivity a) throws Exception {
		idle(50);
		return (String) get(get(a, "player"), "videoId");
	}

	/**
	 * Only the highlighted row has a ColorDrawable background.
	 */
	private static boolean selected(ListView list, int row) {
		return ((CompTLVodView) list.getAdapter().getView(row + 2, null, list)).vodCellLayout.getBackground() instanceof ColorDrawable;
	}

	/** Episodes, sort by cell and menu, paging, a tap plays (from its episode's saved time) or opens the web page, next on end. */
	@Test
	public void episodesSortPagePlayAndOpenLinks() throws Exception {
		loggedIn(2, "Y");
		// Saved play time is keyed by program and then episode id; here episode 1001001 has 5000
		// ms.
		prefs().edit().putInt("kidstime_vod_seek_time/1001/1001001", 5000).commit();
		TimelineActivity a = launch(TimelineActivity.class, intent("1001"));
		ListView list = list(a);
		assertEquals(asList("꼬마버스 뚜뚜 1화", "꼬마버스 뚜뚜 2화", "꼬마버스 뚜뚜 3화", "꼬마버스 뚜뚜 4화", "꼬마버스 뚜뚜 5화"), await(list, R.id.videoTitleText, 5));
		assertEquals("꼬마버스 뚜뚜", ((TextView) a.findViewById(R.id.titleTextView)).getText().toString());
		// The sort cell switches to newest first: 12화 is at index 0 and 8화 at index 4, following
		// 12, 11, 10, 9, 8. The choice is stored as "recent" for program 1001.
		a.findViewById(R.id.sortCellLayout).performClick();
		waitFor(() -> shown(list, R.id.videoTitleText).get(0).equals("꼬마버스 뚜뚜 12화"));
		assertEquals("꼬마버스 뚜뚜 8화", shown(list, R.id.videoTitleText).get(4));
		assertEquals("recent", prefs().getString("kidstime_order_opt/1001", null));
		// Episode 12 has no saved time, so it plays from 0.
		tap(list, 0);
		assertEquals("G9wXDtPehHB", videoId(a));
		assertEquals(0, ((YouTubePlayer) get(a, "player")).getCurrentTimeMillis());
		// Menu item 0 sorts oldest first and item 1 newest first.
		shadowOf(a).clickMenuItem(0);
		waitFor(() -> shown(list, R.id.videoTitleText).get(0).equals("꼬마버스 뚜뚜 1화"));
		shadowOf(a).clickMenuItem(1);
		waitFor(() -> shown(list, R.id.videoTitleText).get(0).equals("꼬마버스 뚜뚜 12화"));
		shadowOf(a).clickMenuItem(0);
		waitFor(() -> shown(list, R.id.videoTitleText).get(0).equals("꼬마버스 뚜뚜 1화"));
		// Pages of 5 rows: 5 grows to 10, then 12, and a third pull-up shows the no-page toast.
		pull(a, a.findViewById(R.id.timelineList), true);
		assertEquals("꼬마버스 뚜뚜 6화", await(list, R.id.videoTitleText, 10).get(5));
		pull(a, a.findViewById(R.id.timelineList), true);
		assertEquals("꼬마버스 뚜뚜 12화", await(list, R.id.videoTitleText, 12).get(11));
		pull(a, a.findViewById(R.id.timelineList), true);
		assertEquals(a.getString(R.string.pullup_has_nopage), ShadowToast.getTextOfLatestToast());

		// Row 0 is now episode 1, which resumes from its saved 5000 ms and shows the player.
		tap(list, 0);
		assertEquals("vjASde5KgyN", videoId(a));
		assertEquals(5000, ((YouTubePlayer) get(a, "player")).getCurrentTimeMillis());
		assertEquals(View.VISIBLE, a.findViewById(R.id.youtubePlayerLayout).getVisibility());
		((YouTubePlayer.PlayerStateChangeListener) get(a, "playerStateChangeListener")).onVideoEnded();
		assertEquals("d-HocfCBeqf", videoId(a));
		assertEquals(0, prefs().getInt("kidstime_vod_seek_time/1001/1001001", -1));
		assertTrue(selected(list, 1));
		assertFalse(selected(list, 0));

		// Row 4 opens the web view with the episode's link and title, while row 10 passes an HTML
		// page instead of a link.
		tap(list, 4);
		Intent web = nextStarted(a);
		assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("https://video.example.org/kids/1001/5", web.getStringExtra("vodLinkUrl"));
		assertEquals("꼬마버스 뚜뚜 5화", web.getStringExtra("vodTitle"));
		tap(list, 10);
		assertTrue(nextStarted(a).getStringExtra("vodHtmlPage").contains("<h3>꼬마버스 뚜뚜 11화</h3>"));
	}

	/** Favourite add/remove by the action-bar button and the cell; the server's favoritePgm follows. */
	@Test
	public void favouriteRemoveAndAddFollowServer() {
		loggedIn(2, "Y");
		TimelineActivity a = launch(TimelineActivity.class, intent("1001"));
		TextView right = a.findViewById(R.id.actionbarRightButton);
		TextView cell = a.findViewById(R.id.favoriteText);
		await(list(a), R.id.videoTitleText, 5);
		// Program 1001 starts as a favourite of member 2, so the button offers removal.
		assertEquals("제외하기", right.getText().toString());
		assertEquals(a.getString(R.string.btn_favorite_registered), cell.getText().toString());
		right.performClick();
		waitFor(() -> "즐겨찾기".equals(right.getText().toString()));
		assertEquals("즐겨찾기에서 제외되었습니다.", ShadowToast.getTextOfLatestToast());
		assertEquals(a.getString(R.string.btn_favorite_default), cell.getText().toString());
		// A reload by sorting keeps the removed state, so the label follows the server.
		a.findViewById(R.id.sortCellLayout).performClick();
		waitFor(() -> shown(list(a), R.id.videoTitleText).get(0).equals("꼬마버스 뚜뚜 12화"));
		assertEquals("즐겨찾기", right.getText().toString());
		a.findViewById(R.id.favoriteCellLayout).performClick();
		waitFor(() -> "제외하기".equals(right.getText().toString()));
		assertEquals("즐겨찾기에 등록되었습니다.", ShadowToast.getTextOfLatestToast());
		// A fresh launch reads the favourite again from the server.
		TimelineActivity again = launch(TimelineActivity.class, intent("1001"));
		waitFor(() -> "제외하기".equals(((TextView) again.findViewById(R.id.actionbarRightButton)).getText().toString()));
	}

	/** The tapped row and its page are kept after destroy; the next visit loads pages 0..p and selects it. */
	@Test
	public void remembersAndRestoresTheRow() throws Exception {
		loggedIn(2, "Y");
		ActivityController<TimelineActivity> c = Robolectric.buildActivity(TimelineActivity.class, intent("1001")).setup();
		TimelineActivity a = c.get();
		await(list(a), R.id.videoTitleText, 5);
		pull(a, a.findViewById(R.id.timelineList), true);
		await(list(a), R.id.videoTitleText, 10);
		// Row 7 lies on the second page of 5 rows, page index 1.
		tap(list(a), 7);
		assertEquals("oGUKC2vENEy", videoId(a));
		// Destroying the screen stores the selected row and its page under keys for program 1001.
		c.pause().stop().destroy();
		assertEquals(7, prefs().getInt("kidstime_vod_select_position/1001", -1));
		assertEquals(1, prefs().getInt("kidstime_page_opt/1001", -1));

		// The next visit loads pages 0 and 1 (10 rows) at once and highlights row 7; one more
		// pull-up then reaches the last 2 rows.
		TimelineActivity b = launch(TimelineActivity.class, intent("1001"));
		ListView list = list(b);
		assertEquals("꼬마버스 뚜뚜 8화", await(list, R.id.videoTitleText, 10).get(7));
		assertTrue(selected(list, 7));
		assertFalse(selected(list, 6));
		pull(b, b.findViewById(R.id.timelineList), true);
		assertEquals("꼬마버스 뚜뚜 12화", await(list, R.id.videoTitleText, 12).get(11));
	}

	/** Error paths: an unknown program and a favourite without a member give their toasts. */
	@Test
	public void refusalsShowToasts() {
		// No member is logged in here; an unknown program id gives the network toast.
		launch(TimelineActivity.class, intent("9999"));
		waitFor(() -> "네트워크에 문제가 있습니다.잠시 후 다시 시도해주세요.".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
		TimelineActivity a = launch(TimelineActivity.class, intent("1002"));
		await(list(a), R.id.videoTitleText, 5);
		// Adding a favourite without a member fails, and the cell is enabled again for another
		// try.
		a.findViewById(R.id.favoriteCellLayout).performClick();
		waitFor(() -> "즐겨찾기 등록에 실패했습니다.".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
		assertTrue(a.findViewById(R.id.favoriteCellLayout).isEnabled());
	}

	/** With the network down: the loading view ends and the sort cell is free again; a failed pull-up is asked for again. */
	@Test
	public void failedLoadsEndLoadingAndRetryThePage() throws Exception {
		loggedIn(2, "Y");
		// While offline, the failed first load still hides the loading view and frees the sort
		// cell.
		offline();
		TimelineActivity a = launch(TimelineActivity.class, intent("1001"));
		View pull = a.findViewById(R.id.timelineList);
		waitFor(() -> a.findViewById(R.id.loadingLayout).getVisibility() == View.GONE);
		assertTrue(a.findViewById(R.id.sortCellLayout).isEnabled());
		online();
		// A pull-down after going online reloads the first page of 5 rows.
		drag(pull, false);
		await(list(a), R.id.videoTitleText, 5);
		failedPullUp(pull);
		// After the failed pull-up, the retry returns page two, with 6화 at index 5.
		pull(a, pull, true);
		assertEquals("꼬마버스 뚜뚜 6화", await(list(a), R.id.videoTitleText, 10).get(5));
	}
}
