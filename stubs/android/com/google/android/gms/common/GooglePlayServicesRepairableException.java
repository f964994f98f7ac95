/* Stand-in for Google Play services (com.google.android.gms.common.GooglePlayServicesRepairableException).
   The stand-ins never throw it; it exists for the app's catch blocks. */
package com.google.android.gms.common;

public class GooglePlayServicesRepairableException extends Exception {
    public GooglePlayServicesRepairableException(String message) {
        super(message);
    }
}
