// Facebook Audience Network (com.facebook.ads.InterstitialAd): plain stand-in, not the SDK. There is
// no ad inventory: loadAd() reports onError(this, AdError 1001 "No fill") on the main looper; show() does nothing.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd implements Ad
{
	private InterstitialAdListener listener;

	public InterstitialAd(Context context, String placementId)
	{
	}

	public void setAdListener(InterstitialAdListener listener)
	{
		this.listener = listener;
	}

	public void loadAd()
	{
		final InterstitialAdListener l = listener;
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			@Override
			public void run()
			{
				if (l != null)
					l.onError(InterstitialAd.this, new AdError(1001, "No fill"));
			}
		});
	}

	public void show()
	{
	}
}
