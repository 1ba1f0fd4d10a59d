/*
 * Supplies the string under which a preference value is stored.
 */
package cn.norvavio.work.base.datastorage;

public interface StorageKey {
	public String getKeyName();
}
