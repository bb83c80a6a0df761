package com.galremex.idrinkwaterapp.database;

import android.content.ContentValues;
import android.content.Context;

/**
 * Superclass of every table: opens the one app database at its current version and holds the
 * insert and delete used by all tables.
 */
public class BaseDataBaseTable extends DataBaseHelper {

	public static final String DATABASE_NAME = "idrinkwater.db";
	public static final int DATABASE_VERSION = 4;

	public BaseDataBaseTable(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/** Returns the new row id, or -1 on failure. */
	public long insertValue(String table, ContentValues values) {
		return getWritableDatabase().insert(table, null, values);
	}

	/** Deletes the rows whose column equals the value; returns how many were deleted. */
	public int deleteValue(String table, String column, String value) {
		return getWritableDatabase().delete(table, column + "=?", new String[] { value });
	}
}
