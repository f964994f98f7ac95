/*
 * Same relay pattern, with its own singleton and listener slot: acceptState passes lat/lng
 * straight to the OnCurrentLocationUpdated listener if one is set.
 */
package id.telkomsel.tbike.interfaces;

public class HomeMyTbikeInterface {
    private static HomeMyTbikeInterface mInstance;
    private OnCurrentLocationUpdated mListener;

    public static HomeMyTbikeInterface getInstance() {
        if (mInstance == null) {
            mInstance = new HomeMyTbikeInterface();
        }
        return mInstance;
    }

    private void notifyStateChange(double lat, double lng) {
        mListener.onCurrentLocationUpdated(lat,lng);
    }

    public void acceptState(double lat, double lng) {
        if (mListener != null) {
            notifyStateChange(lat,lng);
        }
    }

    public interface OnCurrentLocationUpdated {
        void onCurrentLocationUpdated(double lat,double lng);
    }

    /**
     * Only one listener is held; registering a new one replaces the previous, and null turns
     * forwarding off.
     */
    public void setListener(OnCurrentLocationUpdated listener) {
        mListener = listener;
    }
}
