/*
 * Shows a paged recommendation board list with pull-to-refresh and a button that opens the post
 * registration screen. onCreate reads preferences, wires the action bar and views, shows the
 * loading state, asks for page 0, then sets up ads. Responses arrive in success or fail, matched
 * by endpoint path; a board-list success is parsed into boardPageModel and refreshLayout rebinds
 * the adapter. Pulling down resets pageNumber to 0, pulling up raises it while hasNextPage is not
 * "N", and fail lowers it again. Returning from the registration screen with RESULT_OK reloads
 * page 0.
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
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.inmobi.sdk.InMobiSdk;
import com.caldavo.gater.anisearch.adapter.RecommendBoardListAdapter;
import com.caldavo.gater.anisearch.cons.APIConstants;
import com.caldavo.gater.anisearch.cons.StrConstants;
import com.caldavo.gater.anisearch.http.KidsTimeGson;
import com.caldavo.gater.anisearch.http.KidsTimeHttpRequest;
import com.caldavo.gater.anisearch.http.KidsTimeHttpRequest.IKidstimeHttpListener;
import com.caldavo.gater.anisearch.http.KidsTimeHttpResponseModel;
import com.caldavo.gater.anisearch.model.BoardPageModel;
import com.caldavo.gater.anisearch.util.CompUtil;
import com.caldavo.gater.anisearch.view.ActionBarView;
import com.caldavo.gater.anisearch.view.ActionBarView.AB_TYPE;
import com.caldavo.gater.anisearch.view.ActionBarView.IKidsTimeActionBarListener;
import com.caldavo.gater.anisearch.view.CompAdlibView;
import com.caldavo.gater.anisearch.view.CompWebBannerView;
import com.mocoplex.adlib.AdlibAdViewContainer;
import com.mocoplex.adlib.AdlibConfig;
import com.mocoplex.adlib.AdlibManager;

@SuppressLint("NewApi")
public class RecommendBoardActivity extends Activity implements
		IKidstimeHttpListener, OnClickListener {

	public enum TL_TYPE {
		NONE, VIDEO
	}

	private ActionBarView actionbar;
	private PullToRefreshListView recommendListView;
	private RecommendBoardListAdapter recommendListAdapter;

	private AdlibManager _adlibManager;
	private int memberId;

	/**
	 * The last parsed board page; it stays null until the first board-list response succeeds.
	 */
	private BoardPageModel boardPageModel;

	LinearLayout loadingLayout;
	ImageView loadingImage;
	LinearLayout emptyLayout;

	private SharedPreferences prefs;
	private FrameLayout recommendLayout;
	private CompAdlibView compAdlibView;
	/**
	 * Zero-based page index read by requestRecommendBoard when it builds each request.
	 */
	private int pageNumber = 0;
	/**
	 * Starts as "N", so a pull-up before the first response only closes the indicator;
	 * refreshLayout replaces it with the value from each parsed page.
	 */
	private String hasNextPage = "N";

	private int prevSelectedPosition = -1;
	private int savedSelectedPosition = -1;
	private int savedSeekTime = -1;

	private AdlibAdViewContainer adlibContainer;
	private LinearLayout bannerLayout;
	private CompWebBannerView webBannerView;
	/**
	 * Same meaning as the preference value: "4" shows the web banner at once, "2" uses it as a
	 * fallback when every ad platform fails.
	 */
	private String bannerOpt = "1";
	/**
	 * Counts how many times the web banner has been added; the fallback runs only while this is 0,
	 * so the view is added at most once.
	 */
	private int webBannerCount = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.slide_left, R.anim.slide_left_out);

		// Window features must be requested before setContentView, or Android rejects them.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		prefs = getSharedPreferences("kidstime_pref_name",
				Context.MODE_PRIVATE);
		memberId = prefs.getInt("kidstime_member_id", -1);
		bannerOpt = prefs.getString("kidstime_banner_opt", "1");
		setContentView(R.layout.activity_recomment_board);
		this.initActionbar();
		this.initLayout();
		// initLayout must run first, since setLoadingState uses the list frame and loading views
		// it looks up. The list stays hidden until the first response.
		this.setLoadingState(true);
		this.requestRecommendBoard();
		// initAds uses adlibContainer and bannerLayout found by initLayout, so it must come after
		// it; here it also runs after the first request is sent.
		this.initAds();
	}

	@Override
	protected void onPause() {
		if (_adlibManager != null)
			_adlibManager.onPause(this);
		super.onPause();
	}

	@Override
	protected void onResume() {
		if (_adlibManager != null)
			_adlibManager.onResume(this);
		// If the application context or Application object is missing, asks ActivityManager to
		// restart the app's package.
		if (this.getApplicationContext() == null
				|| this.getApplication() == null) {
			ActivityManager am = (ActivityManager) this
					.getSystemService(Context.ACTIVITY_SERVICE);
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
	 * Loading hides the whole list frame, not just the list, and shows the animated image, whose
	 * drawable must be an AnimationDrawable for the cast to succeed.
	 */
	private void setLoadingState(boolean isLoading) {
		if (isLoading) {
			recommendLayout.setVisibility(View.GONE);
			loadingLayout.setVisibility(View.VISIBLE);
			loadingImage.setVisibility(View.VISIBLE);
			AnimationDrawable frameAnimation = (AnimationDrawable) loadingImage
					.getDrawable();
			frameAnimation.start();
		} else {
			recommendLayout.setVisibility(View.VISIBLE);
			loadingLayout.setVisibility(View.GONE);
			loadingImage.setVisibility(View.GONE);
		}
	}

	/**
	 * pageNumber is read when the request is built, so callers set it first; for example, a
	 * pull-up from page 2 sets it to 3 and then calls this. The endpoint path is also the
	 * messageKey that success and fail check.
	 */
	public void requestRecommendBoard() {
		KidsTimeHttpRequest request = new KidsTimeHttpRequest(
				"/kidstime/get_recommend_board_document_list.php");
		request.setUrl(APIConstants
				.getRequestApiUrl("/kidstime/get_recommend_board_document_list.php"));
		request.addParam("mbrId", memberId);
		request.addParam("pageNumber", pageNumber);
		request.addParam("appVersionCode",
				prefs.getInt("kidstime_app_version_code", 0));
		request.addParam("appPackageName", this.getPackageName());
		request.requestHttp(this);
	}

	/**
	 * Asks the ranking endpoint with reqNumber 50; its response is delivered to this activity's
	 * success or fail under that endpoint path.
	 */
	public void moreInfoRanking() {
		KidsTimeHttpRequest request = new KidsTimeHttpRequest("/kidstime/get_home_rankpgm.php");
		request.setUrl(APIConstants.getRequestApiUrl("/kidstime/get_home_rankpgm.php"));
		request.addParam("reqNumber", 50);
		request.addParam("appVersionCode", prefs.getInt("kidstime_app_version_code", 0));
		request.addParam("appPackageName", this.getPackageName());
		request.addParam("mbrId", memberId);
		request.requestHttp(this);
	}

	/**
	 * Same request shape as moreInfoRanking, sent to the newest-programs endpoint with reqNumber
	 * 50.
	 */
	public void moreInfoNewest() {
		KidsTimeHttpRequest request = new KidsTimeHttpRequest("/kidstime/get_home_newestpgm.php");
		request.setUrl(APIConstants.getRequestApiUrl("/kidstime/get_home_newestpgm.php"));
		request.addParam("reqNumber", 50);
		request.addParam("appVersionCode", prefs.getInt("kidstime_app_version_code", 0));
		request.addParam("appPackageName", this.getPackageName());
		request.addParam("mbrId", memberId);
		request.requestHttp(this);
	}

	OnItemClickListener listItemClickListener = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position,
				long id) {

		}
	};

	private void initActionbar() {
		actionbar = (ActionBarView) findViewById(R.id.actionbar);
		actionbar.setActionBar(actionbarListener, AB_TYPE.DOCDETAIL);
		actionbar.setTitle(getString(R.string.action_board_recommend));
		actionbar.setRightBtnText("글쓰기");
	}

	private void initAds() {
		// onCreate called at Activity
		// 1) Start creating objects
		_adlibManager = new AdlibManager("YOUR_ADLIB_APP_KEY");
		// The manager receives onCreate(this) before platforms are bound, the container is set and
		// the handler is attached.
		_adlibManager.onCreate(this);
		AdlibConfig.getInstance().bindPlatform("SHALLWEAD",
				StrConstants.ADLIB_SHALLWEAD_PACKAGE_PATH);
		AdlibConfig.getInstance().bindPlatform("CAULY",
				StrConstants.ADLIB_CAULY_PACKAGE_PATH);
		AdlibConfig.getInstance().bindPlatform("ADMOB",
				StrConstants.ADLIB_ADMOB_PACKAGE_PATH);
		AdlibConfig.getInstance().bindPlatform("INMOBI",
				StrConstants.ADLIB_INMOBI_PACKAGE_PATH);
		AdlibConfig.getInstance().bindPlatform("ADMIXER",
				StrConstants.ADLIB_ADMIXER_PACKAGE_PATH);
		AdlibConfig.getInstance().bindPlatform("TNK",
				StrConstants.ADLIB_TNK_PACKAGE_PATH);
		AdlibConfig.getInstance().bindPlatform("FACEBOOK",
				StrConstants.ADLIB_FACEBOOK_PACKAGE_PATH);

		setAdsContainer(R.id.ads);

		// Starts the InMobi SDK with this activity and an account id before any ads are requested.
		InMobiSdk.init(this, "YOUR_INMOBI_ACCOUNT_ID");

		webBannerView = new CompWebBannerView(this);
		if (bannerOpt.equals("4")) {
			bannerLayout.addView(webBannerView);
			adlibContainer.setVisibility(View.GONE);
			webBannerCount++;
		} else
			adlibContainer.setVisibility(View.VISIBLE);

		// Handler codes per the log text: 1 means an ad arrived, -1 means one platform failed, and
		// -2 means every platform failed, which is the only case that can add the web banner.
		_adlibManager.setAdsHandler(new Handler() {
			@Override
			public void handleMessage(Message msg) {
				try {
					switch (msg.what) {
					case 1:
						Log.d("ADLIBr", "[Banner] onReceiveAd " + (String) msg.obj);

						break;
					case -1:
						Log.d("ADLIBr", "[Banner] onFailedToReceiveAd " + (String) msg.obj);
						break;
					case -2:
						Log.d("ADLIBr", "[Banner] BANNER FAILED " + (String) msg.obj);

						// fall back to the web banner once when every ad platform failed
						if (bannerOpt.equals("2") && webBannerCount == 0) {
							bannerLayout.addView(webBannerView);
							adlibContainer.setVisibility(View.GONE);
							webBannerCount++;
						}
						break;
					}
				} catch (Exception e) {

				}
			}
		});
	}

	public void setAdsContainer(int rid) {
		_adlibManager.setAdsContainer(rid);
	}

	private void initLayout() {
		recommendListView = (PullToRefreshListView) findViewById(R.id.recommendBoardListView);
		recommendListView.setOnRefreshListener(pullListener);
		compAdlibView = new CompAdlibView(this);
		// The adapter is created here but is only attached to the list in refreshLayout, after
		// data has arrived.
		recommendListAdapter = new RecommendBoardListAdapter(this);
		recommendListView.setOnItemClickListener(listItemClickListener);

		emptyLayout = (LinearLayout) this.findViewById(R.id.emptyLayout);
		loadingLayout = (LinearLayout) this.findViewById(R.id.loadingLayout);
		loadingImage = (ImageView) findViewById(R.id.loadingImage);
		recommendLayout = (FrameLayout) this
				.findViewById(R.id.recommendBoardLayout);
		adlibContainer = (AdlibAdViewContainer) this.findViewById(R.id.ads);
		bannerLayout = (LinearLayout) findViewById(R.id.bannerLayout);
	}

	/**
	 * Runs after every success. It copies hasNextPage, gives the adapter the page's documentList,
	 * sets the adapter on the list again, shows the empty view when the count is 0, and ends any
	 * pull indicator.
	 */
	private <T> void refreshLayout() {
		this.setLoadingState(false);
		hasNextPage = boardPageModel.hasNextPage;
		recommendListAdapter.setData(boardPageModel.documentList);
		recommendListView.setAdapter(recommendListAdapter);
		if (recommendListAdapter.getCount() == 0)
			emptyLayout.setVisibility(View.VISIBLE);
		else
			emptyLayout.setVisibility(View.GONE);
		recommendListView.onRefreshComplete();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.loadingLayout:
			break;
		}
	}

	public IKidsTimeActionBarListener actionbarListener = new IKidsTimeActionBarListener() {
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
			Intent recommendBoardRegistIntent = new Intent(
					getApplicationContext(), RecommendBoardRegistActivity.class);
			// 5000 is the request code that onActivityResult checks before reloading.
			startActivityForResult(recommendBoardRegistIntent, 5000);
		}
	};

	OnRefreshListener2<ListView> pullListener = new OnRefreshListener2<ListView>() {
		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			// Pull-down always starts again from the first page, whatever page was shown before.
			pageNumber = 0;
			requestRecommendBoard();
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			// When no next page exists, no request is sent and pageNumber stays the same; the
			// indicator is closed after 500 ms.
			if (hasNextPage.equals("N")) {
				recommendListView.postDelayed(new Runnable() {
					@Override
					public void run() {
						recommendListView.onRefreshComplete();
					}
				}, 500);
			} else {
				// The page is raised before the request; if the request fails, fail lowers it
				// again.
				pageNumber++;
				requestRecommendBoard();
			}
		}
	};

	@Override
	public void success(KidsTimeHttpResponseModel result) {
		Log.d("DEBUG", result.messageKey + " : " + result.resultMap);
		if (result.messageKey
				.equals("/kidstime/get_recommend_board_document_list.php")) {
			// Parses resultMap into the page model that refreshLayout reads next.
			boardPageModel = KidsTimeGson.convertJson2Model(
					BoardPageModel.class, result.resultMap);
		}

		this.refreshLayout();
		// 로딩 종료
	}

	@Override
	public void fail(KidsTimeHttpResponseModel result) {
		Log.d("DEBUG", result.messageKey + " : " + result.resultMap);
		// The loading view and the pull indicator are only cleared for board-list failures, and a
		// page raised by pull-up is lowered again so the next pull-up asks for it. Other keys are
		// logged and nothing else.
		if (result.messageKey
				.equals("/kidstime/get_recommend_board_document_list.php")) {
			CompUtil.showToast(getApplicationContext(),
					"네트워크에 문제가 있습니다." + "잠시 후 다시 시도해주세요.");
			this.setLoadingState(false);
			recommendListView.onRefreshComplete();
			// The guard keeps the page from going below 0; for example, a failed request for page
			// 3 leaves it at 2, while a failed page 0 stays at 0.
			if (pageNumber > 0) {
				pageNumber--;
			}
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 5000 matches the request code in rightButtonClicked. The reload starts again from
		// page 0, where the new post is.
		if (requestCode == 5000 && resultCode == Activity.RESULT_OK) {
			pageNumber = 0;
			this.setLoadingState(true);
			this.requestRecommendBoard();
		}
	}
}
