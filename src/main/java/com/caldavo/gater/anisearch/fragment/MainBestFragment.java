/*
 * Shows a pull-to-refresh grid of programs loaded page by page from a server, filtered by one sort
 * choice and one day choice. onCreateView builds the views, highlights the active sort and day
 * buttons, shows the loading overlay and calls requestProgram. The fragment is its own HTTP
 * listener: success parses the response into pgmPageModel, replacing it for page 0 and appending
 * to it for later pages, then refreshLayout shows the grid. pageNumber, hasNextPage, sortCondition
 * and dayCondition are shared by the click listeners, the pull listener and the callbacks. A
 * filter click or a pull-down resets pageNumber to 0, and a pull-up advances it by one.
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
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.caldavo.gater.anisearch.R;
import com.caldavo.gater.anisearch.adapter.BestProgramListAdapter;
import com.caldavo.gater.anisearch.cons.APIConstants;
import com.caldavo.gater.anisearch.http.KidsTimeGson;
import com.caldavo.gater.anisearch.http.KidsTimeHttpRequest;
import com.caldavo.gater.anisearch.http.KidsTimeHttpResponseModel;
import com.caldavo.gater.anisearch.model.ProgramPageModel;
import com.caldavo.gater.anisearch.util.CompUtil;

/**
 * Because the fragment implements the listener, requestProgram passes `this`, so each response is
 * handled by success or fail on this instance.
 */
public final class MainBestFragment extends Fragment implements KidsTimeHttpRequest.IKidstimeHttpListener {

    /**
     * 본 Fragment 의 문자열을 번들에 저장할 때 쓰는 키
     */
    private static final String KEY_CONTENT = "TestFragment:Content";
    /**
     * Pulling down reloads from page 0. Pulling up asks for the next page, or only shows a toast
     * when hasNextPage is "N".
     */
    private PullToRefreshGridView bestPgmGridView;
    /**
     * Holds every program loaded so far for the current filters. It is null until the first
     * success, and refreshLayout dereferences it.
     */
    private ProgramPageModel pgmPageModel;
    private FrameLayout mainBestLayout;
    /**
     * The loading views and mainBestLayout are shown alternately by setLoadingState.
     */
    LinearLayout loadingLayout;
    ImageView loadingImage;

    private TextView sortCondition_best;
    private TextView sortCondition_title;
    private TextView sortCondition_category_srl;

    /**
     * Each day button is highlighted by a pink background, and the tapped one decides
     * dayCondition.
     */
    private TextView day_0;
    private TextView day_1;
    private TextView day_2;
    private TextView day_3;
    private TextView day_4;
    private TextView day_5;
    private TextView day_6;
    private TextView day_all;
    private TextView day_end;

    private SharedPreferences prefs;
    private BestProgramListAdapter bestProgramListAdapter;
    /**
     * Read in onCreate, with -1 when the preference is absent, and sent as the mbrId parameter.
     */
    private int memberId;
    /**
     * Zero-based page sent with each request. success reads it to choose between replacing the
     * list (0) and appending to it (above 0).
     */
    private int pageNumber = 0;
    /**
     * Taken from the last response. Its initial "N" means a pull-up made before any response only
     * shows the no-more-pages toast.
     */
    private String hasNextPage = "N";
    /**
     * Adapter count just before a pull-up request. For example, with 20 items loaded it is 20, the
     * index of the first appended item, and refreshLayout scrolls there.
     */
    private int prevSelectedPosition = -1;
    private int pageNumberPostGrid = 0;
    /**
     * 본 Fragment 가 나타내는 문자열 보존
     */
    private String mContent = "???";
    /**
     * Sent as the sortCondition parameter. It is the only filter written to the saved-state
     * bundle.
     */
    private String sortCondition = "best";
    /**
     * Sent as the dayCondition parameter and matched against the day buttons in onCreateView.
     */
    private String dayCondition = "all";

