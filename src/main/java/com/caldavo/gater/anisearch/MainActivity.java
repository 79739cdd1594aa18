/*
 * Runs the app's main screen: a tabbed pager with a left drawer menu, a sliding search bar with
 * program-name autocomplete, and banner and interstitial ads. onCreate reads the member id, ad
 * options and interstitial gap from shared preferences, builds the layout, then the action bar and
 * search views, then the ads, and finally requests every program name. The HTTP callback success()
 * parses that reply into pgmPageModel, and refreshLayout() hands the names to the autocomplete
 * adapter. App mode "N" switches to the deactive pager, hides the action bar buttons and leaves
 * the drawer list empty. onRestart compares the stored visit time with now and, once the gap is
 * large enough, shows an interstitial chosen by interstitialOpt; the admixer listener callbacks
 * clear the shared field so a later restart can start another one.
 */
package com.caldavo.gater.anisearch;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.admixer.AdInfo;
import com.admixer.InterstitialAd;
import com.admixer.InterstitialAdListener;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.inmobi.sdk.InMobiSdk;
import com.caldavo.gater.anisearch.adapter.DeactivePagerAdapter;
import com.caldavo.gater.anisearch.adapter.LeftMenuListAdapter;
import com.caldavo.gater.anisearch.adapter.MainPagerAdapter;
import com.caldavo.gater.anisearch.cons.APIConstants;
import com.caldavo.gater.anisearch.cons.StrConstants;
import com.caldavo.gater.anisearch.fragment.FavoriteFragment;
import com.caldavo.gater.anisearch.http.KidsTimeGson;
import com.caldavo.gater.anisearch.http.KidsTimeHttpRequest;
import com.caldavo.gater.anisearch.http.KidsTimeHttpResponseModel;
import com.caldavo.gater.anisearch.model.ProgramPageModel;
import com.caldavo.gater.anisearch.util.BackPressCloseHandler;
import com.caldavo.gater.anisearch.util.CompUtil;
import com.caldavo.gater.anisearch.util.DeviceUtil;
import com.caldavo.gater.anisearch.view.ActionBarView;
import com.caldavo.gater.anisearch.view.CompWebBannerView;
import com.mocoplex.adlib.AdlibAdViewContainer;
import com.mocoplex.adlib.AdlibConfig;
import com.mocoplex.adlib.AdlibManager;
import com.tnkfactory.ad.TnkSession;
import com.viewpagerindicator.TabPageIndicator;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Listens for the app's own HTTP replies and for two interstitial listener interfaces: admixer's,
 * implemented by onInterstitialAd* and onLeft/RightClicked, and Facebook's, implemented by
 * onAdLoaded, onError and the other Ad callbacks.
 */
public class MainActivity extends FragmentActivity implements KidsTimeHttpRequest.IKidstimeHttpListener, InterstitialAdListener, com.facebook.ads.InterstitialAdListener {

	/** The context. */
	public static Context mContext;

	private TabPageIndicator mainIndicator;
	private MainPagerAdapter mainPagerAdapter;
	private DeactivePagerAdapter deactivePagerAdapter;
	private ViewPager mainPager;
	private ActionBarView actionBar;
	private RelativeLayout searchBar;
	private InputMethodManager imm;

	private AutoCompleteTextView pgmSearchEditText;
	private ImageView iconDeleteImageView;
	private Button searchButton;

	private BackPressCloseHandler backPressCloseHandler;
	private DrawerLayout mDrawerLayout;
	private LinearLayout left_drawer;
	private ListView leftMenuListView;
	private LeftMenuListAdapter leftMenuListAdapter;
	private LinearLayout leftMenuVersionLayout;
	private TextView leftMenuVersionTextView;
	
	private LinearLayout leftMenuTopLayout;
	private TextView leftMenuTopTextView;

	private ArrayAdapter<String> autoCompleteAdapter;

