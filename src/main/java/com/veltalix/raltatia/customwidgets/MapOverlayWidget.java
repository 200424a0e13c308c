package com.veltalix.raltatia.customwidgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import com.veltalix.raltatia.library.cells.RadarPoint;

import java.util.List;

/**
 * The map screen's radar: the user (white) and each cell, hotspot or speed test at its place on
 * the map, a dot whose size grows with its strength (0..31), red when connected, else blue, each
 * joined to the user by a line.
 */
public class MapOverlayWidget extends View {

	private final List points;
	private final Paint dot = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint line = new Paint(Paint.ANTI_ALIAS_FLAG);

	public MapOverlayWidget(Context context, List radarPoints) {
		super(context);
		points = radarPoints;
		line.setColor(0x8C0A0AC8);
		line.setStrokeWidth(1.5f);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		RadarPoint user = points.isEmpty() ? null : (RadarPoint) points.get(0);
		float density = getResources().getDisplayMetrics().density;
		for (Object o : points) {
			RadarPoint p = (RadarPoint) o;
			if (p.position == null)
				continue;
			if (!p.isUser && user != null && user.position != null)
				canvas.drawLine(user.position.x, user.position.y, p.position.x, p.position.y, line);
			dot.setColor(p.isUser ? Color.WHITE : p.connected ? 0xFFC80A0A : 0xFF0A0AE6);
			float radius = (p.isUser ? 6 : 3 + Math.max(0, Math.min(31, p.strength)) / 4f) * density;
			canvas.drawCircle(p.position.x, p.position.y, radius, dot);
		}
	}

}
