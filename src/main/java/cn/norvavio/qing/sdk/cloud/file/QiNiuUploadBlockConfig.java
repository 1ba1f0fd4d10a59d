/*
 * Persists one upload block item in a text file next to the upload file, named after it with a
 * fixed suffix. The constructor fixes the path and creates the folder. load reads the file through
 * the item's parse, or starts with an item built from null when the file is missing or cannot be
 * parsed. Callers change the item through getItem or setItem, and save rewrites the whole file
 * from the item's toString text under an exclusive lock; getConfigFile exposes the path.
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

public class QiNiuUploadBlockConfig {

    private static final String CONFIG_NAME_SUFFIX = ".qn.ul.config";
    private final File configFile;

    /**
     * Null until load or setItem runs; save calls toString on it, so one of them must come first.
     */
    private QiNiuUploadBlockItem item;

    public QiNiuUploadBlockConfig(File ulFile) throws QingLocalStorageInvalidException {
        super();
        assert ulFile != null;
        configFile = getQiNiuBlockConfigFile(ulFile);
    }

    private String getConfigName(String filename) {
        return filename + CONFIG_NAME_SUFFIX;
    }

    /**
     * For an upload file /c/42/u/x/ul the config is /c/42/u/x/ul.qn.ul.config; the folder is
     * created if missing, and an existing folder passes because exists is checked before mkdirs.
     */
    private File getQiNiuBlockConfigFile(File ulFile) throws QingLocalStorageInvalidException {
        final File ulDir = ulFile.getParentFile();
        if (!ulDir.exists() && !ulDir.mkdirs()) {
            QingLog.e("fail mkdirs qiniu bolock config dir = %s.", ulDir.getAbsolutePath());
            throw new QingLocalStorageInvalidException();
        }

        return new File(ulDir, getConfigName(ulFile.getName()));
    }

    /**
     * A newline follows every line read, so the returned text always ends with one, including for
     * a one-line file.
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
            QingLog.e("fail to read qiniu config file, e = %s.", e.getMessage());
            throw new QingLocalIoException(e);
        } finally {
            Util.silentlyClose(configFileReader);
            Util.silentlyClose(bufferedReader);
        }
    }

    public File getConfigFile() {
        return configFile;
    }

    public QiNiuUploadBlockItem getItem() {
        return item;
    }

    public void load() throws QingLocalIoException {
        if (!configFile.exists()) {
            item = new QiNiuUploadBlockItem(null);
        } else {
            final String configFileContent = readConfigFile();
            item = QiNiuUploadBlockItem.parse(configFileContent);
            // A null parse result counts as a corrupt file: it is deleted, and a new item built
            // from null replaces it, so load itself only throws when reading fails.
            if (item == null) {
                QingLog.d("can not parse old config file, delete it: %s",
                        configFile.getAbsolutePath());
                FileHelper.deleteFile(configFile);
                item = new QiNiuUploadBlockItem(null);
            }
        }
    }

    /**
     * Opening the stream empties the file, and the exclusive lock then covers writing the item's
     * UTF-8 text at position zero. Any IOException is logged and rethrown as QingLocalIoException
     * without its cause.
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
            QingLog.e("fail to save qiniu config file, e = %s.", e.getMessage());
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

    public void setItem(QiNiuUploadBlockItem item) {
        this.item = item;
    }
}
