/*
 * Chat input-panel plugin that sends a file in one of three modes fixed at construction: a plain
 * local file, a local Office file first encrypted into a security document, or a file from cloud
 * storage. Clicking the plugin opens a picker with request code 30 for both local modes or 31 for
 * cloud, and onActivityResult routes the result to sendSelectedFile or sendCloudFile. Cloud files
 * become a CloudFileMessage whose is_forward flag comes from comparing the file's contact with the
 * chat target, sometimes only after an asynchronous member-list load. Local files become a
 * CloudFileCreateMessage through createAndSendFile. Security mode runs EncryptDocRunnable on a new
 * thread, which prepares a template, grants a right, encrypts and then sends.
 */
package cn.norvavio.work.echat.widgets.provider.input;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import cn.norvavio.cloud.activity.CloudFileActivity;
import cn.norvavio.moffice.main.common.ActivityLauncher;
import cn.norvavio.moffice.other.FILETYPE;
import cn.norvavio.moffice.other.OfficeApplication;
import cn.norvavio.moffice.other.StringUtils;
import cn.norvavio.moffice.other.FileTypeUtil;
import cn.norvavio.moffice.other.FileUtil;
import cn.norvavio.work.base.contacts.addressbook.team.GroupMemberData;
import cn.norvavio.work.base.contacts.addressbook.team.api.ApiCallback;
import cn.norvavio.work.base.contacts.addressbook.model.network.ServerGroupMember;
import cn.norvavio.work.base.contacts.addressbook.model.network.result.GroupMemberListResult;
import cn.norvavio.work.base.contacts.dataloader.RequestLoader2;
import cn.norvavio.work.base.DecodedId;
import cn.norvavio.work.base.ContactIdCodec;
import cn.norvavio.work.base.BaseApplication;
import cn.norvavio.work.base.ToastUtil;
import cn.norvavio.work.base.data.PubPreferences;
import cn.norvavio.work.base.datastorage.SessionStorage;
import cn.norvavio.work.base.stats.EventTracker;
import cn.norvavio.work.base.util.TextWidthUtil;
import cn.norvavio.work.contact.database.beans.Department2;
import cn.norvavio.work.contact.loaders.request.result.DepartmentsResult;
import cn.norvavio.work.contact.loaders.request.GroupDepartmentsRequest;
import cn.norvavio.work.echat.R;
import cn.norvavio.work.echat.message.cloudfile.CloudFileCreateMessage;
import cn.norvavio.work.echat.message.cloudfile.CloudFileMessage;
import cn.norvavio.work.echat.widgets.provider.CloudFileSender;
import cn.norvavio.work.echat.widgets.provider.messages.CloudFileUtils2;
import cn.norvavio.work.yunsdk.model.bean.FileInfo;

import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imkit.widget.provider.InputProvider;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import wps.cn.security.JNIStringOut;
import wps.cn.security.WSSdkService;
import wps.cn.security.WSSecurity;
import wps.cn.security.request.result.WSSRight;

/**
 * The sendFileType mode chooses the icon, the title, the picker that is launched and the send
 * path, so one class serves as three separate plugins.
 */
public class SendCloudFileInputProvider extends InputProvider.ExtendProvider {
    private Context context;
    private static final String TAG = SendCloudFileInputProvider.class.getSimpleName();
    /**
     * The initializer gives LOCAL, and each constructor then assigns the mode again.
     */
    private SendFileType sendFileType = SendFileType.LOCAL;
    public enum SendFileType {
        LOCAL, LOCAL_SECURITY, CLOUD
    }

    /**
     * This constructor always yields a plain local-file plugin.
     */
    public SendCloudFileInputProvider(RongContext context) {
        super(context);
        this.context = context;
        sendFileType = SendFileType.LOCAL;
    }

    /**
     * The type must not be null, because the icon, title and click handlers switch on it, and a
     * switch on a null enum throws NullPointerException.
     */
    public SendCloudFileInputProvider(final RongContext context, SendFileType type) {
        super(context);

        this.context = context;
        sendFileType = type;
    }

