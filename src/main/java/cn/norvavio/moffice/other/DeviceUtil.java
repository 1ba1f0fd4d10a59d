package cn.norvavio.moffice.other;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

/**
 * Device and screen helpers of the office side: pad or phone, sizes, density, status bar and
 * soft keyboard.
 */
public class DeviceUtil {

    /**
     * A pad is a screen whose smallest width is at least 600dp.
     */
    public static boolean isPad(Context context) {
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    public static boolean isPhone(Context context) {
        return !isPad(context);
    }

    public static boolean isTablet(Context context) {
        return isPad(context);
    }

    public static boolean isPadDevice(Context context) {
        return isPad(context);
    }

    public static boolean isPadScreen(Context context) {
        return isPad(context);
    }

    public static boolean isPhoneScreen(Context context) {
        return isPhone(context);
    }

    public static boolean isTabletMode(Activity activity) {
        return isPad(activity);
    }

    public static boolean isLargeScreen(Context context) {
        return getScreenSize(context) >= Configuration.SCREENLAYOUT_SIZE_XLARGE;
    }

    /**
     * One of the Configuration.SCREENLAYOUT_SIZE_* values.
     */
    public static int getScreenSize(Context context) {
        return context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK;
    }

    public static boolean isLandscape(Context context) {
        return context.getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static float getDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    /**
     * Images of the office side are made for 480 dpi; other screens scale them.
     */
    public static boolean needsDensityScale(Context context) {
        return context.getResources().getDisplayMetrics().densityDpi != DisplayMetrics.DENSITY_XXHIGH;
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * The default display's size, which excludes the system bars.
     */
    public static int getDisplayWidth(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }

    public static int getDisplayHeight(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);
        return dm.heightPixels;
    }

    /**
     * 0 when the system has no status bar dimension.
     */
    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    public static boolean isFullScreenMode(Context context) {
        return context instanceof Activity && (((Activity) context).getWindow().getAttributes().flags
                & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
    }

    public static boolean isFullScreen(Context context) {
        return isFullScreenMode(context);
    }

    public static void getVisibleFrame(View view, Context context, Rect out) {
        view.getWindowVisibleDisplayFrame(out);
    }

    /**
     * The keyboard counts as shown when the visible frame is shorter than three quarters of the
     * view's root.
     */
    public static boolean isSoftKeyboardShown(View view, Context context, Rect visibleFrame) {
        int rootHeight = view.getRootView().getHeight();
        return rootHeight > 0 && visibleFrame.height() < rootHeight * 3 / 4;
    }

    public static void showSoftKeyboard(View view) {
        if (view != null) {
            view.requestFocus();
            getInputMethodManager(view).showSoftInput(view, 0);
        }
    }

    public static void hideSoftKeyboard(View view) {
        if (view != null) {
            getInputMethodManager(view).hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void resetSoftKeyboard(View view) {
        if (view != null) {
            getInputMethodManager(view).restartInput(view);
        }
    }

    private static InputMethodManager getInputMethodManager(View view) {
        return (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    /**
     * Buttons take focus on devices driven by a D-pad rather than by touch.
     */
    public static boolean shouldFocusButtons() {
        return android.content.res.Resources.getSystem().getConfiguration().navigation
                == Configuration.NAVIGATION_DPAD;
    }

    /**
     * Searching the file list runs a background scan, which needs a recent system.
     */
    public static boolean isSearchSupported(Context context) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public static boolean isLowMemory(Activity activity) {
        ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return false;
        }
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(info);
        return info.lowMemory || am.isLowRamDevice();
    }

    /**
     * A finishing activity opens no pending document.
     */
    public static boolean isOpenBlocked(Activity activity) {
        return activity.isFinishing();
    }

    /**
     * The office activities draw their own title bar.
     */
    public static void setupActivity(Activity activity) {
        activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    public static boolean isMeizu() {
        return "Meizu".equalsIgnoreCase(Build.MANUFACTURER);
    }

    /**
     * Meizu devices with their navigation bar hidden need the close button instead.
     */
    public static boolean isCloseButtonSupported() {
        return isMeizu();
    }

    /**
     * Hides the navigation bar (Meizu's smart bar) of a window; the action bar stays.
     */
    public static void hideMzNb(Window window, ActionBar actionBar) {
        if (window != null) {
            View decor = window.getDecorView();
            decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
    }
}
