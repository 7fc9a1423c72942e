/*
 * Robolectric tests of the sign-up, sign-in and follow screens against the in-process user store.
 * Each test drives a screen through AppTest's submit and then reads the next started activity and
 * the latest toast. Every test uses its own user names.
 */
package com.welvetor.snapdoodles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.welvetor.snapdoodles.login.AddUserActivity;
import com.welvetor.snapdoodles.login.LoginActivity;
import com.welvetor.snapdoodles.login.SignInActivity;
import com.welvetor.snapdoodles.login.SignUpActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class AccountTest extends AppTest {

	@Test
	public void startScreenLeadsToSignInAndSignUp() {
		Activity login = Robolectric.setupActivity(LoginActivity.class);
		login.findViewById(R.id.login_sign_in).performClick();
		// next() removes the intent it returns, so the second click's intent is read on its own.
		assertEquals(SignInActivity.class.getName(), next(login).getComponent().getClassName());
		login.findViewById(R.id.login_sign_up).performClick();
		assertEquals(SignUpActivity.class.getName(), next(login).getComponent().getClassName());
	}

	@Test
	public void signUpOpensHomeAndRefusesATakenName() {
		Activity first = submit(SignUpActivity.class, R.id.btnSingInParth, "ann", "pw");
		assertEquals(MainActivity.class.getName(), next(first).getComponent().getClassName());
		// Same name again: the sign-up fails, no activity starts and the screen shows its error
		// toast.
		Activity second = submit(SignUpActivity.class, R.id.btnSingInParth, "ann", "other");
		assertNull(next(second));
		assertEquals("There was an error... da'oh!", ShadowToast.getTextOfLatestToast());
		// An empty name is refused with a toast of its own.
		submit(SignUpActivity.class, R.id.btnSingInParth, "", "pw");
		assertEquals("Username/Password cannot be empty", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void signInChecksThePassword() {
		// Signing up also signs ben in. The logins below then check the password that was stored.
		submit(SignUpActivity.class, R.id.btnSingInParth, "ben", "secret");
		Activity wrong = submit(SignInActivity.class, R.id.btnSignInLogin, "ben", "guess");
		assertNull(next(wrong));
		assertEquals("We couldn't log you in.", ShadowToast.getTextOfLatestToast());
		submit(SignInActivity.class, R.id.btnSignInLogin, "ben", "");
		assertEquals("Please fill out your login info.", ShadowToast.getTextOfLatestToast());
		Activity right = submit(SignInActivity.class, R.id.btnSignInLogin, "ben", "secret");
		assertEquals(MainActivity.class.getName(), next(right).getComponent().getClassName());
	}

	@Test
	public void followNeedsAKnownName() {
		// After both sign-ups dan is the current user, because signup sets current. The follows
		// below are dan following someone.
		submit(SignUpActivity.class, R.id.btnSingInParth, "cat", "pw");
		submit(SignUpActivity.class, R.id.btnSingInParth, "dan", "pw");
		// A null password makes send type into the add-user field instead of the login fields.
		Activity add = submit(AddUserActivity.class, R.id.add_user_button, "", null);
		assertEquals("Ey yo! You left the box blank!", ShadowToast.getTextOfLatestToast());
		// The same screen is reused: after a failed follow it stays open.
		type(add, R.id.add_user_username, "nobody");
		add.findViewById(R.id.add_user_button).performClick();
		idle();
		assertEquals("Something went wrong while trying to follow nobody", ShadowToast.getTextOfLatestToast());
		type(add, R.id.add_user_username, "cat");
		add.findViewById(R.id.add_user_button).performClick();
		idle();
		// A successful follow finishes the screen rather than starting another one.
		assertTrue(add.isFinishing());
	}

	@Test
	public void aReplyAfterTheScreenIsClosedIsDropped() {
		// Each screen is destroyed before its reply is delivered. The test passes as long as
		// running the late reply throws nothing.
		closeBeforeTheReply(SignUpActivity.class, R.id.btnSingInParth, "pw");
		closeBeforeTheReply(SignInActivity.class, R.id.btnSignInLogin, "pw");
		closeBeforeTheReply(AddUserActivity.class, R.id.add_user_button, null);
	}

	private static void closeBeforeTheReply(Class<? extends Activity> screen, int button, String password) {
		ActivityController<? extends Activity> c = Robolectric.buildActivity(screen).setup();
		send(c.get(), button, "eve", password);
		// Destroy comes first and idle second, so the posted reply runs against an already
		// destroyed activity.
		c.pause().stop().destroy();
		idle();
	}
}
