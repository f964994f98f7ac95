package id.telkomsel.tbike.utility;

import android.os.Handler;
import android.os.Looper;

import com.squareup.otto.Bus;

/**
 * App-wide Otto bus that carries activity results to fragments, which register while started.
 */
public class ActivityResultBus extends Bus {

    private static ActivityResultBus instance;

    public static ActivityResultBus getInstance() {
        if (instance == null) {
            instance = new ActivityResultBus();
        }
        return instance;
    }

    private Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Posts on the main thread once the current lifecycle step has finished, so fragments that
     * register in onStart still get the result.
     */
    public void postQueue(final Object obj) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                ActivityResultBus.this.post(obj);
            }
        });
    }
}
