/*
 * Static view helpers: dp-to-pixel conversion, drawable lookup that yields null on failure, a
 * per-parent child-view cache, a background setter for all API levels, and emptiness checks.
 */
package cn.norvavio.moffice.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.SparseArray;
import android.view.View;

import java.util.Collection;

public class ViewUtils2 {
    public static int dpToPx(Context context, float dp) {
        // Adding 0.5 before truncation rounds positive input to the nearest pixel: 3 dp at density
        // 1.5 gives 4.5 + 0.5, so 5 px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static Drawable getSafeDrawable(Context context, int resId) {
        Drawable drawable = null;
        // Any failure, such as an unknown resource id, is swallowed, and null is returned.
        try {
            drawable = context.getResources().getDrawable(resId);
        } catch (Throwable e) {
        }

        return drawable;
    }

    // Caches looked-up child views in a SparseArray stored as the parent's tag.
    public static <T extends View> T findCachedView(View parent, int id) {
        // The parent's tag must be unset or already this cache; any other tag object causes a
        // ClassCastException.
        SparseArray cache = (SparseArray) parent.getTag();
        if (cache == null) {
            cache = new SparseArray();
            parent.setTag(cache);
        }

        View child = (View) cache.get(id);
        // An id that is not found stores null, so it is looked up again on every call.
        if (child == null) {
            child = parent.findViewById(id);
            cache.put(id, child);
        }

        return (T) child;
    }

    @SuppressLint(value = {"NewApi"})
    public static void setBackgroundCompat(View view, Drawable drawable) {
        // View.setBackground exists only from API 16 onward.
        if (Build.VERSION.SDK_INT < 16) {
            view.setBackgroundDrawable(drawable);
        } else {
            view.setBackground(drawable);
        }
    }

    public static boolean isEmptyText(CharSequence text) {
        return text == null || text.length() <= 0 ? true : false;
    }

    public static boolean isEmptyCollection(Collection collection) {
        return collection == null || collection.isEmpty() ? true : false;
    }
}
