package sdk;

import com.raltatia.datacollection.core.MeasurementConfig;
import com.raltatia.datacollection.core.MeasurementRunner;
import com.raltatia.datacollection.core.MeasurementSettings;
import com.raltatia.datacollection.measurements.interfaces.RoutineCompleteListener;

import java.util.List;

import triggers.TaskTrigger;

/**
 * A named run of jobs. run() takes them one after another on the calling thread, each through the
 * SDK's MeasurementRunner: its results are stored and handed to the uploader, and the listener
 * (may be null) is told of them.
 */
public class Task {
    public final String name;
    public final long createdAt;
    public final TaskTrigger trigger;
    public final List<Job> jobs;
    public RoutineCompleteListener listener;

    Task(String name, long createdAt, TaskTrigger trigger, List<Job> jobs) {
        this.name = name;
        this.createdAt = createdAt;
        this.trigger = trigger;
        this.jobs = jobs;
    }

    public void run() {
        for (Job job : jobs) {
            new MeasurementRunner(job).perform(new MeasurementConfig(name, MeasurementSettings.Mode.EMPTY, listener,
                    trigger == TaskTrigger.MANUAL));
        }
    }
}
