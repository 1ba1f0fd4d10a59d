/*
 * Static helpers for the file system. They build "(n)"-suffixed names that do not clash with
 * existing files. They copy files either through a byte-buffer stream loop or through a
 * FileChannel transfer, and delete directory trees depth-first. They sweep out files and folders
 * older than a day or a week by modification time, read and write whole strings or streams, and
 * map between extensions and MIME types. Most stream-based writers close their output through
 * closeQuietly, which flushes and syncs a FileOutputStream before closing it. Most helpers swallow
 * errors and report them as false, null or an empty string; copyFile2(File, File, byte[]) and
 * createFile let IOException propagate.
 */
package cn.norvavio.moffice.other;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.util.Date;

/**
 * 文件操作类
 */
public class FileUtil {

    /**
     * Default chunk size in bytes for copyStream when the caller passes no buffer of its own.
     */
    private static final int COPY_BUFFER_SIZE = 8192;
    /**
     * One day in milliseconds: 24*60*60*1000 = 86,400,000.
     */
    private static final int DAY_IN_MS = 24 * 60 * 60 * 1000;
    /**
     * Seven days is 604,800,000 ms, still below Integer.MAX_VALUE (2,147,483,647), so the int
     * product does not overflow. It is widened to long when passed as expiredTime.
     */
    private static final int WEEK_IN_MS = 7 * 24 * 60 * 60 * 1000;
    
    /**
     * 获得文件唯一路径名，若文件已存在，则加上(不超过9999999个)后缀.
     * 
     * @param filePath    所要获得的文件路径
     * @param hasExtend    是否带扩展名
     * @return    文件唯一路径名
     */
    public static String getUniquePath(final String filePath, boolean hasExtend) {
        // A null path yields null rather than throwing.
        if (filePath == null) {
            return null;
        }

        File file = new File(filePath);
        String uniquePath = filePath;
        // A path that does not exist yet is returned unchanged; only a clash triggers suffixing.
        if (file.exists()) {
            // One-element array so stripCopySuffix can hand back the parsed counter along with the
            // stripped path. It stays 1 when the path has no "(n)" suffix.
            int[] cCnt = {1};
            if (!hasExtend) {
                // Without an extension, the whole path is the name, so the counter is appended at
                // the very end, e.g. "a.txt" becomes "a.txt(1)".
                String rawPath = stripCopySuffix(filePath, cCnt);
                // A counter of 9999999 or more, 0 from "(0)", or the -1 set on a parse failure is
                // rejected. The bracketed text then stays part of the name and counting restarts
                // at 1.
                if (9999999 <= cCnt[0] ||
                    cCnt[0] <= 0) {    // 非法后缀
                    rawPath = filePath;
                    cCnt[0] = 1;
                }
                
                // Counts upward from the stripped number until a free name appears. For example,
                // "r(2)" existing with "r(3)" also taken: strip gives "r" and 2, "r(2)" exists,
                // "r(3)" exists, result "r(4)".
                for (;;) {
                    uniquePath = String.format("%s(%d)", rawPath, cCnt[0]);
                    file = new File(uniquePath);
                    if (!file.exists()) {
                        break;
                    }
                    
                    cCnt[0]++;
                }
            }
            else {
                // Here the counter goes between base name and extension, as base(n).ext, using the
                // base and extension that StringUtils splits out.
                String ext = StringUtils.getExtensionName(filePath);
                String rawPath = StringUtils.removeExtension(filePath);
                rawPath = stripCopySuffix(rawPath, cCnt);
                if (9999999 <= cCnt[0] ||
                    cCnt[0] <= 0) {    // 非法后缀
                    // On an invalid counter, falls back to the full extension-less name, keeping
                    // its bracketed text.
                    rawPath = StringUtils.removeExtension(filePath);
                    cCnt[0] = 1;
                }
                
                for (;;) {
                    uniquePath = String.format("%s(%d).%s", rawPath, cCnt[0], ext);
                    file = new File(uniquePath);
                    if (!file.exists()) {
                        break;
                    }
                    
                    cCnt[0]++;
                }
            }
        }
        
        return uniquePath;
    }
    
