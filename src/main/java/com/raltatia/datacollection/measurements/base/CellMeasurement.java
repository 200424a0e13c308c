package com.raltatia.datacollection.measurements.base;

import android.content.Context;
import android.location.Location;
import android.net.TrafficStats;
import android.os.Build;
import android.telephony.CellInfo;
import android.telephony.CellInfoCdma;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoWcdma;
import android.telephony.ServiceState;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import com.raltatia.datacollection.info.CellSnapshot;
import com.raltatia.datacollection.measurements.MeasurementTask;
import com.raltatia.datacollection.measurements.MeasurementType;
import com.raltatia.datacollection.utils.NetworkTypeUtils;

import java.util.Collections;
import java.util.List;

import sdk.collection.core.common.device.model.DbField;
import sdk.core.collection.tasks.measurements.WifiMeasurement;

/**
 * The core measurement: the serving network and cell, its signal, the connected Wi-Fi network
 * (WifiMeasurement), the last known location and the data counters, as one composite_measurements
 * row.
 */
public class CellMeasurement implements MeasurementTask {

    /** The columns of composite_measurements (DbSchemaUtils adds the general ones). */
    public enum Field implements DbField {
        TIME(Long.class),
        LATITUDE(Double.class),
        LONGITUDE(Double.class),
        DBM(Integer.class),
        NETWORK_TYPE(String.class),
        NETWORK_TYPE_INT(Integer.class),
        OPERATOR_NAME(String.class),
        MCC_MNC(String.class),
        /**
         * The serving cell's area (LAC; TAC on LTE, NID on CDMA), id (CID; CI on LTE, BSID on CDMA)
         * and scrambling code (PSC; PCI on LTE, SID on CDMA; none on GSM).
         */
        LAC(Integer.class),
        CID(Integer.class),
        PSC(Integer.class),
        SS_STATE(Integer.class),
        SS_ROAMING(Boolean.class),
        CALL_STATE(Integer.class),
        DT_TOT_TX_BYTES_CELL(Long.class),
        DT_TOT_RX_BYTES_CELL(Long.class),
        DT_TOT_TX_BYTES_WIFI(Long.class),
        DT_TOT_RX_BYTES_WIFI(Long.class);

        public final Class type;

        Field(Class type) {
            this.type = type;
        }

        @Override public String getName() {
            return name();
        }

        @Override public Class getType() {
            return type;
        }

        @Override public int getVersionAdded() {
            return 3000000;
        }
    }

    @Override public MeasurementType type() {
        return MeasurementType.DEFAULT;
    }

    @Override public List<CellSnapshot> take(Context context, String name) {
        return Collections.singletonList(snapshot(context, name));
    }

