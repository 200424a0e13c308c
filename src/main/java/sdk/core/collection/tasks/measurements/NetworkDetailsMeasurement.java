package sdk.core.collection.tasks.measurements;

import com.raltatia.datacollection.measurements.base.CellMeasurement;

/**
 * The network the device is registered on, as the core measurement (CellMeasurement) takes it.
 */
public final class NetworkDetailsMeasurement {

    /** Each field by the composite column that holds it; the core measurement keeps no SIM operator (null). */
    public enum Field {
        NETWORK_ID(CellMeasurement.Field.MCC_MNC),
        NETWORK_ID_SIM(null),
        NETWORK_NAME(CellMeasurement.Field.OPERATOR_NAME),
        NETWORK_NAME_SIM(null),
        NETWORK_TYPE_INT(CellMeasurement.Field.NETWORK_TYPE_INT);

        public final CellMeasurement.Field column;

        Field(CellMeasurement.Field column) {
            this.column = column;
        }
    }

    private NetworkDetailsMeasurement() {
    }
}
