/*
 * Moves a neighbouring cell between Android components as a Parcelable. The parcel constructor
 * must read fields in the same order that writeToParcel writes them: lac, cid, two flag bytes,
 * latitude, longitude, asu, network type, psc. Writing takes its values from uiFields, while
 * reading fills the inherited fields and location, so uiFields must be set before writing.
 */
package com.veltalix.raltatia.library.cells;

import android.os.Parcel;
import android.os.Parcelable;

import base.app.common.cells.info.CellDetails;
import base.app.common.geo.GeoPoint;

import com.raltatia.datacollection.internal.uitranslators.UiFieldsOfNeighbourCellsForOs;

public class NewCellNeighbour extends CellObject implements Parcelable {

    public UiFieldsOfNeighbourCellsForOs uiFields;
    public CellDetails auxiliaryState;
    public GeoPoint location;

    public NewCellNeighbour(Parcel inp) {
        lac = inp.readInt();
        cid = inp.readInt();
        valid = inp.readByte() != 0;
        locationKnown = inp.readByte() != 0;
        // Java evaluates arguments left to right, so the first float becomes the first argument,
        // matching latitude written before longitude.
        coordinates = new GeoPoint(inp.readFloat(), inp.readFloat());
        location = coordinates;
        asu = inp.readInt();
        networkType = inp.readString();
        psc = inp.readInt();
    }

    @Override
    public double getLatitude() {
        // A missing location gives 0, so writing writes 0,0.
        if (location == null) {
            return 0;
        }
        return location.getLatitude();
    }

    @Override
    public double getLongitude() {
        if (location == null) {
            return 0;
        }
        return location.getLongitude();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(uiFields.getOldLac());
        dest.writeInt(uiFields.getOldCid());
        // Both flags are written as 1, so every rebuilt copy reads as valid with a known location.
        dest.writeByte((byte) 1);
        dest.writeByte((byte) 1);
        dest.writeFloat((float) getLatitude());
        dest.writeFloat((float) getLongitude());
        // Converts the signal strength from dBm to ASU
        int asu = Math.round((float) (uiFields.getSignalStrengthDbm() + 113) / 2);
        dest.writeInt(asu);
        dest.writeString(uiFields.getNetworkTypeDetailed());
        dest.writeInt(uiFields.getOldPsc());
    }

    public static final Parcelable.Creator<NewCellNeighbour> CREATOR = new Parcelable.Creator() {

        public NewCellNeighbour createFromParcel(Parcel inp) {
            return new NewCellNeighbour(inp);
        }

        public NewCellNeighbour[] newArray(int i) {
            return new NewCellNeighbour[i];
        }
    };
}
