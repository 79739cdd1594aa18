/*
 * Shows a paged, pull-to-refresh list of programs filtered by one of eight genre buttons ("all" or
 * "1" to "7"), with a web banner as the list header. onCreateView wires the views, restores the
 * chosen genre, highlights its button and requests page 0. Pull gestures and genre clicks set
 * pageNumber and call requestProgram again. The HTTP layer calls back success, which replaces or
 * extends the page model before refreshLayout binds the list, or fail, which ends the loading
 * state. pageNumber, genreCondition and hasNextPage are shared by the request, the listeners and
 * the callbacks, so pageNumber must be set before each requestProgram call.
 */
package com.caldavo.gater.anisearch.fragment;

import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.caldavo.gater.anisearch.R;
import com.caldavo.gater.anisearch.adapter.CategoryProgramListAdapter;
import com.caldavo.gater.anisearch.cons.APIConstants;
import com.caldavo.gater.anisearch.http.KidsTimeGson;
import com.caldavo.gater.anisearch.http.KidsTimeHttpRequest;
import com.caldavo.gater.anisearch.http.KidsTimeHttpResponseModel;
import com.caldavo.gater.anisearch.model.ProgramPageModel;
import com.caldavo.gater.anisearch.util.CompUtil;
import com.caldavo.gater.anisearch.view.CompWebBannerView;

public final class MainCategoryFragment extends Fragment implements KidsTimeHttpRequest.IKidstimeHttpListener {
    /**
     * Bundle key under which mContent is saved in onSaveInstanceState and read back in onCreate.
     */
    private static final String KEY_CONTENT = "TestFragment:Content";

	LinearLayout loadingLayout;
	ImageView loadingImage;

	private FrameLayout mainCategoryLayout;
	private PullToRefreshListView categoryPgmListView;
	private CategoryProgramListAdapter categoryProgramListAdapter;
	private CompWebBannerView webBannerView;
	
	private ProgramPageModel pgmPageModel;
	
	SharedPreferences prefs;
	/**
	 * Genre sent as the genreCondition parameter: "all" or "1" to "7", set by the click listener
	 * and saved under "categoryCondition".
	 */
	private String genreCondition = "all";
	private TextView categoryContition_all;
	private TextView categoryContition_1;
	private TextView categoryContition_2;
	private TextView categoryContition_3;
	private TextView categoryContition_4;
	private TextView categoryContition_5;
	private TextView categoryContition_6;
	private TextView categoryContition_7;
	/**
	 * Page asked for by the next request; 0 makes success replace the list, any higher value makes
	 * it append.
	 */
	private int pageNumber = 0;
	/**
	 * "N" means the server reported no further page; refreshLayout copies it from the model and
	 * pull-up checks it before asking for more.
	 */
	private String hasNextPage = "N";
	private int pageNumberPostGrid = 0;
	
	private String bannerOpt = "1";
	/**
	 * Read from preferences in onCreate; it is -1 when no member id is stored, and that value is
	 * sent as is.
	 */
	private int memberId;

	private String mContent = "???";
	

	/**
	 * Builds the display text from twenty copies of content joined by single spaces, e.g. "A"
	 * becomes "A A … A" with twenty A's.
	 */
	public static MainCategoryFragment newInstance(String content) {
		MainCategoryFragment fragment = new MainCategoryFragment();

		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < 20; i++) {
			builder.append(content).append(" ");
		}
		// Each loop pass appends a space, so the last one is trailing and is removed here.
		builder.deleteCharAt(builder.length() - 1);
		fragment.mContent = builder.toString();

		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        // Preferences must be opened here, before onCreateView, because requestProgram reads them
        // while the view is created.
        prefs = getActivity().getSharedPreferences("kidstime_pref_name", getActivity().MODE_PRIVATE);
        bannerOpt = prefs.getString("kidstime_banner_opt", "1");
        memberId = prefs.getInt("kidstime_member_id", -1);

