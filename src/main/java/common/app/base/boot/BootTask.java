package common.app.base.boot;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.veltalix.raltatia.library.Background_scan;
import com.veltalix.raltatia.library.LocalNotificationService;
import com.veltalix.raltatia.library.Main;

/**
 * Run by BootReceiver 30 s after boot, whose alarms the reboot dropped: starts
 * LocalNotificationService, which re-arms its alarm, and, while the user shares data in the
 * background, Background_scan with BOOT set, which arms its alarms and scans a minute later.
 */
public class BootTask implements Runnable {

    private final Context context;

    public BootTask(BroadcastReceiver receiver, Context context) {
        this.context = context;
    }

    @Override
    public void run() {
        context.startService(new Intent(context, LocalNotificationService.class));
        if (Main.isBackgroundScanEnabled(context)) {
            context.startService(new Intent(context, Background_scan.class).putExtra("BOOT", true));
        }
    }
}
