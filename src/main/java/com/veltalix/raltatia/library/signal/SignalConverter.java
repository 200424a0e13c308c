package com.veltalix.raltatia.library.signal;

import android.location.Location;
import android.os.Build;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.CellInfo;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoWcdma;
import android.telephony.CellLocation;
import android.telephony.CellSignalStrength;
import android.telephony.CellSignalStrengthCdma;
import android.telephony.CellSignalStrengthLte;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

import com.raltatia.datacollection.signal.SignalReading;
import com.raltatia.datacollection.utils.NetworkTypeUtils;
import com.veltalix.raltatia.library.MyApplication;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.overlay.mylocation.SimpleLocationOverlay;

import java.util.List;

/**
 * The live record of the serving network that the overview keeps (Tab_Overview.signalData): the
 * readings of the phone's SignalStrength, the operator, network type and cell, the connection
 * type and the last location fix. The statics convert a GSM ASU value (0..31, 99 unknown) to a
 * percentage and to a count of bars (0..5).
 */
public class SignalConverter {

	public Location location;
	public String networkName = "";
	/** MCC and MNC of the serving network, as TelephonyManager.getNetworkOperator gives them. */
	public String networkId = "";

	private String networkType = "unknown type";
	private int networkTypeCode = TelephonyManager.NETWORK_TYPE_UNKNOWN;
	/** ConnectivityManager type of the active connection (0 mobile, 1 Wi-Fi), -1 when none. */
	private int connectionType = -1;
	private boolean hasSignal = false;
	private int dbm = -113;
	private int gsmStrength = 99;
	private int cdmaDbm = -1;
	private int evdoDbm = -1;
	private int evdoSnr = -1;
	private int lteStrength = 99;
	private int lteRsrp = Integer.MAX_VALUE;
	private int lteRssnr = Integer.MAX_VALUE;
	private int lteCqi = Integer.MAX_VALUE;
	private int gsmLac = -1;
	private int gsmCid = -1;
	private int psc = -1;
	private int cdmaNid = -1;
	private int cdmaSid = -1;
	private int cdmaBsid = -1;
	private int neighbors = 0;
	private int gsmNeighbors = 0;
	private String cellDetails = "";
	private SimpleLocationOverlay locationOverlay;

	/** The percentage of a SignalReading at the ASU's dBm (2 x ASU - 113). */
	public static int asuToPercent(int asu) {
		if (asu < 0 || asu == 99)
			return 0;
		return new SignalReading(2 * asu - 113, "").getPercentage();
	}

	public static String toPercentText(int asu) {
		return String.valueOf(asuToPercent(asu));
	}

	/** Bars as SignalBars gives them for the ASU's dBm (2 x ASU - 113). */
	public static int toBarCount(int asu) {
		if (asu < 0 || asu == 99)
			return 0;
		return SignalBars.barsFor(2 * asu - 113, "");
	}

	/** Takes the readings of a SignalStrength the phone reported. */
	public void update(SignalStrength signal) {
		gsmStrength = signal.getGsmSignalStrength();
		cdmaDbm = signal.getCdmaDbm();
		evdoDbm = signal.getEvdoDbm();
		evdoSnr = signal.getEvdoSnr();
		hasSignal = true;
		if (Build.VERSION.SDK_INT >= 29 && !signal.getCellSignalStrengths().isEmpty()) {
			CellSignalStrength primary = signal.getCellSignalStrengths().get(0);
			dbm = primary.getDbm();
			lteStrength = 99;
			lteRsrp = Integer.MAX_VALUE;
			lteRssnr = Integer.MAX_VALUE;
			lteCqi = Integer.MAX_VALUE;
			for (CellSignalStrength cell : signal.getCellSignalStrengths()) {
				if (cell instanceof CellSignalStrengthLte) {
					CellSignalStrengthLte lte = (CellSignalStrengthLte) cell;
					lteStrength = lte.getAsuLevel();
					lteRsrp = lte.getRsrp();
					lteRssnr = lte.getRssnr();
					lteCqi = lte.getCqi();
				} else if (cell instanceof CellSignalStrengthCdma) {
					cdmaDbm = ((CellSignalStrengthCdma) cell).getCdmaDbm();
				}
			}
		} else if (signal.isGsm()) {
			dbm = gsmStrength == 99 ? -113 : 2 * gsmStrength - 113;
		} else {
			dbm = cdmaDbm;
		}
	}

