/*
 * A request with no parameters whose path is always /api/v3/groups/tmp.
 */
package cn.norvavio.work.yunsdk.model.group;

import cn.norvavio.work.yunsdk.model.YunBaseRequest;

public class GetGroupTempRequest extends YunBaseRequest {
    @Override
    public String getPath() {
        return "/api/v3/groups/tmp";
    }
}
