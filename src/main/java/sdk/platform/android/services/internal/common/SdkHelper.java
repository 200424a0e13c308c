package sdk.platform.android.services.internal.common;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.raltatia.datacollection.AppGlobals;
import com.raltatia.datacollection.DataCollectionSettings;
import com.raltatia.datacollection.exceptions.SdkNotInitialisedException;
import com.raltatia.datacollection.export.DataExporter;
import com.raltatia.datacollection.upload.BackgroundExecutor;

import sdk.core.shared.base.api.network.StrengthType;

/**
 * What the SDK's bound services share: binds, scheduled exports, the auto-export flag as last set
 * through SynchronousService, and the strength type of a network type.
 */
public final class SdkHelper {
    /** As SynchronousService.setAutoExport last set it (also kept in the SDK's preferences). */
    public static Boolean autoExportEnabled;

    private SdkHelper() {
    }

    /** A client bound to one of the SDK's services: the SDK is in use, so its kept routines run. */
    public static void handleBindIntent(Intent intent) {
        DataCollectionSettings.initialize();
    }

    /** Writes the stored measurements to CSV files (DataExporter) after delaySeconds, on the SDK's background thread. */
    public static void scheduleExport(final Context context, int delaySeconds) throws SdkNotInitialisedException {
        if (AppGlobals.appContext == null) {
            throw new SdkNotInitialisedException();
        }
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                BackgroundExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        DataExporter.export(context);
                    }
                });
            }
        }, delaySeconds * 1000L);
    }

    /** What a signal of a network type (TelephonyManager's NETWORK_TYPE_) is measured as; UNKNOWN for none. */
    public static StrengthType toStrengthType(Integer networkType) {
        if (networkType == null) {
            return StrengthType.UNKNOWN;
        }
        switch (networkType) {
            case 1: case 2: case 4: case 5: case 6: case 7: case 11: case 12: case 14: case 16:
                return StrengthType.RSSI;
            case 3: case 8: case 9: case 10: case 15: case 17:
                return StrengthType.RSCP;
            case 13: case 19:
                return StrengthType.RSRP;
            case 20:
                return StrengthType.SS_RSRP;
            default:
                return StrengthType.UNKNOWN;
        }
    }
}
