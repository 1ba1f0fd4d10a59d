/*
 * Request for the space list, with a fixed path and no parameters.
 */
package cn.norvavio.work.yunsdk.model.space;

import cn.norvavio.work.yunsdk.model.YunBaseRequest;

public final class SpaceListRequest extends YunBaseRequest {

    @Override
    public String getPath() {
        return "/api/v3/spaces";
    }
}
