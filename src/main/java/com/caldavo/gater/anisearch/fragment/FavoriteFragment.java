/*
 * Loads the signed-in member's favorite programs from the favorites list endpoint one page at a
 * time and shows them in a pull-to-refresh list, with a web banner as the list header and three
 * buttons that pick the sort. Each load path sets pageNumber first and then calls
 * requestFavoriteProgram; the reply comes back through success or fail. success reads pageNumber
 * again to decide whether the reply replaces the stored page model or is appended to it.
 * refreshLayout then shows either the list or the empty layout. sortCondition, pageNumber,
 * hasNextPage and prevSelectedPosition are the state shared by these paths.
 */
package com.caldavo.gater.anisearch.fragment;

import android.content.Context;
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
import com.caldavo.gater.anisearch.adapter.FavoriteProgramListAdapter;
import com.caldavo.gater.anisearch.cons.APIConstants;
import com.caldavo.gater.anisearch.http.KidsTimeGson;
import com.caldavo.gater.anisearch.http.KidsTimeHttpRequest;
import com.caldavo.gater.anisearch.http.KidsTimeHttpResponseModel;
import com.caldavo.gater.anisearch.model.ProgramPageModel;
import com.caldavo.gater.anisearch.view.CompWebBannerView;

/** 즐겨찾기 프래그먼트 */
public final class FavoriteFragment extends Fragment implements KidsTimeHttpRequest.IKidstimeHttpListener {
	/**
	 * Bundle key under which mContent is saved in onSaveInstanceState and read back in onCreate.
	 */
	private static final String KEY_CONTENT = "TestFragment:Content";

	private FrameLayout mainFavoriteLayout;
	private LinearLayout emptyLayout;
	private ImageView refreshImage;
	LinearLayout loadingLayout;
	ImageView loadingImage;

	private PullToRefreshListView favoritePgmListView;
	private CompWebBannerView webBannerView;
	private FavoriteProgramListAdapter favoriteProgramListAdapter;
	private ProgramPageModel pgmPageModel;

	private TextView sortCondition_best;
	private TextView sortCondition_title;
	private TextView sortCondition_category_srl;

	/**
	 * Read from preferences in onCreate, with -1 when the key is absent, and sent as mbrId with
	 * every request.
	 */
	private int memberId;
	/**
	 * Zero-based page of the latest request. It must be set before requestFavoriteProgram, because
	 * success and refreshLayout read it to choose between replacing and appending.
	 */
	private int pageNumber = 0;
	/**
	 * "N" means the server has no further page. It is copied from each reply in refreshLayout and
	 * checked on pull-up.
	 */
	private String hasNextPage = "N";
	/**
	 * Set by pull-up just before a next-page request, and used as the scroll target once that page
	 * is shown.
	 */
	private int prevSelectedPosition = -1;

	//키즈타임 SharedPreferences
	SharedPreferences prefs;

	/**
	 * Read from preferences in onCreate, defaulting to "1".
	 */
	private String bannerOpt = "1";

	//정렬 조건
	private String sortCondition = "best";

    private String mContent = "???";

    public static FavoriteFragment newInstance(String content) {
    	FavoriteFragment fragment = new FavoriteFragment();

        // Repeats content 20 times, separated by spaces, and deleteCharAt drops the trailing
        // space. For example, "a" becomes twenty a's with 19 spaces between them, 39 characters in
        // all.
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < 20; i++) {
            builder.append(content).append(" ");
        }
        builder.deleteCharAt(builder.length() - 1);
        fragment.mContent = builder.toString();

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		// prefs must be assigned here before any request, because requestFavoriteProgram reads the
		// app version code from it.
		prefs = getActivity().getSharedPreferences("kidstime_pref_name", Context.MODE_PRIVATE);
		memberId = prefs.getInt("kidstime_member_id", -1);
		bannerOpt = prefs.getString("kidstime_banner_opt", "1");

