/*
 * Holds one process-wide SQLite helper with two tables: test_count, with one row per date, and
 * history, whose appended rows are read back newest first. open must run before isTodayTest and
 * createTest, because they use the writable handle it stores; getHistory fetches its own readable
 * handle and works without it.
 */
package com.alrilia.internetspeedtest.model.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's one database: the daily test-count rows and the history of finished tests (ping in
 * ms, download and upload in Mbps).
 */
public class MyDatabase extends SQLiteOpenHelper {
    private static MyDatabase instance;

    private SQLiteDatabase database;

    public static synchronized MyDatabase getInstance(Context context) {
        if (instance == null) {
            // The application context is kept, so the singleton never holds on to the activity or
            // service that first asked for it.
            instance = new MyDatabase(context.getApplicationContext());
        }
        return instance;
    }

    private MyDatabase(Context context) {
        // This is schema version 1; onCreate runs only when the database file does not yet exist.
        super(context, "speed_test.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE test_count (date TEXT PRIMARY KEY, count INTEGER, test_limit INTEGER)");
        db.execSQL("CREATE TABLE history (id INTEGER PRIMARY KEY AUTOINCREMENT, date TEXT, ping INTEGER, download REAL, upload REAL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void open() {
        database = getWritableDatabase();
    }

    public boolean isTodayTest(String date) {
        Cursor cursor = database.rawQuery("SELECT 1 FROM test_count WHERE date = ?", new String[]{date});
        try {
            // moveToFirst is true exactly when a row for that date exists, and the cursor is
            // closed on both paths.
            return cursor.moveToFirst();
        } finally {
            cursor.close();
        }
    }

    public void createTest(String date, int count, int limit) {
        ContentValues values = new ContentValues();
        values.put("date", date);
        values.put("count", count);
        values.put("test_limit", limit);
        // date is the primary key, so a second row for the same date is rejected;
        // SQLiteDatabase.insert then returns -1 instead of throwing.
        database.insert("test_count", null, values);
    }

    /**
     * The newest history rows first, at most limit of them: date, ping, download, upload. The
     * caller closes the cursor.
     */
    public Cursor getHistory(int limit) {
        // The limit is bound as text and SQLite converts it. For example, a limit of 20 yields at
        // most the rows with the 20 highest ids, which are the latest inserts.
        return getReadableDatabase().rawQuery("SELECT date, ping, download, upload FROM history ORDER BY id DESC LIMIT ?",
                new String[]{String.valueOf(limit)});
    }
}