    /**
     * 기본 코드 - 인스턴스 팩토리. 본 Fragment 의 인스턴스를 만들고 문자열을 20번 반복해 담아 둔다.
     *
     * @param content 본 Fragment 가 나타내야 할 문자열
     * @return 만들어진 Fragment 인스턴스
     */
    public static MainBestFragment newInstance(final String content) {
        final MainBestFragment fragment = new MainBestFragment();

        final StringBuilder builder = new StringBuilder();
        // With content "a", the loop builds "a " twenty times.
        for (int i = 0; i < 20; i++) {
            builder.append(content).append(" ");
        }
        // Drops the trailing space left by the last repetition, so "a" gives twenty copies joined
        // by 19 spaces.
        builder.deleteCharAt(builder.length() - 1);
        fragment.mContent = builder.toString();

        return fragment;
    }

    /**
     * 기본 코드 - onCreate 오버라이드. 환경설정에서 회원 번호를 읽고, 본 Fragment 가 나타내는 문자열을 인스턴스 번들에서 얻는다.
     *
     * @param savedInstanceState 인스턴스의 상태를 보존하는 번들
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The same preferences also supply the app version code read in requestProgram.
        prefs = getActivity().getSharedPreferences("kidstime_pref_name", Context.MODE_PRIVATE);
        memberId = prefs.getInt("kidstime_member_id", -1);

        // A restored bundle overrides the value set by newInstance.
        if (savedInstanceState != null && savedInstanceState.containsKey(KEY_CONTENT)) {
            mContent = savedInstanceState.getString(KEY_CONTENT);
        }
    }

    /**
     * 기본 코드 - fragment 의 뷰를 생성하고 초기화한다.
     *
     * @param inflater           fragment 를 다른 view 에 붙이기 위해 XML 파일을 instantiate 시킨다.
     * @param container          fragment 의 UI 가 만들어지는 parent view
     * @param savedInstanceState fragment 가 비록 새로 재실행되는 중이라도 저장된 마지막 상태를 전달하는 데 사용한다.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // Inflated without a parent, so the fragment manager attaches the returned view itself.
        View convertView = inflater.inflate(R.layout.mainpage_best, null);

        mainBestLayout = (FrameLayout) convertView.findViewById(R.id.mainBestLayout);
        loadingLayout = (LinearLayout) convertView.findViewById(R.id.loadingLayout);
        loadingImage = (ImageView) convertView.findViewById(R.id.loadingImage);
        bestPgmGridView = (PullToRefreshGridView) convertView.findViewById(R.id.bestPgmGridView);
        bestProgramListAdapter = new BestProgramListAdapter(getActivity());
        // pullListener is a field initializer, so it is already built when this line runs.
        bestPgmGridView.setOnRefreshListener(pullListener);
        // 소트 조건
        sortCondition_best = (TextView) convertView.findViewById(R.id.sortContition_best);
        sortCondition_title = (TextView) convertView.findViewById(R.id.sortContition_title);
        sortCondition_category_srl = (TextView) convertView.findViewById(R.id.sortContition_category_srl);

        sortCondition_best.setOnClickListener(conditionClickListener);
        sortCondition_title.setOnClickListener(conditionClickListener);
        sortCondition_category_srl.setOnClickListener(conditionClickListener);


        // If the bundle lacks the key, getString yields null, and the check below turns it back
        // into "best".
        if (savedInstanceState != null) {
            sortCondition = savedInstanceState.getString("sortCondition");
        }

        if (sortCondition == "" || sortCondition == null) {
            sortCondition = "best";
        }

        // Any value other than "title" or "category_srl" highlights the best button, including the
        // "all" that this button's click handler stores.
        if (sortCondition.equalsIgnoreCase("title")) {
            sortCondition_title.setBackgroundResource(R.drawable.btn_pink_shape);
        } else if (sortCondition.equalsIgnoreCase("category_srl")) {
            sortCondition_category_srl.setBackgroundResource(R.drawable.btn_pink_shape);
        } else {
            sortCondition_best.setBackgroundResource(R.drawable.btn_pink_shape);
        }

        // 요일 조건
        day_all = (TextView) convertView.findViewById(R.id.day_all);
        day_1 = (TextView) convertView.findViewById(R.id.day_1);
        day_2 = (TextView) convertView.findViewById(R.id.day_2);
        day_3 = (TextView) convertView.findViewById(R.id.day_3);
        day_4 = (TextView) convertView.findViewById(R.id.day_4);
        day_5 = (TextView) convertView.findViewById(R.id.day_5);
        day_6 = (TextView) convertView.findViewById(R.id.day_6);
        day_0 = (TextView) convertView.findViewById(R.id.day_0);
        day_end = (TextView) convertView.findViewById(R.id.day_end);

        day_all.setOnClickListener(dayConditionClickListener);
        day_1.setOnClickListener(dayConditionClickListener);
        day_2.setOnClickListener(dayConditionClickListener);
        day_3.setOnClickListener(dayConditionClickListener);
        day_4.setOnClickListener(dayConditionClickListener);
        day_5.setOnClickListener(dayConditionClickListener);
        day_6.setOnClickListener(dayConditionClickListener);
        day_0.setOnClickListener(dayConditionClickListener);
        day_end.setOnClickListener(dayConditionClickListener);

        // An unrecognised dayCondition falls through to highlighting the all button.
        if (dayCondition.equalsIgnoreCase("all")) {
            day_all.setBackgroundResource(R.drawable.btn_pink_shape);
        } else if (dayCondition.equalsIgnoreCase("1")) {
            day_1.setBackgroundResource(R.drawable.btn_pink_shape);
        } else if (dayCondition.equalsIgnoreCase("2")) {
            day_2.setBackgroundResource(R.drawable.btn_pink_shape);
        } else if (dayCondition.equalsIgnoreCase("3")) {
            day_3.setBackgroundResource(R.drawable.btn_pink_shape);
        } else if (dayCondition.equalsIgnoreCase("4")) {
            day_4.setBackgroundResource(R.drawable.btn_pink_shape);
        } else if (dayCondition.equalsIgnoreCase("5")) {
            day_5.setBackgroundResource(R.drawable.btn_pink_shape);
        } else if (dayCondition.equalsIgnoreCase("6")) {
            day_6.setBackgroundResource(R.drawable.btn_pink_shape);
        } else if (dayCondition.equalsIgnoreCase("0")) {
            day_0.setBackgroundResource(R.drawable.btn_pink_shape);
        } else if (dayCondition.equalsIgnoreCase("end")) {
            day_end.setBackgroundResource(R.drawable.btn_pink_shape);
        } else {
            day_all.setBackgroundResource(R.drawable.btn_pink_shape);
        }

        // Starts from page 0 so the first success replaces pgmPageModel instead of appending to a
        // null model.
        pageNumber = 0;
        setLoadingState(true);
        requestProgram();

        return convertView;
    }

    /**
     * Swaps the content frame and the loading views. The cast requires loadingImage's drawable to
     * be an AnimationDrawable, which is started on show and left as it is on hide.
     */
    private void setLoadingState(boolean isProgress) {
        if (isProgress) {
            mainBestLayout.setVisibility(View.GONE);
            loadingLayout.setVisibility(View.VISIBLE);
            loadingImage.setVisibility(View.VISIBLE);
            AnimationDrawable frameAnimation = (AnimationDrawable) loadingImage.getDrawable();
            frameAnimation.start();
        } else {
            mainBestLayout.setVisibility(View.VISIBLE);
            loadingLayout.setVisibility(View.GONE);
            loadingImage.setVisibility(View.GONE);
        }

    }

