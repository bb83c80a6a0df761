/*
 * Keeps body-fat readings in a SQLite table keyed by a text id, each with a date, a fat value, a
 * numeric dataid, week, month and year ids, and an upload flag. add inserts only ids that
 * isRecordExist does not find. getSelectedDataFromQuery, getItemsToSync and getAll read full rows
 * through loadData into FatRecordItem objects. getSelectedPeriodFatDataFromQuery instead reads
 * only dataid and fat pairs through loadFatData into FatBean objects, for the current day, week or
 * year as given by Utils. Every reader is passed a cursor already moved to its first row.
 */
package com.galremex.idrinkwaterapp.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.galremex.idrinkwaterapp.common.UsefulData;
import com.galremex.idrinkwaterapp.model.FatRecordItem;
import com.galremex.idrinkwaterapp.utils.Utils;

import java.util.ArrayList;

public class TableFatRecord extends BaseDataBaseTable {
    
    public static String TABLE_NAME		= "fat_record";
    public static String DROP_TABLE		= "DROP TABLE IF EXISTS " + TABLE_NAME;
    public static String KEY_ID 		= "_id";
    public static String KEY_DATE 		= "date";
    public static String KEY_FAT 		= "fat";
    public static String KEY_DATAID		= "dataid"; 
    public static String KEY_WEEKID		= "weekid";
    public static String KEY_MONTHID	= "monthid";
    public static String KEY_YEARID		= "yearid";
    public static String KEY_UPLOADED	= "upload_flag";
    
    /**
     * The key here is TEXT; dataid holds the numeric value used for ordering and as the sync
     * bound.
     */
    public static String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + "(" 
	+ KEY_ID 		+ " TEXT PRIMARY KEY," 
	+ KEY_DATE 		+ " TEXT,"
	+ KEY_FAT 		+ " FLOAT,"
	+ KEY_DATAID	+ " LONG," 
	+ KEY_WEEKID	+ " INT,"
	+ KEY_MONTHID	+ " INT,"
	+ KEY_YEARID	+ " INT," 
	+ KEY_UPLOADED	+ " INT )";
    
    
    Context context;
    
    public TableFatRecord(Context c) {
	super(c);
	context = c;
    }
    
    /**
     * Returns -1 without writing when the id already exists; otherwise it returns the result of
     * insertValue.
     */
    public long add(FatRecordItem fatRecord) {
	long i=-1;
	if(!isRecordExist(fatRecord.getFatRecordId())){
	    ContentValues values = new ContentValues();
	    values.put(KEY_ID, fatRecord.getFatRecordId());
	    values.put(KEY_DATE, fatRecord.getRecordDate());
	    values.put(KEY_FAT, fatRecord.getFat());
	    values.put(KEY_DATAID, fatRecord.getDataid());
	    values.put(KEY_WEEKID, fatRecord.getWeekid());
	    values.put(KEY_YEARID, fatRecord.getYearid());
	    values.put(KEY_MONTHID, fatRecord.getMonthid());
	    values.put(KEY_UPLOADED, fatRecord.getUploaded());

	    i = insertValue(TABLE_NAME, values);
	    if (i != -1) {
		UsefulData.Log(TABLE_NAME + "-------------inserted");
	    } else {
		UsefulData.Log(TABLE_NAME + "-------------not inserted");
	    }
	} else {
	    UsefulData.Log(TABLE_NAME + "-------------not inserted, skip!");
	}
	return i;
    }
    
    /**
     * The id is bound as a ? argument because the key is text.
     */
    public Long update(ContentValues cValue, String CId) {
	long i =-1;
	SQLiteDatabase db = getWritableDatabase();
	i = db.update(TABLE_NAME, cValue, KEY_ID + "=?", new String[]{CId});
	db.close();
	if (i != -1) {
	    UsefulData.Log("-------------updated.");
	} else {
	    UsefulData.Log("-------------not updated");
	}
	return i;
    }
    
 
    /**
     * type must be "day", "week" or "year"; any other value logs an error and returns an empty
     * list. The aliases DATAID and FAT are the column names loadFatData looks up.
     */
    public ArrayList<FatBean> getSelectedPeriodFatDataFromQuery(String type){
	SQLiteDatabase db;
	db = this.getReadableDatabase();
	//key data, data value
	ArrayList<FatBean> fatDetail = new ArrayList<FatBean>();
	
	if(type.equals("day")){
	    // Day view: every reading whose date equals the current date string, in dataid order.
	    String sql = "Select " + KEY_DATAID + " DATAID," + KEY_FAT + " FAT from " + TABLE_NAME+" where "+KEY_DATE+" = '"+Utils.getCurrentDate()+"' order by "+KEY_DATAID+";";
	    Cursor c = db.rawQuery(sql, null);
	    if (c != null) {
		if (c.moveToFirst()) {
		    fatDetail = loadFatData(c);
		}
	    }
	    if (c != null)
		c.close();
	} else if (type.equals("week")) {
	    // Week view: one row per date within the current week id. With a single max() aggregate,
	    // SQLite takes the bare FAT column from the row holding that maximum, so each day yields
	    // the reading with the largest dataid.
	    String sql = "Select max(" + KEY_DATAID + ") DATAID," + KEY_FAT + " FAT from " 
			    + TABLE_NAME + " where "+KEY_WEEKID+" =" +Utils.getCurrentWeekID()
			    + " group by "+ KEY_DATE + " order by " + KEY_DATAID + ";";
	    Cursor c = db.rawQuery(sql, null);
	    if (c != null) {
		if (c.moveToFirst()) {
		    fatDetail = loadFatData(c);
		}
	    }
	    if (c != null)
		c.close();
	} else if (type.equals("year")) {
	    // Year view: the same pattern grouped by month id, giving one point per month of the
	    // current year id.
	    String sql = "Select max("+KEY_DATAID+") DATAID," + KEY_FAT + " FAT from " 
			    +TABLE_NAME+" where " + KEY_YEARID 
			    + " =" + Utils.getCurrentYearID()+ " group by "+KEY_MONTHID+" order by "+KEY_DATAID+";";
	    Cursor c = db.rawQuery(sql, null);
	    if (c != null) {
		if (c.moveToFirst()) {
		    fatDetail = loadFatData(c);
		}
	    }
	    if (c != null)
		c.close();
	} else {
	    Log.e("ERROR", "type is illegal!");
	}
	
	return fatDetail;
    }
    
