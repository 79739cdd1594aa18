/*
 * Shows each list item as a CompTLVodView, reusing the recycled row when it already is one.
 */
package com.caldavo.gater.anisearch.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.caldavo.gater.anisearch.model.TimeLineModel.TimelineVideoClass.VideoListData;
import com.caldavo.gater.anisearch.view.CompTLVodView;

/**
 * 에피소드 목록 어댑터. 줄마다 CompTLVodView 를 돌려준다.
 */
public class TLVideoListAdapter<T> extends KidsTimeBaseAdapter<T> {

	public TLVideoListAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CompTLVodView vodView;
		// instanceof is false for null, so the first layout of a row creates a new view.
		if (convertView instanceof CompTLVodView) {
			vodView = (CompTLVodView) convertView;
		} else {
			vodView = new CompTLVodView(baseContext);
		}
		// Each item is cast to VideoListData whatever T is, and the data must be set before
		// initLayoutHolder reads it.
		vodView.setData((VideoListData) getItem(position));
		return vodView.initLayoutHolder(convertView);
	}
}
