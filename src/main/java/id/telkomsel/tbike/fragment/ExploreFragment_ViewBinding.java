/*
 * Connects an ExploreFragment to the views in its layout. The constructor looks up each view by id
 * inside the given root view, casts it to the expected widget type and stores it in the matching
 * fragment field. unbind reverses this by setting every one of those fields to null. Each
 * ViewBinding instance can be unbound once. Afterwards the fragment must not touch these fields
 * until a new binding is made.
 */
package id.telkomsel.tbike.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import id.telkomsel.tbike.R;

public class ExploreFragment_ViewBinding implements Unbinder {
  /**
   * Holds the bound fragment until unbind. A null value here means this binding has already been
   * cleared.
   */
  private ExploreFragment target;

  @UiThread
  public ExploreFragment_ViewBinding(ExploreFragment target, View source) {
    this.target = target;

    // Each line reads a view from the source layout by its R.id, so the assigned fields are only
    // as current as the layout that was inflated.
    target.mapCenter = Utils.findRequiredViewAsType(source, R.id.map_center, "field 'mapCenter'", ImageView.class);
    target.mapType = Utils.findRequiredViewAsType(source, R.id.map_type, "field 'mapType'", ImageView.class);
    target.containerCategory = Utils.findRequiredViewAsType(source, R.id.category_container, "field 'containerCategory'", GridView.class);
    target.containerNearYou = Utils.findRequiredViewAsType(source, R.id.container_near_you, "field 'containerNearYou'", LinearLayout.class);
    target.containerPromo = Utils.findRequiredViewAsType(source, R.id.container_promo, "field 'containerPromo'", LinearLayout.class);
    target.containerPlace = Utils.findRequiredViewAsType(source, R.id.container_place, "field 'containerPlace'", RelativeLayout.class);
    target.containerTitleNear = Utils.findRequiredViewAsType(source, R.id.container_title_near, "field 'containerTitleNear'", RelativeLayout.class);
    target.etSearch = Utils.findRequiredViewAsType(source, R.id.et_search, "field 'etSearch'", EditText.class);
    target.pbNear = Utils.findRequiredViewAsType(source, R.id.pb_near, "field 'pbNear'", ProgressBar.class);
    target.tvPlacename = Utils.findRequiredViewAsType(source, R.id.tv_placename, "field 'tvPlacename'", TextView.class);
    target.tvTimeCalc = Utils.findRequiredViewAsType(source, R.id.tv_time_calc, "field 'tvTimeCalc'", TextView.class);
    target.tvDistance = Utils.findRequiredViewAsType(source, R.id.tv_distance, "field 'tvDistance'", TextView.class);
    target.tvAddress = Utils.findRequiredViewAsType(source, R.id.tv_address, "field 'tvAddress'", TextView.class);
    target.tvTimeOpen = Utils.findRequiredViewAsType(source, R.id.tv_time_open, "field 'tvTimeOpen'", TextView.class);
    target.tvNoNear = Utils.findRequiredViewAsType(source, R.id.tv_no_near, "field 'tvNoNear'", TextView.class);
    target.tvPromoTeaser = Utils.findRequiredViewAsType(source, R.id.tv_promo_teaser, "field 'tvPromoTeaser'", TextView.class);
    target.tvNearYou = Utils.findRequiredViewAsType(source, R.id.tv_near_you, "field 'tvNearYou'", TextView.class);
    target.rlAction = Utils.findRequiredViewAsType(source, R.id.rlAction, "field 'rlAction'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // A local copy is taken so the field can be cleared before the views are released.
    ExploreFragment target = this.target;
    // A second unbind call, or a call after clearing, throws here instead of silently doing
    // nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared first, so any later unbind call hits the check above.
    this.target = null;

    // Nulling each view reference lets the fragment drop the old view tree. Any code that reads
    // these fields after unbind will see null.
    target.mapCenter = null;
    target.mapType = null;
    target.containerCategory = null;
    target.containerNearYou = null;
    target.containerPromo = null;
    target.containerPlace = null;
    target.containerTitleNear = null;
    target.etSearch = null;
    target.pbNear = null;
    target.tvPlacename = null;
    target.tvTimeCalc = null;
    target.tvDistance = null;
    target.tvAddress = null;
    target.tvTimeOpen = null;
    target.tvNoNear = null;
    target.tvPromoTeaser = null;
    target.tvNearYou = null;
    target.rlAction = null;
  }
}
