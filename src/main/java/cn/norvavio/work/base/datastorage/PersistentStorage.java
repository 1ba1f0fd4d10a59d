/*
 * An abstract base for one SharedPreferences file whose name and cipher key subclasses supply.
 * Primitive values are stored natively. Models and lists are written with ObjectOutputStream,
 * Base64-encoded and kept as strings, and strings can be stored encrypted with AesHexCipher. Each
 * call fetches the prefs object again through BaseApplication, and most methods are synchronized
 * on the instance, so their reads, writes and removals do not interleave. Readers answer a wrong
 * stored type or an undecryptable value by removing the key and returning the default.
 */
package cn.norvavio.work.base.datastorage;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import cn.norvavio.work.base.BaseApplication;
import cn.norvavio.work.base.util.crypto.AesHexCipher;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OptionalDataException;
import java.io.Serializable;
import java.util.ArrayList;

public abstract class PersistentStorage {
    private int modeValue = Context.MODE_MULTI_PROCESS;
    /**
     * Every accessor opens the file with this mode: MODE_MULTI_PROCESS above GINGERBREAD_MR1,
     * otherwise MODE_PRIVATE.
     */
    private int prefsMode = Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1 ? modeValue : Context.MODE_PRIVATE;

    /**
     * Every method of an instance uses this one file, so subclasses that return different names
     * keep separate data.
     */
    public abstract String getPrefsName();

    /**
     * A value written by putEncryptedString or putEncryptedRaw can only be decrypted with the key
     * that was current when it was written.
     */
    public abstract String getEncryptKey();

    /**
     * Returns the commit result, or false when serialization throws. For example, a field that
     * does not implement Serializable raises NotSerializableException, which is an IOException. A
     * null object still serializes as a null reference, and loading that reference gives back
     * null.
     */
    private synchronized boolean saveSerializable(String prefsKey, Serializable object) {
        boolean ret = false;
        SharedPreferences prefs = BaseApplication.getInstance().getSharedPreferences(getPrefsName(), prefsMode);
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        ObjectOutputStream oos = null;
        try {
            oos = new ObjectOutputStream(bos);
            oos.writeObject(object);
            byte[] data = bos.toByteArray();
            // Base64.DEFAULT breaks its output into lines; removing the newlines keeps the stored
            // value a single line, which decode still accepts.
            String map_value = Base64.encodeToString(data, Base64.DEFAULT).replaceAll("\n", "");
            Editor editor = prefs.edit();
            editor.putString(prefsKey, map_value);
            ret = editor.commit();
        } catch (IOException e) {
            logError(e.getMessage(), e);
            Log.w("SPPersistent", e.getMessage(), e);
        } finally {
            // Closing errors are ignored, because the value has already been committed or the
            // failure already logged.
            try {
                if (oos != null) {
                    oos.flush();
                    oos.close();
                }

                if (bos != null) {
                    bos.flush();
                    bos.close();
                }
            } catch (IOException e) {
            }
        }
        return ret;
    }

    /**
     * Returns null for a missing or empty entry, invalid Base64, or any deserialization failure.
     * The cast to T is unchecked, so a stored object of another type fails only where the caller
     * assigns it.
     */
    private synchronized <T extends Serializable> T loadSerializable(String prefsKey) {
        T ret = null;
        SharedPreferences prefs = BaseApplication.getInstance().getSharedPreferences(getPrefsName(), prefsMode);
        String map_value = prefs.getString(prefsKey, "");
        if (map_value != null && map_value.length() != 0) {
            byte[] data = null;
            try {
                // Invalid Base64 leaves data null, which skips deserialization, and null is
                // returned.
                data = Base64.decode(map_value, Base64.DEFAULT);
            } catch (IllegalArgumentException ex) {
                logError(ex.getMessage(), ex);
                Log.w("SPPersistent", ex.getMessage(), ex);
            }
            if (data != null && data.length != 0) {
                ByteArrayInputStream bis = new ByteArrayInputStream(data);
                ObjectInputStream ois = null;
                try {
                    ois = new ObjectInputStream(bis);
                    // Reading needs the stored class on the classpath with a matching
                    // serialVersionUID. Otherwise an IOException or ClassNotFoundException is
                    // caught and null is returned.
                    ret = (T) ois.readObject();
                } catch (OptionalDataException e) {
                    logError(e.getMessage(), e);
                    Log.w("SPPersistent", e.getMessage(), e);
                } catch (IOException e) {
                    logError(e.getMessage(), e);
                    Log.w("SPPersistent", e.getMessage(), e);
                } catch (ClassNotFoundException e) {
                    logError(e.getMessage(), e);
                    Log.w("SPPersistent", e.getMessage(), e);
                } finally {
                    try {
                        if (ois != null) {
                            ois.close();
                        }
                        if (bis != null) {
                            bis.close();
                        }
                    } catch (IOException e) {
                    }
                }
            }
        }

        return ret;
    }

