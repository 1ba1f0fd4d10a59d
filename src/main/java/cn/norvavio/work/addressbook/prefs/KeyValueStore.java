/*
 * A minimal key-value storage contract for the address book settings, holding string and long
 * values only.
 */
package cn.norvavio.work.addressbook.prefs;

public interface KeyValueStore {

    void clear();

    void putLong(String key, long value);

    void putString(String key, String value);

    String getString(String key);

    long getLong(String key);
}