    /**
     * 去除拷贝文件后缀.(格式: (后缀))
     * 
     * @param filePath    文件路径
     * @param cCnt        拷贝文件数目
     * @return        去除拷贝文件后缀的文件路径
     */
    private static String stripCopySuffix(String filePath, int[] cCnt) {

        // 去掉拷贝后缀
        int n = filePath.length();
        // The path must be non-empty, since its last character is read first. Only a path ending
        // in ')' can carry a counter.
        if (filePath.charAt(n - 1) != ')') {
            return filePath;
        }

        // Scans backwards from just before ')' and stops at '(' or at the first non-digit. On a
        // '(' hit, i is its index.
        int i = n - 2;
        boolean isDigitValid = true;
        for (; i >= 0; i--) {
            char c = filePath.charAt(i);
            if (c == '(') {
                break;
            }

            if (!Character.isDigit(c)) {
                isDigitValid = false;
                break;
            }
        }

        if (isDigitValid) {
            // i == n - 2 means an empty "()", which leaves the path and counter untouched.
            if (i != n - 2) {
                String number = filePath.substring(i + 1,
                        filePath.length() - 1);
                // Digits too large for int, e.g. "(99999999999)", make valueOf throw. The counter
                // becomes -1, which getUniquePath rejects.
                try {
                    cCnt[0] = Integer.valueOf(number);
                } catch (Exception e) {
                    e.printStackTrace();
                    cCnt[0] = -1;
                }
                // Cuts from '(' onward: "a(12)" becomes "a", with the counter set to 12.
                filePath = filePath.substring(0, i);
            }
        }
        
        return filePath;
    }

    /**
     * 获得文件唯一路径名，若文件已存在，则加上(不超过9999999个)后缀.
     * 
     * @param filePath    所要获得的文件路径
     * @return    文件唯一路径名
     */
    public static String getUniquePath(String filePath) {
        return getUniquePath(filePath, true);
    }

    /**
     * 静默关闭.
     */
    public static void closeQuietly(Closeable closeable) {
        try {
            if (closeable != null) {
                // File-backed streams are flushed and their descriptor synced, so the bytes reach
                // the device before close. Any IOException is swallowed.
                if (closeable instanceof FileOutputStream) {
                    FileOutputStream fos = (FileOutputStream) closeable;
                    fos.flush();
                    fos.getFD().sync();
                }
                else if (closeable instanceof RandomAccessFile) {
                    ((RandomAccessFile) closeable).getFD().sync();
                }
                
                closeable.close();
            }
        } catch (IOException ioe) {
        }
    }
    
    /**
     * 静默关闭.
     */
    public static void closeQuietly(FileOutputStream fileOutputStream) {
        // Java picks this overload over the Closeable one whenever the static type is
        // FileOutputStream, as in copyFile2 and the write methods.
        try {
            if (fileOutputStream != null) {
                fileOutputStream.flush();
                fileOutputStream.getFD().sync();
                fileOutputStream.close();
            }
        } catch (IOException ioe) {
        }
    }
    
    /**
     * 删除路径下中所有文件.
     * 
     * @param dir    路径
     */
    public static void deleteContents(File dir) {
        // Depth-first: each subdirectory is emptied by recursion before its own delete, since
        // File.delete fails on a non-empty directory. dir itself is kept, and failed deletes are
        // ignored.
        if (dir != null && dir.exists() && dir.isDirectory()) {
            String[] files = dir.list();
            // list() returns null when the directory cannot be read, so the loop is skipped.
            if (files != null) {
                for (int i = 0; i < files.length; i++) {
                    File file = new File(dir, files[i]);
                    if (file.isFile()) {
                        file.delete();
                    }
                    else if (file.isDirectory()) {
                        deleteContents(file);
                        file.delete();
                    }
                }
            }
        }
    }
    
    /**
     * 删除路径下中所有文件.
     * 
     * @param dir    路径
     */
    public static void deleteContents(String dir) {
        if (dir != null) {
            deleteContents(new File(dir));
        }
    }
    
    /**
     * 删除一个目录以及目录下所有的子文件夹内所有文件.
     * 
     * @param f    待删除目录
     * @return    是否删除成功
     */
    public static boolean deleteRecursively(File f) {
        boolean deleteOK = false;
        if (f != null) {
            deleteContents(f);
            // Returns false when f is null, or when some entry survived deleteContents, because
            // the final delete then fails on a non-empty directory.
            deleteOK = f.delete();
        }
        return deleteOK;
    }

