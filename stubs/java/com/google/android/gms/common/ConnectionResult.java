/* Plain stand-in for Google Play services' result codes (see GoogleApiAvailability.java). */
package com.google.android.gms.common;

public class ConnectionResult {

    public static final int SUCCESS = 0;
}
