/*
 * Turns one CellInfo from a cell scan into a flat database row. The constructor copies the scan's
 * time and name, checks the runtime class of the CellInfo, copies that technology's identity and
 * signal values into its own group of fields, and sets that group's parsed flag. fillContentValues
 * then walks every SaveableField constant. For each column it picks the matching field of the one
 * parsed technology and passes null for the other technologies, so every row carries the full
 * column set. The constructor has done all the reading by the time fillContentValues runs, and
 * nothing in this class changes the fields after that.
 */
package com.raltatia.datacollection.measurements.base;

import android.content.ContentValues;
import android.os.Build;
import android.telephony.CellIdentityCdma;
import android.telephony.CellIdentityGsm;
import android.telephony.CellIdentityLte;
import android.telephony.CellIdentityWcdma;
import android.telephony.CellInfo;
import android.telephony.CellInfoCdma;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoWcdma;
import android.telephony.CellSignalStrengthCdma;
import android.telephony.CellSignalStrengthGsm;
import android.telephony.CellSignalStrengthLte;
import android.telephony.CellSignalStrengthWcdma;

import com.raltatia.sdk.current.common.network.NetworkTypeUtils$CellInfoType;
import com.raltatia.sdk.current.common.schedules.ScheduleManagerEvents;

import sdk.collection.core.common.device.DeviceSdk;
import sdk.collection.core.common.device.measurement.result.MeasurementResult;
import sdk.collection.core.common.device.model.DbField;
import sdk.collection.legacy.measurements.CellScanMeasurement;
import sdk.support.android.common.data.values.ContentValuesUtils;

public class SingleCellScanMeasurementResult implements MeasurementResult {

    /**
     * Column list for the row. Each constant's name() is the column name, type is the Java class
     * of its value, and version is what getVersionAdded reports. fillContentValues iterates
     * values() in declaration order, so a new constant needs its own case there or its column is
     * written as null.
     */
    public enum SaveableField implements DbField {
        TIME(3000000, Long.class),
        CN_TYPE(3000000, String.class),
        CN_REGISTERED(3000000, Boolean.class),
        CN_CID(3000000, Integer.class),
        CN_LAC(3000000, Integer.class),
        CN_PSC(3000000, Integer.class),
        CN_RSSI(3000000, Integer.class),
        CN_NETWORK_TYPE_INT(3000000, Integer.class),
        CN_NETWORK_ID(3000000, Integer.class),
        CN_CDMA_LAT(3000000, Double.class),
        CN_CDMA_LNG(3000000, Double.class),
        CN_CDMA_NET_ID(3000000, Long.class),
        CN_CDMA_SYS_ID(3000000, Long.class),
        CN_CDMA_BSID(3000000, Long.class),
        CN_CDMA_ASU(3000000, Integer.class),
        CN_CDMA_DBM(3000000, Integer.class),
        CN_CDMA_ECIO(3000000, Integer.class),
        CN_CDMA_LEVEL(3000000, Integer.class),
        CN_EVDO_DBM(3000000, Integer.class),
        CN_EVDO_ECIO(3000000, Integer.class),
        CN_EVDO_LEVEL(3000000, Integer.class),
        CN_EVDO_SNR(3000000, Integer.class),
        CN_GSM_CID(3000000, Integer.class),
        CN_GSM_LAC(3000000, Integer.class),
        CN_GSM_PSC(3000000, Integer.class),
        CN_GSM_MCC(3000000, Integer.class),
        CN_GSM_MNC(3000000, Integer.class),
        CN_GSM_ARFCN(3016000, Integer.class),
        CN_GSM_BSIC(3016000, Integer.class),
        CN_GSM_ASU(3000000, Integer.class),
        CN_GSM_DBM(3000000, Integer.class),
        CN_GSM_LEVEL(3000000, Integer.class),
        CN_LTE_CI(3000000, Integer.class),
        CN_LTE_MCC(3000000, Integer.class),
        CN_LTE_MNC(3000000, Integer.class),
        CN_LTE_PCI(3000000, Integer.class),
        CN_LTE_TAC(3000000, Integer.class),
        CN_LTE_EARFCN(3016000, Integer.class),
        CN_LTE_ASU(3000000, Integer.class),
        CN_LTE_DBM(3000000, Integer.class),
        CN_LTE_LEVEL(3000000, Integer.class),
        CN_LTE_TIMING_ADVANCE(3000000, Integer.class),
        CN_WCDMA_CID(3000000, Integer.class),
        CN_WCDMA_LAC(3000000, Integer.class),
        CN_WCDMA_MCC(3000000, Integer.class),
        CN_WCDMA_MNC(3000000, Integer.class),
        CN_WCDMA_PSC(3000000, Integer.class),
        CN_WCDMA_UARFCN(3016000, Integer.class),
        CN_WCDMA_ASU(3000000, Integer.class),
        CN_WCDMA_DBM(3000000, Integer.class),
        CN_WCDMA_LEVEL(3000000, Integer.class);

