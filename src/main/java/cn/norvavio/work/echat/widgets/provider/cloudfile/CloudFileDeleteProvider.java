/*
 * Renders a cloud-file message whose file has been deleted. The row is bound the same way as in
 * the base provider and then grayed out. Taps and long presses both only show a toast saying the
 * file is deleted, so such a row never opens the file or shows a menu.
 */
package cn.norvavio.work.echat.widgets.provider.cloudfile;

import android.view.View;

import cn.norvavio.work.base.ToastUtil;
import cn.norvavio.work.echat.R;
import cn.norvavio.work.echat.message.cloudfile.CloudFileDeleteMessage;
import cn.norvavio.work.echat.message.cloudfile.CloudFileMessage;

import io.rong.imkit.model.UIMessage;
import io.rong.imlib.model.MessageContent;

public class CloudFileDeleteProvider extends CloudFileMessageProvider {
    @Override
    protected String getSummaryText(CloudFileMessage message) {
        return getContext().getResources().getString(R.string.echat_cloudfilemessage_delete);
    }

    @Override
    public void bindFileView(View v, int position, CloudFileMessage file, UIMessage data) {
        super.bindFileView(v, position, file, data);
        ViewHolder holder = (ViewHolder) v.getTag();
        // Graying runs after the base binding so that it overrides the normal look set there.
        holder.grayOut();
    }

    @Override
    public void handleItemClick(View v, int position, CloudFileMessage content, UIMessage data) {
        // Uses the provider's context field rather than the clicked view's context.
        ToastUtil.showToastRes(context, R.string.echat_file_deleted);
    }

    @Override
    public void bindView(View v, int position, MessageContent content, UIMessage data) {
        bindFileView(v, position, (CloudFileMessage) content, data);
    }

    @Override
    public void showItemMenu(View v, int position, CloudFileMessage content, UIMessage data) {
        ToastUtil.showToastRes(context, R.string.echat_file_deleted);
    }

    @Override
    public Class<? extends MessageContent> messageContent() {
        return CloudFileDeleteMessage.class;
    }

    @Override
    public void onItemClick(View view, int i, MessageContent content, UIMessage uiMessage) {
        handleItemClick(view, i, (CloudFileMessage) content, uiMessage);
    }

    /**
     * A long press goes through showItemMenu, which here shows the same toast instead of a menu.
     */
    @Override
    public void onItemLongClick(View view, int i, MessageContent content, UIMessage message) {
        showItemMenu(view, i, (CloudFileMessage) content, message);
    }

}
