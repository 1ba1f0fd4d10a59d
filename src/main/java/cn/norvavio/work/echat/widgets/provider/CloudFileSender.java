/*
 * Sends file messages through the IM client's sendImageMessage, replacing its image upload with a
 * cloud upload and reporting progress and the resulting Uri back through the
 * UploadImageStatusListener. sendLocalFile uploads a local file: group conversations look up the
 * group's folder and upload into it, and private ones upload under the all-files root. When it is
 * delivered, a share link is created before the message is marked SENT. sendFileFromCloud sends a
 * file that is already stored: it reports a view URL built from the file server and the file's
 * sid, marks the message SENT, adds the recipient to the file's group and requests a share link.
 * Both upload paths share a static cancelled flag, which each upload clears and every transfer
 * check reads.
 */
package cn.norvavio.work.echat.widgets.provider;

import android.net.Uri;

import cn.norvavio.cloud.CloudGroupManager;
import cn.norvavio.cloud.bridge.CloudCallback;
import cn.norvavio.cloud.client.CloudClient;
import cn.norvavio.cloud.vfs.ComponentRegistry;
import cn.norvavio.cloud.vfs.CreateFolderCallback;
import cn.norvavio.cloud.vfs.GroupLookup;
import cn.norvavio.cloud.vfs.IFileComponent;
import cn.norvavio.work.base.ContactIdCodec;
import cn.norvavio.work.base.DecodedId;
import cn.norvavio.work.base.log.Logger;
import cn.norvavio.work.base.util.log.FliedDef;
import cn.norvavio.work.base.util.log.LogHelper;
import cn.norvavio.work.echat.message.cloudfile.CloudFileCreateMessage;
import cn.norvavio.work.echat.message.cloudfile.CloudFileMessage;
import cn.norvavio.work.yunsdk.ClientException;
import cn.norvavio.work.yunsdk.ServiceException;
import cn.norvavio.work.yunsdk.callback.RequestCallback;
import cn.norvavio.work.yunsdk.prefs.YunPreferences;
import cn.norvavio.work.yunsdk.model.bean.FileInfo;
import cn.norvavio.work.yunsdk.model.link.ComponentRequest;
import cn.norvavio.work.yunsdk.model.link.GetLinkInfoResult;

import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imkit.utils.CloudFileUtils;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;

import java.io.File;

public class CloudFileSender {

    /**
     * Process-wide rather than per upload: setting it affects whichever uploads are running, and
     * each new upload resets it to false.
     */
    private static Boolean cancelled = false;

    public static Boolean isCancelled() {
        return cancelled;
    }

