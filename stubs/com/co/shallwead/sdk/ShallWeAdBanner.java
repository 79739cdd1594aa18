// ShallWeAd (com.co.shallwead.sdk.ShallWeAdBanner): plain stand-in, not the SDK. An empty frame
// for layouts; no ad is ever shown in it.
package com.co.shallwead.sdk;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class ShallWeAdBanner extends FrameLayout
{
	public ShallWeAdBanner(Context context)
	{
		super(context);
	}

	public ShallWeAdBanner(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
}
