/*
 * Displays signal detail one hour or one day at a time inside a map activity. It uses a three-page
 * ViewFlipper: the current page shows the selected period, and its two neighbours are pre-bound to
 * the next and previous periods. Each bind queries the database chosen by the CDMA/GSM flags,
 * formats the reading as percent, dBm and ASU, sets a bar count and writes the period's start
 * time. refreshPages also centres the map on the location stored for the current position. The
 * previous/next button listeners are given this activity.
 */
package com.veltalix.raltatia.statsviews;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.veltalix.raltatia.R;
import com.veltalix.raltatia.library.AndroidVersion;
import com.veltalix.raltatia.library.CdmaSignalConverter;
import com.veltalix.raltatia.library.Main;
import com.veltalix.raltatia.library.SignalDatabase;
import com.veltalix.raltatia.library.TimeFormat;
import com.veltalix.raltatia.library.Tracker;
import com.veltalix.raltatia.library.UserLocationOverlay;
import com.veltalix.raltatia.library.signal.SignalConverter;
import com.veltalix.raltatia.ui.views.CustBarsView;

import java.text.DecimalFormat;
import java.util.List;
import java.util.Objects;

public class HistoryDetailFlipper extends MapActivity {

	private MapView mapView;
	private Context context;
	private MapActivity googleMap;

	ViewFlipper flipper;
	/**
	 * Three reusable pages. One is current and the other two hold the periods on either side of
	 * it.
	 */
	LinearLayout[] pages = new LinearLayout[3];

