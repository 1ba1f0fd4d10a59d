package cn.norvavio.moffice.main.local.filebrowser.recent;

import cn.norvavio.moffice.other.VersionManager;

/**
 * Whether the browser's root lists recent folders: not on TV, where none are recorded.
 */
public class RecentFolderConfig {

    public static boolean isRecentFolderEnabled() {
        return !VersionManager.isTv();
    }
}
