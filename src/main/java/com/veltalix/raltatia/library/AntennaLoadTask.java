package com.veltalix.raltatia.library;

import android.os.AsyncTask;
import android.util.Xml;

import com.veltalix.raltatia.viewcontrollers.Tab_Overview;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;
import okhttp3.Response;

/**
 * Loads the towers and the Wi-Fi hotspots located around the OpenStreetMap screen's last
 * location into MapTileHelper. The wide box is about 1.5 km across; narrow shrinks it to 7%.
 * Unless once is set, a second load follows with the other box size.
 */
final class AntennaLoadTask extends AsyncTask<Void, Void, Void> {

	private final Tab_Mapview_Openstreet activity;
	private final boolean narrow;
	private final boolean once;

	AntennaLoadTask(Tab_Mapview_Openstreet activity, boolean narrow, boolean once) {
		this.activity = activity;
		this.narrow = narrow;
		this.once = once;
	}

	@Override
	protected Void doInBackground(Void... params) {
		double lat = Tab_Mapview_Openstreet.lastLocation.getLatitude();
		double lon = Tab_Mapview_Openstreet.lastLocation.getLongitude();
		double latSize = 0.006737403715026695 * (narrow ? 0.07 : 1);
		double lonSize = Math.abs((narrow ? 0.07 : 1) * 0.5 * 0.01347480743005339 / Math.cos(Math.toRadians(lat)));
		String box = "?n=" + (lat + latSize) + "&e=" + (lon + lonSize) + "&s=" + (lat - latSize) + "&w=" + (lon - lonSize);
		load(Main.towersByGeoUrl + box, "tower", MapTileHelper.cellLocations);
		load(Main.wifiTopNetworksUrl + box, "wifi", MapTileHelper.wifiLocations);
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		Main.lastRefresh = 0;
		if (!once)
			new AntennaLoadTask(activity, !narrow, true).execute(new Void[0]);
	}

	/** Adds the answer's items that the list doesn't hold yet; nothing when the server can't be read. */
	private static void load(String url, String tag, List<MapTileHelper.Antenna> into) {
		List<MapTileHelper.Antenna> found = new ArrayList<MapTileHelper.Antenna>();
		String connected = DataConnectionState.connectedNetwork == null ? null
				: DataConnectionState.connectedNetwork.bssid;
		try {
			Response response = AnalyticsTracker.getHttpClient()
					.newCall(new Request.Builder().url(url).build()).execute();
			try {
				if (!response.isSuccessful())
					return;
				InputStream in = response.body().byteStream();
				XmlPullParser parser = Xml.newPullParser();
				parser.setInput(in, "UTF-8");
				for (int e = parser.getEventType(); e != XmlPullParser.END_DOCUMENT; e = parser.next()) {
					if (e != XmlPullParser.START_TAG || !parser.getName().equals(tag))
						continue;
					int dbm = Integer.parseInt(parser.getAttributeValue(null, "dbm"));
					boolean wifi = tag.equals("wifi");
					boolean active = wifi ? parser.getAttributeValue(null, "bssid").equalsIgnoreCase(String.valueOf(connected))
							: String.valueOf(Tab_Overview.signalSource.getCellId()).equals(parser.getAttributeValue(null, "cid"));
					found.add(new MapTileHelper.Antenna(MapTileHelper.toGeoPoint(
							Double.parseDouble(parser.getAttributeValue(null, "lat")),
							Double.parseDouble(parser.getAttributeValue(null, "lng"))),
							wifi, active, wifi ? dbm : (dbm + 113) / 2));
				}
			} finally {
				response.close();
			}
		} catch (Exception e) {
			return;
		}
		synchronized (into) {
			for (MapTileHelper.Antenna a : found) {
				boolean known = false;
				for (MapTileHelper.Antenna b : into)
					known |= b.point.equals(a.point);
				if (!known)
					into.add(a);
			}
		}
	}
}
