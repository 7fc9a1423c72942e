package com.welvetor.snapdoodles;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.Menu;

import com.welvetor.snapdoodles.drawing.DrawingActivity;
import com.welvetor.snapdoodles.login.SignUpActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;

/** Alice pings bob, who is offline, through the Parse stand-in (stubs/run). */
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class PingTest extends AppTest {

	/**
	 * Fixed address and port. If no server listens there, openConnection's request throws and the
	 * test fails.
	 */
	private static final String PARSE = "http://127.0.0.1:1337";

	@Test
	public void overlayClickPushesToThePeersInstallationOnly() throws Exception {
		// Bob's device, made on the server.
		String bob = new JSONObject(http("POST", "/parse/installations", "{\"deviceType\":\"android\","
				+ "\"installationId\":\"" + java.util.UUID.randomUUID() + "\",\"deviceToken\":\"bob-device\",\"username\":\"bob\"}"))
				.getString("objectId");
		submit(SignUpActivity.class, R.id.btnSingInParth, "alice", "pw");
		MainActivity home = Robolectric.setupActivity(MainActivity.class);
		home.onOptionsItemSelected(new RoboMenuItem(Menu.FIRST + 1));
		idle();
		// Item 2 is chosen, and the push below must carry pop.mp3 as its sound.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		String alices = "/parse/installations?where=" + URLEncoder.encode("{\"username\":\"alice\"}", "UTF-8");
		// MainActivity.onCreate saves the installation with username alice in the background, so
		// the test waits until the server holds exactly one such installation.
		await(() -> new JSONObject(http("GET", alices, null)).getJSONArray("results").length() == 1);
		// Alice's gets a push token too, as a device that a push can reach would have.
		String alice = new JSONObject(http("GET", alices, null)).getJSONArray("results").getJSONObject(0).getString("objectId");
		http("PUT", "/parse/installations/" + alice, "{\"deviceToken\":\"alice-device\"}");

		ActivityController<DrawingActivity> board = Robolectric.buildActivity(DrawingActivity.class,
				new Intent().putExtra("to", "bob").putExtra("from", "alice")).setup();
		// The click on the overlay is what sends the ping.
		overlay(board.get()).performClick();
		await(() -> new JSONArray(http("GET", "/pushes", null)).length() > 0);
		// The extra 500 ms lets any second push arrive before counting, so the length check
		// catches a duplicate or a push to alice.
		Thread.sleep(500);
		JSONArray pushes = new JSONArray(http("GET", "/pushes", null));
		assertEquals(1, pushes.length());
		// Only bob's installation may be named, even though alice's now has a device token too.
		assertEquals(bob, pushes.getJSONObject(0).getString("installation"));
		JSONObject data = pushes.getJSONObject(0).getJSONObject("data");
		assertEquals("alice wants to draw with you!", data.getString("alert"));
		assertEquals("alice", data.getString("from"));
		assertEquals("bob", data.getString("to"));
		assertEquals("pop.mp3", data.getString("notification_sound"));
		board.pause().stop().destroy();
	}

	/** A request to the stand-in, as the server's own master would make it. */
	private static String http(String method, String path, String body) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(PARSE + path).openConnection();
		c.setRequestMethod(method);
		c.setRequestProperty("X-Parse-Application-Id", "snapdoodles");
		// The master key lets the test create, read and change installations directly, bypassing
		// the client.
		c.setRequestProperty("X-Parse-Master-Key", "snapdoodles-master");
		if (body != null) {
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/json");
			try (OutputStream out = c.getOutputStream()) {
				out.write(body.getBytes("UTF-8"));
			}
		}
		// getInputStream throws IOException for an error status, so any failed request fails the
		// test.
		try (Scanner in = new Scanner(c.getInputStream(), "UTF-8")) {
			// The \A delimiter makes next() return the whole body as one token. An empty body
			// throws NoSuchElementException.
			return in.useDelimiter("\\A").next();
		}
	}
}
