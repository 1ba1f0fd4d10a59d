/*
 * Wraps the Rong IM client's message and conversation searches and turns their asynchronous
 * results into UI result objects passed to an ApiCallback. The static searchMessages searches one
 * conversation and maps each returned Message to a ConversationRecordNode through toRecordNodes
 * and extractText. It reports through onSuccess with status 200 even when the SDK reports an
 * error. searchConversations is an instance method because it uses the conversationTypes and
 * messageTypes arrays; it filters the results with filterValidResults and then maps them with
 * toConversationNodes. Text is read only from TextMessage and ReferenceMessage content, and any
 * other content gives null.
 */
package cn.norvavio.work.addressbook;

import cn.norvavio.work.base.contacts.addressbook.team.api.ApiCallback;
import cn.norvavio.work.base.contacts.addressbook.model.network.result.ConversationListResult;
import cn.norvavio.work.base.contacts.addressbook.model.network.result.ConversationRecordListResult;
import cn.norvavio.work.base.contacts.addressbook.model.ui.ConversationNode;
import cn.norvavio.work.base.contacts.addressbook.model.ui.ConversationRecordNode;
import cn.norvavio.work.impub.utils.AccountIdUtils;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.SearchConversationResult;
import io.rong.message.ReferenceMessage;
import io.rong.message.TextMessage;

import java.util.ArrayList;
import java.util.List;

public class ConversationSearcher {

    private ArrayList<ConversationNode> conversationNodes = new ArrayList<>();

    private ArrayList<Conversation.ConversationType> resultTypes = new ArrayList<>();

    private List<Conversation> conversations = new ArrayList<Conversation>();

    /**
     * Only conversations of these four types are covered by searchConversations.
     */
    private Conversation.ConversationType conversationTypes[] = new Conversation.ConversationType[] {
            Conversation.ConversationType.CHATROOM,
            Conversation.ConversationType.GROUP,
            Conversation.ConversationType.PRIVATE,
            Conversation.ConversationType.DISCUSSION
    };

    /**
     * Message type names passed with conversationTypes to limit which message kinds the
     * conversation search looks at; the SDK takes them as strings, not classes.
     */
    private String messageTypes[] = new String[]{ "RC:TxtMsg", "WPS:Re:Txt" };

    /**
     * Gives the text of a text or reference message and null for any other content type, so node
     * content can be null; the message itself must be non-null because getContent is called on it.
     */
    private static String extractText(Message message) {
        if (TextMessage.class.isInstance(message.getContent())) {
            return ((TextMessage)message.getContent()).getContent();
        } else if (ReferenceMessage.class.isInstance(message.getContent())) {
            return ((ReferenceMessage)message.getContent()).getContent();
        }
        return null;
    }

    /**
     * Same checks as the Message overload, applied to bare content such as a conversation's latest
     * message; a null argument fails both isInstance tests and returns null.
     */
    private static String extractText(MessageContent message) {
        if (TextMessage.class.isInstance(message)) {
            return ((TextMessage)message).getContent();
        } else if (ReferenceMessage.class.isInstance(message)) {
            return ((ReferenceMessage)message).getContent();
        }
        return null;
    }

    /**
     * Finds messages containing keyword in the conversation identified by contactId and the
     * numeric conversationType; the SDK call takes count before startTime, the reverse of this
     * method's parameter order.
     */
    public static void searchMessages(String keyword, String contactId, int conversationType, long startTime, int count, final ApiCallback<ConversationRecordListResult> callback) {
        RongIMClient.getInstance().searchMessages(Conversation.ConversationType.setValue(conversationType), contactId, keyword, count, startTime, new RongIMClient.ResultCallback() {
            @Override
            public void onSuccess(Object o) {
                // The SDK hands the result over as Object, so this is an unchecked cast to a
                // message list.
                handleMessages((List<Message>)o);
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                // An SDK error is reported as success with status 200 and an empty record list, so
                // the caller sees it the same as "no matches".
                ConversationRecordListResult result = new ConversationRecordListResult();
                ArrayList<ConversationRecordNode> nodes = new ArrayList<ConversationRecordNode>();
                result.setStatusCode(200);
                result.setRecords(nodes);
                callback.onSuccess(result);
            }

            // The list is iterated in toRecordNodes without a null check, and the nodes keep the
            // SDK's order.
            protected void handleMessages(List<Message> list) {
                ConversationRecordListResult result = new ConversationRecordListResult();
                List<ConversationRecordNode> nodes = toRecordNodes(list);
                result.setRecords(nodes);
                result.setStatusCode(200);
                callback.onSuccess(result);
            }
        });
    }

