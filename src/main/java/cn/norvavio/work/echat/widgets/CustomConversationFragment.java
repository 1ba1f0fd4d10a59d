/*
 * Extends the Rong conversation fragment so it can scroll to a given message, found either by id
 * or by matching timestamps. If the message is not among the loaded items, up to 30 history
 * messages are fetched from an anchor id, and handler message 6 is sent with the batch and the
 * search result. handleMessage first hands every message to the message list fragment, then on 6
 * either scrolls to the found position or runs the same search again, so the search repeats until
 * a match is found, a fetch fails, or history comes back empty. It also sets public-service mode
 * from the conversation URI and shows a banner that covers the input when the participant limit is
 * reached.
 */
package cn.norvavio.work.echat.widgets;

import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.norvavio.work.base.contacts.util.UiThreadExecutor;
import cn.norvavio.work.base.data.PubPreferences;
import cn.norvavio.work.echat.R;
import cn.norvavio.work.echat.widgets.provider.MessageResendHandler;
import cn.norvavio.work.impub.utils.AccountIdUtils;

import io.rong.imkit.RongIM;
import io.rong.imkit.fragment.ConversationFragment;
import io.rong.imkit.fragment.MessageInputFragment;
import io.rong.imkit.fragment.MessageListFragment;
import io.rong.imkit.model.EmojiMessageAdapter;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.adapter.MessageListAdapter;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

import java.util.List;
import java.util.Locale;

/**
 * 重载一部分ConversationFragment的内部操作方法
 *
 */
public class CustomConversationFragment extends ConversationFragment{
    /**
     * Set in initFragment. Both scroll searches need conversationType and targetId for their
     * history requests.
     */
    MessageListFragment messageListFragment;
    MessageInputFragment messageInputFragment;
    Conversation.ConversationType conversationType;
    String targetId;

    private TextView disableInputView;

    public MessageListFragment getMessageListFragment() {
        return messageListFragment;
    }

    /**
     * Matches on the message id.
     */
    public void scrollToMessageId(final int messageId){
        MessageListAdapter adapter = getMessageListFragment().getAdapter();
        int total = adapter.getCount();
        boolean exists = false;
        int foundPosition = -1;
        // A linear scan of the loaded items, in which the first match wins.
        for(int i = 0; i < total; i++){
            final UIMessage uiMessage = adapter.getItem(i);
            if(messageId == uiMessage.getMessage().getMessageId()){
                foundPosition = i;
                exists = true;
                break;
            }
        }

        if(!exists){
            int lastMessageId = -1;
            // The history anchor is the adapter's first item when items are loaded, and otherwise
            // the conversation's latest message id. With no conversation the search ends silently.
            if (total > 0) {
                lastMessageId = adapter.getItem(0).getMessageId();
            }
            else {
                Conversation conversation = RongIM.getInstance().getConversation(conversationType, targetId);
                if (conversation == null) {
                    return;
                }
                else {
                    lastMessageId = conversation.getLatestMessageId();
                }
            }

            EmojiMessageAdapter adapter1 = EmojiMessageAdapter.getInstance();
            // Fetches up to 30 history messages from the anchor id. On error the callback does
            // nothing, so the search stops.
            adapter1.getHistoryMessages(conversationType, targetId, lastMessageId, 30, new RongIMClient.ResultCallback<List<UIMessage>>() {
                @Override
                public void onSuccess(List<UIMessage> uiMessages) {
                    handleHistory(uiMessages);
                }

                @Override
                public void onError(RongIMClient.ErrorCode e) {

                }

                public void handleHistory(List<UIMessage> uiMessages){
                    // A null or empty batch sends nothing, which ends the chain of retries.
                    if(uiMessages != null && uiMessages.size() != 0){
                        boolean hasFound = false;
                        int position = 0;
                        int maxPosition = uiMessages.size() - 1;
                        // The batch is scanned from its end, and position counts back from the
                        // last element. Example: with 30 messages and a match at index 27,
                        // position is 29 - 27 = 2.
                        for(int i = maxPosition; i >= 0; i--){
                            final UIMessage uiMessage = uiMessages.get(i);
                            if(messageId == uiMessage.getMessage().getMessageId()){
                                hasFound = true;
                                position = maxPosition - i;
                                break;
                            }
                        }

                        // Message 6 carries the batch in obj and, in its data, isFound plus either
                        // foundPosition or the id to search for again. sendToTarget delivers it to
                        // the fragment handler and so to handleMessage.
                        android.os.Message msg = android.os.Message.obtain(getHandler(), 6);
                        msg.obj = uiMessages;
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("isFound", hasFound);
                        if(hasFound){
                            bundle.putInt("foundPosition", position);
                        }
                        else{
                            bundle.putInt("foundMsgId", messageId);

                        }
                        msg.setData(bundle);
                        msg.sendToTarget();
                    }
                }
            });
        }
        else{
            scrollToPosition(foundPosition);
        }
    }

