/*
 * Lets a member type a suggestion and send it to the server, then closes the screen once the
 * server accepts it. onCreate reads the member id and banner option from shared preferences and
 * sets the layout; initActionbar and initLayout then wire the action bar, text field, ad manager
 * and loading views. The action bar's right button checks the text, enters the loading state and
 * calls requestRegistSuggestion. The response returns through success or fail, matched by the
 * endpoint path, and both end the loading state. A banner option of "4" shows the web banner at
 * once, while "2" switches to it only after every ad platform has failed.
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.caldavo.gater.anisearch.cons.APIConstants;
import com.caldavo.gater.anisearch.cons.StrConstants;
import com.caldavo.gater.anisearch.http.KidsTimeHttpRequest;
import com.caldavo.gater.anisearch.http.KidsTimeHttpRequest.IKidstimeHttpListener;
import com.caldavo.gater.anisearch.http.KidsTimeHttpResponseModel;
import com.caldavo.gater.anisearch.util.CompUtil;
import com.caldavo.gater.anisearch.view.ActionBarView;
import com.caldavo.gater.anisearch.view.ActionBarView.AB_TYPE;
import com.caldavo.gater.anisearch.view.ActionBarView.IKidsTimeActionBarListener;
import com.caldavo.gater.anisearch.view.CompWebBannerView;
import com.mocoplex.adlib.AdlibAdViewContainer;
import com.mocoplex.adlib.AdlibConfig;
import com.mocoplex.adlib.AdlibManager;

@SuppressLint("NewApi")
public class ProposalActivity extends Activity implements IKidstimeHttpListener, OnClickListener {

	private ActionBarView actionbar;

	private EditText contentsInputEdit;
	private AdlibManager _adlibManager;
	/**
	 * Read from preferences with -1 as the fallback when no id is stored, and sent unchanged as
	 * mbrId.
	 */
	private int memberId;

	private SharedPreferences prefs;

	LinearLayout loadingLayout;
	ImageView loadingImage;
	LinearLayout emptyLayout;

	private AdlibAdViewContainer adlibContainer;
	private LinearLayout bannerLayout;
	private CompWebBannerView webBannerView;
	/**
	 * Overwritten in onCreate. Only "4" (web banner from the start) and "2" (web banner as
	 * fallback) change the banner logic; any other value keeps the ad container visible.
	 */
	private String bannerOpt = "1";
	/**
	 * Counts how many times the web banner has been added; the fallback runs only while this is 0,
	 * so the same view is never added to bannerLayout twice.
	 */
	private int webBannerCount = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.slide_left, R.anim.slide_left_out);
		// Must run before setContentView, because Android rejects window features requested after
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		prefs = getSharedPreferences("kidstime_pref_name",
				Context.MODE_PRIVATE);
		memberId = prefs.getInt("kidstime_member_id", -1);
		bannerOpt = prefs.getString("kidstime_banner_opt", "1");
		setContentView(R.layout.activity_proposal);
		// Both init methods look up views, so they must follow setContentView; initLayout also
		// sets up the loading views that setLoadingState needs.
		this.initActionbar();
		this.initLayout();
	}

	@Override
	protected void onPause() {
		if (_adlibManager != null)
			_adlibManager.onPause(this);
		super.onPause();
	}

	@Override
	protected void onResume() {
		// If the application context or Application object is missing, asks ActivityManager to
		// restart the app's package before resuming.
		if (this.getApplicationContext() == null
				|| this.getApplication() == null) {
			ActivityManager am = (ActivityManager) this
					.getSystemService(Context.ACTIVITY_SERVICE);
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
	 * While loading, the text field and right button are disabled so the same suggestion cannot be
	 * sent twice. The loading image's drawable must be an AnimationDrawable or the cast throws.
	 * The false branch hides the image without stopping its animation.
	 */
	private void setLoadingState(boolean isLoading) {
		if (isLoading) {
			contentsInputEdit.setEnabled(false);
			actionbar.setRightBtnState(false);
			loadingLayout.setVisibility(View.VISIBLE);
			loadingImage.setVisibility(View.VISIBLE);
			AnimationDrawable frameAnimation = (AnimationDrawable) loadingImage
					.getDrawable();
			frameAnimation.start();

		} else {
			contentsInputEdit.setEnabled(true);
			actionbar.setRightBtnState(true);
			loadingLayout.setVisibility(View.GONE);
			loadingImage.setVisibility(View.GONE);
		}
	}

	/**
	 * Requests are keyed by the endpoint path, and success and fail compare messageKey against
	 * that same string. This activity is passed as the listener. The app version code falls back
	 * to 0 when it was never stored.
	 */
	public void requestRegistSuggestion() {
		KidsTimeHttpRequest request = new KidsTimeHttpRequest(
				"/kidstime/regist_suggestion.php");
		request.setUrl(APIConstants
				.getRequestApiUrl("/kidstime/regist_suggestion.php"));
		request.addParam("mbrId", memberId);
		// Text is read at send time; rightButtonClicked only guarantees at least one character, so
		// a single space is sent as is.
		request.addParam("content", contentsInputEdit.getText().toString());
		request.addParam("packageName", this.getPackageName());
		request.addParam("appVersionCode",
				prefs.getInt("kidstime_app_version_code", 0));
		request.addParam("appPackageName", this.getPackageName());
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
		actionbar.setActionBar(actionbarListener, AB_TYPE.DOCREGIST);
		actionbar.setTitle(getString(R.string.action_proposal));
		actionbar.setRightBtnText("등록하기");
	}

	private void initLayout() {
		contentsInputEdit = (EditText) this
				.findViewById(R.id.contentsInputEdit);

		adlibContainer = (AdlibAdViewContainer) this.findViewById(R.id.ads);
		bannerLayout = (LinearLayout) findViewById(R.id.bannerLayout);
		// The manager is created and given onCreate(this) before platforms are bound and the
		// container id is set, and before the handler is attached.
		_adlibManager = new AdlibManager("YOUR_ADLIB_APP_KEY");
		_adlibManager.onCreate(this);
		// Each bindPlatform call pairs a platform name with the adapter class path held in
		// StrConstants.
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

		setAdsContainer(R.id.ads);

		webBannerView = new CompWebBannerView(this);
		if (bannerOpt.equals("4")) {
			bannerLayout.addView(webBannerView);
			adlibContainer.setVisibility(View.GONE);
			webBannerCount++;
		} else
			adlibContainer.setVisibility(View.VISIBLE);

		// Handler codes per the log text: 1 means an ad arrived, -1 means one platform failed, and
		// -2 means every platform failed, which is the only case that can switch to the web
		// banner.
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

		// setLoadingState uses these two views, so it must not be called before initLayout has
		// run.
		loadingLayout = (LinearLayout) this.findViewById(R.id.loadingLayout);
		loadingImage = (ImageView) findViewById(R.id.loadingImage);
	}

	public void setAdsContainer(int rid) {
		_adlibManager.setAdsContainer(rid);
	}

	private <T> void refreshLayout() {
		this.setLoadingState(false);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			break;
		}
	}

	/**
	 * A field initializer runs when the object is built, before onCreate, so the listener already
	 * exists when initActionbar passes it to the action bar.
	 */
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
			// The two conditions cover every length: "" shows the toast and sends nothing, while
			// "a" (length 1) starts loading and sends the request.
			if (contentsInputEdit.getText().length() < 1)
				CompUtil.showToast(getApplicationContext(), "내용을 작성해주세요.");
			else if (contentsInputEdit.getText().length() > 0) {
				setLoadingState(true);
				requestRegistSuggestion();
			}
		}
	};

	@Override
	public void success(KidsTimeHttpResponseModel result) {
		Log.d("DEBUG", result.messageKey + " : " + result.resultMap);
		// Only this endpoint's response is acted on; any other key is just logged.
		if (result.messageKey.equals("/kidstime/regist_suggestion.php")) {
			CompUtil.showToast(getApplicationContext(), "등록되었습니다.");
			// The field is cleared and loading ended before finish closes the screen.
			contentsInputEdit.setText("");
			setLoadingState(false);
			// 로딩 종료
			finish();
		}

	}

	@Override
	public void fail(KidsTimeHttpResponseModel result) {
		Log.d("DEBUG", result.messageKey + " : " + result.resultMap);
		if (result.messageKey.equals("/kidstime/regist_suggestion.php")) {
			// The typed text is kept on failure, and ending the loading state re-enables the field
			// and button so the user can send again.
			CompUtil.showToast(getApplicationContext(), "등록에 실패했습니다.");
			setLoadingState(false);
		}

	}
}