    @Override
    public Drawable obtainPluginDrawable(Context context) {
        // The default branch keeps this starting value, so an unmatched mode shows the plain file
        // icon.
        int drawableResId = R.drawable.echat_ic_file;

        switch(sendFileType) {
        case LOCAL:
            drawableResId = R.drawable.echat_ic_file;
            break;
        case LOCAL_SECURITY:
            drawableResId = R.drawable.echat_ic_security_file;
            break;
        case CLOUD:
            drawableResId = R.drawable.echat_ic_cloud_file;
            break;
        default:
            break;
        }

        return context.getResources().getDrawable(drawableResId);
    }

    @Override
    public CharSequence obtainPluginTitle(Context context) {
        int titleRes =  R.string.echat_send_localfile;

        switch(sendFileType) {
        case LOCAL:
            titleRes =  R.string.echat_send_localfile;
            break;
        case LOCAL_SECURITY:
            titleRes =  R.string.echat_send_localsecurityfile;
            break;
        case CLOUD:
            titleRes =  R.string.echat_send_cloudfile;
            break;
        default:
            break;
        }

        // The title is resolved with the context stored at construction, not with the context
        // parameter passed to this method.
        return this.context.getString(titleRes);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are acted on only when the result is RESULT_OK, and only for request codes 30
        // and 31, which are the two codes that onPluginClick passes to startActivityForResult.
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
            case 30:
                // For request code 30, the picked local path arrives under the key
                // "SelectFileActivity", and a null path sends nothing.
                String fileName = data.getExtras().getString(
                        "SelectFileActivity");
                if (fileName != null) {
                    sendSelectedFile(fileName);
                }
                break;
            case 31: {
                String sid = data.getExtras().getString("SelectFileActivity");

                Bundle bundle = data.getExtras();
                if (bundle != null) {
                    // For request code 31, the picked cloud file arrives as a serialized FileInfo
                    // under "SelectFileParcel", and the contact type defaults to 0 when it is
                    // absent.
                    FileInfo fileInfo = (FileInfo) bundle.getSerializable("SelectFileParcel");
                    int contactType = data.getIntExtra("SelectFileContactType", 0);
                    if (fileInfo != null) {
                        // The conversation is read when the result arrives, so the file goes to
                        // whichever chat is current at that moment.
                        Conversation conversation = currentConversation();
                        sendCloudFile(fileInfo, contactType, conversation);
                    }
                }
                break;
            }
            default:
                break;
            }
        }
    }

    @Override
    public void onPluginClick(View v) {
        // The launcher is initialized with this plugin's context before any intent is built from
        // it.
        ActivityLauncher.init(context);

        switch(sendFileType) {
        case LOCAL:
        // Both local modes open the same picker, and the plain-versus-encrypted difference is
        // applied only later, in sendSelectedFile.
        case LOCAL_SECURITY: {
            Intent intent = ActivityLauncher.createOpenIntent(context);
            startActivityForResult(intent, 30);
            break;
        }
        case CLOUD: {
            Intent intent = new Intent();
            intent.setClass(context, CloudFileActivity.class);
            // The cloud picker opens in search mode and receives the current chat's target id
            // under "conversation_id".
            intent.putExtra("ACTIVITY_ALLDOC_ENTER_SEARCH_MODE", true);
            intent.putExtra("conversation_id", currentConversation().getTargetId());
            startActivityForResult(intent, 31);
            break;
        }
        default:
            break;
        }
    }

    /**
     * 获取当前的聊天id
     */
    private Conversation currentConversation() {
        return getCurrentConversation();
    }

    /**
     * 发送云文件消息
     */
    public static void sendCloudFile(FileInfo fileInfo, final int contactType, final Conversation conversation) {
        // When there is no RongIM instance, the method returns without building or sending
        // anything.
        if (RongIM.getInstance() == null) {
            return;
        }

        final CloudFileMessage cloudFileMessage = new CloudFileMessage();
        cloudFileMessage.getFile().setFname(fileInfo.getFname());
        cloudFileMessage.setFrom_userid(SessionStorage.getSession().userid);
        cloudFileMessage.getFile().setGroupid(String.valueOf(fileInfo.getGroupid()));
        // The long file size is narrowed to int when it is copied into the message.
        cloudFileMessage.getFile().setFsize((int) fileInfo.getFsize());
        cloudFileMessage.getFile().setFileid(String.valueOf(fileInfo.getFileid()));

        // The secure guid is copied only when it is present, so a plain cloud file leaves the
        // message's own default in place.
        if (fileInfo.getSecureGuid() != null) {
            cloudFileMessage.getFile().setSecure_guid(fileInfo.getSecureGuid());
        }

        final String targetId = conversation.getTargetId();
        Conversation.ConversationType cType = conversation.getConversationType();

        // The push template is formatted with three arguments in this order: the sender's
        // nickname, the action text from getEventDescription and the file name.
        String content = BaseApplication.getInstance().getString(
                R.string.echat_cloudfile_message_push_content);
		final String sessionTitle = SessionStorage.getSession().userInfo.nickname;

        // A contacts id of 0 sends the file at once, marked as forwarded, without any membership
        // check.
        if (fileInfo.getContactsId() == 0L) {
            cloudFileMessage.setIs_forward(true);
            String pushContent = String.format(content, sessionTitle, getEventDescription(cloudFileMessage), fileInfo.getFname());
            CloudFileSender.sendFileFromCloud(Message.obtain(conversation.getTargetId(), 
                    conversation.getConversationType(), cloudFileMessage), pushContent, null, null);
        } else {
            // In a private chat, the first page (page 0) of members for the key
            // contactType_contactsId is loaded, with a page size of getChatUserMaxCount. The
            // message is sent only from inside the callback, on both the success path and the
            // error path.
            if (cType == Conversation.ConversationType.PRIVATE) {
                String currentUserid = conversation.getSenderUserId();
                GroupMemberData.getInstance().loadGroupMemberPage(
                        contactType + "_" + fileInfo.getContactsId(), 0, PubPreferences.getChatUserMaxCount(),
                        new ApiCallback<GroupMemberListResult>() {
                            @Override
                            public void onSuccess(GroupMemberListResult result) {
                                // A failed result or a null member list is treated as though the
                                // chat partner were not a member, so the message is marked as
                                // forwarded.
                                if (!result.isSuccess() || result.getMembers() == null) {
                                    cloudFileMessage.setIs_forward(true);
                                } else {
                                    String[] userIds = getMemberUserIds(result.getMembers());
                                    boolean isMember = false;

                                    // This is a linear search for the chat target among the member
                                    // user ids. For example, members 101 and 205 with target "205"
                                    // set isMember to true, so is_forward becomes false.
                                    if (userIds != null) {
                                         for (int i = 0; i < userIds.length; i++) {
                                             if (userIds[i].equals(targetId)) {
                                                 isMember = true;
                                                 break;
                                             }
                                         }
                                    }

                                     if (isMember) {
                                         // 我的群中对方仍在的情况
                                         cloudFileMessage.setIs_forward(false);
                                     } else {
                                         // 我的群中对方已经不在的情况
                                         cloudFileMessage.setIs_forward(true);
                                     }
                                }

								// The description is computed only after is_forward is settled,
								// because getEventDescription chooses between the forward and send
								// texts from that flag.
								String eventDescription = getEventDescription(cloudFileMessage);
								String pushContent = String.format(content, sessionTitle, eventDescription, 
										cloudFileMessage.getFile().getFname());
                                CloudFileSender.sendFileFromCloud(Message.obtain(conversation.getTargetId(), 
                                        conversation.getConversationType(), cloudFileMessage), 
                                        pushContent, null, null);
                            }

                            @Override
                            public void onError(String errorMsg) {
                                // A failed member load falls back to a forwarded send, so the file
                                // is still delivered.
                                cloudFileMessage.setIs_forward(true);
                                String eventDescription = getEventDescription(cloudFileMessage);
                                String pushContent = String.format(content, sessionTitle, eventDescription, 
                                		cloudFileMessage.getFile().getFname());
                                CloudFileSender.sendFileFromCloud(Message.obtain(conversation.getTargetId(), 
                                        conversation.getConversationType(), cloudFileMessage), 
                                        pushContent, null, null);
                            }
                        });
            } else {
                // In a group chat, the file's contact key is compared directly with the target id.
                // For example, contact type 2 and contacts id 88 give "2_88", and a target of
                // "2_88" means the same group, so is_forward is false.
                String sendContactsId = contactType + "_" + fileInfo.getContactsId();
                if (targetId.equals(sendContactsId)) {
                    // 群-群
                    cloudFileMessage.setIs_forward(false);
                } else {
                    // 群-好友
                    cloudFileMessage.setIs_forward(true);
                }
                
                String pushContent = String.format(content, sessionTitle, getEventDescription(cloudFileMessage), fileInfo.getFname());
                CloudFileSender.sendFileFromCloud(Message.obtain(conversation.getTargetId(), 
                        conversation.getConversationType(), cloudFileMessage), pushContent, null, null);
            }
        }
    }

    /**
     * This method sends to an explicit target string instead of the current chat, and the callback
     * is passed through to every send. The target is decoded once: contact type 4 gives a PRIVATE
     * conversation, and any other type gives GROUP.
     */
    public static void sendCloudFileToTarget(FileInfo fileInfo, String target, RongIMClient.SendMessageCallback callback) {
        Conversation.ConversationType cType = Conversation.ConversationType.PRIVATE;
        DecodedId contactId = ContactIdCodec.decodeId(target);
        if (contactId.contactType != 4) {
            cType = Conversation.ConversationType.GROUP;
        }

        if (RongIM.getInstance() == null) {
            return;
        }

        final CloudFileMessage cloudFileMessage = new CloudFileMessage();
        cloudFileMessage.getFile().setFname(fileInfo.getFname());
        cloudFileMessage.setFrom_userid(SessionStorage.getSession().userid);
        cloudFileMessage.getFile().setGroupid(String.valueOf(fileInfo.getGroupid()));
        cloudFileMessage.getFile().setFsize((int) fileInfo.getFsize());
        cloudFileMessage.getFile().setFileid(String.valueOf(fileInfo.getFileid()));
        // Unlike sendCloudFile, this method also copies the file's sid into the message.
        cloudFileMessage.getFile().setSid(fileInfo.getMSid());

        if (fileInfo.getSecureGuid() != null) {
            cloudFileMessage.getFile().setSecure_guid(fileInfo.getSecureGuid());
        }

        String content = BaseApplication.getInstance().getString(
                R.string.echat_cloudfile_message_push_content);
        final String sessionTitle = SessionStorage.getSession().userInfo.nickname;
        final String targetId = target;
        // The push text is built once here, before any is_forward change below, and the same
        // string is reused by every send branch, including the asynchronous callbacks.
        String sendingPushString = String.format(content, sessionTitle, getEventDescription(cloudFileMessage), fileInfo.getFname());

        if (fileInfo.getContactsId() == 0) {
            cloudFileMessage.setIs_forward(true);
            CloudFileSender.sendFileFromCloud(Message.obtain(target, 
                    cType, cloudFileMessage), sendingPushString, null, callback);
        } else {
            if (cType == Conversation.ConversationType.PRIVATE) {
                String currentUserid = SessionStorage.getSession().userid;
                // The member-list key joins the file's ftype and its contacts id with an
                // underscore, and the page is sized by getChatUserMaxCount as in sendCloudFile.
                GroupMemberData.getInstance().loadGroupMemberPage(
                        fileInfo.getFtype() + "_" + fileInfo.getContactsId(), 0, PubPreferences.getChatUserMaxCount(),
                        new ApiCallback<GroupMemberListResult>() {
                            @Override
                            public void onSuccess(GroupMemberListResult result) {
                                if (!result.isSuccess() || result.getMembers() == null) {
                                    cloudFileMessage.setIs_forward(true);
                                } else {
                                    String[] userIds = getMemberUserIds(result.getMembers());
                                    boolean isMember = false;

                                    if (userIds != null) {
                                         for (int i = 0; i < userIds.length; i++) {
                                             if (userIds[i].equals(targetId)) {
                                                 isMember = true;
                                                 break;
                                             }
                                         }
                                    }

                                     if (isMember) {
                                         // 我的群中对方仍在的情况
                                         cloudFileMessage.setIs_forward(false);
                                     } else {
                                         // 我的群中对方已经不在的情况
                                         cloudFileMessage.setIs_forward(true);
                                     }
                                }

                                // Inside the callback, the conversation type is decoded again from
                                // targetId using the same rule as at the top: 4 gives PRIVATE and
                                // anything else gives GROUP.
                                Conversation.ConversationType cType = ContactIdCodec.decodeId(targetId).contactType != 4 ? 
                                        Conversation.ConversationType.GROUP : Conversation.ConversationType.PRIVATE;

                                CloudFileSender.sendFileFromCloud(Message.obtain(targetId, 
                                        cType, cloudFileMessage), sendingPushString, null, callback);
                            }

                            @Override
                            public void onError(String errorMsg) {
                                cloudFileMessage.setIs_forward(true);
                                Conversation.ConversationType cType = ContactIdCodec.decodeId(targetId).contactType != 4 ? 
                                        Conversation.ConversationType.GROUP : Conversation.ConversationType.PRIVATE;
                                CloudFileSender.sendFileFromCloud(Message.obtain(targetId, 
                                        cType, cloudFileMessage), sendingPushString, null, callback);
                            }
                        });
            } else {
                // In the group case, only the numeric parts are compared as strings. For example,
                // a target decoding to value 88 and a file contacts id of 88 match, so the message
                // is not forwarded.
                String sendContactsId = String.valueOf(fileInfo.getContactsId());
                if (String.valueOf(contactId.contactValue).equals(sendContactsId)) {
                    // 群-群
                    cloudFileMessage.setIs_forward(false);
                } else {
                    // 群-好友
                    cloudFileMessage.setIs_forward(true);
                }

                CloudFileSender.sendFileFromCloud(Message.obtain(targetId, 
                        cType, cloudFileMessage), sendingPushString, null, callback);
            }
        }
    }

    /**
     * Sends a plain local file; a null security guid is what separates this from sendSecurityFile.
     */
    public static void sendLocalFile(Conversation.ConversationType type, final String targetId, File file, String conversationTitle, String pushContent,
            RongIMClient.SendMessageCallback callback) {
        createAndSendFile(type, targetId, null, file, conversationTitle, pushContent, callback);
    }

    /**
     * Sends an already encrypted file, tagging it with the guid returned by the encryption step.
     */
    public static void sendSecurityFile(Conversation.ConversationType type, String targetId, String security_guid, 
            File file, String conversationTitle, String pushContent, RongIMClient.SendMessageCallback callback) {
        createAndSendFile(type, targetId, security_guid, file, conversationTitle, pushContent, callback);
    }

    /**
     * Plain local mode sends straight away when the path exists and silently ignores a missing
     * file. Security mode instead hands the path to a background encryption job.
     */
    private void sendSelectedFile(final String fileName) {
        boolean bSecureFile = sendFileType.equals(SendFileType.LOCAL_SECURITY);

        if (!bSecureFile) {
            File file = new File(fileName);
            if (file.exists()) {
                Conversation conversation = getCurrentConversation();
                // The formatted push text is passed in the conversationTitle argument, with
                // pushContent and the callback left null.
                String title = context.getString(R.string.echat_cloudfile_message_push_content);
                String content = String.format(title, SessionStorage.getSession().userInfo.nickname,
                                context.getString(R.string.echat_cloudfilemessage_create), file.getName());
                sendLocalFile(conversation.getConversationType(), conversation.getTargetId(), 
                        file, content, null, null);
            }
        } else {
            EventTracker.onEvent(new String[]{"message_Conversation_securitydoc"});
            // Encryption runs on its own thread because it copies assets, makes a blocking
            // department request and calls native encryption.
            new Thread(new EncryptDocRunnable(fileName)).start();
        }
    }

    /**
     * Picks the action text shown in the push. Create messages use the security-create text when a
     * secure guid is set and the plain create text otherwise. Other messages use the forward or
     * send text according to is_forward. CloudFileUtils2 may then replace the choice based on the
     * event type.
     */
    private static String getEventDescription(CloudFileMessage message) {
        String eventType = message.getEvent_type();
        int defaultRes = R.string.echat_cloudfilemessage_forward_file;

        int res = defaultRes;
        boolean bSecurity = false;
        if (message instanceof CloudFileCreateMessage) {
            if (!TextUtils.isEmpty(message.getFile().getSecure_guid())) {
                res = R.string.echat_cloudfilemessage_security_create;
                bSecurity = true;
            } else {
                res = R.string.echat_cloudfilemessage_create;
            }
        } else {
            if (message.is_forward()) {
                res = R.string.echat_cloudfilemessage_forward_file;
            } else {
                res = R.string.echat_cloudfilemessage_send_file;
            }
        }

        res = CloudFileUtils2.getActionTextRes(eventType, res, bSecurity);
        
        String description;
        // Only the update text takes a format argument, which is the file version.
        if (res == R.string.echat_cloudfilemessage_update) {
            description = String.format(BaseApplication.getInstance().getString(res), message.getFile().getFver());
        } else {
            description = BaseApplication.getInstance().getString(res);
        }

        return description;
    }
    
    private static void createAndSendFile(Conversation.ConversationType type, String targetId, String security_guid, 
            File file, String conversationTitle, String pushContent, RongIMClient.SendMessageCallback callback) {
        if (RongIM.getInstance() == null) {
            return;
        }

        CloudFileCreateMessage message = new CloudFileCreateMessage();
        message.getFile().setPath(file.getPath());
        message.getFile().setFname(file.getName());
        message.getFile().setSecure_guid(security_guid);
        message.setFrom_userid(SessionStorage.getSession().userid);
        // The message is tagged as a create event so that getEventDescription and receivers treat
        // it as a newly created file.
        message.setEvent_type(CloudFileUtils2.CREATE_KEY);
        
        try {
            // The size is taken from available() on a new stream. Any exception, such as a missing
            // file, is printed and ends the method without sending and without calling the
            // callback.
            FileInputStream fis = new FileInputStream(file);
            int availableBytes = fis.available();
            message.getFile().setFsize(availableBytes);
            
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        
        // CloudFileSender receives both the message and the File so that the upload and the send
        // stay paired.
        CloudFileSender.sendLocalFile(Message.obtain(targetId, type, message), file, conversationTitle, pushContent, callback);
    }

    /**
     * This is an inner class so that it can use the plugin's context and current conversation from
     * the worker thread.
     */
    private class EncryptDocRunnable implements Runnable {
        private String filePath;
        private FILETYPE fileType;

        private int templateType = -1;
        EncryptDocRunnable(String file) {
            filePath = file;
            // DOC/DOCX, XLS/XLSX and PPT/PPTX are mapped to their secure types with template types
            // 0, 1 and 2. Any other type keeps its original FILETYPE and template type -1.
            fileType = FileTypeUtil.getFileType(filePath);

            switch(fileType) {
            case DOC:
            case DOCX:
                fileType = FILETYPE.S_DOC;
                templateType = 0;
                break;
            case XLS:
            case XLSX:
                fileType = FILETYPE.S_XLS;
                templateType = 1;
                break;
            case PPT:
            case PPTX:
                fileType = FILETYPE.S_PPT;
                templateType = 2;
                break;
            default:
                templateType = -1;
            }
        }

        private void prepareTemplate() {
            // The DOC template is the default, so S_DOC and any unmapped type both use it.
            String assetName = "templates/secdoctemplate.doc";
            switch(fileType) {
            case S_DOC:
                break;
            case S_XLS:
                assetName = "templates/secdoctemplate.xls";
                break;
            case S_PPT:
                assetName = "templates/secdoctemplate.ppt";
                break;
            default:
                break;
            }

            // set template
            String templateDir = SendCloudFileInputProvider.getSecurityDir(context);
            // The directory and asset name are concatenated directly, so a directory "/d/sec/"
            // with the XLS asset gives "/d/sec/templates/secdoctemplate.xls".
            String templateFile = templateDir + assetName;

            File file = new File(templateFile);
            // The asset is copied only when the file is not already there, so later runs reuse the
            // earlier copy. A copy failure is only logged and does not stop the run.
            if (!file.exists()) {
                try {
                    InputStream is = context.getAssets().open(assetName);
                    FileUtil.writeStreamToFile(is, templateFile);
                } catch (IOException e) {
                    Log.e("EncryptDocRunnable", "setTemplateDir error!", e);
                }

            }

            // The template directory is set on the security library whether or not the copy
            // succeeded.
            WSSecurity.SetTemplateDir(templateDir);
        }

        private void grantRight() {
            // The SDK is initialized before the right is built and added.
            WSSdkService.init();
            // grant right
            WSSRight right = new WSSRight();
            // The chat target is decoded, and its value becomes the default principal id for the
            // right.
            DecodedId contactId = ContactIdCodec.decodeId(getCurrentConversation().getTargetId());
            if (contactId != null) {
                right.setPrincipalid(contactId.contactValue);
                // Contact type 4 gives principal type 2, type 3 gives type 3, and type 2 gives
                // type 4. Any other type leaves the principal type unset.
                switch (contactId.contactType) {
                case 4: 
                {
                    right.setPrincipaltype(2);
                }
                    break;
                case 3:
                {
                    right.setPrincipaltype(3);
                }
                    break;
                case 2: 
                {
                    GroupDepartmentsRequest request = new GroupDepartmentsRequest(contactId.contactValue);
                    // The department lookup runs synchronously on this worker thread. When it
                    // returns data, the principal id is replaced with the first department's
                    // contact id; otherwise the group's own value is kept.
                    DepartmentsResult departmentsResult = RequestLoader2.getInstance().execute(request);
                    if (departmentsResult != null && departmentsResult.isOk() && departmentsResult.hasData()) {
                        Department2 department = departmentsResult.getDepartments().get(0);
                        right.setPrincipalid(department.getContactId());
                    }
                    right.setPrincipaltype(4);
                }
                    break;
                default:
                    break;
                }
            }

            // Operation ids 3 and 4 are the only operations granted on the document.
            int operationids[] = new int[] { 3, 4 };
            right.setOperationids(operationids);
            
            WSSdkService.addRight(right);
        }

        @Override
        public void run() {
            // The checks run in a fixed order: Office type, then name width, then symbols. Each
            // failure shows its own toast and ends the run before any file is written.
            if (!FileTypeUtil.isOfficeFile(filePath)) {
                ToastUtil.showToastRes(context, R.string.echat_wps_not_support_format);
                return;
            }
            
            String fileName = StringUtils.getNameWithoutExtension(filePath);
            if (isNameTooLong(fileName)) {
                return;
            }

            if (hasUnsupportedSymbol(fileName)) {
                return;
            }

            // The output path, the template and the right must all be in place before EncryptDoc
            // is called.
            final String encryptFilePath = buildEncryptedPath(filePath, fileType);
            prepareTemplate();
            grantRight();

            JNIStringOut jni_string_out = new JNIStringOut();  
            // A non-zero return value means failure. On success, jni_string_out holds the string
            // that is sent as the document's security guid.
            int returnValue = WSSecurity.EncryptDoc(filePath, encryptFilePath, jni_string_out);

            if (returnValue != 0) {
                ToastUtil.showToastRes(context, 
                        R.string.echat_wps_create_securityfile_error);
                return;
            }

            final File file = new File(encryptFilePath);
            if (file.exists()) {
                Conversation conversation = getCurrentConversation();
                String title = context.getString(R.string.echat_cloudfile_message_push_content);
                // The file-name argument is an empty string here, so the push text carries only
                // the nickname and the security-create action.
                String content = String.format(title, SessionStorage.getSession().userInfo.nickname,
                                context.getString(R.string.echat_cloudfilemessage_security_create), 
                                "");
                sendSecurityFile(conversation.getConversationType(), conversation.getTargetId(), 
                         jni_string_out.getString(), file, content, null, new RongIMClient.SendMessageCallback() {
                    @Override
                    public void onSuccess(Integer integer) {
                        // After a successful send, the encrypted copy is removed from the security
                        // directory. After a failed send, it stays and only a toast is shown.
                        file.delete(); // delete the encrypted copy
                    }

                    @Override
                    public void onError(Integer arg0, RongIMClient.ErrorCode arg1) {
                        ToastUtil.showToastRes(context, R.string.echat_send_failure);
                    }
                });
            } else {
                // If the encrypted output file is missing after a zero return, the user is told
                // that the file cannot be sent.
                ToastUtil.showToastRes(context, R.string.echat_wps_not_support_send);
            }
        }
    }

    /**
     * 显示超长toast
     */
    private boolean isNameTooLong(String fileName) {
        // The limit is exclusive: a width of 100 passes and 101 is rejected with a toast.
        int nLength = getNameLength(fileName);

        if (nLength > 100) {
            ToastUtil.showToastRes(context, 
                    R.string.echat_wps_create_securityfile_reach_maxlen_error);
            return true;
        }

        return false;
    }

    /**
     * Converts each member's user id to a string, in list order, for comparison with string target
     * ids. A null list returns null.
     */
    private static String[] getMemberUserIds(List<ServerGroupMember> members) {
       if (members == null) {
           return null;
       }

       String[] userIds = new String[members.size()];

       int i = 0;
       for (ServerGroupMember member : members) {
           userIds[i] = String.valueOf(member.getUserId());
           i++;
       }

       return userIds;
    }
    
    /**
     * 含有不支持的字符时显示toast
     */
    private boolean hasUnsupportedSymbol(String fileName) {
        // An empty or null name passes. The first character that is forbidden in file names or is
        // a surrogate unit rejects the name and shows a toast.
        if (!TextUtils.isEmpty(fileName)) {
            for (int i = 0; i < fileName.length(); i++) {
                char c = fileName.charAt(i);
                if (TextWidthUtil.isFileForbiddenChar(c) 
                        || TextWidthUtil.isSurrogateUnit(c)) {
                    ToastUtil.showToastRes(context, 
                            R.string.echat_wps_create_securityfile_contain_unsupport_symbol);
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * An empty or null name counts as width 0, so it never exceeds the length limit.
     */
    private int getNameLength(String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            return 0;
        }

        // The measure is TextWidthUtil.widthOf, not the plain character count.
        return TextWidthUtil.widthOf(fileName);
    }

    /**
     * Both the template directory and the encrypted output share this directory.
     */
    public static String getSecurityDir(Context context) {
        return OfficeApplication.getInstance(context).getUpdater().getSecurityDocDir();
    }

    private String buildEncryptedPath(String filePath, FILETYPE fileType) {
        File file = new File(filePath);
        // The output path is the security directory, then the source's base name, then "." and the
        // secure FILETYPE's toString. The result goes through FileUtil.getUniquePath before use.
        String encryptFilePath = getSecurityDir(context) 
                + StringUtils.getNameWithoutExtension(filePath)
                + "." + fileType.toString();

        return FileUtil.getUniquePath(encryptFilePath);
    }
}
