/*
 * Binds board posts to recycled list rows and opens a post's detail screen when its row is tapped.
 * makeProgramView fills in the title, writer, like count and relative upload time, then splits on
 * the notice flag. Notices get the main color and a fixed label, and they hide the comment count
 * and the linked-title header. Ordinary posts get a NEW label when posted today, a comment count
 * when there is at least one comment, and an optional header with the linked title's name and
 * thumbnail. setData stores the caller's list, and addData and removeAll change it in place, so
 * setData must come first. The row position travels through the view tag to onClick, which starts
 * RecommendBoardDetailActivity for a result.
 */
package com.caldavo.gater.anisearch.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.caldavo.gater.anisearch.R;
import com.caldavo.gater.anisearch.RecommendBoardDetailActivity;
import com.caldavo.gater.anisearch.http.volley.KidsTimeVolley;
import com.caldavo.gater.anisearch.model.BoardPageModel;
import com.caldavo.gater.anisearch.util.CompUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 추천 게시판 게시물 리스트 어댑터
 *
 */
public class RecommendBoardListAdapter extends BaseAdapter implements View.OnClickListener {

	private SharedPreferences prefs;

	public LayoutInflater mInflater;
	public Context baseContext;
	/**
	 * Caller's list, held by reference; while it is null, getCount returns 0, but addData and
	 * removeAll throw NullPointerException.
	 */
	public List<BoardPageModel.DocumentClass> documentList;

	public RecommendBoardListAdapter(Context context) {
		this.baseContext = context;
		this.mInflater = (LayoutInflater) baseContext.getSystemService(baseContext.LAYOUT_INFLATER_SERVICE);
		
		prefs = this.baseContext.getSharedPreferences("kidstime_pref_name", Context.MODE_PRIVATE);
	}

	public void setData(List<BoardPageModel.DocumentClass> adapterVo) {
		this.documentList = adapterVo;
	}
	
	public void addData(BoardPageModel.DocumentClass modelData) {
		documentList.add(modelData);
	}

	public void removeAll() {
		documentList.clear();
	}
	
	@Override
	public int getViewTypeCount() {
		return super.getViewTypeCount();
	}

	@Override
	public int getCount() {
		return (null == documentList) ? 0 : documentList.size();
	}

