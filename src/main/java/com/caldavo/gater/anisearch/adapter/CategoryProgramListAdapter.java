/*
 * Supplies list cells for a category's programs from a list given to setData. A tap opens
 * TimelineActivity with the program's menu id and name. Each bind reads the image flag from shared
 * preferences, and an unset flag counts as "N". When an item has no image URL, or the flag is "N",
 * the image frame is hidden and the title is indented 20 pixels; otherwise the frame shows with no
 * indent. The row position is kept as the cell's tag for the click handler.
 */
package com.caldavo.gater.anisearch.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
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

/**
 * 카테고리프로그램 리스트를 담당하는 Adapter
 */
public class CategoryProgramListAdapter extends BaseAdapter implements OnClickListener {
	/**
	 * Null until setData. getCount and getItem treat null as empty, while addData and removeAll
	 * act on the list given to setData.
	 */
	public List<ProgramPageModel.PgmInfoClass> categoryPgmList;
	public LayoutInflater mInflater;
	public Context baseContext;
	private SharedPreferences prefs;

	public CategoryProgramListAdapter(Context UIContext) {
		super();
		baseContext = UIContext;
		mInflater = (LayoutInflater)baseContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Same preference file that BestProgramListAdapter reads, so one image flag drives both
		// lists.
		prefs = baseContext.getSharedPreferences("kidstime_pref_name", baseContext.MODE_PRIVATE);
	}

	public void setData(List<ProgramPageModel.PgmInfoClass> adapterVo) {
		this.categoryPgmList = adapterVo;
	}

	public void addData(ProgramPageModel.PgmInfoClass modelData) {
		this.categoryPgmList.add(modelData);
	}

	public void removeAll() {
		this.categoryPgmList.clear();
	}

	@Override
	public int getViewTypeCount() {
		return super.getViewTypeCount();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.component_main_favorite_cell, parent, false);
		}

		makeProgramView(position, convertView);

		return convertView;
	}

	private void makeProgramView(int position, View convertView) {
		ProgramPageModel.PgmInfoClass pgmInfo = categoryPgmList.get(position);

		FrameLayout favoritePgmCellLayout = (FrameLayout) convertView.findViewById(R.id.favoritePgmCellLayout);
		favoritePgmCellLayout.setOnClickListener(this);
		// Listener and tag are reset on every bind, because a recycled cell may come from another
		// position.
		favoritePgmCellLayout.setTag(position);

		FrameLayout imageMovieLayout = (FrameLayout) convertView.findViewById(R.id.imageMovieLayout);
		NetworkImageView pgmImageView = (NetworkImageView) convertView.findViewById(R.id.pgmImageView);
		pgmImageView.setImageUrl(pgmInfo.apndImgUrl, KidsTimeVolley.getImageLoader());

		TextView pgmTitleText = (TextView) convertView.findViewById(R.id.pgmTitleText);
		pgmTitleText.setText(pgmInfo.pgmNm);

		String imageActive = prefs.getString("kidstime_image_active", "N");

		TextView noImageText = (TextView) convertView.findViewById(R.id.noImageText);
		// noImageText shows the name only when the URL is missing. When the flag alone hides the
		// frame, noImageText stays gone and only the indented title remains.
		if(pgmInfo.apndImgUrl == null || pgmInfo.apndImgUrl.isEmpty()){
			noImageText.setVisibility(View.VISIBLE);
			noImageText.setText(pgmInfo.pgmNm);
			imageMovieLayout.setVisibility(View.GONE);
			// setPadding takes pixels, so the indent is 20 px whatever the screen density.
			pgmTitleText.setPadding(20, 0, 0, 0);
		} else{
			noImageText.setVisibility(View.GONE);
			imageMovieLayout.setVisibility(View.VISIBLE);
			// A recycled row may still carry the indent of an imageless one.
			pgmTitleText.setPadding(0, 0, 0, 0);
			// The flag wins over a present URL: the frame is hidden again and the indent restored.
			if(imageActive.equalsIgnoreCase("N")){
				imageMovieLayout.setVisibility(View.GONE);
				pgmTitleText.setPadding(20, 0, 0, 0);
			}
		}
	}

	@Override
	public int getCount() {
		return categoryPgmList == null ? 0 : categoryPgmList.size();
	}

	@Override
	public Object getItem(int position) {
		return categoryPgmList == null ? null : categoryPgmList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.favoritePgmCellLayout: {
				// Tag set in makeProgramView, unboxed to the row index used to look up the item.
				int position = (int) v.getTag();
				Intent intent = new Intent(baseContext, TimelineActivity.class);
				intent.putExtra("pgmMenuId", categoryPgmList.get(position).pgmMenuId);
				intent.putExtra("PGM_NAME", categoryPgmList.get(position).pgmNm);

				baseContext.startActivity(intent);
			}
		}
	}
}
