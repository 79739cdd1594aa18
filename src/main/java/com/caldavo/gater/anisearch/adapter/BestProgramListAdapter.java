/*
 * Supplies list cells for popular programs from a list given to setData. Each bind reads two
 * shared-preference flags, and an unset flag counts as "N". With the image flag at "N", the item's
 * image URL is blanked so the cell shows text instead. With the mode flag at "N", titles get a
 * suffix and a tap runs a Google search for the name; any other mode opens TimelineActivity with
 * the program's menu id and name. The row position is stored as the cell's tag so the one click
 * handler can find its item.
 */
package com.caldavo.gater.anisearch.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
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
 * 인기동영상 리스트를 담당하는 Adapter
 */
public class BestProgramListAdapter extends BaseAdapter implements OnClickListener {
	/**
	 * Null until setData. getCount and getItem treat null as empty, while addData and removeAll
	 * act on the list given to setData.
	 */
	public List<ProgramPageModel.PgmInfoClass> bestPgmList;
	public LayoutInflater mInflater;
	public Context baseContext;
	private SharedPreferences prefs;

	public BestProgramListAdapter(Context UIContext) {
		super();
		baseContext = UIContext;
		mInflater = (LayoutInflater)baseContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Same preference file that CategoryProgramListAdapter reads. The flags are read on each
		// bind and tap, so a change shows on the next redraw.
		prefs = baseContext.getSharedPreferences("kidstime_pref_name", baseContext.MODE_PRIVATE);
	}

	public void setData(List<ProgramPageModel.PgmInfoClass> adapterVo) {
		this.bestPgmList = adapterVo;
	}

	public void addData(ProgramPageModel.PgmInfoClass modelData) {
		this.bestPgmList.add(modelData);
	}

	public void removeAll() {
		this.bestPgmList.clear();
	}

	@Override
	public int getViewTypeCount() {
		return super.getViewTypeCount();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.component_main_best_cell, parent, false);
		}
		makeProgramView(position, convertView);
		return convertView;
	}

	private void makeProgramView(int position, View convertView) {
		ProgramPageModel.PgmInfoClass pgmInfo = bestPgmList.get(position);
		String imageActive = prefs.getString("kidstime_image_active", "N");
		if(imageActive.equalsIgnoreCase("N")){
			// This clears the URL on the list's own item, so later binds of that item see it blank
			// whatever the flag says.
			pgmInfo.apndImgUrl = "";
		}

		FrameLayout bestPgmCellLayout = (FrameLayout) convertView.findViewById(R.id.bestPgmCellLayout);
		// Listener and tag are set again on every bind, because convertView may be a recycled cell
		// from another position.
		bestPgmCellLayout.setOnClickListener(this);
		bestPgmCellLayout.setTag(position);
		FrameLayout layout = (FrameLayout) convertView.findViewById(R.id.imageMovieLayout);

		NetworkImageView pgmImageView = (NetworkImageView) convertView.findViewById(R.id.pgmImageView);
		pgmImageView.setImageUrl(pgmInfo.apndImgUrl, KidsTimeVolley.getImageLoader());

		TextView pgmTitleText = (TextView) convertView.findViewById(R.id.pgmTitleText);
		pgmTitleText.setText(pgmInfo.pgmNm);

		String mode = prefs.getString("kidstime_app_mode", "N");
		if(mode.equalsIgnoreCase("N")) {
			pgmTitleText.setText(pgmInfo.pgmNm + " 링크");
		}

		TextView noImageText = (TextView) convertView.findViewById(R.id.noImageText);
		// With no image, the text falls back in this order: in mode "N", source if non-null, else
		// the name with the suffix. Otherwise it is just the name. For example, mode "N", source
		// null and name "X" give "X 링크".
		if(pgmInfo.apndImgUrl == null || pgmInfo.apndImgUrl.isEmpty()){
			noImageText.setVisibility(View.VISIBLE);
			noImageText.setText(pgmInfo.pgmNm);
			if(mode.equalsIgnoreCase("N")) {
				noImageText.setText(pgmInfo.pgmNm + " 링크");
				if(pgmInfo.source!=null) {
					noImageText.setText(pgmInfo.source);
				}
			}
		} else{
			noImageText.setVisibility(View.GONE);
			if(imageActive.equalsIgnoreCase("N")){
				noImageText.setVisibility(View.VISIBLE);
				noImageText.setText(pgmInfo.pgmNm);
				if(pgmInfo.source!=null) {
					noImageText.setText(pgmInfo.source);
				}
			}
		}
	}

	@Override
	public int getCount() {
		return bestPgmList == null ? 0 : bestPgmList.size();
	}

	@Override
	public Object getItem(int position) {
		return bestPgmList == null ? null : bestPgmList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.bestPgmCellLayout: {
				String mode = prefs.getString("kidstime_app_mode", "N");
				if (mode.equalsIgnoreCase("N")) {
					// The boxed Integer set as the tag in makeProgramView, unboxed back to the row
					// index.
					int position = (int) v.getTag();
					Intent intent = new Intent(Intent.ACTION_VIEW);
					// Encoded as in HomeProgramListAdapter, so "&", "#" and "+" in a name stay in q.
					String pgmName = Uri.encode(bestPgmList.get(position).pgmNm + " 애니", " ").replaceAll(" ", "+");
					// The same encoded text fills both q and oq. For example, the name "A&B"
					// yields A%26B followed by "+" and the encoded suffix.
					String url = "https://www.google.co.kr/search?newwindow=1&site=&source=hp&q=" + pgmName + "&oq=" + pgmName;
					intent.setData(Uri.parse(url));
					baseContext.startActivity(intent);
				}else{
					// Any mode other than "N" opens the in-app timeline for the program instead of
					// a web search.
					int position = (int) v.getTag();
					Intent intent = new Intent(baseContext, TimelineActivity.class);
					intent.putExtra("pgmMenuId", bestPgmList.get(position).pgmMenuId);
					intent.putExtra("PGM_NAME", bestPgmList.get(position).pgmNm);
					baseContext.startActivity(intent);
				}
			}
		}
	}
}
