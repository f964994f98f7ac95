package id.telkomsel.tbike.fragment;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import id.telkomsel.tbike.activity.BaseMapInterceptActivity;

/**
 * Wraps a map view and tells its host activity when a finger goes down on the map or lifts, so
 * the activity's scroll container leaves the gesture to the map while it lasts.
 */
public class TouchableWrapper extends FrameLayout {

    public TouchableWrapper(Context context) {
        super(context);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                notifyHost(true);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                notifyHost(false);
                break;
        }
        return super.dispatchTouchEvent(event);
    }

    private void notifyHost(boolean touching) {
        if (getContext() instanceof BaseMapInterceptActivity) {
            ((BaseMapInterceptActivity) getContext()).onMapTouch(touching);
        }
    }
}