    /**
     * 删除一个目录以及目录下所有的子文件夹内所有文件.
     * 
     * @param dir    待删除目录
     * @return    是否删除成功
     */
    public static boolean deleteRecursively(String dir) {
        boolean deleteOK = false;
        if (dir != null) {
            deleteContents(dir);
            // Also works on a plain file: deleteContents ignores non-directories, and delete then
            // removes the file.
            deleteOK = new File(dir).delete();
        }
        return deleteOK;
    }

    /**
     * 判断文件是否为可读写.
     * 
     * @param pathName    文件路径
     * @return    是否可读写       true    可读写
     *                              false    不可读写 
     */
    public static boolean isFileReadWritable(String pathName) {
        boolean rwable = false;
        // A null or empty path is reported false without touching the file system.
        if (pathName != null && pathName.length()>0) {
            File f = new File(pathName);
            if (f.exists() && f.canRead() && f.canWrite()) {
                rwable = true;
            }
        }
        
        return rwable;
    }
    
    /**
     * 判断文件是否为可读.
     * @param pathName        文件路径
     * @return                是否可读       true    可读
     *                                       false    不可读
     */
    public static boolean isFileReadable(String pathName) {
        boolean readble = false;
        if (pathName != null && pathName.length()>0) {
            File f = new File(pathName);
            if (f.exists() && f.canRead()) {
                readble = true;
            }
        }
        
        return readble;
    }

    /**
     * 拷贝文件.
     * @param srcFile        源文件
     * @param dstFile        目标文件
     * @return                    是否拷贝成功    true  成功
     *                                           false 失败
     */
    public static boolean copyFile(File srcFile, File dstFile) {
        
        return copyFile(srcFile, dstFile, null);
    }
    
    /**
     * 拷贝文件.
     * @param srcFile        源文件
     * @param dstFile        目标文件
     * @param extraBuffer        缓存
     * @return                    是否拷贝成功    true  成功
     *                                           false 失败
     */
    public static boolean copyFile(File srcFile, File dstFile, byte []extraBuffer) {

        boolean isSuccess = false;
        try {
            // Turns every exception from the copy, including IOException from opening or writing,
            // into false after printing the stack trace.
            isSuccess = copyFile2(srcFile, dstFile, extraBuffer);
        }
        catch (Exception e) {
            isSuccess = false;
            e.printStackTrace();
        }
        
        return isSuccess;
    }

    /**
     * 删除文件.
     * @param pathName        路径
     * @return                是否删除成功
     */
    public static boolean deleteFile(String pathName) {
        
        boolean deleteOK = false;
        // Null yields false; otherwise returns File.delete's own result, which is false for a
        // missing file or a non-empty directory.
        if (pathName == null) {
            deleteOK = false;
        }
        else {
            deleteOK = new File(pathName).delete();
        }
        
        return deleteOK;
    }

    /**
     * Copies srcFile into dstFile through copyStream after creating dstFile's parent folders.
     * Returns false for null arguments or a missing source, and true without copying when both
     * absolute paths match ignoring case. An IOException propagates to the caller after both
     * streams are closed in finally.
     */
    public static boolean copyFile2(File srcFile, File dstFile, byte []extraBuffer) throws IOException {
        
        if (srcFile == null || dstFile == null) {
            return false;
        }
        
        if (srcFile.exists()) {
            if (srcFile.getAbsolutePath().equalsIgnoreCase(
                        dstFile.getAbsolutePath())) {
                return true;
            }
            
            if (ensureParentDir(dstFile)) {
                FileInputStream fis = null;
                FileOutputStream fos = null;
                try {
                    fis = new FileInputStream(srcFile);
                    // Opening the output truncates any existing destination file.
                    fos = new FileOutputStream(dstFile);
                    copyStream(fis, fos, extraBuffer);
                }
                finally {
                    // The output is closed first through the FileOutputStream overload, so its
                    // data is flushed and synced before the input is released.
                    closeQuietly(fos);
                    closeQuietly(fis);
                }
                
                return true;
            }
        }
        
        return false;
    }
    
    /**
     * 确保父目录存在，若不存在，则创建.
     * 
     * @param file
     * @return        总是返回 true
     */
    private static boolean ensureParentDir(File file) {
        // The result of mkdirs is not checked, so if creation fails the error only shows when the
        // output stream is opened.
        File parent = file.getParentFile();
        parent.mkdirs();
        return true;
    }

