package cn.norvavio.work.echat;

import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.RemoteException;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import cn.norvavio.cryptio.CryptIO;
import cn.norvavio.cryptio.exception.UnsupportedException;
import cn.norvavio.work.base.BaseApplication;
import cn.norvavio.work.base.Md5Utils;
import cn.norvavio.work.base.contacts.addressbook.team.TeamInfoData;
import cn.norvavio.work.base.contacts.dataloader.RequestBase;
import cn.norvavio.work.base.contacts.dataloader.RequestLoader2;
import cn.norvavio.work.base.contacts.launcher.ILauncher;
import cn.norvavio.work.base.contacts.launcher.UILauncher;
import cn.norvavio.work.base.contacts.launcher.info.LaunchInfo;
import cn.norvavio.work.base.contacts.session.SessionHolder;
import cn.norvavio.work.base.data.Session;
import cn.norvavio.work.base.datastorage.SessionStorage;
import cn.norvavio.work.base.eventcenter.EventBus2;
import cn.norvavio.work.base.eventcenter.EventName;
import cn.norvavio.work.base.message.IMessage;
import cn.norvavio.work.base.message.Message2;
import cn.norvavio.work.base.message.MessageNotifier;
import cn.norvavio.work.base.message.MessageUtils;
import cn.norvavio.work.base.publicservice.PublicServiceManager;
import cn.norvavio.work.base.publicservice.beans.MenuGroup;
import cn.norvavio.work.base.publicservice.beans.PublicServiceInfo;
import cn.norvavio.work.base.util.ChannelUtils;
import cn.norvavio.work.base.util.CompanySettingsUtils;
import cn.norvavio.work.base.util.log.FliedDef;
import cn.norvavio.work.base.util.log.LogHelper;
import cn.norvavio.work.baseshare.service.ServiceManager;
import cn.norvavio.work.contact.common.ContactStorage;
import cn.norvavio.work.contact.database.beans.Contact;
import cn.norvavio.work.contact.loaders.request.ContactLoaderFactory;
import cn.norvavio.work.contact.loaders.request.UserInfoRequest;
import cn.norvavio.work.contact.loaders.request.result.ContactDetailInfoResult;
import cn.norvavio.work.echat.conversation.ConversationListener;
import cn.norvavio.work.echat.holder.ConversationTypeHolder;
import cn.norvavio.work.echat.message.ActionCardMessage;
import cn.norvavio.work.echat.message.EReceiptMessage;
import cn.norvavio.work.echat.message.EmptyMessage;
import cn.norvavio.work.echat.message.FollowTempMessage;
import cn.norvavio.work.echat.message.HandshakeMessage;
import cn.norvavio.work.echat.message.JoinChannelMessage;
import cn.norvavio.work.echat.message.LinkMessage;
import cn.norvavio.work.echat.message.MarkdownMessage;
import cn.norvavio.work.echat.message.ReceiptNotifyMessage;
import cn.norvavio.work.echat.message.ReceiptSendMessage;
import cn.norvavio.work.echat.message.SharePlayMessage;
import cn.norvavio.work.echat.message.SysNotifyToGroupMessage;
import cn.norvavio.work.echat.message.VoipMessage;
import cn.norvavio.work.echat.message.VoipNotifyMessage;
import cn.norvavio.work.echat.message.cloudfile.CloudFileCommentMessage;
import cn.norvavio.work.echat.message.cloudfile.CloudFileCreateMessage;
import cn.norvavio.work.echat.message.cloudfile.CloudFileDeleteMessage;
import cn.norvavio.work.echat.message.cloudfile.CloudFileMessage;
import cn.norvavio.work.echat.message.cloudfile.CloudFileRecoverMessage;
import cn.norvavio.work.echat.message.cloudfile.CloudFileRenameMessage;
import cn.norvavio.work.echat.message.cloudfile.CloudFileShiftDeleteMessage;
import cn.norvavio.work.echat.message.cloudfile.CloudFileShiftInMessage;
import cn.norvavio.work.echat.message.cloudfile.CloudFileShiftOutMessage;
import cn.norvavio.work.echat.message.cloudfile.CloudFileUpdateMessage;
import cn.norvavio.work.echat.message.groupmessage.GroupBaseMessage;
import cn.norvavio.work.echat.message.groupmessage.GroupCreateMessage;
import cn.norvavio.work.echat.message.groupmessage.GroupInfoUpdateMessage;
import cn.norvavio.work.echat.message.groupmessage.GroupMemberInfoUpdateMessage;
import cn.norvavio.work.echat.message.groupmessage.UserJoinGroupMessage;
import cn.norvavio.work.echat.message.groupmessage.UserLeaveGroupMessage;
import cn.norvavio.work.echat.message2.ReceiptUtils;
import cn.norvavio.work.echat.portal.PortalMessage;
import cn.norvavio.work.echat.portal.PortalMessageProvider;
import cn.norvavio.work.echat.shareplay.SharePlayHelper;
import cn.norvavio.work.echat.widgets.provider.ConversationListProvider;
import cn.norvavio.work.echat.widgets.provider.CustomConversationProvider;
import cn.norvavio.work.echat.widgets.provider.ExtendProviderRegistry;
import cn.norvavio.work.echat.widgets.provider.cloudfile.CloudFileCommentProvider;
import cn.norvavio.work.echat.widgets.provider.cloudfile.CloudFileCreateProvider;
import cn.norvavio.work.echat.widgets.provider.cloudfile.CloudFileDeleteProvider;
import cn.norvavio.work.echat.widgets.provider.cloudfile.CloudFileMessageProvider;
import cn.norvavio.work.echat.widgets.provider.cloudfile.CloudFileRecoverProvider;
import cn.norvavio.work.echat.widgets.provider.cloudfile.CloudFileRenameProvider;
import cn.norvavio.work.echat.widgets.provider.cloudfile.CloudFileShiftDeleteProvider;
import cn.norvavio.work.echat.widgets.provider.cloudfile.CloudFileShiftInProvider;
import cn.norvavio.work.echat.widgets.provider.cloudfile.CloudFileShiftOutProvider;
import cn.norvavio.work.echat.widgets.provider.cloudfile.CloudFileUpdateProvider;
import cn.norvavio.work.echat.widgets.provider.group.GroupCreateProvider;
import cn.norvavio.work.echat.widgets.provider.group.GroupInfoUpdateProvider;
import cn.norvavio.work.echat.widgets.provider.group.GroupMemberInfoUpdateProvider;
import cn.norvavio.work.echat.widgets.provider.group.UserJoinGroupMessageProvider;
import cn.norvavio.work.echat.widgets.provider.group.UserLeaveGroupMessageProvider;
import cn.norvavio.work.echat.widgets.provider.input.CameraInputWrapper;
import cn.norvavio.work.echat.widgets.provider.input.CloudFileInputProvider;
import cn.norvavio.work.echat.widgets.provider.input.EchatTextInputProvider;
import cn.norvavio.work.echat.widgets.provider.input.ImageInputWrapper;
import cn.norvavio.work.echat.widgets.provider.input.PublicServiceInputProvider;
import cn.norvavio.work.echat.widgets.provider.input.SharePlayInputProvider;
import cn.norvavio.work.echat.widgets.provider.input.EchatVoiceInputProvider;
import cn.norvavio.work.echat.widgets.provider.input.SendCloudFileInputProvider;
import cn.norvavio.work.echat.widgets.provider.messages.ActionCardProvider;
import cn.norvavio.work.echat.widgets.provider.messages.CommandMessageProvider;
import cn.norvavio.work.echat.widgets.provider.messages.EReceiptProvider;
import cn.norvavio.work.echat.widgets.provider.messages.FollowTempProvider;
import cn.norvavio.work.echat.widgets.provider.messages.GroupNotificationProvider;
import cn.norvavio.work.echat.widgets.provider.messages.ImageMessageProvider;
import cn.norvavio.work.echat.widgets.provider.messages.LinkMessageProvider;
import cn.norvavio.work.echat.widgets.provider.messages.MarkdownMessageProvider;
import cn.norvavio.work.echat.widgets.provider.messages.ReceiptMessageProvider;
import cn.norvavio.work.echat.widgets.provider.messages.ReceiptNotifyMessageProvider;
import cn.norvavio.work.echat.widgets.provider.messages.ReferenceProvider;
import cn.norvavio.work.echat.widgets.provider.messages.SharePlayMessageProvider;
import cn.norvavio.work.echat.widgets.provider.messages.SysNotifyProvider;
import cn.norvavio.work.echat.widgets.provider.messages.VoipNotifyMessageProvider;
import cn.norvavio.work.impub.IMManager;
import cn.norvavio.work.impub.chat.cache.UserInfoLoader;
import cn.norvavio.work.impub.chat.message.IMChatType;
import cn.norvavio.work.impub.chat.message.MessageRecipients;
import cn.norvavio.work.impub.chat.message.messagecontents.EPublicServiceTextMessage;
import cn.norvavio.work.impub.utils.AccountIdUtils;
import cn.norvavio.work.impub.utils.ConversationPrefs;
import cn.norvavio.work.impub.model.ImpubInfo;
import cn.norvavio.work.impub.model.ImpubMatcher;
import cn.norvavio.work.impub.team.bean.TeamBean;
import cn.norvavio.work.impub.team.database.TeamDao;
import cn.norvavio.work.impub.team.f.TeamUpdater;
import cn.norvavio.work.impub.team.storage.UserStorageKey;