    /**
     * Two messages match when their sent and received times are both equal. If either is null the
     * result is false.
     */
    private boolean isSameMessage(Message message1, Message message2){
        boolean result = false;
        if(message1 != null && message2 != null){
            result = message1.getSentTime() == message2.getSentTime() && message1.getReceivedTime() == message2.getReceivedTime();
        }
        return result;
    }

    /**
     * Same flow as scrollToMessageId, but items are matched with isSameMessage, and a retry
     * carries the whole message instead of an id.
     */
    public void scrollToMessage(final Message foundMsg){
        MessageListAdapter adapter = getMessageListFragment().getAdapter();
        int total = adapter.getCount();
        boolean exists = false;
        int foundPosition = -1;
        for(int i = 0; i < total; i++){
            final UIMessage uiMessage = adapter.getItem(i);
            if(isSameMessage(foundMsg, uiMessage.getMessage())){
                foundPosition = i;
                exists = true;
                break;
            }
        }

        if(!exists){
            int lastMessageId = -1;
            if (total > 0) {
                lastMessageId = adapter.getItem(0).getMessageId();
            }
            else {
                Conversation conversation = RongIM.getInstance().getConversation(conversationType, targetId);
                if (conversation == null) {
                    return;
                }
                else {
                    lastMessageId = conversation.getLatestMessageId();
                }
            }

            EmojiMessageAdapter adapter1 = EmojiMessageAdapter.getInstance();
            adapter1.getHistoryMessages(conversationType, targetId, lastMessageId, 30, new RongIMClient.ResultCallback<List<UIMessage>>() {
                @Override
                public void onSuccess(List<UIMessage> uiMessages) {
                    handleHistory(uiMessages);
                }

                @Override
                public void onError(RongIMClient.ErrorCode e) {

                }

                public void handleHistory(List<UIMessage> uiMessages){
                    if(uiMessages != null && uiMessages.size() != 0){
                        boolean hasFound = false;
                        int position = 0;
                        int maxPosition = uiMessages.size() - 1;
                        for(int i = maxPosition; i >= 0; i--){
                            final UIMessage uiMessage = uiMessages.get(i);
                            if(isSameMessage(foundMsg, uiMessage.getMessage())){
                                hasFound = true;
                                position = maxPosition - i;
                                break;
                            }
                        }

                        android.os.Message msg = android.os.Message.obtain(getHandler(), 6);
                        msg.obj = uiMessages;
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("isFound", hasFound);
                        if(hasFound){
                            bundle.putInt("foundPosition", position);
                        }
                        else{
                            // The message goes in as a Parcelable, so handleMessage can tell this
                            // retry from an id retry by checking for "foundMsg".
                            bundle.putParcelable("foundMsg", foundMsg);
                        }
                        msg.setData(bundle);
                        msg.sendToTarget();
                    }
                }
            });
        }
        else{
            scrollToPosition(foundPosition);
        }
    }

