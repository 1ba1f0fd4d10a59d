/*
 * Converts either a stored Conversation or a single Message into the UIConversation model used for
 * conversation list rows. Both paths pick a title and portrait, preferring the sender's user info
 * in private and system conversations when that sender is the target. For non-gathered rows they
 * also write that info back to the IM client's conversation record. Gathered rows instead get an
 * official-account label as title and no icon. The conversation path copies counts, draft and
 * notification state from the stored record, while the message path derives them from that one
 * message.
 */
package cn.norvavio.work.echat.message2;

import android.net.Uri;
import android.text.TextUtils;

import cn.norvavio.work.impub.utils.AccountIdUtils;

import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imkit.mention.RongMentionManager;
import io.rong.imkit.model.UIConversation;
import io.rong.imlib.MsgTag;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;

public class ConversationUtils {

    /**
     * Throws if the IM context is missing or the conversation type has no registered template, so
     * types must be registered before conversion.
     */
    public static UIConversation fromConversation(Conversation conversation, boolean gathered) {

        if (RongContext.getInstance() == null) {
            throw new ExceptionInInitializerError("RongContext hasn't been initialized !!");
        }

        if (RongContext.getInstance().getConversationTemplate(conversation.getConversationType().getName()) == null) {
            throw new IllegalArgumentException("the conversation type hasn't been registered! type:" + conversation.getConversationType());
        }

        MessageContent latestMessageContent = conversation.getLatestMessage();

        // An empty or null portrait URL becomes null, which lets the sender-info fallback below
        // run.
        Uri portraitUri = !TextUtils.isEmpty(conversation.getPortraitUrl()) ? Uri.parse(conversation.getPortraitUrl()) : null;
        String title = conversation.getConversationTitle();

        //如果没有头像信息，那么从latestMessage中获取发送者的信息
        if (portraitUri == null
                && latestMessageContent != null
                && (conversation.getConversationType().equals(Conversation.ConversationType.PRIVATE)
                || conversation.getConversationType().equals(Conversation.ConversationType.SYSTEM))) {
            UserInfo userInfo = latestMessageContent.getUserInfo();

            String targetId = conversation.getTargetId();
            // Only user info belonging to the target itself is used. A latest message whose
            // attached sender is someone else leaves the title and portrait as they were.
            if (targetId != null && userInfo != null && userInfo.getUserId().equals(targetId)) {
                title = userInfo.getName();
                portraitUri = userInfo.getPortraitUri();
            }
            // The write-back happens only for non-gathered rows and only when a portrait was
            // found; a title found without a portrait is not written back.
            if(!gathered && portraitUri!=null) {
                RongIMClient.getInstance().updateConversationInfo(conversation.getConversationType(), conversation.getTargetId(),title,portraitUri.toString(),null);
            }
        }

        final UIConversation uiConversation = new UIConversation();
        uiConversation.setMessageContent(latestMessageContent);
        uiConversation.setUnReadMessageCount(conversation.getUnreadMessageCount());
        uiConversation.setUIConversationTime(conversation.getSentTime());
        uiConversation.setConversationGatherState(gathered);

        // 如果是合并类型会话，则会话标题显示融合类型规则
        if (gathered && RongContext.getInstance() != null) {
            uiConversation.setUIConversationTitle(AccountIdUtils.getOfficialAccountLabel(conversation.getConversationType().getName(), conversation.getTargetId()));
            uiConversation.setIconUrl(null);
        } else {
            uiConversation.setUIConversationTitle(title);
            uiConversation.setIconUrl(portraitUri);
        }
        uiConversation.setConversationType(conversation.getConversationType());
        uiConversation.setTop(conversation.isTop());
        uiConversation.setSentStatus(conversation.getSentStatus());
        uiConversation.setConversationTargetId(conversation.getTargetId());
        uiConversation.setConversationSenderId(conversation.getSenderUserId());
        uiConversation.setLatestMessageId(conversation.getLatestMessageId());
        uiConversation.setDraft(conversation.getDraft());
        // A non-empty draft clears the sent status, so the row shows the draft rather than the
        // last message's delivery state.
        if (!TextUtils.isEmpty(conversation.getDraft())) {
            uiConversation.setSentStatus(null);
        }
        // Any positive mentioned count, for example 2, becomes a true flag; the count itself is
        // not kept.
        uiConversation.setMentionedFlag(conversation.getMentionedCount() > 0);
        uiConversation.isNotInterrupt = Conversation.ConversationNotificationStatus.DO_NOT_DISTURB.equals(conversation.getNotificationStatus());

        return uiConversation;

    }

