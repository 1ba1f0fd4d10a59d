/*
 * Stores one per-user cache size as a long in a ".config" file, inside a directory named after the
 * session's user id under the cache root. The constructor resolves and creates that directory, or
 * throws if it cannot. load reads the stored number into currentSize, the setter changes it only
 * in memory, and save writes it back, so the value on disk changes only when save is called.
 */
package cn.norvavio.qing.sdk.cloud.file;

import cn.norvavio.qing.sdk.cloud.CacheHelper;
import cn.norvavio.qing.sdk.cloud.FileHelper;
import cn.norvavio.qing.sdk.exception.QingLocalIoException;
import cn.norvavio.qing.sdk.exception.QingLocalStorageInvalidException;
import cn.norvavio.qing.sdk.log.QingLog;
import cn.norvavio.qing.sdk.session.Session;
import cn.norvavio.qing.sdk.util.Util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.util.Locale;

public class UserCacheConfig {

    private static final String CONFIG = ".config";

    private final File configFile;
    private final File mPath;

    /**
     * Starts at 0 and keeps its last value when load finds no file or a file it cannot parse.
     */
    private long currentSize;

    /**
     * Returns the lines each followed by "\n", so a file holding "2048" reads as "2048\n".
     */
    private String readConfigFile() throws QingLocalIoException {
        FileReader fileReader = null;
        BufferedReader bufferedReader = null;
        String content;
        try {
            fileReader = new FileReader(configFile);
            bufferedReader = new BufferedReader(fileReader);

            StringBuffer contentBuffer = new StringBuffer();
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                contentBuffer.append(line);
                contentBuffer.append("\n");
            }

            content = contentBuffer.toString();

        } catch (IOException e) {
            QingLog.e("fail to read user cache config.");
            throw new QingLocalIoException(e);
        } finally {
            Util.silentlyClose(fileReader);
            Util.silentlyClose(bufferedReader);
        }
        return content;
    }

    /**
     * Returns the user's directory, cacheRoot/<user id>, not the config file, and creates it when
     * missing. Returns null when there is no cache root or the directory cannot be created.
     */
    public File getConfigFile(String cacheStorage, Session session) {
        File cacheRoot = CacheHelper.getCacheRoot(cacheStorage);
        if (cacheRoot == null) {
            return null;
        }

        // The directory name is the string form of the session's user id.
        String userFile = String.format(Locale.US,"%s", session.getUserId());
        File result = new File(cacheRoot, userFile);
        if (!result.exists()) {
            if (!result.mkdirs()) {
                result = null;
            }
        }
        return result;
    }

    public UserCacheConfig(String cacheStorage, Session session) throws QingLocalStorageInvalidException {
        mPath = getConfigFile(cacheStorage, session);
        if (mPath == null) {
            QingLog.e("can not get sdcard file.");
            throw new QingLocalStorageInvalidException();
        }

        // The directory is known to exist at this point, but the file itself may not exist until
        // save runs.
        configFile = new File(mPath, CONFIG);
    }

    public long getCurrentSize() {
        return currentSize;
    }

    public void load() throws QingLocalIoException {
        if (configFile.exists()) {
            String content = readConfigFile();
            // Only the first line is used: "2048\n" splits into ["2048"] and sets currentSize to
            // 2048. An empty file gives [""], whose parse fails, so the file is deleted.
            String[] parts = content.split("\n");
            try {
                currentSize = Long.parseLong(parts[0]);
            } catch (Exception e) {
                QingLog.d("can not parse old config file, delete it: %s", configFile.getAbsolutePath());
                FileHelper.deleteFile(configFile);
            }
        }
    }

    public void save() throws QingLocalIoException {
        FileOutputStream stream = null;
        FileChannel channel = null;
        FileLock lock = null;
        try {
            stream = new FileOutputStream(configFile);
            channel = stream.getChannel();
            lock = channel.lock();
            // Writes only the decimal digits, with no newline. The stream open has already
            // truncated the file, so a shorter number leaves no old digits behind.
            channel.write(ByteBuffer.wrap(String.valueOf(currentSize).getBytes("utf-8")), 0);
        } catch (IOException e) {
            QingLog.e("fail to save user cache config.");
            throw new QingLocalIoException();
        } finally {
            if (lock != null) {
                try {
                    // Released before the channel and stream close; a failed release is rethrown
                    // as QingLocalIoException.
                    lock.release();
                } catch (IOException e) {
                    throw new QingLocalIoException(e);
                }
            }

            Util.silentlyClose(channel);
            Util.silentlyClose(stream);
        }
    }

    public void setCurrentSize(long currentSize) {
        this.currentSize = currentSize;
    }
}
