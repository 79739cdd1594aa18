// PullToRefresh (com.handmark.pulltorefresh.library): small working replacement, not the library.
// Its ListView carries one header row of its own, the pull-down indicator (not clickable),
// added before any header of the app, so the app's rows start at position 1 + its own headers.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

public class PullToRefreshListView extends PullToRefreshBase<ListView>
{
	public PullToRefreshListView(Context context)
	{
		super(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs)
	{
		return new ListView(context, attrs);
	}

	@Override
	protected void addHeaderIndicator(View row)
	{
		getRefreshableView().addHeaderView(row, null, false);
	}
}
