/*
 * Renders a chat-style timeline for one file, where each Message wraps either a CommentMessage or
 * a CommentEvent payload. getView builds or recycles a row, and bindItem dispatches on the payload
 * type. Comments, including events typed "file_comment", go to the "my" or "other" bubble
 * depending on whether the sender is the signed-in user. Other events become a single line of
 * event text. Each bind branch sets the visibility of every bubble and event view, so a recycled
 * row does not keep the layout of its previous payload. bindTime then adds a timestamp header
 * based on the gap to the previous message.
 */
package cn.norvavio.cloud.filetalk;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.norvavio.cloud.R;
import cn.norvavio.cloud.helper.TimeFormatter;
import cn.norvavio.cloud.model.comment.CommentEvent;
import cn.norvavio.cloud.model.comment.CommentMessage;
import cn.norvavio.cloud.model.comment.Message;
import cn.norvavio.work.base.contacts.common.widgets.image.AssembleImageView;
import cn.norvavio.work.base.contacts.common.widgets.image.ImageKey;
import cn.norvavio.work.base.contacts.session.SessionHolder;

import java.util.List;

public class MessageAdapter extends BaseAdapter {

    /**
     * Holds the list passed to updateMessages by reference; null until the first update, which
     * getCount treats as an empty list.
     */
    private List<Message> messages;
    private MessageListener listener;

    public MessageAdapter(MessageListener listener) {
        this.listener = listener;
    }

    /**
     * Declares no methods; implementing it only lets a class be passed to the constructor.
     */
    public interface MessageListener {

    }

    /**
     * Caches a row's child views so recycled rows skip findViewById; one instance is stored as
     * each row view's tag.
     */
    class ViewHolder {
        public TextView timeView;

        public TextView eventView;

        public RelativeLayout myLayout;

        public AssembleImageView myAvatar;

        public TextView myMessage;

        public RelativeLayout otherLayout;

        public AssembleImageView otherAvatar;

        public TextView otherMessage;
    }

    /**
     * Reads ctime from a CommentMessage or getCreateTime from a CommentEvent and parses it as a
     * decimal long. Any other payload keeps the "0" default and yields 0. A non-numeric time
     * string makes Long.parseLong throw NumberFormatException.
     */
    private long parseTime(Object obj) {
        String utcTime = "0";
        utcTime = obj instanceof CommentMessage ? ((CommentMessage) obj).ctime : utcTime;
        utcTime = obj instanceof CommentEvent ? ((CommentEvent) obj).getCreateTime() : utcTime;
        return Long.parseLong(utcTime);
    }

    /**
     * Maps five file event types, compared ignoring case, to format strings filled with the
     * operator's name, plus the event detail for update and create. Any other type returns null,
     * and bindFileEvent then leaves the event line hidden.
     */
    private String getEventText(CommentEvent event, Context context) {
        String text = null;
        if ("file_update".equalsIgnoreCase(event.getType())) {
            text = context.getString(R.string.cloud_file_op_update, event.getOperator().name, event.getData().getDetail());
        } else if ("file_create".equalsIgnoreCase(event.getType())) {
            text = context.getString(R.string.cloud_file_op_create, event.getOperator().name, event.getData().getDetail());
        } else if ("file_rename".equalsIgnoreCase(event.getType())) {
            text = context.getString(R.string.cloud_file_op_rename, event.getOperator().name);
        } else if ("file_delete".equalsIgnoreCase(event.getType())) {
            text = context.getString(R.string.cloud_file_op_delete, event.getOperator().name);
        } else if ("file_recover".equalsIgnoreCase(event.getType())) {
            text = context.getString(R.string.cloud_file_op_recover, event.getOperator().name);
        }
        return text;
    }

    private void setMessages(List<Message> messages) {
        this.messages = messages;
    }

    public Message getMessage(int position) {
        return messages.get(position);
    }

    /**
     * Swaps in the new list and notifies observers, so the ListView rebinds every visible row.
     */
    public void updateMessages(List<Message> messages) {
        setMessages(messages);
        notifyDataSetChanged();
    }

    /**
     * Chooses the bubble or event binding from the payload type, then binds the time header for
     * every payload.
     */
    private void bindItem(ViewHolder holder, int position, Context context) {
        Message msg = getMessage(position);
        Object obj = msg.getPayload();
        if (obj instanceof CommentEvent) {
            if (isFileComment((CommentEvent) obj)) {
                bindFileComment(holder, (CommentEvent) obj, context);
            } else {
                bindFileEvent(holder, (CommentEvent) obj, context);
            }
        } else if (obj instanceof CommentMessage) {
            bindCommentMessage(holder, (CommentMessage) obj, context);
        }
        bindTime(holder, position, context, parseTime(obj));
    }

    private boolean isFileComment(CommentEvent event) {
        return "file_comment".equalsIgnoreCase(event.getType());
    }

