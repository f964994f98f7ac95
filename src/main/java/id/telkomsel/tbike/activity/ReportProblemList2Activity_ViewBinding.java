/*
 * Binds ReportProblemList2Activity's toolbar, list, pull-to-refresh layout and create-report
 * button from its view tree into its fields, and sends clicks on that button to onCreateReport.
 * unbind reverses both steps and may run only once per binding.
 */
package id.telkomsel.tbike.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayout;

import id.telkomsel.tbike.R;

public class ReportProblemList2Activity_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind, so a null here is how a second unbind is detected.
   */
  private ReportProblemList2Activity target;

  /**
   * Kept apart from the activity's field so unbind can still remove the click listener after that
   * field is nulled.
   */
  private View viewBtnCreateReport;

  @UiThread
  public ReportProblemList2Activity_ViewBinding(ReportProblemList2Activity target) {
    // Searches from the window's decor view, so setContentView must already have run.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ReportProblemList2Activity_ViewBinding(final ReportProblemList2Activity target, View source) {
    this.target = target;

    View view;
    // Each find throws if the id is missing or the view is not of the given type; the quoted text
    // names the field in that error.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.recycler = Utils.findRequiredViewAsType(source, R.id.recycler, "field 'recycler'", RecyclerView.class);
    target.swipy = Utils.findRequiredViewAsType(source, R.id.swipy, "field 'swipy'", SwipyRefreshLayout.class);
    // The button is both a field and the click source of onCreateReport. Clicks are debounced, so
    // a double tap opens the create screen once.
    view = Utils.findRequiredView(source, R.id.btn_create_report, "field 'btnCreateReport' and method 'onCreateReport'");
    target.btnCreateReport = Utils.castView(view, R.id.btn_create_report, "field 'btnCreateReport'", Button.class);
    viewBtnCreateReport = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // castParam casts the clicked view to Button for the handler's parameter.
        target.onCreateReport(Utils.castParam(p0, "doClick", 0, "onCreateReport", 0, Button.class));
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ReportProblemList2Activity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.recycler = null;
    target.swipy = null;
    target.btnCreateReport = null;

    // Removing the listener drops the button's hold on the anonymous listener, which refers to the
    // activity.
    viewBtnCreateReport.setOnClickListener(null);
    viewBtnCreateReport = null;
  }
}
