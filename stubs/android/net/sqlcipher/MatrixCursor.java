package net.sqlcipher;

/** Stand-in for SQLCipher's MatrixCursor: Android's MatrixCursor under SQLCipher's name. */
public class MatrixCursor extends android.database.MatrixCursor implements Cursor {

    public MatrixCursor(String[] columnNames) {
        super(columnNames);
    }

    public MatrixCursor(String[] columnNames, int initialCapacity) {
        super(columnNames, initialCapacity);
    }
}
