/*
 * Stores water-consumption entries in a SQLite table keyed by a caller-supplied long id, with a
 * date, an amount and an upload flag. add checks isRecordExist before inserting, so an existing id
 * is skipped rather than overwritten. Each query method opens a readable database and runs a
 * select. It hands a cursor already on its first row to loadData, which builds
 * ConsumptionDetailItem objects, and then closes the database.
 */
package com.galremex.idrinkwaterapp.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.galremex.idrinkwaterapp.common.UsefulData;
import com.galremex.idrinkwaterapp.model.ConsumptionDetailItem;

import java.util.ArrayList;

public class TableConsumptionDetail extends BaseDataBaseTable {
    
    public static String TABLE_NAME		= "drink_water_history_detail";
    public static String DROP_TABLE		= "DROP TABLE IF EXISTS " + TABLE_NAME;
    public static String KEY_ID 		= "_id";
    public static String KEY_DATE 		= "date";
    public static String KEY_AMOUNT		= "amount";
    public static String KEY_UPLOADED	= "upload_flag";
    
    /**
     * The id is the consumption id given by the caller; getItemsToSync and getItemsBetween compare
     * it numerically as a range bound.
     */
    public static String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + "(" 
	+ KEY_ID 		+  " LONG PRIMARY KEY," 
	+ KEY_DATE 		+ " TEXT,"
	+ KEY_AMOUNT 	+ " FLOAT, " 
	+ KEY_UPLOADED 	+ " INT)";
    
    
    Context context;
    
    public TableConsumptionDetail(Context c) {
	super(c);
	context = c;
    }
    
    /**
     * Returns -1 without writing when the id already exists, so -1 can mean either a duplicate or
     * a failed insertValue.
     */
    public long add(ConsumptionDetailItem cons) {
	long i=-1;
	if(!isRecordExist(cons.getConsumptionId())){
	    ContentValues values = new ContentValues();
	    values.put(KEY_ID, cons.getConsumptionId());
	    values.put(KEY_DATE, cons.getConsumptionDate());
	    values.put(KEY_AMOUNT, Float.valueOf(cons.getConsumptionAmount()));
	    values.put(KEY_UPLOADED, cons.getUploaded());

	    i = insertValue(TABLE_NAME, values);
	    if (i != -1) {
		UsefulData.Log(TABLE_NAME+"-------------inserted");
	    } else {
		UsefulData.Log(TABLE_NAME+"-------------not inserted");
	    }
	} else {
	    UsefulData.Log(TABLE_NAME+"-------------primary key duplicated");
	}
	return i;
    }
    
    /**
     * Changes only the row whose id equals CId, concatenated as a number; opens and closes its own
     * writable database and returns the count from SQLiteDatabase.update.
     */
    public long update(ContentValues cValue, long CId) {
	long i =-1;
	SQLiteDatabase db = getWritableDatabase();
	i = db.update(TABLE_NAME, cValue, KEY_ID + "=" + CId, null);
	db.close();
	if (i != -1) {
	    UsefulData.Log("-------------updated.");
	} else {
	    UsefulData.Log("-------------not updated");
	}
	return i;
    }
    
    /**
     * Matches rows whose column equals any given value, bound as arguments: for {"3","7"} the
     * clause is " where coloumn in (?,?,'')" with args {"3","7"}; an empty array adds no clause
     * and returns every row.
     */
    public ArrayList<ConsumptionDetailItem> getSelectedDataFromQuery(String coloumn, String[] values) {
	SQLiteDatabase db;
	db = this.getReadableDatabase();
	ArrayList<ConsumptionDetailItem> itemDetail = new ArrayList<ConsumptionDetailItem>();
	String whereClause = "";
	String[] args = new String[values.length];

	if (values.length > 0) {
	    whereClause += " where " + coloumn + " in (";
	    for (int i = 0; i < values.length; i++) {
		whereClause += "?,";
		args[i] = String.valueOf(values[i]);
	    }
	    // The empty-string literal follows the last "?," so the list stays valid SQL without
	    // trimming the trailing comma.
	    whereClause += "'')";
	}

	String sql = "select * from " + TABLE_NAME + whereClause;

	Cursor c = db.rawQuery(sql, args);
	if (c != null) {
	    if (c.moveToFirst()) {
		itemDetail = loadData(c);
	    }
	}
	if (c != null)
	    c.close();
	db.close();
	return itemDetail;
    }
    
