/*
 * Relays an integer engine status from acceptState to the one OnBikeEngineChanged listener held by
 * the shared instance from getmInstance.
 */
package id.telkomsel.tbike.interfaces;

public class MyBikeEngineInterface {
    public static MyBikeEngineInterface mInstance;

    private OnBikeEngineChanged mListener;

    private MyBikeEngineInterface(){}

    public static MyBikeEngineInterface getmInstance(){
        if(mInstance == null){
            mInstance = new MyBikeEngineInterface();
        }
        return mInstance;
    }

    private void notifyStateChange(int status){
        mListener.onCurrentBikeEngineStatus(status);
    }

    /**
     * Calls made before a listener is registered are ignored, so a status sent then is lost.
     */
    public void acceptState(int status){
        if(mListener!= null){
            notifyStateChange(status);
        }
    }

    public interface OnBikeEngineChanged{
        void onCurrentBikeEngineStatus(int status);
    }

    public void setListener(OnBikeEngineChanged listener){
        mListener = listener;
    }
}
