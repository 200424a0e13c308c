package sdk.core.collection.ipc;

import com.raltatia.datacollection.info.CellSnapshot;
import com.raltatia.datacollection.internal.uitranslators.UiFieldsForOs;
import com.raltatia.datacollection.measurements.MeasurementManager;
import com.raltatia.datacollection.measurements.listener.Measurement;
import com.raltatia.datacollection.measurements.listener.MeasurementListener;

import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import sdk.core.collection.ipc.ui.CoreData;
import sdk.core.collection.ipc.ui.UiUpdateListener;

/**
 * Turns each UI measurement (the snapshot UiMeasurement hands to MeasurementManager) into
 * UiFieldsForOs for its listeners, from construction until release.
 */
public class UiUpdateManager implements MeasurementListener {
    public final Set<UiUpdateListener> listeners = new CopyOnWriteArraySet<>();

    public UiUpdateManager() {
        MeasurementManager.register(this);
    }

    @Override
    public void onMeasurement(Measurement measurement) {
        if (measurement instanceof CellSnapshot) {
            UiFieldsForOs fields = new UiFieldsForOs(new CoreData((CellSnapshot) measurement));
            for (UiUpdateListener listener : listeners) {
                listener.onUpdate(fields);
            }
        }
    }

    /** Cell scans carry no UI fields. */
    @Override
    public void onMeasurements(List<Measurement> measurements) {
    }

    public void release() {
        MeasurementManager.unregister(this);
    }
}
