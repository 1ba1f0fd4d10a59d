/*
 * A stateless request whose path and toString are both constants.
 */
package cn.norvavio.work.yunsdk.model.group;

import cn.norvavio.work.yunsdk.model.disk.FileRequest;

public class GetSpecialGroupRequest extends FileRequest {
    @Override
    public String getPath() {
        return "/api/v3/groups/special";
    }

    @Override
    public String toString() {
        return "GetSpecialGroupRequest{}";
    }
}