        if ((savedInstanceState != null) && savedInstanceState.containsKey(KEY_CONTENT)) {
            mContent = savedInstanceState.getString(KEY_CONTENT);
        }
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

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View convertView = inflater.inflate(R.layout.mainpage_favorite, null);
		mainFavoriteLayout = (FrameLayout)convertView.findViewById(R.id.mainFavoriteLayout);
		emptyLayout = (LinearLayout)convertView.findViewById(R.id.emptyLayout);
		refreshImage = (ImageView)convertView.findViewById(R.id.refreshImage);
		// Retry button: it shows the loading view and requests again with the current sort and
		// pageNumber.
		refreshImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setLoadingState(true);
				requestFavoriteProgram();
			}
		});

		loadingLayout = (LinearLayout)convertView.findViewById(R.id.loadingLayout);
		loadingImage = (ImageView)convertView.findViewById(R.id.loadingImage);
		favoritePgmListView = (PullToRefreshListView)convertView.findViewById(R.id.favoritePgmListView);
		favoriteProgramListAdapter = new FavoriteProgramListAdapter(getActivity());

		favoritePgmListView.setOnRefreshListener(pullListener);
		// The banner is added as a header row, so it counts in getHeaderViewsCount when pull-up
		// computes the scroll target.
		webBannerView = new CompWebBannerView(getActivity());
		favoritePgmListView.getRefreshableView().addHeaderView(webBannerView);

		sortCondition_best = (TextView)convertView.findViewById(R.id.sortContition_best);
		sortCondition_title = (TextView)convertView.findViewById(R.id.sortContition_title);
		sortCondition_category_srl = (TextView)convertView.findViewById(R.id.sortContition_category_srl);

		sortCondition_best.setOnClickListener(conditionClickListener);
		sortCondition_title.setOnClickListener(conditionClickListener);
		sortCondition_category_srl.setOnClickListener(conditionClickListener);

		// Restores the sort saved by onSaveInstanceState, and falls back to "best" when nothing
		// was saved.
		if(savedInstanceState != null){
			sortCondition =savedInstanceState.getString("sortCondition");
		}

		if(sortCondition == "" || sortCondition == null){
			sortCondition = "best";
		}

		// Highlights the button that matches the sort. Any value other than title or category_srl
		// highlights the best button.
		if(sortCondition.equalsIgnoreCase("title")){
			sortCondition_title.setBackgroundResource(R.drawable.btn_pink_shape);
		}else if(sortCondition.equalsIgnoreCase("category_srl")){
			sortCondition_category_srl.setBackgroundResource(R.drawable.btn_pink_shape);
		}else{
			sortCondition_best.setBackgroundResource(R.drawable.btn_pink_shape);
		}

		// Every new view starts a fresh load, so the list is fetched again after each recreation
		// of the view.
		setLoadingState(true);
		requestFavoriteProgram();

		return convertView;
	}

	/**
	 * When loading, hides the content and starts the frame animation. The drawable of loadingImage
	 * must be an AnimationDrawable, or the cast throws ClassCastException. When not loading, shows
	 * the content and hides both loading views.
	 */
	private void setLoadingState(boolean isLoading) {
		if (isLoading) {
			mainFavoriteLayout.setVisibility(View.GONE);
			loadingLayout.setVisibility(View.VISIBLE);
			loadingImage.setVisibility(View.VISIBLE);

			AnimationDrawable frameAnimation = (AnimationDrawable) loadingImage.getDrawable();

			frameAnimation.start();
		} else {
			mainFavoriteLayout.setVisibility(View.VISIBLE);
			loadingLayout.setVisibility(View.GONE);
			loadingImage.setVisibility(View.GONE);
		}
	}

	private void refreshLayout() {
		// Runs after each successful reply, so hasNextPage always reflects the most recent page
		// received.
		hasNextPage = pgmPageModel.hasNextPage;

		setLoadingState(false);

		if (pgmPageModel.pgmInfoList.size() > 0) {
			emptyLayout.setVisibility(View.GONE);
			favoritePgmListView.setEnabled(true);
			favoriteProgramListAdapter.setData(pgmPageModel.pgmInfoList);

			// Page 0 installs the adapter again, which shows the list from its first row. Later
			// pages only notify the adapter, then scroll to the first appended row.
			if (pageNumber == 0) {
				favoritePgmListView.setAdapter(favoriteProgramListAdapter);
			} else {
				favoriteProgramListAdapter.notifyDataSetChanged();
				favoritePgmListView.getRefreshableView().smoothScrollToPosition(prevSelectedPosition);
			}

			favoritePgmListView.onRefreshComplete();
		} else {
			// With no rows, the empty list is still set into the adapter, so the rows from an
			// earlier load disappear behind the empty layout.
			emptyLayout.setVisibility(View.VISIBLE);
			favoritePgmListView.setEnabled(false);
			favoriteProgramListAdapter.setData(pgmPageModel.pgmInfoList);
			favoritePgmListView.setAdapter(favoriteProgramListAdapter);

			favoritePgmListView.onRefreshComplete();
		}
	}

	/**
	 * This reloads from page 0 with the current sort, showing the loading view meanwhile, so the
	 * response replaces the list.
	 */
	public void notifyDatasetChange() {
		pageNumber = 0;
		setLoadingState(true);
		requestFavoriteProgram();
	}

	PullToRefreshBase.OnRefreshListener2<ListView> pullListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {
		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			// Pull-down reloads page 0 without the loading overlay. The pull indicator stays open
			// until refreshLayout or fail calls onRefreshComplete.
			pageNumber = 0;

			requestFavoriteProgram();
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			if (hasNextPage.equals("N")) {
				// No request is sent here. The pull indicator is simply closed after 500 ms.
				favoritePgmListView.postDelayed(new Runnable() {
					@Override
					public void run() {
						favoritePgmListView.onRefreshComplete();
					}
				}, 500);
			} else {
				// The row count before loading, plus the list's header rows, becomes the scroll
				// target. After the append it points at the first new row; for example, 20 rows
				// below one header means the list scrolls to position 21.
				prevSelectedPosition = favoriteProgramListAdapter.getCount() + favoritePgmListView.getRefreshableView().getHeaderViewsCount();
				pageNumber += 1;
				requestFavoriteProgram();
			}
		}

	};
	
	/** 정렬조건 클릭 리스너 */
	View.OnClickListener conditionClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Clears all three highlights and then highlights the clicked button. The best button
			// sends "all" as the sort value. A new sort always reloads from page 0.
			pageNumber = 0;
			
			sortCondition_best.setBackgroundResource(android.R.color.transparent);
			sortCondition_title.setBackgroundResource(android.R.color.transparent);
			sortCondition_category_srl.setBackgroundResource(android.R.color.transparent);
			
			switch (v.getId()) {
			case R.id.sortContition_best:
				sortCondition_best.setBackgroundResource(R.drawable.btn_pink_shape);
				sortCondition = "all";
				break;
			case R.id.sortContition_title:
				sortCondition_title.setBackgroundResource(R.drawable.btn_pink_shape);
				sortCondition = "title";
				break;
			case R.id.sortContition_category_srl:
				sortCondition_category_srl.setBackgroundResource(R.drawable.btn_pink_shape);
				sortCondition = "category_srl";
				break;
			}
			
			pageNumber = 0;
			setLoadingState(true);			
			requestFavoriteProgram();
		}
	};




	public void requestFavoriteProgram() {
    	// The path doubles as the message key that success and fail compare against. The request
    	// sends the member id, sort, page and app identity, and its reply returns through this
    	// fragment's listener methods.
    	KidsTimeHttpRequest httpRequest = new KidsTimeHttpRequest("/kidstime/get_favorite_pgm_list_v2.php");
		httpRequest.setUrl(APIConstants.getRequestApiUrl("/kidstime/get_favorite_pgm_list_v2.php"));
    	httpRequest.addParam("mbrId", memberId);
    	httpRequest.addParam("sortCondition", sortCondition);
		httpRequest.addParam("pageNumber",pageNumber);
		httpRequest.addParam("appVersionCode", prefs.getInt("kidstime_app_version_code", 0));
		httpRequest.addParam("appPackageName", getActivity().getPackageName());
    	httpRequest.requestHttp(this);
    }

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(KEY_CONTENT, mContent);
		// Saved so that onCreateView restores the same sort and highlight after recreation.
		outState.putString("sortCondition", sortCondition);
	}

	@Override
	public void success(KidsTimeHttpResponseModel result) {
		Log.d("DEBUG", result.messageKey + " : " + result.resultMap);

		if (result.messageKey.equals("/kidstime/get_favorite_pgm_list_v2.php")) {
			if(pageNumber == 0){
				pgmPageModel = KidsTimeGson.convertJson2Model (ProgramPageModel.class, result.resultMap);
			}else{
				ProgramPageModel addPgmPageModel = KidsTimeGson.convertJson2Model (ProgramPageModel.class, result.resultMap);

				// Appending relies on pgmPageModel already holding page 0, which holds because
				// pull-up raises pageNumber only after a load has completed.
				for(int i=0; i<addPgmPageModel.pgmInfoList.size(); i++){
					pgmPageModel.pgmInfoList.add(addPgmPageModel.pgmInfoList.get(i));
				}
				pgmPageModel.hasNextPage = addPgmPageModel.hasNextPage;
			}
		}

		refreshLayout();
	}

	@Override
	public void fail(KidsTimeHttpResponseModel result) {
		// Replies for other message keys are only logged.
		Log.d("DEBUG", result.messageKey + " : " + result.resultMap);

		if (result.messageKey.equals("/kidstime/get_favorite_pgm_list_v2.php")) {
			// Ends the loading view and the pull indicator; a page raised by pull-up is lowered
			// again so the next pull-up asks for the failed page.
			setLoadingState(false);
			favoritePgmListView.onRefreshComplete();
			if (pageNumber > 0) {
				pageNumber -= 1;
			}
		}
	}


}
