package com.caldavo.gater.anisearch.model;

import java.util.ArrayList;

/**
 * The Gson target of the program list replies (get_pgm_list_v2, get_favorite_pgm_list_v2,
 * get_search_pgm_list_v2, get_all_program_name, get_home_rankpgm, get_home_newestpgm), plus the
 * left drawer's menu row.
 */
public class ProgramPageModel {

	public ArrayList<PgmInfoClass> pgmInfoList;
	public String hasNextPage;
	// get_all_program_name: only pgmNm is read (search autocomplete)
	public ArrayList<PgmInfoClass> allPgmNm;
	public ArrayList<PgmInfoClass> homeRankPgmInfoList;
	public ArrayList<PgmInfoClass> homeNewestPgmInfoList;

	public static class PgmInfoClass {
		public String pgmMenuId;
		public String pgmNm;
		public String apndImgUrl;
		public String source;
	}

	// 왼쪽 메뉴 한 줄: 이름, 썸네일 URL, 링크 URL, 이름 코드
	public static class LeftMenuClass {
		public String leftMenuName;
		public String leftMenuThumbnailUrl;
		public String leftMenuLinkUrl;
		public String leftMenuNamecode;

		public LeftMenuClass(String leftMenuName, String leftMenuThumbnailUrl, String leftMenuLinkUrl, String leftMenuNamecode) {
			this.leftMenuName = leftMenuName;
			this.leftMenuThumbnailUrl = leftMenuThumbnailUrl;
			this.leftMenuLinkUrl = leftMenuLinkUrl;
			this.leftMenuNamecode = leftMenuNamecode;
		}
	}
}
