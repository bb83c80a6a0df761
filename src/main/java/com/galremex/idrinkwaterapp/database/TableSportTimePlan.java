/*
 * Persists SportPlanItem rows in a single table keyed by a long id that the caller supplies.
 * Boolean fields are read back by comparing the stored integer with 1. add skips ids that already
 * exist, and the three getters rebuild whole items from every column. One update path overwrites
 * any columns for a single id, and the other writes only the schedule fields for a batch.
 * getTodayValidPlan narrows the unfinished plans to those whose next_time falls in the local day
 * that contains a given instant.
 */
package com.galremex.idrinkwaterapp.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.galremex.idrinkwaterapp.common.UsefulData;
import com.galremex.idrinkwaterapp.model.SportPlanItem;

import java.util.ArrayList;
import java.util.TimeZone;

public class TableSportTimePlan extends BaseDataBaseTable {

    public static String TABLE_NAME = "sport_plan_record";
    public static String KEY_ID = "_id";
    public static String KEY_CREATETIME = "create_time";
    public static String KEY_PLANTYPE = "plan_type";
    public static String KEY_PLANSTARTTIME = "start_time";
    public static String KEY_DURATIONTIME = "duration_time";
    public static String KEY_NEXTTIME = "next_time";
    public static String KEY_ISPLANFINISH = "finish_flag";
    public static String KEY_ISRECYCLE = "isrecycle";
    public static String KEY_FINISHTIME = "finish_time";
    public static String KEY_PLANDETAIL = "plan_detail";
    public static String KEY_RECYCLETYPE = "recycle_type";
    public static String KEY_TODAYDONE = "is_today_done";
    public static String KEY_ISNOTIFY = "is_notify";
    public static String KEY_PER_CAL = "per_cal";
    public static String KEY_UPLOADED = "upload_flag";
    public static String DROP_TABLE = "DROP TABLE IF EXISTS " + TABLE_NAME;
    /**
     * _id is declared LONG rather than INTEGER, so it is an ordinary primary key and not SQLite's
     * rowid alias; its value always comes from the item in add.
     */
    public static String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + "("
            + KEY_ID + " LONG PRIMARY KEY,"
            + KEY_CREATETIME + " LONG,"
            + KEY_PLANTYPE + " INT,"
            + KEY_PLANSTARTTIME + " LONG,"
            + KEY_DURATIONTIME + " LONG,"
            + KEY_NEXTTIME + " LONG,"
            + KEY_ISPLANFINISH + " INT,"
            + KEY_ISRECYCLE + " INT,"
            + KEY_FINISHTIME + " LONG,"
            + KEY_PLANDETAIL + " TEXT,"
            + KEY_RECYCLETYPE + " INT,"
            + KEY_TODAYDONE + " INT,"
            + KEY_PER_CAL + " INT,"
            + KEY_ISNOTIFY + " INT,"
            + KEY_UPLOADED + " INT)";
    /**
     * 24*60*60*1000 = 86,400,000 ms, which fits in an int before being widened. getTodayValidPlan
     * uses it to find local midnight.
     */
    private final long dayInMills = (24 * 60 * 60 * 1000);
    /**
     * 7*24*60*60*1000 = 604,800,000 ms, which also fits in an int.
     */
    private final long weekInMills = (7 * 24 * 60 * 60 * 1000);
    /**
     * The same context is passed to the base class in the constructor.
     */
    private Context context;

    public TableSportTimePlan(Context c) {
        super(c);
        context = c;
    }

