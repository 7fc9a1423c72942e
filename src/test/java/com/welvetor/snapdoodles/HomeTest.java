/*
 * Robolectric tests of the home screen. They sign users up through the sign-up screen and follow
 * through the add-user screen, then open MainActivity and check its list, the board intent and
 * both menu actions.
 */
package com.welvetor.snapdoodles;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.Menu;
import android.view.ViewGroup;
import android.widget.ListView;

import com.welvetor.snapdoodles.drawing.DrawingActivity;
import com.welvetor.snapdoodles.login.AddUserActivity;
import com.welvetor.snapdoodles.login.SignUpActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

public class HomeTest extends AppTest {

	@Test
	public void homeListsTheFollowedAndOpensTheirBoard() {
		submit(SignUpActivity.class, R.id.btnSingInParth, "eve", "pw");
		submit(SignUpActivity.class, R.id.btnSingInParth, "fay", "pw");
		// fay, signed up last, is the current user, so this makes fay follow eve. That is why the
		// board intent carries to=eve and from=fay.
		submit(AddUserActivity.class, R.id.add_user_button, "eve", null);
		MainActivity home = Robolectric.setupActivity(MainActivity.class);
		// The following() reply is posted during onResume, so idle is needed before the list has
		// its one row.
		idle();
		// The ListView is the only child of the content frame, because MainActivity passes it
		// straight to setContentView.
		ListView list = (ListView) ((ViewGroup) home.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(1, list.getCount());
		shadowOf(list).performItemClick(0);
		Intent board = next(home);
		assertEquals(DrawingActivity.class.getName(), board.getComponent().getClassName());
		assertEquals("eve", board.getStringExtra("to"));
		assertEquals("fay", board.getStringExtra("from"));
	}

	@Test
	public void menuLeadsToAddUserAndStoresTheChosenSound() {
		submit(SignUpActivity.class, R.id.btnSingInParth, "gus", "pw");
		MainActivity home = Robolectric.setupActivity(MainActivity.class);
		// Menu.FIRST is the Add User item and Menu.FIRST + 1 is the sound item, matching
		// MainActivity's ids.
		home.onOptionsItemSelected(new RoboMenuItem(Menu.FIRST));
		assertEquals(AddUserActivity.class.getName(), next(home).getComponent().getClassName());
		home.onOptionsItemSelected(new RoboMenuItem(Menu.FIRST + 1));
		// The chooser is shown through a fragment transaction, so the looper must run before the
		// dialog exists.
		idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Picking item 1 must store entry 1 of sound_filename_array under "notification" in the
		// userprefs file.
		shadowOf(dialog).clickOnItem(1);
		assertEquals(home.getResources().getStringArray(R.array.sound_filename_array)[1], home.getSharedPreferences(
				"com.welvetor.snapdoodles.userprefs", Context.MODE_PRIVATE).getString("notification", null));
	}
}
