package com.caldavo.gater.anisearch.http;

/**
 * API 응답. resultMap 은 응답 JSON 의 resultMap 객체(문자열)로, KidsTimeGson 으로 화면의 모델로 바꾼다.
 */
public class KidsTimeHttpResponseModel {
	/** 요청을 만들 때 준 키 (보통 API 경로) */
	public String messageKey;
	public String resultMap;
	public String returnMessage;

	public KidsTimeHttpResponseModel(String messageKey, String resultMap, String returnMessage) {
		this.messageKey = messageKey;
		this.resultMap = resultMap;
		this.returnMessage = returnMessage;
	}
}
