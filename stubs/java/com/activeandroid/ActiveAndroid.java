package com.activeandroid;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Stand-in for the ActiveAndroid ORM (not served): one SQLite database file, "Application.db",
 * whose tables are made from the models' annotations as each model is first used.
 */
public final class ActiveAndroid {
    private static SQLiteOpenHelper helper;

    public static synchronized void initialize(Context context) {
        if (helper == null) {
            helper = new SQLiteOpenHelper(context.getApplicationContext(), "Application.db", null, 1) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                }
            };
        }
    }

    static synchronized SQLiteDatabase getDatabase() {
        return helper.getWritableDatabase();
    }
}
