/*
 * Builds and migrates the app's SQLite schema and seeds default reminder timings through SaveData.
 * onCreate runs every table's DDL for a fresh install, taking the statements from the Table*
 * classes. onUpgrade picks one branch by the stored version, and that branch runs all the DDL that
 * version lacks. Three of those branches also write six default notification timings, so onUpgrade
 * needs the Context passed to the constructor.
 */
package com.galremex.idrinkwaterapp.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.galremex.idrinkwaterapp.R;
import com.galremex.idrinkwaterapp.common.SaveData;
import com.galremex.idrinkwaterapp.common.UsefulData;

public class DataBaseHelper extends SQLiteOpenHelper {

	/**
	 * Kept only so onUpgrade can build a SaveData and read the default timing string array from
	 * resources.
	 */
	private Context context;

	public DataBaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, factory, version);
		this.context = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The drink_water_history table must exist before its two ALTER statements run. A fresh
		// install therefore ends with the same dataid and upload_flag columns that the upgrade
		// branches add.
		db.execSQL(TableNotification.CREATE_TABLE);
		db.execSQL(TableNotification.CREATE_TABLE_SUGGESTED);
		db.execSQL(TableConsumption.CREATE_TABLE);
		db.execSQL(TableConsumption.ALTER_TABLE_ADD_DATAID);
		db.execSQL(TableConsumption.ALTER_TABLE_ADD_UPLOADED);
		db.execSQL(TableConsumptionDetail.CREATE_TABLE);
		db.execSQL(TableWeightRecord.CREATE_TABLE);
		db.execSQL(TableFatRecord.CREATE_TABLE);
		db.execSQL(TableCalRecord.CREATE_TABLE);
		db.execSQL(TableSportTimePlan.CREATE_TABLE);

		// Debug logging of the DDL strings only. It has no effect on the schema.
		Log.d("TableNotification",TableNotification.CREATE_TABLE);
		Log.d("TableConsumption",TableConsumption.CREATE_TABLE);
		Log.d("TableConsumption",TableConsumption.ALTER_TABLE_ADD_DATAID);
		Log.d("TableConsumption",TableConsumption.ALTER_TABLE_ADD_UPLOADED);
		Log.d("TableConsumptionDetail",TableConsumptionDetail.CREATE_TABLE);
		Log.d("TableWeightRecord", TableWeightRecord.CREATE_TABLE);
		Log.d("TableFatRecord", TableFatRecord.CREATE_TABLE);
		Log.d("TableCalRecord", TableCalRecord.CREATE_TABLE);
		Log.d("TableSportTimePlan", TableSportTimePlan.CREATE_TABLE);

		UsefulData.Log("Tables created....");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.d("onUpgrade","oldVersion:"+String.valueOf(oldVersion));

		// Built before the switch, but only used by the branches that save default timings.
		SaveData objSaveData = new SaveData(context);

		// The branches never fall through. Each one repeats every later step itself. For example,
		// a database at version 2 only gets the ALTER statements and the tables created after that
		// point, because drink_water_history already exists there.
		switch (oldVersion) {
			case 1:
				db.execSQL(TableConsumption.CREATE_TABLE);
				db.execSQL(TableConsumption.ALTER_TABLE_ADD_DATAID);
				db.execSQL(TableConsumption.ALTER_TABLE_ADD_UPLOADED);
				db.execSQL(TableConsumptionDetail.CREATE_TABLE);
				db.execSQL(TableWeightRecord.CREATE_TABLE);
				db.execSQL(TableFatRecord.CREATE_TABLE);
				db.execSQL(TableCalRecord.CREATE_TABLE);
				db.execSQL(TableSportTimePlan.CREATE_TABLE);
				// Saves the entries at indices 0, 1, 3, 4, 6 and 7 of customized_default_timing,
				// so that array needs at least eight items or an ArrayIndexOutOfBoundsException
				// ends the upgrade.
				objSaveData.save("customized_notif_key_0",context.getResources().getStringArray(R.array.customized_default_timing)[0]);
				objSaveData.save("customized_notif_key_1",context.getResources().getStringArray(R.array.customized_default_timing)[1]);
				objSaveData.save("customized_notif_key_3",context.getResources().getStringArray(R.array.customized_default_timing)[3]);
				objSaveData.save("customized_notif_key_4", context.getResources().getStringArray(R.array.customized_default_timing)[4]);
				objSaveData.save("customized_notif_key_6", context.getResources().getStringArray(R.array.customized_default_timing)[6]);
				objSaveData.save("customized_notif_key_7", context.getResources().getStringArray(R.array.customized_default_timing)[7]);
				break;
			case 2:
				db.execSQL(TableConsumption.ALTER_TABLE_ADD_DATAID);
				db.execSQL(TableConsumption.ALTER_TABLE_ADD_UPLOADED);
				db.execSQL(TableConsumptionDetail.CREATE_TABLE);
				db.execSQL(TableWeightRecord.CREATE_TABLE);
				db.execSQL(TableFatRecord.CREATE_TABLE);
				db.execSQL(TableCalRecord.CREATE_TABLE);
				db.execSQL(TableSportTimePlan.CREATE_TABLE);
				objSaveData.save("customized_notif_key_0",context.getResources().getStringArray(R.array.customized_default_timing)[0]);
				objSaveData.save("customized_notif_key_1",context.getResources().getStringArray(R.array.customized_default_timing)[1]);
				objSaveData.save("customized_notif_key_3",context.getResources().getStringArray(R.array.customized_default_timing)[3]);
				objSaveData.save("customized_notif_key_4", context.getResources().getStringArray(R.array.customized_default_timing)[4]);
				objSaveData.save("customized_notif_key_6", context.getResources().getStringArray(R.array.customized_default_timing)[6]);
				objSaveData.save("customized_notif_key_7", context.getResources().getStringArray(R.array.customized_default_timing)[7]);
				break;
			case 3:
				db.execSQL(TableWeightRecord.CREATE_TABLE);
				db.execSQL(TableFatRecord.CREATE_TABLE);
				db.execSQL(TableCalRecord.CREATE_TABLE);
				db.execSQL(TableSportTimePlan.CREATE_TABLE);
				objSaveData.save("customized_notif_key_0",context.getResources().getStringArray(R.array.customized_default_timing)[0]);
				objSaveData.save("customized_notif_key_1",context.getResources().getStringArray(R.array.customized_default_timing)[1]);
				objSaveData.save("customized_notif_key_3",context.getResources().getStringArray(R.array.customized_default_timing)[3]);
				objSaveData.save("customized_notif_key_4", context.getResources().getStringArray(R.array.customized_default_timing)[4]);
				objSaveData.save("customized_notif_key_6", context.getResources().getStringArray(R.array.customized_default_timing)[6]);
				objSaveData.save("customized_notif_key_7", context.getResources().getStringArray(R.array.customized_default_timing)[7]);
				break;
			// Any stored version other than 1, 2 or 3 throws, and the helper then fails to open
			// the database.
			default:
				throw new IllegalStateException(
						"onUpgrade() with unknown newVersion " + newVersion);
		}
	}
}
