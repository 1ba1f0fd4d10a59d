/*
 * Shows cloud-file update messages through the parent cloud-file provider, changing only the
 * content type it serves and the summary, which is one fixed localized title that ignores the
 * message.
 */
package cn.norvavio.work.echat.widgets.provider.cloudfile;

import cn.norvavio.work.echat.R;
import cn.norvavio.work.echat.message.cloudfile.CloudFileMessage;
import cn.norvavio.work.echat.message.cloudfile.CloudFileUpdateMessage;

import io.rong.imlib.model.MessageContent;

public class CloudFileUpdateProvider extends CloudFileMessageProvider {
    @Override
    protected String getSummaryText(CloudFileMessage cloudFileMessage) {
        return getContext().getResources().getString(R.string.echat_cloudfilemessage_update_title);
    }

    @Override
    public Class<? extends MessageContent> messageContent() {
        return CloudFileUpdateMessage.class;
    }
}
