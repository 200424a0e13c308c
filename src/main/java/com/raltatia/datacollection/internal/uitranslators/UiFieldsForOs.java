/*
 * Flattens one CoreData snapshot into immutable wifi, network, time and location values that a UI
 * in another process can read through getters. The CoreData constructor derives the MCC, network
 * name and network generation, falling back to other fields when some are missing. The Parcel
 * constructor instead restores the values that writeToParcel wrote. In both parcel paths the
 * superclass handles its part first, then this class processes its own fields in one fixed order.
 */
package com.raltatia.datacollection.internal.uitranslators;

import android.os.Parcel;
import android.os.Parcelable;
import android.telephony.ServiceState;

import android.support.annotation.Keep;

import com.raltatia.datacollection.measurements.base.TimeFixedLocation;
import com.raltatia.datacollection.utils.NetworkTypeUtils;

import sdk.core.collection.ipc.ui.CoreData;
import sdk.core.collection.tasks.measurements.NetworkDetailsMeasurement;
import sdk.core.collection.tasks.measurements.TelephonyMeasurement;
import sdk.core.collection.tasks.measurements.WifiMeasurement;
import sdk.core.collection.utils.SdkUtils;
import sdk.core.shared.base.api.network.NetworkGeneration;
import sdk.core.shared.base.api.network.StrengthType;
import sdk.platform.android.services.internal.common.SdkHelper;

/**
 * Keep protects the class from removal or renaming during code shrinking.
 */
@Keep
public class UiFieldsForOs extends UiFieldsOfNeighbourCellsForOs implements Parcelable {
    /**
     * The same value the constructor stores for latitude and longitude when no location is known.
     */
    public static final int INVALID_LOC_VALUE = -1;

    public final double mLongitude;
    public final String mMacAddress;
    public final String mCapabilities;
    public final long mTime;
    public final String mWifiBSSID;
    public final String mWifiSSID;
    public final int mWifiIP;
    public final int mMcc; // mobile country code
    public final int mNetworkConnectionType;
    public final boolean mWifiConnected;

    public final String mNetworkName;
    public final NetworkGeneration mNetworkGeneration;
    public final StrengthType mStrengthType;
    public final double mLatitude;

    /**
     * Dereferences wifiData, timestampData, connectionData, networkData, telephonyData and
     * locationData directly, so all of them must be non-null.
     */
    public UiFieldsForOs(CoreData coreData) {
        super(coreData);

        mWifiSSID = coreData.getWifiValue(WifiMeasurement.Field.WF_SSID);
        mWifiBSSID = coreData.getWifiValue(WifiMeasurement.Field.WF_BSSID);
        int ip = SdkUtils.asInt(coreData.wifiData.getValue(WifiMeasurement.Field.WF_IP));
        mWifiIP = ip;
        mMacAddress = coreData.getWifiValue(WifiMeasurement.Field.WF_MAC_ADDRESS);
        mCapabilities = coreData.getWifiValue(WifiMeasurement.Field.WF_CAPABILITIES);

        // The first three digits of the network id are the MCC
        String networkId = coreData.getNetworkValue((coreData.getNetworkValue(NetworkDetailsMeasurement.Field.NETWORK_ID) != null) ?
                NetworkDetailsMeasurement.Field.NETWORK_ID :
                NetworkDetailsMeasurement.Field.NETWORK_ID_SIM);
        // NETWORK_ID is preferred, with NETWORK_ID_SIM used only when it is null. For example,
        // "310260" gives 310, while an id shorter than three characters, or one whose first three
        // characters are not digits, leaves the MCC at 0.
        int mobileCountryCode = 0;
        if (networkId != null && networkId.length() >= 3) {
            try {
                mobileCountryCode = Integer.parseInt(networkId.substring(0, 3));
            } catch (Exception ignored) {
            }
        }
        this.mMcc = mobileCountryCode;

        mTime = coreData.timestampData.time;
        mNetworkConnectionType = coreData.connectionData.connectionType;
        Boolean wifiConnected = coreData.connectionData.wifiConnected;
        // A missing wifiConnected value counts as not connected.
        mWifiConnected = wifiConnected != null ? wifiConnected.booleanValue() : false;

        // Uses the same fallback as the network id: NETWORK_NAME unless it is null, otherwise
        // NETWORK_NAME_SIM.
        mNetworkName = coreData.getNetworkValue((coreData.getNetworkValue(NetworkDetailsMeasurement.Field.NETWORK_NAME) != null) ? NetworkDetailsMeasurement.Field.NETWORK_NAME :
                NetworkDetailsMeasurement.Field.NETWORK_NAME_SIM);
        Integer networkType = (Integer) coreData.networkData.getValue(NetworkDetailsMeasurement.Field.NETWORK_TYPE_INT);
        Integer serviceState = (Integer) coreData.telephonyData.getTelephonyValue(TelephonyMeasurement.Field.SS_STATE);

        // Stays UNKNOWN unless both the network type and the service state are present. Out of
        // service, emergency only and radio off take priority over the radio type. Any other
        // state, such as in service, maps the network type through NetworkTypeUtils.
        NetworkGeneration detailedNetworkType = NetworkGeneration.UNKNOWN;
        if (networkType != null && serviceState != null) {
            switch (serviceState.intValue()) {
                case ServiceState.STATE_OUT_OF_SERVICE:
                    detailedNetworkType = NetworkGeneration.OUT_OF_SERVICE;
                    break;
                case ServiceState.STATE_EMERGENCY_ONLY:
                    detailedNetworkType = NetworkGeneration.EMERGENCY_CALLS_ONLY;
                    break;
                case ServiceState.STATE_POWER_OFF:
                    detailedNetworkType = NetworkGeneration.CELL_RADIO_OFF;
                    break;
                default:
                    detailedNetworkType = NetworkTypeUtils.generationOf(networkType.intValue());
                    break;
            }
        }
        mNetworkGeneration = detailedNetworkType;
        // The strength type uses the network type alone, without the service-state checks above.
        StrengthType networkGeneration = SdkHelper.toStrengthType((Integer) coreData.networkData.getValue(NetworkDetailsMeasurement.Field.NETWORK_TYPE_INT));

        this.mStrengthType = networkGeneration;
        TimeFixedLocation location = coreData.locationData.getLocation();
        // With no location fix, both coordinates become -1, the same value as INVALID_LOC_VALUE.
        this.mLatitude = (location == null) ? -1f : location.latitude;
        this.mLongitude = (location == null) ? -1f : location.longitude;
    }

