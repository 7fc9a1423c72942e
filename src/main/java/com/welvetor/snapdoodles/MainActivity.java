/*
 * Home screen built in code: a ListView backed by an adapter of followed user names, which is
 * refilled from the server each time the screen resumes. Tapping a row starts DrawingActivity with
 * the tapped name and the signed-in user's name as extras. On creation it also tags this device's
 * Parse installation with the username and sends one screen-view hit. The options menu leads to
 * AddUserActivity or to the notification-sound chooser.
 */
package com.welvetor.snapdoodles;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.baasbox.android.BaasHandler;
import com.baasbox.android.BaasResult;
import com.baasbox.android.BaasUser;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.parse.ParseInstallation;
import com.welvetor.snapdoodles.drawing.DrawingActivity;
import com.welvetor.snapdoodles.login.AddUserActivity;
import com.welvetor.snapdoodles.login.ChangeNotificationSoundFragment;

import java.util.List;

/**
 * Home: the users that the current user follows. A tap opens the shared board with that user.
 */
public class MainActivity extends ActionBarActivity {

	/**
	 * onOptionsItemSelected switches on these ids. HomeTest and PingTest pass Menu.FIRST and
	 * Menu.FIRST + 1 directly, so changing the values breaks them.
	 */
	private static final int ADD_USER_MENU_ID = Menu.FIRST;
	private static final int SOUND_MENU_ID = Menu.FIRST + 1;
	/**
	 * Starts empty. Only the following() reply in onResume fills it, so the list stays blank until
	 * that reply arrives.
	 */
	private ArrayAdapter<String> mFollowing;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mFollowing = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		ListView list = new ListView(this);
		list.setAdapter(mFollowing);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The peer goes in "to" and the signed-in user in "from". HomeTest checks exactly
				// these two extras.
				Intent i = new Intent(MainActivity.this, DrawingActivity.class);
				i.putExtra("to", mFollowing.getItem(position));
				i.putExtra("from", BaasUser.current().getName());
				startActivity(i);
			}
		});
		setContentView(list);

		// A peer's ping finds this device through the installation's username.
		ParseInstallation installation = ParseInstallation.getCurrentInstallation();
		installation.put("username", BaasUser.current().getName());
		installation.saveInBackground();

		// This cast holds only while the manifest names GlobalState as the application class;
		// otherwise it throws ClassCastException.
		Tracker t = ((GlobalState) getApplication()).getTracker(GlobalState.TrackerName.APP_TRACKER);
		t.setScreenName("Main Activity");
		t.send(new HitBuilders.AppViewBuilder().build());
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloaded on every return, so a user followed in AddUserActivity shows up.
		BaasUser.current().following(new BaasHandler<List<BaasUser>>() {
			@Override
			public void handle(BaasResult<List<BaasUser>> result) {
				// On a failed reply the previous names stay as they are.
				if (result.isSuccess()) {
					// Clearing first keeps names from the previous resume from being listed twice.
					// ArrayAdapter notifies the ListView after each clear and add by default.
					mFollowing.clear();
					for (BaasUser user : result.value()) {
						mFollowing.add(user.getName());
					}
				}
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		menu.add(0, ADD_USER_MENU_ID, 0, "Add User");
		menu.add(0, SOUND_MENU_ID, 0, "Notification Sound");
		// Returning true is what makes the menu show.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case ADD_USER_MENU_ID:
				startActivity(new Intent(this, AddUserActivity.class));
				return true;
			case SOUND_MENU_ID:
				new ChangeNotificationSoundFragment().show(getSupportFragmentManager(), "notification");
				return true;
		}
		// Any other id, such as the home or up item, gets the default handling.
		return super.onOptionsItemSelected(item);
	}
}
