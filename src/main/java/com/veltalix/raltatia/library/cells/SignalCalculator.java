package com.veltalix.raltatia.library.cells;

import com.raltatia.datacollection.signal.SignalReading;
import com.veltalix.raltatia.library.WifiNetwork;
import com.veltalix.raltatia.library.signal.SignalBars;
import com.veltalix.raltatia.library.signal.SignalConverter;

/**
 * A located tower as the towers look-up answers it: network, type, ids, position and the mean
 * signal heard from it, in ASU (0..31, dBm = 2 x ASU - 113).
 */
public class SignalCalculator {

	public int signal;
	/** The generation the look-up names (2G, 3G, 4G). */
	public String signalType;
	/** Whether it is the cell the phone is registered with. */
	public boolean connected;
	final String networkId, networkName;
	final int cellId, areaCode;
	final WifiNetwork.Position location;

	public SignalCalculator(String networkId, String networkName, String signalType, int cellId, int areaCode,
			double latitude, double longitude, int dbm) {
		this.networkId = networkId;
		this.networkName = networkName;
		this.signalType = signalType;
		this.cellId = cellId;
		this.areaCode = areaCode;
		location = new WifiNetwork.Position((int) Math.round(latitude * 1E6), (int) Math.round(longitude * 1E6));
		signal = (int) SignalReading.toAsu(dbm);
	}

	public static int toPercent(int asu) {
		return SignalConverter.asuToPercent(asu);
	}

	/** The level rows are sorted by: the percentage, 0 for no signal. */
	public static int toLevel(int asu) {
		return toPercent(asu);
	}

	public static int toBars(int asu, String type) {
		return SignalBars.barsFor(2 * asu - 113, type);
	}

	/** Key of the cell by its ids, as ServingCell.getKey gives it. */
	public String getKey() {
		return cellId + "/" + areaCode;
	}

	public int getCellId() {
		return cellId;
	}

	public int getAreaCode() {
		return areaCode;
	}

	/** The network id (MCC and MNC, or the SID on CDMA). */
	public String getExtraId() {
		return networkId;
	}

	public String getNetworkName() {
		return networkName;
	}

	public WifiNetwork.Position getLocation() {
		return location;
	}

	public String getIdText() {
		return cellId + " / " + areaCode;
	}

	public boolean isCurrent() {
		return connected;
	}
}
