package sdk.core.shared.base.api.network;

/**
 * The generation of the network the phone is on, or why it is on none.
 */
public enum NetworkGeneration {
    UNKNOWN, OUT_OF_SERVICE, EMERGENCY_CALLS_ONLY, CELL_RADIO_OFF, TWO_G, THREE_G, THREE_POINT5_G, FOUR_G
}
