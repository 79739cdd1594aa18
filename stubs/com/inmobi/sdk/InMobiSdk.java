// InMobi (com.inmobi.sdk.InMobiSdk): plain stand-in, not the SDK. init does nothing.
package com.inmobi.sdk;

import android.content.Context;

public class InMobiSdk
{
	public static void init(Context context, String accountId)
	{
	}
}
