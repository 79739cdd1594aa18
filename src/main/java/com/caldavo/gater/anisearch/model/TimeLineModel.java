package com.caldavo.gater.anisearch.model;

import java.util.ArrayList;

/**
 * The Gson target of the episode list reply (APIConstants.API_GET_VOD_LIST).
 */
public class TimeLineModel {

	public static class TimelineVideoClass {
		public ArrayList<VideoListData> videoList;
		public String hasNextPage;
		public int pageNumber;
		// 회원의 즐겨찾기 pgmMenuId 들, ";" 로 연결
		public String favoritePgm;

		public static class VideoListData {
			public String feedId;
			public String feedTitle;
			// YouTube watch URL, 없으면 apndLinkUrl 또는 htmlPage
			public String apndVodUrl;
			public String apndLinkUrl;
			public String htmlPage;
			// 앱 자체 값 (서버가 보내지 않음)
			public boolean isSelected;
			public String runningTime;
		}
	}
}