    /**
     * Runs on the UI thread and finds rc_list again each time. The header count is added because
     * setSelection counts header rows. Example: 1 header and position 2 select row 3.
     */
    private void scrollToPosition(final int position){
        UiThreadExecutor.getInstance().post(new Runnable() {
            @Override
            public void run() {
                ListView conversationListView = (ListView) getMessageListFragment().getView().findViewById(R.id.rc_list);
                conversationListView.setSelection(conversationListView.getHeaderViewsCount() + position);
            }
        });
    }

    @Override
    public boolean handleMessage(android.os.Message msg) {
        Log.d("TestConvasation", "Cus IS_SHOULD_UNREADBTN:");
        // Every message, 6 included, reaches the message list fragment before the scroll logic
        // below runs.
        getMessageListFragment().handleMessage(msg);

        switch (msg.what){
            case 6:
                Bundle bundle = msg.getData();
                if(bundle != null){
                    if(bundle.getBoolean("isFound")){
                        int foundPosition = bundle.getInt("foundPosition");
                        scrollToPosition(foundPosition);
                    }
                    else{
                        // An id search leaves "foundMsg" unset, so getParcelable returns null and
                        // the id branch runs.
                        Message foundMsg = bundle.getParcelable("foundMsg");
                        if(foundMsg != null){
                            scrollToMessage(foundMsg);
                        }
                        else{
                            scrollToMessageId(bundle.getInt("foundMsgId"));

                        }
                    }
                }

                break;
        }

        // The message is also passed to the superclass handler, after the list fragment and the
        // scroll logic have seen it.
        return super.handleMessage(msg);
    }

    @Override
    protected void initFragment(Uri uri) {
        super.initFragment(uri);
        messageListFragment = (MessageListFragment) getChildFragmentManager().findFragmentById(android.R.id.list);
        messageInputFragment =
                (MessageInputFragment) getChildFragmentManager().findFragmentById(android.R.id.toggle);
        // The type is the last URI path segment upper-cased with Locale.US, so device locale
        // casing cannot change the name. A segment matching no ConversationType makes valueOf
        // throw IllegalArgumentException.
        conversationType = Conversation.ConversationType.valueOf(uri.getLastPathSegment().toUpperCase(Locale.US));
        targetId = uri.getQueryParameter("targetId");
        // Requires super.initFragment to have created the list fragment, otherwise the lookup
        // above returns null.
        messageListFragment.getAdapter().setOnItemHandlerListener(new MessageResendHandler());
        updatePubServiceMode();
    }

    private void updatePubServiceMode() {
        // Public-service mode is first reset to false, then set only for private conversations
        // whose target id passes AccountIdUtils.isValidAccount.
        messageListFragment.setIsPubServiceMode(false);
        if (conversationType == Conversation.ConversationType.PRIVATE) {
             if (AccountIdUtils.isValidAccount(targetId)) {
                 messageListFragment.setIsPubServiceMode(true);
             }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        disableInputView = (TextView) view.findViewById(R.id.disable_input);
        // The empty listener makes the banner clickable, so it takes taps that would otherwise
        // reach the input underneath.
        disableInputView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        disableInputView.setVisibility(View.GONE);
    }

    public void updateReachMaxHint(boolean reachMax,boolean isDiscussion){
        // Calls made before onViewCreated find the view null and are ignored.
        if(disableInputView != null){
            if(reachMax){
                int maxCount = PubPreferences.getChatUserMaxCount();
                Resources resources = getResources();
                String hint;
                if(isDiscussion){
                    hint = resources.getString(R.string.echat_discussion_reach_max);
                }
                else{
                    hint = resources.getString(R.string.echat_session_reach_max);
                }
                // The stored maximum participant count is formatted into the discussion or session
                // hint string.
                hint = String.format(hint, maxCount);
                disableInputView.setText(hint);
                disableInputView.setVisibility(View.VISIBLE);
            }
            else{
                disableInputView.setVisibility(View.GONE);
            }
        }
    }

}
