// YouTube Android Player API (com.google.android.youtube.player.YouTubeInitializationResult): plain
// stand-in, not the SDK. The stand-in player view always initializes successfully.
package com.google.android.youtube.player;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

public enum YouTubeInitializationResult
{
	SUCCESS, INTERNAL_ERROR;

	public boolean isUserRecoverableError()
	{
		return false;
	}

	public Dialog getErrorDialog(Activity activity, int requestCode)
	{
		return new AlertDialog.Builder(activity).setMessage(name()).create();
	}
}
