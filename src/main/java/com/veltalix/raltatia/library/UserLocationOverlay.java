package com.veltalix.raltatia.library;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;

/**
 * The user's place on a v1 map: the marker drawn with its bottom centre on the point.
 */
public class UserLocationOverlay extends Overlay {

	private final GeoPoint point;
	private final Drawable marker;

	/** owner is the screen showing the map; context may be null. */
	public UserLocationOverlay(Activity owner, GeoPoint point, Drawable marker, Context context) {
		this.point = point;
		this.marker = marker;
	}

	UserLocationOverlay(Context context, Drawable marker, GeoPoint point) {
		this(null, point, marker, context);
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		if (shadow)
			return;
		Point p = mapView.getProjection().toPixels(point, null);
		int w = marker.getIntrinsicWidth() / 2, h = marker.getIntrinsicHeight();
		marker.setBounds(p.x - w, p.y - h, p.x + w, p.y);
		marker.draw(canvas);
	}
}
