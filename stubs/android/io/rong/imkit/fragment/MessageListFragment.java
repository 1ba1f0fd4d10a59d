package io.rong.imkit.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import java.util.List;
import java.util.Locale;

import io.rong.imkit.R;
import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imkit.model.Event;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.adapter.MessageListAdapter;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;

/**
 * Stand-in for the RongCloud IM kit's message list: the conversation's stored messages, oldest at
 * the top (older pages load when the top is reached), kept current from the kit's events (sent,
 * received, recalled, deleted, cleared, read).
 */
public class MessageListFragment extends UriFragment implements AbsListView.OnScrollListener {
    private static final int PAGE = 30;

    private MessageListAdapter adapter;
    private ListView list;
    private Conversation.ConversationType type;
    private String targetId;
    private boolean pubServiceMode;
    private boolean loading;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RongContext.getInstance().getEventBus().register(this);
    }

    public void setAdapter(MessageListAdapter adapter) {
        this.adapter = adapter;
        if (list != null) {
            list.setAdapter(adapter);
        }
    }

    public MessageListAdapter getAdapter() {
        if (adapter == null) {
            setAdapter(new MessageListAdapter(getActivity()));
        }
        return adapter;
    }

    public void setIsPubServiceMode(boolean mode) {
        pubServiceMode = mode;
    }

    public boolean isPubServiceMode() {
        return pubServiceMode;
    }

    /** Whether a group notice says that this user joined (such rows are kept out of the list). */
    public boolean isSelfJoinGroupMessage(MessageContent content) {
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.rc_fr_messagelist, container, false);
        list = (ListView) view.findViewById(R.id.rc_list);
        list.setAdapter(getAdapter());
        list.setOnScrollListener(this);
        return view;
    }

    @Override
    protected void initFragment(Uri uri) {
        type = Conversation.ConversationType.valueOf(uri.getLastPathSegment().toUpperCase(Locale.US));
        targetId = uri.getQueryParameter("targetId");
        getAdapter().clear();
        addOlder(RongIM.getInstance().getLatestMessages(type, targetId, PAGE));
        list.setSelection(getAdapter().getCount() - 1);
    }

    private int addOlder(List<Message> newestFirst) {
        int added = 0;
        for (Message m : newestFirst) {
            if (!isSelfJoinGroupMessage(m.getContent())) {
                getAdapter().add(UIMessage.obtain(m), 0);
                added++;
            }
        }
        getAdapter().notifyDataSetChanged();
        return added;
    }

    private boolean isMine(Message m) {
        return m != null && m.getConversationType() == type && m.getTargetId() != null && m.getTargetId().equals(targetId);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int first, int visible, int total) {
        if (first == 0 && total > 0 && !loading && type != null) {
            loading = true;
            int oldest = getAdapter().getItem(0).getMessageId();
            int added = addOlder(RongIM.getInstance().getHistoryMessages(type, targetId, oldest, PAGE));
            if (added > 0) {
                list.setSelection(added);
            }
            loading = added == 0;
        }
    }

    /** Message 6 brings older rows that the conversation fetched, newest first: they go on top. */
    @Override
    public boolean handleMessage(android.os.Message msg) {
        if (msg.what != 6 || !(msg.obj instanceof List)) {
            return false;
        }
        for (Object row : (List<?>) msg.obj) {
            getAdapter().add((UIMessage) row, 0);
        }
        getAdapter().notifyDataSetChanged();
        return true;
    }

    public void onEventMainThread(Event.OnReceiveMessageEvent event) {
        Message m = event.getMessage();
        if (isMine(m) && m.getMessageId() > 0 && !isSelfJoinGroupMessage(m.getContent())) {
            getAdapter().add(UIMessage.obtain(m));
            getAdapter().notifyDataSetChanged();
            list.setSelection(getAdapter().getCount() - 1);
            RongIM.getInstance().clearMessagesUnreadStatus(type, targetId);
        }
    }

    /** A message being sent or whose state changed: its row is replaced, or added at the end. */
    public void onEventMainThread(Message message) {
        if (!isMine(message) || message.getMessageId() <= 0) {
            return;
        }
        int pos = getAdapter().findPosition(message.getMessageId());
        if (pos >= 0) {
            getAdapter().getItem(pos).setSentStatus(message.getSentStatus());
            getAdapter().getItem(pos).setContent(message.getContent());
            getAdapter().getItem(pos).setUId(message.getUId());
            getAdapter().getItem(pos).setSentTime(message.getSentTime());
        } else {
            getAdapter().add(UIMessage.obtain(message));
            list.setSelection(getAdapter().getCount());
        }
        getAdapter().notifyDataSetChanged();
    }

    public void onEventMainThread(MessageContent content) {
        getAdapter().notifyDataSetChanged();
    }

    public void onEventMainThread(Event.MessageRecallEvent event) {
        int pos = getAdapter().findPosition(event.getMessageId());
        if (pos >= 0) {
            getAdapter().getItem(pos).setContent(event.getRecallNotificationMessage());
            getAdapter().notifyDataSetChanged();
        }
    }

    public void onEventMainThread(Event.MessageDeleteEvent event) {
        for (int id : event.getMessageIds()) {
            int pos = getAdapter().findPosition(id);
            if (pos >= 0) {
                getAdapter().remove(pos);
            }
        }
        getAdapter().notifyDataSetChanged();
    }

    public void onEventMainThread(Event.MessagesClearEvent event) {
        if (event.getType() == type && event.getTargetId().equals(targetId)) {
            getAdapter().clear();
            getAdapter().notifyDataSetChanged();
        }
    }

    public void onEventMainThread(Event.ReadReceiptEvent event) {
        if (isMine(event.getMessage())) {
            initFragment(getUri());
        }
    }

    public void onEventMainThread(Event.JumpSpecialPositionEvent event) {
        if (list == null) {
            return;
        }
        int pos = getAdapter().findPosition(event.msgId);
        if (pos >= 0) {
            list.setSelection(pos);
        }
    }

    @Override
    public void onDestroy() {
        RongContext.getInstance().getEventBus().unregister(this);
        super.onDestroy();
    }
}
