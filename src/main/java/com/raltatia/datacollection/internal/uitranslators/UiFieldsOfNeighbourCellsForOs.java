package com.raltatia.datacollection.internal.uitranslators;

import android.os.Parcel;

import com.raltatia.datacollection.measurements.base.CellMeasurement;

import java.util.Map;

import sdk.core.collection.ipc.ui.CoreData;

/**
 * The serving cell of a UI measurement: its area, id and scrambling code (-1 when unknown), its
 * signal (dBm; -120 when there was no reading) and network type by name.
 */
public class UiFieldsOfNeighbourCellsForOs {
    public final int mOldLac;
    public final int mOldCid;
    public final int mOldPsc;
    public final int mSignalStrengthDbm;
    public final String mNetworkTypeDetailed;

    public UiFieldsOfNeighbourCellsForOs(CoreData coreData) {
        Map<CellMeasurement.Field, Object> cell = coreData.snapshot.values;
        mOldLac = cell.containsKey(CellMeasurement.Field.LAC) ? (Integer) cell.get(CellMeasurement.Field.LAC) : -1;
        mOldCid = cell.containsKey(CellMeasurement.Field.CID) ? (Integer) cell.get(CellMeasurement.Field.CID) : -1;
        mOldPsc = cell.containsKey(CellMeasurement.Field.PSC) ? (Integer) cell.get(CellMeasurement.Field.PSC) : -1;
        mSignalStrengthDbm = coreData.snapshot.getDbm();
        mNetworkTypeDetailed = coreData.snapshot.getNetworkTypeName();
    }

    public UiFieldsOfNeighbourCellsForOs(Parcel in) {
        mOldLac = in.readInt();
        mOldCid = in.readInt();
        mOldPsc = in.readInt();
        mSignalStrengthDbm = in.readInt();
        mNetworkTypeDetailed = in.readString();
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mOldLac);
        dest.writeInt(mOldCid);
        dest.writeInt(mOldPsc);
        dest.writeInt(mSignalStrengthDbm);
        dest.writeString(mNetworkTypeDetailed);
    }
}
