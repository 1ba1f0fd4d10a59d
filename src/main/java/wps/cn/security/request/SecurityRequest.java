/*
 * Base for security-document requests: it never loads locally, leaves the requestNetwork hook
 * empty, reports the IM_CHAT module type and chooses the server base URL.
 */
package wps.cn.security.request;

import android.content.Context;
import android.text.TextUtils;

import cn.norvavio.work.base.contacts.dataloader.result.ResultBase2;
import cn.norvavio.work.base.contacts.dataloader.RequestBase;
import cn.norvavio.work.base.util.ChannelUtils;
import cn.norvavio.work.base.util.CompanySettingsUtils;

public abstract class SecurityRequest<T extends ResultBase2> extends RequestBase<T> {
    public SecurityRequest() {
        super();
    }
    @Override
    protected boolean loadLocal(Context ctx, T data) {
        return false;
    }

    @Override
    protected void requestNetwork(Context ctx, T data) {
    }

    @Override
    public ModuleType getModuleType() {
        return ModuleType.IM_CHAT;
    }
    /**
     * A configured web-office URL takes precedence. Otherwise privatisation channels use the HTTP
     * host and all others the HTTPS host. Example: with the setting empty on a non-privatisation
     * channel, "/api/v4/doc/new" is appended to the HTTPS host.
     */
    protected void prefixBaseUrl(String strUrl) {
        if (TextUtils.isEmpty(CompanySettingsUtils.getInstance().getWebOfficeUrl())) {
            if (ChannelUtils.isPrivatisationChannel()) {
                url = "http://securitydoc.dev.example" + strUrl;
            }
            else {
                url = "https://securitydoc.example" + strUrl;
            }
        } else {
            url = CompanySettingsUtils.getInstance().getWebOfficeUrl() + strUrl;
        }
    }
}
