/*
 * Shows a problem's chat thread as a RecyclerView list, choosing one of two row layouts per
 * message. getItemViewType marks a message 0 when its sender matches the user id given at
 * construction and 1 otherwise. onCreateViewHolder maps 0 to the right-hand layout and 1 to the
 * left one, and onBindViewHolder reuses the same test to pick subtitle and avatar. The locale
 * chosen once from the session settings formats every message time.
 */
package id.telkomsel.tbike.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import id.telkomsel.tbike.R;
import id.telkomsel.tbike.app.SessionHandler;
import id.telkomsel.tbike.custom.CircleImageView;
import id.telkomsel.tbike.model.ProblemDetailChat;
import id.telkomsel.tbike.utility.DateUtil;

import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ChatAdapter extends RecyclerView.Adapter<ChatAdapter.ViewHolder> {

    private Context context;
    private List<ProblemDetailChat> listChat;
    /**
     * Compared with each message's sender id to tell the user's own messages from everyone else's.
     */
    private Long userId;
    private Locale locale;
    private SessionHandler session;

    class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.tv_fullname) TextView tvFullName;
        @BindView(R.id.tv_subtitle) TextView tvSubtitle;
        @BindView(R.id.tv_chat) TextView tvChat;
        @BindView(R.id.tv_chat_time) TextView tvChatTime;
        @BindView(R.id.tv_chat_read) TextView tvReadStatus;
        @BindView(R.id.tv_chat_date) TextView tvChatDate;
        @BindView(R.id.iv_photo) CircleImageView ivPhoto;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    public ChatAdapter(Context context, List<ProblemDetailChat> listChat, Long userId) {
        this.context = context;
        this.listChat = listChat;
        this.userId = userId;
        session = new SessionHandler(context);
        if (session.getLocale().equals("en")) {
            locale = Locale.ENGLISH;
        } else {
            locale = new Locale("in_ID");
        }
    }

    @Override
    public ChatAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View viewLeft = LayoutInflater.from(context)
                .inflate(R.layout.adapter_chat_left, parent, false);
        View viewRight = LayoutInflater.from(context)
                .inflate(R.layout.adapter_chat_right, parent, false);
        // View type 0 marks the user's own message and gets the right-hand layout; any other value
        // falls back to the left one.
        if (viewType == 0) {
            return new ViewHolder(viewRight);
        }

        return new ViewHolder(viewLeft);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        ProblemDetailChat chat = listChat.get(position);
        holder.tvFullName.setText(chat.getUserFullname());
        holder.tvChat.setText(chat.getMessage());
        // Shown as 24-hour hours and minutes, e.g. 14:05, in the locale chosen at construction.
        holder.tvChatTime.setText(DateUtil.formatStringDate(
                new Date(chat.getDateCreated()), "HH:mm", locale));
        holder.tvChatDate.setText(chat.getBubbleTitle());
        // The date header above a bubble appears only when the message flags it; GONE rather than
        // INVISIBLE, so hidden headers take no space.
        holder.tvChatDate.setVisibility(chat.isBubbleShow() ? View.VISIBLE : View.GONE);

        holder.tvFullName.setText(chat.getUserFullname());
        if (chat.getUserId().equals(userId)) {
            holder.tvSubtitle.setText(chat.getBikeName());
        } else {
            holder.tvSubtitle.setText("Customer Service");
        }

        // Own messages show the session avatar, or a default image name when it is null or empty;
        // others always use the default name. If loading fails, Glide shows the bundled icon_user
        // drawable instead.
        String avatar = session.getAvatar();
        if (getItemViewType(position) == 0) {
            if (avatar == null || avatar.equals("")) {
                avatar = "icon_user.png";
            }
        } else {
            avatar = "icon_user.png";
        }

        Glide.with(context).load(avatar)
                .error(R.drawable.icon_user)
                .crossFade()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(holder.ivPhoto);

    }

    @Override
    public int getItemCount() {
        return listChat.size();
    }

    @Override
    public int getItemViewType(int position) {
        {
            ProblemDetailChat chat = listChat.get(position);
            // Each message needs a non-null sender id, or equals throws a NullPointerException
            // here and again during binding.
            return (chat.getUserId().equals(userId)) ? 0 : 1;
        }
    }

    public List<ProblemDetailChat> getListChat() {
        return listChat;
    }

    /**
     * Only swaps the list reference; nothing here notifies the RecyclerView, so the caller must
     * call a notify method for rows to refresh.
     */
    public void setListChat(List<ProblemDetailChat> listChat) {
        this.listChat = listChat;
    }
}
