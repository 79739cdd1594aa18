// Facebook Audience Network (com.facebook.ads.Ad): plain stand-in, not the SDK.
package com.facebook.ads;

public interface Ad
{
}
