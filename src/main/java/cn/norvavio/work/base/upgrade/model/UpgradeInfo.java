package cn.norvavio.work.base.upgrade.model;

import com.google.gson.annotations.Expose;

/**
 * The update server's answer about the latest version ("result" is "ok" when it has one). Read
 * with GsonUtil.fromJson, which takes only @Expose fields.
 */
public class UpgradeInfo {
    @Expose
    public String result;
    @Expose
    public String version;
    @Expose
    public String description;
    @Expose
    public String url;
    @Expose
    public String md5;
}