    /**
     * Same IN-list query as the consumption table: values are bound as ? arguments, the closing ''
     * literal absorbs the final comma, and an empty array returns all rows.
     */
    public ArrayList<FatRecordItem> getSelectedDataFromQuery(String coloumn, String[] values) {
	SQLiteDatabase db;
	db = this.getReadableDatabase();
	ArrayList<FatRecordItem> itemDetail = new ArrayList<FatRecordItem>();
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
     * Any exception while reading is logged, and the rows read before it are still returned; the
     * cursor is closed here only when the loop finishes.
     */
    private ArrayList<FatBean> loadFatData(Cursor c) {
	ArrayList<FatBean> itemDetail = new ArrayList<FatBean>();
	try {
	    do {
		float fat = c.getFloat(c.getColumnIndex("FAT"));
		long dataid = c.getLong(c.getColumnIndex("DATAID"));
		itemDetail.add(new FatBean(dataid, fat));
	    } while (c.moveToNext());

	    c.close();
	} catch (Exception e) {
	    Log.e("ERROR: ",Log.getStackTraceString(e) );
	}
	return itemDetail;
    }
    
    /**
     * The bound applies to dataid, not the text key: this returns rows with flag 0 and dataid at
     * most end.
     */
    public ArrayList<FatRecordItem> getItemsToSync(long end) {
	SQLiteDatabase db;
	db = this.getReadableDatabase();
	ArrayList<FatRecordItem> itemDetail = new ArrayList<FatRecordItem>();

	String sql = "select * from " + TABLE_NAME + " where dataid<=" + end + " and " + KEY_UPLOADED + "=0";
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
    
    public ArrayList<FatRecordItem> getAll() {
	SQLiteDatabase db;
	db = this.getReadableDatabase();
	ArrayList<FatRecordItem> itemDetail = new ArrayList<FatRecordItem>();

	String sql = "select * from " + TABLE_NAME;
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
     * getColumnIndexOrThrow makes a missing column throw; the catch turns that into a log entry
     * and returns the rows read so far.
     */
    public ArrayList<FatRecordItem> loadData(Cursor c) {
	ArrayList<FatRecordItem> itemDetail = new ArrayList<FatRecordItem>();
	try {
	    FatRecordItem item;
	    do {
		String _Id = c.getString(c.getColumnIndexOrThrow(KEY_ID));
		String date = c.getString(c.getColumnIndexOrThrow(KEY_DATE));
		float fat = c.getFloat(c.getColumnIndexOrThrow(KEY_FAT));
		long dataid = c.getLong(c.getColumnIndexOrThrow(KEY_DATAID));
		int uploaded = c.getInt(c.getColumnIndexOrThrow(KEY_UPLOADED));
		int monthid = c.getInt(c.getColumnIndexOrThrow(KEY_MONTHID));
		int weekid = c.getInt(c.getColumnIndexOrThrow(KEY_WEEKID));
		int yearid = c.getInt(c.getColumnIndexOrThrow(KEY_YEARID));
	    
		item = new FatRecordItem(_Id, date, fat, dataid, weekid, monthid, yearid, uploaded);
		itemDetail.add(item);
	    } while (c.moveToNext());
	    c.close();
	} catch (Exception e) {
	    Log.e("ERROR: ",Log.getStackTraceString(e) );
	}
	return itemDetail;
    }

    /**
     * With a null id no filter is added, so the result is true whenever the table holds any row.
     */
    public boolean isRecordExist(String id) {
	boolean exist = false;
	
	SQLiteDatabase db;
	db = this.getReadableDatabase();

	String sql = "select * from " + TABLE_NAME;
	String[] args = null;
	if (id != null) {
	    sql += " where " + KEY_ID + " = ?";
	    args = new String[]{id};
	} 
	Cursor c = db.rawQuery(sql, args);
	if (c != null) {
	    if (c.getCount() > 0) {
		exist = true;
	    }
	}

	c.close();
	db.close();
	return exist;
    }
    
    /**
     * An inner, non-static class: each FatBean belongs to a TableFatRecord instance, which
     * loadFatData supplies implicitly.
     */
    public class FatBean {
	private long dataid;
	private float fat;
	
	public FatBean(long dataid, float fat) {
	    super();
	    this.dataid = dataid;
	    this.fat = fat;
	}

	public long getDataid() {
	    return dataid;
	}

	public void setDataid(long dataid) {
	    this.dataid = dataid;
	}

	public float getFat() {
	    return fat;
	}

	public void setFat(float fat) {
	    this.fat = fat;
	}
    }
}
