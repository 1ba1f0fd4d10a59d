/*
 * Loads a quick-charge implementation by reflection when the class is first used, then routes
 * setup and on/off requests to it. The static block picks a class loader and creates impl; if that
 * fails, impl stays null and both public methods do nothing. setScreensaverEnabled calls
 * initScreensaver before toggling, so the one-time setup always gets its chance first.
 */
package cn.norvavio.moffice.other.quickcharge;

import android.content.Context;

import cn.norvavio.moffice.other.OfficeApplication;
import cn.norvavio.moffice.other.OfficeProcessManager;
import cn.norvavio.moffice.other.ReflectUtil;
import cn.norvavio.moffice.other.common.MemberCenterConfig;
import cn.norvavio.moffice.other.util.ClassLoaderInjector;
import cn.norvavio.moffice.other.util.DexLoaderManager;
import cn.norvavio.moffice.util.ArtModeDetector;

/**
 * 快充管理类
 */

public class QuickChargeManager {
    private static QuickChargeApi impl;
    private static boolean initialized;

    public QuickChargeManager() {
    }

    public static void initScreensaver(Context context) {
        if (OfficeProcessManager.isGcmProcess() && QuickChargeSettings.isQuickChargeSupported() && impl != null) {
            try {
                // initialized is set only after init returns, so if init throws, the next call
                // tries again.
                if (!initialized) {
                    impl.init(context);
                    // The first setup ever turns the screensaver on, since consumeFirstOpenAd
                    // returns true only once.
                    if (QuickChargeSettings.consumeFirstOpenAd()) {
                        impl.setEnabled(context, true);
                    }

                    initialized = true;
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

    }

    public static void setScreensaverEnabled(Context context, boolean enabled) {
        initScreensaver(context);
        // This runs whenever impl has loaded, even in a process where initScreensaver skipped the
        // setup.
        if (impl != null) {
            try {
                boolean current = impl.isEnabled(context);
                // setEnabled is called only on a real change; asking for true while it is already
                // true does nothing.
                if (enabled != current) {
                    impl.setEnabled(context, enabled);
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

    }

    /** 静态语句块，加载快充实现类**/
    static {
        try {
            ClassLoader loader;
            // Outside ART, the third loader is injected into the application first. Under ART, the
            // class loader of MemberCenterConfig is used instead.
            if (!ArtModeDetector.isArtMode) {
                loader = DexLoaderManager.getInstance().getThirdLoader();
                ClassLoaderInjector.injectLoader(OfficeApplication.getInstanceFromBase(), loader);
            } else {
                loader = MemberCenterConfig.class.getClassLoader();
            }

            impl = (QuickChargeApi) ReflectUtil.newInstance2(loader, "cn.norvavio.moffice.extlibs.screensaver.QuickChargeImpl", new Class[0]);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        initialized = false;
    }

}
