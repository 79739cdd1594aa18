/*
 * Shows one program's video episodes, fetched page by page from the server, and plays any entry
 * that has a video URL in an embedded YouTube player. Entries without one open in WebViewActivity,
 * and returning from it can trigger an interstitial ad, chosen by options stored in
 * SharedPreferences. onCreate reads the stored options, then requests page 0. success() parses and
 * merges each page into videoModel, and refreshLayout() draws it. Sort order, page, selected index
 * and per-episode seek times are stored under keys ending in the program id, so reopening the same
 * program restores them. initLayout must run before setLoadingState, requestTimeline and initAds,
 * because those use the views it looks up.
 */
package com.caldavo.gater.anisearch;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.admixer.AdInfo;
import com.admixer.InterstitialAd;
import com.admixer.InterstitialAdListener;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayer.ErrorReason;
import com.google.android.youtube.player.YouTubePlayer.OnFullscreenListener;
import com.google.android.youtube.player.YouTubePlayer.OnInitializedListener;
import com.google.android.youtube.player.YouTubePlayer.Provider;
import com.google.android.youtube.player.YouTubePlayerView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.inmobi.sdk.InMobiSdk;
import com.caldavo.gater.anisearch.adapter.KidsTimeBaseAdapter;
import com.caldavo.gater.anisearch.adapter.TLVideoListAdapter;
import com.caldavo.gater.anisearch.cons.APIConstants;
import com.caldavo.gater.anisearch.cons.StrConstants;
import com.caldavo.gater.anisearch.http.KidsTimeGson;
import com.caldavo.gater.anisearch.http.KidsTimeHttpRequest;
import com.caldavo.gater.anisearch.http.KidsTimeHttpRequest.IKidstimeHttpListener;
import com.caldavo.gater.anisearch.http.KidsTimeHttpResponseModel;
import com.caldavo.gater.anisearch.model.TimeLineModel.TimelineVideoClass;
import com.caldavo.gater.anisearch.model.TimeLineModel.TimelineVideoClass.VideoListData;
import com.caldavo.gater.anisearch.util.CompUtil;
import com.caldavo.gater.anisearch.util.StringUtil;
import com.caldavo.gater.anisearch.view.ActionBarView;
import com.caldavo.gater.anisearch.view.ActionBarView.AB_TYPE;
import com.caldavo.gater.anisearch.view.ActionBarView.IKidsTimeActionBarListener;
import com.caldavo.gater.anisearch.view.CompFavoriteView;
import com.caldavo.gater.anisearch.view.CompTLVodView;
import com.caldavo.gater.anisearch.view.CompWebBannerView;
import com.mocoplex.adlib.AdlibAdViewContainer;
import com.mocoplex.adlib.AdlibConfig;
import com.mocoplex.adlib.AdlibManager;
import com.tnkfactory.ad.TnkSession;

import java.util.ArrayList;

/**
 * Listens for HTTP results, view clicks, ad-SDK interstitial events and YouTube player
 * initialization, all on itself.
 */
