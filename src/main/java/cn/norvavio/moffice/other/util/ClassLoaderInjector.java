package cn.norvavio.moffice.other.util;

import android.content.Context;

import cn.norvavio.moffice.other.FileUtil;
import cn.norvavio.moffice.other.OfficeApplication;
import cn.norvavio.moffice.util.LogUtil;

import dalvik.system.DexClassLoader;
import dalvik.system.DexFile;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Loads the extra dex files ("classesN.dex") of the installed apk and merges them into the
 * app's class loader. Every step that fails returns null or false; absent dex files are normal.
 */
public class ClassLoaderInjector {
    private static final String TAG = "ClassLoaderInjector";

    /**
     * Copies the named dex out of the apk into the private "dex" folder; null when the apk holds
     * no such entry or index says there is none.
     */
    private static File extract(Context context, String dexName, int index) {
        ZipFile apk = null;
        try {
            int number = Integer.parseInt(dexName.replaceAll("\\D", ""));
            if (number > index + 1) {
                return null;
            }
            apk = new ZipFile(context.getApplicationInfo().sourceDir);
            ZipEntry entry = apk.getEntry(dexName);
            if (entry == null) {
                return null;
            }
            File out = new File(context.getDir("dex", Context.MODE_PRIVATE), dexName);
            InputStream in = apk.getInputStream(entry);
            return FileUtil.writeStreamToFile(in, out.getPath()) ? out : null;
        } catch (Exception e) {
            LogUtil.logWarn(TAG, "extract " + dexName + ": " + e.getMessage());
            return null;
        } finally {
            FileUtil.closeQuietly(apk);
        }
    }

    public static DexFile openDexFile(Context context, String dexName, ClassLoader parent, int index, boolean optimize) {
        File dex = extract(context, dexName, index);
        if (dex == null) {
            return null;
        }
        try {
            if (optimize) {
                File opt = new File(context.getDir("optdex", Context.MODE_PRIVATE), dexName);
                return DexFile.loadDex(dex.getPath(), opt.getPath(), 0);
            }
            return new DexFile(dex);
        } catch (Throwable e) {
            LogUtil.logWarn(TAG, "open " + dexName + ": " + e.getMessage());
            return null;
        }
    }

    public static DexClassLoader createDexClassLoader(Context context, String dexName, ClassLoader parent, int index, boolean optimize) {
        File dex = extract(context, dexName, index);
        if (dex == null) {
            return null;
        }
        try {
            return new DexClassLoader(dex.getPath(),
                    context.getDir("optdex", Context.MODE_PRIVATE).getPath(), null, parent);
        } catch (Throwable e) {
            LogUtil.logWarn(TAG, "load " + dexName + ": " + e.getMessage());
            return null;
        }
    }

    /**
     * Puts an opened dex file on the app's class path.
     */
    public static boolean inject(DexFile dexFile) {
        Context context = OfficeApplication.getInstanceFromBase();
        try {
            return injectLoader(context, new DexClassLoader(dexFile.getName(),
                    context.getDir("optdex", Context.MODE_PRIVATE).getPath(), null, context.getClassLoader()));
        } catch (Throwable e) {
            LogUtil.logWarn(TAG, "inject: " + e.getMessage());
            return false;
        }
    }

    /**
     * Appends the loader's dex elements to those of the context's class loader.
     */
    public static boolean injectLoader(Context context, ClassLoader loader) {
        if (loader == null) {
            return false;
        }
        try {
            Object srcList = getField(loader, "pathList");
            Object targetList = getField(context.getClassLoader(), "pathList");
            Object[] src = (Object[]) getField(srcList, "dexElements");
            Object[] target = (Object[]) getField(targetList, "dexElements");
            Object[] merged = Arrays.copyOf(target, target.length + src.length);
            System.arraycopy(src, 0, merged, target.length, src.length);
            Field field = findField(targetList.getClass(), "dexElements");
            field.set(targetList, merged);
            return true;
        } catch (Exception e) {
            LogUtil.logWarn(TAG, "injectLoader: " + e.getMessage());
            return false;
        }
    }

    private static Object getField(Object owner, String name) throws Exception {
        return findField(owner.getClass(), name).get(owner);
    }

    private static Field findField(Class<?> cls, String name) throws NoSuchFieldException {
        for (Class<?> c = cls; c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }

    /**
     * Deletes the extracted dex files.
     */
    public static void reset() {
        Context context = OfficeApplication.getInstanceFromBase();
        FileUtil.deleteContents(context.getDir("dex", Context.MODE_PRIVATE));
    }
}
