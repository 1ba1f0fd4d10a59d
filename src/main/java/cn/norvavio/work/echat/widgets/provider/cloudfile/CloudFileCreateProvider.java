/*
 * Renders chat rows for a cloud file being created or uploaded, and gates clicks on them by send
 * state. bindFileView fills the name, icon, size and a status line. It picks the status text from
 * the message direction, send status and upload progress, then shows either an image preview or
 * the file details. While an outgoing message is sending, a cancel control is shown that sets a
 * flag on CloudFileSender. While it is sending, failed or in a full-space state, a tap only shows
 * a toast and a long press does nothing. Files with a non-empty secure GUID use the security
 * variant of each string.
 */
package cn.norvavio.work.echat.widgets.provider.cloudfile;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import cn.norvavio.work.base.ToastUtil;
import cn.norvavio.work.echat.R;
import cn.norvavio.work.echat.message.cloudfile.CloudFileCreateMessage;
import cn.norvavio.work.echat.message.cloudfile.CloudFileMessage;
import cn.norvavio.work.echat.widgets.provider.CloudFileSender;
import cn.norvavio.work.echat.widgets.provider.messages.CloudFileUtils2;

import io.rong.imkit.RongContext;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.utils.CloudFileUtils;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;

public class CloudFileCreateProvider extends CloudFileMessageProvider {

    @Override
    protected String getSummaryText(CloudFileMessage message) {
        // A non-empty secure GUID marks the file as secure and picks the secure summary wording.
        boolean isSecurity = !TextUtils.isEmpty(message.getFile().getSecure_guid());
        return getContext().getResources().getString(isSecurity ? R.string.echat_cloudfilemessage_security_create : R.string.echat_cloudfilemessage_create);
    }

    @Override
    public void bindFileView(View v, int position, CloudFileMessage file, UIMessage data) {
        // Stays true only for received messages and finished outgoing ones. Every
        // unfinished-upload branch below clears it before it is passed to bindImagePreview.
        boolean findCachedUrl = true;
        CloudFileUtils2.applySender(file, data);
        ViewHolder holder = (ViewHolder) v.getTag();
        holder.setBubbleBackground(v, data);
        String fileName = file.getFile().getFname();
        boolean isSecurity = !TextUtils.isEmpty(file.getFile().getSecure_guid());
        holder.setIcon(fileName, data, isSecurity);
        holder.titleText.setText(fileName);
        int fileSize = file.getFile().getFsize();
        // The raw size value is turned into label text through CloudFileUtils2.formatTime.
        holder.totalSizeText.setText(CloudFileUtils2.formatTime(fileSize));
        int progress = data.getProgress();
        // Only outgoing messages show upload state; received ones go straight to setStatus below.
        if (data.getMessageDirection().equals(Message.MessageDirection.SEND)) {
            if (data.getSentStatus().equals(Message.SentStatus.SENDING)) {
                // The cancel control is visible only while sending; every other branch hides it.
                holder.uploadCancel.setVisibility(View.VISIBLE);
                // Zero progress means the upload has not begun, so a waiting text is shown. Any
                // other value shows the sent text plus the percentage: for example, progress 40
                // gives that text followed by " (40%)".
                if (progress == 0) {
                    String status = RongContext.getInstance().getResources().getString(isSecurity ? R.string.rc_security_waiting : R.string.rc_waiting);
                    holder.statusText.setText(status);
                    findCachedUrl = false;
                } else {
                    findCachedUrl = false;
                    String sending = RongContext.getInstance().getResources().getString(isSecurity ? R.string.echat_security_sended : R.string.echat_sended) + " (" + progress + "%)";
                    holder.statusText.setText(sending);
                }
            } else if (data.getSentStatus().equals(Message.SentStatus.FAILED)) {
                findCachedUrl = false;
                holder.statusText.setText(isSecurity ? R.string.echat_security_send_failure_tip : R.string.echat_send_failure_tip);
                holder.uploadCancel.setVisibility(View.GONE);
            } else if (CloudFileUtils.isFullSpace(data.getSentStatus())) {
                findCachedUrl = false;
                holder.statusText.setText(buildSentStatusText(data.getSentStatus()));
                holder.uploadCancel.setVisibility(View.GONE);
            } else {
                holder.setStatus(file);
                holder.uploadCancel.setVisibility(View.GONE);
            }
        } else {
            holder.setStatus(file);
            holder.uploadCancel.setVisibility(View.GONE);
        }
        // The preview needs both an image file and the message's display flag. Otherwise the
        // details block is shown and the preview is hidden.
        if (file.isImageFile() && file.isNeedDisplay()) {
            bindImagePreview(file, holder, findCachedUrl);
        } else {
            holder.detailsLayout.setVisibility(View.VISIBLE);
            holder.previewLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public Class<? extends MessageContent> messageContent() {
        return CloudFileCreateMessage.class;
    }

    @Override
    public View newView(Context context, ViewGroup group) {
        // The next lines read the inherited holder field right after super.newView, so that call
        // must leave it set to this view's holder.
        View v = super.newView(context, group);
        holder.uploadCancel.setClickable(true);
        // The flag is set through a static call on CloudFileSender and carries no reference to
        // this row's message.
        holder.uploadCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancels the running upload
                CloudFileSender.setCancelled(true);
            }
        });
        return v;
    }

    @Override
    public void bindView(View v, int position, MessageContent content, UIMessage data) {
        bindFileView(v, position, (CloudFileMessage) content, data);
    }

    @Override
    public void onItemClick(View view, int i, MessageContent content, UIMessage uiMessage) {
        handleItemClick(view, i, (CloudFileMessage) content, uiMessage);
    }

    @Override
    public void onItemLongClick(View view, int i, MessageContent content, UIMessage message) {
        showItemMenu(view, i, (CloudFileMessage) content, message);
    }

    @Override
    public void handleItemClick(View v, int position, CloudFileMessage content, UIMessage data) {
        // Received messages always open normally. Outgoing ones open only once the send has left
        // the sending, failed and full-space states; before that, a toast is shown instead.
        if (Message.MessageDirection.SEND.equals(data.getMessageDirection())) {
            Message.SentStatus sentStatus = data.getSentStatus();
            if (sentStatus.equals(Message.SentStatus.FAILED) || sentStatus.equals(Message.SentStatus.SENDING) || CloudFileUtils.isFullSpace(sentStatus)) {
                ToastUtil.showToastRes(v.getContext(), R.string.echat_send_toast);
                return;
            }
        }
        super.handleItemClick(v, position, content, data);
    }

    @Override
    public void showItemMenu(View v, int position, CloudFileMessage content, UIMessage data) {
        // Same gating as handleItemClick, but a blocked long press does nothing at all, with no
        // toast.
        if (data.getMessageDirection().equals(Message.MessageDirection.SEND)) {
            Message.SentStatus sentStatus = data.getSentStatus();
            if (sentStatus.equals(Message.SentStatus.FAILED) || sentStatus.equals(Message.SentStatus.SENDING) || CloudFileUtils.isFullSpace(sentStatus)) {
                return;
            }
        }
        super.showItemMenu(v, position, content, data);
    }

}
