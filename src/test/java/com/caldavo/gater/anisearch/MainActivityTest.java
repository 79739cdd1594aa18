/*
 * Robolectric tests of the main screen: the tab titles and left drawer for modes Y and N, where
 * each drawer item leads, the search bar, the back-press flow with its review popup, and how the
 * banner option chooses between the ads view and the web banner. Each activity comes from main(),
 * which runs loggedIn for member 2, builds and sets up MainActivity, then clears the launches
 * recorded during setup. Because of that clear, each intent a test reads back was caused by that
 * test's own clicks.
 */
package com.caldavo.gater.anisearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.caldavo.gater.anisearch.view.CompWebBannerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends AppTestSupport {

	/**
	 * Shadow of the test application; it queues each startActivity call so tests can read the
	 * intents back in order.
	 */
	private final ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());

	/**
	 * setup() takes the activity through create, start and resume. Without the clear afterwards, a
	 * launch made during those steps would be the first intent a test reads.
	 */
	private MainActivity main(String mode) {
		loggedIn(2, mode);
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		app.clearNextStartedActivities();
		return a;
	}

	// Mode Y has three titled tabs and the drawer menu; mode N one tab, no drawer list, no search button
	@Test
	public void tabsAndDrawerByMode() {
		MainActivity a = main("Y");
		assertEquals("베스트 | 카테고리 | 즐겨찾기 | ", texts(a.findViewById(R.id.mainIndicator)));
		a.findViewById(R.id.actionbarLeft).performClick();
		DrawerLayout drawer = a.findViewById(R.id.drawer_layout);
		// Forty rounds of idle(10) followed by computeScroll step the drawer's opening scroll
		// until it settles, so isDrawerOpen is not read while the drawer is still moving.
		for (int i = 0; i < 40; i++) {
			idle(10);
			drawer.computeScroll();
		}
		assertTrue(drawer.isDrawerOpen(Gravity.LEFT));
		assertEquals("건의하기 | 추천 게시판 | 리뷰 남기기 | 친구 초대하기 | ", texts(a.findViewById(R.id.left_drawer_listview)));

		// A second main() replaces both the activity and the mode; in mode N the drawer list gets
		// no adapter at all.
		a = main("N");
		assertEquals("베스트 | ", texts(a.findViewById(R.id.mainIndicator)));
		assertNull(((ListView) a.findViewById(R.id.left_drawer_listview)).getAdapter());
		assertEquals(View.GONE, a.findViewById(R.id.actionbarRightAnother).getVisibility());
	}

	// Drawer taps: suggestion, board, review (store URL), invite (shared text)
	@Test
	public void drawerItemsOpenTheirTargets() {
		prefs().edit().putString("kidstime_update_url", "market://details?id=test.update").commit();
		MainActivity a = main("Y");
		ListView list = a.findViewById(R.id.left_drawer_listview);
		ListAdapter adapter = list.getAdapter();
		Intent[] started = new Intent[4];
		// Each row view is built fresh from the adapter, its cell is clicked and the launch is
		// taken at once, so started[i] belongs to item i: suggestion, board, review, invite.
		for (int i = 0; i < 4; i++) {
			adapter.getView(i, null, list).findViewById(R.id.leftMenuCellLayout).performClick();
			started[i] = nextStarted(a);
		}
		assertEquals(ProposalActivity.class.getName(), started[0].getComponent().getClassName());
		assertEquals(RecommendBoardActivity.class.getName(), started[1].getComponent().getClassName());
		assertEquals(Intent.ACTION_VIEW, started[2].getAction());
		assertEquals("market://details?id=test.update", started[2].getDataString());
		assertEquals(Intent.ACTION_SEND, started[3].getAction());
		assertEquals("text/plain", started[3].getType());
		assertTrue(started[3].getStringExtra(Intent.EXTRA_TEXT).contains("애니링크"));
	}

	// Search bar: autocomplete from get_all_program_name, two-character rule, back closes the bar
	@Test
	public void searchBar() {
		MainActivity a = main("Y");
		AutoCompleteTextView edit = a.findViewById(R.id.pgmSearchEditText);
		// The adapter is filled asynchronously; the wait ends once it holds the 14 names the test
		// server returns.
		waitFor(() -> edit.getAdapter() != null && edit.getAdapter().getCount() == 14);
		assertEquals("공룡 탐험대 쿵쿵", edit.getAdapter().getItem(0));
		View bar = a.findViewById(R.id.searchBar);
		a.findViewById(R.id.actionbarRightAnother).performClick();
		assertTrue(bar.isShown());
		edit.setText("뚜");
		a.findViewById(R.id.searchButton).performClick();
		assertEquals("두 글자 이상 입력하세요.", ShadowToast.getTextOfLatestToast());
		assertNull(nextStarted(a));
		edit.setText("뚜뚜");
		a.findViewById(R.id.searchButton).performClick();
		Intent search = nextStarted(a);
		assertEquals(SearchResultActivity.class.getName(), search.getComponent().getClassName());
		assertEquals("뚜뚜", search.getStringExtra("pgm_search_keyword_value"));
		// With the bar open, back only hides it: the activity keeps running and nothing starts,
		// unlike the exit flow in backOffersReviewThenExits.
		a.onBackPressed();
		assertFalse(bar.isShown());
		assertFalse(a.isFinishing());
		assertNull(app.getNextStartedActivity());
	}

	// Back: review popup offered (until answered), second press exits
	@Test
	public void backOffersReviewThenExits() {
		prefs().edit().putString("kidstime_is_evaluate_popup", "Y").commit();
		MainActivity a = main("Y");
		a.onBackPressed();
		assertFalse(a.isFinishing());
		assertEquals("'뒤로' 버튼을 한 번 더 누르면 종료됩니다.", ShadowToast.getTextOfLatestToast());
		// The popup intent is kept and built into a real PopupConfirmActivity later, after the
		// main activity has finished.
		Intent popupIntent = app.getNextStartedActivity();
		a.onBackPressed();
		assertTrue(a.isFinishing());
		app.clearNextStartedActivities();

		// OK stores kidstime_member_evaluate as Y and opens the app's own store page; the popup
		// closes only after a delay, hence idle(400).
		PopupConfirmActivity popup = Robolectric.buildActivity(PopupConfirmActivity.class, popupIntent).setup().get();
		assertEquals(a.getString(R.string.app_evaluate_alarm), popup.textMessage.getText().toString());
		popup.btnOk.performClick();
		assertEquals("Y", prefs().getString("kidstime_member_evaluate", ""));
		Intent store = app.getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=com.caldavo.gater.anisearch", store.getDataString());
		idle(400);
		assertTrue(popup.isFinishing());

		main("Y").onBackPressed();
		assertNull(app.getNextStartedActivity());
	}

	// Banner option 1 keeps AdLib, 2 adds the web banner after AdLib fails, 4 at once; CompAdlibView (option 4) after a failure
	@Test
	public void webBannerByOption() {
		// Option 1 (i == 0) must leave no CompWebBannerView and keep ads visible. Options 2 and 4
		// must each add exactly one web banner that loads the host URL, and must hide ads.
		String host = server.getBaseUrl() + "/kidstime/banner.php";
		String[] opts = { "1", "2", "4" };
		for (int i = 0; i < opts.length; i++) {
			prefs().edit().putString("kidstime_banner_opt", opts[i]).putString("kidstime_banner_host_name", host).commit();
			MainActivity a = main("Y");
			idle(100);
			ViewGroup layout = a.findViewById(R.id.bannerLayout);
			int banners = 0;
			for (int c = 0; c < layout.getChildCount(); c++) {
				if (layout.getChildAt(c) instanceof CompWebBannerView) {
					banners++;
					assertEquals(host, shadowOf((WebView) ((ViewGroup) layout.getChildAt(c)).getChildAt(0)).getLastLoadedUrl());
				}
			}
			assertEquals(i == 0 ? 0 : 1, banners);
			assertEquals(i == 0 ? View.VISIBLE : View.GONE, a.findViewById(R.id.ads).getVisibility());
		}
		// The last option written, 4, is still stored, so the search result screen built here must
		// also end its banner layout with a web banner.
		SearchResultActivity s = Robolectric.buildActivity(SearchResultActivity.class,
				new Intent().putExtra("pgm_search_keyword_value", "뚜뚜")).setup().get();
		idle(100);
		ViewGroup comp = s.findViewById(R.id.comp_bannerLayout);
		assertTrue(comp.getChildAt(comp.getChildCount() - 1) instanceof CompWebBannerView);
		assertEquals(View.GONE, s.findViewById(R.id.comp_ads).getVisibility());
	}
}