        public final Class type;
        public final int version;

        SaveableField(int version, Class type) {
            this.type = type;
            this.version = version;
        }

        @Override
        public Class getType() {
            return this.type;
        }

        @Override
        public String getName() {
            return this.name();
        }

        @Override
        public int getVersionAdded() {
            return version;
        }
    }

    /**
     * Copied from the CellScanMeasurement, so every cell taken from the same scan shares one time
     * and name.
     */
    public final long time;
    public final String name;
    public CellInfo cellInfo;
    /**
     * Read from cellInfo.isRegistered() for every cell type, including a type that none of the
     * branches parse.
     */
    public boolean registered;

    /**
     * The constructor sets at most one of the four parsed flags. Each flag gates its group's
     * columns in fillContentValues, because an unparsed int field keeps its default 0, and without
     * the gate that 0 would be written as a real reading.
     */
    public boolean lteParsed;
    public int lteCi;
    public int ltePci;
    public int lteTac;
    public int lteMcc;
    public int lteMnc;
    /**
     * Boxed so it can stay null. It is assigned only in the LTE branch on API 24 and above, and
     * fillContentValues writes it without checking lteParsed.
     */
    public Integer lteEarfcn;
    public int lteAsu;
    public int lteDbm;
    public int lteLevel;
    public int lteTimingAdvance;

    public boolean cdmaParsed;
    public int cdmaBasestationId;
    public int cdmaSystemId;
    public int cdmaNetworkId;
    public double cdmaLatitude;
    public double cdmaLongitude;
    public int cdmaAsu;
    public int cdmaDbm;
    public int cdmaEcio;
    public int cdmaLevel;
    public int evdoDbm;
    public int evdoEcio;
    public int evdoLevel;
    public int evdoSnr;

    public boolean gsmParsed;
    public int gsmCid;
    public int gsmLac;
    public int gsmMcc;
    public int gsmMnc;
    /**
     * Boxed for the same reason as lteEarfcn: they are set only by the GSM branch on API 24 and
     * above, and they are written without a gsmParsed check.
     */
    public Integer gsmArfcn;
    public Integer gsmBsic;
    public int gsmAsu;
    public int gsmDbm;
    public int gsmLevel;

    public boolean wcdmaParsed;
    public int wcdmaCid;
    public int wcdmaLac;
    public int wcdmaMcc;
    public int wcdmaMnc;
    public int wcdmaPsc;
    /**
     * Boxed and left null unless the WCDMA branch ran on API 24 or above; it is written without
     * checking wcdmaParsed.
     */
    public Integer wcdmaUarfcn;
    public int wcdmaAsu;
    public int wcdmaDbm;
    public int wcdmaLevel;

    /**
     * Key supplied by the caller. Its only use here is as the CN_NETWORK_ID value when no LTE,
     * WCDMA or GSM identity was parsed.
     */
    public final String cellKey;

