package com.veltalix.raltatia;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.veltalix.raltatia.library.Background_scan;
import com.veltalix.raltatia.library.ScanHeartbeatReceiver;
import com.veltalix.raltatia.library.ScanSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

/** The battery broadcasts, through the manifest: low stops the background scan's heartbeat, okay arms it again. */
@RunWith(RobolectricTestRunner.class)
public class BatteryCriticalTest {

    @Test
    public void batteryLowCancelsTheHeartbeatAndOkayRearmsIt() {
        Context app = RuntimeEnvironment.getApplication();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        Background_scan.scheduleRepeatingScan(app);
        assertNotNull(heartbeat(alarms));

        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_LOW));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(heartbeat(alarms));

        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_OKAY));
        shadowOf(Looper.getMainLooper()).idle();
        ScheduledAlarm beat = heartbeat(alarms);
        assertNotNull(beat);
        assertEquals(AlarmManager.ELAPSED_REALTIME, beat.getType());
        assertEquals(ScanSettings.getBgscanScreenOnPeriod(), beat.getIntervalMs());
    }

    private static ScheduledAlarm heartbeat(ShadowAlarmManager alarms) {
        for (ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            Intent target = shadowOf(alarm.operation).getSavedIntent();
            if (target.getComponent() != null
                    && ScanHeartbeatReceiver.class.getName().equals(target.getComponent().getClassName())) {
                return alarm;
            }
        }
        return null;
    }
}
