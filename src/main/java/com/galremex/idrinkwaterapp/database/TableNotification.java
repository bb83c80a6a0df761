/*
 * Stores PlanItem records in two tables that have the same columns, notification and
 * notification_suggested, each keyed by the plan's string id. Inserts first check whether the id
 * exists and show a toast instead of inserting when it does. Reads either bind one column=value
 * filter or add a where clause written by the caller to the SQL. Every path that reads rows passes
 * its cursor to loadData to build the PlanItem objects. Each method that opens a database handle
 * closes it before returning.
 */
package com.galremex.idrinkwaterapp.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Toast;

import com.galremex.idrinkwaterapp.R;
import com.galremex.idrinkwaterapp.common.UsefulData;
import com.galremex.idrinkwaterapp.model.PlanItem;

import java.util.ArrayList;

public class TableNotification extends BaseDataBaseTable {

    /**
     * Both tables share one column layout, so the KEY_ constants and loadData serve either of
     * them.
     */
    public static String TABLE_NAME = "notification";
    public static String TABLE_NAME_SUGGESTED = "notification_suggested";
    /**
     * Drops only the notification table.
     */
    public static String DROP_TABLE = "DROP TABLE IF EXISTS " + TABLE_NAME;
    // coloumn in the notification table
    public static String KEY_ID = "_id";
    public static String KEY_TEXT = "alert_text";
    public static String KEY_SOUND = "alert_sound";
    public static String KEY_TIME = "alert_time";
    public static String KEY_STATUS = "alert_status";
    public static String KEY_DETAIL = "alert_detail";
    public static String KEY_PI = "alert_pi";
    // create table sql attribute
    public static String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + "("
            + KEY_ID + " TEXT PRIMARY KEY,"
            + KEY_TEXT + " TEXT,"
            + KEY_SOUND + " TEXT,"
            + KEY_TIME + " TEXT,"
            + KEY_STATUS + " TEXT,"
            + KEY_DETAIL + " TEXT,"
            + KEY_PI + " INTEGER)";
    /**
     * Same columns as CREATE_TABLE; _id is a TEXT primary key, so one table cannot hold two rows
     * with the same plan id.
     */
    public static String CREATE_TABLE_SUGGESTED = "CREATE TABLE " + TABLE_NAME_SUGGESTED + "("
            + KEY_ID + " TEXT PRIMARY KEY,"
            + KEY_TEXT + " TEXT,"
            + KEY_SOUND + " TEXT,"
            + KEY_TIME + " TEXT,"
            + KEY_STATUS + " TEXT,"
            + KEY_DETAIL + " TEXT,"
            + KEY_PI + " INTEGER)";
    /**
     * Used by add and addSuggested to resolve the already-exists message and show the toast.
     */
    Context context;

    public TableNotification(Context c) {
        super(c);
        context = c;
    }

    /**
     * Returns the row id from insertValue, or -1 when the id already exists (a toast is shown) or
     * the insert is treated as failed. With a null plan id, isRecordExist checks for any row at
     * all, so the insert is refused whenever the table is non-empty.
     */
    public long add(PlanItem plan) {
        long i = -1;
        if (!isRecordExist(plan.getPlanId())) {
            ContentValues initialValues = new ContentValues();
            initialValues.put(KEY_ID, plan.getPlanId());
            initialValues.put(KEY_TEXT, plan.getPlanText());
            initialValues.put(KEY_SOUND, plan.getPlanSound());
            initialValues.put(KEY_TIME, plan.getPlanTime());
            initialValues.put(KEY_STATUS, plan.getPlanStatus());
            initialValues.put(KEY_DETAIL, plan.getPlanDetail());
            initialValues.put(KEY_PI, plan.getPlanPIID());

            i = insertValue(TABLE_NAME, initialValues);

            if (i != -1) {
                UsefulData.Log(TABLE_NAME + "-------------inserted");
            } else {
                UsefulData.Log(TABLE_NAME + "-------------not inserted");
            }
        } else {
            Toast.makeText(context, context.getString(R.string.msg_already_plan),
                    Toast.LENGTH_LONG).show();
        }
        return i;
    }

