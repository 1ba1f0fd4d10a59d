/*
 * Changes a contact's push setting. The contact id forms the path, matching GetGroupPushRequest,
 * while the new value travels separately through isImPush.
 */
package cn.norvavio.work.yunsdk.model.group;

import cn.norvavio.work.yunsdk.common.LocaleConstants;
import cn.norvavio.work.yunsdk.model.disk.FileRequest;

public final class ModifyGroupPushRequest extends FileRequest {
    private long contactId;
    private boolean imPush;

    public ModifyGroupPushRequest(long contactId, boolean imPush) {
        this.contactId = contactId;
        this.imPush = imPush;
    }

    /**
     * For example, contactId 3 with imPush false gives /api/v3/yun/contacts/3/im_push, and
     * isImPush returns false.
     */
    @Override
    public String getPath() {
        return String.format(LocaleConstants.usLocale, "/api/v3/yun/contacts/%d/im_push", contactId);
    }

    public boolean isImPush() {
        return imPush;
    }

    @Override
    public String toString() {
        return "ModifyGroupPushRequest{" +
                "contactId=" + contactId +
                ", imPush=" + imPush +
                '}';
    }
}
