/*
 * Initialises Parse once per process against the server named in the string resources, after the
 * parent application's own setup has run, and hands out analytics trackers. A tracker is created
 * the first time its TrackerName is asked for and then cached, so every screen that asks for
 * APP_TRACKER reports through the same Tracker object.
 */
package com.welvetor.snapdoodles;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.parse.Parse;
import com.welvetor.snapdoodles.drawing.DrawingApplication;

import java.util.HashMap;

/**
 * The application: Firebase's context (set by DrawingApplication), Parse, and one analytics
 * tracker per TrackerName.
 */
public class GlobalState extends DrawingApplication {

	public enum TrackerName {
		APP_TRACKER
	}

	private final HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();

	@Override
	public void onCreate() {
		super.onCreate();
		// The application id and client key come from the manifest's com.parse meta-data.
		Parse.initialize(new Parse.Configuration.Builder(this).server(getString(R.string.parse_server)).build());
	}

	/**
	 * Synchronized so the check and the put cannot interleave: otherwise two callers could each
	 * create a tracker for the same name. Entries are never removed.
	 */
	public synchronized Tracker getTracker(TrackerName trackerId) {
		if (!mTrackers.containsKey(trackerId)) {
			mTrackers.put(trackerId, GoogleAnalytics.getInstance(this).newTracker(getString(R.string.ga_tracking_id)));
		}
		return mTrackers.get(trackerId);
	}
}
