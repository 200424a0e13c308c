package sdk;

/**
 * Where the app finds the SDK's services.
 */
public enum SdkServiceLocator {
    INSTANCE;

    private TaskScheduler taskScheduler;

    public synchronized TaskScheduler taskScheduler() {
        if (taskScheduler == null) {
            taskScheduler = new TaskScheduler();
        }
        return taskScheduler;
    }
}
