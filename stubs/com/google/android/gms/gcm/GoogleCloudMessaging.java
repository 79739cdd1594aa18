// GCM (com.google.android.gms.gcm.GoogleCloudMessaging): plain stand-in, not the SDK. register()
// hands out a new token ("gcm-" + random UUID) on each call, without any network.
package com.google.android.gms.gcm;

import android.content.Context;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging
{
	private static final GoogleCloudMessaging INSTANCE = new GoogleCloudMessaging();

	public static GoogleCloudMessaging getInstance(Context context)
	{
		return INSTANCE;
	}

	public String register(String... senderIds) throws IOException
	{
		return "gcm-" + UUID.randomUUID();
	}
}
