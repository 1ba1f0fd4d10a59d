/*
 * Builds the request for a single group's space figures, with the group id placed in the API path.
 * The id is stored as given and used only when getPath runs.
 */
package cn.norvavio.work.yunsdk.model.space;

import cn.norvavio.work.yunsdk.common.LocaleConstants;
import cn.norvavio.work.yunsdk.model.YunBaseRequest;

public final class GroupSpaceRequest extends YunBaseRequest {
    private String groupId;

    public GroupSpaceRequest(String groupId) {
        this.groupId = groupId;
    }

    @Override
    public String getPath() {
        // Formats with LocaleConstants.usLocale so the output does not depend on the default
        // locale. Example: groupId "42" gives /api/cooper/space/groups/42. A null id yields the
        // text "null".
        return String.format(LocaleConstants.usLocale, "/api/cooper/space/groups/%s", groupId);
    }

    @Override
    public String toString() {
        return "GroupSpaceRequest{" +
                "groupId='" + groupId + '\'' +
                '}';
    }
}
