/*
 * Shows a pull-to-refresh list of programs, either a ranking or a newest list, chosen by the title
 * passed in the launching intent. onCreate reads the member id and banner option from shared
 * preferences, builds the action bar and views, and shows a loading animation. It then sends one
 * HTTP request, whose result comes back through success or fail. success parses the response into
 * a ProgramPageModel, and refreshLayout puts the matching list into the adapter and swaps the
 * loading panel for the content. Ads are set up after the request is sent: the banner option picks
 * between the Adlib container and a web banner, and the ad handler can fall back to the web banner
 * once.
 */
package com.caldavo.gater.anisearch;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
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

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.inmobi.sdk.InMobiSdk;
import com.caldavo.gater.anisearch.adapter.HomeProgramListAdapter;
import com.caldavo.gater.anisearch.cons.APIConstants;
import com.caldavo.gater.anisearch.cons.StrConstants;
import com.caldavo.gater.anisearch.http.KidsTimeGson;
import com.caldavo.gater.anisearch.http.KidsTimeHttpRequest;
import com.caldavo.gater.anisearch.http.KidsTimeHttpRequest.IKidstimeHttpListener;
import com.caldavo.gater.anisearch.http.KidsTimeHttpResponseModel;
import com.caldavo.gater.anisearch.model.ProgramPageModel;
import com.caldavo.gater.anisearch.util.CompUtil;
import com.caldavo.gater.anisearch.view.ActionBarView;
import com.caldavo.gater.anisearch.view.ActionBarView.AB_TYPE;
import com.caldavo.gater.anisearch.view.ActionBarView.IKidsTimeActionBarListener;
import com.caldavo.gater.anisearch.view.CompAdlibView;
import com.caldavo.gater.anisearch.view.CompWebBannerView;
import com.mocoplex.adlib.AdlibAdViewContainer;
import com.mocoplex.adlib.AdlibConfig;
import com.mocoplex.adlib.AdlibManager;

@SuppressLint({ "NewApi", "NewApi", "NewApi" })
public class MoreInfoActivity extends Activity implements IKidstimeHttpListener, OnClickListener {
	public enum TL_TYPE {
		NONE, VIDEO
	};

	ImageView loadingImage;
	private PullToRefreshListView moreInfoListView;
	private SharedPreferences prefs;
	private int memberId;
	private HomeProgramListAdapter programListAdapter;
	private AdlibAdViewContainer adlibContainer;
	private CompAdlibView compAdlibView;
	private CompWebBannerView webBannerView;

	private ProgramPageModel pgmPageModel;

