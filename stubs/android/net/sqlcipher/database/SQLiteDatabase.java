package net.sqlcipher.database;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for SQLCipher's database (its native library does not load on this JVM): every call
 * hands on to Android's own SQLite. A key is accepted and not applied: the KEY clause of ATTACH is
 * dropped, and sqlcipher_export('name') copies the main database's schema and rows into the
 * attached one.
 */
public class SQLiteDatabase {

    public static final int OPEN_READWRITE = android.database.sqlite.SQLiteDatabase.OPEN_READWRITE;
    public static final int CREATE_IF_NECESSARY = android.database.sqlite.SQLiteDatabase.CREATE_IF_NECESSARY;

    private static final Pattern KEY_CLAUSE = Pattern.compile("(?is)^(\\s*ATTACH\\b.*?)\\s+KEY\\s+(?:'(?:[^']|'')*'|\\S+)\\s*;?\\s*$");
    private static final Pattern EXPORT = Pattern.compile("(?is)^\\s*SELECT\\s+sqlcipher_export\\s*\\(\\s*'([^']+)'\\s*\\)\\s*;?\\s*$");

    /** SQLCipher's cursor factory (not used by the stand-in). */
    public interface CursorFactory {
    }

    private final android.database.sqlite.SQLiteDatabase db;

    SQLiteDatabase(android.database.sqlite.SQLiteDatabase db) {
        this.db = db;
    }

    android.database.sqlite.SQLiteDatabase android() {
        return db;
    }

    public static SQLiteDatabase openDatabase(String path, String password, CursorFactory factory, int flags) {
        return new SQLiteDatabase(android.database.sqlite.SQLiteDatabase.openDatabase(path, null, flags | CREATE_IF_NECESSARY));
    }

    private static String withoutKey(String sql) {
        Matcher m = KEY_CLAUSE.matcher(sql);
        return m.matches() ? m.group(1) : sql;
    }

    public void execSQL(String sql) {
        rawExecSQL(sql);
    }

    public void execSQL(String sql, Object[] bindArgs) {
        db.execSQL(withoutKey(sql), bindArgs);
    }

    public void rawExecSQL(String sql) {
        Matcher export = EXPORT.matcher(sql);
        if (export.matches()) {
            export(export.group(1));
        } else {
            db.execSQL(withoutKey(sql));
        }
    }

    /** sqlcipher_export without a key: the main database's tables, rows, then views, indexes and triggers. */
    private void export(String alias) {
        List<String[]> objects = new ArrayList<>();
        try (Cursor c = db.rawQuery("SELECT type, name, sql FROM main.sqlite_master WHERE sql NOT NULL AND name NOT LIKE 'sqlite_%'"
                + " AND name != 'android_metadata' ORDER BY CASE type WHEN 'table' THEN 0 WHEN 'view' THEN 1 ELSE 2 END", null)) {
            while (c.moveToNext()) {
                objects.add(new String[]{c.getString(0), c.getString(1), c.getString(2)});
            }
        }
        for (String[] o : objects) {
            String sql = o[2].replaceFirst("(?i)^(CREATE\\s+(?:UNIQUE\\s+)?(?:TEMP\\w*\\s+)?(?:VIRTUAL\\s+)?(?:TABLE|VIEW|INDEX|TRIGGER)\\s+(?:IF\\s+NOT\\s+EXISTS\\s+)?)", "$1\"" + alias + "\".");
            if ("trigger".equals(o[0]) || "index".equals(o[0])) {
                // Triggers and indexes name their table unqualified: they are made in the schema they live in.
                sql = o[2].replaceFirst("(?i)^(CREATE\\s+(?:UNIQUE\\s+)?(?:TEMP\\w*\\s+)?(?:INDEX|TRIGGER)\\s+(?:IF\\s+NOT\\s+EXISTS\\s+)?)", "$1\"" + alias + "\".");
            }
            db.execSQL(sql);
            if ("table".equals(o[0])) {
                db.execSQL("INSERT INTO \"" + alias + "\".\"" + o[1] + "\" SELECT * FROM main.\"" + o[1] + "\"");
            }
        }
    }

    public net.sqlcipher.Cursor rawQuery(String sql, String[] selectionArgs) {
        return CipherCursor.wrap(db.rawQuery(sql, selectionArgs));
    }

    public net.sqlcipher.Cursor query(String table, String[] columns, String selection, String[] selectionArgs,
            String groupBy, String having, String orderBy) {
        return CipherCursor.wrap(db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy));
    }

    public net.sqlcipher.Cursor query(String table, String[] columns, String selection, String[] selectionArgs,
            String groupBy, String having, String orderBy, String limit) {
        return CipherCursor.wrap(db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy, limit));
    }


    public long insert(String table, String nullColumnHack, ContentValues values) {
        return db.insert(table, nullColumnHack, values);
    }



    public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        return db.update(table, values, whereClause, whereArgs);
    }

    public int delete(String table, String whereClause, String[] whereArgs) {
        return db.delete(table, whereClause, whereArgs);
    }

    public SQLiteStatement compileStatement(String sql) {
        return new SQLiteStatement(db.compileStatement(sql));
    }

    public void beginTransaction() {
        db.beginTransaction();
    }

    public void beginTransactionWithListener(final SQLiteTransactionListener listener) {
        db.beginTransactionWithListener(listener == null ? null : new android.database.sqlite.SQLiteTransactionListener() {
            @Override
            public void onBegin() {
                listener.onBegin();
            }

            @Override
            public void onCommit() {
                listener.onCommit();
            }

            @Override
            public void onRollback() {
                listener.onRollback();
            }
        });
    }

    public void setTransactionSuccessful() {
        db.setTransactionSuccessful();
    }

    public void endTransaction() {
        db.endTransaction();
    }


    public boolean yieldIfContendedSafely() {
        return db.yieldIfContendedSafely();
    }

    public boolean yieldIfContendedSafely(long sleepAfterYieldDelay) {
        return db.yieldIfContendedSafely(sleepAfterYieldDelay);
    }

    public int getVersion() {
        return db.getVersion();
    }

    public void setVersion(int version) {
        db.setVersion(version);
    }



    public void close() {
        db.close();
    }
}