    /**
     * Builds the row from one message, so the unread count is at most 1, and the draft and top
     * state are never set.
     */
    public static UIConversation fromMessage(Message message, boolean gathered) {
        String title = "";
        Uri portrait = null;
        UserInfo userInfo = message.getContent().getUserInfo();

        final Conversation.ConversationType conversationType = message.getConversationType();

        if (userInfo != null && message.getTargetId().equals(userInfo.getUserId()) && (conversationType.equals(Conversation.ConversationType.PRIVATE) || conversationType.equals(Conversation.ConversationType.SYSTEM))) {

            portrait = userInfo.getPortraitUri();
            title = userInfo.getName();
            if (!gathered) {
                // A missing portrait is written as an empty string here, whereas the conversation
                // path skips the write when no portrait exists.
                RongIMClient.getInstance().updateConversationInfo(message.getConversationType(), message.getTargetId(), title, portrait != null ? portrait.toString() : "", null);
            }
        }

        if (RongContext.getInstance() != null) {
            // Title starts as an empty string, not null, so this fallback runs when no portrait
            // was found or the user info carried a null name. When it runs, it replaces both
            // values from the type's template.
            if (portrait == null || title == null) {
                title = RongContext.getInstance().getConversationTemplate(message.getConversationType().getName()).getTitle(message.getTargetId());
                portrait = RongContext.getInstance().getConversationTemplate(message.getConversationType().getName()).getPortraitUri(message.getTargetId());
            }
        }

        Object tagObject = message.getContent();
        final UIConversation uiConversation = new UIConversation();
        //MessageTag isCounted 和  isPersited 都为真，则判断为计数消息
        if (tagObject != null && (((MsgTag) tagObject).flag() & 3) == 3 && message.getMessageDirection() == Message.MessageDirection.RECEIVE) {
            uiConversation.setUnReadMessageCount(1);
        }

        uiConversation.setMessageContent(message.getContent());
        uiConversation.setUIConversationTime(message.getSentTime());
        if (gathered) {
            uiConversation.setUIConversationTitle(AccountIdUtils.getOfficialAccountLabel(message.getConversationType().getName(), message.getTargetId()));
            uiConversation.setIconUrl(null);
        } else {
            uiConversation.setUIConversationTitle(title);
            uiConversation.setIconUrl(portrait);
        }
        uiConversation.setConversationType(message.getConversationType());
        uiConversation.setConversationTargetId(message.getTargetId());
        // For sent messages the sender is the current user, read from RongIM when it is available;
        // otherwise the sender id is left unset.
        if (message.getMessageDirection() == Message.MessageDirection.SEND) {
            if (RongIM.getInstance() != null)
                uiConversation.setConversationSenderId(RongIM.getInstance().getCurrentUserId());
        } else {
            uiConversation.setConversationSenderId(message.getSenderUserId());
        }
        uiConversation.setSentStatus(message.getSentStatus());
        uiConversation.setLatestMessageId(message.getMessageId());
        uiConversation.setConversationGatherState(gathered);

        // Runs after the fields above are set and passes the object to its own builder to produce
        // the display content.
        uiConversation.setConversationContent(uiConversation.buildConversationContent(uiConversation));
        // The mention state comes from the mention manager for this message rather than from a
        // stored count.
        uiConversation.setMentionedFlag(RongMentionManager.getInstance().isMentioned(message));
        return uiConversation;

    }
}
