package cn.norvavio.moffice.main.framework.datastorage;

/**
 * A preference key: getKey is the name the value is stored under.
 */
public interface Key {
    String getKey();
}
