package cn.norvavio.work.base.util;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

/**
 * The device's screen and soft keyboard, as the app's dialogs need them.
 */
public class DeviceUtil {

    private static DisplayMetrics metrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    /** A large screen (600dp and wider on its short side). */
    public static boolean isPad(Context context) {
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    public static boolean isPhone(Context context) {
        return !isPad(context);
    }

    public static float getDensity(Context context) {
        return metrics(context).density;
    }

    public static int getScreenWidth(Context context) {
        return metrics(context).widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return metrics(context).heightPixels;
    }

    public static boolean isFullScreen(Context context) {
        return context instanceof Activity && (((Activity) context).getWindow().getAttributes().flags
                & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
    }

    /** Dialog windows get the app's style from Lollipop on. */
    public static boolean supportsWindowStyle() {
        return android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP;
    }

    public static void applyWindowStyle(Window window, ActionBar actionBar) {
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        if (actionBar != null) {
            actionBar.hide();
        }
    }

    private static InputMethodManager imm(View view) {
        return (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    public static void showSoftKeyboard(View view) {
        if (view != null) {
            view.requestFocus();
            imm(view).showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public static void hideSoftKeyboard(View view) {
        if (view != null) {
            imm(view).hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /** Makes the input method take the view's input type anew. */
    public static void resetSoftKeyboard(View view) {
        if (view != null) {
            imm(view).restartInput(view);
        }
    }

    /**
     * Fills rect with the visible part of the window; true when the keyboard hides more than a
     * fifth of the screen.
     */
    public static boolean isSoftKeyboardShown(View view, Context context, Rect rect) {
        view.getWindowVisibleDisplayFrame(rect);
        int screen = getScreenHeight(context);
        return screen - rect.bottom > screen / 5;
    }
}
