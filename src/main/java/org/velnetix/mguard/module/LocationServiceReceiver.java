/*
 * Several such receivers can listen on the same broadcast at once. The request code given at
 * construction is the only thing that tells them apart, so it must equal the mode sent in the
 * matching request. Each matching reply is unpacked into a fresh LocationInfo.
 */
package org.velnetix.mguard.module;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.android.maps.GeoPoint;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Takes LocationService's replies meant for its own request code and hands each fix to doMore.
 */
public abstract class LocationServiceReceiver extends BroadcastReceiver {
	private String requestCode;

	public LocationServiceReceiver(String requestCode) {
		this.requestCode = requestCode;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Comparing from requestCode means a reply without a mode is dropped rather than failing.
		if (!requestCode.equals(intent.getStringExtra(Config.LOCATION_GETMODE)))
			return;
		LocationInfo locationInfo = new LocationInfo();
		locationInfo.location = intent.getParcelableExtra(Config.LOCATION_GETLOCATION);
		locationInfo.lat = locationInfo.location.getLatitude();
		locationInfo.lng = locationInfo.location.getLongitude();
		// GeoPoint takes micro-degrees, truncated toward zero: a latitude of 25.04 becomes
		// 25040000.
		locationInfo.geoPoint = new GeoPoint((int) (locationInfo.lat * 1E6), (int) (locationInfo.lng * 1E6));
		locationInfo.address = intent.getStringExtra(Config.LOCATION_GETADDRESS);
		locationInfo.area = intent.getStringExtra(Config.LOCATION_GETAREA);
		locationInfo.provider = intent.getStringExtra(Config.LOCATION_GETPROVIDER);
		// The fix's epoch milliseconds are formatted in the default time zone. Locale.US keeps the
		// digits ASCII.
		locationInfo.time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(locationInfo.location.getTime()));
		doMore(locationInfo);
	}

	/**
	 * onReceive ignores the return value.
	 */
	public abstract Object doMore(LocationInfo locationInfo);
}