@SuppressLint("NewApi")
public class TimelineActivity extends YouTubeBaseActivity implements IKidstimeHttpListener , OnClickListener, InterstitialAdListener,
OnInitializedListener
{
	/**
	 * Only VIDEO builds an adapter and a pull listener in initLayout; with NONE the adapter stays
	 * null and refreshLayout draws nothing.
	 */
	public enum TL_TYPE{NONE, VIDEO};

	/**
	 * Created in initLayout for VIDEO and cast to TLVideoListAdapter wherever data is pushed into
	 * it.
	 */
	private KidsTimeBaseAdapter<?> adapter = null;
	private PullToRefreshListView timelineList;
	private PullToRefreshExpandableListView timelineListexpand;
	ArrayList<VideoListData> timelineVodList;
	private SharedPreferences prefs;
	LinearLayout loadingLayout;
	ImageView loadingImage;
	private FrameLayout vodListLayout;

	private LinearLayout youtubePlayerLayout;
	private LinearLayout youtubePlayerCloseLayout;
	private YouTubePlayerView youTubeView;
	/**
	 * -1 when no member id has been stored; it is sent as mbrId on every request.
	 */
	private int memberId;
	/**
	 * These options are static, so every instance shares them; onCreate overwrites them from
	 * preferences each time.
	 */
	private static String interstitialOpt = "1";
	private static String interstitialViewerOpt = "1";
	private static String tnkOption = "1";
	private static String fbOption = "1";
	private static String youtubeViewOption = "N";
	private AdlibAdViewContainer adlibContainer;
	private com.google.android.gms.ads.InterstitialAd admobAd;
	private InterstitialAd admixer_interAD;
	private LinearLayout bannerLayout;
	private CompWebBannerView webBannerView;

	/**
	 * "4" shows the web banner from the start; "2" shows it only after the ad banner reports
	 * failure (handler case -2).
	 */
	private String bannerOpt = "1";

	private static final int RECOVERY_DIALOG_REQUEST = 406;
	/**
	 * Zero-based page to request: 0 replaces the list, a higher value appends to it. refreshLayout
	 * sets it to the page number the server returns.
	 */
	private int pageNumber = 0;
	/**
	 * "N" makes pull-up stop its spinner without sending a request.
	 */
	private String hasNextPage = "N";
	private final String ORDER_STRING_EPISODE = "episode";
	private final String ORDER_STRING_RECENT = "recent";
	/**
	 * Either ORDER_STRING_EPISODE or ORDER_STRING_RECENT, stored per program and sent with each
	 * list request.
	 */
	private String orderOption;

	/**
	 * Read once in onCreate and sent with each request; item clicks store the current pageNumber
	 * under the same key, and sort changes store 0.
	 */
	private int pageOption = 0;
	private TL_TYPE timelineType = TL_TYPE.VIDEO;
	private String vodMenuId;
	private String pgmMenuId;
	private String pgmName = "";
	private String favoritePgm = "";
	private TimelineVideoClass videoModel;
	/**
	 * Index into videoModel.videoList, not a list row (rows are offset by two headers); -1 means
	 * nothing is selected.
	 */
	private int prevSelectedPosition = -1;
	/**
	 * Selection restored from the last visit, applied once by refreshLayout once the loaded list
	 * is long enough, then set back to -1.
	 */
	private int savedSelectedPosition = -1;
	private ListView originListView;
	/**
	 * Playback position in milliseconds; it is written to preferences only when it is above 0.
	 */
	private int savedSeekTime = -1;

	private com.facebook.ads.InterstitialAd fbInterstitialAd;
	private MyPlaybackEventListener playbackEventListener;
	private MyPlayerStateChangeListener playerStateChangeListener;
	private YouTubePlayer player;
	private boolean isFullYoutube = false;

	/**
	 * Chooses between the register and the remove request; it is set from the server's favorite
	 * list and flipped by their responses.
	 */
	private boolean isFavor = false;
	private ActionBarView actionbar;
	private CompFavoriteView compFavoriteView;
	private LinearLayout favoriteCellLayout;
	private LinearLayout sortCellLayout;
	private TextView favoriteText;
	private TextView sortText;

	private AdlibManager _adlibManager;
	/**
	 * Stays 0 or 1, so the web banner view is added to bannerLayout at most once.
	 */
	private int webBannerCount = 0;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activity_timeline);

		// Per-program keys append "/" plus pgmMenuId, so each program keeps its own order, page,
		// selection and seek times.
		prefs = getSharedPreferences("kidstime_pref_name", Context.MODE_PRIVATE);
		pgmName = getIntent().getStringExtra("PGM_NAME");
		pgmMenuId = getIntent().getStringExtra("pgmMenuId");
		// The list request sends vodMenuId, which is simply the program id passed in.
		vodMenuId = pgmMenuId;
		memberId = prefs.getInt("kidstime_member_id", -1);
		// Restores the row selected when this program was last closed (saved by onDestroy or the
		// fullscreen listener).
		savedSelectedPosition = prefs.getInt("kidstime_vod_select_position/" + pgmMenuId, -1);

		interstitialOpt = prefs.getString("kidstime_interstitial_opt", "1");
		bannerOpt = prefs.getString("kidstime_banner_opt", "1");
		interstitialViewerOpt = prefs.getString("kidstime_interstitial_viewer_opt", "1");
		tnkOption = prefs.getString("kidstime_tnk_option", "1");
		fbOption = prefs.getString("kidstime_fb_option", "1");
		youtubeViewOption = prefs.getString("kidstime_youtubeview_option", "N");
		orderOption = prefs.getString("kidstime_order_opt/" + pgmMenuId, ORDER_STRING_EPISODE);
		pageOption = prefs.getInt("kidstime_page_opt/" + pgmMenuId, 0);

		Log.d("KIDSTIME_DEBUG", "vodMenuId:" + vodMenuId);

		initActionbar();

		// Initialization failure is ignored here; the player only becomes usable once
		// onInitializationSuccess stores it.
		try
		{
	        youTubeView = (YouTubePlayerView) findViewById(R.id.youtube_view);
	        youTubeView.initialize("YOUR_YOUTUBE_API_KEY", this);
		}
		catch (Exception e)
		{
		}

		// The views must be looked up before the loading state, the list request and the ad setup
		// touch them.
		initLayout();

		setLoadingState(true);
		requestTimeline();
		initAds();
	}


	@Override
	public View onCreateView(String name, Context context, AttributeSet attrs)
	{
		return super.onCreateView(name, context, attrs);
	}


    @Override
    protected void onPause()
    {
    	// The ad manager is told about each lifecycle step so it can stop and restart its own
    	// views.
    	if (_adlibManager != null)
    	{
    		_adlibManager.onPause(this);
    	}
    	// The player is paused, then released after super.onPause and set to null. Until
    	// onResume's new initialization calls back, a click on a video entry sees player null and
    	// takes the store-page branch.
    	if (this.player != null)
		{
    		player.pause();
		}
    	super.onPause();
    	if (this.player != null)
    	{
    		player.release();
    	}
    	player = null;
    }

    @Override
    protected void onResume()
    {
    	if (_adlibManager != null)
    	{
    		_adlibManager.onResume(this);
    	}

    	// Records which program is open under a global key, committed before super.onResume.
    	SharedPreferences.Editor editor = prefs.edit();
    	editor.putString("kidstime_current_pgm_menu_id", pgmMenuId);
		editor.commit();

    	super.onResume();

    	// Start Youtube view with resume
		try
		{
	        // The player was released in onPause, so it is initialized again; a failure just ends
	        // onResume.
	        youTubeView = (YouTubePlayerView) findViewById(R.id.youtube_view);
	        youTubeView.initialize("YOUR_YOUTUBE_API_KEY", this);
		}
		catch (Exception e)
		{
			return;
		}


    }

	@Override
	protected void onDestroy()
	{
		if (_adlibManager != null)
    	{
			_adlibManager.onDestroy(this);
    	}
		// Saves the selected index and, if positive, its seek time, so the next onCreate and
		// refreshLayout reopen the same episode; a time of 0 or -1 leaves the older stored value.
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("kidstime_vod_select_position/" + pgmMenuId, prevSelectedPosition);
		
		if (savedSeekTime > 0)
		{
			editor.putInt(seekTimeKey(prevSelectedPosition), savedSeekTime);
		}
		editor.commit();
		if (this.player != null)
		{
			player.release();
			player = null;
		}
		super.onDestroy();
	}


	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		// Releases the player before state is saved. With the "Y" view option below Lollipop, the
		// player view's children are also removed; list clicks later detect this by its child
		// count.
		try
		{
			if (this.player != null)
			{
				player.release();
			}
			player = null;

			if (youtubeViewOption != null && youtubeViewOption.equals("Y") && this.youTubeView != null)
			{
				if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP)
				{
					youTubeView.removeAllViews();
				}
			}
			super.onSaveInstanceState(outState);
		}
		catch (Exception e)
		{
			Log.d("KIDSTIME_DEBUG", "TimelineActivity onsaveInstanceState error");
		}
	}

	@Override
	protected void onStop()
	{
		// After onPause the player is usually already null, so this release only runs if one was
		// created in between.
		if (this.player != null)
		{
			player.release();
		}
		player = null;
		super.onStop();
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		try
		{
			super.onRestoreInstanceState(savedInstanceState);
		}
		catch (Exception e)
		{
			Log.d("KIDSTIME_DEBUG", "TimelineActivity onRestoreInstanceState error");
		}
	}
	
	@Override
	protected void onRestart()
	{
		super.onRestart();
	}


	@Override
	public void onBackPressed()
	{
		// Keeps the current position if playing. In landscape, back only leaves fullscreen; if the
		// player is null there, the exception lands in the catch and the activity closes normally.
		try
		{
			if (player != null && player.isPlaying())
			{
				savedSeekTime = this.player.getCurrentTimeMillis();
			}
			Configuration config = getResources().getConfiguration();
			if (config.orientation == Configuration.ORIENTATION_LANDSCAPE)
			{
				player.setFullscreen(false);
			}
			else
			{
				super.onBackPressed();
			}
		}
		catch (Exception e)
		{
			super.onBackPressed();
		}

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Item ids 0 and 1 are the cases handled in onOptionsItemSelected.
		menu.add(0, 0, 0, "에피소드순 정렬").setIcon(android.R.drawable.ic_menu_directions);
		menu.add(0, 1, 0, "최신순 정렬").setIcon(android.R.drawable.ic_menu_revert);

		return true;
	}


	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		return super.onPrepareOptionsMenu(menu);

	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
    	SharedPreferences.Editor editor = prefs.edit();

		// Unlike the sort cell, which toggles, each menu item sets one fixed order. Both reset the
		// page to 0, store it with the order and reload from the first page.
		switch (item.getItemId())
		{
			case 0:
				pageNumber = 0;
				// The selected row's index belongs to the old order.
				prevSelectedPosition = -1;
				orderOption = ORDER_STRING_EPISODE;
				editor.putString("kidstime_order_opt/" + pgmMenuId, orderOption);
				editor.putInt("kidstime_page_opt/" + pgmMenuId, 0);
				editor.commit();

				requestTimeline();
				break;

			case 1:
				orderOption = ORDER_STRING_RECENT;
				pageNumber = 0;
				prevSelectedPosition = -1;
				editor.putString("kidstime_order_opt/" + pgmMenuId, orderOption);
				editor.putInt("kidstime_page_opt/" + pgmMenuId, 0);
				editor.commit();
				requestTimeline();
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * "kidstime_vod_seek_time/<pgmMenuId>/<feedId>" for the entry at position. A position outside
	 * the list, such as -1 for no selection, stands in for the feedId.
	 */
	private String seekTimeKey(int position)
	{
		// Example: with pgmMenuId "12" and entry 3 holding feedId "f9", the key is
		// "kidstime_vod_seek_time/12/f9". Before any list has loaded, or for -1, it ends in "/-1".
		String entry = String.valueOf(position);
		if (videoModel != null && position >= 0 && position < videoModel.videoList.size())
		{
			entry = videoModel.videoList.get(position).feedId;
		}
		return "kidstime_vod_seek_time/" + pgmMenuId + "/" + entry;
	}

	private void setLoadingState(boolean isLoading)
	{
		// Loading hides both the player and the list; finishing shows only the list, so the player
		// stays hidden until a video entry is clicked.
		if (isLoading)
		{
			youtubePlayerLayout.setVisibility(View.GONE);
			vodListLayout.setVisibility(View.GONE);
			loadingLayout.setVisibility(View.VISIBLE);
			loadingImage.setVisibility(View.VISIBLE);
			// loadingImage's drawable must be an AnimationDrawable, or this cast throws.
			AnimationDrawable frameAnimation = (AnimationDrawable) loadingImage.getDrawable();
			frameAnimation.start();
		}
		else
		{
			vodListLayout.setVisibility(View.VISIBLE);
			loadingLayout.setVisibility(View.GONE);
			loadingImage.setVisibility(View.GONE);
		}
	}


	/**
	 * The response returns through success or fail with the message key API_GET_VOD_LIST.
	 */
	private void requestTimeline()
	{
		KidsTimeHttpRequest request = new KidsTimeHttpRequest(APIConstants.API_GET_VOD_LIST);
		request.setUrl(APIConstants.getRequestApiUrl(APIConstants.API_GET_VOD_LIST));
		request.addParam("vodMenuId", vodMenuId);
		request.addParam("orderOption", orderOption);
		request.addParam("pageOption", pageOption);
		request.addParam("pageNumber", pageNumber);
		request.addParam("mbrId", memberId);
		request.addParam("appVersionCode", prefs.getInt("kidstime_app_version_code", 0));
		request.addParam("appPackageName", getPackageName());
		request.requestHttp(this);

		Log.d("KIDSTIME_DEBUG", "orderOption :" + orderOption);
		Log.d("KIDSTIME_DEBUG", "pageOption :" + pageOption);
		Log.d("KIDSTIME_DEBUG", "pageNumber :" + pageNumber);

		// The two header cells stay disabled until a response: refreshLayout enables them after
		// success, and fail enables them again. Pull gestures are not blocked this way.
		sortCellLayout.setEnabled(false);
		favoriteCellLayout.setEnabled(false);

	}


	/**
	 * The request path doubles as the message key, which is how success and fail recognise this
	 * response.
	 */
	private void requestRegistFavorite()
	{
		// Disabled until the response, so repeated taps send one request at a time.
		favoriteCellLayout.setEnabled(false);



		KidsTimeHttpRequest request = new KidsTimeHttpRequest("/kidstime/regist_favorite_v2.php");
		request.setUrl(APIConstants.getRequestApiUrl("/kidstime/regist_favorite_v2.php"));
		request.addParam("mbrId", memberId);
		request.addParam("pgmMenuId", pgmMenuId);
		request.addParam("appVersionCode", prefs.getInt("kidstime_app_version_code", 0));
		request.requestHttp(this);
	}


	private void requestExceptFavorite()
	{
		favoriteCellLayout.setEnabled(false);

		KidsTimeHttpRequest request = new KidsTimeHttpRequest("/kidstime/except_favorite_v2.php");
		request.setUrl(APIConstants.getRequestApiUrl("/kidstime/except_favorite_v2.php"));
		request.addParam("mbrId", memberId);
		request.addParam("pgmMenuId", pgmMenuId);
		request.addParam("appVersionCode", prefs.getInt("kidstime_app_version_code", 0));
		request.requestHttp(this);
	}


	private void initActionbar()
	{
		actionbar = (ActionBarView) findViewById(R.id.actionbar);
		actionbar.setActionBar(actionbarListener, AB_TYPE.VODLIST);
		actionbar.setTitle(pgmName);
		// The right button stays hidden until refreshLayout knows whether the program is a
		// favorite.
		actionbar.setRightBtnState(false);
	}


	public ActionBarView.IKidsTimeActionBarListener actionbarListener = new IKidsTimeActionBarListener()
	{

		@Override
		public void rightClicked()
		{
		}

		@Override
		public void rightAnotherClicked()
		{
		}

		@Override
		public void leftClicked()
		{
			TimelineActivity.this.finish();
		}

		// Same toggle as the favorite header cell: remove when already a favorite, register
		// otherwise.
		@Override
		public void rightButtonClicked()
		{
			if (isFavor)
			{
				requestExceptFavorite();
			}
			else
			{
				requestRegistFavorite();
			}

		}
	};


	PullToRefreshBase.OnRefreshListener2<ListView> pullListener = new PullToRefreshBase.OnRefreshListener2<ListView>()
	{

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView)
		{
			// Pulling down reloads from page 0; success replaces videoModel and refreshLayout
			// resets the adapter.
			pageNumber = 0;
			requestTimeline();
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView)
		{
			// With no next page, the spinner is closed after 500 ms and a toast is shown; no
			// request is sent.
			if (hasNextPage.equals("N"))
			{
				timelineList.postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
						timelineList.onRefreshComplete();
					}
				}, 500);
				CompUtil.showToast(getApplicationContext(), getString(R.string.pullup_has_nopage));
			}
			else
			{
				// The page is raised before the request; success appends the new items and fail
				// lowers it again.
				pageNumber++;
				requestTimeline();
			}
		}
	};


	private void initAds()
	{
		// The AdMob interstitial shows itself as soon as it loads. Loading only starts in
		// onActivityResult, for viewer options "7" or "9".
		admobAd = new com.google.android.gms.ads.InterstitialAd(this);
		admobAd.setAdUnitId("YOUR_ADMOB_AD_UNIT_ID");

		admobAd.setAdListener(new com.google.android.gms.ads.AdListener()
		{
			@Override
			public void onAdClosed()
			{
				super.onAdClosed();
			}

			@Override
			public void onAdFailedToLoad(int errorCode)
			{
				super.onAdFailedToLoad(errorCode);

				Log.d("KIDSTIME_DEBUG", "admob ad onAdFailedToLoad : " + errorCode);
			}

			@Override
			public void onAdLeftApplication()
			{
				super.onAdLeftApplication();
			}

			@Override
			public void onAdOpened()
			{
				super.onAdOpened();
			}

			@Override
			public void onAdLoaded()
			{
				super.onAdLoaded();
				Log.d("KIDSTIME_DEBUG", "admob ad loaded");
				Log.d("KIDSTIME_DEBUG", "admobAd will show");
				admobAd.show();
			}
		});

		try
		{
			// Also shows itself once loaded; loading happens only through loadFbInterstitialAd.
			// Setup errors are ignored, leaving the field possibly null, which that method's try
			// absorbs.
			fbInterstitialAd = new com.facebook.ads.InterstitialAd(getApplicationContext(), "YOUR_FB_PLACEMENT_ID");
			fbInterstitialAd.setAdListener(new com.facebook.ads.InterstitialAdListener()
			{
				@Override
				public void onInterstitialDisplayed(Ad ad) {
					// Interstitial displayed callback
					Log.d("KIDSTIME_DEBUG", "facebook ads onInterstitialDisplayed");
				}

				@Override
				public void onInterstitialDismissed(Ad ad) {
					// Interstitial dismissed callback
					Log.d("KIDSTIME_DEBUG", "facebook ads onInterstitialDismissed");
				}

				@Override
				public void onError(Ad ad, AdError adError) {
					// Ad error callback
					Log.d("KIDSTIME_DEBUG", "facebook ads onError" + adError.getErrorMessage()
							+ adError.getErrorCode()
							);
				}

				@Override
				public void onAdLoaded(Ad ad) {
					// Show the ad when it's done loading.
					Log.d("KIDSTIME_DEBUG", "facebook ads onAdLoaded");

					try
					{
						fbInterstitialAd.show();
					}
					catch (Exception ex)
					{
						Log.d("KIDSTIME_DEBUG", "facebook ads onAdLoaded error " + ex.getStackTrace());
					}
				}

				@Override
				public void onAdClicked(Ad ad) {
					// Ad clicked callback
					Log.d("KIDSTIME_DEBUG", "facebook ads onAdClicked");
				}

				@Override
				public void onLoggingImpression(Ad ad) {
					// Ad impression logged callback
					Log.d("KIDSTIME_DEBUG", "facebook ads onLoggingImpression");
				}
			});
		}
		catch (Exception e){}

		//_ADLIB
		_adlibManager = new AdlibManager("YOUR_ADLIB_KEY");
		// Paired with the onPause, onResume and onDestroy calls above. Each bindPlatform maps a
		// network name to the adapter class path held in StrConstants.
		_adlibManager.onCreate(this);
	    AdlibConfig.getInstance().bindPlatform("SHALLWEAD", StrConstants.ADLIB_SHALLWEAD_PACKAGE_PATH);
	    AdlibConfig.getInstance().bindPlatform("CAULY", StrConstants.ADLIB_CAULY_PACKAGE_PATH);
	    AdlibConfig.getInstance().bindPlatform("ADMOB", StrConstants.ADLIB_ADMOB_PACKAGE_PATH);
	    AdlibConfig.getInstance().bindPlatform("INMOBI", StrConstants.ADLIB_INMOBI_PACKAGE_PATH);
	    AdlibConfig.getInstance().bindPlatform("ADMIXER", StrConstants.ADLIB_ADMIXER_PACKAGE_PATH);
	    AdlibConfig.getInstance().bindPlatform("TNK", StrConstants.ADLIB_TNK_PACKAGE_PATH);
	    AdlibConfig.getInstance().bindPlatform("FACEBOOK", StrConstants.ADLIB_FACEBOOK_PACKAGE_PATH);

		//인벤토리의 AdlibAdViewContainer를 지정
		this.setAdsContainer(R.id.ads);
		// Requested right away on opening, independent of the viewer options used after
		// WebViewActivity returns.
		_adlibManager.requestInterstitial();

		// init inmobi
		InMobiSdk.init(this, "YOUR_INMOBI_ACCOUNT_ID");

		webBannerView = new CompWebBannerView(this);
  		// Option "4" puts the web banner in place of the ad container from the start; any other
  		// value shows the container.
  		if (bannerOpt.equals("4"))
  		{
  			bannerLayout.addView(webBannerView);
  			adlibContainer.setVisibility(View.GONE);
  			webBannerCount += 1;
  		}
  		else
  		{
  			adlibContainer.setVisibility(View.VISIBLE);
  		}

		// Codes come from the ad manager. Only -2 acts: with option "2" and no web banner added
		// yet, the web banner replaces the failed container. The other codes are only logged.
		// Exceptions are swallowed so ad failures cannot crash the screen.
		_adlibManager.setAdsHandler(new Handler()
    	{
    		@Override
		  public void handleMessage(Message aMessage)
		    {
    			try {
		        switch(aMessage.what)
		        {
		          case -2:
		          {
		            Log.d("ADLIBr", "[Banner] BANNER FAILED " + (String) aMessage.obj);
		            // fall back to the web banner when the ad banner fails
		            if (bannerOpt.equals("2") && webBannerCount == 0)
		      		{
		      			bannerLayout.addView(webBannerView);
		      			adlibContainer.setVisibility(View.GONE);
		        		webBannerCount += 1;
		      		}
		            break;
		          }

		          case 1:
		          {
		            Log.d("ADLIBr", "[Banner] onReceiveAd " + (String) aMessage.obj);
		            break;
		          }

		          case -1:
		          {
		            Log.d("ADLIBr", "[Banner] onFailedToReceiveAd " + (String) aMessage.obj);
		            break;
		          }

		          case 8526:
		          {
		            Log.d("ADLIBr", "[INTERSTITIAL] INTERSTITIAL FAILED " + (String) aMessage.obj);
		            break;
		          }
		        }
    			}
    			catch (Exception e){}
		    }
		});

    	// Prepares the interstitial that onActivityResult may later show through
    	// TnkSession.showInterstitialAd.
    	TnkSession.prepareInterstitialAd(this, "__tnk_cpc__");
	}

	public void setAdsContainer(int rId)
	{
		// Delegates to the ad manager, so it may only be called after initAds has created
		// _adlibManager.
		_adlibManager.setAdsContainer(rId);
	}

	private void initLayout()
	{
		timelineList = (PullToRefreshListView) findViewById(R.id.timelineList);

		timelineVodList = new ArrayList<VideoListData>();

		compFavoriteView = new CompFavoriteView(this);
		originListView = timelineList.getRefreshableView();
		// The favorite/sort header is added as a list header, so it scrolls with the list and
		// shifts item positions in the click listener.
		originListView.addHeaderView(compFavoriteView);
		originListView.setFastScrollEnabled(true);
		favoriteCellLayout = (LinearLayout) compFavoriteView.findViewById(R.id.favoriteCellLayout);
		favoriteText = (TextView) compFavoriteView.findViewById(R.id.favoriteText);
		favoriteCellLayout.setOnClickListener(this);
		// Both cells stay disabled until the first list response arrives.
		favoriteCellLayout.setEnabled(false);
		sortCellLayout = (LinearLayout) compFavoriteView.findViewById(R.id.sortCellLayout);
		sortText = (TextView) compFavoriteView.findViewById(R.id.sortText);
		sortCellLayout.setOnClickListener(this);
		sortCellLayout.setEnabled(false);

		timelineList.setOnItemClickListener(listItemClickListener);

	      adlibContainer = (AdlibAdViewContainer) findViewById(R.id.ads);
	      bannerLayout = (LinearLayout) findViewById(R.id.bannerLayout);


		loadingLayout = (LinearLayout) findViewById(R.id.loadingLayout);
		loadingImage =  (ImageView) findViewById(R.id.loadingImage);

		playerStateChangeListener = new MyPlayerStateChangeListener();
		playbackEventListener = new MyPlaybackEventListener();

		vodListLayout = (FrameLayout) findViewById(R.id.vodListLayout);
		youtubePlayerLayout = (LinearLayout) findViewById(R.id.youtubePlayerLayout);
		youtubePlayerCloseLayout = (LinearLayout) findViewById(R.id.youtubePlayerCloseLayout);
		youtubePlayerCloseLayout.setOnClickListener(this);

		// The adapter is created here but only attached in refreshLayout, after data arrives.
		switch(timelineType)
		{
			case NONE:
				break;

			case VIDEO:
				adapter = new TLVideoListAdapter<VideoListData>(this);
				timelineList.setOnRefreshListener(pullListener);
				break;

			default:
				break;
		}
	}

	private <T> void refreshLayout()
	{
		// Runs only after a successful list response, so videoModel is never null here.
		hasNextPage = videoModel.hasNextPage;
		switch(timelineType)
		{
			case NONE:
				break;

			case VIDEO:
				((TLVideoListAdapter)adapter).setData(videoModel.videoList);
				// Page 0 attaches the adapter again, which resets the list; later pages only
				// notify, so the scroll position is kept.
				if (pageNumber == 0)
				{
					timelineList.setAdapter(adapter);
				}
				else
				{
					adapter.notifyDataSetChanged();
				}
				// The bounds check defers the restore. Example: a saved index of 25 with only 20
				// items loaded waits until a later page brings the list past 25.
				if (savedSelectedPosition > -1 && savedSelectedPosition < videoModel.videoList.size())
				{
					videoModel.videoList.get(savedSelectedPosition).isSelected = true;
					timelineList.getRefreshableView().setSelection(savedSelectedPosition);
					prevSelectedPosition = savedSelectedPosition;
					savedSelectedPosition = -1;
				}

				// The label shown depends on the current order; the two label strings come from
				// resources.
				if (ORDER_STRING_EPISODE.equals(orderOption))
				{
					sortText.setText(R.string.btn_sort_default);
				}
				else
				{
					sortText.setText(R.string.btn_sort_episode);
				}
				sortCellLayout.setEnabled(true);
				favoritePgm = videoModel.favoritePgm;
				if (favoritePgm != null)
				{
					// favoritePgm is a ";"-separated id list. For example "3;12;40" with pgmMenuId
					// "12" sets isFavor. This loop only sets it to true; the remove response
					// clears it.
					String[] favoriteArray = favoritePgm.split(";");
					for (int i = 0; i < favoriteArray.length; i++)
					{
						if (pgmMenuId.equals(favoriteArray[i]))
						{
							isFavor = true;
							break;
						}
					}
					if (isFavor)
					{
						favoriteCellLayout.setEnabled(true);
						favoriteCellLayout.setBackgroundResource(R.color.color_e7e7e7);
						favoriteText.setText(getResources().getString(R.string.btn_favorite_registered));
						actionbar.setRightBtnState(true);
						actionbar.setRightBtnText("제외하기");
					}
					else
					{
						favoriteCellLayout.setEnabled(true);
						favoriteCellLayout.setBackgroundResource(R.drawable.button_pink_selector);
						favoriteText.setText(getResources().getString(R.string.btn_favorite_default));
						actionbar.setRightBtnState(true);
						actionbar.setRightBtnText("즐겨찾기");
					}
				}
				else
				{
					favoriteCellLayout.setEnabled(true);
					favoriteCellLayout.setBackgroundResource(R.drawable.button_pink_selector);
					favoriteText.setText(getResources().getString(R.string.btn_favorite_default));
					actionbar.setRightBtnState(true);
					actionbar.setRightBtnText("즐겨찾기");
				}

				break;

			default:
				break;


		}
		setLoadingState(false);
		timelineList.onRefreshComplete();
		// Adopts the page number returned by the server, so the next pull-up continues from it.
		pageNumber = videoModel.pageNumber;
	}

	OnItemClickListener listItemClickListener = new OnItemClickListener()
	{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			// the first two rows are list headers
			if (position > 1)
			{
				try
				{
					String videoId;
					// Entries without a video URL open in WebViewActivity, using the link URL if
					// present and otherwise the HTML page. Returning from it runs the ad logic in
					// onActivityResult.
					if (videoModel.videoList.get(position-2).apndVodUrl == null ||
							videoModel.videoList.get(position-2).apndVodUrl.equals(""))
					{
						if (youtubeViewOption != null && youtubeViewOption.equals("Y") && youTubeView != null)
						{
							if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP)
							{
								youTubeView.removeAllViews();
							}
						}
						Intent intent = new Intent(getApplicationContext(), WebViewActivity.class);
						if (videoModel.videoList.get(position-2).apndLinkUrl != null && !videoModel.videoList.get(position-2).apndLinkUrl.equals(""))
						{
							intent.putExtra("vodLinkUrl", videoModel.videoList.get(position-2).apndLinkUrl);
						}
						else
						{
							intent.putExtra("vodHtmlPage", videoModel.videoList.get(position-2).htmlPage);
						}
						intent.putExtra("vodTitle", videoModel.videoList.get(position-2).feedTitle);
						intent.putExtra("vodId", videoModel.videoList.get(position-2).feedId);
						// Request code 1 has no special handling; any return reaches the ad
						// selection in onActivityResult.
						startActivityForResult(intent, 1);
					}
					else
					{
						// A player view with no children is the state left by removeAllViews; the
						// toast asks the user to leave and come back, but playback is still
						// attempted.
						if (youTubeView != null && youTubeView.getChildCount() < 1)
						{
							CompUtil.showToast(getApplicationContext(), "Youtube 재생을 위해 뒤로가기를 눌러 나갔다가 재진입해주세요.");
						}
						// The player panel slides in only if hidden; it is hidden while loading
						// and by the close cell.
						if (!youtubePlayerLayout.isShown())
						{
							youtubePlayerLayout.setVisibility(View.VISIBLE);
							Animation slideAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_top_down);
							youtubePlayerLayout.startAnimation(slideAnim);
						}
						// Seek times are keyed by program id and the entry's feedId (see
						// seekTimeKey), so they stay with the episode when the sort order changes.
						// onDestroy, onPaused, onStopped, onFullscreen and onVideoEnded write the
						// same key.
						savedSeekTime = prefs.getInt(seekTimeKey(position-2), -1);
						// A stored position above 0 resumes from that millisecond; otherwise the
						// video starts from the beginning.
						if (savedSeekTime > 0)
						{
							videoId = StringUtil.getYoutubeVodID(videoModel.videoList.get(position-2).apndVodUrl);
							// A null player is taken as the YouTube app being unavailable: a
							// toast, the store page, and this activity closes.
							if (player == null)
							{
								Toast.makeText(getApplicationContext(), getString(R.string.error_youtube_not_found), Toast.LENGTH_LONG).show();
								Intent intent = new Intent(Intent.ACTION_VIEW);
						        intent.setData(Uri.parse("market://details?id=com.google.android.youtube"));
						        startActivity(intent);
						        finish();
							}
							else
							{
								if (videoId != null)
								{
									try
									{
										player.loadVideo(videoId, savedSeekTime);
									}
									catch (Exception e) {}
								}
							}
						}
						else
						{
							videoId = StringUtil.getYoutubeVodID(videoModel.videoList.get(position-2).apndVodUrl);
							if (player == null)
							{
								Toast.makeText(getApplicationContext(), getString(R.string.error_youtube_not_found), Toast.LENGTH_LONG).show();
								Intent intent = new Intent(Intent.ACTION_VIEW);
						        intent.setData(Uri.parse("market://details?id=com.google.android.youtube"));
						        startActivity(intent);
						        finish();
							}
							else
							{
								if (videoId != null)
								{
									try
									{
										player.loadVideo(videoId);
									}
									catch (Exception e) {}
								}
							}
						}
					}
				}
				catch (Exception ex)
				{
					Log.d("KIDSTIME_DEBUG", "listItemClickListener exception. youtubeView removeAllViews.");
					Log.d("KIDSTIME_DEBUG", ex.getMessage() + ex.getStackTrace().toString());
					if (youtubeViewOption != null && youtubeViewOption.equals("Y") && youTubeView != null)
					{
						if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP)
						{
							youTubeView.removeAllViews();
						}
					}
				}

				SharedPreferences.Editor editor = prefs.edit();
				// Remembers that this feed was opened, under a per-program, per-feed key, and
				// stores the current page.
				editor.putBoolean("kidstime_vod_select_no/" + pgmMenuId + "/" + videoModel.videoList.get(position-2).feedId, true);
				editor.putInt("kidstime_page_opt/" + pgmMenuId, pageNumber);
				editor.commit();


				// Gets the clicked row's view from the adapter to show its selected state
				// immediately, before the notify below redraws the list.
				CompTLVodView toonView = (CompTLVodView)adapter.getView(position-2, view, parent);
				toonView.setSelectedState();

				// Clears the old flag so only one entry is marked selected.
				if (prevSelectedPosition != -1)
				{
					videoModel.videoList.get(prevSelectedPosition).isSelected = false;
				}

				videoModel.videoList.get(position-2).isSelected = true;

				prevSelectedPosition = position-2;


				((TLVideoListAdapter)adapter).setData(videoModel.videoList);
				adapter.notifyDataSetChanged();

				// Scrolls the new selection into view only when the clicked row is no longer
				// visible.
				if (!view.isShown())
				{
					originListView.setSelection(prevSelectedPosition);
				}
			}

		}
	};


	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			// Closing only hides the panel; playback is not paused here.
			case R.id.youtubePlayerCloseLayout:
				youtubePlayerLayout.setVisibility(View.GONE);
				Animation slideAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_top_down_out);
				youtubePlayerLayout.startAnimation(slideAnim);
				break;


			case R.id.favoriteCellLayout:
				if (isFavor)
				{
					requestExceptFavorite();
				}
				else
				{
					requestRegistFavorite();
				}
				break;

			// Toggles between the two orders. Either way the page resets to 0, the old index is
			// dropped, and the list reloads.
			case R.id.sortCellLayout:
				SharedPreferences.Editor editor = prefs.edit();
				if (ORDER_STRING_EPISODE.equals(orderOption))
				{
					orderOption = ORDER_STRING_RECENT;
					pageNumber = 0;
					// The selected row's index belongs to the old order.
					prevSelectedPosition = -1;
					editor.putString("kidstime_order_opt/" + pgmMenuId, orderOption);
					editor.putInt("kidstime_page_opt/" + pgmMenuId, 0);
					editor.commit();
					requestTimeline();
				}
				else
				{
					pageNumber = 0;
					prevSelectedPosition = -1;
					orderOption = ORDER_STRING_EPISODE;
					editor.putString("kidstime_order_opt/" + pgmMenuId, orderOption);
					editor.putInt("kidstime_page_opt/" + pgmMenuId, 0);
					editor.commit();
					requestTimeline();
				}
				break;
			default:
				break;
		}
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Runs on every return from WebViewActivity, and also after the player recovery dialog.
		// Facebook options "1" and "3" load that interstitial.
		if (fbOption != null && (fbOption.equals("1") || fbOption.equals("3")))
		{
			loadFbInterstitialAd();
		}
		// Viewer options "7" and "9" use AdMob. "8" and "10" choose by interstitialOpt: "3"
		// Admixer, "2" Adlib full screen, anything else Tnk.
		if (interstitialViewerOpt != null && (interstitialViewerOpt.equals("7") || interstitialViewerOpt.equals("9")))
		{
			Log.d("KIDSTIME_DEBUG", "admobAd check");

			admobAd.loadAd(new AdRequest.Builder().build());
		}
		else if (interstitialViewerOpt != null && (interstitialViewerOpt.equals("8") || interstitialViewerOpt.equals("10")))
		{
			if (interstitialOpt != null && interstitialOpt.equals("3"))
			{
				// A new Admixer interstitial is built only when none is pending; the Admixer
				// callbacks below set the field back to null.
				if (admixer_interAD == null)
				{
					AdInfo info = new AdInfo("YOUR_ADMIXER_AX_KEY");
					if (interstitialViewerOpt != null && (interstitialViewerOpt.equals("4") || interstitialViewerOpt.equals("5")))
					{
						info = new AdInfo("YOUR_ADMIXER_AX_KEY_HTML");
					}
					info.setInterstitialTimeout(0);
					info.setUseRTBGPSInfo(true);
					info.setMaxRetryCountInSlot(-1);
					info.setBackgroundAlpha(true); // set interstitial background alpha
					admixer_interAD = new InterstitialAd(this);
					admixer_interAD.setAdInfo(info, this);
					admixer_interAD.setInterstitialAdListener(this);
					admixer_interAD.startInterstitial();
				}
			}
			else if (interstitialOpt != null && interstitialOpt.equals("2"))
			{
				_adlibManager.loadFullInterstitialAd(this);
			}
			else
			{
				TnkSession.showInterstitialAd(this);
			}
		}


		// After the user acts on the recovery dialog, player initialization is tried again.
		if (requestCode == RECOVERY_DIALOG_REQUEST)
		{
			getYouTubePlayerProvider().initialize("YOUR_YOUTUBE_API_KEY", this);
		}
	}

	private void loadFbInterstitialAd()
	{
		Log.d("KIDSTIME_DEBUG", "loadFbInterstitialAd called");

		try
		{
			fbInterstitialAd.loadAd();
		}
		catch (Exception e){}
	}

	@Override
	public void success(KidsTimeHttpResponseModel result)
	{
		// Page 0 replaces videoModel. Later pages append their items and copy hasNextPage and
		// pageNumber, so refreshLayout sees the full list.
		if (result.messageKey.equals(APIConstants.API_GET_VOD_LIST))
		{
			if (pageNumber == 0)
			{
				videoModel = KidsTimeGson.convertJson2Model(TimelineVideoClass.class, result.resultMap);

			}
			else
			{
				TimelineVideoClass addVideoModel = KidsTimeGson.convertJson2Model(TimelineVideoClass.class, result.resultMap);
				for (int i = 0; i < addVideoModel.videoList.size(); i++)
				{
					videoModel.videoList.add(addVideoModel.videoList.get(i));
				}
				videoModel.hasNextPage = addVideoModel.hasNextPage;
				videoModel.pageNumber = addVideoModel.pageNumber;


			}
		}
		else if (result.messageKey.equals("/kidstime/regist_favorite_v2.php"))
		{
			CompUtil.showToast(getApplicationContext(), "즐겨찾기에 등록되었습니다.");
			// Updates the header cell and action bar the same way refreshLayout does for a
			// favorite, then asks the main screen to refresh its favorites tab if it is reachable.
			isFavor = true;
			favoriteCellLayout.setEnabled(true);
			favoriteCellLayout.setBackgroundResource(R.color.color_e7e7e7);
			favoriteText.setText(getResources().getString(R.string.btn_favorite_registered));
			actionbar.setRightBtnState(true);
			actionbar.setRightBtnText("제외하기");
			try
			{
				((MainActivity)MainActivity.mContext).refreshLayoutForFavoriteFragment();
			}
			catch (Exception e){}


			// Favorite responses return early, so the list is not redrawn.
			return;
		}
		else if (result.messageKey.equals("/kidstime/except_favorite_v2.php"))
		{
			CompUtil.showToast(getApplicationContext(), "즐겨찾기에서 제외되었습니다.");
			isFavor = false;
			favoriteCellLayout.setEnabled(true);
			favoriteCellLayout.setBackgroundResource(R.drawable.button_pink_selector);
			favoriteText.setText(getResources().getString(R.string.btn_favorite_default));
			actionbar.setRightBtnState(true);
			actionbar.setRightBtnText("즐겨찾기");
			try
			{
				((MainActivity)MainActivity.mContext).refreshLayoutForFavoriteFragment();
			}
			catch (Exception e){}

			return;
		}

		refreshLayout();
	}

	@Override
	public void fail(KidsTimeHttpResponseModel result)
	{
		Log.d("DEBUG", result.messageKey + " : " + result.resultMap);
		if (result.messageKey.equals(APIConstants.API_GET_VOD_LIST))
		{
			CompUtil.showToast(getApplicationContext(), "네트워크에 문제가 있습니다.잠시 후 다시 시도해주세요.");
			// As after a list response, the loading view and pull indicator end and the cells
			// disabled in requestTimeline are enabled again. A page raised by pull-up is lowered
			// again so the next pull-up asks for it.
			setLoadingState(false);
			timelineList.onRefreshComplete();
			sortCellLayout.setEnabled(true);
			favoriteCellLayout.setEnabled(true);
			if (pageNumber > 0)
			{
				pageNumber--;
			}
		}
		else if (result.messageKey.equals("/kidstime/regist_favorite_v2.php"))
		{
			// The cells and the right button are enabled again so the user can retry.
			CompUtil.showToast(getApplicationContext(), "즐겨찾기 등록에 실패했습니다.");
			favoriteCellLayout.setEnabled(true);
			sortCellLayout.setEnabled(true);
			actionbar.setRightBtnState(true);
		}
		else if (result.messageKey.equals("/kidstime/except_favorite_v2.php"))
		{
			CompUtil.showToast(getApplicationContext(), "즐겨찾기 제외에 실패했습니다.");
			favoriteCellLayout.setEnabled(true);
			sortCellLayout.setEnabled(true);
			actionbar.setRightBtnState(true);
		}
	}

	/**
	 * The state strings are only recorded. Stop and pause events save the current position for the
	 * selected entry.
	 */
	private final class MyPlaybackEventListener implements YouTubePlayer.PlaybackEventListener
	{
        String playbackState = "NOT_PLAYING";
        String bufferingState = "";

        @Override
        public void onPlaying()
        {
            playbackState = "PLAYING";
        }

        @Override
        public void onBuffering(boolean isBuffering)
        {
            bufferingState = isBuffering ? "(BUFFERING)" : "";
        }

        @Override
        public void onStopped()
        {
            playbackState = "STOPPED";
            // Saves the position so the next click on this episode resumes from it. A failing read
            // keeps the previous savedSeekTime.
            if (player != null)
            {
            	SharedPreferences.Editor editor = prefs.edit();
	        	try
	        	{
	        		savedSeekTime = player.getCurrentTimeMillis();
	        	} catch (Exception e) {}
            	
            	if (savedSeekTime > 0)
            	{
            		editor.putInt(seekTimeKey(prevSelectedPosition), savedSeekTime);
            	}
            	editor.commit();

            }
        }

        @Override
        public void onPaused()
        {
            playbackState = "PAUSED";
            // Same save as onStopped; committed even when no time is written.
            if (player != null)
            {
            	SharedPreferences.Editor editor = prefs.edit();
	        	try
	        	{
	        		savedSeekTime = player.getCurrentTimeMillis();
	        	} catch (Exception e) {}
            	
            	if (savedSeekTime > 0)
            	{
            		editor.putInt(seekTimeKey(prevSelectedPosition), savedSeekTime);
            	}
            	editor.commit();

            }
        }

        @Override
        public void onSeekTo(int endPositionMillis)
        {
        }
    }

    /**
     * Records player state. Video end moves to and loads the next entry; a service disconnection
     * drops the player.
     */
    private final class MyPlayerStateChangeListener implements YouTubePlayer.PlayerStateChangeListener
    {
        String playerState = "UNINITIALIZED";

        @Override
        public void onLoading()
        {
            playerState = "LOADING";
        }

        @Override
        public void onLoaded(String videoId)
        {
            playerState = String.format("LOADED %s", videoId);
        }

        @Override
        public void onAdStarted()
        {
            playerState = "AD_STARTED";
        }

        @Override
        public void onVideoStarted()
        {
            playerState = "VIDEO_STARTED";

        }

        @Override
        public void onVideoEnded()
        {
            playerState = "VIDEO_ENDED";
            // 비디오가 끝나면 다음 에피소드 플레이한다
            int newSelectedPosition = 0;
            // Wraps around. Example: with 10 items, index 9 goes to 0 and index 4 goes to 5; with
            // no selection (-1) playback moves to 0.
            if (prevSelectedPosition >= (videoModel.videoList.size()-1))
            {
            	newSelectedPosition = 0;
            }
            else
            {
            	newSelectedPosition = prevSelectedPosition + 1;
            }

            // If the next entry has no video URL, nothing is loaded, but the selection still moves
            // to it below.
            if (videoModel.videoList.get(newSelectedPosition).apndVodUrl == null ||
            		videoModel.videoList.get(newSelectedPosition).apndVodUrl.equals(""))
			{
				if (videoModel.videoList.get(newSelectedPosition).apndLinkUrl != null && !videoModel.videoList.get(newSelectedPosition).apndLinkUrl.equals(""))
				{
				}
			}
			else
			{
				try
				{
					player.loadVideo(StringUtil.getYoutubeVodID(videoModel.videoList.get(newSelectedPosition).apndVodUrl));
				} catch (Exception e) {}
			}

        	if (prevSelectedPosition != -1)
			{
				videoModel.videoList.get(prevSelectedPosition).isSelected = false;
			}
        	SharedPreferences.Editor editor = prefs.edit();
        	// Stores 0 for the finished episode, so the next click on it starts from the beginning
        	// (only positive times resume).
        	editor.putInt(seekTimeKey(prevSelectedPosition), 0);
        	editor.commit();
        	videoModel.videoList.get(newSelectedPosition).isSelected = true;
        	prevSelectedPosition = newSelectedPosition;

        	((TLVideoListAdapter)adapter).setData(videoModel.videoList);
			adapter.notifyDataSetChanged();
			originListView.setSelection(prevSelectedPosition);

        }

        @Override
        public void onError(ErrorReason reason)
        {
            playerState = "ERROR (" + reason + ")";
            // After a service disconnection the player is dropped, so later clicks take the
            // null-player branch until it is initialized again.
            if (reason == ErrorReason.UNEXPECTED_SERVICE_DISCONNECTION)
            {
            	player = null;
            }
        }
    }



	@Override
	public void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored)
	{
		// This field is what the click, back and lifecycle code test against null; the listeners
		// created in initLayout are attached to each new player.
		this.player = player;

		player.setPlayerStateChangeListener(playerStateChangeListener);
        player.setPlaybackEventListener(playbackEventListener);

        final YouTubePlayer tempPlayer = player;
        final Activity activity = this;
        // Each fullscreen switch saves the selected index and position, then forces landscape for
        // fullscreen and portrait otherwise. onBackPressed relies on landscape to mean fullscreen.
        player.setOnFullscreenListener(new OnFullscreenListener()
        {

			@Override
			public void onFullscreen(boolean isFullscreen)
			{
				SharedPreferences.Editor editor = prefs.edit();
				savedSeekTime = tempPlayer.getCurrentTimeMillis();
				editor.putInt("kidstime_vod_select_position/" + pgmMenuId, prevSelectedPosition);
	            if (savedSeekTime > 0)
	            {
	            	editor.putInt(seekTimeKey(prevSelectedPosition), savedSeekTime);
	            }
	            editor.commit();

				if (isFullscreen)
				{
					// 가로모드
					activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
					isFullYoutube = true;
				}
				else
				{
					// 세로모드
					activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					if (isFullYoutube)
					{
					}
				}
			}
        });

	}

	@Override
  public void onInitializationFailure(Provider provider, YouTubeInitializationResult errorReason)
	{
        // A recoverable error shows a dialog whose result returns to onActivityResult with
        // RECOVERY_DIALOG_REQUEST; any other error only shows a toast.
        if (errorReason.isUserRecoverableError())
        {
            errorReason.getErrorDialog(this, RECOVERY_DIALOG_REQUEST).show();
        }
        else
        {
          String errorMessage = String.format(getString(R.string.error_player), errorReason.toString());
          Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Used by onActivityResult to initialize the player again after recovery.
     */
    protected YouTubePlayer.Provider getYouTubePlayerProvider() {
        return youTubeView;
    }


	@Override
	public void onInterstitialAdClosed(InterstitialAd ad) {
		// Each terminal Admixer callback clears the field, so the next return from WebViewActivity
		// may build a new interstitial.
		admixer_interAD = null;
	}

	@Override
	public void onInterstitialAdFailedToReceive(int arg0, String arg1,
			InterstitialAd arg2) {
		admixer_interAD = null;
	}

	@Override
	public void onInterstitialAdReceived(String arg0, InterstitialAd arg1)
	{
		admixer_interAD = null;
	}

	@Override
	public void onInterstitialAdShown(String arg0, InterstitialAd arg1) {
	}

	@Override
	public void onLeftClicked(String arg0, InterstitialAd arg1) {
	}

	@Override
	public void onRightClicked(String arg0, InterstitialAd arg1) {
	}
}
