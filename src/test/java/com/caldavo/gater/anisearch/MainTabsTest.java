/*
 * Robolectric tests of the three main tabs (best, category, favourites) against the test server,
 * plus static helpers that other tests import. shown reads the row titles by building each row
 * through the adapter and skipping ListView headers; await polls until a given count appears. pull
 * calls a fragment's private pullListener through reflection to stand in for a pull-down or
 * pull-up. serverPost writes straight to the server, so favourites can be seeded or changed
 * outside the app. main calls loggedIn, launches MainActivity and switches the pager to the wanted
 * tab.
 */
package com.caldavo.gater.anisearch;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.TextView;

import com.caldavo.gater.anisearch.cons.APIConstants;
import com.caldavo.gater.anisearch.fragment.FavoriteFragment;
import com.caldavo.gater.anisearch.fragment.MainBestFragment;
import com.caldavo.gater.anisearch.fragment.MainCategoryFragment;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainTabsTest extends AppTestSupport {

	/**
	 * The first six programs in the server's default best order; page 0 of the best and category
	 * lists is compared against it.
	 */
	static final List<String> BEST_PAGE = asList("꼬마버스 뚜뚜", "공룡 탐험대 쿵쿵", "별빛 요정 루루", "로봇 친구 삐삐", "용감한 소방차 파파", "우주 고양이 냥냥");

	/**
	 * Only data rows are read: the adapter count includes header views, so the loop stops at
	 * getCount() minus the headers and row() shifts each index past them. A null adapter yields an
	 * empty list, which lets await poll before the list is set up.
	 */
	static List<String> shown(AbsListView lv, int id) {
		List<String> out = new ArrayList<String>();
		Adapter a = lv.getAdapter();
		for (int i = 0; a != null && i < a.getCount() - headers(lv); i++) {
			out.add(((TextView) row(lv, i).findViewById(id)).getText().toString());
		}
		return out;
	}

	static int headers(AbsListView lv) {
		return lv instanceof ListView ? ((ListView) lv).getHeaderViewsCount() : 0;
	}

	/**
	 * Polls until exactly n titles show, then reads them once more; with n = 6 it returns one
	 * whole first page.
	 */
	static List<String> await(AbsListView lv, int id, int n) {
		waitFor(() -> shown(lv, id).size() == n);
		return shown(lv, id);
	}

	static View row(AbsListView lv, int i) {
		return lv.getAdapter().getView(headers(lv) + i, null, lv);
	}

	/**
	 * getDeclaredField looks only at the object's own class, not its superclasses, so the field
	 * must be declared there or NoSuchFieldException is thrown.
	 */
	static Object get(Object o, String name) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	static void pull(Object owner, View v, boolean up) throws Exception {
		PullToRefreshBase.OnRefreshListener2 l = (PullToRefreshBase.OnRefreshListener2) get(owner, "pullListener");
		if (up) {
			l.onPullUpToRefresh((PullToRefreshBase) v);
		} else {
			l.onPullDownToRefresh((PullToRefreshBase) v);
		}
	}

	static void clickAndLoad(View root, int id) {
		root.findViewById(id).performClick();
		waitFor(() -> root.findViewById(R.id.loadingLayout).getVisibility() == View.GONE);
	}

	/**
	 * setDoOutput turns the request into a POST, and reading the input stream makes it complete. A
	 * reply of 400 or above makes getInputStream throw an IOException, which fails the calling
	 * test.
	 */
	static void serverPost(String url, String body) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(body.getBytes(StandardCharsets.UTF_8));
		}
		c.getInputStream().close();
	}

	private static <T extends Fragment> T frag(MainActivity m, Class<T> cls) {
		for (Fragment f : m.getSupportFragmentManager().getFragments()) {
			if (cls.isInstance(f)) {
				return cls.cast(f);
			}
		}
		throw new AssertionError(cls + " not shown");
	}

	private static MainActivity main(int member, String mode, int tab) {
		loggedIn(member, mode);
		MainActivity m = launch(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
		((ViewPager) m.findViewById(R.id.mainPager)).setCurrentItem(tab, false);
		idle(50);
		return m;
	}

	/** Best grid, sort and weekday chips, paging (page 0 replaces, later pages append), tap -> timeline. */
	@Test
	public void bestTabFiltersPagesAndOpensTimeline() throws Exception {
		MainActivity m = main(2, "Y", 0);
		MainBestFragment f = frag(m, MainBestFragment.class);
		View root = f.getView();
		View pull = root.findViewById(R.id.bestPgmGridView);
		AbsListView grid = (AbsListView) ((PullToRefreshBase<?>) pull).getRefreshableView();
		assertEquals(BEST_PAGE, await(grid, R.id.pgmTitleText, 6));
		// Sorting by title reloads page 0 and replaces the grid with six titles in title order;
		// the end-weekday chip then narrows the list to two.
		clickAndLoad(root, R.id.sortContition_title);
		assertEquals(asList("공룡 탐험대 쿵쿵", "구름빵 제빵사 몽실", "꼬마버스 뚜뚜", "노래하는 피아노 도레미", "달려라 자전거 씽씽", "딸기마을 소꿉놀이"), shown(grid, R.id.pgmTitleText));
		clickAndLoad(root, R.id.day_end);
		assertEquals(asList("구름빵 제빵사 몽실", "딸기마을 소꿉놀이"), shown(grid, R.id.pgmTitleText));
		clickAndLoad(root, R.id.sortContition_best);
		clickAndLoad(root, R.id.day_all);
		// With best order and all days restored, each pull-up appends a page: 6, then 12, then 14,
		// with the first six unchanged. A third pull-up only shows the no-page toast, and a
		// pull-down resets the grid to the first six.
		pull(f, pull, true);
		List<String> twelve = await(grid, R.id.pgmTitleText, 12);
		assertEquals(BEST_PAGE, twelve.subList(0, 6));
		assertEquals(asList("숲속 친구 도토리", "바다 탐정 꼬물이"), twelve.subList(6, 8));
		pull(f, pull, true);
		assertEquals(asList("딸기마을 소꿉놀이", "달려라 자전거 씽씽"), await(grid, R.id.pgmTitleText, 14).subList(12, 14));
		pull(f, pull, true);
		assertEquals(m.getString(R.string.pullup_has_nopage), ShadowToast.getTextOfLatestToast());
		pull(f, pull, false);
		assertEquals(BEST_PAGE, await(grid, R.id.pgmTitleText, 6));
		row(grid, 1).findViewById(R.id.bestPgmCellLayout).performClick();
		Intent i = nextStarted(m);
		assertEquals(TimelineActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("1005", i.getStringExtra("pgmMenuId"));
		assertEquals("공룡 탐험대 쿵쿵", i.getStringExtra("PGM_NAME"));
	}

	/** Mode N: the deactive tab shows link titles and a tap opens a web search. */
	@Test
	public void modeNBestTapOpensWebSearch() {
		MainActivity m = main(2, "N", 0);
		AbsListView grid = (AbsListView) ((PullToRefreshBase<?>) frag(m, MainBestFragment.class).getView().findViewById(R.id.bestPgmGridView)).getRefreshableView();
		// In mode N each title carries a suffix, and a tap starts a Google search instead of the
		// timeline. The search's q parameter is the program name plus another suffix.
		assertEquals("꼬마버스 뚜뚜 링크", await(grid, R.id.pgmTitleText, 6).get(0));
		row(grid, 0).findViewById(R.id.bestPgmCellLayout).performClick();
		Intent i = nextStarted(m);
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		assertTrue(i.getDataString(), i.getDataString().startsWith("https://www.google.co.kr/search?"));
		assertEquals("꼬마버스 뚜뚜 애니", i.getData().getQueryParameter("q"));
	}

	/** Genre filter, then paging appends the next page. */
	@Test
	public void categoryTabFiltersByGenreAndPages() throws Exception {
		MainActivity m = main(2, "Y", 1);
		MainCategoryFragment f = frag(m, MainCategoryFragment.class);
		View pull = f.getView().findViewById(R.id.categoryPgmListView);
		ListView list = (ListView) ((PullToRefreshBase<?>) pull).getRefreshableView();
		assertEquals(BEST_PAGE, await(list, R.id.pgmTitleText, 6));
		clickAndLoad(f.getView(), R.id.categoryContition_4);
		assertEquals(asList("공룡 탐험대 쿵쿵", "바다 탐정 꼬물이"), shown(list, R.id.pgmTitleText));
		clickAndLoad(f.getView(), R.id.categoryContition_all);
		pull(f, pull, true);
		List<String> twelve = await(list, R.id.pgmTitleText, 12);
		assertEquals(BEST_PAGE, twelve.subList(0, 6));
		assertEquals("숲속 친구 도토리", twelve.get(6));
	}

	/** The member's favourites on their own tab, refreshed after the timeline adds one. */
	@Test
	public void favouriteTabShowsFavouritesAndFollowsTimelineChange() throws Exception {
		MainActivity m = main(2, "Y", 2);
		ListView list = (ListView) ((PullToRefreshBase<?>) frag(m, FavoriteFragment.class).getView().findViewById(R.id.favoritePgmListView)).getRefreshableView();
		assertEquals(asList("꼬마버스 뚜뚜", "공룡 탐험대 쿵쿵"), await(list, R.id.pgmTitleText, 2));
		// The timeline for 1003 is launched while the main activity is still alive. Adding the
		// favourite there must reach the open tab, which grows from 2 to 3 rows.
		TimelineActivity t = launch(TimelineActivity.class, TimelineActivityTest.intent("1003"));
		TextView right = t.findViewById(R.id.actionbarRightButton);
		waitFor(() -> "즐겨찾기".equals(right.getText().toString()));
		t.findViewById(R.id.favoriteCellLayout).performClick();
		assertEquals(asList("꼬마버스 뚜뚜", "공룡 탐험대 쿵쿵", "용감한 소방차 파파"), await(list, R.id.pgmTitleText, 3));
	}

	/** After paging, a favourite removed in the timeline reloads the tab from its first page. */
	@Test
	public void favouriteTabReloadsFirstPageAfterTimelineRemoves() throws Exception {
		// Six favourites posted for member 2 join the two it already has, eight in all. Page 0
		// then shows six, and one pull-up brings the total to eight.
		for (String id : asList("1002", "1003", "1004", "1006", "1007", "1008")) {
			serverPost(APIConstants.getRequestApiUrl("/kidstime/regist_favorite_v2.php"), "mbrId=2&pgmMenuId=" + id);
		}
		MainActivity m = main(2, "Y", 2);
		FavoriteFragment f = frag(m, FavoriteFragment.class);
		View pull = f.getView().findViewById(R.id.favoritePgmListView);
		ListView list = (ListView) ((PullToRefreshBase<?>) pull).getRefreshableView();
		await(list, R.id.pgmTitleText, 6);
		pull(f, pull, true);
		await(list, R.id.pgmTitleText, 8);
		TimelineActivity t = launch(TimelineActivity.class, TimelineActivityTest.intent("1001"));
		TextView right = t.findViewById(R.id.actionbarRightButton);
		waitFor(() -> "제외하기".equals(right.getText().toString()));
		// Removing 1001 must reload the list from page 0: six distinct titles without the removed
		// one. The second page that was already loaded is dropped, not duplicated.
		right.performClick();
		List<String> first = await(list, R.id.pgmTitleText, 6);
		assertFalse(first.contains("꼬마버스 뚜뚜"));
		assertEquals(6, new HashSet<String>(first).size());
	}

	/** No favourites -> empty view; its retry reloads from the server. */
	@Test
	public void favouriteTabEmptyViewRetries() throws Exception {
		// Member 3 starts with no favourites, so the empty layout shows once loading ends. One
		// favourite is then posted server-side, and refreshImage must fetch it and hide the empty
		// layout.
		MainActivity m = main(3, "Y", 2);
		View root = frag(m, FavoriteFragment.class).getView();
		ListView list = (ListView) ((PullToRefreshBase<?>) root.findViewById(R.id.favoritePgmListView)).getRefreshableView();
		waitFor(() -> root.findViewById(R.id.loadingLayout).getVisibility() == View.GONE);
		assertEquals(View.VISIBLE, root.findViewById(R.id.emptyLayout).getVisibility());
		serverPost(APIConstants.getRequestApiUrl("/kidstime/regist_favorite_v2.php"), "mbrId=3&pgmMenuId=1004");
		root.findViewById(R.id.refreshImage).performClick();
		assertEquals(asList("숲속 친구 도토리"), await(list, R.id.pgmTitleText, 1));
		assertEquals(View.GONE, root.findViewById(R.id.emptyLayout).getVisibility());
	}

	/** With the network down: each tab's loading view ends; a failed pull-up ends its indicator and the next one brings that page. */
	@Test
	public void tabsRecoverFromNetworkFailures() throws Exception {
		for (String id : asList("1002", "1003", "1004", "1006", "1007", "1008")) {
			serverPost(APIConstants.getRequestApiUrl("/kidstime/regist_favorite_v2.php"), "mbrId=2&pgmMenuId=" + id);
		}
		// All tabs are created while offline() is in effect, so every first load fails; the loop
		// only checks that each loading view still ends.
		offline();
		MainActivity m = main(2, "Y", 1);
		Fragment[] tabs = { frag(m, MainBestFragment.class), frag(m, MainCategoryFragment.class), frag(m, FavoriteFragment.class) };
		int[] pulls = { R.id.bestPgmGridView, R.id.categoryPgmListView, R.id.favoritePgmListView };
		// The first title expected on page 1 of each tab. Best and category share the server's
		// default order; favourites have their own.
		String[] secondPageFirst = { "숲속 친구 도토리", "숲속 친구 도토리", "말랑말랑 젤리곰" };
		for (Fragment f : tabs) {
			waitFor(() -> f.getView().findViewById(R.id.loadingLayout).getVisibility() == View.GONE);
		}
		online();
		for (int i = 0; i < tabs.length; i++) {
			View pull = tabs[i].getView().findViewById(pulls[i]);
			AbsListView list = (AbsListView) ((PullToRefreshBase<?>) pull).getRefreshableView();
			// Back online, a drag reloads page 0 and failedPullUp makes one pull-up fail. The
			// pull-up after it must still bring page 1, starting at row 6.
			drag(pull, false);
			await(list, R.id.pgmTitleText, 6);
			failedPullUp(pull);
			pull(tabs[i], pull, true);
			waitFor(() -> shown(list, R.id.pgmTitleText).size() > 6);
			assertEquals(secondPageFirst[i], shown(list, R.id.pgmTitleText).get(6));
		}
	}
}
