/*
 * Shows a paged list of programs matching a search keyword, fetched from a remote search endpoint,
 * with an ad banner and a header ad around it. onCreate reads the member id and banner option from
 * preferences and the keyword from the launching intent, builds the views, shows the loading state
 * and sends the first page request. Replies arrive through success or fail: success either
 * replaces or appends a page and then calls refreshLayout, and fail rolls back the page counter.
 * pageNumber, hasNextPage and pgmPageModel are shared across these steps. Pull-down and a new
 * search reset pageNumber to 0, pull-up raises it, and success reads its current value to decide
 * between replacing and appending.
 */
package com.caldavo.gater.anisearch;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.inmobi.sdk.InMobiSdk;
import com.caldavo.gater.anisearch.adapter.FavoriteProgramListAdapter;
import com.caldavo.gater.anisearch.cons.APIConstants;
import com.caldavo.gater.anisearch.cons.StrConstants;
import com.caldavo.gater.anisearch.http.KidsTimeGson;
import com.caldavo.gater.anisearch.http.KidsTimeHttpRequest;
import com.caldavo.gater.anisearch.http.KidsTimeHttpResponseModel;
import com.caldavo.gater.anisearch.model.ProgramPageModel;
import com.caldavo.gater.anisearch.util.CompUtil;
import com.caldavo.gater.anisearch.view.ActionBarView;
import com.caldavo.gater.anisearch.view.CompAdlibView;
import com.caldavo.gater.anisearch.view.CompWebBannerView;
import com.mocoplex.adlib.AdlibAdViewContainer;
import com.mocoplex.adlib.AdlibConfig;
import com.mocoplex.adlib.AdlibManager;

@SuppressLint("NewApi")
public class SearchResultActivity extends Activity implements KidsTimeHttpRequest.IKidstimeHttpListener, View.OnClickListener {

	private SharedPreferences prefs;
	private ActionBarView actionbar;
	private PullToRefreshListView searchResultListView;

	private LinearLayout bannerLayout;

	/**
	 * -1 when the preference is absent; it is sent unchanged as mbrId.
	 */
	private int memberId;
	/**
	 * Comes from the intent extra and is replaced only by an accepted search. initActionbar calls
	 * length() on it, so the launching intent must supply the extra.
	 */
	private String searchKeyword;
	private FavoriteProgramListAdapter programListAdapter;
	/**
	 * Holds every page loaded so far. Page 0 replaces it, and each later page is appended to its
	 * pgmInfoList.
	 */
	private ProgramPageModel pgmPageModel;

	private Button searchButton;
	private EditText pgmSearchEditText;
	private ImageView iconDeleteImageView;
	private RelativeLayout searchBar;
	/**
	 * "4" shows only the web banner, and "2" falls back to it once when the ad container reports a
	 * banner failure. Any other value shows the ad container with no fallback.
	 */
	private String bannerOpt = "1";
	private AdlibAdViewContainer adlibContainer;
	private AdlibManager _adlibManager;
	/**
	 * Zero-based page index sent with each request. success and refreshLayout treat 0 as a fresh
	 * list.
	 */
	private int pageNumber = 0;
	/**
	 * Copied from the model on each refresh. Only the exact string "N" stops pull-up, and any
	 * other value lets it request the next page.
	 */
	private String hasNextPage = "N";
	private FrameLayout searchResultLayout;
	LinearLayout emptyLayout;
	/**
	 * List position that refreshLayout scrolls to after a later page is appended.
	 */
	private int prevSelectedPosition = -1;
	private int savedSelectedPosition = -1;
	private int savedSeekTime = -1;
	LinearLayout loadingLayout;
	ImageView loadingImage;

