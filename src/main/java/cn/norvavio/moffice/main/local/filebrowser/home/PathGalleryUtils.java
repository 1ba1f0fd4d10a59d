/*
 * Builds breadcrumb node lists for a PathGallery from a path string. Each node pairs a display
 * name with the cumulative path up to that segment. setPathFromRoot starts from a caller-given
 * root node and can prepend a fixed open-root node. setPath and setPathFromBase start with a
 * "ROOT" node, then a storage base node chosen through LocalFileLoader, then one node per path
 * segment.
 */
package cn.norvavio.moffice.main.local.filebrowser.home;

import android.content.Context;
import android.text.TextUtils;

import cn.norvavio.moffice.main.local.filebrowser.model.FileAttribute;
import cn.norvavio.moffice.main.local.filebrowser.operator.LocalFileLoader;
import cn.norvavio.moffice.other.OfficeApplication;
import cn.norvavio.moffice.other.PathGallery;
import cn.norvavio.moffice.other.PathItem2;
import cn.norvavio.moffice.res.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 *文件夹路径展示 
 */
public class PathGalleryUtils {
    /**
     * Creates the optional leading crumb, which uses the sentinel path "PAD_OPEN_ROOT" and a name
     * from a string resource.
     */
    private static PathItem2 createRootNode() {
        final PathItem2 rootNode = new PathItem2();
        rootNode.displayName = OfficeApplication.getInstanceFromBase().getString(
                R.string.documentmanager_file_open);
        rootNode.path = "PAD_OPEN_ROOT";
        return rootNode;
    }

    public static void setPath(final PathGallery gallery, final String path,
                               final String fileName /* can be null */) {
        setPathFromBase(gallery, path, fileName, null /* no base */);
    }

    /**
     * Callers pass a path under rootNode.path; only the lengths are compared, and the first
     * rootNode.path.length() characters are cut off. If path is shorter than the root, the gallery
     * is left unchanged.
     */
    public static void setPathFromRoot(final PathGallery gallery, PathItem2 rootNode, final String path, final String fileName,
                                       boolean isCreateRootNode) {
        if (null == gallery || TextUtils.isEmpty(path) || null == rootNode || TextUtils.isEmpty(rootNode.path)) {
            return;
        }
        int lastIndex = 0, i = 0;
        String token;
        final List<PathItem2> pathNodes = new ArrayList<PathItem2>();
        pathNodes.add(rootNode);
        if (path.length() >= rootNode.path.length()) {
            if (path.length() == rootNode.path.length()) {
                setPathWithRoot(gallery, pathNodes, isCreateRootNode);
                return;
            } else {
                // Example: root "/sdcard/Docs" and path "/sdcard/Docs/a/b" give the remainder
                // "/a/b". The leading separator at index 0 is skipped, "a" gets "/sdcard/Docs/a",
                // and the tail "b" gets "/sdcard/Docs/a/b".
                String newPath = path.substring(rootNode.path.length());
                for (; ; ) {
                    i = newPath.indexOf(File.separator, lastIndex);
                    if (i < 0) {
                        break;
                    }
                    if (i != 0) {
                        token = newPath.substring(lastIndex, i);
                        PathItem2 szDirItem = new PathItem2();
                        szDirItem.displayName = token;
                        szDirItem.path = rootNode.path + newPath.substring(0, i);
                        pathNodes.add(szDirItem);
                    }
                    lastIndex = i + 1;
                }

                // Adds the last segment, which has no trailing separator; a trailing separator
                // leaves lastIndex at the end, so no empty crumb is added.
                if (lastIndex < newPath.length()) {
                    token = newPath.substring(lastIndex);
                    PathItem2 szDirItem = new PathItem2();
                    szDirItem.displayName = token;
                    szDirItem.path = rootNode.path + newPath;
                    pathNodes.add(szDirItem);
                }
                setPathWithRoot(gallery, pathNodes, isCreateRootNode);
                return;
            }
        }
    }

