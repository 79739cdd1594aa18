package com.caldavo.gater.anisearch;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.caldavo.gater.anisearch.cons.APIConstants;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import kidstime.server.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

/**
 * Starts the API server from stubs/ on a free loopback port for each test and points the app at
 * it; helpers to wait for Volley's replies on Robolectric's paused main looper.
 */
public abstract class AppTestSupport {

	protected ApiServer server;

	@Before
	public void startServer() throws Exception {
		server = ApiServer.start(0, Paths.get(ApiServer.DEFAULT_DATA));
		APIConstants.SERVER_DOMAIN = server.getBaseUrl();
		APIConstants.SERVER_DOMAIN_ALTER = "http://localhost:" + server.getPort();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Points the app at a loopback port where nothing listens, as when the network is down. */
	public static void offline() throws IOException {
		try (ServerSocket s = new ServerSocket(0)) {
			APIConstants.SERVER_DOMAIN = "http://127.0.0.1:" + s.getLocalPort();
		}
	}

	public void online() {
		APIConstants.SERVER_DOMAIN = server.getBaseUrl();
	}

	/** A finger drag on a pull-to-refresh view: up at its bottom edge (next page) or down at its top (reload). */
	public static void drag(View pullView, boolean up) {
		AbsListView list = (AbsListView) ((PullToRefreshBase<?>) pullView).getRefreshableView();
		list.setSelection(up ? list.getCount() - 1 : 0);
		idle(50);
		long t = SystemClock.uptimeMillis();
		float y = up ? 100 : 300;
		pullView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 200, 0));
		pullView.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 10, y, 0));
		pullView.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 10, y, 0));
	}

	/** Whether the pull-to-refresh view still shows its loading indicator. */
	public static boolean refreshing(View pullView) {
		return texts(pullView).contains("불러오는 중...");
	}

	/** A pull-up while the network is down; waits until the failed load has ended the indicator, then reconnects. */
	public void failedPullUp(View pullView) throws IOException {
		offline();
		drag(pullView, true);
		waitFor(() -> !refreshing(pullView));
		online();
	}

	/** Runs the main looper until the condition holds (Volley delivers on it from its own threads). */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			idle(10);
		}
	}

	/** Lets the app's requests finish: runs the main looper for the given real time. */
	public static void idle(long millis) {
		long end = System.currentTimeMillis() + millis;
		do {
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
		} while (System.currentTimeMillis() < end);
	}

	/** The app's preferences. */
	public static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("kidstime_pref_name", Context.MODE_PRIVATE);
	}

	/** Stores what a login would have stored, for screens opened after the splash. */
	public static void loggedIn(int memberId, String mode) {
		prefs().edit()
				.putInt("kidstime_member_id", memberId).putString("kidstime_app_mode", mode).commit();
	}

	/** The storage permissions granted as a user tapping Allow would. */
	public static void allowStorage(Activity activity) {
		String[] permissions = { Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE };
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		app.grantPermissions(permissions);
		activity.onRequestPermissionsResult(7001, permissions,
				new int[] { PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED });
	}

	public static <T extends Activity> T launch(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** The next activity the given one started, or null. */
	public static Intent nextStarted(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}

	/** Visible texts under v, joined by " | ". */
	public static String texts(View v) {
		StringBuilder sb = new StringBuilder();
		collect(v, sb);
		return sb.toString();
	}

	private static void collect(View v, StringBuilder sb) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			sb.append(((TextView) v).getText()).append(" | ");
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				collect(g.getChildAt(i), sb);
			}
		}
	}
}
