/*
 * Boots the app as the launcher would and leaves the result for a person to look at rather than
 * asserting on it. It finds the MAIN/LAUNCHER activity through the package manager, loads that
 * class by name and builds it visible. It waits twice on the serial executor and then walks the
 * view tree, printing texts and clickable ids. It draws the decor view into a bitmap. The server
 * is stopped in the finally even when a step fails. NATIVE graphics mode makes drawing produce
 * real pixels.
 */
package com.torvazo;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import host.GameServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (README): starts the game server's stand-in, launches the manifest's
 * MAIN/LAUNCHER activity, lets its start-up sync finish, prints what the screen shows and writes
 * it to target/screen.png. Left out of the default test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

	@Test
	public void launch() throws Exception {
		// The server is started before the activity is built, because the activity's start-up sync
		// runs during the waits below.
		GameServer.start();
		try {
			// setPackage limits the lookup to this app's own launcher entry.
			Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.torvazo");
			ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
			intent.setClassName(launcher.activityInfo.packageName, launcher.activityInfo.name);
			// asSubclass throws ClassCastException if the resolved class is not an Activity.
			Class<? extends android.app.Activity> activityClass = Class.forName(launcher.activityInfo.name).asSubclass(android.app.Activity.class);
			android.app.Activity activity = Robolectric.buildActivity(activityClass, intent).setup().visible().get();
			// The sync and the level loads queue on AsyncTask's serial executor: wait for them twice,
			// since the sync's end queues another load.
			for (int i = 0; i < 2; i++) {
				CountDownLatch done = new CountDownLatch(1);
				// A task queued after the others on the serial executor only runs once every
				// earlier task is done. The await result is not checked, so after 60 seconds the
				// run goes on either way.
				AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
				done.await(60, TimeUnit.SECONDS);
				// Idling runs the main-thread work that the finished tasks posted.
				shadowOf(Looper.getMainLooper()).idle();
			}
			System.out.println("Launched " + launcher.activityInfo.name);
			View root = activity.getWindow().getDecorView();
			print(root);
			// A dialog has its own window, so its views are not under the activity's decor view.
			if (ShadowDialog.getLatestDialog() != null) print(ShadowDialog.getLatestDialog().getWindow().getDecorView());
			// createBitmap rejects a zero width or height, so this relies on visible() having
			// given the root a layout size.
			Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bitmap));
			// The path is relative to the working directory, and the target folder must already
			// exist.
			try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("Screen written to target/screen.png");
		} finally {
			GameServer.stop();
		}
	}

	private static void print(View view) {
		// Views that are not visible are skipped along with all their children.
		if (view.getVisibility() != View.VISIBLE) return;
		// A Button is a TextView, so a labelled button prints as "text". Only clickable views
		// without text that have an id print as "button".
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			System.out.println("text: " + ((TextView) view).getText());
		else if (view.isClickable() && view.getId() != View.NO_ID)
			System.out.println("button: " + view.getResources().getResourceEntryName(view.getId()));
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i));
	}
}
