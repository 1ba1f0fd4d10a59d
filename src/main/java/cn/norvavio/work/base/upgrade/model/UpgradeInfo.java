package cn.norvavio.work.base.upgrade.model;

/**
 * The update server's answer about the latest version ("result" is "ok" when it has one).
 */
public class UpgradeInfo {
    public String result;
    public String version;
    public String description;
    public String url;
    public String md5;
}
