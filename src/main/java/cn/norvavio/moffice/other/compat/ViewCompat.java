/*
 * Routes view calls through one implementation object chosen from the platform level when the
 * class loads, and each static facade method forwards to it. The implementations form a chain in
 * which each level inherits the one below and overrides only what it adds: clipping from level 7,
 * scale from 11 and vertical scroll checks from 14. The classes for levels 16 to 21 add nothing.
 * Below a level, a call falls back to a base that does nothing and answers false or zero.
 */
package cn.norvavio.moffice.other.compat;

import android.os.Build;
import android.view.View;
import android.view.ViewGroup;

import java.util.WeakHashMap;

public class ViewCompat {
    /**
     * Set once by the static block below and shared by every caller; the facade methods rely on it
     * being non-null.
     */
    static ViewCompatImpl impl;

    interface ViewCompatImpl {
        void setClipChildren(ViewGroup group, boolean clipChildren);

        boolean canScrollVertically(View view, int i);

        float getScaleX(View view);

        void setScaleX(View view, float f);

        void setScaleY(View view, float f);
    }

    static class BaseImpl implements ViewCompatImpl {
        WeakHashMap<View, Object> tagMap;

        BaseImpl() {
            this.tagMap = null;
        }

        public void setClipChildren(ViewGroup view, boolean clipChildren) {
        }

        public boolean canScrollVertically(View v, int direction) {
            return false;
        }

        /**
         * Reads 0, not the usual 1, so callers on the oldest levels see a view of zero scale.
         */
        public float getScaleX(View view) {
            return 0.0f;
        }

        public void setScaleX(View view, float value) {
        }

        public void setScaleY(View view, float value) {
        }
    }

    static class Api7Impl extends BaseImpl {
        Api7Impl() {
        }

        /**
         * Levels 7 to 10 get clipping here but keep the base's no-op scale calls and false scroll
         * check.
         */
        public void setClipChildren(ViewGroup view, boolean clipChildren) {
            ViewGroupHelper.setClipChildren(view, clipChildren);
        }
    }

    static class Api9Impl extends Api7Impl {
        Api9Impl() {
        }
    }

    static class Api11Impl extends Api9Impl {
        Api11Impl() {
        }

        public float getScaleX(View view) {
            return ViewScaleHelper.getScaleX(view);
        }

        public void setScaleX(View view, float scale) {
            ViewScaleHelper.setScaleX(view, scale);
        }

        public void setScaleY(View view, float scale) {
            ViewScaleHelper.setScaleY(view, scale);
        }
    }

    static class Api14Impl extends Api11Impl {
        static boolean scrollFlag = false;

        Api14Impl() {
        }

        /**
         * Level 14 and up ask the view itself; below that, callers always get false.
         */
        public boolean canScrollVertically(View view, int direction) {
            return ViewScrollHelper.canScrollVertically(view, direction);
        }
    }

    static class Api16Impl extends Api14Impl {
    }

    static class Api17Impl extends Api16Impl {
    }

    static class Api19Impl extends Api17Impl {
    }

    static class Api21Impl extends Api19Impl {
    }

    public static void setClipChildren(ViewGroup view, boolean clipChildren) {
        impl.setClipChildren(view, clipChildren);
    }

    public static boolean canScrollVertically(View v, int direction) {
        return impl.canScrollVertically(v, direction);
    }

    public static float getScaleX(View view) {
        return impl.getScaleX(view);
    }

    public static void setScaleY(View view, float scale) {
        impl.setScaleY(view, scale);
    }

    public static void setScaleX(View view, float scale) {
        impl.setScaleX(view, scale);
    }

    static {
        // The highest match wins. On level 15, for example, the chain falls through to level 14,
        // which gives real scale and scroll calls plus the level-7 clipping.
        if (Build.VERSION.SDK_INT >= 21) {
            impl = new Api21Impl();
        } else if (Build.VERSION.SDK_INT >= 19) {
            impl = new Api19Impl();
        } else if (Build.VERSION.SDK_INT >= 17) {
            impl = new Api17Impl();
        } else if (Build.VERSION.SDK_INT >= 16) {
            impl = new Api16Impl();
        } else if (Build.VERSION.SDK_INT >= 14) {
            impl = new Api14Impl();
        } else if (Build.VERSION.SDK_INT >= 11) {
            impl = new Api11Impl();
        } else if (Build.VERSION.SDK_INT >= 9) {
            impl = new Api9Impl();
        } else if (Build.VERSION.SDK_INT >= 7) {
            impl = new Api7Impl();
        } else {
            impl = new BaseImpl();
        }
    }
}
