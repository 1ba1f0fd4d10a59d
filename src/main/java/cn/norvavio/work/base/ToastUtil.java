/*
 * Shows text toasts through one shared Toast created on first use. Calls from any thread are moved
 * to the main looper; showToastNow initializes lazily, then loads the latest text, duration and
 * centered gravity into a single reusable ToastRunnable and posts it to a main-thread handler.
 * Removing the pending runnable before each update means rapid calls overwrite one another, and a
 * different text cancels the toast on screen.
 */
package cn.norvavio.work.base;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

public class ToastUtil {
    /**
     * Static state shared by all callers and set once by init().
     */
    private static boolean initialized = false;
    private static Toast toast;
    private static Handler handler;
    private static ToastRunnable toastRunnable;

    public ToastUtil() {
    }

    @SuppressLint("ShowToast")
    public static synchronized void init(Context context) {
        if(!initialized) {
            toast = Toast.makeText(context.getApplicationContext(), "", Toast.LENGTH_SHORT);
            TextView view = getToastView();
            // The text size is applied only when the default toast view has a TextView as its
            // first child.
            Resources res = ResourceUtil.getResources();
            if(view != null) {
                // COMPLEX_UNIT_PX matches the pixel value that getDimension returns.
                view.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimension(R.dimen.public_toast_text_size));
            }
            handler = new Handler(Looper.getMainLooper());
            toastRunnable = new ToastRunnable();
            initialized = true;
        }
    }

    public static void showToastRes(Context context, int resId) {
        showToastResWithDuration(context, resId, Toast.LENGTH_SHORT);
    }

    /**
     * Any failure, such as an unknown resource id, is swallowed and nothing is shown.
     */
    public static void showToastResWithDuration(Context context, int resId, int duration) {
        try {
            String text = ResourceUtil.getResources().getString(resId);
            showToastText(context, text, duration);
        } catch (Throwable e) {
        }

    }

    public static void showToastText(final Context context, final CharSequence text, final int duration) {
        if(text != null) {
            // On the main thread the toast is queued directly; from other threads the call is
            // posted to the main looper first.
            if(Looper.myLooper() == Looper.getMainLooper()) {
                showToastNow(context, text, duration);
            } else {
                (new Handler(Looper.getMainLooper())).post(new Runnable() {
                    public void run() {
                        ToastUtil.showToastNow(context, text, duration);
                    }
                });
            }

        }
    }

    public static void showToastString(Context context, String text) {
        showToastText(context, text, Toast.LENGTH_SHORT);
    }

    private static TextView getToastView() {
        if(toast == null) {
            return null;
        } else {
            View rootView = toast.getView();
            TextView tv = null;
            // Returns null unless the root is a ViewGroup whose child 0 is a TextView, so custom
            // or absent views are left unchanged.
            if(rootView instanceof ViewGroup && ((ViewGroup)rootView).getChildAt(0) instanceof TextView) {
                tv = (TextView)((ViewGroup)rootView).getChildAt(0);
            }

            return tv;
        }
    }

    private static void showToastNow(Context context, CharSequence text, int duration) {
        if(text != null) {
            init(context);
            // A queued but not yet run post is dropped before its fields change. Example: "A" then
            // "B" in the same main-loop turn shows only "B".
            handler.removeCallbacks(toastRunnable);
            toastRunnable.updateToast(context, text, duration, Gravity.CENTER, 0, 0);
            handler.post(toastRunnable);
        }
    }


    static class ToastRunnable implements Runnable {
        private CharSequence text;
        private int duration;
        private int gravity;
        private int xOffset;
        private int yOffset;

        private Context appContext;

        private void updateToast(Context context, CharSequence text, int duration, int gravity, int xOffset, int yOffset) {
            this.appContext = context;
            // The visible toast is cancelled only when the text differs; repeating the same text
            // just shows it again.
            if(!text.equals(this.text) && toast!=null) {
                toast.cancel();
            }

            this.text = text;
            this.duration = duration;
            this.gravity = gravity;
            this.xOffset = xOffset;
            this.yOffset = yOffset;
        }

        private void applyToastWindowType(Toast t)
        {
            // Above API 23 the toast view is given TYPE_TOAST layout params. A text toast of an app
            // targeting API 30 or later has no view of its own.
            if(Build.VERSION.SDK_INT > Build.VERSION_CODES.M && t.getView() != null){
                WindowManager.LayoutParams params = new WindowManager.LayoutParams();
                params.type = WindowManager.LayoutParams.TYPE_TOAST;
                t.getView().setLayoutParams(params);
            }
        }

        public void run() {
            // Any error while configuring or showing is swallowed so a toast never crashes the
            // caller.
            try {
                toast.setText(this.text);
                applyToastWindowType(toast);
                toast.setDuration(this.duration);
                toast.setGravity(this.gravity, this.xOffset, this.yOffset);
                toast.show();
            } catch (Throwable e) {
            }

        }
    }
}
