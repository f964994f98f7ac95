/* Stand-in for Google Play services (com.google.android.gms.common.GooglePlayServicesRepairableException).
   The stand-ins never throw it; it exists for the app's catch blocks. */
package com.google.android.gms.common;

public class GooglePlayServicesRepairableException extends Exception {
    private final int connectionStatusCode;

    public GooglePlayServicesRepairableException(int connectionStatusCode, String message) {
        super(message);
        this.connectionStatusCode = connectionStatusCode;
    }

    public int getConnectionStatusCode() {
        return connectionStatusCode;
    }
}