	/**
	 * Counted from the oldest period. Both bind methods use hour = numItems - position - 1, so
	 * with 24 items position 23 is hour 0, the latest period.
	 */
	static int position;
	int numItems = 24;
	private static int hourDay12Mode = 1;

	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		int i;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.history_detail);
		mapView = (MapView) findViewById(R.id.map);

		position = getIntent().getExtras().getInt("position");
		numItems = getIntent().getExtras().getInt("numItems");
		hourDay12Mode = getIntent().getExtras().getInt("hourDay12");

		googleMap = this;

		flipper = (ViewFlipper) findViewById(R.id.pager);

		for (i = 0; i < 3; i++) {
			pages[i] = (LinearLayout) getLayoutInflater().inflate(
					R.layout.hour_detail_stat_mod, null);
			flipper.addView(pages[i]);
		}
		bindPage((LinearLayout) flipper.getCurrentView(), position);
		refreshPages();

		final Button gotoPrevious = (Button) findViewById(R.id.goto_previous);
		gotoPrevious.setOnClickListener(new HistoryPrevClick(this));

		final Button gotoNext = (Button) findViewById(R.id.goto_next);
		gotoNext.setOnClickListener(new HistoryNextClick(this));
	}

	/**
	 * Steps position by one with wrap-around over 0..numItems-1. With 24 items, next of 23 is 0
	 * and previous of 0 is 23.
	 */
	final int getAdjacentPosition(boolean navigateNext) {
		if (navigateNext)
			return position == numItems - 1 ? 0 : position + 1;
		return ((position == 0) ? numItems : position) - 1;
	}

	final void refreshPages() {
		int i = 0;
		int index = 0;
		LinearLayout current = (LinearLayout) flipper.getCurrentView();

		// find index of current page
		while (i < 3) {
			if (pages[i] == current) {
				index = i;
				break;
			}
			i++;
		}

		// update next page, wrap-around
		bindPage(pages[wrapIndex(index + 1)], getAdjacentPosition(true));

		// update previous, wrap-around. Java's % operator is a remainder, not
		// modulo as we are using
		// it, so we add 3 to ensure a non-negative value.
		bindPage(pages[wrapIndex(index - 1)], getAdjacentPosition(false));

		// the map

		SignalDatabase db;
		// Uses the primary database unless the device is CDMA or GSM is disabled; bindPage makes
		// the same choice.
		if (!AndroidVersion.isCdma && !AndroidVersion.gsmDisabled)
			db = Main.signalDb;

		else
			db = Main.fallbackSignalDb;

		int hour = numItems - position - 1;
		// Open, query and close all happen under this lock, so other code that synchronizes on the
		// same database object cannot interleave with them.
		synchronized (db) {
			db.openDb();
			Cursor c = db.queryPeriod(hourDay12Mode, hour);
			// With no row for the period, the map and its overlays are left unchanged.
			if (c.moveToFirst()) {

				// Column 1 is latitude and column 2 is longitude. GeoPoint takes microdegrees, so
				// 52.5 becomes 52500000.
				float mylongitude = c.getFloat(2);
				float mylatitude = c.getFloat(1);

				MapController mapController = mapView.getController();

				GeoPoint geopoint = new GeoPoint(
						(int) (mylatitude * 1e6), (int) (mylongitude * 1e6));
				GeoPoint point = new GeoPoint((int) (mylatitude * 1e6),
						(int) (mylongitude * 1e6));
				mapController.animateTo(point);
				UserLocationOverlay userloc = new UserLocationOverlay(
						Objects.requireNonNull(googleMap),  geopoint,
						Main.appResources.getDrawable(R.drawable.user),
						this.context);
				mapView.getOverlays().add(userloc);
				List<com.google.android.maps.Overlay> listOfOverlays = mapView
						.getOverlays();
				// The list is cleared after userloc was added and then refilled with it alone,
				// leaving exactly one location marker.
				listOfOverlays.clear();
				listOfOverlays.add(userloc);

			}
			c.close();
			db.closeDb();
		}

	}

	/**
	 * Maps any int onto 0..2. In Java -1 % 3 is -1, which becomes 2, and 3 becomes 0.
	 */
	private static int wrapIndex(int i) {
		int wrapped = i % 3;
		if (wrapped < 0) {
			wrapped += 3;
		}
		return wrapped;
	}

	private void bindPage(LinearLayout view, int position) {
		SignalDatabase db;
		if (!AndroidVersion.isCdma && !AndroidVersion.gsmDisabled)
			db = Main.signalDb;

		else
			db = Main.fallbackSignalDb;

		int hour = numItems - position - 1;
		synchronized (db) {
			db.openDb();
			Cursor c = db.queryPeriod(hourDay12Mode, hour);
			CustBarsView bars = (CustBarsView) view
					.findViewById(R.id.bars);

			TextView graphCaption1 = (TextView) view
					.findViewById(R.id.rssi_avg_two);
			TextView na = (TextView) view
					.findViewById(R.id.reading_na);
			TextView time = (TextView) view
					.findViewById(R.id.time);
			TextView time2 = (TextView) view
					.findViewById(R.id.time2);

			if (c.moveToFirst()) {

				// Column 4 marks whether the period has a reading; only the value 1 counts.
				if (1 == c.getInt(4)) {
					float rssi, tmp;
					String mystr;
					DecimalFormat df = new DecimalFormat("#");
					// Column 0 is divided by 1000 to give ASU, and dBm = 2*ASU - 113. So 15000
					// gives 15 ASU and -83 dBm.
					tmp = (float) c.getLong(0) / 1000;

					// convert to rssi
					rssi = ((float) tmp * 2) - 113;

					mystr = !AndroidVersion.isCdma && !AndroidVersion.gsmDisabled ? SignalConverter
							.toPercentText(Math.round(tmp)) : CdmaSignalConverter
							.toPercentText(((Math.round(tmp))));

					mystr += "%  " + df.format(rssi) + " ";
					mystr += Main.appResources.getString(R.string.dbm);
					mystr += "  " + df.format(tmp);
					mystr += Main.appResources.getString(R.string.asu);
					graphCaption1.setText(mystr);
					if (!AndroidVersion.isCdma && !AndroidVersion.gsmDisabled) {
						int xxx = SignalConverter.toBarCount(Math
								.round(tmp));
						bars.setNrCellSignalBars(xxx);
					} else {
						// The CDMA converter gets the rounded dBm value, while the GSM one above
						// gets rounded ASU.
						int xxx = CdmaSignalConverter
								.toBarCount((float) Math.round(rssi));
						bars.setNrCellSignalBars(xxx);
					}

					// 4 is View.INVISIBLE and 0 is View.VISIBLE, so the no-data label shows only
					// when there is no reading.
					na.setVisibility(4);
					bars.setTrans(false);
				} else {
					graphCaption1.setText(Main.appResources
							.getString(R.string.no_data));
					na.setVisibility(0);
					bars.setTrans(true);
					bars.setNrCellSignalBars(0);
				}
			} else {

				graphCaption1.setText(Main.appResources.getString(R.string.no_data));
				na.setVisibility(0);
				bars.setTrans(true);
				bars.setNrCellSignalBars(0);

			}
			if (hourDay12Mode == 1) {
				// Truncates now to whole epoch hours and steps back hour hours. With hour 2 at
				// 14:35 UTC, this yields 12:00 UTC that day.
				long t = (long) (((long) (System.currentTimeMillis() / (3600 * 1000))
						- (long) hour) * 3600 * 1000);
				time.setText(TimeFormat
						.format(t));
				time2
						.setText(TimeFormat
								.formatDate(t));
			}

			else {
				// Day mode truncates to the UTC day and steps back hour whole days, showing only
				// the date.
				long t = (long) (((long) (System.currentTimeMillis() / (86400 * 1000))
						- (long) hour) * 3600 * 24 * 1000);

				time.setText(TimeFormat
						.formatDate(t));
			}
			c.close();
			db.closeDb();
		}

	}

	@Override
	public void onStart() {
		super.onStart();
		Tracker.activityStart("Stats-SingleDayOrHour", true, this);
	}
	
	@Override
	public void onStop() {
		super.onStop();
		Tracker.activityStop(this);
	}

}