    private synchronized void logError(String message, Exception e) {
    }

    /**
     * The whole ArrayList is serialized as one value, so saving again replaces the entire list.
     */
    public synchronized <T  extends DataModel> boolean putModelList(String key, ArrayList<T> list){
        return saveSerializable(key, list);
    }
    /**
     * Returns null when nothing is stored, not an empty list.
     */
    public synchronized <T  extends DataModel> ArrayList<T> getModelList(String key){
        return loadSerializable(key);
    }
    /**
     * 删除数据
     */
    public synchronized boolean removeKey(StorageKey key) {
        SharedPreferences prefs = BaseApplication.getInstance().getSharedPreferences(getPrefsName(), prefsMode);
        Editor editor = prefs.edit();
        editor.remove(key.getKeyName());
        return editor.commit();
    }

    /**
     * 保存单个数据，包括int,boolean,long,String
     */
    public synchronized boolean putInt(StorageKey key, int value) {
        // Returns commit's result, which is false if writing the file fails.
        SharedPreferences prefs = BaseApplication.getInstance().getSharedPreferences(getPrefsName(), prefsMode);
        Editor editor = prefs.edit();
        editor.putInt(key.getKeyName(), value);
        return editor.commit();
    }

    /**
     * Read this back only with getLong. getInt on the same key throws ClassCastException inside,
     * and that makes it remove the key.
     */
    public synchronized boolean putLong(StorageKey key, long value) {
        SharedPreferences prefs = BaseApplication.getInstance().getSharedPreferences(getPrefsName(), prefsMode);
        Editor editor = prefs.edit();
        editor.putLong(key.getKeyName(), value);
        return editor.commit();
    }
    
    /**
     * Any failure, including during encryption, returns false and writes nothing. Read the value
     * back with getEncryptedString.
     */
    public synchronized boolean putEncryptedString(StorageKey key, String value) {
    	// The Editor is created before encryption. If encrypt throws, nothing is committed and the
    	// previous value under the key stays.
    	boolean ret = false;
        try {
            SharedPreferences prefs = BaseApplication.getInstance().getSharedPreferences(getPrefsName(), prefsMode);
            Editor editor = prefs.edit();
            String encValue;
            encValue = AesHexCipher.encrypt(getEncryptKey(), value);
            editor.putString(key.getKeyName(), encValue);
            ret = editor.commit();
        } catch (Exception e) {
            logError(e.getMessage(), e);
        }
        return ret;
    }

    /**
     * Like putEncryptedString but with a raw string key; read the value back with getEncryptedRaw.
     */
    public synchronized boolean putEncryptedRaw(String key, String value) {
        // The key is used as given in the same file as StorageKey names, so a raw key equal to
        // some getKeyName() overwrites that entry.
        boolean ret = false;
        try {
            SharedPreferences prefs = BaseApplication.getInstance().getSharedPreferences(getPrefsName(), prefsMode);
            Editor editor = prefs.edit();
            String encValue;
            encValue = AesHexCipher.encrypt(getEncryptKey(), value);
            editor.putString(key, encValue);
            ret = editor.commit();
        } catch (Exception e) {
            logError(e.getMessage(), e);
        }
        return ret;
    }

    /**
     * Stored as a serialized string, not a native string set; read it with getStringList.
     */
    public boolean putStringList(StorageKey key, ArrayList<String> value) {
        return saveSerializable(key.getKeyName(), value);
    }

    public synchronized boolean putBoolean(StorageKey key, boolean value) {
        SharedPreferences prefs = BaseApplication.getInstance().getSharedPreferences(getPrefsName(), prefsMode);
        Editor editor = prefs.edit();
        editor.putBoolean(key.getKeyName(), value);
        return editor.commit();
    }

    /**
     * 用Serializable序列化后保存到SharedPreferences
     */
    public synchronized <T extends DataModel> boolean putModel(String key, T value) {
        // Replaces any value under key. Saving null stores a serialized null, and getModel returns
        // that as null, the same as for an absent key.
        return saveSerializable(key, value);
    }

    public synchronized <T extends DataModel> T getModel(String key) {
        return loadSerializable(key);
    }

