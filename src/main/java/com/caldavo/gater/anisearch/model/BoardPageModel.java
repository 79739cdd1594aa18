package com.caldavo.gater.anisearch.model;

import java.util.ArrayList;

/**
 * The Gson target of the recommendation board replies (document list, detail with comments,
 * program header search).
 */
public class BoardPageModel {

	public ArrayList<DocumentClass> documentList;
	public ArrayList<CommentClass> commentList;
	public String hasNextPage;

	public static class DocumentClass {
		public String docSrl;
		public String title;
		public String content;
		public String linkUrl;
		public String userSrl;
		public String userNick;
		// yyyyMMddHHmmss
		public String regdate;
		// "Y" = 공지
		public String isNotice;
		public int commentCount;
		public int votedCount;
		public boolean amILiked;
		// 연결된 프로그램 (pgmMenuId, 이름, 썸네일)
		public String aniCategorySrl;
		public String aniTitle;
		public String aniThumbnailUrl;
	}

	public static class CommentClass {
		public String commentSrl;
		public String content;
		public String userSrl;
		public String userNick;
		// yyyyMMddHHmmss
		public String regdate;
	}
}
