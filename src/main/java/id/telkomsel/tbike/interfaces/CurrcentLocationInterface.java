/*
 * Relays a latitude/longitude pair from any caller of acceptState to one registered
 * OnGetLocationListener, through a single lazily created instance returned by getInstance.
 */
package id.telkomsel.tbike.interfaces;

public class CurrcentLocationInterface {
    private static CurrcentLocationInterface mInstance;

    private OnGetLocationListener mListener;

    private CurrcentLocationInterface(){}

    public static CurrcentLocationInterface getInstance(){
        if(mInstance == null){
            mInstance = new CurrcentLocationInterface();
        }
        return mInstance;
    }

    private void notifyStateChange(double latitude, double longitude){
        mListener.onCurrentLocationAvailable(latitude,longitude);
    }

    /**
     * Updates that arrive while no listener is set are dropped, not stored; setListener replaces
     * any earlier listener.
     */
    public void acceptState(double latitude, double longitude){
        if(mListener!= null){
            notifyStateChange(latitude,longitude);
        }
    }

    public interface OnGetLocationListener{
        void onCurrentLocationAvailable(double latitude, double longitude);
    }

    public void setListener(OnGetLocationListener listener){
        mListener = listener;
    }

}
