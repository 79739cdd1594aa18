// Google Play services (com.google.android.gms.common.GooglePlayServicesUtil): plain stand-in, not
// the SDK. The services are always present.
package com.google.android.gms.common;

import android.content.Context;

public class GooglePlayServicesUtil
{
	public static int isGooglePlayServicesAvailable(Context context)
	{
		return ConnectionResult.SUCCESS;
	}

	public static boolean isUserRecoverableError(int errorCode)
	{
		return false;
	}
}
