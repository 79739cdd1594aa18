// AdLib (com.mocoplex.adlib.AdlibManager): plain stand-in, not the SDK. There is no ad inventory:
// once a container is set and onCreate/onResume runs, the ads handler gets -1 (ad failed) then
// -2 (all banner platforms failed), posted on the main looper; a full interstitial gets 8526 (all failed).
package com.mocoplex.adlib;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class AdlibManager
{
	private static final int BANNER_FAILED = -1;
	private static final int BANNER_ALL_FAILED = -2;
	private static final int INTERSTITIAL_ALL_FAILED = 8526;

	private final Handler main = new Handler(Looper.getMainLooper());
	private Handler adsHandler;
	private int containerId;
	private boolean bannerPending;

	public AdlibManager(String appKey)
	{
	}

	public void onCreate(Context context)
	{
		requestBanner();
	}

	public void onResume(Context context)
	{
		requestBanner();
	}

	public void onPause(Context context)
	{
	}

	public void onDestroy(Context context)
	{
		adsHandler = null;
	}

	public void setAdsContainer(int resId)
	{
		containerId = resId;
	}

	public void setAdsHandler(Handler handler)
	{
		adsHandler = handler;
	}

	/** Nothing to prefetch. */
	public void requestInterstitial()
	{
	}

	/** Reports 8526 to the ads handler. */
	public void loadFullInterstitialAd(Context context)
	{
		loadFullInterstitialAd(context, null);
	}

	/** Reports 8526 to the given handler (or the ads handler when null). */
	public void loadFullInterstitialAd(Context context, final Handler handler)
	{
		main.post(new Runnable()
		{
			@Override
			public void run()
			{
				send(handler != null ? handler : adsHandler, INTERSTITIAL_ALL_FAILED);
			}
		});
	}

	// One round at a time; the handler and container are checked when it runs, so onCreate may
	// come before setAdsContainer/setAdsHandler.
	private void requestBanner()
	{
		if (bannerPending)
			return;
		bannerPending = true;
		main.post(new Runnable()
		{
			@Override
			public void run()
			{
				bannerPending = false;
				if (containerId != 0)
				{
					send(adsHandler, BANNER_FAILED);
					send(adsHandler, BANNER_ALL_FAILED);
				}
			}
		});
	}

	private static void send(Handler handler, int what)
	{
		if (handler != null)
			handler.sendMessage(Message.obtain(handler, what, "no ad"));
	}
}
