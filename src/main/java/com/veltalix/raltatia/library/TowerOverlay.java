package com.veltalix.raltatia.library;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;

import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;

/** A tower or the user on a Maps v1 map: its image centred on its place. */
public class TowerOverlay extends Overlay {

	private final MapPoint point;
	private final Drawable image;

	public TowerOverlay(Mapview_Google provider, MapPoint point, Drawable image, Context context) {
		this.point = point;
		this.image = image;
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		if (shadow)
			return;
		Point p = mapView.getProjection().toPixels(Mapview_Google.toGeoPoint(point), null);
		int w = image.getIntrinsicWidth() / 2, h = image.getIntrinsicHeight() / 2;
		image.setBounds(p.x - w, p.y - h, p.x + w, p.y + h);
		image.draw(canvas);
	}
}
