/*
 * Keeps the signal widget and wallpaper up to date while wallpaper updating is enabled in
 * preferences. On start it registers a non-persistent routine that runs a UI measurement on a
 * schedule starting at screen on, with a screen-off trigger. It then binds to
 * UiMeasurementListenerService and registers a reply messenger. Signal-quality messages arriving
 * on that messenger update CellInfoHolder and are broadcast onward only when strength or network
 * type changed. Destroying the service removes the routine and unbinds.
 */
package com.veltalix.raltatia.library;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.support.v4.content.LocalBroadcastManager;

import com.raltatia.datacollection.measurements.UiMeasurement;
import com.raltatia.datacollection.measurements.UiMeasurementListenerService;
import com.raltatia.datacollection.routines.Routine;
import com.raltatia.datacollection.routines.RoutineService;
import com.raltatia.datacollection.schedules.EventMonitor;
import com.raltatia.datacollection.schedules.PeriodicSchedule;
import com.raltatia.datacollection.signal.SignalQuality;
import com.raltatia.datacollection.triggers.EventTrigger;
import com.veltalix.raltatia.library.cells.CellInfoHolder;

/**
 * Binds with UiMeasurementListenerService to receive signal updates and broadcasts
 * changes to the Wallpaper and Widget.
 */
public class UiUpdaterService extends Service {

    final static String TAG = "UiUpdaterService";

    /**
     * Messenger service that receives signal quality messages from UiMeasurementListenerService.
     */
    final private class MessengerService extends Service {
        /**
         * Wraps IncomingHandler. It is used as replyTo, so the listener service's messages are
         * handled there.
         */
        final Messenger messenger;

        final private class IncomingHandler extends Handler {
            @Override
            public final void handleMessage(final Message msg) {
                // 3: signal quality update
                if (msg.what == 3) {
                    final SignalQuality quality = new SignalQuality(msg.getData());
                    // Runs for every what == 3 message, including ones that do not lead to a
                    // broadcast.
                    CellInfoHolder.update(quality);
                    // Only broadcast when strength or network type changed
                    boolean broadcast = (lastState == null)
                            || (lastState.reading.getStrength() != quality.reading.getStrength())
                            || (lastState.reading.getNetworkType().equals(quality.reading.getNetworkType()) == false);
                    if (broadcast) {
                        // lastState changes only here, so each comparison is against the last
                        // broadcast reading, not the last received one.
                        lastState = quality;
                        if (MyApplication.widgetEnabled) {
                            Intent widgetIntent = new Intent(SignalWidget.WIDGET_UPDATE_ACTION);
                            widgetIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            // The widget is a manifest receiver, which local broadcasts never reach.
                            UiUpdaterService.this.sendBroadcast(widgetIntent.setClass(UiUpdaterService.this, SignalWidget.class));
                        }
                        // The wallpaper intent is sent on every change, whether or not the widget
                        // is enabled.
                        Intent wallpaperIntent = new Intent("com.raltatia.action.wallpaper_update");
                        LocalBroadcastManager.getInstance(UiUpdaterService.this.getApplicationContext()).sendBroadcast(wallpaperIntent);
                    }
                }
            }
        }

        private MessengerService() {
            messenger = new Messenger(new IncomingHandler());
        }

        @Override
        public final IBinder onBind(Intent intent) {
            return messenger.getBinder();
        }
    }

    private boolean bound;
    private Messenger serviceMessenger = null;
    private Messenger replyMessenger = new MessengerService().messenger;
    /**
     * Static, so it is shared by all instances and kept across service restarts within the same
     * process.
     */
    static private SignalQuality lastState;

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName className, IBinder service) {
            bound = true;
            serviceMessenger = new Messenger(service);
            Message message = new Message();
            // 1: register our reply messenger with the listener service
            message.what = 1;
            // The listener service needs this replyTo to send its what == 3 updates back.
            message.replyTo = replyMessenger;
            try {
                serviceMessenger.send(message);
            } catch (RemoteException e) {
                // Listener service is gone; nothing to register with
            }
        }

        @Override
        public final void onServiceDisconnected(ComponentName name) {
            // Leaves bound set, so onDestroy still calls unbindService.
            serviceMessenger = null;
        }
    };

    @Override
    public IBinder onBind(final Intent intent) {
        // Returning null means clients cannot bind; the service is used only through
        // onStartCommand.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Returns before scheduling or binding. START_NOT_STICKY means the system will not restart
        // the service for this start.
        if (WallpaperPreferenceHelper.isUpdatingEnabled(MyApplication.getAppContext()) == false) {
            return START_NOT_STICKY;
        }

        // Schedule the UI measurement routine from screen on, with a screen off trigger

        UiMeasurement uiMeasurement = new UiMeasurement();
        Routine.Builder routineBuilder = Routine.builder();
        // This name must match the one passed to removeRoutine in onDestroy, or the routine
        // outlives the service.
        routineBuilder.name = "widgetUpdateRoutine";
        routineBuilder = routineBuilder
                .addMeasurement(uiMeasurement, new PeriodicSchedule(EventMonitor.EventType.SCREEN_ON, 0L, 1000L))
                .addTrigger(EventTrigger.forEvent(EventMonitor.EventType.SCREEN_OFF));
        routineBuilder.persistent = false;
        RoutineService.addRoutine(routineBuilder.build());
        // Starts the routine just added.
        RoutineService.startRoutines();

        // Bind to listener service for signal updates

        Intent serviceIntent = new Intent(this, UiMeasurementListenerService.class);
        if (bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE)) {
            // bound is set as soon as the bind request succeeds, before onServiceConnected runs.
            // This lets onDestroy unbind a pending connection.
            bound = true;
        }
        // START_STICKY lets the system recreate the service, and onStartCommand checks the
        // preference again.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        RoutineService.removeRoutine("widgetUpdateRoutine");
        // bound becomes true once bindService succeeds and stays set until unbound here.
        if (bound) {
            unbindService(serviceConnection);
            bound = false;
        }
        super.onDestroy();
    }
}
