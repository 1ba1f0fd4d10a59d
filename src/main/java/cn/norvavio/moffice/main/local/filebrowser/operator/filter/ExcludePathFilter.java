/*
 * Rejects a file whose path equals the USB attribute path from RootAttributes, or that contains a
 * segment cut from any of the application's storage paths; every other file passes, as does one
 * whose path is null.
 */
package cn.norvavio.moffice.main.local.filebrowser.operator.filter;

import android.content.Context;

import cn.norvavio.moffice.main.local.filebrowser.operator.attribute.RootAttributes;
import cn.norvavio.moffice.other.OfficeApplication;

import java.io.File;
import java.io.FileFilter;
import java.util.List;

public class ExcludePathFilter implements FileFilter {
    private List<String> excludedPaths;
    private String storagePath;
    private final String mountPrefix = "\\mnt\\";

    public ExcludePathFilter(Context context) {
        excludedPaths = OfficeApplication.getInstanceFromBase().getStoragePaths();
        storagePath = RootAttributes.createUsbAttribute(context).getPath();
    }

    @Override
    public boolean accept(File pathname) {

        String path = pathname.getPath();

        if (path != null) {
            if (path.equals(storagePath)) {
                return false;
            }
            for (String p : excludedPaths) {
                // The segment drops as many leading characters as mountPrefix holds, which is
                // five, and drops the last two characters of the storage path; any path containing
                // that segment is rejected.
                String segment = p.substring(mountPrefix.length(), p.length()-2);
                if ( path.contains(segment))
                    return false;
            }
            return true;
        }
        else {
            return true;
        }
    }
}
