/*
 * Holds one LinkInfo supplied to the constructor and returns it unchanged from getLinkInfo. With
 * no setter, the value cannot be replaced after construction.
 */
package cn.norvavio.work.yunsdk.model.link;

import cn.norvavio.work.yunsdk.model.YunBaseResult;
import cn.norvavio.work.yunsdk.model.bean.LinkInfo;

public final class GetLinkInfoResult extends YunBaseResult {

    private LinkInfo linkInfo;

    public GetLinkInfoResult(LinkInfo linkInfo) {
        this.linkInfo = linkInfo;
    }

    public LinkInfo getLinkInfo() {
        return linkInfo;
    }

    @Override
    public String toString() {
        return "GetLinkInfoResult{" +
                "mLinkInfo=" + linkInfo +
                '}';
    }
}
