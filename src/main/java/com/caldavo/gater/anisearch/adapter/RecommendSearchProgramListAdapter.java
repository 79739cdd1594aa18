/*
 * Binds program search results to recycled rows that show the program name and, when allowed, a
 * thumbnail loaded through Volley. Whether a thumbnail shows is decided for each row from the
 * program's image URL and a shared-preference flag. The flag is read on every bind, so a change to
 * it applies on the next redraw. setData stores the caller's list, and addData and removeAll
 * change it in place, so setData must come first.
 */
package com.caldavo.gater.anisearch.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.caldavo.gater.anisearch.R;
import com.caldavo.gater.anisearch.http.volley.KidsTimeVolley;
import com.caldavo.gater.anisearch.model.ProgramPageModel;

import java.util.List;

/**
 * 추천 검색 프로그램 리스트 어댑터
 *
 */
public class RecommendSearchProgramListAdapter extends BaseAdapter implements View.OnClickListener {

	private SharedPreferences prefs;

	public LayoutInflater mInflater;
	public Context baseContext;
	/**
	 * Null until setData is called; getCount then reports 0, and getItem returns null.
	 */
	public List<ProgramPageModel.PgmInfoClass> searchPgmList;

	public RecommendSearchProgramListAdapter(Context context) {
		this.baseContext = context;
		this.mInflater = (LayoutInflater) baseContext.getSystemService(baseContext.LAYOUT_INFLATER_SERVICE);
		
		prefs = this.baseContext.getSharedPreferences("kidstime_pref_name", Context.MODE_PRIVATE);
	}

	public void setData(List<ProgramPageModel.PgmInfoClass> adapterVo) {
		this.searchPgmList = adapterVo;
	}
	
	public void addData(ProgramPageModel.PgmInfoClass modelData) {
		searchPgmList.add(modelData);
	}

	public void removeAll() {
		searchPgmList.clear();
	}
	
	@Override
	public int getViewTypeCount() {
		return super.getViewTypeCount();
	}

	@Override
	public int getCount() {
		return (null == searchPgmList) ? 0 : searchPgmList.size();
	}

	@Override
	public Object getItem(int position) {
		return ( null == searchPgmList ) ? null : searchPgmList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.component_main_favorite_cell, parent, false);
		}
		makeProgramView(position, convertView);
		return convertView;
	}

	/**
	 * Rebinds a possibly recycled row; the visibility and padding of the thumbnail and title are
	 * reset on every branch so no earlier row's layout carries over.
	 */
	private void makeProgramView(int position, View convertView) {
		ProgramPageModel.PgmInfoClass pgmInfo = searchPgmList.get(position);
		
		FrameLayout favoritePgmCellLayout = (FrameLayout)convertView.findViewById(R.id.favoritePgmCellLayout);
		favoritePgmCellLayout.setTag(position);

		FrameLayout imageMovieLayout = (FrameLayout)convertView.findViewById(R.id.imageMovieLayout);
		NetworkImageView pgmImageView = (NetworkImageView)convertView.findViewById(R.id.pgmImageView);
		pgmImageView.setImageUrl(pgmInfo.apndImgUrl, KidsTimeVolley.getImageLoader());
		
		TextView pgmTitleText = (TextView)convertView.findViewById(R.id.pgmTitleText);

		///////////////////////////////////////////////////////////////////////
		// 타이틀 설정
		pgmTitleText.setText(pgmInfo.pgmNm);
		// Read on each bind and defaults to "N" when unset; "N" in any letter case hides
		// thumbnails even when a URL exists.
		String imageActive = prefs.getString("kidstime_image_active", "N");
		
		TextView noImageText = (TextView)convertView.findViewById(R.id.noImageText);
		
		// 썸네일 설정
		if( pgmInfo.apndImgUrl != null && !pgmInfo.apndImgUrl.equals("") ) {
			// With a URL, the no-image label is hidden and the thumbnail is shown unless the flag
			// turns it off.
			noImageText.setVisibility(View.GONE);;
			
			// 썸네일
			imageMovieLayout.setVisibility(View.VISIBLE);;
			// A recycled row may still carry the indent of an imageless one.
			pgmTitleText.setPadding(0, 0, 0, 0);
			
			if( imageActive.equalsIgnoreCase("N") ) {
				imageMovieLayout.setVisibility(View.GONE);;
				// The same 20-pixel left indent as the branch with no URL; setPadding takes
				// pixels.
				pgmTitleText.setPadding(20, 0, 0, 0);
			}
		}
		else {
			// With no URL or an empty one, the program name is repeated in the no-image label in
			// place of the thumbnail.
			noImageText.setVisibility(View.VISIBLE);;
			noImageText.setText(pgmInfo.pgmNm);
			
			imageMovieLayout.setVisibility(View.GONE);;
			pgmTitleText.setPadding(20, 0, 0, 0);
		}
	}

	@Override
	public void onClick(View v) {
		int position;
	
		switch (v.getId()) {
		case R.id.favoritePgmCellLayout: 		// 프로그램 클릭
			{
				position = (int) v.getTag();
			}
			
			break;
		}
	}

}
