/*
 * Runs a shared drawing session between the two users named in the launching intent's "to" and
 * "from" extras. Both names are cleaned and combined by createKey into a key that both sides
 * compute the same way. That key picks the Firebase node for strokes (users/key) and for presence
 * (presence/key/name). A DrawingView draws and syncs the strokes. A full-screen transparent button
 * over it pings the peer through a Parse push, and it shows only while the peer's presence entry
 * reads "offline". Lifecycle callbacks write this user's presence and attach and remove the
 * Firebase listeners in matching pairs.
 */
package com.welvetor.snapdoodles.drawing;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v4.app.TaskStackBuilder;
import android.support.v7.app.ActionBarActivity;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.firebase.client.DataSnapshot;
import com.firebase.client.Firebase;
import com.firebase.client.FirebaseError;
import com.firebase.client.ValueEventListener;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.parse.ParseInstallation;
import com.parse.ParsePush;
import com.parse.ParseQuery;
import com.welvetor.snapdoodles.GlobalState;
import com.welvetor.snapdoodles.R;

import java.util.Iterator;
import java.util.Timer;

import org.json.JSONObject;

public class DrawingActivity extends ActionBarActivity implements ColorPickerDialog.OnColorChangedListener {

	// The server: the system property snapdoodles.firebase where it is set, else the hosted one.
	private static final String FIREBASE_HOST = System.getProperty("snapdoodles.firebase", "https://doodle-sync.example");
	private static final String FIREBASE_URL = FIREBASE_HOST + "/users";
	private static final String PRESENCE_FIREBASE_URL = FIREBASE_HOST + "/presence";
	/**
	 * Cleaned peer and own user names, set in onCreate and read later by the ping button and the
	 * presence listener.
	 */
	private static String to = "";
	private static String from = "";
	/**
	 * Fallback colour for the peer's name in the offline message when the intent carries no
	 * "color" extra.
	 */
	private static String defaultOfflineUsernameColor="#f4f19c";
	private String TAG = "DrawingActivity";
    public static Firebase mFirebaseRef;
    public static Firebase presenceFirebase;
    private ValueEventListener mConnectedListener;
    private ValueEventListener mPresenceListener;
	/**
	 * Static so BitmapAlpha can invalidate it; each onCreate replaces it.
	 */
	public static DrawingView mDrawingView;
	private static final int COLOR_MENU_ID = Menu.FIRST;
	private static Timer timer = new Timer();
	private static int count=30;
	private Button button;


    @Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.drawing_view);
		Firebase.setAndroidContext(getApplicationContext());
		Intent intent = getIntent();
		Bundle intentExtras = intent.getExtras();

		Log.d(TAG,intentExtras.toString());
		Log.d(TAG,"from"+intentExtras.getString("from"));
		Log.d(TAG,"to"+intentExtras.getString("to"));
		// Cleaning strips characters Firebase rejects in keys, so "j.doe#1" becomes "jdoe1"; a
		// missing extra reaches cleanString as null and throws NullPointerException.
		to = cleanString(intentExtras.getString("to"));
		from = cleanString(intentExtras.getString("from"));
		int color = intentExtras.getInt("color", Color.parseColor(defaultOfflineUsernameColor));
		// With to "bob" and from "Alice", or to "Alice" and from "bob", createKey gives
		// "Alice-bob" either way, so both users share one node.
		mFirebaseRef = new Firebase(FIREBASE_URL).child(createKey(to, from));
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		FrameLayout v = (FrameLayout) findViewById(R.id.linearLayout);
        mDrawingView = new DrawingView(this, mFirebaseRef);
		v.addView(mDrawingView);
		String offlineMessage= to.toUpperCase()+" is Offline.\n Click to Ping "+to.toUpperCase();
		button = new Button(this);
		button.setAllCaps(false);
		// Fills the frame above the drawing view, so while it is visible it takes the taps that
		// would otherwise draw.
		button.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT));
		SpannableString spanText = new SpannableString(offlineMessage);
		// The three spans colour the name, the text between, and the name again: for to "bob" the
		// message is "BOB is Offline.\n Click to Ping BOB", so characters 0 to 3 and the last
		// three take the peer colour.
		spanText.setSpan(new ForegroundColorSpan(color), 0, to.length(), 0);
		spanText.setSpan(new ForegroundColorSpan(Color.WHITE), to.length(), offlineMessage.length()-to.length(), 0);
		spanText.setSpan(new ForegroundColorSpan(color), offlineMessage.length()-to.length(), offlineMessage.length(), 0);
		button.setText(spanText, TextView.BufferType.SPANNABLE);
		button.setBackgroundColor(Color.TRANSPARENT);
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					JSONObject data = new JSONObject();
					data.put("alert", from + " wants to draw with you!");
					data.put("from", from);
					data.put("to", to);
					// The sound name comes from this user's preferences, falling back to the
					// default_notification string.
					data.put("notification_sound", getApplicationContext().getSharedPreferences("com.welvetor.snapdoodles.userprefs", Context.MODE_PRIVATE).getString("notification", getString(R.string.default_notification)));

					ParsePush push = new ParsePush();
					// Push the notification
					ParseQuery<ParseInstallation> pQuery = ParseInstallation.getQuery();
					// Targets every Parse installation whose "username" field equals the peer's
					// name.
					pQuery.whereEqualTo("username", to);
					// Sending runs in the background, so the log line and the rubber-band
					// animation follow whether or not delivery succeeds.
					ParsePush.sendDataInBackground(data,
							pQuery);
						Log.d(TAG, "SENT PUSH NOTIFICATION to "+to);
					YoYo.with(Techniques.RubberBand)
							.duration(700)
							.delay(100)
							.playOn(v);
				} catch (Exception e) {
					Log.d(TAG,e.toString());
				}
			}
		});
		v.addView(button);
		// This user's own presence entry, written by the lifecycle methods below; its parent is
		// the shared node watched next.
		presenceFirebase = new Firebase(PRESENCE_FIREBASE_URL).child(createKey(to,from)).child(from);
		Firebase sharedPresence = new Firebase(PRESENCE_FIREBASE_URL).child(createKey(to, from));
		// Watches both users' entries under the shared key. Only the peer's entry changes the
		// button. Removed at onDestroy.
		mPresenceListener = sharedPresence.addValueEventListener(new ValueEventListener() {
			@Override
			public void onDataChange(DataSnapshot dataSnapshot) {
				Iterable<DataSnapshot> children = dataSnapshot.getChildren();
				Iterator<DataSnapshot> iterator = children.iterator();
				while(iterator.hasNext()){
					Log.d(TAG,"called ");
					DataSnapshot child=iterator.next();
					if(child.getKey().equals(to)){
						// Any value other than "offline", such as "online", hides the button;
						// until the peer's entry appears the button keeps its default visible
						// state.
						if(child.getValue().equals("offline")) {
							button.setVisibility(View.VISIBLE);
						}else{
							button.setVisibility(View.INVISIBLE);
						}
					}
				}
			}

			@Override
			public void onCancelled(FirebaseError firebaseError) {

			}
		});

		Tracker t = ((GlobalState) getApplication()).getTracker(GlobalState.TrackerName.APP_TRACKER);
		t.setScreenName("Drawing Activity");
		t.send(new HitBuilders.AppViewBuilder().build());
	}



	@Override
	public void onStart() {
		System.out.println("debug:onStartCalled");
		super.onStart();
		// Each time the client connects, it marks this user online, asks the server to write
		// "offline" if the connection drops, and deletes the stroke node so the session starts
		// empty.
		mConnectedListener = mFirebaseRef.getRoot().child(".info/connected").addValueEventListener(new ValueEventListener() {
			@Override
			public void onDataChange(DataSnapshot dataSnapshot) {
				boolean connected = (Boolean) dataSnapshot.getValue();
				if (connected) {
					presenceFirebase.setValue("online");
					presenceFirebase.onDisconnect().setValue("offline");
					mFirebaseRef.removeValue();
				}
			}

			@Override
			public void onCancelled(FirebaseError firebaseError) {
				// No-op
			}
		});
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}

	@Override