    /**
     * Both arguments must be non-null, because isRegistered and the scan's fields are read before
     * any type check. All parsed flags are still false here, so only the runtime class of cellInfo
     * picks the branch. Any CellInfo subclass other than the four handled leaves every group
     * unparsed.
     */
    public SingleCellScanMeasurementResult(CellScanMeasurement cellScanMeasurement, CellInfo cellInfo, String cellKey) {

        this.cellInfo = cellInfo;
        this.time = cellScanMeasurement.time;
        this.name = cellScanMeasurement.name;
        this.registered = cellInfo.isRegistered();

        // LTE is parsed for the registered cell and for neighbours, as the other cell types are.
        if (cellInfo instanceof CellInfoLte && !this.lteParsed) {
            lteParsed = true;
            CellInfoLte cellInfoLte = (CellInfoLte) cellInfo;
            CellIdentityLte cellIdentityLte = cellInfoLte.getCellIdentity();
            lteCi = cellIdentityLte.getCi();
            ltePci = cellIdentityLte.getPci();
            lteTac = cellIdentityLte.getTac();
            lteMcc = cellIdentityLte.getMcc();
            lteMnc = cellIdentityLte.getMnc();

            // When DeviceSdk has no instance, throw null raises a NullPointerException and no
            // result object is produced.
            if (DeviceSdk.getInstance() == null) {
                throw null;
            }
            // On releases below API 24, lteEarfcn stays null and its column gets null.
            if (Build.VERSION.SDK_INT >= 24) {
                lteEarfcn = cellIdentityLte.getEarfcn();
            }

            // Signal values are read from the same CellInfo after its identity, so identity and
            // strength describe the same cell at the same moment.
            CellSignalStrengthLte cellSignalStrengthLte = cellInfoLte.getCellSignalStrength();
            lteAsu = cellSignalStrengthLte.getAsuLevel();
            lteDbm = cellSignalStrengthLte.getDbm();
            lteLevel = cellSignalStrengthLte.getLevel();
            lteTimingAdvance = cellSignalStrengthLte.getTimingAdvance();

        } else if (cellInfo instanceof CellInfoCdma && !this.cdmaParsed) {
            this.cdmaParsed = true;
            CellInfoCdma cellInfoCdma = (CellInfoCdma) cellInfo;
            CellIdentityCdma cellIdentityCdma = cellInfoCdma.getCellIdentity();
            cdmaBasestationId = cellIdentityCdma.getBasestationId();
            cdmaSystemId = cellIdentityCdma.getSystemId();
            cdmaNetworkId = cellIdentityCdma.getNetworkId();
            cdmaLatitude = cellIdentityCdma.getLatitude();
            cdmaLongitude = cellIdentityCdma.getLongitude();

            // The EVDO values come from the same CDMA signal-strength object, so cdmaParsed gates
            // both the CDMA and the EVDO columns.
            CellSignalStrengthCdma cellSignalStrengthCdma = cellInfoCdma.getCellSignalStrength();
            cdmaAsu = cellSignalStrengthCdma.getAsuLevel();
            cdmaDbm = cellSignalStrengthCdma.getCdmaDbm();
            cdmaEcio = cellSignalStrengthCdma.getCdmaEcio();
            cdmaLevel = cellSignalStrengthCdma.getCdmaLevel();
            evdoDbm = cellSignalStrengthCdma.getEvdoDbm();
            evdoEcio = cellSignalStrengthCdma.getEvdoEcio();
            evdoLevel = cellSignalStrengthCdma.getEvdoLevel();
            evdoSnr = cellSignalStrengthCdma.getEvdoSnr();

        } else if (cellInfo instanceof CellInfoGsm && !this.gsmParsed) {
            this.gsmParsed = true;
            CellInfoGsm cellInfoGsm = (CellInfoGsm) cellInfo;
            CellIdentityGsm cellIdentityGsm = cellInfoGsm.getCellIdentity();
            gsmCid = cellIdentityGsm.getCid();
            gsmLac = cellIdentityGsm.getLac();
            gsmMcc = cellIdentityGsm.getMcc();
            gsmMnc = cellIdentityGsm.getMnc();

            if (DeviceSdk.getInstance() == null) {
                throw null;
            }
            // ARFCN and BSIC are read only on API 24 and above; otherwise both stay null.
            if (Build.VERSION.SDK_INT >= 24) {
                gsmArfcn = cellIdentityGsm.getArfcn();
                gsmBsic = cellIdentityGsm.getBsic();
            }

            CellSignalStrengthGsm cellSignalStrengthGsm = cellInfoGsm.getCellSignalStrength();
            gsmAsu = cellSignalStrengthGsm.getAsuLevel();
            gsmDbm = cellSignalStrengthGsm.getDbm();
            gsmLevel = cellSignalStrengthGsm.getLevel();

        } else if (cellInfo instanceof CellInfoWcdma && !this.wcdmaParsed) {
            CellInfoWcdma cellInfoWcdma = (CellInfoWcdma) cellInfo;
            this.wcdmaParsed = true;
            CellIdentityWcdma cellIdentityWcdma = cellInfoWcdma.getCellIdentity();
            wcdmaCid = cellIdentityWcdma.getCid();
            wcdmaLac = cellIdentityWcdma.getLac();
            wcdmaMcc = cellIdentityWcdma.getMcc();
            wcdmaMnc = cellIdentityWcdma.getMnc();
            wcdmaPsc = cellIdentityWcdma.getPsc();

            if (DeviceSdk.getInstance() == null) {
                throw null;
            }
            // UARFCN is read only on API 24 and above; otherwise wcdmaUarfcn stays null.
            if (Build.VERSION.SDK_INT >= 24) {
                wcdmaUarfcn = cellIdentityWcdma.getUarfcn();
            }

            CellSignalStrengthWcdma cellSignalStrengthWcdma = cellInfoWcdma.getCellSignalStrength();
            wcdmaAsu = cellSignalStrengthWcdma.getAsuLevel();
            wcdmaDbm = cellSignalStrengthWcdma.getDbm();
            wcdmaLevel = cellSignalStrengthWcdma.getLevel();

        }
        // Assigned after the branches whatever the cell type, so the CN_NETWORK_ID fallback always
        // has it.
        this.cellKey = cellKey;
    }

