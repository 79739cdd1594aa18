// AdMixer (com.admixer.AdInfo): plain stand-in, not the SDK. The settings are accepted and unused.
package com.admixer;

public class AdInfo
{
	public AdInfo(String axKey)
	{
	}

	public void setInterstitialTimeout(int seconds)
	{
	}

	public void setUseRTBGPSInfo(boolean use)
	{
	}

	public void setMaxRetryCountInSlot(int count)
	{
	}

	public void setBackgroundAlpha(boolean alpha)
	{
	}
}
