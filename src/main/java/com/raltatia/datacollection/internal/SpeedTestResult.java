/*
 * Holds the figures and network context of one speed test and moves them between processes as an
 * Android Parcelable. writeToParcel writes every field in a fixed sequence, and the Parcel
 * constructor reads them back in that same sequence when the CREATOR rebuilds an instance on the
 * receiving side. Any field that is added, removed or reordered must change both methods
 * identically. Otherwise every value after the change is read from the wrong bytes.
 */
package com.raltatia.datacollection.internal;

import android.os.Parcel;
import android.os.Parcelable;

public class SpeedTestResult implements Parcelable {


    public long downloadSpeed;
    public long uploadSpeed;
    public int overallUnreliability;
    public int minMedianLatency;
    public int networkConnectionType;

    /**
     * Declared upload first, but both parcel methods handle downloadFileSize before
     * uploadFileSize. Only the agreement between the two parcel methods matters, not declaration
     * order.
     */
    public long uploadFileSize;
    public long downloadFileSize;
    public float httpSuccessRatio;

    /**
     * These three flags travel as one byte each, in the order upload, download, latency, which
     * differs from their declaration order.
     */
    public boolean hasReadDownloadSpeed;
    public boolean hasReadUploadSpeed;
    public boolean hasReadLatestLatency;
    public long trimmedDownloadSpeed;
    public long trimmedUploadSpeed;
    public double latitude;
    public double longitude;
    public String networkName;
    public String networkType;
    public String networkNameSim;
    public String publicIp;
    public String internalIp;
    public String ssid;
    public int networkConnectionTypeInt;
    public String instructionName;
    /**
     * Thread counts are parceled download first, then upload, in both directions.
     */
    public int uploadThreadCount;
    public int downloadThreadCount;

    public String uploadHost;
    public String downloadHost;
    public long downloadTestDuration;
    public long uploadTestDuration;

    /**
     * Leaves every number at zero, every flag false and every string null until the caller assigns
     * the public fields directly.
     */
    public SpeedTestResult() {

    }

    @Override
    public String toString() {
        // Labels carry an m prefix that the field names lack, and the two durations are wrapped in
        // quotes although they are numbers, so anything parsing this text must expect both.
        return "SpeedTestResult{" +
                "mDownloadSpeed=" + downloadSpeed +
                ", mUploadSpeed=" + uploadSpeed +
                ", mOverallUnreliability=" + overallUnreliability +
                ", mMinMedianLatency=" + minMedianLatency +
                ", mNetworkConnectionType=" + networkConnectionType +
                ", mDownloadFileSize=" + downloadFileSize +
                ", mUploadFileSize=" + uploadFileSize +
                ", mHttpSuccessRatio=" + httpSuccessRatio +
                ", mHasReadUploadSpeed=" + hasReadUploadSpeed +
                ", mHasReadDownloadSpeed=" + hasReadDownloadSpeed +
                ", mHasReadLatestLatency=" + hasReadLatestLatency +
                ", mTrimmedDownloadSpeed=" + trimmedDownloadSpeed +
                ", mTrimmedUploadSpeed=" + trimmedUploadSpeed +
                ", mLatitude=" + latitude +
                ", mLongitude=" + longitude +
                ", mNetworkName='" + networkName + '\'' +
                ", mNetworkType='" + networkType + '\'' +
                ", mNetworkNameSim='" + networkNameSim + '\'' +
                ", mPublicIp='" + publicIp + '\'' +
                ", mInternalIp='" + internalIp + '\'' +
                ", mSsid='" + ssid + '\'' +
                ", mNetworkConnectionTypeInt=" + networkConnectionTypeInt +
                ", mInstructionName='" + instructionName + '\'' +
                ", mUploadThreadCount=" + uploadThreadCount +
                ", mDownloadThreadCount=" + downloadThreadCount +
                ", mDownloadHost='" + downloadHost + '\'' +
                ", mUploadHost='" + uploadHost + '\'' +
                ", mDownloadTestDuration='" + downloadTestDuration + '\'' +
                ", mUploadTestDuration='" + uploadTestDuration + '\'' +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This sequence is the wire format: each write pairs with the read at the same position in
        // the Parcel constructor.
        dest.writeLong(downloadSpeed);
        dest.writeLong(uploadSpeed);
        dest.writeInt(overallUnreliability);
        dest.writeInt(minMedianLatency);
        dest.writeInt(networkConnectionType);
        dest.writeLong(downloadFileSize);
        dest.writeLong(uploadFileSize);
        dest.writeFloat(httpSuccessRatio);
        // Booleans go out as a single byte, 1 for true and 0 for false, and the reader treats any
        // non-zero byte as true.
        dest.writeByte((byte) (hasReadUploadSpeed ? 1 : 0));
        dest.writeByte((byte) (hasReadDownloadSpeed ? 1 : 0));
        dest.writeByte((byte) (hasReadLatestLatency ? 1 : 0));
        dest.writeLong(trimmedDownloadSpeed);
        dest.writeLong(trimmedUploadSpeed);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        // Parcel.writeString records a null and readString returns it as null, so the string
        // fields need no guarding.
        dest.writeString(networkName);
        dest.writeString(networkType);
        dest.writeString(networkNameSim);
        dest.writeString(publicIp);
        dest.writeString(internalIp);
        dest.writeString(ssid);
        dest.writeInt(networkConnectionTypeInt);
        dest.writeString(instructionName);
        dest.writeInt(downloadThreadCount);
        dest.writeInt(uploadThreadCount);
        dest.writeString(downloadHost);
        dest.writeString(uploadHost);
        dest.writeLong(downloadTestDuration);
        dest.writeLong(uploadTestDuration);
    }

