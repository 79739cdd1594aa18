// YouTube Android Player API (com.google.android.youtube.player.YouTubePlayer): plain stand-in,
// not the SDK. Only the members the app uses.
package com.google.android.youtube.player;

/**
 * Declares fewer members than the real YouTubePlayer interface, which also has play, seekToMillis
 * and cueVideo, and whose ErrorReason has more values, such as NETWORK_ERROR.
 */
public interface YouTubePlayer
{
	interface Provider
	{
		void initialize(String developerKey, OnInitializedListener listener);
	}

	interface OnInitializedListener
	{
		void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

		void onInitializationFailure(Provider provider, YouTubeInitializationResult error);
	}

	interface OnFullscreenListener
	{
		void onFullscreen(boolean isFullscreen);
	}

	interface PlaybackEventListener
	{
		void onPlaying();

		void onPaused();

		void onStopped();

		void onBuffering(boolean isBuffering);

		void onSeekTo(int endPositionMillis);
	}

	interface PlayerStateChangeListener
	{
		void onLoading();

		void onLoaded(String videoId);

		void onAdStarted();

		void onVideoStarted();

		void onVideoEnded();

		void onError(ErrorReason reason);
	}

	enum ErrorReason
	{
		UNEXPECTED_SERVICE_DISCONNECTION, UNKNOWN
	}

	void setPlayerStateChangeListener(PlayerStateChangeListener listener);

	void setPlaybackEventListener(PlaybackEventListener listener);

	void setOnFullscreenListener(OnFullscreenListener listener);

	void loadVideo(String videoId);

	void loadVideo(String videoId, int timeMillis);

	boolean isPlaying();

	int getCurrentTimeMillis();

	void setFullscreen(boolean fullscreen);

	void pause();

	void release();
}
