/*
 * Stand-in for SQLCipher's SQLiteDatabase. The served SQLCipher package carries a native library
 * built for Android devices, which does not load on the JVM that hosts the app here, so this class
 * hands on to Android's own SQLite. Only a plain database, opened with the empty key (SQLCipher's
 * "no encryption"), can be read this way.
 */
package net.sqlcipher.database;

import android.content.Context;
import android.database.Cursor;

import java.io.File;

public class SQLiteDatabase {

    /** Builds cursors in SQLCipher's open calls; null takes the default. */
    public interface CursorFactory {
    }

    private final android.database.sqlite.SQLiteDatabase db;

    private SQLiteDatabase(android.database.sqlite.SQLiteDatabase db) {
        this.db = db;
    }

    /** SQLCipher loads its native library here; Android's SQLite needs nothing loaded. */
    public static void loadLibs(Context context) {
    }

    public static SQLiteDatabase openOrCreateDatabase(File file, String password, CursorFactory factory) {
        if (password != null && !password.isEmpty()) {
            throw new UnsupportedOperationException("This stand-in opens only databases with the empty key");
        }
        return new SQLiteDatabase(android.database.sqlite.SQLiteDatabase.openOrCreateDatabase(file, null));
    }

    public Cursor rawQuery(String sql, String[] selectionArgs) {
        return db.rawQuery(sql, selectionArgs);
    }

    public void close() {
        db.close();
    }
}
