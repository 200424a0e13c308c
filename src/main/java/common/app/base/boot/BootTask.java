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
    /** Keeps the boot broadcast open until this task has run, so the process is not killed first. */
    private final BroadcastReceiver.PendingResult pendingResult;

    public BootTask(BroadcastReceiver receiver, Context context) {
        this.context = context;
        this.pendingResult = receiver.goAsync();
    }

    @Override
    public void run() {
        context.startService(new Intent(context, LocalNotificationService.class));
        if (Main.isBackgroundScanEnabled(context)) {
            context.startService(new Intent(context, Background_scan.class).putExtra("BOOT", true));
        }
        pendingResult.finish();
    }
}
