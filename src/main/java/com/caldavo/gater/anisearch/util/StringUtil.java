/*
 * Static helpers for text and YouTube links; the ID from getYoutubeVodID is the input that
 * getYoutubeThumbnailURL expects.
 */
package com.caldavo.gater.anisearch.util;

import com.caldavo.gater.anisearch.util.VerifyYouTubeURL.YOUTUBE_THUMBNAIL_QUALITY;

public class StringUtil {

	public static boolean isNotEmpty(String str) {
		return str != null && str.length() > 0;
	}

	/**
	 * watch?v= 링크는 "v=" 뒤, youtu.be 링크는 마지막 경로에서 11자리 영상 ID 를 꺼낸다. 둘 다 아니면 null.
	 */
	public static String getYoutubeVodID(String url) {
		if (url == null) {
			return null;
		}
		String id;
		int index = url.indexOf("v=");
		if (index >= 0) {
			id = url.substring(index + 2);
		} else if (url.indexOf("youtu.be/") >= 0) {
			id = url.substring(url.lastIndexOf('/') + 1);
		} else {
			return null;
		}
		// IDs shorter than 11 characters are returned as they are, without a check.
		return id.length() > 11 ? id.substring(0, 11) : id;
	}

	public static String getYoutubeThumbnailURL(String vodId, YOUTUBE_THUMBNAIL_QUALITY quality) {
		String name;
		switch (quality) {
		case HQ:
			name = "hqdefault";
			break;
		case MQ:
			name = "mqdefault";
			break;
		case MAX:
			name = "maxresdefault";
			break;
		// Any other quality gets the default-size image.
		default:
			name = "default";
			break;
		}
		return "http://img.youtube.com/vi/" + vodId + "/" + name + ".jpg";
	}

	/** HTML 태그를 지운 글자만 돌려준다. */
	public static String delHtmlTag(String str) {
		if (str == null) {
			return null;
		}
		return str.replaceAll("<[^>]*>", "");
	}
}
