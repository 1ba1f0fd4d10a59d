/*
 * Deletes files and directory trees, and copies files with optional progress reporting and an
 * optional SHA-1 of the copied bytes. Each top-level entry, and the directory itself in
 * deleteDirectory, is first renamed to a random name in its folder and only then deleted, so the
 * original name is gone even if the delete later fails. Nested folders are emptied with an
 * explicit stack instead of recursion. Copies stream through an 8 KB buffer and close both streams
 * on every exit path.
 */
package cn.norvavio.qing.sdk.cloud;

import android.os.SystemClock;

import cn.norvavio.qing.sdk.ProgressListener;
import cn.norvavio.qing.sdk.exception.QingCancelException;
import cn.norvavio.qing.sdk.util.Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.LinkedList;
import java.util.Random;

public class FileHelper {

    private static final Random rng = new Random();

    /**
     * Draws len / 2 + 1 random bytes, e.g. 7 for len 12, so the hex text is at least len long,
     * assuming two characters per byte, before it is cut to exactly len.
     */
    private static String _randomName(int len) {
        byte[] bytes = new byte[len / 2 + 1];
        rng.nextBytes(bytes);

        String text = Util.byteArrayToHexString(bytes);
        text = text.substring(0, len);

        return text;
    }

    /**
     * First tries a 16-character name, 12 random hex characters plus .tmp, in the file's own
     * folder. If that fails and the original name is shorter, e.g. a.txt with 5 characters, it
     * retries with the first 5 random characters and no suffix. Returns the renamed file, or null
     * if no rename worked.
     */
    private static File _rename(File file) {
        String folder = file.getParent();

        String name = file.getName();
        String random_name = _randomName(12);

        random_name += ".tmp";

        File target = new File(folder, random_name);
        if (file.renameTo(target)) {
            return target;
        } else {
            if (random_name.length() > name.length()) {
                target = new File(folder,
                        random_name.substring(0, name.length()));
                if (file.renameTo(target)) {
                    return target;
                }
            }

            return null;
        }
    }

    /**
     * Returns false when either the rename or the delete fails; a failed delete leaves the file
     * behind under its random name.
     */
    private static boolean _delete(File file) {
        File target = _rename(file);
        if (target != null) {
            return target.delete();
        }

        return false;
    }

    /**
     * Stack entry: scaned becomes true once the folder's files are deleted and its subfolders
     * pushed, so the next time it is on top it is deleted itself.
     */
    private static class _Folder {
        public final File dir;
        public boolean scaned;

        public _Folder(File dir) {
            this.dir = dir;
            this.scaned = false;
        }
    }

    /**
     * Empties dir but keeps it. A missing dir counts as success; a plain file, or a dir that
     * cannot be listed, counts as failure. Any single failure makes the result false, but the walk
     * still tries every other entry.
     */
    public static boolean cleanDirectory(File dir) {
        if (!dir.exists()) {
            return true;
        }

        if (!dir.isDirectory()) {
            return false;
        }

        boolean ok = true;

        File[] files = dir.listFiles();
        if (files == null) {
            return false;
        }

        // Used as a stack: addFirst pushes and peek/removeFirst pop, which gives depth-first
        // order.
        LinkedList<_Folder> folders = new LinkedList<_Folder>();

        // 先批发重命名
        for (int i = 0; i < files.length; ++i) {
            // Only these top-level entries are renamed; a subfolder whose rename fails is skipped
            // along with all its contents.
            if (files[i].isDirectory()) {
                File f = _rename(files[i]);
                if (f != null) {
                    folders.addFirst(new _Folder(f));
                } else {
                    ok = false;
                }
            } else {
                ok &= _delete(files[i]);
            }
        }

        // 后深度优先删除
        for (;;) {
            _Folder folder = folders.peek();
            if (folder == null) {
                break;
            }

            // For a/ holding b/ and f: the first visit to a deletes f and pushes b above a; b is
            // scanned and then deleted; only then is a on top again and deleted.
            if (!folder.scaned) {
                files = folder.dir.listFiles();
                // A folder that cannot be listed is popped and deleted at once; that delete fails
                // if it still holds entries.
                if (files == null) {
                    folders.removeFirst();
                    ok &= folder.dir.delete();
                    continue;
                }

                for (int i = 0; i < files.length; ++i) {
                    if (files[i].isDirectory()) {
                        folders.addFirst(new _Folder(files[i]));
                    } else {
                        ok &= files[i].delete();
                    }
                }

                folder.scaned = true;
            } else {
                folders.removeFirst();
                ok &= folder.dir.delete();
            }
        }

        return ok;
    }

