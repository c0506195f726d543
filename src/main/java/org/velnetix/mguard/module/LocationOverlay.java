/*
 * Draws one pin bitmap on a MapView at a fixed GeoPoint. The bitmap is decoded once in the
 * constructor, and each draw projects the point to screen pixels.
 */
package org.velnetix.mguard.module;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Point;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;

public class LocationOverlay extends Overlay{

	private Context context;
	private GeoPoint geoPoint;
	private Bitmap pin;
	/**
	 * Reused on every draw call, so projecting the point allocates no new object each frame.
	 */
	private Point point = new Point();
	
	public LocationOverlay(Context context,GeoPoint geoPoint,int drawable_id){
		this.context = context;
		this.geoPoint = geoPoint;
		pin = BitmapFactory.decodeResource(context.getResources(), drawable_id);
	}
	
    public void draw(Canvas canvas, MapView mapView, boolean shadow) {
        // With a null point, nothing is drawn; only the base overlay draw still runs.
        if (this.geoPoint != null) {
        	mapView.getProjection().toPixels(this.geoPoint, point);
    		// Anchors the bitmap's bottom centre on the point. A 32x48 pin at pixel (200, 300) is
    		// drawn with its top-left corner at (184, 252).
    		int left=point.x-pin.getWidth()/2;
    		int top=point.y-pin.getHeight();
    		canvas.drawBitmap(pin, left, top, null);
        }
        super.draw(canvas, mapView, shadow);
    }

}
