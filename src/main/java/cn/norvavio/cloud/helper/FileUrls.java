/*
 * Builds a file's view URL from the configured file server, "/view/p/" and the file id, so id 42
 * gives "<server>/view/p/42".
 */
package cn.norvavio.cloud.helper;

import cn.norvavio.work.yunsdk.prefs.YunPreferences;
import cn.norvavio.work.yunsdk.model.bean.FileInfo;

/**
 * Utilities for file urls.
 */
public class FileUrls {

  public static String buildViewUrl(FileInfo file) {
    StringBuilder buffer = new StringBuilder();
    buffer.append(YunPreferences.getInstance().getFileServer());
    buffer.append("/view/p/");
    buffer.append(file.getFileid());
    return buffer.toString();
  }

}
