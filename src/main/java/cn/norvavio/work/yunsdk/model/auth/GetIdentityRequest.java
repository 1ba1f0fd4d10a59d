/*
 * Identity request for a fixed path; it extends YunBaseRequest directly rather than AuthRequest
 * and keeps the session id only in its field.
 */
package cn.norvavio.work.yunsdk.model.auth;

import cn.norvavio.work.yunsdk.model.YunBaseRequest;

public final class GetIdentityRequest extends YunBaseRequest {
    private String wpsSid;

    @Override
    public String getPath() {
        return "/p/identity";
    }

    public GetIdentityRequest(String wpsSid) {
        this.wpsSid = wpsSid;
    }

}
