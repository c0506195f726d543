/*
 * Base for the Robolectric tests. Before each test it points the app at a WebServiceStub shared by
 * every test in the run and gives Config a fresh temporary folder. waitFor and next pump the main
 * looper while the app's worker threads finish. offline removes the active network. fix feeds a
 * GPS location through the LocationManager shadow. login makes an account on the stub and stores
 * it as the app would.
 */
package org.velnetix.mguard;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.velnetix.mguard.module.Account;
import org.velnetix.mguard.module.Config;
import org.velnetix.mguard.module.HTTPTransport;
import org.velnetix.mguard.module.LocationService;
import org.velnetix.mguard.server.WebServiceStub;

/** Plays the phone's part: the web service on loopback, storage, network, location fixes. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppCase {
	/**
	 * Static, so the stub starts once and is reused. Port 0 lets the system pick a free port, and
	 * url() reports the result.
	 */
	static WebServiceStub server;
	/**
	 * Counts the accounts made by login, so each call gets an email the stub hasn't seen.
	 */
	static int accounts;
	Application app = RuntimeEnvironment.getApplication();

	@Before
	public void phone() throws Exception {
		if (server == null) {
			server = new WebServiceStub(0);
			server.start();
		}
		// Config's fields are static, so they are set again before every test. Each test gets its
		// own temporary folder for DBFILE and PHOTODIR.
		Config.SERVERDOMAIN = server.url();
		File dir = Files.createTempDirectory("mguard").toFile();
		Config.DBFILE = dir + "/mguard.db";
		Config.PHOTODIR = dir + "/";
	}

	/** Runs the main looper until the app's worker threads have brought about check. */
	static void waitFor(BooleanSupplier check) throws InterruptedException {
		boolean done = false;
		// Runs up to 300 rounds of about 20 ms each, roughly six seconds in all, checking before
		// each round. done keeps the last check so the assert reports it.
		for (int i = 0; i < 300 && !(done = check.getAsBoolean()); i++) {
			idle();
			Thread.sleep(20);
		}
		assertTrue(done);
	}

	static void idle() {
		// Runs every task queued on the main looper, such as results the app's worker threads
		// posted back.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The next activity the app started, waiting for its worker threads. */
	static Intent next(Activity activity) throws InterruptedException {
		Intent[] started = new Intent[1];
		// The array lets the lambda hand back the intent it found. getNextStartedActivity removes
		// what it returns, so the intent must be kept from the same call that saw it.
		waitFor(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
		return started[0];
	}

	void offline() {
		// isNetworkAvailable reads a null active NetworkInfo as no network.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	/** The phone's GPS reports a fix. */
	void fix(double lat, double lng) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(lat);
		location.setLongitude(lng);
		location.setTime(System.currentTimeMillis());
		// idle afterwards lets anything the update posted to the main looper run before the test
		// checks.
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
		idle();
	}

	/** Android creates the service on the app's startService. */
	void startLocationService() {
		// Builds and creates the service directly, which runs onCreate and registers its listener
		// and request receiver.
		Robolectric.buildService(LocationService.class).create();
	}

	/** An account made on the web service and stored as the app stores a login. */
	String login() throws Exception {
		String email = "user" + (++accounts) + "@example.com";
		Account account = new Account(app);
		account.setEmail(email);
		// The token comes from the stub's reply. The password secret is the one
		// loginFormOpensIndexOrShowsServerError logs in with later.
		account.setToken(HTTPTransport.httpList(0, 100, email, "secret", "", "", 0).getString("token"));
		return email;
	}
}
