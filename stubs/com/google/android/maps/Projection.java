/*
 * Stand-in for the Google Maps add-on library (not served by any registry): a plain linear
 * projection about the map's centre, 256 pixels for the whole world at zoom 0.
 */
package com.google.android.maps;

import android.graphics.Point;

public class Projection {
	private final MapView mapView;

	Projection(MapView mapView) {
		this.mapView = mapView;
	}

	public Point toPixels(GeoPoint in, Point out) {
		MapController controller = mapView.getController();
		double pixelsPerE6 = 256.0 * Math.pow(2, controller.zoom) / 360E6;
		if (out == null)
			out = new Point();
		out.x = mapView.getWidth() / 2 + (int) Math.round((in.getLongitudeE6() - controller.center.getLongitudeE6()) * pixelsPerE6);
		// Latitude maps linearly here, unlike the library's Mercator projection.
		out.y = mapView.getHeight() / 2 - (int) Math.round((in.getLatitudeE6() - controller.center.getLatitudeE6()) * pixelsPerE6);
		return out;
	}
}
