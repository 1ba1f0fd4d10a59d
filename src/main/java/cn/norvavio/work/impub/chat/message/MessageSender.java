/*
 * Sends chat and acknowledgement messages for the logged-in user. A plain send checks the content,
 * the login and the target, builds a ChatMessage and hands it to the handler given to setHandler.
 * The acknowledgement flows first run a server request through RequestLoader2 and call sendMessage
 * only from that request's result callback, so the chat message follows a successful request.
 * Every request is tagged with this instance's hashCode. Public service messages skip the handler
 * and go out directly as a request.
 */
package cn.norvavio.work.impub.chat.message;

import android.text.TextUtils;

import cn.norvavio.work.base.contacts.dataloader.IResponseCtrl;
import cn.norvavio.work.base.contacts.dataloader.RequestBase;
import cn.norvavio.work.base.contacts.dataloader.RequestLoader2;
import cn.norvavio.work.base.contacts.session.SessionHolder;
import cn.norvavio.work.base.publicservice.PublicServiceManager;
import cn.norvavio.work.base.publicservice.beans.PublicServiceInfo;
import cn.norvavio.work.impub.chat.message.messagecontents.AckMessageContent;
import cn.norvavio.work.impub.chat.message.messagecontents.AckNotifyMessageContent;
import cn.norvavio.work.impub.chat.message.messagecontents.EPublicServiceTextMessage;
import cn.norvavio.work.impub.network.bean.AckBean;
import cn.norvavio.work.impub.network.bean.AckUserBean;
import cn.norvavio.work.impub.network.request.AckDataHolder;
import cn.norvavio.work.impub.network.request.CounterHolder;
import cn.norvavio.work.impub.network.requests.ACKMessageOptRequest;
import cn.norvavio.work.impub.network.requests.AckUserStateRequest;
import cn.norvavio.work.impub.network.requests.SendPublicServiceMessageRequest;

import java.util.List;

public class MessageSender {
    /**
     * Null until setHandler is called; while it is null, dispatchMessage reports NO_HANDLER.
     */
    private MessageHandler2 handler;

    /**
     * 发送消息
     *
     * @param chatType 消息类型（群聊，单聊）
     * @param target   接收对象（群id，user id）
     * @param content  消息内容
     * @param callback 回调
     */
    private void sendMessage(final IMChatType chatType, final String target, final MessageContent2 content, final SendCallback callback) {
        // The checks run in this order and stop at the first failure, so null content reports
        // EMPTY_CONTENT even when the user is also logged out.
        if (content == null) {
            callback.onResult(SendCallback.Result.EMPTY_CONTENT);
            return;
        }
        if (!checkLogin(callback)) {
            return;
        }
        if (!checkTarget(chatType, target, callback)) {
            return;
        }
        // The session user id is already known to be non-empty, and the chat type, target and
        // content have been checked, so build() cannot fail here.
        String sender = SessionHolder.getUserId();
        dispatchMessage(new ChatMessage.ChatMessageBuilder()
                .setSender(sender).setContent(content).setChatType(chatType)
                .setTarget(target).build(), callback);
    }

    /**
     * 分拥消息
     *
     * @param message
     * @param callback
     */
    private void dispatchMessage(ChatMessage message, SendCallback callback) {
        // A null callback is tolerated here, and the result is simply dropped.
        if (handler != null) {
            handler.handle(message, callback);
        } else {
            if (callback != null) {
                callback.onResult(SendCallback.Result.NO_HANDLER);
            }
        }
    }

    private void notifyAckGroup(final String target, AckBean data, AckNotifyMessageContent extra, final SendCallback callback) {
        // Maps the notify status to the user state sent to the server: status 3 gives 4, and any
        // other status gives 2 (for example, 2 gives 2).
        int stat = (extra.getStatus() == 3 ? 4 : 2);
        final AckNotifyMessageContent content = extra;
        AckUserStateRequest request = new AckUserStateRequest(extra.getUserId(), stat);
        request.setTag(hashCode());
        request.addResultCallback(new IResponseCtrl.ResultCallback<CounterHolder>() {
            @Override
            public void onResult(CounterHolder result) {
                // The group message is sent only when the state request succeeds and returns data;
                // otherwise the callback gets REQUEST_FAILED.
                if (result.isOk() && result.hasData()) {
                    sendMessage(IMChatType.GROUP, target, content, callback);
                } else {
                    if (callback != null) {
                        callback.onResult(SendCallback.Result.REQUEST_FAILED);
                    }
                }
            }
        });
        RequestLoader2.getInstance().addRequest(request);
    }

    /**
     * Rejects a null chat type or a null or empty target by reporting INVALID_TARGET.
     */
    private boolean checkTarget(IMChatType chatType, String target, SendCallback callback) {
        boolean ok = true;
        if (chatType == null || TextUtils.isEmpty(target)) {
            ok = false;
            callback.onResult(SendCallback.Result.INVALID_TARGET);
        }
        return ok;
    }

    private boolean checkLogin(SendCallback callback) {
        boolean ok = true;
        if (TextUtils.isEmpty(SessionHolder.getUserId())) {
            if (callback != null) {
                callback.onResult(SendCallback.Result.NOT_LOGGED_IN);
            }
            ok = false;
        }
        return ok;
    }