	/**
	 * Ensures webBannerView is added at most once, since an Android view that already has a parent
	 * cannot be added again.
	 */
	private int webBannerCount = 0;
	private CompWebBannerView webBannerView;
	private CompAdlibView compAdlibView;







	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.slide_left, R.anim.slide_left_out);

		// Must come before setContentView, or Android throws when the window feature is requested.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		prefs 	  = getSharedPreferences("kidstime_pref_name", Activity.MODE_PRIVATE);
		memberId  = prefs.getInt("kidstime_member_id", -1);
		searchKeyword = getIntent().getStringExtra("pgm_search_keyword_value");
		bannerOpt = prefs.getString("kidstime_banner_opt", "1");

		setContentView(R.layout.activity_search_result);
		
		// initActionbar and initLayout must run before setLoadingState, which touches their views.
		// initAds runs after them because it uses adlibContainer and bannerLayout.
		initActionbar();
		initLayout();

		setLoadingState(true);
		requestSearchProgram();

		initAds();
	}



	@Override
	protected void onPause() {
		// _adlibManager is assigned only in initAds at the end of onCreate, so these lifecycle
		// callbacks check it before forwarding.
		if (_adlibManager != null)
			_adlibManager.onPause(this);
		super.onPause();
	}





	@Override
	protected void onResume() {
		if (_adlibManager != null)
			_adlibManager.onResume(this);

		// If either context is unavailable, ActivityManager is asked to restart the app package
		// before resuming.
		if (getApplicationContext() == null || getApplication() == null) {
			ActivityManager am = (ActivityManager)getSystemService(ACTIVITY_SERVICE);
			am.restartPackage(APIConstants.APP_PACKAGE_NAME);
		}

		super.onResume();
	}





	@Override
	protected void onDestroy() {
		if (_adlibManager != null)
			_adlibManager.onDestroy(this);
		super.onDestroy();
	}





	@Override
	protected void onRestart() {
		super.onRestart();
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
	 * Switches between the animated loading view and the results, and keeps the search inputs
	 * disabled while a request is pending. The cast requires loadingImage's drawable to be an
	 * AnimationDrawable.
	 */
	private void setLoadingState (boolean isLoading) {

		if (isLoading) {
			searchResultLayout.setVisibility(View.GONE);
			loadingLayout.setVisibility(View.VISIBLE);
			loadingImage.setVisibility(View.VISIBLE);
			AnimationDrawable frameAnimation = (AnimationDrawable) loadingImage.getDrawable();
			frameAnimation.start();

		} else {
			searchResultLayout.setVisibility(View.VISIBLE);
			loadingLayout.setVisibility(View.GONE);
			loadingImage.setVisibility(View.GONE);
		}
		pgmSearchEditText.setEnabled(!isLoading);
		searchButton.setEnabled(!isLoading);
		iconDeleteImageView.setEnabled(isLoading ? false : true);

	}

	/**
	 * The same path is used as the request key, so success and fail can recognise the reply by its
	 * messageKey. The app version code defaults to 0 when unset.
	 */
	public void requestSearchProgram() {
		KidsTimeHttpRequest request = new KidsTimeHttpRequest("/kidstime/get_search_pgm_list_v2.php");
		request.setUrl(APIConstants.getRequestApiUrl("/kidstime/get_search_pgm_list_v2.php"));
		request.addParam("mbrId", memberId);
		request.addParam("pgm_search_keyword_value", searchKeyword);
		request.addParam("pageNumber", pageNumber);
		request.addParam("appVersionCode", prefs.getInt("kidstime_app_version_code", 0));
		request.addParam("appPackageName", getPackageName());
		request.requestHttp(this);
	}






	private void initActionbar() {

		actionbar = (ActionBarView) findViewById(R.id.actionbar);
		actionbar.setActionBar(actionbarListener, ActionBarView.AB_TYPE.SEARCH);
		actionbar.setTitle(searchKeyword);

		searchBar	= (RelativeLayout) findViewById(R.id.searchBar);
		pgmSearchEditText = (EditText) searchBar.findViewById(R.id.pgmSearchEditText);
		iconDeleteImageView = (ImageView) searchBar.findViewById(R.id.iconDeleteImageView);
		searchButton = (Button) searchBar.findViewById(R.id.searchButton);
		pgmSearchEditText.setText(searchKeyword);

		// Only sets the delete icon's initial visibility. After this, the text watcher keeps it in
		// step with the text.
		if (searchKeyword.length() > 0) {
			iconDeleteImageView.setVisibility(View.VISIBLE);
		}
		searchButton.setOnClickListener(searchClickListener);
		iconDeleteImageView.setOnClickListener(searchClickListener);
		// The keyboard search action goes through the same click path as the button, so the
		// two-character check applies to it too. The listener returns true only for that action.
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
	}

	/**
	 * Only the left button acts, by closing the screen; the other callbacks do nothing.
	 */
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

		@Override
		public void rightButtonClicked() {

		}
	};



	/**
	 * 광고 request
	 */
	private void initAds(){

		// The manager must exist before its onCreate, the platform bindings and setAdsContainer,
		// all of which go through it.
		_adlibManager = new AdlibManager("YOUR_ADLIB_API_KEY");
		_adlibManager.onCreate(this);

		// Each call maps a network name to the adapter class path held in StrConstants.
		AdlibConfig.getInstance().bindPlatform("SHALLWEAD", StrConstants.ADLIB_SHALLWEAD_PACKAGE_PATH);
		AdlibConfig.getInstance().bindPlatform("CAULY", StrConstants.ADLIB_CAULY_PACKAGE_PATH);
		AdlibConfig.getInstance().bindPlatform("ADMOB", StrConstants.ADLIB_ADMOB_PACKAGE_PATH);
		AdlibConfig.getInstance().bindPlatform("INMOBI", StrConstants.ADLIB_INMOBI_PACKAGE_PATH);
		AdlibConfig.getInstance().bindPlatform("ADMIXER", StrConstants.ADLIB_ADMIXER_PACKAGE_PATH);
		AdlibConfig.getInstance().bindPlatform("TNK", StrConstants.ADLIB_TNK_PACKAGE_PATH);
		AdlibConfig.getInstance().bindPlatform("FACEBOOK", StrConstants.ADLIB_FACEBOOK_PACKAGE_PATH);

		setAdsContainer(R.id.ads);

		InMobiSdk.init(SearchResultActivity.this, "YOUR_INMOBI_ACCOUNT_ID");


		// Built once here and reused by both the "4" and the "2" fallback paths, guarded by
		// webBannerCount.
		webBannerView = new CompWebBannerView(SearchResultActivity.this);
		// "4": always show the web banner instead of adlib
		if (bannerOpt.equals("4")) {
			bannerLayout.addView(webBannerView);
			adlibContainer.setVisibility(View.GONE);
			webBannerCount++;
		}
		else {
			adlibContainer.setVisibility(View.VISIBLE);
		}



		// What = 1 means an ad was received, -1 a failed receive, and -2 a banner failure; only -2
		// changes the layout. The catch absorbs failures such as msg.obj not being a String.
		_adlibManager.setAdsHandler(new Handler(){
			@Override
			public void handleMessage(Message msg)
			{
				try
				{
					switch(msg.what) {
					case 1: 		{ Log.d("ADLIBr",String.format("[Banner] onReceiveAd %s",(String)msg.obj)); break;}
					case -1: 		{ Log.d("ADLIBr",String.format("[Banner] onFailedToReceiveAd %s",(String)msg.obj)); break;}
					case -2: 		{ Log.d("ADLIBr",String.format("[Banner] BANNER FAILED %s",(String)msg.obj));

					// "2": fall back to the web banner once when adlib fails
					if (bannerOpt.equals("2") && webBannerCount == 0) {
						bannerLayout.addView(webBannerView);
						adlibContainer.setVisibility(View.GONE);
						webBannerCount++;
					}
					break;
					}
					}
				}
				catch(Exception ex)
				{

				}
			}
		});

	}


	/**
	 * Requires initAds to have created _adlibManager first.
	 */
	public void setAdsContainer(int rid) {
		_adlibManager.setAdsContainer(rid);
	}

	private void initLayout() {
		searchResultListView = (PullToRefreshListView) findViewById(R.id.searchResultListView);
		searchResultListView.setOnRefreshListener(pullListener);

		compAdlibView = new CompAdlibView(SearchResultActivity.this);
		// Added before any adapter is set, which older Android list views require. The header also
		// occupies list positions, which is why pull-up adds getHeaderViewsCount.
		searchResultListView.getRefreshableView().addHeaderView(compAdlibView);

		// Created here, but attached to the list only by refreshLayout when page 0 arrives.
		programListAdapter = new FavoriteProgramListAdapter(this);
		searchResultListView.setOnItemClickListener(listItemClickListener);
		emptyLayout = (LinearLayout) findViewById(R.id.emptyLayout);
		loadingLayout = (LinearLayout) findViewById(R.id.loadingLayout);
		loadingImage = (ImageView) findViewById(R.id.loadingImage);
		searchResultLayout = (FrameLayout) findViewById(R.id.searchResultLayout);
		adlibContainer = (AdlibAdViewContainer) findViewById(R.id.ads);
		bannerLayout = (LinearLayout) findViewById(R.id.bannerLayout);
	}

	/**
	 * Needs pgmPageModel to be set, because it is called after every success, including replies
	 * whose key did not match.
	 */
	private <T> void refreshLayout() {

		setLoadingState(false);

		hasNextPage = pgmPageModel.hasNextPage;
		// The adapter always receives the whole accumulated list, not just the newest page.
		programListAdapter.setData(pgmPageModel.pgmInfoList);

		// Page 0 attaches the adapter again, which shows the list from its start. Later pages only
		// notify the adapter and scroll to the first new row.
		if (pageNumber == 0) {
			searchResultListView.setAdapter(programListAdapter);
		}
		else {
			programListAdapter.notifyDataSetChanged();
			searchResultListView.getRefreshableView().smoothScrollToPosition(prevSelectedPosition);
		}

		if (programListAdapter.getCount() == 0) {
			emptyLayout.setVisibility(View.VISIBLE);
		}
		else {
			emptyLayout.setVisibility(View.GONE);
		}

		// Clears the pull indicator for both pull-down and pull-up refreshes.
		searchResultListView.onRefreshComplete();
	}

	public enum TL_TYPE {NONE, VIDEO};

	AdapterView.OnItemClickListener listItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> v, View view, int position, long id) {
		}		
	};
	
	PullToRefreshBase.OnRefreshListener2<ListView> pullListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {

		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			// Pull-down skips the loading state, so the old list stays visible until the reply
			// replaces it.
			pageNumber = 0;
			requestSearchProgram();
		}

		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			// With no next page, no request is sent, so the indicator is released here after 500
			// ms instead.
			if (hasNextPage.equals("N")) {
				searchResultListView.postDelayed(new Runnable() {
					public void run() {
						searchResultListView.onRefreshComplete();
					}
				}, 500);
			}
			else {
				// Store the count before pageNumber is bumped, plus the header rows: with 20 rows
				// below one header this is 21, the first row of page 1, and refreshLayout scrolls
				// there once page 1 is appended.
				prevSelectedPosition = programListAdapter.getCount() + searchResultListView.getRefreshableView().getHeaderViewsCount();
				pageNumber++;
				requestSearchProgram();
			}
		}
	};





	View.OnClickListener searchClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch(v.getId()) {
			// Clearing the text fires the text watcher, which hides the delete icon.
			case R.id.iconDeleteImageView: pgmSearchEditText.setText("");
			break;

			case R.id.searchButton:

				// At least two characters are required; shorter input only shows a toast and sends
				// no request, and a later pull-to-refresh keeps the last accepted keyword.
				if(pgmSearchEditText.getText().toString().length() > 1) {
					searchKeyword = pgmSearchEditText.getText().toString();
					setLoadingState(true);
					// Resetting to page 0 makes success replace the model rather than append to
					// it.
					pageNumber = 0;
					requestSearchProgram();
				}
				else {
					CompUtil.showToast(getApplicationContext(), "\ub450 \uae00\uc790 \uc774\uc0c1 \uc785\ub825\ud558\uc138\uc694.");
				}
				break;
			default:
				break;
			}
		}
	};


	TextWatcher pgmSearchTextWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// The delete icon is visible exactly when the field holds text.
			if (s.length() > 0) {
				iconDeleteImageView.setVisibility(View.VISIBLE);
			}
			else {
				iconDeleteImageView.setVisibility(View.GONE);
			}
		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};

	@Override
	public void onClick(View v) {
		switch(v.getId()) {

		}
	}

	@Override
	public void success(KidsTimeHttpResponseModel result) {
		Log.d("DEBUG", result.messageKey + " : " + result.resultMap);

		// Replies with other keys skip the merge but still reach refreshLayout.
		if(result.messageKey.equals("/kidstime/get_search_pgm_list_v2.php")) {
			if (pageNumber == 0) {
				pgmPageModel = KidsTimeGson.convertJson2Model(ProgramPageModel.class, result.resultMap);
			}
			else {
				// For example, 20 stored rows plus a reply of 15 give 35 rows, and hasNextPage
				// takes the newer page's value.
				ProgramPageModel addPgmPageModel = KidsTimeGson.convertJson2Model(ProgramPageModel.class, result.resultMap);
				for (int i = 0; i < addPgmPageModel.pgmInfoList.size(); i++) {
					pgmPageModel.pgmInfoList.add(addPgmPageModel.pgmInfoList.get(i));
				}
				pgmPageModel.hasNextPage = addPgmPageModel.hasNextPage;
			}
		}
		refreshLayout();
	}

	@Override
	public void fail(KidsTimeHttpResponseModel result) {
		Log.d("DEBUG", result.messageKey + " : " + result.resultMap);

		// The loading state and the pull indicator are cleared and a page raised by pull-up is
		// lowered again, so the next pull-up asks for the failed page; the list keeps what it
		// already showed.
		if(result.messageKey.equals("/kidstime/get_search_pgm_list_v2.php")) {
			CompUtil.showToast(getApplicationContext(), "\ub124\ud2b8\uc6cc\ud06c\uc5d0 \ubb38\uc81c\uac00 \uc788\uc2b5\ub2c8\ub2e4.\uc7a0\uc2dc \ud6c4 \ub2e4\uc2dc \uc2dc\ub3c4\ud574\uc8fc\uc138\uc694.");
			setLoadingState(false);
			searchResultListView.onRefreshComplete();
			if (pageNumber > 0) {
				pageNumber--;
			}
		}
	}

}
