/*
 * Maps folder keys to titles, icons and candidate directories, and builds the entries the folder
 * screen shows. Titles and icons come from static tables filled once when the class loads, while
 * paths come from a per-instance SCFolderPaths. getEntry pairs a key with its paths, and
 * getAllFolders keeps those keys from folderKeys that have at least one existing directory.
 * findExistingPath picks the first existing directory for a single key.
 */
package cn.norvavio.moffice.main.local.scfolder;

import android.content.Context;

import cn.norvavio.moffice.main.local.scfolder.model.SCFileAttribute;
import cn.norvavio.moffice.main.local.scfolder.model.SCFileItem;
import cn.norvavio.moffice.res.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SCFolderManager implements SCFolderKeys{
    /**
     * Keys with no icon here fall back to the download icon in SCFolderEntry.
     */
    private static HashMap<String, Integer> folderIcons = new HashMap<String, Integer>();
    private static HashMap<String, Integer> folderTitles = new HashMap<String, Integer>();
    private SCFolderPaths pathConfig = new SCFolderPaths();
    static {
        folderIcons.put(KEY_DOWNLOAD, R.drawable.home_scf_folder_icon_download);
        folderIcons.put(KEY_GMAIL, R.drawable.home_scf_folder_icon_gmail);
        folderIcons.put(KEY_MAILMASTER, R.drawable.home_scf_folder_icon_mailmaster);
        folderIcons.put(KEY_NFC, R.drawable.home_scf_folder_icon_nfc);
        folderIcons.put(KEY_QQ, R.drawable.home_scf_folder_icon_qq);
        folderIcons.put(KEY_QQ_I18N, R.drawable.home_scf_folder_icon_qq);
        folderIcons.put(KEY_QQ_LITE, R.drawable.home_scf_folder_icon_qq);
        folderIcons.put(KEY_QQBROWSER, R.drawable.home_scf_folder_icon_qqbrowser);
        folderIcons.put(KEY_QQMAIL, R.drawable.home_scf_folder_icon_qqmail);
        folderIcons.put(KEY_UC, R.drawable.home_scf_folder_icon_ucbrowser);
        folderIcons.put(KEY_WECHAT, R.drawable.home_scf_folder_icon_wechat);
        folderIcons.put(KEY_YAHOO, R.drawable.home_scf_folder_icon_yahoo);

        folderTitles.put(KEY_DOWNLOAD, R.string.home_scf_folder_download);
        folderTitles.put(KEY_GMAIL, R.string.home_scf_folder_gmail);
        folderTitles.put(KEY_MAILMASTER, R.string.home_scf_folder_mailmaster);
        folderTitles.put(KEY_NFC, R.string.home_scf_folder_nfc);
        folderTitles.put(KEY_QQ, R.string.home_scf_folder_qq);
        folderTitles.put(KEY_QQ_I18N, R.string.home_scf_folder_qq_i18n);
        folderTitles.put(KEY_QQ_LITE, R.string.home_scf_folder_qq_lite);
        folderTitles.put(KEY_QQBROWSER, R.string.home_scf_folder_qqbrowser);
        folderTitles.put(KEY_QQMAIL, R.string.home_scf_folder_qqmail);
        folderTitles.put(KEY_UC, R.string.home_scf_folder_ucbrowser);
        folderTitles.put(KEY_WECHAT, R.string.home_scf_folder_wechat);
        folderTitles.put(KEY_YAHOO, R.string.home_scf_folder_yahoo);
        // The special catalog key has a title but no icon and no paths. SCFolderUtils routes it to
        // the combined listing from getAllFolders.
        folderTitles.put("SPECIAL_FILE_CATALOG", R.string.home_scf_folder_from_frequently);
    }

    /**
     * Returns -1 for a key with no title, and also for null.
     */
    public static int getTitleRes(String folderKey) {
        if (folderTitles.containsKey(folderKey)) {
            return folderTitles.get(folderKey);
        }
        return -1;
    }

    /**
     * Non-static inner class, so each instance needs an enclosing manager. All fields are fixed at
     * construction.
     */
    public class SCFolderEntry {
        public final String key;
        public final int titleRes;
        public final String[] paths;
        public final int iconRes;

        public SCFolderEntry(String key, String[] paths) {
            this.key = key;
            // The key must have a title in folderTitles, because a missing mapping cannot be
            // unboxed to an int.
            this.titleRes = folderTitles.get(key);
            this.paths = paths;
            if (folderIcons.containsKey(key)) {
                this.iconRes = folderIcons.get(key);
            } else {
                this.iconRes = R.drawable.home_scf_folder_icon_download;
            }
        }
        /**
         * True as soon as one configured directory exists on disk; the scan stops at the first
         * hit.
         */
        public boolean hasExistingPath() {
            boolean someExists = false;
            for (int i = 0; i < paths.length; ++i) {
                File dir = new File(paths[i]);
                if (dir.exists()) {
                    someExists = true;
                    break;
                }
            }
            return someExists;
        }
    }

    public SCFolderManager(Context context) {
    }

    public SCFolderEntry getEntry(String folderKey) {
        // Paths are null for a key with no configured directories, such as the special catalog
        // key.
        return new SCFolderEntry(folderKey, pathConfig.folderPaths.get(folderKey));
    }

    public SCFileItem getAllFolders(Context applicationContext) {
        SCFileAttribute[] attributes = null;
        // The frequently used attribute becomes the parent of the returned item, with the existing
        // folders as its children.
        SCFileAttribute fromFrequently = SCFolderUtils.createFrequentlyUsedAttribute(applicationContext);
        List<SCFileAttribute> folderList = new ArrayList<SCFileAttribute>();
        for (int i = 0; i < folderKeys.length; ++i) {
            SCFolderEntry entry = getEntry(folderKeys[i]);
            // Each kept key becomes a virtual folder attribute. For example, if only the download
            // directory exists, the result has one child.
            if (entry != null && entry.hasExistingPath()) {
                folderList.add(SCFolderUtils.createFolderAttribute(applicationContext, entry));
            }
        }
        attributes = folderList.toArray(new SCFileAttribute[]{});
        return new SCFileItem(attributes, fromFrequently);
    }
    
    /**
     * 找到对应路径下存在的文件夹，若没有，则返回null；若有多个，返回第一个
     */
    public String findExistingPath(String folderKey) {
        String path = null;
        // Paths are tried in the order they were configured, so for KEY_QQMAIL the attachment
        // directory wins over the cache directory when both exist. An unknown key or an empty list
        // gives null.
        String[] filePaths = pathConfig.folderPaths.get(folderKey);
        if (filePaths != null && filePaths.length != 0) {
            for (String _path : filePaths) {
                if (new File(_path).exists()) {
                    path = _path;
                    break;
                }
            }
        }
        return path;
    }
}