    /**
     * Called from success once pgmPageModel is filled. Page 0 installs the adapter again, so the
     * grid starts from the top. Later pages only notify the adapter and scroll to the first new
     * item. Both paths end the pull indicator.
     */
    private void refreshLayout() {
        // Caches the server flag that onPullUpToRefresh checks before asking for another page.
        hasNextPage = pgmPageModel.hasNextPage;
        setLoadingState(false);
        // The adapter always gets the whole accumulated list, not just the latest page.
        bestProgramListAdapter.setData(pgmPageModel.pgmInfoList);
        if (pageNumber == 0) {
            bestPgmGridView.setAdapter(bestProgramListAdapter);
        } else {
            bestProgramListAdapter.notifyDataSetChanged();
            bestPgmGridView.getRefreshableView().smoothScrollToPosition(prevSelectedPosition);
        }
        bestPgmGridView.onRefreshComplete();
    }

    /**
     * 현재 조건으로 프로그램 목록을 요청한다.
     */
    public void requestProgram() {
        // success only parses responses whose messageKey equals this same path string.
        final KidsTimeHttpRequest request = new KidsTimeHttpRequest("/kidstime/get_pgm_list_v2.php");
        request.setUrl(APIConstants.getRequestApiUrl("/kidstime/get_pgm_list_v2.php"));
        // The current page and both filters go with every call, so a request reflects whatever the
        // listeners last set.
        request.addParam("mbrId", memberId);
        request.addParam("pageNumber", pageNumber);
        request.addParam("sortCondition", sortCondition);
        request.addParam("dayCondition", dayCondition);
        // Sends 0 when no version code has been stored.
        request.addParam("appVersionCode", prefs.getInt("kidstime_app_version_code", 0));
        request.addParam("appPackageName", getActivity().getPackageName());
        request.requestHttp(this);
    }

