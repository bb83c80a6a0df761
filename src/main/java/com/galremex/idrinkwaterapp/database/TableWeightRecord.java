/*
 * Stores weight records in the SQLite table weight_record and reads them back for display and
 * upload. Each row is keyed by a text id and carries a date string, the weight, a numeric dataid,
 * week, month and year ids for grouping, and an upload flag. add checks isRecordExist before
 * inserting. The period queries turn rows into WeightBean pairs through loadWeightData, and the
 * full-row queries turn rows into WeightRecordItem objects through loadData. Both loaders expect a
 * cursor that the caller has already moved to its first row.
 */
package com.galremex.idrinkwaterapp.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.galremex.idrinkwaterapp.common.UsefulData;
import com.galremex.idrinkwaterapp.model.WeightRecordItem;
import com.galremex.idrinkwaterapp.utils.Utils;

import java.util.ArrayList;

public class TableWeightRecord extends BaseDataBaseTable {
    public static String TABLE_NAME = "weight_record";
    public static String DROP_TABLE =  "DROP TABLE IF EXISTS " + TABLE_NAME;
    public static String KEY_ID = "_id";
    public static String KEY_DATE = "date";
    public static String KEY_WEIGHT = "weight";
    /**
     * dataid orders the records: the latest weight, the per-day and per-month picks and the sync
     * cut-off all compare this value.
     */
    public static String KEY_DATAID="dataid";
    public static String KEY_WEEKID="weekid";
    public static String KEY_MONTHID="monthid";
    public static String KEY_YEARID="yearid";
    public static String KEY_UPLOADED="upload_flag";
    /**
     * The _id column is a TEXT primary key, so uniqueness rests on the string id supplied by each
     * WeightRecordItem, which add checks before inserting.
     */
    public static String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + "(" +
            KEY_ID + " TEXT PRIMARY KEY," +
            KEY_DATE + " TEXT," +
            KEY_WEIGHT + " FLOAT," +
            KEY_DATAID + " LONG," +
            KEY_WEEKID + " INT," +
            KEY_MONTHID + " INT," +
            KEY_YEARID + " INT," +
            KEY_UPLOADED + " INT " +
            ")";

    Context context;

    public TableWeightRecord(Context c) {
        super(c);
        this.context = c;
    }
    
    //GET NOW WEIGHT
    public float getWeight()
    {
        // When a bare column sits beside MAX(), SQLite takes it from the row holding the largest
        // dataid, so this reads the latest recorded weight. The result stays -1 when the table is
        // empty, where the aggregate gives one row of NULLs.
        String sql = "select MAX("+KEY_DATAID+") dataid," + KEY_WEIGHT + " weight from " + TABLE_NAME + ";";
        SQLiteDatabase db = this.getReadableDatabase();
        float nowWeight = -1;
            Cursor c = db.rawQuery(sql, null);
            if (c != null && c.getCount() > 0) {
                if (c.moveToFirst() && !c.isNull(c.getColumnIndexOrThrow("weight")))
                    nowWeight = c.getFloat(c.getColumnIndexOrThrow("weight"));

            }

        c.close();
        return nowWeight;
    }

