package com.caldavo.gater.anisearch.model;

/**
 * The Gson target of kidstime_login's reply, with the settings SplashActivity stores.
 */
public class SplashModel {

	public static class Login {
		public String successYn;
		public MbrInfoClass mbrInfo;
		public String interstitialOpt;
		public String interstitialViewerOpt;
		public String bannerOpt;
		public int deactiveVersionCode;
		public String imageActive;
		public String hostName;
		public String getVodHost;
		public int interstitialTime;
		public String bannerHostName;
		public String isEvaluatePopup;
		public String tnkOption;
		public String fbOption;
		public String youtubeViewOption;
		public String updateHardString;
		public String updateSoftString;
		public int adCycleTime;
		public int adStartTime;

		public static class MbrInfoClass {
			public int mbrId;
			public String mbrMbleId;
			// 서버의 현재 앱 버전 코드 (숫자 문자열)
			public String mbrMbleAppVer;
			// "Y" = 서버가 만든 임시 아이디
			public String tempId;
			public String msg;
			public String forceUpdate;
			public String updateUrl;
		}
	}
}