    /**
     * Same flow as add, but it checks and writes notification_suggested and shows the same
     * already-exists message.
     */
    public long addSuggested(PlanItem plan) {
        long i = -1;
        if (!isSuggestedRecordExist(plan.getPlanId())) {
            ContentValues initialValues = new ContentValues();
            initialValues.put(KEY_ID, plan.getPlanId());
            initialValues.put(KEY_TEXT, plan.getPlanText());
            initialValues.put(KEY_SOUND, plan.getPlanSound());
            initialValues.put(KEY_TIME, plan.getPlanTime());
            initialValues.put(KEY_STATUS, plan.getPlanStatus());
            initialValues.put(KEY_DETAIL, plan.getPlanDetail());
            initialValues.put(KEY_PI, plan.getPlanPIID());

            i = insertValue(TABLE_NAME_SUGGESTED, initialValues);

            if (i != -1) {
                UsefulData.Log(TABLE_NAME_SUGGESTED + "-------------inserted");
            } else {
                UsefulData.Log(TABLE_NAME_SUGGESTED + "-------------not inserted");
            }
        } else {
            Toast.makeText(context, context.getString(R.string.msg_already_plan),
                    Toast.LENGTH_LONG).show();
        }
        return i;
    }

    /**
     * Overwrites the columns present in cValue on the notification row whose _id equals CId.
     * Returns the number of rows changed from SQLiteDatabase.update, which is 0 when no row
     * matches.
     */
    public Long update(ContentValues cValue, String CId) {
        long i;
        SQLiteDatabase db = this.getWritableDatabase();

        i = db.update(TABLE_NAME, cValue, KEY_ID + "=?",
                new String[]{CId});
        db.close();

        if (i != -1) {
            UsefulData.Log("-------------updated.");
        } else {
            UsefulData.Log("-------------not inserted");
        }
        return i;
    }

    /**
     * whereClause is raw SQL text appended after "where" without binding, so the caller must quote
     * any values; null targets every row.
     */
    public void deleteRecord(String whereClause) {
        SQLiteDatabase db = this.getWritableDatabase();
        String sql = "DELETE FROM " + TABLE_NAME;
        if (whereClause != null) {
            sql += " where " + whereClause;
        }
        Cursor c = db.rawQuery(sql, null);
        UsefulData.Log("total.. " + c.getCount() + " deleted...");
        c.close();
        db.close();
    }

    /**
     * coloumn names one column, and value is bound to it through a placeholder; if either is null,
     * both are ignored and the whole table is returned. Rows are ordered by alert_time, a TEXT
     * column, so the order is string order, e.g. "10" sorts before "9".
     */
    public ArrayList<PlanItem> getAllData(String coloumn, String value) {
        SQLiteDatabase db = this.getReadableDatabase();
        ArrayList<PlanItem> itemDetail = new ArrayList<>();
        String[] values = null;

        if (coloumn != null && value != null) {
            coloumn += "=?";
            values = new String[]{value};

        }

        Cursor c = db.query(TABLE_NAME, null, coloumn, values, null, null, TableNotification.KEY_TIME);

        // loadData needs a cursor already on its first row; when moveToFirst fails, the empty list
        // created above is returned.
        if (c != null && c.moveToFirst()) {
            itemDetail = loadData(c);
        }
        c.close();
        db.close();
        return itemDetail;
    }

