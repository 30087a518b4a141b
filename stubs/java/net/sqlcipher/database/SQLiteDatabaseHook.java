// Stand-in for SQLCipher for Android's net.sqlcipher.database.SQLiteDatabaseHook: the stand-in
// SQLiteOpenHelper calls preKey and postKey around opening, as SQLCipher does around keying.
package net.sqlcipher.database;

public interface SQLiteDatabaseHook {
    void preKey(SQLiteDatabase database);

    void postKey(SQLiteDatabase database);
}
