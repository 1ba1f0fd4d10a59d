/*
 * Prepares and loads a plugin framework when the class is loaded, and exposes it through
 * initFramework and isFrameworkReady. When the environment flag is on and the runtime is not ART,
 * it compares the stored version and channel with the running app. If they match, it appends the
 * plugin loader's dex elements to this class's own loader and creates the framework class by name.
 * If they don't, it schedules the plugin loader to be built in the background and records the
 * current version and channel, so only a later class load takes the merge path. loaded gates every
 * framework call.
 */
package cn.norvavio.moffice.other.service;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;

import cn.norvavio.moffice.main.framework.datastorage.PersistentsMgr;
import cn.norvavio.moffice.other.EnvConfig;
import cn.norvavio.moffice.other.OfficeApplication;
import cn.norvavio.moffice.other.util.ClassLoaderHolder;
import cn.norvavio.moffice.util.ArtModeDetector;

import dalvik.system.DexClassLoader;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 插件加载类
 */

public class PluginLoader {
    private static String localVerKey;
    private static String localChannelKey;
    private static FrameworkLoader framework;
    /**
     * True only after the framework instance was created. initFramework and isFrameworkReady check
     * it before touching framework, which stays null otherwise.
     */
    private static AtomicBoolean loaded;

    /**静态语句块，加载插件框架；版本或渠道变化时延迟重新准备类加载器**/
    static {
        localVerKey = "local_ver";
        localChannelKey = "local_channel";
        // new Handler() binds to the looper of whichever thread first loads this class, so that
        // thread needs a looper.
        Handler handler = new Handler();
        loaded = new AtomicBoolean(false);
        if (EnvConfig.isEnabled() && !ArtModeDetector.isArtMode) {
            if (!isUpToDate()) {
                // After a 10000 ms delay, a new thread builds the loader and then stores the
                // version and channel. loaded stays false in this process either way.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        (new Thread(new Runnable() {
                            @Override
                            public void run() {
                                ClassLoaderHolder.getInstance().getLoader();
                                PersistentsMgr.getDefault().putString(PluginLoader.localVerKey, OfficeApplication.getInstanceFromBase().getVersionName());
                                PersistentsMgr.getDefault().putString(PluginLoader.localChannelKey, OfficeApplication.getInstanceFromBase().getChannel());
                            }
                        })).start();
                    }
                }, 10000L);
            } else {
                mergeLoaderDex();

                try {
                    framework = (FrameworkLoader) Class.forName("cn.norvavio.moffice.pluginsuite.framework.Framework").newInstance();
                    loaded.set(true);
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                } catch (InstantiationException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        } else {
            try {
                loaded.set(false);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

    }

    private static Object getPathList(ClassLoader classLoader) throws NoSuchFieldException, IllegalAccessException, IllegalArgumentException {
        // The field is looked up on the superclass of DexClassLoader, so each loader passed in
        // must be an instance of that superclass.
        Class superClass = DexClassLoader.class.getSuperclass();
        Field pathListField = superClass.getDeclaredField("pathList");
        pathListField.setAccessible(true);
        return pathListField.get(classLoader);
    }

    /** 初始化插件框架**/
    public static void initFramework(Context context) {
        if (loaded.get()) {
            framework.initialize(context);
        }
    }

    /** 插件框架是否就绪**/
    public static boolean isFrameworkReady() {
        return loaded.get() ? framework.isReady() : false;
    }

    /**合并类加载器**/
    @SuppressLint({"NewApi"})
    private static boolean mergeDexElements(ClassLoader src, ClassLoader target) {
        boolean success = true;

        try {
            Object srcPathList = getPathList(src);
            Object[] srcElements = getDexElements(srcPathList);
            Object targetPathList = getPathList(target);
            Object[] targetElements = getDexElements(targetPathList);
            // The target's elements stay first and the source's are appended, so the target's
            // classes are found first on duplicates. For example, 3 target elements and 2 source
            // elements give a 5-element array with the source at indexes 3 and 4.
            Object[] newElements = Arrays.copyOf(targetElements, targetElements.length + srcElements.length);
            System.arraycopy(srcElements, 0, newElements, targetElements.length, srcElements.length);
            Field dexElementsField = targetPathList.getClass().getDeclaredField("dexElements");
            dexElementsField.setAccessible(true);
            // Replacing the field on the target's live pathList changes where that loader looks up
            // classes from now on.
            dexElementsField.set(targetPathList, newElements);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
            success = false;
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            success = false;
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            success = false;
        }

        return success;
    }

    /**获取dexElements数组**/
    private static Object[] getDexElements(Object pathList) throws NoSuchFieldException, IllegalAccessException, IllegalArgumentException {
        Field dexElementsField = pathList.getClass().getDeclaredField("dexElements");
        dexElementsField.setAccessible(true);
        return (Object[]) dexElementsField.get(pathList);
    }

    /**判断是否最新**/
    private static boolean isUpToDate() {
        // A missing stored value compares as unequal, so the first run, or a run after the version
        // or channel changes, counts as not up to date.
        return OfficeApplication.getInstanceFromBase().getVersionName().equals(PersistentsMgr.getDefault().getString(localVerKey, null)) && OfficeApplication.getInstanceFromBase().getChannel().equals(PersistentsMgr.getDefault().getString(localChannelKey, null));
    }

    /**合并类加载器**/
    private static void mergeLoaderDex() {
        ClassLoader loader = ClassLoaderHolder.getInstance().getLoader();
        ClassLoader src = PluginLoader.class.getClassLoader();
        if (loader != null && src != null) {
            // The holder's loader is the source and this class's loader is the target, so plugin
            // classes become reachable through the app's own loader.
            mergeDexElements(loader, src);
        }
    }
}
