package com.raltatia.datacollection;

import android.content.Context;

import com.raltatia.datacollection.routines.InitSdkRoutine;

/**
 * Starts the SDK: its kept routines, and the collection routine the start asks for, run once.
 */
public interface InitializerStrategy {
    void initialize(Context context, InitSdkRoutine routine);
}
