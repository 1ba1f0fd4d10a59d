/*
 * Hides files judged to be logs or junk from one browser position, unless the list is a search
 * result or the show-all preference is on. A file counts as junk when it is empty, when it sits
 * directly in a folder with a log-like name, or when its lowercase path contains one of
 * JunkPathFilter's resolved paths. Such a file is still kept when a tip can be shown for it or
 * when its lowercase path contains one of the storage roots.
 */
package cn.norvavio.moffice.main.local.filebrowser;

import android.content.Context;
import android.text.TextUtils;

import cn.norvavio.moffice.main.common.PersistentPublicKeys;
import cn.norvavio.moffice.main.framework.datastorage.PersistentsMgr;
import cn.norvavio.moffice.main.local.tip.TipLauncher;
import cn.norvavio.moffice.other.customfilelistview.FileItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class FileListFilter {

    /**
     * Returns the name of the folder that directly holds the file, or null. For /sdcard/log/a.txt
     * the last slash splits off a.txt, leaving /sdcard/log, and its last segment log is returned.
     * /a.txt, x/a.txt or a path with no slash gives null.
     */
    private static String getParentFolderName(String path){
        String name = null;
        if(!TextUtils.isEmpty(path)) {
            int index = path.lastIndexOf("/");
            if(index != 0 && index != -1) {
                path = path.substring(0, index);
                index = path.lastIndexOf("/");
                if(index != 0 && index != -1){
                    name = path.substring(index + 1, path.length());
                }
            }
        }
        return name;
    }

    public static List<FileItem> filterFiles(Context context, List<FileItem> fileItems, int position, boolean isSearch) {
        List<FileItem> fileItemsRet = fileItems;
        // Only the position stored at typeOrder[5] is filtered. Other positions, searches and the
        // show-all preference get back the very same list object.
        if(position == FileTypeHelper.typeOrder[5] && !isSearch && !PersistentsMgr.getDefault().getBoolean(PersistentPublicKeys.FILEBROWSER_SHOWALL, false)) {

            // Items are removed from a copy, so the caller's list is left intact.
            fileItemsRet = copyFileItems(fileItems);
            Iterator<FileItem> it = fileItemsRet.iterator();
            FileItem item = null;
            while (it.hasNext()) {
                item = it.next();
                if (item != null && !TextUtils.isEmpty(item.getPath())) {
                    boolean isLogFile = isLogFile(item);
                    boolean isExcludedFile = isLogFile && isExcludedFile(item, context);
                    if (isLogFile && !isExcludedFile) {
                        it.remove();
                    }
                }
            }
        }

        return fileItemsRet;
    }


    public static List<FileItem> copyFileItems(List<FileItem> fileItems){
        // Collections.copy needs a destination at least as long as the source, so the copy starts
        // as a list of nulls of the same size.
        List<FileItem> copyFileItems = new ArrayList<FileItem>(Arrays.asList(new FileItem[fileItems.size()]));
        Collections.copy(copyFileItems, fileItems);

        return copyFileItems;
    }


    private static boolean isLogFile(FileItem item) {
        boolean isFilterLog = false;
        // A zero-byte file counts as junk before any folder-name or path check is made.
        if (item.getSize() == 0) {
            isFilterLog = true;
        } else  if (!TextUtils.isEmpty(getParentFolderName(item.getPath()))
                && ("log".equals(getParentFolderName(item.getPath()).toLowerCase())
                || ("temp".equals(getParentFolderName(item.getPath()).toLowerCase()))
                || ("mipushlog".equals(getParentFolderName(item.getPath()).toLowerCase()))
                || ("debug_log".equals(getParentFolderName(item.getPath()).toLowerCase()))
                || ("debug".equals(getParentFolderName(item.getPath()).toLowerCase()))
                || ("logs".equals(getParentFolderName(item.getPath()).toLowerCase()))
                || ("onlinelog".equals(getParentFolderName(item.getPath()).toLowerCase())) ) ) {
            isFilterLog = true;
        }
        else {
            for (int i = 0; i < JunkPathFilter.getResolvedPaths().size(); i++) {
                if (!TextUtils.isEmpty(JunkPathFilter.getResolvedPaths().get(i)) &&
                        item.getPath().toLowerCase().contains(JunkPathFilter.getResolvedPaths().get(i))) {
                    isFilterLog = true;
                    break;
                }
            }
        }
        return isFilterLog;
    }

    private static boolean isExcludedFile(FileItem item, Context context) {
        return TipLauncher.canShowTip(context, item.getPath())
                || (!TextUtils.isEmpty(item.getPath()) && ((!TextUtils.isEmpty(JunkPathFilter.innerStorageRoot) && item.getPath()
                .toLowerCase().contains(JunkPathFilter.innerStorageRoot))
                || (!TextUtils.isEmpty(JunkPathFilter.externalStorageRoot) && item.getPath().toLowerCase()
                .contains(JunkPathFilter.externalStorageRoot))));
    }



}
