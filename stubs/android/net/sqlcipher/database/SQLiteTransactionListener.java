package net.sqlcipher.database;

/** Stand-in for SQLCipher's transaction listener (same calls as Android's). */
public interface SQLiteTransactionListener {

    void onBegin();

    void onCommit();

    void onRollback();
}
