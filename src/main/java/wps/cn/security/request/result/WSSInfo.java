/*
 * Plain data holder for one document's identifiers and two encoded data strings, set and read
 * through getters and setters with no checks, so each string field stays null until its setter
 * runs.
 */
package wps.cn.security.request.result;

import cn.norvavio.work.base.NeededForReflection;

@NeededForReflection
public class WSSInfo {
    private String docencdata;
    private String docguid;
    /**
     * Primitive int, so an id that was never set reads as 0, not null.
     */
    private int docid;
    private String offlinedocencdata;

    public String getDocencdata() {
        return this.docencdata;
    }

    public String getDocguid() {
        return this.docguid;
    }

    public int getDocid() {
        return this.docid;
    }

    public String getOfflinedocencdata() {
        return this.offlinedocencdata;
    }

    public void setDocencdata(String str) {
        this.docencdata = str;
    }

    public void setDocguid(String str) {
        this.docguid = str;
    }

    public void setDocid(int i) {
        this.docid = i;
    }

    public void setOfflinedocencdata(String str) {
        this.offlinedocencdata = str;
    }
}
