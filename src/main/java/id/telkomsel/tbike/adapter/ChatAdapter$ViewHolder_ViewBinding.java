/*
 * Butter Knife view binding for the chat row holder: the constructor fills each of the holder's
 * view fields from the inflated row, and unbind() clears them again. It runs when the holder calls
 * ButterKnife.bind, so a row layout that lacks a listed id, or holds a view of another type there,
 * fails at row creation rather than on first use.
 */
package id.telkomsel.tbike.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import id.telkomsel.tbike.R;
import id.telkomsel.tbike.custom.CircleImageView;

public class ChatAdapter$ViewHolder_ViewBinding implements Unbinder {
  private ChatAdapter.ViewHolder target;

  @UiThread
  public ChatAdapter$ViewHolder_ViewBinding(ChatAdapter.ViewHolder target, View source) {
    this.target = target;

    // Each lookup is required; the quoted field name is used only in the exception message when
    // the id is missing.
    target.tvFullName = Utils.findRequiredViewAsType(source, R.id.tv_fullname, "field 'tvFullName'", TextView.class);
    target.tvSubtitle = Utils.findRequiredViewAsType(source, R.id.tv_subtitle, "field 'tvSubtitle'", TextView.class);
    target.tvChat = Utils.findRequiredViewAsType(source, R.id.tv_chat, "field 'tvChat'", TextView.class);
    target.tvChatDate = Utils.findRequiredViewAsType(source, R.id.tv_chat_date, "field 'tvChatDate'", TextView.class);
    target.tvReadStatus = Utils.findRequiredViewAsType(source, R.id.tv_chat_read, "field 'tvReadStatus'", TextView.class);
    target.tvChatTime = Utils.findRequiredViewAsType(source, R.id.tv_chat_time, "field 'tvChatTime'", TextView.class);
    target.ivPhoto = Utils.findRequiredViewAsType(source, R.id.iv_photo, "field 'ivPhoto'", CircleImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ChatAdapter.ViewHolder target = this.target;
    // The first call clears target just below, so any second call lands here and throws instead of
    // repeating silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvFullName = null;
    target.tvSubtitle = null;
    target.tvChat = null;
    target.tvChatDate = null;
    target.tvReadStatus = null;
    target.tvChatTime = null;
    target.ivPhoto = null;
  }
}