    /**
     * 将输入流的内容拷贝到输出流.
     * 
     * @param in       输入流
     * @param out      输出流
     */
    public static void copyStream(InputStream in, OutputStream out)
            throws IOException {
        copyStream(in, out, null);
    }
    
    /**
     * 将输入流的内容拷贝到输出流.
     * 
     * @param in       输入流
     * @param out      输出流
     * @param buffer      缓存
     */
    public static void copyStream(InputStream in, OutputStream out, byte []buffer)
            throws IOException {

        // A caller-supplied buffer lets repeated copies reuse one array; its length sets the chunk
        // size.
        if (buffer == null) {
            buffer = new byte[COPY_BUFFER_SIZE];
        }
        
        // Copies until read returns -1. Neither stream is flushed or closed here, so the caller
        // owns both.
        for (;;) {
            int count = in.read(buffer);
            if (count == -1) {
                break;
            }
            out.write(buffer, 0, count);
        }
    }
    
    /**
     * 清除1天前的文件.
     */
    public static void clearDayOldFiles(File file) {
        
        if (file != null) {
            // The daily sweep passes deleteEmptyDir true, so every directory is attempted
            // regardless of age; only those already empty actually go.
            deleteExpiredFiles(file, DAY_IN_MS, true);
        }
    }
    
    /**
     * 清除7天前的文件.
     */
    public static void clearWeekOldFiles(File file) {

        if (file != null) {
            // The weekly sweep removes a directory only once its own modification time is at least
            // seven days old.
            deleteExpiredFiles(file, WEEK_IN_MS, false);
        }
    }
    
    /**
     * 删除过期的文件.
     * @param file        文件
     * @param expiredTime    过期时长
     * @param deleteEmptyDir    是否删除空目录
     */
    private static void deleteExpiredFiles(File file, long expiredTime, boolean deleteEmptyDir) {
        // Only the children are swept; the directory passed in is never deleted here.
        if (file.exists() && file.isDirectory()) {
            File[] childFiles = file.listFiles();
            // Time is sampled once per directory level, so every entry in this listing is judged
            // against the same instant.
            long currentTime = new Date().getTime();
            for (int i = 0; i < childFiles.length; i++) {
                File childFile = childFiles[i];
                if (childFile.isFile()) {
                    
                    long lastModified = childFile.lastModified();
                    // With the weekly period, a file modified 8 days ago has age 691,200,000 >=
                    // 604,800,000 and is deleted; one modified 6 days ago stays.
                    if (isExpired(lastModified, expiredTime, currentTime)) {
                        childFile.delete();
                    }
                }
                else if (childFile.isDirectory()) {
                    deleteExpiredFiles(childFile, expiredTime, deleteEmptyDir);
                }
                
                // Runs after the recursive file sweep, so folders emptied above can then be
                // removed. It does nothing for plain files.
                deleteExpiredDirectory(childFile, expiredTime, deleteEmptyDir);
            }
        }
    }
    
    /**
     * 判断文件是否已过期.
     * @param modifyTime        最后修改时间戳
     * @param expiredTime        过期时长
     * @param currentTime        当前时间戳
     * @return                    true    过期    false    未过期
     */
    private static boolean isExpired(long modifyTime, long expiredTime, long currentTime) {
        // The boundary is inclusive: an age exactly equal to the period counts as expired. A
        // timestamp in the future gives a negative age and never expires.
        return (currentTime - modifyTime >= expiredTime);
    }
    
    /**
     * 删除过期的目录.
     * @param file        目录
     * @param expiredTime    过期时长
     * @param deleteEmptyDir    是否删除空目录
     */
    private static void deleteExpiredDirectory(File file, long expiredTime, boolean deleteEmptyDir) {
        
        // Post-order: subdirectories are handled before this directory's own delete, because
        // File.delete only removes empty directories.
        if (file.isDirectory()) {
            
            long currentTime = new Date().getTime();
            File[] childFiles = file.listFiles();
            if (childFiles != null) {
                for (int i = 0; i < childFiles.length; i++) {
                    
                    File childFile = childFiles[i];
                    if (childFile.isDirectory()) {
                        deleteExpiredDirectory(childFile, expiredTime, deleteEmptyDir);
                        // With deleteEmptyDir every subdirectory delete is attempted; otherwise
                        // only ones whose lastModified is past the period.
                        if (deleteEmptyDir) {
                            childFile.delete();
                        }
                        else {
                            long lastModified = childFile.lastModified();
                            if (isExpired(lastModified, expiredTime, currentTime)) {
                                childFile.delete();
                            }
                        }
                    }
                }
                
                // The directory itself follows the same rule as its children. A non-empty one
                // simply stays, since delete fails.
                if (deleteEmptyDir || isExpired(file.lastModified(), expiredTime, currentTime)) {
                    file.delete();
                }
            }
            else {
                if (deleteEmptyDir || isExpired(file.lastModified(), expiredTime, currentTime)) {
                    file.delete();
                }
            }
        }
    }
    
