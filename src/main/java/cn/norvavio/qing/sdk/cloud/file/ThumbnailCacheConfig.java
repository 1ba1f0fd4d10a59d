/*
 * Keeps one ThumbnailConfigItem stored in a ".thumbnail" file in the parent directory of a given
 * file. The constructor resolves that path and creates the directory if needed. load reads and
 * parses the file into the held item, setItem replaces it, and save writes its text form back.
 * load and save share only the item field, so save needs an item set first, either by a successful
 * load or by setItem.
 */
package cn.norvavio.qing.sdk.cloud.file;

import cn.norvavio.qing.sdk.cloud.FileHelper;
import cn.norvavio.qing.sdk.exception.QingLocalIoException;
import cn.norvavio.qing.sdk.exception.QingLocalStorageInvalidException;
import cn.norvavio.qing.sdk.log.QingLog;
import cn.norvavio.qing.sdk.util.Util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;

public class ThumbnailCacheConfig {
    private final File configFile;
    private static final String CONFIG_NAME = ".thumbnail";

    private ThumbnailConfigItem item;

    /**
     * Uses the parent directory of the given file, not the file itself, and places CONFIG_NAME
     * there.
     */
    private File getThumnailConfigFile(File file) throws QingLocalStorageInvalidException {
        File thumbnailDir = file.getParentFile();

        if (!thumbnailDir.exists()) {
            if (!thumbnailDir.mkdirs()) {
                QingLog.e("fail to mkdirs thumbnail dir = %s.", thumbnailDir.getAbsolutePath());
                // If the directory cannot be created, construction fails, so an instance never
                // exists without its directory having been present or created.
                throw new QingLocalStorageInvalidException();
            }
        }

        return new File(thumbnailDir, CONFIG_NAME);
    }

    public ThumbnailCacheConfig(File file) throws QingLocalStorageInvalidException {
        assert file != null;
        configFile = getThumnailConfigFile(file);
    }

    /**
     * Re-joins the lines with "\n" after each one, so "\r\n" endings become "\n" and non-empty
     * content always ends in a newline, which ThumbnailConfigItem.parse drops when it splits.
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
            throw new QingLocalIoException(e);
        } finally {
            Util.silentlyClose(fileReader);
            Util.silentlyClose(bufferedReader);
        }
        return content;
    }

    public ThumbnailConfigItem getItem() {
        return item;
    }

    /**
     * If the file is missing, the item keeps its current value. If the file cannot be parsed, the
     * item is set to null and the file is deleted.
     */
    public void load() throws QingLocalIoException {
        if (configFile.exists()) {
            String content = readConfigFile();
            item = ThumbnailConfigItem.parse(content);

            if (item == null) {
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
            // Opening the stream truncates the file, so the write below replaces the whole
            // previous record.
            stream = new FileOutputStream(configFile);
            channel = stream.getChannel();
            // Blocks until an exclusive lock on the file is held, so other writers that also lock
            // the file cannot write at the same time.
            lock = channel.lock();
            // A null item throws NullPointerException here, and this catch does not handle it.
            channel.write(ByteBuffer.wrap(getItem().toString().getBytes("utf-8")), 0);
        } catch (IOException e) {
            QingLog.e("fail to save thumbanil cahce config, e = %s.", e.getMessage());
            throw new QingLocalIoException();
        } finally {
            if (lock != null) {
                try {
                    // The lock is released before the channel and stream are closed.
                    lock.release();
                } catch (IOException e) {
                    QingLog.e("fail to release thumbnail config file lock, e = %s.", e.getMessage());
                    throw new QingLocalIoException(e);
                }
            }

            Util.silentlyClose(channel);
            Util.silentlyClose(stream);
        }
    }

    public void setItem(ThumbnailConfigItem item) {
        this.item = item;

    }
}
