package com.veltalix.raltatia.tasks;

import android.os.AsyncTask;

import com.veltalix.raltatia.callbacks.WifiListCallback;
import com.veltalix.raltatia.library.Main;
import com.veltalix.raltatia.model.MapArea;
import com.veltalix.raltatia.model.WifiHotspot;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/** Downloads the most heard hotspots of an area from the Wi-Fi look-up (getWifiTopNetworks). */
public class WifiDownloadTask extends AsyncTask<Object, Object, List<WifiHotspot>> {

	private final MapArea area;
	private final WifiListCallback callback;

	public WifiDownloadTask(MapArea area, WifiListCallback callback) {
		this.area = area;
		this.callback = callback;
	}

	@Override
	protected List<WifiHotspot> doInBackground(Object... params) {
		final List<WifiHotspot> hotspots = new ArrayList<>();
		String url = Main.wifiTopNetworksUrl + String.format(Locale.US, "?n=%f&e=%f&s=%f&w=%f&zoom=%d", area.north,
				area.east, area.south, area.west, area.zoom);
		try (InputStream in = new URL(url).openStream()) {
			SAXParserFactory.newInstance().newSAXParser().parse(in, new DefaultHandler() {
				@Override
				public void startElement(String uri, String localName, String qName, Attributes a) {
					if (qName.equals("wifi"))
						hotspots.add(new WifiHotspot(a.getValue("bssid"), a.getValue("ssid"), Double.parseDouble(a.getValue("lat")),
								Double.parseDouble(a.getValue("lng")), (int) Double.parseDouble(a.getValue("dbm"))));
				}
			});
		} catch (Exception e) {
			return null;
		}
		return hotspots;
	}

	@Override
	protected void onPostExecute(List<WifiHotspot> hotspots) {
		callback.onResult(hotspots);
	}
}
