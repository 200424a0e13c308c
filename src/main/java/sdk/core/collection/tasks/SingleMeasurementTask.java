package sdk.core.collection.tasks;

import android.os.Handler;
import android.os.Looper;

import com.raltatia.datacollection.core.MeasurementConfig;
import com.raltatia.datacollection.core.MeasurementRunner;
import com.raltatia.datacollection.core.MeasurementSettings;
import com.raltatia.datacollection.measurements.MeasurementTask;

/**
 * One measurement taken once, after the task's delay, and kept (MeasurementRunner); one the user
 * asked for is urgent to send.
 */
public class SingleMeasurementTask extends MeasurementRunner {
    public SingleMeasurementTask(MeasurementTask measurement) {
        super(measurement);
    }

    public void perform(TaskConfig config) {
        final MeasurementConfig run = new MeasurementConfig(config.name, MeasurementSettings.Mode.EMPTY, null, config.userInitiated);
        if (config.delayMs > 0) {
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    perform(run);
                }
            }, config.delayMs);
        } else {
            perform(run);
        }
    }
}