	/** Operator name and TelephonyManager network type of the serving network. */
	public void setNetwork(String operatorName, int typeCode) {
		networkName = operatorName == null ? "" : operatorName;
		networkTypeCode = typeCode;
		networkType = NetworkTypeUtils.nameOf(typeCode);
	}

	public void setCellLocation(CellLocation cell) {
		if (cell instanceof GsmCellLocation) {
			gsmLac = ((GsmCellLocation) cell).getLac();
			gsmCid = ((GsmCellLocation) cell).getCid();
			psc = ((GsmCellLocation) cell).getPsc();
		} else if (cell instanceof CdmaCellLocation) {
			cdmaNid = ((CdmaCellLocation) cell).getNetworkId();
			cdmaSid = ((CdmaCellLocation) cell).getSystemId();
			cdmaBsid = ((CdmaCellLocation) cell).getBaseStationId();
		}
	}

	/** The cells the phone sees: the registered one gives the details, the others count as neighbours. */
	public void setCells(List<CellInfo> cells) {
		if (cells == null)
			return;
		neighbors = 0;
		gsmNeighbors = 0;
		for (CellInfo cell : cells) {
			if (cell.isRegistered()) {
				cellDetails = cell.toString();
			} else {
				neighbors++;
				if (cell instanceof CellInfoGsm || cell instanceof CellInfoWcdma)
					gsmNeighbors++;
			}
		}
	}

	public void setConnectionType(int type) {
		connectionType = type;
	}

	/** The user's place on the OpenStreetMap screen; null until a location is set. */
	public SimpleLocationOverlay getLocationOverlay() {
		return locationOverlay;
	}

	/** Puts the user's place on the OpenStreetMap screen, making its overlay the first time. */
	public void setLocation(GeoPoint point) {
		if (locationOverlay == null)
			locationOverlay = new SimpleLocationOverlay(MyApplication.getAppContext());
		locationOverlay.setLocation(point);
	}

	/** "2G", "3G" or "4G" for the network type's generation as the SDK gives it (the widget's); empty when it has none. */
	public String getNetworkGeneration() {
		switch (NetworkTypeUtils.generationOf(networkTypeCode)) {
		case TWO_G:
			return "2G";
		case THREE_G:
		case THREE_POINT5_G:
			return "3G";
		case FOUR_G:
			return "4G";
		default:
			return "";
		}
	}

	public boolean hasSignal() { return hasSignal; }
	/** Signal strength in dBm of the serving cell. */
	public int getDbm() { return dbm; }
	/** The dBm value on the GSM ASU scale (dBm = 2 x ASU - 113), 0..31. */
	public int getAsu() { return (int) SignalReading.toAsu(dbm); }
	public int getPercent() { return asuToPercent(getAsu()); }
	public int getBars() { return hasSignal ? SignalBars.barsFor(dbm, networkType) : 0; }
	public Location getLocation() { return location; }
	public double getLatitude() { return location == null ? 0.0 : location.getLatitude(); }
	public double getLongitude() { return location == null ? 0.0 : location.getLongitude(); }
	public String getNetworkName() { return networkName; }
	public String getNetworkType() { return networkType; }
	/** The TelephonyManager NETWORK_TYPE_ code of the serving network. */
	public int getNetworkTypeCode() { return networkTypeCode; }
	public int getConnectionType() { return connectionType; }
	public int getCellId() { return gsmCid != -1 ? gsmCid : cdmaBsid; }
	public int getGsmStrength() { return gsmStrength; }
	public int getCdmaStrength() { return cdmaDbm; }
	public int getEvdoStrength() { return evdoDbm; }
	/** Android reports no EV-DO bit error rate: always -1. */
	public int getEvdoBer() { return -1; }
	public int getEvdoSnr() { return evdoSnr; }
	/** Android reports no EV-DO sector: always -1. */
	public int getEvdoArea() { return -1; }
	public int getLteStrength() { return lteStrength; }
	public int getLteCqi() { return lteCqi; }
	/** LTE RSRP (dBm) and RS-SNR, as "rsrp/snr". */
	public String getLteRsrpSnr() { return lteRsrp + "/" + lteRssnr; }
	public int getGsmLac() { return gsmLac; }
	public int getGsmCid() { return gsmCid; }
	public int getPsc() { return psc; }
	public int getGsmNeighbors() { return gsmNeighbors; }
	public int getNeighbors() { return neighbors; }
	public int getCdmaNid() { return cdmaNid; }
	public int getCdmaSid() { return cdmaSid; }
	public int getCdmaBsid() { return cdmaBsid; }
	public String getCellDetails() { return cellDetails; }
}