    private void ackMessage(final String target, AckBean data, final AckNotifyMessageContent content,
                            final SendCallback callback) {
        // Deletes the acknowledgement record on the server, then posts the notify content to the
        // group; unlike notifyAckGroup, success here does not require result data.
        ACKMessageOptRequest request = ACKMessageOptRequest.deleteAck(data);
        request.setTag(hashCode());
        request.addResultCallback(new IResponseCtrl.ResultCallback<AckDataHolder>() {
            @Override
            public void onResult(AckDataHolder result) {
                if (result.isOk()) {
                    sendMessage(IMChatType.GROUP, target, content, callback);
                } else {
                    if (callback != null) {
                        callback.onResult(SendCallback.Result.REQUEST_FAILED);
                    }
                }
            }
        });
        RequestLoader2.getInstance().addRequest(request);
    }

    /**
     * Fetches the acknowledgement for userId, builds the notify content from the returned data and
     * routes it by status. A status of 1 goes through ackMessage, which deletes the record first,
     * and any other status goes through notifyAckGroup, which updates the user state first. When
     * the fetch fails or returns no data, the callback is not called.
     */
    public void loadAckDetails(final int status, final String userId, final int ackType, final SendCallback callback) {
        if (!checkLogin(callback)) return;
        ACKMessageOptRequest request = ACKMessageOptRequest.fetchAck(userId);
        request.setTag(hashCode());
        request.addResultCallback(new IResponseCtrl.ResultCallback<AckDataHolder>() {
            @Override
            public void onResult(AckDataHolder result) {
                if (result.isOk() && result.hasData()) {
                    AckBean bean = result.getAckBean();
                    if (!checkTarget(IMChatType.GROUP, bean.getChatroomId(), callback)) {
                        return;
                    }
                    List<AckUserBean> list = result.getAckUsers();
                    // Copies only the user ids, in list order; an empty list gives an empty array.
                    String[] all = new String[list.size()];
                    for (int i = 0; i < list.size(); ++i) {
                        all[i] = list.get(i).getUserId();
                    }
                    AckNotifyMessageContent nc = new AckNotifyMessageContent();
                    nc.setStatus(status);
                    nc.setChatroomId(bean.getChatroomId());
                    nc.setUserId(userId);
                    // The bean's user id is stored as the ack id, and the current session user is
                    // stored as extra.
                    nc.setAckId(bean.getUserId());
                    nc.setUserIds(all);
                    nc.setExtented(bean.getExtented());
                    nc.setAckType(ackType);
                    nc.setExtra(SessionHolder.getUserId());
                    if (nc.getStatus() == 1) {
                        ackMessage(bean.getChatroomId(), bean, nc, callback);
                    } else {
                        notifyAckGroup(bean.getChatroomId(), bean, nc, callback);
                    }
                }
            }
        });
        RequestLoader2.getInstance().addRequest(request);
    }

    public void sendAckMessage(final IMChatType chatType, final String target, final AckMessageContent content, final SendCallback callback) {
        // Reads the content's fields before any check, so the content must be non-null.
        ACKMessageOptRequest request = ACKMessageOptRequest.addAck(target, content.getExtented(), content.getStatus(),
                content.getExtra(), content.getUserIds());
        request.setTag(hashCode());
        request.addResultCallback(new IResponseCtrl.ResultCallback<AckDataHolder>() {
            @Override
            public void onResult(AckDataHolder result) {
                if (result.isOk() && result.hasData()) {
                    AckBean bean = result.getAckBean();
                    // The server-assigned ack id is written into the content in place before
                    // sending, so the outgoing message carries it.
                    content.setAckId(bean.getAckId());
                    sendMessage(chatType, target, content, callback);
                } else {
                    if (callback != null) {
                        callback.onResult(SendCallback.Result.REQUEST_FAILED);
                    }
                }
            }
        });
        RequestLoader2.getInstance().addRequest(request);
    }

    public void setHandler(MessageHandler2 handler) {
        this.handler = handler;
    }

    /**
     * When the service id has no known detail, nothing is sent and nothing is reported; otherwise
     * the request skips both the handler and the login check.
     */
    public void sendPublicServiceMessage(EPublicServiceTextMessage content) {
        PublicServiceInfo info = PublicServiceManager.getInstance().getDetail(content.getPublicServiceId());
        if (info != null) {
            String serviceUri = info.getServiceUri();
            SendPublicServiceMessageRequest request = new SendPublicServiceMessageRequest(serviceUri, content);
            request.setRequestType(RequestBase.RequestFlags.FLAG_SECOND);
            RequestLoader2.getInstance().addRequest(request);
        }
    }

    /**
     * Stores the current user as the content's user id and ackType as its status; login and target
     * are checked before any request is made.
     */
    public void sendAckGroupMessage(final String chatroomId, String[] users,
                                    String extented, int ackType, long millis, SendCallback callback) {
        if (!checkLogin(callback)) return;
        if (!checkTarget(IMChatType.GROUP, chatroomId, callback)) return;
        String sender = SessionHolder.getUserId();
        AckMessageContent content = new AckMessageContent();
        content.setChatroomId(chatroomId);
        content.setUserId(sender);
        content.setUserIds(users);
        content.setExtented(extented);
        content.setStatus(ackType);
        content.setTimestamp(millis);
        sendAckMessage(IMChatType.GROUP, chatroomId, content, callback);
    }
}
