package com.veltalix.raltatia.library;

import com.veltalix.raltatia.library.cells.CellData;
import com.veltalix.raltatia.library.cells.SignalCalculator;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Looks up the towers and Wi-Fi hotspots of an area (the towers and Wi-Fi look-ups, answered as
 * XML) for the map screen: the towers become MapState's located cells, the hotspots give the
 * scanned networks their positions (and stand for themselves, out of range, when not scanned).
 */
public class CellDataFetcher {

	/** Located hotspots by lower-case BSSID. */
	static final Map<String, WifiNetwork> locatedWifis = new HashMap<>();

	/** The box north, east, south, west in degrees; wideArea is the map loader's flag, kept for its log. */
	public static void fetch(boolean wideArea, double north, double east, double south, double west)
			throws IOException, ParserConfigurationException, SAXException {
		String box = String.format(Locale.US, "?n=%f&e=%f&s=%f&w=%f", north, east, south, west);
		final List<SignalCalculator> towers = new ArrayList<>();
		parse(Main.towersByGeoUrl + box, new DefaultHandler() {
			@Override
			public void startElement(String uri, String localName, String qName, Attributes a) {
				if (qName.equals("tower"))
					towers.add(new SignalCalculator(a.getValue("netid"), a.getValue("netname"), a.getValue("type"),
							parseInt(a.getValue("cid")), parseInt(a.getValue("lac")), Double.parseDouble(a.getValue("lat")),
							Double.parseDouble(a.getValue("lng")), parseInt(a.getValue("dbm"))));
			}
		});
		synchronized (MapState.cells) {
			MapState.cells.clear();
			for (SignalCalculator tower : towers) {
				tower.connected = tower.getKey().equals(CellData.serving.getKey());
				MapState.cells.add(tower);
				MapState.allCells.put(tower.getKey(), tower);
			}
		}
		parse(Main.wifiTopNetworksUrl + box, new DefaultHandler() {
			@Override
			public void startElement(String uri, String localName, String qName, Attributes a) {
				if (qName.equals("wifi")) {
					WifiNetwork wifi = new WifiNetwork();
					wifi.bssid = a.getValue("bssid");
					wifi.setSsid(a.getValue("ssid"));
					wifi.location = new WifiNetwork.Position((int) Math.round(Double.parseDouble(a.getValue("lat")) * 1E6),
							(int) Math.round(Double.parseDouble(a.getValue("lng")) * 1E6));
					synchronized (locatedWifis) {
						locatedWifis.put(wifi.bssid.toLowerCase(Locale.US), wifi);
					}
				}
			}
		});
		applyWifiLocations();
	}

	/** Gives the scanned networks their looked-up positions; hotspots not scanned join them out of range. */
	static void applyWifiLocations() {
		synchronized (DataConnectionState.scanResults) {
			synchronized (locatedWifis) {
				for (WifiNetwork located : locatedWifis.values()) {
					WifiNetwork scanned = null;
					for (WifiNetwork network : DataConnectionState.scanResults.values())
						if (network.getBssid().equalsIgnoreCase(located.getBssid()))
							scanned = network;
					if (scanned != null)
						scanned.location = located.location;
					else
						DataConnectionState.scanResults.put(located.getBssid(), located);
				}
			}
		}
	}

	private static void parse(String url, DefaultHandler handler) throws IOException, ParserConfigurationException, SAXException {
		InputStream in = new URL(url).openStream();
		try {
			SAXParserFactory.newInstance().newSAXParser().parse(in, handler);
		} finally {
			in.close();
		}
	}

	private static int parseInt(String value) {
		try {
			return (int) Double.parseDouble(value);
		} catch (Exception e) {
			return 0;
		}
	}
}
