/*
 * Shares one Gson instance that turns a resultMap JSON string into the given model class.
 */
package com.caldavo.gater.anisearch.http;

import com.google.gson.Gson;

public class KidsTimeGson {

	private static final Gson gson = new Gson();

	public static <T> T convertJson2Model(Class<T> modelClass, String resultMap) {
		return gson.fromJson(resultMap, modelClass);
	}
}
