/*
 * Draws a polyline on a MapView by projecting each GeoPoint to screen pixels on every draw call
 * and joining consecutive points. The list is held by reference, so points added through add, or
 * by the caller, show on the next redraw.
 */
package org.velnetix.mguard.module;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;

import java.util.List;

/**
 * A trip's path, drawn as a line through its points.
 */
public class PathOverlay extends Overlay {
	private List<GeoPoint> points;
	private Paint paint = new Paint();

	public PathOverlay(Context context, List<GeoPoint> points, String start_time) {
		this.points = points;
		paint.setColor(Color.BLUE);
		paint.setStrokeWidth(4);
		paint.setAntiAlias(true);
	}

	public void add(GeoPoint point) {
		points.add(point);
	}

	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		Point from = null;
		// Points are re-projected on every draw, so the line follows panning and zooming. With
		// fewer than two points nothing is drawn.
		for (GeoPoint geoPoint : points) {
			Point to = mapView.getProjection().toPixels(geoPoint, null);
			if (from != null)
				canvas.drawLine(from.x, from.y, to.x, to.y, paint);
			from = to;
		}
		super.draw(canvas, mapView, shadow);
	}
}
