/*
 * Asks for a contact's push setting. The contactSid goes only into the path, and its format
 * matches ModifyGroupPushRequest, so reading and changing the setting share one address.
 */
package cn.norvavio.work.yunsdk.model.group;

import cn.norvavio.work.yunsdk.common.LocaleConstants;
import cn.norvavio.work.yunsdk.model.disk.FileRequest;

public final class GetGroupPushRequest extends FileRequest {
    private long contactSid;

    public GetGroupPushRequest(long contactSid) {
        this.contactSid = contactSid;
    }

    /**
     * For example, contactSid 3 gives /api/v3/yun/contacts/3/im_push when formatted with the fixed
     * LocaleConstants locale.
     */
    @Override
    public String getPath() {
        return String.format(LocaleConstants.usLocale, "/api/v3/yun/contacts/%d/im_push", contactSid);
    }

    @Override
    public String toString() {
        return "GetGroupPushRequest{" +
                "contactSid=" + contactSid +
                '}';
    }
}
