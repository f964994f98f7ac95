/* Stand-in for Google Play services (com.google.android.gms.common.GooglePlayServicesNotAvailableException).
   The stand-ins never throw it; it exists for the app's catch blocks. */
package com.google.android.gms.common;

public class GooglePlayServicesNotAvailableException extends Exception {
    public final int errorCode;

    public GooglePlayServicesNotAvailableException(int errorCode) {
        this.errorCode = errorCode;
    }
}