    /** Reads what it may; a reading the permissions refuse stays out of the snapshot. */
    protected CellSnapshot snapshot(Context context, String name) {
        CellSnapshot s = new CellSnapshot();
        s.name = name;
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        s.values.put(Field.TIME, System.currentTimeMillis());
        Location location = LocationMeasurement.getLastLocation();
        if (location != null) {
            s.values.put(Field.LATITUDE, location.getLatitude());
            s.values.put(Field.LONGITUDE, location.getLongitude());
        }
        s.values.put(Field.OPERATOR_NAME, tm.getNetworkOperatorName());
        s.values.put(Field.MCC_MNC, tm.getNetworkOperator());
        try {
            int type = tm.getNetworkType();
            s.values.put(Field.NETWORK_TYPE_INT, type);
            s.values.put(Field.NETWORK_TYPE, NetworkTypeUtils.nameOf(type));
            ServiceState state = tm.getServiceState();
            if (state != null) {
                s.values.put(Field.SS_STATE, state.getState());
                s.values.put(Field.SS_ROAMING, state.getRoaming());
            }
            s.values.put(Field.CALL_STATE, tm.getCallState());
        } catch (SecurityException ignored) {
        }
        try {
            List<CellInfo> cells = tm.getAllCellInfo();
            for (CellInfo cell : cells == null ? Collections.<CellInfo>emptyList() : cells) {
                if (cell.isRegistered() && dbmOf(cell) != null) {
                    s.values.put(Field.DBM, dbmOf(cell));
                    putIdentity(s, cell);
                    break;
                }
            }
            // A phone that lists no cells may still report its signal strength.
            SignalStrength signal = Build.VERSION.SDK_INT >= 29 && !s.values.containsKey(Field.DBM) ? tm.getSignalStrength() : null;
            if (signal != null && !signal.getCellSignalStrengths().isEmpty()) {
                s.values.put(Field.DBM, signal.getCellSignalStrengths().get(0).getDbm());
            }
        } catch (SecurityException ignored) {
        }
        long txCell = TrafficStats.getMobileTxBytes(), rxCell = TrafficStats.getMobileRxBytes();
        long txAll = TrafficStats.getTotalTxBytes(), rxAll = TrafficStats.getTotalRxBytes();
        // The counters answer TrafficStats.UNSUPPORTED (-1) where the device keeps none.
        if (txCell >= 0 && rxCell >= 0) {
            s.values.put(Field.DT_TOT_TX_BYTES_CELL, txCell);
            s.values.put(Field.DT_TOT_RX_BYTES_CELL, rxCell);
            if (txAll >= txCell && rxAll >= rxCell) {
                s.values.put(Field.DT_TOT_TX_BYTES_WIFI, txAll - txCell);
                s.values.put(Field.DT_TOT_RX_BYTES_WIFI, rxAll - rxCell);
            }
        }
        WifiMeasurement.read(context, s.wifi);
        return s;
    }

    static void putIdentity(CellSnapshot s, CellInfo cell) {
        int lac = cell instanceof CellInfoLte ? ((CellInfoLte) cell).getCellIdentity().getTac()
                : cell instanceof CellInfoWcdma ? ((CellInfoWcdma) cell).getCellIdentity().getLac()
                : cell instanceof CellInfoGsm ? ((CellInfoGsm) cell).getCellIdentity().getLac()
                : cell instanceof CellInfoCdma ? ((CellInfoCdma) cell).getCellIdentity().getNetworkId()
                : CellInfo.UNAVAILABLE;
        int cid = cell instanceof CellInfoLte ? ((CellInfoLte) cell).getCellIdentity().getCi()
                : cell instanceof CellInfoWcdma ? ((CellInfoWcdma) cell).getCellIdentity().getCid()
                : cell instanceof CellInfoGsm ? ((CellInfoGsm) cell).getCellIdentity().getCid()
                : cell instanceof CellInfoCdma ? ((CellInfoCdma) cell).getCellIdentity().getBasestationId()
                : CellInfo.UNAVAILABLE;
        int psc = cell instanceof CellInfoLte ? ((CellInfoLte) cell).getCellIdentity().getPci()
                : cell instanceof CellInfoWcdma ? ((CellInfoWcdma) cell).getCellIdentity().getPsc()
                : cell instanceof CellInfoCdma ? ((CellInfoCdma) cell).getCellIdentity().getSystemId()
                : CellInfo.UNAVAILABLE;
        if (lac != CellInfo.UNAVAILABLE && cid != CellInfo.UNAVAILABLE) {
            s.values.put(Field.LAC, lac);
            s.values.put(Field.CID, cid);
        }
        if (psc != CellInfo.UNAVAILABLE) {
            s.values.put(Field.PSC, psc);
        }
    }

    static Integer dbmOf(CellInfo cell) {
        int dbm = cell instanceof CellInfoLte ? ((CellInfoLte) cell).getCellSignalStrength().getDbm()
                : cell instanceof CellInfoWcdma ? ((CellInfoWcdma) cell).getCellSignalStrength().getDbm()
                : cell instanceof CellInfoGsm ? ((CellInfoGsm) cell).getCellSignalStrength().getDbm()
                : cell instanceof CellInfoCdma ? ((CellInfoCdma) cell).getCellSignalStrength().getDbm()
                : CellInfo.UNAVAILABLE;
        return dbm == CellInfo.UNAVAILABLE ? null : dbm;
    }
}
