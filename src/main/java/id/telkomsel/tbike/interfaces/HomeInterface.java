/*
 * Shared, lazily created relay that forwards each lat/lng passed to acceptState to the single
 * OnCurrentLocationUpdated listener currently set.
 */
package id.telkomsel.tbike.interfaces;

public class HomeInterface {
    private static HomeInterface mInstance;
    private OnCurrentLocationUpdated mListener;

    public static HomeInterface getInstance() {
        if (mInstance == null) {
            mInstance = new HomeInterface();
        }
        return mInstance;
    }

    private void notifyStateChange(double lat, double lng) {
        mListener.onCurrentLocationUpdated(lat,lng);
    }

    /**
     * With no listener set the update is discarded, and a later setListener does not receive it.
     */
    public void acceptState(double lat, double lng) {
        if (mListener != null) {
            notifyStateChange(lat,lng);
        }
    }

    public interface OnCurrentLocationUpdated {
        void onCurrentLocationUpdated(double lat,double lng);
    }

    public void setListener(OnCurrentLocationUpdated listener) {
        mListener = listener;
    }
}