import io.rong.common.RLog;
import io.rong.eventbus.EventBus;
import io.rong.imkit.R;
import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imkit.cache.userinfo.RongUserInfoManager;
import io.rong.imkit.mention.RongMentionManager;
import io.rong.imkit.utils.EChatSettingUtils;
import io.rong.imkit.widget.provider.CameraInputProvider;
import io.rong.imkit.widget.provider.ImageInputProvider;
import io.rong.imkit.widget.provider.LocationInputProvider;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Group;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.message.CommandMessage;
import io.rong.message.GroupNotificationMessage;
import io.rong.message.ReceiptMessage;
import io.rong.message.ReferenceMessage;
import io.rong.message.TextMessage;

import java.io.File;
import java.util.Arrays;

@SuppressWarnings("ALL")
public class EChatEventSetup {

    private static EChatEventSetup mInstance;

    private HandlerThread notifyThread;
    private Handler notifyHandler;
    private long lastMessageTime = System.currentTimeMillis();

    private EChatEventSetup() {
        initNotifyThread();
    }

    public static EChatEventSetup getInstance() {
        if (mInstance == null) {
            mInstance = new EChatEventSetup();
        }

        return mInstance;
    }

    private UserInfo fetchContactUserInfo(String userId) {

        io.rong.imlib.model.UserInfo result = null;
        long startTime = System.currentTimeMillis();

        UserInfoRequest request2 = new UserInfoRequest(userId);
        request2.setRequestType(RequestBase.RequestFlags.FLAG_FIRST);
        ContactDetailInfoResult result2 = (ContactDetailInfoResult) RequestLoader2.getInstance().execute(request2);
        if (result2.isOk() && result2.hasData()) {
            Contact userInfo = result2.getContact();
            if (userInfo != null) {
                String avatarUrl = userInfo.getPortrait();
                String username = userInfo.getNickname();
                username = TextUtils.isEmpty(username) ? userInfo.getName() : username;
                result = new io.rong.imlib.model.UserInfo(userInfo.getContactId(), username, avatarUrl != null ? Uri.parse(avatarUrl) : null);
                Log.d("EventSetUp", "ContactBaseInfoRequest = " + (System.currentTimeMillis() - startTime) + " userInfo name = " + result.getName());
            }
        }

        return result;
    }