    /**
     * Rows not yet uploaded (flag 0) whose id is at most end, inclusive.
     */
    public ArrayList<ConsumptionDetailItem> getItemsToSync(long end) {
	SQLiteDatabase db;
	db = this.getReadableDatabase();
	ArrayList<ConsumptionDetailItem> itemDetail = new ArrayList<ConsumptionDetailItem>();

	String sql = "select * from " + TABLE_NAME + " where " + KEY_ID + "<=" + end + " and " + KEY_UPLOADED + "=0";
	Log.d("sql", sql);
	Cursor c = db.rawQuery(sql, null);
	if (c != null) {
	    if (c.moveToFirst()) {
		itemDetail = loadData(c);
	    }
	}
	if (c != null)
	    c.close();
	db.close();
	return itemDetail;
    }
    
    /**
     * Both bounds are inclusive; with start greater than end nothing matches and an empty list is
     * returned.
     */
    public ArrayList<ConsumptionDetailItem> getItemsBetween(long start, long end) {
	SQLiteDatabase db;
	db = this.getReadableDatabase();
	ArrayList<ConsumptionDetailItem> itemDetail = new ArrayList<ConsumptionDetailItem>();

	String sql = "select * from " + TABLE_NAME + " where " + KEY_ID + "<=" + end + " and " + KEY_ID + ">=" + start;
	Log.d("sql", sql);
	Cursor c = db.rawQuery(sql, null);
	if (c != null) {
	    if (c.moveToFirst()) {
		itemDetail = loadData(c);
	    }
	}
	if (c != null)
	    c.close();
	db.close();
	return itemDetail;
    }
    
    public ArrayList<ConsumptionDetailItem> getAll() {
	SQLiteDatabase db;
	db = this.getReadableDatabase();
	ArrayList<ConsumptionDetailItem> itemDetail = new ArrayList<ConsumptionDetailItem>();

	String sql = "select * from " + TABLE_NAME ;
	Log.d("sql", sql);
	Cursor c = db.rawQuery(sql, null);
	if (c != null) {
	    if (c.moveToFirst()) {
		itemDetail = loadData(c);
	    }
	}
	if (c != null)
	    c.close();
	db.close();
	return itemDetail;
    }

    
    /**
     * The cursor must already be on its first row, because the do-while reads the current row
     * before advancing; callers ensure this with moveToFirst. The cursor is closed here.
     */
    public ArrayList<ConsumptionDetailItem> loadData(Cursor c) {
	ArrayList<ConsumptionDetailItem> itemDetail = new ArrayList<ConsumptionDetailItem>();
	ConsumptionDetailItem item;
	do {
	    long consumptionId = c.getLong(c.getColumnIndex(KEY_ID));
	    String consumptionDate = c.getString(c.getColumnIndex(KEY_DATE));
	    int consumptionAmount = c.getInt(c.getColumnIndex(KEY_AMOUNT));
	    int uploaded = c.getInt(c.getColumnIndex(KEY_UPLOADED));

	    item = new ConsumptionDetailItem(consumptionId, consumptionDate, consumptionAmount, uploaded);
	    itemDetail.add(item);
	} while (c.moveToNext());

	c.close();
	return itemDetail;
    }

    /**
     * Uses and closes its own database, so add can call it before insertValue opens one.
     */
    public boolean isRecordExist(long id) {
	boolean exist = false;
	
	SQLiteDatabase db;
	db = this.getReadableDatabase();

	String sql = "select * from " + TABLE_NAME;
	sql += " where " + KEY_ID + " = " + id;
	Cursor c = db.rawQuery(sql, null);
	if (c != null) {
	    if (c.getCount() > 0) {
		exist = true;
	    }
	}

	if (c != null)
	    c.close();
	db.close();
	return exist;
    }
}
