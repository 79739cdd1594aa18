// PullToRefresh (com.handmark.pulltorefresh.library): small working replacement, not the library.
// A GridView (2 columns unless the layout sets android:numColumns); the indicators sit above and
// below the grid.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class PullToRefreshGridView extends PullToRefreshBase<GridView>
{
	public PullToRefreshGridView(Context context)
	{
		super(context);
	}

	public PullToRefreshGridView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	@Override
	protected GridView createRefreshableView(Context context, AttributeSet attrs)
	{
		GridView grid = new GridView(context, attrs);
		if (attrs == null || attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "numColumns") == null)
		{
			grid.setNumColumns(2);
		}
		return grid;
	}
}