    /**
     * 删除目录, 不论目录是否为空
     */
    public static boolean deleteDirectory(File dir) {
        // The emptied directory goes through the same rename-then-delete path; if cleaning fails,
        // dir is left in place.
        if (!dir.exists()) {
            return true;
        }

        if (!cleanDirectory(dir)) {
            return false;
        }

        return _delete(dir);
    }

    public static boolean deleteFile(File file) {
        if (!file.exists()) {
            return true;
        }

        // Anything that exists but is not a regular file, a directory included, yields false and
        // is left alone.
        if (!file.isFile()) {
            return false;
        }

        return _delete(file);
    }

    public static boolean delAllFiles(String path) {
        File file = new File(path);
        return delAllFiles(file);
    }

    public static boolean delAllFiles(File file) {
        if (!file.exists()) {
            return true;
        }

        if (file.isDirectory()) {
            return deleteDirectory(file);
        } else {
            return deleteFile(file);
        }
    }

    public static void copyFile(File srcFile, File destFile)
            throws IOException {
        // A missing source throws before destFile is opened; once opened, destFile is created or
        // truncated.
        if (!srcFile.exists()) {
            throw new FileNotFoundException("source file does not exist.");
        }
        FileInputStream input = null;
        FileOutputStream output = null;
        try {
            input = new FileInputStream(srcFile);
            output = new FileOutputStream(destFile);
            byte[] buffer = new byte[8 * 1024];
            int n = 0;
            while (-1 != (n = input.read(buffer))) {
                output.write(buffer, 0, n);
            }
        } finally {
            Util.silentlyClose(input);
            Util.closeQuietly(output);
        }
    }

    public static void copyFile(File srcFile, File destFile,
                                      ProgressListener listener) throws IOException,
            QingCancelException {
        if (!srcFile.exists()) {
            throw new FileNotFoundException("source file does not exist.");
        }

        final long totalSize = srcFile.length();
        long soFar = 0;

        FileInputStream input = null;
        FileOutputStream output = null;

        try {
            input = new FileInputStream(srcFile);
            output = new FileOutputStream(destFile);

            byte[] buffer = new byte[8 * 1024];
            int n = 0;
            // lastTime starts at 0, so the first chunk is reported whenever elapsedRealtime
            // already exceeds the interval; later reports need strictly more than
            // getProgressInterval() milliseconds since the previous one.
            long currentTime = 0;
            long lastTime = 0;
            while (-1 != (n = input.read(buffer))) {
                output.write(buffer, 0, n);

                soFar += n;
                if (null != listener) {
                    currentTime = SystemClock.elapsedRealtime();
                    if (currentTime - lastTime > listener.getProgressInterval()) {
                        lastTime = currentTime;
                        // A false return from onProgress aborts with QingCancelException, leaving
                        // a partly written destFile.
                        if (!listener.onProgress(soFar, totalSize)) {
                            throw new QingCancelException(
                                    "copy file is cancelled.");
                        }
                    }
                }
            }
        } finally {
            Util.silentlyClose(input);
            Util.closeQuietly(output);
        }
    }

    /**
     * Uses the same progress and cancel rules as the listener copyFile, and also feeds each chunk
     * to SHA-1; returns the digest as hex text.
     */
    public static String copyFileEx(File srcFile, File destFile,
                                    ProgressListener listener) throws IOException,
            QingCancelException {
        if (!srcFile.exists()) {
            throw new FileNotFoundException("source file does not exist.");
        }

        final long totalSize = srcFile.length();
        long soFar = 0;

        FileInputStream input = null;
        FileOutputStream output = null;
        MessageDigest digest = null;

        try {
            // The digest is obtained before any stream is opened, so if SHA-1 were unavailable the
            // method would return null without touching destFile.
            digest = MessageDigest.getInstance("SHA-1");
            input = new FileInputStream(srcFile);
            output = new FileOutputStream(destFile);

            byte[] buffer = new byte[8 * 1024];
            int n = 0;
            long currentTime = 0;
            long lastTime = 0;
            while (-1 != (n = input.read(buffer))) {
                output.write(buffer, 0, n);
                digest.update(buffer, 0, n);

                soFar += n;
                if (null != listener) {
                    currentTime = SystemClock.elapsedRealtime();
                    if (currentTime - lastTime > listener.getProgressInterval()) {
                        lastTime = currentTime;
                        if (!listener.onProgress(soFar, totalSize)) {
                            throw new QingCancelException(
                                    "copy file is cancelled.");
                        }
                    }
                }
            }

            return Util.byteArrayToHexString(digest.digest());
        } catch (NoSuchAlgorithmException e) {
            // never happen
            return null;
        } finally {
            Util.silentlyClose(input);
            Util.closeQuietly(output);
        }
    }
}
