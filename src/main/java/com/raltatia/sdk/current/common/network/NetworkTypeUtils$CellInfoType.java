package com.raltatia.sdk.current.common.network;

/**
 * The radio technology of one scanned cell, stored in cell_scan.CN_TYPE by name.
 */
public enum NetworkTypeUtils$CellInfoType {
    LTE, WCDMA, GSM, CDMA, UNKNOWN
}
