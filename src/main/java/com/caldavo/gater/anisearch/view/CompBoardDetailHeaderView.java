/*
 * Inflates a fixed header layout into itself on construction. initLayoutHolder runs setValue and
 * returns this same view, ignoring convertView.
 */
package com.caldavo.gater.anisearch.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.caldavo.gater.anisearch.R;

public class CompBoardDetailHeaderView extends FrameLayout {

	private Context context = null;

	public CompBoardDetailHeaderView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initLayout();
	}

	public CompBoardDetailHeaderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initLayout();
	}

	public CompBoardDetailHeaderView(Context context) {
		super(context);
		this.context = context;
		initLayout();
	}

	/**
	 * With attachToRoot set to true, the header layout's views become children of this
	 * FrameLayout.
	 */
	private void initLayout() {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.component_board_detail_header_cell, this, true);

	}

	public View initLayoutHolder(View convertView) {
		setValue();
		return this;
	}

	private void setValue() {

	}



}
