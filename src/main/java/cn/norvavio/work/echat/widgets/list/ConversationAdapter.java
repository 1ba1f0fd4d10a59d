package cn.norvavio.work.echat.widgets.list;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import cn.norvavio.work.echat.R;
import cn.norvavio.work.impub.utils.AccountIdUtils;

import io.rong.imkit.RongContext;
import io.rong.imkit.model.UIConversation;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.model.Conversation;

/**
 * Rows of the conversation list. Each row has the portrait and the unread count; the rest is drawn
 * by the template registered for the conversation's type ("private", "group", ...), or by the group
 * template when its type has none.
 */
public class ConversationAdapter extends BaseAdapter {

    private final Context context;
    private final List<UIConversation> list = new ArrayList<>();

    public ConversationAdapter(Context context) {
        this.context = context;
    }

    public List<UIConversation> getList() {
        return list;
    }

    public void add(UIConversation conversation) {
        list.add(conversation);
    }

    public void add(UIConversation conversation, int index) {
        list.add(index, conversation);
    }

    public void remove(int index) {
        list.remove(index);
    }

    public void clear() {
        list.clear();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /** The last row of this conversation, or -1; a gathered row stands for every service account. */
    public int lastIndexOfTarget(Conversation.ConversationType type, String targetId) {
        for (int i = list.size() - 1; i >= 0; i--) {
            UIConversation item = list.get(i);
            if (item.getConversationType() == type && item.getConversationTargetId() != null
                    && (item.getConversationTargetId().equals(targetId)
                    || item.getConversationGatherState() && AccountIdUtils.isValidAccount(targetId))) {
                return i;
            }
        }
        return -1;
    }

    /** The last row of this conversation type, or -1. */
    public int lastIndexOfType(Conversation.ConversationType type) {
        for (int i = list.size() - 1; i >= 0; i--) {
            if (list.get(i).getConversationType() == type) {
                return i;
            }
        }
        return -1;
    }

    private IContainerItemProvider.ConversationProvider templateOf(UIConversation conversation) {
        IContainerItemProvider.ConversationProvider template = RongContext.getInstance()
                .getConversationTemplate(conversation.getConversationType().getName());
        return template != null ? template : RongContext.getInstance().getConversationTemplate("group");
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        UIConversation conversation = list.get(position);
        IContainerItemProvider.ConversationProvider template = templateOf(conversation);
        View row = convertView;
        if (row == null || row.getTag(R.id.rc_content) != template) {
            row = LayoutInflater.from(context).inflate(R.layout.rc_item_conversation, parent, false);
            FrameLayout content = (FrameLayout) row.findViewById(R.id.rc_content);
            content.addView(template.newView(context, content));
            row.setTag(R.id.rc_content, template);
        }
        updateConversationView(row, position, conversation);
        return row;
    }

    /** Binds the row again in place; a row that is off screen (null) is left alone. */
    public void updateConversationView(View row, int position, UIConversation conversation) {
        if (row == null || row.getTag(R.id.rc_content) == null) {
            return;
        }
        IContainerItemProvider.ConversationProvider template = templateOf(conversation);
        ImageView portrait = (ImageView) row.findViewById(R.id.rc_left);
        Uri uri = conversation.getIconUrl();
        if (uri == null && !conversation.getConversationGatherState()) {
            uri = template.getPortraitUri(conversation.getConversationTargetId());
        }
        if (uri != null) {
            Glide.with(context.getApplicationContext()).load(uri).placeholder(R.drawable.rc_default_portrait).into(portrait);
        } else {
            portrait.setImageResource(R.drawable.rc_default_portrait);
        }
        TextView unread = (TextView) row.findViewById(R.id.rc_unread_message);
        int count = conversation.getUnReadMessageCount();
        unread.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        unread.setText(count > 99 ? "99+" : String.valueOf(count));
        FrameLayout content = (FrameLayout) row.findViewById(R.id.rc_content);
        template.bindView(content.getChildAt(0), position, conversation);
    }
}