    /**
     * 기본 코드 - 인스턴스의 상태를 저장한다, 값들을 Bundle 에 key-value 쌍으로 매핑시켜 나간다.
     *
     * @param outState 이전의 instance 상태값들이 복구돼야 할 때 사용됨
     */
    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);

        // sortCondition is saved under a literal key that onCreateView reads back.
        outState.putString(KEY_CONTENT, mContent);
        outState.putString("sortCondition", sortCondition);
    }

    /**
     * PULL TO REFRESH Listener
     */
    PullToRefreshBase.OnRefreshListener2<GridView> pullListener = new PullToRefreshBase.OnRefreshListener2<GridView>() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
            // Reloads page 0 without the loading overlay, because the pull indicator is already
            // visible.
            pageNumber = 0;
            requestProgram();
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
            // On the last page, no request is sent. The pull indicator is closed through a
            // postDelayed call 500 ms later, and a toast is shown.
            if (hasNextPage.equals("N")) {
                bestPgmGridView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        bestPgmGridView.onRefreshComplete();
                    }
                }, 500);
                CompUtil.showToast(getActivity(), getActivity().getString(R.string.pullup_has_nopage));
            } else {
                // Remembers where the new items will start. For example, 20 loaded items send page
                // 1 and later scroll to position 20.
                prevSelectedPosition = bestProgramListAdapter.getCount();
                // If this request fails, fail lowers pageNumber back by one.
                pageNumber = pageNumber + 1;
                requestProgram();
            }
        }
    };

    /**
     * OnClickListener - 정렬 조건
     */
    View.OnClickListener conditionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Clears all three highlights first, so only the tapped button ends up highlighted.
            pageNumber = 0;
            sortCondition_best.setBackgroundResource(android.R.color.transparent);
            sortCondition_title.setBackgroundResource(android.R.color.transparent);
            sortCondition_category_srl.setBackgroundResource(android.R.color.transparent);
            switch (v.getId()) {
                case R.id.sortContition_best:
                    sortCondition_best.setBackgroundResource(R.drawable.btn_pink_shape);
                    // The best button sends "all" as the sort value.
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
                default:
                    break;
            }
            pageNumber = 0;
            // A filter change shows the full loading overlay and reloads from page 0, replacing
            // the accumulated list.
            setLoadingState(true);
            requestProgram();
        }
    };

    /**
     * OnClickListener - 요일 조건
     */
    View.OnClickListener dayConditionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Follows the same pattern as the sort listener: clear every day highlight, then
            // highlight the tapped button and store its value.
            pageNumber = 0;
            day_all.setBackgroundResource(android.R.color.transparent);
            day_1.setBackgroundResource(android.R.color.transparent);
            day_2.setBackgroundResource(android.R.color.transparent);
            day_3.setBackgroundResource(android.R.color.transparent);
            day_4.setBackgroundResource(android.R.color.transparent);
            day_5.setBackgroundResource(android.R.color.transparent);
            day_6.setBackgroundResource(android.R.color.transparent);
            day_0.setBackgroundResource(android.R.color.transparent);
            day_end.setBackgroundResource(android.R.color.transparent);

            // The stored values are "all", "0" to "6" and "end", the same strings onCreateView
            // compares when it restores the highlight.
            switch (v.getId()) {
                case R.id.day_all:
                    day_all.setBackgroundResource(R.drawable.btn_pink_shape);
                    dayCondition = "all";
                    break;
                case R.id.day_1:
                    day_1.setBackgroundResource(R.drawable.btn_pink_shape);
                    dayCondition = "1";
                    break;
                case R.id.day_2:
                    day_2.setBackgroundResource(R.drawable.btn_pink_shape);
                    dayCondition = "2";
                    break;
                case R.id.day_3:
                    day_3.setBackgroundResource(R.drawable.btn_pink_shape);
                    dayCondition = "3";
                    break;
                case R.id.day_4:
                    day_4.setBackgroundResource(R.drawable.btn_pink_shape);
                    dayCondition = "4";
                    break;
                case R.id.day_5:
                    day_5.setBackgroundResource(R.drawable.btn_pink_shape);
                    dayCondition = "5";
                    break;
                case R.id.day_6:
                    day_6.setBackgroundResource(R.drawable.btn_pink_shape);
                    dayCondition = "6";
                    break;
                case R.id.day_0:
                    day_0.setBackgroundResource(R.drawable.btn_pink_shape);
                    dayCondition = "0";
                    break;
                case R.id.day_end:
                    day_end.setBackgroundResource(R.drawable.btn_pink_shape);
                    dayCondition = "end";
                    break;
                default:
                    break;
            }

            pageNumber = 0;
            // Because pageNumber is 0, the response replaces the list built under the previous day
            // filter.
            setLoadingState(true);
            requestProgram();
        }
    };


    /**
     * @see com.caldavo.gater.anisearch.http.KidsTimeHttpRequest.IKidstimeHttpListener#success(com.caldavo.gater.anisearch.http.KidsTimeHttpResponseModel)
     */
    @Override
    public void success(final KidsTimeHttpResponseModel result) {

        Log.d("DEBUG", result.messageKey + " : " + result.resultMap);
        // A response with another messageKey leaves pgmPageModel unchanged, but refreshLayout
        // still runs on the existing model.
        if (result.messageKey.equals("/kidstime/get_pgm_list_v2.php")) {
            if (pageNumber == 0) {
                // Page 0 replaces the whole model, including its hasNextPage.
                pgmPageModel = KidsTimeGson.convertJson2Model(ProgramPageModel.class, result.resultMap);
            } else {
                ProgramPageModel addPgmPageModel = KidsTimeGson.convertJson2Model(ProgramPageModel.class, result.resultMap);
                // Appends the new page's items in order. For example, 20 existing items plus 20
                // received make 40, and the grid scrolls to index 20.
                for (int i = 0; i < addPgmPageModel.pgmInfoList.size(); i++) {
                    pgmPageModel.pgmInfoList.add(addPgmPageModel.pgmInfoList.get(i));
                }
                // Only the newest page's flag is kept, so the last page's "N" stops further
                // pull-up requests.
                pgmPageModel.hasNextPage = addPgmPageModel.hasNextPage;
            }
        }

        // Runs after both parsing branches, so the loading overlay and the pull indicator are
        // cleared on every success.
        refreshLayout();
    }

    /**
     * @see com.caldavo.gater.anisearch.http.KidsTimeHttpRequest.IKidstimeHttpListener#fail(com.caldavo.gater.anisearch.http.KidsTimeHttpResponseModel)
     */
    @Override
    public void fail(final KidsTimeHttpResponseModel result) {
        // Ends the loading view and the pull indicator; a page raised by pull-up is lowered again
        // so the next pull-up asks for the failed page.
        setLoadingState(false);
        bestPgmGridView.onRefreshComplete();
        if (pageNumber > 0) {
            pageNumber = pageNumber - 1;
        }
    }
}
