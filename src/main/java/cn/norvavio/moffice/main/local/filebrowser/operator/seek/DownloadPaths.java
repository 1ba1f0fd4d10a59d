/*
 * Builds, once per process, a static map from folder paths to integer flags. It covers folders
 * under the sd card path and a few under a fixed "/storage/extSdCard/" prefix. Each folder first
 * passes through resolveCaseInsensitivePath, which respells an existing path with the letter case
 * its directory listings use. getDownloadPaths builds the map on its first call and returns the
 * same map afterwards.
 */
package cn.norvavio.moffice.main.local.filebrowser.operator.seek;

import android.text.TextUtils;

import cn.norvavio.moffice.other.OfficeApplication;

import java.io.File;
import java.util.HashMap;

public class DownloadPaths
{
  /**
   * Keys are resolved paths, and values are the flag passed to putPath: 0, 1 or 2.
   */
  private static HashMap<String, Integer> downloadPaths = null;
  
  private static String resolveCaseInsensitivePath(String prefix, String relativePath)
  {
    // The prefix and relative path are joined directly, so the prefix must end with a separator.
    File file = new File(prefix + relativePath);
    String resolved = "";
    // For a missing path, resolved stays empty and the joined path is returned unchanged.
    if (file.exists()) {
      // Walks from the leaf upward. At each step it takes the current name, moves to the parent,
      // lists the parent and prepends the matching entry's on-disk name plus a separator.
      while (file.getParentFile() != null)
      {
        String part = file.getName();
        file = file.getParentFile();
        if (file == null) {
          break;
        }
        String[] list = file.list();
        // If a directory cannot be listed, its path, the current part and the accumulated suffix
        // are joined, and the walk stops.
        if (list == null) {
          resolved = file.getPath() + File.separatorChar + part + File.separatorChar + resolved;
          break;
        }
        int j = list.length;
        for (int i = 0; i < j; i++)
        {
          String real = list[i];
          // The first entry equal ignoring case wins. For example, a listing holding "Download"
          // for part "download" prepends "Download/".
          if (real.equalsIgnoreCase(part))
          {
            resolved = real + File.separatorChar + resolved;
            break;
          }
        }
      }
    }
    // The accumulated string ends with a separator, which new File drops. When the walk reached
    // the top without hitting an unlistable directory, resolved has no leading separator, and
    // getAbsolutePath resolves it against the working directory.
    return TextUtils.isEmpty(resolved) ? file.getPath() : new File(resolved).getAbsolutePath();
  }
  
