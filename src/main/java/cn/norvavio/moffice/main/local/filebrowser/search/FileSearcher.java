/*
 * Turns sets of file paths into list items, skipping every path whose file no longer exists.
 * collectFiles keeps all existing paths, while searchFilesFiltered also applies optional
 * directory, name and suffix filters, each turned off by passing null; searchFiles is that search
 * without the suffix filter. Result order follows the HashSet's iteration order, and each path
 * costs one File.exists call.
 */
package cn.norvavio.moffice.main.local.filebrowser.search;

import cn.norvavio.moffice.main.local.filebrowser.model.LocalFileNode;
import cn.norvavio.moffice.main.local.filebrowser.operator.LocalFileLoader;
import cn.norvavio.moffice.other.StringUtils;
import cn.norvavio.moffice.other.customfilelistview.FileItem;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;

/**
 * 本地文件浏览器，非媒体库类型
 *
 */
public class FileSearcher {

    /**
     * Items here carry full file attributes built from the File, while search results carry only a
     * path attribute.
     */
    public static ArrayList<FileItem> collectFiles(HashSet<String> filePaths) {
        ArrayList<FileItem> result = new ArrayList<FileItem>();
        for (String filePath : filePaths) {
            File file = new File(filePath);
            if (file.exists()) {
                result.add(new LocalFileNode(null,
                        LocalFileLoader.createFileAttribute(file)));
            }
        }
        return result;
    }

    public static ArrayList<FileItem> searchFiles(HashSet<String> filePaths,
            String title, String dir) {
        return searchFilesFiltered(filePaths, title, dir, null);
    }

    public static ArrayList<FileItem> searchFilesFiltered(
            HashSet<String> filePaths, String title, String dir,
            HashSet<String> suffix) {
        // Title is lowercased once and each name per file, so the name test ignores case; dir is a
        // case-sensitive substring test on the whole path, e.g. dir "/sdcard/Doc" matches
        // "/sdcard/Docs/a.txt" and a title "rep" matches "Report.txt".
        if (null != title) {
            title = title.toLowerCase();
        }
        ArrayList<FileItem> result = new ArrayList<FileItem>();
        for (String filePath : filePaths) {
            File file = new File(filePath);
            if (file.exists()) {
                String name = file.getName().toLowerCase();
                boolean searched = true;
                if (dir != null) {
                    searched = filePath.indexOf(dir) >= 0;
                } else {
                    // empty
                }
                if (searched && title != null) {
                    searched = name.indexOf(title) >= 0;
                }
                if (searched && suffix != null) {
                    // The suffix set is checked against getSuffix of the lowercased name, so its
                    // entries must be in that lowercased form to match.
                    searched = suffix.contains(StringUtils.getSuffix(name));
                }
                if (searched) {
                    result.add(new LocalFileNode(null,
                            LocalFileLoader.createPathAttribute(filePath)));
                }

            }
        }
        return result;
    }


}
