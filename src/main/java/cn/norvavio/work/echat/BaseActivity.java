package cn.norvavio.work.echat;

import android.content.Context;

import cn.norvavio.work.impub.BaseChatActivity;

import io.rong.imlib.model.Conversation;

/**
 * Base of the chat screens: their requests are cancelled with the screen (BaseChatActivity), and
 * they keep the type of the conversation they show.
 */
public class BaseActivity extends BaseChatActivity {

    protected Conversation.ConversationType conversationType;

    /** The context that the screen's dialogs and notices use. */
    protected Context getHostContext() {
        return this;
    }
}
