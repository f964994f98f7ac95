package id.telkomsel.tbike.activity;

import android.support.v4.widget.NestedScrollView;

import com.akexorcist.localizationactivity.ui.LocalizationActivity;

/**
 * Base for screens that put a map (MySupportMapFragment) inside a NestedScrollView. While a finger
 * is on the map, the scroll view is told not to intercept, so the map pans instead of the page
 * scrolling.
 */
public class BaseMapInterceptActivity extends LocalizationActivity {

    protected NestedScrollView nsScroll;

    public void setNsScroll(NestedScrollView nsScroll) {
        this.nsScroll = nsScroll;
    }

    /**
     * Called by TouchableWrapper: true when a touch on the map starts, false when it ends.
     */
    public void onMapTouch(boolean touching) {
        if (nsScroll != null) {
            nsScroll.requestDisallowInterceptTouchEvent(touching);
        }
    }
}
