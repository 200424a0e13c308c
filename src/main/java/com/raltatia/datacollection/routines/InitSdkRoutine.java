package com.raltatia.datacollection.routines;

/**
 * The SDK's start as its starters ask for it: an action name, and the collection routine to run
 * once at the start (RoutineRunner's numbers; -1 for none).
 */
public final class InitSdkRoutine {
    public final String name;
    public final int sdkMethod;

    InitSdkRoutine(InitSdkRoutineBuilder builder) {
        name = builder.name;
        sdkMethod = builder.sdkMethod;
    }

    public static final class InitSdkRoutineBuilder {
        final String name;
        public int sdkMethod = -1;

        public InitSdkRoutineBuilder(String name) {
            this.name = name;
        }

        public InitSdkRoutine build() {
            return new InitSdkRoutine(this);
        }
    }
}