    /**
     * 根据文件扩展名获取mimeType.
     * 
     * @param file    文件
     * @return        mimeType，未知类型返回 null
     */
    public static String getMimeType(File file) {
        // get extension
        final String extension = StringUtils.getExtensionName(file.getName()).toLowerCase();
        // The extension is lowercased first, so "PDF" matches "pdf". Any extension not listed
        // leaves mime null.
        String mime = null;
        if (extension.equals("pdf")) {
            mime = "application/pdf";
        }
        else if (extension.equals("m4a") || extension.equals("mp3") || extension.equals("mid")
                || extension.equals("xmf") || extension.equals("ogg") || extension.equals("wav")
                || extension.equals("amr") || extension.equals("3gpp") || extension.equals("ogg")
                || extension.equals("aac")) {
            // Audio, video and image files get wildcard types rather than exact subtypes.
            mime = "audio/*";
        }
        else if (extension.equals("3gp") || extension.equals("mp4")) {
            mime = "video/*";
        }
        else if (extension.equals("jpg") || extension.equals("gif") || extension.equals("png")
                || extension.equals("jpeg") || extension.equals("bmp")) {
            mime = "image/*";
        }
        return mime;
    }

    /**
     * 创建文件.
     * @param file        文件路径
     */
    public static void createFile(String file) throws IOException {
        // Null does nothing. Missing parent folders are created, and an existing file is deleted
        // first, so the result is a fresh empty file. createNewFile's boolean result is ignored,
        // but its IOException propagates.
        if (file != null) {
            File f = new File(file);
            File p = f.getParentFile();
            if (!p.exists()) {
                p.mkdirs();
            }
            if (f.exists()) {
                f.delete();
            }

            f.createNewFile();
        }
    }
    
    /**
     * 判断文件是否存在.
     * @param    path    文件路径
     * @return    是否存在
     */
    public static boolean fileExists(String path) {
        boolean ret = false;
        // Null or empty paths report false without a file-system lookup.
        if (path != null && path.length() > 0) {
            File file = new File(path);
            ret = file.exists();
        }
        
        return ret;
    }

    /**
     * 根据mimeType获取后缀名.
     * @param mime    mimeType
     * @return        后缀名
     */
    public static String getExtensionForMime(final String mime) {
        // Exact, case-sensitive comparisons with the constant on the left, so a null mime falls
        // through to ".file". Each returned extension includes its leading dot.
        if ("text/plain".equals(mime)) {
            return ".txt";
        }
        else if ("application/log".equals(mime)) {
            return ".log";
        }
        else if ("application/kswps".equals(mime)
                || "application/wps".equals(mime)) {

            return ".wps";
        }
        else if ("application/kset".equals(mime)
                || "application/et".equals(mime)) {

            return ".et";
        }
        else if ("application/ksdps".equals(mime)
                || "application/dps".equals(mime)) {

            return ".dps";
        }
        else if ("application/msexcel".equals(mime)
                || "application/vnd.ms-excel".equals(mime)) {

            return ".xls";
        }
        else if ("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet".equals(mime)) {
            return ".xlsx";
        }
        else if ("application/vnd.openxmlformats-officedocument.spreadsheetml.template".equals(mime)) {
            return ".xltx";
        }
        else if ("application/mspowerpoint".equals(mime)
                || "application/vnd.ms-powerpoint".equals(mime)) {

            return ".ppt";
        }
        else if ("application/vnd.openxmlformats-officedocument.presentationml.presentation".equals(mime)) {
            return ".pptx";
        }
        else if ("application/vnd.openxmlformats-officedocument.presentationml.template".equals(mime)) {
            return ".potx";
        }
        else if ("application/vnd.openxmlformats-officedocument.presentationml.slideshow".equals(mime)) {
            return ".ppsx";
        }
        else if ("text/html".equals(mime)
                || "application/xhtml+xml".equals(mime)) {

            return ".html";
        }
        else if ("application/msword".equals(mime)
                || "application/vnd.ms-word".equals(mime)) {

            return ".doc";
        }
        else if ("application/vnd.openxmlformats-officedocument.wordprocessingml.document".equals(mime)) {
            return ".docx";
        }
        else if ("application/vnd.openxmlformats-officedocument.wordprocessingml.template".equals(mime)) {
            return ".dotx";
        }
        else if ("text/x-mht".equals(mime)) {
            return ".mht";
        }
        else if ("application/rtf".equals(mime)) {
            return ".rtf";
        }
        else if ("application/pdf".equals(mime)) {
            return ".pdf";
        }
        else if ("text/comma-separated-values".equals(mime)
                || "text/csv".equals(mime)) {

            return ".csv";
        }
        else if ("application/vnd.ms-works".equals(mime)) {

            // Maps to ".wps", the same extension as the earlier "application/kswps" and
            // "application/wps" branch.
            return ".wps";
        }

        // Fallback for any unlisted or null MIME type.
        return ".file";
    }

