/*
 * A generic list adapter that holds the item list and an optional row layout id. Subclasses are
 * expected to supply the row content, because getView only inflates an empty row from that layout.
 * With the single-argument constructor, the inflater stays null and the layout id stays -1, so
 * getView returns convertView unchanged, which may be null. getCount and getItem need a list set
 * first.
 */
package com.caldavo.gater.anisearch.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.Collections;
import java.util.List;

public class KidsTimeBaseAdapter <T> extends BaseAdapter {

	public List<T> baseAdapterVO;
	/**
	 * -1 is the "no layout" marker checked in getView.
	 */
	public int mLayoutId = -1;
	public Context baseContext;
	public LayoutInflater mInflater;
	
	public KidsTimeBaseAdapter(Context context){
		this.baseContext = context;
	}
	
	public KidsTimeBaseAdapter(Context context, int layoutId){
		this.baseContext = context;
		mInflater = (LayoutInflater)baseContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mLayoutId = layoutId;
	}
	
	public KidsTimeBaseAdapter(Context context, List<T> adapterVo, int layoutId){
		this.baseContext = context;
		this.baseAdapterVO = adapterVo;
		mInflater = (LayoutInflater)baseContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mLayoutId = layoutId;
	}

	public void setData(List<T> adapterVo){
		baseAdapterVO = adapterVo;
		// Wrapping puts the caller's list behind a synchronized view; later addData calls go
		// through the wrapper but still change that same list.
		baseAdapterVO = Collections.synchronizedList(baseAdapterVO);
	} 
	
	public void addData(List<T> addData){
		if(baseAdapterVO != null){
			// Appends to whatever list is held, so the caller's list grows as well; when no list
			// is held yet, addData adopts the given list unwrapped.
			baseAdapterVO.addAll(addData);
		}else{
			baseAdapterVO = addData;
		}
		// Only addData notifies; setData leaves the refresh to the caller.
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return baseAdapterVO.size();
	}

	@Override
	public Object getItem(int position) {
		return baseAdapterVO.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(mLayoutId!=-1 && convertView == null){
			convertView = mInflater.inflate(mLayoutId, parent, false);
		}
		return convertView;
	}
}
