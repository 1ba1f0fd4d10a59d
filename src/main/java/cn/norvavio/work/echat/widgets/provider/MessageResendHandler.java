/*
 * Handles taps on the warning icon of a failed message: the failed message is deleted and its
 * content is sent again. Taps are ignored within 300 ms of lastClickTime, without a network, or
 * while the view's tag shows a resend is running. The tag is set to false when a resend starts and
 * to true when it ends, whatever the outcome. Images are resent by uploading the local file
 * through ImageMessageSender or by reusing their remote Uri. Cloud files go through
 * CloudFileSender with a push text, and any other content is sent again through the kit.
 */
package cn.norvavio.work.echat.widgets.provider;

import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import cn.norvavio.work.base.BaseApplication;
import cn.norvavio.work.base.datastorage.SessionStorage;
import cn.norvavio.work.base.util.NetworkUtils;
import cn.norvavio.work.echat.R;
import cn.norvavio.work.echat.message.cloudfile.CloudFileCreateMessage;
import cn.norvavio.work.echat.message.cloudfile.CloudFileMessage;
import cn.norvavio.work.echat.widgets.provider.messages.CloudFileUtils2;

import io.rong.common.RLog;
import io.rong.imkit.RongIM;
import io.rong.imkit.utils.CloudFileUtils;
import io.rong.imkit.widget.adapter.MessageListAdapter;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.ImageMessage;

import java.io.File;

public class MessageResendHandler implements MessageListAdapter.OnItemHandlerListener {
    protected static long lastClickTime = -1;

    /**
     * Chooses the action phrase for the push text. Create messages use the secure variant when the
     * file has a secure guid; other messages use forward or send. CloudFileUtils2 then combines
     * that choice with the event type to pick the final resource. Only the update resource takes
     * the file version as a format argument.
     */
    private String buildCloudFileText(CloudFileMessage cloudFileMessage) {
        int resId;
        boolean isSecureFile = false;
        String filetype = cloudFileMessage.getEvent_type();
        if (cloudFileMessage instanceof CloudFileCreateMessage) {
            String secureGuid = cloudFileMessage.getFile().getSecure_guid();
            isSecureFile = !TextUtils.isEmpty(secureGuid);
            resId = isSecureFile ? R.string.echat_cloudfilemessage_security_create : R.string.echat_cloudfilemessage_create;
        } else {
            if (cloudFileMessage.is_forward()) {
                resId = R.string.echat_cloudfilemessage_forward_file;
            } else {
                resId = R.string.echat_cloudfilemessage_send_file;
            }
        }
        int actionRes = CloudFileUtils2.getActionTextRes(filetype, resId, isSecureFile);
        String text;
        if (actionRes == R.string.echat_cloudfilemessage_update) {
            text = String.format(
                    BaseApplication.getInstance().getString(actionRes),
                    cloudFileMessage.getFile().getFver());
        } else {
            text = BaseApplication.getInstance().getString(actionRes);
        }
        return text;
    }

    private void resendCloudFileMessage(final Conversation.ConversationType type, final String targetId, final CloudFileMessage messageContent,
                                        final View view) {
        final Message message = Message.obtain(targetId, type, messageContent);
        String filePath = messageContent.getFile().getPath();
        // An empty path goes to sendFileFromCloud with a push text built from the nickname, the
        // action phrase and the file name. A path sends that local file with the create phrase
        // instead, and a missing file ends the attempt at once.
        if (TextUtils.isEmpty(filePath)) {
            String pushContent = String.format(BaseApplication.getInstance().getString(R.string.echat_cloudfile_message_push_content),
                    SessionStorage.getSession().userInfo.nickname, buildCloudFileText(messageContent), messageContent.getFile().getFname());
            CloudFileSender.sendFileFromCloud(message, pushContent, null, new RongIMClient.SendMessageCallback() {
                @Override
                public void onError(Integer integer, RongIMClient.ErrorCode errorCode) {
                    // Every outcome sets the tag back to true, so the next tap can start another
                    // resend.
                    view.setTag(true);
                }

                @Override
                public void onSuccess(Integer integer) {
                    onSent(integer);
                }

                public void onSent(Integer integer) {
                    view.setTag(true);
                }
            });
        } else {
            final File file = new File(filePath);
            if (!file.exists()) {
                view.setTag(true);
            } else {
                String pushContent = String.format(view.getContext().getString(R.string.echat_cloudfile_message_push_content),
                        SessionStorage.getSession().userInfo.nickname,
                        view.getContext().getString(R.string.echat_cloudfilemessage_create), file.getName());
                CloudFileSender.sendLocalFile(message, file, pushContent, null, new RongIMClient.SendMessageCallback() {
                    @Override
                    public void onError(Integer integer, RongIMClient.ErrorCode errorCode) {
                        view.setTag(true);
                    }

                    @Override
                    public void onSuccess(Integer integer) {
                        onSent(integer);
                    }

                    public void onSent(Integer integer) {
                        view.setTag(true);
                    }
                });
            }
        }
    }

