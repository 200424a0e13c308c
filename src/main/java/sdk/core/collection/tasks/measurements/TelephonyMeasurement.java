package sdk.core.collection.tasks.measurements;

import com.raltatia.datacollection.measurements.base.CellMeasurement;

/**
 * The phone's service and call state, as the core measurement (CellMeasurement) takes it.
 */
public final class TelephonyMeasurement {

    /** Each field by the composite column that holds it. */
    public enum Field {
        SS_STATE(CellMeasurement.Field.SS_STATE);

        public final CellMeasurement.Field column;

        Field(CellMeasurement.Field column) {
            this.column = column;
        }
    }

    private TelephonyMeasurement() {
    }
}
