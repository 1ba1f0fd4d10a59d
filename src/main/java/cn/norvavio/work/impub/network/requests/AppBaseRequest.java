/*
 * Base for requests that tag every call with the configured EMM app id and leave the base URI to
 * subclasses.
 */
package cn.norvavio.work.impub.network.requests;

import android.net.Uri;

import cn.norvavio.work.base.contacts.dataloader.result.ResultBase2;
import cn.norvavio.work.base.util.ServerConfig;
import cn.norvavio.work.impub.network.ImBaseRequest;

public abstract class AppBaseRequest<T extends ResultBase2> extends ImBaseRequest<T> {
    /**
     * Read once, when the class loads, and shared by every instance.
     */
    private final static String appId = ServerConfig.getInstance().getEmmAppId();

    private String appIdValue = appId;

    protected AppBaseRequest() {
        // Runs before any subclass constructor body, so every subclass request carries "appid".
        addStringParam("appid", appIdValue);
    }

    abstract protected Uri baseUrl();


}
