/*
 * Screen where a member writes a recommendation post with a title, a body and an optional link,
 * and can tie it to a program picked on a separate search screen. The search button opens
 * RecommendSearchResultActivity for a result. A returned pgmMenuId triggers a header lookup, whose
 * reply fills the program header and stores the id that is later sent with the post. Both network
 * calls report back through success and fail, which tell them apart by the endpoint path used as
 * the request's message key. setLoadingState locks the inputs while a request is in flight, and
 * the reply handlers unlock them.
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
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.android.volley.toolbox.NetworkImageView;
import com.caldavo.gater.anisearch.cons.APIConstants;
import com.caldavo.gater.anisearch.http.KidsTimeGson;
import com.caldavo.gater.anisearch.http.KidsTimeHttpRequest;
import com.caldavo.gater.anisearch.http.KidsTimeHttpRequest.IKidstimeHttpListener;
import com.caldavo.gater.anisearch.http.KidsTimeHttpResponseModel;
import com.caldavo.gater.anisearch.http.volley.KidsTimeVolley;
import com.caldavo.gater.anisearch.model.BoardPageModel;
import com.caldavo.gater.anisearch.model.BoardPageModel.DocumentClass;
import com.caldavo.gater.anisearch.util.CompUtil;
import com.caldavo.gater.anisearch.util.DeviceUtil;
import com.caldavo.gater.anisearch.view.ActionBarView;
import com.caldavo.gater.anisearch.view.ActionBarView.AB_TYPE;
import com.caldavo.gater.anisearch.view.ActionBarView.IKidsTimeActionBarListener;
import com.caldavo.gater.anisearch.view.CompWebBannerView;
import com.mocoplex.adlib.AdlibAdViewContainer;
import com.mocoplex.adlib.AdlibManager;

@SuppressLint("NewApi")
public class RecommendBoardRegistActivity extends Activity implements
										IKidstimeHttpListener,
										OnClickListener {

	/** 프로그램 검색 결과 화면 요청 코드 */
	private static final int REQUEST_CODE_RECOMMEND_SEARCH_RESULT = 5001;

	private AdlibManager _adlibManager;
	
	private AdlibAdViewContainer adlibContainer;
	
	private SharedPreferences prefs;

	// 페이지 로딩을 위한 변수
	private BoardPageModel boardPageModel;

	private ActionBarView actionbar;
	private EditText recommendBoardTitleInputEdit;
	private EditText recommendBoardContentsInputEdit;
	private EditText recommendBoardLinkurlInputEdit;

	private RelativeLayout searchBarRecommendBoardRegist;
	private EditText pgmSearchEditText;
	private ImageView iconDeleteImageView;
	private Button searchButton;
	
	private int prevSelectedPosition = -1;
	private int savedSelectedPosition = -1;
	private int savedSeekTime = -1;

	private CompWebBannerView webBannerView;
	private LinearLayout bannerLayout;
	private int webBannerCount = 0;
	/**
	 * Program id chosen through search; it stays null until a header lookup reply sets it, and
	 * requestRegistDocument sends it only when it is longer than one character.
	 */
	private String selectPgmMenuId;
	/**
	 * Read from preferences in onCreate and -1 when the key is absent; it is sent as mbrId in both
	 * requests.
	 */
	private int memberId;
	
	private LinearLayout recommendBoardToonHeaderLayout;
	private NetworkImageView toonImageView;
	private TextView toonTitleText;
	private TextView toonNoImageText;
	
	private String bannerOpt = "1";
	
	/** 로딩 이미지 */
	ImageView loadingImage;
	
	LinearLayout loadingLayout;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Slide animation applied as this screen opens.
		overridePendingTransition(R.anim.slide_left, R.anim.slide_left_out);
		// Window features must be requested before setContentView, or the framework throws.
		requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);

		// Preferences are read before the layout is built so that memberId is ready before any
		// request can be sent.
		prefs = getSharedPreferences("kidstime_pref_name",
				Context.MODE_PRIVATE);
		memberId = prefs.getInt("kidstime_member_id", -1);
		bannerOpt = prefs.getString("kidstime_banner_opt", "1");

		setContentView(R.layout.activity_recommend_board_regist);

		// Both init methods look views up by id, so they must run after setContentView. initLayout
		// must also run before any setLoadingState call, because that method uses the fields it
		// binds.
		initActionbar();
		initLayout();

	}

	
	@Override
	protected void onPause() {

		// Lifecycle calls reach the ad manager only when it exists, so the screen runs without
		// one.
		if ( _adlibManager != null )
			_adlibManager.onPause( this );
		
		super.onPause();
	}

	@Override
	protected void onResume() {

		// When the process has lost its application object, the whole package is restarted through
		// the activity manager instead of resuming the screen.
		if(getApplicationContext() == null || getApplication() == null)
		{
			ActivityManager am;
			am= (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
			am.restartPackage(APIConstants.APP_PACKAGE_NAME);
		}
		
		super.onResume();
		if ( _adlibManager != null )
			_adlibManager.onResume( this );
	}

	@Override
	protected void onRestart() {

		super.onRestart();
	}
	
	@Override
	protected void onDestroy() {
		
		if ( _adlibManager != null )
			_adlibManager.onDestroy( this );
		
		super.onDestroy();
	}
	
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		super.onConfigurationChanged(newConfig);
	}


	/**
	 * Loading on disables the three inputs, the action bar's right button and the search controls,
	 * and shows the animated overlay; loading off reverses each of these.
	 */
	private void setLoadingState(boolean isLoading) {
		if (isLoading) {
			recommendBoardTitleInputEdit.setEnabled(false);
			recommendBoardContentsInputEdit.setEnabled(false);
			recommendBoardLinkurlInputEdit.setEnabled(false);
			actionbar.setRightBtnState(false);
			loadingLayout.setVisibility(View.VISIBLE);
			loadingImage.setVisibility(View.VISIBLE);

			// The loading image's drawable must be an AnimationDrawable, or this cast throws.
			AnimationDrawable frameAnimation = (AnimationDrawable) loadingImage
					.getDrawable();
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
	 * The path is passed twice: as the message key in the constructor and inside the full URL.
	 * success and fail compare the key with this exact string, so all of them must stay in step.
	 */
	public void requestRegistDocument() {

		KidsTimeHttpRequest request = new KidsTimeHttpRequest(
				"/kidstime/regist_recommend_board.php");

		request.setUrl(APIConstants
				.getRequestApiUrl("/kidstime/regist_recommend_board.php"));

		request.addParam("mbrId", memberId);
		request.addParam("title", recommendBoardTitleInputEdit.getText()
				.toString());
		request.addParam("content",
				recommendBoardContentsInputEdit.getText().toString());
		request.addParam("packageName", getPackageName());
		// A program id of one character, such as "7", is left out of the request.
		if (selectPgmMenuId != null && selectPgmMenuId.length() > 1) {
			request.addParam("pgmMenuId", selectPgmMenuId);
		}
		// toString never returns null, so the check comes down to length; a one-character link is
		// left out.
		if (recommendBoardLinkurlInputEdit.getText().toString() != null
				&& recommendBoardLinkurlInputEdit.getText().toString().length() > 1) {
			request.addParam("linkUrl", recommendBoardLinkurlInputEdit
					.getText().toString());
		}

		// The app version is sent with the post, read through DeviceUtil from the application.
		request.addParam("appVersionCode", DeviceUtil.getAppVersion(getApplication()));

		request.requestHttp(this);
	}

	/**
	 * Asks for page 0 of the chosen program. The reply is turned into a BoardPageModel in success
	 * and drawn by refreshLayout.
	 */
	public void requestSearchToonHeader(String pgmMenuId) {

		KidsTimeHttpRequest request = new KidsTimeHttpRequest(
				"/kidstime/get_recommend_board_search_pgm.php");

		request.setUrl(APIConstants
				.getRequestApiUrl("/kidstime/get_recommend_board_search_pgm.php"));

		request.addParam("mbrId", memberId);
		request.addParam("pgmMenuId", pgmMenuId);
		request.addParam("pageNumber", 0);

		request.requestHttp(this);
	}

	private void initActionbar() {

		actionbar = (ActionBarView) findViewById(R.id.actionbar);
		actionbar.setActionBar(actionbarListener, AB_TYPE.DOCREGIST);

		actionbar.setTitle(getString(R.string.action_board_recommend_regist));
		// The right button is the submit button; its clicks go to
		// actionbarListener.rightButtonClicked.
		actionbar.setRightBtnText("등록하기");
	}

	private void initLayout() {

		recommendBoardTitleInputEdit = (EditText) findViewById(R.id.recommendBoardTitleInputEdit);
		recommendBoardContentsInputEdit = (EditText) findViewById(R.id.recommendBoardContentsInputEdit);
		recommendBoardLinkurlInputEdit = (EditText) findViewById(R.id.recommendBoardLinkurlInputEdit);
		searchBarRecommendBoardRegist = (RelativeLayout) findViewById(R.id.searchBarRecommendBoardRegist);

		// The search widgets are looked up inside the search bar layout, not the whole window.
		pgmSearchEditText = (EditText) searchBarRecommendBoardRegist
				.findViewById(R.id.pgmSearchEditText);
		iconDeleteImageView = (ImageView) searchBarRecommendBoardRegist
				.findViewById(R.id.iconDeleteImageView);
		searchButton = (Button) searchBarRecommendBoardRegist
				.findViewById(R.id.searchButton);

		recommendBoardToonHeaderLayout = (LinearLayout) findViewById(R.id.recommendBoardToonHeaderLayout);
		// The program header stays hidden until a lookup returns a titled document.
		recommendBoardToonHeaderLayout.setVisibility(View.GONE);
		toonImageView = (NetworkImageView) findViewById(R.id.toonImageView);
		toonNoImageText = (TextView) findViewById(R.id.toonNoImageText);
		toonTitleText = (TextView) findViewById(R.id.toonTitleText);

		searchButton.setOnClickListener(searchClickListener);
		iconDeleteImageView.setOnClickListener(searchClickListener);

		// The keyboard's search action goes to the same click handler as the search button. It
		// returns true only for that action, so other editor actions keep their default handling.
		pgmSearchEditText
				.setOnEditorActionListener(new OnEditorActionListener() {

					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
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
	
	public void setAdsContainer(int rid) {
		_adlibManager.setAdsContainer(rid);
	}

	/**
	 * 새로고침이 요청되면 레이아웃을 셋팅한다.
	 * 
	 * @param <T>
	 */
	private <T> void refreshLayout() {

		// An empty list leaves the header and the chosen id unchanged but still unlocks the screen
		// below.
		if (boardPageModel.documentList.size() > 0) {

			DocumentClass docInfo = boardPageModel.documentList.get(0);
			// The header is shown only when the first document has a non-empty title.
			if (docInfo.aniTitle != null && docInfo.aniTitle.length() > 0) {
				recommendBoardToonHeaderLayout.setVisibility(View.VISIBLE);
				toonTitleText.setText(docInfo.aniTitle);
				
				// If setting the thumbnail throws, the title is shown in the no-image text
				// instead.
				try {
					if (docInfo.aniThumbnailUrl != null
							&& docInfo.aniThumbnailUrl.length() > 0) {
						toonImageView.setVisibility(View.VISIBLE);
						toonNoImageText.setVisibility(View.GONE);
						toonImageView.setImageUrl(docInfo.aniThumbnailUrl,
								KidsTimeVolley.getImageLoader());
					} else {
						toonImageView.setVisibility(View.GONE);
						toonNoImageText.setVisibility(View.VISIBLE);
					}
				} catch (Exception e) {
					toonNoImageText.setVisibility(View.VISIBLE);
					toonNoImageText.setText(docInfo.aniTitle);
				}

				selectPgmMenuId = docInfo.aniCategorySrl;
			}

			// The id is taken from the first document even when it has no title, so the next post
			// is tied to it whether or not the header shows.
			selectPgmMenuId = docInfo.aniCategorySrl;
			

		}

		// Unlocks the inputs that were locked when the lookup started in onActivityResult.
		setLoadingState(false);
		
	}

	/**
	 * 액션 바 이벤트 설정
	 * */
	public IKidsTimeActionBarListener actionbarListener = new IKidsTimeActionBarListener() {

		@Override
		public void rightClicked() {

		}

		@Override
		public void rightAnotherClicked() {

		}

		@Override
		public void leftClicked() {

			RecommendBoardRegistActivity.this.finish();
		}

		@Override
		public void rightButtonClicked() {

			// The title is checked before the contents, so an empty title shows only the title
			// message. Only when both are non-empty is the request sent.
			if (!(recommendBoardTitleInputEdit.getText().length() < 1)) {
				if (!(recommendBoardContentsInputEdit.getText().length() < 1)) {

					if (recommendBoardTitleInputEdit.getText().length() > 0 &&
							recommendBoardContentsInputEdit.getText().length() > 0) {
						// Locking first turns off the right button, so the same post is not sent
						// again while the request is in flight.
						setLoadingState(true);
						requestRegistDocument();
					}

				} else {
					CompUtil.showToast(getApplicationContext(),
							"내용을 작성해주세요.");
				}
			} else {
				CompUtil.showToast(getApplicationContext(), "제목을 작성해주세요.");
			}
		}
	};

	/**
	 * 검색 버튼과 editText의 내용 삭제를 위한 listener
	 */
	OnClickListener searchClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.iconDeleteImageView:
				// Clearing the text fires the watcher, which hides the delete icon again.
				pgmSearchEditText.setText("");

				break;
			case R.id.searchButton:
				String searchKeyword = pgmSearchEditText.getText().toString();
				// At least two characters are needed. For example, "a" shows the warning toast and
				// opens nothing.
				if (searchKeyword.length() > 1) {
					// startActivityForResult returns at once, so the lock is set and lifted within
					// this one click.
					setLoadingState(true);
					Intent searchResultIntent = new Intent(
							getApplicationContext(),
							RecommendSearchResultActivity.class);
					searchResultIntent.putExtra("pgm_search_keyword_value",
							searchKeyword);
					startActivityForResult(searchResultIntent,
							REQUEST_CODE_RECOMMEND_SEARCH_RESULT);
					setLoadingState(false);
				} else {
					CompUtil.showToast(getApplicationContext(),
							"두 글자 이상 입력하세요.");
				}
				break;
			default:
				break;
			}

		}

	};

	/**
	 * editText의 내용이 변함에 따라 생기는 이벤트를 처리한다.
	 */
	TextWatcher pgmSearchTextWatcher = new TextWatcher() {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

			// The delete icon is visible only while the field holds text.
			if (s.length() > 0) {
				iconDeleteImageView.setVisibility(View.VISIBLE);
			} else {
				iconDeleteImageView.setVisibility(View.GONE);
			}

		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	/**
	 * 리스트의 아이템 클릭 이벤트를 처리한다.
	 */
	OnItemClickListener listItemClickListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {

		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		default:
			break;
		}

	}

	@Override
	public void success(KidsTimeHttpResponseModel result) {
		// The message key is the endpoint path given to the request's constructor, so it picks the
		// branch.
		Log.d("DEBUG", result.messageKey + " : " + result.resultMap);
		if (result.messageKey.equals("/kidstime/regist_recommend_board.php")) {

			CompUtil.showToast(getApplicationContext(), "등록되었습니다.");
			// RESULT_OK tells the opening screen that a post was added before this one closes.
			recommendBoardContentsInputEdit.setText("");
			setLoadingState(false);
			setResult(Activity.RESULT_OK);

			finish();

		} else if (result.messageKey
				.equals("/kidstime/get_recommend_board_search_pgm.php")) {

			// The raw result map is converted into the page model that refreshLayout reads.
			boardPageModel = KidsTimeGson.convertJson2Model(
					BoardPageModel.class, result.resultMap);
			refreshLayout();
		}
	}

	@Override
	public void fail(KidsTimeHttpResponseModel result) {

		// Each known key shows its own failure toast and unlocks the screen; a reply with any
		// other key changes nothing.
		Log.d("DEBUG", result.messageKey + " : " + result.resultMap);
		if (result.messageKey.equals("/kidstime/regist_recommend_board.php")) {

			CompUtil.showToast(getApplicationContext(), "등록에 실패했습니다.");
			setLoadingState(false);

		} else if (result.messageKey
				.equals("/kidstime/get_recommend_board_search_pgm.php")) {

			CompUtil.showToast(getApplicationContext(), "애니정보를 가져오지 못했습니다.");
			setLoadingState(false);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A cancelled search, or any other request code, leaves the current program selection as
		// it was.
		if (requestCode == REQUEST_CODE_RECOMMEND_SEARCH_RESULT
				&& resultCode == RESULT_OK) {

			String pgmMenuId = data.getStringExtra("pgmMenuId");
			// Locks the screen until the header lookup reply is handled in success or fail.
			setLoadingState(true);
			requestSearchToonHeader(pgmMenuId);
		}

	}

}
