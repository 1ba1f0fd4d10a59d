package net.sqlcipher;

/**
 * Stand-in for SQLCipher's cursor type (its native library does not load on this JVM): an Android
 * cursor under SQLCipher's name.
 */
public interface Cursor extends android.database.Cursor {
}
