// AdMixer (com.admixer.InterstitialAdListener): plain stand-in, not the SDK.
package com.admixer;

public interface InterstitialAdListener
{
	void onInterstitialAdClosed(InterstitialAd ad);

	void onInterstitialAdFailedToReceive(int errorCode, String errorMsg, InterstitialAd ad);

	void onInterstitialAdReceived(String inventoryId, InterstitialAd ad);

	void onInterstitialAdShown(String inventoryId, InterstitialAd ad);

	void onLeftClicked(String inventoryId, InterstitialAd ad);

	void onRightClicked(String inventoryId, InterstitialAd ad);
}
