/*
 * Detects chatroom subjects that are invalid and trims them. A subject is invalid only when it is
 * non-empty and starts with a space, since hasSpecialChar returns false for every input.
 */
package cn.norvavio.work.impub.utils;

import android.text.TextUtils;

import cn.norvavio.work.impub.network.bean.Chatroom;

public class ChatroomTextUtils {
    private static boolean hasSpecialChar(String patchString) {
        return false;
    }

    public static String prependSpace(String name) {
        // The added leading space makes the result count as invalid under isInvalidSubject.
        return " " + name;
    }

    public static boolean isBlankSubject(Chatroom chatroom) {
        // Checks the chatroom's source subject; a null chatroom throws.
        return isInvalidSubject(chatroom.getSrcSubject());
    }

    public static String normalizeSubject(String name) {
        if (isInvalidSubject(name)) {
            // For example, " Team" becomes "Team", while null, empty and unprefixed names come
            // back unchanged.
            return trimSubject(name);
        }
        return name;
    }


    public static boolean isInvalidSubject(String name) {
        return !TextUtils.isEmpty(name) && (name.startsWith(" ") || hasSpecialChar(name));
    }

    private static String trimSubject(String name) {
        if (isInvalidSubject(name)) {
            return name != null ? name.trim() : null;
        }
        return name;
    }

}
