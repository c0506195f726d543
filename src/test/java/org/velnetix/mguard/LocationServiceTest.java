/*
 * Checks that LocationService answers only the receiver whose request code matches, and that a
 * request made before any fix is answered by the first fix.
 */
package org.velnetix.mguard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.content.IntentFilter;

import org.junit.Test;
import org.velnetix.mguard.module.Config;
import org.velnetix.mguard.module.LocationInfo;
import org.velnetix.mguard.module.LocationServiceReceiver;

public class LocationServiceTest extends AppCase {
	LocationInfo record, share;

	void ask(String requestCode) {
		// The request code travels as the mode. idle delivers the broadcast to the service's
		// receiver on the main looper.
		app.sendBroadcast(new Intent(Config.LOCATION_GETSERVICE).putExtra(Config.LOCATION_SETMODE, requestCode).putExtra(Config.LOCATION_GETLOCATION, true));
		idle();
	}

	@Test
	public void answersOnlyTheAskingReceiverWithTheFix() {
		startLocationService();
		app.registerReceiver(new LocationServiceReceiver("Record") {
			public Object doMore(LocationInfo info) {
				return record = info;
			}
		}, new IntentFilter("LCSVID"));
		app.registerReceiver(new LocationServiceReceiver("Share") {
			public Object doMore(LocationInfo info) {
				return share = info;
			}
		}, new IntentFilter("LCSVID"));

		ask("Record");
		// No fix is held yet, so the request is parked and Record gets nothing.
		assertNull(record);
		fix(25.0339, 121.5645);
		assertEquals(25.0339, record.lat, 1e-9);
		assertEquals(121.5645, record.lng, 1e-9);
		assertEquals(25033900, record.geoPoint.getLatitudeE6());
		assertEquals(121564500, record.geoPoint.getLongitudeE6());
		// Share never asked, so the reply meant for Record passes it by.
		assertNull(share);

		// With a fix already held, Share's request is answered at once with the latest fix: 25.04
		// becomes 25040000.
		fix(25.04, 121.57);
		ask("Share");
		assertEquals(25040000, share.geoPoint.getLatitudeE6());
	}
}
