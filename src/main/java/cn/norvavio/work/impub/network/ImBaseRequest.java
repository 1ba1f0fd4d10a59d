package cn.norvavio.work.impub.network;

import cn.norvavio.work.base.contacts.dataloader.result.ResultBase2;
import cn.norvavio.work.base.contacts.dataloader.RequestBase;
import cn.norvavio.work.base.util.CompanySettingsUtils;

public abstract class ImBaseRequest<T extends ResultBase2>
        extends RequestBase<T> {

    /** CONTACT_BASE_URL's format, from the login server URL as the settings hold it when the request is made. */
    protected final String IM_BASE_URL = CompanySettingsUtils.getInstance().getLoginServerUrl() + "/contact%s";

    @Override
    public ModuleType getModuleType() {
        return ModuleType.IM_CHAT;
    }

    /**
     * The base URL becomes part of the format string, so any '%' in it would be read as a format
     * specifier.
     */
    protected void formatPath(String path) {
        url = String.format(CompanySettingsUtils.getInstance().getLoginServerUrl() + "%s", path);
    }
}