    /**
     * With a null fileName the base comes from the root attribute; otherwise basePath starts empty
     * and the last branch looks up the path's root. A non-empty baseNode always wins over both.
     */
    public static void setPathFromBase(final PathGallery gallery, final String path,
                                       final String fileName /* can be null */,
                                       final PathItem2 baseNode /* can be null */) {
        Context context = gallery.getContext();
        String basePath = "";
        String baseName = "";

        if (TextUtils.isEmpty(path))
            return;

        if (fileName == null) {
            // current root
            FileAttribute rootFA = LocalFileLoader.createRootAttribute(context);
            if (rootFA == null) {
                basePath = null;
            } else {
                basePath = rootFA.getPath();
            }

            baseName = LocalFileLoader.getDisplayName(basePath, context);
        }

        final List<PathItem2> pathNodes = new ArrayList<PathItem2>();

        // Add root node
        PathItem2 rootNode = new PathItem2();
        // The "ROOT" node is always first, even when no base node is found.
        rootNode.displayName = LocalFileLoader.getDisplayName("ROOT", context);
        rootNode.path = "ROOT";
        pathNodes.add(rootNode);

        // path is the root itself.
        if (path.equals("ROOT" + File.separator)
                || path.equals("ROOT")) {
            gallery.setPath(pathNodes);
            return;
        }

        String newPath = path;
        if (baseNode != null && !TextUtils.isEmpty(baseNode.path)
                && !TextUtils.isEmpty(baseNode.displayName)) {
            // If the base path is longer than the path, the path cannot lie under it, so only the
            // "ROOT" crumb is shown.
            if (baseNode.path.length() > newPath.length()) {
                gallery.setPath(pathNodes);
                return;
            }
            newPath = newPath.substring(baseNode.path.length(), newPath.length());
            // Add base node
            basePath = baseNode.path;
            baseName = baseNode.displayName;
            pathNodes.add(baseNode);
        } else if (basePath == null) {
            basePath = LocalFileLoader.getRootPathOf(newPath, context);
            // add base node
            if (basePath != null) {
                // deal with the special /
                if (basePath.length() > 1 && basePath.endsWith(File.separator)) {
                    basePath = basePath.substring(0, basePath.length() - File.separator.length());
                }
                PathItem2 baseItem = new PathItem2();
                baseItem.displayName = LocalFileLoader.getDisplayName(basePath, context);
                baseItem.path = basePath;
                newPath = newPath.substring(basePath.length(), newPath.length());
                // Add base node
                baseName = baseItem.displayName;
                pathNodes.add(baseItem);
            } else if (LocalFileLoader.isRootPath(fileName, context)) {
                // path isn't root path,but fileName is.
                PathItem2 baseItem = new PathItem2();
                baseItem.displayName = LocalFileLoader.getDisplayName(fileName, context);
                baseItem.path = fileName;
                basePath = fileName;
                newPath = newPath.substring(baseItem.path.length(), newPath.length());
                // Add base node
                baseName = baseItem.displayName;
                pathNodes.add(baseItem);
            }
        } else if (!basePath.equals("") && newPath.startsWith(basePath)) {
            PathItem2 baseItem = new PathItem2();
            baseItem.displayName = baseName;
            baseItem.path = basePath;
            newPath = newPath.substring(basePath.length(), newPath.length());
            pathNodes.add(baseItem);
        } else {
            // path isn't under the current base.
            // try getRootOf path base.
            basePath = LocalFileLoader.getRootPathOf(newPath, context);
            if (basePath != null) {
                if (basePath.length() > 1 && basePath.endsWith(File.separator)) {
                    basePath = basePath.substring(0, basePath.length() - File.separator.length());
                }
                PathItem2 baseItem = new PathItem2();
                baseItem.displayName = LocalFileLoader.getDisplayName(basePath, context);
                baseItem.path = basePath;
                newPath = newPath.substring(basePath.length(), newPath.length());
                // add base node
                baseName = baseItem.displayName;
                pathNodes.add(baseItem);
            }
        }

        int lastIndex = 0;
        int i = 0;
        String token;
        for (; ; ) {
            // Splits on "/" literally, whereas setPathFromRoot uses File.separator. Example: base
            // "/sd" and remainder "/a/b" add "a" at "/sd/a" and then "b" at "/sd/a/b".
            i = newPath.indexOf("/", lastIndex);
            if (i < 0) {
                break;
            }
            if (i != 0) {
                token = newPath.substring(lastIndex, i);
                PathItem2 szDirItem = new PathItem2();
                szDirItem.displayName = token;
                szDirItem.path = basePath + newPath.substring(0, i);
                pathNodes.add(szDirItem);
            }
            lastIndex = i + 1;
        }

        if (lastIndex < newPath.length()) {
            token = newPath.substring(lastIndex);
            PathItem2 szDirItem = new PathItem2();
            szDirItem.displayName = token;
            szDirItem.path = basePath + newPath;
            pathNodes.add(szDirItem);
        }

        // set path
        gallery.setPath(pathNodes);
    }

    /**
     * Inserts the open-root crumb at index 0 of the caller's list, so it appears before rootNode.
     */
    private static void setPathWithRoot(PathGallery gallery, List<PathItem2> pathNodes,
                                        boolean isCreateRootNode) {
        if (isCreateRootNode) {
            pathNodes.add(0, createRootNode());
        }
        gallery.setPath(pathNodes);
    }
}
