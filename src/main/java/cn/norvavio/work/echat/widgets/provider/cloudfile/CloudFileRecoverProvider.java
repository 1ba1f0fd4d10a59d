/*
 * Reuses the cloud-file row rendering for recover messages and replaces only the summary action
 * text with a fixed recover string.
 */
package cn.norvavio.work.echat.widgets.provider.cloudfile;

import cn.norvavio.work.echat.R;
import cn.norvavio.work.echat.message.cloudfile.CloudFileMessage;
import cn.norvavio.work.echat.message.cloudfile.CloudFileRecoverMessage;

import io.rong.imlib.model.MessageContent;

public class CloudFileRecoverProvider extends CloudFileMessageProvider {
    /**
     * Ignores the event type, version and forward flag.
     */
    @Override
    protected String getSummaryText(CloudFileMessage data) {
        return super.getContext().getResources().getString(R.string.echat_cloudfilemessage_recover);
    }

    @Override
    public Class<? extends MessageContent> messageContent() {
        return CloudFileRecoverMessage.class;
    }
}
