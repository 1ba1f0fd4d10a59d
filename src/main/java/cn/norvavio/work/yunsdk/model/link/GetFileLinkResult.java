/*
 * Wraps a LinkInfo for a file-link lookup. It is fixed at construction, and the getter hands back
 * that same instance, so any change to it is shared.
 */
package cn.norvavio.work.yunsdk.model.link;

import cn.norvavio.work.yunsdk.model.YunBaseResult;
import cn.norvavio.work.yunsdk.model.bean.LinkInfo;

public final class GetFileLinkResult extends YunBaseResult {

    private LinkInfo linkInfo;

    public GetFileLinkResult(LinkInfo linkInfo) {
        this.linkInfo = linkInfo;
    }

    public LinkInfo getLinkInfo() {
        return linkInfo;
    }

    @Override
    public String toString() {
        return "GetFileLinkResult{" +
                "mLinkInfo=" + linkInfo +
                '}';
    }
}
