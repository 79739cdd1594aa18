/*
 * Shows paged program search results for a keyword passed in the launching intent, and returns the
 * chosen program's menu id to the caller as the activity result. The user can run a new search,
 * pull down to reload from the first page, or pull up to append the next page. onCreate reads the
 * member id, keyword and banner option, builds the views, shows the loading state and sends the
 * first request. success merges the parsed page into pgmPageModel, and refreshLayout binds it to
 * the list. pageNumber and hasNextPage are shared by the pull listener, the search button and both
 * response callbacks, so pageNumber is always set before a request is sent.
 */
package com.caldavo.gater.anisearch;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Intent;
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
import com.caldavo.gater.anisearch.adapter.RecommendSearchProgramListAdapter;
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
public class RecommendSearchResultActivity extends Activity implements KidsTimeHttpRequest.IKidstimeHttpListener, View.OnClickListener {

    private ActionBarView actionbar;

    /** preference **/
    private SharedPreferences prefs;
    /**
     * Member id from preferences, -1 when none is stored; it is sent with every search request as
     * mbrId.
     */
    private int memberId;

    private RelativeLayout searchBar;
    private EditText pgmSearchEditText;
    private ImageView iconDeleteImageView;
    private Button searchButton;

    /** ads **/
    private LinearLayout bannerLayout;
    private AdlibManager _adlibManager;
    private AdlibAdViewContainer adlibContainer;
    private CompWebBannerView webBannerView;
    private CompAdlibView compAdlibView;
    /**
     * Banner option read from preferences in onCreate. "4" shows the web banner at once, "2" shows
     * it only after the ad library reports a banner failure, and any other value keeps the ad
     * library container.
     */
    private String bannerOpt="1";

    LinearLayout emptyLayout;
    LinearLayout loadingLayout;
    ImageView loadingImage;
    private FrameLayout searchResultLayout;

    /**
     * Accumulated results: a page 0 response replaces it, and later pages append their rows to its
     * list and copy their hasNextPage flag.
     */
    private ProgramPageModel pgmPageModel;
    private RecommendSearchProgramListAdapter programListAdapter;

    private PullToRefreshListView searchResultListView;

    /**
     * Keyword sent with each request. It comes from the intent and is replaced only when the
     * search button accepts new text.
     */
    private String searchKeyword;
    /**
     * Zero-based page index sent with requests. Pull-down and search reset it to 0, pull-up raises
     * it, and a failed request lowers it again.
     */
    private int pageNumber = 0;
    /**
     * "N" means the server reported no further page, so pull-up only closes the indicator;
     * refreshLayout copies it from the model.
     */
    private String hasNextPage = "N";

    /**
     * Position to scroll to after an appended page: the rows already loaded plus the header views,
     * captured just before the pull-up request.
     */
    private int prevSelectedPosition = -1;
    private int savedSelectedPosition = -1;
    private int savedSeekTime = -1;

