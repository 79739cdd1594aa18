/*
 * Binds side-menu entries to rows that show only the entry name; the thumbnail, the source text
 * and the no-image label are hidden on every bind. A tap dispatches on the entry's namecode
 * string. The recommend-board and proposal entries start their screens for a result with request
 * code 5006, which requires the adapter's context to be an Activity. The review entry opens a
 * store link, and the invite entry sends a plain-text share. Unknown namecodes do nothing. The
 * list starts empty, so addData works before any setData.
 */
package com.caldavo.gater.anisearch.adapter;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.caldavo.gater.anisearch.ProposalActivity;
import com.caldavo.gater.anisearch.R;
import com.caldavo.gater.anisearch.RecommendBoardActivity;
import com.caldavo.gater.anisearch.http.volley.KidsTimeVolley;
import com.caldavo.gater.anisearch.model.ProgramPageModel;

import java.util.ArrayList;
import java.util.List;

public class LeftMenuListAdapter extends BaseAdapter implements View.OnClickListener  {
	
	public List<ProgramPageModel.LeftMenuClass>  leftMenuLinkList;
	private SharedPreferences prefs;
	public Context baseContext;
	public LayoutInflater mInflater;
	
	public LeftMenuListAdapter(Context context){
		this.baseContext = context;
		mInflater = (LayoutInflater)baseContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		prefs = baseContext.getSharedPreferences("kidstime_pref_name", Context.MODE_PRIVATE);
		// Unlike the program adapters, the list starts non-null, so addData and removeAll are
		// usable immediately; setData still replaces it with the caller's list.
		leftMenuLinkList = new ArrayList<ProgramPageModel.LeftMenuClass>();
	}
	
	public void setData(List<ProgramPageModel.LeftMenuClass> adapterVo){
		leftMenuLinkList = adapterVo;
	}
	
	public void addData(ProgramPageModel.LeftMenuClass modelData){
		leftMenuLinkList.add(modelData);
	}

	public void removeAll(){
		leftMenuLinkList.clear();
	}
	
	@Override
	public int getViewTypeCount() {
		return super.getViewTypeCount();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.component_left_menu_cell, parent, false);
		}
		makeProgramView(position, convertView);
		return convertView;
	}
	
	private void makeProgramView(int position, View convertView){
		ProgramPageModel.LeftMenuClass linkInfo = leftMenuLinkList.get(position);
		FrameLayout leftMenuCellLayout = (FrameLayout) convertView.findViewById(R.id.leftMenuCellLayout);
		leftMenuCellLayout.setOnClickListener(this);
		leftMenuCellLayout.setTag(position);
		// Returning false leaves the long press unconsumed; this listener does nothing else.
		leftMenuCellLayout.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				return false;
			}
		});
		
		FrameLayout imageMovieLayout = (FrameLayout) convertView.findViewById(R.id.imageMovieLayout);
		
		// image view
		NetworkImageView pgmImageView = ((NetworkImageView) convertView.findViewById(R.id.pgmImageView));
		pgmImageView.setImageUrl(linkInfo.leftMenuThumbnailUrl, KidsTimeVolley.getImageLoader());
		
		TextView leftMenuNameText = (TextView) convertView.findViewById(R.id.leftMenuNameText);
		TextView sourceText = (TextView) convertView.findViewById(R.id.sourceText);
		TextView noImageText = (TextView) convertView.findViewById(R.id.noImageText);
		
		leftMenuNameText.setText(linkInfo.leftMenuName);
		// The namecode is written into sourceText, but that view is hidden a few lines later, so
		// it never shows.
		sourceText.setText(linkInfo.leftMenuNamecode);
		noImageText.setText(linkInfo.leftMenuName);

		// 이미지 보이지 않게 처리.
		imageMovieLayout.setVisibility(View.GONE);
		pgmImageView.setVisibility(View.GONE);
		noImageText.setVisibility(View.GONE);
		sourceText.setVisibility(View.GONE);
	}
	
	@Override
	public int getCount() {
		return leftMenuLinkList == null ? 0 : leftMenuLinkList.size();
	}

	@Override
	public Object getItem(int position) { 
		return leftMenuLinkList == null ? null : leftMenuLinkList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.leftMenuCellLayout:
			int position = (Integer)v.getTag();
			
			String nameCode = leftMenuLinkList.get(position).leftMenuNamecode;
			// The namecode strings must match these literals exactly. A null namecode makes the
			// string switch throw a NullPointerException.
			switch (nameCode) {
			// Casts baseContext to Activity, so this adapter must be created with an Activity.
			// Both this entry and the proposal entry use request code 5006, so the Activity's
			// onActivityResult cannot tell them apart by code.
			case "left_menu_namecode_recommend_board":
				// 이번 애니 추천 링크
				Intent recommendBoardIntent = new Intent(baseContext, RecommendBoardActivity.class);
				((Activity) baseContext).startActivityForResult(recommendBoardIntent, 5006);
				break;
			case "left_menu_namecode_proposal":
				Intent proposalIntent = new Intent(baseContext, ProposalActivity.class);
				((Activity) baseContext).startActivityForResult(proposalIntent, 5006);
				break;
			case "left_menu_namecode_review":
				String appPackageName = baseContext.getPackageName(); // getPackageName() from Context or Activity object
				String updateUrl = prefs.getString("kidstime_update_url", "market://details?id=" + appPackageName);

                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(updateUrl));
                // Only ActivityNotFoundException is caught, so a device with nothing able to open
                // the URL simply ignores the tap.
                try {
                    baseContext.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // No app store on the device: the entry does nothing.
                }

                break;
			case "left_menu_namecode_invite":
				// Shares a fixed subject and text as text/plain through ACTION_SEND. Unlike the
				// review entry, startActivity here sits outside any try block.
				Intent shareEtcIntent = new Intent(Intent.ACTION_SEND);
				shareEtcIntent.putExtra(Intent.EXTRA_SUBJECT, "모든 애니메이션 링크가 한눈에! [애니링크]");
				shareEtcIntent.putExtra(Intent.EXTRA_TEXT, "[애니링크]모든 애니링크를 한방에!\n애니링크 공식 사이트에서 앱을 다운로드 받으세요!\nhttps://download-page.example");
				shareEtcIntent.setType("text/plain");
				baseContext.startActivity(shareEtcIntent);
				break;
			default:
				break;
		}
			break;
		default:
			break;
		}
	}
}
