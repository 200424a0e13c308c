/*
 * Saves one CellInfo reading as a database row. recordCell copies the reading's network, signal,
 * location and phone-state values, adds app-wide state, and passes everything to
 * Main.cellDatabase.insertCell. It returns the long that insertCell gives back, so
 * Main.cellDatabase must be set before the first call.
 */
package com.veltalix.raltatia.library;

import android.app.Activity;

import com.veltalix.raltatia.library.cell.CellInfo;

public class UpdateCells extends Activity {

    public static boolean isUpdating = false;

    public static int updateCount = 0;

    public static long recordCell(CellInfo cellInfo, long screenId) {
        String operatorName = cellInfo.getNetworkOperatorName();
        int networkType = cellInfo.getNetworkType();
        String networkOperator = cellInfo.getNetworkOperator();
        // The SIM state comes from AppSettings, not from the CellInfo reading.
        int simState = AppSettings.getSimState();
        int signalDbm = cellInfo.getSignalDbm();
        // Concatenating with "" turns the ids into strings, for example 1234 becomes "1234".
        String cid = cellInfo.getCid() + "";
        String lac = cellInfo.getLac() + "";
        double latitude = cellInfo.getLatitude();
        double longitude = cellInfo.getLongitude();
        int accuracy = cellInfo.getAccuracy();
        int asu = cellInfo.getAsu();
        float bearing = cellInfo.getBearing();
        long locationTime = cellInfo.getLocationTime();
        float speed = cellInfo.getSpeed();
        boolean roaming = cellInfo.isRoaming();
        // return values are not used here
        cellInfo.getMcc();
        cellInfo.getMnc();
        cellInfo.getPsc();
        cellInfo.getCdmaBaseStationId();
        cellInfo.getCdmaSystemId();
        cellInfo.getCdmaNetworkId();
        // Flags are stored as ints: background mode stores 0 and foreground stores 1, while
        // Main.isVisible true stores 1. The arguments must follow insertCell's parameter order
        // exactly, because many neighbours share a type and a swapped pair would still compile.
        long returnCId = Main.cellDatabase.insertCell(
                operatorName,
                networkType,
                networkOperator,
                simState,
                signalDbm,
                cid,
                lac,
                latitude,
                longitude,
                accuracy,
                asu,
                bearing,
                locationTime,
                speed,
                roaming,
                cellInfo.getBer(),
                cellInfo.getEcio(),
                cellInfo.getSnr(),
                cellInfo.getRsrp(),
                cellInfo.getRsrq(),
                cellInfo.getAltitude(),
                cellInfo.getProvider(),
                AppSettings.isBackgroundMode ? 0 : 1,
                screenId,
                cellInfo.getDataState(),
                DataSharingSettings.sharingLevel,
                Main.isVisible ? 1 : 0,
                cellInfo.getDataActivity(),
                cellInfo.getCallState(),
                cellInfo.getNeighbourCount(),
                cellInfo.getRssnr(),
                cellInfo.getCqi());

        return returnCId;

    }

}
