// Google Play services (com.google.android.gms.common.ConnectionResult): plain stand-in, not the SDK.
package com.google.android.gms.common;

public class ConnectionResult
{
	public static final int SUCCESS = 0;
}
