/*
 * Loads one existing recommend-board post from the server by member id, menu id and document
 * serial, fills the edit form with it, and lets the user resubmit it or delete it. Each request is
 * built with its endpoint path, and the shared success and fail callbacks branch on the response's
 * messageKey, compared against those same paths. Detail and program-search responses replace
 * boardPageModel and refill the form, while update and delete successes close the screen with
 * RESULT_OK. setLoadingState(true) runs before every request, and the matching response handler
 * clears it. Choosing another program goes through a search screen started for result, and the id
 * it returns triggers a header lookup whose response sets the program used by the next update.
 */
package com.caldavo.gater.anisearch;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.caldavo.gater.anisearch.cons.APIConstants;
import com.caldavo.gater.anisearch.http.KidsTimeGson;
import com.caldavo.gater.anisearch.http.KidsTimeHttpRequest;
import com.caldavo.gater.anisearch.http.KidsTimeHttpResponseModel;
import com.caldavo.gater.anisearch.http.volley.KidsTimeVolley;
import com.caldavo.gater.anisearch.model.BoardPageModel;
import com.caldavo.gater.anisearch.util.CompUtil;
import com.caldavo.gater.anisearch.util.DeviceUtil;
import com.caldavo.gater.anisearch.view.ActionBarView;
import com.caldavo.gater.anisearch.view.CompWebBannerView;
import com.mocoplex.adlib.AdlibAdViewContainer;
import com.mocoplex.adlib.AdlibManager;

/**
 * Acts as the HTTP listener for all four requests and as the click listener for the delete button,
 * so both callbacks must tell requests or views apart by key or id.
 */
@SuppressLint("NewApi")
public class RecommendBoardModifyActivity extends Activity implements KidsTimeHttpRequest.IKidstimeHttpListener, View.OnClickListener {

	private AdlibManager _adlibManager;
	private AdlibAdViewContainer adlibContainer;
	private LinearLayout bannerLayout;
	private CompWebBannerView webBannerView;

	private SharedPreferences prefs;
	/**
	 * Read from preferences with -1 when no member is stored, and sent unchanged as mbrId on every
	 * request.
	 */
	private int memberId;
	private String pgmMenuId, title;
	/**
	 * Taken from the launching intent, it identifies the post for the detail, update and delete
	 * requests.
	 */
	private String docSrl;

	ImageView loadingImage;
	LinearLayout loadingLayout;

	private int prevSelectedPosition = -1;
	private int savedSelectedPosition = -1;
	private int savedSeekTime = -1;
	private int webBannerCount = 0;
	private String bannerOpt = "1"; // default banner imp

	private BoardPageModel boardPageModel;
	private EditText pgmSearchEditText;
	private ImageView iconDeleteImageView;
	private Button searchButton;

	private RelativeLayout searchBarRecommendBoardRegist;
	private NetworkImageView toonImageView;
	private LinearLayout recommendBoardToonHeaderLayout;
	private TextView toonNoImageText, toonTitleText;

	private ActionBarView actionbar;

	private EditText recommendBoardTitleInputEdit, recommendBoardContentsInputEdit, recommendBoardLinkurlInputEdit;
	/**
	 * Assigned only in refreshLayout from the document's aniCategorySrl, and sent as pgmMenuId on
	 * update only when longer than one character.
	 */
	private String selectPgmMenuId;

	private Button recommendBoardDocumentDeleteButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		overridePendingTransition(R.anim.slide_left, R.anim.slide_left_out);

		// Android requires window features to be requested before setContentView, which runs a few
		// lines below.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		prefs = getSharedPreferences("kidstime_pref_name", MODE_PRIVATE);
		memberId = prefs.getInt("kidstime_member_id", -1);

		title = getIntent().getStringExtra("title");
		pgmMenuId = getIntent().getStringExtra("pgmMenuId");
		docSrl = getIntent().getStringExtra("docSrl");
		bannerOpt = prefs.getString("kidstime_banner_opt", "1");

		setContentView(R.layout.activity_recommend_board_modify);

		// Both init methods must run before setLoadingState, because it dereferences the input
		// fields, action bar and loading views they look up.
		initActionbar();

		initLayout();

