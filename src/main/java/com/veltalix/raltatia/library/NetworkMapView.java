package com.veltalix.raltatia.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Projection;

/**
 * The network rank map (Maps v1): it tells its listener when a drag or a zoom has ended, and loads
 * the ranking of the networks in view, again with the same filters whenever it is moved.
 */
public class NetworkMapView extends MapView {

	private MapChangeListener mapListener;
	RankListController controller;
	String typeQuery;
	String netgen;
	String network;

	public NetworkMapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setMapListener(MapChangeListener listener) {
		mapListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean handled = super.onTouchEvent(event);
		if (event.getActionMasked() == MotionEvent.ACTION_UP && mapListener != null)
			mapListener.onMapChanged(this);
		return handled;
	}

	/**
	 * Centres the map on center (when given) and loads the ranking of the area in view, once the
	 * map has its size, for the netwkType[] query, the generation and the network named.
	 */
	public void loadRanking(Tab_MapviewNetworkRank activity, RankListController controller, String typeQuery,
			String netgen, String network, GeoPoint center) {
		this.controller = controller;
		this.typeQuery = typeQuery;
		this.netgen = netgen;
		this.network = network;
		if (center != null)
			getController().setCenter(center);
		post(new Runnable() {
			@Override
			public void run() {
				reload();
			}
		});
	}

	/** The ranking of the area in view, with the filters of the last load. */
	void reload() {
		Projection projection = getProjection();
		GeoPoint topLeft = projection.fromPixels(0, 0);
		GeoPoint bottomRight = projection.fromPixels(getWidth(), getHeight());
		controller.load(topLeft.getLatitudeE6() / 1E6, bottomRight.getLongitudeE6() / 1E6,
				bottomRight.getLatitudeE6() / 1E6, topLeft.getLongitudeE6() / 1E6, getZoomLevel(), typeQuery,
				network, netgen);
	}
}
