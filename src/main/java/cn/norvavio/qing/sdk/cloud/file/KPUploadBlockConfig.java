/*
 * Persists a KPUploadBlockItem, which holds the block list, block upload info and upload state, in
 * a text file next to the upload file. Construction fixes the path and creates the folder. load
 * fills the item from the file, or starts with an all-null item when the file is missing or
 * unparseable. Callers then update the item and call save, which rewrites the file under an
 * exclusive lock. getConfigFile exposes the path.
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

public class KPUploadBlockConfig {

    private static final String CONFIG_NAME_SUFFIX = ".kp.ul.config";
    private final File configFile;

    /**
     * Null until load or setItem runs; save dereferences it, so one of them must come first.
     */
    private KPUploadBlockItem item;

    public KPUploadBlockConfig(File ulFile) throws QingLocalStorageInvalidException {
        super();
        assert ulFile != null;
        configFile = getKPBlockConfigFile(ulFile);
    }

    private String getConfigName(String filename) {
        return filename + CONFIG_NAME_SUFFIX;
    }

    /**
     * For an upload file /c/42/u/x/ul the config is /c/42/u/x/ul.kp.ul.config, and the folder is
     * created if missing; an existing folder passes because exists is checked before mkdirs.
     */
    private File getKPBlockConfigFile(File ulFile) throws QingLocalStorageInvalidException {
        final File ulDir = ulFile.getParentFile();
        if (!ulDir.exists() && !ulDir.mkdirs()) {
            QingLog.e("fait mkdirs kp block config dir = %s.", ulDir.getAbsolutePath());
            throw new QingLocalStorageInvalidException();
        }

        return new File(ulDir, getConfigName(ulFile.getName()));
    }

    /**
     * A newline follows every line read, so the returned text always ends with one and splits into
     * one more field than it has lines.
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
            QingLog.e("fail to read kp upload block config, e = %s.", e.getMessage());
            throw new QingLocalIoException(e);
        } finally {
            Util.silentlyClose(configFileReader);
            Util.silentlyClose(bufferedReader);
        }
    }

    public File getConfigFile() {
        return configFile;
    }

    public KPUploadBlockItem getItem() {
        return item;
    }

    /**
     * A missing file and a corrupt file both end in an item with all three parts null; a corrupt
     * file is also deleted, so it is not parsed again on the next load.
     */
    public void load() throws QingLocalIoException {
        if (!configFile.exists()) {
            item = new KPUploadBlockItem(null, null, null);
        } else {
            final String configFileContent = readConfigFile();
            item = KPUploadBlockItem.parse(configFileContent);
            if (item == null) {
                QingLog.d("can not parse old config file, delete it: %s",
                        configFile.getAbsolutePath());
                FileHelper.deleteFile(configFile);
                item = new KPUploadBlockItem(null, null, null);
            }
        }
    }

    /**
     * Opening the stream empties the file, and the exclusive lock then covers writing the item's
     * UTF-8 text at position zero. The IOException is logged, but it is not attached to the thrown
     * QingLocalIoException.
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
            QingLog.e("fail to save kp upload block config, e = %s.", e.getMessage());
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

    public void setItem(KPUploadBlockItem item) {
        this.item = item;
    }
}