    /**
     * Returns the row id from insertValue, or -1 when the id already exists or the insert is
     * treated as failed. Unlike the notification table, a duplicate here is only logged, with
     * nothing shown to the user.
     */
    public long add(SportPlanItem planRecord) {
        long i = -1;
        if (!isRecordExist(planRecord.getPlanID())) {
            ContentValues values = new ContentValues();
            values.put(KEY_ID, planRecord.getPlanID());
            values.put(KEY_CREATETIME, planRecord.getCreateTime());
            values.put(KEY_DURATIONTIME, planRecord.getDurationTime());
            values.put(KEY_FINISHTIME, planRecord.getFinishTime());
            // The getters turn flag columns back into booleans with ==1, so whatever is written
            // here must store 1 for true.
            values.put(KEY_ISPLANFINISH, planRecord.isPlanFinish());
            values.put(KEY_ISRECYCLE, planRecord.isRecycle());
            values.put(KEY_RECYCLETYPE, planRecord.getRecyleType());
            values.put(KEY_NEXTTIME, planRecord.getNextTime());
            values.put(KEY_UPLOADED, planRecord.isUploaded());
            values.put(KEY_PLANDETAIL, planRecord.getPlanDetail());
            values.put(KEY_PLANSTARTTIME, planRecord.getPlanStartTime());
            values.put(KEY_TODAYDONE, planRecord.isTodayDone());
            values.put(KEY_ISNOTIFY, planRecord.isNotify());
            values.put(KEY_PLANTYPE, planRecord.getPlanType());
            values.put(KEY_PER_CAL, planRecord.getPerCal());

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
     * True when a row has this id. The id is placed in the SQL as a quoted literal instead of
     * being bound; as a long it holds only digits and possibly a minus sign.
     */
    public boolean isRecordExist(long id) {
        boolean exist = false;
        SQLiteDatabase db = this.getReadableDatabase();
        String sql = "select * from " + TABLE_NAME
                + " where " + TableSportTimePlan.KEY_ID + " = '" + id + "'";
        Cursor c = db.rawQuery(sql, null);
        if (c != null) {
            if (c.getCount() > 0) {
                exist = true;
            }
            c.close();
        }
        db.close();
        return exist;
    }

    /**
     * Writes cValue into the row whose _id matches CId. CId is a string, but SQLite gives it the
     * column's numeric affinity when comparing. Returns the number of rows changed, 0 when none
     * match.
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
            UsefulData.Log("-------------not updated");
        }
        return i;
    }

    /**
     * Clears is_today_done for one plan, but only while finish_flag is 0, so a finished plan keeps
     * its flag. The id is written into a single execSQL statement.
     */
    public void updatePlanStatus(long _ID) {

        SQLiteDatabase db = this.getWritableDatabase();
        String sql = "update " + TABLE_NAME
                + " set " + KEY_TODAYDONE + " = " + 0
                + " where " + KEY_ISPLANFINISH + " = " + 0 + " and "
                + KEY_ID + " = " + _ID + ";";
        db.execSQL(sql);
    }

    /**
     * Returns every unfinished plan (finish_flag 0) in no defined order; an empty result gives an
     * empty list.
     */
    public ArrayList<SportPlanItem> getAllValidPlan() {
        ArrayList<SportPlanItem> results = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        String sql = "select * from " + TABLE_NAME + " where " + KEY_ISPLANFINISH + " =" + 0 + ";";

        Cursor c = db.rawQuery(sql, null);
        if (c.moveToFirst()) {
            do {
                long _Id = c.getLong(c.getColumnIndexOrThrow(KEY_ID));
                long createTime = c.getLong(c.getColumnIndexOrThrow(KEY_CREATETIME));
                int planType = c.getInt(c.getColumnIndexOrThrow(KEY_PLANTYPE));
                long planStartTime = c.getLong(c.getColumnIndexOrThrow(KEY_PLANSTARTTIME));
                int uploaded = c.getInt(c.getColumnIndexOrThrow(KEY_UPLOADED));
                long durationTime = c.getLong(c.getColumnIndexOrThrow(KEY_DURATIONTIME));
                long nextTime = c.getLong(c.getColumnIndexOrThrow(KEY_NEXTTIME));
                int isPlanFinish = c.getInt(c.getColumnIndexOrThrow(KEY_ISPLANFINISH));
                int isReclycle = c.getInt(c.getColumnIndexOrThrow(KEY_ISRECYCLE));
                int reclycleType = c.getInt(c.getColumnIndexOrThrow(KEY_RECYCLETYPE));
                String planDetail = c.getString(c.getColumnIndexOrThrow(KEY_PLANDETAIL));
                int todayDone = c.getInt(c.getColumnIndexOrThrow(KEY_TODAYDONE));
                long finishTime = c.getLong(c.getColumnIndexOrThrow(KEY_FINISHTIME));
                int isNotify = c.getInt(c.getColumnIndexOrThrow(KEY_ISNOTIFY));
                int perCal = c.getInt(c.getColumnIndexOrThrow(KEY_PER_CAL));

                // The constructor's argument order differs from the column order. Any stored flag
                // value other than 1 reads as false.
                results.add(new SportPlanItem(_Id, createTime, planType, planStartTime,
                        durationTime, nextTime, isPlanFinish == 1, isReclycle == 1, planDetail,
                        todayDone == 1, reclycleType, finishTime, perCal, isNotify == 1, uploaded == 1));
            } while (c.moveToNext());
        }
        c.close();
        return results;
    }

    /**
     * Uses the same row mapping as getAllValidPlan, but only for unfinished plans due in the local
     * day that holds nowTime.
     */
    public ArrayList<SportPlanItem> getTodayValidPlan(long nowTime) {
        ArrayList<SportPlanItem> results = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        // Shifting epoch millis by the zone's offset before taking them modulo a day gives local
        // midnight. Example: nowTime 90,000,000 in UTC gives begin 86,400,000 and end 172,800,000.
        // The range is half-open: begin inclusive, end exclusive.
        long offset = TimeZone.getDefault().getOffset(nowTime);
        // The offset is taken at nowTime itself, so any daylight-saving shift in force at that
        // instant counts. Example at UTC+1: offset 3,600,000; 93,600,000 % 86,400,000 = 7,200,000,
        // so begin is 82,800,000 and end is 169,200,000.
        long nowTimeDayBegin = nowTime - ((nowTime + offset) % dayInMills);
        long nowTimeDayEnd = nowTime - ((nowTime + offset) % dayInMills) + dayInMills;
        String sql = "select * from " + TABLE_NAME +
                " where " + KEY_ISPLANFINISH + " =" + 0 + " and  "
                + KEY_NEXTTIME + " >= " + nowTimeDayBegin
                + " and " + KEY_NEXTTIME + " < " + nowTimeDayEnd + ";";

        Cursor c = db.rawQuery(sql, null);
        if (c.moveToFirst()) {
            do {
                long _Id = c.getLong(c.getColumnIndexOrThrow(KEY_ID));
                long createTime = c.getLong(c.getColumnIndexOrThrow(KEY_CREATETIME));
                int planType = c.getInt(c.getColumnIndexOrThrow(KEY_PLANTYPE));
                long planStartTime = c.getLong(c.getColumnIndexOrThrow(KEY_PLANSTARTTIME));
                int uploaded = c.getInt(c.getColumnIndexOrThrow(KEY_UPLOADED));
                long durationTime = c.getLong(c.getColumnIndexOrThrow(KEY_DURATIONTIME));
                long nextTime = c.getLong(c.getColumnIndexOrThrow(KEY_NEXTTIME));
                int isPlanFinish = c.getInt(c.getColumnIndexOrThrow(KEY_ISPLANFINISH));
                int isReclycle = c.getInt(c.getColumnIndexOrThrow(KEY_ISRECYCLE));
                int reclycleType = c.getInt(c.getColumnIndexOrThrow(KEY_RECYCLETYPE));
                String planDetail = c.getString(c.getColumnIndexOrThrow(KEY_PLANDETAIL));
                int todayDone = c.getInt(c.getColumnIndexOrThrow(KEY_TODAYDONE));
                long finishTime = c.getLong(c.getColumnIndexOrThrow(KEY_FINISHTIME));
                int isNotify = c.getInt(c.getColumnIndexOrThrow(KEY_ISNOTIFY));
                int perCal = c.getInt(c.getColumnIndexOrThrow(KEY_PER_CAL));

                results.add(new SportPlanItem(_Id, createTime, planType, planStartTime,
                        durationTime, nextTime, isPlanFinish == 1, isReclycle == 1, planDetail,
                        todayDone == 1, reclycleType, finishTime, perCal, isNotify == 1, uploaded == 1));
            }
            while (c.moveToNext());
        }
        c.close();
        return results;
    }

    /**
     * For each item, writes only next_time, finish_flag and is_today_done, matched by the id
     * converted to a string; other columns stay as they are. A null list returns before the
     * database is opened. An empty list opens and closes it without changes, and an item whose id
     * has no row changes nothing.
     */
    public void update(ArrayList<SportPlanItem> sportPlanItems) {
        if (sportPlanItems == null)
            return;
        SQLiteDatabase db = this.getWritableDatabase();
        for (SportPlanItem item : sportPlanItems) {
            ContentValues contentValues = new ContentValues();
            contentValues.put(KEY_NEXTTIME, item.getNextTime());
            contentValues.put(KEY_ISPLANFINISH, item.isPlanFinish());
            contentValues.put(KEY_TODAYDONE, item.isTodayDone());
            long result = db.update(TABLE_NAME, contentValues, KEY_ID + " = ?",
                    new String[]{String.valueOf(item.getPlanID())});
            if (result != -1) {
                UsefulData.Log("-------------updated.");
            } else {
                UsefulData.Log("-------------not updated");
            }
        }
        db.close();
    }

    /**
     * Loads the plan with this id. A row count other than one is logged as an error. With several
     * rows the first one read is returned, and with none get(0) throws IndexOutOfBoundsException,
     * so callers must pass an id that exists.
     */
    public SportPlanItem getItem(long id) {
        ArrayList<SportPlanItem> results = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        String sql = "select * from " + TABLE_NAME +
                " where " + KEY_ID + " = " + id + ";";

        Cursor c = db.rawQuery(sql, null);
        if (c.moveToFirst()) {
            do {
                long _Id = c.getLong(c.getColumnIndexOrThrow(KEY_ID));
                long createTime = c.getLong(c.getColumnIndexOrThrow(KEY_CREATETIME));
                int planType = c.getInt(c.getColumnIndexOrThrow(KEY_PLANTYPE));
                long planStartTime = c.getLong(c.getColumnIndexOrThrow(KEY_PLANSTARTTIME));
                int uploaded = c.getInt(c.getColumnIndexOrThrow(KEY_UPLOADED));
                long durationTime = c.getLong(c.getColumnIndexOrThrow(KEY_DURATIONTIME));
                long nextTime = c.getLong(c.getColumnIndexOrThrow(KEY_NEXTTIME));
                int isPlanFinish = c.getInt(c.getColumnIndexOrThrow(KEY_ISPLANFINISH));
                int isReclycle = c.getInt(c.getColumnIndexOrThrow(KEY_ISRECYCLE));
                int reclycleType = c.getInt(c.getColumnIndexOrThrow(KEY_RECYCLETYPE));
                String planDetail = c.getString(c.getColumnIndexOrThrow(KEY_PLANDETAIL));
                int todayDone = c.getInt(c.getColumnIndexOrThrow(KEY_TODAYDONE));
                long finishTime = c.getLong(c.getColumnIndexOrThrow(KEY_FINISHTIME));
                int isNotify = c.getInt(c.getColumnIndexOrThrow(KEY_ISNOTIFY));
                int perCal = c.getInt(c.getColumnIndexOrThrow(KEY_PER_CAL));

                results.add(new SportPlanItem(_Id, createTime, planType, planStartTime,
                        durationTime, nextTime, isPlanFinish == 1, isReclycle == 1, planDetail,
                        todayDone == 1, reclycleType, finishTime, perCal, isNotify == 1, uploaded == 1));
            } while (c.moveToNext());
        }
        c.close();
        if (results.size() != 1)
            Log.e("SportPlanItem", "More than an item!");
        return results.get(0);
    }
}
