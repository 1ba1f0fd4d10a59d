/*
 * Base for requests that must supply a session id through getWpsSid.
 */
package cn.norvavio.work.yunsdk.model.auth;

import cn.norvavio.work.yunsdk.model.YunBaseRequest;

public abstract class AuthRequest extends YunBaseRequest {
    public abstract String getWpsSid();
}
