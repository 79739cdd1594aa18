/*
 * Shows one recommendation-board post with its comments, and lets the user comment, delete
 * comments, like the post, edit it, or open its linked program. onCreate reads the post keys from
 * the Intent and the member id from preferences, builds the views, shows the loading state and
 * requests the detail. Every HTTP request reports back to success or fail, which branch on the
 * request path. Only the detail response rebuilds the screen through refreshLayout. Comment add
 * and delete fetch the detail again, and a vote updates the like count text in place. pageNumber,
 * hasNextPage, boardPageModel, writerUserSrl and amILiked are shared between the pull-to-refresh
 * handlers, the response handlers and the click handlers.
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
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.caldavo.gater.anisearch.adapter.RecommendBoardCommentListAdapter;
import com.caldavo.gater.anisearch.cons.APIConstants;
import com.caldavo.gater.anisearch.cons.StrConstants;
import com.caldavo.gater.anisearch.http.KidsTimeGson;
import com.caldavo.gater.anisearch.http.KidsTimeHttpRequest;
import com.caldavo.gater.anisearch.http.KidsTimeHttpResponseModel;
import com.caldavo.gater.anisearch.http.volley.KidsTimeVolley;
import com.caldavo.gater.anisearch.model.BoardPageModel;
import com.caldavo.gater.anisearch.util.CompUtil;
import com.caldavo.gater.anisearch.view.ActionBarView;
import com.caldavo.gater.anisearch.view.CompBoardDetailHeaderView;
import com.caldavo.gater.anisearch.view.CompWebBannerView;
import com.mocoplex.adlib.AdlibAdViewContainer;
import com.mocoplex.adlib.AdlibConfig;
import com.mocoplex.adlib.AdlibManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

@SuppressLint("NewApi")
public class RecommendBoardDetailActivity extends Activity implements KidsTimeHttpRequest.IKidstimeHttpListener, View.OnClickListener{
	public enum TL_TYPE {NONE, VIDEO};
	private String title;
	private String pgmMenuId;
	private String docSrl;
	private String linkUrl;
	
	private AdlibAdViewContainer adlibContainer;
	private LinearLayout bannerLayout;
	private AdlibManager _adlibManager;
	
	LinearLayout emptyLayout;
	
	/**
	 * Paging flag copied from each detail response; onPullUpToRefresh treats exactly "N" as the
	 * last page and any other value as having a next page.
	 */
	private String hasNextPage = "N";
	
	private CompWebBannerView webBannerView;
	
	LinearLayout loadingLayout;
	ImageView loadingImage;
	
	private ActionBarView actionbar;
	
	private PullToRefreshListView boardDetailListView;
	private RecommendBoardCommentListAdapter recommendCommentListAdapter;
	private LinearLayout recommendBoardDetailLayout;
	private CompBoardDetailHeaderView compBoardDetailHeaderView;
	private ListView originListView;

	private BoardPageModel boardPageModel;
	
	private EditText commentEditText;
	private Button commentSubmitButton;
	private ImageView commentDeleteImageView;
	
	/**
	 * Zero-based page of the detail request. Pull-down resets it to 0, pull-up raises it by one,
	 * and a failed detail request lowers it again.
	 */
	private int pageNumber = 0;
	
	/**
	 * Filled in onCreate from preferences, with -1 when no id is stored. It is sent as mbrId and
	 * compared with the post author's userSrl.
	 */
	private int memberId;
	private SharedPreferences prefs;
	
	private TextView recommendBoardDetailTitle;
	private LinearLayout recommendBoardDetailToonHeaderLayout;
	private ImageView toonImageView;
	private TextView toonNoImageText;
	private TextView toonTitleText;
	private TextView writerText;
	private TextView uploadDayText;
	private TextView contentText;
	
	private TextView commentCountText;
	private TextView likeCountText;
	private Button boardDetailLikeButton;
	
	private String writerUserSrl;
	
	/**
	 * Becomes true only through setBoardDetailLikeButtonStatus(false), and nothing here sets it
	 * back. Once true, further like taps only show a toast.
	 */
	private boolean amILiked = false;
	
	private String toonTitle;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Slide-in transition for entering this screen; it is called before any layout work.
		overridePendingTransition(R.anim.slide_left, R.anim.slide_left_out);
		// Window features must be requested before setContentView, so this call has to stay ahead
		// of the layout inflation below.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		prefs = getSharedPreferences("kidstime_pref_name", Context.MODE_PRIVATE);
		
		title = getIntent().getStringExtra("title");
		pgmMenuId = getIntent().getStringExtra("pgmMenuId");
		docSrl = getIntent().getStringExtra("docSrl");
		
		// Preferences are read before the views exist, because initLayout's ad handler and later
		// requests depend on memberId and bannerOpt.
		memberId = prefs.getInt("kidstime_member_id", -1);
		bannerOpt = prefs.getString("kidstime_banner_opt", "1");
		
		setContentView(R.layout.activity_recommend_board_detail);

		// Order matters: setLoadingState dereferences the action bar, layouts and like button, so
		// both init methods must run before it.
		initActionbar();
		initLayout();
		setLoadingState(true);
		requestRecommendBoardDetail();
	}

	@Override
	protected void onPause() {
		if(_adlibManager != null) {
			_adlibManager.onPause(this);
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		// If either the application context or the Application object is null, the app package
		// restart is requested through ActivityManager before normal resume continues.
		if(getApplicationContext() == null || getApplication() == null) {
			ActivityManager am = (ActivityManager)getSystemService(ACTIVITY_SERVICE);
			am.restartPackage(APIConstants.APP_PACKAGE_NAME);
		}
		
		super.onResume();

		// The ad manager is created in initLayout, so the null check only matters if resume
		// somehow runs before layout setup.
		if(_adlibManager != null) {
			_adlibManager.onResume(this);
		}
		
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onDestroy() {
		if(_adlibManager != null) {
			_adlibManager.onDestroy(this);
		}
		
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
	 * Toggles between the content and the loading spinner. While loading, the action bar right
	 * button and the like button are disabled so that edit and vote cannot fire against stale or
	 * missing data.
	 */
	private void setLoadingState(boolean isLoading)
	{
		if(isLoading)
		{
			recommendBoardDetailLayout.setVisibility(View.GONE);
			loadingLayout.setVisibility(View.VISIBLE);
			loadingImage.setVisibility(View.VISIBLE);
			actionbar.setRightBtnState(false);
			boardDetailLikeButton.setEnabled(false);
			
			// The cast requires loadingImage's drawable to be a frame animation; any other
			// drawable type would throw ClassCastException here.
			AnimationDrawable frameAnimation = (AnimationDrawable) loadingImage.getDrawable();
			frameAnimation.start();
		}
		else
		{
			recommendBoardDetailLayout.setVisibility(View.VISIBLE);
			loadingLayout.setVisibility(View.GONE);
			loadingImage.setVisibility(View.GONE);
			actionbar.setRightBtnState(true);
			boardDetailLikeButton.setEnabled(true);
		}
	}
	
	/**
	 * 추천게시판 상세정보 요청
	 */
	public void requestRecommendBoardDetail()
	{
		// The path given to the constructor is the key that success and fail compare against, so
		// it must stay identical to the string checked there.
		KidsTimeHttpRequest boardDetailRequest = new KidsTimeHttpRequest("/kidstime/get_recommend_board_detail.php");
		boardDetailRequest.setUrl(APIConstants.getRequestApiUrl("/kidstime/get_recommend_board_detail.php"));
		boardDetailRequest.addParam("mbrId", memberId);
		boardDetailRequest.addParam("pageNumber", pageNumber);
		boardDetailRequest.addParam("pgmMenuId", pgmMenuId);
		boardDetailRequest.addParam("docSrl", docSrl);
		boardDetailRequest.addParam("pageNumber", pageNumber);
		boardDetailRequest.requestHttp(this);
	}
	
	/**
	 * 댓글 등록 요청
	 */
	public void requestCommentRegist()
	{
		KidsTimeHttpRequest commentRegistRequest = new KidsTimeHttpRequest("/kidstime/regist_comment.php");
		commentRegistRequest.setUrl(APIConstants.getRequestApiUrl("/kidstime/regist_comment.php"));
		commentRegistRequest.addParam("mbrId", memberId);
		commentRegistRequest.addParam("docSrl", docSrl);
		// The content is taken from the edit box at send time; the two-character minimum is
		// checked by submitClickListener before this is called.
		commentRegistRequest.addParam("content", commentEditText.getText().toString());
		commentRegistRequest.requestHttp(this);
	}
	
	/**
	 * 댓글 삭제 요청
	 */
	public void requestCommentDelete(String commentSrl)
	{
		KidsTimeHttpRequest deleteCommnentRequest = new KidsTimeHttpRequest("/kidstime/delete_comment.php");
		deleteCommnentRequest.setUrl(APIConstants.getRequestApiUrl("/kidstime/delete_comment.php"));
		deleteCommnentRequest.addParam("mbrId", memberId);
		deleteCommnentRequest.addParam("commentSrl", commentSrl);
		deleteCommnentRequest.requestHttp(this);
	}
	
	/**
	 * Sends a like for the current post. The like button handler in onClick only calls it when
	 * amILiked is false and the member is not the author.
	 */
	public void requestDocumentVote()
	{
		KidsTimeHttpRequest voteRequest = new KidsTimeHttpRequest("/kidstime/vote_document.php");
		voteRequest.setUrl(APIConstants.getRequestApiUrl("/kidstime/vote_document.php"));
		voteRequest.addParam("mbrId", memberId);
		voteRequest.addParam("docSrl", docSrl);
		voteRequest.requestHttp(this);
	}
	
	private void initActionbar()
	{
		actionbar = (ActionBarView)findViewById(R.id.actionbar);
		actionbar.setActionBar(actionbarListener, ActionBarView.AB_TYPE.LEFT);
		actionbar.setTitle(title);
		// Default right-button label; refreshLayout changes it to edit/delete and makes the button
		// visible only when the viewer wrote the post.
		actionbar.setRightBtnText("수정");
	}
	
	private void initLayout()
	{
		recommendBoardDetailLayout = (LinearLayout)findViewById(R.id.recommendBoardDetailLayout);
		
		boardDetailListView = (PullToRefreshListView)findViewById(R.id.boardDetailListView);
		// Post details live in a list header view, so they scroll together with the comment rows
		// of the pull-to-refresh list.
		compBoardDetailHeaderView = new CompBoardDetailHeaderView(this);
		
		originListView = boardDetailListView.getRefreshableView();
		originListView.addHeaderView(compBoardDetailHeaderView);
		
		originListView.setFastScrollEnabled(true);
		
		// Every header widget is looked up inside compBoardDetailHeaderView rather than the
		// activity layout, because the header is inflated separately from setContentView.
		recommendBoardDetailTitle = (TextView)compBoardDetailHeaderView.findViewById(R.id.recommendBoardDetailTitle);
		recommendBoardDetailToonHeaderLayout = (LinearLayout)compBoardDetailHeaderView.findViewById(R.id.recommendBoardDetailToonHeaderLayout);
		toonImageView = (ImageView)compBoardDetailHeaderView.findViewById(R.id.toonImageView);
		toonNoImageText = (TextView)compBoardDetailHeaderView.findViewById(R.id.toonNoImageText);
		toonTitleText = (TextView)compBoardDetailHeaderView.findViewById(R.id.toonTitleText);
		writerText = (TextView)compBoardDetailHeaderView.findViewById(R.id.writerText);
		uploadDayText = (TextView)compBoardDetailHeaderView.findViewById(R.id.uploadDayText);
		contentText = (TextView)compBoardDetailHeaderView.findViewById(R.id.contentText);
		commentCountText = (TextView)compBoardDetailHeaderView.findViewById(R.id.commentCountText);
		likeCountText = (TextView)compBoardDetailHeaderView.findViewById(R.id.likeCountText);
		boardDetailLikeButton = (Button)compBoardDetailHeaderView.findViewById(R.id.boardDetailLikeButton);
		boardDetailLikeButton.setOnClickListener(this);
		
		boardDetailListView.setOnRefreshListener(pullListener);
		recommendCommentListAdapter = new RecommendBoardCommentListAdapter(this);
		
		commentEditText = (EditText)findViewById(R.id.commentEditText);
		commentDeleteImageView = (ImageView)findViewById(R.id.commentDeleteImageView);
		commentSubmitButton = (Button)findViewById(R.id.commentSubmitButton);
		commentSubmitButton.setOnClickListener(submitClickListener);
		// One listener serves both the send button and the clear icon, and it tells them apart by
		// view id.
		commentDeleteImageView.setOnClickListener(submitClickListener);
		commentEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {  
			@Override  
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {  
				boolean handled = false;  
				if(actionId == EditorInfo.IME_ACTION_SEND){  
					// The IME send action reuses the submit path by passing the submit button, so
					// the same length check and loading state apply.
					submitClickListener.onClick(commentSubmitButton);
					handled = true;  
				}  
				return handled;  
			}  
		});  
		// Keeps the clear icon visible only while the comment box holds text.
		commentEditText.addTextChangedListener(commentTextWatcher);
		
		adlibContainer = (AdlibAdViewContainer)findViewById(R.id.ads);
		bannerLayout = (LinearLayout)findViewById(R.id.bannerLayout);
		_adlibManager = new AdlibManager("ADLIB_APP_KEY_PLACEHOLDER");
		_adlibManager.onCreate(this);
		
		// Each call registers an ad platform name with its adapter package path on the shared
		// AdlibConfig instance, which the ad manager created above uses.
		AdlibConfig.getInstance().bindPlatform("SHALLWEAD", StrConstants.ADLIB_SHALLWEAD_PACKAGE_PATH);
		AdlibConfig.getInstance().bindPlatform("CAULY", StrConstants.ADLIB_CAULY_PACKAGE_PATH);
		AdlibConfig.getInstance().bindPlatform("ADMOB", StrConstants.ADLIB_ADMOB_PACKAGE_PATH);
		AdlibConfig.getInstance().bindPlatform("INMOBI", StrConstants.ADLIB_INMOBI_PACKAGE_PATH);
		AdlibConfig.getInstance().bindPlatform("ADMIXER", StrConstants.ADLIB_ADMIXER_PACKAGE_PATH);
		AdlibConfig.getInstance().bindPlatform("TNK", StrConstants.ADLIB_TNK_PACKAGE_PATH);
		AdlibConfig.getInstance().bindPlatform("FACEBOOK", StrConstants.ADLIB_FACEBOOK_PACKAGE_PATH);

		// The ad container id is handed to the manager only after its onCreate has run.
		setAdsContainer(R.id.ads);
		webBannerView = new CompWebBannerView(this);
		
		adlibContainer.setVisibility(View.VISIBLE);
		// Ad results arrive as messages: what == 1 means an ad was received and -1 means it
		// failed. Any exception inside the handler is caught and ignored.
		_adlibManager.setAdsHandler(new Handler() { 
			@Override 
			public void handleMessage(Message msg) {
				try {
					switch(msg.what) { 
					case 1: 
						Log.d("ADLIBr", "[Banner] onReceiveAd " + (String)msg.obj); 
						break; 

					case -1: 
						Log.d("ADLIBr", "[Banner] onFailedToReceiveAd " + (String)msg.obj); 
						// fall back to the web banner once when ads fail and the banner option allows it
						if(webBannerCount == 0 && bannerOpt.equals("2"))
						{
							bannerLayout.addView(webBannerView);
							adlibContainer.setVisibility(View.GONE);
							webBannerCount++;
						}
						break; 
					} 

				} catch(Exception ex) { 
				} 
			} 
		});
		
		// These three views are looked up last, but still before onCreate calls setLoadingState,
		// which is the first code that uses them.
		emptyLayout = (LinearLayout)findViewById(R.id.emptyLayout);
		loadingLayout = (LinearLayout)findViewById(R.id.loadingLayout);
		loadingImage = (ImageView)findViewById(R.id.loadingImage);
	}

	public void setAdsContainer(int rid)
	{
		_adlibManager.setAdsContainer(rid);
	}
	
	/**
	 * Runs only after a successful detail response has filled boardPageModel. It ends the loading
	 * state, copies the paging flag, fills the header from the first document if one exists, and
	 * then rebinds the comment list.
	 */
	private <T extends BoardPageModel> void refreshLayout()
	{
		setLoadingState(false);
		hasNextPage = boardPageModel.hasNextPage;
		
		if(boardPageModel.documentList.size() > 0)
		{
			final BoardPageModel.DocumentClass docInfo = (BoardPageModel.DocumentClass)boardPageModel.documentList.get(0);
			recommendBoardDetailTitle.setText(docInfo.title);
			
			// The program header is shown and clickable only when the post names a program; a null
			// or empty aniTitle hides the whole header block.
			if(docInfo.aniTitle != null && docInfo.aniTitle.length() > 0)
			{
				toonTitle = docInfo.aniTitle;
				toonTitleText.setText(docInfo.aniTitle);
				toonImageView.setVisibility(View.GONE);
				
				try
				{
					// Volley's ImageLoader can first call onResponse at once with a null bitmap on
					// a cache miss and call it again when the image arrives. The null check skips
					// that first call, so the text fallback only appears on error or exception.
					KidsTimeVolley.getImageLoader().get(docInfo.aniThumbnailUrl, new ImageLoader.ImageListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							toonNoImageText.setVisibility(View.VISIBLE);
							toonNoImageText.setText(docInfo.aniTitle);
						}

						@Override
						public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
							if(response.getBitmap() != null)
							{
								toonNoImageText.setVisibility(View.GONE);
								toonImageView.setVisibility(View.VISIBLE);
								// Fades from transparent to the loaded bitmap over 300 ms, so the
								// image does not pop in.
								TransitionDrawable td = new TransitionDrawable(new Drawable[] {new ColorDrawable(getResources().getColor(android.R.color.transparent)), new BitmapDrawable(getResources(), response.getBitmap())});
								toonImageView.setImageDrawable(td);
								td.startTransition(300);
							}
						}
					});
				}
				catch(Exception ex)
				{
					toonNoImageText.setVisibility(View.VISIBLE);
					toonNoImageText.setText(docInfo.aniTitle);
				}
				
				recommendBoardDetailToonHeaderLayout.setOnClickListener(this);
			}
			else
			{
				recommendBoardDetailToonHeaderLayout.setVisibility(View.GONE);
			}
			
			writerText.setText(docInfo.userNick);
			contentText.setText(Html.fromHtml(docInfo.content));
			
			// regdate is expected as fourteen digits, year through second. If parsing fails,
			// regDate keeps the current time, so the relative time is computed as if the post were
			// new.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
			Date regDate = new Date();
			try {
				regDate = sdf.parse(docInfo.regdate);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			uploadDayText.setText(CompUtil.calculateTime(regDate));
			
			commentCountText.setText("댓글 "+String.valueOf(docInfo.commentCount));
			likeCountText.setText("좋아요 "+String.valueOf(docInfo.votedCount));
			
			// userSrl arrives as a string and is parsed to compare it with the stored member id; a
			// non-numeric value would throw NumberFormatException here.
			if(Integer.parseInt(docInfo.userSrl) == memberId)
			{
				actionbar.setRightBtnText("수정/삭제");
				actionbar.setRightBtnVisible(true);
			}
			
			writerUserSrl = docInfo.userSrl;
			
			if(docInfo.amILiked)
			{
				setBoardDetailLikeButtonStatus(false);
			}
		}
		
		// The adapter is given the comment list of the latest response and set again on the list
		// after every detail load, including paged ones.
		recommendCommentListAdapter.setData(boardPageModel.commentList);
		boardDetailListView.setAdapter(recommendCommentListAdapter);
		emptyLayout.setVisibility(View.GONE);
		boardDetailListView.onRefreshComplete();
	}
	
	/**
	 * Only false has any effect: it switches the button to the filled pink style with white text
	 * and marks the post as liked. Passing true changes nothing.
	 */
	public void setBoardDetailLikeButtonStatus(boolean enable)
	{
		if(!enable)
		{
			boardDetailLikeButton.setBackground(getResources().getDrawable(R.drawable.btn_pink_shape_selector4_fix_enabled));
			boardDetailLikeButton.setTextColor(getResources().getColor(R.color.white));
			amILiked = true;
		}
	}
	
	/**
	 * Entry point for deleting a comment. It only opens the confirmation popup, and the delete
	 * request is sent from the popup's OK button.
	 */
	public void processForDeleteComment(final String commentSrl)
	{
		confirmDeleteCommentPopup(commentSrl);
	}
	
	View.OnClickListener submitClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.commentSubmitButton:
			{
				String commentText = commentEditText.getText().toString();
				// length() > 1 requires at least two characters: "a" is rejected with a toast,
				// while "ab" shows loading and sends the comment.
				if(commentText.length() > 1)
				{
					setLoadingState(true);
					requestCommentRegist();
				}
				else
				{
					CompUtil.showToast(getApplicationContext(), "두 글자 이상 입력하세요.");
				}
			}
			break;
			case R.id.commentDeleteImageView:
			{
				// Clearing the text also fires commentTextWatcher with length 0, which hides this
				// clear icon again.
				commentEditText.setText("");
			}
			break;
			}
		}
	};
	
	TextWatcher commentTextWatcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			if(s.length() > 0)
			{
				commentDeleteImageView.setVisibility(View.VISIBLE);
			}else
			{
				commentDeleteImageView.setVisibility(View.GONE);
			}
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}
		
		@Override
		public void afterTextChanged(Editable s) {
		}
	};
	
	public ActionBarView.IKidsTimeActionBarListener actionbarListener = new ActionBarView.IKidsTimeActionBarListener() {
		@Override
		public void rightClicked() {
		}
		@Override
		public void rightButtonClicked() {
			// Opens the edit screen for this post with request code 5008. onActivityResult closes
			// this screen when the edit comes back with RESULT_OK.
			Intent modifyIntent = new Intent(getApplicationContext(), RecommendBoardModifyActivity.class);
			modifyIntent.putExtra("title", title);
			modifyIntent.putExtra("pgmMenuId", pgmMenuId);
			modifyIntent.putExtra("docSrl", docSrl);
			startActivityForResult(modifyIntent, 5008);
		}

		@Override
		public void rightAnotherClicked() {
		}
		@Override
		public void leftClicked() {
			finish();
		}
	};

	PullToRefreshBase.OnRefreshListener2<ListView> pullListener = new PullToRefreshBase.OnRefreshListener2<ListView>()
	{
		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			pageNumber = 0;
			requestRecommendBoardDetail();
			Log.w("onPullDownToRefresh", "onPullDownToRefresh : pageNumber"+pageNumber);
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			Log.w("hasNextPage", hasNextPage);
			
			// 다음 페이지 없으면 500ms 후 풀다운리스트뷰만 처리
			if(hasNextPage.equals("N"))
			{
				// With no next page, no request is made; the pull-up indicator is simply closed
				// after 500 ms, so the list does not stay in the refreshing state.
				boardDetailListView.postDelayed(new Runnable() {
					@Override
					public void run() {
						boardDetailListView.onRefreshComplete();
					}
				}, 500);
			}
			// 다음 페이지 있으면 pageNumber 증가 후 요청.
			else
			{
				// The page is raised before the request is sent. If the request fails, fail lowers
				// it again so the same page is asked for next time.
				pageNumber = pageNumber + 1;
				requestRecommendBoardDetail();
				Log.w("onPullUpToRefresh", "onPullUpToRefresh : pageNumber"+pageNumber);
			}
		}
	};

	private int prevSelectedPosition = -1;
	private int savedSelectedPosition = -1;
	private int savedSeekTime = -1;

	AdapterView.OnItemClickListener listItemClickListener = new AdapterView.OnItemClickListener() { 
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			int positionTag = (Integer)view.getTag();
			final BoardPageModel.CommentClass cc = boardPageModel.commentList.get(positionTag);
			
			CompUtil.showToast(getApplicationContext(), "DELETE");
			return; 
		} 
	};
	

	private int webBannerCount = 0;
	/**
	 * The "1" here is only a default until onCreate reads the stored banner option. The web-banner
	 * fallback needs the value "2".
	 */
	private String bannerOpt = "1";
	
	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
		// The program header only has this activity as its click listener when refreshLayout found
		// a program title, so toonTitle is set whenever this case runs.
		case R.id.recommendBoardDetailToonHeaderLayout:
			Intent intent = new Intent(getApplicationContext(), TimelineActivity.class);
			intent.putExtra("pgmMenuId", pgmMenuId);
			intent.putExtra("PGM_NAME", toonTitle);
			startActivityForResult(intent, 5007);
			
			break;
		case R.id.boardDetailLikeButton:
			// Checks run in order: already liked, then author match, then the vote request.
			// writerUserSrl is filled by refreshLayout, and the button stays disabled until the
			// first successful load.
			if(amILiked)
			{
				CompUtil.showToast(getApplicationContext(), "이미 좋아요를 눌렀습니다");
			}
			else if(memberId == Integer.parseInt(writerUserSrl))
			{
				CompUtil.showToast(getApplicationContext(), "자신의 글에는 좋아요를 할 수 없습니다");
			}
			else
			{
				requestDocumentVote();
			}
			break;
		}
	}

	@Override
	public void success(KidsTimeHttpResponseModel result) {
		Log.d("DEBUG", result.messageKey+" : " + result.resultMap);
		if(result.messageKey.equals("/kidstime/get_recommend_board_detail.php"))
		{
			this.boardPageModel = KidsTimeGson.convertJson2Model(BoardPageModel.class, result.resultMap);
		}
		else if(result.messageKey.equals("/kidstime/regist_comment.php"))
		{
			CompUtil.showToast(getApplicationContext(), "댓글이 등록되었습니다.");
			commentEditText.setText("");
			// The detail is fetched again with the current pageNumber, so the new comment appears
			// and the loading state set on submit ends in refreshLayout.
			requestRecommendBoardDetail();
			return;
		}
		else if(result.messageKey.equals("/kidstime/delete_comment.php"))
		{
			CompUtil.showToast(getApplicationContext(), "댓글이 삭제되었습니다.");
			requestRecommendBoardDetail();
			return;
		}
		else if(result.messageKey.equals("/kidstime/vote_document.php"))
		{
			setBoardDetailLikeButtonStatus(false);
			// The new count is derived from the displayed text rather than the model: "좋아요 12"
			// splits on the prefix to "12", adding one gives 13, and the label is rewritten as
			// "좋아요 13".
			int updateCount = Integer.parseInt(likeCountText.getText().toString().split("좋아요 ")[1]) + 1;
			likeCountText.setText("좋아요 "+String.valueOf(updateCount));
			return;
		}
		
		refreshLayout();
	}

	@Override
	public void fail(KidsTimeHttpResponseModel result) {
		Log.d("DEBUG", result.messageKey+" : " + result.resultMap);
		if(result.messageKey.equals("/kidstime/get_recommend_board_detail.php"))
		{
			CompUtil.showToast(getApplicationContext(), "네트워크에 문제가 있습니다.잠시 후 다시 시도해주세요.");
			setLoadingState(false);
			// The pull indicator ends too, and a page raised by pull-up is lowered again so the
			// next pull-up asks for it.
			boardDetailListView.onRefreshComplete();
			if (pageNumber > 0) {
				pageNumber = pageNumber - 1;
			}
		}
		else if(result.messageKey.equals("/kidstime/regist_comment.php"))
		{
			CompUtil.showToast(getApplicationContext(), "네트워크에 문제가 있습니다.잠시 후 다시 시도해주세요.");
			setLoadingState(false);
		}
		else if(result.messageKey.equals("/kidstime/delete_comment.php"))
		{
			CompUtil.showToast(getApplicationContext(), "네트워크에 문제가 있습니다.잠시 후 다시 시도해주세요.");
			setLoadingState(false);
		}
		else if(result.messageKey.equals("/kidstime/vote_document.php"))
		{
			CompUtil.showToast(getApplicationContext(), "네트워크에 문제가 있습니다.잠시 후 다시 시도해주세요.");
			setLoadingState(false);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Only the edit screen's result is acted on: a successful edit passes RESULT_OK up to the
		// caller and closes this screen so the caller can reload.
		if(requestCode == 5008 && resultCode == RESULT_OK)
		{
			setResult(RESULT_OK);
			finish();
		}
	}
	
	private void confirmDeleteCommentPopup(final String commentSrl)
	{
		// The popup is built with the application context. OK shows loading and sends the delete,
		// whose success reloads the detail and whose failure hides loading. Cancel does nothing.
		new PopupConfirmActivity.Builder(getApplicationContext(), R.drawable.smiley)
		.setMessage(R.string.popup_message_delete_comment)
		.setOkBtnText("삭제")
		.setCancelBtnText("취소")
		.setOkClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setLoadingState(true);
				requestCommentDelete(commentSrl);
			}
		})
		.setCancelClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		})
		.setBackKeyActive(false)
		.show();
	}
}
