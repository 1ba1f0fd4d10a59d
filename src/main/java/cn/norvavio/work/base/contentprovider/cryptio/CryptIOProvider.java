/*
 * In-memory key-value content provider for the single URI <package>.cryptioprovider/cryptio, used
 * by CryptIOClient. Values live only in a SimpleArrayMap inside this provider instance, so they
 * are gone when its process ends. Insert stores each ContentValues entry as a string, query wraps
 * the live map in a SecurityKeyCursor, and delete removes the one key named by the selection;
 * insert and delete notify observers of the changed URI.
 */
package cn.norvavio.work.base.contentprovider.cryptio;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.util.SimpleArrayMap;
import android.text.TextUtils;

import java.util.Map;

public class CryptIOProvider extends ContentProvider {

    private ContentResolver resolver;
    private UriMatcher uriMatcher;
    private SimpleArrayMap<String, String> keyValueStore;

    public static String getAuthority(Context context) {
        return context.getPackageName() + ".cryptioprovider";
    }

    private boolean isUnknownUri(Uri uri) {
        // 1 is the code given to the only URI added in onCreate, so any other result, including
        // NO_MATCH, is treated as unknown.
        if (uriMatcher.match(uri) != 1) {
            return true;
        }
        return false;
    }

    @Override
    public boolean onCreate() {
        resolver = getContext().getContentResolver();
        keyValueStore = new SimpleArrayMap<>();
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI(getAuthority(getContext()), "cryptio", 1);
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (isUnknownUri(uri)) {
            return null;
        }
        // The cursor holds the map itself, not a copy, so inserts and deletes made later show up
        // through an open cursor.
        return new SecurityKeyCursor().withValues(keyValueStore);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (isUnknownUri(uri)) {
            return null;
        }
        if (values == null || values.size() == 0) {
            return null;
        }
        for (Map.Entry<String, Object> value : values.valueSet()) {
            // A key that is already present is overwritten, so inserting security_key twice keeps
            // only the latest value.
            keyValueStore.put(value.getKey(), value.getValue().toString());
        }
        // The appended id is the map size after the insert, not a row id: with one key already
        // stored, inserting a new key gives .../cryptio/2.
        Uri result = ContentUris.withAppendedId(uri, keyValueStore.size());
        resolver.notifyChange(result, null);
        return result;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        if (isUnknownUri(uri)) {
            return -1;
        }
        if (TextUtils.isEmpty(selection)) {
            return -1;
        }
		String value = keyValueStore.remove(selection);
		if (value == null) {
			return -1;
		}
        Uri result = ContentUris.withAppendedId(uri, keyValueStore.size());
        resolver.notifyChange(result, null);
        return keyValueStore.size();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