    public long getTime() {
        return this.mTime;
    }

    public String getWifiSsid() {
        return this.mWifiSSID;
    }

    public String getWifiBssid() {
        return this.mWifiBSSID;
    }

    public String getWifiMac() {
        return this.mMacAddress;
    }

    public String getWifiCapabilities() {
        return this.mCapabilities;
    }

    public boolean isWifiConnected() {
        return this.mWifiConnected;
    }

    public int getNetworkConnectionType() {
        return mNetworkConnectionType;
    }

    public String getNetworkName() {
        return mNetworkName;
    }

    public NetworkGeneration getNetworkGeneration() {
        return mNetworkGeneration;
    }

    public int getWifiIp() {
        return this.mWifiIP;
    }

    public int getMcc() {
        return this.mMcc;
    }

    public StrengthType getStrengthType() {
        return this.mStrengthType;
    }

    public double getLatitude() {
        return mLatitude;
    }

    public double getLongitude() {
        return mLongitude;
    }

    /**
     * Lists only this class's fields, not those of the superclass.
     */
    public String toString() {
        return "UiFieldsForOs{" +
                "mLongitude=" + mLongitude +
                ", mMacAddress='" + mMacAddress + '\'' +
                ", mCapabilities='" + mCapabilities + '\'' +
                ", mTime=" + mTime +
                ", mWifiBSSID='" + mWifiBSSID + '\'' +
                ", mWifiSSID='" + mWifiSSID + '\'' +
                ", mWifiIP=" + mWifiIP +
                ", mMcc=" + mMcc +
                ", mNetworkConnectionType=" + mNetworkConnectionType +
                ", mWifiConnected=" + mWifiConnected +
                ", mNetworkName='" + mNetworkName + '\'' +
                ", mNetworkGeneration=" + mNetworkGeneration +
                ", mStrengthType=" + mStrengthType +
                ", mLatitude=" + mLatitude +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Superclass fields come first, so the Parcel constructor must call super(in) before
        // reading anything here.
        super.writeToParcel(dest, flags);
        dest.writeDouble(mLongitude);
        dest.writeString(mMacAddress);
        dest.writeString(mCapabilities);
        dest.writeLong(mTime);
        dest.writeString(mWifiBSSID);
        dest.writeString(mWifiSSID);
        dest.writeInt(mWifiIP);
        dest.writeInt(mMcc);
        dest.writeInt(mNetworkConnectionType);
        dest.writeByte((byte) (mWifiConnected ? 1 : 0));
        dest.writeString(mNetworkName);
        // Enums travel as their constant names and come back through valueOf, so both processes
        // need the same constant names or valueOf throws IllegalArgumentException.
        dest.writeString(mNetworkGeneration.name());
        dest.writeString(mStrengthType.name());
        dest.writeDouble(mLatitude);
    }

    /**
     * Reads in exactly the writeToParcel order, longitude first and latitude last.
     */
    public UiFieldsForOs(Parcel in) {
        super(in);
        mLongitude = in.readDouble();
        mMacAddress = in.readString();
        mCapabilities = in.readString();
        mTime = in.readLong();
        mWifiBSSID = in.readString();
        mWifiSSID = in.readString();
        mWifiIP = in.readInt();
        mMcc = in.readInt();
        mNetworkConnectionType = in.readInt();
        mWifiConnected = in.readByte() != 0;
        mNetworkName = in.readString();
        mNetworkGeneration = NetworkGeneration.valueOf(in.readString());
        mStrengthType = StrengthType.valueOf(in.readString());
        mLatitude = in.readDouble();
    }

    /**
     * Required by Android to rebuild instances from a Parcel; each one is built through the Parcel
     * constructor.
     */
    public static final Parcelable.Creator<UiFieldsForOs> CREATOR
            = new Parcelable.Creator<UiFieldsForOs>() {
        @Override
        public UiFieldsForOs createFromParcel(Parcel in) {
            return new UiFieldsForOs(in);
        }

        @Override
        public UiFieldsForOs[] newArray(int size) {
            return new UiFieldsForOs[size];
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors are carried, so this returns zero.
        return 0;
    }
}
