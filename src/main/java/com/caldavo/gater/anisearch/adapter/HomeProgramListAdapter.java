/*
 * Binds a ranked list of program entries to home-cell rows, with a thumbnail, a title and a rank
 * number. The "kidstime_app_mode" preference switches it between two behaviours. When that value
 * is "N", which is also the default, titles gain the suffix " 링크", imageless rows show "외부 연결",
 * and a tap opens a Google web search for the program. For any other value, a tap opens
 * TimelineActivity with the program's menu id and name. Like the favorite adapter, it needs
 * setData before addData or removeAll, and the caller must notify after changing the list.
 */
package com.caldavo.gater.anisearch.adapter;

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
import com.caldavo.gater.anisearch.R;
import com.caldavo.gater.anisearch.TimelineActivity;
import com.caldavo.gater.anisearch.http.volley.KidsTimeVolley;
import com.caldavo.gater.anisearch.model.ProgramPageModel;

import java.util.List;

public class HomeProgramListAdapter extends BaseAdapter implements View.OnClickListener  {
	
	public List<ProgramPageModel.PgmInfoClass>  homePgmList;
	private SharedPreferences prefs;
	public Context baseContext;
	public LayoutInflater mInflater;
	
	public HomeProgramListAdapter(Context context){
		this.baseContext = context;
		mInflater = (LayoutInflater)baseContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		prefs = baseContext.getSharedPreferences("kidstime_pref_name", Context.MODE_PRIVATE);
	}
	
	public void setData(List<ProgramPageModel.PgmInfoClass> adapterVo){
		homePgmList = adapterVo;
	}
	
	public void addData(ProgramPageModel.PgmInfoClass modelData){
		homePgmList.add(modelData);
	}

	public void removeAll(){
		homePgmList.clear();
	}
	
	@Override
	public int getViewTypeCount() {
		return super.getViewTypeCount();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.component_main_home_cell, parent, false);
		}
		makeProgramView(position, convertView);
		return convertView;
	}
	
	private void makeProgramView(int position, View convertView){
		ProgramPageModel.PgmInfoClass pgmInfo = homePgmList.get(position);
		FrameLayout favoritePgmCellLayout = (FrameLayout) convertView.findViewById(R.id.favoritePgmCellLayout);
		favoritePgmCellLayout.setOnClickListener(this);
		// onClick reads this position tag back, in either mode, to pick the item from homePgmList.
		favoritePgmCellLayout.setTag(position);
		
		FrameLayout imageMovieLayout = (FrameLayout) convertView.findViewById(R.id.imageMovieLayout);
		
		// image view
		NetworkImageView pgmImageView = ((NetworkImageView) convertView.findViewById(R.id.pgmImageView));
		pgmImageView.setImageUrl(pgmInfo.apndImgUrl, KidsTimeVolley.getImageLoader());
		
		TextView pgmTitleText = (TextView) convertView.findViewById(R.id.pgmTitleText);
		// The rank shown is position + 1, so the first list item shows "1" and ranking simply
		// follows list order.
		TextView pgmRankText = (TextView) convertView.findViewById(R.id.rankText);
		
		pgmTitleText.setText(pgmInfo.pgmNm);
		
		// review + 검색 모드
		String appStoreMode = prefs.getString("kidstime_app_mode", "N");
		// An unset mode reads as "N", so search mode is what applies when the preference was never
		// written.
		if(appStoreMode.equalsIgnoreCase("N")) {
			pgmTitleText.setText(pgmInfo.pgmNm + " 링크");
		}
		
		// The thumbnail toggle works as in the favorite adapter: "N" or unset hides the image and
		// indents the title 20 px.
		String imageActive = prefs.getString("kidstime_image_active", "N");
		TextView noImageText = (TextView) convertView.findViewById(R.id.noImageText);
		// Every branch resets each visibility and padding it uses, because convertView may come
		// from a row bound to a different item.
		if(pgmInfo.apndImgUrl!=null && !pgmInfo.apndImgUrl.isEmpty()){
			imageMovieLayout.setVisibility(View.VISIBLE);
			noImageText.setVisibility(View.GONE);
			// A recycled row may still carry the indent of an imageless one.
			pgmTitleText.setPadding(0, 0, 0, 0);
			
			// 썸넬 제거. 이미지가 있어도 이미지 숨김처리.
			if(imageActive.equalsIgnoreCase("N")){
				imageMovieLayout.setVisibility(View.GONE);
				pgmTitleText.setPadding(20, 0, 0, 0);
			}
		}else{
			// The program name set here is replaced just below in search mode, so only the other
			// mode shows it.
			noImageText.setVisibility(View.VISIBLE);
			noImageText.setText(pgmInfo.pgmNm);
			
			// review + 검색 모드 start
			if(appStoreMode.equalsIgnoreCase("N")) {
			 	noImageText.setText("외부 연결");
			}
			// end
			
			imageMovieLayout.setVisibility(View.GONE);
			pgmTitleText.setPadding(20, 0, 0, 0);
		}
		
		// Home(인기애니) 랭킹번호
		pgmRankText.setText(""+(position+1));
	}
	
	@Override
	public int getCount() {
		return homePgmList == null ? 0 : homePgmList.size();
	}

	@Override
	public Object getItem(int position) { 
		return homePgmList == null ? null : homePgmList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.favoritePgmCellLayout:
			// The mode is read again on each tap, so a preference change affects the next tap
			// without a rebind.
			String appMode = prefs.getString("kidstime_app_mode", "N");
			
			// review + 검색 모드: 외부 검색으로 연결
			// start
			if(appMode.equalsIgnoreCase("N")) {
				int position = (Integer)v.getTag();
				Intent intent = new Intent(Intent.ACTION_VIEW);
				
				// With pgmNm "A B", the caption is "A B 애니". Uri.encode leaves the spaces alone
				// because " " is allowed, percent-encodes the rest as UTF-8, and the spaces then
				// become "+", giving "A+B+" followed by the encoded suffix.
				String AniCaption = homePgmList.get(position).pgmNm + " 애니";
				// 띄어쓰기를 공백처리
				AniCaption = Uri.encode(AniCaption, " ").replaceAll(" ", "+");
				
				// The same encoded caption is used for both the q and oq query parameters.
				String url = "https://www.google.co.kr/search?newwindow=1&site=&source=hp&q=" + AniCaption + "&oq=" + AniCaption;
				intent.setData(Uri.parse(url));
				baseContext.startActivity(intent);
				// Leaves the switch from inside the if; the TimelineActivity branch instead
				// reaches the break that follows the if/else.
				break;
			}
			else {
				int position = (Integer)v.getTag();
				Intent intent = new Intent(baseContext, TimelineActivity.class);
				intent.putExtra("pgmMenuId", homePgmList.get(position).pgmMenuId);
				intent.putExtra("PGM_NAME", homePgmList.get(position).pgmNm);
				baseContext.startActivity(intent);
			}
			// end
			break;
		default:
			break;
		}
	}
}
