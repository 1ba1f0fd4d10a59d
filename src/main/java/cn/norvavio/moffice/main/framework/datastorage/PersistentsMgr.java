package cn.norvavio.moffice.main.framework.datastorage;

import android.content.Context;
import android.content.SharedPreferences;

import cn.norvavio.work.base.BaseApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;

/**
 * The office's persistent store. Single values live in one SharedPreferences file under their key
 * name; objects live in serialized maps, one file each under the app's files folder, keyed by
 * (file, key).
 */
public class PersistentsMgr {

    private static final String PREFS_NAME = "public_persistents";

    private static PersistentsMgr instance;

    private final HashMap<String, HashMap<String, Object>> files = new HashMap<String, HashMap<String, Object>>();

    public static synchronized PersistentsMgr getDefault() {
        if (instance == null) {
            instance = new PersistentsMgr();
        }
        return instance;
    }

    private Context context() {
        return BaseApplication.getInstance();
    }

    private SharedPreferences prefs() {
        return context().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public int getInt(String key, int defValue) {
        return prefs().getInt(key, defValue);
    }

    public int getInt(Key key, int defValue) {
        return getInt(key.getKey(), defValue);
    }

    public void putInt(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }

    public void putInt(Key key, int value) {
        putInt(key.getKey(), value);
    }

    public long getLong(String key, long defValue) {
        return prefs().getLong(key, defValue);
    }

    public long getLong(Key key, long defValue) {
        return getLong(key.getKey(), defValue);
    }

    public void putLong(String key, long value) {
        prefs().edit().putLong(key, value).apply();
    }

    public void putLong(Key key, long value) {
        putLong(key.getKey(), value);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return prefs().getBoolean(key, defValue);
    }

    public boolean getBoolean(Key key, boolean defValue) {
        return getBoolean(key.getKey(), defValue);
    }

    public void putBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    public void putBoolean(Key key, boolean value) {
        putBoolean(key.getKey(), value);
    }

    public String getString(String key, String defValue) {
        return prefs().getString(key, defValue);
    }

    public String getString(Key key, String defValue) {
        return getString(key.getKey(), defValue);
    }

    public void putString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    public void putString(Key key, String value) {
        putString(key.getKey(), value);
    }

    /**
     * The object stored under key in file, or null.
     */
    @SuppressWarnings("unchecked")
    public synchronized <T> T getObject(String file, String key) {
        return (T) load(file).get(key);
    }

    /**
     * Stores value (Serializable) under key in file; null removes it. False when it can't be written.
     */
    public synchronized boolean putObject(String file, String key, Object value) {
        HashMap<String, Object> map = load(file);
        if (value == null) {
            map.remove(key);
        } else {
            map.put(key, value);
        }
        return save(file, map);
    }

    public synchronized boolean contains(String file, String key) {
        return load(file).containsKey(key);
    }

    public synchronized boolean remove(String file, String key) {
        return putObject(file, key, null);
    }

    @SuppressWarnings("unchecked")
    private HashMap<String, Object> load(String file) {
        HashMap<String, Object> map = files.get(file);
        if (map == null) {
            map = new HashMap<String, Object>();
            File f = new File(context().getFilesDir(), file);
            if (f.exists()) {
                try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(f))) {
                    map = (HashMap<String, Object>) in.readObject();
                } catch (Exception e) {
                    // An unreadable file (an older format) starts empty.
                    map = new HashMap<String, Object>();
                }
            }
            files.put(file, map);
        }
        return map;
    }

    private boolean save(String file, HashMap<String, Object> map) {
        File f = new File(context().getFilesDir(), file);
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(f))) {
            out.writeObject(map);
            return true;
        } catch (Exception e) {
            f.delete();
            return false;
        }
    }
}
