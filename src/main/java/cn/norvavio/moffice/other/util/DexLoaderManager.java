package cn.norvavio.moffice.other.util;

import android.content.Context;

import dalvik.system.DexClassLoader;
import dalvik.system.DexFile;

public class DexLoaderManager extends ClassLoaderHolder {
    private static final String nullValue = null;
    private static final Flag flagDex2 = new Flag("true");
    private static final Flag flagDex3 = new Flag("true");
    private static final Flag flagDex4 = new Flag("true");
    private static final Flag flagDex5 = new Flag("true");
    private static final Flag flagDex6 = new Flag("true");
    private static final Flag flagDex7 = new Flag("true");
    private static final Flag flagDex8 = new Flag("true");
    private static final Flag flagDex9 = new Flag("true");
    private static final Flag flagDex10 = new Flag("true");
    private static final Flag flagDex11 = new Flag("true");
    private static final Flag flagDex12 = new Flag("true");
    private static final Flag flagDex13 = new Flag("true");
    private static final Flag flagDex14 = new Flag("true");
    private static final Flag flagDex15 = new Flag("true");
    private static final Flag flagDex16 = new Flag("true");
    private static final Flag flagDex17 = new Flag("true");
    private static final Flag[] flags = new Flag[]{new Flag(Boolean.TRUE.toString()), flagDex2, flagDex3, flagDex4, flagDex5, flagDex6, flagDex7, flagDex8, flagDex9, flagDex10, flagDex11, flagDex12, flagDex13, flagDex14, flagDex15, flagDex16, flagDex17};
    private static final String dex2Name = dexNameFor(flagDex2);
    private static final String dex3Name = dexNameFor(flagDex3);
    private static final String dex10Name = dexNameFor(flagDex10);
    private static final String pluginDexName = dexNameFor(flagDex4);
    private static final String dex5Name = dexNameFor(flagDex5);
    private static final String secondaryDexName = dexNameFor(flagDex6);
    private static final String dex7Name = dexNameFor(flagDex7);
    private static final String dex8Name = dexNameFor(flagDex8);
    private static final String dex9Name = dexNameFor(flagDex9);
    private static final String dex11Name = dexNameFor(flagDex11);
    private static final String dex12Name = dexNameFor(flagDex12);
    private static final String thirdDexName = dexNameFor(flagDex13);
    private static final String dex14Name = dexNameFor(flagDex14);
    private static final String fourthDexName = dexNameFor(flagDex15);
    private static final String dex16Name = dexNameFor(flagDex16);
    private static final String dex17Name = dexNameFor(flagDex17);
    private static final int flagCount = countEnabledFlags(null);
    private static final int maxIndex = (flagCount - 1);
    private ClassLoader pluginLoader;
    private ClassLoader secondaryLoader;
    private ClassLoader thirdLoader;
    private ClassLoader fourthLoader;
    private Context appContext;
    private ClassLoader parentLoaderRef;

    private static final class Flag {
        public boolean enabled;

        public Flag(String value) {
            this.enabled = Boolean.valueOf(value);
        }
    }

    private DexLoaderManager(Context context) {
        this.appContext = context;
        this.parentLoaderRef = context.getClassLoader();
    }

    // Counts enabled flags up to and including the given one (all of them for null).
    private static final int countEnabledFlags(Flag without) {
        int total = 0;
        for (Flag flag : flags) {
            if (flag.enabled) {
                total++;
            }
            if (without == flag) {
                break;
            }
        }
        return total;
    }

    public static synchronized DexLoaderManager getInstance(Context context) {
        instance = new DexLoaderManager(context);
        return (DexLoaderManager) instance;
    }

    private static final DexFile openDexFile(Context context, String dexName, ClassLoader parent, int index, boolean optimize) {
        return dexName == null ? null : ClassLoaderInjector.openDexFile(context, dexName, parent, index, optimize);
    }

    private synchronized ClassLoader loadClassLoader(Context context, String dexName) {
        return loadDexClassLoader(context, dexName, this.parentLoaderRef);
    }

    private synchronized ClassLoader loadDexClassLoader(Context context, String dexName, ClassLoader parent) {
        DexClassLoader classLoader;
        classLoader = null;
        if (dexName != null) {
            int i = 0;
            while (i < 3) {
                classLoader = ClassLoaderInjector.createDexClassLoader(context, dexName, parent, maxIndex, true);
                if (classLoader != null) {
                    break;
                }
                i++;
            }
        }
        return classLoader;
    }

    private synchronized ClassLoader resolvePluginLoader(ClassLoader parent) {
        ClassLoader result;
        if (this.pluginLoader != null) {
            result = this.pluginLoader;
        } else {
            this.pluginLoader = loadDexClassLoader(this.appContext, pluginDexName, parent);
            result = this.pluginLoader;
        }
        return result;
    }

    private static final String dexNameFor(Flag flag) {
        if (!flag.enabled) {
            return null;
        }
        return "classes" + String.valueOf(countEnabledFlags(flag)) + ".dex";
    }

    private synchronized ClassLoader resolveSecondaryLoader(ClassLoader parent) {
        ClassLoader result;
        if (this.secondaryLoader != null) {
            result = this.secondaryLoader;
        } else {
            this.secondaryLoader = loadDexClassLoader(this.appContext, secondaryDexName, parent);
            result = this.secondaryLoader;
        }
        return result;
    }

    @Override
    public synchronized void reset() {
        ClassLoaderInjector.reset();
    }

    @Override
    public void setParentLoader(ClassLoader loader) {
        this.parentLoaderRef = loader;
    }

    public synchronized ClassLoader getPluginLoader() {
        return resolvePluginLoader(this.parentLoaderRef);
    }

    public synchronized ClassLoader getSecondaryLoader() {
        return resolveSecondaryLoader(this.parentLoaderRef);
    }

    @Override
    public synchronized ClassLoader getThirdLoader() {
        ClassLoader result;
        if (this.thirdLoader != null) {
            result = this.thirdLoader;
        } else {
            this.thirdLoader = loadClassLoader(this.appContext, thirdDexName);
            result = this.thirdLoader;
        }
        return result;
    }

    @Override
    public synchronized ClassLoader getFourthLoader() {
        ClassLoader result;
        if (this.fourthLoader != null) {
            result = this.fourthLoader;
        } else {
            this.fourthLoader = loadClassLoader(this.appContext, fourthDexName);
            result = this.fourthLoader;
        }
        return result;
    }

    public synchronized DexFile openDex2File() {
        return openDexFile(this.appContext, dex2Name, this.appContext.getClassLoader(), maxIndex, false);
    }

    public synchronized DexFile openPluginDexFile() {
        return openDexFile(this.appContext, pluginDexName, this.appContext.getClassLoader(), maxIndex, false);
    }

    public synchronized DexFile openSecondaryDexFile() {
        return openDexFile(this.appContext, secondaryDexName, this.appContext.getClassLoader(), maxIndex, false);
    }

    public synchronized DexFile openDex9File() {
        return openDexFile(this.appContext, dex9Name, this.appContext.getClassLoader(), maxIndex, false);
    }

    @Override
    public Object getDex9File() {
        return openDex9File();
    }

    @Override
    public Object getSecondaryDexFile() {
        return openSecondaryDexFile();
    }

    @Override
    public Object getPluginDexFile() {
        return openPluginDexFile();
    }

    @Override
    public Object getDex2File() {
        return openDex2File();
    }
}
