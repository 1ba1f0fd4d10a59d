/*
 * Holds a single LinkInfo object, not a list, set in the constructor and returned as is by
 * getLinkInfos. A null passed in comes back as null.
 */
package cn.norvavio.work.yunsdk.model.link;

import cn.norvavio.work.yunsdk.model.YunBaseResult;
import cn.norvavio.work.yunsdk.model.bean.LinkInfo;

public final class GetShareLinkResult extends YunBaseResult {

    private LinkInfo linkInfos;

    public GetShareLinkResult(LinkInfo linkInfos) {
        this.linkInfos = linkInfos;
    }

    public LinkInfo getLinkInfos() {
        return linkInfos;
    }

    @Override
    public String toString() {
        return "GetShareLinkResult{" +
                "mLinkInfos=" + linkInfos +
                '}';
    }
}
