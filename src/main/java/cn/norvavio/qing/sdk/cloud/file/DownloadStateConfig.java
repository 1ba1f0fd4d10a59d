/*
 * Keeps a download's resume state in a small text file next to the download file, named after it
 * with a fixed suffix. The constructor only fixes that path and creates its folder. load must run
 * before getItem returns anything: it reads the file into a DownloadStateItem, or starts a fresh
 * one when the file is absent or cannot be parsed. Callers change the item through getItem or
 * setItem. save then rewrites the whole file from the item's toString text while holding an
 * exclusive lock, and deleteConfig removes the file.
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

public class DownloadStateConfig {

    private static final String CONFIG_NAME_SUFFIX = ".dl.config";
    /**
     * Fixed at construction; every read, write and delete goes to this one path.
     */
    private final File configFile;

    /**
     * Null until load or setItem runs; save calls toString on it, so one of them must come first.
     */
    private DownloadStateItem item;

    public DownloadStateConfig(File dlFile) throws QingLocalStorageInvalidException {
        super();
        assert dlFile != null;
        configFile = getDLConfigFile(dlFile);
    }

    private String getConfigName(String filename) {
        return filename + CONFIG_NAME_SUFFIX;
    }

    /**
     * Creates the download file's parent folder if needed, so later writes to the config never
     * fail for a missing folder. For a download file /c/42/d/abc7/dl the result is
     * /c/42/d/abc7/dl.dl.config.
     */
    private File getDLConfigFile(File dlFile) throws QingLocalStorageInvalidException {
        final File dlDir = dlFile.getParentFile();
        // mkdirs returns false when the folder already exists, so the exists check comes first to
        // keep an existing folder from counting as a failure.
        if (!dlDir.exists() && !dlDir.mkdirs()) {
            QingLog.e("fail mkdirs dl config dir = %s.", dlFile.getAbsolutePath());
            throw new QingLocalStorageInvalidException();
        }

        return new File(dlDir, getConfigName(dlFile.getName()));
    }

    /**
     * Rejoins the file with a newline after every line, so the text always ends with one;
     * DownloadStateItem.parse splits with a -1 limit and tolerates the extra empty field this
     * adds.
     */
    private String readConfigFile() throws QingLocalIoException {
        FileReader configFileReader = null;
        BufferedReader bufferedReader = null;
        try {
            configFileReader = new FileReader(configFile);
            bufferedReader = new BufferedReader(configFileReader);
            StringBuffer buf = new StringBuffer();
            String line = null;
            while ((line = bufferedReader.readLine()) != null) {
                buf.append(line);
                buf.append("\n");
            }
            return buf.toString();
        } catch (IOException e) {
            QingLog.e("fail to read dl config, e = %s.", e.getMessage());
            throw new QingLocalIoException(e);
        } finally {
            Util.silentlyClose(configFileReader);
            Util.silentlyClose(bufferedReader);
        }
    }

    public void deleteConfig() {
        FileHelper.deleteFile(configFile);
    }

    public DownloadStateItem getItem() {
        return item;
    }

    public void load() throws QingLocalIoException {
        if (!configFile.exists()) {
            item = new DownloadStateItem();
        } else {
            final String configFileContent = readConfigFile();
            item = DownloadStateItem.parse(configFileContent);
            // A null result means the content could not be read as a state item; the file is
            // removed and the fresh item starts at offset 0, not finished.
            if (item == null) {
                QingLog.d("can not parse old config file, delete it: %s",
                        configFile.getAbsolutePath());
                FileHelper.deleteFile(configFile);
                item = new DownloadStateItem();
            }
        }
    }

    /**
     * Opening the output stream empties the file, and the exclusive channel lock then covers
     * writing the item's UTF-8 text from position zero. Any IOException, including a failed lock,
     * is logged and rethrown as QingLocalIoException without its cause.
     */
    public void save() throws QingLocalIoException {
        FileOutputStream fos = null;
        FileChannel fc = null;
        FileLock lock = null;
        try {
            fos = new FileOutputStream(configFile);
            fc = fos.getChannel();
            lock = fc.lock();
            String configJson = getItem().toString();
            fc.write(ByteBuffer.wrap(configJson.getBytes("utf-8")), 0);
        } catch (IOException e) {
            QingLog.e("fail to save dl config, e = %s.", e.getMessage());
            throw new QingLocalIoException();
        } finally {
            // The lock is released before the channel and stream close; a failed release is only
            // logged, so both closes still run.
            if (lock != null) {
                try {
                    lock.release();
                } catch (IOException e) {
                    QingLog.d("release file lock fail");
                }
            }
            Util.silentlyClose(fc);
            Util.silentlyClose(fos);
        }
    }

    public void setItem(DownloadStateItem item) {
        this.item = item;
    }

}
