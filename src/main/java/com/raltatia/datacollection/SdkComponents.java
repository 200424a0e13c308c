package com.raltatia.datacollection;

import com.raltatia.datacollection.component.SdkComponent;
import com.raltatia.datacollection.routines.RoutineRunner;

/**
 * The SDK's part the collection-routine services work with: the RoutineRunner.
 */
public final class SdkComponents {
    public static final SdkComponent component = RoutineRunner.getInstance();

    private SdkComponents() {
    }
}
