/*
 * Reuses the cloud-file row rendering for rename messages and swaps the summary action text for a
 * fixed rename string.
 */
package cn.norvavio.work.echat.widgets.provider.cloudfile;

import cn.norvavio.work.echat.R;
import cn.norvavio.work.echat.message.cloudfile.CloudFileMessage;
import cn.norvavio.work.echat.message.cloudfile.CloudFileRenameMessage;

import io.rong.imlib.model.MessageContent;

public class CloudFileRenameProvider extends CloudFileMessageProvider {

    /**
     * Ignores the event type, version and forward flag.
     */
    @Override
    protected String getSummaryText(CloudFileMessage data) {
        return super.getContext().getResources().getString(R.string.echat_cloudfilemessage_rename);
    }

    @Override
    public Class<? extends MessageContent> messageContent() {
        return CloudFileRenameMessage.class;
    }
}
