package com.raltatia.datacollection.measurements;

import android.content.Context;

import java.io.Serializable;
import java.util.List;

import sdk.collection.core.common.device.measurement.result.MeasurementResult;

/**
 * Something a routine or MeasurementRunner takes: a measurement whose results are kept as rows of
 * its table. Routines keep their tasks serialized in the routines table.
 */
public interface MeasurementTask extends Serializable {
    MeasurementType type();

    /** Takes the measurement now; name is the routine or report taking it. */
    List<? extends MeasurementResult> take(Context context, String name);
}
