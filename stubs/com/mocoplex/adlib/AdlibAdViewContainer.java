// AdLib (com.mocoplex.adlib.AdlibAdViewContainer): plain stand-in, not the SDK. An empty frame
// for layouts; no ad is ever shown in it.
package com.mocoplex.adlib;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdlibAdViewContainer extends FrameLayout
{
	public AdlibAdViewContainer(Context context)
	{
		super(context);
	}

	public AdlibAdViewContainer(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
}
