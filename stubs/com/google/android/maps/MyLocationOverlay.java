/*
 * Stand-in for the Google Maps add-on library (not served by any registry): draws nothing, as no
 * compass or device location is shown by this stand-in.
 */
package com.google.android.maps;

import android.content.Context;

public class MyLocationOverlay extends Overlay {
	public MyLocationOverlay(Context context, MapView mapView) {
	}

	public boolean enableCompass() {
		// No compass here, unlike the library.
		return false;
	}
}
