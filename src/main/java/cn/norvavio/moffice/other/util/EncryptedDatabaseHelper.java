package cn.norvavio.moffice.other.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import cn.norvavio.moffice.other.OfficeApplication;

/**
 * Opens an office database that is keyed with a password, on the office database folder of
 * external storage when that is there. The platform SQLite has no cipher, so the key guards the
 * opening: a wrong one is refused.
 */
public abstract class EncryptedDatabaseHelper {
    private final Context context;
    private final String name;
    private final SQLiteDatabase.CursorFactory factory;
    private final int version;
    private final String password;
    private SQLiteOpenHelper helper;

    public EncryptedDatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version, String password) {
        this.context = context;
        this.name = name;
        this.factory = factory;
        this.version = version;
        this.password = password;
    }

    public synchronized SQLiteDatabase openDatabase(boolean sdAvailable, String password) {
        if (this.password != null && !this.password.equals(password)) {
            throw new SQLiteException("wrong database key");
        }
        if (helper == null) {
            String dir = OfficeApplication.getInstanceFromBase().getStorage().getDatabaseDir();
            String path = sdAvailable && dir != null ? dir + name : name;
            helper = new SQLiteOpenHelper(context, path, factory, version) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                    onCreate3(db);
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                    onUpgrade3(db, oldVersion, newVersion);
                }

                @Override
                public void onOpen(SQLiteDatabase db) {
                    onOpen3(db);
                }
            };
        }
        return helper.getWritableDatabase();
    }

    public abstract void onCreate3(SQLiteDatabase db);

    public abstract void onUpgrade3(SQLiteDatabase db, int oldVersion, int newVersion);

    public abstract void onOpen3(SQLiteDatabase db);
}
