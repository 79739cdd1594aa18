/*
 * Covers the recommendation board list and a post's detail screen: the notice and paging on the
 * list, and comments, likes and writer-only controls on the detail. rows returns the data adapter
 * without headers, and row builds one data row from it. header builds the last header view, which
 * holds the post itself on the detail screen. text returns null for hidden labels, so a test can
 * assert that a field is not shown. loaded is reused by ProposalActivityTest.
 */
package com.caldavo.gater.anisearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Adapter;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RecommendBoardTest extends AppTestSupport {

	/**
	 * Header views wrap the adapter in a HeaderViewListAdapter. Unwrapping it keeps index 0 on the
	 * first data row, so row(a, list, 0) is the notice rather than a header.
	 */
	static Adapter rows(Activity a, int listId) {
		Adapter ad = ((PullToRefreshListView) a.findViewById(listId)).getRefreshableView().getAdapter();
		return ad instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) ad).getWrappedAdapter() : ad;
	}

	static View row(Activity a, int listId, int i) {
		return rows(a, listId).getView(i, null, ((PullToRefreshListView) a.findViewById(listId)).getRefreshableView());
	}

	static View header(Activity d) {
		ListView lv = ((PullToRefreshListView) d.findViewById(R.id.boardDetailListView)).getRefreshableView();
		HeaderViewListAdapter h = (HeaderViewListAdapter) lv.getAdapter();
		return h.getView(h.getHeadersCount() - 1, null, lv);
	}

	static String text(View v, int id) {
		TextView t = v.findViewById(id);
		// Anything other than VISIBLE, GONE or INVISIBLE, yields null and counts as not shown.
		return t.getVisibility() == View.VISIBLE ? t.getText().toString() : null;
	}

	/**
	 * Runs idle(50) and then waits until loadingLayout is GONE; callers read the screen only after
	 * this.
	 */
	static void loaded(Activity a) {
		idle(50);
		waitFor(() -> a.findViewById(R.id.loadingLayout).getVisibility() == View.GONE);
	}

	/**
	 * Carries the same three extras that the board list puts on its tap intent: title, pgmMenuId
	 * and docSrl.
	 */
	static Intent detailIntent(String title, String pgm, String doc) {
		return new Intent(RuntimeEnvironment.getApplication(), RecommendBoardDetailActivity.class)
				.putExtra("title", title).putExtra("pgmMenuId", pgm).putExtra("docSrl", doc);
	}

	// Notice first, comment counts and program header; pull-up shows older posts, pull-down page 0; tap opens the post
	@Test
	public void boardListPagesAndOpensPost() {
		loggedIn(2, "Y");
		RecommendBoardActivity a = launch(RecommendBoardActivity.class, new Intent());
		loaded(a);
		int list = R.id.recommendBoardListView;
		// Page 0 has five rows with the notice first. The notice has no comment label, posts show
		// their comment counts, and row 4 hides its program header.
		assertEquals(5, rows(a, list).getCount());
		View notice = row(a, list, 0);
		assertEquals("[공지] 추천 게시판 이용 안내", text(notice, R.id.docTitleText));
		assertEquals("공지", text(notice, R.id.newAlarmText));
		assertNull(text(notice, R.id.sourceText));
		assertEquals("로봇 친구 삐삐", text(row(a, list, 1), R.id.toonTitleText));
		assertNull(text(row(a, list, 1), R.id.newAlarmText));
		assertEquals("댓글 1", text(row(a, list, 4), R.id.sourceText));
		assertEquals(View.GONE, row(a, list, 4).findViewById(R.id.recommendBoardToonHeaderLayout).getVisibility());

		// pullListener is read directly and called with a null view. The appended page ends with
		// the post that has seven comments, and a pull-down brings back the five-row page 0.
		a.pullListener.onPullUpToRefresh(null);
		waitFor(() -> rows(a, list).getCount() != 5);
		assertEquals("꼬마버스 뚜뚜 강추해요", text(row(a, list, rows(a, list).getCount() - 1), R.id.docTitleText));
		assertEquals("댓글 7", text(row(a, list, rows(a, list).getCount() - 1), R.id.sourceText));
		a.pullListener.onPullDownToRefresh(null);
		waitFor(() -> rows(a, list).getCount() == 5);
		assertEquals("공지", text(row(a, list, 0), R.id.newAlarmText));

		// Row 1 is post 7 of program 1010. Its intent opens the detail screen, whose header shows
		// that post's text.
		row(a, list, 1).findViewById(R.id.documentCellLayout).performClick();
		Intent open = nextStarted(a);
		assertEquals(RecommendBoardDetailActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("7", open.getStringExtra("docSrl"));
		assertEquals("1010", open.getStringExtra("pgmMenuId"));
		RecommendBoardDetailActivity d = launch(RecommendBoardDetailActivity.class, open);
		loaded(d);
		assertEquals("삐삐가 너무 귀여워요.", text(header(d), R.id.contentText));
	}

	// Writer sees the post and comments, adds a comment, deletes own comment after the popup (cancel keeps it)
	@Test
	public void detailCommentsAddAndDelete() {
		loggedIn(2, "Y");
		RecommendBoardDetailActivity d = launch(RecommendBoardDetailActivity.class, detailIntent("꼬마버스 뚜뚜 강추해요", "1001", "2"));
		loaded(d);
		String shown = texts(header(d));
		assertTrue(shown, shown.contains("뽀롱맘") && shown.contains("노래가 정말 신나요!") && shown.contains("꼬마버스 뚜뚜"));
		assertTrue(shown, shown.contains("댓글 7") && shown.contains("좋아요 2"));
		int list = R.id.boardDetailListView;
		assertEquals(5, rows(d, list).getCount());
		// Row 0 is not member 2's comment, so its delete icon is hidden.
		assertEquals(View.GONE, row(d, list, 0).findViewById(R.id.commentDeleteImageView).getVisibility());

		TextView edit = d.findViewById(R.id.commentEditText);
		// A single character is refused with a toast and no request. A valid comment raises the
		// header count from 7 to 8 and clears the input.
		edit.setText("가");
		d.findViewById(R.id.commentSubmitButton).performClick();
		assertEquals("두 글자 이상 입력하세요.", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, d.findViewById(R.id.loadingLayout).getVisibility());
		edit.setText("재밌어요");
		d.findViewById(R.id.commentSubmitButton).performClick();
		loaded(d);
		assertEquals("댓글 8", text(header(d), R.id.commentCountText));
		assertEquals("", edit.getText().toString());

		View own = row(d, list, 2);
		assertEquals("다들 감사합니다", text(own, R.id.contentText));
		// The same delete icon is used twice. Cancel comes first, so the comment survives; OK then
		// deletes it. Each popup is finishing only after idle(300).
		for (int id : new int[] { R.id.btnCancel, R.id.btnOk }) {
			own.findViewById(R.id.commentDeleteImageView).performClick();
			Intent popup = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			PopupConfirmActivity p = Robolectric.buildActivity(PopupConfirmActivity.class, popup).setup().get();
			p.findViewById(id).performClick();
			idle(300);
			assertTrue(p.isFinishing());
		}
		// After the deletion the count is back to 7 and the next comment moves up to row 2.
		loaded(d);
		assertEquals("댓글이 삭제되었습니다.", ShadowToast.getTextOfLatestToast());
		assertEquals("댓글 7", text(header(d), R.id.commentCountText));
		assertEquals("3화가 제일 재밌어요", text(row(d, list, 2), R.id.contentText));
	}

	// A pull-up at the end of the comments shows the next page of comments
	@Test
	public void detailCommentsPageOnPullUp() {
		loggedIn(2, "Y");
		RecommendBoardDetailActivity d = launch(RecommendBoardDetailActivity.class, detailIntent("꼬마버스 뚜뚜 강추해요", "1001", "2"));
		loaded(d);
		int list = R.id.boardDetailListView;
		assertEquals(5, rows(d, list).getCount());
		// Page 0 holds five comments; pulling up appends the next page, and its last comment is
		// checked.
		d.pullListener.onPullUpToRefresh(null);
		waitFor(() -> rows(d, list).getCount() != 5);
		assertEquals("새 에피소드 기다려져요", text(row(d, list, rows(d, list).getCount() - 1), R.id.contentText));
	}

	// With the network down: a failed pull-up on the board or a post ends its indicator and the next one asks for that page again
	@Test
	public void failedBoardAndCommentPagesAreAskedForAgain() throws Exception {
		loggedIn(2, "Y");
		RecommendBoardActivity a = launch(RecommendBoardActivity.class, new Intent());
		loaded(a);
		int list = R.id.recommendBoardListView;
		// failedPullUp makes one pull-up fail. The next onPullUpToRefresh must fetch that same
		// page again, ending with the same post as in boardListPagesAndOpensPost.
		failedPullUp(a.findViewById(list));
		a.pullListener.onPullUpToRefresh(null);
		waitFor(() -> rows(a, list).getCount() != 5);
		assertEquals("꼬마버스 뚜뚜 강추해요", text(row(a, list, rows(a, list).getCount() - 1), R.id.docTitleText));

		RecommendBoardDetailActivity d = launch(RecommendBoardDetailActivity.class, detailIntent("꼬마버스 뚜뚜 강추해요", "1001", "2"));
		loaded(d);
		int comments = R.id.boardDetailListView;
		failedPullUp(d.findViewById(comments));
		d.pullListener.onPullUpToRefresh(null);
		waitFor(() -> rows(d, comments).getCount() != 5);
		assertEquals("새 에피소드 기다려져요", text(row(d, comments, rows(d, comments).getCount() - 1), R.id.contentText));
	}

	// Like once (kept by the server), never one's own; edit button and program header only as the app allows
	@Test
	public void detailLikeRulesAndWriterButtons() {
		// Member 4 did not write post 3, so there is no edit button, and one like raises the count
		// from 1 to 2. A second tap only shows the already-liked toast, and a new detail screen
		// still shows 2, so the like is kept by the server.
		loggedIn(4, "Y");
		Intent post3 = detailIntent("공룡 좋아하는 아이에게 딱", "1005", "3");
		RecommendBoardDetailActivity d = launch(RecommendBoardDetailActivity.class, post3);
		loaded(d);
		assertEquals(View.GONE, d.findViewById(R.id.actionbarRightButton).getVisibility());
		TextView likes = header(d).findViewById(R.id.likeCountText);
		assertEquals("좋아요 1", likes.getText().toString());
		header(d).findViewById(R.id.boardDetailLikeButton).performClick();
		waitFor(() -> "좋아요 2".equals(likes.getText().toString()));
		header(d).findViewById(R.id.boardDetailLikeButton).performClick();
		assertEquals("이미 좋아요를 눌렀습니다", ShadowToast.getTextOfLatestToast());
		idle(200);
		assertEquals("좋아요 2", likes.getText().toString());

		RecommendBoardDetailActivity again = launch(RecommendBoardDetailActivity.class, post3);
		loaded(again);
		assertEquals("좋아요 2", text(header(again), R.id.likeCountText));
		// The reset makes sure the already-liked toast read next comes from this screen, not from
		// the earlier one.
		ShadowToast.reset();
		header(again).findViewById(R.id.boardDetailLikeButton).performClick();
		assertEquals("이미 좋아요를 눌렀습니다", ShadowToast.getTextOfLatestToast());

		// Member 3 wrote post 3, so liking is refused. The program header opens timeline 1005, and
		// the edit button opens the modify screen with docSrl 3 while the detail screen stays
		// open.
		loggedIn(3, "Y");
		RecommendBoardDetailActivity mine = launch(RecommendBoardDetailActivity.class, post3);
		loaded(mine);
		header(mine).findViewById(R.id.boardDetailLikeButton).performClick();
		assertEquals("자신의 글에는 좋아요를 할 수 없습니다", ShadowToast.getTextOfLatestToast());
		idle(200);
		assertEquals("좋아요 2", text(header(mine), R.id.likeCountText));
		header(mine).findViewById(R.id.recommendBoardDetailToonHeaderLayout).performClick();
		Intent timeline = nextStarted(mine);
		assertEquals(TimelineActivity.class.getName(), timeline.getComponent().getClassName());
		assertEquals("1005", timeline.getStringExtra("pgmMenuId"));
		Button editBtn = mine.findViewById(R.id.actionbarRightButton);
		assertEquals(View.VISIBLE, editBtn.getVisibility());
		editBtn.performClick();
		Intent modify = nextStarted(mine);
		assertEquals(RecommendBoardModifyActivity.class.getName(), modify.getComponent().getClassName());
		assertEquals("3", modify.getStringExtra("docSrl"));
		assertFalse(mine.isFinishing());
	}
}
