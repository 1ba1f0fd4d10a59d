/*
 * Static helpers that store, read and remove the value under the key "security_key" through
 * CryptIOProvider, using the application's ContentResolver and CryptIOUris.contentUri.
 */
package cn.norvavio.work.base.contentprovider.cryptio;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import cn.norvavio.work.base.BaseApplication;

public class CryptIOClient {

    public static int deleteSecurityKey() {
        // CryptIOProvider treats the selection string as the key to remove and returns the number
        // of entries left, or -1 if nothing was removed.
        return BaseApplication.getInstance().getContentResolver().delete(CryptIOUris.contentUri, "security_key", null);
    }

    public static Uri saveSecurityKey(String key) {
        ContentResolver resolver = BaseApplication.getInstance().getContentResolver();
        ContentValues values = new ContentValues();
        values.put("security_key", key);
        return resolver.insert(CryptIOUris.contentUri, values);
    }

    public static String getSecurityKey() {
        ContentResolver resolver = BaseApplication.getInstance().getContentResolver();
        Cursor cursor = resolver.query(CryptIOUris.contentUri, null, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            // An empty cursor means there is nothing to read; the finally block closes the cursor
            // on both return paths.
            if (cursor.moveToFirst() == false) {
                return null;
            }
            return cursor.getString(cursor.getColumnIndex("security_key"));
        } finally {
            cursor.close();
        }
    }
}
