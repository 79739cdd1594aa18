package com.caldavo.gater.anisearch;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.caldavo.gater.anisearch.cons.APIConstants;

import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import kidstime.server.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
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

	/** Stores what a login would have stored, for screens opened after the splash. */
	public static void loggedIn(int memberId, String mode) {
		RuntimeEnvironment.getApplication().getSharedPreferences("kidstime_pref_name", 0).edit()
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
		ActivityController<T> controller = Robolectric.buildActivity(cls, intent);
		return controller.setup().get();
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
