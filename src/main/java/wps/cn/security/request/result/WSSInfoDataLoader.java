/*
 * Result wrapper around one WSSInfo; it reports having data only after a non-null WSSInfo has been
 * set.
 */
package wps.cn.security.request.result;

import cn.norvavio.work.base.contacts.dataloader.result.ResultBase2;

public class WSSInfoDataLoader extends ResultBase2 {
    WSSInfo wssInfo;

    public void setWssInfo(WSSInfo info) {
        this.wssInfo = info;
    }

    @Override
    public boolean hasData() {
        return this.wssInfo != null;
    }

    public WSSInfo getWssInfo() {
        return this.wssInfo;
    }

    /**
     * Does nothing, so the held WSSInfo stays set after clearing.
     */
    @Override
    protected void clear() {
    }

    /**
     * Returns null, so duplicate() also yields null.
     */
    public WSSInfoDataLoader newLoader() {
        return null;
    }

    @Override
    public ResultBase2 duplicate() {
        return newLoader();
    }
}
