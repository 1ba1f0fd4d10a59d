/*
 * Data holder pairing a principal, given by an id string and an integer type, with the integer ids
 * of its operations.
 */
package wps.cn.security.request.result;

import cn.norvavio.work.base.NeededForReflection;

@NeededForReflection
public class WSSRight {

    private int[] operationids;

    private String principalid;

    private int principaltype;

    public int[] getOperationids() {
        return this.operationids;
    }

    public String getPrincipalid() {
        return this.principalid;
    }

    public int getPrincipaltype() {
        return this.principaltype;
    }

    /**
     * Keeps the given array reference itself, so later writes to that array show up through
     * getOperationids().
     */
    public void setOperationids(int[] ids) {
        this.operationids = ids;
    }

    public void setPrincipalid(String str) {
        this.principalid = str;
    }

    public void setPrincipaltype(int i) {
        this.principaltype = i;
    }
}
