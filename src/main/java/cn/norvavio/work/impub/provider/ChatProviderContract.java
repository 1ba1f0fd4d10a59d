package cn.norvavio.work.impub.provider;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

/**
 * Methods reachable through EChatProvider.getInstance; each takes a content URI of the
 * cn.norvavio.work.echat authority.
 */
public interface ChatProviderContract {
    public int delete(Uri uri, String selection, String[] selectionArgs);

    public int bulkInsert(Uri uri, ContentValues[] values);

    public Cursor queryDefault(Uri uri);

    public Cursor query(Uri uri, String[] projection,
                                String selection, String[] selectionArgs,
                                String sortOrder);

    public Uri insert(Uri uri, ContentValues cv);
}
