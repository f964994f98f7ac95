/*
 * Holds the three arguments of an onActivityResult call unchanged, so a fragment subscribed on the
 * bus can match requestCode to its own request and check resultCode before reading data.
 */
package id.telkomsel.tbike.utility;

import android.content.Intent;

/**
 * One onActivityResult call, as posted on ActivityResultBus. data may be null.
 */
public class ActivityResultEvent {

    private int requestCode;
    private int resultCode;
    private Intent data;

    public ActivityResultEvent(int requestCode, int resultCode, Intent data) {
        this.requestCode = requestCode;
        this.resultCode = resultCode;
        this.data = data;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public int getResultCode() {
        return resultCode;
    }

    public Intent getData() {
        return data;
    }
}
