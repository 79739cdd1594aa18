// Tnk (com.tnkfactory.ad.TnkSession): plain stand-in, not the SDK. No interstitial is prepared or shown.
package com.tnkfactory.ad;

import android.content.Context;

public class TnkSession
{
	public static void prepareInterstitialAd(Context context, String logicName)
	{
	}

	public static void showInterstitialAd(Context context)
	{
	}
}