    private boolean isSelfRemoved(GroupBaseMessage groupBaseMessage) {
        if (groupBaseMessage instanceof UserLeaveGroupMessage) {
            UserLeaveGroupMessage message = (UserLeaveGroupMessage) groupBaseMessage;
            int[] ids = message.getUser_ids();
            int myId = Integer.valueOf(SessionHolder.getUserId());
            if (ids != null) {
                for (int id : ids) {
                    if (id == myId) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private boolean handleGroupMessage(Message message, boolean isPastMessage) {
        MessageContent messageContent = message.getContent();
        boolean handle = false;
        if (messageContent instanceof GroupBaseMessage) {
            GroupBaseMessage groupMessage = (GroupBaseMessage) message.getContent();
            Log.d("Listener", String.format("receive GroupBaseMessage :%s, %s", groupMessage.getId(), groupMessage.getOperation()));
            if (message.getSenderUserId().equals("0")) {
                message.setSenderUserId(String.valueOf(groupMessage.getExt_info()
                        .getBy_user()));
            }

            if (message.getTargetId().equals("0")) {
                message.getReceivedStatus().setRead();
                RongIM.getInstance().setMessageReceivedStatus(message.getMessageId(), message.getReceivedStatus());
            }

            String targetId = "0".equals(message.getTargetId())
                    ? (groupMessage.getExt_info() != null && groupMessage.getExt_info()
                    .getGroup_Type() == 2) ? "2_" + groupMessage.getId() : Conversation.ConversationType.GROUP.getValue()
                    + "_" + groupMessage.getId() : message.getTargetId();

            LogHelper.logDebug(FliedDef.RONGCLIENT, "rong groupMessage operation:" + groupMessage.getOperation() + " groupMessage = " + groupMessage.getId());
            int command;
            switch (groupMessage.getOperation()) {
                case "DismissGroup":
                    command = 0;
                    break;
                case "KickedGroup":
                    command = 1;
                    break;
                case "QuitGroup":
                    command = 2;
                    break;
                case "EnterGroup":
                    command = 3;
                    break;
                case "ModifyGroupDescription":
                    command = 4;
                    break;
                case "ModifyGroupAvatar":
                    command = 5;
                    break;
                case "ModifyGroupName":
                    command = 6;
                    break;
                case "CreateGroup":
                    command = 7;
                    break;
                case "UpGradeDiscussion":
                    command = 8;
                    break;
                case "UpdateGroupMember":
                    command = 9;
                    break;
                default:
                    command = -1;
                    break;
            }

            switch (command) {
                case 0:
                    RongIM.getInstance().clearTextMessageDraft(Conversation.ConversationType.GROUP, targetId);
                    EventBus.getDefault().post(ConversationTypeHolder.of(Conversation.ConversationType.GROUP));
                    RongIM.getInstance().removeConversation(Conversation.ConversationType.GROUP, targetId);
                    break;
                case 1:
                case 2:
                    if (SessionHolder.isLoggedIn() && isSelfRemoved(groupMessage)) {
                        if (message.getTargetId().equals("0") && message.getConversationType() == Conversation.ConversationType.PRIVATE) {
                            message.setConversationType(Conversation.ConversationType.GROUP);
                        }
                        RongIM.getInstance().removeConversation(Conversation.ConversationType.GROUP, targetId);
                        EventBus.getDefault().post(ConversationTypeHolder.of(Conversation.ConversationType.GROUP));
                        deleteLocalGroupInfo(targetId);
                    } else {
                        if (!isPastMessage) {
                            notifyGroupInfo(message.getTargetId());
                        }
                    }
                    break;
                case 3:
                    notifyGroupInfo(message.getTargetId());
                    break;
                case 4:
                case 5:
                case 6:
                    if (!isPastMessage) {
                        notifyGroupInfo(message.getTargetId());
                    }
                    break;
                case 7:
                    if (!isPastMessage) {
                        notifyGroupInfo(message.getTargetId());
                    }
                    break;
                case 8:
                case 9:
                    if (!isPastMessage) {
                        notifyGroupInfo(message.getTargetId());
                    }
                    break;
                default:
                    Log.e("Listener", "Unrecognized command");
                    break;
            }

            EventBus.getDefault().post(groupMessage);
            handle = true;
        }

        return handle;
    }

    private UserInfo getUserInfoById(String userId) {

        UserInfo result = null;
        long startTime = System.currentTimeMillis();

        cn.norvavio.work.base.contacts.common.beans.UserInfo userInfo = UserInfoLoader.getInstance().getUserInfo(userId);
        if (userInfo != null) {
            String avatarUrl = userInfo.getPortrait();
            String username = userInfo.getNickname();
            username = TextUtils.isEmpty(username) ? userInfo.getName() : username;
            result = new UserInfo(userInfo.getContactId(), username, avatarUrl != null ? Uri.parse(avatarUrl) : null);
            Log.d("EventSetUp", "getUserInfoById = " + (System.currentTimeMillis() - startTime) + " userInfo name = " + result.getName());
        }

        return result;
    }

    private static void notifyGroupInfo(String groupId) {
        LogHelper.logDebug(FliedDef.TEAMUPDATE, "EventSetup notifyGroupInfo");
        TeamInfoData.getInstance().refreshTeamInfo(groupId, null);
    }

    private boolean handleHandshake(Message message) {
        MessageContent messageContent = message.getContent();
        boolean handled = false;
        if (messageContent instanceof HandshakeMessage) {
            HandshakeMessage handshakeMessage = (HandshakeMessage) message.getContent();
            if (handshakeMessage.isAttempMessage()) {
                if (handshakeMessage.shakeHands()) {
                    String targetId = "";
                    switch (message.getConversationType()) {
                        case PRIVATE:
                            targetId = handshakeMessage.getChatOrganizer();
                            break;

                        case GROUP:
                            targetId = message.getTargetId();
                            break;

                        default:
                            break;
                    }

                    Message replyMessage = Message.obtain(targetId, message.getConversationType(), handshakeMessage);
                    RongIMClient.getInstance().sendMessage(replyMessage, null, null, null, null);
                }
                handled = true;
            } else if (handshakeMessage.isShakeHandMessage()) {
                IMManager mgr = IMManager.getInstance();
                if (mgr.getListenerRegistry().getSessionStatus().isActive()) {
                    ImpubInfo info = mgr.getListenerRegistry().getSessionStatus().getAccount();
                    if (null == info) {
                        return true;
                    }
                    int totalCount = info.getTotal();
                    if (handshakeMessage.getChatUUID() == totalCount) {
                        ImpubMatcher.Args map = new ImpubMatcher.Args();
                        map.title = info.getName();
                        map.kind = info.getIndex();
                        map.end = info.getSize();
                        map.label = info.getUser().getContactId();
                        map.setPaths(info.getItems().get(0));
                        map.start = totalCount;
                        mgr.getSessionListener().matches(map);

                    }
                }
                handled = true;
            }
        }

        return handled;
    }


    private static void deleteLocalGroupInfo(String targetId) {
        LogHelper.logDebug(FliedDef.TEAMUPDATE, "deleteLocalGroupInfo groupId:" + targetId);
        TeamDao.deleteTeamFromLocal(targetId);
    }

    private boolean handleCloudFileMessage(Message message) {
        MessageContent messageContent = message.getContent();
        if (messageContent instanceof CloudFileMessage) {
            CloudFileMessage cloudFileMessage = (CloudFileMessage) messageContent;
            String groupId = cloudFileMessage.getFile()
                    .getGroupid();
            String fileId = cloudFileMessage.getFile()
                    .getFileid();

            if (message.getSenderUserId()
                    .equals("0")) {
                message.setSenderUserId(String.valueOf(cloudFileMessage.getFrom_userid()));

                if (SessionStorage.isCurrentUser(message.getSenderUserId())) {
                    message.getReceivedStatus()
                            .setRead();
                    RongIM.getInstance()
                            .setMessageReceivedStatus(message.getMessageId(), message.getReceivedStatus());
                }
            }

            return true;

        }

        return false;
    }

    public static byte[] getAndroidIdKey() {
        String androidId = Settings.Secure.getString(BaseApplication.getInstance()
                .getContentResolver(), Settings.Secure.ANDROID_ID);
        String key16 = Md5Utils.md5OfString(androidId);
        return Arrays.copyOf(key16.getBytes(), 16);
    }

    private boolean handleGroupNotification(Message message) {
        int command;
        MessageContent messageContent = message.getContent();

        if (messageContent instanceof GroupNotificationMessage) {
            GroupNotificationMessage notificationMessage = (GroupNotificationMessage) message.getContent();
            Log.e("Listener",
                    String.format("receive GroupNotificationMessage :%s, %s, %s, %s", notificationMessage.getOperatorUserId(), notificationMessage.getOperation(),
                            notificationMessage
                                    .getData(),
                            notificationMessage.getMessage()));
            switch (notificationMessage.getOperation()) {
                case "DismissGroup":
                    command = 0;
                    break;
                case "KickedGroup":
                    command = 2;
                    break;
                case "QuitGroup":
                    command = 1;
                    break;
                case "EnterGroup":
                    command = 3;
                    break;
                case "ModifyGroupName":
                    command = 4;
                    break;
                case "CreateGroup":
                    command = 5;
                    break;
                default:
                    command = -1;
                    break;
            }

            switch (command) {
                case 0:
                    EventBus.getDefault().post(ConversationTypeHolder.of(Conversation.ConversationType.GROUP));
                    RongIM.getInstance().clearMessages(message.getConversationType(), message.getTargetId());
                    break;
                case 1:
                    if (SessionHolder.isLoggedIn() && SessionHolder.getNickname().equals(notificationMessage.getMessage())) {
                        RongIM.getInstance().clearMessages(message.getConversationType(), message.getTargetId());
                        deleteLocalGroupInfo(message.getTargetId());
                    } else {
                        notifyGroupInfo(message.getTargetId());
                    }
                    break;
                case 2:
                    if (message.getConversationType() == Conversation.ConversationType.PRIVATE) {
                        String targetId = notificationMessage.getExtra();
                        RongIM.getInstance().insertMessage(Conversation.ConversationType.GROUP, notificationMessage.getOperatorUserId(), targetId, notificationMessage,
                                null);
                    }

                    RongIM.getInstance().clearMessages(message.getConversationType(), message.getTargetId());
                    notifyGroupInfo(message.getTargetId());
                    break;
                case 3:
                    notifyGroupInfo(message.getTargetId());
                    break;
                case 4:
                    notifyGroupInfo(message.getTargetId());
                    break;
                case 5:
                    notifyGroupInfo(message.getTargetId());
                    break;
                default:
                    Log.e("Listener", "Unrecognized command");
                    break;
            }

            EventBus.getDefault().post(notificationMessage);
            return true;
        }

        return false;
    }

    private boolean handleSysNotifyToGroup(Message message) {
        int command;
        MessageContent messageContent = message.getContent();

        if (messageContent instanceof SysNotifyToGroupMessage) {
            SysNotifyToGroupMessage notificationMessage = (SysNotifyToGroupMessage) message.getContent();
            String senderId = notificationMessage.getOperatorUserId();
            Log.e("Listener",
                    String.format("receive SysNotifyToGroupMessage :%s, %s, %s, %s", senderId, notificationMessage.getOperation(), notificationMessage.getData(),
                            notificationMessage.getMessage()));
            switch (notificationMessage.getOperation()) {
                case "DismissGroup":
                    command = 0;
                    break;
                case "KickedGroup":
                    command = 2;
                    break;
                case "QuitGroup":
                    command = 1;
                    break;
                case "EnterGroup":
                    command = 3;
                    break;
                case "ModifyGroupName":
                    command = 4;
                    break;
                default:
                    command = -1;
                    break;
            }
            switch (command) {
                case 1:
                    String groupId = notificationMessage.getExtra();
                    deleteLocalGroupInfo(groupId);
                    break;
                case 2:
                    String targetId = notificationMessage.getExtra();
                    GroupNotificationMessage groupNotificationMessage = GroupNotificationMessage.obtain(senderId, notificationMessage.getOperation(),
                            notificationMessage.getData(), notificationMessage.getMessage());
                    RongIM.getInstance().insertMessage(Conversation.ConversationType.GROUP, targetId, senderId, groupNotificationMessage, null);
                    deleteLocalGroupInfo(targetId);
                    break;
            }
            return true;
        }
        return false;
    }

    private boolean handleReceiptNotify(Message message) {
        boolean result = false;
        MessageContent messageContent = message.getContent();
        if (messageContent instanceof ReceiptNotifyMessage) {
            result = true;
            ReceiptNotifyMessage receiptNotifyMessage = (ReceiptNotifyMessage) message.getContent();
            int optionType = receiptNotifyMessage.getOprType();
            String thisUserId = SessionHolder.getUserId();
            String operateId = receiptNotifyMessage.getOperatorUserId();
            String senderId = receiptNotifyMessage.getSenderID();
            switch (optionType) {
                case 1:
                    if (!thisUserId.equals(operateId)) {
                        boolean receiptMsgShow = false;
                        String[] list = receiptNotifyMessage.getReceivers();
                        if (list != null) {
                            for (String userId : list) {
                                if (userId.equals(thisUserId)) {
                                    receiptMsgShow = true;
                                    break;
                                }
                            }
                            if (!receiptMsgShow) {
                                RongIM.getInstance().deleteMessages(new int[]{message.getMessageId()});
                                message.setContent(EmptyMessage.obtain());
                            }
                        } else {
                            RongIM.getInstance().deleteMessages(new int[]{message.getMessageId()});
                            message.setContent(EmptyMessage.obtain());
                        }
                    }
                    break;
                case 2:
                    if (!thisUserId.equals(senderId)) {
                        if (!thisUserId.equals(operateId)) {
                            RongIM.getInstance().deleteMessages(new int[]{message.getMessageId()});
                            message.setContent(EmptyMessage.obtain());
                        }
                    }
                    break;
            }
        }
        return result;
    }

    private void initNotifyThread() {
        if (notifyThread == null) {
            notifyThread = new HandlerThread("notifyThread");
            notifyThread.start();

            notifyHandler = new Handler(notifyThread.getLooper()) {
                @Override
                public void handleMessage(android.os.Message msg) {

                    IMessage mgr = IMessage.Stub.asInterface(ServiceManager.getInstance(BaseApplication.getInstance())
                            .getService(ServiceManager.ID.OPEN_MESSAGE_SERVICE));
                    Message2 message2 = new Message2();
                    message2.setTimestamp(lastMessageTime);

                    if (msg.what == 1) {
                        int arg1 = msg.arg1;
                        message2.setTag("有" + arg1 + "条未读消息");
                        message2.setType(arg1);
                        message2.setExt("INNER_IM");
                    } else if (msg.what == 2) {

                    } else if (msg.what == 3) {
                        Message message = (Message) msg.obj;
                        showActionCardNotification(message);
                        return;
                    }

                    Session session = SessionStorage.getSession();
                    if (session != null && session.token != null) {
                        try {
                            mgr.sendMessage(session.token, message2);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                }
            };
        }
    }

    private boolean handleReceiptMessage(Message message) {
        boolean result = false;
        MessageContent messageContent = message.getContent();
        if (ReceiptUtils.isReceiptMessage(message)) {
            result = true;
            ReceiptMessage receiptMessage = (ReceiptMessage) messageContent;
            if (!ReceiptUtils.isSentOrReceivedByMe(receiptMessage)) {
                RongIM.getInstance().deleteMessages(new int[]{message.getMessageId()});
                message.setContent(EmptyMessage.obtain());
            }
        }

        return result;
    }

    private boolean handleVoipMessage(Message message) {
        boolean result = false;
        MessageContent messageContent = message.getContent();
        if (messageContent instanceof VoipMessage) {
            if (message.getSenderUserId().equals(SessionHolder.getUserId())) {
                result = true;
            } else {
                VoipMessage voipMessage = (VoipMessage) message.getContent();
                int type = voipMessage.getType();

                UserInfo userInfo = RongContext.getInstance().getUserInfoFromCache(message.getSenderUserId());
                String name = null;
                String portrait = null;
                if (userInfo != null) {
                    name = userInfo.getName();
                    Uri avatar = userInfo.getPortraitUri();
                    if (avatar != null) {
                        portrait = avatar.toString();
                    }
                }

                cn.norvavio.work.base.contacts.common.beans.UserInfo userInfo1 = new cn.norvavio.work.base.contacts.common.beans.UserInfo();
                // the sender may not be cached yet; fall back to the id carried by the message
                userInfo1.setContactId(userInfo != null ? userInfo.getUserId() : message.getSenderUserId());
                userInfo1.setName(name);
                userInfo1.setPortrait(portrait);

                LaunchInfo info = new LaunchInfo(voipMessage.getChannelName(), 4097, type, 17, userInfo1, message.getTargetId());

                Bundle data = new Bundle();
                data.putParcelable("channel_bean", info);

                try {
                    UILauncher.getInstance().launch(ILauncher.UIType.BeInviteVideoUI, data, RongContext.getInstance());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                result = true;
            }
        }

        return result;
    }

    private static String[] getCacheFilePaths() {
        Context context = BaseApplication.getInstance();
        String prefs = context.getCacheDir()
                .getParent() + File.separator + "shared_prefs" + File.separator;
        String app_prefs = prefs + "cn.norvavio.work_preferences.xml";
        String countly_store = prefs + "COUNTLY_STORE.xml";
        String statistics = prefs + "Statistics.xml";
        String rong_push = prefs + "RongPush.xml";
        String token = prefs + "pushConfig.xml";
        String rc_token = prefs + "rc_token.xml";
        String navigation = prefs + "navigation.xml";

        String navcache = context.getFilesDir()
                .getPath() + File.separator + "RongCloud/navcache";
        String nav_host = context.getFilesDir()
                .getPath() + File.separator + "RongCloud/nav.cn.ronghub.com";

        String database = context.getCacheDir()
                .getParent() + File.separator + "databases" + File.separator;
        String rc_version = database + "rong_version.db";
        String rc_version_log = database + "rong_version.db-journal";

        return new String[]{app_prefs, countly_store, statistics, rong_push, token, rc_token, navigation, navcache, nav_host, rc_version, rc_version_log};
    }

    private void syncTeamUpdate() {
        ContactStorage.getInstance().putBoolean(new UserStorageKey("is_update"), false);
        if (!ContactStorage.getInstance().getBoolean(new UserStorageKey("have_local"), false)) {
            TeamUpdater.getInstance().checkUpdate();
        }
    }

    private boolean handleVoipNotify(Message message) {
        boolean result = false;
        MessageContent messageContent = message.getContent();
        if (messageContent instanceof VoipNotifyMessage) {
            result = true;
            Bundle data = null;
            try {
                if (UILauncher.getInstance().hasRecoveryHandler(ILauncher.UIType.BeInviteVideoUI)) {
                    UILauncher.getInstance().recover(ILauncher.UIType.BeInviteVideoUI, data);
                } else if (UILauncher.getInstance().hasRecoveryHandler(ILauncher.UIType.VideoUI)) {
                    UILauncher.getInstance().recover(ILauncher.UIType.VideoUI, data);
                }
            } catch (UnsupportedException e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    private boolean handleJoinChannel(Message message) {

        boolean result = false;
        MessageContent messageContent = message.getContent();
        if (messageContent instanceof JoinChannelMessage) {
            result = true;
            String userId = message.getSenderUserId();
            if (SessionHolder.getUserId()
                    .equals(userId)) {
                Bundle data = null;
                try {
                    if (UILauncher.getInstance()
                            .hasRecoveryHandler(ILauncher.UIType.BeInviteVideoUI)) {
                        UILauncher.getInstance()
                                .recover(ILauncher.UIType.BeInviteVideoUI, data);
                    } else if (UILauncher.getInstance()
                            .hasRecoveryHandler(ILauncher.UIType.VideoUI)) {
                        UILauncher.getInstance()
                                .recover(ILauncher.UIType.VideoUI, data);
                    }
                } catch (UnsupportedException e) {
                    e.printStackTrace();
                }
            }
        }

        return result;
    }

    private boolean forwardToNotifyThread(Message message) {
        if (AccountIdUtils.isValidAccount(message.getSenderUserId())) {
            android.os.Message msg = android.os.Message.obtain();
            msg.what = 3;
            msg.obj = message;
            notifyHandler.sendMessage(msg);
            ConversationPrefs.markConversation("Gk096TZWcXZvbFr39P23dg");
        }

        return false;
    }

    private void sendPublicServiceText(Message message) {
        MessageContent messageContent = message.getContent();
        if (messageContent == null || !(messageContent instanceof TextMessage)) {
            return;
        }
        String userId = message.getTargetId();
        if (!AccountIdUtils.isValidAccount(userId)) {
            return;
        }
        EPublicServiceTextMessage eTextMessage = new EPublicServiceTextMessage();
        eTextMessage.setPublicServiceId(userId);
        eTextMessage.setUserId(message.getSenderUserId());
        eTextMessage.setContent(((TextMessage) messageContent).getContent());
        eTextMessage.setExtra(((TextMessage) messageContent).getExtra());
        IMManager.getInstance().getMessageProcessor().sendPublicServiceMessage(eTextMessage);
    }

    private static void showActionCardNotification(Message message) {
        MessageContent content = message.getContent();
        String name = "";
        String title = null;
        if (content instanceof ActionCardMessage) {
            title = ((ActionCardMessage) content).getTitle();
        }

        if (content instanceof MarkdownMessage) {
            title = ((MarkdownMessage) content).getTitle();
        }

        if (!TextUtils.isEmpty(title)) {
            UserInfo userInfo = RongContext.getInstance().getUserInfoFromCache(message.getTargetId());
            if (userInfo != null) {
                name = userInfo.getName();
            }

            MessageNotifier.getInstance().notifyChatList(name, title);
        }
    }

    /** 通知未读消息 */
    public void scheduleUnreadNotify(int num) {
        if (CompanySettingsUtils.getInstance().isUnreadNotifyEnabled()) {
            notifyHandler.removeCallbacksAndMessages(null);
            android.os.Message msg = android.os.Message.obtain();
            msg.what = 1;
            msg.arg1 = num;
            notifyHandler.sendMessageDelayed(msg, 200);
        }
    }

    public void updateReadReceipt(Message message) {
        boolean readReceipt = false;
        try {
            readReceipt = RongContext.getInstance().getResources().getBoolean(R.bool.rc_read_receipt);
        } catch (Resources.NotFoundException e) {
            RLog.e("MessageListFragment", "rc_read_receipt not configure in rc_config.xml");
            e.printStackTrace();
        }
        if (readReceipt && RongContext.getInstance().isReadReceiptConversationType(message.getConversationType())) {
            if (Message.MessageDirection.RECEIVE.equals(message.getMessageDirection())) {
                RongIMClient.getInstance().updateMessageReceiptStatus(message);
            }
        }
    }

    public void encryptVoiceCache() {
        try {
            if (SessionHolder.isLoggedIn() && !TextUtils.isEmpty(SessionHolder.getUserId())) {
                CryptIO.addExcludePaths(
                        new String[]{String.valueOf(BaseApplication.getInstance().getCacheDir()) + File.separator + "voice" + File.separator, BaseApplication.getInstance().getFilesDir() + File.separator + SessionStorage.getSession().userid + File
                                .separator + "voice" + File.separator
                        });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void cleanupCache() {
        String[] cacheFilePaths = getCacheFilePaths();
        byte[] androidIdKey = getAndroidIdKey();
        for (String cacheFilePath : cacheFilePaths) {
            if (!TextUtils.isEmpty(cacheFilePath)) {
                CryptIO.addUserKey(cacheFilePath, androidIdKey);
            }
        }
        com.zzhoujay.richtext.RichText.initCacheDir(BaseApplication.getInstance());
    }

    public void registerMessageTypes() {
        if (RongIM.getInstance() == null || RongContext.getInstance() == null) {
            return;
        }

        Log.e("EventSetUp", "RongContext == null ? " + (RongContext.getInstance() == null));
        //聊天command消息
        RongIM.registerMessageType(CommandMessage.class);
        RongIM.registerMessageTemplate(new CommandMessageProvider());
        //云文件消息
        RongIM.registerMessageType(CloudFileMessage.class);
        RongIM.registerMessageTemplate(new CloudFileMessageProvider());
        RongIM.registerMessageType(CloudFileCreateMessage.class);
        RongIM.registerMessageTemplate(new CloudFileCreateProvider());
        RongIM.registerMessageType(CloudFileUpdateMessage.class);
        RongIM.registerMessageTemplate(new CloudFileUpdateProvider());
        RongIM.registerMessageType(CloudFileCommentMessage.class);
        RongIM.registerMessageTemplate(new CloudFileCommentProvider());
        RongIM.registerMessageType(CloudFileRenameMessage.class);
        RongIM.registerMessageTemplate(new CloudFileRenameProvider());
        RongIM.registerMessageType(CloudFileShiftInMessage.class);
        RongIM.registerMessageTemplate(new CloudFileShiftInProvider());
        RongIM.registerMessageType(CloudFileShiftOutMessage.class);
        RongIM.registerMessageTemplate(new CloudFileShiftOutProvider());
        RongIM.registerMessageType(CloudFileDeleteMessage.class);
        RongIM.registerMessageTemplate(new CloudFileDeleteProvider());
        RongIM.registerMessageType(CloudFileRecoverMessage.class);
        RongIM.registerMessageTemplate(new CloudFileRecoverProvider());
        RongIM.registerMessageType(CloudFileShiftDeleteMessage.class);
        RongIM.registerMessageTemplate(new CloudFileShiftDeleteProvider());
        //群消息、自定义消息
        RongIM.registerMessageType(GroupInfoUpdateMessage.class);
        RongIM.registerMessageTemplate(new GroupInfoUpdateProvider());
        RongIM.registerMessageType(GroupCreateMessage.class);
        RongIM.registerMessageTemplate(new GroupCreateProvider());
        RongIM.registerMessageType(UserLeaveGroupMessage.class);
        RongIM.registerMessageTemplate(new UserLeaveGroupMessageProvider());
        RongIM.registerMessageType(UserJoinGroupMessage.class);
        RongIM.registerMessageTemplate(new UserJoinGroupMessageProvider());
        RongIM.registerMessageType(GroupMemberInfoUpdateMessage.class);
        RongIM.registerMessageTemplate(new GroupMemberInfoUpdateProvider());
        //引用消息
        RongIM.registerMessageType(ReferenceMessage.class);
        RongIM.registerMessageTemplate(new ReferenceProvider());
        //聊天屏幕共享
        SharePlayHelper sharePlayHelper = new SharePlayHelper();
        RongIM.registerMessageType(SharePlayMessage.class);
        RongIM.registerMessageTemplate(new SharePlayMessageProvider(sharePlayHelper));
        RongIM.registerMessageType(SysNotifyToGroupMessage.class);
        RongIM.registerMessageType(GroupNotificationMessage.class);
        RongIM.registerMessageTemplate(new GroupNotificationProvider());
        RongIM.registerMessageType(FollowTempMessage.class);
        RongIM.registerMessageTemplate(new FollowTempProvider());
        RongIM.registerMessageType(PortalMessage.class);
        RongIM.registerMessageTemplate(new PortalMessageProvider());
        //已读回执
        RongIM.registerMessageType(ReceiptMessage.class);
        RongIM.registerMessageType(ReceiptSendMessage.class);
        RongIM.registerMessageTemplate(new ReceiptMessageProvider());
        RongIM.registerMessageType(EReceiptMessage.class);
        RongIM.registerMessageTemplate(new EReceiptProvider());
        RongIM.registerMessageType(ReceiptNotifyMessage.class);
        RongIM.registerMessageTemplate(new ReceiptNotifyMessageProvider());
        //视频会议
        RongIM.registerMessageType(VoipMessage.class);
        RongIM.registerMessageType(VoipNotifyMessage.class);
        RongIM.registerMessageTemplate(new VoipNotifyMessageProvider());
        RongIM.registerMessageType(HandshakeMessage.class);
        RongIM.registerMessageType(JoinChannelMessage.class);
        //markdown，actionCard， 外链消息
        RongIM.registerMessageType(MarkdownMessage.class);
        RongIM.registerMessageTemplate(new MarkdownMessageProvider());
        RongIM.registerMessageType(ActionCardMessage.class);
        RongIM.registerMessageTemplate(new ActionCardProvider());
        RongIM.registerMessageType(LinkMessage.class);
        RongIM.registerMessageTemplate(new LinkMessageProvider());
        RongContext.getInstance()
                .setMenuInputProvider(new PublicServiceInputProvider(RongContext.getInstance()));
        RongIM.registerMessageTemplate(new SysNotifyProvider());
        RongIM.registerMessageTemplate(new ImageMessageProvider());
        RongContext.getInstance()
                .registerConversationTemplate(new ConversationListProvider());
        RongContext.getInstance()
                .registerConversationTemplate(new CustomConversationProvider());

        ExtendProviderRegistry.removeExtendProviderFromAll(LocationInputProvider.class);

        RongIM.setPrimaryInputProvider(new EchatTextInputProvider(RongContext.getInstance()));
        RongContext.getInstance()
                .setSecondaryInputProvider(new EchatVoiceInputProvider(RongContext.getInstance()));
        //替换发送图片
        ExtendProviderRegistry.replaceExtendProviderForAll(ImageInputProvider.class, new ImageInputWrapper(RongContext.getInstance()));
        ExtendProviderRegistry.replaceExtendProviderForAll(CameraInputProvider.class, new CameraInputWrapper(RongContext.getInstance()));
        //添加发送网盘文件
        ExtendProviderRegistry.removeExtendProviderFromAll(SendCloudFileInputProvider.class);
        ExtendProviderRegistry.addExtendProviderToTypes(new Conversation.ConversationType[]{Conversation.ConversationType.PRIVATE, Conversation.ConversationType.GROUP},
                new SendCloudFileInputProvider(RongContext.getInstance()));
        ExtendProviderRegistry.addExtendProviderToTypes(new Conversation.ConversationType[]{Conversation.ConversationType.PRIVATE, Conversation.ConversationType.GROUP},
                new SendCloudFileInputProvider(RongContext.getInstance(), SendCloudFileInputProvider.SendFileType.CLOUD));

        if (CompanySettingsUtils.getInstance()
                .isLocalSecurityFileEnabled()) {
            ExtendProviderRegistry.addExtendProviderToTypes(new Conversation.ConversationType[]{Conversation.ConversationType.PRIVATE, Conversation.ConversationType.GROUP},
                    new SendCloudFileInputProvider(RongContext.getInstance(), SendCloudFileInputProvider.SendFileType.LOCAL_SECURITY));
        }
        //添加屏幕共享
        ExtendProviderRegistry.removeExtendProviderFromAll(SharePlayInputProvider.class);
        if (!ChannelUtils.isPrivatisationChannel()) {
            ExtendProviderRegistry.addExtendProviderToTypes(new Conversation.ConversationType[]{Conversation.ConversationType.PRIVATE, Conversation.ConversationType.GROUP},
                    new SharePlayInputProvider(RongContext.getInstance(), sharePlayHelper));
        }
        ExtendProviderRegistry.removeExtendProviderFromAll(CloudFileInputProvider.class);
        if (CompanySettingsUtils.getInstance()
                .isCloudFileInputEnabled()) {
            ExtendProviderRegistry.addExtendProviderToTypes(new Conversation.ConversationType[]{Conversation.ConversationType.PRIVATE, Conversation.ConversationType.GROUP},
                    new CloudFileInputProvider(RongContext.getInstance()));
        }

        RongIM.setUserInfoProvider(new RongIM.UserInfoProvider() {
            @Override
            public UserInfo getUserInfo(String s) {
                UserInfo result = null;
                if (!ContactLoaderFactory.getSharedLoader()
                        .isBusy()) {
                    result = fetchContactUserInfo(s);
                }

                if (result == null) {
                    result = getUserInfoById(s);
                }

                return result;
            }
        }, true);
        RongIM.setGroupInfoProvider(new RongIM.GroupInfoProvider() {
            @Override
            public Group getGroupInfo(String groupId) {
                Group result = null;
                long startTime = System.currentTimeMillis();
                TeamBean team = TeamInfoData.getInstance()
                        .getCachedTeamForced(groupId);
                if (team == null) {
                    result = null;
                } else {
                    Uri avatarUri = Uri.parse(team.getAvatar());

                    result = new Group(team.getId(), team.getName(), avatarUri, team.getMemberCount(), team.getType());
                    Log.e("getGroupInfoTime", "" + (System.currentTimeMillis() - startTime));
                    return result;
                }
                return result;
            }
        }, false);
        RongIM.setConversationBehaviorListener(new ConversationListener());
        Conversation.ConversationType[] readReceiptConversationTypeArray = {Conversation.ConversationType.PRIVATE};

        RongIM.getInstance()
                .setReadReceiptConversationTypeList(readReceiptConversationTypeArray);
    }

    public void refreshCloudFileInputProvider() {
        ExtendProviderRegistry.removeExtendProviderFromAll(CloudFileInputProvider.class);
        if (CompanySettingsUtils.getInstance()
                .isCloudFileInputEnabled()) {
            ExtendProviderRegistry.addExtendProviderToTypes(new Conversation.ConversationType[]{Conversation.ConversationType.PRIVATE, Conversation.ConversationType.GROUP},
                    new CloudFileInputProvider(RongContext.getInstance()));
        }
    }

    public void registerListeners() {
        if (RongContext.getInstance()
                .getOnSendMessageListener() == null) {
            getInstance().syncTeamUpdate();
            RongIM.getInstance().setSendMessageListener(new RongIM.OnSendMessageListener() {
                @Override
                public Message onSend(Message message) {
                    Log.e("Listener", "send message : " + message.getMessageId());
                    return message;
                }

                @Override
                public boolean onSent(Message message, RongIM.SentMessageErrorCode sentMessageErrorCode) {
                    Log.e("Listener", "send message : " + message.getMessageId() + ", sentMessageErrorCode: " + sentMessageErrorCode);
                    Conversation.ConversationType conversationType = message.getConversationType();
                    if (conversationType == Conversation.ConversationType.PRIVATE) {
                        String targetId = message.getTargetId();
                        IMManager.getInstance().onMessage(message.getSenderUserId(), targetId, IMChatType.PRIVATE, null);
                    } else if (conversationType == Conversation.ConversationType.GROUP) {
                        String targetId = message.getTargetId();
                        IMManager.getInstance().onMessage(message.getSenderUserId(), targetId, IMChatType.GROUP, null);
                    }

                    sendPublicServiceText(message);
                    return false;
                }
            });
            RongIM.setOnReceiveMessageListener(new RongIMClient.OnReceiveMessageListener() {
                @Override
                public boolean onReceived(Message message, int i) {
                    Log.d("Listener", "receive message : targetId = " + message.getTargetId() + " sendUserId = " + message.getSenderUserId());
                    lastMessageTime = message.getSentTime();
                    boolean isPastMessage = EChatSettingUtils.isPastMessage(lastMessageTime, message.getReceivedTime(), i);
                    if (!isPastMessage) {
                        UserInfo userInfo = message.getContent()
                                .getUserInfo();
                        if (userInfo != null) {
                            RongUserInfoManager.getInstance()
                                    .setUserInfo(userInfo);
                        }

                        RongIMClient.getInstance()
                                .getConversationNotificationStatus(message.getConversationType(), message.getTargetId(), new RongIMClient.ResultCallback() {
                                    @Override
                                    public void onSuccess(Object o) {
                                        handleStatus((Conversation.ConversationNotificationStatus) o);
                                    }

                                    private void handleStatus(Conversation.ConversationNotificationStatus notificationStatus) {
                                        boolean isSendByMyself = SessionHolder.getUserId()
                                                .equalsIgnoreCase(message.getSenderUserId());
                                        if (Conversation.ConversationNotificationStatus.NOTIFY.equals(notificationStatus) && !isSendByMyself) {
                                            int unreadCount = RongIM.getInstance()
                                                    .getUnreadCount(Conversation.ConversationType.GROUP, Conversation.ConversationType.PRIVATE);
                                            scheduleUnreadNotify(unreadCount);
                                        }
                                    }

                                    @Override
                                    public void onError(RongIMClient.ErrorCode errorCode) {

                                    }
                                });
                    }

                    updateReadReceipt(message);

                    //消息被处理 true 否则 false，第一个处理了消息的 handler 之后的不再执行
                    if (handleCloudFileMessage(message) || handleGroupNotification(message) || handleGroupMessage(message, isPastMessage)
                            || handleSysNotifyToGroup(message) || handleReceiptMessage(message) || handleReceiptNotify(message)
                            || handleHandshake(message) || handleVoipMessage(message) || handleVoipNotify(message)
                            || handleJoinChannel(message) || !forwardToNotifyThread(message)) {
                    }

                    return true;
                }
            });
            RongIM.getInstance().setOnReceiveUnreadCountChangedListener(new RongIM.OnReceiveUnreadCountChangedListener() {
                @Override
                public void onMessageIncreased(int i) {
                    MessageUtils.postUnreadMessages(i);
                    EventBus2.getInstance().sendEvent(EventName.MESSAGE_UPDATE, new Object());
                }
            }, Conversation.ConversationType.GROUP, Conversation.ConversationType.PRIVATE);

            RongUserInfoManager.getInstance().setPublicServiceProfileProvider(new RongUserInfoManager.PublicServiceProfileProvider() {
                @Override
                public boolean hasPublicServiceMenu(String s) {
                    boolean hasMenu = false;
                    PublicServiceInfo info = PublicServiceManager.getInstance().getDetail(s);
                    if (info != null) {
                        MenuGroup menu = info.getMenu();
                        if (menu != null && menu.getMenuItems() != null && menu.getMenuItems().size() > 0) {
                            hasMenu = true;
                        }
                    }
                    return hasMenu;
                }
            });

            IMManager.getInstance().setSessionListener(new ImpubMatcher() {
                @Override
                public boolean matches(Args channelInfoMap) {
                    if (!channelInfoMap.hasPaths()) {
                        return false;
                    }

                    Conversation.ConversationType type = Conversation.ConversationType.PRIVATE;
                    switch (channelInfoMap.kind) {
                        case 4097:
                            type = Conversation.ConversationType.PRIVATE;
                            break;

                        case 4096:
                            type = Conversation.ConversationType.GROUP;
                            break;

                        default:
                            break;
                    }

                    VoipMessage voipMessage = VoipMessage.obtain(channelInfoMap.title, channelInfoMap.start, channelInfoMap.end);
                    voipMessage.setOptionalInfo(channelInfoMap.link);
                    String targetId = channelInfoMap.paths[0];
                    Message message = Message.obtain(targetId, type, voipMessage);
                    RongIMClient.getInstance().sendMessage(message, null, null, null, null);

                    return true;
                }
            });

            IMManager.getInstance().setChatMessageListener(new MessageRecipients() {
                @Override
                public String[] getRecipients() {
                    return RongIMClient.getInstance().getConversationIds();
                }
            });
            IMManager.getInstance().setVoipService(new EVoipService());

            RongIM.getInstance().enableNewComingMessageIcon(true);
            RongIM.getInstance().enableUnreadMessageIcon(true);

            RongMentionManager.getInstance().setCurUserId(SessionStorage.getSession().userid);
        }
    }
}
