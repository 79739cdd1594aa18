// AdMixer (com.admixer.InterstitialAd): plain stand-in, not the SDK. There is no ad inventory:
// startInterstitial() reports onInterstitialAdFailedToReceive(NO_AD, ...) on the main looper.
package com.admixer;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd
{
	private static final int NO_AD = 1;

	private InterstitialAdListener listener;

	public InterstitialAd(Context context)
	{
	}

	public void setAdInfo(AdInfo adInfo, Activity activity)
	{
	}

	public void setInterstitialAdListener(InterstitialAdListener listener)
	{
		this.listener = listener;
	}

	public void startInterstitial()
	{
		final InterstitialAdListener l = listener;
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			@Override
			public void run()
			{
				if (l != null)
					l.onInterstitialAdFailedToReceive(NO_AD, "No ad", InterstitialAd.this);
			}
		});
	}
}