        // A saved value overrides the text set by newInstance when the fragment is recreated.
        if ((savedInstanceState != null) && savedInstanceState.containsKey(KEY_CONTENT)) {
			mContent = savedInstanceState.getString(KEY_CONTENT);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View convertView = inflater.inflate(R.layout.mainpage_category, null);
		
		mainCategoryLayout = (FrameLayout) convertView.findViewById(R.id.mainCategoryLayout);
		loadingLayout = (LinearLayout) convertView.findViewById(R.id.loadingLayout);
		loadingImage = (ImageView) convertView.findViewById(R.id.loadingImage);
        categoryPgmListView = (PullToRefreshListView)convertView.findViewById(R.id.categoryPgmListView);
        categoryProgramListAdapter = new CategoryProgramListAdapter(getActivity());
        categoryPgmListView.setOnRefreshListener(pullListener);

        // 배너 생성
        webBannerView = new CompWebBannerView(getActivity());
        // The banner is added as a list header before any adapter is set, which refreshLayout does
        // only later on page 0.
        categoryPgmListView.getRefreshableView().addHeaderView(webBannerView);

        // 콘디션 관련
        categoryContition_all = (TextView) convertView.findViewById(R.id.categoryContition_all);
        categoryContition_1 = (TextView) convertView.findViewById(R.id.categoryContition_1);
        categoryContition_2 = (TextView) convertView.findViewById(R.id.categoryContition_2);
        categoryContition_3 = (TextView) convertView.findViewById(R.id.categoryContition_3);
        categoryContition_4 = (TextView) convertView.findViewById(R.id.categoryContition_4);
        categoryContition_5 = (TextView) convertView.findViewById(R.id.categoryContition_5);
        categoryContition_6 = (TextView) convertView.findViewById(R.id.categoryContition_6);
        categoryContition_7 = (TextView) convertView.findViewById(R.id.categoryContition_7);

        
        categoryContition_all.setOnClickListener(conditionClickListener);
        categoryContition_1.setOnClickListener(conditionClickListener);
        categoryContition_2.setOnClickListener(conditionClickListener);
        categoryContition_3.setOnClickListener(conditionClickListener);
        categoryContition_4.setOnClickListener(conditionClickListener);
        categoryContition_5.setOnClickListener(conditionClickListener);
        categoryContition_6.setOnClickListener(conditionClickListener);
        categoryContition_7.setOnClickListener(conditionClickListener);
        if (savedInstanceState != null) {
            // getString returns null when the key is absent; the next check turns that into "all".
            genreCondition = savedInstanceState.getString("categoryCondition");
        }
        if (genreCondition == "" || genreCondition == null) {
        	genreCondition = "all";
        }
        // Only the button matching the genre is highlighted; any value other than "1" to "7"
        // highlights the "all" button.
        if (genreCondition.equalsIgnoreCase("1")) {
        	categoryContition_1.setBackgroundResource(R.drawable.btn_pink_shape);
        } else if (genreCondition.equalsIgnoreCase("2")) {
        	categoryContition_2.setBackgroundResource(R.drawable.btn_pink_shape);
        } else if (genreCondition.equalsIgnoreCase("3")) {
        	categoryContition_3.setBackgroundResource(R.drawable.btn_pink_shape);
        } else if (genreCondition.equalsIgnoreCase("4")) {
        	categoryContition_4.setBackgroundResource(R.drawable.btn_pink_shape);
        } else if (genreCondition.equalsIgnoreCase("5")) {
        	categoryContition_5.setBackgroundResource(R.drawable.btn_pink_shape);
        } else if (genreCondition.equalsIgnoreCase("6")) {
        	categoryContition_6.setBackgroundResource(R.drawable.btn_pink_shape);
        } else if (genreCondition.equalsIgnoreCase("7")) {
        	categoryContition_7.setBackgroundResource(R.drawable.btn_pink_shape);
        } else {
            categoryContition_all.setBackgroundResource(R.drawable.btn_pink_shape);
        }
        // The first load always starts at page 0 behind the loading overlay, so success builds a
        // fresh model and refreshLayout sets the adapter.
        pageNumber = 0;
        setLoadingState(true);
        requestProgram();

		return convertView;
	}
	
