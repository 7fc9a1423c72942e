/*
 * Shared base for the Robolectric tests. It resets Parse after each test and offers helpers that
 * fill a screen's fields, click, drain the main looper and read the next started activity. Replies
 * posted to the main looper run only when idle() is called. await() repeats idle with short
 * sleeps, for results that come from other threads.
 */
package com.welvetor.snapdoodles;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.parse.Parse;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

/**
 * Runs the app as its manifest joins it. Each test gets a new GlobalState, so Parse, which may be
 * initialised once a process, is reset after each.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	/**
	 * The reflection depends on Parse's private members eventuallyQueue and destroy. If either
	 * name is missing, getDeclaredField or getDeclaredMethod throws and every test fails in
	 * teardown.
	 */
	@After
	public void resetParse() throws Exception {
		// Its offline queue has no connectivity notifier under Robolectric, so it is dropped first.
		java.lang.reflect.Field queue = Parse.class.getDeclaredField("eventuallyQueue");
		queue.setAccessible(true);
		// Both members are static, so null stands for the instance in set and invoke.
		queue.set(null, null);
		java.lang.reflect.Method destroy = Parse.class.getDeclaredMethod("destroy");
		destroy.setAccessible(true);
		destroy.invoke(null);
	}

	/** Opens the screen, types the name (and password), clicks and lets the reply arrive. */
	protected static Activity submit(Class<? extends Activity> screen, int button, String name, String password) {
		Activity a = Robolectric.setupActivity(screen);
		send(a, button, name, password);
		idle();
		return a;
	}

	/** Types the name (and password) and clicks; the reply comes at the next idle. */
	protected static void send(Activity a, int button, String name, String password) {
		// A null password means the add-user screen, which has only the username field.
		if (password == null) {
			type(a, R.id.add_user_username, name);
		} else {
			type(a, R.id.etUserName, name);
			type(a, R.id.etPass, password);
		}
		// Earlier starts are cleared, so that next() afterwards sees only what this click starts.
		shadowOf(a).clearNextStartedActivities();
		a.findViewById(button).performClick();
	}

	protected static void type(Activity a, int field, String text) {
		((TextView) a.findViewById(field)).setText(text);
	}

	/** The board's overlay that says the peer is offline: the child added over the drawing view. */
	protected static View overlay(Activity board) {
		// Child 1 of linearLayout, so this depends on the drawing view staying at index 0 in that
		// layout.
		return ((ViewGroup) board.findViewById(R.id.linearLayout)).getChildAt(1);
	}

	protected static Intent next(Activity a) {
		return shadowOf(a).getNextStartedActivity();
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets the main looper run (server replies, the fade timer) until the condition holds. */
	protected static void await(Callable<Boolean> condition) throws Exception {
		// Gives up after 20 seconds. Each round idles the main looper, then sleeps 50 ms so that
		// network threads can post their results.
		long end = System.currentTimeMillis() + 20000;
		while (!condition.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			idle();
			Thread.sleep(50);
		}
	}
}