	// Banner mode read from preferences: "4" shows the web banner from the start and hides the
	// Adlib container. "2" switches to the web banner when the Adlib banner reports failure. Any
	// other value keeps only the Adlib container.
	private String bannerOpt = "1";
	LinearLayout loadingLayout;
	private FrameLayout moreInfoLayout;
	LinearLayout emptyLayout;
	private AdlibManager _adlibManager;
	// Zero means the first page: refreshLayout then attaches the adapter to the list instead of
	// only notifying it of new data.
	private int pageNumber = 0;
	// Overwritten in refreshLayout with the hasNextPage value from each parsed response.
	private String hasNextPage = "N";
	private LinearLayout bannerLayout;
	private String moreInfoTitle;
	private int prevSelectedPosition = -1;
	private int savedSelectedPosition = -1;
	private int savedSeekTime = -1;
	// Counts how often the web banner was added to bannerLayout; the failure fallback only adds it
	// while this is 0, so the fallback adds it at most once.
	private int webBannerCount = 0;
	private ActionBarView actionbar;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.slide_left, R.anim.slide_left_out);
		// The no-title feature has to be requested before setContentView, which comes later in
		// this method.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		prefs = getSharedPreferences("kidstime_pref_name", MODE_PRIVATE);
		// Falls back to -1 when no member id is stored; the value is sent as mbrId with the list
		// request.
		memberId = prefs.getInt("kidstime_member_id", -1);
		// The caller must put this extra in the intent, because the equalsIgnoreCase check below
		// calls a method on it.
		moreInfoTitle = getIntent().getStringExtra("pgm_more_info_title_value");
		bannerOpt = prefs.getString("kidstime_banner_opt", "1");
		
		setContentView(R.layout.activity_more_info);

		initActionbar();
		// initLayout must run before setLoadingState and initAds, since both use the views it
		// looks up.
		initLayout();
		setLoadingState(true);
		// A title of "RANKING" in any letter case loads the ranking list; any other title loads
		// the newest list.
		if (moreInfoTitle.equalsIgnoreCase("RANKING")) {
			moreInfoRanking();
		} else {
			moreInfoNewest();
		}
		initAds();
	}
	
	@Override
	protected void onPause() {
		// Null checks let the lifecycle forwarding be skipped when initAds has not created the
		// manager.
		if (_adlibManager != null) {
			_adlibManager.onPause(this);
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		if(_adlibManager!=null){
			_adlibManager.onResume(this);
		}

		// If the activity no longer has its Application, it asks ActivityManager to restart the
		// package named in APIConstants.
		if (getApplicationContext() == null || getApplication() == null) {
			ActivityManager am = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE));
			am.restartPackage(APIConstants.APP_PACKAGE_NAME);
		}

		super.onResume();
	}

	@Override
	protected void onDestroy() {
		if(_adlibManager!=null){
			_adlibManager.onDestroy(this);
		}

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

	// true hides the content and starts the loading image's frame animation, so the image's
	// drawable must be an AnimationDrawable or the cast throws. false shows the content and hides
	// both loading views.
	private void setLoadingState(boolean loadingFlag) {
		if (loadingFlag) {
			moreInfoLayout.setVisibility(View.GONE);
			loadingLayout.setVisibility(View.VISIBLE);
			loadingImage.setVisibility(View.VISIBLE);
			AnimationDrawable frameAnimation = (AnimationDrawable) loadingImage
					.getDrawable();
			frameAnimation.start();
		} else {
			moreInfoLayout.setVisibility(View.VISIBLE);
			loadingLayout.setVisibility(View.GONE);
			loadingImage.setVisibility(View.GONE);
		}
	}
	// The path given to the constructor is the same string that success and fail compare
	// response.messageKey against to tell this request from the newest one.
	public void moreInfoRanking() {
		KidsTimeHttpRequest httpRequest = new KidsTimeHttpRequest(
				"/kidstime/get_home_rankpgm.php");
		httpRequest.setUrl(APIConstants
				.getRequestApiUrl("/kidstime/get_home_rankpgm.php"));
		// Asks for 50 programs in one request and sends the stored app version code, which
		// defaults to 0.
		httpRequest.addParam("reqNumber", 50);
		httpRequest.addParam("appVersionCode",
				prefs.getInt("kidstime_app_version_code", 0));
		httpRequest.addParam("appPackageName",
				getPackageName());
		httpRequest.addParam("mbrId", memberId);
		httpRequest.requestHttp(this);
	}

	// Sends the same parameters as moreInfoRanking; only the endpoint path differs.
	public void moreInfoNewest() {
		KidsTimeHttpRequest httpRequest = new KidsTimeHttpRequest(
				"/kidstime/get_home_newestpgm.php");
		httpRequest.setUrl(APIConstants
				.getRequestApiUrl("/kidstime/get_home_newestpgm.php"));
		httpRequest.addParam("reqNumber", 50);
		httpRequest.addParam("appVersionCode",
				prefs.getInt("kidstime_app_version_code", 0));
		httpRequest.addParam("appPackageName",
				getPackageName());
		httpRequest.addParam("mbrId", memberId);
		httpRequest.requestHttp(this);
	}

	private void initActionbar() {
		actionbar = (ActionBarView) findViewById(R.id.actionbar);
		// The BACK type wires the left button to actionbarListener.leftClicked, which finishes the
		// activity.
		actionbar.setActionBar(actionbarListener, AB_TYPE.BACK);
		actionbar.setTitle(moreInfoTitle);
	}

	private void initAds() {
		// The manager is created first because setAdsContainer and setAdsHandler below call
		// methods on it.
		_adlibManager = new AdlibManager("YOUR_ADLIB_API_KEY");
		_adlibManager.onCreate(this);

		// Each network name is bound to an adapter class path from StrConstants before the ads
		// container is set.
		AdlibConfig.getInstance().bindPlatform("SHALLWEAD",StrConstants.ADLIB_SHALLWEAD_PACKAGE_PATH);
		AdlibConfig.getInstance().bindPlatform("CAULY",StrConstants.ADLIB_CAULY_PACKAGE_PATH);
		AdlibConfig.getInstance().bindPlatform("ADMOB",StrConstants.ADLIB_ADMOB_PACKAGE_PATH);
		AdlibConfig.getInstance().bindPlatform("INMOBI",StrConstants.ADLIB_INMOBI_PACKAGE_PATH);
		AdlibConfig.getInstance().bindPlatform("ADMIXER",StrConstants.ADLIB_ADMIXER_PACKAGE_PATH);
		AdlibConfig.getInstance().bindPlatform("TNK",StrConstants.ADLIB_TNK_PACKAGE_PATH);
		AdlibConfig.getInstance().bindPlatform("FACEBOOK",StrConstants.ADLIB_FACEBOOK_PACKAGE_PATH);

        setAdsContainer(R.id.ads);
		InMobiSdk.init(this, "YOUR_INMOBI_ACCOUNT_ID");
		// The web banner is created in every mode, so the failure handler can still add it later
		// in mode "2".
		webBannerView = new CompWebBannerView(this);

		if (bannerOpt.equals("4")) {
			bannerLayout.addView(webBannerView);
			adlibContainer.setVisibility(LinearLayout.GONE);
			webBannerCount++;
		} else {
			adlibContainer.setVisibility(LinearLayout.VISIBLE);
		}

		// The no-argument Handler is tied to the looper of the thread running onCreate, the main
		// thread, so the view changes in the fallback are allowed.
		this._adlibManager.setAdsHandler(new Handler() {
			@Override
			public void handleMessage(Message msg) {
				try {
					switch (msg.what) {
					case 1: // ad received
						Log.d("ADLIBr", "[Banner] onReceiveAd "+ (String) msg.obj);

						break;
					case -1: // failed to receive ad
						Log.d("ADLIBr", "[Banner] onFailedToReceiveAd "+ (String) msg.obj);

						break;
					case -2: // banner failed, fall back to the web banner once
						Log.d("ADLIBr", "[Banner] BANNER FAILED "+ (String) msg.obj);
						// The fallback applies only in mode "2", and webBannerCount keeps it from
						// adding the web banner view a second time.
						if (bannerOpt.equals("2")) {
							if(webBannerCount == 0){
								bannerLayout.addView(webBannerView);
								adlibContainer
										.setVisibility(LinearLayout.GONE);
								webBannerCount++;
							}

						}
						break;

					default:
						break;
					}

				} catch (Exception e) {

				}
			}
		});
	}

	public void setAdsContainer(int ridContainer) {
		this._adlibManager.setAdsContainer(ridContainer);
	}
	private void initLayout() {
		moreInfoListView = (PullToRefreshListView) findViewById(R.id.moreInfoListView);

		compAdlibView = new CompAdlibView(this);
		// The ad header is added before any adapter is set, which ListView requires on older
		// platform versions.
		moreInfoListView.getRefreshableView().addHeaderView(compAdlibView);
		programListAdapter = new HomeProgramListAdapter(this);

		moreInfoListView.setOnItemClickListener(listItemClickListener);

		emptyLayout = (LinearLayout) findViewById(R.id.emptyLayout);
		loadingLayout = (LinearLayout) findViewById(R.id.loadingLayout);
		loadingImage = (ImageView) findViewById(R.id.loadingImage);
		moreInfoLayout = (FrameLayout) findViewById(R.id.moreInfoLayout);
		adlibContainer = (AdlibAdViewContainer) findViewById(R.id.ads);
		bannerLayout = (LinearLayout) findViewById(R.id.bannerLayout);
	}

	// Runs only from success, after pgmPageModel has been set. It takes the list that matches the
	// request key. On page 0 it attaches the adapter, and otherwise it notifies it. If the adapter
	// then has 0 items, emptyLayout is shown.
	private <T> void refreshLayout(String keyValue) {
		setLoadingState(false);
		hasNextPage = pgmPageModel.hasNextPage;

		if (keyValue == "/kidstime/get_home_rankpgm.php") {
			programListAdapter.setData(pgmPageModel.homeRankPgmInfoList);

			if (pageNumber == 0) {
				moreInfoListView.setAdapter(programListAdapter);
			} else {
				programListAdapter.notifyDataSetChanged();
			}
		} else {
			programListAdapter.setData(pgmPageModel.homeNewestPgmInfoList);

			if (pageNumber == 0) {
				moreInfoListView.setAdapter(programListAdapter);
			} else {
				programListAdapter.notifyDataSetChanged();
			}
		}

		if (programListAdapter.getCount() == 0) {
			emptyLayout.setVisibility(View.VISIBLE);
		} else {
			emptyLayout.setVisibility(View.GONE);
		}

		// Resets the pull-to-refresh header so a later pull can start again.
		moreInfoListView.onRefreshComplete();
	}

	@Override
	public void onClick(View v) {
		v.getId();
	}

	@Override
	public void success(KidsTimeHttpResponseModel response) {
		Log.d("DEBUG", response.messageKey + " : " + response.resultMap);

		if (response.messageKey
				.equals("/kidstime/get_home_rankpgm.php")) {
			pgmPageModel = KidsTimeGson
					.convertJson2Model(ProgramPageModel.class,
							response.resultMap);

			refreshLayout("/kidstime/get_home_rankpgm.php");
		} else if (response.messageKey
				.equals("/kidstime/get_home_newestpgm.php")) {
			pgmPageModel = KidsTimeGson
					.convertJson2Model(ProgramPageModel.class,
							response.resultMap);

			refreshLayout("/kidstime/get_home_newestpgm.php");

		}
	}

	@Override
	public void fail(KidsTimeHttpResponseModel response) {
		Log.d("DEBUG", response.messageKey + " : " + response.resultMap);
		if (response.messageKey
				.equals("/kidstime/get_home_rankpgm.php")
				|| response.messageKey
						.equals("/kidstime/get_home_newestpgm.php")) {
			CompUtil.showToast(getApplicationContext(),
					"네트워크에 문제가 있습니다.잠시 후 다시 시도해주세요.");

			setLoadingState(false);

		}
	}

	// Only the left (back) button acts, by finishing the activity; the right-side callbacks do
	// nothing.
	public IKidsTimeActionBarListener actionbarListener = new IKidsTimeActionBarListener() {

		@Override
		public void rightButtonClicked() {

		}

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

	};

	OnItemClickListener listItemClickListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		}
	};
}
