/*
 * Stand-in for the Google Maps add-on library (not served by any registry): only what mguard calls.
 */
package com.google.android.maps;

import android.app.Activity;

public abstract class MapActivity extends Activity {
	protected abstract boolean isRouteDisplayed();
}