    //INSERT WEIGHT RECORD
    public long add(WeightRecordItem weightRecord) {
        // i stays -1 both when the id is already present and when the insert fails; only the log
        // line tells the two cases apart.
        long i = -1;
        if (!this.isRecordExist(weightRecord.getWeightRecordId())) {
            ContentValues values = new ContentValues();
            values.put(KEY_ID, weightRecord.getWeightRecordId());
            values.put(KEY_DATE, weightRecord.getRecordDate());
            values.put(KEY_WEIGHT, weightRecord.getWeight());
            values.put(KEY_DATAID,weightRecord.getDataid());
            values.put(KEY_WEEKID,weightRecord.getWeekid());
            values.put(KEY_YEARID,weightRecord.getYearid());
            values.put(KEY_MONTHID,weightRecord.getMonthid());
            // The upload flag is stored as given; getItemsToSync later picks the rows where it is
            // 0.
            values.put(KEY_UPLOADED,weightRecord.getUploaded());

            i = this.insertValue(TABLE_NAME, values);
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
     * Updates the row whose _id equals CId with whatever columns cValue holds, and returns the
     * count of changed rows, which is 0 when no row has that id.
     */
    public Long update(ContentValues cValue, String CId) {

        SQLiteDatabase db = this.getWritableDatabase();
        long i = db.update(TABLE_NAME, cValue, KEY_ID + "=?", new String[]{CId});
        db.close();

        if (i > 0) {
            UsefulData.Log("-------------updated.");
        } else {
            UsefulData.Log("-------------not updated");
        }
        return i;

    }

    //GET WEIGHT DATA FOR THE CURRENT DAY, WEEK OR YEAR
    public ArrayList<WeightBean> getSelectedPeriodWeightDataFromQuery(String type) {
        SQLiteDatabase db = this.getReadableDatabase();
        ArrayList<WeightBean> itemDetail = new ArrayList<WeightBean>();
        String sql;
        Cursor c;
        // type must be "day", "week" or "year"; any other value logs an error and returns an empty
        // list, as does a period with no rows.
        if(type.equals("day")){
             // Day view: every record whose date string equals today's, in dataid order, so
             // several weighings on one day all appear.
             sql = "Select "+KEY_DATAID+" DATAID,"+ KEY_WEIGHT+" WEIGHT" +
                    " from " + TABLE_NAME + " where "+
                    KEY_DATE+" = '"+ Utils.getCurrentDate()+"' "+
                    "order by "+ KEY_DATAID+";";
             c = db.rawQuery(sql, null);
            if(c!=null && c.moveToFirst())
                itemDetail = loadWeightData(c);
            if(c !=null){
                c.close();
            }
        }
        else if(type.equals("week")){
            // Week view: one row per date within the current week id. As in getWeight, SQLite
            // takes the bare weight column from the row holding each group's largest dataid, so
            // each day shows its last weighing; two records on one date with dataid 5 and 9 yield
            // the weight stored with 9.
            sql ="Select max("+KEY_DATAID+") DATAID,"+ KEY_WEIGHT+" WEIGHT" +
                    " from " + TABLE_NAME + " where "+
                    KEY_WEEKID+" ="+ Utils.getCurrentWeekID()+" " +
                    "group by "+KEY_DATE+" "+
                    "order by "+ KEY_DATAID+";";
            c = db.rawQuery(sql, null);
            if(c!=null && c.moveToFirst())
                itemDetail = loadWeightData(c);
            if(c !=null){
                c.close();
            }
        }
        else if(type.equals("year")){
            // Year view: the same rule grouped by month id within the current year id, giving one
            // point per month id present, each with that month's latest weight.
            sql ="Select max("+KEY_DATAID+") DATAID,"+ KEY_WEIGHT+" WEIGHT" +
                    " from " + TABLE_NAME + " where "+
                    KEY_YEARID+" ="+ Utils.getCurrentYearID()+" " +
                    "group by "+KEY_MONTHID+" "+
                    "order by "+ KEY_DATAID+";";
            c = db.rawQuery(sql, null);
            if(c!=null && c.moveToFirst())
                itemDetail = loadWeightData(c);
            if(c !=null){
                c.close();
            }
        }
        else{
            Log.e("ERROR","type is illegal!");
        }

        return itemDetail;

    }

    //SEARCH DATA
    public ArrayList<WeightRecordItem> getSelectedDataFromQuery(String coloumn, String[] values) {
        SQLiteDatabase db = this.getReadableDatabase();
        ArrayList<WeightRecordItem> itemDetail = new ArrayList<WeightRecordItem>();
        String strWhere = "";
        // An empty values array adds no WHERE clause, so every row is returned.
        if (values.length > 0) {
            strWhere = strWhere + " where " + coloumn + " in (";
            for (int i = 0; i < values.length; i++) {
                // escape quotes so values cannot break out of the literal
                strWhere = strWhere + "'" + String.valueOf(values[i]).replace("'", "''") + "',";
            }
            // Every value is written with a trailing comma, so an empty literal closes the list;
            // for values {"a","b"} the clause becomes where column in ('a','b','').
            strWhere = strWhere + "'')";
        }
        String sql = "select * from " + TABLE_NAME + strWhere;
        Cursor c = db.rawQuery(sql, null);
        if(c!=null && c.moveToFirst())
            itemDetail = loadData(c);
        if(c!=null)
            c.close();
        db.close();
        return itemDetail;
    }

    /**
     * Pairs a dataid with a weight for one chart point; as an inner class, each instance is tied
     * to the enclosing TableWeightRecord, which is where loadWeightData creates them.
     */
    public class WeightBean{
        private long dataid;
        private float weight;
        public WeightBean(long dataid, float weight){
            this.dataid=dataid;
            this.weight=weight;
        }

        public long getDataid() {
            return dataid;
        }

        public void setDataid(long dataid) {
            this.dataid = dataid;
        }

        public float getWeight() {
            return weight;
        }

        public void setWeight(float weight) {
            this.weight = weight;
        }
    }
    /**
     * Reads rows by the upper-case aliases DATAID and WEIGHT that the period queries assign. The
     * caller must already have moved the cursor to its first row, since the do-while reads before
     * advancing. An exception is logged and the rows read so far are returned.
     */
    private ArrayList<WeightBean> loadWeightData(Cursor c) {
        ArrayList<WeightBean> itemDetail = new ArrayList<WeightBean>();
        try{do{
                float weight = c.getFloat(c.getColumnIndex("WEIGHT"));
                long dataid=c.getLong(c.getColumnIndex("DATAID"));
               itemDetail.add(new WeightBean(dataid,weight));
            } while(c.moveToNext());
            c.close();
        }catch(Exception e){
            Log.e("ERROR: ", Log.getStackTraceString(e));
        }
            return itemDetail;
    }
    //GET ITEMS NOT YET UPLOADED
    public ArrayList<WeightRecordItem> getItemsToSync(long end) {
        SQLiteDatabase db = this.getReadableDatabase();
        ArrayList<WeightRecordItem> itemDetail = new ArrayList<WeightRecordItem>();
        // Selects rows with dataid at or below end whose upload flag is still 0, so a caller
        // passes a cut-off and gets only the unsent records up to it.
        String sql = "select * from " + TABLE_NAME+" where dataid<="+end +" and " +
                KEY_UPLOADED+"=0";
        Log.d("sql",sql);
        Cursor c = db.rawQuery(sql, null);
        if(c!=null && c.moveToFirst())
            itemDetail = loadData(c);
        if(c!=null)
            c.close();
        db.close();
        return itemDetail;
    }
    //get all
    public ArrayList<WeightRecordItem> getAll() {
        SQLiteDatabase db = this.getReadableDatabase();
        ArrayList<WeightRecordItem> itemDetail = new ArrayList<WeightRecordItem>();
        String sql = "select * from " + TABLE_NAME;
        Log.d("sql",sql);
        Cursor c = db.rawQuery(sql, null);
        if(c!=null && c.moveToFirst())
            itemDetail = loadData(c);
        if(c!=null)
            c.close();
        db.close();
        return itemDetail;
    }

    //LOAD CURSOR
    public  ArrayList<WeightRecordItem> loadData(Cursor c){
        ArrayList<WeightRecordItem> itemDetail= new ArrayList<WeightRecordItem>();
        try{
            do {
                // Columns are looked up by name with getColumnIndexOrThrow, so the cursor must
                // include every column, as select * does; a missing column throws, is caught
                // below, and leaves the list as built so far.
                String _Id = c.getString(c.getColumnIndexOrThrow(KEY_ID));
                String date = c.getString(c.getColumnIndexOrThrow(KEY_DATE));
                float weight=c.getFloat(c.getColumnIndexOrThrow(KEY_WEIGHT));
                long dataid=c.getLong(c.getColumnIndexOrThrow(KEY_DATAID));
                int uploaded = c.getInt(c.getColumnIndexOrThrow(KEY_UPLOADED));
                int monthid = c.getInt(c.getColumnIndexOrThrow(KEY_MONTHID));
                int weekid = c.getInt(c.getColumnIndexOrThrow(KEY_WEEKID));
                int yearid = c.getInt(c.getColumnIndexOrThrow(KEY_YEARID));
                itemDetail.add(new WeightRecordItem(_Id, date,weight,dataid,weekid, monthid,yearid,uploaded));

            } while (c.moveToNext());
            c.close();
        }catch(Exception e){
            Log.e("ERROR: ", Log.getStackTraceString(e));
        }

        return itemDetail;
    }

    //CHECK RECORD EXIST
    public boolean isRecordExist(String id) {
        boolean exist = false;
        SQLiteDatabase db = this.getReadableDatabase();
        String sql = "select * from " + TABLE_NAME;
        String[] args = null;
        // A null id drops the WHERE clause, so the method then reports whether the table holds any
        // row at all.
        if (id != null) {
            sql = sql + " where _id = ?";
            args = new String[]{id};
        }
        Cursor c = db.rawQuery(sql, args);
        if (c != null && c.getCount() > 0)
            exist = true;
        c.close();
        db.close();
        return exist;
    }
}
