/*
 * Initialises the shared Volley wrapper with the application and creates the per-process model
 * that holds a cookie list, before calling the superclass onCreate.
 */
package com.caldavo.gater.anisearch;

import android.support.multidex.MultiDexApplication;

import com.caldavo.gater.anisearch.http.volley.KidsTimeVolley;

import java.util.List;

import org.apache.http.cookie.Cookie;

public class KidstimeApplication extends MultiDexApplication{
	public class AppModel {
		public List<Cookie> cookies;
	}
	public AppModel appmodel;

	@Override
	public void onCreate() {
		KidsTimeVolley.init(this);
		appmodel = new AppModel();
		super.onCreate();
	}
}
