/*
 * Stores calorie records, one row per caller-supplied id, each tagged with hour, day, week, month
 * and year bucket ids, a sport plan id and an upload flag. Writes and row reads go through add,
 * update and loadData, and every read method that returns CalRecordItem rows closes the database.
 * The chart query sums calories per bucket for the current day, week or year. It turns each bucket
 * id back into a timestamp and returns CalBean pairs.
 */
package com.galremex.idrinkwaterapp.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.galremex.idrinkwaterapp.common.UsefulData;
import com.galremex.idrinkwaterapp.model.CalRecordItem;
import com.galremex.idrinkwaterapp.utils.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class TableCalRecord extends BaseDataBaseTable {

	public static String TABLE_NAME = "cal_record";
	public static String DROP_TABLE = "DROP TABLE IF EXISTS " + TABLE_NAME;

	public static String KEY_ID = "_id";
	public static String KEY_DATE = "date";
	public static String KEY_CAL = "cal";
	public static String KEY_HOURID = "hourid";
	public static String KEY_DAYID = "dayid";
	public static String KEY_WEEKID = "weekid";
	public static String KEY_MONTHID = "monthid";
	public static String KEY_YEARID = "yearid";
	public static String KEY_UPLOADED = "upload_flag";
	public static String KEY_SPORT_PLAN_ID = "sport_plan_id";

	/**
	 * Columns declared LONG get SQLite NUMERIC affinity, so _id is not an INTEGER PRIMARY KEY
	 * rowid alias. Ids must come from the caller, as add does.
	 */
	public static String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + "("
			+ KEY_ID + " LONG PRIMARY KEY," + KEY_DATE + " TEXT," + KEY_CAL + " FLOAT,"
			+ KEY_HOURID + " INT," + KEY_DAYID + " INT," + KEY_WEEKID + " INT,"
			+ KEY_MONTHID + " INT," + KEY_YEARID + " INT," + KEY_SPORT_PLAN_ID + " LONG," + KEY_UPLOADED + " INT )";


	Context context;

	public TableCalRecord(Context c) {
		super(c);
		context = c;
	}

	/**
	 * Inserts only when no row has this id yet. It returns -1 both when it skips the insert and
	 * when insertValue reports -1.
	 */
	public long add(CalRecordItem calRecord) {
		long i = -1;
		if (!isRecordExist(calRecord.getCalRecordId())) {
			ContentValues values = new ContentValues();
			values.put(KEY_ID, calRecord.getCalRecordId());
			values.put(KEY_DATE, calRecord.getRecordDate());
			values.put(KEY_CAL, calRecord.getCal());
			values.put(KEY_DAYID, calRecord.getDayid());
			values.put(KEY_HOURID, calRecord.getHourid());
			values.put(KEY_WEEKID, calRecord.getWeekid());
			values.put(KEY_YEARID, calRecord.getYearid());
			values.put(KEY_MONTHID, calRecord.getMonthid());
			values.put(KEY_UPLOADED, calRecord.getUploaded());
			values.put(KEY_SPORT_PLAN_ID, calRecord.getSportPlanId());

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
	 * db.update returns how many rows matched _id = CId, so a missing id gives 0 rather than -1.
	 * The database is closed before returning.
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
	 * For "day", "week" or "year" it returns one CalBean per bucket, in ascending bucket-id order,
	 * holding the summed cal for that bucket. Any other type logs and returns an empty list. A
	 * single Calendar is reused across rows, so fields a branch does not set keep their
	 * current-time values.
	 */
	public ArrayList<CalBean> getSelectedPeriodCalDataFromQuery(String type) {
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor c = null;
		String sql = "";
		ArrayList<CalBean> itemDetail = new ArrayList<CalBean>();
		Calendar calendar = new GregorianCalendar();
		// The day branch matches the date column against the string Utils.getCurrentDate returns.
		// It groups by hourid.
		if(type.equals("day")) {
			sql = "Select " + KEY_HOURID + " HOURID, sum(" + KEY_CAL + ") CAL from " + TABLE_NAME
					+ " where " + KEY_DATE + " = '"
					+ Utils.getCurrentDate() +"' group by " + KEY_HOURID + " order by " + KEY_HOURID + ";";
			c = db.rawQuery(sql, null);
			if (c != null && c.moveToFirst()) {
				try {
					do {
						float cal = c.getFloat(c.getColumnIndex("CAL"));
						int hour = c.getInt(c.getColumnIndex("HOURID"));
						// Only the last two decimal digits of hourid are used as the hour. For
						// example, 51214 gives hour 14.
						hour = hour % 100;
						calendar.set(Calendar.HOUR_OF_DAY, hour);
						itemDetail.add(new CalBean(calendar.getTimeInMillis(), cal));
					} while (c.moveToNext());
					c.close();
				} catch (Exception e) {
					Log.e("ERROR: ", Log.getStackTraceString(e));
				}
			}
			if(c != null)
				c.close();
		}else if(type.equals("week")) {
			sql = "Select " + KEY_DAYID + " DAYID,sum(" + KEY_CAL + ") CAL from " + TABLE_NAME
					+ " where " + KEY_WEEKID +" =" + Utils.getCurrentWeekID()
					+" group by " + KEY_DAYID + " order by " + KEY_DAYID + ";";
			c = db.rawQuery(sql, null);
			if (c != null && c.moveToFirst()) {
				try {
					do {
						float cal = c.getFloat(c.getColumnIndex("CAL"));
						int dayid = c.getInt(c.getColumnIndex("DAYID"));
						// dayid is split as year times 1000 plus day of year. For example, 7123
						// gives year 7 and day 123. Math.round on an int leaves it unchanged.
						int year = Math.round(dayid) / 1000;
						int dayOfYear = dayid % 1000;
						calendar.set(Calendar.YEAR, year);
						calendar.set(Calendar.DAY_OF_YEAR, dayOfYear);
						itemDetail.add(new CalBean(calendar.getTimeInMillis(), cal));
					} while (c.moveToNext());
					c.close();
				} catch (Exception e) {
					Log.e("ERROR: ", Log.getStackTraceString(e));
				}
			}
			if(c != null)
				c.close();
		}else if(type.equals("year")) {
			sql = "Select " + KEY_MONTHID + " MONTHID,sum(" + KEY_CAL + ") CAL from " + TABLE_NAME
					+ " where " + KEY_YEARID + " =" + Utils.getCurrentYearID()
					+" group by " + KEY_MONTHID + " order by " + KEY_MONTHID + ";";
			c = db.rawQuery(sql, null);
			if (c != null && c.moveToFirst()) {
				try {
					do {
						float cal = c.getFloat(c.getColumnIndex("CAL"));
						int monthid = c.getInt(c.getColumnIndex("MONTHID"));
						// monthid is split as year times 100 plus a 1-based month. For example,
						// 10203 gives year 102 and month 3, which becomes Calendar.MONTH 2.
						int year = Math.round(monthid) / 100;
						int monthOfYear = monthid % 100;
						// The day of month is set to 1 first, so a current day like the 31st
						// cannot roll the date into the next month when the month field changes.
						calendar.set(Calendar.DAY_OF_MONTH, 1);
						calendar.set(Calendar.YEAR, year);
						calendar.set(Calendar.MONTH, monthOfYear - 1);
						itemDetail.add(new CalBean(calendar.getTimeInMillis(), cal));
					} while (c.moveToNext());
					c.close();
				} catch (Exception e) {
					Log.e("ERROR: ", Log.getStackTraceString(e));
				}
			}
			if(c != null)
				c.close();
		}else{
			Log.e("ERROR", "type is illegal!");
		}
		return itemDetail;
	}
	/**
	 * Returns the rows whose coloumn value is in values, bound as arguments. An empty values array
	 * adds no where clause, so every row is returned.
	 */
	public ArrayList<CalRecordItem> getSelectedDataFromQuery(String coloumn,
			String[] values) {
		SQLiteDatabase db = this.getReadableDatabase();
		String sql = "";
		ArrayList<CalRecordItem> itemDetail = new ArrayList<CalRecordItem>();
		String whereClause = "";
		String[] args = new String[values.length];

		if (values.length > 0) {
			whereClause += " where " + coloumn + " in (";
			for (int i = 0; i < values.length; i++) {
				whereClause += "?,";
				args[i] = String.valueOf(values[i]);
			}
			// Closes the IN list after the trailing "?,". The extra empty-string literal adds one
			// value that real ids would not match.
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
	 * Collects rows with _id up to end whose upload_flag is 0. Rows with a NULL flag do not
	 * satisfy =0 and are left out.
	 */
	public ArrayList<CalRecordItem> getItemsToSync(long end) {
		SQLiteDatabase db = this.getReadableDatabase();
		String sql = "";
		ArrayList<CalRecordItem> itemDetail = new ArrayList<CalRecordItem>();

		sql = "select * from " + TABLE_NAME + " where _id<=" + end + " and "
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

	public ArrayList<CalRecordItem> getAll() {
		SQLiteDatabase db = this.getReadableDatabase();
		String sql = "";
		ArrayList<CalRecordItem> itemDetail = new ArrayList<CalRecordItem>();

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
	 * Expects the cursor already on its first row, as every caller ensures with moveToFirst. It
	 * reads to the end and closes the cursor. If a column is missing or a read fails, it logs and
	 * returns the rows built so far.
	 */
	public ArrayList<CalRecordItem> loadData(Cursor c) {
		ArrayList<CalRecordItem> itemDetail = new ArrayList<CalRecordItem>();
		try {
			do {
				long _Id = c.getLong(c.getColumnIndexOrThrow(KEY_ID));
				String date = c.getString(c.getColumnIndexOrThrow(KEY_DATE));
				float cal = c.getFloat(c.getColumnIndexOrThrow(KEY_CAL));
				int dayid = c.getInt(c.getColumnIndexOrThrow(KEY_DAYID));
				int uploaded = c.getInt(c.getColumnIndexOrThrow(KEY_UPLOADED));
				int hourid = c.getInt(c.getColumnIndexOrThrow(KEY_HOURID));
				int monthid = c.getInt(c.getColumnIndexOrThrow(KEY_MONTHID));
				int weekid = c.getInt(c.getColumnIndexOrThrow(KEY_WEEKID));
				int yearid = c.getInt(c.getColumnIndexOrThrow(KEY_YEARID));
				long sportPlanId = c.getLong(c.getColumnIndexOrThrow(KEY_SPORT_PLAN_ID));
				itemDetail.add(new CalRecordItem(_Id,date,cal,hourid,dayid,weekid,monthid,yearid,uploaded,sportPlanId));
			} while (c.moveToNext());
			c.close();
		} catch (Exception e) {
			Log.e("ERROR: ", Log.getStackTraceString(e));
		}
		return itemDetail;
	}

	/**
	 * An id of -1 drops the filter, so the result is true whenever the table has any row.
	 */
	public boolean isRecordExist(long id) {
		boolean exist = false;
		SQLiteDatabase db = this.getReadableDatabase();
		String sql = "select * from " + TABLE_NAME;
		if (id != -1)
			sql += " where _id = '" + id + "'";

		Cursor c = db.rawQuery(sql, null);
		if (c != null && c.getCount() > 0)
			exist = true;
		c.close();
		db.close();
		return exist;
	}

	/**
	 * One chart point: a time in milliseconds built from a bucket id, plus the summed calories for
	 * that bucket. As an inner class, it is created from an instance of the table.
	 */
	public class CalBean{
		private long dataid;
		private float cal;
		public CalBean(long dataid,float cal){
			this.dataid = dataid;
			this.cal = cal;
		}

		public long getDataid() {
			return dataid;
		}

		public void setDataid(long dataid) {
			this.dataid = dataid;
		}

		public float getCal() {
			return cal;
		}

		public void setCal(float cal) {
			this.cal = cal;
		}
	}

}
