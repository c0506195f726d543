/*
 * Stand-in for the Google Maps add-on library (not served by any registry): a layer a MapView draws.
 */
package com.google.android.maps;

import android.graphics.Canvas;

public abstract class Overlay {
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
	}
}
