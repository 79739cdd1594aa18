/*
 * Builds one POST call: the caller sets the URL and parameters, then requestHttp queues a Volley
 * StringRequest on the shared queue. The reply body is parsed as a JSON object, and its resultCode
 * chooses between the listener's success and fail. Each outcome gets a response model tagged with
 * messageKey.
 */
package com.caldavo.gater.anisearch.http;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.caldavo.gater.anisearch.http.volley.KidsTimeVolley;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.HashMap;
import java.util.Map;

/**
 * API 요청 하나. 파라미터를 form(UTF-8)으로 POST 하고, 응답의 resultCode 가 "0000" 이면 success,
 * 그 외 코드, HTTP 오류, 잘못된 JSON, 연결 실패는 fail 로 넘긴다. 둘 다 메인 스레드에서 불린다.
 */
public class KidsTimeHttpRequest {

	public interface IKidstimeHttpListener {
		public void success(KidsTimeHttpResponseModel result);

		public void fail(KidsTimeHttpResponseModel result);
	}

	public static final String RESULT_CODE_SUCCESS = "0000";

	/**
	 * Copied unchanged into every response model this request produces.
	 */
	private final String messageKey;
	private String url;
	private final Map<String, String> params = new HashMap<String, String>();

	public KidsTimeHttpRequest(String messageKey) {
		this.messageKey = messageKey;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void addParam(String name, int value) {
		params.put(name, String.valueOf(value));
	}

	public void addParam(String name, String value) {
		// Null is stored as an empty string; adding the same name again keeps only the last value.
		params.put(name, value == null ? "" : value);
	}

	public void requestHttp(final IKidstimeHttpListener listener) {
		StringRequest request = new StringRequest(com.android.volley.Request.Method.POST, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				String resultCode;
				String returnMessage;
				String resultMap;
				try {
					JsonObject json = JsonParser.parseString(response).getAsJsonObject();
					resultCode = text(json.get("resultCode"));
					returnMessage = text(json.get("returnMessage"));
					// resultMap stays raw JSON text for KidsTimeGson to parse later; a missing key
					// gives null.
					resultMap = json.has("resultMap") ? json.get("resultMap").toString() : null;
				} catch (RuntimeException e) {
					listener.fail(new KidsTimeHttpResponseModel(messageKey, null, "잘못된 응답입니다."));
					return;
				}
				// Putting the constant first means a missing resultCode (null) goes to fail
				// instead of throwing.
				if (RESULT_CODE_SUCCESS.equals(resultCode)) {
					listener.success(new KidsTimeHttpResponseModel(messageKey, resultMap, returnMessage));
				} else {
					listener.fail(new KidsTimeHttpResponseModel(messageKey, resultMap, returnMessage));
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// HTTP error statuses and connection failures arrive here, with the error's string
				// form as the message.
				listener.fail(new KidsTimeHttpResponseModel(messageKey, null, String.valueOf(error)));
			}
		}) {
			@Override
			protected Map<String, String> getParams() {
				// Hands Volley the live map rather than a copy.
				return params;
			}
		};
		// Turns off Volley's response cache for this request.
		request.setShouldCache(false);
		// KidsTimeVolley.init must have run first; until then the queue is null.
		KidsTimeVolley.getRequestQueue().add(request);
	}

	private static String text(JsonElement element) {
		return element == null || element.isJsonNull() ? null : element.getAsString();
	}
}