    /**
     * Counts web banners added to bannerLayout. The failure handler adds one only while this is 0,
     * so that path adds the web banner at most once.
     */
    private int webBannerCount = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.slide_left, R.anim.slide_left_out);

        // Must run before setContentView, because window features cannot be requested once content
        // is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // preference
        prefs = getSharedPreferences("kidstime_pref_name", MODE_PRIVATE);
        memberId = prefs.getInt("kidstime_member_id", -1);
        searchKeyword = getIntent().getStringExtra("pgm_search_keyword_value");
        bannerOpt = prefs.getString("kidstime_banner_opt", "1");

        // view setting
        setContentView(R.layout.activity_search_result);

        // layout
        initActionbar();
        // Must run before setLoadingState, which uses the result, loading and search bar views
        // found by initActionbar and initLayout.
        initLayout();

        // Inputs stay disabled and the spinner runs until success or fail arrives for this first
        // page 0 request.
        setLoadingState(true);
        requestSearchProgram();

        // Runs after initLayout because it uses adlibContainer and bannerLayout, which are found
        // there.
        initAds();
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

        // If the application context or the Application object is null, it asks ActivityManager to
        // restart the app package before resuming.
        if (getApplicationContext() == null || getApplication() == null) {
            ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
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
     * Loading hides the results, shows the loading image and starts its frame animation, so that
     * image's drawable must be an AnimationDrawable. The search field, button and delete icon are
     * disabled while loading, so no second search starts from the search bar until a response
     * arrives.
     */
    private void setLoadingState(boolean _isLoading) {
        if (_isLoading) {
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

        pgmSearchEditText.setEnabled(!_isLoading);
        searchButton.setEnabled(!_isLoading);
        iconDeleteImageView.setEnabled(!_isLoading);
    }

    /**
     * Reads memberId, searchKeyword and pageNumber when called, so callers set pageNumber first.
     * The path also serves as the message key that success and fail compare against. The response
     * comes back through success or fail on this activity.
     */
    public void requestSearchProgram() {
        KidsTimeHttpRequest httpRequest = new KidsTimeHttpRequest("/kidstime/get_search_pgm_list_v2.php");
        httpRequest.setUrl(APIConstants.getRequestApiUrl("/kidstime/get_search_pgm_list_v2.php"));
        httpRequest.addParam("mbrId", memberId);
        httpRequest.addParam("pgm_search_keyword_value", searchKeyword);
        httpRequest.addParam("pageNumber", pageNumber);
        httpRequest.addParam("appVersionCode", prefs.getInt("kidstime_app_version_code", 0));
        httpRequest.addParam("appPackageName", getPackageName());

        httpRequest.requestHttp(this);
    }

    public ActionBarView.IKidsTimeActionBarListener actionbarListener = new ActionBarView.IKidsTimeActionBarListener() {

        @Override
        public void rightClicked() {
        }

        @Override
        public void rightAnotherClicked() {
        }

        // The back button closes the activity without setting a result.
        @Override
        public void leftClicked() {
            finish();
        }

        @Override
        public void rightButtonClicked() {
        }
    };

    private void initActionbar() {
        actionbar = (ActionBarView) findViewById(R.id.actionbar);
        actionbar.setActionBar(actionbarListener, ActionBarView.AB_TYPE.SEARCH);
        actionbar.setTitle(searchKeyword);

        searchBar = (RelativeLayout)findViewById(R.id.searchBar);
        pgmSearchEditText = (EditText)searchBar.findViewById(R.id.pgmSearchEditText);
        iconDeleteImageView = (ImageView)searchBar.findViewById(R.id.iconDeleteImageView);
        searchButton = (Button)searchBar.findViewById(R.id.searchButton);

        pgmSearchEditText.setText(searchKeyword);

        // Shows the delete icon only when the initial keyword is non-empty; after that,
        // pgmSearchTextWatcher toggles it.
        if (searchKeyword.length() > 0)
            iconDeleteImageView.setVisibility(View.VISIBLE);

        searchButton.setOnClickListener(searchClickListener);
        iconDeleteImageView.setOnClickListener(searchClickListener);

        pgmSearchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard's search action goes through the same handler as the search button,
                // so the two-character minimum applies to both.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    searchClickListener.onClick(searchButton);
                    return true;
                }

                return false;
            }
        });
        pgmSearchEditText.addTextChangedListener(pgmSearchTextWatcher);
    }

    private void initAds() {
        _adlibManager = new AdlibManager("YOUR_ADLIB_APP_ID");
        _adlibManager.onCreate(this);
        // Registers each ad network adapter with the shared AdlibConfig before the banner
        // container is attached.
        AdlibConfig.getInstance().bindPlatform("SHALLWEAD", StrConstants.ADLIB_SHALLWEAD_PACKAGE_PATH);
        AdlibConfig.getInstance().bindPlatform("CAULY", StrConstants.ADLIB_CAULY_PACKAGE_PATH);
        AdlibConfig.getInstance().bindPlatform("ADMOB", StrConstants.ADLIB_ADMOB_PACKAGE_PATH);
        AdlibConfig.getInstance().bindPlatform("INMOBI", StrConstants.ADLIB_INMOBI_PACKAGE_PATH);
        AdlibConfig.getInstance().bindPlatform("ADMIXER", StrConstants.ADLIB_ADMIXER_PACKAGE_PATH);
        AdlibConfig.getInstance().bindPlatform("TNK", StrConstants.ADLIB_TNK_PACKAGE_PATH);
        AdlibConfig.getInstance().bindPlatform("FACEBOOK", StrConstants.ADLIB_FACEBOOK_PACKAGE_PATH);
        // The container id is the same view that initLayout stored as adlibContainer.
        setAdsContainer(R.id.ads);

        //InMobi SDK Initialization
        InMobiSdk.init(this, "YOUR_INMOBI_ACCOUNT_ID");

        webBannerView = new CompWebBannerView(this);

        // With option "4", the web banner replaces the ad library container from the start, and
        // webBannerCount becomes 1 so the failure path below will not add it again.
        if (bannerOpt.equals("4")) {
            bannerLayout.addView(webBannerView);
            adlibContainer.setVisibility(View.GONE);
            webBannerCount++;
        } else {
            adlibContainer.setVisibility(View.VISIBLE);
        }
        //Banner Ad Callback
        _adlibManager.setAdsHandler(new Handler(){
            @Override
            public void handleMessage(Message msg) {
                try {
                    // msg.what -1 and 1 are only logged. -2, a banner failure, swaps in the web
                    // banner only when the option is "2" and none has been added yet.
                    switch(msg.what){
                        case -1:
                            Log.d("ADLIBr", "[Banner] onFailedToReceiveAd "+(String) msg.obj);
                            break;
                        case 1:
                            Log.d("ADLIBr", "[Banner] onReceiveAd "+(String) msg.obj);

                            break;
                        case -2:
                            Log.d("ADLIBr", "[Banner] BANNER FAILED "+(String) msg.obj);

                            if (bannerOpt.equals("2") && webBannerCount == 0) {
                                bannerLayout.addView(webBannerView);
                                adlibContainer.setVisibility(View.GONE);
                                webBannerCount++;
                            }

                            break;
                    }
                } catch (Exception e) {
                }
            }});
    }

    public void setAdsContainer(int rid){
        _adlibManager.setAdsContainer(rid);
    }

    private void initLayout() {
        searchResultListView = (PullToRefreshListView) findViewById(R.id.searchResultListView);
        searchResultListView.setOnRefreshListener(pullListener);

        compAdlibView = new CompAdlibView(this);
        // The header is added before any adapter is set, and getHeaderViewsCount counts it when
        // prevSelectedPosition is computed.
        searchResultListView.getRefreshableView().addHeaderView(compAdlibView);

        // Created here but attached to the list only when the first page 0 response reaches
        // refreshLayout.
        programListAdapter = new RecommendSearchProgramListAdapter(this);
        searchResultListView.setOnItemClickListener(listItemClickListener);

        emptyLayout = (LinearLayout)findViewById(R.id.emptyLayout);
        loadingLayout = (LinearLayout)findViewById(R.id.loadingLayout);
        loadingImage = (ImageView)findViewById(R.id.loadingImage);

        searchResultLayout = (FrameLayout)findViewById(R.id.searchResultLayout);

        adlibContainer = (AdlibAdViewContainer)findViewById(R.id.ads);
        bannerLayout = (LinearLayout)findViewById(R.id.bannerLayout);
    }

    private <T> void refreshLayout() {
        setLoadingState(false);

        // Copied from the model after each response, so pull-up decides from the latest page's
        // flag.
        hasNextPage = pgmPageModel.hasNextPage;

        // The model's list is passed on every call; appended rows are already in it, and
        // notifyDataSetChanged below makes them show.
        programListAdapter.setData(pgmPageModel.pgmInfoList);

        // Page 0 sets the adapter afresh, which starts the list from the top. Later pages keep the
        // scroll and move toward the first appended row. For example, with 20 rows below one
        // header before the pull, the list scrolls to position 21.
        if (pageNumber == 0) {
            searchResultListView.setAdapter(programListAdapter);
        } else {
            programListAdapter.notifyDataSetChanged();
            searchResultListView.getRefreshableView().smoothScrollToPosition(prevSelectedPosition);
        }

        // With zero rows, for example a page 0 response with no matches, the empty layout is shown
        // over the cleared list.
        if (programListAdapter.getCount() == 0) {
            emptyLayout.setVisibility(View.VISIBLE);
        } else {
            emptyLayout.setVisibility(View.GONE);
        }

        // Closes the pull indicator for both pull directions and for the initial load.
        searchResultListView.onRefreshComplete();
    }

    PullToRefreshBase.OnRefreshListener2<ListView> pullListener = new PullToRefreshBase.OnRefreshListener2<ListView>(){
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            // top
            pageNumber = 0;
            requestSearchProgram();
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            // bottom
            if (hasNextPage.equals("N")) {
                searchResultListView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        searchResultListView.onRefreshComplete();
                    }
                }, 500);
            } else {
                // Taken before pageNumber rises. For example, 40 rows under one header give 41,
                // the first row of the coming page.
                prevSelectedPosition = programListAdapter.getCount() + searchResultListView.getRefreshableView().getHeaderViewsCount();

                pageNumber++;
                requestSearchProgram();
            }
        }
    };

    AdapterView.OnItemClickListener listItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The index comes from the Integer tag on the row view, not from position, which also
            // counts the header views.
            int positionTag = (Integer) view.getTag();

            Intent selectIntent = new Intent();
            // Returns the selected program's menu id with RESULT_OK and closes this screen.
            selectIntent.putExtra("pgmMenuId", pgmPageModel.pgmInfoList.get(positionTag).pgmMenuId);
            setResult(Activity.RESULT_OK, selectIntent);

            finish();
        }
    };

    View.OnClickListener searchClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch(v.getId()) {
                case R.id.searchButton:
                    // At least two characters are required. A shorter keyword shows a toast and
                    // sends no request; a later pull-to-refresh keeps the last accepted keyword.
                    if (pgmSearchEditText.getText().toString().length() > 1) {
                        // An accepted keyword starts again from page 0 with the loading state
                        // shown, so success replaces the model.
                        searchKeyword = pgmSearchEditText.getText().toString();
                        setLoadingState(true);
                        pageNumber = 0;
                        requestSearchProgram();
                    } else {
                        CompUtil.showToast(getApplicationContext(), "\ub450 \uae00\uc790 \uc774\uc0c1 \uc785\ub825\ud558\uc138\uc694.");
                    }
                    break;
                case R.id.iconDeleteImageView:
                    // Clearing the text fires the watcher, which hides the delete icon.
                    pgmSearchEditText.setText("");
                    break;
            }
        }
    };

    TextWatcher pgmSearchTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The delete icon is shown only while the field has text.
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

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
        }
    }

    @Override
    public void success(KidsTimeHttpResponseModel _respData) {
        Log.d("DEBUG", _respData.messageKey + " : " + _respData.resultMap);

        if (_respData.messageKey.equals("/kidstime/get_search_pgm_list_v2.php")) {
            // Page 0 replaces the whole model, while later pages append their parsed rows in order
            // and take their hasNextPage value.
            if (pageNumber == 0) {
                pgmPageModel = KidsTimeGson.convertJson2Model(ProgramPageModel.class, _respData.resultMap);
            } else {
                ProgramPageModel addPgmPageModel = KidsTimeGson.convertJson2Model(ProgramPageModel.class, _respData.resultMap);
                for (int i = 0; i < addPgmPageModel.pgmInfoList.size(); i++) {
                    pgmPageModel.pgmInfoList.add(addPgmPageModel.pgmInfoList.get(i));
                }

                pgmPageModel.hasNextPage = addPgmPageModel.hasNextPage;
            }
        }

        // Runs after every successful response, which also ends the loading state and the pull
        // indicator.
        refreshLayout();
    }

    @Override
    public void fail(KidsTimeHttpResponseModel _respData) {
        Log.d("DEBUG", _respData.messageKey + " : " + _respData.resultMap);

        if (_respData.messageKey.equals("/kidstime/get_search_pgm_list_v2.php")) {
            CompUtil.showToast(getApplicationContext(), "\ub124\ud2b8\uc6cc\ud06c\uc5d0 \ubb38\uc81c\uac00 \uc788\uc2b5\ub2c8\ub2e4.\uc7a0\uc2dc \ud6c4 \ub2e4\uc2dc \uc2dc\ub3c4\ud574\uc8fc\uc138\uc694.");
            // Hides the loading view and the pull indicator and re-enables input. A page raised by
            // pull-up is lowered again, so the next pull-up asks for it. Rows already shown stay as
            // they were.
            setLoadingState(false);
            searchResultListView.onRefreshComplete();
            if (pageNumber > 0) {
                pageNumber--;
            }
        }
    }

    public enum TL_TYPE {
        NONE,
        VIDEO
    };
}
