/*
 * Binds board comments to recycled list rows, showing each comment's writer nickname, text and
 * relative upload time. A delete icon appears only on comments whose author id matches the member
 * id, which is read once from shared preferences at construction. The caller hands in the list
 * through setData, and addData and removeAll then change that same list in place, so setData must
 * come first; none of them call notifyDataSetChanged. A tap on a row's delete icon reads the row
 * position from the view tag and passes that comment's commentSrl to the hosting
 * RecommendBoardDetailActivity.
 */
package com.caldavo.gater.anisearch.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.caldavo.gater.anisearch.R;
import com.caldavo.gater.anisearch.RecommendBoardDetailActivity;
import com.caldavo.gater.anisearch.model.BoardPageModel;
import com.caldavo.gater.anisearch.util.CompUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 추천 게시판 댓글 리스트 어댑터
 *
 */
public class RecommendBoardCommentListAdapter extends BaseAdapter implements View.OnClickListener {

	private SharedPreferences prefs;

	public LayoutInflater mInflater;
	public Context baseContext;
	public List<BoardPageModel.CommentClass> commentList;
	/**
	 * Logged-in member id, read once in the constructor; it is -1 when the preference is absent,
	 * so a comment then shows the delete icon only if its userSrl parses to -1.
	 */
	private int memberId;

	public RecommendBoardCommentListAdapter(Context context) {
		this.baseContext = context;
		this.mInflater = (LayoutInflater) baseContext.getSystemService(baseContext.LAYOUT_INFLATER_SERVICE);
		prefs = context.getSharedPreferences("kidstime_pref_name", Context.MODE_PRIVATE);
		memberId = prefs.getInt("kidstime_member_id", -1);
	}

	public void setData(List<BoardPageModel.CommentClass> adapterVo) {
		this.commentList = adapterVo;
	}
	
	public void addData(BoardPageModel.CommentClass modelData) {
		commentList.add(modelData);
	}

	public void removeAll() {
		commentList.clear();
	}
	
	@Override
	public int getViewTypeCount() {
		return super.getViewTypeCount();
	}

	@Override
	public int getCount() {
		return (null == commentList) ? 0 : commentList.size();
	}

	@Override
	public Object getItem(int position) {
		return ( null == commentList ) ? null : commentList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// A row is inflated only when no recycled view is offered; otherwise the old row is
			// rebound in makeProgramView.
			convertView = mInflater.inflate(R.layout.component_board_detail_comment_cell, parent, false);
		}
		makeProgramView(position, convertView);
		return convertView;
	}

	/**
	 * Rebinds every field of a possibly recycled row. The delete icon is set to VISIBLE or GONE on
	 * each pass, so a reused row never keeps the previous comment's state. The position is stored
	 * as a tag so onClick can find the comment again.
	 */
	private void makeProgramView(int position, View convertView) {
		BoardPageModel.CommentClass commentInfo = commentList.get(position);
		
		FrameLayout commentCellLayout = (FrameLayout)convertView.findViewById(R.id.commentCellLayout);
		commentCellLayout.setOnClickListener(this);
		commentCellLayout.setTag(position);

		TextView writerText = (TextView)convertView.findViewById(R.id.writerText);
		TextView uploadDayText = (TextView)convertView.findViewById(R.id.uploadDayText);
		TextView contentText = (TextView)convertView.findViewById(R.id.contentText);
		
		ImageView commentDeleteImageView = (ImageView)convertView.findViewById(R.id.commentDeleteImageView);
		commentDeleteImageView.setOnClickListener(this);
		commentDeleteImageView.setTag(position);

		///////////////////////////////////////////////////////////////////////
		// 작성자 설정
		writerText.setText(commentInfo.userNick);

		// userSrl is parsed as an int below, so a non-numeric value throws NumberFormatException
		// and the row is not built.
		contentText.setText(commentInfo.content);
		
		///////////////////////////////////////////////////////////////////////
		// 삭제버튼 설정
		if( Integer.parseInt(commentInfo.userSrl) == memberId ) {
			commentDeleteImageView.setVisibility(View.VISIBLE);;
		}
		else {
			commentDeleteImageView.setVisibility(View.GONE);;
		}
		
		// 업로드 일자 설정
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		// Starts as the current time, so a regdate that fails the yyyyMMddHHmmss parse is shown as
		// if it was just posted; CompUtil.calculateTime turns the date into the displayed text.
		Date regDate = new Date();
        try {
			regDate = sdf.parse(commentInfo.regdate);
		} catch (ParseException e) {
			e.printStackTrace();
		}
        uploadDayText.setText(CompUtil.calculateTime(regDate));
	}

	@Override
	public void onClick(View v) {
		int position;
	
		switch (v.getId()) {
		// The tag holds the row position set in makeProgramView. The host context is cast to
		// RecommendBoardDetailActivity, so the delete tap works only inside that activity.
		case R.id.commentDeleteImageView: 		// 삭제 버튼
			{
				// 포지션 값을 가져온다.
				int positionTag = (int) v.getTag();
				
				// 댓글 객체를 가져온다.
				BoardPageModel.CommentClass cmtInfo = commentList.get(positionTag);
				
				((RecommendBoardDetailActivity)baseContext).processForDeleteComment(cmtInfo.commentSrl);
			}
			break;
		case R.id.commentCellLayout: 		// 댓글 클릭
			{
				position = (int) v.getTag();
				BoardPageModel.CommentClass cc = commentList.get(position);
			}
			break;
		}
	}

}
