package sdk;

import com.raltatia.datacollection.measurements.MeasurementTask;

/**
 * One measurement of a task, told apart from the task's others by its type ("VIDEO").
 */
public interface Job extends MeasurementTask {
    String jobType();
}