	private SharedPreferences prefs;
	/**
	 * Read from preferences with -1 when no id is stored, and sent as mbrId on both requests.
	 */
	private int memberId;

	/**
	 * Static and overwritten from preferences in onCreate; onRestart maps "3" to admixer, "2" to
	 * AdLib, "4" to no ad, and any other value to TNK.
	 */
	private static String interstitialOpt = "1"; // 전면광고선택
	/**
	 * Minimum gap, compared in onRestart, before an interstitial is shown again; defaults to 30.
	 */
	private int interstitialTime;

	private com.facebook.ads.InterstitialAd facebookAd;

	// AdLib Banner 객체 선언
	private AdlibManager _adlibManager;
	/**
	 * "4" shows the app's own web banner from the start, while "2" shows it only after every AdLib
	 * banner has failed; other values keep the AdLib container alone.
	 */
	private String bannerOpt = "1"; // 배너광고선택
	private LinearLayout bannerLayout;
	private CompWebBannerView webBannerView;
	private AdlibAdViewContainer adlibContainer; // 애드립배너 객체
	/**
	 * Non-null while an admixer interstitial is being set up; onRestart only builds a new one
	 * while this is null.
	 */
	private InterstitialAd admixer_interAD; // admixer 전면광고 객체

	/** The program page model. */
	ProgramPageModel pgmPageModel;

	// 페이지 넘버 seq 0부터
	private int pageNumber = 0;
	// 페이지 다음여부 Y, N 값으로 표시
	private String hasNextPage = "Y";
	// 웹배너 load 횟수 카운터
	private int webBannerCount = 0;

	// 페이스북 광고 로딩중일시 true
	private boolean isFacebookLoading = false;