    /**
     * 拷贝文件.
     * @param srcPath    源文件路径
     * @param dstPath    目标文件路径
     * @return    是否拷贝成功
     */
    public static boolean copyFile(String srcPath, String dstPath) {
        boolean isSuccess = false;
        // A null path on either side yields false without touching the file system.
        if (srcPath != null && dstPath != null) {
            isSuccess = copyFile(new File(srcPath), new File(dstPath));
        }

        return isSuccess;
    }

    /**
     * 将字符串写入到文件中.
     * 
     * @param filePath    文件存储路径
     * @param content    字符串
     * @param append    是否为内容是追加模式
     * @return    true    成功写入
     *             false    未成功写入
     */
    public static boolean writeStringToFile(String filePath, String content, boolean append) {
        boolean ret = false;
        if (filePath != null && content != null) {
            FileOutputStream fileOutputStream = null;
            try {
                // With append false the file is truncated. Parent folders are not created, so a
                // missing directory raises FileNotFoundException, which is caught below and
                // reported as false.
                fileOutputStream = new FileOutputStream(filePath, append);
                // getBytes uses the platform default charset.
                fileOutputStream.write(content.getBytes());
                ret = true;
            }
            catch (IOException ioe) {
                ioe.printStackTrace();
            }
            finally {
                FileUtil.closeQuietly(fileOutputStream);
            }
        }
        
        return ret;
    }
    
    /**
     * Reads the whole file as text with the platform default charset in 8192-char chunks. A null
     * path, missing file or read error all yield "". fileContent is only assigned after the loop,
     * so an error mid-read discards the partial text.
     */
    public static String readFileToString(String filePath) {
        
        if (filePath == null) {
            return "";
        }
        
        String fileContent = "";
        FileInputStream fileInputStream = null;
        InputStreamReader inputStreamReader = null;
        try {
            fileInputStream = new FileInputStream(filePath);
            StringBuilder sb = new StringBuilder();
            int read = 0;
            inputStreamReader = new InputStreamReader(fileInputStream);
            char []charBuffer = new char[8192];
            while ((read = inputStreamReader.read(charBuffer, 0, charBuffer.length)) > 0) {
                sb.append(charBuffer, 0, read);
            }
            
            fileContent = sb.toString();
        }
        catch (IOException ioe) {
            ioe.printStackTrace();
        }
        finally {
            FileUtil.closeQuietly(fileInputStream);
            FileUtil.closeQuietly(inputStreamReader);
        }
        
        return fileContent;
    }
    
    public static boolean writeStreamToFile(String filePath, InputStream inputStream) {
        // Truncating write that also closes inputStream afterwards.
        return writeStreamToFile(filePath, inputStream, false);
    }
    
    /**
     * 将输入流中的数据写入到指定的文件中.
     * 
     * @param filePath        文件路径
     * @param inputStream    输入流
     * @param append        是否为追加模式
     * @return    true    写入数据成功
     *             false    写入数据失败
     */
    public static boolean writeStreamToFile(String filePath, InputStream inputStream, boolean append) {
        // Defaults to closing the input stream once copying ends.
        return writeStreamToFile(filePath, inputStream, append, true);
    }
    
