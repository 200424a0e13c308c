package sdk.collection.legacy.measurements;

/**
 * One scan of the cells around: when it ran and the routine that ran it. Every cell result of the
 * scan copies both (see com.raltatia.datacollection.measurements.base.CellScanMeasurement).
 */
public abstract class CellScanMeasurement {
    public long time;
    public String name;
}
