/*
 * Finds the mount points of storage volumes by running the shell "mount" command and matching
 * vold-block or fuse device entries, then uses them to decide whether a path lies on removable
 * storage. isRemovableStoragePath treats a path that exists as not removable. It runs the mount
 * scan only when the path does not exist, OfficeApplication.isSdCardAvailable() is true and the
 * path is outside the application storage root.
 */
package cn.norvavio.moffice.other;

import android.os.Environment;

import cn.norvavio.moffice.util.LogUtil;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 获取挂载的外置存储介质
 */
public class StoragePathUtil {
    public static ArrayList<String> getMountedVolumePaths() {
        ArrayList<String> mmountList = null;
        InputStream inputStream = null;
        try {
            mmountList = new ArrayList<String>();
            Runtime runtime = Runtime.getRuntime();
            // Runs the command and reads all of its standard output into one string, 1024 bytes at
            // a time, decoded with the platform charset.
            Process process = runtime.exec("mount");
            inputStream = process.getInputStream();
            byte [] b = new byte[1024];
            int length=0;
            StringBuffer tempstr = new StringBuffer();
            while((length=inputStream.read(b))!=-1){
                tempstr.append(new String(b, 0, length));
            }
            String mountstr = tempstr.toString();
            // Matches a device of the form /dev/block/vold/major:minor or /dev/fuse, then
            // whitespace, a path token and whitespace.
            String pattern = "((/dev/block/vold/[\\d]+:[\\d]+)|(/dev/fuse))\\s[/[\\w-_]+]+\\s";
            Pattern pt = Pattern.compile(pattern);
            Matcher mc = pt.matcher(mountstr);
            while(mc.find()){
                String findstr = mountstr.substring(mc.start(), mc.end());
                // Splitting the match on whitespace puts the mount point second, e.g. "/dev/fuse
                // /storage/sdcard1 " gives "/storage/sdcard1".
                String [] tempstrs = findstr.split("\\s+");
                if (tempstrs.length > 1) {
                    mmountList.add(tempstrs[1]);
                }
            }
            if (VersionManager.getInstance().isUsbDiskSupported()) {
                boolean ret = FileUtil.isFileReadable("/usbdisk");
                if (ret) {
                    mmountList.add("/usbdisk");   
                }
            }
        }
        catch (Exception e) {
            // Any failure, including a failed exec, returns null rather than a partial list;
            // callers must handle null.
            mmountList = null;
            LogUtil.logWarn("VolumePathsUtil", e.getMessage());
        }
        
        return mmountList;
    }

   
    /**
     * 判断路径是否存在与外置存储卡中
     * @param path        路径
     * @return            是否存在与外置存储卡中   true    存在
     *                                           false    不存在
     */
    public static boolean isRemovableStoragePath(String path) {
        boolean isRemovable = false;
        // A null path counts as removable.
        if (path != null) {
            File file = new File(path);
            // An existing path is always reported as not removable.
            if (path != null && file.exists()) {
                isRemovable = false;
            }
            else {
                if (OfficeApplication.isSdCardAvailable()) {
                    if (path.startsWith(OfficeApplication.getInstanceFromBase().getStorage().getRootPath())) {
                        isRemovable = true;
                    }
                    else {
                        int pos = 0;
                        ArrayList<String> paths = getMountedVolumePaths();
                        if (paths != null) {
           
                            int count = paths.size();
                            for (; pos < count; pos++) {
                                // Prefix match against each mount point, e.g.
                                // "/storage/sdcard1/a.doc" against "/storage/sdcard1" gives true.
                                if (path.startsWith(paths.get(pos))) {
                                    isRemovable = true;
                                    break;
                                }
                            }
                            
                            if (pos == count) {
                                isRemovable = false;
                            }
                        }
                        else {
                            // When the mount scan failed and returned null, the path is assumed
                            // removable.
                            isRemovable = true;
                        }
                    }
                }
                else {
                    if (path != null) {
                        // Without the SD card, any path outside the external storage directory
                        // counts as removable.
                        if (!path.startsWith(Environment.getExternalStorageDirectory().getPath())) {
                            isRemovable = true;
                        } 
                        else {
                            isRemovable = false;
                        }
                    }
                }
            }
        }
        else {
            isRemovable = true;
        }
        
        return isRemovable;
    }
}
