/*
 * Base for one-fragment screens. A subclass supplies the fragment and a screen name, and onCreate
 * places the fragment in the window's content container and sends one screen-view hit per
 * creation, including each recreation.
 */
package com.welvetor.snapdoodles.login;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBarActivity;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.welvetor.snapdoodles.GlobalState;

/**
 * Hosts the fragment from createFragment() in the content container and reports the screen under
 * getScreenName().
 */
public abstract class SingleFragmentActivity extends ActionBarActivity {

	protected abstract Fragment createFragment();

	public abstract String getScreenName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FragmentManager fm = getSupportFragmentManager();
		// After a rotation the fragment manager restores the old fragment into the container
		// itself, so a new one is added only on a first start. Without this check, every
		// recreation would stack another fragment.
		if (fm.findFragmentById(android.R.id.content) == null) {
			fm.beginTransaction().add(android.R.id.content, createFragment()).commit();
		}
		// The cast requires GlobalState as the application. getScreenName is called during
		// onCreate, so it must not depend on state that is set later.
		Tracker t = ((GlobalState) getApplication()).getTracker(GlobalState.TrackerName.APP_TRACKER);
		t.setScreenName(getScreenName());
		t.send(new HitBuilders.AppViewBuilder().build());
	}
}