public void onStop() {
    super.onStop();
    // Stopping clears presence and strokes and detaches both listeners; onRestart and onStart
    // attach them again.
    presenceFirebase.setValue("offline");
	mFirebaseRef.removeValue();
    mFirebaseRef.getRoot().child(".info/connected").removeEventListener(mConnectedListener);
    mDrawingView.cleanup();
    GoogleAnalytics.getInstance(this).reportActivityStop(this);
}

	@Override
	public void onRestart() {
		super.onRestart();
		// onStop removed the drawing view's listener; the peer's strokes come through it again.
		mDrawingView.restart();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The presence listener was added on this entry's parent, so it is removed there.
		presenceFirebase.getParent().removeEventListener(mPresenceListener);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Presence follows foreground state, so the peer's ping button appears while this user is
		// away.
		presenceFirebase.setValue("offline");
	}

	@Override
	public void onResume() {
		super.onResume();
		presenceFirebase.setValue("online");
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// Numeric shortcut '3' and letter shortcut 'c' open the colour picker.
		menu.add(0, COLOR_MENU_ID, 0, "Color").setShortcut('3', 'c');
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {

			case COLOR_MENU_ID:
				// The dialog starts at red and reports the pick back through colorChanged.
				new ColorPickerDialog(this, this, Color.RED).show();
				return true;

			case android.R.id.home:
				// When the parent lives in another task, Up rebuilds its back stack; this case has
				// no return, so control also reaches the super call below.
				Intent upIntent = NavUtils.getParentActivityIntent(this);
				if (NavUtils.shouldUpRecreateTask(this, upIntent)) {
					TaskStackBuilder.create(this)
							.addNextIntentWithParentStack(upIntent)
							.startActivities();
				} else {
					NavUtils.navigateUpTo(this, upIntent);
				}
		}
		return super.onOptionsItemSelected(item);
	}




	@Override
	public void colorChanged(int newColor) {
		// DrawingView also saves the colour to preferences, so it is used again by later views.
		mDrawingView.setColor(newColor);
	}

	/**
	 * Case-insensitive ordering makes the key the same from either side; two equal names give
	 * "name-name".
	 */
	public static String createKey(String to , String from){
		return (to.compareToIgnoreCase(from) <0)? to+"-"+from:from+"-"+to ;
	}
	public static String cleanString(String name){
		return name.replaceAll("\\.","").replaceAll("#","").replaceAll("\\$","").replaceAll("\\[","").replaceAll("\\]","");
	}


}
