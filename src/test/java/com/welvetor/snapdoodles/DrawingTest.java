/*
 * Robolectric tests of DrawingActivity opened with to=bob and from=alice, against the Firebase
 * server whose URL comes from the snapdoodles.firebase system property. A second Firebase
 * reference plays bob: it writes strokes and his presence, and its listeners store what it reads
 * into the seen array, which await() polls. The tests reach into DrawingActivity's static
 * mDrawingView and mFirebaseRef and into DrawingView's static drawPaths, so they depend on those
 * staying static.
 */
package com.welvetor.snapdoodles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.support.v4.app.NavUtils;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.firebase.client.DataSnapshot;
import com.firebase.client.Firebase;
import com.firebase.client.FirebaseError;
import com.firebase.client.ValueEventListener;
import com.welvetor.snapdoodles.drawing.DrawingActivity;
import com.welvetor.snapdoodles.drawing.DrawingView;
import com.welvetor.snapdoodles.drawing.Segment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collection;

/**
 * Alice's board (to bob, from alice) on the Firebase stand-in. Bob is played by a second
 * connection, made through another host name, so what he reads and writes crosses the server.
 */
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DrawingTest extends AppTest {

	/**
	 * Without the property, getProperty returns null and replace throws NullPointerException,
	 * failing the class at construction.
	 */
	private final Firebase bob = new Firebase(System.getProperty("snapdoodles.firebase").replace("127.0.0.1", "localhost"));
	/**
	 * Slot 0 holds alice's presence value. Slot 1 holds the users/alice-bob snapshot. Listener
	 * callbacks write these slots and await conditions read them.
	 */
	private final Object[] seen = new Object[2];
	private ActivityController<DrawingActivity> alice;

	@Before
	public void openAlicesBoard() throws Exception {
		watch(0, "presence/alice-bob/alice");
		alice = Robolectric.buildActivity(DrawingActivity.class,
				new Intent().putExtra("to", "bob").putExtra("from", "alice")).setup();
		// setup() returns before the presence write reaches the server, so the test waits until
		// bob reads online.
		await(() -> "online".equals(seen[0]));
	}

	@After
	public void closeAlicesBoard() {
		// JUnit runs this before the base class's resetParse, because a subclass's @After methods
		// run first.
		alice.pause().stop().destroy();
	}

	@Test
	public void strokesCrossTheServerAndFade() throws Exception {
		DrawingView view = DrawingActivity.mDrawingView;
		// The first draw gives the view the size that touches are scaled by (3 on this screen).
		view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
		// In this test, x is divided by 3: the touch at x 600 must be stored as x 200 in the
		// second point.
		touch(view, MotionEvent.ACTION_DOWN, 300, 300);
		touch(view, MotionEvent.ACTION_MOVE, 600, 600);
		touch(view, MotionEvent.ACTION_UP, 600, 600);
		// firstStroke waits until bob's connection sees the stroke, so this also proves the write
		// reached the server.
		Segment stroke = firstStroke();
		assertEquals(view.getCurrentColor(), stroke.getColor());
		assertEquals(200, stroke.getPoints().get(1).x);
		assertEquals(150, stroke.getPoints().get(1).y);

		// Alice turns the screen, leaves and comes back: Bob's stroke still shows, and fades at one step a tick.
		alice.recreate();
		await(() -> "online".equals(seen[0]));
		// Stopping the activity must show alice as offline on the server, and restart must show
		// her online again before resume.
		alice.pause().stop();
		await(() -> "offline".equals(seen[0]));
		alice.restart().start();
		await(() -> "online".equals(seen[0]));
		alice.resume();
		Segment bobs = new Segment(Color.BLUE);
		bobs.addPoint(10, 10);
		bobs.addPoint(50, 80);
		// push() gives the stroke a new unique key under the board, like any stroke a peer writes.
		bob.child("users/alice-bob").push().setValue(bobs);
		await(() -> paths().stream().anyMatch(p -> colorOf(p) == Color.BLUE));
		// From the moment blue is first drawn until no paths remain must take over 6 seconds, so
		// the stroke fades out rather than disappearing at once.
		long shown = System.currentTimeMillis();
		await(() -> paths().isEmpty());
		assertTrue(System.currentTimeMillis() - shown > 6000);
	}

	@Test
	public void aNarrowScreenScalesByOne() throws Exception {
		DrawingView view = DrawingActivity.mDrawingView;
		// A 240 by 320 canvas. At this size the scale is 1, so the touch at (100, 90) is stored
		// unchanged.
		view.draw(new Canvas(Bitmap.createBitmap(240, 320, Bitmap.Config.ARGB_8888)));
		touch(view, MotionEvent.ACTION_DOWN, 100, 90);
		touch(view, MotionEvent.ACTION_UP, 100, 90);
		Segment stroke = firstStroke();
		assertEquals(100, stroke.getPoints().get(0).x);
		assertEquals(90, stroke.getPoints().get(0).y);
	}

	@Test
	public void overlayFollowsBobAndAlicesEntryFollowsHer() throws Exception {
		// The reference is kept on purpose: after recreate it belongs to the destroyed activity.
		View overlay = overlay(alice.get());
		bob.child("presence/alice-bob/bob").setValue("online");
		await(() -> overlay.getVisibility() == View.INVISIBLE);
		bob.child("presence/alice-bob/bob").setValue("offline");
		await(() -> overlay.getVisibility() == View.VISIBLE);
		// Once the screen is turned, only the new overlay follows Bob.
		alice.recreate();
		bob.child("presence/alice-bob/bob").setValue("online");
		await(() -> overlay(alice.get()).getVisibility() == View.INVISIBLE);
		// The old overlay staying VISIBLE shows that the destroyed activity's listener no longer
		// changes it.
		assertEquals(View.VISIBLE, overlay.getVisibility());

		alice.pause();
		await(() -> "offline".equals(seen[0]));
		alice.resume();
		await(() -> "online".equals(seen[0]));
		// Dropping the connection must make the server mark alice offline, and reconnecting must
		// set her online again.
		DrawingActivity.mFirebaseRef.getApp().goOffline();
		await(() -> "offline".equals(seen[0]));
		DrawingActivity.mFirebaseRef.getApp().goOnline();
		await(() -> "online".equals(seen[0]));
	}

	@Test
	public void pickedColourIsStoredForTheNextView() {
		// Menu.FIRST opens the colour picker.
		shadowOf(alice.get()).clickMenuItem(Menu.FIRST);
		ViewGroup swatches = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
		((ViewGroup) swatches.getChildAt(0)).getChildAt(4).performClick();
		assertEquals(Color.BLUE, DrawingActivity.mDrawingView.getCurrentColor());
		// A new view must start with blue, so the picked colour has to outlive the view that was
		// picked on.
		DrawingView next = new DrawingView(alice.get(), DrawingActivity.mFirebaseRef);
		assertEquals(Color.BLUE, next.getCurrentColor());
		next.cleanup();
	}

	@Test
	public void upLeadsHome() {
		// Robolectric records no navigateUpTo: the click must get through, to the parent that the manifest names.
		assertTrue(shadowOf(alice.get()).clickMenuItem(android.R.id.home));
		assertEquals(MainActivity.class.getName(), NavUtils.getParentActivityIntent(alice.get()).getComponent().getClassName());
	}

	/** Bob's latest value at the path goes to seen[slot]: the plain value, or the snapshot if it has children. */
	private void watch(int slot, String path) {
		bob.child(path).addValueEventListener(new ValueEventListener() {
			@Override
			public void onDataChange(DataSnapshot snapshot) {
				// A leaf is kept as its plain value, such as the string "online". A node with
				// children is kept as the snapshot that firstStroke needs.
				seen[slot] = snapshot.hasChildren() ? snapshot : snapshot.getValue();
			}

			@Override
			public void onCancelled(FirebaseError error) {
			}
		});
	}

	/** The first stroke stored under users/alice-bob, once it reaches Bob. */
	private Segment firstStroke() throws Exception {
		watch(1, "users/alice-bob");
		// Waits for at least one child. Children come in key order and push keys grow over time,
		// so the first child is the earliest stroke.
		await(() -> seen[1] instanceof DataSnapshot && ((DataSnapshot) seen[1]).hasChildren());
		return ((DataSnapshot) seen[1]).getChildren().iterator().next().getValue(Segment.class);
	}

	private static void touch(View view, int action, float x, float y) {
		// Both times and the meta state are 0. The event reaches the view as if from the screen.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	@SuppressWarnings("unchecked")
	private static Collection<Object> paths() throws Exception {
		// get(null) reads drawPaths as a static field. This fails if the field is renamed or stops
		// being static.
		java.lang.reflect.Field f = DrawingView.class.getDeclaredField("drawPaths");
		f.setAccessible(true);
		return (Collection<Object>) f.get(null);
	}

	private static int colorOf(Object drawPath) {
		try {
			java.lang.reflect.Method paint = drawPath.getClass().getMethod("getPaint");
			paint.setAccessible(true);
			// OR-ing with 0xff000000 forces full alpha, so a partly faded blue path still compares
			// equal to opaque Color.BLUE.
			return ((android.graphics.Paint) paint.invoke(drawPath)).getColor() | 0xff000000;
		} catch (Exception e) {
			// Wrapped in AssertionError so that a reflection failure fails the test with its cause
			// attached.
			throw new AssertionError(e);
		}
	}
}
