/*
 * getPassword ignores its Context and always returns the same fixed string.
 */
package cn.norvavio.work.addressbook.database.selection;

import android.content.Context;

public class KeyProvider {
    public static String getPassword(Context context) {
        return "DATABASE_PASSWORD_PLACEHOLDER";
    }
}
