/*
 * Robolectric tests for the splash screen's start-up. They cover the storage permission request,
 * login, storing the server's settings in prefs, and the forced and soft update popups. They also
 * cover a blocked device and the retry on the alternate host when the network fails. Some tests
 * restart the shared test server with edited JSON data. APIConstants.SERVER_DOMAIN is a static
 * that every request reads, so those tests point it at the new server. They count on the
 * started-activity queue being cleared before they look for MainActivity or the popup.
 */
package com.caldavo.gater.anisearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.caldavo.gater.anisearch.cons.APIConstants;

import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import kidstime.server.ApiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest extends AppTestSupport {

	/**
	 * Records the activities started by the app, so tests can peek at or consume the next started
	 * Intent.
	 */
	private final ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());

	/**
	 * Grants storage as soon as the splash is set up, then clears the started queue so later
	 * checks only see what login starts.
	 */
	private SplashActivity start() {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		allowStorage(splash);
		app.clearNextStartedActivities();
		return splash;
	}

	/**
	 * Takes pairs of strings: each even-indexed entry is found in the default data and replaced by
	 * the entry after it. Port 0 lets the new server take any free port. SERVER_DOMAIN is then
	 * updated because the old server's address is gone.
	 */
	private void restartServer(String... replace) throws Exception {
		String json = new String(Files.readAllBytes(Paths.get(ApiServer.DEFAULT_DATA)), StandardCharsets.UTF_8);
		for (int i = 0; i < replace.length; i += 2) {
			json = json.replace(replace[i], replace[i + 1]);
		}
		Path file = Files.createTempFile("kidstime", ".json");
		Files.write(file, json.getBytes(StandardCharsets.UTF_8));
		server.stop();
		server = ApiServer.start(0, file);
		APIConstants.SERVER_DOMAIN = server.getBaseUrl();
	}

	private PopupConfirmActivity popup(Intent intent) {
		return Robolectric.buildActivity(PopupConfirmActivity.class, intent).setup().get();
	}

	// Login succeeds -> MainActivity, the server's settings and the member id in prefs
	@Test
	public void loginOpensMainAndStoresSettings() {
		SplashActivity splash = start();
		waitFor(splash::isFinishing);
		assertEquals(MainActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
		// Member id 5 and the server's banner settings are stored only after a successful login;
		// -1 is the test's default for a missing id.
		assertEquals(5, prefs().getInt("kidstime_member_id", -1));
		assertEquals("Y", prefs().getString("kidstime_app_mode", ""));
		assertEquals(server.getBaseUrl() + "/kidstime/banner.php", prefs().getString("kidstime_banner_host_name", ""));
		assertEquals("2", prefs().getString("kidstime_banner_opt", ""));
	}

	// Permission refused -> toast, the splash closes
	@Test
	public void refusedPermissionCloses() {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// Storage permissions are requested on setup, with read access as the second requested
		// permission.
		assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, shadowOf(splash).getLastRequestedPermission().requestedPermissions[1]);
		// Denying both permissions under request code 7001 closes the splash with a toast.
		splash.onRequestPermissionsResult(7001, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE },
				new int[] { PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED });
		assertTrue(splash.isFinishing());
		assertTrue(ShadowToast.getTextOfLatestToast().contains("권한을 허용해주세요"));
	}

	// Forced update: the popup offers update (store URL) or exit (closes the splash); no MainActivity
	@Test
	public void forcedUpdatePopup() throws Exception {
		// The server now reports version 2 with a forced update, so login is replaced by the
		// update popup.
		restartServer("\"appVersion\": \"1\"", "\"appVersion\": \"2\"", "\"forceUpdate\": \"N\"", "\"forceUpdate\": \"Y\"");
		SplashActivity splash = start();
		waitFor(() -> app.peekNextStartedActivity() != null);
		Intent intent = app.getNextStartedActivity();
		PopupConfirmActivity popup = popup(intent);
		assertEquals("새 버전이 나왔습니다. 업데이트 후 이용해주세요.", popup.textMessage.getText().toString());
		assertEquals("나가기", popup.btnCancel.getText().toString());
		// OK opens this app's store page through an ACTION_VIEW Intent. The popup finishes but the
		// splash stays open.
		popup.btnOk.performClick();
		Intent store = nextStarted(splash);
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=com.caldavo.gater.anisearch", store.getDataString());
		idle(400);
		assertTrue(popup.isFinishing());
		assertFalse(splash.isFinishing());
		app.clearNextStartedActivities();
		// A second splash is set up without allowStorage; its popup's cancel button closes the
		// splash. No MainActivity starts and no member id is stored.
		SplashActivity again = Robolectric.buildActivity(SplashActivity.class).setup().get();
		waitFor(() -> app.peekNextStartedActivity() != null);
		popup(app.getNextStartedActivity()).btnCancel.performClick();
		idle(400);
		assertTrue(again.isFinishing());
		assertNull(nextStarted(again));
		assertEquals(-1, prefs().getInt("kidstime_member_id", -1));
	}

	// Soft update: "나중에" -> MainActivity with the member id; settings (mode N: deactiveVersionCode = installed) stored
	@Test
	public void softUpdateLaterOpensMain() throws Exception {
		// Version 2 without a forced update shows the soft popup, whose cancel button reads
		// "later".
		restartServer("\"appVersion\": \"1\"", "\"appVersion\": \"2\"", "\"deactiveVersionCode\": 0", "\"deactiveVersionCode\": 1");
		SplashActivity splash = start();
		waitFor(() -> app.peekNextStartedActivity() != null);
		PopupConfirmActivity popup = popup(app.getNextStartedActivity());
		assertEquals("새 버전이 나왔습니다. 지금 업데이트 하시겠습니까?", popup.textMessage.getText().toString());
		assertEquals("나중에", popup.btnCancel.getText().toString());
		// Choosing later still finishes login: MainActivity starts, member id 5 is stored, and the
		// mode becomes N.
		popup.btnCancel.performClick();
		idle(400);
		assertTrue(popup.isFinishing());
		assertTrue(splash.isFinishing());
		assertEquals(MainActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
		assertEquals(5, prefs().getInt("kidstime_member_id", -1));
		assertEquals("N", prefs().getString("kidstime_app_mode", ""));
	}

	// A stored temp id is sent as the device id: a blocked one is refused -> toast, close, no MainActivity
	@Test
	public void blockedDeviceRefused() {
		// The stored temp id is sent as the device id; the server refuses it, so no member id is
		// stored.
		prefs().edit().putString("kidstime_temp_id", "blocked-device-0001").commit();
		SplashActivity splash = start();
		waitFor(splash::isFinishing);
		assertNull(nextStarted(splash));
		assertTrue(ShadowToast.getTextOfLatestToast().contains("접속에 실패했습니다"));
		assertEquals(-1, prefs().getInt("kidstime_member_id", -1));
	}

	// Network failure: one retry on SERVER_DOMAIN_ALTER, for the login only (the failed push key starts none);
	// success there opens MainActivity once, after the permission answer; failure there closes with a toast
	@Test
	public void networkFailureRetriesOnAlternateHost() throws Exception {
		// Binding port 0 and closing the socket at once leaves a local port with nothing
		// listening, so connections to it fail.
		int closed;
		try (ServerSocket s = new ServerSocket(0)) {
			closed = s.getLocalPort();
		}
		APIConstants.SERVER_DOMAIN = "http://127.0.0.1:" + closed;
		APIConstants.SERVER_DOMAIN_ALTER = server.getBaseUrl();
		// Storage is not granted yet, so after a 1 s idle MainActivity has not started; it waits
		// for the permission answer.
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		app.clearNextStartedActivities();
		idle(1000);
		assertNull(nextStarted(splash));
		allowStorage(splash);
		waitFor(() -> app.peekNextStartedActivity() != null);
		assertEquals(MainActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
		// The login retry switched SERVER_DOMAIN to the alternate host, where it succeeded.
		assertEquals(server.getBaseUrl(), APIConstants.SERVER_DOMAIN);
		assertEquals(5, prefs().getInt("kidstime_member_id", -1));
		// A further idle starts nothing more, so MainActivity opens only once.
		idle(500);
		assertNull(nextStarted(splash));

		// Both hosts now point at the closed port, so the single retry also fails and the splash
		// closes with the network-failure toast.
		APIConstants.SERVER_DOMAIN = "http://127.0.0.1:" + closed;
		APIConstants.SERVER_DOMAIN_ALTER = "http://localhost:" + closed;
		splash = start();
		waitFor(splash::isFinishing);
		idle(300);
		assertNull(nextStarted(splash));
		assertTrue(ShadowToast.getTextOfLatestToast().contains("네트워크 장애"));
	}
}
