package cn.norvavio.work.echat.widgets.provider;

import android.net.Uri;
import android.util.Log;

import cn.norvavio.cloud.bridge.CloudCallback;
import cn.norvavio.cloud.vfs.FileUploader;
import cn.norvavio.work.echat.message.FileMessage;
import cn.norvavio.work.yunsdk.model.bean.FileInfo;

import io.rong.common.RLog;
import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.ImageMessage;

import java.io.File;

public class ImageMessageSender {
    /**
     * Default retry budget. Each send copies it into its own callback object, so concurrent sends
     * do not share a count.
     */
    static int maxUploadRetries = 5;

    public static void sendImageMessage(final Message message, final RongIMClient.SendImageMessageCallback callback) {
        RongIM.getInstance().sendImageMessage(message, null, null, new RongIMClient.SendImageMessageWithUploadListenerCallback() {
            // Remaining upload retries for this one message, lowered by each failed upload.
            int retryCount = maxUploadRetries;

            @Override
            public void onAttached(Message message, RongIMClient.UploadImageStatusListener uploadImageStatusListener) {
                Uri uri = null;
                MessageContent msgContent = message.getContent();
                // ImageMessage and FileMessage both carry a local Uri. Any other content leaves
                // uri null and is rejected below.
                if (msgContent instanceof ImageMessage) {
                    uri = ((ImageMessage) msgContent).getLocalUri();
                } else if (msgContent instanceof FileMessage) {
                    uri = ((FileMessage) msgContent).getLocalUri();
                }

                if (uri != null &&
                        uri.getScheme() != null &&
                        uri.getScheme().equals("file")) {

                    File file = new File(uri.getPath());
                    if (!file.exists()) {
                        Log.i("RongIMClient", "Uri 文件不存在。");
                        uploadImageStatusListener.error();
                        return;
                    }
                } else {
                    Log.i("RongIMClient", "Uri :[" + uri + ", 必须为file://格式");
                    retryCount = maxUploadRetries;
                    uploadImageStatusListener.error();
                    return;
                }

                uploadFile(uri, msgContent, uploadImageStatusListener);
            }

            // Uploads the path. The callback either stores the remote Uri and reports success, or
            // calls this method again to retry.
            final void uploadFile(final Uri uri,final MessageContent msgContent, final RongIMClient.UploadImageStatusListener uploadImageStatusListener) {
                FileUploader.upload(uri.getPath(), new CloudCallback() {
                    @Override
                    public void onFileAction(FileInfo fileInfo, String path, String url) {
                        // The remote Uri is set on the content before success is reported, so the
                        // content already holds the URL when the listener runs.
                        if (msgContent instanceof ImageMessage) {
                            ((ImageMessage) msgContent).setRemoteUri(Uri.parse(url));
                        } else if (msgContent instanceof FileMessage) {
                            ((FileMessage) msgContent).setRemoteUri(Uri.parse(url));
                        }
                        uploadImageStatusListener.success(Uri.parse(url));
                    }

                    @Override
                    public void onMessage(String s, String s2) {
                        // Retries while the count is not negative. Starting from 5, a file that
                        // keeps failing is retried at counts 5, 4, 3, 2, 1 and 0, six retries in
                        // all, and the seventh failure reports an error.
                        if (retryCount >= 0) {
                            retryCount--;
                            uploadFile(uri, msgContent, uploadImageStatusListener);
                        } else {
                            uploadImageStatusListener.error();
                        }

                    }

                    @Override
                    public boolean onTransferCheck(String s, long l, long l1) {
                        // Bytes sent as a percentage of the total: 512 of 2048 gives 25.
                        int percentage = (int) (l * 100 / l1);
                        uploadImageStatusListener.update(percentage);
                        return true;
                    }
                });
            }

            @Override
            public void onProgress(Message message, int i) {

            }

            @Override
            public void onError(Message message, RongIMClient.ErrorCode errorCode) {
                // The failed status is stored on the message and in the kit, then the message is
                // posted on the event bus, before the optional callback runs.
                message.setSentStatus(Message.SentStatus.FAILED);
                RongIMClient.getInstance().setMessageSentStatus(message.getMessageId(), Message.SentStatus.FAILED, null);
                RongContext.getInstance().getEventBus().post(message);
                RLog.d("UploadRunnable", "onError");

                if (callback != null) {
                    callback.onError(message, errorCode);
                }
            }

            @Override
            public void onSuccess(Message message) {
                // Same sequence as onError, with SENT as the status.
                message.setSentStatus(Message.SentStatus.SENT);
                RongIMClient.getInstance().setMessageSentStatus(message.getMessageId(), Message.SentStatus.SENT, null);
                RongContext.getInstance().getEventBus().post(message);
                RLog.d("UploadRunnable", "onSuccess");

                if (callback != null) {
                    callback.onSuccess(message);
                }
            }
        });
    }
}