    /**
     * Builds one node per message. Sender name and portrait are set only when the content carries
     * UserInfo and stay unset otherwise. Content is whatever extractText returns, including null
     * for non-text messages.
     */
    private static List<ConversationRecordNode> toRecordNodes(List<Message> list) {
        List<ConversationRecordNode> nodes = new ArrayList<>();
        for (Message message: list) {
            ConversationRecordNode node = new ConversationRecordNode();
            node.setTargetId(message.getTargetId());
            node.setSenderUserId(message.getSenderUserId());
            node.setContent(extractText(message));
            node.setReceiveTime(message.getReceivedTime());
            if (message.getContent().getUserInfo() != null) {
                node.setPortraitUri(message.getContent().getUserInfo().getPortraitUri());
                node.setName(message.getContent().getUserInfo().getName());
            }
            node.setMsgId(message.getMessageId());
            node.setSendTime(message.getSentTime());
            nodes.add(node);
        }
        return nodes;
    }


    /**
     * Results without a conversation are skipped. Content text and the last message id are filled
     * only when exactly one message matched; a result with three matches carries only its count,
     * title, type, portrait and sent time.
     */
    private List<ConversationNode> toConversationNodes(List<SearchConversationResult> list) {
        List<ConversationNode> nodes = new ArrayList<>();
        for (SearchConversationResult result: list) {
            Conversation conversation =result.getConversation();
            if (conversation == null) {
                continue;
            }
            ConversationNode node = new ConversationNode();
            node.setTartgetId(conversation.getTargetId());
            node.setTitle(conversation.getConversationTitle());
            node.setConversationType(conversation.getConversationType().getValue());
            node.setPortraiUrl(conversation.getPortraitUrl());
            node.setSendTime(conversation.getSentTime());
            node.setCount(result.getMatchCount());
            if (result.getMatchCount()==1) {
                String text = extractText(conversation.getLatestMessage());
                node.setContent(text);
                node.setLastMsgId(conversation.getLatestMessageId());
            }
            nodes.add(node);
        }
        return nodes;
    }

    /**
     * Drops results whose conversation or target id is null, and also any result for which
     * AccountIdUtils.isValidAccount returns true; only the rest are kept.
     */
    private List<SearchConversationResult> filterValidResults(List<SearchConversationResult> list) {
        List<SearchConversationResult> valid = new ArrayList<>();
        for (SearchConversationResult result: list) {
            Conversation conversation = result.getConversation();
            if (conversation == null || conversation.getTargetId() == null) {
                continue;
            }
            if (AccountIdUtils.isValidAccount(conversation.getTargetId())) {
                continue;
            }
            valid.add(result);
        }
        return valid;
    }


    /**
     * The callback runs on success with a non-null list, and on error with no conversations.
     * Null lists never call it. Unlike searchMessages, no status code is set.
     */
    public void searchConversations(String keyword, final ApiCallback<ConversationListResult> callback) {
        // The type and message-type arrays limit the search, and the SDK answers asynchronously
        // with a list of SearchConversationResult.
        RongIMClient.getInstance().searchConversations(keyword, conversationTypes, messageTypes, new RongIMClient.ResultCallback() {
            @Override
            public void onSuccess(Object o) {
                handleConversations((List<SearchConversationResult>) o);
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                ConversationListResult result = new ConversationListResult();
                result.setConversations(new ArrayList<ConversationNode>());
                callback.onSuccess(result);
            }
            protected void handleConversations(List<SearchConversationResult> list) {
                if (list != null) {
                    // Filtering runs before mapping, so toConversationNodes only sees results that
                    // have a conversation and a target id.
                    List<SearchConversationResult> validResults = filterValidResults(list);
                    List<ConversationNode> nodes = toConversationNodes(validResults);
                    ConversationListResult result = new ConversationListResult();
                    result.setConversations(nodes);
                    callback.onSuccess(result);
                }
            }
        });
    }
}
