package cn.norvavio.work.echat;

import cn.norvavio.work.echat.message.JoinChannelMessage;
import cn.norvavio.work.echat.message.VoipNotifyMessage;
import cn.norvavio.work.echat.message.VoipState;
import cn.norvavio.work.impub.model.call.CallInfo;
import cn.norvavio.work.impub.model.call.VoipService;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;

/**
 * A call's answers as chat messages to the caller: a refusal is a VoipNotifyMessage (which ends
 * the caller's call screen and shows as the call's notice), an answer a JoinChannelMessage.
 */
public class EVoipService implements VoipService {

    @Override
    public void acceptCall(CallInfo callInfo) {
        send(callInfo, JoinChannelMessage.obtain());
    }

    @Override
    public void rejectCall(CallInfo callInfo) {
        send(callInfo, VoipNotifyMessage.obtain(callInfo.msgType, VoipState.TARGET_REFUSE, callInfo.callerId));
    }

    private void send(CallInfo callInfo, MessageContent content) {
        Message message = Message.obtain(callInfo.callerId, Conversation.ConversationType.PRIVATE, content);
        RongIMClient.getInstance().sendMessage(message, null, null, null, null);
    }
}