    @Override
    public int describeContents() {
        // Zero means the parcel carries no file descriptors.
        return 0;
    }

    /**
     * Parcelable code begin
     */

    public SpeedTestResult(Parcel in) {
        // Must mirror writeToParcel step for step. For example, reading uploadFileSize before
        // downloadFileSize would silently swap the two sizes.
        downloadSpeed = in.readLong();
        uploadSpeed = in.readLong();
        overallUnreliability = in.readInt();
        minMedianLatency = in.readInt();
        networkConnectionType = in.readInt();
        downloadFileSize = in.readLong();
        uploadFileSize = in.readLong();
        httpSuccessRatio = in.readFloat();
        hasReadUploadSpeed = in.readByte() != 0;
        hasReadDownloadSpeed = in.readByte() != 0;
        hasReadLatestLatency = in.readByte() != 0;
        trimmedDownloadSpeed = in.readLong();
        trimmedUploadSpeed = in.readLong();
        latitude = in.readDouble();
        longitude = in.readDouble();
        networkName = in.readString();
        networkType = in.readString();
        networkNameSim = in.readString();
        publicIp = in.readString();
        internalIp = in.readString();
        ssid = in.readString();
        networkConnectionTypeInt = in.readInt();
        instructionName = in.readString();
        downloadThreadCount = in.readInt();
        uploadThreadCount = in.readInt();
        downloadHost = in.readString();
        uploadHost = in.readString();
        downloadTestDuration = in.readLong();
        uploadTestDuration = in.readLong();
    }

    /**
     * Android looks up this static field by name to rebuild instances. createFromParcel delegates
     * to the Parcel constructor, and newArray allocates a typed array of nulls.
     */
    public static final Parcelable.Creator<SpeedTestResult> CREATOR
            = new Parcelable.Creator<SpeedTestResult>() {
        @Override
        public SpeedTestResult createFromParcel(Parcel in) {
            return new SpeedTestResult(in);
        }

        @Override
        public SpeedTestResult[] newArray(int size) {
            return new SpeedTestResult[size];
        }
    };

    /**
     * Parcelable code end
     */
}
