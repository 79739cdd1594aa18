/*
 * Binds a list of program entries to favorite-cell rows, loading each thumbnail through the shared
 * Volley image loader and opening TimelineActivity with the program's menu id and name when a row
 * is tapped. Each row's root frame carries its position as a tag, and onClick reads that tag back
 * to index the same list. Whether a thumbnail shows depends on the "kidstime_image_active"
 * preference, read again on every bind. setData must run before addData or removeAll, since both
 * use the list directly, while getCount and getItem treat a null list as empty. None of the
 * mutators calls notifyDataSetChanged, so the caller must.
 */
package com.caldavo.gater.anisearch.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.caldavo.gater.anisearch.R;
import com.caldavo.gater.anisearch.TimelineActivity;
import com.caldavo.gater.anisearch.http.volley.KidsTimeVolley;
import com.caldavo.gater.anisearch.model.ProgramPageModel;

import java.util.List;

public class FavoriteProgramListAdapter extends BaseAdapter implements View.OnClickListener  {
	
	/**
	 * Stays null until setData, which stores the caller's list itself, so later changes the caller
	 * makes to that list are what the rows show.
	 */
	public List<ProgramPageModel.PgmInfoClass>  favoritePgmList;
	private SharedPreferences prefs;
	public Context baseContext;
	public LayoutInflater mInflater;
	
	public FavoriteProgramListAdapter(Context context){
		this.baseContext = context;
		mInflater = (LayoutInflater)baseContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The preferences file shared with the other adapters; only the image toggle is read here.
		prefs = baseContext.getSharedPreferences("kidstime_pref_name", Context.MODE_PRIVATE);
	}
	
	public void setData(List<ProgramPageModel.PgmInfoClass> adapterVo){
		favoritePgmList = adapterVo;
	}
	
	public void addData(ProgramPageModel.PgmInfoClass modelData){
		favoritePgmList.add(modelData);
	}

	public void removeAll(){
		favoritePgmList.clear();
	}
	
	@Override
	public int getViewTypeCount() {
		// BaseAdapter reports a single view type, so every recycled convertView passed to getView
		// has the favorite-cell layout.
		return super.getViewTypeCount();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Recycled rows skip this inflate and are rebound in full by makeProgramView, so each
			// branch there must set every visibility and padding it touches.
			convertView = mInflater.inflate(R.layout.component_main_favorite_cell, parent, false);
		}
		makeProgramView(position, convertView);
		return convertView;
	}
	
	private void makeProgramView(int position, View convertView){
		ProgramPageModel.PgmInfoClass pgmInfo = favoritePgmList.get(position);
		FrameLayout favoritePgmCellLayout = (FrameLayout) convertView.findViewById(R.id.favoritePgmCellLayout);
		favoritePgmCellLayout.setOnClickListener(this);
		// Rebinding overwrites the tag, so tapping a recycled row opens the item now shown in it,
		// not the one it first showed.
		favoritePgmCellLayout.setTag(position);
		
		FrameLayout imageMovieLayout = (FrameLayout) convertView.findViewById(R.id.imageMovieLayout);
		
		// image view
		NetworkImageView pgmImageView = ((NetworkImageView) convertView.findViewById(R.id.pgmImageView));
		pgmImageView.setImageUrl(pgmInfo.apndImgUrl, KidsTimeVolley.getImageLoader());
		
		TextView pgmTitleText = (TextView) convertView.findViewById(R.id.pgmTitleText);
		pgmTitleText.setText(pgmInfo.pgmNm);
		
		// An unset preference counts as "N", which hides thumbnails even when the item has an
		// image URL.
		final String imageActive = prefs.getString("kidstime_image_active", "N");
		TextView noImageText = (TextView) convertView.findViewById(R.id.noImageText);
		// Three outcomes: a URL with the toggle on shows the image with no indent; a URL with "N"
		// hides the image and indents the title 20 px; no URL shows the name in noImageText with
		// the same indent.
		if(pgmInfo.apndImgUrl!=null && !pgmInfo.apndImgUrl.isEmpty()){
			noImageText.setVisibility(View.GONE);
			imageMovieLayout.setVisibility(View.VISIBLE);
			// A recycled row may still carry the indent of an imageless one.
			pgmTitleText.setPadding(0, 0, 0, 0);

			// 썸넬 제거. 이미지가 있어도 이미지 숨김처리.
			if(imageActive.equalsIgnoreCase("N")){
				imageMovieLayout.setVisibility(View.GONE);
				pgmTitleText.setPadding(20, 0, 0, 0);
			}
		}else{
			noImageText.setVisibility(View.VISIBLE);
			noImageText.setText(pgmInfo.pgmNm);
			imageMovieLayout.setVisibility(View.GONE);
			pgmTitleText.setPadding(20, 0, 0, 0);
		}
	}
	
	@Override
	public int getCount() {
		return favoritePgmList == null ? 0 : favoritePgmList.size();
	}

	@Override
	public Object getItem(int position) { 
		return favoritePgmList == null ? null : favoritePgmList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.favoritePgmCellLayout:
			// The Integer tag set in makeProgramView; it indexes favoritePgmList as it is at tap
			// time.
			int position = (Integer)v.getTag();
			Intent intent = new Intent(baseContext, TimelineActivity.class);
			intent.putExtra("pgmMenuId", favoritePgmList.get(position).pgmMenuId);
			intent.putExtra("PGM_NAME", favoritePgmList.get(position).pgmNm);
			baseContext.startActivity(intent);
			
			break;
		default:
			break;
		}
	}
}
