/*
 * Robolectric tests for writing a recommend-board post, picking its program in the search picker,
 * and editing or deleting it. Each test launches a screen itself from an Intent, then types text
 * and clicks. It takes each started Intent with nextStarted and launches the next screen by hand.
 * A child screen's result code and Intent are handed back to its caller with receiveResult. The
 * member passed to loggedIn decides whether the server accepts an update or delete. Waits go
 * through loaded, waitFor and idle, so asynchronous requests finish before each assertion.
 */
package com.caldavo.gater.anisearch;

import static com.caldavo.gater.anisearch.RecommendBoardTest.loaded;
import static com.caldavo.gater.anisearch.RecommendBoardTest.row;
import static com.caldavo.gater.anisearch.RecommendBoardTest.rows;
import static com.caldavo.gater.anisearch.RecommendBoardTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RecommendBoardWriteTest extends AppTestSupport {

	/**
	 * Sets the text directly on the view found by id, with no key events. The id must name a
	 * TextView or a subclass such as EditText, or the cast fails.
	 */
	static void type(Activity a, int id, String s) {
		((TextView) a.findViewById(id)).setText(s);
	}

	/**
	 * Builds the detail screen's Intent and only swaps its target class. The modify screen
	 * therefore gets the same title, program and document extras the detail screen would get.
	 */
	static Intent modifyIntent(String title, String pgm, String doc) {
		return RecommendBoardTest.detailIntent(title, pgm, doc).setClass(RuntimeEnvironment.getApplication(), RecommendBoardModifyActivity.class);
	}

	/**
	 * Consumes the next started Intent, which must be the confirm popup opened by the click just
	 * before. It builds that popup, presses the given button, then idles 300 ms so any request the
	 * answer triggers can run. Each call needs a fresh click that opens a new popup.
	 */
	static void confirm(int button) {
		Intent popup = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		PopupConfirmActivity p = Robolectric.buildActivity(PopupConfirmActivity.class, popup).setup().get();
		p.findViewById(button).performClick();
		idle(300);
	}

	// Board write -> program picked in the picker -> post sent -> board reloads with it (NEW, program) and its link stored
	@Test
	public void writePostWithPickedProgramAppearsOnBoard() {
		loggedIn(4, "Y");
		RecommendBoardActivity board = launch(RecommendBoardActivity.class, new Intent());
		loaded(board);
		// Loading a second page first makes the list grow past 5 rows. The count of 5 checked
		// after the write then shows that the board reloads from its first page rather than
		// keeping the appended rows.
		board.pullListener.onPullUpToRefresh(null);
		waitFor(() -> rows(board, R.id.recommendBoardListView).getCount() != 5);
		board.findViewById(R.id.actionbarRightButton).performClick();
		// The send button on the board starts the write screen; the test only checks the target
		// and launches it itself.
		Intent write = nextStarted(board);
		assertEquals(RecommendBoardRegistActivity.class.getName(), write.getComponent().getClassName());
		RecommendBoardRegistActivity w = launch(RecommendBoardRegistActivity.class, write);
		View bar = w.findViewById(R.id.searchBarRecommendBoardRegist);
		((TextView) bar.findViewById(R.id.pgmSearchEditText)).setText("친구");
		bar.findViewById(R.id.searchButton).performClick();
		Intent search = nextStarted(w);
		// The keyword typed in the write screen's search bar travels to the picker as the
		// pgm_search_keyword_value extra.
		assertEquals("친구", search.getStringExtra("pgm_search_keyword_value"));

		RecommendSearchResultActivity pick = launch(RecommendSearchResultActivity.class, search);
		loaded(pick);
		assertEquals(2, rows(pick, R.id.searchResultListView).getCount());
		// Row index 1 is clicked at adapter position 2 with id 1. The list's position runs one
		// ahead of the row index, as row 0 is clicked at position 1 in
		// pickerSearchesPagesAndPicks.
		View second = row(pick, R.id.searchResultListView, 1);
		assertEquals("숲속 친구 도토리", text(second, R.id.pgmTitleText));
		((PullToRefreshListView) pick.findViewById(R.id.searchResultListView)).getRefreshableView().performItemClick(second, 2, 1);
		// Choosing a row finishes the picker at once, so its result code and Intent are already
		// set when they are read.
		assertTrue(pick.isFinishing());
		// The original search Intent is used as the request, so the write screen's result handler
		// matches it. The handler then loads the picked program and shows its title.
		shadowOf(w).receiveResult(search, shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
		loaded(w);
		assertEquals("숲속 친구 도토리", text(w.getWindow().getDecorView(), R.id.toonTitleText));

		type(w, R.id.recommendBoardTitleInputEdit, "도토리 재밌어요");
		type(w, R.id.recommendBoardContentsInputEdit, "숲속 이야기가 좋아요");
		type(w, R.id.recommendBoardLinkurlInputEdit, "https://video.example.org/kids/1004/1");
		// The action-bar right button is the send button; success finishes the form and shows the
		// registered toast.
		w.findViewById(R.id.actionbarRightButton).performClick();
		waitFor(w::isFinishing);
		assertEquals("등록되었습니다.", ShadowToast.getTextOfLatestToast());
		// Passing the write screen's result back to the board is what triggers the board's reload.
		shadowOf(board).receiveResult(write, shadowOf(w).getResultCode(), shadowOf(w).getResultIntent());
		loaded(board);
		assertEquals(5, rows(board, R.id.recommendBoardListView).getCount());
		// The new post is expected at row index 1, marked NEW and showing the picked program's
		// title.
		View mine = row(board, R.id.recommendBoardListView, 1);
		assertEquals("도토리 재밌어요", text(mine, R.id.docTitleText));
		assertEquals("NEW", text(mine, R.id.newAlarmText));
		assertEquals("숲속 친구 도토리", text(mine, R.id.toonTitleText));
		// The started Intent is retargeted to the modify screen so the stored link, which the
		// board rows do not show, can be read back from the form.
		mine.findViewById(R.id.documentCellLayout).performClick();
		Intent open = nextStarted(board);
		RecommendBoardModifyActivity m = launch(RecommendBoardModifyActivity.class, open.setClass(board, RecommendBoardModifyActivity.class));
		loaded(m);
		assertEquals("https://video.example.org/kids/1004/1", text(m.getWindow().getDecorView(), R.id.recommendBoardLinkurlInputEdit));
	}

	// Rules: title then content required, picker needs 2 characters, a refused post keeps the form open
	@Test
	public void writeRequiresTitleAndContent() {
		loggedIn(4, "Y");
		RecommendBoardRegistActivity w = launch(RecommendBoardRegistActivity.class, new Intent());
		View send = w.findViewById(R.id.actionbarRightButton);
		// With every field empty, the title check fires first; the content check only fires once a
		// title is present.
		send.performClick();
		assertEquals("제목을 작성해주세요.", ShadowToast.getTextOfLatestToast());
		type(w, R.id.recommendBoardTitleInputEdit, "제목");
		send.performClick();
		assertEquals("내용을 작성해주세요.", ShadowToast.getTextOfLatestToast());
		View bar = w.findViewById(R.id.searchBarRecommendBoardRegist);
		((TextView) bar.findViewById(R.id.pgmSearchEditText)).setText("a");
		bar.findViewById(R.id.searchButton).performClick();
		assertEquals("두 글자 이상 입력하세요.", ShadowToast.getTextOfLatestToast());
		assertNull(nextStarted(w));
		assertEquals(View.GONE, w.findViewById(R.id.loadingLayout).getVisibility());

		// A title of two spaces gets past the local empty check, since no title toast appears. The
		// server then refuses the post. The form stays open and the send button is enabled again
		// for another try.
		type(w, R.id.recommendBoardTitleInputEdit, "  ");
		type(w, R.id.recommendBoardContentsInputEdit, "내용");
		send.performClick();
		loaded(w);
		assertEquals("등록에 실패했습니다.", ShadowToast.getTextOfLatestToast());
		assertFalse(w.isFinishing());
		assertTrue(send.isEnabled());
	}

	// Search from the picker's bar, pull-up appends pages until the last, a picked row returns its pgmMenuId
	@Test
	public void pickerSearchesPagesAndPicks() {
		loggedIn(4, "Y");
		// The keyword matches 2 programs.
		RecommendSearchResultActivity pick = launch(RecommendSearchResultActivity.class,
				new Intent().putExtra("pgm_search_keyword_value", "친구"));
		loaded(pick);
		int list = R.id.searchResultListView;
		assertEquals(2, rows(pick, list).getCount());
		// A search of two spaces passes the two-character check and returns a first page of 6
		// rows.
		type(pick, R.id.pgmSearchEditText, "  ");
		pick.findViewById(R.id.searchButton).performClick();
		loaded(pick);
		assertEquals(6, rows(pick, list).getCount());
		// Each pull-up appends a page: 6 grows to 12, then a short last page reaches 14. The third
		// pull-up finds no further page and leaves 14. The 600 ms idle lets each request finish
		// before the count is checked.
		for (int n : new int[] { 12, 14, 14 }) {
			pick.pullListener.onPullUpToRefresh(null);
			idle(600);
			waitFor(() -> rows(pick, list).getCount() == n);
		}
		type(pick, R.id.pgmSearchEditText, "도토리");
		pick.findViewById(R.id.searchButton).performClick();
		waitFor(() -> rows(pick, list).getCount() == 1);
		View first = row(pick, list, 0);
		assertEquals("숲속 친구 도토리", text(first, R.id.pgmTitleText));
		((PullToRefreshListView) pick.findViewById(list)).getRefreshableView().performItemClick(first, 1, 0);
		assertTrue(pick.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(pick).getResultCode());
		assertEquals("1004", shadowOf(pick).getResultIntent().getStringExtra("pgmMenuId"));
	}

	// With the network down: a failed pull-up in the picker ends its indicator and the next one asks for that page again
	@Test
	public void pickerAsksForAFailedPageAgain() throws Exception {
		loggedIn(4, "Y");
		RecommendSearchResultActivity pick = launch(RecommendSearchResultActivity.class, new Intent().putExtra("pgm_search_keyword_value", "  "));
		loaded(pick);
		// After one pull-up fails, the next pull-up must still fetch the second page. The title at
		// row index 6, the first row past the 6-row first page, shows that page two was fetched
		// and not page three.
		failedPullUp(pick.findViewById(R.id.searchResultListView));
		pick.pullListener.onPullUpToRefresh(null);
		waitFor(() -> rows(pick, R.id.searchResultListView).getCount() != 6);
		assertEquals("숲속 친구 도토리", text(row(pick, R.id.searchResultListView, 6), R.id.pgmTitleText));
	}

	// Writer opens edit from the detail, the form loads the post, an update is stored, delete after the popup
	@Test
	public void modifyLoadsUpdatesAndDeletes() {
		// Member 3 is the post's writer, so the detail screen's right button opens the edit form.
		loggedIn(3, "Y");
		RecommendBoardDetailActivity d = launch(RecommendBoardDetailActivity.class, RecommendBoardTest.detailIntent("공룡 좋아하는 아이에게 딱", "1005", "3"));
		loaded(d);
		d.findViewById(R.id.actionbarRightButton).performClick();
		Intent edit = nextStarted(d);
		RecommendBoardModifyActivity m = launch(RecommendBoardModifyActivity.class, edit);
		// The form fills its title, content, link and program from the server, not from the Intent
		// extras.
		loaded(m);
		View root = m.getWindow().getDecorView();
		assertEquals("공룡 좋아하는 아이에게 딱", text(root, R.id.recommendBoardTitleInputEdit));
		assertEquals("공룡 이름을 다 외웠어요.", text(root, R.id.recommendBoardContentsInputEdit));
		assertEquals("https://video.example.org/kids/1005/1", text(root, R.id.recommendBoardLinkurlInputEdit));
		assertEquals("공룡 탐험대 쿵쿵", text(root, R.id.toonTitleText));
		type(m, R.id.recommendBoardTitleInputEdit, "공룡 애니 최고");
		m.findViewById(R.id.actionbarRightButton).performClick();
		waitFor(m::isFinishing);
		assertEquals("수정되었습니다.", ShadowToast.getTextOfLatestToast());
		// Returning the edit result to the detail screen makes it finish.
		shadowOf(d).receiveResult(edit, shadowOf(m).getResultCode(), shadowOf(m).getResultIntent());
		assertTrue(d.isFinishing());

		// Relaunching with the same Intent shows the updated title and the unchanged program, so
		// the update was stored on the server.
		RecommendBoardModifyActivity again = launch(RecommendBoardModifyActivity.class, edit);
		loaded(again);
		assertEquals("공룡 애니 최고", text(again.getWindow().getDecorView(), R.id.recommendBoardTitleInputEdit));
		assertEquals("공룡 탐험대 쿵쿵", text(again.getWindow().getDecorView(), R.id.toonTitleText));
		again.findViewById(R.id.recommendBoardDocumentDeleteButton).performClick();
		// Delete only runs after OK in the confirm popup.
		confirm(R.id.btnOk);
		waitFor(again::isFinishing);
		assertEquals("삭제되었습니다.", ShadowToast.getTextOfLatestToast());
		// A third launch with the same Intent fails to load the post, which shows the delete took
		// effect.
		loaded(launch(RecommendBoardModifyActivity.class, edit));
		assertEquals("상세내용을 가져오지 못했습니다.", ShadowToast.getTextOfLatestToast());
	}

	// With the network down at first: the post is not loaded, and an update sent later still closes the form
	@Test
	public void modifyAfterAFailedLoad() throws Exception {
		loggedIn(3, "Y");
		// The first load fails while offline, and the fields stay empty.
		offline();
		RecommendBoardModifyActivity m = launch(RecommendBoardModifyActivity.class, modifyIntent("공룡 좋아하는 아이에게 딱", "1005", "3"));
		loaded(m);
		assertEquals("상세내용을 가져오지 못했습니다.", ShadowToast.getTextOfLatestToast());
		online();
		type(m, R.id.recommendBoardTitleInputEdit, "공룡 애니 최고");
		// The content is typed again because the failed load left the form blank.
		type(m, R.id.recommendBoardContentsInputEdit, "공룡 이름을 다 외웠어요.");
		m.findViewById(R.id.actionbarRightButton).performClick();
		waitFor(m::isFinishing);
		// The extra idle lets the success toast appear after the form finishes.
		idle(100);
		assertEquals("수정되었습니다.", ShadowToast.getTextOfLatestToast());
	}

	// Rule: the server refuses a non-writer's update and delete; the app shows it and the post stays
	@Test
	public void modifyRefusedForNonWriter() {
		// Member 4 did not write post 3; the form still loads, but the server refuses the changes.
		loggedIn(4, "Y");
		RecommendBoardModifyActivity m = launch(RecommendBoardModifyActivity.class, modifyIntent("공룡 좋아하는 아이에게 딱", "1005", "3"));
		loaded(m);
		type(m, R.id.recommendBoardTitleInputEdit, "남의 글 수정");
		m.findViewById(R.id.actionbarRightButton).performClick();
		loaded(m);
		assertEquals("수정에 실패했습니다.", ShadowToast.getTextOfLatestToast());
		m.findViewById(R.id.recommendBoardDocumentDeleteButton).performClick();
		// Cancel sends no delete request, so the loading view never appears.
		confirm(R.id.btnCancel);
		assertEquals(View.GONE, m.findViewById(R.id.loadingLayout).getVisibility());
		m.findViewById(R.id.recommendBoardDocumentDeleteButton).performClick();
		confirm(R.id.btnOk);
		loaded(m);
		assertEquals("삭제에 실패했습니다.", ShadowToast.getTextOfLatestToast());
		// A refused delete leaves the form open.
		assertFalse(m.isFinishing());
		// The detail screen is launched with an empty title, so the title it shows comes from the
		// server and proves the post is unchanged.
		RecommendBoardDetailActivity d = launch(RecommendBoardDetailActivity.class, RecommendBoardTest.detailIntent("", "1005", "3"));
		loaded(d);
		assertEquals("공룡 좋아하는 아이에게 딱", text(RecommendBoardTest.header(d), R.id.recommendBoardDetailTitle));
	}
}