    /**
     * The message content must be a CloudFileCreateMessage, because both upload paths cast it to
     * read the secure guid. Conversation types other than GROUP and PRIVATE get no upload and no
     * listener call in onAttached.
     */
    public static void sendLocalFile(Message msg, File file, String imagePath, String thumbPath,
                                     final RongIMClient.SendMessageCallback callback) {

        RongIM.getInstance().sendImageMessage(msg, imagePath, thumbPath, new RongIMClient.SendImageMessageWithUploadListenerCallback() {
            @Override
            public void onAttached(Message message, RongIMClient.UploadImageStatusListener uploadImageStatusListener) {

                MessageContent content = message.getContent();

                if (Conversation.ConversationType.GROUP.equals(message.getConversationType())) {
                    uploadToCloudDrive(file, message, content, uploadImageStatusListener);
                } else if (Conversation.ConversationType.PRIVATE.equals(message.getConversationType())) {
                    uploadToCloudChat(file, message, content, uploadImageStatusListener, callback);
                }
            }

            @Override
            public void onError(final Message message, RongIMClient.ErrorCode errorCode) {

                LogHelper.logDebug(FliedDef.UPLOAD_FILE, "sendLoaclFileMessage onError");

                // A status that CloudFileUtils.isFullSpace accepts is kept, and any other becomes
                // FAILED. Whatever status results is then stored and posted.
                if (!CloudFileUtils.isFullSpace(message.getSentStatus())) {
                    message.setSentStatus(Message.SentStatus.FAILED);
                }
                RongIMClient.getInstance().setMessageSentStatus(message.getMessageId(), message.getSentStatus(), null);

                RongContext.getInstance().getEventBus().post(message);

                if (callback != null) {
                    callback.onError(message.getMessageId(), errorCode);
                }
            }

            @Override
            public void onProgress(Message message, int i) {

            }

            @Override
            public void onSuccess(final Message message) {
                LogHelper.logDebug(FliedDef.UPLOAD_FILE, "sendLocalFile onSuccess ,message.setsend" + message.getMessageId());

                // The message is marked SENT only after a share link is created and its sid
                // stored. If link creation fails, only the callback gets the error. If it returns
                // no share link, neither the status nor the callback is updated.
                if (message.getContent() instanceof CloudFileMessage) {
                    // Long.valueOf parses the stored file id string, so a non-numeric id throws
                    // NumberFormatException here, inside onSuccess, before any link request is
                    // made.
                    createShareLinkWithCallback(Long.valueOf(((CloudFileMessage) message.getContent()).getFile().getFileid()), new RequestCallback<ComponentRequest, GetLinkInfoResult>() {
                        @Override
                        public void onError(ComponentRequest componentRequest, ClientException e, ServiceException e1) {
                            if (callback != null) {
                                callback.onError(message.getMessageId(), RongIMClient.ErrorCode.UNKNOWN);
                            }
                        }

                        @Override
                        public void onSuccess(ComponentRequest componentRequest, GetLinkInfoResult result) {
                            if (result != null && result.getLinkInfo() != null && result.getLinkInfo().getLink() != null) {
                                ((CloudFileMessage)message.getContent()).getFile().setSid(result.getLinkInfo().getLink().getSid());
                                // The link's sid is copied into the file before the status is set,
                                // stored and posted.
                                message.setSentStatus(Message.SentStatus.SENT);

                                RongIMClient.getInstance().setMessageSentStatus(message.getMessageId(), Message.SentStatus.SENT, null);

                                RongContext.getInstance().getEventBus().post(message);

                                if (callback != null) {
                                    callback.onSuccess(message.getMessageId());
                                }
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Nothing is uploaded: onAttached reports 100 percent at once and hands the listener a URL for
     * the stored file. The content is therefore expected to be a CloudFileMessage with its sid,
     * fileid and groupid already set.
     */
    public static void sendFileFromCloud(final Message message, String imagePath, String thumbPath,
                                         final RongIMClient.SendMessageCallback callback) {

        LogHelper.logDebug(FliedDef.UPLOAD_FILE, "sendFileFromCloud");

        RongIM.getInstance().sendImageMessage(message, imagePath, thumbPath, new RongIMClient.SendImageMessageWithUploadListenerCallback() {
            @Override
            public void onAttached(Message message, RongIMClient.UploadImageStatusListener listener) {
                CloudFileMessage cloudMsgContent = null;
                if (message.getContent() instanceof CloudFileMessage) {
                    cloudMsgContent = (CloudFileMessage) message.getContent();
                }

                // If the content is not a CloudFileMessage, the listener gets only this update and
                // neither success nor error.
                listener.update(100);

                if (cloudMsgContent != null) {
                    String server = YunPreferences.getInstance().getFileServer();
                    StringBuilder sb = new StringBuilder();
                    // With file server S and sid X, the Uri is S followed by "/view/l/" and then
                    // X.
                    sb.append(server).append("/view/l/").append(cloudMsgContent.getFile().getSid());
                    listener.success(Uri.parse(sb.toString()));
                }
            }

            @Override
            public void onError(final Message message, RongIMClient.ErrorCode errorCode) {
                LogHelper.logDebug(FliedDef.UPLOAD_FILE, "sendFileFromCloud onError");

                if (!CloudFileUtils.isFullSpace(message.getSentStatus())) {
                    message.setSentStatus(Message.SentStatus.FAILED);
                }
                RongIMClient.getInstance().setMessageSentStatus(message.getMessageId(), Message.SentStatus.FAILED, null);

                RongContext.getInstance().getEventBus().post(message);

                if (callback != null) {
                    callback.onError(message.getMessageId(), errorCode);
                }
            }

            @Override
            public void onProgress(Message message, int i) {

            }

            @Override
            public void onSuccess(Message message) {
                LogHelper.logDebug(FliedDef.UPLOAD_FILE, "sendFileFromCloud onSuccess");

                // SENT is saved, posted and reported before the group-membership and share-link
                // steps, so their outcome never reaches the callback.
                message.setSentStatus(Message.SentStatus.SENT);

                RongIMClient.getInstance().setMessageSentStatus(message.getMessageId(), Message.SentStatus.SENT, null);

                RongContext.getInstance().getEventBus().post(message);

                if (callback != null) {
                    callback.onSuccess(message.getMessageId());
                }

                if (message.getContent() instanceof CloudFileMessage) {
                    CloudFileMessage content = (CloudFileMessage) message.getContent();

                    DecodedId decodedId = ContactIdCodec.decodeId(message.getTargetId());
                    try {
                        // Contact type 4 goes to addUsersToGroup and every other type to
                        // addContactsToGroup, each with the file's group id and file id.
                        if (decodedId.contactType != 4) {
                            CloudGroupManager.getInstance().addContactsToGroup(content.getFile().getGroupid(), content.getFile().getFileid(), new String[]{decodedId.contactValue});
                        } else {
                            CloudGroupManager.getInstance().addUsersToGroup(content.getFile().getGroupid(), content.getFile().getFileid(), new String[]{decodedId.contactValue});
                        }
                    } catch (NumberFormatException e) {
                        // Only NumberFormatException is caught. It is logged, and the share link
                        // is still requested.
                        Logger.log(String.valueOf(e));
                    }

                    // send success and create link
                    if (content != null) {
                        // Fire-and-forget: createShareLink ignores errors and only logs success,
                        // and no sid is written back from here.
                        createShareLink(Long.valueOf(content.getFile().getFileid()));
                    }
                }
            }
        });
    }

    /**
     * Setting true makes the next transfer check of every running upload return false, in either
     * upload path.
     */
    public static void setCancelled(Boolean cancelled) {
        CloudFileSender.cancelled = cancelled;
    }

    /* private method */
    private static void createShareLink(long fileid) {
        // Requests a link for the file id sent as a string and discards the result; onError does
        // nothing.
        ComponentRequest request = new ComponentRequest(String.valueOf(fileid));
        CloudClient.getApiClient().createLink(request, new RequestCallback<ComponentRequest, GetLinkInfoResult>() {
            @Override
            public void onError(ComponentRequest componentRequest, ClientException e, ServiceException e1) {

            }

            @Override
            public void onSuccess(ComponentRequest componentRequest, GetLinkInfoResult result) {
                LogHelper.logDebug(FliedDef.SHARE_LINK, "create link success");
            }
        });
    }

    /**
     * Sends the same request as createShareLink, but hands the result to the caller's callback,
     * which sendLocalFile needs in order to read the sid.
     */
    private static void createShareLinkWithCallback(long fileid, RequestCallback<ComponentRequest, GetLinkInfoResult> requestCallback) {
        ComponentRequest request = new ComponentRequest(String.valueOf(fileid));
        CloudClient.getApiClient().createLink(request, requestCallback);
    }

    /**
     * Runs in two steps. First the target id is decoded and GroupLookup finds the group; only in
     * onCreateSucceeded is the file uploaded into that group with the content's secure guid. A
     * failed lookup reports error to the listener, and this path uses no SendMessageCallback.
     */
    private static void uploadToCloudDrive(final File file, final Message message, final MessageContent content, final RongIMClient.UploadImageStatusListener uploadImageStatusListener) {
        CreateFolderCallback callback = new CreateFolderCallback() {
            @Override
            public void onCreateStarted(String s) {

            }

            @Override
            public void onCreateSucceeded(String s, final IFileComponent iFileComponent) {
                setCancelled(false);
                CloudGroupManager.getInstance().uploadLocalFileToParent(file.getPath(), iFileComponent.getGroupId(), ((CloudFileCreateMessage) content).getFile().getSecure_guid(), new CloudCallback() {
                    @Override
                    public boolean onTransferCheck(String s, long total, long current) {
                        // With total 50 and current 200 it reports 100 * 50 / 200 = 25. Once total
                        // reaches or passes current it reports 100.
                        if (total >= current) {
                            uploadImageStatusListener.update(100);
                        } else {
                            uploadImageStatusListener.update((int) (100 * total / current));
                        }

                        // Returns false once setCancelled(true) has been called after this upload
                        // began.
                        return !isCancelled();
                    }

                    @Override
                    public void onMessage(String errorCode, String errorMsg) {
                        // Errors go to the listener and, together with the message, to
                        // CloudFileUtils.checkSpaceMsg. No sent status is set here.
                        uploadImageStatusListener.error();
                        CloudFileUtils.checkSpaceMsg(errorMsg, message);
                    }

                    @Override
                    public void onFileAction(FileInfo fileInfo, String fileId, String originId) {
                        completeUpload(fileId, originId, "", 0l);
                    }

                    private void completeUpload(final String fileId, final String originId, String unknowCode, long fileSize) {
                        // The file id and the looked-up group id are written into the content
                        // before update(100) and success are reported. This happens only when the
                        // content is a CloudFileCreateMessage, which the earlier cast already
                        // required.
                        if (content instanceof CloudFileCreateMessage) {
                            CloudFileCreateMessage messageContent = (CloudFileCreateMessage) message.getContent();
                            messageContent.getFile().setFileid(fileId);
                            messageContent.getFile().setGroupid(iFileComponent.getGroupId());
                        }
                        uploadImageStatusListener.update(100);
                        uploadImageStatusListener.success(Uri.parse(originId));

                        DecodedId decodedId = ContactIdCodec.decodeId(message.getTargetId());
                        // After success, the conversation target is added to this file's group
                        // through addContactsToGroup, not addUsersToGroup.
                        CloudGroupManager.getInstance().addContactsToGroup(iFileComponent.getGroupId(), fileId, new String[]{decodedId.contactValue});
                    }
                });
            }

            @Override
            public void onCreateFailed(String s, String s1) {
                uploadImageStatusListener.error();
            }
        };

        DecodedId decodedId = ContactIdCodec.decodeId(message.getTargetId());
        GroupLookup.getGroupInfoById(decodedId.contactValue, callback);
    }

    /**
     * For private chats the file goes under the all-files root's group. Unlike uploadToCloudDrive,
     * the SendMessageCallback is told of both failure (as UNKNOWN) and completion.
     */
    private static void uploadToCloudChat(final File file, final Message message, final MessageContent content, final RongIMClient.UploadImageStatusListener uploadImageStatusListener, final RongIMClient.SendMessageCallback callback) {
        setCancelled(false);
        CloudGroupManager.getInstance().uploadLocalFile(file.getPath(), ((CloudFileCreateMessage) content).getFile().getSecure_guid(), new CloudCallback() {
            @Override
            public boolean onTransferCheck(String s, long total, long current) {
                if (total >= current) {
                    uploadImageStatusListener.update(100);
                } else {
                    // Uses the same progress rule as the group path: total at or past current
                    // gives 100, and otherwise the value is 100 * total / current.
                    uploadImageStatusListener.update((int) (100 * total / current));
                }

                return !isCancelled();
            }

            @Override
            public void onMessage(String errorCode, String errorMsg) {
                uploadImageStatusListener.error();
                CloudFileUtils.checkSpaceMsg(errorMsg, message);
                if (callback != null) {
                    callback.onError(message.getMessageId(), RongIMClient.ErrorCode.UNKNOWN);
                }
            }

            @Override
            public void onFileAction(FileInfo fileInfo, String fileId, String originId) {
                // Runs in this order: the content fields are set and listener success is reported
                // first, then the callback fires, and then the target is added as a user to the
                // root group for this file.
                completeUpload(fileId, originId, "", 0l);
                if (callback != null) {
                    callback.onSuccess(message.getMessageId());
                }
                DecodedId decodedId = ContactIdCodec.decodeId(message.getTargetId());
                CloudGroupManager.getInstance().addUsersToGroup(ComponentRegistry.getInstance().getAllFilesRoot().getGroupId(), fileId, new String[]{decodedId.contactValue});
            }

            private void completeUpload(final String fileId, final String originId, String unknowCode, long fileSize) {
                if (content instanceof CloudFileCreateMessage) {
                    CloudFileCreateMessage messageContent = (CloudFileCreateMessage) message.getContent();
                    messageContent.getFile().setFileid(fileId);
                    // The group id comes from ComponentRegistry's all-files root, the same group
                    // that onFileAction passes to addUsersToGroup.
                    messageContent.getFile().setGroupid(ComponentRegistry.getInstance().getAllFilesRoot().getGroupId());
                }
                uploadImageStatusListener.update(100);
                uploadImageStatusListener.success(Uri.parse(originId));
            }
        });
    }
}
