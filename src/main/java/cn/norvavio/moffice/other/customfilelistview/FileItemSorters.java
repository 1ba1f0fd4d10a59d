/*
 * Comparators for file lists. Each places folders before files and then orders entries of the same
 * kind by one key: name through a shared collator, modification time with the newest first, or
 * size with the smallest first. The modified-time rule exists twice, once for FileItem and once
 * for RoamingAndFileNode.
 */
package cn.norvavio.moffice.other.customfilelistview;

import cn.norvavio.moffice.main.local.filebrowser.model.RoamingAndFileNode;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

public class FileItemSorters {
    /**
     * Collator for the China locale, shared by every name comparison.
     */
    public static final Collator collator = Collator.getInstance(Locale.CHINA);

    public static class NameSorter {
        public static Comparator<FileItem> BY_NAME = new Comparator<FileItem>() {
            public int compareItems(FileItem fileItem, FileItem fileItem2) {
                int i = -1;
                // XOR is true when exactly one side is a folder: a folder against a file gives -1,
                // and a file against a folder gives 1.
                if (fileItem.isFolder() ^ fileItem2.isFolder()) {
                    i = fileItem.isFolder() ? -1 : 1;
                } else {
                    // Strength 0 is Collator.PRIMARY, so only base letters count and differences
                    // in case or accent compare as equal. It is set on each call because this
                    // public instance may have been changed elsewhere.
                    collator.setStrength(0);
                    i = collator.compare(fileItem.getName(), fileItem2.getName());
                }
                return i;
            }

            @Override
            public int compare(FileItem fileItem, FileItem fileItem2) {
                return compareItems(fileItem, fileItem2);
            }
        };
    }

    public static class ModifiedItemSorter {
        public static Comparator<FileItem> BY_MODIFIED_ITEM = new Comparator<FileItem>() {
            public int compareItems(FileItem fileItem, FileItem fileItem2) {
                int i = 0;
                if (fileItem.isFolder() ^ fileItem2.isFolder()) {
                    i = fileItem.isFolder() ? -1 : 1;
                } else if (!(fileItem.getModifiedTime() == null || fileItem2.getModifiedTime() == null)) {
                    long time = fileItem.getModifiedTime().getTime();
                    long time2 = fileItem2.getModifiedTime().getTime();
                    // The reversed order puts newer entries first: times 1000 and 2000 give 1, so
                    // the second entry sorts ahead.
                    i = time2 > time ? 1 : time2 == time ? 0 : -1;
                }
                return i;
            }

            @Override
            public int compare(FileItem fileItem, FileItem fileItem2) {
                return compareItems(fileItem, fileItem2);
            }
        };
    }

    public static class ModifiedNodeSorter {
        public static Comparator<RoamingAndFileNode> BY_MODIFIED_NODE = new Comparator<RoamingAndFileNode>() {
            public int compareNodes(RoamingAndFileNode roamingAndFileNode, RoamingAndFileNode roamingAndFileNode2) {
                int i = 0;
                if (roamingAndFileNode.isFolder() ^ roamingAndFileNode2.isFolder()) {
                    i = roamingAndFileNode.isFolder() ? -1 : 1;
                } else if (!(roamingAndFileNode.getModifiedTime() == null || roamingAndFileNode2.getModifiedTime() == null)) {
                    long time = roamingAndFileNode.getModifiedTime().getTime();
                    long time2 = roamingAndFileNode2.getModifiedTime().getTime();
                    i = time2 > time ? 1 : time2 == time ? 0 : -1;
                }
                return i;
            }

            @Override
            public int compare(RoamingAndFileNode roamingAndFileNode, RoamingAndFileNode roamingAndFileNode2) {
                return compareNodes(roamingAndFileNode, roamingAndFileNode2);
            }
        };
    }

    public static class SizeSorter {
        public static Comparator<FileItem> BY_SIZE = new Comparator<FileItem>() {
            public int compareItems(FileItem fileItem, FileItem fileItem2) {
                int i = 0;
                if (fileItem.isFolder() ^ fileItem2.isFolder()) {
                    i = fileItem.isFolder() ? -1 : 1;
                } else {
                    long size = fileItem.getSize();
                    long size2 = fileItem2.getSize();
                    // Ascending order: sizes 10 and 20 give -1, and equal sizes give 0. Folders
                    // are also compared by getSize among themselves.
                    if (size <= size2) {
                        i = size2 == size ? 0 : -1;
                    } else {
                        i = 1;
                    }
                }
                return i;
            }

            @Override
            public int compare(FileItem fileItem, FileItem fileItem2) {
                return compareItems(fileItem, fileItem2);
            }
        };
    }
}
