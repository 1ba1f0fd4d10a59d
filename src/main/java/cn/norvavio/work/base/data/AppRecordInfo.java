/*
 * A serializable record of an app's id, version and two integer type codes. The four-argument
 * constructor fills it and the getters read it. The no-argument constructor leaves the strings
 * null and the ints zero.
 */
package cn.norvavio.work.base.data;

import cn.norvavio.work.base.datastorage.DataModel;

public class AppRecordInfo implements DataModel {
    private String appId;
    private String version;
    private int type;
    private int appType;

    public AppRecordInfo() {
    }

    public AppRecordInfo(String appId, String version, int type, int appType) {
        this.appId = appId;
        this.version = version;
        this.type = type;
        this.appType = appType;
    }

    public String getAppId() {
        return appId;
    }

    public String getVersion() {
        return version;
    }

    public int getType() {
        return type;
    }

    public int getAppType() {
        return appType;
    }
}
