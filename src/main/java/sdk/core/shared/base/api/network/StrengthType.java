package sdk.core.shared.base.api.network;

/**
 * What a network's signal strength measures: RSSI (GSM, CDMA), RSCP (UMTS), RSRP (LTE) or SS-RSRP
 * (NR).
 */
public enum StrengthType {
    UNKNOWN, RSSI, RSCP, RSRP, SS_RSRP
}
