package cn.norvavio.work.yunsdk.model.link;

import cn.norvavio.work.yunsdk.common.LocaleConstants;
import cn.norvavio.work.yunsdk.model.disk.FileRequest;

/**
 * Link info of a file or of a shared link: the id is a link sid, or a file id whose link is
 * wanted. chkcode is the link's password, include the extra parts to return.
 */
public final class ComponentRequest extends FileRequest {

    private String sid;
    private String include;
    private String chkcode;

    public ComponentRequest(String sid) {
        this(sid, null, null);
    }

    public ComponentRequest(String sid, String include, String chkcode) {
        this.sid = sid;
        this.include = include;
        this.chkcode = chkcode;
    }

    @Override
    public String getPath() {
        return String.format(LocaleConstants.usLocale, "/api/v3/links/%s", sid);
    }

    public String getSid() {
        return sid;
    }

    public String getInclude() {
        return include;
    }

    public String getChkcode() {
        return chkcode;
    }
}
