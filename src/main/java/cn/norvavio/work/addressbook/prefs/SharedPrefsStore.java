/*
 * Implements KeyValueStore over the application's private SharedPreferences file named
 * "AddressBook". Each write opens an editor and calls apply. That updates the in-memory values at
 * once and writes them to disk in the background.
 */
package cn.norvavio.work.addressbook.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import cn.norvavio.work.base.BaseApplication;

public class SharedPrefsStore implements KeyValueStore {

    private final SharedPreferences prefs;

    public SharedPrefsStore() {
        prefs = BaseApplication.getInstance().getSharedPreferences("AddressBook", Context.MODE_PRIVATE);
    }

    @Override
    public String getString(String key) {
        // A missing key reads as "" rather than null.
        return prefs.getString(key, "");
    }

    @Override
    public void clear() {
        SharedPreferences.Editor editor = prefs.edit();
        editor.clear();
        editor.apply();
    }

    @Override
    public void putLong(String key, long value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(key, value);
        editor.apply();
    }

    @Override
    public void putString(String key, String value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        editor.apply();
    }

    @Override
    public long getLong(String key) {
        // A missing key reads as 0, which DataHelper treats as an unset company id.
        return prefs.getLong(key, 0);
    }
}
