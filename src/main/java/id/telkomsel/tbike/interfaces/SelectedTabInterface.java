/*
 * Relays a tab position from acceptState to the single OnTabChange listener of the shared instance
 * from getmInstance.
 */
package id.telkomsel.tbike.interfaces;

public class SelectedTabInterface {
    public static SelectedTabInterface mInstance;

    private OnTabChange mListener;

    private SelectedTabInterface(){}

    public static SelectedTabInterface getmInstance(){
        if(mInstance == null){
            mInstance = new SelectedTabInterface();
        }
        return mInstance;
    }

    private void notifyStateChange(int position){
        mListener.onCurrentTabPosition(position);
    }

    /**
     * If no listener is set the position is dropped; setListener replaces any earlier listener
     * rather than adding one.
     */
    public void acceptState(int position){
        if(mListener!= null){
            notifyStateChange(position);
        }
    }

    public interface OnTabChange{
        void onCurrentTabPosition(int position);
    }

    public void setListener(OnTabChange listener){
        mListener = listener;
    }
}
