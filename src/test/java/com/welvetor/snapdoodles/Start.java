/*
 * Runs the app under Robolectric the way a launcher would. It asks the package manager for the
 * launch intent and builds that activity through its full lifecycle. It then walks the window's
 * views, printing their text, and renders the window to a PNG. If the manifest declares no
 * launcher activity, launch is null and the next line throws.
 */
package com.welvetor.snapdoodles;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The README's start, not a test: starts the app under Robolectric from the launcher activity that
 * the manifest declares, prints what its screen shows and writes the window to target/screen.png.
 */
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start extends AppTest {

	@Test
	public void start() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// asSubclass throws ClassCastException if the named class is not an Activity.
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		Activity screen = Robolectric.buildActivity(launcher, launch).setup().get();
		// Lets replies that the screen posted to the main looper run before it is read.
		idle();
		System.out.println("Screen: " + launcher.getSimpleName());
		View window = screen.getWindow().getDecorView();
		show(window);
		// createBitmap throws IllegalArgumentException if the window was never laid out and has
		// zero width or height.
		Bitmap shot = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(shot));
		// The target directory must exist relative to the working directory, or FileOutputStream
		// throws FileNotFoundException.
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Window written to target/screen.png");
	}

	/** Prints each visible text (or hint) on the screen, top to bottom. */
	private static void show(View v) {
		// Invisible and gone views are skipped along with all their children.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView) {
			TextView t = (TextView) v;
			// Empty text falls back to the hint in parentheses. A TextView with neither text nor
			// hint prints (null).
			System.out.println("  " + v.getClass().getSimpleName() + ": " + (t.length() > 0 ? t.getText() : "(" + t.getHint() + ")"));
		}
		// Visits children in index order; the loop condition also stops at once for views that are
		// not ViewGroups.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			show(((ViewGroup) v).getChildAt(i));
		}
	}
}
