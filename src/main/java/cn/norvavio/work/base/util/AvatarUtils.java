package cn.norvavio.work.base.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import cn.norvavio.work.base.R;

import java.util.Random;

/**
 * Built-in group avatars, named by a key "#avatar_STYLE_COLOR": a picture of the style on the
 * colour's background.
 */
public class AvatarUtils {

    private static final String PREFIX = "#avatar_";
    private static final int[] COLORS = {0xFF3F8EF7, 0xFF36B37E, 0xFFF5A623, 0xFFE8554E, 0xFF8E6BD8};

    public static boolean isAvatarKey(String key) {
        return key != null && key.matches("#avatar_\\d+_\\d+");
    }

    public static String getDefaultAvatarKey() {
        return buildAvatarKey(0, 0);
    }

    public static String randomAvatarKey(Context context) {
        Random random = new Random();
        return buildAvatarKey(random.nextInt(getAvatarResCount(context)), random.nextInt(COLORS.length));
    }

    /** Null unless both a style and a colour are chosen. */
    public static String buildAvatarKey(int style, int color) {
        if (style < 0 || color < 0) {
            return null;
        }
        return PREFIX + style + "_" + color;
    }

    /** The style of the key; -1 for no key. */
    public static int parseAvatarIndex(String key) {
        return isAvatarKey(key) ? Integer.parseInt(key.split("_")[1]) : -1;
    }

    /** The colour of the key; -1 for no key. */
    public static int parseAvatarVariant(String key) {
        return isAvatarKey(key) ? Integer.parseInt(key.split("_")[2]) : -1;
    }

    public static int getAvatarResCount(Context context) {
        TypedArray styles = context.getResources().obtainTypedArray(R.array.public_avatar_styles);
        int count = styles.length();
        styles.recycle();
        return count;
    }

    public static int getAvatarResId(Context context, int style) {
        TypedArray styles = context.getResources().obtainTypedArray(R.array.public_avatar_styles);
        int id = styles.getResourceId(Math.max(0, Math.min(style, styles.length() - 1)), 0);
        styles.recycle();
        return id;
    }

    public static int getAvatarResIdFromKey(Context context, int style) {
        return getAvatarResId(context, style);
    }

    public static int getAvatarResIdFromKey(Context context, String key) {
        return getAvatarResId(context, parseAvatarIndex(key));
    }

    public static int getAvatarColorCount() {
        return COLORS.length;
    }

    public static int getAvatarColor(int position) {
        return COLORS[Math.max(0, Math.min(position, COLORS.length - 1))];
    }

    public static int getAvatarColorFromKey(String key) {
        return getAvatarColor(parseAvatarVariant(key));
    }

    public static Drawable createTextAvatar(String name) {
        return UserPhotoUtil.getAvatarDrawable(TextUtils.isEmpty(name) ? "" : name);
    }
}
