package com.veltalix.raltatia.library;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;

import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Overlay;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws the OpenStreetMap screen's located towers and hotspots: each its icon for its signal,
 * standing on its place (towers as hexagons in hex view), the connected one in the active icon.
 */
final class CellOverlay extends Overlay {

	private final List<MapTileHelper.Antenna> antennas;

	CellOverlay(Tab_Mapview_Openstreet activity, List<MapTileHelper.Antenna> antennas) {
		this.antennas = antennas;
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		if (shadow)
			return;
		List<MapTileHelper.Antenna> shown;
		synchronized (antennas) {
			shown = new ArrayList<MapTileHelper.Antenna>(antennas);
		}
		Point p = new Point();
		for (MapTileHelper.Antenna a : shown) {
			mapView.getProjection().toPixels(a.point, p);
			if (!a.wifi && Main.hexView) {
				canvas.drawPath(Tab_Mapview_Openstreet.getHexagonPath(p, false),
						a.active ? Tab_Mapview_Openstreet.towerPaint : Tab_Mapview_Openstreet.disconnectedPaint);
				continue;
			}
			Bitmap icon = a.wifi ? Tab_Mapview_Openstreet.getWifiBitmap(a.active, false, a.level)
					: Tab_Mapview_Openstreet.getTowerBitmap(a.active, a.level);
			canvas.drawBitmap(icon, p.x - icon.getWidth() / 2, p.y - icon.getHeight(), null);
		}
	}
}