    /**
     * 将输入流中的数据写入到指定的文件中.
     * 
     * @param filePath        文件路径
     * @param inputStream    输入流
     * @param append        是否为追加模式
     * @param closeInputStream    是否关闭输入流
     * @return    true    写入数据成功
     *             false    写入数据失败
     */
    public static boolean writeStreamToFile(String filePath, InputStream inputStream, 
            boolean append, boolean closeInputStream) {
        boolean ret = false;
        if (filePath != null && inputStream != null) {
            FileOutputStream fileOutputStream = null;
            try {
                // Unlike the (InputStream, String, boolean) overload, this does not create parent
                // folders. Append mode lets the copy extend an existing file.
                fileOutputStream = new FileOutputStream(filePath, append);
                copyStream(inputStream, fileOutputStream);
                ret = true;
            }
            catch (IOException ioe) {
                ioe.printStackTrace();
            }
            finally {
                FileUtil.closeQuietly(fileOutputStream);
                // When requested, the input is closed even if the copy failed.
                if (closeInputStream) {
                    FileUtil.closeQuietly(inputStream);    
                }
            }
        }
        
        return ret;
    }
    
    /**
     * The stream-first argument order selects the variant that creates parent folders, always
     * truncates, and closes the input stream.
     */
    public static boolean writeStreamToFile(InputStream inStream, String filePath) {
        return writeStreamToFile(inStream, filePath, true);
    }
    
    /**
     * 将输入流中的数据写入到指定的文件中.
     * 
     * @param inStream    输入流
     * @param filePath        文件路径
     * @param closeInputStream    是否关闭输入流
     * @return    true    写入数据成功
     *             false    写入数据失败
     */
    public static boolean writeStreamToFile(InputStream inStream, String filePath, boolean closeInputStream) {
        boolean ret = false;
        if (inStream != null && filePath != null) {
            File outFile = new File(filePath);
            // ensureParentDir always returns true, so this check never skips the write.
            if (ensureParentDir(outFile)) {
                FileOutputStream outStream = null;
                try {
                    outStream = new FileOutputStream(outFile);
                    copyStream(inStream, outStream);
                    ret = true;
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
                finally {
                    FileUtil.closeQuietly(outStream);
                    if (closeInputStream) {
                        FileUtil.closeQuietly(inStream);
                    }
                }
            }
        }
        
        return ret;
    }
    
    /**
     * Copies by FileChannel.transferTo over the source's full size. Returns true when both paths
     * match ignoring case, and false for a missing source or any IOException while copying or
     * closing. Unlike the File overload, it creates no parent folders and throws no checked
     * exception.
     */
    public static boolean copyFile2(String srcFile, String destFile) {
        
        boolean isSuccess = true;
        FileInputStream fis = null;
        FileOutputStream fos = null;
        FileChannel fc = null;
        FileChannel fcfrom = null;
        File srcfile = new File(srcFile);
        if (!srcfile.exists()) {
            isSuccess = false;
        }
        else {
            File tofile = new File(destFile);
            if (srcfile.getAbsolutePath().equalsIgnoreCase(tofile.getAbsolutePath())) {
                return true;
            }
            
            try {
                fis = new FileInputStream(srcFile);
                fos = new FileOutputStream(destFile);
                fc = fis.getChannel();
                fcfrom = fos.getChannel();
                fc.transferTo(0, fc.size(), fcfrom);
            }
            catch (IOException e) {
                isSuccess = false;
            }
            finally {
                // Each close is wrapped on its own so one failure does not stop the rest; any
                // failure turns the result to false.
                try {
                    if (fis != null) {
                        fis.close();
                    }
                }
                catch (IOException e) {
                    isSuccess = false;
                }
                
                try {
                    if (fc != null) {
                        fc.close();
                    }
                }
                catch (IOException e) {
                    isSuccess = false;
                }
                
                try {
                    if (fos != null) {
                        fos.close();
                    }
                }
                catch (IOException e) {
                    isSuccess = false;
                }
                
                try {
                    if (fcfrom != null) {
                        fcfrom.close();
                    }
                }
                catch (IOException e) {
                    isSuccess = false;
                }
            }
        }

        return isSuccess;
    }
}
