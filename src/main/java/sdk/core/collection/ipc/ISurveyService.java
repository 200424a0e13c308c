package sdk.core.collection.ipc;

import android.os.Binder;

/**
 * SurveyService's binder: a client of the same app casts the IBinder it is given to this.
 */
public interface ISurveyService {
    void reportUserInput(String category, String extraText, String mapPin, String timestamp, int metricsIds);

    void reportLocation(int reportTypeValue, long milliSecDelay);

    abstract class Stub extends Binder implements ISurveyService {
    }
}
