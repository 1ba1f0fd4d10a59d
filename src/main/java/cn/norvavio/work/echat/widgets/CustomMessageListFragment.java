/*
 * A Rong message list fragment that uses an EChatMessageAdapter and draws a watermark background
 * sized to the display. Receipt messages neither sent nor received by the current user are dropped
 * before the base event handlers see them. Incoming messages for this conversation that the
 * adapter does not hold are queued by id. The queue's size is shown on the activity's show-all
 * view after a 100 ms delay, and an id leaves the queue when a MessageHolder event for it arrives.
 */
package cn.norvavio.work.echat.widgets;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import cn.norvavio.work.base.NeededForReflection;
import cn.norvavio.work.base.contacts.common.widgets.WatermarkDrawable;
import cn.norvavio.work.base.contacts.session.SessionHolder;
import cn.norvavio.work.echat.R;
import cn.norvavio.work.echat.holder.MessageHolder;
import cn.norvavio.work.echat.message.groupmessage.GroupBaseMessage;
import cn.norvavio.work.echat.message.groupmessage.UserJoinGroupMessage;
import cn.norvavio.work.echat.message2.ReceiptUtils;
import cn.norvavio.work.echat.widgets.list.EChatMessageAdapter;

import io.rong.imkit.fragment.MessageListFragment;
import io.rong.imkit.model.Event;
import io.rong.imkit.model.UIMessage;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.ReceiptMessage;

import java.util.ArrayList;
import java.util.Locale;

public class CustomMessageListFragment extends MessageListFragment {
    private ListView rcList;
    private EChatMessageAdapter adapter;
    private Conversation.ConversationType conversationType;
    private String targetId;
    /**
     * Ids of incoming messages for this conversation that were missing from the adapter.
     * getPendingMessageIds returns this same list, not a copy.
     */
    private ArrayList<Integer> pendingMessageIds = new ArrayList<Integer>();

    @Override
    protected void initFragment(Uri uri) {
        super.initFragment(uri);
        // Parsed the same way as in CustomConversationFragment, and an unknown segment throws.
        // Until this runs, conversationType stays null and nothing is queued.
        conversationType = Conversation.ConversationType.valueOf(uri.getLastPathSegment().toUpperCase(Locale.US));
        targetId = uri.getQueryParameter("targetId");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter is created here and passed to setAdapter, so the base fragment lists
        // messages through it.
        adapter = new EChatMessageAdapter(getActivity());
        setAdapter(adapter);
    }

    /**
     * True only for a UserJoinGroupMessage whose user ids include the current user.
     */
    @Override
    public boolean isSelfJoinGroupMessage(MessageContent content) {
        boolean result = false;
        if (content != null && content instanceof GroupBaseMessage) {
            result = isSelfJoinGroupMessageContent((GroupBaseMessage) content);
        }
        return result;
    }

    private boolean isSelfJoinGroupMessageContent(GroupBaseMessage groupBaseMessage) {
        boolean result = false;
        if (groupBaseMessage instanceof UserJoinGroupMessage) {
            UserJoinGroupMessage userJoinGroupMessage = (UserJoinGroupMessage) groupBaseMessage;
            int[] userIds = userJoinGroupMessage.getUser_ids();
            // The session user id must parse as an int, otherwise Integer.valueOf throws
            // NumberFormatException.
            int selfId = Integer.valueOf(SessionHolder.getUserId());
            if (userIds != null) {
                for (int userId : userIds) {
                    if (userId == selfId) {
                        result = true;
                        break;
                    }
                }
            }
        }
        return result;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View result = super.onCreateView(inflater, container, savedInstanceState);
        rcList = (ListView)result.findViewById(R.id.rc_list);
        WindowManager wm = getActivity().getWindowManager();
        // The full display size is passed to the watermark drawable so the watermark covers the
        // whole list area.
        int width = wm.getDefaultDisplay().getWidth();
        int height = wm.getDefaultDisplay().getHeight();
        WatermarkDrawable bg = new WatermarkDrawable(width, height, getResources().getColor(R.color.echat_rc_normal_bg));
        rcList.setBackgroundDrawable(bg);
        return result;
    }

    /**
     * Only receipt messages can be hidden, and only when the current user neither sent nor
     * received them.
     */
    private boolean isHiddenReceipt(Message message) {
        boolean isHidden = false;
        if (ReceiptUtils.isReceiptMessage(message)) {
            ReceiptMessage receiptMessage = (ReceiptMessage)message.getContent();
            isHidden |= !ReceiptUtils.isSentByMe(receiptMessage) && !ReceiptUtils.isReceivedByMe(receiptMessage);
        }

        return isHidden;
    }

    private boolean isHiddenReceiptContent(MessageContent content) {
        boolean isHidden = false;
        if (ReceiptUtils.isReceiptContent(content)) {
            ReceiptMessage receiptMessage = (ReceiptMessage)content;
            isHidden |= !ReceiptUtils.isSentByMe(receiptMessage) && !ReceiptUtils.isReceivedByMe(receiptMessage);
        }

        return isHidden;
    }

    @NeededForReflection
    @Override
    public void onEventMainThread(Event.OnReceiveMessageEvent event) {
        // Hidden receipts skip base handling and the pending queue entirely.
        if (!isHiddenReceipt(event.getMessage())) {
            super.onEventMainThread(event);
            UIMessage uiMessage = UIMessage.obtain(event.getMessage());
            // Only received messages in this fragment's own conversation are queued, and only when
            // the adapter's findPosition returns -1 for their id.
            if(conversationType != null && uiMessage.getMessageDirection().equals(Message.MessageDirection.RECEIVE)
                    && targetId.equals(uiMessage.getTargetId()) && conversationType == uiMessage.getConversationType()){
                int position = adapter.findPosition(uiMessage.getMessageId());
                if(position == -1){
                    pendingMessageIds.add(event.getMessage().getMessageId());
                }
            }
            // The show-all text is refreshed after every visible message, whether or not an id was
            // queued.
            updateShowAllButton();
        }
    }

    @NeededForReflection
    @Override
    public void onEventMainThread(Message message) {
        if (!isHiddenReceipt(message)) {
            super.onEventMainThread(message);
        }

    }

    @NeededForReflection
    @Override
    public void onEventMainThread(MessageContent content) {
        if (!isHiddenReceiptContent(content)) {
            super.onEventMainThread(content);
        }

    }

    public ArrayList<Integer> getPendingMessageIds(){
        return pendingMessageIds;
    }

    public void updateShowAllButton() {
        // Runs 100 ms later on the fragment handler. A null activity means the fragment is
        // detached, so nothing is done. Example: with 3 pending ids, "3" is formatted into the
        // has-messages string.
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Activity activity = getActivity();
                if (activity != null) {
                    View showAllView = activity.findViewById(R.id.follow_show_all_message);
                    if (showAllView != null) {
                        TextView showAllTextView = (TextView) showAllView;
                        if (pendingMessageIds.size() > 0) {
                            String text = String.format(getActivity().getResources().getString(R.string.echat_follow_show_all_has_msg), "" + pendingMessageIds.size());
                            showAllTextView.setText(text);
                        } else {
                            showAllTextView.setText(R.string.echat_follow_show_all);
                        }
                    }
                }
            }
        },100);
    }

    @NeededForReflection
    public void onEventMainThread(MessageHolder event) {
        Message message = event.getMessage();
        // The cast to Integer makes remove match by value instead of by index. The text is
        // refreshed only when an id was actually removed.
        if(pendingMessageIds.remove((Integer)message.getMessageId())){
            updateShowAllButton();
        }
    }
}
