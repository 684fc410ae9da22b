/*
 * Opens the app's SQLite database and creates its single entries table of trips. onCreate runs
 * only when the database file is first created, so a change to the table here does not reach a
 * database that already exists.
 */
package com.dranoLix.mileagent;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Creates the "entries" table that DatabaseConnector reads and writes.
 */
public class DatabaseOpenHelper extends SQLiteOpenHelper {

	public DatabaseOpenHelper(Context context, String name, CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// _id is the autoincrement key that list row ids and ROW_ID extras refer to. In the tests,
		// end holds -1 for an unfinished trip and date is plain text such as "1-9-2025 ".
		db.execSQL("CREATE TABLE entries (_id integer primary key autoincrement, "
				+ "start integer, end integer, purp text, orig text, dest text, date text);");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