    /**
     * For example, after putBoolean(K, true), getInt(K, 5) catches ClassCastException, deletes K
     * and returns 5. removeKey is synchronized on the same instance, so this nested call does not
     * block.
     */
    public synchronized int getInt(StorageKey key, int defaultValue) {
        SharedPreferences prefs = BaseApplication.getInstance().getSharedPreferences(getPrefsName(), prefsMode);
        int retval = defaultValue;
        try {
            retval = prefs.getInt(key.getKeyName(), defaultValue);
        } catch (ClassCastException cce) {
            removeKey(key);
            logError(cce.getMessage(), cce);
            Log.w("SPPersistent", cce.getMessage(), cce);
        }
        return retval;
    }

    /**
     * A value written by putInt is an Integer and cannot be read as a long. For example, putInt(K,
     * 7) then getLong(K, 0) deletes K and returns 0.
     */
    public synchronized long getLong(StorageKey key, long defaultValue) {
        SharedPreferences prefs = BaseApplication.getInstance().getSharedPreferences(getPrefsName(), prefsMode);
        long retval = defaultValue;
        try {
            retval = prefs.getLong(key.getKeyName(), defaultValue);
        } catch (ClassCastException cce) {
            removeKey(key);
            logError(cce.getMessage(), cce);
            Log.w("SPPersistent", cce.getMessage(), cce);
        }
        return retval;
    }
    /**
     * A missing key returns defaultValue without decrypting. A decryption exception removes the
     * key and also returns defaultValue, and so does a null result from decrypt.
     */
    public synchronized String getEncryptedString(StorageKey key, String defaultValue){
        SharedPreferences prefs = BaseApplication.getInstance().getSharedPreferences(getPrefsName(), prefsMode);
        String retval = null;
        try {
            retval = prefs.getString(key.getKeyName(), null);
            if (retval != null)
            	retval = AesHexCipher.decrypt(getEncryptKey(), retval);
        } catch (Exception e) {
            removeKey(key);
            retval = null;
            logError(e.getMessage(), e);
            Log.w("SPPersistent", e.getMessage(), e);
        }
        return retval != null ? retval : defaultValue;
    }
    
    /**
     * There is no default parameter: a missing value or any failure returns "". The key is removed
     * through the editor directly because removeKey only takes a StorageKey.
     */
    public synchronized String getEncryptedRaw(String key){
        SharedPreferences prefs = BaseApplication.getInstance().getSharedPreferences(getPrefsName(), prefsMode);
        String retval = "";
        try {
            retval = prefs.getString(key, "");
            if (!TextUtils.isEmpty(retval))
            	retval = AesHexCipher.decrypt(getEncryptKey(), retval);
        } catch (Exception e) {
            prefs.edit().remove(key).commit();
            retval = "";
            logError(e.getMessage(), e);
            Log.w("SPPersistent", e.getMessage(), e);
        }
        return retval;
    }
    
    /**
     * The same recovery as getInt: a value of another type is deleted and defaultValue is
     * returned.
     */
    public synchronized boolean getBoolean(StorageKey key, boolean defaultValue) {
        SharedPreferences prefs = BaseApplication.getInstance().getSharedPreferences(getPrefsName(), prefsMode);
        boolean retval = defaultValue;
        try {
            retval = prefs.getBoolean(key.getKeyName(), defaultValue);
        } catch (ClassCastException cce) {
            removeKey(key);
            logError(cce.getMessage(), cce);
            Log.w("SPPersistent", cce.getMessage(), cce);
        }
        return retval;
    }

    /**
     * Changes to this file are reported to the listener. Android's SharedPreferences does not hold
     * a strong reference to it, so the caller must keep one.
     */
    public void registerListener(OnSharedPreferenceChangeListener onSharedPreferenceChangeListener) {
        SharedPreferences prefs = BaseApplication.getInstance().getSharedPreferences(getPrefsName(), prefsMode);
        prefs.registerOnSharedPreferenceChangeListener(onSharedPreferenceChangeListener);
    }

    /**
     * Pass the same listener instance that was registered.
     */
    public void unregisterListener(OnSharedPreferenceChangeListener onSharedPreferenceChangeListener) {
        SharedPreferences prefs = BaseApplication.getInstance().getSharedPreferences(getPrefsName(), prefsMode);
        prefs.unregisterOnSharedPreferenceChangeListener(onSharedPreferenceChangeListener);
    }

    /**
     * Returns null when nothing is stored or when decoding fails.
     */
    public ArrayList<String> getStringList(StorageKey key, String defaultValue) {
        return loadSerializable(key.getKeyName());
    }
}
