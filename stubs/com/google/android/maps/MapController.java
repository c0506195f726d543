/*
 * Stand-in for the Google Maps add-on library (not served by any registry): keeps the map's centre
 * and zoom.
 */
package com.google.android.maps;

public class MapController {
	private final MapView mapView;
	GeoPoint center = new GeoPoint(0, 0);
	int zoom = 1;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	public int setZoom(int zoomLevel) {
		// Unclamped here; the library clamps zoom to 1 through 21.
		zoom = zoomLevel;
		mapView.invalidate();
		return zoom;
	}

	public void animateTo(GeoPoint point) {
		center = point;
		mapView.invalidate();
	}
}
