/*
 * Keeps a String-to-String map in memory and mirrors it to a private file through Java object
 * serialization. get and put first call reloadIfChanged, which replaces the whole map from disk
 * whenever the file's modification time is newer than the last one seen; such a reload drops puts
 * not yet saved. save writes the current map back. ObjectFileStore handles the streams and
 * swallows every read or write error.
 */
package cn.norvavio.moffice.other.persist;

import android.content.Context;

import cn.norvavio.moffice.util.LogUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;

/**持久化应用数据*/
public class AppPersistence {
    protected HashMap<String, String> cache = new HashMap<String, String>();
    protected ObjectFileStore store;

    /**上下文*/
    public Context context;
    private File file;
    /**
     * -1 is below any real file time, so the first access to an existing file always loads it.
     */
    private long lastModified = -1;

    /**获取持久文件名*/
    public String getFileName() {
        return "AppPersistence";
    }

    /**构造*/
    public AppPersistence(Context context) {
        this.context = context;
        store = new ObjectFileStore(context);
        try {
            // openFileInput and openFileOutput keep files under getFilesDir, so this File tracks
            // the same file that ObjectFileStore reads and writes.
            file = new File(context.getFilesDir().getAbsolutePath()
                    .concat(File.separator + this.getFileName()));
        } catch (Exception e) {
            LogUtil.logErrorWithThrowable("AppPersistence", "AppPersistence", e);
        }
    }

    /**获取key关联的数据*/
    public String get(String key) {
        reloadIfChanged();
        return cache.get(key);
    }

    /**插入数据*/
    public void put(String key, String value) {
        reloadIfChanged();
        cache.put(key, value);
    }

    /**重加载*/
    protected void reloadIfChanged() {
        // 文件不存在，或者没有被修改
        if (file == null ||
                !file.exists() ||
                file.lastModified() <= lastModified) {
            return;
        }
        // lastModified is updated before reading, so a failed read is not retried until the file
        // changes again.
        lastModified = file.lastModified();
        try {
            // A missing or unreadable file makes readFile return null, which the finally block
            // turns into an empty map. A file holding another type throws ClassCastException
            // before assignment, so the old map is kept.
            cache = (HashMap<String, String>) store.readFile(getFileName());
        } catch (Exception e) {
            return;
        } finally {
            if (cache == null) {
                cache = new HashMap<String, String>();
            }
        }
    }

    /**保存*/
    public void save() {
        store.writeFile(getFileName(), cache);
    }

    /**类文件存储*/
    public static class ObjectFileStore {
        private Context context;
        /**构造器*/
        public ObjectFileStore(Context context) {
            this.context = context;
        }

        /**读取一个文件*/
        public synchronized Object readFile(String filename) {
            Object result = null;
            ObjectInputStream in = null;
            FileInputStream fi = null;
            try {
                // openFileInput throws when the file is absent; that error, like any read error,
                // is swallowed and null is returned.
                fi = context.openFileInput(filename);
                in = new ObjectInputStream(fi);
                result = in.readObject();
            } catch (Exception e) {

            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                    }
                }
                if (fi != null) {
                    try {
                        fi.close();
                    } catch (IOException e) {
                    }
                }
            }
            return result;
        }

        /**将文件写入*/
        public synchronized void writeFile(String filename, Object obj) {
            ObjectOutputStream objectOutputStream = null;
            FileOutputStream fileOutputStream = null;
            try {
                // MODE_PRIVATE overwrites the file, so each save rewrites the full map.
                fileOutputStream = context.openFileOutput(filename,
                        Context.MODE_PRIVATE);
                objectOutputStream = new ObjectOutputStream(fileOutputStream);
                objectOutputStream.writeObject(obj);
            } catch (Throwable e) {
            } finally {
                if (objectOutputStream != null) {
                    try {
                        objectOutputStream.close();
                    } catch (Throwable e) {
                    }
                }
                if (fileOutputStream != null) {
                    try {
                        fileOutputStream.close();
                    } catch (Throwable e) {
                    }
                }
            }
        }
    }
}
