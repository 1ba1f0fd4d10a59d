package io.rong.imkit.widget.adapter;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import io.rong.imkit.R;
import io.rong.imkit.RongContext;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;

/**
 * Stand-in for the RongCloud IM kit's message rows: each row has the time, the sender's name and
 * portrait, the content drawn by its type's template, and a warning for a failed send.
 */
public class MessageListAdapter extends BaseAdapter {

    public interface OnItemHandlerListener {
        void onWarningViewClick(int position, Message message, View view);
    }

    private final Context context;
    private final List<UIMessage> items = new ArrayList<>();
    private OnItemHandlerListener itemHandlerListener;
    private boolean pubServiceMode;

    public MessageListAdapter(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    /** In a public service's chat the rows are shown without portraits. */
    public void setIsPubServiceMode(boolean mode) {
        pubServiceMode = mode;
    }

    public void setOnItemHandlerListener(OnItemHandlerListener listener) {
        itemHandlerListener = listener;
    }

    public void add(UIMessage message) {
        items.add(message);
    }

    public void add(UIMessage message, int position) {
        items.add(position, message);
    }

    public void remove(int position) {
        items.remove(position);
    }

    public void clear() {
        items.clear();
    }

    public int findPosition(int messageId) {
        for (int i = items.size() - 1; i >= 0; i--) {
            if (items.get(i).getMessageId() == messageId) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public UIMessage getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return items.get(position).getMessageId();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View row = LayoutInflater.from(context).inflate(R.layout.rc_item_message, parent, false);
        final UIMessage data = items.get(position);
        bindView(row, position, data);
        return row;
    }

    protected void bindView(View row, final int position, final UIMessage data) {
        boolean sent = data.getMessageDirection() == Message.MessageDirection.SEND;
        IContainerItemProvider.MessageProvider template = data.getContent() == null ? null
                : RongContext.getInstance().getMessageTemplate(data.getContent().getClass());
        ((TextView) row.findViewById(R.id.rc_time)).setText(DateFormat.format("MM-dd HH:mm", data.getSentTime()));
        if (template == null || template.hide()) {
            row.findViewById(R.id.rc_layout).setVisibility(View.GONE);
            return;
        }
        boolean portrait = template.showPortrait() && !template.centerInHorizontal() && !pubServiceMode;
        row.findViewById(R.id.rc_left).setVisibility(portrait && !sent ? View.VISIBLE : View.GONE);
        row.findViewById(R.id.rc_right).setVisibility(portrait && sent ? View.VISIBLE : View.GONE);
        UserInfo sender = RongContext.getInstance().getUserInfoFromCache(data.getSenderUserId());
        TextView title = (TextView) row.findViewById(R.id.rc_title);
        title.setText(sender == null ? data.getSenderUserId() : sender.getName());
        title.setVisibility(portrait && !sent ? View.VISIBLE : View.GONE);
        LinearLayout layout = (LinearLayout) row.findViewById(R.id.rc_layout);
        layout.setGravity(template.centerInHorizontal() ? android.view.Gravity.CENTER_HORIZONTAL
                : sent ? android.view.Gravity.END : android.view.Gravity.START);
        FrameLayout content = (FrameLayout) row.findViewById(R.id.rc_content);
        View view = template.newView(context, content);
        if (view != null) {
            content.addView(view);
            template.bindView(view, position, data);
            final IContainerItemProvider.MessageProvider t = template;
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (RongContext.getInstance().getConversationBehaviorListener() == null
                            || !RongContext.getInstance().getConversationBehaviorListener().onMessageClick(context, v, data)) {
                        t.onItemClick(v, position, data.getContent(), data);
                    }
                }
            });
            view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (RongContext.getInstance().getConversationBehaviorListener() == null
                            || !RongContext.getInstance().getConversationBehaviorListener().onMessageLongClick(context, v, data)) {
                        t.onItemLongClick(v, position, data.getContent(), data);
                    }
                    return true;
                }
            });
        }
        final ImageView warning = (ImageView) row.findViewById(R.id.rc_warning);
        warning.setVisibility(sent && template.showWarning() && data.getSentStatus() == Message.SentStatus.FAILED ? View.VISIBLE : View.GONE);
        warning.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemHandlerListener != null) {
                    itemHandlerListener.onWarningViewClick(position, data, v);
                }
            }
        });
        row.findViewById(R.id.rc_progress).setVisibility(sent && template.showProgress()
                && data.getSentStatus() == Message.SentStatus.SENDING ? View.VISIBLE : View.GONE);
    }
}
