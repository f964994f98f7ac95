/*
 * Butter Knife view binding for the explore place row holder: the constructor assigns the six text
 * views and two layout containers from the inflated row, and unbind() releases them. It runs when
 * the holder calls ButterKnife.bind, so a missing id or a view of another type fails right at row
 * creation.
 */
package id.telkomsel.tbike.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import id.telkomsel.tbike.R;

public class ExplorePlaceAdapter$ViewHolder_ViewBinding implements Unbinder {
  private ExplorePlaceAdapter.ViewHolder target;

  @UiThread
  public ExplorePlaceAdapter$ViewHolder_ViewBinding(ExplorePlaceAdapter.ViewHolder target,
      View source) {
    this.target = target;

    // Required lookups; the quoted field name appears only in the exception message when a view is
    // absent.
    target.tvPlacename = Utils.findRequiredViewAsType(source, R.id.tv_placename, "field 'tvPlacename'", TextView.class);
    target.tvTimeCalc = Utils.findRequiredViewAsType(source, R.id.tv_time_calc, "field 'tvTimeCalc'", TextView.class);
    target.tvDistance = Utils.findRequiredViewAsType(source, R.id.tv_distance, "field 'tvDistance'", TextView.class);
    target.tvAddress = Utils.findRequiredViewAsType(source, R.id.tv_address, "field 'tvAddress'", TextView.class);
    target.tvTimeOpen = Utils.findRequiredViewAsType(source, R.id.tv_time_open, "field 'tvTimeOpen'", TextView.class);
    target.tvPromoTeaser = Utils.findRequiredViewAsType(source, R.id.tv_promo_teaser, "field 'tvPromoTeaser'", TextView.class);
    // The containers are cast to their concrete layout classes, so changing either to another
    // layout type in XML breaks binding.
    target.containerPromo = Utils.findRequiredViewAsType(source, R.id.container_promo, "field 'containerPromo'", LinearLayout.class);
    target.containerPlace = Utils.findRequiredViewAsType(source, R.id.container_place, "field 'containerPlace'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ExplorePlaceAdapter.ViewHolder target = this.target;
    // Target is cleared on the first call, so any later call throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvPlacename = null;
    target.tvTimeCalc = null;
    target.tvDistance = null;
    target.tvAddress = null;
    target.tvTimeOpen = null;
    target.tvPromoTeaser = null;
    target.containerPromo = null;
    target.containerPlace = null;
  }
}
