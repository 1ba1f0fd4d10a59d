/*
 * Describes a group lookup keyed by one contact id, which travels only inside the request path
 * built by getPath.
 */
package cn.norvavio.work.yunsdk.model.group;

import cn.norvavio.work.yunsdk.common.LocaleConstants;
import cn.norvavio.work.yunsdk.model.disk.FileRequest;

public final class GetGroupByContactRequest extends FileRequest {
    private long contactId;

    public GetGroupByContactRequest(long contactId) {
        this.contactId = contactId;
    }

    /**
     * Formats with the fixed locale from LocaleConstants, so the digits do not follow the default
     * locale. For example, contactId 42 gives /api/v3/yun/contacts/42/group.
     */
    @Override
    public String getPath() {
        return String.format(LocaleConstants.usLocale, "/api/v3/yun/contacts/%d/group", contactId);
    }

    @Override
    public String toString() {
        return "GetGroupByContactRequest{" +
                "contactId=" + contactId +
                '}';
    }
}