	@Override
	public Object getItem(int position) {
		return ( null == documentList ) ? null : documentList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// A row is inflated only when the list has no recycled row to offer; otherwise the old
			// row is rebound in makeProgramView.
			convertView = mInflater.inflate(R.layout.component_recommend_board_cell, parent, false);
		}
		makeProgramView(position, convertView);
		return convertView;
	}

	/**
	 * Each view whose visibility depends on the post is set in both directions. This keeps a
	 * recycled row that showed a notice, a comment count or a thumbnail from carrying it over to
	 * the next post.
	 */
	private void makeProgramView(int position, View convertView) {
		BoardPageModel.DocumentClass docInfo = documentList.get(position);
		
		FrameLayout documentCellLayout = (FrameLayout)convertView.findViewById(R.id.documentCellLayout);
		documentCellLayout.setOnClickListener(this);
		documentCellLayout.setTag(position);

		LinearLayout recommendBoardDocumentLayout = (LinearLayout)convertView.findViewById(R.id.recommendBoardDocumentLayout);
		recommendBoardDocumentLayout.setTag(position);
		
		LinearLayout recommendBoardToonHeaderLayout = (LinearLayout)convertView.findViewById(R.id.recommendBoardToonHeaderLayout);

		TextView docTitleText = (TextView)convertView.findViewById(R.id.docTitleText);
		TextView writerText = (TextView)convertView.findViewById(R.id.writerText);
		TextView likeText = (TextView)convertView.findViewById(R.id.likeText);
		TextView sourceText = (TextView)convertView.findViewById(R.id.sourceText);
		TextView uploadDayText = (TextView)convertView.findViewById(R.id.uploadDayText);
		TextView newAlarmText = (TextView)convertView.findViewById(R.id.newAlarmText);
		
		TextView noImageText = (TextView)convertView.findViewById(R.id.noImageText);

		NetworkImageView toonImageView = (NetworkImageView)convertView.findViewById(R.id.toonImageView);
		TextView toonNoImageText = (TextView)convertView.findViewById(R.id.toonNoImageText);
		TextView toonTitleText = (TextView)convertView.findViewById(R.id.toonTitleText);

		///////////////////////////////////////////////////////////////////////
		// 타이틀 설정
		docTitleText.setText(docInfo.title);
		writerText.setText(docInfo.userNick);
		// votedCount follows a fixed label, e.g. 12 votes gives "좋아요 12".
		likeText.setText("좋아요 " + String.valueOf(docInfo.votedCount));
		
		// 업로드 일자 설정
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		// Starts as the current time, so an unparseable regdate is shown as if it was just posted.
		Date regDate = new Date();
        try {
			regDate = sdf.parse(docInfo.regdate);
		} catch (ParseException e) {
			e.printStackTrace();
		}
        uploadDayText.setText(CompUtil.calculateTime(regDate));
        
        // This takes characters 2–8 of a 14-digit yyyyMMddHHmmss string: the two-digit year, month
        // and day. The result matches the yyMMdd pattern of dayFormat. regdate shorter than 8
        // characters throws StringIndexOutOfBoundsException.
        String uploadDay = docInfo.regdate.substring(2, 4) + docInfo.regdate.substring(4, 6) + docInfo.regdate.substring(6, 8);
        // Formats today's date as six digits for a plain string comparison with uploadDay.
        SimpleDateFormat dayFormat = new SimpleDateFormat ("yyMMdd");
        
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, -1);
        Date beforeOneDay = calendar.getTime();
		
        // Only the exact string "Y" marks a notice; any other value is treated as an ordinary
        // post, and a null isNotice throws NullPointerException.
        if( docInfo.isNotice.equals("Y") ) {
			docTitleText.setTextColor(baseContext.getResources().getColor(R.color.color_main));
			
			newAlarmText.setVisibility(View.VISIBLE);;
			newAlarmText.setTextSize(12);
			newAlarmText.setText("공지");
			
			sourceText.setVisibility(View.GONE);;
			
			recommendBoardToonHeaderLayout.setVisibility(View.GONE);;
        }
        else {
			docTitleText.setTextColor(baseContext.getResources().getColor(R.color.color_434141));
			
			// 오늘 등록된 게시물은 NEW 표시
			if( uploadDay.replace(".", "").equals(dayFormat.format(new Date(System.currentTimeMillis()))) ) {
				// Reached when the yyMMdd part of regdate equals today's yyMMdd on the device
				// clock; the time of day is ignored, so a post from one minute before midnight
				// stops being NEW a minute later.
				newAlarmText.setTextSize(11);
				newAlarmText.setText("NEW");
				newAlarmText.setVisibility(View.VISIBLE);;
			}
			else {
				newAlarmText.setVisibility(View.GONE);;
			}
			
			// A count of 0 or less hides the label; a count of 3 shows "댓글 3".
			if( docInfo.commentCount < 1 ) {
				sourceText.setVisibility(View.GONE);;
			}
			else {
				sourceText.setVisibility(View.VISIBLE);;
				sourceText.setText("댓글 " + String.valueOf(docInfo.commentCount));
			}
			
			// 만화 정보 가져오기
			if( docInfo.aniTitle != null && docInfo.aniTitle.length() > 0 ) {
				// The header appears only for a non-null, non-empty aniTitle. Inside it, the
				// thumbnail and the no-image text are mutually exclusive, chosen by whether
				// aniThumbnailUrl is non-empty.
				recommendBoardToonHeaderLayout.setVisibility(View.VISIBLE);;

				toonTitleText.setText(docInfo.aniTitle);
				
				if( docInfo.aniThumbnailUrl != null && docInfo.aniThumbnailUrl.length() > 0 ) {
					toonImageView.setVisibility(View.VISIBLE);;
					toonNoImageText.setVisibility(View.GONE);;

					// NetworkImageView loads the URL through the shared Volley image loader.
					toonImageView.setImageUrl(docInfo.aniThumbnailUrl, KidsTimeVolley.getImageLoader());
				}
				else {
					toonImageView.setVisibility(View.GONE);;
					toonNoImageText.setVisibility(View.VISIBLE);;
				}
			}
			else {
				recommendBoardToonHeaderLayout.setVisibility(View.GONE);;
			}
        }
	}

	@Override
	public void onClick(View v) {
		int position;
	
		switch (v.getId()) {
		case R.id.documentCellLayout: 		// 게시물 클릭
			{
				// The tag holds the row position set in makeProgramView; baseContext must be an
				// Activity for the startActivityForResult cast below to succeed.
				position = (int) v.getTag();
				BoardPageModel.DocumentClass docInfo = (BoardPageModel.DocumentClass) documentList
						.get(position);
				
				// 추천 게시판 상세화면 출력
				Intent recommendBoardDetailIntent = new Intent(baseContext, RecommendBoardDetailActivity.class);
	        	// The extras carry the title, the category id under the key pgmMenuId, and docSrl.
	        	// Request code 5000 identifies this result in the launching activity's
	        	// onActivityResult.
	        	recommendBoardDetailIntent.putExtra("title", docInfo.title);
	        	recommendBoardDetailIntent.putExtra("pgmMenuId", docInfo.aniCategorySrl);
	        	recommendBoardDetailIntent.putExtra("docSrl", docInfo.docSrl);
	    		((Activity) baseContext).startActivityForResult(recommendBoardDetailIntent, 5000);
			}
			
			break;
		}
	}

}
