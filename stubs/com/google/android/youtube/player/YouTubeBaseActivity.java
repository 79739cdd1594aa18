// YouTube Android Player API (com.google.android.youtube.player.YouTubeBaseActivity): plain
// stand-in, not the SDK. A plain Activity.
package com.google.android.youtube.player;

import android.app.Activity;

public class YouTubeBaseActivity extends Activity
{
}
