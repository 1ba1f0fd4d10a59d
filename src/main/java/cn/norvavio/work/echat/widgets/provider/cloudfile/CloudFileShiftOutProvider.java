/*
 * Renders shift-out cloud-file messages by reusing the parent cloud-file provider's binding and
 * then greying the item out. The summary is one fixed localized string and ignores the message.
 * The framework's untyped callbacks (bindView, onItemClick, onItemLongClick) cast their content to
 * CloudFileMessage and forward it to the typed hooks, so any content reaching this provider must
 * be of that type. Taps do nothing, while long presses still open the parent's item menu.
 */
package cn.norvavio.work.echat.widgets.provider.cloudfile;

import android.view.View;

import cn.norvavio.work.echat.R;
import cn.norvavio.work.echat.message.cloudfile.CloudFileMessage;
import cn.norvavio.work.echat.message.cloudfile.CloudFileShiftOutMessage;

import io.rong.imkit.model.UIMessage;
import io.rong.imlib.model.MessageContent;

public class CloudFileShiftOutProvider extends CloudFileMessageProvider {

    @Override
    protected String getSummaryText(CloudFileMessage cloudFileMessage) {
        return getContext().getResources().getString(R.string.echat_cloudfilemessage_shiftout);
    }

    @Override
    public void bindFileView(View view, int position, CloudFileMessage content, UIMessage uiMessage) {
        // The parent binding runs first, and the next line expects the view's tag to hold the
        // parent's ViewHolder.
        super.bindFileView(view, position, content, uiMessage);
        ViewHolder holder = (ViewHolder) view.getTag();
        holder.grayOut();
    }

    @Override
    public void handleItemClick(View view, int position, CloudFileMessage content, UIMessage uiMessage) {

    }

    @Override
    public void bindView(View view, int position, MessageContent content, UIMessage uiMessage) {
        bindFileView(view, position, (CloudFileMessage) content, uiMessage);
    }

    @Override
    public void showItemMenu(View view, int position, CloudFileMessage cloudFileMessage, UIMessage uiMessage) {
        super.showItemMenu(view, position, cloudFileMessage, uiMessage);
    }

    @Override
    public Class<? extends MessageContent> messageContent() {
        return CloudFileShiftOutMessage.class;
    }

    @Override
    public void onItemClick(View view, int position, MessageContent content, UIMessage message) {
        handleItemClick(view, position, (CloudFileMessage)content, message);
    }

    @Override
    public void onItemLongClick(View view, int position, MessageContent content, UIMessage message) {
        showItemMenu(view, position, (CloudFileMessage)content, message);
    }
}