		setLoadingState(true);
		requestRecommendBoardDetail();
	}

	@Override
	protected void onPause() {
		if (_adlibManager != null)
			_adlibManager.onPause(this);
		super.onPause();
	}

	@Override
	protected void onResume() {

		if (this.getApplicationContext() == null || this.getApplication() == null) {
			ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
			am.restartPackage(APIConstants.APP_PACKAGE_NAME);
		}

		super.onResume();
		if (_adlibManager != null)
			_adlibManager.onResume(this);

	}

	@Override
	protected void onRestart() {
		super.onRestart();

	}

	@Override
	protected void onDestroy() {

		if (_adlibManager != null)
			_adlibManager.onDestroy(this);

		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

	}

	/**
	 * On true, casts the loading image's drawable to AnimationDrawable, so the layout must give it
	 * an animation drawable. On false, the views are only hidden, and the animation is not stopped
	 * here.
	 */
	private void setLoadingState(boolean isActive) {
		if (isActive) {
			recommendBoardTitleInputEdit.setEnabled(false);
			recommendBoardContentsInputEdit.setEnabled(false);
			recommendBoardLinkurlInputEdit.setEnabled(false);

			actionbar.setRightBtnState(false);

			loadingLayout.setVisibility(View.VISIBLE);
			loadingImage.setVisibility(View.VISIBLE);

			AnimationDrawable frameAnimation = (AnimationDrawable) loadingImage.getDrawable();
			frameAnimation.start();

			pgmSearchEditText.setEnabled(false);
			searchButton.setEnabled(false);
		} else {
			recommendBoardTitleInputEdit.setEnabled(true);
			recommendBoardContentsInputEdit.setEnabled(true);
			recommendBoardLinkurlInputEdit.setEnabled(true);

			actionbar.setRightBtnState(true);

			loadingLayout.setVisibility(View.GONE);
			loadingImage.setVisibility(View.GONE);

			pgmSearchEditText.setEnabled(true);
			searchButton.setEnabled(true);
		}

	}

	/**
	 * The response reaches the detail branch of success, which parses boardPageModel and calls
	 * refreshLayout to fill the form.
	 */
	public void requestRecommendBoardDetail() {
		KidsTimeHttpRequest httpRequest = new KidsTimeHttpRequest("/kidstime/get_recommend_board_detail.php");

		httpRequest.setUrl(APIConstants.getRequestApiUrl("/kidstime/get_recommend_board_detail.php"));
		httpRequest.addParam("mbrId", memberId);
		httpRequest.addParam("pgmMenuId", pgmMenuId);
		httpRequest.addParam("docSrl", docSrl);

		httpRequest.requestHttp(this);
	}

	/**
	 * Sends only the member and document ids. Success closes the screen, and failure shows a toast
	 * and unlocks the form.
	 */
	public void requestDeleteDocument() {
		KidsTimeHttpRequest httpRequest = new KidsTimeHttpRequest("/kidstime/delete_document.php");

		httpRequest.setUrl(APIConstants.getRequestApiUrl("/kidstime/delete_document.php"));
		httpRequest.addParam("mbrId", memberId);
		httpRequest.addParam("docSrl", docSrl);

		httpRequest.requestHttp(this);
	}

	/**
	 * Title and content are always sent, even when empty. pgmMenuId and linkUrl are added only
	 * when longer than one character, so a link of "a" is omitted and "ab" is sent.
	 */
	public void requestUpdateDocument() {
		KidsTimeHttpRequest httpRequest = new KidsTimeHttpRequest("/kidstime/update_recommend_board.php");

		httpRequest.setUrl(APIConstants.getRequestApiUrl("/kidstime/update_recommend_board.php"));

		httpRequest.addParam("mbrId", memberId);

		httpRequest.addParam("docSrl", docSrl);
		httpRequest.addParam("title", recommendBoardTitleInputEdit.getText().toString());
		httpRequest.addParam("content", recommendBoardContentsInputEdit.getText().toString());

		httpRequest.addParam("packageName", getPackageName());

		if (selectPgmMenuId != null && selectPgmMenuId.length() > 1) {
			httpRequest.addParam("pgmMenuId", selectPgmMenuId);
		}
		if (recommendBoardLinkurlInputEdit.getText().toString() != null && recommendBoardLinkurlInputEdit.getText().toString().length() > 1) {
			httpRequest.addParam("linkUrl", recommendBoardLinkurlInputEdit.getText().toString());
		}

		httpRequest.addParam("appVersionCode", DeviceUtil.getAppVersion(getApplication()));

		httpRequest.requestHttp(this);
	}

	/**
	 * The response is parsed into the same boardPageModel as the detail response, replacing it.
	 * refreshLayout then reads the first document of this search result.
	 */
	public void requestSearchToonHeader(String pgmMenuId) {
		KidsTimeHttpRequest httpRequest = new KidsTimeHttpRequest("/kidstime/get_recommend_board_search_pgm.php");

		httpRequest.setUrl(APIConstants.getRequestApiUrl("/kidstime/get_recommend_board_search_pgm.php"));
		httpRequest.addParam("mbrId", memberId);
		httpRequest.addParam("pgmMenuId", pgmMenuId);
		httpRequest.addParam("pageNumber", 0);
		httpRequest.requestHttp(this);
	}

	private void initActionbar() {
		actionbar = (ActionBarView) findViewById(R.id.actionbar);
		actionbar.setActionBar(actionbarListener, ActionBarView.AB_TYPE.DOCREGIST);
		actionbar.setTitle(getString(R.string.action_board_recommend_modify));
		// The right button starts the update through actionbarListener.rightButtonClicked.
		// setLoadingState disables it while a request is pending.
		actionbar.setRightBtnText("수정완료");
	}

	private void initLayout() {

		// input fields
		recommendBoardTitleInputEdit = (EditText) findViewById(R.id.recommendBoardTitleInputEdit);
		recommendBoardContentsInputEdit = (EditText) findViewById(R.id.recommendBoardContentsInputEdit);
		recommendBoardLinkurlInputEdit = (EditText) findViewById(R.id.recommendBoardLinkurlInputEdit);

		// top search bar
		searchBarRecommendBoardRegist = (RelativeLayout) findViewById(R.id.searchBarRecommendBoardRegist);
		pgmSearchEditText = (EditText) searchBarRecommendBoardRegist.findViewById(R.id.pgmSearchEditText);
		iconDeleteImageView = (ImageView) searchBarRecommendBoardRegist.findViewById(R.id.iconDeleteImageView);
		searchButton = (Button) searchBarRecommendBoardRegist.findViewById(R.id.searchButton);

		recommendBoardToonHeaderLayout = (LinearLayout) findViewById(R.id.recommendBoardToonHeaderLayout);
		// Stays hidden until a loaded document carries a non-empty aniTitle.
		recommendBoardToonHeaderLayout.setVisibility(View.GONE);
		toonImageView = (NetworkImageView) findViewById(R.id.toonImageView);
		toonNoImageText = (TextView) findViewById(R.id.toonNoImageText);
		toonTitleText = (TextView) findViewById(R.id.toonTitleText);

		// Document Delete Button
		recommendBoardDocumentDeleteButton = (Button) findViewById(R.id.recommendBoardDocumentDeleteButton);
		recommendBoardDocumentDeleteButton.setOnClickListener(this);

		searchButton.setOnClickListener(searchClickListener);
		iconDeleteImageView.setOnClickListener(searchClickListener);

		// Routes the keyboard's search action through searchClickListener, so the same
		// two-character check applies.
		pgmSearchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					searchClickListener.onClick(searchButton);
					handled = true;
				}
				return handled;
			}
		});

		pgmSearchEditText.addTextChangedListener(pgmSearchTextWatcher);
		loadingLayout = (LinearLayout) findViewById(R.id.loadingLayout);
		loadingImage = (ImageView) findViewById(R.id.loadingImage);

	}

	public void setAdsContainer(int containerResId) {
		_adlibManager.setAdsContainer(containerResId);
	}

	/**
	 * Uses only the first document. Each field is written only when its value is non-empty, so an
	 * empty value leaves the previous text in place. For example, a search response without a
	 * title keeps the title the user typed. setLoadingState(false) runs even when the list is
	 * empty.
	 */
	private <T> void refreshLayout() {
		if (boardPageModel.documentList.size() > 0) {
			BoardPageModel.DocumentClass tempDocument = boardPageModel.documentList.get(0);
			if (tempDocument.title != null && tempDocument.title.length() > 0) {
				recommendBoardTitleInputEdit.setText(tempDocument.title);
			}
			if (tempDocument.content != null && tempDocument.content.length() > 0) {
				recommendBoardContentsInputEdit.setText(Html.fromHtml(tempDocument.content));
			}
			if (tempDocument.linkUrl != null && tempDocument.linkUrl.length() > 0) {
				recommendBoardLinkurlInputEdit.setText(tempDocument.linkUrl);
			}
			// The program header and selectPgmMenuId change together, and only when the document
			// names a program.
			if (tempDocument.aniTitle != null && tempDocument.aniTitle.length() > 0) {
				recommendBoardToonHeaderLayout.setVisibility(View.VISIBLE);
				toonTitleText.setText(tempDocument.aniTitle);
				// If showing the thumbnail throws, the header falls back to the no-image text,
				// filled with the program title.
				try {
					if (tempDocument.aniThumbnailUrl != null && tempDocument.aniThumbnailUrl.length() > 0) {
						toonImageView.setVisibility(View.VISIBLE);
						toonNoImageText.setVisibility(View.GONE);
						toonImageView.setImageUrl(tempDocument.aniThumbnailUrl, KidsTimeVolley.getImageLoader());
					} else {
						toonImageView.setVisibility(View.GONE);
						toonNoImageText.setVisibility(View.VISIBLE);
					}
				} catch (Exception e) {
					toonNoImageText.setVisibility(View.VISIBLE);
					toonNoImageText.setText(tempDocument.aniTitle);

				}

				selectPgmMenuId = tempDocument.aniCategorySrl;
			}
		}

		setLoadingState(false);
	}

	@Override
	public void onClick(View view) {
		// Only the delete button is registered with this listener, and it opens a confirmation
		// before any request is sent.
		switch (view.getId()) {
		case R.id.recommendBoardDocumentDeleteButton:
			confirmDeleteDocumentPopup();
			break;
		}
	}

	@Override
	public void success(KidsTimeHttpResponseModel responseModel) {

		Log.d("DEBUG", responseModel.messageKey + " : " + responseModel.resultMap);
		if (responseModel.messageKey.equals("/kidstime/delete_document.php")) {
			// delete success
			CompUtil.showToast(this.getApplicationContext(), "삭제되었습니다.");
			// Clears the content field and unlocks the form before finishing, then returns so
			// refreshLayout is skipped.
			recommendBoardContentsInputEdit.setText("");
			setLoadingState(false);

			// Reports RESULT_OK to the launching screen, then closes.
			setResult(Activity.RESULT_OK);
			finish();
			return;

		} else if (responseModel.messageKey.equals("/kidstime/update_recommend_board.php")) {
			// update success
			CompUtil.showToast(this.getApplicationContext(), "수정되었습니다.");
			recommendBoardContentsInputEdit.setText("");
			setLoadingState(false);

			setResult(Activity.RESULT_OK);
			finish();
			return;
		} else if (responseModel.messageKey.equals("/kidstime/get_recommend_board_detail.php")) {
			// The detail and search branches parse the same way. Both then fall through to
			// refreshLayout below.
			boardPageModel = KidsTimeGson.convertJson2Model(BoardPageModel.class, responseModel.resultMap);
		} else if (responseModel.messageKey.equals("/kidstime/get_recommend_board_search_pgm.php")) {
			boardPageModel = KidsTimeGson.convertJson2Model(BoardPageModel.class, responseModel.resultMap);
		}

		// This runs after a detail or search response, so the first document of boardPageModel is
		// applied and the loading state is cleared. A delete or update closes the screen instead,
		// and boardPageModel may never have been loaded.
		refreshLayout();

	}

	@Override
	public void fail(KidsTimeHttpResponseModel responseModel) {
		Log.d("DEBUG", responseModel.messageKey + " : " + responseModel.resultMap);
		if (responseModel.messageKey.equals("/kidstime/delete_document.php")) {
			// delete error
			CompUtil.showToast(this.getApplicationContext(), "삭제에 실패했습니다.");
			setLoadingState(false);
		} else if (responseModel.messageKey.equals("/kidstime/update_recommend_board.php")) {
			// update error
			CompUtil.showToast(this.getApplicationContext(), "수정에 실패했습니다.");
			setLoadingState(false);
		} else if (responseModel.messageKey.equals("/kidstime/get_recommend_board_detail.php")) {
			CompUtil.showToast(this.getApplicationContext(), "상세내용을 가져오지 못했습니다.");
			setLoadingState(false);
		} else if (responseModel.messageKey.equals("/kidstime/get_recommend_board_search_pgm.php")) {
			CompUtil.showToast(this.getApplicationContext(), "웹툰정보를 가져오지 못했습니다.");
			setLoadingState(false);
		}

	}

	public ActionBarView.IKidsTimeActionBarListener actionbarListener = new ActionBarView.IKidsTimeActionBarListener() {
		@Override
		public void rightClicked() {
		}

		@Override
		public void rightAnotherClicked() {
		}

		@Override
		public void leftClicked() {
			finish();
		}

		// Checks the title first and then the content. Either one empty shows a toast and sends
		// nothing; otherwise the form locks and the update is sent.
		@Override
		public void rightButtonClicked() {
			// validate before submitting
			if (recommendBoardTitleInputEdit.getText().length() < 1) {
				CompUtil.showToast(RecommendBoardModifyActivity.this.getApplicationContext(), "제목을 작성해주세요.");
			} else if (recommendBoardContentsInputEdit.getText().length() < 1) {
				CompUtil.showToast(RecommendBoardModifyActivity.this.getApplicationContext(), "내용을 작성해주세요.");
			} else if (recommendBoardTitleInputEdit.getText().length() > 0 && recommendBoardContentsInputEdit.getText().length() > 0) {

				setLoadingState(true);
				requestUpdateDocument();
			}
		}
	};

	View.OnClickListener searchClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.searchButton:
				String searchText = pgmSearchEditText.getText().toString();
				// Requires at least two characters: "a" shows a toast, and "ab" opens the search
				// screen.
				if (searchText.length() > 1) {
					// startActivityForResult returns at once, so the loading state is set and
					// cleared around it. The form is not locked while the search screen is open.
					setLoadingState(true);

					Intent searchResultIntent = new Intent(getApplicationContext(), RecommendSearchResultActivity.class);
					searchResultIntent.putExtra("pgm_search_keyword_value", searchText);
					// The request code 5001 must match the check in onActivityResult, or the
					// chosen program is ignored.
					startActivityForResult(searchResultIntent, 5001);

					setLoadingState(false);

				} else {
					CompUtil.showToast(RecommendBoardModifyActivity.this.getApplicationContext(), "두 글자 이상 입력하세요.");
				}
				break;
			case R.id.iconDeleteImageView:
				// Clearing the text also fires the text watcher, which hides this delete icon.
				pgmSearchEditText.setText("");
				break;
			}
		}
	};

	// 검색창 봐주는 부분
	TextWatcher pgmSearchTextWatcher = new TextWatcher() {
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Shows the clear icon only while the search box has text.
			if (s.length() > 0)
				iconDeleteImageView.setVisibility(View.VISIBLE);
			else
				iconDeleteImageView.setVisibility(View.GONE);

		}

		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		public void afterTextChanged(Editable s) {
		}
	};

	AdapterView.OnItemClickListener listItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result other than RESULT_OK, such as a cancelled search, leaves the form and
		// selected program unchanged.
		if (requestCode == 5001) {
			if (resultCode == Activity.RESULT_OK) {
				// The picked id is used only for the header request, and the field is set later by
				// refreshLayout from that response.
				String pickedPgmMenuId = data.getStringExtra("pgmMenuId");
				setLoadingState(true);
				requestSearchToonHeader(pickedPgmMenuId);
			}
		}
	}

	/**
	 * The delete request is sent only from the OK button. Cancel does nothing, and the back key is
	 * disabled so the popup must be answered with a button.
	 */
	private void confirmDeleteDocumentPopup() {
		new PopupConfirmActivity.Builder(this.getApplicationContext(), 2131230836L).setMessage(R.string.popup_message_delete_document)
				.setOkBtnText("삭제").setCancelBtnText("취소").setOkClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Locks the form before the delete so the fields and the update button
						// can't be used while it is pending.
						RecommendBoardModifyActivity.this.setLoadingState(true);
						requestDeleteDocument();
					}
				}).setCancelClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				}).setBackKeyActive(false).show();
	}
}