    private void resendImageMessage(final Conversation.ConversationType type, final String targetId, final ImageMessage messageContent,
                                    final View view) {
        // With no remote Uri, the local file is uploaded again through ImageMessageSender. With
        // one, a new message reuses the remote Uri and no upload is needed.
        if (messageContent.getRemoteUri() == null) {
            final Uri uri = messageContent.getLocalUri();
            if (uri == null) {
                view.setTag(true);
            } else {
                File checkFile = new File(uri.getPath());
                if (!checkFile.exists()) {
                    view.setTag(true);
                } else {
                    Uri thumb = messageContent.getThumUri();
                    // The thumbnail falls back to the image Uri when it is missing, and the extra
                    // is copied so it carries over to the resend.
                    ImageMessage localMsg = ImageMessage.obtain(thumb!=null?thumb:uri, uri, messageContent.isFull());
                    localMsg.setExtra(messageContent.getExtra());
                    Message msg = Message.obtain(targetId, type, localMsg);
                    ImageMessageSender.sendImageMessage(msg, new RongIMClient.SendImageMessageCallback() {
                        @Override
                        public void onAttached(Message message) {

                        }

                        @Override
                        public void onSuccess(Message message) {

                            view.setTag(true);
                        }

                        @Override
                        public void onError(Message message, RongIMClient.ErrorCode errorCode) {
                            view.setTag(true);
                        }

                        @Override
                        public void onProgress(Message message, int i) {

                        }
                    });
                }
            }
        } else {
            final Uri remote = messageContent.getRemoteUri();
            final Uri thumbUri = messageContent.getThumUri();
            // Same fallback as the local branch, with the remote Uri standing in for a missing
            // thumbnail.
            final ImageMessage content = ImageMessage.obtain(thumbUri!=null?thumbUri:remote, messageContent.getRemoteUri(), messageContent.isFull());
            content.setRemoteUri(remote);
            content.setExtra(messageContent.getExtra());
            final Message msg = Message.obtain(targetId, type, content);
            RongIM.getInstance().sendMessage(msg, null, null, new IRongCallback.ISendMessageCallback() {
                @Override
                public void onAttached(Message message) {

                }

                @Override
                public void onSuccess(Message message) {
                    view.setTag(true);
                }

                @Override
                public void onError(Message message, RongIMClient.ErrorCode errorCode) {
                    view.setTag(true);
                }
            });
        }
    }

    /**
     * True when the resend reads a local file, a picture that never uploaded or a cloud file sent
     * from the device, and that file is gone.
     */
    private static boolean localFileGone(MessageContent content) {
        String path = null;
        if (content instanceof ImageMessage && ((ImageMessage) content).getRemoteUri() == null
                && ((ImageMessage) content).getLocalUri() != null) {
            path = ((ImageMessage) content).getLocalUri().getPath();
        } else if (content instanceof CloudFileMessage) {
            path = ((CloudFileMessage) content).getFile().getPath();
        }
        // A null or empty path counts as not gone, so content that does not read a local file goes
        // on to the resend.
        return !TextUtils.isEmpty(path) && !new File(path).exists();
    }

    @Override
    public void onWarningViewClick(int i, final Message message, final View view) {
        // Math.abs keeps the gap positive even if the clock moved back. With lastClickTime at -1,
        // the gap is the whole current time, so the tap passes.
        long duration = Math.abs(System.currentTimeMillis() - lastClickTime);
        if (duration < 300) {
            RLog.d("ResendMessageListener", "onWarningViewClick 多次点击！");
            return;
        }

        if (!NetworkUtils.isNetworkAvailable(view.getContext())) {
            return;
        }

        // The tag works as a resend lock: true means free, false means a resend is running, and a
        // missing tag is treated as free and set to false.
        Object tag = view.getTag();
        boolean canExecute = true;
        if (tag != null) {
            canExecute = (boolean)tag;
        } else {
            view.setTag(false);
        }

        if (!canExecute) {
            return;
        }

        // Only failed messages, or statuses that CloudFileUtils.isFullSpace accepts, are resent.
        if (!Message.SentStatus.FAILED.equals(message.getSentStatus()) && !CloudFileUtils.isFullSpace(message.getSentStatus())) {
            return;
        }
        // The lock is taken before the file check and the delete, so a second tap during the
        // delete is ignored.
        view.setTag(false);

        final MessageContent content = message.getContent();
        // A resend that must read a local file that is gone would send nothing once the failed
        // message is deleted, so the failed message is kept.
        if (localFileGone(content)) {
            view.setTag(true);
            return;
        }
        final Conversation.ConversationType type = message.getConversationType();
        final String tid = message.getTargetId();
        // The content is captured before deletion and wrapped in a new Message for the same target
        // and type.
        final Message resendMessage = Message.obtain(tid, type, content);
        final int[] msgIds = { message.getMessageId() };

        // Content is sent only after the kit reports a successful delete. A delete that errors or
        // returns false releases the lock.
        RongIM.getInstance().deleteMessages(msgIds, new RongIMClient.ResultCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean aBoolean) {
                onResult(aBoolean);
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                view.setTag(true);
            }

            public void onResult(Boolean aBoolean) {
                if (!aBoolean) {
                    view.setTag(true);
                    return;
                }

                // Images and cloud files have their own resend paths, which release the lock
                // themselves, so the generic send below is skipped for them.
                if (content instanceof ImageMessage) {
                    resendImageMessage(resendMessage.getConversationType(), resendMessage.getTargetId(), (ImageMessage)content, view);
                    return;
                }

                if (content instanceof CloudFileMessage) {
                    resendCloudFileMessage(resendMessage.getConversationType(), resendMessage.getTargetId(), (CloudFileMessage)content, view);
                    return;
                }
                RongIM.getInstance().sendMessage(resendMessage, null, null, new IRongCallback.ISendMessageCallback() { // 重新发送
                    @Override
                    public void onAttached(Message message) {

                    }

                    @Override
                    public void onSuccess(Message resendMessage) {
                        // The tapped message object takes the new uid and status, so code holding
                        // it sees the resent state.
                        message.setUId(resendMessage.getUId());
                        message.setSentStatus(resendMessage.getSentStatus());
                        view.setTag(true);
                    }

                    @Override
                    public void onError(Message resendMessage, RongIMClient.ErrorCode e) {
                        view.setTag(true);
                    }
                });
            }
        });
    }
}
