/*
 * Binds the four view fields of ReportProblemChatActivity by their ids, and sets them back to null
 * on unbind.
 */
package id.telkomsel.tbike.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import id.telkomsel.tbike.R;

public class ReportProblemChatActivity_ViewBinding implements Unbinder {
  private ReportProblemChatActivity target;

  @UiThread
  public ReportProblemChatActivity_ViewBinding(ReportProblemChatActivity target) {
    // Uses the window's decor view as the root when searching for the views.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ReportProblemChatActivity_ViewBinding(ReportProblemChatActivity target, View source) {
    this.target = target;

    // Each lookup fails with an error naming the field when the id is missing or the view has the
    // wrong type.
    target.etChat = Utils.findRequiredViewAsType(source, R.id.et_chat, "field 'etChat'", EditText.class);
    target.swiper = Utils.findRequiredViewAsType(source, R.id.swiper, "field 'swiper'", SwipeRefreshLayout.class);
    target.rvChat = Utils.findRequiredViewAsType(source, R.id.rv_chat, "field 'rvChat'", RecyclerView.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ReportProblemChatActivity target = this.target;
    // A second unbind call throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.etChat = null;
    target.swiper = null;
    target.rvChat = null;
    target.toolbar = null;
  }
}