  public static HashMap<String, Integer> getDownloadPaths()
  {
    if (downloadPaths == null)
    {
      downloadPaths = new HashMap();
      // The sd card path is read only on the first call. Because the map is cached, a later change
      // to that path is not reflected.
      String prefix = OfficeApplication.getInstanceFromBase().getStorage().getSdcardPath() + File.separator;
      // Entries are added in three groups, with flags 0, then 2, then 1.
      Object flag = Integer.valueOf(0);
      putPath(prefix, "tencent/MicroMsg/Download", ((Integer)flag).intValue());
      putPath(prefix, "tencent/QQfile_recv", ((Integer)flag).intValue());
      putPath(prefix, "tencent/QQLitefile_recv", ((Integer)flag).intValue());
      putPath(prefix, "tencent/QQmail/attachment", ((Integer)flag).intValue());
      putPath(prefix, "Yixin/file", ((Integer)flag).intValue());
      putPath(prefix, "Yixin/mail", ((Integer)flag).intValue());
      putPath(prefix, "UCDownloads", ((Integer)flag).intValue());
      putPath(prefix, "UCDownloadsHD", ((Integer)flag).intValue());
      putPath(prefix, "QQBrowser/文档", ((Integer)flag).intValue());
      putPath(prefix, "MxBrowser/Downloads", ((Integer)flag).intValue());
      putPath(prefix, "kbrower_fast/download", ((Integer)flag).intValue());
      putPath(prefix, "Android/data/com.tencent.androidqqmail/cache/attachment", ((Integer)flag).intValue());
      putPath(prefix, "yahoo mail/attachments", ((Integer)flag).intValue());
      putPath(prefix, "Android/data/com.my.mail/cache/attachments", ((Integer)flag).intValue());
      putPath(prefix, "Netease/163mail", ((Integer)flag).intValue());
      putPath(prefix, "Netease/Mail", ((Integer)flag).intValue());
      putPath(prefix, "微云保存的文件", ((Integer)flag).intValue());
      putPath(prefix, "Android/data/com.dropbox.android/files", ((Integer)flag).intValue());
      putPath(prefix, "Android/data/com.google.android.apps.docs/files", ((Integer)flag).intValue());
      putPath(prefix, "Android/data/com.google.android.apps.docs/files", ((Integer)flag).intValue());
      putPath(prefix, "BaiduNetdisk", ((Integer)flag).intValue());
      putPath(prefix, "我的快盘", ((Integer)flag).intValue());
      putPath(prefix, "Android/data/com.adobe.reader/files", ((Integer)flag).intValue());
      putPath(prefix, "Android/data/com.microsoft.office.officehub/files", ((Integer)flag).intValue());
      putPath(prefix, "Android/data/com.google.android.apps.docs.editors.sheets/files", ((Integer)flag).intValue());
      putPath(prefix, "Android/data/com.google.android.apps.docs.editors.slides/files", ((Integer)flag).intValue());
      putPath(prefix, "Android/data/com.infraware.office.link/files", ((Integer)flag).intValue());
      putPath(prefix, "Android/data/com.mobisystems.office/files", ((Integer)flag).intValue());
      putPath(prefix, "Android/data/com.google.android.apps.docs.editors.docs/files", ((Integer)flag).intValue());
      putPath(prefix, "download", ((Integer)flag).intValue());
      putPath(prefix, "DuoKan/Downloads", ((Integer)flag).intValue());
      putPath(prefix, "Android/obb/com.xunlei.downloadprovider", ((Integer)flag).intValue());
      putPath(prefix, "iReader", ((Integer)flag).intValue());
      putPath(prefix, "zapya/misc", ((Integer)flag).intValue());
      putPath(prefix, "Android/data/com.amazon.kindle/files", ((Integer)flag).intValue());
      putPath(prefix, "Android/data/com.utorrent.client/files/Download", ((Integer)flag).intValue());
      putPath(prefix, "beam", ((Integer)flag).intValue());
      
      flag = Integer.valueOf(2);
      putPath(prefix, "Android/data/com.qzone/cache/image", ((Integer)flag).intValue());
      
      flag = Integer.valueOf(1);
      putPath(prefix, "tencent/MicroMsg", ((Integer)flag).intValue());
      putPath(prefix, "tencent/MobileQQ", ((Integer)flag).intValue());
      putPath(prefix, "tencent/msflogs/com/tencent/mobileqq", ((Integer)flag).intValue());
      putPath(prefix, "autonavi", ((Integer)flag).intValue());
      putPath(prefix, "autonavidata50", ((Integer)flag).intValue());
      putPath(prefix, "mipush", ((Integer)flag).intValue());
      putPath(prefix, "Android/data/com.tencent.news", ((Integer)flag).intValue());
      putPath(prefix, "Android/data/com.zhihu.android", ((Integer)flag).intValue());
      putPath(prefix, "BaiduMap", ((Integer)flag).intValue());
      // These entries use a fixed prefix instead of the sd card path.
      putPath("/storage/extSdCard/", "BaiduMap", ((Integer)flag).intValue());
      putPath("/storage/extSdCard/", "autonavidata50", ((Integer)flag).intValue());
      putPath("/storage/extSdCard/", "Android/data/com.zhihu.daily.android", ((Integer)flag).intValue());
    }
    return downloadPaths;
  }
  
  private static void putPath(String prefix, String dir, int flag)
  {
    String path = resolveCaseInsensitivePath(prefix, dir);
    // put replaces any earlier entry for the same resolved path, so the last flag given for a path
    // wins.
    downloadPaths.put(path, Integer.valueOf(flag));
  }
}
