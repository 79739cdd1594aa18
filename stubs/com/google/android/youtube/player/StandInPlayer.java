// YouTube Android Player API: plain stand-in for the SDK's player, not the SDK. It keeps the loaded
// video id and start position and tells the listeners (posted on the main looper) what a real
// player would; no video is played. Events still queued when release() runs are dropped.
package com.google.android.youtube.player;

import android.os.Handler;
import android.os.Looper;

class StandInPlayer implements YouTubePlayer
{
	private final Handler main = new Handler(Looper.getMainLooper());
	private PlayerStateChangeListener stateListener;
	private PlaybackEventListener playbackListener;
	private OnFullscreenListener fullscreenListener;
	private String videoId;
	private int startMillis;
	private boolean playing;
	private boolean released;

	public void setPlayerStateChangeListener(PlayerStateChangeListener listener)
	{
		stateListener = listener;
	}

	public void setPlaybackEventListener(PlaybackEventListener listener)
	{
		playbackListener = listener;
	}

	public void setOnFullscreenListener(OnFullscreenListener listener)
	{
		fullscreenListener = listener;
	}

	public void loadVideo(String videoId)
	{
		loadVideo(videoId, 0);
	}

	/** onLoading, onLoaded(id), onVideoStarted, then onPlaying. */
	public void loadVideo(final String videoId, int timeMillis)
	{
		this.videoId = videoId;
		startMillis = timeMillis;
		playing = true;
		post(new Runnable()
		{
			@Override
			public void run()
			{
				if (stateListener != null)
				{
					stateListener.onLoading();
					stateListener.onLoaded(videoId);
					stateListener.onVideoStarted();
				}
				if (playbackListener != null)
					playbackListener.onPlaying();
			}
		});
	}

	public boolean isPlaying()
	{
		return playing && !released;
	}

	public int getCurrentTimeMillis()
	{
		return startMillis;
	}

	public void setFullscreen(final boolean fullscreen)
	{
		post(new Runnable()
		{
			@Override
			public void run()
			{
				if (fullscreenListener != null)
					fullscreenListener.onFullscreen(fullscreen);
			}
		});
	}

	public void pause()
	{
		if (!playing)
			return;
		playing = false;
		post(new Runnable()
		{
			@Override
			public void run()
			{
				if (playbackListener != null)
					playbackListener.onPaused();
			}
		});
	}

	public void release()
	{
		playing = false;
		released = true;
	}

	private void post(final Runnable event)
	{
		main.post(new Runnable()
		{
			@Override
			public void run()
			{
				if (!released)
					event.run();
			}
		});
	}
}
