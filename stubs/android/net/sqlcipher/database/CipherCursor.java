package net.sqlcipher.database;

import android.database.CursorWrapper;

/** Part of the SQLCipher stand-in: an Android SQLite cursor handed out as SQLCipher's cursor. */
class CipherCursor extends CursorWrapper implements net.sqlcipher.Cursor {

    CipherCursor(android.database.Cursor cursor) {
        super(cursor);
    }

    static net.sqlcipher.Cursor wrap(android.database.Cursor cursor) {
        return cursor == null ? null : new CipherCursor(cursor);
    }
}
