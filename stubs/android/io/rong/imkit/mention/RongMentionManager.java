package io.rong.imkit.mention;

import java.util.ArrayList;
import java.util.List;

import io.rong.imkit.RongContext;
import io.rong.imkit.widget.provider.InputProvider;
import io.rong.imkit.widget.provider.TextInputProvider;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MentionedInfo;
import io.rong.imlib.model.UserInfo;

/**
 * Stand-in for the RongCloud IM kit's mentions: members picked for the text being typed (inserted
 * as "@name "), which the next text sent carries; and whether a received message mentions this user.
 */
public class RongMentionManager {
    private static final RongMentionManager INSTANCE = new RongMentionManager();

    private final List<UserInfo> picked = new ArrayList<>();
    private String curUserId;
    private IMentionedInputListener listener;

    public static RongMentionManager getInstance() {
        return INSTANCE;
    }

    public void setCurUserId(String userId) {
        curUserId = userId;
    }

    public void setMentionedInputListener(IMentionedInputListener listener) {
        this.listener = listener;
    }

    public IMentionedInputListener getMentionedInputListener() {
        return listener;
    }

    /** A '@' was typed: the app's listener may pick a member for it. */
    public void onMentionedInput(Conversation.ConversationType type, String targetId) {
        if (listener != null) {
            listener.onMentionedInput(type, targetId);
        }
    }

    /** A member picked for a '@' already typed: only the name goes in. */
    public void mentionMember(UserInfo user) {
        picked.add(user);
        append(user.getName() + " ");
    }

    /** A member mentioned with no '@' typed (a portrait held down): "@name " goes in. */
    public void onMemberMentioned(String userId) {
        UserInfo user = RongContext.getInstance().getUserInfoFromCache(userId);
        if (user != null) {
            picked.add(user);
            append("@" + user.getName() + " ");
        }
    }

    private void append(String text) {
        InputProvider.MainInputProvider main = RongContext.getInstance().getPrimaryInputProvider();
        if (main instanceof TextInputProvider && ((TextInputProvider) main).getEditText() != null) {
            ((TextInputProvider) main).getEditText().getText().append(text);
        }
    }

    /** The mention for a text about to be sent (the picked members still named in it), then forgets them. */
    public MentionedInfo takeMentionedInfo(String text) {
        List<String> ids = new ArrayList<>();
        for (UserInfo u : picked) {
            if (text != null && u.getName() != null && text.contains("@" + u.getName())) {
                ids.add(u.getUserId());
            }
        }
        picked.clear();
        return ids.isEmpty() ? null : new MentionedInfo(MentionedInfo.MentionedType.PART, ids, null);
    }

    public boolean isMentioned(Message message) {
        MentionedInfo info = message == null || message.getContent() == null ? null : message.getContent().getMentionedInfo();
        if (info == null || message.getMessageDirection() == Message.MessageDirection.SEND) {
            return false;
        }
        return info.getType() == MentionedInfo.MentionedType.ALL
                || (info.getMentionedUserIdList() != null && info.getMentionedUserIdList().contains(curUserId));
    }
}
