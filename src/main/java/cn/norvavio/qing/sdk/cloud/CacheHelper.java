/*
 * Resolves a server type's cache folder as the configured file cache root, then .Cloud, then a
 * subfolder derived from the server type.
 */
package cn.norvavio.qing.sdk.cloud;

import android.text.TextUtils;

import cn.norvavio.qing.sdk.QingSdk;
import cn.norvavio.qing.sdk.Resource;

import java.io.File;
import java.util.Locale;

public class CacheHelper {

    public static final String CACHE_ROOT = ".Cloud";

    public static File getCacheRoot(String serverType) {
        String root = QingSdk.getConfig().getFileCacheRoot();
        File folder = null;
        // With an empty or null root the result is null; nothing is created on disk.
        if (!TextUtils.isEmpty(root)) {
            String sub_path = Resource.getTypeByServer(serverType);
            String parent_path = String.format(Locale.US, "%s/%s",
                    CACHE_ROOT, sub_path);
            folder = new File(root, parent_path);
        }
        return folder;
    }
}
