/*
 * Holds one mobile cell's identifiers, signal reading, state and position, and turns the signal
 * into a level, a dBm value, a log score and a map marker. Instances travel through Android's
 * Parcel: writeToParcel and the private Parcel constructor must use the same field order, and
 * CREATOR gives the framework that constructor. compareTo orders cells by highlighted, then
 * active, then the score from getScore.
 */
package com.veltalix.raltatia.library.cells;

import android.graphics.Point;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.veltalix.raltatia.markers.CellInfo;
import com.veltalix.raltatia.util.ColorUtil;
import com.veltalix.raltatia.util.GeoUtil.GeoPoint;

public class Cell_for_lookup
        extends CellBase implements Parcelable,
        CellInfo {

    private int psc;

    private int lac;

    private int cellId;

    private int frequency;

    private int mcc;
    private int mnc;

    protected int signalStrength;
    protected String operatorName;

    // TODO: bandwidth is not used anywhere - check what it's actually describing
    private int bandwidth;

    protected boolean active;
    protected boolean highlighted;

    protected GeoPoint position;

    private Point point;

    /**
     * Every numeric field starts at -1 as an "unknown" marker, so getSignalLevel returns -1 until
     * a real reading is set.
     */
    public Cell_for_lookup() {
        signalStrength = -1;
        cellId = -1;
        lac = -1;
        mcc = -1;
        mnc = -1;
        psc = -1;
        operatorName = "- ";
        frequency = -1;
        bandwidth = -1;
        active = true;
        highlighted = false;
    }


    /**
     * Reads fields in exactly the order writeToParcel writes them, so reordering either side
     * corrupts every later field. Only the fields written are restored; psc, frequency, mcc, mnc,
     * bandwidth and the cellId and lac fields keep their -1 defaults.
     */
    private Cell_for_lookup(Parcel parcel) {
        signalStrength = -1;
        cellId = -1;
        lac = -1;
        mcc = -1;
        mnc = -1;
        psc = -1;
        operatorName = "- ";
        frequency = -1;
        bandwidth = -1;
        active = true;
        highlighted = false;

        cid = parcel.readInt();
        locationAreaCode = parcel.readInt();
        active = parcel.readByte() != 0;
        highlighted = parcel.readByte() != 0;
        // Java evaluates arguments left to right, so the first float read is latitude and the
        // second longitude. A cell written with no position comes back with a non-null point at
        // 0,0.
        position = new GeoPoint(parcel.readFloat(), parcel.readFloat());        signalStrength = parcel.readInt();
        operatorName = parcel.readString();
        cellType = parcel.readInt();
    }

    public static final Parcelable.Creator<Cell_for_lookup> CREATOR = new Parcelable.Creator<Cell_for_lookup>() {
        public Cell_for_lookup createFromParcel(Parcel in) {
            return new Cell_for_lookup(in);
        }

        public Cell_for_lookup[] newArray(int size) {
            return new Cell_for_lookup[size];
        }
    };

    /**
     * Zero and negative inputs, including the -1 default, give 0. For example, 10 gives 66 and 100
     * gives 132 after the cast truncates.
     */
    public static int logScale(int uncorrectedValue) {
        int correctedValue;
        if(uncorrectedValue>0) {
            correctedValue = (int) (66.438561898 * Math.log10((double) uncorrectedValue));
        } else {
            correctedValue = 0;
        }
        return correctedValue;
    }

    /**
     * The three listed operator states force 0 before the reading is looked at. Otherwise,
     * negatives and values above 90 (such as 99) give -1, and the rest map to steps 0 to 6. For
     * example, 10 falls under 14 and gives 4.
     */
    public final int getSignalLevel() {
        int signalStrength = this.signalStrength;
        // Calls equalsIgnoreCase on operatorName, so a null set through setOperatorName or read
        // from a parcel makes this throw.
        if (operatorName.equalsIgnoreCase("Cell radio off")||operatorName.equalsIgnoreCase("Emergency calls only")||operatorName.equalsIgnoreCase("Out of service")) {
            return 0;
        } else if (signalStrength < 0) {
            return -1;
        } else if (signalStrength > 90) {
            return -1;
        } else if (signalStrength < 2) {
            return 0;
        } else if (signalStrength < 3) {
            return 1;
        } else if (signalStrength < 6) {
            return 2;
        } else if (signalStrength < 8) {
            return 3;
        } else if (signalStrength < 14) {
            return 4;
        } else if (signalStrength < 18) {
            return 5;
        } else {
            return 6;
        }
    }

    public final int getSignalStrength() {
        return signalStrength;
    }

    // Converts the ASU value to dBm; 99 is passed through unchanged.
    public final int getDbm() {
        // For example, a reading of 20 gives 20 * 2 - 113 = -73.
        return signalStrength == 99 ? 99 : signalStrength * 2 - 113;
    }

    public final void setOperatorName(String operatorNameIn) {
        operatorName = operatorNameIn;
    }

    public final String getOperatorName() {
        return operatorName;
    }

    public void setHighlighted(Boolean highlighted) {
        this.highlighted = highlighted;
    }

    public double getLatitude() {
        // A missing position reads as 0 instead of failing, and writeToParcel relies on this.
        return position == null ? 0 : position.getLatitude();
    }

    public double getLongitude() {
        return position == null ? 0 : position.getLongitude();
    }

    @Override
    public boolean isActive() {
        return active;
    }

    @Override
    public boolean isHighlighted() {
        return highlighted;
    }

    public MarkerOptions toMarkerOptions() {
        MarkerOptions b = new MarkerOptions();
        b.e = com.google.android.gms.maps.model.b_2.a(ColorUtil.markerIcon(isActive(), signalStrength));
        b.b = new LatLng(getLatitude(), getLongitude());
        return b;
    }

    @Override
    public int getScore() {
        return logScale(signalStrength);
    }

    @Override
    public Point getPoint() {
        return point;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(getCid());
        dest.writeInt(getLocationAreaCode());
        dest.writeByte((byte) (active ? 1 : 0));
        dest.writeByte((byte) (highlighted ? 1 : 0));
        // Coordinates go through float, so precision beyond float range is lost on a round trip.
        dest.writeFloat((float) (this.getLatitude()));
        dest.writeFloat((float) (this.getLongitude()));
        dest.writeInt(signalStrength);
        dest.writeString(operatorName);
        dest.writeInt(cellType);
    }

    @Override
    public int compareTo(Object obj) {
        int retVal = 0;
        if(obj instanceof CellInfo) {
            CellInfo obj2 = (CellInfo) obj;

            if (obj2.isHighlighted()&&!isHighlighted()||
                    obj2.isHighlighted()==isHighlighted()&&obj2.isActive() && !isActive()) {
                retVal = -1;
            } else if(obj2.isHighlighted()==isHighlighted()&&!obj2.isActive()&&isActive()||
                    !obj2.isHighlighted()&&isHighlighted()) {
                retVal = 1;
            } else if(this.getScore()!=obj2.getScore()){
                retVal = this.getScore() > obj2.getScore() ? 1 : -1;
            }
        }

        return retVal;
    }
}