    @Override
    public void onResume() {
        super.onResume();
    }
    
    @Override
    public void onPause() {
        super.onPause();
    }

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
 
	/**
	 *	로딩 상태값 설정.
	 */
	private void setLoadingState(boolean isLoading) {
        if (isLoading) {
	        mainCategoryLayout.setVisibility(View.GONE);
            loadingLayout.setVisibility(View.VISIBLE);
            loadingImage.setVisibility(View.VISIBLE);
            // Assumes the loading image's drawable is a frame animation; any other drawable type
            // fails this cast.
            AnimationDrawable frameAnimation = (AnimationDrawable) loadingImage.getDrawable();
            frameAnimation.start();
        } else {
	        mainCategoryLayout.setVisibility(View.VISIBLE);
            loadingLayout.setVisibility(View.GONE);
            loadingImage.setVisibility(View.GONE);
        }
	}

	/**
	 *	데이터바인딩
	 */
	private void refreshLayout() {
        // Runs after success has built or extended pgmPageModel; with no model yet this would
        // throw.
        hasNextPage = pgmPageModel.hasNextPage;

        setLoadingState(false);
		
		// The adapter always receives the whole accumulated list; page 0 attaches the adapter,
		// while later pages only notify it of the added rows.
		categoryProgramListAdapter.setData(pgmPageModel.pgmInfoList);
        if (pageNumber == 0) {
		    categoryPgmListView.setAdapter(categoryProgramListAdapter);
        } else {
            categoryProgramListAdapter.notifyDataSetChanged();
        }
        // Called after every load, not only pulls, so the refresh indicator is closed in any case.
        categoryPgmListView.onRefreshComplete();

	}	

