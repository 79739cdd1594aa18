// AdLib (com.mocoplex.adlib.AdlibConfig): plain stand-in, not the SDK. Bindings are accepted and unused.
package com.mocoplex.adlib;

public class AdlibConfig
{
	private static final AdlibConfig INSTANCE = new AdlibConfig();

	public static AdlibConfig getInstance()
	{
		return INSTANCE;
	}

	public void bindPlatform(String name, String className)
	{
	}
}
