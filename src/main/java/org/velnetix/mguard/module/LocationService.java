/*
 * onCreate subscribes the listener to the providers and registers the request receiver, and
 * onDestroy undoes both. The listener and the receiver both run on the main thread, so they share
 * location and waiting without locks. Every answer goes through sendLocation, which
 * reverse-geocodes the fix before broadcasting.
 */
package org.velnetix.mguard.module;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;

import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Keeps the latest fix from every enabled provider and answers each screen's request
 * (Config.LOCATION_GETSERVICE) with it on action "LCSVID"; a request made before the first fix is
 * answered when that fix arrives.
 */
public class LocationService extends Service {
	private LocationManager locationManager;
	/**
	 * Null until the first fix arrives. After that it is only replaced, never cleared, so later
	 * requests get the last fix even if it is old.
	 */
	private Location location;
	/**
	 * Holds modes asked for before any fix. Because it is a set, the same mode asked twice is
	 * answered once.
	 */
	private Set<String> waiting = new HashSet<String>();

	private LocationListener locationListener = new LocationListener() {
		public void onLocationChanged(Location newLocation) {
			location = newLocation;
			// Every parked mode is answered with this fix and then the set is emptied, so later
			// fixes are not resent to them. Later requests are answered straight from location.
			for (String mode : waiting)
				sendLocation(mode);
			waiting.clear();
		}
		public void onProviderDisabled(String provider) {}
		public void onProviderEnabled(String provider) {}
		public void onStatusChanged(String provider, int status, Bundle extras) {}
	};

	private BroadcastReceiver requestReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String mode = intent.getStringExtra(Config.LOCATION_SETMODE);
			// A request that arrives once a fix is held is answered at once and never parked.
			if (location != null)
				sendLocation(mode);
			else
				waiting.add(mode);
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// Only providers enabled at creation are subscribed. A min time and distance of 0 ask for
		// every update the provider gives.
		for (String provider : locationManager.getProviders(true))
			locationManager.requestLocationUpdates(provider, 0, 0, locationListener);
		registerReceiver(requestReceiver, new IntentFilter(Config.LOCATION_GETSERVICE));
	}

	@Override
	public void onDestroy() {
		// Both the updates and the receiver are released here, so neither keeps calling into a
		// destroyed service.
		locationManager.removeUpdates(locationListener);
		unregisterReceiver(requestReceiver);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/** Sends the latest fix, with its address and area where the Geocoder answers, to the screen that asked. */
	private void sendLocation(String mode) {
		String address = "", area = "";
		try {
			// Only one result is asked for. Any exception from the lookup leaves address and area
			// as empty strings, and the fix is still sent.
			List<Address> list = new Geocoder(this, Locale.getDefault()).getFromLocation(location.getLatitude(), location.getLongitude(), 1);
			if (list != null && list.size() > 0) {
				Address found = list.get(0);
				if (found.getAddressLine(0) != null)
					address = found.getAddressLine(0);
				if (found.getAdminArea() != null)
					area = found.getAdminArea();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The reply goes to every receiver of LCSVID. Receivers pick theirs by the mode echoed in
		// LOCATION_GETMODE.
		Intent intent = new Intent("LCSVID");
		intent.putExtra(Config.LOCATION_GETMODE, mode);
		intent.putExtra(Config.LOCATION_GETLOCATION, location);
		intent.putExtra(Config.LOCATION_GETADDRESS, address);
		intent.putExtra(Config.LOCATION_GETAREA, area);
		intent.putExtra(Config.LOCATION_GETPROVIDER, location.getProvider());
		sendBroadcast(intent);
	}
}