	/**
	 * Left button toggles the drawer; the other right button opens the search bar, while the two
	 * remaining right handlers do nothing.
	 */
	public ActionBarView.IKidsTimeActionBarListener actionBarListener = new ActionBarView.IKidsTimeActionBarListener() {
		@Override
		public void rightClicked() {
		}

		@Override
		public void leftClicked() {
			if (mDrawerLayout.isDrawerOpen(Gravity.LEFT)) {
				mDrawerLayout.closeDrawer(Gravity.LEFT);
			} else {
				mDrawerLayout.openDrawer(Gravity.LEFT);
			}
		}

		@Override
		public void rightButtonClicked() {
		}

		@Override
		public void rightAnotherClicked() {
			// The search bar slides in, the action bar buttons are disabled until onBackPressed
			// enables them again, and focus is taken before showSoftInput because the keyboard
			// attaches to the focused view.
			searchBar.setVisibility(View.VISIBLE);
			Animation anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_left);
			searchBar.startAnimation(anim);
			actionBar.setBtnState(false);
			pgmSearchEditText.requestFocusFromTouch();
			imm.showSoftInput(pgmSearchEditText, 0);
		}

	};

	/**
	 * Shared by the delete icon, the search button and the keyboard's search action, so all three
	 * paths apply the same length rule.
	 */
	View.OnClickListener searchClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.iconDeleteImageView:
					pgmSearchEditText.setText("");
					break;
				case R.id.searchButton:
					String searchKeyword = pgmSearchEditText.getText().toString();
					// Needs at least two characters with no trimming: "a" only shows a toast,
					// while "ab" (or two spaces) opens SearchResultActivity with the keyword as an
					// extra.
					if (searchKeyword.length() > 1) {
						Intent intent = new Intent(getApplicationContext(), SearchResultActivity.class);
						intent.putExtra("pgm_search_keyword_value", searchKeyword);
						startActivity(intent);
					} else {
						CompUtil.showToast(getApplicationContext(), "두 글자 이상 입력하세요.");
					}
					break;
			}
		}
	};

	TextWatcher pgmSearchTextWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// The delete icon is visible only while the field holds text; clearing it through the
			// icon fires this again and hides it.
			if (s.length() > 0) {
				iconDeleteImageView.setVisibility(View.VISIBLE);
			} else {
				iconDeleteImageView.setVisibility(View.GONE);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable e) {
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		prefs = getSharedPreferences("kidstime_pref_name", Context.MODE_PRIVATE);
		// Member id, interstitial gap, interstitial option and banner option are read before any
		// layout work, because initLayout and initAds depend on them.
		memberId = prefs.getInt("kidstime_member_id", -1);
		interstitialTime = prefs.getInt("kidstime_interstitial_time", 30);
		interstitialOpt = prefs.getString("kidstime_interstitial_opt", "1");
		bannerOpt = prefs.getString("kidstime_banner_opt", "1");

		setContentView(R.layout.activity_main);

		// Set after setContentView, so it refers to an activity whose view tree already exists.
		mContext = this;

		// Order matters: initLayout finds adlibContainer and bannerLayout, which initAds then
		// uses, and initActionbar creates pgmSearchEditText, which refreshLayout needs once the
		// name request answers.
		initLayout();

		initActionbar();
		initAds(); // 광고 초기화
		requestAllPgmNm(); // 검색창 자동완성용 프로그램명
	}

	private void initActionbar() {
		actionBar = (ActionBarView) findViewById(R.id.actionbar);
		// A missing mode defaults to "N", and the comparison ignores case, so "n" also hides the
		// buttons.
		String mode = prefs.getString("kidstime_app_mode", "N");

		actionBar.setActionBar(actionBarListener, ActionBarView.AB_TYPE.NONE);
		if (mode.equalsIgnoreCase("N")) {
			actionBar.setBtnVisiable(false);
		}
		actionBar.setTitle(getString(R.string.app_name_eng));

		searchBar = (RelativeLayout) findViewById(R.id.searchBar);
		pgmSearchEditText = (AutoCompleteTextView) searchBar.findViewById(R.id.pgmSearchEditText);
		iconDeleteImageView = (ImageView) searchBar.findViewById(R.id.iconDeleteImageView);
		searchButton = (Button) searchBar.findViewById(R.id.searchButton);

		searchButton.setOnClickListener(searchClickListener);
		iconDeleteImageView.setOnClickListener(searchClickListener);
		// Only IME_ACTION_SEARCH is consumed; any other action returns false so the default
		// handling still runs.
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
		// This empty adapter is not attached to the text view; refreshLayout builds a new one
		// holding the names and attaches that instead.
		autoCompleteAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line);
	}

	private void initAds() {
		// 페이스북 전면광고 세팅
		try {
			// If construction throws, the empty catch leaves facebookAd null and
			// loadFbInterstitialAd catches its own call as well.
			facebookAd = new com.facebook.ads.InterstitialAd(getApplicationContext(), "YOUR_FACEBOOK_PLACEMENT_ID");
			facebookAd.setAdListener(this);

			
		} catch (Exception ex) {

		}
		
		/** 애드립 광고객체 선언및 각 플랫폼 등록 */
		// 애드립 앱키는 회원사에서 애드립에 등록했을 때 발급되는 키로 수정하시기 바랍니다.
		_adlibManager = new AdlibManager("YOUR_ADLIB_APP_KEY");
		// Registers this activity with the manager; onPause, onResume and onDestroy later forward
		// their lifecycle events to it.
		_adlibManager.onCreate(this);

		// Each platform name is bound to the adapter class path held in StrConstants.
		AdlibConfig.getInstance().bindPlatform("SHALLWEAD", StrConstants.ADLIB_SHALLWEAD_PACKAGE_PATH);
		AdlibConfig.getInstance().bindPlatform("CAULY", StrConstants.ADLIB_CAULY_PACKAGE_PATH);
		AdlibConfig.getInstance().bindPlatform("ADMOB", StrConstants.ADLIB_ADMOB_PACKAGE_PATH);
		AdlibConfig.getInstance().bindPlatform("INMOBI", StrConstants.ADLIB_INMOBI_PACKAGE_PATH);
		AdlibConfig.getInstance().bindPlatform("ADMIXER", StrConstants.ADLIB_ADMIXER_PACKAGE_PATH);
		AdlibConfig.getInstance().bindPlatform("TNK", StrConstants.ADLIB_TNK_PACKAGE_PATH);
		AdlibConfig.getInstance().bindPlatform("FACEBOOK", StrConstants.ADLIB_FACEBOOK_PACKAGE_PATH);

		// 애드립 광고배너 설정
		setAdsContainer(R.id.ads);

		// 인모비 셋팅
		InMobiSdk.init(this, "YOUR_INMOBI_ACCOUNT_ID");

		// 자체배너 셋팅
		webBannerView = new CompWebBannerView(this);

		// With "4" the web banner is added at once and counted, so the -2 branch of the handler
		// never adds the same view a second time.
		if (bannerOpt.equals("4")) {
			bannerLayout.addView(webBannerView);
			adlibContainer.setVisibility(View.GONE);
			webBannerCount++;
		} else {
			adlibContainer.setVisibility(View.VISIBLE);
		}

		// TNK 전면광고 초기화
		TnkSession.prepareInterstitialAd(this, "__tnk_cpc__");

		// 애드립 배너 핸들러
		_adlibManager.setAdsHandler(new Handler() {
			// msg.what is 1 for a received banner, -1 for one failed network and -2 when the
			// banner failed as a whole; msg.obj is cast to String only for logging.
			@Override
			public void handleMessage(Message msg) {
				try {
					switch (msg.what) {
						case 1:
							// 광고 수신 성공
							Log.d("ADLIBr", "[Banner] onReceiveAd " + (String) msg.obj);
							break;
						case -1:
							// 광고 수신 실패
							Log.d("ADLIBr", "[Banner] onFailedToReceiveAd " + (String) msg.obj);
							break;
						case -2:
							Log.d("ADLIBr", "[Banner] BANNER FAILED " + (String) msg.obj);

							// 모든 광고 실패시 자체 웹배너를 한 번만 노출
							if (bannerOpt.equals("2") && webBannerCount == 0) {
								// Adding a view that already has a parent throws, so
								// webBannerCount limits this to the first failure.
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

	/** 애드립 배너 설정 */
	public void setAdsContainer(int rid) {
		// Passes the resource id of the layout that AdLib fills with its banner.
		_adlibManager.setAdsContainer(rid);
	}

	private void initLayout() {
		imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		backPressCloseHandler = new BackPressCloseHandler(this);
		adlibContainer = (AdlibAdViewContainer) findViewById(R.id.ads);
		bannerLayout = (LinearLayout) findViewById(R.id.bannerLayout);
		mainPager = (ViewPager) findViewById(R.id.mainPager);
		mainIndicator = (TabPageIndicator) findViewById(R.id.mainIndicator);

		// Same mode check as initActionbar: "N" uses DeactivePagerAdapter, any other value uses
		// MainPagerAdapter.
		String mode = prefs.getString("kidstime_app_mode", "N");
		if (mode.equalsIgnoreCase("N")) {
			deactivePagerAdapter = new DeactivePagerAdapter(getSupportFragmentManager());
			mainPager.setAdapter(deactivePagerAdapter);
		} else {
			mainPagerAdapter = new MainPagerAdapter(getSupportFragmentManager());
			mainPager.setAdapter(mainPagerAdapter);
		}
		// Bound after setAdapter so the indicator's tabs come from the adapter just chosen.
		mainIndicator.setViewPager(mainPager);

		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		left_drawer = (LinearLayout) findViewById(R.id.left_drawer);
		leftMenuListView = (ListView) findViewById(R.id.left_drawer_listview);

		leftMenuListAdapter = new LeftMenuListAdapter(this);

		leftMenuVersionLayout = (LinearLayout) findViewById(R.id.left_menu_version_layout);
		leftMenuVersionTextView = (TextView) findViewById(R.id.left_menu_version_textview);
		
		leftMenuTopLayout = (LinearLayout) findViewById(R.id.left_menu_top_layout);
		leftMenuTopTextView = (TextView) findViewById(R.id.left_menu_top_textview);
		
		leftMenuVersionTextView.setText("Version " + DeviceUtil.getAppVersionName(getApplication()));
		leftMenuVersionLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		leftMenuVersionTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
			}
		});
		//top
		leftMenuTopLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
			}
		});
		leftMenuTopTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
			}
		});
		
		// Each entry carries a display string, two empty strings and a name code; the entries are
		// always added, but the list view only gets the adapter when the mode is not "N".
		leftMenuListAdapter.addData(new ProgramPageModel.LeftMenuClass(
				getString(R.string.left_menu_string_proposal),
				"",
				"",
				"left_menu_namecode_proposal"));
		leftMenuListAdapter.addData(new ProgramPageModel.LeftMenuClass(
				getString(R.string.left_menu_string_recommend_board),
				"",
				"",
				"left_menu_namecode_recommend_board"));
		leftMenuListAdapter.addData(new ProgramPageModel.LeftMenuClass(
				getString(R.string.left_menu_string_review),
				"",
				"",
				"left_menu_namecode_review"));
		leftMenuListAdapter.addData(new ProgramPageModel.LeftMenuClass(
				getString(R.string.left_menu_string_invite),
				"",
				"",
				"left_menu_namecode_invite"));
		if (!mode.equalsIgnoreCase("N")) {
			leftMenuListView.setAdapter(leftMenuListAdapter);
			leftMenuListAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * The path passed to the constructor becomes the response's messageKey, which success()
	 * compares to recognise this reply.
	 */
	public void requestAllPgmNm() {
		KidsTimeHttpRequest httpRequest = new KidsTimeHttpRequest("/kidstime/get_all_program_name.php");
		httpRequest.setUrl(APIConstants.getRequestApiUrl("/kidstime/get_all_program_name.php"));
		httpRequest.addParam("mbrId", memberId);
		httpRequest.requestHttp(this);
	}

	/**
	 * Uses the same listener, but success() only parses replies keyed by the all-program-name
	 * path, so pgmPageModel keeps its previous value before refreshLayout runs.
	 */
	public void requestProgram() {
		// Home2Program
		KidsTimeHttpRequest httpRequest = new KidsTimeHttpRequest("/kidstime/get_pgm_list_v2.php");
		httpRequest.setUrl(APIConstants.getRequestApiUrl("/kidstime/get_pgm_list_v2.php"));
		httpRequest.addParam("mbrId", memberId);
		httpRequest.requestHttp(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onPause() {
		
		// The null checks keep the lifecycle forwarding consistent with initAds having created the
		// manager in onCreate.
		if (_adlibManager != null) {
			_adlibManager.onPause(this);
		}

		super.onPause();
	}

	@Override
	protected void onResume() {
		
		if (_adlibManager != null) {
			_adlibManager.onResume(this);
		}
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		if (_adlibManager != null) {
			
			_adlibManager.onDestroy(this);
		}
		super.onDestroy();

		// Runs after super.onDestroy; passing null makes the recursion start at getCacheDir().
		clearApplicationCache(null);
	}

	@Override
	public void onBackPressed() {
		// With the search bar open, Back only slides it out and re-enables the action bar buttons,
		// without counting toward exit.
		if (searchBar.isShown()) {
			Animation anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_left_out);
			searchBar.startAnimation(anim);
			searchBar.setVisibility(View.GONE);
			actionBar.setBtnState(true);
		} else {
			// The review popup appears only while the member has not reviewed and the popup flag
			// is "Y"; backPressCloseHandler is still called afterwards.
			String evaluated = prefs.getString("kidstime_member_evaluate", "N");
			String isEvaluatePopup = prefs.getString("kidstime_is_evaluate_popup", "N");

			// 팝업설정값 Y 이면서 리뷰를 누르지 않았을때
			if (evaluated.equalsIgnoreCase("N") && isEvaluatePopup.equalsIgnoreCase("Y")) {
				evaluatePopup();
			}

			// 2번 눌렀을 때 종료
			backPressCloseHandler.onBackPressed();
		}
	}

	public void refreshLayout() {

		// Copies pgmNm from each entry in reply order, so the dropdown shows names in the order
		// the server sent them.
		ArrayList<String> autoCompleteList = new ArrayList<String>();
		for (int i = 0; i < pgmPageModel.allPgmNm.size(); i++) {
			autoCompleteList.add(pgmPageModel.allPgmNm.get(i).pgmNm);
		}

		autoCompleteAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, autoCompleteList);
		pgmSearchEditText.setAdapter(autoCompleteAdapter);

	}

	/** 즐겨찾기 페이지 구성 */
	public void refreshLayoutForFavoriteFragment() {
		try {
			// getFragments() holds only the attached tabs, in the order they were attached, so the
			// favourite tab is found by its type. When it is not attached nothing is refreshed.
			for (android.support.v4.app.Fragment fragment : getSupportFragmentManager().getFragments()) {
				// instanceof is false for null entries in the fragment list, so those are skipped,
				// and any exception from the refresh is swallowed.
				if (fragment instanceof FavoriteFragment) {
					((FavoriteFragment) fragment).notifyDatasetChange();
				}
			}
		} catch (Exception e) {

		}
	}

	@Override
	public void success(KidsTimeHttpResponseModel responseModel) {
		Log.d("DEBUG", responseModel.messageKey + " : " + responseModel.resultMap);
		// Only this key is parsed; the reply's resultMap is converted into ProgramPageModel
		// through the project's Gson helper.
		if (responseModel.messageKey.equals("/kidstime/get_all_program_name.php")) {
			pgmPageModel = KidsTimeGson.convertJson2Model(ProgramPageModel.class, responseModel.resultMap);
		}
		// Runs for every successful reply, rebuilding the autocomplete list from the current
		// pgmPageModel.
		refreshLayout();
	}

	/**
	 * Failed requests are ignored, so the autocomplete keeps whatever adapter it already had.
	 */
	@Override
	public void fail(KidsTimeHttpResponseModel responseModel) {
	}

	private void evaluatePopup() {
		// Both buttons store kidstime_member_evaluate = "Y", so the popup never returns; OK opens
		// the review page, while Cancel closes this activity.
		new PopupConfirmActivity.Builder(getApplicationContext(), 2131230799L).setMessage(R.string.app_evaluate_alarm)
				.setOkBtnText("리뷰 남기기").setCancelBtnText("나중에").setOkClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						SharedPreferences.Editor editor = prefs.edit();
						editor.putString("kidstime_member_evaluate", "Y");
						editor.commit();
						// A stored update URL wins; otherwise the store link is built from this
						// app's package name.
						String updateUrl = prefs.getString("kidstime_update_url", "market://details?id=" + getPackageName());

						Intent i = new Intent(Intent.ACTION_VIEW);
						i.setData(Uri.parse(updateUrl));
						try {
							startActivity(i);
						} catch (android.content.ActivityNotFoundException e) {
							// No app store on the device: the button only closes the popup.
						}
					}
				}).setCancelClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						SharedPreferences.Editor editor = prefs.edit();
						editor.putString("kidstime_member_evaluate", "Y");
						editor.commit();
						// Cancel closes the main screen as well as the popup.
						finish();
					}
				}).setBackKeyActive(false).show();
	}

	private void webInterstitial() {
		String interstitialUrl = APIConstants.getRequestApiUrl("/kidstime/kidstime_interstitial.php");

		// Loads the interstitial page from the API host; both buttons have empty handlers, and
		// Back is allowed to close it.
		new WebInterstitialActivity.Builder(getApplicationContext(), 2131230799L).setLoadUrl(interstitialUrl).setOkBtnText("확인")
				.setCancelBtnText("닫기").setOkClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) { }
		}).setCancelClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) { }
				}).setBackKeyActive(true).show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	@Override
	protected void onRestart() {
		super.onRestart();

		// Stored in the same yyMMddHHmmss form that the formatter below writes.
		String visitTime = prefs.getString("kidstime_member_visit_time", "0");

		SimpleDateFormat formatter = new SimpleDateFormat("yyMMddHHmmss", java.util.Locale.KOREA);
		Date currentDate = new Date();
		String currentTime = formatter.format(currentDate);

		// 방문시간 차이
		// 방문 최초는 기본값 0을 참고하여 30이상이 될것이므로
		// 0부터 시작시 이미 광고가 노출됨.
		long gapTime;
		try {
			// Seconds between the two times; the default "0" is no time and keeps the plain difference.
			gapTime = (currentDate.getTime() - formatter.parse(visitTime).getTime()) / 1000;
		} catch (java.text.ParseException e) {
			// When the stored value cannot be parsed as a date, the two strings are subtracted as
			// plain numbers instead of being converted to seconds.
			gapTime = Long.valueOf(currentTime) - Long.valueOf(visitTime);
		}

		// Strictly greater: with the default of 30, a gap of 30 shows nothing and 45 shows an ad.
		// The visit time is only rewritten inside this branch, so short restarts do not reset the
		// clock.
		if (gapTime > interstitialTime) {
			Log.d("KIDSTIME_DEBUG", "gapTime:" + gapTime + ",interstitialTime:" + interstitialTime + " ads process.");

			// 3: admixer 전면광고, 2: 애드립 전면광고, 4: 없음, 그 외: TNK 전면광고
			if (interstitialOpt != null && interstitialOpt.equals("3")) {

				// A new admixer ad is set up only when none is pending; the listener callbacks
				// below set the field back to null.
				if (admixer_interAD == null) {

					AdInfo adInfo = new AdInfo("YOUR_ADMIXER_APP_CODE");
					adInfo.setInterstitialTimeout(0);
					adInfo.setUseRTBGPSInfo(true);
					adInfo.setMaxRetryCountInSlot(-1);
					adInfo.setBackgroundAlpha(true);

					admixer_interAD = new InterstitialAd(MainActivity.this);
					admixer_interAD.setAdInfo(adInfo, MainActivity.this);
					admixer_interAD.setInterstitialAdListener(MainActivity.this);
					admixer_interAD.startInterstitial();
				}

			} else if (interstitialOpt != null && interstitialOpt.equals("2")) {

				_adlibManager.loadFullInterstitialAd(MainActivity.this, new Handler() {
					@Override
					public void handleMessage(Message msg) {
						try {
							switch (msg.what) {
								case 1:
									Log.d("ADLIBr", "[Interstitial] onReceiveAd " + (String) msg.obj);
									break;
								case -1:
									Log.d("ADLIBr", "[Interstitial] onFailedToReceiveAd " + (String) msg.obj);
									break;
								case 8526:
									// 애드립 광고가 모두 실패하면 admixer 처리
									Log.d("ADLIBr", "[Interstitial] All Failed.");
									// Same null guard as option "3", so an AdLib total failure
									// does not start a second admixer ad while one is pending.
									if (admixer_interAD == null) {

										AdInfo adInfo = new AdInfo("YOUR_ADMIXER_APP_CODE");
										adInfo.setInterstitialTimeout(0);
										adInfo.setUseRTBGPSInfo(true);
										adInfo.setMaxRetryCountInSlot(-1);
										adInfo.setBackgroundAlpha(true);

										admixer_interAD = new InterstitialAd(MainActivity.this);
										admixer_interAD.setAdInfo(adInfo, MainActivity.this);
										admixer_interAD.setInterstitialAdListener(MainActivity.this);
										admixer_interAD.startInterstitial();
									}
									break;
								case 8527:
									// Ad closed.
									Log.d("ADLIBr", "[Interstitial] onClosedAd " + (String) msg.obj);
									break;
							}
						}catch (Exception e){
							Log.d("ADLIBr", e.getMessage());
						}
					}
				});

			} else if (interstitialOpt != null && interstitialOpt.equals("4")) {
				// 전면광고를 띄우지 않음

			} else {
				// Also covers the default "1" and a missing preference; the TNK interstitial was
				// prepared in initAds.
				TnkSession.showInterstitialAd(this);
			}

			// Written for every option, including "4", so the gap is measured from the last time
			// an ad was due.
			String visitUpdateTime = formatter.format(currentDate);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString("kidstime_member_visit_time", visitUpdateTime);
			editor.commit();
		}
	}

	@Override
	public void onInterstitialAdClosed(InterstitialAd ad) {
		// Closing, failing and receiving all clear the field, so the next qualifying restart can
		// build a fresh admixer ad.
		admixer_interAD = null;
	}

	@Override
	public void onInterstitialAdFailedToReceive(int errorCode, String errorMsg, InterstitialAd ad) {
		admixer_interAD = null;
	}

	@Override
	public void onInterstitialAdReceived(String inventoryId, InterstitialAd ad) {
		admixer_interAD = null;
	}

	@Override
	public void onInterstitialAdShown(String inventoryId, InterstitialAd ad) {

	}

	@Override
	public void onLeftClicked(String inventoryId, InterstitialAd ad) {

	}

	@Override
	public void onRightClicked(String inventoryId, InterstitialAd ad) {

	}

	/**
	 * Deletes files depth first; subdirectories are emptied but left in place.
	 */
	private void clearApplicationCache(java.io.File dir) {
		if (dir == null)
			dir = getCacheDir();
		if (dir == null)
			return;

		java.io.File[] children = dir.listFiles();

		try {
			// A null listing from listFiles ends up in the catch, and so does any failure, which
			// also stops the remaining deletions in that directory.
			for (int i = 0; i < children.length; i++)
				if (children[i].isDirectory())
					clearApplicationCache(children[i]);
				else
					children[i].delete();
		} catch (Exception e) {
		}
	}

	private void loadFbInterstitialAd() {
		Log.d("KIDSTIME_DEBUG", "loadFbInterstitialAd called");
		// Set before loading; onInterstitialDismissed and onAdClicked set it back to false.
		isFacebookLoading = true;
		try {
			facebookAd.loadAd();
		} catch (Exception ex) {

		}
	}

	@Override
	public void onInterstitialDisplayed(Ad ad) {
		Log.d("KIDSTIME_DEBUG", "facebook ads onInterstitialDisplayed");
	}

	@Override
	public void onInterstitialDismissed(Ad ad) {
		Log.d("KIDSTIME_DEBUG", "facebook ads onInterstitialDismissed");
		// Dismissal ends the Facebook ad cycle started by loadFbInterstitialAd.
		isFacebookLoading = false;
	}

	@Override
	public void onError(Ad ad, AdError error) {
		Log.d("KIDSTIME_DEBUG", "facebook ads onError" + error.getErrorMessage());
	}

	@Override
	public void onAdLoaded(Ad ad) {
		Log.d("KIDSTIME_DEBUG", "facebook ads onAdLoaded");
		// The ad is shown as soon as it loads, with no further check, and a failure to show is
		// only logged.
		try {
			// Show the ad
			facebookAd.show();
		} catch(Exception ex) {
			Log.d("KIDSTIME_DEBUG", "facebook ads onAdLoaded error " + ex.getStackTrace());
		}

	}

	@Override
	public void onAdClicked(Ad ad) {
		Log.d("KIDSTIME_DEBUG", "facebook ads onAdClicked");
		// A click also ends the loading state, as dismissal does.
		isFacebookLoading = false;
	}

	@Override
	public void onLoggingImpression(Ad ad) {

	}
}
