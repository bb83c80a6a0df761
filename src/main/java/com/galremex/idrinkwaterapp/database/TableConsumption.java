/*
 * Keeps the drink history, one row per caller-supplied text id, holding a date string, an amount,
 * a numeric dataid and an upload flag. add skips ids that already exist, update edits one row by
 * id, and the query methods read rows through loadData into ConsumptionItem objects.
 * getItemsToSync selects by dataid and not by _id.
 */
package com.galremex.idrinkwaterapp.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.galremex.idrinkwaterapp.common.UsefulData;
import com.galremex.idrinkwaterapp.model.ConsumptionItem;

import java.util.ArrayList;

public class TableConsumption extends BaseDataBaseTable {
	public static String TABLE_NAME = "drink_water_history";
	public static String DROP_TABLE = "DROP TABLE IF EXISTS " + TABLE_NAME;

	public static String KEY_ID = "_id";
	public static String KEY_DATE = "date";
	public static String KEY_AMOUNT = "amount";
	public static String KEY_DATAID = "dataid";
	public static String KEY_UPLOADED = "upload_flag";

	/**
	 * The base table has only three columns. dataid and upload_flag come from the two ALTER
	 * statements that follow, and the helper runs those right after this one.
	 */
	public static String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + "("
			+ KEY_ID + " TEXT PRIMARY KEY," + KEY_DATE + " TEXT," + KEY_AMOUNT
			+ " FLOAT)";

	/**
	 * Rows that existed before this column was added hold NULL in it until they are updated.
	 */
	public static String ALTER_TABLE_ADD_DATAID = "ALTER TABLE " + TABLE_NAME
			+ " ADD " + KEY_DATAID + " LONG";

	public static String ALTER_TABLE_ADD_UPLOADED = "ALTER TABLE " + TABLE_NAME
			+ " ADD " + KEY_UPLOADED + " INT";

	Context context;

	public TableConsumption(Context c) {
		super(c);
		context = c;
	}

	/**
	 * Returns -1 when the id already exists, without logging. Otherwise it returns what
	 * insertValue returns.
	 */
	public long add(ConsumptionItem cons) {
		long i = -1;
		if (!isRecordExist(cons.getConsumptionId())) {
			ContentValues values = new ContentValues();
			values.put(KEY_ID, cons.getConsumptionId());
			values.put(KEY_DATE, cons.getConsumptionDate());
			values.put(KEY_AMOUNT, cons.getConsumptionAmount());
			values.put(KEY_DATAID, cons.getDataid());
			values.put(KEY_UPLOADED, cons.getUploaded());

			i = insertValue(TABLE_NAME, values);

			if (i != -1) {
				UsefulData.Log(TABLE_NAME + "-------------inserted");
			} else {
				UsefulData.Log(TABLE_NAME + "-------------not inserted");
			}
		}
		return i;
	}

	/**
	 * Returns the number of rows whose _id equals CId, and closes the database.
	 */
	public Long update(ContentValues cValue, String CId) {
		SQLiteDatabase db = this.getWritableDatabase();

		long i = db.update(TABLE_NAME, cValue, KEY_ID + "=?",
				new String[] { CId });
		db.close();
		if (i != -1) {
			UsefulData.Log("-------------updated.");
		} else {
			UsefulData.Log("-------------not updated");
		}
		return i;
	}

	/**
	 * Same IN-list scheme as in the calorie table: an empty values array returns all rows, and the
	 * trailing "''" closes the list after the last "?,".
	 */
	public ArrayList<ConsumptionItem> getSelectedDataFromQuery(String coloumn,
			String[] values) {
		SQLiteDatabase db = this.getReadableDatabase();
		String sql = "";
		ArrayList<ConsumptionItem> itemDetail = new ArrayList<ConsumptionItem>();
		String whereClause = "";
		String[] args = new String[values.length];

		if (values.length > 0) {
			whereClause += " where " + coloumn + " in (";
			for (int i = 0; i < values.length; i++) {
				whereClause += "?,";
				args[i] = String.valueOf(values[i]);
			}
			whereClause += "'')";
		}

		sql = "select * from " + TABLE_NAME + whereClause;
		Cursor c = db.rawQuery(sql, args);
		if (c != null && c.moveToFirst()) {
			itemDetail = loadData(c);
		}
		if(c != null)
			c.close();
		db.close();
		return itemDetail;
	}
	/**
	 * The cutoff is compared with dataid, not _id. Rows with NULL upload_flag never match =0.
	 */
	public ArrayList<ConsumptionItem> getItemsToSync(long end) {
		SQLiteDatabase db = this.getReadableDatabase();
		String sql = "";
		ArrayList<ConsumptionItem> itemDetail = new ArrayList<ConsumptionItem>();

		sql = "select * from " + TABLE_NAME + " where dataid<=" + end + " and "
				+ KEY_UPLOADED + "=0";
		Log.d("sql", sql);
		Cursor c = db.rawQuery(sql, null);
		if (c != null && c.moveToFirst()) {
			itemDetail = loadData(c);
		}
		if(c != null)
			c.close();
		db.close();
		return itemDetail;
	}

	public ArrayList<ConsumptionItem> getAll() {
		SQLiteDatabase db = this.getReadableDatabase();
		String sql = "";
		ArrayList<ConsumptionItem> itemDetail = new ArrayList<ConsumptionItem>();

		sql = "select * from " + TABLE_NAME;
		Log.d("sql", sql);
		Cursor c = db.rawQuery(sql, null);
		if (c != null && c.moveToFirst()) {
			itemDetail = loadData(c);
		}
		if(c != null)
			c.close();
		db.close();
		return itemDetail;
	}

	/**
	 * Callers must have moved the cursor to its first row. The amount is read with getInt, so a
	 * fractional stored amount comes back as its integer part. The cursor is closed here.
	 */
	public ArrayList<ConsumptionItem> loadData(Cursor c) {
		ArrayList<ConsumptionItem> itemDetail = new ArrayList<ConsumptionItem>();
		do {
			String consumptionId = c.getString(c.getColumnIndex(KEY_ID));
			String consumptionDate = c.getString(c.getColumnIndex(KEY_DATE));
			int consumptionAmount = c.getInt(c.getColumnIndex(KEY_AMOUNT));
			long dataid = c.getLong(c.getColumnIndex(KEY_DATAID));
			int uploaded = c.getInt(c.getColumnIndex(KEY_UPLOADED));
			itemDetail.add(new ConsumptionItem(consumptionId, consumptionDate,
					consumptionAmount,dataid,uploaded));
		} while (c.moveToNext());
		c.close();

		return itemDetail;
	}

	/**
	 * A null id drops the where clause, so the method then reports whether the table holds any
	 * row. Otherwise the id is bound as an argument.
	 */
	public boolean isRecordExist(String id) {
		boolean exist = false;
		SQLiteDatabase db = this.getReadableDatabase();
		String sql = "select * from " + TABLE_NAME;
		String[] args = null;
		if (id != null) {
			sql += " where _id = ?";
			args = new String[] { id };
		}

		Cursor c = db.rawQuery(sql, args);
		if (c != null && c.getCount() > 0)
			exist = true;
		c.close();
		db.close();
		return exist;
	}

}
