// Google Mobile Ads (com.google.android.gms.ads.InterstitialAd): plain stand-in, not the SDK. There
// is no ad inventory: loadAd() reports onAdFailedToLoad(3 = no fill) on the main looper; show() does nothing.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd
{
	private AdListener listener;

	public InterstitialAd(Context context)
	{
	}

	public void setAdUnitId(String adUnitId)
	{
	}

	public void setAdListener(AdListener listener)
	{
		this.listener = listener;
	}

	public void loadAd(AdRequest request)
	{
		final AdListener l = listener;
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			@Override
			public void run()
			{
				if (l != null)
					l.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
			}
		});
	}

	public void show()
	{
	}
}
