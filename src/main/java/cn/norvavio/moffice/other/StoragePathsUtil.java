/*
 * Lists storage volume paths in two ways: by parsing the output of the mount command, or through
 * StorageManager's getVolumePaths reached by reflection. Both ways may return null instead of an
 * empty list when they fail.
 */
package cn.norvavio.moffice.other;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.storage.StorageManager;

import cn.norvavio.moffice.util.LogUtil;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StoragePathsUtil {
    private static final String TAG = null;

    /**
     * Runs mount, reads its whole output, and keeps the second whitespace token (the mount point)
     * of each match; any exception makes the result null rather than partial.
     */
    public static ArrayList<String> getMountedVolumePaths() {
        ArrayList<String> paths = null;
        try {
            paths = new ArrayList<String>();
            Process proc = Runtime.getRuntime().exec("mount");
            InputStream is = proc.getInputStream();
            byte[] buf = new byte[1024];
            int readBytes = 0;
            StringBuffer sb = new StringBuffer();
            while (true) {
                readBytes = is.read(buf);
                if (readBytes == -1) {
                    break;
                }
                // Each chunk is turned into a String on its own before being appended, so the full
                // text is built in read order.
                sb.append(new String(buf, 0, readBytes));
            }
            String deviceList = sb.toString();
            // Matches a vold block device written as digits:digits, or the fuse device, followed
            // by a path of word characters, slashes and dashes; for "/dev/fuse /storage/emulated
            // fuse rw" the kept path is "/storage/emulated".
            Pattern pattern = Pattern.compile("((/dev/block/vold/[\\d]+:[\\d]+)|(/dev/fuse))\\s[/[\\w-_]+]+\\s");
            Matcher matcher = pattern.matcher(deviceList);
            while (matcher.find()) {
                String[] mountPointInfo = deviceList.substring(matcher.start(), matcher.end()).split("\\s+");
                if (mountPointInfo.length > 1) {
                    paths.add(mountPointInfo[1]);
                }
            }
            // One device-family check adds a fixed USB mount point when it is readable.
            if (VersionManager.getInstance().isHisense() && FileUtil.isFileReadable("/usbdisk")) {
                paths.add("/usbdisk");
            }
        } catch (Exception e) {
            paths = null;
            LogUtil.logWarn("VolumePathsUtil", e.getMessage());
        }
        return paths;
    }

    /**
     * SDK level 10 and below and TV builds use mount parsing; newer ones call the hidden
     * StorageManager method by reflection and fall back to the external storage directory only
     * when that method cannot be found.
     */
    public static ArrayList<String> getVolumePaths(Context context) {
        ArrayList<String> volumePaths = null;
        Method method = null;
        String[] paths = null;
        if (Build.VERSION.SDK_INT <= 10 || VersionManager.isTv()) {
            try {
                volumePaths = getMountedVolumePaths();
            } catch (Exception e) {
                LogUtil.logWarn(TAG, e.getMessage());
            }
        } else {
            StorageManager storageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
            try {
                method = StorageManager.class.getMethod("getVolumePaths", new Class[0]);
                method.setAccessible(true);
            } catch (Exception e) {
                LogUtil.logWarn(TAG, e.getMessage());
            }
            if (method != null) {
                try {
                    // If the call itself fails, paths stays null and the method returns null;
                    // there is no fallback in this case.
                    paths = (String[]) method.invoke(storageManager, new Object[0]);
                } catch (Exception e) {
                    LogUtil.logWarn(TAG, e.getMessage());
                }
            } else {
                try {
                    File defaultStoragePath = Environment.getExternalStorageDirectory();
                    if (Environment.getExternalStorageDirectory().exists()) {
                        paths = new String[]{defaultStoragePath.getAbsolutePath()};
                    } else {
                        paths = null;
                    }
                } catch (Exception e) {
                    LogUtil.logWarn(TAG, e.getMessage());
                }
            }
            if (paths != null) {
                volumePaths = new ArrayList<String>();
                for (String path : paths) {
                    volumePaths.add(path);
                }
            }
            // The extra disk path is added only when some list was built, so a null result stays
            // null.
            if (volumePaths != null && FileUtil.isFileReadable("/data/system/scsi/Disk1")) {
                volumePaths.add("/data/system/scsi/Disk1");
            }
        }
        return volumePaths;
    }
}