    @Override
    public ContentValues fillContentValues(ContentValues contentValues) {
        contentValues.put("name", name);
        for (SaveableField field : SaveableField.values()) {
            String fieldName = field.getName();
            Object obj = null;
            switch (field) {
                case TIME:
                    obj = time;
                    break;
                case CN_TYPE:
                    // The checks run in the order LTE, WCDMA, GSM, CDMA. Because at most one flag
                    // is set, the order never changes the result. A cell of another type gives
                    // UNKNOWN, and the enum constant itself is the value passed on.
                    obj = lteParsed ? NetworkTypeUtils$CellInfoType.LTE :
                            wcdmaParsed ? NetworkTypeUtils$CellInfoType.WCDMA :
                                    gsmParsed ? NetworkTypeUtils$CellInfoType.GSM :
                                            cdmaParsed ? NetworkTypeUtils$CellInfoType.CDMA :
                                                    NetworkTypeUtils$CellInfoType.UNKNOWN;
                    break;
                case CN_REGISTERED:
                    obj = registered;
                    break;

                // The CDMA and EVDO columns are null unless the CDMA branch ran, so a cell of
                // another type never shows a 0 reading here.
                case CN_CDMA_LAT:
                    if (cdmaParsed) {
                        obj = cdmaLatitude;
                    }
                    break;
                case CN_CDMA_LNG:
                    if (cdmaParsed) {
                        obj = cdmaLongitude;
                    }
                    break;
                case CN_CDMA_NET_ID:
                    if (cdmaParsed) {
                        obj = cdmaNetworkId;
                    }
                    break;
                case CN_CDMA_SYS_ID:
                    if (cdmaParsed) {
                        obj = cdmaSystemId;
                    }
                    break;
                case CN_CDMA_BSID:
                    if (cdmaParsed) {
                        obj = cdmaBasestationId;
                    }
                    break;
                case CN_CDMA_ASU:
                    if (cdmaParsed) {
                        obj = cdmaAsu;
                    }
                    break;
                case CN_CDMA_DBM:
                    if (cdmaParsed) {
                        obj = cdmaDbm;
                    }
                    break;
                case CN_CDMA_ECIO:
                    if (cdmaParsed) {
                        obj = cdmaEcio;
                    }
                    break;
                case CN_CDMA_LEVEL:
                    if (cdmaParsed) {
                        obj = cdmaLevel;
                    }
                    break;
                case CN_EVDO_DBM:
                    if (cdmaParsed) {
                        obj = evdoDbm;
                    }
                    break;
                case CN_EVDO_ECIO:
                    if (cdmaParsed) {
                        obj = evdoEcio;
                    }
                    break;
                case CN_EVDO_LEVEL:
                    if (cdmaParsed) {
                        obj = evdoLevel;
                    }
                    break;
                case CN_EVDO_SNR:
                    if (cdmaParsed) {
                        obj = evdoSnr;
                    }
                    break;

                case CN_GSM_CID:
                    if (gsmParsed) {
                        obj = gsmCid;
                    }
                    break;
                case CN_GSM_LAC:
                    if (gsmParsed) {
                        obj = gsmLac;
                    }
                    break;
                case CN_GSM_MCC:
                    if (gsmParsed) {
                        obj = gsmMcc;
                    }
                    break;
                case CN_GSM_MNC:
                    if (gsmParsed) {
                        obj = gsmMnc;
                    }
                    break;
                // No gsmParsed check is needed: gsmArfcn and gsmBsic are non-null only after the
                // GSM branch ran on API 24 or above.
                case CN_GSM_ARFCN:
                    obj = gsmArfcn;
                    break;
                case CN_GSM_BSIC:
                    obj = gsmBsic;
                    break;
                case CN_GSM_ASU:
                    if (gsmParsed) {
                        obj = gsmAsu;
                    }
                    break;
                case CN_GSM_DBM:
                    if (gsmParsed) {
                        obj = gsmDbm;
                    }
                    break;
                case CN_GSM_LEVEL:
                    if (gsmParsed) {
                        obj = gsmLevel;
                    }
                    break;

                case CN_LTE_CI:
                    if (lteParsed) {
                        obj = lteCi;
                    }
                    break;
                case CN_LTE_MCC:
                    if (lteParsed) {
                        obj = lteMcc;
                    }
                    break;
                case CN_LTE_MNC:
                    if (lteParsed) {
                        obj = lteMnc;
                    }
                    break;
                case CN_LTE_PCI:
                    if (lteParsed) {
                        obj = ltePci;
                    }
                    break;
                case CN_LTE_TAC:
                    if (lteParsed) {
                        obj = lteTac;
                    }
                    break;
                // Written directly; null unless the LTE branch ran on API 24 or above.
                case CN_LTE_EARFCN:
                    obj = lteEarfcn;
                    break;
                case CN_LTE_ASU:
                    if (lteParsed) {
                        obj = lteAsu;
                    }
                    break;
                case CN_LTE_DBM:
                    if (lteParsed) {
                        obj = lteDbm;
                    }
                    break;
                case CN_LTE_LEVEL:
                    if (lteParsed) {
                        obj = lteLevel;
                    }
                    break;
                case CN_LTE_TIMING_ADVANCE:
                    if (lteParsed) {
                        obj = lteTimingAdvance;
                    }
                    break;


                case CN_WCDMA_CID:
                    if (wcdmaParsed) {
                        obj = wcdmaCid;
                    }
                    break;
                case CN_WCDMA_LAC:
                    if (wcdmaParsed) {
                        obj = wcdmaLac;
                    }
                    break;
                case CN_WCDMA_MCC:
                    if (wcdmaParsed) {
                        obj = wcdmaMcc;
                    }
                    break;
                case CN_WCDMA_MNC:
                    if (wcdmaParsed) {
                        obj = wcdmaMnc;
                    }
                    break;
                case CN_WCDMA_PSC:
                    if (wcdmaParsed) {
                        obj = wcdmaPsc;
                    }
                    break;
                case CN_WCDMA_ASU:
                    if (wcdmaParsed) {
                        obj = wcdmaAsu;
                    }
                    break;
                case CN_WCDMA_DBM:
                    if (wcdmaParsed) {
                        obj = wcdmaDbm;
                    }
                    break;
                case CN_WCDMA_LEVEL:
                    if (wcdmaParsed) {
                        obj = wcdmaLevel;
                    }
                    break;
                // Written directly; null unless the WCDMA branch ran on API 24 or above.
                case CN_WCDMA_UARFCN:
                    obj = wcdmaUarfcn;
                    break;

                // CN_RSSI and CN_NETWORK_TYPE_INT never assign obj, so both columns are always
                // null.
                case CN_RSSI:
                    break;
                case CN_NETWORK_ID:
                    // MCC followed by MNC, or the cell key when neither is known
                    if (lteParsed) {
                        // The ints are concatenated as decimal text: mcc 310 and mnc 260 give
                        // "310260", and mnc 5 gives "3105". A CDMA cell or an unrecognised cell
                        // reaches the cellKey branch.
                        obj = "" + lteMcc + lteMnc;
                    } else if (wcdmaParsed) {
                        obj = "" + wcdmaMcc + wcdmaMnc;
                    } else if (gsmParsed) {
                        obj = "" + gsmMcc + gsmMnc;
                    } else {
                        obj = cellKey;
                    }
                    break;
                case CN_NETWORK_TYPE_INT:
                    break;
            }
            // Runs for every constant, including those left null, so each row has one entry per
            // column.
            ContentValuesUtils.putValue(contentValues, fieldName, obj);
        }
        return contentValues;
    }

    @Override
    public ScheduleManagerEvents getScheduleEvent() {
        return ScheduleManagerEvents.EMPTY;
    }
}
