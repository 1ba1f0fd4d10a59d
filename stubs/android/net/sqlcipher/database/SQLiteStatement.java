package net.sqlcipher.database;

/** Stand-in for SQLCipher's compiled statement: hands on to Android's SQLiteStatement. */
public class SQLiteStatement {

    private final android.database.sqlite.SQLiteStatement statement;

    SQLiteStatement(android.database.sqlite.SQLiteStatement statement) {
        this.statement = statement;
    }

    public long simpleQueryForLong() {
        return statement.simpleQueryForLong();
    }

    public int executeUpdateDelete() {
        return statement.executeUpdateDelete();
    }

}
