/*
 * Stand-in for Google Play services' ConnectionResult (play-services-base): the result code of a
 * connection or availability check. The stand-in always connects, so only SUCCESS is named.
 */
package com.google.android.gms.common;

public final class ConnectionResult {

    public static final int SUCCESS = 0;
}