    /**
     * Same as getAllData, but reads notification_suggested.
     */
    public ArrayList<PlanItem> getAllSuggestedData(String coloumn, String value) {
        SQLiteDatabase db = this.getReadableDatabase();
        ArrayList<PlanItem> itemDetail = new ArrayList<>();
        String[] values = null;

        if (coloumn != null && value != null) {
            coloumn += "=?";
            values = new String[]{value};

        }

        Cursor c = db.query(TABLE_NAME_SUGGESTED, null, coloumn, values, null, null, TableNotification.KEY_TIME);

        if (c != null && c.moveToFirst()) {
            itemDetail = loadData(c);
        }
        c.close();
        db.close();
        return itemDetail;
    }

    /**
     * Counts the notification rows that match the raw where clause (null counts all) by running
     * the query and reading getCount.
     */
    public int getRowinTable(String whereClause) {
        int record = 0;
        SQLiteDatabase db = this.getReadableDatabase();
        String sql = "select * from " + TABLE_NAME;

        if (whereClause != null) {
            sql += " where " + whereClause;
        }

        Cursor c = db.rawQuery(sql, null);
        if (c != null) {
            record = c.getCount();
        }

        c.close();
        db.close();
        return record;
    }

    // custom query
    public ArrayList<PlanItem> getAllDataFromQuery(String whereClause) {
        // Unlike getAllData, this adds no ORDER BY, so rows come in whatever order SQLite returns
        // them; the final SQL is logged before it runs.
        SQLiteDatabase db = this.getReadableDatabase();
        ArrayList<PlanItem> itemDetail = new ArrayList<>();
        String sql = "select * from " + TABLE_NAME;
        if (whereClause != null) {
            sql += " where " + whereClause;
        }
        UsefulData.Log("" + sql);
        Cursor c = db.rawQuery(sql, null);

        if (c != null && c.moveToFirst()) {
            itemDetail = loadData(c);
        }
        if (c != null)
            c.close();

        db.close();
        return itemDetail;
    }

    /**
     * The do/while reads the current row before advancing, so the caller must have placed the
     * cursor on a row first. Columns are looked up by name, which lets cursors from either table
     * work. The cursor passed in is closed here.
     */
    public ArrayList<PlanItem> loadData(Cursor c) {
        ArrayList<PlanItem> itemDetail = new ArrayList<>();
        do {
            String planId = c.getString(c.getColumnIndex(TableNotification.KEY_ID));
            String planText = c.getString(c.getColumnIndex(TableNotification.KEY_TEXT));
            String planSound = c.getString(c.getColumnIndex(TableNotification.KEY_SOUND));
            String planTime = c.getString(c.getColumnIndex(TableNotification.KEY_TIME));
            String planStatus = c.getString(c.getColumnIndex(TableNotification.KEY_STATUS));
            String planDetail = c.getString(c.getColumnIndex(TableNotification.KEY_DETAIL));
            // alert_pi is read as an int, matching its INTEGER column.
            int pi = c.getInt(c.getColumnIndex(TableNotification.KEY_PI));
            itemDetail.add(new PlanItem(planId, planText, planSound, planTime, planStatus, planDetail, pi));
        }
        while (c.moveToNext());
        c.close();
        return itemDetail;
    }

    /**
     * True when at least one row has this _id. A null id drops the filter, so the answer becomes
     * whether the table holds any row at all.
     */
    public boolean isRecordExist(String id) {
        boolean exist = false;
        SQLiteDatabase db = this.getReadableDatabase();
        String sql = "select * from " + TABLE_NAME;
        String[] args = null;
        if (id != null) {
            // id is bound as an argument, not concatenated into the SQL
            sql += " where " + TableNotification.KEY_ID + " = ?";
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
     * Same existence test against notification_suggested; addSuggested relies on it.
     */
    public boolean isSuggestedRecordExist(String id) {
        boolean exist = false;
        SQLiteDatabase db = this.getReadableDatabase();
        String sql = "select * from " + TABLE_NAME_SUGGESTED;
        String[] args = null;
        if (id != null) {
            // id is bound as an argument, not concatenated into the SQL
            sql += " where " + TableNotification.KEY_ID + " = ?";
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
}
