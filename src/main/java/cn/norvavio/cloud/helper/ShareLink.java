/*
 * Builds a share-link URL for one file. fetchLink asks the server for the file's link through the
 * caller's callback, and the caller hands the returned LinkInfo to setLinkInfo. getLinkUrl then
 * joins the base URL, "/view/l/" and the link sid, returning "" until setLinkInfo has run.
 */
package cn.norvavio.cloud.helper;

import android.text.TextUtils;

import cn.norvavio.cloud.client.CloudClient;
import cn.norvavio.work.base.util.CompanySettingsUtils;
import cn.norvavio.work.base.util.ServerConfig;
import cn.norvavio.work.yunsdk.callback.RequestCallback;
import cn.norvavio.work.yunsdk.model.bean.FileInfo;
import cn.norvavio.work.yunsdk.model.bean.LinkInfo;
import cn.norvavio.work.yunsdk.model.link.GetFileLinkRequest;

/**
 * Share link builder.
 */
public class ShareLink {

  private LinkInfo linkInfo;
  private FileInfo fileInfo;
  private String fileId;

  /**
   * Static and shared by all instances, read once when the class loads and rewritten in place by
   * each constructor. An empty value becomes a fixed default host, and a value not starting with
   * "http" gets the configured scheme and "://" prepended.
   */
  public static String baseUrl = CompanySettingsUtils.getInstance().getShareOriginalUrl();

  public ShareLink(FileInfo fileInfo) {
    this.fileInfo = fileInfo;
    this.fileId = String.valueOf(this.fileInfo.getFileid());
    if (TextUtils.isEmpty(baseUrl)) {
      ShareLink.baseUrl = "http://cloud.example";
    }

    if (!baseUrl.startsWith("http")) {
      ShareLink.baseUrl = ServerConfig.getInstance().getScheme() + "://" + baseUrl;
    }
  }

  public String getLinkUrl() {
    if (linkInfo == null) {
      return "";
    }
    return baseUrl + "/view/l/" + linkInfo.getLink().getSid();
  }

  public void fetchLink(RequestCallback requestCallBack) {
    // A null callback sends no request.
    if (null == requestCallBack) {
      NoOp.doNothing();
    } else {
      GetFileLinkRequest componentRequest =
          new GetFileLinkRequest(Long.parseLong(fileId));
      CloudClient cloudClient = CloudClient.getInstance();
      cloudClient.execute(componentRequest, requestCallBack);
    }
  }

  public void setLinkInfo(LinkInfo linkInfo) {
    this.linkInfo = linkInfo;
  }

}
