package com.raltatia.sdk.current.common.network;

/**
 * Generations as MeasurementDatabase.NetworkGenerationShare labels them, by ordinal: '?', 2G, 3G,
 * 4G.
 */
public enum NetworkTypeUtils$GenerationSimple {
    UNKNOWN, TWO_G, THREE_G, FOUR_G
}
