/*
 * Base for the app's map-capable screens: returns false for the MapActivity route query and holds
 * closeLocServ, true by default, which IndexActivity checks on destroy to stop LocationService.
 */
package org.velnetix.mguard;

import com.google.android.maps.MapActivity;

public class MguardInterfaceActivity extends MapActivity{
	protected boolean isRouteDisplayed() {
		return false;
	}
	
	public boolean hasMore = true;
	public boolean closeLocServ = true;
	public void addMoreList() {
		
	}
	
	public void setCloseLocServ(boolean onoff){
		closeLocServ = onoff;
	}
}
