/*
 * Implements DbExecutor by forwarding each call unchanged to the ContentResolver of the Context
 * given at construction, so the provider registered for the Uri's authority does the work.
 */
package cn.norvavio.work.addressbook.database.executor;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import cn.norvavio.work.addressbook.database.uri.UriHelper;

/**
 * 用contentresolver实现的执行器， 封装了对于contentprovider数据操作的基本方法
 *
 */
public class ContentResolverExecutor implements DbExecutor {

    private ContentResolver resolver;

    public ContentResolverExecutor(Context context) {
        resolver = context.getContentResolver();
    }

    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return resolver.update(uri, values, selection, selectionArgs);
    }

    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return resolver.delete(uri, selection, selectionArgs);
    }

    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return  resolver.query(uri, projection, selection, selectionArgs, sortOrder);
    }

    public Cursor rawQuery(String sql, String[] selectionArgs) {
        // The SQL travels as the selection of a query on the rawquery Uri, with no projection or
        // sort order; how it runs depends on the provider answering that Uri.
        Uri uri = UriHelper.getRawQueryUri();
        return query(uri, null, sql, selectionArgs, null);
    }

    public void insert(Uri uri, ContentValues values) {
        // The Uri of the new row returned by the resolver is dropped.
        resolver.insert(uri, values);
    }

    public void bulkInsert(Uri uri, ContentValues[] values) {
        resolver.bulkInsert(uri, values);
    }
}
