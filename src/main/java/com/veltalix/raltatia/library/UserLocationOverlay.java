package com.veltalix.raltatia.library;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;

/** The user's place on a Maps v1 map: the marker drawn standing on its point. */
final class UserLocationOverlay extends Overlay {

	private final Drawable marker;
	private final GeoPoint point;

	UserLocationOverlay(Context context, Drawable marker, GeoPoint point) {
		this.marker = marker;
		this.point = point;
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		if (shadow)
			return;
		Point p = mapView.getProjection().toPixels(point, null);
		int w = marker.getIntrinsicWidth(), h = marker.getIntrinsicHeight();
		marker.setBounds(p.x - w / 2, p.y - h, p.x + w / 2, p.y);
		marker.draw(canvas);
	}
}
