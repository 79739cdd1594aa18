/*
 * Runs a full startup in one test. It finds the launcher activity through the package manager and
 * starts it, grants storage if asked, then polls until the splash starts another activity, which
 * it builds too; both screens are printed and the second is drawn to a PNG.
 */
package com.caldavo.gater.anisearch;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as its users do: the API server from stubs/, then the manifest's MAIN/LAUNCHER
 * activity under Robolectric, the storage permissions allowed, followed to the main screen. Prints
 * each screen it reaches and writes target/launch.png. Not matched by Surefire's default includes:
 * run it with -Dtest=LaunchApp.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LaunchApp extends AppTestSupport {

	@Test
	public void launch() throws Exception {
		String pkg = RuntimeEnvironment.getApplication().getPackageName();
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pkg);
		List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
		// With no launcher activity, get(0) throws and the test fails here.
		String name = found.get(0).activityInfo.name;
		@SuppressWarnings("unchecked")
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(name);
		// setup runs create, start and resume, so any requests the splash makes while starting go
		// out now.
		Activity splash = Robolectric.buildActivity(cls, main.setClassName(pkg, name)).setup().get();
		print(splash);
		// Permissions are granted only when the splash asked for them; otherwise the test goes
		// straight to polling.
		if (shadowOf(splash).getLastRequestedPermission() != null) {
			System.out.println("Permission asked: allowing storage");
			allowStorage(splash);
		}
		Intent next = null;
		long end = System.currentTimeMillis() + 10000;
		// Stops on a started intent, a finishing splash or 10 seconds; idle runs the main looper
		// so Volley replies are delivered.
		while (next == null && !splash.isFinishing() && System.currentTimeMillis() < end) {
			idle(50);
			next = nextStarted(splash);
		}
		// A splash that finishes without starting anything also ends up here.
		if (next == null) {
			throw new AssertionError("the splash did not open another screen");
		}
		@SuppressWarnings("unchecked")
		Class<? extends Activity> nextCls = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
		// Robolectric does not start the next activity by itself, so it is built from the captured
		// intent.
		Activity screen = Robolectric.buildActivity(nextCls, next).setup().get();
		// Gives the screen 1.5 seconds of looper time for its own requests before its texts are
		// read.
		idle(1500);
		print(screen);
		File png = new File("target/launch.png");
		screenshot(screen, png);
		System.out.println("Screenshot: " + png.getAbsolutePath());
	}

	private static void print(Activity a) {
		System.out.println("== " + a.getClass().getSimpleName());
		System.out.println("   " + texts(a.getWindow().getDecorView()));
	}

	static void screenshot(Activity a, File file) throws Exception {
		View root = a.getWindow().getDecorView();
		// The bitmap takes the decor view's laid-out size, which the @Config qualifiers fix.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new android.graphics.Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
