/*
 * Adapts the status bar for MIUI, Flyme and KitKat-or-later tablets. It detects the ROM from
 * system properties, toggles translucency and dark icons through standard window flags or MIUI's
 * reflected setExtraFlags, and pads layouts by the status-bar height. init must run first, because
 * isPad is set only there and gates the pad checks. MIUI flag values, the reflected method, the
 * bar height and the V6/V7 answer are resolved once and cached in static fields.
 */
package cn.norvavio.moffice.other;

import static android.view.WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewParent;
import android.view.Window;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class StatusBarHelper {
    /**
     * Set after the first initReflection attempt whether it succeeded or not, so a failed lookup
     * is never retried and leaves the flags at 0 and the method null.
     */
    private static boolean initialized;
    private static final String TAG = StatusBarHelper.class
            .getSimpleName();

    private static boolean darkMode = false;
    private static boolean isPad = false;
    private static Method setExtraFlagsMethod;
    private static Boolean miuiV6Or7Cache;

    private static int transparentFlag;
    private static int darkModeFlag;

    private static int statusBarHeight;

    private static int hideFlag;

    public static String getMiuiUiVersion() {
        return SystemPropertyUtil.getSystemProperty(
                "ro.miui.ui.version.name", null);
    }

    public static void init(Context context) {
        isPad = DeviceUtil.isPad(context);
    }


    /**
     * Acts only when needsStatusBarCompat is true. The view and each ancestor with a positive
     * height grow by the bar height, and the view's top padding grows by the same amount. For
     * example, a 48 px view with a 24 px bar becomes 72 px, with top padding going from 0 to 24.
     * Calling it twice adds the height twice.
     */
    public static void applyStatusBarPadding(View view) {
        if (view == null || !needsStatusBarCompat()) {
            return;
        }

        LayoutParams lp = view.getLayoutParams();
        if (lp == null) {
            return;
        }

        if (statusBarHeight == 0) {
            statusBarHeight = getStatusBarHeight(view.getContext());
        }
        int height = statusBarHeight;

        // Match-parent and wrap-content heights are negative constants and are left unchanged.
        if (lp.height > 0) {
            lp.height = lp.height + height;
            view.setLayoutParams(lp);
        }

        ViewParent parent = view.getParent();
        while (parent != null) {
            if (parent instanceof View) {
                LayoutParams parentLp = ((View) parent)
                        .getLayoutParams();
                if (parentLp != null && parentLp.height > 0) {
                    parentLp.height += height;
                    ((View) parent).setLayoutParams(parentLp);
                }
            }
            parent = parent.getParent();
        }

        int top = view.getPaddingTop() + height;
        int bottom = view.getPaddingBottom();
        int left = view.getPaddingLeft();
        int right = view.getPaddingRight();
        view.setPadding(left, top, right, bottom);
    }



    // Reads MIUI's extra window flags and the setExtraFlags method once via reflection.
    private static void initReflection(Window window) {
        if (!initialized) {
            try {
                Class<?> mWMLPCls = Class
                        .forName("android.view.MiuiWindowManager$LayoutParams");
                Field tfield = mWMLPCls
                        .getField("EXTRA_FLAG_STATUS_BAR_TRANSPARENT");
                // The fields are static, so getInt ignores its object argument.
                transparentFlag = tfield.getInt(mWMLPCls);

                Field dfield = mWMLPCls
                        .getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
                darkModeFlag = dfield.getInt(mWMLPCls);

                setExtraFlagsMethod = window.getClass().getMethod(
                        "setExtraFlags", int.class, int.class);

                // Fills the statusBarHeight cache.
                getStatusBarHeight(window.getContext());

                // The hide flag is optional, and its absence does not undo the lookups above.
                try {
                    hideFlag = mWMLPCls.getField(
                            "EXTRA_FLAG_STATUS_BAR_HIDE").getInt(mWMLPCls);
                } catch (Exception e) {
                }
            } catch (ClassNotFoundException | NoSuchFieldException
                    | IllegalAccessException | IllegalArgumentException
                    | NoSuchMethodException e) {
            }
            initialized = true;
        }
    }

    /**
     * Returns true only when the reflected method exists and the call does not throw. The value
     * bits apply within mask, so a value of 0 clears the masked flag.
     */
    private static boolean setExtraFlags(Window window, int value, int mask) {
        if (setExtraFlagsMethod != null) {
            try {
                setExtraFlagsMethod.invoke(window, value, mask);
                return true;
            } catch (IllegalAccessException | IllegalArgumentException
                    | InvocationTargetException e) {
            }
        }
        return false;
    }

    /**
     * Off MIUI V6/V7, only the standard translucent flag changes (cleared on V5, added otherwise)
     * and false is returned. A V6/V7 pad is left untouched. Otherwise the standard flag (SDK 19+)
     * and MIUI's transparent flag are set or cleared together, and the result reports whether the
     * MIUI call succeeded.
     */
    public static boolean setStatusBarTransparent(Window window,
                                                  boolean transparent) {
        boolean result = false;

        if (!StatusBarHelper.isMiuiV6Or7()) {
            if (StatusBarHelper.isMiuiV5()) {
                window.clearFlags(FLAG_TRANSLUCENT_STATUS);
                result = false;
            } else {
                window.addFlags(FLAG_TRANSLUCENT_STATUS);
                result = false;
            }
        } else {
            if (StatusBarHelper.isPad) {
                result = false;
            } else {
                initReflection(window);
                if (Build.VERSION.SDK_INT >= 19) {
                    window.setFlags(transparent ? FLAG_TRANSLUCENT_STATUS : 0,
                            FLAG_TRANSLUCENT_STATUS);
                }
                boolean ret = StatusBarHelper.setExtraFlags(window,
                        transparent ? transparentFlag : 0, transparentFlag);
                result = ret;
            }
        }
        return result;

    }

    /**
     * Cached after the first positive value. When DeviceUtil reports none, it falls back to 25 dp;
     * for example, density 2.0 gives 50 px.
     */
    public static int getStatusBarHeight(Context context) {
        if (statusBarHeight > 0) {
            return statusBarHeight;
        }

        int height = DeviceUtil.getStatusBarHeight(context);
        if (height <= 0) {
            height = (int) (DeviceUtil.getDensity(context) * 25);
        }
        statusBarHeight = height;
        return statusBarHeight;
    }

    /**
     * The wrapper fits system windows, so the child sits inside the inset padding. The
     * LayoutParams class here is ViewGroup.LayoutParams.
     */
    public static View wrapInSystemWindowLayout(View child) {
        if (!needsStatusBarCompat()) {
            return child;
        }
        SystemWindowLayout systemWindowLayout = new SystemWindowLayout(
                child.getContext());
        systemWindowLayout.addView(child, new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        return systemWindowLayout;
    }

    public static String getDisplayId() {
        return SystemPropertyUtil.getSystemProperty(
                "ro.build.display.id", "");
    }

    /**
     * Flyme on a KitKat pad goes through FlymeStatusBarUtil. Otherwise the MIUI branching of
     * setStatusBarTransparent applies without the pad exclusion, toggling MIUI's dark-mode flag
     * instead.
     */
    public static boolean setStatusBarDarkMode(Window window,
                                               boolean darkMode) {
        boolean result = false;

        boolean isFlyme = isFlyme();
        if (isFlyme && isKitKatPad()) {
            StatusBarHelper.darkMode = darkMode;

            result = FlymeStatusBarUtil.setStatusBarDarkIcon(
                    window, darkMode);
        } else {
            if (!StatusBarHelper.isMiuiV6Or7()) {
                if (StatusBarHelper.isMiuiV5()) {
                    window.clearFlags(FLAG_TRANSLUCENT_STATUS);
                    result = false;
                } else {
                    window.addFlags(FLAG_TRANSLUCENT_STATUS);
                    result = false;
                }
            } else {
                initReflection(window);
                StatusBarHelper.darkMode = darkMode;

                boolean ret = StatusBarHelper.setExtraFlags(window,
                        darkMode ? darkModeFlag : 0, darkModeFlag);
                result = ret;
            }
        }
        return result;
    }

    public static boolean needsStatusBarCompat() {
        boolean ret = false;
        if (StatusBarHelper.isMiuiV5()) {
            // Also pins the V6/V7 cache to false, so later isMiuiV6Or7 calls skip the property
            // read.
            ret = miuiV6Or7Cache = false;
        } else if (isPad && "amazon".equalsIgnoreCase(Build.BRAND)) {
            ret = false;
        } else if (StatusBarHelper.isKitKatPad()
                || StatusBarHelper.isMiuiV6Or7()) {
            ret = true;
        }
        return ret;
    }


    public static boolean isMiuiV5() {
        return "V5".equalsIgnoreCase(StatusBarHelper.getMiuiUiVersion());
    }

    public static boolean isFlyme() {
        return getDisplayId().toLowerCase().contains("flyme");
    }

    /**
     * The first answer is cached for the process. A null version matches neither "V6" nor "V7".
     */
    public static boolean isMiuiV6Or7() {
        if (miuiV6Or7Cache == null) {
            miuiV6Or7Cache = "V6"
                    .equalsIgnoreCase(StatusBarHelper.getMiuiUiVersion())
                    || "V7".equalsIgnoreCase(StatusBarHelper.getMiuiUiVersion());
        }
        return miuiV6Or7Cache;
    }

    public static boolean isKitKatPad() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && isPad;
    }

}
