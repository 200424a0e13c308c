package com.veltalix.raltatia.library;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Where a tower stands, by the towers look-up (getTowerByID: lac, cid and the network id).
 */
public class CellLocator {

	/** A position in microdegrees. */
	public static class GeoPoint {
		public final int latitudeE6, longitudeE6;

		public GeoPoint(int latitudeE6, int longitudeE6) {
			this.latitudeE6 = latitudeE6;
			this.longitudeE6 = longitudeE6;
		}

		public double getLatitude() {
			return latitudeE6 / 1E6;
		}

		public double getLongitude() {
			return longitudeE6 / 1E6;
		}
	}

	/** The tower's position, or null when the look-up knows none or fails. */
	public static GeoPoint locate(int lac, int cid, String networkId) {
		return first(Main.towerByIdUrl + "?lac=" + lac + "&cid=" + cid + "&netid=" + encode(networkId), "tower");
	}

	/** The first element of that name in the XML answer of url, as a position (lat, lng). */
	static GeoPoint first(String url, final String element) {
		final GeoPoint[] found = new GeoPoint[1];
		try (InputStream in = new URL(url).openStream()) {
			SAXParserFactory.newInstance().newSAXParser().parse(in, new DefaultHandler() {
				@Override
				public void startElement(String uri, String localName, String qName, Attributes a) {
					if (found[0] == null && qName.equals(element))
						found[0] = new GeoPoint((int) Math.round(Double.parseDouble(a.getValue("lat")) * 1E6),
								(int) Math.round(Double.parseDouble(a.getValue("lng")) * 1E6));
				}
			});
		} catch (Exception e) {
			return null;
		}
		return found[0];
	}

	static String encode(String value) {
		try {
			return URLEncoder.encode(value == null ? "" : value, "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}
}
