/*
 * Keeps one request queue and one image loader for the whole process in static fields. Both are
 * null until init runs, and a second init replaces them. The image loader stores decoded bitmaps
 * in an in-memory LRU cache keyed by URL.
 */
package com.caldavo.gater.anisearch.http.volley;

import android.app.Application;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

/**
 * 앱 전체가 함께 쓰는 Volley 요청 큐와 이미지 로더. KidstimeApplication.onCreate 에서 init 한다.
 */
public class KidsTimeVolley {

	private static RequestQueue requestQueue;
	private static ImageLoader imageLoader;

	public static void init(Application application) {
		requestQueue = Volley.newRequestQueue(application);
		// 메모리 캐시: 최대 메모리의 1/8
		final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				// Entries are measured in bytes, the same unit as the limit; a 256 MB heap, for
				// example, gives a 32 MB cache.
				return value.getByteCount();
			}
		};
		imageLoader = new ImageLoader(requestQueue, new ImageLoader.ImageCache() {
			@Override
			public Bitmap getBitmap(String url) {
				return cache.get(url);
			}

			@Override
			public void putBitmap(String url, Bitmap bitmap) {
				cache.put(url, bitmap);
			}
		});
	}

	public static RequestQueue getRequestQueue() {
		return requestQueue;
	}

	public static ImageLoader getImageLoader() {
		return imageLoader;
	}
}
