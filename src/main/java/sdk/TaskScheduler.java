package sdk;

import com.raltatia.datacollection.schedules.Schedule;
import com.raltatia.datacollection.util.DataCollectionInitializer;
import com.veltalix.raltatia.library.MyApplication;

import java.util.Collections;
import java.util.List;

import triggers.TaskTrigger;
import videojob.VideoJob;

/**
 * Makes the SDK's tasks by name. The one it knows is "manual_video": a VIDEO job the user starts.
 */
public class TaskScheduler {

    /** Readies the SDK; done before a task is made. */
    public interface Initializer {
        void initialize();
    }

    public final Initializer initializer = new Initializer() {
        @Override
        public void initialize() {
            DataCollectionInitializer.initialize(MyApplication.instance);
        }
    };

    /**
     * A new task of the named kind, or null for a name it doesn't know. A manual task has no
     * schedule: it runs when its caller runs it.
     */
    public Task createTask(long time, String name, Schedule schedule, TaskTrigger trigger) {
        if (!"manual_video".equals(name)) {
            return null;
        }
        List<Job> jobs = Collections.singletonList(new VideoJob());
        return new Task(name, time, trigger, jobs);
    }
}
