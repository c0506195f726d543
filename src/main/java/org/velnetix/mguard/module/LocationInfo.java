/*
 * Plain mutable holder for one location fix: the raw Location, its GeoPoint, lat and lng (both
 * default to 0), and address, area, provider and time strings.
 */
package org.velnetix.mguard.module;

import android.location.Location;

import com.google.android.maps.GeoPoint;

public class LocationInfo {

	public Location location;
	public GeoPoint geoPoint;
	public double lat = 0;
	public double lng = 0;
	public String address;
	public String area;
	public String provider;
	public String time;
	
}
