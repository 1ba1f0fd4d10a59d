/*
 * Describes changes to the link named by sid. Range and permission are set after construction
 * through setters, stay null until then, and are read back by the sender through getters.
 */
package cn.norvavio.work.yunsdk.model.link;

import cn.norvavio.work.yunsdk.common.LocaleConstants;
import cn.norvavio.work.yunsdk.model.disk.FileRequest;

public final class ModifyLinkInfoRequest extends FileRequest {

    private String sid;
    private String range;
    private String permission;
    /**
     * Starts at -1 and has no setter, so getPeriod always returns -1.
     */
    private long period = -1;

    public ModifyLinkInfoRequest(String sid) {
        this.sid = sid;
    }

    public void setRange(String range) {
        this.range = range;
    }

    @Override
    public String getPath() {
        // For sid abc this gives /api/v3/links/abc. A null sid is formatted as the text null.
        return String.format(LocaleConstants.usLocale,
                "/api/v3/links/%s", sid);
    }

    public void setPermission(String permission) {
        this.permission = permission;
    }

    public String getRange() {
        return range;
    }

    public String getPermission() {
        return permission;
    }

    public long getPeriod() {
        return period;
    }

    @Override
    public String toString() {
        return "ModifyLinkInfoRequest{" +
                "sid='" + sid + '\'' +
                ", mRange='" + range + '\'' +
                ", mPermission='" + permission + '\'' +
                ", mPeriod='" + period + '\'' +
                '}';
    }
}
