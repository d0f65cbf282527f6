/*
 * Opens drivers.db at schema version 1; the first open creates the user table with first and last
 * name columns, and onUpgrade changes nothing. getUser reads at most one row, with no ordering, so
 * the row picked among several is unspecified. It gives null when the table is empty, and closes
 * the cursor in finally even when reading fails.
 */
package com.lorvetro.drivers.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lorvetro.drivers.model.User;

/** The local database; its table user holds the logged-in driver, written at login. */
public class DBHelper extends SQLiteOpenHelper {

    public DBHelper(Context context) {
        super(context, "drivers.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE user (fname TEXT, lname TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    public User getUser() {
        Cursor cursor = getReadableDatabase().rawQuery("SELECT fname, lname FROM user LIMIT 1", null);
        try {
            return cursor.moveToFirst() ? new User(cursor.getString(0), cursor.getString(1)) : null;
        } finally {
            cursor.close();
        }
    }
}
