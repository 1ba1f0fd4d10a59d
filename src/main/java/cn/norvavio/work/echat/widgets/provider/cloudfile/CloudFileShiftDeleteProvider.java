/*
 * Renders rows for deleted cloud files. The row is bound like the base cloud-file row and then
 * grayed out. A tap or long press only shows a file-deleted toast, without opening the file,
 * checking permission or showing a menu. The summary uses a fixed shift-delete string.
 */
package cn.norvavio.work.echat.widgets.provider.cloudfile;

import android.view.View;

import cn.norvavio.work.base.ToastUtil;
import cn.norvavio.work.echat.R;
import cn.norvavio.work.echat.message.cloudfile.CloudFileMessage;
import cn.norvavio.work.echat.message.cloudfile.CloudFileShiftDeleteMessage;

import io.rong.imkit.model.UIMessage;
import io.rong.imlib.model.MessageContent;

public class CloudFileShiftDeleteProvider extends CloudFileMessageProvider {
    @Override
    protected String getSummaryText(CloudFileMessage data) {
        return super.getContext().getResources().getString(R.string.echat_cloudfilemessage_shiftdelete);
    }

    @Override
    public void bindFileView(View v, int position, CloudFileMessage data, UIMessage message) {
        super.bindFileView(v, position, data, message);
        CloudFileMessageProvider.ViewHolder holder = (CloudFileMessageProvider.ViewHolder)v.getTag();
        holder.grayOut();
    }

    /**
     * Shows only the toast; no debounce, permission request or file opening takes place.
     */
    @Override
    public void handleItemClick(View v, int position, CloudFileMessage data, UIMessage message) {
        //文件已删除，点击时仅toast提示
        ToastUtil.showToastRes(context, R.string.echat_file_deleted);
    }

    /**
     * Routes the cast content to this class's bindFileView override.
     */
    @Override
    public void bindView(View v, int position, MessageContent content, UIMessage message) {
        this.bindFileView(v, position, (CloudFileMessage) content, message);
    }

    /**
     * Replaces the long-press menu with the same deleted-file toast, so no file info is requested.
     */
    @Override
    public void showItemMenu(View v, int position, CloudFileMessage data, UIMessage message) {
        ToastUtil.showToastRes(context, R.string.echat_file_deleted);
    }

    @Override
    public Class<? extends MessageContent> messageContent() {
        return CloudFileShiftDeleteMessage.class;
    }

    /**
     * Both click hooks route to this class's toast-only overrides.
     */
    @Override
    public void onItemClick(View v, int position, MessageContent content, UIMessage message) {
        handleItemClick(v, position, (CloudFileMessage) content, message);
    }

    @Override
    public void onItemLongClick(View v, int position, MessageContent content, UIMessage message) {
        showItemMenu(v, position, (CloudFileMessage) content, message);
    }
}
