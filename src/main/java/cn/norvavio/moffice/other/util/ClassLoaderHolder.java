package cn.norvavio.moffice.other.util;

import cn.norvavio.moffice.other.OfficeApplication;

/**
 * Holds the process's loader for the editor and plugin dex files that ship beside the main dex.
 */
public abstract class ClassLoaderHolder {
    protected static ClassLoaderHolder instance;

    /**
     * The current holder, made on the office context when there is none yet.
     */
    public static synchronized ClassLoaderHolder getInstance() {
        if (instance == null) {
            DexLoaderManager.getInstance(OfficeApplication.getInstanceFromBase());
        }
        return instance;
    }

    /**
     * The current holder, or null when none was made.
     */
    public static ClassLoaderHolder getCurrent() {
        return instance;
    }

    public abstract void reset();

    public abstract void setParentLoader(ClassLoader loader);

    public abstract ClassLoader getThirdLoader();

    public abstract ClassLoader getFourthLoader();

    public abstract Object getDex2File();

    public abstract Object getPluginDexFile();

    public abstract Object getSecondaryDexFile();

    public abstract Object getDex9File();

    /**
     * The plugin suite's loader.
     */
    public ClassLoader getLoader() {
        return getFourthLoader();
    }

    /**
     * Drops the dex files extracted for the last pass.
     */
    public void clear() {
        reset();
    }
}