    // the time is shown only when it differs from the previous message by more than 60
    private void bindTime(ViewHolder holder, int position, Context context, long time) {
        // Visibility is set first because a recycled row may have hidden the header earlier.
        holder.timeView.setVisibility(View.VISIBLE);
        if (position == 0) {
            holder.timeView.setText(TimeFormatter.formatRelativeTime(context, time));
        } else if (position > 0) {
            long preTime = parseTime(getMessage(position - 1).getPayload());
            // Example: a previous time of 1000 and a current time of 1050 give a gap of 50, so the
            // header is hidden; 1070 would show it. The gap is absolute, so the order of the two
            // times does not matter.
            if (Math.abs(preTime - time) > 60) {
                holder.timeView.setText(TimeFormatter.formatRelativeTime(context, time));
            } else {
                holder.timeView.setVisibility(View.GONE);
            }
        } else {
            holder.timeView.setVisibility(View.GONE);
        }
    }

    private void bindCommentMessage(ViewHolder holder, CommentMessage msg, Context context) {
        holder.eventView.setVisibility(View.GONE);
        // A case-insensitive match between the session user id and the creator id puts the comment
        // in the "my" bubble with a circular avatar; any other sender goes to the "other" bubble.
        // Both sides set the default loading drawable before the avatar key.
        if(SessionHolder.getUserId().equalsIgnoreCase(msg.creator.id)) {
            holder.otherLayout.setVisibility(View.GONE);
            holder.myLayout.setVisibility(View.VISIBLE);
            holder.myMessage.setText(msg.comment);
            holder.myAvatar.setCircleFlag(true);
            holder.myAvatar.setDefaultDrawable(R.drawable.contacts_public_user_default_loading_ic);
            holder.myAvatar.setResource(!TextUtils.isEmpty(msg.creator.avatar) ? new ImageKey(msg.creator.avatar) : null);
        } else {
            holder.otherLayout.setVisibility(View.VISIBLE);
            holder.myLayout.setVisibility(View.GONE);
            holder.otherMessage.setText(msg.comment);
            holder.otherAvatar.setDefaultDrawable(R.drawable.contacts_public_user_default_loading_ic);
            holder.otherAvatar.setResource(!TextUtils.isEmpty(msg.creator.name) ? new ImageKey(msg.creator.avatar) : null);
        }
    }

    /**
     * Hides both bubbles and shows the event line only when getEventText produced non-empty text.
     */
    private void bindFileEvent(ViewHolder holder, CommentEvent event, Context context) {
        holder.myLayout.setVisibility(View.GONE);
        holder.otherLayout.setVisibility(View.GONE);
        holder.eventView.setVisibility(View.GONE);
        String content = getEventText(event, context);
        if (!TextUtils.isEmpty(content)) {
            holder.eventView.setVisibility(View.VISIBLE);
            holder.eventView.setText(content);
        }
    }

    /**
     * Chooses the layout the same way as bindCommentMessage, but the sender is the event operator
     * and the text is the event's comment content.
     */
    private void bindFileComment(ViewHolder holder, CommentEvent event, Context context) {
        holder.eventView.setVisibility(View.GONE);
        if(SessionHolder.getUserId().equalsIgnoreCase(event.getOperator().id)) {
            holder.otherLayout.setVisibility(View.GONE);
            holder.myLayout.setVisibility(View.VISIBLE);
            holder.myMessage.setText(event.getData().getCommentContent());
            holder.myAvatar.setCircleFlag(true);
            holder.myAvatar.setDefaultDrawable(R.drawable.contacts_public_user_default_loading_ic);
            holder.myAvatar.setResource(!TextUtils.isEmpty(event.getOperator().avatar) ? new ImageKey(event.getOperator().avatar) : null);
        } else {
            holder.otherLayout.setVisibility(View.VISIBLE);
            holder.myLayout.setVisibility(View.GONE);
            holder.otherMessage.setText(event.getData().getCommentContent());
            holder.otherAvatar.setDefaultDrawable(R.drawable.contacts_public_user_default_loading_ic);
            holder.otherAvatar.setResource(!TextUtils.isEmpty(event.getOperator().name) ? new ImageKey(event.getOperator().avatar) : null);
        }
    }

    @Override
    public int getCount() {
        return messages == null ? 0 : messages.size();
    }

    @Override
    public Object getItem(int position) {
        return getMessage(position);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        // A new row is inflated without attaching it to the parent, since the ListView adds it
        // itself, and every child view is cached in a ViewHolder tag; a recycled row reuses that
        // holder.
        if (view == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.cloud_file_msg_frag, viewGroup, false);
            holder.eventView = (TextView) view.findViewById(R.id.cloud_file_msg_event);
            holder.timeView = (TextView) view.findViewById(R.id.cloud_file_msg_time);
            holder.myLayout = (RelativeLayout) view.findViewById(R.id.cloud_file_msg_my);
            holder.myAvatar = (AssembleImageView) view.findViewById(R.id.cloud_file_my_avatar);
            holder.myMessage = (TextView) view.findViewById(R.id.cloud_file_my_msg);
            holder.otherLayout = (RelativeLayout) view.findViewById(R.id.cloud_file_msg_other);
            holder.otherAvatar = (AssembleImageView) view.findViewById(R.id.cloud_file_other_avatar);
            holder.otherMessage = (TextView) view.findViewById(R.id.cloud_file_other_msg);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        bindItem(holder, i, viewGroup.getContext());
        return view;
    }
}