	/**
	 *	프로그램 정보 가져오는 API
	 */
	public void requestProgram() {
		// The API path serves as the request key; success checks the response's messageKey against
		// the same string, so both must change together.
		KidsTimeHttpRequest khr = new KidsTimeHttpRequest("/kidstime/get_pgm_list_v2.php"); 
		khr.setUrl(APIConstants.getRequestApiUrl("/kidstime/get_pgm_list_v2.php"));
		khr.addParam("mbrId", memberId);
		khr.addParam("genreCondition", genreCondition);
		khr.addParam("pageNumber", pageNumber);
        // Sends 0 when no version code has been stored.
        khr.addParam("appVersionCode", prefs.getInt("kidstime_app_version_code", 0));
        khr.addParam("appPackageName", getActivity().getPackageName());
		// The request reports back through success or fail on this fragment, which are the only
		// places the list and loading state are updated afterwards.
		khr.requestHttp(this);
	}

    
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(KEY_CONTENT, mContent);
        // Saving the genre lets onCreateView restore both the highlight and the filter after
        // recreation.
        outState.putString("categoryCondition", genreCondition);
	}
	
	
	/************************************************************
		 Listener
	 ************************************************************/
	
	/**
	 * 	pull리스너
	 */ 
    PullToRefreshBase.OnRefreshListener2<ListView> pullListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {

        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            // Pull-down reloads from the first page without the loading overlay; success then
            // replaces the whole model.
            pageNumber = 0;
            requestProgram();
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            // On the last page no request is sent; the indicator is closed after 500 ms instead of
            // at once, and a toast tells the user there is nothing more.
            if (hasNextPage.equals("N")) {
                categoryPgmListView.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        categoryPgmListView.onRefreshComplete();
                    }
                }, 500);
                CompUtil.showToast(getActivity(), getActivity().getString(R.string.pullup_has_nopage));
            
            } else {
                // The page is raised before the request; fail lowers it again, so a failed pull-up
                // retries the same page next time.
                pageNumber++;
                requestProgram();
            }
        }
    };
	
    /**
     * 	콘디션 클릭리스너
     */ 
	View.OnClickListener conditionClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// Every button is cleared first so that exactly one is pink after the switch below.
			pageNumber = 0;
		    categoryContition_all.setBackgroundResource(android.R.color.transparent);
	        categoryContition_1.setBackgroundResource(android.R.color.transparent);
	        categoryContition_2.setBackgroundResource(android.R.color.transparent);
	        categoryContition_3.setBackgroundResource(android.R.color.transparent);
	        categoryContition_4.setBackgroundResource(android.R.color.transparent);
	        categoryContition_5.setBackgroundResource(android.R.color.transparent);
	        categoryContition_6.setBackgroundResource(android.R.color.transparent);
	        categoryContition_7.setBackgroundResource(android.R.color.transparent);
	        // A view id not listed leaves all buttons cleared and genreCondition unchanged, but
	        // the list is still reloaded.
	        switch (view.getId()) {
	        case R.id.categoryContition_all:
	            categoryContition_all.setBackgroundResource(R.drawable.btn_pink_shape);
                genreCondition = "all";
            	break;
	        case R.id.categoryContition_1:
	            categoryContition_1.setBackgroundResource(R.drawable.btn_pink_shape);
                genreCondition = "1";
            	break;
	        case R.id.categoryContition_2:
	            categoryContition_2.setBackgroundResource(R.drawable.btn_pink_shape);
                genreCondition = "2";
            	break;
	        case R.id.categoryContition_3:
	            categoryContition_3.setBackgroundResource(R.drawable.btn_pink_shape);
                genreCondition = "3";
            	break;
	        case R.id.categoryContition_4:
	            categoryContition_4.setBackgroundResource(R.drawable.btn_pink_shape);
                genreCondition = "4";
            	break;
	        case R.id.categoryContition_5:
	            categoryContition_5.setBackgroundResource(R.drawable.btn_pink_shape);
                genreCondition = "5";
            	break;
	        case R.id.categoryContition_6:
	            categoryContition_6.setBackgroundResource(R.drawable.btn_pink_shape);
                genreCondition = "6";
            	break;
	        case R.id.categoryContition_7:
	            categoryContition_7.setBackgroundResource(R.drawable.btn_pink_shape);
                genreCondition = "7";
            	break;
	        }
	        // A new genre always restarts at page 0 behind the loading overlay, so the old list is
	        // replaced and not appended to.
	        pageNumber = 0;
	        setLoadingState(true);
	        requestProgram();
		}
	};	
	
	 
    /************************************************************
        HTTP 결과
     ************************************************************/

    @Override
    public void success(KidsTimeHttpResponseModel result) {
        Log.d("DEBUG", result.messageKey + " : " + result.resultMap);
        // A response with another key is not parsed, but refreshLayout still runs on the current
        // model.
        if (result.messageKey.equals("/kidstime/get_pgm_list_v2.php")) {
            // Page 0 replaces the model; later pages append, e.g. 20 shown rows plus a 10-row page
            // give 30 rows, and hasNextPage is taken from the newest page.
            if (pageNumber == 0) {
                pgmPageModel = KidsTimeGson.convertJson2Model( ProgramPageModel.class, result.resultMap);
                
            } else {
                ProgramPageModel addPgmPageModel = KidsTimeGson.convertJson2Model( ProgramPageModel.class, result.resultMap);
                for (int i=0; i<addPgmPageModel.pgmInfoList.size(); i++) {
                    pgmPageModel.pgmInfoList.add(addPgmPageModel.pgmInfoList.get(i));
                }
                // Only the newest page's flag matters, since it tells whether another page exists
                // after it.
                pgmPageModel.hasNextPage = addPgmPageModel.hasNextPage;
            }
        }
        refreshLayout();
    }

    @Override
    public void fail(KidsTimeHttpResponseModel result) {
        // Ends the loading view and the pull indicator; a page raised by pull-up is lowered again
        // so the next pull-up asks for the failed page.
        setLoadingState(false);
        categoryPgmListView.onRefreshComplete();
        if (pageNumber > 0) {
            pageNumber--;
        }
    }

	
}
