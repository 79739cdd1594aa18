// YouTube Android Player API (com.google.android.youtube.player.YouTubePlayerView): plain stand-in,
// not the SDK. An empty frame (one blank child) whose initialize() reports success on the main
// looper with a new stand-in player; no video is played.
package com.google.android.youtube.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class YouTubePlayerView extends FrameLayout implements YouTubePlayer.Provider
{
	public YouTubePlayerView(Context context)
	{
		this(context, null);
	}

	public YouTubePlayerView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		addView(new View(context), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	@Override
	public void initialize(String developerKey, final YouTubePlayer.OnInitializedListener listener)
	{
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			@Override
			public void run()
			{
				listener.onInitializationSuccess(YouTubePlayerView.this, new StandInPlayer(), false);
			}
		});
	}
}
