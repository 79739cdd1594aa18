/*
 * Each value names a class only as text, so moving or renaming one of those ad classes needs its
 * string updated here, which the compiler does not check.
 */
package com.caldavo.gater.anisearch.cons;

/**
 * 애드립에 플랫폼별로 연결하는 광고 어댑터 클래스 경로
 */
public class StrConstants {
	/**
	 * One entry per ad network, each naming a class in the app's own ads package.
	 */
	public static final String ADLIB_SHALLWEAD_PACKAGE_PATH = "com.caldavo.gater.anisearch.ads.SubAdlibAdViewShallWeAd";
	public static final String ADLIB_CAULY_PACKAGE_PATH = "com.caldavo.gater.anisearch.ads.SubAdlibAdViewCauly";
	public static final String ADLIB_ADMOB_PACKAGE_PATH = "com.caldavo.gater.anisearch.ads.SubAdlibAdViewAdmob";
	public static final String ADLIB_INMOBI_PACKAGE_PATH = "com.caldavo.gater.anisearch.ads.SubAdlibAdViewInmobi";
	public static final String ADLIB_ADMIXER_PACKAGE_PATH = "com.caldavo.gater.anisearch.ads.SubAdlibAdViewAdmixer";
	public static final String ADLIB_TNK_PACKAGE_PATH = "com.caldavo.gater.anisearch.ads.SubAdlibAdViewTnk";
	public static final String ADLIB_FACEBOOK_PACKAGE_PATH = "com.caldavo.gater.anisearch.ads.SubAdlibAdViewFacebook";
}
