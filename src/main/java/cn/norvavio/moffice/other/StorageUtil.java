package cn.norvavio.moffice.other;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Storage volume roots: the primary external storage first, then the removable volumes the
 * system gives the app a folder on. Roots carry no trailing separator.
 */
public class StorageUtil {

    private static List<String> getRoots(Context context) {
        List<String> roots = new ArrayList<String>();
        File primary = Environment.getExternalStorageDirectory();
        if (primary != null) {
            roots.add(primary.getAbsolutePath());
        }
        File[] dirs = context.getExternalFilesDirs(null);
        if (dirs != null) {
            for (File dir : dirs) {
                // The app folder sits at <root>/Android/data/<package>/files.
                if (dir != null) {
                    String path = dir.getAbsolutePath();
                    int pos = path.indexOf("/Android/data/");
                    if (pos > 0 && !roots.contains(path.substring(0, pos))) {
                        roots.add(path.substring(0, pos));
                    }
                }
            }
        }
        return roots;
    }

    /**
     * The first root that already holds subPath, else the first writable root, else null.
     */
    public static String findStorageRoot(Context context, String subPath) {
        List<String> roots = getRoots(context);
        for (String root : roots) {
            if (new File(root, subPath).exists()) {
                return root;
            }
        }
        for (String root : roots) {
            if (isWritablePath(root)) {
                return root;
            }
        }
        return null;
    }

    public static boolean hasSecondaryStorage(Context context) {
        return getSecondaryStorageRoot(context, false) != null;
    }

    /**
     * The first removable volume, or null. With writableOnly, a volume that cannot be written
     * counts as absent.
     */
    public static String getSecondaryStorageRoot(Context context, boolean writableOnly) {
        List<String> roots = getRoots(context);
        for (int i = 1; i < roots.size(); i++) {
            if (!writableOnly || isWritablePath(roots.get(i))) {
                return roots.get(i);
            }
        }
        return null;
    }

    /**
     * A path is writable when it, or its nearest existing parent, can be written.
     */
    public static boolean isWritablePath(String path) {
        File file = new File(path);
        while (file != null && !file.exists()) {
            file = file.getParentFile();
        }
        return file != null && file.canWrite();
    }
}
