/*
 * Checks that MoreInfoActivity's list depends on its title extra: RANKING and another title give
 * different orders of the same 14 programs. Each row shows its position. open launches the screen
 * with the title, checks that the title bar shows it and returns the inner list.
 */
package com.caldavo.gater.anisearch;

import static com.caldavo.gater.anisearch.MainTabsTest.await;
import static com.caldavo.gater.anisearch.MainTabsTest.row;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MoreInfoActivityTest extends AppTestSupport {

	private static ListView open(String title) {
		MoreInfoActivity a = launch(MoreInfoActivity.class, new Intent(RuntimeEnvironment.getApplication(), MoreInfoActivity.class).putExtra("pgm_more_info_title_value", title));
		assertEquals(title, ((TextView) a.findViewById(R.id.titleTextView)).getText().toString());
		return (ListView) ((PullToRefreshBase<?>) a.findViewById(R.id.moreInfoListView)).getRefreshableView();
	}

	/**
	 * Row index i counts from 0 while the label counts from 1: row 0 shows 1 and row 13 shows 14.
	 */
	private static String rank(ListView list, int i) {
		return ((TextView) row(list, i).findViewById(R.id.rankText)).getText().toString();
	}

	/** RANKING lists programs by rank, another title by newest, each row numbered. */
	@Test
	public void rankingByPopularityOtherByNewestWithRankNumbers() {
		loggedIn(2, "Y");
		ListView ranking = open("RANKING");
		assertEquals(asList("꼬마버스 뚜뚜", "공룡 탐험대 쿵쿵", "별빛 요정 루루"), await(ranking, R.id.pgmTitleText, 14).subList(0, 3));
		assertEquals("1", rank(ranking, 0));
		assertEquals("14", rank(ranking, 13));
		ListView newest = open("NEWEST");
		assertEquals(asList("한글 나라 가나다", "달려라 자전거 씽씽", "로봇 친구 삐삐"), await(newest, R.id.pgmTitleText, 14).subList(0, 3));
		assertEquals("2", rank(newest, 1));
	}
}
